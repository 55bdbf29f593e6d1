/*
 * Battery state filled in two steps and passed between the service and its clients as a Bundle.
 * load(Intent) must run before load(SharedPreferences), because the history falls back to the
 * status and percent just read. toBundle and loadBundle use the same eleven keys, so a field added
 * to one must be added to the other.
 */
package com.elbeno.batterysaver.control;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Bundle;

/**
 * Battery state read from an ACTION_BATTERY_CHANGED intent, plus the status history that
 * BatteryService keeps in "sp_store": the status last seen, when it began and the percent then.
 */
public class BatteryInfo {
    /**
     * Raw extras: level counts out of scale, temperature is in tenths of a degree, voltage in
     * millivolts.
     */
    public int level, scale, status, plugged, health, temperature, voltage;
    public int percent;
    /**
     * The status last seen, the percent when it began and, in last_status_cTM, the wall-clock
     * milliseconds when it began.
     */
    public int last_status, last_percent;
    public long last_status_cTM;

    public void load(Intent intent) {
        level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        // A missing scale defaults to 100, so level is then read as a percent.
        scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
        plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
        health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);
        temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
        voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
        // Integer division truncates: level 57 of scale 200 gives 28; a scale of 0 or less gives 0
        // instead of dividing by zero.
        percent = scale > 0 ? level * 100 / scale : 0;
    }

    public void load(SharedPreferences sp_store) {
        // With no stored history the fallbacks are the current reading and now, so elapsed time is
        // about zero and Str.timeRemaining reports "Calculating".
        last_status = sp_store.getInt("last_status", status);
        last_status_cTM = sp_store.getLong("last_status_cTM", System.currentTimeMillis());
        last_percent = sp_store.getInt("last_percent", percent);
    }

    public void loadBundle(Bundle bundle) {
        // A key missing from the bundle reads as 0.
        level = bundle.getInt("level");
        scale = bundle.getInt("scale");
        status = bundle.getInt("status");
        plugged = bundle.getInt("plugged");
        health = bundle.getInt("health");
        temperature = bundle.getInt("temperature");
        voltage = bundle.getInt("voltage");
        percent = bundle.getInt("percent");
        last_status = bundle.getInt("last_status");
        last_percent = bundle.getInt("last_percent");
        last_status_cTM = bundle.getLong("last_status_cTM");
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt("level", level);
        bundle.putInt("scale", scale);
        bundle.putInt("status", status);
        bundle.putInt("plugged", plugged);
        bundle.putInt("health", health);
        bundle.putInt("temperature", temperature);
        bundle.putInt("voltage", voltage);
        bundle.putInt("percent", percent);
        bundle.putInt("last_status", last_status);
        bundle.putInt("last_percent", last_percent);
        bundle.putLong("last_status_cTM", last_status_cTM);
        return bundle;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getScale() {
        return scale;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }
}
