/*
 * Robolectric tests of SetActivity, a preference screen reached from the home and player menus.
 * tap finds a preference's position by key among the screen's top-level entries and clicks that
 * row of the list view; choose clicks an entry of the latest single-choice dialog. Both drain the
 * looper so the listeners have run before the asserts. Results are read from SetActivity's static
 * fields, from the preferences themselves and, for the timeout, from the system settings.
 */
package lanbetra.brainwavetuner.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.provider.Settings;
import android.view.Menu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The settings screen, as the menus open it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	SetActivity settings;

	void open() {
		settings = Robolectric.buildActivity(SetActivity.class).setup().get();
		Idle.now();
	}

	Preference tap(String key) {
		int position = 0;
		// Assumes the key is a top-level preference and that screen positions match list rows one
		// to one; a key not on the screen runs the search past the last index.
		while (!settings.getPreferenceScreen().getPreference(position).getKey().equals(key)) {
			position++;
		}
		shadowOf(settings.getListView()).performItemClick(position);
		Idle.now();
		return settings.findPreference(key);
	}

	/** Picks an entry of the single-choice dialog that the last tap opened. */
	AlertDialog choose(int which) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog.getListView()).performItemClick(which);
		Idle.now();
		return dialog;
	}

	@Test
	public void barHidingDelayIsPickedFromThreeEntries() {
		open();
		tap("setSlideTime");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Hide the bars after", shadowOf(dialog).getTitle().toString());
		assertEquals(3, dialog.getListView().getCount());
		// The delay dialog offers three entries and opens with entry 1 checked; choosing 2 stores
		// 2 in animationModeIndex.
		assertEquals(1, dialog.getListView().getCheckedItemPosition());
		choose(2);
		assertEquals(2, SetActivity.animationModeIndex);
	}

	@Test
	public void togglesChangeTheirTitlesAndBarHidingEnablesTheDelay() {
		open();
		// Effects start off, so the first tap turns them on and changes the title; bar hiding
		// starts on, so its first tap turns it off.
		CheckBoxPreference effects = (CheckBoxPreference) tap("effects");
		assertTrue(SetActivity.isEffectOn);
		assertTrue(effects.isChecked());
		assertEquals("Background effects on", effects.getTitle().toString());
		tap("effects");
		assertFalse(SetActivity.isEffectOn);
		assertEquals("Background effects off", effects.getTitle().toString());

		CheckBoxPreference hiding = (CheckBoxPreference) tap("animationEnbled");
		assertFalse(SetActivity.isAnimationPlay);
		assertFalse(hiding.isChecked());
		assertEquals("Bar hiding off", hiding.getTitle().toString());
		assertEquals("The bars always show", hiding.getSummary().toString());
		// Turning bar hiding off disables the delay preference, and turning it back on enables it.
		assertFalse(settings.findPreference("setSlideTime").isEnabled());
		tap("animationEnbled");
		assertTrue(SetActivity.isAnimationPlay);
		assertEquals("The bars slide away when idle", hiding.getSummary().toString());
		assertTrue(settings.findPreference("setSlideTime").isEnabled());
	}

	@Test
	public void opensShowingTheSettingsInForce() {
		// Values stored before the screen opens must show in the checkboxes, their titles and the
		// delay's enabled state.
		RuntimeEnvironment.getApplication().getSharedPreferences("volum", 0).edit()
				.putBoolean("SetActivity.isEffectOn", true)
				.putBoolean("SetActivity.isAnimationPlay", false).commit();
		open();
		CheckBoxPreference effects = (CheckBoxPreference) settings.findPreference("effects");
		assertTrue(effects.isChecked());
		assertEquals("Background effects on", effects.getTitle().toString());
		assertEquals("Bar hiding off", settings.findPreference("animationEnbled").getTitle().toString());
		assertFalse(settings.findPreference("setSlideTime").isEnabled());
	}

	@Test
	public void screenTimeoutIsWrittenToTheSystem() throws Exception {
		open();
		tap("setScreenTimeout");
		// Entry 4 of ten writes 60000 ms as the system screen-off timeout; entry 9, the last,
		// writes -1.
		AlertDialog dialog = choose(4);
		assertEquals("Screen timeout", shadowOf(dialog).getTitle().toString());
		assertEquals(10, dialog.getListView().getCount());
		assertEquals(4, SetActivity.timeIndex);
		assertEquals(60000, Settings.System.getInt(settings.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));
		choose(9);
		assertEquals(-1, Settings.System.getInt(settings.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));
	}

	@Test
	public void choiceFromTheHomeMenuHoldsInThePlayer() {
		StartTest.register();
		HomeActivity home = StartTest.launch().get();
		Menu menu = new RoboMenu(home);
		home.onCreateOptionsMenu(menu);
		// The screen is opened through home's menu item 10 and destroyed before the player opens,
		// so the effect setting must outlast the screen.
		home.onOptionsItemSelected(menu.findItem(10));
		ActivityController<SetActivity> screen = Robolectric
				.buildActivity(SetActivity.class, shadowOf(home).getNextStartedActivity()).setup();
		settings = screen.get();
		tap("effects");
		screen.pause().stop().destroy();

		// Gives the player's source a duration, so the track can be prepared when the player
		// opens.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		home.findViewById(R.id.act_a).performClick();
		MainActivity player = Robolectric
				.buildActivity(MainActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		assertTrue(SetActivity.isEffectOn);
		player.finish();
	}
}
