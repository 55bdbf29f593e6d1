/*
 * Shows a confirmation dialog whose OK button puts the device into a low-power state: manual
 * brightness at 10%, silent ringer, Wi-Fi and Bluetooth off, and a 15-second screen timeout. Below
 * API 17 it also turns on airplane mode, and when the stored devicesize_flag is below 3 it first
 * runs the mobile-data step. Most steps sit in their own try block, so one refused setting does
 * not stop the later ones. Both buttons return RESULT_OK with the launching intent, and the
 * intent's flags (1 for OK, 0 for cancel) tell the caller which button was pressed.
 */
package com.elbeno.batterysaver;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Build;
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

public class Dialog_SleepMode extends Activity
{
	private TextView btnsleepmodeok, btnsleepmodecancel;
	private LinearLayout llmobile_data, llvibrate, llphone_on;
	private Intent intdata;
	private Window window;
	private WindowManager.LayoutParams lp;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	/**
	 * curBrightnessValue holds the system brightness read just before it is lowered, or 0 when
	 * that setting is missing; devicesize_flag comes from default preferences with 0 when absent.
	 */
	private int curBrightnessValue, devicesize_flag;
	private AudioManager mgr;
	private boolean flightmode_enable;
	protected WifiManager wifiManager;
	protected BluetoothAdapter mBluetoothAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_sleepmode);
		intdata = getIntent();
		preferences = PreferenceManager.getDefaultSharedPreferences(Dialog_SleepMode.this);
		editor = preferences.edit();
		devicesize_flag = preferences.getInt("devicesize_flag", 0);
		btnsleepmodeok = (TextView) findViewById(R.id.btnsleepmodeok);
		btnsleepmodecancel = (TextView) findViewById(R.id.btnsleepmodecancel);
		llmobile_data = (LinearLayout) findViewById(R.id.llmobile_data);
		llvibrate = (LinearLayout) findViewById(R.id.llvibrate);
		llphone_on = (LinearLayout) findViewById(R.id.llphone_on);
		mgr = (AudioManager) getSystemService(AUDIO_SERVICE);
		window = getWindow();
		lp = window.getAttributes();

		btnsleepmodeok.setOnClickListener(new View.OnClickListener()
		{

			// Target screen timeout in milliseconds, set to 15000 on each OK press.
			private int newTimeoutTime;
			private int screenTimeoutMillis;

			@Override
			public void onClick(View v)
			{
				// Manual mode comes first so the fixed brightness written below is not overridden
				// by automatic adjustment.
				android.provider.Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
				try
				{
					mgr.setRingerMode(AudioManager.RINGER_MODE_SILENT);// set Silent
				}
				catch (SecurityException e)
				{
					// Refused without do-not-disturb access; the other steps still run.
					Log.e("setRingerMode", e.toString());
				}
				try
				{
					// If this read throws, the catch sets 0 and shows a toast, and neither the
					// window nor the system brightness is changed.
					curBrightnessValue = android.provider.Settings.System.getInt(getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS);
					// Dims only this window, on the 0 to 1 scale.
					lp.screenBrightness = 0.1f;
					float brightness = 0.1f;
					window.setAttributes(lp);

					// Apply the same level to the system backlight setting
					int SysBackLightValue = (int) (brightness * 255);
					Log.e("SysBackLightValue", String.valueOf(SysBackLightValue));
					// Worked value: 0.1 * 255 = 25.5, truncated by the cast to 25 on the system's
					// 0 to 255 scale.
					Settings.System.putInt(Dialog_SleepMode.this.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, SysBackLightValue);
				}
				catch (Settings.SettingNotFoundException e1)
				{
					e1.printStackTrace();
					Log.e("SettingNotFoundException", e1.toString());
					curBrightnessValue = 0;
					Toast.makeText(Dialog_SleepMode.this, getResources().getString(R.string.Setting_Not_Found), Toast.LENGTH_SHORT).show();
				}

				// ================ Mobile Data ========================
				if (devicesize_flag < 3)
				{
					try
					{
						// turnOnDataConnection(false, ...) runs only when
						// mobiledata_enable_disable returns true; any exception is logged and the
						// remaining steps continue.
						if (Constant.mobiledata_enable_disable(Dialog_SleepMode.this))
						{
							Constant.turnOnDataConnection(false, Dialog_SleepMode.this);

						}
					}
					catch (Exception ex)
					{
						Log.e("mobiledata", ex.toString());
					}

					// ============================ Airplane mode
					// =====================================

					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
					{
						try
						{

							// A default of 0 makes a missing setting count as airplane mode off.
							flightmode_enable = android.provider.Settings.System.getInt(getContentResolver(), android.provider.Settings.System.AIRPLANE_MODE_ON, 0) == 1;

							Log.e("flightmode_enable", String.valueOf(flightmode_enable));
							if (!flightmode_enable)
							{
								if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
								{
									// flightmode_enable is false on this path, so 1 is written,
									// and the broadcast reports state true to listeners of the
									// mode change.
									android.provider.Settings.System.putInt(getContentResolver(), android.provider.Settings.System.AIRPLANE_MODE_ON, flightmode_enable ? 0 : 1);
									Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
									intent.putExtra("state", !flightmode_enable);
									sendBroadcast(intent);
								}
							}
						}
						catch (Exception ex)
						{
							Log.e("flightmode_enable", ex.toString());
						}
					}

				}
				else
				{
					// Larger device sizes skip mobile data but get the same airplane-mode step.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
					{
						try
						{

							flightmode_enable = android.provider.Settings.System.getInt(getContentResolver(), android.provider.Settings.System.AIRPLANE_MODE_ON, 0) == 1;

							Log.e("flightmode_enable", String.valueOf(flightmode_enable));
							if (!flightmode_enable)
							{
								if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
								{
									android.provider.Settings.System.putInt(getContentResolver(), android.provider.Settings.System.AIRPLANE_MODE_ON, flightmode_enable ? 0 : 1);
									Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
									intent.putExtra("state", !flightmode_enable);
									sendBroadcast(intent);
								}
							}
						}
						catch (Exception ex)
						{
							Log.e("flightmode_enable", ex.toString());
						}
					}
				}
				wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);

				// Wi-Fi is disabled only if it is currently enabled.
				if (wifiManager.isWifiEnabled())
				{
					wifiManager.setWifiEnabled(false);// Off WiFi

				}
				// set Bluetooth Off
				try
				{
					// getDefaultAdapter returns null on devices without Bluetooth; the adapter is
					// disabled only when fully on, and any exception is ignored.
					mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

					if (null != mBluetoothAdapter)
					{
						// Device does support Bluetooth
						if (mBluetoothAdapter.getState() == BluetoothAdapter.STATE_ON)
						{
							mBluetoothAdapter.disable();
						}
					}

				}
				catch (Exception e)
				{
				}
				newTimeoutTime = 15 * 1000;
				try
				{ // System.SCREEN_OFF_TIMEOUT in milliseconds
					// The timeout is read before and after the write so the log shows the old and
					// the new value.
					screenTimeoutMillis = android.provider.Settings.System.getInt(getContentResolver(), android.provider.Settings.System.SCREEN_OFF_TIMEOUT);
					Log.e("newTimeoutTime", String.valueOf(newTimeoutTime));
					Log.e("screenTimeoutMillis", String.valueOf(screenTimeoutMillis));

					android.provider.Settings.System.putInt(getContentResolver(), android.provider.Settings.System.SCREEN_OFF_TIMEOUT, newTimeoutTime);

					screenTimeoutMillis = android.provider.Settings.System.getInt(getContentResolver(), android.provider.Settings.System.SCREEN_OFF_TIMEOUT);
					Log.e("screenTimeoutMillis", String.valueOf(screenTimeoutMillis));

				}
				catch (Settings.SettingNotFoundException e)
				{
					e.printStackTrace();
					Log.e("screenTimeoutMillis SettingNotFoundException ", e.toString());
				}

				// Flag 1 marks OK; because both buttons return RESULT_OK, the caller must tell
				// them apart by the flags.
				intdata.setFlags(1);
				setResult(RESULT_OK, intdata);
				finish();

			}
		});

		btnsleepmodecancel.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Flag 0 marks cancel, with no settings changed.
				intdata.setFlags(0);
				setResult(RESULT_OK, intdata);
				finish();

			}
		});

	}

}
