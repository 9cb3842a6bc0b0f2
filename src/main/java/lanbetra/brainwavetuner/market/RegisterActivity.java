/*
 * Registration screen that shows the device ID, checks a code the user enters and, on success,
 * sets a persistent "isRegister" flag and moves on to HomeActivity. onCreate reads the device ID
 * into a field and wires the register button to connection(), which picks one of two checks by
 * code length: 15-character codes go to a remote server, and any other length is compared offline
 * against a number derived from the device ID by codeverify(). Both paths end in a dialog, and
 * only the success message makes its OK button open the home screen.
 */
package lanbetra.brainwavetuner.market;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.net.URL;

public class RegisterActivity extends Activity {
	/**
	 * Set once in onCreate and read later by connection() as the input to the offline check.
	 */
	private String imei;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.register);
		number=(TextView) findViewById(R.id.registerInput);
		TextView imeiText=(TextView) findViewById(R.id.imei);	
	    TelephonyManager tm =(TelephonyManager) getSystemService(Service.TELEPHONY_SERVICE); 
		// Shown on screen so the user can quote it when getting a code.
		imei=tm.getDeviceId();
		imeiText.setText(imei);
		Button register=(Button) findViewById(R.id.register);
		register.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				connection();
			}
		});
		Button buy=(Button) findViewById(R.id.buy);
		buy.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				 // The store or purchase link lives in a string resource, so it can change without
				 // touching code.
				 Uri mDetailUri = Uri.parse(getString(R.string.uri));
				 Intent intent = new Intent(Intent.ACTION_VIEW,mDetailUri);
				 startActivity(intent);
			}
		});
	}
	/**
	 * Assigned in onCreate, so it is non-null by the time a click reaches connection().
	 */
	private TextView number;
	public void connection() {
		String messageText;
		String titleText;

		try {
			if (number.getText().toString().length()== 15) {
				// 15-character codes are checked online
				final URL url = new URL(
						"http://registration.example/register/brainwavetuner/register.php?regcode="
								+ number.getText().toString().toUpperCase());
				HttpURLConnection http = (HttpURLConnection) url
						.openConnection();
				// Success needs both HTTP 200 and an "rc" header equal to "S"; a missing header
				// throws and ends in the failure dialog.
				if (http.getResponseCode() == 200) {
					if (http.getHeaderField("rc").equals("S")) {
						messageText=getString(R.string.z_s_m);
								
						titleText=getString(R.string.z_s_t);
						SharedPreferences sharedPreferences = getSharedPreferences(
								"ob_SharedPreferences", MODE_PRIVATE);
						Editor editor = sharedPreferences.edit();
						// commit() writes synchronously, so the flag is stored before the dialog
						// appears.
						editor.putBoolean("isRegister", true).commit();

					} else {
						messageText=getString(R.string.z_i_m);
						titleText=getString(R.string.z_i_t);
					}
				} else {
					messageText=getString(R.string.z_f_m);
					titleText=getString(R.string.z_f_t);
				}
				http.disconnect();
			} else {
				if (codeverify(imei, number.getText().toString())) {
					messageText=getString(R.string.z_s_m);
					titleText=getString(R.string.z_s_t);
					SharedPreferences sharedPreferences = getSharedPreferences(
							"ob_SharedPreferences", MODE_PRIVATE);
					Editor editor = sharedPreferences.edit();
					editor.putBoolean("isRegister", true).commit();
				} else {
					messageText=getString(R.string.z_i_m);
					titleText=getString(R.string.z_i_t);
				}
			}
			// Copied into a final local so the anonymous listener can tell the success case apart
			// by message text.
			final String shownMessage = messageText;
			new AlertDialog.Builder(RegisterActivity.this).setTitle(titleText).setMessage(
					messageText).setNegativeButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if(shownMessage.equals(getString(R.string.z_s_m))){
								RegisterActivity.this.finish();
								startActivity(new Intent(RegisterActivity.this,HomeActivity.class));								
							}
						}
					}).show();
		}

		catch (final Exception e) {
			messageText=getString(R.string.z_f_m);
			titleText=getString(R.string.z_f_t);
			new AlertDialog.Builder(RegisterActivity.this).setTitle(titleText).setMessage(
					messageText).setNegativeButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {							
						}
					}).show();
		}
	}

	/**
	 * Builds an eight-character key from the last four characters plus characters 2 to 5 of
	 * beforekey. Hex letters send it through toHexString and keep the first eight decimal digits
	 * of the result; otherwise the key is read as a decimal integer.
	 */
	public boolean codeverify(String beforekey, String afterkey) {
		long int_imei;
		if (beforekey.contains("A") || beforekey.contains("a")
				|| beforekey.contains("B") || beforekey.contains("b")
				|| beforekey.contains("C") || beforekey.contains("c")
				|| beforekey.contains("D") || beforekey.contains("d")
				|| beforekey.contains("E") || beforekey.contains("e")
				|| beforekey.contains("F") || beforekey.contains("f")) {
			int_imei = Long.valueOf(Long.toString(toHexString(beforekey
					.substring(beforekey.length() - 4, beforekey.length())
					+ beforekey.substring(2, 6)))
					.substring(0, 8));
		} else {
			int_imei = Integer.valueOf(beforekey.substring(
					beforekey.length() - 4, beforekey.length())
					+ beforekey.substring(2, 6));
		}
		// Maps the key to at most eight digits, which the entered code must equal exactly.
		long page = (((int_imei%10000000) + 319)*63)/29%100000000;	
		boolean result;
		try {
			// A non-numeric or out-of-int-range code throws and counts as a mismatch.
			long page_afterkey = Integer.valueOf(afterkey);
			result = page == page_afterkey;
		} catch (Exception e) {			
			result = false;
		}
		return result;
	}

	/**
	 * Despite its name, this parses hex text into a long by adding digit times 16 to the power of
	 * its position, so "1F" gives 1×16 + 15 = 31. Any character other than 0-9 or A-F throws
	 * NumberFormatException.
	 */
	public long toHexString(String hex) {
		long result = 0;
		String cals;
		for (int i = 0; i < hex.length(); i++) {
			cals = hex.substring(i, i + 1).toUpperCase();
			if (cals.equals("A"))
				result += 10l * (long) Math.pow(16, hex.length() - i - 1);
			else if (cals.equals("B"))
				result += 11l * (long) Math.pow(16, hex.length() - i - 1);
			else if (cals.equals("C"))
				result += 12l * (long) Math.pow(16, hex.length() - i - 1);
			else if (cals.equals("D"))
				result += 13l * (long) Math.pow(16, hex.length() - i - 1);
			else if (cals.equals("E"))
				result += 14l * (long) Math.pow(16, hex.length() - i - 1);
			else if (cals.equals("F"))
				result += 15l * (long) Math.pow(16, hex.length() - i - 1);
			else
				result += (long) Integer.valueOf(cals)
						* (long) Math.pow(16, hex.length() - i - 1);
		}
		return result;
	}
}
