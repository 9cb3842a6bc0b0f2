/*
 * Robolectric tests of RegisterActivity, opened through the package's launcher entry that resolves
 * to it, with a device id set on the telephony shadow and checked on screen. submit types a code,
 * presses register and returns the title of the latest alert. Codes that reach the network go
 * through http proxy properties pointing at a local RegistrationServer; these are cleared after
 * each test so later tests connect directly. Success is read as isRegister in
 * ob_SharedPreferences.
 */
package lanbetra.brainwavetuner.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import registration.RegistrationServer;

/** Registration, from the screen's own launcher entry. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
	final Context app = RuntimeEnvironment.getApplication();
	RegisterActivity register;

	@After
	public void noProxy() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	void open(String deviceId) {
		TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setDeviceId(deviceId);
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName());
		// Of the package's launcher entries, only the one naming RegisterActivity is built, from
		// an intent aimed at that exact class.
		for (ResolveInfo entry : app.getPackageManager().queryIntentActivities(launcher, 0)) {
			ActivityInfo activity = entry.activityInfo;
			if (activity.name.equals(RegisterActivity.class.getName())) {
				launcher.setClassName(activity.packageName, activity.name);
				register = Robolectric.buildActivity(RegisterActivity.class, launcher).setup().get();
			}
		}
		assertEquals(deviceId, ((TextView) register.findViewById(R.id.imei)).getText().toString());
	}

	/** Enters a code, presses register and gives the title of the dialog that answers. */
	String submit(String code) {
		((TextView) register.findViewById(R.id.registerInput)).setText(code);
		register.findViewById(R.id.register).performClick();
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
	}

	void proxyTo(int port) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", Integer.toString(port));
	}

	boolean registered() {
		return app.getSharedPreferences("ob_SharedPreferences", 0).getBoolean("isRegister", false);
	}

	@Test
	public void wrongDeviceCodesAreInvalid() {
		// Eight-digit and non-numeric codes are answered with Invalid code, both for a numeric
		// device id and for a hex one, with no proxy set.
		open("490154203237518");
		assertEquals("Invalid code", submit("12345678"));
		assertEquals("Invalid code", submit("not a code"));
		open("A1000043ABCD9F0");
		assertEquals("Invalid code", submit("12345678"));
		assertFalse(registered());
	}

	@Test
	public void fifteenCharacterCodesAreRefusedByTheServer() throws Exception {
		// Port 0 lets the server pick a free port, read back through getPort.
		RegistrationServer server = new RegistrationServer(0);
		try {
			proxyTo(server.getPort());
			open("490154203237518");
			// A fifteen-character code is sent on, and the server's refusal also reads Invalid
			// code.
			assertEquals("Invalid code", submit("abcde12345abcde"));
			assertFalse(registered());
		} finally {
			server.stop();
		}
	}

	@Test
	public void anUnreachableServerIsAFailure() throws Exception {
		// Stopping the server before use leaves nothing listening on the port, so the request
		// fails, which reads Registration failed rather than Invalid code.
		RegistrationServer server = new RegistrationServer(0);
		server.stop();
		proxyTo(server.getPort());
		open("490154203237518");
		assertEquals("Registration failed", submit("abcde12345abcde"));
		assertFalse(registered());
	}

	@Test
	public void buyOpensTheOrderPage() {
		open("490154203237518");
		register.findViewById(R.id.buy).performClick();
		Intent order = shadowOf(register).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, order.getAction());
		assertEquals("market://details?id=lanbetra.brainwavetuner.market", order.getDataString());
	}
}
