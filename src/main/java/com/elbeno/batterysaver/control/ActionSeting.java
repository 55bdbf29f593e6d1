/*
 * Static helpers that switch Wi-Fi and Bluetooth through the system services. Each call only asks
 * for the change and ignores whether it was accepted.
 */
package com.elbeno.batterysaver.control;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.wifi.WifiManager;

/**
 * Radio switches used by the fast-charge boost.
 */
public class ActionSeting {

    public static void swwifi(Context mContext, boolean on) {
        WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        wifiManager.setWifiEnabled(on);
    }

    /**
     * Does nothing on a device without Bluetooth.
     */
    public static void swBluethooth(Context mContext, boolean on) {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            return;
        }
        // enable and disable only start the switch; the adapter changes state later.
        if (on) {
            mBluetoothAdapter.enable();
        } else {
            mBluetoothAdapter.disable();
        }
    }
}
