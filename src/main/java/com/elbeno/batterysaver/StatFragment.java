/*
 * Shows battery level, temperature and time remaining, plus buttons that read and flip system
 * settings such as Wi-Fi, Bluetooth, mobile data, brightness mode, rotation, airplane mode and
 * sync. onResume starts and binds BatteryService over a Messenger pair, registers a
 * battery-changed receiver, paints each button from the current system state and loads a
 * BatteryInfo from the sticky battery intent and MainActivity.sp_store. Each broadcast stores
 * level and voltage in preferences and starts an AsyncTask that counts the progress bar up to the
 * new level, while service replies can only lower it. onPause tells the service to stop (message
 * 2), unbinds and unregisters the receiver, and onResume sets everything up again.
 */
package com.elbeno.batterysaver;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.elbeno.batterysaver.control.BatteryInfo;
import com.elbeno.batterysaver.control.BatteryService;
import com.elbeno.batterysaver.control.GetBatteryInfo;
import com.elbeno.batterysaver.utils.Constant;
import com.elbeno.batterysaver.view.CustomProgress;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

@SuppressLint("NewApi")
public class StatFragment extends Fragment implements View.OnClickListener {
	/**
	 * Root view from onCreateView; onResume and handleUpdatedBatteryInfo look up views through it,
	 * which the fragment lifecycle allows because onCreateView runs before onResume.
	 */
	private View v;
	/**
	 * Value currently drawn on the bar; it starts at 0, so the first broadcast animates the bar up
	 * from empty.
	 */
	private int mProgressStatus = 0;
	private Button btnOpti, btnWifi, btnBluetooth, btnBrightness, btnAutoRotate,
			btnGPS, btnData, btnAirplane, btnSync;
	private CustomProgress bProgress;
	private TextView tvtemperature;
	private SharedPreferences preferences;
	private int scale;
	public SharedPreferences sp_store;
	private Context c;
	/**
	 * Raw EXTRA_LEVEL from the latest broadcast; ShowProgressClass counts up to it against a bar
	 * maximum of 100, and setUpStats saves it.
	 */
	private int level;
	public static final String LEVEL = "level";
	private TextView tvTime;

	/**
	 * Static, and set again in each onResume; bindService, onPause and handleUpdatedBatteryInfo
	 * reach activity.context and activity.str through it, so they need onResume to have run first.
	 */
	private static MainActivity activity;
	/**
	 * Used with a null receiver only to read the sticky battery intent once, without registering
	 * anything.
	 */
	private static final IntentFilter batteryChangedFilter = new IntentFilter(
			Intent.ACTION_BATTERY_CHANGED);

	private Intent biServiceIntent;
	private BatteryService.RemoteConnection serviceConnection;
	private Messenger serviceMessenger;
	/**
	 * Set as soon as a bind is requested, not when the connection completes; it stops double binds
	 * and unbinds, and MessageHandler drops every message while it is false.
	 */
	private boolean serviceConnected;
	/**
	 * A Handler built without a Looper uses the Looper of the thread that constructs it, so
	 * service replies are handled on the thread that creates the fragment.
	 */
	private final Messenger messenger = new Messenger(new MessageHandler());

	/**
	 * One object reused across loads from the sticky intent, the preference store and service
	 * bundles.
	 */
	private BatteryInfo info = new BatteryInfo();
	
	/**
	 * Static copy of the isTablet result (1 to 4), set in onCreate and also saved to default
	 * preferences.
	 */
	public static int devicesize_flag;

	boolean connected, isEnabledAir;

