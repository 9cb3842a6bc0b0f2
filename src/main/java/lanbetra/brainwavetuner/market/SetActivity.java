/*
 * Settings screen that loads four values from the "volum" preferences into static fields, shows
 * them in a preference list, updates the fields as the user changes them, and writes them back
 * when the screen pauses. Two entries open single-choice dialogs. One picks an animation index.
 * The other picks a screen timeout and writes it straight into the system settings. onCreate must
 * call loadSettings before the preference widgets are set up, because every initial checkbox
 * state, title and dialog selection is taken from the static fields.
 */
package lanbetra.brainwavetuner.market;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.provider.Settings;

public class SetActivity extends PreferenceActivity {

	/**
	 * The static fields are the state shared with code outside this screen; every listener below
	 * writes to them directly, and nothing is saved until onPause.
	 */
	public static int animationModeIndex;
	public static int timeIndex;
	public static boolean isAnimationPlay;
	public static boolean isEffectOn;
	/**
	 * Milliseconds indexed by timeIndex, so the entries of R.array.times must match these ten
	 * positions; e.g. index 2 writes 30000 to the system timeout, and the last entry writes -1 as
	 * it stands.
	 */
	int[] times = { 6000, 15000, 30000, 50000, 60000, 120000, 600000, 1800000,
			3000000, -1 };

	/**
	 * Reads the four settings from the "volum" preferences. animationModeIndex defaults to 1
	 * (10 s) and must stay within the three entries of MainActivity's durations.
	 */
	public static void loadSettings(Context context) {
		// Any key that is absent falls back to its default here, so a first run starts with
		// animation on, effects off, timeIndex 0 (6000 ms) and animationModeIndex 1.
		SharedPreferences settingPreferences = context.getSharedPreferences("volum",
				Context.MODE_PRIVATE);
		isAnimationPlay = settingPreferences.getBoolean(
				"SetActivity.isAnimationPlay", true);
		timeIndex = settingPreferences.getInt("SetActivity.timeIndex", 0);
		animationModeIndex = settingPreferences.getInt(
				"SetActivity.animationModeIndex", 1);
		isEffectOn = settingPreferences.getBoolean("SetActivity.isEffectOn",
				false);
	}

	/** Writes the four settings to the "volum" preferences. */
	public static void saveSettings(Context context) {
		// commit() writes synchronously, so the values are on disk before onPause returns.
		context.getSharedPreferences("volum", Context.MODE_PRIVATE).edit()
				.putInt("SetActivity.animationModeIndex", animationModeIndex)
				.putInt("SetActivity.timeIndex", timeIndex)
				.putBoolean("SetActivity.isAnimationPlay", isAnimationPlay)
				.putBoolean("SetActivity.isEffectOn", isEffectOn).commit();
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Loaded first so the widgets below reflect stored values rather than the defaults from
		// the XML.
		loadSettings(this);

		addPreferencesFromResource(R.xml.set);

		final Preference setAnimationPreference = findPreference("setSlideTime");
		setAnimationPreference
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

					// Returning false leaves the click to any default handling; the real work is
					// the dialog.
					public boolean onPreferenceClick(Preference preference) {

						new AlertDialog.Builder(SetActivity.this)
								.setTitle(
										SetActivity.this
												.getString(R.string.animationDialogTitle))
								.setSingleChoiceItems(
										SetActivity.this.getResources()
												.getStringArray(
														R.array.animationtime),
										animationModeIndex,
										new DialogInterface.OnClickListener() {
											// The choice takes effect on tap; the OK button has no
											// listener and only dismisses, so closing the dialog
											// any other way keeps the last tapped index too.
											public void onClick(
													DialogInterface dialog,
													int which) {
												animationModeIndex = which;
											}
										})
								.setNegativeButton(
										SetActivity.this.getString(R.string.ok),
										null).show();
						return false;
					}
				});

		final CheckBoxPreference effects = (CheckBoxPreference) findPreference("effects");

		// The XML state is overwritten here so the checkbox follows isEffectOn rather than
		// whatever the framework stored for the "effects" key.
		effects.setChecked(isEffectOn);

		if (isEffectOn) {
			effects.setTitle(R.string.titleeffectPlaytrue);
		} else {
			effects.setTitle(R.string.titleeffectPlayfalse);
		}

		effects.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				isEffectOn = (Boolean) newValue;
				if (isEffectOn) {
					effects.setTitle(R.string.titleeffectPlaytrue);
				} else {
					effects.setTitle(R.string.titleeffectPlayfalse);
				}

				// Returning true lets the framework apply and persist the new checked state,
				// unlike the animation checkbox below.
				return true;
			}

		});

		final CheckBoxPreference animationCheckBox = (CheckBoxPreference) this
				.findPreference("animationEnbled");
		
		animationCheckBox.setChecked(isAnimationPlay);
		
		animationCheckBox
				.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						// Returning false stops the framework from applying the change, so
						// setChecked further down applies it by hand, while the title, summary and
						// slide-time entry are kept in step.
						isAnimationPlay = (Boolean) newValue;
						if (isAnimationPlay) {
							animationCheckBox.setTitle(R.string.titleAnimationPlaytrue);
							animationCheckBox.setSummary(R.string.setAnimationPlaytrue);
							setAnimationPreference.setEnabled(true);

						} else {
							animationCheckBox.setTitle(R.string.titleAnimationPlayfalse);
							animationCheckBox.setSummary(R.string.setAnimationPlayfalse);
							setAnimationPreference.setEnabled(false);
						}
						animationCheckBox.setChecked(isAnimationPlay);
						return false;
					}
				});

		// Same branch as in the listener, run once so the initial title, summary and enabled state
		// match the loaded value.
		if(isAnimationPlay){
			animationCheckBox.setTitle(R.string.titleAnimationPlaytrue);
			animationCheckBox.setSummary(R.string.setAnimationPlaytrue);
			setAnimationPreference.setEnabled(true);

		}else{
			animationCheckBox.setTitle(R.string.titleAnimationPlayfalse);
			animationCheckBox.setSummary(R.string.setAnimationPlayfalse);
			setAnimationPreference.setEnabled(false);
		}

		Preference setScreenTimeOutpreference = findPreference("setScreenTimeout");
		setScreenTimeOutpreference
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

					public boolean onPreferenceClick(Preference preference) {
						new AlertDialog.Builder(SetActivity.this)
								.setTitle(
										SetActivity.this
												.getString(R.string.timedialogTitle))
								.setSingleChoiceItems(
										SetActivity.this.getResources()
												.getStringArray(R.array.times),
										timeIndex,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												// Each tap changes the device's screen-off timeout
												// at once, which needs the platform's write-settings
												// permission; OK only closes the dialog.
												timeIndex = which;
												Settings.System
														.putInt(getContentResolver(),
																Settings.System.SCREEN_OFF_TIMEOUT,
																times[timeIndex]);
											}
										})
								.setNegativeButton(
										SetActivity.this.getString(R.string.ok),
										null).show();
						return false;
					}
				});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Saving on every pause captures changes made in either dialog or checkbox before the
		// screen leaves the foreground.
		saveSettings(this);
	}
}
