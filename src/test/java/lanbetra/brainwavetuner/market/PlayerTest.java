/*
 * Robolectric tests of MainActivity, the player, opened as the home screen opens it, with a
 * currentindex category extra. Before each test every media source reports a 60-second track and
 * each raw file descriptor is named by its start offset, which lets playing() tell which raw
 * resource the current MediaPlayer holds. Tests seed the "volum" preferences before open to choose
 * the saved track per category, the play mode, the volume and the effect settings, then drive
 * clicks, swipes, dialogs, broadcasts and call state and read back texts, drawable resources and
 * stream volume. After each test the player is finished unless it already is.
 */
package lanbetra.brainwavetuner.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The player, opened as the home screen opens it. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
	final Context app = RuntimeEnvironment.getApplication();
	MainActivity player;

	@Before
	public void hostPlaysAnyTrack() {
		// MediaInfo(60000, 0) gives every source a 60000 ms duration and no preparation delay, so
		// a track is ready to start at once.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		// Raw resources are read from one packaged file, so the start offset alone tells them
		// apart; playing() rebuilds the name made here.
		DataSource.setFileDescriptorTransform((fd, offset) -> "raw at " + offset);
	}

	@After
	public void closePlayer() {
		if (player != null && !player.isFinishing()) {
			player.finish();
		}
	}

	MainActivity open(int category) {
		Intent intent = new Intent(app, MainActivity.class).putExtra("currentindex", category);
		// setup runs create, start and resume, so the saved track is already playing when open
		// returns.
		player = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		return player;
	}

	SharedPreferences saved() {
		return app.getSharedPreferences("volum", Context.MODE_PRIVATE);
	}

	void click(int id) {
		player.findViewById(id).performClick();
	}

	void swipe(float fromX, float toX) {
		// A down at fromX and an up at toX, both at y 240; only the horizontal distance matters
		// here: 300 to 100 is a 200 px left swipe, while 100 to 150, only 50 px, changes nothing.
		player.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 240, 0));
		player.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, toX, 240, 0));
	}

	int shown(View view) {
		// ImageViews are read by their drawable and other views by their background; the shadow
		// reports the resource id that drawable was loaded from.
		Drawable drawable = view instanceof ImageView ? ((ImageView) view).getDrawable() : view.getBackground();
		return shadowOf(drawable).getCreatedFromResId();
	}

	String text(int id) {
		return ((TextView) player.findViewById(id)).getText().toString();
	}

	/** Whether the player plays this raw track. */
	boolean playing(int raw) throws Exception {
		// The descriptor is opened only to learn the track's start offset and is closed at once.
		AssetFileDescriptor fd = app.getResources().openRawResourceFd(raw);
		fd.close();
		// True only when the player is playing and its data source is the one the transform named
		// for that offset.
		return player.currentMediaPlayer.isPlaying() && DataSource.toDataSource("raw at " + fd.getStartOffset())
				.equals(shadowOf(player.currentMediaPlayer).getDataSource());
	}

	@Test
	public void opensPlayingTheSavedTrackOfTheCategory() throws Exception {
		// Category 1's saved index 3 and play mode 2 must come back as the track Self Hypnosis and
		// the text Repeat all.
		saved().edit().putInt("currentMusicIndex1", 3).putInt("playMode", 2).commit();
		open(1);
		assertTrue(playing(R.raw.m6_self_hypnosis));
		assertEquals("Self Hypnosis", text(R.id.musicnametext));
		assertEquals("Repeat all", text(R.id.modetext));
		assertEquals(R.drawable.muse_icon, shown(player.findViewById(R.id.brainicon)));
	}

	@Test
	public void nextAndPrevWrapAroundAndOnlyMoveTheIndexWhilePaused() throws Exception {
		// Index 7 is the last of category 0: next wraps to the first track, and prev wraps back to
		// index 7.
		saved().edit().putInt("currentMusicIndex0", 7).commit();
		open(0);
		click(R.id.nextframe);
		assertTrue(playing(R.raw.m1_headache_therapy));
		assertEquals("Headache Therapy", text(R.id.musicnametext));
		click(R.id.prvframe);
		assertTrue(playing(R.raw.m18_white_noise_ocean_waves));

		// After the pause, prev moves the index to 6 and shows its name but leaves playback
		// stopped; play then starts track 6.
		click(R.id.playbutton);
		assertFalse(player.currentMediaPlayer.isPlaying());
		click(R.id.prvframe);
		assertFalse(player.currentMediaPlayer.isPlaying());
		assertEquals("High Frequencies", text(R.id.musicnametext));
		click(R.id.playbutton);
		assertTrue(playing(R.raw.m15_high_frequencies));
	}

	@Test
	public void trackListPlaysATappedTrackAndOpensItsDescription() throws Exception {
		open(2);
		click(R.id.musicnametext);
		// Clicking the track name opens the list; category 2 has ten rows.
		assertEquals(View.VISIBLE, player.findViewById(R.id.musiclistview).getVisibility());
		ViewGroup rows = (ViewGroup) player.findViewById(R.id.musicItemLayout);
		assertEquals(10, rows.getChildCount());
		View row = rows.getChildAt(3);
		assertEquals("Harmonic Triads", ((TextView) row.findViewById(R.id.audio_title)).getText().toString());
		// The row's checkbox expands its description without playing the track.
		row.findViewById(R.id.audio_open_checkbox).performClick();
		TextView description = (TextView) row.findViewById(R.id.audio_content);
		assertEquals(View.VISIBLE, description.getVisibility());
		assertEquals("Chords in harmony for a calm focus.", description.getText().toString());

		// Tapping the row plays its track and unchecks the list toggle, which closes the list.
		row.performClick();
		assertTrue(playing(R.raw.m25_harmonictriads));
		assertEquals("Harmonic Triads", text(R.id.musicnametext));
		assertFalse(((CheckBox) player.findViewById(R.id.openmusiclist)).isChecked());
	}

	@Test
	public void modeDialogAndSwipesChangeModeTextIconAndFrames() {
		open(0);
		click(R.id.modebutton);
		Dialog modes = ShadowDialog.getLatestDialog();
		// The dialog opens on Single; picking Random swaps both icons, colours the Random label
		// and updates the player's mode text, icon and frame pair at once, before OK is pressed.
		assertEquals(R.drawable.single_true, shown(modes.findViewById(R.id.single_image)));
		modes.findViewById(R.id.random).performClick();
		assertEquals(R.drawable.single_false, shown(modes.findViewById(R.id.single_image)));
		assertEquals(R.drawable.random_true, shown(modes.findViewById(R.id.random_i)));
		assertEquals(0xFFFFEB3B, ((TextView) modes.findViewById(R.id.textrandom)).getCurrentTextColor());
		assertEquals("Random", text(R.id.modetext));
		assertEquals(R.drawable.random, shown(player.findViewById(R.id.modebutton_b)));
		assertEquals(R.drawable.images_4_2, shown(player.findViewById(R.id.prevbackground)));
		assertEquals(R.drawable.images_4_0, shown(player.findViewById(R.id.nextbackground)));
		modes.findViewById(R.id.ok).performClick();
		assertFalse(modes.isShowing());

		// A left swipe from Random goes to Single and its frames; a right swipe goes back.
		swipe(300, 100);
		assertEquals("Single", text(R.id.modetext));
		assertEquals(R.drawable.images_0_0, shown(player.findViewById(R.id.prevbackground)));
		swipe(100, 300);
		assertEquals("Random", text(R.id.modetext));
		swipe(100, 150);
		assertEquals("Random", text(R.id.modetext));
	}

	@Test
	public void effectsFadeTheFramesAndIdleBarsSlideAwayUntilATouch() {
		saved().edit().putBoolean("SetActivity.isEffectOn", true)
				.putInt("SetActivity.animationModeIndex", 0).commit();
		open(0);
		ImageView front = (ImageView) player.findViewById(R.id.nextbackground);
		// With effects on, the front frame fades, so its alpha drops below the full 255.
		Idle.until(() -> front.getImageAlpha() < 255);
		View bar = player.findViewById(R.id.upWindows);
		assertEquals(View.VISIBLE, bar.getVisibility());
		Idle.until(() -> bar.getVisibility() == View.GONE); // after the chosen 5 s
		// Any touch-down brings the slid-away bar back at once.
		player.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertEquals(View.VISIBLE, bar.getVisibility());
	}

	@Test
	public void volumeBarMapsProgressOntoTheMusicStream() {
		// A saved 30 is the bar's progress, mapped onto the music stream's 15 steps: 15 × 30 / 100
		// = 4.5 gives 5, progress 50 gives 7.5 and then 8, and 0 still gives 1.
		saved().edit().putInt("volumSizes", 30).commit();
		open(0);
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		assertEquals(15, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		SeekBar bar = (SeekBar) player.findViewById(R.id.musicProgress);
		bar.setProgress(50);
		assertEquals(8, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		bar.setProgress(0);
		assertEquals(1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void sleepTimerStartsStopsAndFallsBackToOneMinute() {
		open(0);
		click(R.id.timebutton_b);
		Dialog dialog = ShadowDialog.getLatestDialog();
		TimePicker picker = (TimePicker) dialog.findViewById(R.id.timePicker);
		Button set = (Button) dialog.findViewById(R.id.settimebuttun);
		picker.setCurrentHour(1);
		picker.setCurrentMinute(30);
		set.performClick();
		assertEquals("01:30:00", text(R.id.timetext));
		assertEquals("Stop", set.getText().toString());
		Idle.until(() -> text(R.id.timetext).startsWith("01:29:"));
		// A second press stops the countdown and shows Off.
		set.performClick();
		assertEquals("Off", text(R.id.timetext));
		assertEquals("Start", set.getText().toString());

		// A time of 0:00 falls back to one minute, with a toast.
		picker.setCurrentHour(0);
		picker.setCurrentMinute(0);
		set.performClick();
		assertEquals("00:01:00", text(R.id.timetext));
		assertEquals("The shortest time is one minute.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void savedCountdownResumesAndItsEndClosesPlayerAndHome() {
		// A registered home screen is opened first, so the test can see the end of the countdown
		// close it too.
		StartTest.register();
		HomeActivity home = StartTest.launch().get();
		SharedPreferences countdown = app.getSharedPreferences("brainwavaTuner", Context.MODE_PRIVATE);
		// A 3000 ms running time with isSetTime false is taken up by the player as a countdown to
		// resume; it shows 00:00:02 on the way down, then at zero closes and stores isSetTime
		// true.
		countdown.edit().putLong("appRunningTime", 3000).putBoolean("isSetTime", false).commit();
		open(0);
		Idle.until(() -> text(R.id.timetext).equals("00:00:02"));
		Idle.until(() -> player.isFinishing());
		// One more drain lets the home screen act on the player's closing.
		Idle.now();
		assertTrue(home.isFinishing());
		assertTrue(countdown.getBoolean("isSetTime", false));
	}

	@Test
	public void homeSavesTrackModeVolumeAndSettingsForTheNextOpening() throws Exception {
		open(1);
		click(R.id.nextframe);
		// The swipe changes the mode that reopening must read back as Repeat one, and the bar sets
		// volume 70.
		swipe(300, 100);
		((SeekBar) player.findViewById(R.id.musicProgress)).setProgress(70);
		// The setting statics are set directly, then overwritten before reopening, so the later
		// asserts show that the values came back from what home stored.
		SetActivity.isEffectOn = true;
		SetActivity.animationModeIndex = 2;
		click(R.id.home);
		assertTrue(player.isFinishing());
		// Home also drops the player, leaving currentMediaPlayer null.
		assertEquals(null, player.currentMediaPlayer);

		SetActivity.isEffectOn = false;
		SetActivity.animationModeIndex = 0;
		open(1);
		assertTrue(playing(R.raw.m3_schumann_resonance));
		assertEquals("Repeat one", text(R.id.modetext));
		assertEquals(70, ((SeekBar) player.findViewById(R.id.musicProgress)).getProgress());
		assertTrue(SetActivity.isEffectOn);
		assertEquals(2, SetActivity.animationModeIndex);
		player.finish();
		// Category 0 keeps its own saved index, untouched here, so it opens on its first track.
		open(0);
		assertTrue(playing(R.raw.m1_headache_therapy));
	}

	@Test
	public void backClosesAnOpenTrackListBeforeThePlayer() {
		open(0);
		click(R.id.openmusiclist);
		// With the list open, back closes the list and keeps the player open.
		player.finish();
		assertFalse(player.isFinishing());
		assertFalse(((CheckBox) player.findViewById(R.id.openmusiclist)).isChecked());
		// The list hides at the end of an animation, so a second of looper time passes before it
		// is GONE.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.GONE, player.findViewById(R.id.musiclistview).getVisibility());
		player.finish();
		assertTrue(player.isFinishing());
	}

	@Test
	public void callsPauseScreenOffStopsTheFadeAndAWakeLockIsHeld() throws Exception {
		saved().edit().putBoolean("SetActivity.isEffectOn", true).commit();
		open(0);
		// A wake lock is held while the player is open and released when home closes it.
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// A ringing call pauses playback and unchecks the play button.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		assertFalse(player.currentMediaPlayer.isPlaying());
		assertFalse(((CheckBox) player.findViewById(R.id.playbutton)).isChecked());

		ImageView front = (ImageView) player.findViewById(R.id.nextbackground);
		// Screen off freezes the fade, so after 300 ms of real time the alpha is unchanged; screen
		// on lets it move again.
		player.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		Idle.now();
		int alpha = front.getImageAlpha();
		Thread.sleep(300);
		Idle.now();
		assertEquals(alpha, front.getImageAlpha());
		player.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		Idle.until(() -> front.getImageAlpha() != alpha);

		click(R.id.home);
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void menuOpensSettingsAndAbout() {
		open(0);
		Menu menu = new RoboMenu(player);
		player.onCreateOptionsMenu(menu);
		// The player's settings item has id 11, where home's has 10; About keeps id 5.
		assertEquals("Settings", menu.findItem(11).getTitle().toString());
		player.onOptionsItemSelected(menu.findItem(11));
		assertEquals(SetActivity.class.getName(),
				shadowOf(player).getNextStartedActivity().getComponent().getClassName());
		player.onOptionsItemSelected(menu.findItem(5));
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("About", shadowOf(about).getTitle().toString());
		about.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		Idle.now();
		assertEquals("http://www.brainwave-apps.example", shadowOf(player).getNextStartedActivity().getDataString());
	}
}
