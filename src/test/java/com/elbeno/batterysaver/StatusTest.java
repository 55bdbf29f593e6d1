/*
 * Checks the two MainActivity pages fed by battery data, the status page (StatFragment) and the
 * battery page (BatteryFragment). It covers their texts, the time-left estimate, receiver
 * registration across pause and resume, the quick toggles and the drawn gauge. page() finds a
 * page's view among the activity's fragments, and Host.battery() supplies new levels while the
 * activity runs. Preferences written before Host.start() are what the pages read when they are
 * created.
 */
package com.elbeno.batterysaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Process;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowProcess;

/**
 * The status page and the battery page.
 */
@RunWith(RobolectricTestRunner.class)
public class StatusTest {

    /**
     * Returns the view of the first fragment of the given type; the AssertionError carries the
     * type, so a failure names the page that was not found.
     */
    static View page(MainActivity activity, Class<?> type) {
        for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(page)) {
                return page.getView();
            }
        }
        throw new AssertionError(type);
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void statusPageShowsTheBatteryAndTheServiceUpdates() {
        // Discharging for an hour, from 90 %.
        RuntimeEnvironment.getApplication().getSharedPreferences("sp_store", Context.MODE_MULTI_PROCESS).edit()
                .putInt("last_status", BatteryManager.BATTERY_STATUS_DISCHARGING)
                .putLong("last_status_cTM", System.currentTimeMillis() - 3600000)
                .putInt("last_percent", 90).commit();
        // The stored values make the page start from discharging an hour ago at 90 %; the
        // temperature reads 30.5.
        View page = page(Host.start(), StatFragment.class);
        assertEquals("30.5", text(page, R.id.tvTemp));
        // Real time passes while the test runs, so only the hours are fixed.
        assertTrue(text(page, R.id.tvTime), text(page, R.id.tvTime).matches("8h \\d\\dm left"));

        // Only the service's message 1 updates the time left.
        Host.battery(70, 0);
        // The new level reaches the page and moves the hours from 8 to 3, while the minutes still
        // depend on elapsed real time.
        assertTrue(text(page, R.id.tvTime), text(page, R.id.tvTime).matches("3h \\d\\dm left"));
    }

    /** The status page's battery receivers, registered while it is resumed. */
    private static long statusReceivers() {
        // Counts ACTION_BATTERY_CHANGED receivers whose class is declared inside StatFragment,
        // such as an anonymous or inner receiver, so receivers of other components are not
        // counted.
        return shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(Intent.ACTION_BATTERY_CHANGED))
                .stream().filter(r -> r.getClass().getEnclosingClass() == StatFragment.class).count();
    }

    @Test
    public void statusPageListensOnlyWhileResumedAndARotationKeepsTheProcess() {
        // Pausing must leave no receiver and resuming exactly one; recreating the activity, as a
        // rotation does, must not kill the process.
        ActivityController<MainActivity> main = Host.launch();
        main.pause();
        assertEquals(0, statusReceivers());
        main.resume();
        assertEquals(1, statusReceivers());
        main.recreate();
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void quickTogglesChangeTheSettingsOrOpenTheirScreens() {
        MainActivity activity = Host.start();
        View page = page(activity, StatFragment.class);
        ContentResolver resolver = activity.getContentResolver();
        WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi, Bluetooth and sync start however the test device has them, so each expected icon
        // and state is chosen from the readings taken here.
        boolean wifiOn = wifi.isWifiEnabled();
        boolean btOn = BluetoothAdapter.getDefaultAdapter().isEnabled();
        boolean syncOn = ContentResolver.getMasterSyncAutomatically();

        click(page, R.id.btnWifi, wifiOn ? R.drawable.wifi_off : R.drawable.wifi_on);
        assertEquals(!wifiOn, wifi.isWifiEnabled());
        click(page, R.id.btnBluetooth, btOn ? R.drawable.bluetooth_off : R.drawable.bluetooth_on);
        assertEquals(!btOn, BluetoothAdapter.getDefaultAdapter().isEnabled());
        click(page, R.id.btnAutoRotate, R.drawable.rotation_on);
        assertEquals(1, Settings.System.getInt(resolver, Settings.System.ACCELEROMETER_ROTATION, 0));
        // No brightness mode stored counts as automatic.
        click(page, R.id.btnBrightness, R.drawable.bright_low);
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL,
                Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, -1));
        click(page, R.id.btnSync, syncOn ? R.drawable.sync_on : R.drawable.sync_off);
        assertEquals(!syncOn, ContentResolver.getMasterSyncAutomatically());
        // The hidden mobile-data call fails here, so the icon keeps showing data off.
        click(page, R.id.btnData, R.drawable.data_off);

        // GPS and airplane change no setting themselves but start the system screens named by
        // their actions; airplane still switches its icon to airplane_on.
        page.findViewById(R.id.btnGps).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        click(page, R.id.btnAirplane, R.drawable.airplane_on);
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        page.findViewById(R.id.btnOptimization).performClick();
        assertEquals(OptimizeActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Clicks, then compares the resource id the button's new background drawable was created from.
     */
    private static void click(View page, int id, int icon) {
        View button = page.findViewById(id);
        button.performClick();
        assertEquals(icon, shadowOf(button.getBackground()).getCreatedFromResId());
    }

    /** The percent the battery page's gauge draws. */
    private static String gauge(View page) {
        // Draws the gauge on a blank canvas and takes its last drawn text as the percent label; a
        // draw with no text makes the index -1 and fails.
        Canvas canvas = new Canvas();
        page.findViewById(R.id.progressBar).draw(canvas);
        ShadowCanvas drawn = shadowOf(canvas);
        return drawn.getDrawnTextEvent(drawn.getTextHistoryCount() - 1).text;
    }

    @Test
    public void batteryPageShowsTemperatureStoresLevelAndVoltageAndFollowsTheGauge() throws InterruptedException {
        // Earlier tests' pages may still be counting on AsyncTask's shared serial executor.
        ShadowPausedAsyncTask.overrideExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // At level 82 the page writes the level and a voltage of 4200 as strings to the "level"
        // preferences.
        Host.battery(82, 0);
        MainActivity activity = Host.start();
        View page = page(activity, BatteryFragment.class);
        assertEquals("30.5", text(page, R.id.temperature));
        SharedPreferences level = activity.getSharedPreferences("level", Context.MODE_PRIVATE);
        assertEquals("82", level.getString("level", null));
        assertEquals("4200", level.getString("voltage", null));

        // Counts up to 82, then a lower level shows at once.
        Host.until(() -> gauge(page).equals("82%"));
        Host.battery(61, 0);
        assertEquals("61%", gauge(page));
    }
}
