/*
 * Lets the user build a custom battery-saving mode and applies it to the device when confirmed.
 * onCreate restores a ModeData stored as JSON under "adMode_data", or starts a new one at 25%
 * brightness. It mirrors that ModeData into six checkboxes whose click listeners write back into
 * the same object, and opens brightness and standby sub-dialogs whose answers arrive in
 * onActivityResult. The OK handler pushes the chosen settings to mobile data, Wi-Fi, Bluetooth,
 * ringer, brightness, auto-sync and screen timeout, then saves the ModeData and returns; Cancel
 * returns without saving. onDestroy detaches drawables from the layout tree.
 */
package com.elbeno.batterysaver;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.provider.Settings.SettingNotFoundException;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elbeno.batterysaver.utils.Constant;
import com.elbeno.batterysaver.utils.ModeData;
import com.google.gson.Gson;

public class Dialog_CustomMode extends Activity {

    /**
     * Brightness as a percentage, shown in txtbrighness; 25 is the starting value for a mode that
     * has never been saved, and onActivityResult replaces it with the value the brightness dialog
     * returns.
     */
    private int brighness = 25;

    /**
     * The launching intent, reused as the result intent so both buttons can return it with their
     * flag set.
     */
    private Intent                       intdata;
    private SharedPreferences            preferences;
    private SharedPreferences.Editor     editor;
    /**
     * Single in-memory copy of the mode being edited; checkbox listeners and onActivityResult
     * change it, and only the OK handler persists it.
     */
    private ModeData                     modeData;
    /**
     * Index into Constant.values for the label and Constant.timevalues for the duration of the
     * screen timeout; stays 0 until restored or chosen.
     */
    private int                          standbyindex  = 0;
    private LinearLayout                 llstandbytime, llbrighnesssetting,
            llMobile_data;

    private ImageView                    imgStandbytimearrow, imgbrighnessarrow;

    private TextView                     txtbrighness, txtstandby, txtinfoname;
    private CheckBox                     imgbtnadvance_vibrate, imgbtnadvance_wifi,
            imgbtnadvance_mute, imgbtnadvance_bluetooth,
            imgbtnadvance_sync, imgbtnadvance_Mobile_data;
    private TextView                     btnadvancemodeok;
    private TextView                     btnadvancemodecancel;
    private BluetoothAdapter             mBluetoothAdapter;
    private ConnectivityManager          connMgr_customized_mode;
    private String                       stradMode_data;
    private TextView                     lblnetwrksetting, lblscreen_controlsetting,
            lblothersetting, lblMobile_data, lblwifi, lblBluetooth;
    private TextView                     lblbrighness, lblStandbytime, lblmute, lblvibrate, lblsynch;

