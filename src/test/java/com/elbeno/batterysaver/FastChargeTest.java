/*
 * Drives the fast-charge page of MainActivity: its labels and battery picture follow
 * Host.battery's sticky broadcasts, and clicks on its wheel start and stop a boost. The AsyncTask
 * executor is replaced, so background work is only queued in background, and a test can unplug or
 * leave the screen before any of it runs. runBoost then runs that queue and steps the main looper
 * one task at a time until the start label reads a given text. filled draws the wheel onto a fresh
 * Canvas and reads the sweep of the last arc drawn. Values are read off shadows: the resource each
 * picture came from, the wifi and bluetooth state, system brightness settings and killed
 * background packages.
 */
package com.elbeno.batterysaver;

import static android.os.BatteryManager.BATTERY_PLUGGED_AC;
import static android.os.BatteryManager.BATTERY_PLUGGED_USB;
import static android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE;
import static android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
import static android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Canvas;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.elbeno.batterysaver.quickcharger.fastercharger.ChargerSetting;
import com.elbeno.batterysaver.quickcharger.fastercharger.ManagerDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FastChargeTest {

    /** AsyncTask background parts (the boost's among them), held so a test can unplug before they run. */
    private final List<Runnable> background = new ArrayList<>();

    @Before
    public void deviceWithSoundAndHeldBackground() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // Each execute adds its runnable to the list instead of running it.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
    }

    /** Runs the held background parts on their own threads, one after another. */
    private void runBackground() throws InterruptedException {
        for (Runnable task : background) {
            // Each part runs off the main thread and is joined before the next one starts, so the
            // parts run one at a time in the order they were queued.
            Thread thread = new Thread(task);
            thread.start();
            thread.join();
        }
        // Cleared, so a later call does not run the same parts again.
        background.clear();
    }

    /** Runs the held background parts, then the main thread's part until the label reads label. */
    private void runBoost(View page, String label) throws InterruptedException {
        runBackground();
        // Runs single tasks rather than idling, so the loop can stop at a passing label such as
        // "Optimizations..." before later tasks replace it. It gives up after 2000 tasks.
        for (int i = 0; i < 2000 && !label.equals(text(page, R.id.startCharging)); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    private static View page(MainActivity activity) {
        // Looks for the fast-charge fragment among all of the activity's fragments and fails the
        // test when none is present.
        for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
            if (page instanceof FragmentFastCharge) {
                return page.getView();
            }
        }
        throw new AssertionError("no fast-charge page");
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static int picture(View page) {
        // The drawable resource the battery image's background was created from.
        return shadowOf(((ImageView) page.findViewById(R.id.batteryimage)).getBackground()).getCreatedFromResId();
    }

    /** The degrees of ring the wheel draws filled. */
    private static float filled(View page) {
        Canvas canvas = new Canvas();
        page.findViewById(R.id.progressBarTwo).draw(canvas);
        ShadowCanvas drawn = shadowOf(canvas);
        // The last arc in the canvas's paint history.
        return drawn.getDrawnArc(drawn.getArcPaintHistoryCount() - 1).sweepAngle;
    }

    @Test
    public void pageShowsTheBatteryBroadcast() {
        // Host.battery sends 4200 mV and 305 tenths of a degree, shown as "4.2V" and "30.5 C".
        // Level 87 falls in the 84–96 band, which uses battery7.
        Host.battery(87, BATTERY_PLUGGED_USB);
        View page = page(Host.start());
        assertEquals("Charge Mode: USB", text(page, R.id.chargeMode));
        assertEquals("87%", text(page, R.id.batteryLevel));
        assertEquals("4.2V", text(page, R.id.tvvoltage));
        assertEquals("30.5 C", text(page, R.id.tvtemprature));
        assertEquals("Good", text(page, R.id.tvcondition));
        assertEquals("START", text(page, R.id.startCharging));
        assertEquals(R.drawable.battery7, picture(page));
        // The same level with AC and then with nothing plugged in changes only the mode label.
        Host.battery(87, BATTERY_PLUGGED_AC);
        assertEquals("Charge Mode: AC", text(page, R.id.chargeMode));
        Host.battery(87, 0);
        assertEquals("Charge Mode: Not Charging", text(page, R.id.chargeMode));
    }

    @Test
    public void wheelAsksForTheChargerThenBoostsAndStopRestoresBrightness() throws Exception {
        MainActivity activity = Host.start();
        View page = page(activity);
        View wheel = page.findViewById(R.id.progressBarTwo);
        // The first click comes while unplugged (Host's 80 % default), so it shows the connect
        // dialog. OK closes it and leaves the boost off.
        wheel.performClick();
        Dialog connect = ShadowDialog.getLatestDialog();
        assertTrue(connect.isShowing());
        connect.findViewById(R.id.btnOK).performClick();
        assertFalse(connect.isShowing());
        assertFalse(ChargerSetting.readEnable(activity));

        ContentResolver settings = activity.getContentResolver();
        // Sets up what the boost changes: manual brightness, wifi and bluetooth on, and one other
        // installed package.
        Settings.System.putInt(settings, SCREEN_BRIGHTNESS_MODE, SCREEN_BRIGHTNESS_MODE_MANUAL);
        WifiManager wifi = activity.getSystemService(WifiManager.class);
        wifi.setWifiEnabled(true);
        BluetoothAdapter.getDefaultAdapter().enable();
        PackageInfo other = new PackageInfo();
        other.packageName = "com.other.app";
        shadowOf(activity.getPackageManager()).installPackage(other);
        // Once plugged into AC, a click starts the animation. By "Optimizations..." wifi and
        // bluetooth are off, brightness is automatic, and the other package's background processes
        // have been killed.
        Host.battery(80, BATTERY_PLUGGED_AC);
        wheel.performClick();
        assertEquals(R.drawable.battery_animation, picture(page));
        runBoost(page, "Optimizations...");
        assertFalse(wifi.isWifiEnabled());
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertEquals(SCREEN_BRIGHTNESS_MODE_AUTOMATIC, Settings.System.getInt(settings, SCREEN_BRIGHTNESS_MODE));
        assertEquals("com.other.app",
                shadowOf(activity.getSystemService(ActivityManager.class)).getBackgroundPackage());
        // Running the remaining main-thread tasks reaches "STOP" with the wheel filled to at least
        // a full circle.
        Host.idle();
        assertEquals("STOP", text(page, R.id.startCharging));
        assertTrue(filled(page) >= 360);

        // A second click stops the boost: the wheel is empty, the manual mode saved at the start
        // is back, and the enable flag is cleared.
        wheel.performClick();
        assertEquals("START", text(page, R.id.startCharging));
        assertEquals(0, filled(page), 0);
        assertEquals(SCREEN_BRIGHTNESS_MODE_MANUAL, Settings.System.getInt(settings, SCREEN_BRIGHTNESS_MODE));
        assertFalse(ChargerSetting.readEnable(activity));
    }

    @Test
    public void unplugMidRunEndsOnStartAndTheWheelCanRunAgain() throws Exception {
        Host.battery(50, BATTERY_PLUGGED_AC);
        MainActivity activity = Host.start();
        View page = page(activity);
        WifiManager wifi = activity.getSystemService(WifiManager.class);
        wifi.setWifiEnabled(true);
        page.findViewById(R.id.progressBarTwo).performClick();
        // Unplugs after the click but before any background part runs. The run then ends on
        // "START" with an empty wheel and the battery4 picture for 50 % (band 45–57), and wifi is
        // left on.
        Host.battery(50, 0);
        runBoost(page, "START");
        assertEquals("START", text(page, R.id.startCharging));
        assertEquals(0, filled(page), 0);
        assertEquals(R.drawable.battery4, picture(page));
        assertFalse(ChargerSetting.readEnable(activity));
        assertTrue(wifi.isWifiEnabled());

        // After plugging in again, a new click enables the boost and starts the animation.
        Host.battery(50, BATTERY_PLUGGED_AC);
        page.findViewById(R.id.progressBarTwo).performClick();
        assertTrue(ChargerSetting.readEnable(activity));
        assertEquals(R.drawable.battery_animation, picture(page));
    }

    @Test
    public void leavingTheScreenMidRunEndsTheRunAndKeepsTheBoostOn() throws Exception {
        Host.battery(50, BATTERY_PLUGGED_AC);
        ActivityController<MainActivity> main = Host.launch();
        page(main.get()).findViewById(R.id.progressBarTwo).performClick();
        // Destroys the activity before the queued parts run; once they and the main looper have
        // run, the enable flag is still set.
        main.pause().stop().destroy();
        runBackground();
        Host.idle();
        assertTrue(ChargerSetting.readEnable(main.get()));
    }

    @Test
    public void chargerSettingsStartFromTheStoredValuesAndOkStoresThem() {
        MainActivity activity = Host.start();
        // Stores sound on before the dialog opens, so the boxes must reflect stored values: sound
        // checked, full unchecked.
        ChargerSetting.saveEnableSound(activity, true);
        shadowOf(activity).clickMenuItem(R.id.action_charger);
        Dialog dialog = ShadowDialog.getLatestDialog();
        CheckBox sound = dialog.findViewById(R.id.checkBox1);
        CheckBox full = dialog.findViewById(R.id.checkBox2);
        assertTrue(sound.isChecked());
        assertFalse(full.isChecked());
        sound.performClick();
        full.performClick();
        // Clicking the boxes stores nothing; only OK writes sound off and the full reminder on.
        assertTrue(ChargerSetting.readEnableSound(activity));
        dialog.findViewById(R.id.btnOK).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(ChargerSetting.readEnableSound(activity));
        assertTrue(MainActivity.sp_store.getBoolean("full_battery_alert", false));
    }

    @Test
    public void optimizeDoneClosesOnOk() {
        ManagerDialog.OptimizeDone(Host.start());
        Dialog done = ShadowDialog.getLatestDialog();
        assertTrue(done.isShowing());
        done.findViewById(R.id.btnOK).performClick();
        assertFalse(done.isShowing());
    }

    @Test
    public void healthNames() {
        View page = page(Host.start());
        // Reuses the returned intent, changing one extra and resending it from the page's context.
        // COLD is shown as "Unknown".
        Intent battery = Host.battery(50, 0);
        int[] codes = {BatteryManager.BATTERY_HEALTH_DEAD, BatteryManager.BATTERY_HEALTH_GOOD,
                BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE, BatteryManager.BATTERY_HEALTH_OVERHEAT,
                BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE, BatteryManager.BATTERY_HEALTH_COLD};
        String[] names = {"Dead", "Good", "Over Voltage", "Overheat", "Failure", "Unknown"};
        for (int i = 0; i < codes.length; i++) {
            battery.putExtra(BatteryManager.EXTRA_HEALTH, codes[i]);
            page.getContext().sendStickyBroadcast(battery);
            Host.idle();
            assertEquals(names[i], text(page, R.id.tvcondition));
        }
    }

    @Test
    public void levelPictureBands() {
        View page = page(Host.start());
        Intent battery = Host.battery(50, 0);
        int[] pictures = {R.drawable.battery0, R.drawable.battery1, R.drawable.battery2, R.drawable.battery3,
                R.drawable.battery4, R.drawable.battery5, R.drawable.battery6, R.drawable.battery7,
                R.drawable.battery8};
        // lowest[band] is the first level of each band and the next entry minus one is its last,
        // so band 1 covers 6–18 and band 8 covers 97–100. Both ends of every band are checked.
        int[] lowest = {0, 6, 19, 32, 45, 58, 71, 84, 97, 101};
        for (int band = 0; band < pictures.length; band++) {
            for (int level : new int[] {lowest[band], lowest[band + 1] - 1}) {
                battery.putExtra(BatteryManager.EXTRA_LEVEL, level);
                page.getContext().sendStickyBroadcast(battery);
                Host.idle();
                assertEquals("level " + level, pictures[band], picture(page));
            }
        }
        // A broadcast with no level extra shows battery8.
        battery.removeExtra(BatteryManager.EXTRA_LEVEL);
        page.getContext().sendStickyBroadcast(battery);
        Host.idle();
        assertEquals(R.drawable.battery8, picture(page));
    }
}
