/*
 * Confirms a switch to the power-saving profile: OK applies a fixed set of reduced system settings
 * and returns the caller's Intent with flags 1, while cancel returns it with flags 0 and changes
 * nothing. The saving path fixes brightness at a quarter in manual mode, and sets vibrate and
 * turns mobile data off when the stored devicesize_flag is below 3. On systems before API 17 it
 * turns airplane mode off if it was on; it then disables Wi-Fi and Bluetooth and sets a 30-second
 * screen timeout. When devicesize_flag is 3 or more, the vibrate, phone_on and mobile data layouts
 * are hidden, matching the steps the handler skips.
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
import android.widget.Toast;

import com.elbeno.batterysaver.utils.Constant;

public class Dialog_SavingMode extends Activity {
	private TextView btnsavingmodeok, btnsavingmodecancel;
	private LinearLayout llvibrate, llphone_on, llmobile_data;
	private Intent intdata;
	private AudioManager mgr;
	private int devicesize_flag, newTimeoutTime, screenTimeoutMillis;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private boolean flightmode_enable;
	private Window window;
	private WindowManager.LayoutParams lp;
	protected BluetoothAdapter mBluetoothAdapter;
	private WifiManager wifiManager;
	private int curBrightnessValue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_savingmode);

		preferences = PreferenceManager.getDefaultSharedPreferences(Dialog_SavingMode.this);
		editor = preferences.edit();

		// Defaults to 0 when unset, which keeps every layout visible and applies every step.
		devicesize_flag = preferences.getInt("devicesize_flag", 0);

		intdata = getIntent();

		window = getWindow();
		lp = window.getAttributes();

		mgr = (AudioManager) getSystemService(AUDIO_SERVICE);

		btnsavingmodeok = (TextView) findViewById(R.id.btnsavingmodeok);
		btnsavingmodecancel = (TextView) findViewById(R.id.btnsavingmodecancel);
		llmobile_data = (LinearLayout) findViewById(R.id.llmobile_data);
		llvibrate = (LinearLayout) findViewById(R.id.llvibrate);
		llphone_on = (LinearLayout) findViewById(R.id.llphone_on);

		// Hiding these views only changes the layout; the click handler checks the same flag again
		// to skip the matching steps.
		if (devicesize_flag >= 3) {
			llvibrate.setVisibility(View.GONE);
			llphone_on.setVisibility(View.GONE);
			llmobile_data.setVisibility(View.GONE);
		}
		btnsavingmodeok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Brightness mode is set to manual first so that the fixed level written below is
				// the one the system uses.
				Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
						Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
				try {
					// If reading the current level throws SettingNotFoundException, the window and
					// system brightness are left unchanged, the field is set to 0 and a toast is
					// shown.
					curBrightnessValue = android.provider.Settings.System
							.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
					float curBrightness = 0.25f;
					// 0.25 applies to this window at once through its layout params, while the
					// system setting uses the 0–255 scale: 0.25 * 255 = 63.75, which the cast
					// truncates to 63.
					lp.screenBrightness = curBrightness;
					window.setAttributes(lp);
					int SysBackLightValue = (int) (curBrightness * 255);
					Log.e("SysBackLightValue", SysBackLightValue + "");
					Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, SysBackLightValue);

				} catch (Settings.SettingNotFoundException e1) {
					e1.printStackTrace();
					Log.e("SettingNotFoundException", e1.toString());
					curBrightnessValue = 0;
					Toast.makeText(Dialog_SavingMode.this, getResources().getString(R.string.Setting_Not_Found),
							Toast.LENGTH_SHORT).show();
				}

				// Vibrate and mobile data change only below 3, the same cases in which their
				// layouts stay visible; any exception from the ringer change is ignored.
				if (devicesize_flag < 3) {
					try {
						mgr.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
					} catch (Exception e) {

					}
					try {
						if (Constant.mobiledata_enable_disable(Dialog_SavingMode.this)) {
							Constant.turnOnDataConnection(false, Dialog_SavingMode.this);
						}
					} catch (Exception e) {
						Log.e("mobiledata", e.toString());
					}
					// Airplane mode is touched only below API 17, where Settings.System still
					// holds it.
					if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
						try {
							flightmode_enable = Settings.System.getInt(getContentResolver(),
									Settings.System.AIRPLANE_MODE_ON, 0) == 1;

							Log.e("flightmode_enable", flightmode_enable + "");
							// The test is the reverse of the normal-mode dialog's: only when
							// airplane mode is on is 0 written and a broadcast with state false
							// sent.
							if (flightmode_enable) {

								if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
									Settings.System.putInt(getContentResolver(), Settings.System.AIRPLANE_MODE_ON,
											flightmode_enable ? 0 : 1);
									Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
									intent.putExtra("state", !flightmode_enable);
									sendBroadcast(intent);
									Log.e("if", "if");
								}
							}

						} catch (Exception e) {
							Log.e("flightmode_enable", e.toString());
						}

					}
				} else {
					// This branch skips vibrate and mobile data but runs the same airplane mode
					// step.
					if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
						try {
							flightmode_enable = Settings.System.getInt(getContentResolver(),
									Settings.System.AIRPLANE_MODE_ON, 0) == 1;

							Log.e("flightmode_enable", flightmode_enable + "");
							if (flightmode_enable) {
								Settings.System.putInt(getContentResolver(), Settings.System.AIRPLANE_MODE_ON,
										flightmode_enable ? 0 : 1);
								Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
								intent.putExtra("state", !flightmode_enable);
								sendBroadcast(intent);
								Log.e("if", "if");
							}
						} catch (Exception e) {
							Log.e("flightmode_enable", e.toString());
						}
					}
				}

				wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);

				// Wi-Fi is disabled only if it is currently enabled.
				if (wifiManager.isWifiEnabled()) {
					wifiManager.setWifiEnabled(false);
				}
				try {
					// Null means no Bluetooth hardware; only an adapter in STATE_ON is disabled,
					// and exceptions are swallowed so the timeout and result steps still run.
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

				// 30000 ms is a 30-second timeout; the read without a default throws if the key is
				// missing, which skips the write, and the re-read after writing only logs the
				// stored value.
				newTimeoutTime = 30000;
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
				// Both buttons return RESULT_OK, so flags 1 here and 0 on cancel carry the choice
				// back on the caller's own Intent.
				intdata.setFlags(1);
				setResult(Activity.RESULT_OK, intdata);
				finish();

			}
		});

		btnsavingmodecancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				intdata.setFlags(0);
				setResult(Activity.RESULT_OK, intdata);
				finish();
			}
		});
	}
}
