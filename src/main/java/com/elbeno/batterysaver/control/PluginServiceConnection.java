/*
 * Stores what the connected binder's public getService method returns, found by reflection, in the
 * public service field, and clears it on disconnect.
 */
package com.elbeno.batterysaver.control;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

public class PluginServiceConnection implements ServiceConnection {
    public Object service;
    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        try {
            // A missing method or a failed call ends in the catch and leaves service null.
            this.service = binder.getClass().getMethod("getService").invoke(binder);
        } catch (Exception e) {
            e.printStackTrace();
            this.service = null;
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        this.service = null;
    }
}