	/**
	 * Set by service reply 2 and cleared by reply 3.
	 */
	private boolean serviceCloseable = false;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		v = inflater.inflate(R.layout.fragment_stat, container, false);
		tvtemperature = (TextView) v.findViewById(R.id.tvTemp);
		bProgress = (CustomProgress) v.findViewById(R.id.progressBar);
		Init(v);
		return v;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Computed once per fragment creation; commit writes the flag synchronously, so it is
		// stored before onCreate returns.
		devicesize_flag = isTablet(getActivity());
		PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putInt("devicesize_flag", devicesize_flag).commit();
	}

	/**
	 * Reads the mobile-data setting through the hidden getMobileDataEnabled method, not the actual
	 * connection state. Any failure returns false, including a missing method, denied access or a
	 * null result that fails to unbox.
	 */
	public boolean CheckInternet(Context ctx) {
		boolean mobileDataEnabled = false; // Assume disabled
		ConnectivityManager cm = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		try {
			// Resolves the concrete runtime class; getDeclaredMethod only searches methods
			// declared on that exact class, not its superclasses.
			Class<?> cmClass = Class.forName(cm.getClass().getName());
			Method method = cmClass.getDeclaredMethod("getMobileDataEnabled");
			method.setAccessible(true); // Make the method callable
			// get the setting for "mobile data"
			mobileDataEnabled = (Boolean) method.invoke(cm);
		} catch (Exception e) {
			// Some problem accessing the private API
		}
		return mobileDataEnabled;
	}

	/**
	 * Flags 0 means the bind does not create the service itself; onResume starts it with
	 * startService just before calling this.
	 */
	public void bindService() {
		if (!serviceConnected) {
			activity.context.bindService(biServiceIntent, serviceConnection,
					0);
			serviceConnected = true;
		}
	}

	/**
	 * Each listener is this fragment; onClick tells the buttons apart by object identity. Icons
	 * are set later by ButtonUI.
	 */
	private void Init(View v) {
		btnOpti = (Button) v.findViewById(R.id.btnOptimization);
		btnOpti.setOnClickListener(this);

		btnWifi = (Button) v.findViewById(R.id.btnWifi);
		btnWifi.setOnClickListener(this);

		btnBluetooth = (Button) v.findViewById(R.id.btnBluetooth);
		btnBluetooth.setOnClickListener(this);

		btnGPS = (Button) v.findViewById(R.id.btnGps);
		btnGPS.setOnClickListener(this);

		btnData = (Button) v.findViewById(R.id.btnData);
		btnData.setOnClickListener(this);

		btnBrightness = (Button) v.findViewById(R.id.btnBrightness);
		btnBrightness.setOnClickListener(this);

		btnAutoRotate = (Button) v.findViewById(R.id.btnAutoRotate);
		btnAutoRotate.setOnClickListener(this);

		btnAirplane = (Button) v.findViewById(R.id.btnAirplane);
		btnAirplane.setOnClickListener(this);
		btnSync = (Button) v.findViewById(R.id.btnSync);

		btnSync.setOnClickListener(this);

	}

	/**
	 * Reads every setting fresh, so icons also reflect changes made outside the app while the
	 * fragment was paused.
	 */
	private void ButtonUI() {
		WifiManager wifiManager = (WifiManager) getActivity()
				.getSystemService(Context.WIFI_SERVICE);
		if (wifiManager.isWifiEnabled()) {
			btnWifi.setBackgroundResource(R.drawable.wifi_on);
		} else
			btnWifi.setBackgroundResource(R.drawable.wifi_off);

		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
				.getDefaultAdapter();
		// getDefaultAdapter returns null on devices without Bluetooth, which shows the off icon.
		if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
			btnBluetooth.setBackgroundResource(R.drawable.bluetooth_on);
		} else {
			btnBluetooth.setBackgroundResource(R.drawable.bluetooth_off);
		}
		LocationManager locationManager = (LocationManager) getActivity()
				.getSystemService(Context.LOCATION_SERVICE);
		if (!locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			btnGPS.setBackgroundResource(R.drawable.gps_off);
		} else {
			btnGPS.setBackgroundResource(R.drawable.gps_on);
		}
		connected = CheckInternet(getActivity());
		if (connected) {
			btnData.setBackgroundResource(R.drawable.data_on);
		} else {
			btnData.setBackgroundResource(R.drawable.data_off);
		}
		if (getBrightnessMode() == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
			btnBrightness.setBackgroundResource(R.drawable.bright_auto);
		} else {
			btnBrightness.setBackgroundResource(R.drawable.bright_low);
		}
		// A missing rotation setting reads as 0 and shows rotation off.
		if (android.provider.Settings.System.getInt(getActivity()
				.getContentResolver(),
				android.provider.Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
			btnAutoRotate.setBackgroundResource(R.drawable.rotation_on);
		} else {
			btnAutoRotate.setBackgroundResource(R.drawable.rotation_off);
		}
		isEnabledAir = android.provider.Settings.System.getInt(getActivity()
				.getContentResolver(),
				android.provider.Settings.System.AIRPLANE_MODE_ON, 0) == 1;
		if (!isEnabledAir) {
			btnAirplane.setBackgroundResource(R.drawable.airplane_off);
		} else {
			btnAirplane.setBackgroundResource(R.drawable.airplane_on);
		}
		@SuppressWarnings("deprecation")
		boolean mSyncEnabled = ContentResolver
				.getMasterSyncAutomatically();
		// Matches onClick, which shows sync_on after turning master sync off and sync_off after
		// turning it on.
		if (!mSyncEnabled) {
			btnSync.setBackgroundResource(R.drawable.sync_on);
		} else {
			btnSync.setBackgroundResource(R.drawable.sync_off);
		}

	}

	/**
	 * Later checks override earlier ones, and an undefined size keeps the default 2; an xlarge
	 * screen returns 4.
	 */
	public int isTablet(Context context) {
		// Masking keeps only the size bits of screenLayout, so at most one of the four flags is
		// true; for example a large layout gives only large, and the method returns 3.
		boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
		Log.e("xlarge", "" + xlarge);
		boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
		Log.e("large", "" + large);
		boolean nrml = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL);
		Log.e("nrml", "" + nrml);
		boolean small = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL);
		Log.e("small", "" + small);
		int devicesize=2;
		if(small)
		{
			devicesize=1;
		}
		if(nrml)
		{
			devicesize=2;
		}
		if(large)
		{
			devicesize=3;
		}
		if(xlarge)
		{
			devicesize=4;
		}
		return devicesize;
	}

	/**
	 * Uses the level field rather than the intent, so it must run after the receiver has stored
	 * level. The two apply calls each commit asynchronously and separately.
	 */
	public void setUpStats(Intent intent) {
		GetBatteryInfo stats = new GetBatteryInfo(intent);
		tvtemperature.setText("" + stats.getBatteryTempreture());
		SharedPreferences pref = getActivity().getSharedPreferences("level",
				Context.MODE_PRIVATE);
		pref.edit().putString("level", level + "").apply();
		pref.edit().putString("voltage", stats.getBatteryVoltage()).apply();

	}

	/**
	 * ACTION_BATTERY_CHANGED is a sticky broadcast, so registering in onResume delivers the
	 * current state at once, followed by each later change.
	 */
	private BroadcastReceiver batteryInfoReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
			scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
			Constant.btInfo_Data.setLevel(level);
			Constant.btInfo_Data.setScale(scale);

			// Refilled on every broadcast; putting the same keys again overwrites them, so the
			// table keeps five entries keyed by the plug code as a string.
			Constant.bat_plugged_hashTable.put("0", "Unknown");
			Constant.bat_plugged_hashTable.put("1", "AC");
			Constant.bat_plugged_hashTable.put("2", "USB");
			Constant.bat_plugged_hashTable.put("3", "Unknown");
			Constant.bat_plugged_hashTable.put("4", "Wireless");

			setUpStats(intent);
			// A new task for each broadcast; they share mProgressStatus, so each one picks up
			// where the bar already stands.
			new ShowProgressClass().execute();
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Only leaving the app ends the process; a rotation recreates the page.
		if (getActivity().isFinishing()) {
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// serviceMessenger is only set after handshake message 0, so nothing is sent if the
		// service never replied. The stop message goes out before the unbind.
		if (serviceMessenger != null) {
			sendServiceMessage(2);

		}
		if (serviceConnected) {
			activity.context.unbindService(serviceConnection);
			serviceConnected = false;
		}
		// onResume registers it again.
		getActivity().unregisterReceiver(batteryInfoReceiver);

	}

	@Override
	@SuppressLint("NewApi")
	public void onClick(View v) {
		// The checks run in sequence, but v is one button, so at most one branch acts.
		if (v == btnOpti) {
			Intent i = new Intent(getActivity(), OptimizeActivity.class);
			startActivity(i);

		}
		if (v == btnWifi) {
			WifiManager wifiManager = (WifiManager) getActivity()
					.getSystemService(Context.WIFI_SERVICE);
			// The icon is set before the radio call, from the state read just before the click.
			if (wifiManager.isWifiEnabled()) {

				btnWifi.setBackgroundResource(R.drawable.wifi_off);
				wifiManager.setWifiEnabled(false);
			} else {

				btnWifi.setBackgroundResource(R.drawable.wifi_on);
				wifiManager.setWifiEnabled(true);
			}
		}
		if (v == btnBluetooth) {
			BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
					.getDefaultAdapter();
			// With no adapter the tap does nothing.
			if (mBluetoothAdapter != null) {
				if (mBluetoothAdapter.isEnabled()) {
					btnBluetooth.setBackgroundResource(R.drawable.bluetooth_off);
					mBluetoothAdapter.disable();
				} else {
					mBluetoothAdapter.enable();
					btnBluetooth.setBackgroundResource(R.drawable.bluetooth_on);
				}
			}

		}
		if (v == btnGPS) {
			LocationManager locationManager = (LocationManager) getActivity()
					.getSystemService(Context.LOCATION_SERVICE);
			// Both states open the system location screen; ButtonUI repaints the icon from the
			// real GPS state on the next onResume.
			if (!locationManager
					.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				Intent i = new Intent(
						Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				startActivity(i);

			} else {
				Intent i = new Intent(
						Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				startActivity(i);
			}
		}
		if (v == btnData) {
			connected = CheckInternet(getActivity());
			// The icon changes only after the reflective call returns normally; on a caught
			// exception the stack trace is printed and the icon stays as it was.
			if (connected)
				try {
					setMobileDataEnabled(false);
					btnData.setBackgroundResource(R.drawable.data_off);
				} catch (ClassNotFoundException e) {

					e.printStackTrace();
				} catch (NoSuchFieldException e) {

					e.printStackTrace();
				} catch (IllegalAccessException e) {

					e.printStackTrace();
				} catch (NoSuchMethodException e) {

					e.printStackTrace();
				} catch (InvocationTargetException e) {

					e.printStackTrace();
				}
			else
				try {
					setMobileDataEnabled(true);
					btnData.setBackgroundResource(R.drawable.data_on);
				} catch (ClassNotFoundException e) {

					e.printStackTrace();
				} catch (NoSuchFieldException e) {

					e.printStackTrace();
				} catch (IllegalAccessException e) {

					e.printStackTrace();
				} catch (NoSuchMethodException e) {

					e.printStackTrace();
				} catch (InvocationTargetException e) {

					e.printStackTrace();
				}
		}
		if (v == btnBrightness) {

			// A missing mode setting counts as automatic, so the first tap then switches to
			// manual.
			if (getBrightnessMode() == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
				btnBrightness.setBackgroundResource(R.drawable.bright_low);
				setManualBrightness();
			} else {
				btnBrightness.setBackgroundResource(R.drawable.bright_auto);
				setAutomaticBrightness();
			}

		}
		if (v == btnAutoRotate) {
			if (android.provider.Settings.System.getInt(getActivity()
					.getContentResolver(),
					android.provider.Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
				btnAutoRotate.setBackgroundResource(R.drawable.rotation_off);
				android.provider.Settings.System.putInt(getActivity()
						.getContentResolver(),
						android.provider.Settings.System.ACCELEROMETER_ROTATION,
						0);
			} else {

				btnAutoRotate.setBackgroundResource(R.drawable.rotation_on);
				android.provider.Settings.System.putInt(getActivity()
						.getContentResolver(),
						android.provider.Settings.System.ACCELEROMETER_ROTATION,
						1);

			}
		}
		if (v == btnAirplane) {
			isEnabledAir = android.provider.Settings.System.getInt(
					getActivity().getContentResolver(),
					android.provider.Settings.System.AIRPLANE_MODE_ON, 0) == 1;
			// Either way this opens the main settings screen and sets the icon ahead of any
			// change; the next ButtonUI call repaints it from AIRPLANE_MODE_ON.
			if (!isEnabledAir) {
				btnAirplane.setBackgroundResource(R.drawable.airplane_on);
				Intent dialogIntent = new Intent(Settings.ACTION_SETTINGS);
				dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(dialogIntent);

			} else {
				btnAirplane.setBackgroundResource(R.drawable.airplane_off);
				Intent dialogIntent = new Intent(Settings.ACTION_SETTINGS);
				dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(dialogIntent);

			}
		}

		if (v == btnSync) {

			@SuppressWarnings("deprecation")
			boolean mSyncEnabled = getActivity().getContentResolver()
					.getMasterSyncAutomatically();
			if (!mSyncEnabled) {
				btnSync.setBackgroundResource(R.drawable.sync_off);
				getActivity().getContentResolver()
						.setMasterSyncAutomatically(true);

			} else {
				btnSync.setBackgroundResource(R.drawable.sync_on);
				getActivity().getContentResolver()
						.setMasterSyncAutomatically(false);

			}
		}
	}

	private void setAutomaticBrightness() {
		android.provider.Settings.System.putInt(getActivity()
				.getContentResolver(),
				android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE,
				android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);

	}

	private void setManualBrightness() {
		android.provider.Settings.System.putInt(getActivity()
				.getContentResolver(),
				android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE,
				android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);

	}

	/**
	 * Falls back to automatic when the setting is missing.
	 */
	private int getBrightnessMode() {
		int brightnessMode = android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
		try {
			brightnessMode = android.provider.Settings.System.getInt(
					getActivity().getContentResolver(),
					android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE);
		} catch (Settings.SettingNotFoundException e) {

			e.printStackTrace();
		}

		return brightnessMode;

	}

	@Override
	public void onResume() {
		super.onResume();
		// Order matters: activity must be set before bindService and handleUpdatedBatteryInfo use
		// it, and the connection and intent must exist before the bind.
		activity = (MainActivity) getActivity();
		sp_store = getActivity().getSharedPreferences("sp_store",
				Context.MODE_MULTI_PROCESS);
		serviceConnection = new BatteryService.RemoteConnection(messenger);
		biServiceIntent = new Intent(activity.context, BatteryService.class);
		// Starting the service as well as binding it keeps it alive after onPause unbinds.
		activity.context.startService(biServiceIntent);
		bindService();
		bProgress = (CustomProgress) v.findViewById(R.id.progressBar);
		getActivity().registerReceiver(batteryInfoReceiver,
				new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

		ButtonUI();

		// A null receiver returns the last sticky battery intent without registering.
		Intent bc_intent = activity.context.registerReceiver(null,
				batteryChangedFilter);
		// Loaded from the intent first and then from the shared store, so the store is applied
		// last.
		info.load(bc_intent);
		info.load(MainActivity.sp_store);
		handleUpdatedBatteryInfo(info);

	}

	private void handleUpdatedBatteryInfo(BatteryInfo info) {
		TextView tv = (TextView) v.findViewById(R.id.tvTime);
		tv.setText(activity.str.timeRemaining(info));

		// Seconds since the last status change; for example 5,400,000 ms gives 5400 s, so h = 1
		// and m = 30.
		int secs = (int) ((System.currentTimeMillis() - info.last_status_cTM) / 1000);
		int h = secs / 3600;
		int m = (secs / 60) % 60;
		// last_status must be a valid index into activity.str.statuses.
		String status = activity.str.statuses[info.last_status];

		// Only lowers the bar; rises are left to ShowProgressClass so they animate. Both write
		// mProgressStatus under this lock, so neither write is lost.
		synchronized (this) {
			if (mProgressStatus > info.percent) {
				mProgressStatus = info.percent;
				bProgress.setProgress(mProgressStatus);
			}
		}

	}

	/**
	 * Reaches the private mService field of ConnectivityManager, then calls its hidden
	 * setMobileDataEnabled(boolean); any reflection failure reaches onClick as one of the declared
	 * exceptions.
	 */
	private void setMobileDataEnabled(boolean enabled)
			throws ClassNotFoundException, NoSuchFieldException,
			IllegalAccessException, NoSuchMethodException,
			InvocationTargetException {
		final ConnectivityManager conman = (ConnectivityManager) getActivity()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		final Class conmanClass = Class.forName(conman.getClass().getName());
		final Field iConnectivityManagerField = conmanClass
				.getDeclaredField("mService");
		iConnectivityManagerField.setAccessible(true);
		final Object iConnectivityManager = iConnectivityManagerField
				.get(conman);
		final Class iConnectivityManagerClass = Class
				.forName(iConnectivityManager.getClass().getName());
		final Method setMobileDataEnabledMethod = iConnectivityManagerClass
				.getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
		setMobileDataEnabledMethod.setAccessible(true);

		setMobileDataEnabledMethod.invoke(iConnectivityManager, enabled);
	}

	/**
	 * Reply codes: 0 carries the service's Messenger and is answered with 1, 1 carries a battery
	 * bundle to redraw, and 2 and 3 set and clear serviceCloseable. Any other code goes to
	 * Handler's default handling.
	 */
	public class MessageHandler extends Handler {
		@Override
		public void handleMessage(Message incoming) {
			if (serviceConnected) {
				switch (incoming.what) {
				case 0:

					// Saved so that onPause, sendServiceMessage and toggleShowNotification can
					// reach the service.
					serviceMessenger = incoming.replyTo;
					sendServiceMessage(1);

					break;
				case 1:
					info.loadBundle(incoming.getData());
					handleUpdatedBatteryInfo(info);
					break;
				case 2:
					serviceCloseable = true;
					break;
				case 3:
					serviceCloseable = false;
					break;
				default:
					super.handleMessage(incoming);
				}
			}
		}

	}

	/**
	 * The flag defaults to true, so the first toggle stores false. commit writes it before message
	 * 4 is sent; serviceMessenger must already be set by the handshake.
	 */
	public void toggleShowNotification() {
		SharedPreferences.Editor edit = sp_store.edit();
		edit.putBoolean("show_notification",
				!sp_store.getBoolean("show_notification", true));
		edit.commit();
		Message outgoing = Message.obtain();
		outgoing.what = 4;
		try {
			serviceMessenger.send(outgoing);
		} catch (RemoteException e) {
		}
	}

	/**
	 * replyTo lets the service answer this fragment's MessageHandler; a RemoteException is
	 * ignored, so a message to a dead service is simply lost.
	 */
	public void sendServiceMessage(int what) {
		Message outgoing = Message.obtain();
		outgoing.what = what;
		outgoing.replyTo = messenger;
		try {
			serviceMessenger.send(outgoing);
		} catch (RemoteException e) {
		}
	}

	/**
	 * Counts the bar up by one every 10 ms on a background thread; from 0 to a level of 80 takes
	 * about 80 steps, roughly 0.8 s. If the bar is already at or above level, the loop does not
	 * run.
	 */
	class ShowProgressClass extends AsyncTask<Void, Integer, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			while (mProgressStatus < level) {
				try {

					synchronized (StatFragment.this) {
						mProgressStatus++;
					}

					publishProgress(mProgressStatus);

					// Sets the animation pace; an interrupt is caught and the loop keeps counting.
					Thread.sleep(10);
				} catch (Exception e) {

				}

			}
			return null;
		}

		@Override
		protected void onPreExecute() {

			// Runs on the UI thread before the loop, so the bar starts from the value already
			// drawn.
			bProgress.setMax(100);
			bProgress.setProgress(mProgressStatus);

		}

		@Override
		protected void onProgressUpdate(Integer... values) {

			// Reads the field rather than values, so each update shows the newest count even if
			// earlier updates were merged.
			bProgress.setProgress(mProgressStatus);

		}

	}
}
