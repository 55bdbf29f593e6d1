package com.elbeno.batterysaver.quickcharger.fastercharger;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

/**
 * Fast-charge state and options. All but the full-battery alert live in the "charger_setting"
 * prefs file; that alert is "sp_store"'s "full_battery_alert", shared with the settings screen and
 * the battery service.
 */
public class ChargerSetting {

    private static final String PREFS = "charger_setting";
    private static final String CHARGER = "charger";
    private static final String ENABLE = "enable";
    private static final String ENABLE_SOUND = "enable_sound";
    private static final String AUTO = "auto";
    private static final String SP_STORE = "sp_store";
    private static final String FULL = "full_battery_alert";

    private static SharedPreferences prefs(Context mContext) {
        return mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Whether power is connected.
     */
    public static void saveCharger(Context mContext, boolean charger) {
        prefs(mContext).edit().putBoolean(CHARGER, charger).commit();
    }

    public static boolean readCharger(Context mContext) {
        return prefs(mContext).getBoolean(CHARGER, false);
    }

    /**
     * Whether the boost is on.
     */
    public static void saveEnable(Context mContext, boolean enable) {
        prefs(mContext).edit().putBoolean(ENABLE, enable).commit();
    }

    public static boolean readEnable(Context mContext) {
        return prefs(mContext).getBoolean(ENABLE, false);
    }

    /**
     * Whether the default notification sound plays on plug and unplug; off until chosen.
     */
    public static void saveEnableSound(Context mContext, boolean enableSound) {
        prefs(mContext).edit().putBoolean(ENABLE_SOUND, enableSound).commit();
    }

    public static boolean readEnableSound(Context mContext) {
        return prefs(mContext).getBoolean(ENABLE_SOUND, false);
    }

    public static void saveFull(Context mContext, boolean full) {
        mContext.getSharedPreferences(SP_STORE, Context.MODE_MULTI_PROCESS).edit()
                .putBoolean(FULL, full).commit();
    }

    public static boolean readFull(Context mContext) {
        return mContext.getSharedPreferences(SP_STORE, Context.MODE_MULTI_PROCESS).getBoolean(FULL, false);
    }

    /**
     * The screen brightness mode saved before the boost.
     */
    public static void saveAuto(Context mContext, int auto) {
        prefs(mContext).edit().putInt(AUTO, auto).commit();
    }

    public static int readAuto(Context mContext) {
        return prefs(mContext).getInt(AUTO, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
    }
}
