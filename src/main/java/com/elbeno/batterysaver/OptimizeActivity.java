/*
 * Runs a timed optimization screen that shows device toggles and a grid of running apps, and can
 * then kill the listed apps' background processes. One background thread fills the top progress
 * bar, and a second steps a counter that reveals the Wi-Fi, Bluetooth, brightness, timeout and
 * sound controls at 60 and sets the action button's label at 100. After 1.5 s a timer task on the
 * main thread calls the package manager's freeStorage reflectively, then collects running
 * non-system processes with a positive reported size into gridArray and binds them to the grid.
 * The button's label selects its action, and "optimize now" leads, after 3 s, to app_restart,
 * which kills the listed packages' background processes and replaces gridArray with an empty list.
 * The scan methods set window, lp and the index fields, and the dialogs read them later.
 */
package com.elbeno.batterysaver;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.PackageStats;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.provider.Settings.SettingNotFoundException;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elbeno.batterysaver.adapter.CustomGridViewAdapter;
import com.elbeno.batterysaver.control.BatteryInfo;
import com.elbeno.batterysaver.utils.Constant;
import com.elbeno.batterysaver.utils.Item;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Semaphore;

public class OptimizeActivity extends ActionBarActivity {

	private ProgressBar pb_optimize,pb_battery;
	private Button btncancel,btnwifidata,btnbluetoothdata;
	private BluetoothAdapter mBluetoothAdapter;
	private TextView txtSaver_Recommendations,txtpower_consumption,txtbattery_text;
	private LinearLayout llwifi_data,llbluetooth_data,llscreen_brightness,llscreen_timeout,llsilent_mode;
	private ImageButton imgbtnscreen_brightness,imgbtnscreen_timeout,imgbtnsilent_mode;
	private ImageView imgfill;
	private Timer timer_optimze_screen,timer_optimize_animation;
	private TimerTask timerTask_optimize_screen,timerTask_optimize_animation;
	private Handler handler;
	private WifiManager wifiManager;
	/**
	 * Written by the two background threads without synchronization; progress drives the reveal
	 * steps and progress_counter the top bar.
	 */
	private int progress=0,progress_counter=0;
	private Animation fade_out;
	private GridView gridView;
	private CustomGridViewAdapter customGridAdapter;
	/**
	 * Apps found by the scan; app_restart replaces it with a new empty list.
	 */
	private ArrayList<Item> gridArray = new ArrayList<Item>();
	/**
	 * brighnessvalue is a brightness index 0–4 and setTimeout ends up as a timeout index 0–5.
	 * sound_mode holds either a ringer mode or a music volume, depending on devicesize_flag.
	 * curBrightnessValue falls back to 25 when the setting is missing.
	 */
	private int brighnessvalue=0,setTimeout=0,curBrightnessValue=25,sound_mode=0,devicesize_flag;
	private Window window;
	private WindowManager.LayoutParams lp;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private AudioManager audio_mngr;
	/**
	 * Set by the package-stats callback on another thread and read on the main thread once the
	 * semaphore is reacquired.
	 */
	private long codeSize=0,cacheSize=0;
	/**
	 * Passed as the first argument to the reflective freeStorage call.
	 */
	private static final long CACHE_APP = Long.MAX_VALUE;
	private BatteryInfo info = new BatteryInfo();
	private ActivityManager activityManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_optimization);

		preferences =PreferenceManager.getDefaultSharedPreferences(this);
		editor = preferences.edit();
		// Values of 3 or more switch the sound control from ringer mode to music-stream volume.
		devicesize_flag = preferences.getInt("devicesize_flag", 0);
		handler = new Handler();
		fade_out = AnimationUtils.loadAnimation(this, R.anim.fade_out);
		wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		audio_mngr = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		pb_optimize = (ProgressBar) findViewById(R.id.pb_optimize);
		btncancel = (Button) findViewById(R.id.btncancel);
		txtSaver_Recommendations = (TextView)findViewById(R.id.txtSaver_Recommendations);
		txtpower_consumption = (TextView)findViewById(R.id.txtpower_consumption);
		txtbattery_text = (TextView)findViewById(R.id.txtbattery_text);
		llwifi_data = (LinearLayout)findViewById(R.id.llwifi_data);
		llbluetooth_data = (LinearLayout)findViewById(R.id.llbluetooth_data);
		llscreen_brightness = (LinearLayout)findViewById(R.id.llscreen_brightness);
		llscreen_timeout = (LinearLayout)findViewById(R.id.llscreen_timeout);
		llsilent_mode = (LinearLayout)findViewById(R.id.llsilent_mode);
		btnwifidata = (Button)findViewById(R.id.btnwifidata);
		btnbluetoothdata = (Button)findViewById(R.id.btnbluetoothdata);
		imgbtnscreen_brightness = (ImageButton)findViewById(R.id.imgbtnscreen_brightness);
		imgbtnscreen_timeout = (ImageButton)findViewById(R.id.imgbtnscreen_timeout);
		imgbtnsilent_mode = (ImageButton)findViewById(R.id.imgbtnsilent_mode);
		pb_battery = (ProgressBar)findViewById(R.id.progressBattery);
		pb_optimize.setProgress(0);
		pb_optimize.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar2));

		final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle("Optimization");
		setSupportActionBar(toolbar);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// The battery gauge is filled only when the stored level and scale are both nonzero.
		if (Constant.btInfo_Data.getScale()!=0 && Constant.btInfo_Data.getLevel() != 0){
			baterrylevel(Constant.btInfo_Data.getLevel(),Constant.btInfo_Data.getScale());
		}

		gridView = (GridView) findViewById(R.id.gridView1);

		// The counter runs 1 to 101 at 45 ms a step, about 4.5 s in all. The check inside keeps
		// the bar at most 100.
		new Thread(new Runnable() {
			public void run() {
				while (progress_counter <= 100) {
					progress_counter++;
					try {
						Thread.sleep(45);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if(progress_counter <= 100){
						pb_optimize.setProgress(progress_counter);
					}	
				} 
			}
		}).start();


		// Adds 10 per step. Since the loop tests progress <= 100 before adding, it runs 11 times
		// with values 10, 20, …, 100, 110.
		new Thread(new Runnable() {
			public void run() {
				while (progress <= 100) {
					progress = progress+10; 
					// timer_optimze_screen is only ever assigned, never cleared. Before its
					// assignment below a step sleeps 1500 ms; after it, 350 ms.
					if(timer_optimze_screen != null){
						try {
							Thread.sleep(350);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}else{
						try {
							Thread.sleep(1500);
						} catch (InterruptedException e) {
							e.printStackTrace();

						}
					}

					// Runs at both 100 and 110, so the label is set twice.
					if (progress >= 100){

						runOnUiThread(new Runnable() {
							public void run() {
								// The label chosen here selects what the button does when pressed.
								int grid_size = gridArray.size();
								if(grid_size>0){
									btncancel.setText(getString(R.string.optimize_now));
								}else{
									btncancel.setText(getString(R.string.finish));
								}


							}
						});




					} else if (progress >= 80) { 
						runOnUiThread(new Runnable() {
							public void run() {
							}
						});

					} else if (progress >= 60) {
						// Runs at 60 and at 70, so each scan method runs twice, re-reading the
						// device state and replacing its click listener.
						runOnUiThread(new Runnable() {
							public void run() {
								scan_wifi_data();
								scan_bluetooth_data();
								scan_screen_brightness_data();
								scan_screen_timeout_data();
								scan_silent_mode_data();
							}
						});

					} else if (progress >= 40) {
						runOnUiThread(new Runnable() {
							public void run() {
							}
						});

					} else if (progress >= 20) {
						runOnUiThread(new Runnable() {
							public void run() {
							}
						});
					}
				}
			}
		}).start();


		// The task body re-posts to handler. Since handler was created in onCreate on the main
		// thread, the scan below runs on the UI thread, including its semaphore waits.
		timerTask_optimize_screen = new TimerTask() {
			@Override
			public void run() {
				//schedule a handler


				if(timer_optimze_screen != null){
					timer_optimze_screen.cancel();
				}


				handler.post(new Runnable() {
					@SuppressLint("NewApi")
					public void run() {

						PackageManager pm = getPackageManager(); 
						// Takes the first declared method named freeStorage and invokes it with
						// two arguments. Any exception, including an argument mismatch, is
						// swallowed, and the loop stops after that method either way.
						Method[] methods = pm.getClass().getDeclaredMethods();

							for (Method m : methods) {
								Log.e("methods",m.getName());

								if (m.getName().equals("freeStorage")) {
									try {
										m.invoke(pm,CACHE_APP,null);
									} catch (Exception e) { 

									}
									break;
								}
							}

						List<RunningAppProcessInfo> procInfo = activityManager.getRunningAppProcesses();
						Log.e("procInfo.size()",""+procInfo.size());

						// This semaphore has one permit. Each non-system process acquires it
						// before its size query, and the stats callback, or a failed query,
						// releases it. The check below waits for that release, so it reads this
						// process's size.
						final Semaphore codeSizeSemaphore = new Semaphore(1, true);
						for (int i = 0; i < procInfo.size(); i++) {

							RunningAppProcessInfo process = procInfo.get(i);
							String name = process.processName;
							// The package name is the process name up to the first ':', for
							// example "a.b:remote" gives "a.b"; here it is only logged.
							String packageName = process.processName.split(":")[0];
							Log.e("packageName",""+packageName);

							 // Skips the process whose name equals this literal.
							 if (!name.equals("com.mc.batterysaver")) {

								 try { 
									 // Looks up the full process name. A NameNotFoundException
									 // skips the entry through the outer catch.
									 PackageInfo pkgInfo = pm.getPackageInfo(name, 0);
									 boolean pkg_info = isSystemPackage(pkgInfo);
									 Log.e("pkg_info",""+pkg_info);

									 // Only packages without FLAG_SYSTEM are sized and listed.
									 if(!pkg_info){

									 try {
										 codeSizeSemaphore.acquire();
									 } catch (InterruptedException ie) {
										 Log.e("InterruptedException",""+ie.toString());
									 }

									 try {
										 Method getPackageSizeInfo = pm.getClass().getMethod( 
										 "getPackageSizeInfo", String.class, IPackageStatsObserver.class);


										 getPackageSizeInfo.invoke(pm, name, new IPackageStatsObserver.Stub() {
											 @Override
											 public void onGetStatsCompleted(PackageStats pStats, boolean succeedded) throws RemoteException {
												 // The total is code + cache + data, for example 10 +
												 // 2 + 5 = 17. The permit is released once it is whole.
												 codeSize = pStats.codeSize;
												 codeSize +=pStats.cacheSize;
												 Log.e("cacheSize",""+cacheSize);
												 Log.e("codeSize",""+codeSize);
												 codeSize +=pStats.dataSize;
												 Log.e("dataSize",""+pStats.dataSize);
												 codeSizeSemaphore.release();
												 
											 }
										 });
									 } catch (Exception e) {
										 Log.e("codeSize",""+e.toString());
										 // When the reflective call fails, the size is reset to 0
										 // so this process is not listed, and no callback will
										 // release the permit.
										 codeSize=0;
										 codeSizeSemaphore.release();
									 }

									 // Waits for this process's callback, then hands the permit on.
									 try {
										 codeSizeSemaphore.acquire();
									 } catch (InterruptedException ie) {
										 Log.e("InterruptedException",""+ie.toString());
									 }
									 codeSizeSemaphore.release();
									 // A positive total adds the app. If the icon lookup throws,
									 // the app is silently left out.
									 if(codeSize >0){
										 try{
											 Drawable icon = pm.getApplicationIcon(process.processName);
											 gridArray.add(new Item(icon, name));
										 }catch(Exception e)
										 {}
									 }
									 }

								 }catch (NameNotFoundException e1) {
									 e1.printStackTrace();
								 } 
							 } 

                             // This block sits inside the process loop, so the adapter is rebuilt
                             // after every process and the last pass shows the final list. The
                             // grid and its caption are hidden while the list is empty.
                             int grid_size = gridArray.size();
                             if(grid_size>0){
								 gridView.setVisibility(View.VISIBLE);
								 txtpower_consumption.setVisibility(View.VISIBLE);
								 txtpower_consumption.setText(grid_size+" "+getString(R.string.power_and_memory));
								 customGridAdapter = new CustomGridViewAdapter(OptimizeActivity.this, R.layout.row_grid, gridArray,false);
								 gridView.setAdapter(customGridAdapter);
							 }else{
								 gridView.setVisibility(View.GONE);
								 txtpower_consumption.setVisibility(View.GONE);
							 }
						}


					}
				});
			}
		};
		// Scheduled after the step thread has started, so that thread's first steps may still see
		// a null timer.
		timer_optimze_screen = new Timer();
		timer_optimze_screen.schedule(timerTask_optimize_screen, 1500, 100); // 1500 ms delay, 100 ms repeat period


		btncancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Pressing the button before the first timer run cancels the scan entirely.
				if(timer_optimze_screen != null){
					timer_optimze_screen.cancel();
				}

				// Labels are compared without case. Cancel, "Finish" and any other label end the
				// activity, and only optimize_now starts the kill.
				String strbtncancel = btncancel.getText().toString();
				if(strbtncancel.equalsIgnoreCase(getResources().getString(R.string.Cancel))){

					finish();
				}else if(strbtncancel.equalsIgnoreCase(getResources().getString(R.string.optimize_now))){
					// Rebinds the same list with the adapter's last argument set to true before
					// the kill runs.
					customGridAdapter = new CustomGridViewAdapter(OptimizeActivity.this, R.layout.row_grid, gridArray,true);
					gridView.setAdapter(customGridAdapter);

					Thread thread = new Thread(){

						@Override
						public void run() {
							try {

								// The thread waits on its own monitor, which nothing notifies, so
								// this acts as a 3000 ms delay.
								synchronized (this) {
									wait(3000);

									runOnUiThread(new Runnable() {

										@Override
										public void run() {
											// Posted to the UI thread because app_restart updates
											// the grid and the labels.
											app_restart();
										}
									});
								}
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					};

					thread.start();
				}else if(strbtncancel.equalsIgnoreCase("Finish")){
					finish();
				}else{
					finish();
				}


			}
		});


	}


	/**
	 * Tests the FLAG_SYSTEM bit of the package's application flags.
	 */
	private boolean isSystemPackage(PackageInfo pkgInfo) {
		return (pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
	}
	/**
	 * Repeats the freeStorage call, then kills and restarts every running package except the one
	 * whose process name equals the literal below.
	 */
	private void app_restart(){
		
		PackageManager pm = getPackageManager(); 
		Method[] methods = pm.getClass().getDeclaredMethods();
		
		for (Method m : methods) {
			Log.e("methods",m.getName());
			
			if (m.getName().equals("freeStorage")) {
				try {
					m.invoke(pm,CACHE_APP,null);
				} catch (Exception e) { 
					
				}
				break;
			}
		}
		
		List<RunningAppProcessInfo> procInfo = activityManager.getRunningAppProcesses();
		Log.e("procInfo.size()",""+procInfo.size());


		for (int i = 0; i < procInfo.size(); i++) {

			RunningAppProcessInfo process = procInfo.get(i);
			String name = process.processName;
			String packageName = process.processName.split(":")[0];
			Log.e("packageName",""+packageName);

			 // The system flag is only logged. Both kill calls run for every other process,
			 // including those whose lookup failed.
			 if (!name.equals("com.mc.batterysaver")) {

				 try { 
					 PackageInfo pkgInfo = pm.getPackageInfo(name, 0);
					 boolean pkg_info = isSystemPackage(pkgInfo);
					 Log.e("pkg_info",""+pkg_info);
				 }catch (NameNotFoundException e1) {
						 e1.printStackTrace();
					 } 
				 // Uses the name before ':', so all processes of one package are targeted
				 // together.
				 activityManager.killBackgroundProcesses(packageName);
				 activityManager.restartPackage(packageName);
			 }
			 
		}
		
		// A new list replaces gridArray, so earlier adapters keep the old one. The count shown
		// below is that of the apps listed before.
		int killed = gridArray.size();
		gridArray = new ArrayList<Item>();
		
		customGridAdapter = new CustomGridViewAdapter(OptimizeActivity.this, R.layout.row_grid, gridArray,false);
		gridView.setAdapter(customGridAdapter);
		btncancel.setText("Finish");
		txtpower_consumption.setText(killed+" "+"power and memory consumption application killed.");
		 
	}

	/**
	 * Shows the current Wi-Fi state and lets the button toggle it.
	 */
	@SuppressLint("NewApi")
	public void scan_wifi_data(){
		if (wifiManager.isWifiEnabled()) {
			btnwifidata.setText("ON");
		} else {
			btnwifidata.setText("OFF");
		}

		llwifi_data.setVisibility(View.VISIBLE);
		llwifi_data.setAnimation(fade_out);

		// Each click reads the live Wi-Fi state rather than the button label, so an outside change
		// is followed.
		btnwifidata.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (wifiManager.isWifiEnabled()) {
					wifiManager.setWifiEnabled(false);
					btnwifidata.setText("OFF");
				}else{
					wifiManager.setWifiEnabled(true);
					btnwifidata.setText("ON");
				}

			}
		});
	}
	/**
	 * Shows the Bluetooth state and toggles it on click, with a toast when there is no adapter.
	 */
	private void scan_bluetooth_data() {


		llbluetooth_data.setVisibility(View.VISIBLE);
		llbluetooth_data.setAnimation(fade_out);
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBluetoothAdapter != null) {
			// STATE_TURNING_ON matches no branch, so the label keeps its previous text.
			if (mBluetoothAdapter.getState() == BluetoothAdapter.STATE_ON) {
				btnbluetoothdata.setText(getString(R.string.ON));
			} else if (mBluetoothAdapter.getState() == BluetoothAdapter.STATE_OFF) {
				btnbluetoothdata.setText(getString(R.string.OFF));
			} else if (mBluetoothAdapter.getState() == BluetoothAdapter.STATE_TURNING_OFF) {
				btnbluetoothdata.setText(getString(R.string.OFF));
			}
		}


		btnbluetoothdata.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The adapter is fetched again on each click instead of reusing the one read at
				// scan time.
				mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

				if (mBluetoothAdapter == null) {
					Toast.makeText(OptimizeActivity.this,
							getResources().getString(R.string.Device_does_not_support_Bluetooth),
							Toast.LENGTH_SHORT).show();
				} else if (mBluetoothAdapter.getState() == BluetoothAdapter.STATE_ON) {
					mBluetoothAdapter.disable();
					btnbluetoothdata.setText(getString(R.string.OFF));

				} else if (mBluetoothAdapter.getState() == BluetoothAdapter.STATE_OFF) {
					mBluetoothAdapter.enable();
					btnbluetoothdata.setText(getString(R.string.ON));
				} else if (mBluetoothAdapter.getState() == BluetoothAdapter.STATE_TURNING_OFF) {
					mBluetoothAdapter.enable();
					btnbluetoothdata.setText(getString(R.string.ON));
				}
			}
		});
	}
	/**
	 * Reads the system brightness 0–255, shows one of five icons and opens the brightness dialog
	 * on click.
	 */
	private void scan_screen_brightness_data() {
		llscreen_brightness.setVisibility(View.VISIBLE);
		llscreen_brightness.setAnimation(fade_out);
		window = getWindow();
		lp = window.getAttributes();
		try{
			curBrightnessValue = Settings.System.getInt(
					getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
			Log.e("curBrightnessValue",""+curBrightnessValue);
		}catch(SettingNotFoundException e1){
			e1.printStackTrace();
			Log.e("SettingNotFoundException",""+e1.toString());
			curBrightnessValue=25;
			Toast.makeText(OptimizeActivity.this,getResources().getString(R.string.Setting_Not_Found),  Toast.LENGTH_SHORT).show();
		}


		// Bands: up to 25 gives 0, up to 63 gives 1, up to 127 gives 2, up to 191 gives 3, up to
		// 255 gives 4. For example, 100 gives index 2 and brightness_3_36. A value of 0 shows the
		// lowest icon but leaves brighnessvalue as it was.
		if(curBrightnessValue==0){
			imgbtnscreen_brightness.setBackgroundResource(R.drawable.brightness_1_36);
		}else if( curBrightnessValue<=25){	
			brighnessvalue = 0;
			imgbtnscreen_brightness.setBackgroundResource(R.drawable.brightness_1_36);
		}else if( curBrightnessValue<=63 ){			
			brighnessvalue = 1;
			imgbtnscreen_brightness.setBackgroundResource(R.drawable.brightness_2_36);
		}else if( curBrightnessValue<=127 ){			
			brighnessvalue = 2;
			imgbtnscreen_brightness.setBackgroundResource(R.drawable.brightness_3_36);
		}else if( curBrightnessValue<=191 ){			
			brighnessvalue = 3;
			imgbtnscreen_brightness.setBackgroundResource(R.drawable.brightness_4_36);
		}else if( curBrightnessValue<=255 ){
			brighnessvalue = 4;
			imgbtnscreen_brightness.setBackgroundResource(R.drawable.brightness_5_36);
		}

		imgbtnscreen_brightness.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				window = getWindow();
				lp = window.getAttributes();
				try{ 
					curBrightnessValue = Settings.System.getInt(
							getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
					Log.e("curBrightnessValue",""+curBrightnessValue);
				}catch(SettingNotFoundException e1){
					e1.printStackTrace();
					Log.e("SettingNotFoundException",""+e1.toString());
					curBrightnessValue = 25;
					Toast.makeText(OptimizeActivity.this,getResources().getString(R.string.Setting_Not_Found),  Toast.LENGTH_SHORT).show();
				}        


				// A reading of 0, or above 255, keeps the earlier index, which then preselects the
				// dialog's choice.
				if(curBrightnessValue!=0){
					if( curBrightnessValue<=25){			
						brighnessvalue = 0;
					}else if( curBrightnessValue<=63 ){		
						brighnessvalue = 1;
					}else if( curBrightnessValue<=127 ){			
						brighnessvalue = 2;
					}else if( curBrightnessValue<=191 ){			
						brighnessvalue = 3;
					}else if( curBrightnessValue<=255 ){			
						brighnessvalue = 4;
					}
				}
				openDialog_for_Screen_Brightness(brighnessvalue);

			}
		});

	}
	/**
	 * Reads the screen-off timeout in ms, 0 if unset, and turns it into an index 0–5 for the icon
	 * and the dialog.
	 */
	private void scan_screen_timeout_data() {
		llscreen_timeout.setVisibility(View.VISIBLE);
		llscreen_timeout.setAnimation(fade_out); 	    
		setTimeout = Settings.System.getInt(getContentResolver(),Settings.System.SCREEN_OFF_TIMEOUT, 0);
		Log.e("setTimeout",""+setTimeout);
		// Only the six listed values are recognized. Any other value, such as 45000 or the default
		// 0, is treated as index 0 (15 s).
		if(setTimeout == 15000){
			setTimeout = 0;
			imgbtnscreen_timeout.setBackgroundResource(R.drawable.timeout_15s36);
		}else if (setTimeout == 30000){
			setTimeout = 1;
			imgbtnscreen_timeout.setBackgroundResource(R.drawable.timeout_30s_36);
		}else if (setTimeout == 60000){
			setTimeout = 2;
			imgbtnscreen_timeout.setBackgroundResource(R.drawable.timeout_1m_36);
		}else if (setTimeout == 120000){
			setTimeout = 3;
			imgbtnscreen_timeout.setBackgroundResource(R.drawable.timeout_2m_36);
		}else if (setTimeout == 600000){
			setTimeout = 4;
			imgbtnscreen_timeout.setBackgroundResource(R.drawable.timeout_10m_36);
		}else if (setTimeout == 1800000){
			setTimeout = 5;
			imgbtnscreen_timeout.setBackgroundResource(R.drawable.timeout_30m_36);
		}else {
			setTimeout = 0;
			imgbtnscreen_timeout.setBackgroundResource(R.drawable.timeout_15s36);
		}

		// The index is derived again on each click so the dialog preselects the current system
		// value.
		imgbtnscreen_timeout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setTimeout = Settings.System.getInt(getContentResolver(),Settings.System.SCREEN_OFF_TIMEOUT, 0);
				Log.e("setTimeout",""+setTimeout);
				if(setTimeout == 15000){
					setTimeout = 0;

				}else if (setTimeout == 30000){
					setTimeout = 1;

				}else if (setTimeout == 60000){
					setTimeout = 2;

				}else if (setTimeout == 120000){
					setTimeout = 3;

				}else if (setTimeout == 600000){
					setTimeout = 4;

				}else if (setTimeout == 1800000){
					setTimeout = 5;

				}else {
					setTimeout = 0;

				}
				openDialog_for_Screen_timeout(setTimeout);

			}
		});

	}
	/**
	 * Shows and cycles the sound level, using music-stream volume when devicesize_flag is 3 or
	 * more and the ringer mode otherwise.
	 */
	private void scan_silent_mode_data() {
		llsilent_mode.setVisibility(View.VISIBLE);
		llsilent_mode.setAnimation(fade_out);

		sound_mode = audio_mngr.getRingerMode();
		Log.e("sound_mode",""+sound_mode);

		int stream_volume = audio_mngr.getStreamVolume(AudioManager.STREAM_MUSIC);
		Log.e("stream_volume",""+stream_volume);
		int stream_notify_volume = audio_mngr.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
		Log.e("stream_notify_volume",""+stream_notify_volume);

		if(devicesize_flag>=3){
			sound_mode = audio_mngr.getStreamVolume(AudioManager.STREAM_MUSIC);
			// Icon bands: 0 or less is silent, 1–2 is sound_1, 3–6 is sound_2 (5 and 6 fall to the
			// else), and 7 or more is sound_3.
			if (sound_mode<=0) { 
				imgbtnsilent_mode.setBackgroundResource(R.drawable.silent_32);
			} else if (sound_mode > 0 && sound_mode <= 2) { 
				imgbtnsilent_mode.setBackgroundResource(R.drawable.sound_1_32);
			} else if (sound_mode > 4 && sound_mode >= 7) {  
				if(sound_mode >= 7){
					imgbtnsilent_mode.setBackgroundResource(R.drawable.sound_3_32);
				}
			} else {
				imgbtnsilent_mode.setBackgroundResource(R.drawable.sound_2_32);
			}

		}else{
			sound_mode = audio_mngr.getRingerMode();
			if (sound_mode == AudioManager.RINGER_MODE_SILENT) {
				imgbtnsilent_mode.setBackgroundResource(R.drawable.silent_32);
			} else if (sound_mode == AudioManager.RINGER_MODE_VIBRATE) {
				imgbtnsilent_mode.setBackgroundResource(R.drawable.vibrate_32);
			} else if (sound_mode == AudioManager.RINGER_MODE_NORMAL) {
				imgbtnsilent_mode.setBackgroundResource(R.drawable.sound_3_32);
			}
		}

		imgbtnsilent_mode.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {


				// Volume cycles 0 → 2 → 4 → 7 → 0. A level between two steps jumps to the next
				// one, for example 5 goes to 7. Music and notification volumes are set alike, and
				// no flags are passed.
				if(devicesize_flag>=3){

					sound_mode = audio_mngr.getStreamVolume(AudioManager.STREAM_MUSIC);
					Log.e("sound_mode",""+sound_mode);
					

					if (sound_mode>=7) {
						imgbtnsilent_mode.setBackgroundResource(R.drawable.silent_32);
						audio_mngr.setStreamVolume(AudioManager.STREAM_MUSIC,0,0);
						audio_mngr.setStreamVolume(AudioManager.STREAM_NOTIFICATION,0,0);

					} else if (sound_mode <=0) { 
						imgbtnsilent_mode.setBackgroundResource(R.drawable.sound_1_32);
						audio_mngr.setStreamVolume(AudioManager.STREAM_MUSIC,2,0);
						audio_mngr.setStreamVolume(AudioManager.STREAM_NOTIFICATION,2,0);

					} else if (sound_mode <=2) { 
						imgbtnsilent_mode.setBackgroundResource(R.drawable.sound_2_32);
						audio_mngr.setStreamVolume(AudioManager.STREAM_MUSIC,4,0);
						audio_mngr.setStreamVolume(AudioManager.STREAM_NOTIFICATION,4,0);

					} else  if (sound_mode <=4 || sound_mode < 7) {
						imgbtnsilent_mode.setBackgroundResource(R.drawable.sound_3_32);
						audio_mngr.setStreamVolume(AudioManager.STREAM_MUSIC,7,0);
						audio_mngr.setStreamVolume(AudioManager.STREAM_NOTIFICATION,7,0);
					}

				}else{

					sound_mode = audio_mngr.getRingerMode();
					// Ringer mode cycles normal → silent → vibrate → normal, and the chosen mode
					// is stored under "sound_mode".
					if(sound_mode==AudioManager.RINGER_MODE_NORMAL){
						imgbtnsilent_mode.setBackgroundResource(R.drawable.silent_32);
						audio_mngr.setRingerMode(AudioManager.RINGER_MODE_SILENT);
						editor.putInt("sound_mode", AudioManager.RINGER_MODE_SILENT);
						editor.commit();
					}else if(sound_mode==AudioManager.RINGER_MODE_SILENT){
						imgbtnsilent_mode.setBackgroundResource(R.drawable.vibrate_32);
						editor.putInt("sound_mode", AudioManager.RINGER_MODE_VIBRATE);
						editor.commit();
						audio_mngr.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);

					}else if(sound_mode==AudioManager.RINGER_MODE_VIBRATE){
						imgbtnsilent_mode.setBackgroundResource(R.drawable.sound_3_32);
						editor.putInt("sound_mode", AudioManager.RINGER_MODE_NORMAL);
						editor.commit();
						audio_mngr.setRingerMode(AudioManager.RINGER_MODE_NORMAL);

					}

				}
			}
		});

	}
	/**
	 * Uses the parent activity when this one is embedded, else this activity.
	 */
	private Context getDialogContext() {

		Context context;
		if (getParent() != null) {
			context = getParent();
		} else {
			context = this;
		}
		return context;
	}

	/**
	 * Offers five brightness levels and applies the chosen one to the window and to the system
	 * setting.
	 */
	protected void openDialog_for_Screen_Brightness(int screenbrightnessvalue) {
		try {
			final CharSequence[] options = {getString(R.string.per_10),
					getString(R.string.per_25),
					getString(R.string.per_50),
					getString(R.string.per_75),
					getString(R.string.per_100)};

			AlertDialog.Builder alt_bld = new AlertDialog.Builder(getDialogContext());	
			alt_bld.setTitle(getString(R.string.Screen_Brightness));
			// The passed index preselects the matching option, so the caller's index must be in
			// 0–4.
			alt_bld.setSingleChoiceItems(options, screenbrightnessvalue, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {

					dialog.dismiss();
					brighnessvalue = brighnessvalue+1;
					Log.e("brighnessvalue",""+brighnessvalue);

					float brightness = 0.10f;
					if (item == 0) {
						imgbtnscreen_brightness.setBackgroundResource(R.drawable.brightness_1_36);

						lp.screenBrightness = 0.10f;
						brightness = 0.10f;


					} else if (item == 1) {   

						brightness = 0.25f;
						lp.screenBrightness = 0.25f;
						imgbtnscreen_brightness.setBackgroundResource(R.drawable.brightness_2_36);

					}  else if (item == 2) {

						brightness = 0.50f;
						lp.screenBrightness = 0.50f;
						imgbtnscreen_brightness.setBackgroundResource(R.drawable.brightness_3_36);
					}   else if (item == 3) {

						brightness = 0.75f;
						lp.screenBrightness =  0.75f;
						imgbtnscreen_brightness.setBackgroundResource(R.drawable.brightness_4_36);
					}  else if (item == 4) {

						brighnessvalue = 0;

						brightness = 1.0f;
						lp.screenBrightness = 1.0f;
						imgbtnscreen_brightness.setBackgroundResource(R.drawable.brightness_5_36);

					} 

					Log.e("brightness",""+brightness);   

					// Applying lp changes this window's brightness at once, apart from the system
					// setting below.
					window.setAttributes(lp);

					// Scaling gives 25, 63, 127, 191 and 255 for the five choices, for example
					// (int)(0.75 × 255) = 191. Each value falls back into the same band when
					// scan_screen_brightness_data reads it again.
					int SysBackLightValue = (int) (brightness * 255);
					Log.e("SysBackLightValue",""+SysBackLightValue);

					// This runs when an item is clicked, after the outer try has returned, so an
					// exception here is not caught by it.
					Settings.System.putInt(getContentResolver(),Settings.System.SCREEN_BRIGHTNESS, SysBackLightValue);
				}
			});
			AlertDialog alert = alt_bld.create();
			alert.show();

		} catch (Exception e) {
			Log.e("Error playing file:- ", "" + e.toString());
		}

	}
	/**
	 * Offers six timeouts and writes the chosen one in ms to the system setting.
	 */
	protected void openDialog_for_Screen_timeout(int screentimeoutvalue) {
		try {
			final CharSequence[] timeout = { 
					getString(R.string.seconds_15),
					getString(R.string.seconds_30),
					getString(R.string.minute_1),
					getString(R.string.minutes_2),
					getString(R.string.minutes_10),
					getString(R.string.minutes_30)};

			AlertDialog.Builder alt_bld = new AlertDialog.Builder(getDialogContext());	
			alt_bld.setTitle(getString(R.string.Screen_Time_out));
			// The preselected index comes from the caller and must be in 0–5.
			alt_bld.setSingleChoiceItems(timeout, screentimeoutvalue, new DialogInterface.OnClickListener() {
				private int time;

				public void onClick(DialogInterface dialog, int item) {

					dialog.dismiss();
					if (item == 0) {
						time = 15000;
						imgbtnscreen_timeout.setBackgroundResource(R.drawable.timeout_15s36);

					} else if (item == 1) {  
						time = 30000;  
						imgbtnscreen_timeout.setBackgroundResource(R.drawable.timeout_30s_36);

					}  else if (item == 2) {
						time = 60000;  
						imgbtnscreen_timeout.setBackgroundResource(R.drawable.timeout_1m_36);
					}   else if (item == 3) {
						time = 120000;
						imgbtnscreen_timeout.setBackgroundResource(R.drawable.timeout_2m_36);
					}   else if (item == 4) {
						time = 600000;
						imgbtnscreen_timeout.setBackgroundResource(R.drawable.timeout_10m_36);
					}  else if (item == 5) {
						time = 1800000;
						imgbtnscreen_timeout.setBackgroundResource(R.drawable.timeout_30m_36);
					}

					// Any exception from the write is swallowed, leaving the icon changed even if
					// the setting was not.
					try{
						Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, time);
					}catch(Exception e){}

				}
			});
			AlertDialog alert = alt_bld.create();
			alert.show();
		} catch (Exception e) {

		}

	}

	/**
	 * Integer percentage, for example level 45 with scale 50 gives 45 × 100 / 50 = 90. The guard
	 * also keeps a zero scale out of the division.
	 */
	private void baterrylevel(int level,int scale) {
		if(level != 0 && scale != 0){
			int currentPercent = level * 100 / scale;
			txtbattery_text.setText(currentPercent +"%");	
			pb_battery.setProgress(currentPercent);
		}
	
	}

	/**
	 * Home finishes the activity. True is returned for every item, so all selections count as
	 * handled.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item != null){
			if(item.getItemId() == android.R.id.home){
				finish();
			}
		}
		return true;

	}
}
