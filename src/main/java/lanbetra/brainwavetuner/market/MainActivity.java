/*
 * Runs a full-screen player for one of three track groups, picked by the int extra currentindex,
 * with a track list, a volume bar, a sleep countdown and a cross-fading background whose frame set
 * follows a mode from 0 to 4. State lives in fields shared by the UI thread and two Timer threads:
 * the countdown timer lowers appRunningTime, and the playback timer drives the fade and hides the
 * top and bottom bars, each posting view work through a Handler. Playback is driven by checkboxes:
 * the home play box and one play box per track row keep each other in step, and checking a row box
 * builds the MediaPlayer and starts it. Settings and the countdown are restored from
 * SharedPreferences in onCreate and written back in closePlayer, which the home button and finish
 * both use to stop playback, release the wake lock and receivers, and end the activity.
 */
package lanbetra.brainwavetuner.market;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Most fields are read and written both on the UI thread and on the countdown and playback Timer
 * threads; any view change from a timer goes through a Handler or runOnUiThread.
 */
public class MainActivity extends Activity {
	/**
	 * Built once by initWindowsAnimation on the first closeUpAndDownWindows call, so they exist
	 * before showUpAndDownWindows can run, which needs isDisplayWindows to be false first.
	 */
	TranslateAnimation upInAnimation, upOutAnimation, downOutAnimation,
			downInAnimation;
	TextView titleTextView;
	/**
	 * Both stay null until the first closeUpAndDownWindows looks them up.
	 */
	View upView, downView;
	/**
	 * Countdown timer; it is replaced whenever a countdown starts and cancelled in closePlayer.
	 */
	Timer timer;
	/**
	 * The countdown task reads this field on every tick, so replacing it sends later ticks to the
	 * newest handler, for example the one that also updates the open dialog.
	 */
	Handler handler;
	/**
	 * nextImageView lies on top and fades out, and prevImageView behind it already shows the
	 * following frame.
	 */
	ImageView prevImageView, nextImageView, currentImageView;
	CheckBox homePlayBox;
	Button prevFrameButton, nextFrameButton;
	/**
	 * Column in row currentIndex of musicItems, musicTitles and musicContext; it is saved per
	 * group under the key currentMusicIndex plus the group number.
	 */
	int currentMusicIndex, currentBackgroundIndex;
	/**
	 * Parallel arrays with one entry per track row, all filled by getView and indexed by the same
	 * column as currentMusicIndex.
	 */
	private CheckBox[] audioplaycheckBoxs, openContextCheckBoxs;
	private TextView[] audioContextTextViews;
	private RelativeLayout[] audioItems;
	private TextView audioTitleText;
	Button button_b;
	/**
	 * The values line up with modeIndex and the columns of modeIcons and modeNames: 0 single, 1
	 * repeat_1, 2 repeat_2, 3 order, 4 random.
	 */
	final static int PLAY_MODE_REPEAT_TRACK = 1, PLAY_MODE_REPEAT_LIST = 2,
			PLAY_MODE_SINGLE = 0, PLAY_MODE_DEFAULT = 3, PLAY_MODE_RANDOM = 4;
	/**
	 * Icons for the app list dialog; showAppListWindows loops over this length and reads the three
	 * string arrays by the same position, so each of those needs at least this many entries.
	 */
	final static int[] images = { R.drawable.soundsleepmt,
			R.drawable.selfsoundsleep_logo, R.drawable.yogamoment,
			R.drawable.relaxus, };
	/**
	 * Static cache shared by every instance, loaded on the first showAppListWindows call and
	 * reused after that.
	 */
	static String[] bigString;
	static String[] smallString;
	static String[] uriStrings;
	RotateAnimation rotateAnimation;
	/**
	 * Set false by a finger down or a loss of window focus and true again by the finger up or a
	 * regained focus; the playback timer only hides the bars while it is true.
	 */
	boolean canHideBars = true;
	/**
	 * Seek bar progress from 0 to 100, not a stream volume; initSettings overwrites this starting
	 * value before initvolumSize reads it.
	 */
	int volumSizes = 80;
	/**
	 * Shared loop counter: each anonymous listener copies it into its own id field when it is
	 * created, and the loops put it back to 0 afterwards.
	 */
	int loopIndex = 0;
	/**
	 * Row 0 holds the unselected icons and row 1 the selected ones. Columns follow modeIndex 0 to 4,
	 * in the same order as modeNames, the rows of backgroundAnimation and the mode constants above.
	 */
	final int[][] modeIcons = {
			{ R.drawable.single_false, R.drawable.repeat_1,
					R.drawable.repeat_2, R.drawable.order, R.drawable.random },
			{ R.drawable.single_true, R.drawable.repeat_1_true,
					R.drawable.repea_2_true, R.drawable.default_true,
					R.drawable.random_true } };
	/**
	 * Countdown time left in milliseconds; 1000 * 60 * 5 is 300000, which is five minutes.
	 */
	long appRunningTime = 1000 * 60 * 5;
	/**
	 * True while no countdown is running and false while one is counting down; the name reads the
	 * other way round.
	 */
	boolean isSetTime = true;
	RelativeLayout[] musicItemRelativeLayouts = new RelativeLayout[20];
	int[] modeNames = new int[] { R.string.single, R.string.repeat_1,
			R.string.repeat_2, R.string.order, R.string.random };
	/**
	 * 100 ms ticker for the background fade and for hiding the bars; it is created once and
	 * cancelled in closePlayer.
	 */
	Timer playbackTimer;
	/**
	 * Time of the last touch or focus change; the bars hide when the idle time since then exceeds
	 * the chosen duration.
	 */
	long prevSystemTime = System.currentTimeMillis();
	/**
	 * Stays null until the track list is first shown, which is why finish checks it for null.
	 */
	ScrollView scrollView;
	CheckBox box;
	int tempValue = 0;
	int spareIndex = 0;
	PowerManager.WakeLock mWakeLock;
	/**
	 * Idle seconds before the bars hide, indexed by SetActivity.animationModeIndex, which
	 * therefore has to stay within 0 to 2.
	 */
	int[] durations = new int[] { 5, 10, 15 };
	int playAnimation;
	boolean isEnbleLicker = true;
	/**
	 * True while the bars are shown or sliding in; closeUpAndDownWindows clears it when the
	 * slide-out starts.
	 */
	boolean isDisplayWindows = true;
	/**
	 * Never reset and only ever increased; every use takes it modulo the row length of the current
	 * mode.
	 */
	int frameIndex = 1;
	/**
	 * Mode from 0 to 4 chosen in the mode dialog or by swiping; it selects a row of
	 * backgroundAnimation and a column of modeIcons and modeNames, and it is saved as playMode.
	 */
	int modeIndex = 0;
	/**
	 * Indexed by currentIndex, so its order follows the three rows of musicItems.
	 */
	int[] brainIcons = new int[] { R.drawable.sleep_icon, R.drawable.muse_icon,
			R.drawable.concentrate_icon };
	/**
	 * One row of frames per mode. Rows differ in length, so every lookup takes frameIndex modulo
	 * the row length; for example frameIndex 5 gives frame 2 in a 3-frame row and frame 1 in the
	 * 4-frame row.
	 */
	int[][] backgroundAnimation = {
			{ R.drawable.images_0_0, R.drawable.images_0_1,
					R.drawable.images_0_2 },
			{ R.drawable.images_1_0, R.drawable.images_1_1,
					R.drawable.images_1_2, R.drawable.images_1_3 },
			{ R.drawable.images_2_0, R.drawable.images_2_1,
					R.drawable.images_2_2 },
			{ R.drawable.images_3_0, R.drawable.images_3_1,
					R.drawable.images_3_2 },
			{ R.drawable.images_4_0, R.drawable.images_4_1,
					R.drawable.images_4_2 } };
	/**
	 * Opacity of nextImageView from 255 down; once a fade step takes it below 0, the next step
	 * resets it to 255 and swaps frames. A swipe sets it to 50 to shorten the current fade.
	 */
	int alpha = 255;
	Handler playBackgroundHandler;// 创建一个动画线程的刷新器
	TextView modeStateTextView;
	Random random = new Random();
	/**
	 * Grows by 0.02 each fade step and sets the size of the next alpha step.
	 */
	float phase = 0.0f;// 相位
	/**
	 * Drawables of the current mode's row, loaded ahead of time by setCurrentDrawables and read by
	 * playBackgroundAnimation at frameIndex modulo the length.
	 */
	Drawable[] currentDrawables = null;
	/**
	 * Counts skips made while paused, modulo the group's track count, and goes back to 0 when a
	 * skip happens during playback.
	 */
	int pausedSkipCount = 0;
	/**
	 * Group number from the launching intent; it selects a row of musicItems, musicTitles and
	 * musicContext and an entry of brainIcons, so it must be 0, 1 or 2.
	 */
	private int currentIndex = 0;
	/**
	 * Cleared by the screen-off broadcast and set by the screen-on broadcast; while it is false
	 * the playback timer posts nothing.
	 */
	private boolean isDisplayAlpha = true;
	/**
	 * Rows of 8, 8 and 10 tracks. musicTitles and musicContext must keep the same shape, because
	 * getView sizes the rows from musicContext while the skip methods wrap on the length of
	 * musicItems.
	 */
	private int[][] musicItems = {
			{ R.raw.m1_headache_therapy, R.raw.m4_sleep_induction,
					R.raw.m7_edge_of_consciousness, R.raw.m8_earth_peace_night,
					R.raw.m22_hypnagogic_hologram, R.raw.m21_shaman_dream,
					R.raw.m15_high_frequencies,
					R.raw.m18_white_noise_ocean_waves },

			{
					R.raw.m2_meditation,
					R.raw.m3_schumann_resonance,
					R.raw.m5_relaxation,
					R.raw.m6_self_hypnosis,
					R.raw.m23_earth_meditation_heavy_rain,
					R.raw.m24_crossing_the_valley,
					R.raw.m19_white_noise_shoveling_sand,
					R.raw.m20_white_noise_rain_and_windshield_wipers },

			{ R.raw.m9_attention_increase, R.raw.m10_intelligence_increase,
					R.raw.m26_kundalini_sight, R.raw.m25_harmonictriads,
					R.raw.m11_creativity_enhancing, R.raw.m12_the_awakened_mind,
					R.raw.m13_schumann_mix, R.raw.m14_quick_mental_refresher,
					R.raw.m16_learning_aid_i, R.raw.m17_learning_aid_ii } };
	/**
	 * Title string per track, at the same row and column as musicItems.
	 */
	private int[][] musicTitles = {
			{ R.string.music_title_1, R.string.music_title_4,
					R.string.music_title_7, R.string.music_title_8,
					R.string.music_title_22, R.string.music_title_21,
					R.string.music_title_15, R.string.music_title_18 },
			{ R.string.music_title_2, R.string.music_title_3,
					R.string.music_title_5, R.string.music_title_6,
					R.string.music_title_23, R.string.music_title_24,
					R.string.music_title_19, R.string.music_title_20, },
			{
					R.string.music_title_9,
					R.string.music_title_10,
					R.string.music_title_26,
					R.string.music_title_25,

					R.string.music_title_11,
					R.string.music_title_12,
					R.string.music_title_13,
					R.string.music_title_14,
					R.string.music_title_16,
					R.string.music_title_17

			} };
	/**
	 * Description string per track at the same position; each row's length sets how many list rows
	 * getView inflates.
	 */
	private int[][] musicContext = {
			{ R.string.music_content_1, R.string.music_content_4,
					R.string.music_content_7, R.string.music_content_8,
					R.string.music_content_22, R.string.music_content_21,
					R.string.music_content_15, R.string.music_content_18 },
			{
					R.string.music_content_2, R.string.music_content_3,
					R.string.music_content_5, R.string.music_content_6,
					R.string.music_content_23, R.string.music_content_24,
					R.string.music_content_19, R.string.music_content_20, },
			{
					R.string.music_content_9,
					R.string.music_content_10,
					R.string.music_content_26,
					R.string.music_content_25,

					R.string.music_content_11,
					R.string.music_content_12,
					R.string.music_content_13,
					R.string.music_content_14,
					R.string.music_content_16,
					R.string.music_content_17

			} };

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or the window feature request
		// fails.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);// 设置无标题，全屏显示
		setContentView(R.layout.main);
		Log.v("xxx", "in the onCreate()");
		// The launching intent must carry an extras bundle; a missing currentindex key reads as 0.
		currentIndex = getIntent().getExtras().getInt("currentindex");
		// Order matters. initSettings restores modeIndex and currentMusicIndex before any view uses
		// them. initbackgroundAnimation must find prevImageView and nextImageView before
		// initModeButton and initPlayBackgroundAnimation touch them. startCurrentMusic needs
		// homePlayBox from initmusiclistwindows.
		initAppRunningTime();
		// Reads the volume, mode and per-group track index, then preloads the frames for the
		// restored mode.
		initSettings();
		initTimeCheckBox();
		initmusiclistwindows();
		initbackgroundAnimation();
		initModeButton();
		initvolumSize(volumSizes);
		// Resumes a countdown that was saved as running, using the time left that
		// initAppRunningTime restored.
		initAppTime();
		dealTelephony();
		lockScreen();
		// Checking the home box runs its listener, which checks the current row's play box, whose
		// listener builds the player and starts the track.
		startCurrentMusic();
		initPlayBackgroundAnimation();
		// From here on the screen-off and screen-on broadcasts switch the fade and bar hiding off
		// and on.
		registerScreenOffOrScreenOn();
		initCurrent();
		initHome();
	}

	/**
	 * The home button takes the same teardown path as finish does when the track list is closed.
	 */
	private void initHome() {
		Button button = (Button) findViewById(R.id.home);
		button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				closePlayer();

			}
		});
	}

	private void initCurrent() {
		ImageView imageView = (ImageView) findViewById(R.id.brainicon);
		// Shows the icon of the chosen group; an index outside 0 to 2 would throw here.
		imageView.setImageResource(brainIcons[currentIndex]);
	}

	public void onWindowFocusChanged(boolean hasFocus) {
		// Focus changes restart the idle clock, and losing focus stops bar hiding through
		// canHideBars. This is ignored while the bars are hidden.
		if (isDisplayWindows) {
			prevSystemTime = System.currentTimeMillis();
			this.canHideBars = hasFocus;
		}
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Registered in registerScreenOffOrScreenOn; it pauses the timer-driven fade and bar hiding
	 * while the screen is off.
	 */
	class ScreenOff extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			isDisplayAlpha = false;
		}
	}

	/**
	 * Lets the playback timer post fade and hide messages again once the screen comes back on.
	 */
	class ScreenOn extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			isDisplayAlpha = true;
		}
	}

	private void startCurrentMusic() {
		homePlayBox.setChecked(true);
	}

	/**
	 * Wires the two mode controls to the dialog and draws the first pair of frames. With modeIndex
	 * 1, a 4-frame row, and frameIndex 1, prevImageView gets frame 1, frameIndex becomes 2 and
	 * nextImageView gets frame 2.
	 */
	private void initModeButton() {
		LinearLayout button = (LinearLayout) findViewById(R.id.modebutton);
		button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showModeListWindows();

			}
		});
		// 初始化背景効果
		prevImageView.setImageResource(backgroundAnimation[modeIndex][frameIndex
				% backgroundAnimation[modeIndex].length]);
		frameIndex++;
		nextImageView.setImageResource(backgroundAnimation[modeIndex][frameIndex
				% backgroundAnimation[modeIndex].length]);
		button_b = (Button) findViewById(R.id.modebutton_b);
		// The main button always shows the row 0 icon of the current mode.
		button_b.setBackgroundResource(modeIcons[0][modeIndex]);
		button_b.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showModeListWindows();

			}
		});

	}

	/**
	 * Picking a row in this dialog changes the mode at once; the OK button only closes the dialog.
	 */
	private void showModeListWindows() {
		View view = LayoutInflater.from(this).inflate(R.layout.modewindows,
				null);
		final Dialog dialog = new Dialog(this, android.R.style.Theme_Dialog);
		dialog.getWindow().setBackgroundDrawableResource(
				R.drawable.timebackground);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		// All three arrays have to list the rows in modeIndex order, from single to random, for
		// the index lookups to match.
		LinearLayout[] layouts = new LinearLayout[] {
				(LinearLayout) dialog.findViewById(R.id.single),
				(LinearLayout) dialog.findViewById(R.id.repeat_1),
				(LinearLayout) dialog.findViewById(R.id.repeat_2),
				(LinearLayout) dialog.findViewById(R.id.order),
				(LinearLayout) dialog.findViewById(R.id.random) };
		final ImageView[] imageViews = new ImageView[] {
				(ImageView) dialog.findViewById(R.id.single_image),
				(ImageView) dialog.findViewById(R.id.repeat_1_i),
				(ImageView) dialog.findViewById(R.id.repeat_2_i),
				(ImageView) dialog.findViewById(R.id.order_i),
				(ImageView) dialog.findViewById(R.id.random_i) };
		final TextView[] textViews = new TextView[] {
				(TextView) dialog.findViewById(R.id.textsingle),
				(TextView) dialog.findViewById(R.id.textrepeat_1),
				(TextView) dialog.findViewById(R.id.textrepeat_2),
				(TextView) dialog.findViewById(R.id.textorder),
				(TextView) dialog.findViewById(R.id.textrandom) };
		loopIndex = 0;
		for (; loopIndex < layouts.length; loopIndex++) {
			layouts[loopIndex].setOnClickListener(new OnClickListener() {
				// Copies the counter now; without the copy every listener would read loopIndex
				// after the loop, which is 5 at that point, and then 0 after the reset.
				int id = loopIndex;

				@Override
				public void onClick(View v) {
					// The old row is deselected before modeIndex moves, so only one row in the
					// dialog shows the selected icon and colour.
					imageViews[modeIndex].setImageResource(modeIcons[0][modeIndex]);
					textViews[modeIndex].setTextColor(getResources().getColor(
							R.drawable.modeselectfalse));
					modeIndex = id;
					textViews[modeIndex].setTextColor(getResources().getColor(
							R.drawable.modeselecttrue));
					imageViews[modeIndex].setImageResource(modeIcons[1][modeIndex]);
					modeStateTextView.setText(modeNames[modeIndex]);
					button_b.setBackgroundResource(modeIcons[0][modeIndex]);
					prevImageView
							.setImageResource(backgroundAnimation[modeIndex][frameIndex
									% backgroundAnimation[modeIndex].length]);
					frameIndex++;
					nextImageView
							.setImageResource(backgroundAnimation[modeIndex][frameIndex
									% backgroundAnimation[modeIndex].length]);
					// Reloads the drawables for the new row so that later frame swaps in the fade
					// stay within this mode.
					setCurrentDrawables();
				}
			});
		}
		loopIndex = 0;

		// When the dialog opens, it marks the current mode's row as selected.
		imageViews[modeIndex].setImageResource(modeIcons[1][modeIndex]);
		textViews[modeIndex].setTextColor(getResources().getColor(
				R.drawable.modeselecttrue));

		Button button = (Button) dialog.findViewById(R.id.ok);

		button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();

			}
		});
		dialog.show();
	}

	// 點擊返回的時候，的處理事件
	public void finish() {
		// Back closes the track list when it is open and the bars are showing; otherwise the
		// activity is torn down through closePlayer.
		if (scrollView != null && scrollView.getVisibility() == View.VISIBLE
				&& isDisplayWindows) {
			// Unchecking the box runs its listener, which slides the track list away.
			box.setChecked(false);
		} else {
			closePlayer();
		}
	}

	/**
	 * Writes both values to the brainwavaTuner preferences, where initAppRunningTime reads them
	 * back under the same keys.
	 */
	private void saveAppRunningTime() {
		SharedPreferences preferences = getSharedPreferences("brainwavaTuner",
				Context.MODE_PRIVATE);
		preferences.edit().putLong("appRunningTime", appRunningTime).commit();
		preferences.edit().putBoolean("isSetTime", isSetTime).commit();
	}

	/**
	 * On first run this gives five minutes and no running countdown.
	 */
	private void initAppRunningTime() {
		SharedPreferences preferences = getSharedPreferences("brainwavaTuner",
				Context.MODE_PRIVATE);
		this.appRunningTime = preferences.getLong("appRunningTime",
				1000 * 60 * 5);
		this.isSetTime = preferences.getBoolean("isSetTime", true);
	}

	/**
	 * Loads every frame of row modeIndex at once; it is called from initSettings and after every
	 * mode change.
	 */
	private void setCurrentDrawables() {
		currentDrawables = new Drawable[backgroundAnimation[modeIndex].length];
		Log.d("d", "length=" + backgroundAnimation[modeIndex].length);
		System.gc();
		for (int i = 0; i < currentDrawables.length; i++) {
			currentDrawables[i] = getResources().getDrawable(
					backgroundAnimation[modeIndex][i]);
		}

	}

	/**
	 * Starts at launch only when a countdown was saved as running, and it updates only the main
	 * screen text because no dialog exists yet.
	 */
	private void initAppTime() {
		if (!isSetTime) {
			final TextView mainTimerText = (TextView) findViewById(R.id.timetext);
			mainTimerText.setVisibility(View.VISIBLE);
			handler = new Handler() {

				public void handleMessage(Message msg) {
					String timeString = getTime(appRunningTime);
					mainTimerText.setText(timeString);
					super.handleMessage(msg);
				}

			};
			timer = new Timer();
			timer.schedule(new TimerTask() {
				public void run() {
					// Runs on the timer thread; the text is updated on the UI thread by the
					// handler.
					appRunningTime -= 1000;
					if (appRunningTime > 0) {
						if (handler != null) {
							handler.sendEmptyMessage(0);
						}
					} else {
						// Puts the idle values back before closing, so the closePlayer save stores
						// a finished countdown as idle.
						isSetTime = true;
						appRunningTime = 1000 * 60 * 5;

						sendBroadcast(new Intent("FINISHI_ACTION"));
						runOnUiThread(new Runnable() {
							public void run() {
								closePlayer();
							}
						});
					}

				}
			}, 10, 1000);
		}
	}

	private void initTimeCheckBox() {

		LinearLayout box = (LinearLayout) findViewById(R.id.timebutton);
		box.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showTimeWindows();

			}
		});
		Button box_b = (Button) findViewById(R.id.timebutton_b);
		box_b.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showTimeWindows();
			}
		});
	}

	/**
	 * Formats milliseconds as HH:MM:SS with zero padding; 3723000 ms gives hours 1, minutes 2 and
	 * seconds 3, which is 01:02:03. Hours above 99 print with more digits.
	 */
	private String getTime(long time) {
		long seconds = getSec(time);
		long minutes = getMin(time);
		long hours = gethour(time);
		String string = "";
		if (hours < 10) {
			string += "0";
		}
		string += hours+ ":";
		if (minutes < 10) {
			string += "0";
		}
		string += minutes + ":";
		if (seconds < 10) {
			string += "0";

		}
		string += seconds;
		return string;
	}

	/**
	 * Formats as M:SS without hours and without padding the minutes; 75000 gives 1:15, and since
	 * getMin wraps at one hour, 3661000 gives 1:01.
	 */
	private String getPlayTime(int time) {
		long seconds = getSec(time);
		long minutes = getMin(time);
		String string = "";
		string += minutes + ":";
		if (seconds < 10) {
			string += "0";
		}

		string += seconds;
		return string;
	}

	private long gethour(long time) {
		return time / (60 * 60 * 1000);
	}

	/**
	 * Minutes within the current hour: 3723000 % 3600000 is 123000, and 123000 / 60000 is 2.
	 */
	private long getMin(long time) {
		return (time % (60 * 60 * 1000)) / (60 * 1000);
	}

	/**
	 * Seconds within the current minute: 123000 % 60000 is 3000, and 3000 / 1000 is 3.
	 */
	private long getSec(long time) {
		return ((time % (60 * 60 * 1000)) % (60 * 1000)) / 1000;
	}

	/**
	 * The one dialog button starts a countdown when isSetTime is true and stops it otherwise; the
	 * main screen text mirrors the countdown in both cases.
	 */
	private void showTimeWindows() {
		final TextView mainTimerText = (TextView) findViewById(R.id.timetext);
		final Dialog dialog = new Dialog(this, android.R.style.Theme_Dialog);
		dialog.getWindow().setBackgroundDrawableResource(
				R.drawable.timebackground);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = LayoutInflater.from(MainActivity.this).inflate(
				R.layout.timewindows, null);
		dialog.setContentView(view);
		TimePicker timePicker = (TimePicker) dialog
				.findViewById(R.id.timePicker);
		timePicker.setIs24HourView(true);
		final Button setTimeButton = (Button) dialog.findViewById(R.id.settimebuttun);
		final LinearLayout timeLayout = (LinearLayout) dialog
				.findViewById(R.id.timeView);
		final TextView timetextTextView = (TextView) dialog
				.findViewById(R.id.timetext);
		final TimePicker time = (TimePicker) dialog
				.findViewById(R.id.timePicker);
		setTimeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isSetTime) {
					isSetTime = false;
					setTimeButton
							.setBackgroundResource(R.drawable.time_button_true);
					timetextTextView.setVisibility(View.VISIBLE);
					timeLayout.setVisibility(View.INVISIBLE);
					int hour = time.getCurrentHour();
					int minu = time.getCurrentMinute();
					// A picked time of 00:00 is turned into a one-minute countdown and a notice is
					// shown.
					if (hour == 0 && minu == 0) {
						Toast.makeText(
								MainActivity.this,
								getResources().getString(R.string.min_time),
								Toast.LENGTH_SHORT).show();
						appRunningTime = 1000 * 60;
					} else {
						// For example, 1 hour 30 gives 3600000 + 1800000 = 5400000 ms; at most
						// 23:59 this stays well within int range.
						appRunningTime = hour * 60 * 60 * 1000 + minu * 60
								* 1000;
					}

					mainTimerText.setText(getTime(appRunningTime));
					timetextTextView.setText(getTime(appRunningTime));
					timetextTextView.invalidate();
					// Saved at once, so a countdown that is still running resumes through
					// initAppTime the next time the activity opens.
					saveAppRunningTime();
					// This handler updates the dialog text as well as the main text, and it
					// replaces any earlier handler in the field.
					handler = new Handler() {

						@Override
						public void handleMessage(Message msg) {
							String timeString = getTime(appRunningTime);
							timetextTextView.setText(timeString);
							mainTimerText.setText(timeString);
							super.handleMessage(msg);
						}

					};
					// Cancels any earlier countdown so that only one timer decrements
					// appRunningTime.
					if (timer != null)
						timer.cancel();
					timer = new Timer();
					// Ticks once a second, the first after 10 ms. The decrement comes before the
					// check, so 1000 ms left ends on the first tick. At zero the time resets to
					// the 5-minute default, FINISHI_ACTION is broadcast and the activity tears
					// down on the UI thread, which owns the views and the player.
					timer.schedule(new TimerTask() {
						public void run() {
							appRunningTime -= 1000;
							if (appRunningTime > 0) {
								if (handler != null) {
									handler.sendEmptyMessage(0);
								}
							} else {
								isSetTime = true;
								appRunningTime = 1000 * 60 * 5;

								sendBroadcast(new Intent("FINISHI_ACTION"));
								runOnUiThread(new Runnable() {
									public void run() {
										closePlayer();
									}
								});
							}

						}
					}, 10, 1000);

					setTimeButton.setText(R.string.stop);
				} else {
					setTimeButton
							.setBackgroundResource(R.drawable.time_button_false);
					timetextTextView.setVisibility(View.INVISIBLE);
					timeLayout.setVisibility(View.VISIBLE);
					setTimeButton.setText(R.string.start);
					timer.cancel();
					timer = null;
					appRunningTime = 1000 * 60 * 5;
					isSetTime = true;
					saveAppRunningTime();// 保存时间设置
					// With no countdown the main screen shows the off text instead of a time.
					mainTimerText.setText(R.string.off);
				}

			}
		});
		// The dialog opens showing the current state: the picker while idle, or the live time left
		// and a handler that also refreshes this dialog while a countdown runs.
		if (isSetTime) {
			setTimeButton.setText(R.string.start);
			setTimeButton.setBackgroundResource(R.drawable.time_button_false);
			timetextTextView.setVisibility(View.GONE);
			timeLayout.setVisibility(View.VISIBLE);
			mainTimerText.setText(R.string.off);
		} else {
			setTimeButton.setBackgroundResource(R.drawable.time_button_true);
			timetextTextView.setVisibility(View.VISIBLE);
			timetextTextView.setText(getTime(appRunningTime));
			timetextTextView.invalidate();
			timeLayout.setVisibility(View.INVISIBLE);
			setTimeButton.setText(R.string.stop);
			handler = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					String timeString = getTime(appRunningTime);
					timetextTextView.setText(timeString);
					mainTimerText.setText(timeString);
					super.handleMessage(msg);
				}

			};

		}
		// Preloads the picker with the hours and minutes left; when idle this is the five-minute
		// default, shown as 0:05.
		time.setCurrentHour((int) gethour(appRunningTime));
		time.setCurrentMinute((int) getMin(appRunningTime));

		Button button = (Button) dialog.findViewById(R.id.close);
		button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		dialog.setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {

			}
		});
		dialog.show();

	}

	/**
	 * getView has to run before setControl, because setControl wires the arrays that getView
	 * fills.
	 */
	private void initmusiclistwindows() {
		// 主窗体，的点击事件
		initMusicSpinnerButton();
		getView();
		setControl();

	}

	/**
	 * The list checkbox slides the track list in when checked and out when unchecked, and tapping
	 * the title text flips that checkbox.
	 */
	private void initMusicSpinnerButton() {

		box = (CheckBox) findViewById(R.id.openmusiclist);
		box.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					showMusicListWindows();
				} else
					closeMusicListWindows();
			}
		});
		titleTextView = (TextView) findViewById(R.id.musicnametext);
		titleTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (box.isChecked()) {
					box.setChecked(false);
				} else {
					box.setChecked(true);
				}

			}
		});
	}

	/**
	 * Shows the list and slides it down from one of its own heights above into place over 700 ms.
	 */
	private void showMusicListWindows() {
		scrollView = (ScrollView) findViewById(R.id.musiclistview);
		scrollView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves the touch unconsumed, so the ScrollView still scrolls.
				return false;
			}
		});

		scrollView.setVisibility(View.VISIBLE);
		TranslateAnimation animation = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, -1,
				TranslateAnimation.RELATIVE_TO_SELF, 0);// 这里仅仅移动自己的高度
		animation.setInterpolator(this, android.R.anim.accelerate_interpolator);// Y轴上加速运行
		animation.setDuration(700);
		scrollView.startAnimation(animation);

	}

	/**
	 * Slides the list up by its own height and sets it to GONE only when the animation ends, so it
	 * stays visible while it moves.
	 */
	private void closeMusicListWindows() {
		TranslateAnimation animation = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, -1);// 这里仅仅移动自己的高度
		animation.setInterpolator(this, android.R.anim.accelerate_interpolator);// Y轴上加速运行
		animation.setDuration(700);
		final ScrollView scrollView = (ScrollView) findViewById(R.id.musiclistview);
		animation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				scrollView.setVisibility(View.GONE);
			}
		});
		scrollView.startAnimation(animation);

	}

	/**
	 * Besides finding the views, this attaches the swipe listener that changes mode and wires the
	 * two side buttons to the track skips.
	 */
	private void initbackgroundAnimation() {// 初始化背景動畫效果
		FrameLayout backgroundFrameLayout = (FrameLayout) findViewById(R.id.backgroundView);
		backgroundFrameLayout.setOnTouchListener(touchListener);
		modeStateTextView = (TextView) findViewById(R.id.modetext);
		modeStateTextView.setText(modeNames[modeIndex]);
		prevFrameButton = (Button) findViewById(R.id.prvframe);
		nextFrameButton = (Button) findViewById(R.id.nextframe);
		prevFrameButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showPrvView();// 切换到上一首
			}
		});
		nextFrameButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showNextView();// 切换到下一首

			}
		});
		prevImageView = (ImageView) findViewById(R.id.prevbackground);
		nextImageView = (ImageView) findViewById(R.id.nextbackground);
		currentImageView = nextImageView;

	}

	/**
	 * The listener maps progress to the music stream volume; setProgress runs it when the value
	 * differs from the bar's current progress, which applies the restored level at start.
	 */
	private void initvolumSize(int size) {
		// 获得声音大小
		SeekBar bar = (SeekBar) findViewById(R.id.musicProgress);
		bar.setThumbOffset(0);
		final AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		bar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Maps progress 0 to 100 onto the music stream, adding 1 so that 0 still gives
				// volume 1. With a maximum of 15, progress 50 gives 7.5 + 1 = 8.5, which is set
				// as 8.
				float size = (audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 100f)
						* progress;
				// Stores the raw progress, which saveSettings writes and initSettings hands back
				// to this method.
				volumSizes = progress;
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
						(int) (1 + size), 0);
			}
		});
		bar.setProgress(size);
	}

	/**
	 * Relies on closeUpAndDownWindows having already looked up both views; setting
	 * isDisplayWindows again lets the playback timer hide the bars after the next idle period.
	 */
	private void showUpAndDownWindows() {
		assert upView != null;
		assert downView != null;
		playAnimation = 0;
		// 切换上下窗口
		upView.setVisibility(View.VISIBLE);
		upView.startAnimation(upInAnimation);
		isDisplayWindows = true;
		downView.setVisibility(View.VISIBLE);
		downView.startAnimation(downInAnimation);
	}

	/**
	 * Writes to the volum preferences under the same keys that initSettings reads; the track key
	 * carries the group number, so each group keeps its own last track.
	 */
	private void saveSettings() {
		SharedPreferences settingPreferences = getSharedPreferences("volum",
				Context.MODE_PRIVATE);
		settingPreferences.edit().putInt("currentMusicIndex" + currentIndex,
				currentMusicIndex).commit();
		settingPreferences.edit().putInt("playMode", modeIndex).commit();
		settingPreferences.edit().putInt("volumSizes", volumSizes).commit();
		SetActivity.saveSettings(this);
	}

	private void initSettings() {
		SharedPreferences settingPreferences = getSharedPreferences("volum",
				Context.MODE_PRIVATE);
		// The default of 50 replaces the field's 80 on first run.
		volumSizes = settingPreferences.getInt("volumSizes", 50);
		currentMusicIndex = settingPreferences.getInt("currentMusicIndex"
				+ currentIndex, 0);
		modeIndex = settingPreferences.getInt("playMode", 0);
		SetActivity.loadSettings(this);
		// Preloads the frames for the restored mode before any fade step reads currentDrawables.
		setCurrentDrawables();
	}

	private void closePlayer() {
		// Settings are saved first, while the indexes are still intact. Each player call below has
		// its own catch, so a failing stop or reset does not skip release. The countdown is saved
		// too, so a running one resumes at the next opening and an ended one does not.
		saveSettings();
		saveAppRunningTime();
		// Stopping the countdown here keeps it from reaching zero later and calling closePlayer a
		// second time.
		if (timer != null)
			timer.cancel();
		if (currentMediaPlayer != null) {
			try {
				if (currentMediaPlayer.isPlaying())
					currentMediaPlayer.stop();
			} catch (Exception e) {
			}
			try {
				currentMediaPlayer.reset();
			} catch (Exception e) {
			}
			try {
				currentMediaPlayer.release();
				currentMediaPlayer = null;
			} catch (Exception e) {
			}
		}
		// Stops the fade and hide ticks so that no further messages reach views that are being
		// torn down.
		if (playbackTimer != null)
			playbackTimer.cancel();
		unLockScreen();
		unRegisterScreenOffOrScreenOn();
		// super.finish bypasses the overridden finish, which would call back into closePlayer.
		super.finish();
		System.gc();
	}

	/**
	 * On any reported call state after the first, playback pauses by unchecking the home box,
	 * which stops the current row's player; nothing resumes it when the call ends.
	 */
	public void dealTelephony() {// 处理来电
		TelephonyManager telephonyManager = (TelephonyManager) this
				.getSystemService(TELEPHONY_SERVICE);
		// 创建PhoneStateListener 对象监听器，让其监听 电话状态(电话接通状态)
		phoneStateListener = new PhoneStateListener() {
			boolean isInit = true;

			@Override
			public void onCallStateChanged(int state, String incomingNumber) {
				// Registering a PhoneStateListener reports the current state straight away, and
				// this flag skips that first report so opening the player does not pause it.
				if (isInit) {
					isInit = false;
				} else {
					super.onCallStateChanged(state, incomingNumber); // 考虑不同电话状态 ，我们处理事件
					switch (state) {
					case TelephonyManager.CALL_STATE_IDLE:
					case TelephonyManager.CALL_STATE_OFFHOOK:
					case TelephonyManager.CALL_STATE_RINGING:
						if (currentMediaPlayer != null) {
							if (currentMediaPlayer.isPlaying())
								homePlayBox.setChecked(false);
						}
						break;
					}
				}
			}
		};
		telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE); // 监听电话状态
	}

	@Override
	protected void onDestroy() {
		// The call-state listener would otherwise keep this closed player and its views reachable.
		((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(
				phoneStateListener, PhoneStateListener.LISTEN_NONE);
		super.onDestroy();
	}

	/**
	 * Acquired in onCreate and released in closePlayer through unLockScreen.
	 */
	private void lockScreen() {
		try {
			PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
			// A partial wake lock keeps the CPU running for playback with the screen off; it is
			// released in closePlayer. Failures are swallowed, which can leave mWakeLock null, and
			// unLockScreen's catch absorbs that too.
			mWakeLock = pm
					.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "XYTEST");
			// 我们需要一直获取到它，以便保持CPU处于唤醒状态。
			mWakeLock.acquire();
		} catch (Exception e) {
		}

	}

	private void unLockScreen() {
		// 释放唤醒锁
		try {
			mWakeLock.release();
		} catch (Exception e) {
		}
	}

	/**
	 * Adds menu items with ids 11 and 5; onOptionsItemSelected also has cases for ids 8 and 10,
	 * which this menu does not add.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 11, 0, R.string.set).setIcon(
				android.R.drawable.ic_menu_preferences).setAlphabeticShortcut('C');
		menu.add(0, 5, 0, R.string.about_Name).setIcon(
				android.R.drawable.ic_menu_help).setAlphabeticShortcut('G');
		return true;
	}

	/**
	 * Returns true for every item, handled or not.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case 8:
			// 查看更多
			startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse("http://www.brainwave-apps.example/products.php")));
			break;
		case 5:
			// 显示关于窗体
			displayAboutWindows();
			break;
		case 10:
			startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse(getString(R.string.uri))));
			break;
		case 11:
			startActivity(new Intent(this, SetActivity.class));
			break;
		}
		return true;
	}

	/**
	 * The neutral button opens the home page in a browser, and the negative button only closes the
	 * dialog.
	 */
	private void displayAboutWindows() {

		new AlertDialog.Builder(this)
				.setTitle(R.string.about_Name)
				.setMessage(R.string.about_message)

				.setNeutralButton(R.string.homepageTitele,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int whichButton) {
								startActivity(new Intent(Intent.ACTION_VIEW,
										Uri.parse("http://www.brainwave-apps.example")));
							}
						})
				.setNegativeButton(R.string.button_ok,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).show();
	}

	/**
	 * Static so other screens can call it with their own Context. Row i shows images[i],
	 * bigString[i] and smallString[i], and a tap on row i opens uriStrings[i], so all four arrays
	 * have to stay in the same order.
	 */
	public static void showAppListWindows(final Context context) {
		if (bigString == null) {
			bigString = context.getResources().getStringArray(R.array.apps_name);
			smallString = context.getResources().getStringArray(
					R.array.apps_name_context);
			uriStrings = context.getResources().getStringArray(
					R.array.app_name_uri);
		}
		Dialog dialog = new Dialog(context, android.R.style.Theme_Light_Panel);
		View view = LayoutInflater.from(context)
				.inflate(R.layout.app_list, null);
		dialog.setContentView(view);
		ListView listView = (ListView) dialog.findViewById(R.id.mylistview);
		ArrayList<HashMap<String, Object>> arrayList = new ArrayList<HashMap<String, Object>>();
		// The row count comes from images, not from the string arrays.
		for (int i = 0; i < images.length; i++) {
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("ItemImage", images[i]);// 添加图像资源的ID
			hashMap.put("ItemTitle", bigString[i]);// 按序号做ItemTitle
			hashMap.put("ItemText", smallString[i]);// 按序号做ItemText
			arrayList.add(hashMap);
		}

		// 生成适配器的Item和动态数组对应的元素
		SimpleAdapter listItemAdapter = new SimpleAdapter(context, arrayList,
				R.layout.listviewitem_2, new String[] { "ItemImage",
						"ItemTitle", "ItemText" }, new int[] { R.id.itemIcon,
						R.id.itemTile, R.id.itemtext });

		// 添加并且显示
		listView.setAdapter(listItemAdapter);
		listView.setFocusable(true);
		listView.setDividerHeight(0);
		// The click position indexes uriStrings directly, matching the order in which the rows
		// were added.
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Uri uri = Uri.parse(uriStrings[position]);
				context.startActivity(new Intent(Intent.ACTION_VIEW,
						uri));
			}
		});
		Button button = (Button) dialog.findViewById(R.id.moreApp);
		button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse("http://www.brainwave-apps.example/products.php")));
			}
		});

		dialog.show();

	}

	/**
	 * Slide-outs move each bar one own height off screen over 6 s and set it to GONE at the end;
	 * slide-ins bring it back over 1 s. It is called once, the first time the bars hide.
	 */
	private void initWindowsAnimation() {

		upOutAnimation = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, -1);// 这里仅仅移动自己的高度
		upOutAnimation.setDuration(6000);
		// 上面的窗体
		upOutAnimation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				isEnbleLicker = false;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				upView.setVisibility(View.GONE);

			}
		});
		downOutAnimation = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 1f);// 这里仅仅移动自己的高度
		downOutAnimation.setDuration(6000);

		downOutAnimation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				downView.setVisibility(View.GONE);
				// 下面的窗体
			}
		});
		upInAnimation = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0,  
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, -1,
				TranslateAnimation.RELATIVE_TO_SELF, 0);// 这里仅仅移动自己的高度
		upInAnimation.setDuration(1000);
		downInAnimation = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 1f,
				TranslateAnimation.RELATIVE_TO_SELF, 0f);// 这里仅仅移动自己的高度
		downInAnimation.setDuration(1000);
		upOutAnimation.setInterpolator(this,
				android.R.anim.decelerate_interpolator);// Y轴上减速运行
		downOutAnimation.setInterpolator(this,
				android.R.anim.decelerate_interpolator);// Y轴上减速运行
		downInAnimation.setInterpolator(this,
				android.R.anim.decelerate_interpolator);// Y轴上减速运行
		upInAnimation.setInterpolator(this,
				android.R.anim.decelerate_interpolator);// Y轴上减速运行
		upInAnimation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				isEnbleLicker = false;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				isEnbleLicker = true;
			}
		});

	}

	/**
	 * One fade step every 100 ms. The step is |8 sin(10 phase)|, and the compound assignment
	 * truncates to int: the first step, with phase 0.02, subtracts about 1.59, and 255 becomes
	 * 253. Once alpha drops below 0, the next step resets it and swaps frames.
	 */
	private void playBackgroundAnimation() {
		// 背景透明动画
		// 特效
		phase += 0.02;
		if (alpha > -1) {
			nextImageView.setAlpha(alpha);
			alpha -= Math.abs(8.0 * Math.sin(phase * 10.0f));
		} else {
			alpha = 255;
			nextImageView.setAlpha(alpha);
			// The top view takes the frame already showing behind it at full opacity, so the swap
			// shows no jump; then the back view loads the next frame. In a 3-frame mode with
			// frameIndex 4, it gets frame 1.
			nextImageView.setImageDrawable(prevImageView.getDrawable());
			frameIndex++;
			if (currentDrawables != null)
				prevImageView.setImageDrawable(currentDrawables[frameIndex%currentDrawables.length]);
		}
	}

	/**
	 * Moves forward one track and wraps, so index 7 of 8 goes to 0. While playing, checking the
	 * new row's box stops the old track and starts the new one through setControl's listeners.
	 * While paused, only the index and title move, and the next play starts that track.
	 */
	private void showNextView() {
		int tmp = currentMusicIndex;
		tmp++;
		if (tmp == musicItems[currentIndex].length) {
			tmp = 0;
		}
		titleTextView.setText(musicTitles[currentIndex][tmp]);
		// currentMediaPlayer exists once startCurrentMusic has run in onCreate and stays until
		// closePlayer.
		assert currentMediaPlayer != null;
		if (currentMediaPlayer.isPlaying()) {
			audioplaycheckBoxs[tmp].setChecked(true);// 这样可以播放
			pausedSkipCount = 0;
		}else{
			currentMusicIndex  = tmp;
			pausedSkipCount++;
			pausedSkipCount%=musicItems[currentIndex].length;
		}
	}

	/**
	 * Moves back one track and wraps from 0 to the last index, otherwise working as showNextView
	 * does.
	 */
	private void showPrvView() {
		int tmp = currentMusicIndex;
		tmp--;
		if (tmp == -1) {
			tmp = musicItems[currentIndex].length - 1;
		}
		titleTextView.setText(musicTitles[currentIndex][tmp]);
		assert currentMediaPlayer != null;
		if (currentMediaPlayer.isPlaying()) {
			audioplaycheckBoxs[tmp].setChecked(true);// 这样可以播放
			pausedSkipCount = 0;
		}else{
			currentMusicIndex  = tmp;
			pausedSkipCount++;
			pausedSkipCount%=musicItems[currentIndex].length;
		}
	}

	/**
	 * Clears both flags before starting the slide-out, so the playback timer does not post another
	 * hide until showUpAndDownWindows sets isDisplayWindows again.
	 */
	synchronized private void closeUpAndDownWindows() {
		isDisplayWindows = false;
		canHideBars = false;
		if (upView == null) {
			upView = findViewById(R.id.upWindows);
			initWindowsAnimation();
		}

		if (downView == null) {
			downView = findViewById(R.id.downWindows);
		}
		upView.startAnimation(upOutAnimation);// 关闭窗体
		downView.startAnimation(downOutAnimation);// 关闭窗体
	}

	private void initPlayBackgroundAnimation() {

		// The guards mean a second call creates no second handler or timer.
		if (playBackgroundHandler == null)
			playBackgroundHandler = new Handler() {

				public void handleMessage(android.os.Message msg) {
					if (msg.what == 0) {
						playBackgroundAnimation();
					} else {
						closeUpAndDownWindows();
					}
					super.handleMessage(msg);
				};
			};

		if (playbackTimer == null) {
			playbackTimer = new Timer();
			// Runs on the timer thread every 100 ms, so all view work is posted to
			// playBackgroundHandler on the UI thread: what 0 is one fade step, 3 hides the
			// bars. Nothing is posted while the screen is off.
			playbackTimer.schedule(new TimerTask() {
				public void run() {
					// 空闲一段时间后关闭上下窗口，并刷新背景透明动画
					if (isDisplayAlpha) {
						// Hides the top and bottom bars once the user has been idle for
						// durations[animationModeIndex] seconds; index 1 waits 10 s. canHideBars
						// is false while a finger is down or the window lacks focus.
						// closeUpAndDownWindows clears isDisplayWindows, so this fires once per
						// hide.
						if (SetActivity.isAnimationPlay
								&& canHideBars
								&& isDisplayWindows
								&& System.currentTimeMillis() - prevSystemTime > durations[SetActivity.animationModeIndex] * 1000) {
							playBackgroundHandler.sendEmptyMessage(3);
						}
						if (SetActivity.isEffectOn)
							playBackgroundHandler.sendEmptyMessage(0);
					}
				}

			}, 100, 100);
		}
		// Removes any animation still attached to nextImageView, leaving only the alpha fade on
		// it.
		nextImageView.setAnimation(null);

	}
	

	/**
	 * Sees every touch before any child view does, so each touch anywhere restarts the idle clock.
	 * A finger down brings hidden bars back and blocks hiding until the finger lifts.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		prevSystemTime = System.currentTimeMillis();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!isDisplayWindows)
				showUpAndDownWindows();
			canHideBars = false;
			break;

		case MotionEvent.ACTION_UP:
			canHideBars = true;

			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Each receiver is created once; registration failures are ignored.
	 */
	private void registerScreenOffOrScreenOn() {
		if (off == null)
			off = new ScreenOff();
		if (on == null)
			on = new ScreenOn();
		// 注册停屏或亮屏监听
		try {
			registerReceiver(off, new IntentFilter(Intent.ACTION_SCREEN_OFF));
			registerReceiver(on, new IntentFilter(Intent.ACTION_SCREEN_ON));
		} catch (Exception e) {
		}
	}

	private void unRegisterScreenOffOrScreenOn() {
		try {
			unregisterReceiver(off);
			unregisterReceiver(on);
		} catch (Exception e) {
		}
	}

	/**
	 * A single player reused for every track; it is null until the first track starts and again
	 * after closePlayer.
	 */
	MediaPlayer currentMediaPlayer;
	PhoneStateListener phoneStateListener;
	ScreenOff off;
	ScreenOn on;

	/**
	 * Resets the shared player and loads raw resource index of the current group through its file
	 * descriptor, offset and length. The descriptor is closed in finally whatever setDataSource
	 * did, and prepare runs synchronously on the calling thread.
	 */
	private void createMediaPlayer(int index) {//创建媒体播放器
		if (currentMediaPlayer == null)
			currentMediaPlayer = new MediaPlayer();
		currentMediaPlayer.reset();
		System.gc();
		AssetFileDescriptor fd = getResources().openRawResourceFd(musicItems[currentIndex][index]);  
		try {
			currentMediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), 
					 fd.getLength());
		} catch (IllegalArgumentException e) {
			e.printStackTrace(); 
		} catch (IllegalStateException e) {
			e.printStackTrace(); 
		} catch (IOException e) {
			e.printStackTrace(); 
		}finally{
			try {
				fd.close();
			} catch (Exception e) {e.printStackTrace(); }
		}
		
		try {
			currentMediaPlayer.prepare();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// Each track repeats until another track is chosen or playback stops.
		currentMediaPlayer.setLooping(true);
	}

	/**
	 * Inflates one audioitem view per track of the current group and appends it to
	 * musicItemLayout; each lookup searches only that row's own view, so the repeated ids do not
	 * clash.
	 */
	private void getView() {
		audioTitleText = (TextView) findViewById(R.id.musicnametext);
		LinearLayout layout = (LinearLayout) findViewById(R.id.musicItemLayout);
		audioItems = new RelativeLayout[musicContext[currentIndex].length];

		audioplaycheckBoxs = new CheckBox[musicContext[currentIndex].length];
		openContextCheckBoxs = new CheckBox[musicContext[currentIndex].length];
		audioContextTextViews = new TextView[musicContext[currentIndex].length];
		LayoutInflater inflater = LayoutInflater.from(this);
		for (loopIndex = 0; loopIndex < audioItems.length; loopIndex++) {
			View view = inflater.inflate(R.layout.audioitem, null);
			audioItems[loopIndex] = (RelativeLayout) view
					.findViewById(R.id.audio_item);
			audioplaycheckBoxs[loopIndex] = (CheckBox) view
					.findViewById(R.id.audio_play_checkbox);
			openContextCheckBoxs[loopIndex] = (CheckBox) view
					.findViewById(R.id.audio_open_checkbox);
			audioContextTextViews[loopIndex] = (TextView) view
					.findViewById(R.id.audio_content);
			audioContextTextViews[loopIndex]
					.setText(musicContext[currentIndex][loopIndex]);
			TextView title = (TextView) view.findViewById(R.id.audio_title);
			title.setText(musicTitles[currentIndex][loopIndex]);
			layout.addView(view);
		}
	}

	/**
	 * Turns the row play boxes into a single choice that is mirrored by the home box; the
	 * listeners call each other through setChecked, and the isChecked guards keep them from
	 * looping.
	 */
	private void setControl() {
		for (loopIndex = 0; loopIndex < audioItems.length; loopIndex++) {
			openContextCheckBoxs[loopIndex]
					.setOnCheckedChangeListener(new OnCheckedChangeListener() {
						int id = loopIndex;

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if (isChecked) {
								audioContextTextViews[id]
										.setVisibility(View.VISIBLE);
							} else {
								audioContextTextViews[id]
										.setVisibility(View.GONE);
							}
						}
					});

			audioplaycheckBoxs[loopIndex]
					.setOnCheckedChangeListener(new OnCheckedChangeListener() {
						int id = loopIndex;

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if (isChecked) {
								if (id != currentMusicIndex) {
									// Unchecking the old box stops the player and clears the home
									// box while currentMusicIndex still names the old row, so the
									// home listener finds that box unchecked and does nothing.
									audioplaycheckBoxs[currentMusicIndex]
											.setChecked(false);
									currentMusicIndex = id;
								}
								createMediaPlayer(currentMusicIndex);
								currentMediaPlayer.start();
								// Checking the home box again runs its listener, which finds this
								// row already checked and stops there.
								if (!homePlayBox.isChecked())
									homePlayBox.setChecked(true);
								audioTitleText
										.setText(musicTitles[currentIndex][currentMusicIndex]);
								// After a track is picked the list slides away if it was open; if
								// it was closed, the box is already unchecked and no listener
								// runs.
								box.setChecked(false);
							} else {
								// A box can only be unchecked after it was checked, and checking
								// always runs createMediaPlayer first, so currentMediaPlayer exists
								// here.
								currentMediaPlayer.stop();
								if (homePlayBox.isChecked())
									homePlayBox.setChecked(false);
							}
						}
					});
			// A tap anywhere on the row flips its play box, starting or stopping that track.
			audioItems[loopIndex].setOnClickListener(new OnClickListener() {
				int id = loopIndex;

				@Override
				public void onClick(View v) {
					if (audioplaycheckBoxs[id].isChecked()) {
						audioplaycheckBoxs[id].setChecked(false);
					} else {
						audioplaycheckBoxs[id].setChecked(true);
					}

				}
			});
		}
		// Looked up here, after the row boxes are wired, which startCurrentMusic depends on.
		homePlayBox = (CheckBox) findViewById(R.id.playbutton);
		homePlayBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// The home box drives the current row's box, and that box's listener does the
				// actual start or stop.
				if (isChecked) {
					if (!audioplaycheckBoxs[currentMusicIndex].isChecked())
						audioplaycheckBoxs[currentMusicIndex].setChecked(true);
				} else {
					if (audioplaycheckBoxs[currentMusicIndex].isChecked())
						audioplaycheckBoxs[currentMusicIndex].setChecked(false);
				}
			}
		});

	}

	
	/**
	 * Swipe on the background: a finger that ends more than 100 px to the right of where it went
	 * down selects the previous mode, and one that ends more than 100 px to the left selects the
	 * next, wrapping between 0 and 4.
	 */
	OnTouchListener touchListener = new OnTouchListener() {
		float oldTouchValue = 0;

		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Remembers where the finger went down; the up or cancel event compares its own x
				// with this value.
				oldTouchValue = event.getX();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_OUTSIDE:
				float currentX = event.getX();
				// 横向滑动超过100像素时切换播放模式
				if (oldTouchValue < currentX - 100) {
					modeIndex--;
					if (modeIndex < 0)
						modeIndex = 4;
					// Starting the fade at 50 brings the next frame swap of the new mode in
					// sooner.
					alpha = 50;
					modeStateTextView.setText(modeNames[modeIndex]);
					button_b.setBackgroundResource(modeIcons[0][modeIndex]);
					prevImageView
							.setImageResource(backgroundAnimation[modeIndex][frameIndex
									% backgroundAnimation[modeIndex].length]);
					frameIndex++;
					nextImageView
							.setImageResource(backgroundAnimation[modeIndex][frameIndex
									% backgroundAnimation[modeIndex].length]);
					setCurrentDrawables();
					return false;
				}
				if (oldTouchValue > currentX + 100) {
					modeIndex++;
					if (modeIndex > 4) {
						modeIndex = 0;
					}
					alpha = 50;
					modeStateTextView.setText(modeNames[modeIndex]);
					button_b.setBackgroundResource(modeIcons[0][modeIndex]);
					prevImageView
							.setImageResource(backgroundAnimation[modeIndex][frameIndex
									% backgroundAnimation[modeIndex].length]);
					frameIndex++;
					nextImageView
							.setImageResource(backgroundAnimation[modeIndex][frameIndex
									% backgroundAnimation[modeIndex].length]);
					setCurrentDrawables();
					return false;
				}
			}
			// Returning true for the down event keeps the later events of the gesture coming to
			// this listener.
			return true;
		}
	};
}
