package lanbetra.brainwavetuner.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Process;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

/** The launcher opens the home screen, and the market licence check refuses. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	static ActivityController<HomeActivity> launch() {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(HomeActivity.class, intent).setup();
	}

	/** What a registration stores. */
	static void register() {
		RuntimeEnvironment.getApplication().getSharedPreferences("ob_SharedPreferences", 0).edit()
				.putBoolean("isRegister", true).commit();
	}

	@Test
	public void unregisteredStartIsRefusedByTheLicenceCheck() {
		ActivityController<HomeActivity> home = launch();
		// The home window is full screen from the start.
		assertTrue((home.get().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		// Gaining focus is what starts the check, so the test delivers it by hand.
		home.windowFocusChanged(true);
		// The answer arrives through posted work, so the looper is drained until both the progress
		// dialog and the refusal have been shown.
		Idle.until(() -> ShadowDialog.getShownDialogs().size() == 2);
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getShownDialogs().get(0);
		assertEquals("Checking the licence…", shadowOf(progress).getMessage().toString());
		AlertDialog refusal = (AlertDialog) ShadowDialog.getShownDialogs().get(1);
		assertTrue(refusal.isShowing());
		assertEquals("Application not licensed", shadowOf(refusal).getTitle().toString());
		assertEquals("This copy is not licensed. Please buy it from the market.",
				shadowOf(refusal).getMessage().toString());
		// The progress dialog is dismissed once the answer comes.
		assertTrue(!progress.isShowing());

		assertEquals("Buy", refusal.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		refusal.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Idle.now();
		Intent market = shadowOf(home.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("http://market.android.com/details?id=lanbetra.brainwavetuner.market",
				market.getDataString());

		assertEquals("Quit", refusal.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		refusal.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Idle.now();
		// Quit kills the app's own process.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void registeredInstallSkipsTheCheck() {
		register();
		launch().windowFocusChanged(true);
		Idle.now();
		// A registered install shows no dialog at all, not even the progress one.
		assertNull(ShadowDialog.getLatestDialog());
	}
}
