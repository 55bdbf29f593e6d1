package com.elbeno.batterysaver.control;

import android.content.Intent;
import android.os.BatteryManager;

/**
 * Reads the temperature and voltage of an ACTION_BATTERY_CHANGED intent for display.
 */
public class GetBatteryInfo {
    private final Intent intent;

    public GetBatteryInfo(Intent intent) {
        this.intent = intent;
    }

    /**
     * Degrees Celsius; the extra is in tenths of a degree, so 305 gives 30.5.
     */
    public float getBatteryTempreture() {
        return intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10f;
    }

    /**
     * Millivolts, as text.
     */
    public String getBatteryVoltage() {
        return "" + intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
    }
}
