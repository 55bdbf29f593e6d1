package com.elbeno.batterysaver;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.ApplicationPackageManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageStats;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Looper;

import com.elbeno.batterysaver.control.BatteryService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowAudioManager;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The host's part, which Android does for the app and Robolectric does not: the device's battery,
 * creating the service that the app starts and binds, and (as shadows a test names) a device
 * without do-not-disturb access and one whose package size answers come on a binder thread.
 */
public final class Host {
    private Host() {
    }

    /** The device's sticky battery broadcast; status charging when plugged, else discharging. */
    public static Intent battery(int level, int plugged) {
        Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED);
        intent.putExtra(BatteryManager.EXTRA_LEVEL, level);
        intent.putExtra(BatteryManager.EXTRA_SCALE, 100);
        intent.putExtra(BatteryManager.EXTRA_STATUS, plugged != 0
                ? BatteryManager.BATTERY_STATUS_CHARGING : BatteryManager.BATTERY_STATUS_DISCHARGING);
        intent.putExtra(BatteryManager.EXTRA_PLUGGED, plugged);
        intent.putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD);
        intent.putExtra(BatteryManager.EXTRA_TEMPERATURE, 305);
        intent.putExtra(BatteryManager.EXTRA_VOLTAGE, 4200);
        RuntimeEnvironment.getApplication().sendStickyBroadcast(intent);
        idle();
        return intent;
    }

    /** Creates BatteryService and hands its binder to the app's bindService. */
    public static BatteryService service() {
        Application app = RuntimeEnvironment.getApplication();
        BatteryService service = Robolectric.buildService(BatteryService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BatteryService.class),
                service.onBind(new Intent(app, BatteryService.class)));
        return service;
    }

    /** The launcher activity, shown, with a battery (80 % unplugged unless one was sent) and the service. */
    public static MainActivity start() {
        return launch().get();
    }

    /** As start, but its controller, for a test that pauses, destroys or recreates the activity. */
    public static ActivityController<MainActivity> launch() {
        if (RuntimeEnvironment.getApplication().registerReceiver(null,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED)) == null) {
            battery(80, 0);
        }
        service();
        ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return activity;
    }

    /** Real threads that post to the main looper: idle it until done (at most 15 s). */
    public static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A device where the app has no do-not-disturb access: silencing the ringer is refused. */
    @Implements(AudioManager.class)
    public static class NoDoNotDisturbAccess extends ShadowAudioManager {
        @Implementation
        @Override
        protected void setRingerMode(int mode) {
            if (mode == AudioManager.RINGER_MODE_SILENT) {
                throw new SecurityException("Not allowed to change Do Not Disturb state");
            }
            super.setRingerMode(mode);
        }
    }

    /**
     * The device's package size query, answered later on another thread, as its binder does
     * (Robolectric answers on the main looper). A package with no entry in sizes makes it throw.
     */
    @Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
    public static class PackageSizes extends ShadowApplicationPackageManager {
        public static final Map<String, Long> sizes = new HashMap<>();

        @Implementation
        protected void getPackageSizeInfoAsUser(String name, int userId, IPackageStatsObserver observer) {
            Long size = sizes.get(name);
            if (size == null) {
                throw new UnsupportedOperationException(name);
            }
            new Thread(() -> {
                PackageStats stats = new PackageStats(name);
                stats.codeSize = size;
                try {
                    Thread.sleep(100);
                    observer.onGetStatsCompleted(stats, true);
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }).start();
        }
    }
}
