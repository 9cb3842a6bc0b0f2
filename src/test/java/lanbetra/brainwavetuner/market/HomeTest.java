/*
 * Robolectric tests of HomeActivity for an install already marked registered, so no licence check
 * runs. Before each test, registeredInstall stores the registration flag and only then launches
 * through the package's launcher intent, keeping the controller for later lifecycle steps. The
 * click helper performs a view click, drains the main looper and returns the next started intent,
 * so each test checks navigation by the intent a button produced. The tests cover the category
 * buttons, the featured-app link, the more-apps and tips dialogs, the options menu and the two
 * ways the screen closes.
 */
package lanbetra.brainwavetuner.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The home screen of a registered install. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	/**
	 * Kept beside the activity so a test can drive lifecycle steps such as pause and resume.
	 */
	ActivityController<HomeActivity> controller;
	HomeActivity home;

	@Before
	public void registeredInstall() {
		StartTest.register();
		controller = StartTest.launch();
		home = controller.get();
	}

	private Intent click(int id) {
		home.findViewById(id).performClick();
		Idle.now();
		// getNextStartedActivity removes the intent it returns and gives null when none was
		// started, so each call sees only what this click started.
		return shadowOf(home).getNextStartedActivity();
	}

	/**
	 * True only when the dialog is showing and some view in its window holds the text;
	 * FIND_VIEWS_WITH_TEXT matches a substring, ignoring case.
	 */
	static boolean shows(Dialog dialog, String text) {
		ArrayList<View> found = new ArrayList<View>();
		dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		return dialog.isShowing() && !found.isEmpty();
	}

	@Test
	public void eachCategoryOpensThePlayerWithItsIndex() {
		// Pairs of a clickable view id and the currentindex extra expected in the player intent;
		// each category is reached from two views.
		int[][] entries = { { R.id.act_a, 0 }, { R.id.item_button_0, 0 }, { R.id.act_b, 1 },
				{ R.id.item_button_1, 1 }, { R.id.act_c, 2 }, { R.id.item_button_2, 2 } };
		for (int[] entry : entries) {
			Intent player = click(entry[0]);
			assertEquals(MainActivity.class.getName(), player.getComponent().getClassName());
			assertEquals(entry[1], player.getExtras().getInt("currentindex"));
		}
	}

	@Test
	public void featuredAppOpensItsMarketPageUntilItIsInstalled() {
		for (int id : new int[] { R.id.act_d, R.id.item_button_3 }) {
			Intent market = click(id);
			assertEquals(Intent.ACTION_VIEW, market.getAction());
			assertEquals("market://details?id=lanbetra.brainwavestus", market.getDataString());
		}
		// Adding the package to the shadow package manager makes it count as installed, after
		// which the same two views launch that app's activity instead of its market page.
		PackageInfo featured = new PackageInfo();
		featured.packageName = "lanbetra.brainwavestus";
		featured.applicationInfo = new ApplicationInfo();
		featured.applicationInfo.packageName = featured.packageName;
		shadowOf(home.getPackageManager()).installPackage(featured);
		for (int id : new int[] { R.id.act_d, R.id.item_button_3 }) {
			assertEquals("lanbetra.brainwavestus.InitializeActvity",
					click(id).getComponent().getClassName());
		}
	}

	@Test
	public void moreAppsListsFourAppsThatOpenTheirOwnPages() {
		click(R.id.c);
		Dialog list = ShadowDialog.getLatestDialog();
		ListView apps = (ListView) list.findViewById(R.id.mylistview);
		assertEquals(4, apps.getAdapter().getCount());
		// getView builds the row at position 2 straight from the adapter, with no scrolling
		// needed.
		View row = apps.getAdapter().getView(2, null, apps);
		assertEquals("Yoga Moment", ((TextView) row.findViewById(R.id.itemTile)).getText().toString());
		assertEquals("Music for a moment of yoga.",
				((TextView) row.findViewById(R.id.itemtext)).getText().toString());
		// The item click turns the app's name into a market search, with its space encoded as a
		// plus.
		shadowOf(apps).performItemClick(2);
		assertEquals("market://search?q=Yoga+Moment", shadowOf(home).getNextStartedActivity().getDataString());
		list.findViewById(R.id.moreApp).performClick();
		assertEquals("http://www.brainwave-apps.example/products.php",
				shadowOf(home).getNextStartedActivity().getDataString());
	}

	@Test
	public void tipsShowTheTipsDialog() {
		click(R.id.t);
		assertTrue(shows(ShadowDialog.getLatestDialog(), "Use headphones"));
	}

	@Test
	public void menuOpensSettingsAndAbout() {
		// A RoboMenu lets the test run onCreateOptionsMenu directly and look items up by the ids
		// 10 and 5 that the activity gives them.
		Menu menu = new RoboMenu(home);
		home.onCreateOptionsMenu(menu);
		assertEquals("Settings", menu.findItem(10).getTitle().toString());
		home.onOptionsItemSelected(menu.findItem(10));
		assertEquals(SetActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		home.onOptionsItemSelected(menu.findItem(5));
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("About", shadowOf(about).getTitle().toString());
		about.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		Idle.now();
		assertEquals("http://homepage.example", shadowOf(home).getNextStartedActivity().getDataString());
	}

	// Robolectric's back press marks an activity finished without calling its finish(); back on a
	// device calls finish(), the path that the code overrides, so the tests call it.
	@Test
	public void backTwiceWithinThreeSecondsCloses() {
		// Snapshot of live threads, compared after two presses to show that a press starts none
		// that outlive it.
		Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		home.finish();
		// The toast comes from work posted to the looper, so the looper is drained repeatedly
		// until the count rises.
		Idle.until(() -> ShadowToast.shownToastCount() == 1);
		assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
		// Moving the last press 3.5 s into the past puts it outside the three-second window, so
		// the next press counts as a first one again and only shows the toast; the press after it,
		// right away, closes.
		home.prevExit -= 3500;
		home.finish();
		Idle.until(() -> ShadowToast.shownToastCount() == 2);
		assertFalse(home.isFinishing());
		// Every thread alive now already existed before the first press.
		assertTrue("a press leaves no thread running", before.containsAll(Thread.getAllStackTraces().keySet()));
		home.finish();
		assertTrue(home.isFinishing());
	}

	@Test
	public void finishBroadcastClosesAtOnce() {
		// Drives onPause then onResume, as returning from the player does, before the broadcast is
		// sent.
		controller.pause().resume(); // back from the player
		home.sendBroadcast(new Intent("FINISHI_ACTION"));
		Idle.now();
		assertTrue(home.isFinishing());
	}
}
