/*
 * Runs a one-time license check when the host activity first gains focus, and blocks the app until
 * the result arrives. A stored flag skips the check after one success. startPelnoNo drives a small
 * state machine. The start state sets up the checker, shows a progress dialog that cannot be
 * cancelled without ending the process, and runs the check on a timer thread. The checker's
 * callbacks post back through mHandler. Denial and errors show dialogs that can only lead to the
 * store page or to killing the process, and success stores the flag and notifies the observer. The
 * activity, observer and state are static, so every getInstance call rebinds them and restarts at
 * start.
 */
package pelnono;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

import com.android.vending.licensing.AESObfuscator;
import com.android.vending.licensing.LicenseChecker;
import com.android.vending.licensing.LicenseCheckerCallback;
import com.android.vending.licensing.R;
import com.android.vending.licensing.ServerManagedPolicy;

import java.util.Timer;
import java.util.TimerTask;

public class GooglePelnoNo {
	/**
	 * Created with the singleton, so callbacks run on the looper of the thread that first called
	 * getInstance.
	 */
	Handler mHandler = new Handler();
	/**
	 * Kept so startPelnoNo can show them again when focus returns after they were dismissed.
	 */
	Dialog dialogDontAllow, errorDialog;
	private LicenseCheckerCallback mLicenseCheckerCallback;
	private LicenseChecker mChecker;
	private static Activity activity;
	private static CheckAllowObserver mCheckAllowObserver;

	
	private static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
	
	private static final byte[] SALT = new byte[] { 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

	private ProgressDialog progressDialog;
	private enum  PelnoNoState{
		start,
		check,
		error,
		dontAllow,
		allow;
	}
	/**
	 * Static and reset by every getInstance call, so a new activity always begins at start.
	 */
	private static PelnoNoState checkState;
	private static final String ob = "ob_SharedPreferences";

	private static final String isRegister = "isRegister";

	private static GooglePelnoNo googlePelnoNo;
	private GooglePelnoNo() {

	}

	/**
	 * Rebinds the activity and observer on every call even though the instance itself is created
	 * only once; callers should call this before startPelnoNo.
	 */
	public static GooglePelnoNo getInstance(Activity mactivity,CheckAllowObserver checkAllowObserver) {
		activity = mactivity;
		checkState=PelnoNoState.start;
		if (googlePelnoNo == null) {
			googlePelnoNo = new GooglePelnoNo();
		}
		mCheckAllowObserver=checkAllowObserver;
		return googlePelnoNo;
	}

	/**
	 * Must run before doCheck, which uses both mChecker and mLicenseCheckerCallback.
	 */
	private void initLicenseChecker() {
		mLicenseCheckerCallback = new LicenseCheckerCallback() {

			public void dontAllow() {
				Log.d("d", "未通过 market 检测");
				
				mHandler.post(new Runnable() {
					public void run() {
						Log.d("d", "处理未通过 market 检测");
						// The cancel listener is cleared first because cancelling with it attached
						// would kill the process.
						progressDialog.setOnCancelListener(null);
						progressDialog.cancel();
						displayDontAllow();
						mChecker.onDestroy();						
					}
				});

			}

			public void applicationError(final ApplicationErrorCode errorCode) {
				// The progress dialog is cancelled here and again in the posted runnable; the
				// second cancel comes after the listener has already been cleared.
				progressDialog.setOnCancelListener(null);
				progressDialog.cancel();
				Log.d("d", "检测出错");
				mHandler.post(new Runnable() {
					public void run() {
						Log.d("d", "处理检测出错");
						progressDialog.setOnCancelListener(null);
						progressDialog.cancel();
						// The error code is formatted into the application_error string, and
						// displayError then wraps that text in parentheses after the dialog body.
						String result = String.format(activity
								.getString(R.string.application_error),
								errorCode);
						displayError(result);
						mChecker.onDestroy();
					}
				});

			}

			public void allow() {
				Log.d("d", "通过market检测");
				// Storing the flag makes every later start return before building a checker.
				SharedPreferences sp = activity.getSharedPreferences(ob, 0);
				sp.edit().putBoolean(isRegister, true).commit();
				progressDialog.setOnCancelListener(null);
				progressDialog.cancel();
				mChecker.onDestroy();		
				if(mCheckAllowObserver!=null){				

					mHandler.post(new Runnable() {
						@Override
						public void run() {							
							mCheckAllowObserver.checkAllow();
						}
					});
				}
			}

		};
		String deviceId = Settings.Secure.getString(activity.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		// The policy's cached response is keyed to the salt, the package name and this device's
		// ANDROID_ID, so a cache made on one device or package is not used on another.
		mChecker = new LicenseChecker(activity, new ServerManagedPolicy(
				activity, new AESObfuscator(SALT, activity.getPackageName(),
						deviceId)), BASE64_PUBLIC_KEY);

		Log.d("d", activity.getPackageName());
	}

	private void doCheck() {	
		 mChecker.checkAccess(mLicenseCheckerCallback);
	}

	public  void startPelnoNo(boolean hasFocus) {
		// Only focus gains do anything, so the check starts once the window is visible and dialogs
		// reappear after focus returns.
		if (!hasFocus) {
				return;
		}
		switch (checkState) {
		case start:
			Log.d("d", "start");
			// State moves to check before the stored flag is read, so a registered app stays in
			// check, and later calls fall through to default and do nothing.
			checkState = PelnoNoState.check;
		    SharedPreferences sharedPreferences=activity.getSharedPreferences(ob, 0);
		    if (sharedPreferences.getBoolean(isRegister, false)) {
		    	return;
			}
			initLicenseChecker();
			displayWaitLicense();
			// The 10 ms delay lets the progress dialog show before checkAccess runs on the timer's
			// thread.
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				public void run() {
					doCheck();
				}
			}, 10L);	
			break;
		case error:
		    Log.d("d", "error");
			if (!errorDialog.isShowing()) {
				errorDialog.show();
			}
			break;
		case dontAllow:
			 Log.d("d", "dontAllow");
			 if(!dialogDontAllow.isShowing()){
				 dialogDontAllow.show(); 
			 }
			break;
		case allow:

			break;
		default:
			break;
		}
		
	}

