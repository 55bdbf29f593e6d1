/*
 * Confirms a switch to the normal power profile. The OK button writes a fixed set of system
 * settings, then returns the caller's own Intent with a flag saying which button was pressed. It
 * sets the ringer to normal and brightness to automatic, and turns mobile data off when the stored
 * devicesize_flag is below 3. On systems before API 17 it turns airplane mode on if it was off. It
 * then enables Wi-Fi, disables Bluetooth and sets a one-minute screen timeout; the mobile data,
 * airplane mode and Bluetooth steps catch their own exceptions so a failure there does not stop
 * the later steps or the result.
 */
package com.elbeno.batterysaver;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elbeno.batterysaver.utils.Constant;

public class Dialog_Normalmode extends Activity {

	private TextView btnsleepmodeok, btnsleepmodecancel;
	private Intent intdata;
	private LinearLayout llvibrate, llmobile_data, llflight_mode;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private int devicesize_flag;
	private AudioManager mgr;
	private boolean flightmode_enable;
	private Window window;
	private WindowManager.LayoutParams lp;
	protected BluetoothAdapter mBluetoothAdapter;
	protected WifiManager wifiManager;
	private int curBrightnessValue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_normalmode);
		// The launching Intent is reused as the result, so the caller's extras go back with it and
		// only its flags are replaced.
		intdata = getIntent();

		preferences = PreferenceManager.getDefaultSharedPreferences(Dialog_Normalmode.this);
		editor = preferences.edit();

		// Read once here, so later preference changes do not affect this dialog instance; a
		// missing key gives 0, which takes the below-3 path that also touches mobile data.
		devicesize_flag = preferences.getInt("devicesize_flag", 0);

		btnsleepmodeok = (TextView) findViewById(R.id.btnsleepmodeok);
		btnsleepmodecancel = (TextView) findViewById(R.id.btnsleepmodecancel);

		llmobile_data = (LinearLayout) findViewById(R.id.llmobile_data);

		llvibrate = (LinearLayout) findViewById(R.id.llvibrate);

		mgr = (AudioManager) getSystemService(AUDIO_SERVICE);

		window = getWindow();
		lp = window.getAttributes();

		btnsleepmodeok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mgr.setRingerMode(AudioManager.RINGER_MODE_NORMAL);

				Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
						Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);

				// Compared with the else branch, the only extra step here is turning mobile data
				// off; the airplane mode handling in both branches is the same.
				if (devicesize_flag < 3) {
					try {
						// Data is switched off only when the helper reports it as currently on;
						// any exception from either helper is logged and ignored.
						if (Constant.mobiledata_enable_disable(Dialog_Normalmode.this)) {
							Constant.turnOnDataConnection(false, Dialog_Normalmode.this);
						}
					} catch (Exception e) {
						Log.e("mobiledata", e.toString());
					}
					// Airplane mode is written through Settings.System only on API levels below
					// 17, where that key still lives there; on newer systems this step is skipped.
					if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
						try {
							flightmode_enable = Settings.System.getInt(getContentResolver(),
									Settings.System.AIRPLANE_MODE_ON, 0) == 1;

							Log.e("flightmode_enable", flightmode_enable + "");
							// Only when airplane mode reads as off (0 or missing) is 1 written and
							// a change broadcast with state true; if it is already on, nothing
							// happens.
							if (!flightmode_enable) {

								if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
									Settings.System.putInt(getContentResolver(), Settings.System.AIRPLANE_MODE_ON,
											flightmode_enable ? 0 : 1);
									Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
									intent.putExtra("state", !flightmode_enable);
									sendBroadcast(intent);
								}
							}
						} catch (Exception e) {
							Log.e("flightmode_enable", e.toString());
						}
					}
				} else {
					if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
						try {
							flightmode_enable = Settings.System.getInt(getContentResolver(),
									Settings.System.AIRPLANE_MODE_ON, 0) == 1;

							Log.e("flightmode_enable", flightmode_enable + "");
							if (!flightmode_enable) {

								if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
									Settings.System.putInt(getContentResolver(), Settings.System.AIRPLANE_MODE_ON,
											flightmode_enable ? 0 : 1);
									Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
									intent.putExtra("state", !flightmode_enable);
									sendBroadcast(intent);
								}
							}
						} catch (Exception e) {
							Log.e("flightmode_enable", e.toString());
						}
					}
				}

				wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);

				// Wi-Fi is turned on only if it is currently off, so an already enabled radio is
				// left alone.
				if (!wifiManager.isWifiEnabled()) {
					wifiManager.setWifiEnabled(true);
				}
				try {
					// getDefaultAdapter returns null on devices without Bluetooth, which the null
					// check covers; only an adapter in STATE_ON is disabled, and any exception is
					// swallowed.
					mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
					if (mBluetoothAdapter != null) {
						if (mBluetoothAdapter.getState() == BluetoothAdapter.STATE_ON) {
							mBluetoothAdapter.disable();
						} else if (mBluetoothAdapter.getState() != BluetoothAdapter.STATE_OFF) {
							mBluetoothAdapter.getState();
						}
					}
				} catch (Exception e) {
				}

				int newTimeoutTime, screenTimeoutMillis;
				// 60000 ms is a one-minute timeout; the read without a default throws
				// SettingNotFoundException if the key is absent, which also skips the write, and
				// the second read only logs the stored value.
				newTimeoutTime = 60000;
				try {
					screenTimeoutMillis = Settings.System.getInt(getContentResolver(),
							Settings.System.SCREEN_OFF_TIMEOUT);
					Log.e("newTimeoutTime", newTimeoutTime + "");
					Log.e("screenTimeoutMillis", screenTimeoutMillis + "");
					Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, newTimeoutTime);
					screenTimeoutMillis = Settings.System.getInt(getContentResolver(),
							Settings.System.SCREEN_OFF_TIMEOUT);

					Log.e("screenTimeoutMillis", screenTimeoutMillis + "");
				} catch (Settings.SettingNotFoundException e) {
					e.printStackTrace();
					Log.e("screenTimeoutMillis SettingNotFoundException ", e.toString());
				}
				// Both buttons return RESULT_OK, so the flag on the returned Intent, 1 here and 0
				// on cancel, is what tells confirm from cancel.
				intdata.setFlags(1);
				setResult(Activity.RESULT_OK, intdata);
				finish();

			}
		});

		btnsleepmodecancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel changes no settings and only returns the Intent with flags 0.
				intdata.setFlags(0);
				setResult(Activity.RESULT_OK, intdata);
				finish();
			}
		});
	}
}
