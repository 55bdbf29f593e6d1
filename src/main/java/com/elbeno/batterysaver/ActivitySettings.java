/*
 * Settings screen with four tappable rows: status notification, start app on charging, full
 * battery alert and low battery threshold. Intent extras seed three flags and their checkboxes. A
 * tap on one of the first three rows flips its flag, calls the matching static toggle on
 * MainActivity, commits the new value to the shared "sp_store" preferences and updates the
 * checkbox. The low battery row opens Dialog_LowBattery instead, and onResume rereads the stored
 * threshold each time this screen comes back to the front. onDestroy writes every flag and the
 * threshold again.
 */
package com.elbeno.batterysaver;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ActivitySettings extends ActionBarActivity implements View.OnClickListener {

    private LinearLayout llBatteryNotification,llStartApp,llfull,llLow;
    private CheckBox cbNoti,cbStartApp,cbFull;
    private boolean battery_Status_Notificationflag ,start_App_on_Chargingflag,
             battery_full_alert_flag,battery_low_alert_flag;
    static AlertDialog dialogLow;

    /**
     * Static, so every instance shares one reference; each onCreate assigns it again before any
     * click or resume can use it.
     */
    private static SharedPreferences sp_store;
    private TextView txtStatus;
    /**
     * Holds the threshold last read in onResume, which onDestroy writes back.
     */
    private int batteryLevel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        llBatteryNotification = (LinearLayout) findViewById(R.id.llNotification);
        llStartApp= (LinearLayout) findViewById(R.id.llStartApp);
        llfull= (LinearLayout) findViewById(R.id.llFull);
        llLow= (LinearLayout) findViewById(R.id.llLow);


        cbNoti= (CheckBox) findViewById(R.id.cbNotificationStatus);
        cbStartApp= (CheckBox) findViewById(R.id.cbStartApp);

        llBatteryNotification.setOnClickListener(this);
        llStartApp.setOnClickListener(this);
        llfull.setOnClickListener(this);
        llLow.setOnClickListener(this);

        cbFull= (CheckBox) findViewById(R.id.cbFullReminder);
        txtStatus = (TextView) findViewById(R.id.txtStatusLow);

        // MODE_MULTI_PROCESS asks the framework to reload the file when another process has
        // changed it.
        sp_store = getSharedPreferences("sp_store", Context.MODE_MULTI_PROCESS);

        // When an extra is absent, the notification and start-on-charging flags default to on and
        // the full alert defaults to off. No extra is read for the low battery alert; its text
        // comes from onResume.
        battery_Status_Notificationflag=getIntent().getBooleanExtra("flagNoti",true);
         start_App_on_Chargingflag =getIntent().getBooleanExtra("flagCharge",true);
         battery_full_alert_flag=getIntent().getBooleanExtra("flagFull",false);


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The checkboxes start from the intent values, not from what is stored in sp_store.
        cbNoti.setChecked(battery_Status_Notificationflag);
        cbStartApp.setChecked(start_App_on_Chargingflag);
        cbFull.setChecked(battery_full_alert_flag);
    }

    @Override
    public void onClick(View v) {

        // v is a single view, so at most one of these four identity checks matches a click.
        if (v== llBatteryNotification){
            // Both branches call the toggle exactly once, so every tap flips MainActivity's state
            // and the local flag together. For example, with the flag true the tap calls the
            // toggle, stores false and clears the checkbox.
            if (battery_Status_Notificationflag){
                MainActivity.toggleShowNotification();
                battery_Status_Notificationflag=false;
                // commit() writes synchronously before returning, so the new value is on disk
                // before the checkbox changes.
                sp_store.edit().putBoolean("show_notification", battery_Status_Notificationflag).commit();
                cbNoti.setChecked(false);
            }
            else{
                MainActivity.toggleShowNotification();
                battery_Status_Notificationflag=true;
                sp_store.edit().putBoolean("show_notification", battery_Status_Notificationflag).commit();
                cbNoti.setChecked(true);
            }
        }
        if (v== llStartApp){
            if (start_App_on_Chargingflag){
                MainActivity.toggleShowBatterCharge();
                start_App_on_Chargingflag=false;
                sp_store.edit().putBoolean("Start_App_on_Charging", start_App_on_Chargingflag).commit();
                cbStartApp.setChecked(false);
            }
            else{
                MainActivity.toggleShowBatterCharge();
                start_App_on_Chargingflag=true;
                sp_store.edit().putBoolean("Start_App_on_Charging", start_App_on_Chargingflag).commit();
                cbStartApp.setChecked(true);
            }
        }
        if (v== llfull){
            if (battery_full_alert_flag){
                MainActivity.toggleShowFullAlert();
                battery_full_alert_flag=false;
                sp_store.edit().putBoolean("full_battery_alert", battery_full_alert_flag).commit();
                cbFull.setChecked(false);
            }
            else{
                MainActivity.toggleShowFullAlert();
                battery_full_alert_flag=true;
                sp_store.edit().putBoolean("full_battery_alert", battery_full_alert_flag).commit();
                cbFull.setChecked(true);
            }
        }
        // This row changes nothing here; the value shown is refreshed by onResume when this screen
        // returns.
        if (v == llLow){
            Intent i = new Intent(ActivitySettings.this, Dialog_LowBattery.class);
            startActivity(i);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // With no stored value the default of 10 applies, and the label reads "10 %".
        batteryLevel = sp_store.getInt("low_battery_alert_values", 10);
        // 1000 marks the low battery alert as switched off
        if (batteryLevel==1000) {
            txtStatus.setText("OFF");
        }
        else{
            txtStatus.setText(batteryLevel + " %");
        }
    }

    @Override
    protected void onDestroy() {
        // One editor: each edit() call starts a new one, whose puts another commit would not see.
        SharedPreferences.Editor editor = sp_store.edit();
        editor.putBoolean("show_notification", battery_Status_Notificationflag);
        editor.putBoolean("Start_App_on_Charging", start_App_on_Chargingflag);
        editor.putBoolean("full_battery_alert", battery_full_alert_flag);
        editor.putBoolean("low_battery_alert", battery_low_alert_flag);
        editor.commit();

        // The editor can still be used after its commit; this second commit writes the threshold
        // last read in onResume.
        editor.putInt("low_battery_alert_values", batteryLevel);
        editor.commit();
        Log.e("FLAGGGGGGGGGGGGGGGGGGGGGGGG",batteryLevel+"");
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar's home button does anything (it closes the screen), yet true is
        // returned for every item, so all selections count as handled.
        if (item != null && item.getItemId() == android.R.id.home) {
               finish();
        }

        return true;
    }


}
