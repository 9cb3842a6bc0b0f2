/*
 * Serves as the full-screen home screen whose tiles and buttons route the user to the next screen.
 * Three pairs of click targets start MainActivity with an index 0, 1 or 2 in the intent extras.
 * Another pair starts an activity in a separate package when it is installed, or opens a market
 * URL otherwise. Every close request made through finish() passes a double-press check. A
 * broadcast receiver registered in onCreate and released in onDestroy lets another screen close
 * this one. Window focus changes are passed on to the check object built in onCreate.
 */
package lanbetra.brainwavetuner.market;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import pelnono.GooglePelnoNo;

/**
 * HomeActivity
 */
public class HomeActivity extends Activity {

	/**
	 * Set to the newest instance at the end of onCreate and cleared in onDestroy only while it
	 * still refers to that instance, so destroying an older screen does not wipe a newer one's
	 * reference.
	 */
	static Activity activity;
	/**
	 * Time in milliseconds of the last unconfirmed close request; with -1 the first difference is
	 * the current time plus one, far above 3000, so the first press never counts as a second one.
	 */
	long prevExit = -1 ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content, or the framework
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.homeactivity);

		// Each tile and its button send the same index: act_a and item_button_0 send 0, act_b and
		// item_button_1 send 1, act_c and item_button_2 send 2.
		RelativeLayout actALayout = (RelativeLayout) super.findViewById(R.id.act_a);
		actALayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent();
		     	Bundle bundle = new Bundle();
		     	// The index travels in the extras under the key currentindex, so the receiving
		     	// screen has to read that exact key.
		     	bundle.putInt("currentindex", 0); 
				i.putExtras(bundle);
				Log.d("d",MainActivity.class.toString());

				i.setClass(HomeActivity.this,MainActivity.class);
				HomeActivity.this.startActivity(i);
			}
			
		});
		
		
		Button itemButton0 = (Button) super.findViewById(R.id.item_button_0);
		itemButton0.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent();
		     	Bundle bundle = new Bundle();
		     	bundle.putInt("currentindex", 0); 
				i.putExtras(bundle);
				Log.d("d",MainActivity.class.toString());

				i.setClass(HomeActivity.this,MainActivity.class);
				HomeActivity.this.startActivity(i);
			}
			
		});
		 

		RelativeLayout actBLayout = (RelativeLayout) super.findViewById(R.id.act_b);
		actBLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent();
		     	Bundle bundle = new Bundle();
		     	bundle.putInt("currentindex", 1); 
				i.putExtras(bundle);
				Log.d("d",MainActivity.class.toString());

				i.setClass(HomeActivity.this,MainActivity.class);
				HomeActivity.this.startActivity(i);
			}
			
		});
		
		Button itemButton1 = (Button) super.findViewById(R.id.item_button_1);
		itemButton1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent();
		     	Bundle bundle = new Bundle();
		     	bundle.putInt("currentindex", 1); 
				i.putExtras(bundle);
				Log.d("d",MainActivity.class.toString());

				i.setClass(HomeActivity.this,MainActivity.class);
				HomeActivity.this.startActivity(i);
			}
			
		});
		
		
		Button itemButton2 = (Button) super.findViewById(R.id.item_button_2);
		itemButton2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent();
		     	Bundle bundle = new Bundle();
		     	bundle.putInt("currentindex", 2); 
				i.putExtras(bundle);
				Log.d("d",MainActivity.class.toString());

				i.setClass(HomeActivity.this,MainActivity.class);
				HomeActivity.this.startActivity(i);

			}
			
		});
		
		RelativeLayout actCLayout = (RelativeLayout) super.findViewById(R.id.act_c);
		actCLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent();
		     	Bundle bundle = new Bundle();
		     	bundle.putInt("currentindex", 2); 
				i.putExtras(bundle);
				Log.d("d",MainActivity.class.toString());

				i.setClass(HomeActivity.this,MainActivity.class);
				HomeActivity.this.startActivity(i);

			}
			
		});
		
		
		Button applistButton = (Button) super.findViewById(R.id.c);
		applistButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Passes this screen as the context so the helper shows its window over the home
				// screen.
				MainActivity.showAppListWindows(HomeActivity.this);

			}

		});

		
		Button tButton = (Button) findViewById(R.id.t);
		tButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showTips();
			}
		});

		
		// act_d and item_button_3 run the same steps: ask the package manager for the other
		// package, start its activity if found, else open the market URL from resources.
		RelativeLayout actDLayout = (RelativeLayout) super.findViewById(R.id.act_d);
		actDLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				PackageManager pm = getPackageManager();   
		        ApplicationInfo info;
				try {
					// A NameNotFoundException here means the package is absent and falls through
					// to the market page. No flags: a package that was removed but kept its data
					// has no activity to start, so it goes to the market page too.
					info = pm.getApplicationInfo("lanbetra.brainwavestus", 0);
					if(info!=null)
			        {
			            System.out.println("checkFreatureApkInstalled >> true ");
			            Intent intent = new Intent();//创建Intent对象
			            // The target is named by explicit package and class, so that class must
			            // exist in the installed package and be exported for the start to succeed.
			            intent.setComponent(new ComponentName("lanbetra.brainwavestus", "lanbetra.brainwavestus.InitializeActvity"));
			            HomeActivity.this.startActivity(intent);
			        }

				} catch (NameNotFoundException e) {
					// Not installed: open its market page instead
					HomeActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, 
							Uri.parse(HomeActivity.this.getResources().getString(
									R.string.featured_market_url))));
					e.printStackTrace();
				}

				
			}
			
		});
		
		
		Button itemButton3 = (Button) super.findViewById(R.id.item_button_3);
		itemButton3.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				PackageManager pm = getPackageManager();   
		        ApplicationInfo info;
				try {
					info = pm.getApplicationInfo("lanbetra.brainwavestus", 0);
					if(info!=null)
			        {
			            System.out.println("checkFreatureApkInstalled >> true ");
			            System.out.println("info >>  "+info);
			            Intent intent = new Intent();//创建Intent对象
			            intent.setComponent(new ComponentName("lanbetra.brainwavestus", "lanbetra.brainwavestus.InitializeActvity"));
			            HomeActivity.this.startActivity(intent);
			        }

				} catch (NameNotFoundException e) {
					HomeActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, 
							Uri.parse(HomeActivity.this.getResources().getString(
									R.string.featured_market_url))));
					e.printStackTrace();
				}

				
			}
			
		});
		activity = this;
		// Built here because onWindowFocusChanged, its only user in this class, is first called
		// after onCreate has returned.
		check=GooglePelnoNo.getInstance(this, null);
		// Registered once: every resume would add the receiver again, and the second delivery
		// would unregister it twice.
		initRegisterReceiver();
	}
	GooglePelnoNo check;

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Every focus gain and loss is forwarded, not just the first.
		check.startPelnoNo(hasFocus);
	}



	/**
	 * The default back key handling also calls finish(), so it too passes the double-press check;
	 * code that must close at once calls super.finish() directly, as the dialog and the receiver
	 * do.
	 */
	public void finish() {
		confirmExit();
	}
	
	// Really finishes only when pressed twice within three seconds; otherwise shows a hint toast
	public void confirmExit() {
		// Example: a press at 10000 stores 10000; a press at 12500 gives 2500, under 3000, and
		// closes; a press at 14000 instead gives 4000, shows the toast again and restarts the
		// window from 14000.
		if((System.currentTimeMillis()-prevExit)<3000){
			super.finish();
		}else{
			// Shown from the UI thread that calls finish(); a worker thread would need a message loop
			// of its own that never ends, one more thread left running on every press.
			Toast.makeText(HomeActivity.this, R.string.exit_messege, Toast.LENGTH_SHORT).show();
			prevExit=System.currentTimeMillis();
		}
	}

	/**
	 * Yes cancels the dialog and closes through super.finish(), skipping confirmExit; no only
	 * cancels.
	 */
	private void showExitWindows() {
		final Dialog dialog = new Dialog(this, android.R.style.Theme_Dialog);
		
		dialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.eixt_bg));

		LayoutInflater inflater = LayoutInflater.from(this);
		
		View view = inflater.inflate(R.layout.exitmenu, null);
		
		// As with the activity, the no-title feature has to be requested before setContentView.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		
		Button buttonYes = (Button) dialog.findViewById(R.id.b_yes);
		buttonYes.setOnClickListener(new OnClickListener(){
			
			@Override
			public void onClick(View v) {
				dialog.cancel();
				HomeActivity.super.finish();
			}
		});
		
		Button buttonNo = (Button) dialog.findViewById(R.id.b_no);
		buttonNo.setOnClickListener(new OnClickListener(){
			
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		
		dialog.show();
		
		// Converts 248 by 145 dp to pixels; at density 1.5 that is 372 by 217, the cast truncating
		// 217.5 down.
		dialog.getWindow().setLayout((int)(248 * getResources().getDisplayMetrics().density), (int)(145 * getResources().getDisplayMetrics().density));

		
	}
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
       // The ids 10 and 5 are what onOptionsItemSelected switches on, so a change here needs the
       // matching case changed too.
       menu.add(0, 10, 0, R.string.set).setIcon(android.R.drawable.ic_menu_preferences).setAlphabeticShortcut('S');
       menu.add(0, 5, 0, R.string.about_Name).setIcon(android.R.drawable.ic_menu_help).setAlphabeticShortcut('C');
       return true;
    }
    
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every id, unknown ones included, so the superclass handling is never
        // reached.
        switch (item.getItemId()) {
        case 5:
        	// The neutral button opens a web page; the negative handler is empty because
        	// AlertDialog dismisses itself after any button click.
        	new AlertDialog.Builder(this).setTitle(R.string.about_Name).setMessage(
    				R.string.about_message).setNeutralButton(
    				R.string.homepageTitele, new DialogInterface.OnClickListener() {
    					@Override
    					public void onClick(DialogInterface dialog,
    							int which) {
    						HomeActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, 
    								Uri.parse("http://homepage.example")));
    	
    					}
    
    				}).setNegativeButton(R.string.button_ok,new DialogInterface.OnClickListener() {
    
    					@Override
    					public void onClick(DialogInterface dialog,
    							int which) {
    					}
    				}).show();
        	break;
        case 10:
            startActivity(new Intent(this, SetActivity.class));
        	break;
        default:
            break;
        }
        return true;
    }    
    
	public void showTips() {
		final Dialog dialog = new Dialog(this, android.R.style.Theme_Dialog);

		dialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.info_bg));

		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.dialog, null);
		// Flags and the no-title feature go on the dialog's window before setContentView; after
		// show() the width is set to fill the screen while the height follows the content.
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		dialog.show();
		dialog.getWindow().setLayout (WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.WRAP_CONTENT);
		
	}

	public static void finishSide(){
	}
	
	// Closes this screen when another screen broadcasts FINISHI_ACTION
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Closes through super.finish() so a broadcast skips the double-press check, then
			// unregisters, which leaves onDestroy's own unregister call to hit its catch.
			System.out.println("onReceive >>>>>>>>");
			HomeActivity.super.finish();
			HomeActivity.this.unregisterReceiver(broadcastReceiver);

		}
	};
	
	private void initRegisterReceiver(){

		IntentFilter intentFilter =new IntentFilter();

		// The broadcast action must match this string exactly, spelling included, or the receiver
		// never fires.
		intentFilter.addAction("FINISHI_ACTION");

		this.registerReceiver(broadcastReceiver, intentFilter);

		System.out.println("registerReceiver >>>>>>>>");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A close by back leaves the receiver registered; after the broadcast it has unregistered
		// itself, and the catch absorbs the second call.
		try {
			unregisterReceiver(broadcastReceiver);
		} catch (IllegalArgumentException e) {
		}
		// Compares by identity so only the instance that set the field clears it.
		if (activity == this)
			activity = null;
	}
}
