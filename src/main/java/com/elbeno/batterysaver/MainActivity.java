/*
 * Hosts four swipeable pages and the toolbar menu, and exposes static toggles that other screens
 * call. Each toggle writes the shared "sp_store" prefs and then has the status page send message 4
 * to BatteryService, which rereads its settings. The toggles need onCreate to have set sp_store
 * and the pager to have built page 0, because statFragment is only assigned in getItem. Str turns
 * a BatteryInfo into the texts used by the status page and by the service's notification.
 */
package com.elbeno.batterysaver;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.elbeno.batterysaver.control.BatteryInfo;
import com.elbeno.batterysaver.quickcharger.fastercharger.ManagerDialog;

/**
 * The start: a ViewPager with the status, battery, modes and fast-charge pages. The static
 * toggles let the settings screens change "sp_store" and tell BatteryService (message 4).
 */
public class MainActivity extends ActionBarActivity {

    /**
     * Static so the static toggles can reach it; it stays null until onCreate runs.
     */
    public static SharedPreferences sp_store;
    /**
     * Assigned only when the adapter creates page 0, and dereferenced by every toggle, so calling
     * a toggle before the status page exists throws NullPointerException.
     */
    private static StatFragment statFragment;

    public Context context;
    public Str str;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        context = getApplicationContext();
        str = new Str();
        // This is the same file and mode that BatteryService and ChargerSetting open, so all three
        // read and write one set of keys.
        sp_store = getSharedPreferences("sp_store", Context.MODE_MULTI_PROCESS);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // FragmentPagerAdapter keeps its pages: StatFragment and BatteryFragment end the process
        // when the activity finishes.
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        // Four pages with a limit of 3 keeps every page alive at once, so no page is destroyed and
        // recreated while swiping.
        pager.setOffscreenPageLimit(3);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            private final String[] titles = {"Status", "Battery", "Modes", "Fast charge"};

            @Override
            public Fragment getItem(int position) {
                switch (position) {
                case 0:
                    statFragment = new StatFragment();
                    return statFragment;
                case 1:
                    return new BatteryFragment();
                case 2:
                    return new FragmentSaveMode();
                default:
                    return new FragmentFastCharge();
                }
            }

            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // titles has four entries, matching getCount, so position stays within 0 to 3.
                return titles[position];
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_settings) {
            // ActivitySettings starts its checkboxes from these extras, with the same defaults.
            Intent i = new Intent(this, ActivitySettings.class);
            i.putExtra("flagNoti", sp_store.getBoolean("show_notification", true));
            i.putExtra("flagCharge", sp_store.getBoolean("Start_App_on_Charging", true));
            i.putExtra("flagFull", sp_store.getBoolean("full_battery_alert", false));
            startActivity(i);
            return true;
        }
        if (item.getItemId() == R.id.action_charger) {
            ManagerDialog.DialogSetting(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public static void toggleShowNotification() {
        statFragment.toggleShowNotification();
    }

    /**
     * The default true matches the one in BatteryService.readSettings, so the first toggle on an
     * empty store turns the option off.
     */
    public static void toggleShowBatterCharge() {
        toggle("Start_App_on_Charging", true);
    }

    public static void toggleShowFullAlert() {
        toggle("full_battery_alert", false);
    }

    /**
     * The value is stored as given; BatteryService treats 1000 as off.
     */
    public static void toggleChangeLowValues(int value) {
        sp_store.edit().putInt("low_battery_alert_values", value).commit();
        statFragment.sendServiceMessage(4);
    }

    /**
     * commit writes synchronously, so the new value is already in the file when message 4 makes
     * the service reread it.
     */
    private static void toggle(String key, boolean defValue) {
        sp_store.edit().putBoolean(key, !sp_store.getBoolean(key, defValue)).commit();
        statFragment.sendServiceMessage(4);
    }

    /**
     * Texts for the status page and the status notification.
     */
    public static class Str {
        /** Indexed by BatteryManager's status codes 0 to 5. */
        public final String[] statuses = {"Unknown", "Unknown", "Charging", "Discharging", "Not charging", "Full"};

        /**
         * Time to full while charging, time to empty otherwise, from how fast the percent moved
         * since the status began.
         */
        public String timeRemaining(BatteryInfo info) {
            // Only BATTERY_STATUS_CHARGING counts as charging; Full, Discharging and the rest are
            // all treated as draining.
            boolean charging = info.status == BatteryManager.BATTERY_STATUS_CHARGING;
            // Percent points gained while charging or lost while draining since the status began;
            // charging from 40 to 50 gives 10.
            int moved = charging ? info.percent - info.last_percent : info.last_percent - info.percent;
            long elapsed = System.currentTimeMillis() - info.last_status_cTM;
            // With no movement or no elapsed time, the division below would fail or mean nothing,
            // so a placeholder is shown instead.
            if (moved <= 0 || elapsed <= 0) {
                return "Calculating";
            }
            // Milliseconds per point times the points left, in minutes; the multiplication runs
            // first in long arithmetic. Example: charging at 50 % after 10 points in 1,200,000 ms
            // gives 1,200,000 × 50 / 10 / 60000 = 100 minutes, shown as "1h 40m to full".
            long minutes = elapsed * (charging ? 100 - info.percent : info.percent) / moved / 60000;
            return String.format("%dh %02dm %s", minutes / 60, minutes % 60, charging ? "to full" : "left");
        }
    }
}