    private WifiManager                  wifiManager;
    private AudioManager                 mgr;
    private ImageView                    imgsettingicon;
    private int                          screenTimeoutMillis;
    /**
     * Screen timeout in milliseconds, computed by the OK handler from
     * Constant.timevalues[standbyindex].
     */
    private int                          newTimeoutTime;
    private WindowManager.LayoutParams   lp;
    private Window                       window;
    private int                          curBrightnessValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_setting_custommode);

        intdata = getIntent();
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        editor = preferences.edit();
        connMgr_customized_mode = (ConnectivityManager) this.getSystemService(CONNECTIVITY_SERVICE);
        // An empty string means no custom mode has been saved yet, which selects the new-mode
        // branch below.
        stradMode_data = preferences.getString("adMode_data", "");
        Gson gson = new Gson();

        modeData = new ModeData();

        btnadvancemodeok = (TextView) findViewById(R.id.btnadvancemodeok);
        btnadvancemodecancel = (TextView) findViewById(R.id.btnadvancemodecancel);

        llstandbytime = (LinearLayout) findViewById(R.id.llstandbytime);
        llbrighnesssetting = (LinearLayout) findViewById(R.id.llbrighnesssetting);
        llMobile_data = (LinearLayout) findViewById(R.id.llMobile_data);

        txtbrighness = (TextView) findViewById(R.id.txtbrighness);
        txtstandby = (TextView) findViewById(R.id.txtstandby);

        imgbtnadvance_mute = (CheckBox) findViewById(R.id.imgbtnadvance_mute);
        imgbtnadvance_sync = (CheckBox) findViewById(R.id.imgbtnadvance_sync);
        imgbtnadvance_vibrate = (CheckBox) findViewById(R.id.imgbtnadvance_vibrate);
        imgbtnadvance_wifi = (CheckBox) findViewById(R.id.imgbtnadvance_wifi);
        imgbtnadvance_bluetooth = (CheckBox) findViewById(R.id.imgbtnadvance_bluetooth);
        imgbtnadvance_Mobile_data = (CheckBox) findViewById(R.id.imgbtnadvance_Mobile_data);

        lblnetwrksetting = (TextView) findViewById(R.id.lblnetwrksetting);
        lblscreen_controlsetting = (TextView) findViewById(R.id.lblscreen_controlsetting);
        lblothersetting = (TextView) findViewById(R.id.lblothersetting);
        lblMobile_data = (TextView) findViewById(R.id.lblMobile_data);
        lblwifi = (TextView) findViewById(R.id.lblwifi);
        lblBluetooth = (TextView) findViewById(R.id.lblBluetooth);

        lblbrighness = (TextView) findViewById(R.id.lblbrighness);
        txtbrighness = (TextView) findViewById(R.id.txtbrighness);
        imgbrighnessarrow = (ImageView) findViewById(R.id.imgbrighnessarrow);

        lblStandbytime = (TextView) findViewById(R.id.lblStandbytime);
        txtstandby = (TextView) findViewById(R.id.txtstandby);
        imgStandbytimearrow = (ImageView) findViewById(R.id.imgStandbytimearrow);

        lblmute = (TextView) findViewById(R.id.lblmute);
        lblvibrate = (TextView) findViewById(R.id.lblvibrate);
        lblsynch = (TextView) findViewById(R.id.lblsynch);

        // if already saved data of setting after refresh in custome mode
        if (!(stradMode_data.equalsIgnoreCase(""))) {
            // Restores the whole mode, including checkbox states, and copies brightness and
            // standby index into fields so the labels and the OK handler use them.
            modeData = gson.fromJson(stradMode_data, ModeData.class);
            brighness = modeData.getBrightness();
            standbyindex = modeData.getStandbytime();
            Log.e("standbyindex", "" + standbyindex);
            Log.e("brighness", "" + brighness);
        }

        // if new custome mode data created
        else {
            // Writes the default 25 into the fresh ModeData so the value shown in the label is
            // also the value saved if the brightness dialog is never opened.
            modeData.setBrightness(brighness);
        }

        txtbrighness.setText(brighness + " %");
        // standbyindex must be a valid index into Constant.values, otherwise this line throws.
        txtstandby.setText(Constant.values[standbyindex]);

        // window brighness setting
        window = getWindow();
        // lp is kept so the OK handler can change this window's brightness immediately, alongside
        // the system setting.
        lp = window.getAttributes();

        wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        mgr = (AudioManager) getSystemService(AUDIO_SERVICE);

        //custome mode setting selected state

        if (modeData.isMute())
            imgbtnadvance_mute.setChecked(true);
        else
            imgbtnadvance_mute.setChecked(false);

        // Each checkbox starts from the stored flag, and the listeners below copy isChecked() back
        // into ModeData on every tap.
        if (modeData.isWifi())
            imgbtnadvance_wifi.setChecked(true);
        else
            imgbtnadvance_wifi.setChecked(false);

        if (modeData.isBluetooth()) {
            imgbtnadvance_bluetooth.setChecked(true);
        } else
            imgbtnadvance_bluetooth.setChecked(false);

        if (modeData.isSynch()) {
            imgbtnadvance_sync.setChecked(true);
        } else
            imgbtnadvance_sync.setChecked(false);

        if (modeData.isVibrate())
            imgbtnadvance_vibrate.setChecked(true);
        else

            imgbtnadvance_vibrate.setChecked(false);

        if (modeData.isMobiledata())
            imgbtnadvance_Mobile_data.setChecked(true);
        else
            imgbtnadvance_Mobile_data.setChecked(false);

        // These are click listeners rather than checked-change listeners, so only user taps update
        // ModeData; the setChecked calls above do not fire them.
        imgbtnadvance_Mobile_data.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                modeData.setMobiledata(imgbtnadvance_Mobile_data.isChecked());

            }
        });

        imgbtnadvance_bluetooth.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                modeData.setBluetooth(imgbtnadvance_bluetooth.isChecked());

            }
        });

        imgbtnadvance_wifi.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                modeData.setWifi(imgbtnadvance_wifi.isChecked());
            }
        });

        imgbtnadvance_vibrate.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                modeData.setVibrate(imgbtnadvance_vibrate.isChecked());
            }
        });
        imgbtnadvance_sync.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                modeData.setSynch(imgbtnadvance_sync.isChecked());
            }
        });
        imgbtnadvance_mute.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                modeData.setMute(imgbtnadvance_mute.isChecked());
            }
        });

        llbrighnesssetting.setOnClickListener(new OnClickListener()

        {

            @Override
            public void onClick(View v) {
                // Both sub-dialogs use request code 0; onActivityResult tells them apart by which
                // string extra, Brightness or Stand_by_time, is present in the returned intent.
                Intent intntllbrighnesssetting = new Intent(Dialog_CustomMode.this,
                        Dialog_brightness.class);
                intntllbrighnesssetting.putExtra("Brightness", "Brightness");
                startActivityForResult(intntllbrighnesssetting, 0);

            }
        });

        llstandbytime.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intntllstandbytime = new Intent(Dialog_CustomMode.this, Dialog_StandBy.class);
                intntllstandbytime.putExtra("Stand_by_time", "Stand_by_time");
                startActivityForResult(intntllstandbytime, 0);
            }
        });

        btnadvancemodeok.setOnClickListener(new OnClickListener()

        {
            private boolean flightmode_enable;

            @Override
            public void onClick(View v) {
                // Switches brightness to manual first, because the SCREEN_BRIGHTNESS value written
                // below takes effect only while automatic brightness is off.
                Settings.System.putInt(getContentResolver(),
                        Settings.System.SCREEN_BRIGHTNESS_MODE,
                        Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);

                // Mobile data, Wi-Fi and Bluetooth are only switched off here, and only when their
                // box is checked; an unchecked box leaves that radio as it is.
                if (modeData.isMobiledata()) {
                    try {
                        // turnOnDataConnection(false, ...) runs only when
                        // mobiledata_enable_disable returns true; any exception is logged and the
                        // remaining settings are still applied.
                        if (Constant.mobiledata_enable_disable(Dialog_CustomMode.this)) {
                            Constant.turnOnDataConnection(false, Dialog_CustomMode.this);
                        }
                    } catch (Exception e) {
                        Log.e("mobiledata", "" + e.toString());
                    }
                }

                // on off wifi

                if (modeData.isWifi())
                    wifiManager.setWifiEnabled(false);

                // blutooth on off

                try {

                    // A null default adapter means the device has no Bluetooth, so the user gets a
                    // toast instead; exceptions from either branch are swallowed.
                    if (mBluetoothAdapter == null) {
                        Toast.makeText(Dialog_CustomMode.this, getResources()
                                .getString(R.string.Device_does_not_support_Bluetooth),
                                Toast.LENGTH_SHORT).show();
                    }

                    else if (modeData.isBluetooth()) {
                        mBluetoothAdapter.disable();
                    }

                } catch (Exception e) {
                }

                // mute setting

                try {

                    // If both mute and vibrate are checked, the vibrate step runs second, so the
                    // ringer ends in vibrate mode; if neither is checked the ringer mode is not
                    // touched.
                    if (modeData.isMute())
                        mgr.setRingerMode(AudioManager.RINGER_MODE_SILENT);

                } catch (Exception e) {
                }

                // vibrate setting

                try {

                    if (modeData.isVibrate())
                        mgr.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);

                } catch (Exception e) {
                }

                // brighness setting

                try {

                    // get the current brightness

                    curBrightnessValue = android.provider.Settings.System.getInt(
                            getContentResolver(),
                            android.provider.Settings.System.SCREEN_BRIGHTNESS);

                    // For example 25% gives this window a screenBrightness of 0.25 and the system
                    // a value of 25*255/100 = 63 after integer division; 100% gives 1.0 and 255.
                    int percentbrighness = modeData.getBrightness();

                    lp.screenBrightness = ((float) percentbrighness) / 100;

                    window.setAttributes(lp);

                    int SysBackLightValue = (percentbrighness * 255) / 100;

                    Log.e("SysBackLightValue", "" + SysBackLightValue);

                    // set the system brightness using the brightness variable
                    // value

                    Settings.System.putInt(getContentResolver(),
                            android.provider.Settings.System.SCREEN_BRIGHTNESS,
                            SysBackLightValue);

                } catch (SettingNotFoundException e) {
                    e.printStackTrace();
                    Log.e("SettingNotFoundException", e.toString());
                    // If the current brightness cannot be read, the window and system writes after
                    // it are skipped and only a toast is shown.
                    curBrightnessValue = 0;
                    Toast.makeText(Dialog_CustomMode.this,
                            getResources().getString(R.string.Setting_Not_Found),
                            Toast.LENGTH_SHORT).show();

                }

                // Synch setting

                try {
                    // Unlike the other toggles, sync is applied both ways: an unchecked box turns
                    // master auto-sync off.
                    if (modeData.isSynch()) {
                        turnAutoSyncOn();

                    }

                    else {

                        turnAutoSyncOff();
                    }
                } catch (Exception e) {
                }

                // Stand-by time setting: the first five entries are seconds, the rest minutes
                if (standbyindex < 5)

                    newTimeoutTime = Constant.timevalues[standbyindex] * 1000;
                else
                    newTimeoutTime = Constant.timevalues[standbyindex] * 1000 * 60;

                // For example, an entry of 30 at index 2 gives 30000 ms, while the same entry at
                // index 5 gives 1800000 ms; the timeout is read before and after the write only
                // for logging.
                try {
                    screenTimeoutMillis = Settings.System.getInt(getContentResolver(),
                            Settings.System.SCREEN_OFF_TIMEOUT);
                    Log.e("newTimeoutTime", "" + newTimeoutTime);
                    Log.e("screenTimeoutMillis", "" + screenTimeoutMillis);
                    Settings.System.putInt(getContentResolver(),
                            Settings.System.SCREEN_OFF_TIMEOUT, newTimeoutTime);
                    screenTimeoutMillis = Settings.System.getInt(getContentResolver(),
                            Settings.System.SCREEN_OFF_TIMEOUT);
                    Log.e("screenTimeoutMillis", "" + screenTimeoutMillis);

                } catch (SettingNotFoundException e) {
                    e.printStackTrace();
                    Log.e("screenTimeoutMillis SettingNotFoundException ", e.toString());
                }

                // Marks the mode as a saved custom mode and clears Constant.advancebrighness
                // before storing the JSON that onCreate restores; commit writes synchronously, so
                // the data is stored before the result is returned.
                modeData.setAdvancemode(true);
                Constant.advancebrighness = false;
                String json = gson.toJson(modeData);
                editor.putString("adMode_data", json);
                editor.commit();

                // The result code is RESULT_OK for both buttons. The caller tells them apart by the
                // intent flags: 1 means applied, 0 means cancelled.
                intdata.setFlags(1);
                setResult(RESULT_OK, intdata);
                finish();
            }
        });
        btnadvancemodecancel.setOnClickListener(new OnClickListener()

        {
            @Override
            public void onClick(View v) {

                // Cancel saves nothing, so checkbox and dialog changes made in this session are
                // dropped with the in-memory ModeData.
                intdata.setFlags(0);
                setResult(RESULT_OK, intdata);
                finish();
            }
        });
    }

    /**
     * Handles both sub-dialogs: the chosen value travels in the intent flags and is used as an
     * index into Constant.values for standby and as a percentage for brightness. When a result
     * carries only one of the extras, the other branch rewrites ModeData from the current field,
     * so the earlier choice is kept. Results other than RESULT_OK change nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)

    {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK)

        {
            String Stand_by_time_Mode = data.getStringExtra("Stand_by_time");

            if (Stand_by_time_Mode != null) {
                int flagdata = data.getFlags();
                Log.e("Mode", "" + Stand_by_time_Mode);
                txtstandby.setText(Constant.values[flagdata]);
                standbyindex = flagdata;
                Log.e("flagdata", "" + flagdata);
                modeData.setStandbytime(flagdata);
            } else {
                modeData.setStandbytime(standbyindex);
            }

            String Brightness_Mode = data.getStringExtra("Brightness");
            if (Brightness_Mode != null) {
                int flagdata = data.getFlags();
                Log.e("Mode", "" + Brightness_Mode);
                txtbrighness.setText(flagdata + " %");
                brighness = flagdata;
                Log.e("flagdata", "" + flagdata);
                modeData.setBrightness(flagdata);
            } else {
                modeData.setBrightness(brighness);
            }
        }
    }

    /**
     * Both helpers change the device-wide master auto-sync switch rather than sync for a single
     * account.
     */
    private void turnAutoSyncOff() {
        ContentResolver.setMasterSyncAutomatically(false);
    }

    private void turnAutoSyncOn() {
        ContentResolver.setMasterSyncAutomatically(true);
    }

    // clean up the memory of image views
    @Override
    protected void onDestroy()

    {
        System.gc();
        Runtime.getRuntime().gc();
        super.onDestroy();

        // If the root layout is not found, findViewById returns null and unbindDrawables throws;
        // the exception is logged and destruction continues.
        try {
            // Unbind all views in the layout.
            unbindDrawables(findViewById(R.id.llbat_advaance_setting));
        } catch (Exception e) {
            Log.e("llbat_advaance_setting scren Error in onDestroy", e.toString());
        }
    }

    /**
     * Walks the view tree depth-first, clearing each background drawable's callback so it no
     * longer refers back to its view. Children are visited before removeAllViews, since removing
     * them first would leave getChildCount at 0 and skip them.
     */
    private void unbindDrawables(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup) {

            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }
}
