/*
 * Drives a charging boost screen. Tapping the progress wheel while a charger is recorded either
 * turns the boost off or starts a background task that runs up to 361 ticks of 25 ms. At set ticks
 * the task calls ActionSeting.swwifi and swBluethooth with false, sets automatic brightness and
 * kills background apps. A battery broadcast receiver, registered in onResume and removed in
 * onPause, keeps the health, voltage, temperature and level labels current and stores the plugged
 * state through ChargerSetting, which the task polls each tick. The saved enable flag decides
 * whether the button reads START or STOP, and the brightness mode saved before a run is put back
 * when the boost ends.
 */
package com.elbeno.batterysaver;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.AnimationDrawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elbeno.batterysaver.control.ActionSeting;
import com.elbeno.batterysaver.quickcharger.fastercharger.ChargerSetting;
import com.elbeno.batterysaver.quickcharger.fastercharger.ManagerDialog;
import com.elbeno.batterysaver.quickcharger.fastercharger.ProgressWheel;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public class FragmentFastCharge extends Fragment{
	AlertDialog DialogConnect;
	// Ringing
	Uri sound;
	/**
	 * Default notification sound, played when a run finishes while the fragment is still attached.
	 */
	Ringtone ringtone;
	TextView btBattery;
	TextView tvcondition;
	TextView tvvoltage;
	TextView tvtemprature;
	ImageView battery_animationIV;
	ProgressWheel wheel;
	AnimationDrawable batterycharging;
	TextView chargeMode;
	TextView batteryLevel;
	// get pin info from BatInfoReceiver();
	int level = 0;
	int decilevel = 0;
	AlertDialog DialogBuy;
	
	/**
	 * Stops a second task from being built by a quick repeat tap; onPreExecute sets it back to
	 * null, and from then on asyncIsRunning is the guard.
	 */
	ProgressBarAsyncTask mAsyncTask;

	private View v;
	private int mProgressStatus = 0;

	ProgressDialog mProgress;
	/**
	 * Set right after execute and cleared at the end of onPostExecute, so taps on the wheel are
	 * ignored for the whole run.
	 */
	boolean asyncIsRunning = false;
	boolean flag;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.battery, container, false);
		// Must follow initView, because the listener is attached to wheel, which initView looks
		// up.
		initView(v);
		initEvent();
		return v;
	}

	public void initView(View v) {
		sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		ringtone = RingtoneManager.getRingtone(getActivity(), sound);
		chargeMode = (TextView) v.findViewById(R.id.chargeMode);
		batteryLevel = (TextView) v.findViewById(R.id.batteryLevel);
		battery_animationIV = (ImageView) v.findViewById(R.id.batteryimage);
		btBattery = (TextView) v.findViewById(R.id.startCharging);
		wheel = (ProgressWheel) v.findViewById(R.id.progressBarTwo);
		tvtemprature = (TextView) v.findViewById(R.id.tvtemprature);
		tvvoltage = (TextView) v.findViewById(R.id.tvvoltage);
		tvcondition = (TextView) v.findViewById(R.id.tvcondition);
		flag = ChargerSetting.readEnable(getActivity());
		// Sets the wheel to 360 or 0 from the saved flag, so reopening the screen while the boost
		// is on shows STOP with a full wheel.
		statusButton();
	}

	public void initEvent() {
		wheel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap during a run does nothing; the 30 ms vibration only follows an accepted
				// tap.
				if (!asyncIsRunning) {
					Vibrator vb = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
					vb.vibrate(30);
					// Without a charger recorded by the receiver, only the connect dialog is
					// shown.
					if (ChargerSetting.readCharger(getActivity())) {
						// A boost that is already on is turned off: the brightness mode is put
						// back, the flag is cleared and the button returns to START.
						if (ChargerSetting.readEnable(getActivity())) {
							restoreStatusScreen();
							ChargerSetting.saveEnable(getActivity(), false);
							statusButton();
						} else {
							if (mAsyncTask == null) {
								// The flag is saved before the task starts, so the receiver and
								// onPostExecute treat the boost as on during the run.
								ChargerSetting.saveEnable(getActivity(), true);
								if (ChargerSetting.readEnable(getActivity())) {
									battery_animationIV.setBackgroundResource(R.drawable.battery_animation);
									batterycharging = (AnimationDrawable) battery_animationIV.getBackground();
									batterycharging.start();
								}
								mAsyncTask = new ProgressBarAsyncTask();
								mAsyncTask.execute();
								asyncIsRunning = true;
							}
						}
					} else {
						ManagerDialog.DialogConnect(getActivity());
					}
				}
			}
		});
	}

	// chay thread
	public class ProgressBarAsyncTask extends AsyncTask<Void, Integer, Void> {

		/**
		 * Reaches 361 only on a full run, which lets onPostExecute tell a finished run from an
		 * early break.
		 */
		int myProgress = 0;
		float size;

		@Override
		protected Void doInBackground(Void... params) {
			// An uninterrupted run takes about 361 × 25 ms ≈ 9 s. publishProgress comes before the
			// charger check, so the tick that breaks is still published.
			while (myProgress < 361) {
				myProgress++;
				SystemClock.sleep(25);
				publishProgress(myProgress);
				// Leaving the screen ends the run like an unplug.
				Context context = getActivity();
				if (context != null && ChargerSetting.readCharger(context)) {
					wheel.incrementProgress();
				} else {
					break;
				}
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			if (getActivity() != null) {
				// setStatus reacts to exact tick values, and each value is published once, so each
				// step fires a single time.
				setStatus(values[0]);
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The screen was left: the boost stays on for the next one to show STOP.
			if (getActivity() == null) {
				return;
			}
			Vibrator vb = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
			vb.vibrate(30);
			ringtone.play();
			// Both flags still on means the run reached 361 while plugged in, so getSupperCharger
			// does the whole shutdown again at once and brightness is set to automatic again.
			if (ChargerSetting.readEnable(getActivity()) && ChargerSetting.readCharger(getActivity())) {
				progressWheel_text("STOP");
				getSupperCharger();
				setStatusScreen();
			} else {
				// Aborted by an unplug: clear the enable flag so the button shows START again, and
				// put back the brightness mode that tick 180 may have changed.
				if (myProgress < 361) {
					restoreStatusScreen();
					ChargerSetting.saveEnable(getActivity(), false);
					statusButton();
				} else {
					// Reaching 361 without both flags on only needs the brightness mode put back;
					// the enable flag is left as it is.
					restoreStatusScreen();
				}
				progressWheel_text("START");
			}
			// Cleared last, so the wheel accepts taps again only after the end state is shown.
			asyncIsRunning = false;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgress = 0;
			// An AsyncTask can be executed once, so clearing the field lets the next accepted tap
			// build a fresh task.
			mAsyncTask = null;
			// Saves the brightness mode before tick 180 switches it to automatic, so
			// restoreStatusScreen can put it back later.
			saveStatusScreen();
		}

	}

	// runOnUiThread thread trong
	public void progressWheel_text(final String text) {
		// Posting to the UI thread lets this be called from any thread, but the fragment must be
		// attached, because getActivity is dereferenced.
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				btBattery.setText(text);
			}
		});
	}

	/**
	 * Ticks up to 40 show Checking..., and each later label stays until the next listed tick. For
	 * example, tick 50 still shows Checking..., and tick 60 shows Wifi... and calls
	 * ActionSeting.swwifi with false.
	 */
	public void setStatus(int progress) {
		if (ChargerSetting.readCharger(getActivity())) {
			if (progress <= 40) {
				progressWheel_text("Checking...");
			}
			if (progress == 60) {
				progressWheel_text("Wifi...");
				ActionSeting.swwifi(getActivity(), false);
			}
			if (progress == 100) {
				progressWheel_text("Bluetooth...");
				ActionSeting.swBluethooth(getActivity(), false);
			}
			if (progress == 120) {
				progressWheel_text("3G...");
			}
			if (progress == 180) {
				progressWheel_text("Bright...");
				setStatusScreen();
			}
			if (progress == 240) {
				progressWheel_text("Optimizations...");
				killApps(getActivity());
			}
		}
	}

	// CASE BAT STATUS
	public void statusBattery() {
		// The static level image is drawn only when the boost is not both enabled and on a
		// charger, so the animation started by the receiver is kept during a boost.
		if (!(ChargerSetting.readEnable(getActivity()) && ChargerSetting.readCharger(getActivity()))) {
			setbatteryimage_noanimation();
		}
	}

	public void statusButton() {
		if (ChargerSetting.readEnable(getActivity())) {
			progressWheel_text("STOP");
			// set day full mau xanh
			wheel.setProgress(360);
		} else {
			progressWheel_text("START");
			wheel.setProgress(0);
			// Also replaces any running charge animation with the static image for the current
			// level.
			setbatteryimage_noanimation();
		}
	}

	public void saveStatusScreen() {
		// If the system setting can't be read, the previously saved value is the default, so the
		// stored mode stays unchanged.
		ChargerSetting.saveAuto(getActivity(), Settings.System.getInt(getActivity().getContentResolver(),
				Settings.System.SCREEN_BRIGHTNESS_MODE, ChargerSetting.readAuto(getActivity())));
	}

	public void restoreStatusScreen() {
		Settings.System.putInt(getActivity().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
				ChargerSetting.readAuto(getActivity()));
	}

	public void setStatusScreen() {
		Settings.System.putInt(getActivity().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
				Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
	}

	/**
	 * Repeats the whole shutdown at the end of a full run: background apps, wifi through
	 * WifiManager, the default Bluetooth adapter and mobile data.
	 */
	public void getSupperCharger() {
		killApps(getActivity());
		WifiManager wifiManager = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
		wifiManager.setWifiEnabled(false);
		BluetoothAdapter.getDefaultAdapter().disable();
		setMobileDataEnabled(getActivity(), false);
	}

	// kill apps
	public void killApps(Context context) {
		List<ApplicationInfo> appList = context.getPackageManager().getInstalledApplications(0);
		ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Every installed package except this app gets a request to kill its background processes.
		for (ApplicationInfo app : appList) {
			if (!app.packageName.equals(context.getPackageName())) {
				mActivityManager.killBackgroundProcesses(app.packageName);
			}
		}
	}

	// 3g
	private void setMobileDataEnabled(Context context, boolean enabled) {
		// Reads the ConnectivityManager's private mService field by reflection and calls
		// setMobileDataEnabled(boolean) on it. Any failure along the way, such as a missing field
		// or method, is caught and only printed, so mobile data stays as it was.
		try {
			ConnectivityManager conman = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			Field iConnectivityManagerField = Class.forName(conman.getClass().getName()).getDeclaredField("mService");
			iConnectivityManagerField.setAccessible(true);
			Object iConnectivityManager = iConnectivityManagerField.get(conman);
			Class<?> iConnectivityManagerClass = Class.forName(iConnectivityManager.getClass().getName());
			Method setMobileDataEnabledMethod = iConnectivityManagerClass.getDeclaredMethod("setMobileDataEnabled",
					Boolean.TYPE);
			setMobileDataEnabledMethod.setAccessible(true);
			setMobileDataEnabledMethod.invoke(iConnectivityManager, enabled);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// bat health

	private String getHealthString(int health) {
		// Codes not in the switch, including the -1 used when the extra is absent, give Unknown.
		String healthString = "Unknown";

		switch (health) {
		case BatteryManager.BATTERY_HEALTH_DEAD:
			healthString = "Dead";
			break;
		case BatteryManager.BATTERY_HEALTH_GOOD:
			healthString = "Good";
			break;
		case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
			healthString = "Over Voltage";
			break;
		case BatteryManager.BATTERY_HEALTH_OVERHEAT:
			healthString = "Overheat";
			break;
		case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
			healthString = "Failure";
			break;
		default:
			break;
		}
		return healthString;
	}

	/**
	 * ACTION_BATTERY_CHANGED is sticky, so a broadcast arrives right after registering in onResume
	 * and the labels fill as soon as the screen shows.
	 */
	private BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, -1);

			tvcondition.setText(getHealthString(health));
			// Voltage comes in millivolts and temperature in tenths of a degree: 4200 gives 4.2V
			// and 315 gives 31.5 C.
			tvvoltage.setText(String.valueOf((intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0) / 1000.0f)) + "V");
			tvtemprature.setText(
					String.valueOf((intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10.0f)) + " C");

			level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
			// Level in tens, for example 47 gives 4.
			decilevel = level / 10;

			batteryLevel.setText(level + "%");
			// get device using
			int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
			// USB and AC both record the charger and restart the animation if the boost is on;
			// other nonzero plug types change nothing here.
			if (plugged == BatteryManager.BATTERY_PLUGGED_USB) {
				ChargerSetting.saveCharger(context, true);
				chargeMode.setText("Charge Mode: USB");
				if (ChargerSetting.readEnable(getActivity())) {
					battery_animationIV.setBackgroundResource(R.drawable.battery_animation);
					batterycharging = (AnimationDrawable) battery_animationIV.getBackground();
					batterycharging.start();
				}
				statusBattery();
			}
			if (plugged == BatteryManager.BATTERY_PLUGGED_AC) {
				ChargerSetting.saveCharger(context, true);
				chargeMode.setText("Charge Mode: AC");
				if (ChargerSetting.readEnable(getActivity())) {
					battery_animationIV.setBackgroundResource(R.drawable.battery_animation);
					batterycharging = (AnimationDrawable) battery_animationIV.getBackground();
					batterycharging.start();
				}
				statusBattery();

			}
			// Zero means unplugged. The charger flag polled by the task goes false, so a running
			// task breaks on its next tick.
			if (plugged == 0) {
				ChargerSetting.saveCharger(context, false);
				statusButton();
				chargeMode.setText("Charge Mode: Not Charging");
				setbatteryimage_noanimation();
			}
		}
	};

	@Override
	public void onPause() {
		super.onPause();
		// Paired with onResume, so the receiver, which writes to this fragment's views, is
		// registered only while the screen is in front.
		getActivity().unregisterReceiver(mBatInfoReceiver);
	}

	@Override
	public void onResume() {
		super.onResume();
		getActivity().registerReceiver(mBatInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
	}

	/**
	 * Picks one of nine images from level in bands of about 13 points, for example 50 gives
	 * battery4 and 97 to 100 gives battery8. A level outside 0 to 100, such as -1 when the extra
	 * is absent, leaves the image unchanged.
	 */
	private void setbatteryimage_noanimation() {

		if (level >= 0 && level < 6) {
			battery_animationIV.setBackgroundResource(R.drawable.battery0);

		}
		if (level >= 6 && level < 19) {
			battery_animationIV.setBackgroundResource(R.drawable.battery1);

		}
		if (level >= 19 && level < 32) {
			battery_animationIV.setBackgroundResource(R.drawable.battery2);

		}
		if (level >= 32 && level < 45) {
			battery_animationIV.setBackgroundResource(R.drawable.battery3);

		}
		if (level >= 45 && level < 58) {
			battery_animationIV.setBackgroundResource(R.drawable.battery4);

		}
		if (level >= 45 && level < 58) {
			battery_animationIV.setBackgroundResource(R.drawable.battery4);

		}
		if (level >= 58 && level < 71) {
			battery_animationIV.setBackgroundResource(R.drawable.battery5);

		}
		if (level >= 71 && level < 84) {
			battery_animationIV.setBackgroundResource(R.drawable.battery6);

		}
		if (level >= 84 && level < 97) {
			battery_animationIV.setBackgroundResource(R.drawable.battery7);

		}
		if (level >= 97 && level <= 100) {
			battery_animationIV.setBackgroundResource(R.drawable.battery8);

		}

	}

}
