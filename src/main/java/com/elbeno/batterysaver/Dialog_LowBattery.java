/*
 * Shows a picker for the battery level that triggers the low-battery alert and stores the choice.
 * onCreate reads "low_battery_alert_values" from the "sp_store" preferences, defaulting to 10, and
 * checks the matching radio button. Tapping one of the six row layouts writes that row's value,
 * passes it to MainActivity.toggleChangeLowValues and closes the screen. Every radio is set
 * explicitly in each branch, so when the stored value is one of the six choices exactly one shows
 * as selected.
 */
package com.elbeno.batterysaver;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.RadioButton;

public class Dialog_LowBattery extends Activity implements OnClickListener {

    /**
     * Static, so the handle opened in the latest onCreate is shared by every instance;
     * MODE_MULTI_PROCESS asks the framework to reload the file if another process changed it.
     */
    private static SharedPreferences sp_store;

    /**
     * Each radio pairs with the row layout of the same suffix, and only the rows are given click
     * listeners here.
     */
    private RadioButton              radio10, radio15, radio20, radio25, radio30, radioOff;
    private LinearLayout             ll10, ll15, ll20, ll25, ll30, llOff;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_choose_low_battery_row);

        sp_store = getSharedPreferences("sp_store", MODE_MULTI_PROCESS);

        radio10 = (RadioButton) findViewById(R.id.img10);
        radio15 = (RadioButton) findViewById(R.id.img15);
        radio20 = (RadioButton) findViewById(R.id.img20);
        radio25 = (RadioButton) findViewById(R.id.img25);
        radio30 = (RadioButton) findViewById(R.id.img30);
        radioOff = (RadioButton) findViewById(R.id.imgOff);

        ll10 = (LinearLayout) findViewById(R.id.ll10);
        ll15 = (LinearLayout) findViewById(R.id.ll15);
        ll20 = (LinearLayout) findViewById(R.id.ll20);
        ll25 = (LinearLayout) findViewById(R.id.ll25);
        ll30 = (LinearLayout) findViewById(R.id.ll30);
        llOff = (LinearLayout) findViewById(R.id.llOff);

        ll10.setOnClickListener(this);
        ll15.setOnClickListener(this);
        ll20.setOnClickListener(this);
        ll25.setOnClickListener(this);
        ll30.setOnClickListener(this);
        llOff.setOnClickListener(this);

        // A stored value other than 10, 15, 20, 25, 30 or 1000 matches no branch, leaving every
        // radio in its layout default state.
        int batteryLevel = sp_store.getInt("low_battery_alert_values", 10);

	/*
         * 1000 - off; otherwise 10, 15, 20, 25, 30
         */
        if (batteryLevel == 10) {
            radio10.setChecked(true);
            radio15.setChecked(false);
            radio20.setChecked(false);
            radio25.setChecked(false);
            radio30.setChecked(false);
            radioOff.setChecked(false);
        } else if (batteryLevel == 15) {
            radio10.setChecked(false);
            radio15.setChecked(true);
            radio20.setChecked(false);
            radio25.setChecked(false);
            radio30.setChecked(false);
            radioOff.setChecked(false);
        } else if (batteryLevel == 20) {
            radio10.setChecked(false);
            radio15.setChecked(false);
            radio20.setChecked(true);
            radio25.setChecked(false);
            radio30.setChecked(false);
            radioOff.setChecked(false);
        } else if (batteryLevel == 25) {
            radio10.setChecked(false);
            radio15.setChecked(false);
            radio20.setChecked(false);
            radio25.setChecked(true);
            radio30.setChecked(false);
            radioOff.setChecked(false);
        } else if (batteryLevel == 30) {
            radio10.setChecked(false);
            radio15.setChecked(false);
            radio20.setChecked(false);
            radio25.setChecked(false);
            radio30.setChecked(true);
            radioOff.setChecked(false);
        } else if (batteryLevel == 1000) {
            radio10.setChecked(false);
            radio15.setChecked(false);
            radio20.setChecked(false);
            radio25.setChecked(false);
            radio30.setChecked(false);
            radioOff.setChecked(true);
        }

    }

    @Override
    public void onClick(View v) {
        // Each branch checks its own radio, commits the value synchronously, notifies MainActivity
        // and finishes; the branches are separate ifs, but a view equals at most one row, so only
        // one runs.
        if (v == ll10) {
            radio10.setChecked(true);
            radio15.setChecked(false);
            radio20.setChecked(false);
            radio25.setChecked(false);
            radio30.setChecked(false);
            radioOff.setChecked(false);
            sp_store.edit().putInt("low_battery_alert_values", 10).commit();
            MainActivity.toggleChangeLowValues(10);
            finish();
        }

        if (v == ll15) {
            radio10.setChecked(false);
            radio15.setChecked(true);
            radio20.setChecked(false);
            radio25.setChecked(false);
            radio30.setChecked(false);
            radioOff.setChecked(false);
            sp_store.edit().putInt("low_battery_alert_values", 15).commit();
            MainActivity.toggleChangeLowValues(15);
            finish();
        }

        if (v == ll20) {
            radio10.setChecked(false);
            radio15.setChecked(false);
            radio20.setChecked(true);
            radio25.setChecked(false);
            radio30.setChecked(false);
            radioOff.setChecked(false);
            sp_store.edit().putInt("low_battery_alert_values", 20).commit();
            MainActivity.toggleChangeLowValues(20);
            finish();
        }

        if (v == ll25) {
            // This branch notifies MainActivity before committing, then logs the stored value read
            // back from sp_store after the commit.
            MainActivity.toggleChangeLowValues(25);
            sp_store.edit().putInt("low_battery_alert_values", 25).commit();
            radio10.setChecked(false);
            radio15.setChecked(false);
            radio20.setChecked(false);
            radio25.setChecked(true);
            radio30.setChecked(false);
            radioOff.setChecked(false);
            Log.e("FLAGGGGGGGGGGGGGGGGGGGGGGGG",
                    "" + sp_store.getInt("low_battery_alert_values", 10));
            finish();
        }

        if (v == ll30) {
            radio10.setChecked(false);
            radio15.setChecked(false);
            radio20.setChecked(false);
            radio25.setChecked(false);
            radio30.setChecked(true);
            radioOff.setChecked(false);
            sp_store.edit().putInt("low_battery_alert_values", 30).commit();
            MainActivity.toggleChangeLowValues(30);
            finish();
        }

        if (v == llOff) {
            radio10.setChecked(false);
            radio15.setChecked(false);
            radio20.setChecked(false);
            radio25.setChecked(false);
            radio30.setChecked(false);
            radioOff.setChecked(true);
            // Off is stored as 1000, above every offered percentage, and the same number is passed
            // to MainActivity.
            sp_store.edit().putInt("low_battery_alert_values", 1000).commit();
            MainActivity.toggleChangeLowValues(1000);
            finish();
        }
    }
}