	/**
	 * Back or cancel on this dialog destroys the checker and kills the process, so the app cannot
	 * be used while the check is running.
	 */
	private void displayWaitLicense() {
		progressDialog = new ProgressDialog(activity);
		progressDialog
				.setMessage(activity.getString(R.string.checking_license));
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				mChecker.onDestroy();
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});
		progressDialog.show();
	}

	private void displayDontAllow() {
		
		checkState = PelnoNoState.dontAllow;

		// Buy opens the store page for this package. Quit and cancel both kill the process, so
		// this dialog cannot simply be dismissed.
		dialogDontAllow = new AlertDialog.Builder(activity)
				.setTitle(R.string.unlicensed_dialog_title)
				.setMessage(R.string.unlicensed_dialog_body)
				.setPositiveButton(R.string.buy_button,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								Intent marketIntent = new Intent(
										Intent.ACTION_VIEW,
										Uri
												.parse("http://market.android.com/details?id="
														+ activity
																.getPackageName()));
								Log.d("d", activity.getPackageName());
								activity.startActivity(marketIntent);
							}
						})
				.setNegativeButton(R.string.quit_button,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								android.os.Process
										.killProcess(android.os.Process.myPid());
							}
						})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						android.os.Process.killProcess(android.os.Process.myPid());
					}
				})
			    .create();
		dialogDontAllow.show();
	}

	/**
	 * The message is the body text followed by the error in parentheses, e.g. body + " (" +
	 * formatted error + ")". The buttons work as in displayDontAllow.
	 */
	private void displayError(String Error) {
		checkState = PelnoNoState.error;
		String errorMessage = activity.getString(R.string.unlicensed_dialog_body)
				+ " (" + Error + ")";
		errorDialog = new AlertDialog.Builder(activity)
				.setTitle(R.string.unlicensed_dialog_title)
				.setMessage(errorMessage)
				.setPositiveButton(R.string.buy_button,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								Intent marketIntent = new Intent(
										Intent.ACTION_VIEW,
										Uri
												.parse("http://market.android.com/details?id="
														+ activity
																.getPackageName()));
								activity.startActivity(marketIntent);
							}
						})
				.setNegativeButton(R.string.quit_button,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								android.os.Process
										.killProcess(android.os.Process.myPid());
							}
						})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {					
					@Override
					public void onCancel(DialogInterface dialog) {
						android.os.Process.killProcess(android.os.Process.myPid());
					}
				})
				.create();
		errorDialog.show();
	}
}
