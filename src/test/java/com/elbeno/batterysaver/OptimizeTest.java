/*
 * Checks OptimizeActivity as reached from the status page's Optimization button: its battery
 * display and progress bar, the app scan and kill, and the setting icons in the rows the scan
 * reveals. Every test gets its intent from optimizeIntent(), which clicks the real button. The
 * activity is then opened with open(), or with scanned(), which waits for the last row to become
 * visible when a test needs those rows. Icons are compared by the drawable resource they were
 * created from, and choices are made through the AlertDialog lists the icons open.
 */
package com.elbeno.batterysaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import com.elbeno.batterysaver.utils.Item;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OptimizeTest {

    /**
     * Handles shared by the tests to write and read back system settings.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final ContentResolver cr = app.getContentResolver();

    /** The intent the status page's Optimization button starts. */
    private static Intent optimizeIntent() {
        // Starts a fresh MainActivity on each call and clicks only a StatFragment's button.
        MainActivity main = Host.start();
        for (Fragment page : main.getSupportFragmentManager().getFragments()) {
            if (page instanceof StatFragment) {
                page.getView().findViewById(R.id.btnOptimization).performClick();
            }
        }
        // The intent MainActivity started; open() builds OptimizeActivity from it, so any extras
        // the button adds reach the activity.
        return shadowOf(main).getNextStartedActivity();
    }

    private static OptimizeActivity open(Intent intent) {
        return Robolectric.buildActivity(OptimizeActivity.class, intent).setup().get();
    }

    private static OptimizeActivity scanned(Intent intent) throws InterruptedException {
        OptimizeActivity a = open(intent);
        // llsilent_mode is the row the scan reveals last: it must start GONE, and the wait ends
        // once it turns VISIBLE.
        View lastRow = a.findViewById(R.id.llsilent_mode);
        assertEquals(View.GONE, lastRow.getVisibility());
        Host.until(() -> lastRow.getVisibility() == View.VISIBLE);
        return a;
    }

    private static String text(OptimizeActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int icon(View v) {
        // Robolectric records the resource a drawable was loaded from, so comparing ids checks the
        // icon without comparing pixels.
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    /** Clicks the icon, checks the preselected option, picks one and returns the setting written. */
    private int choose(View icon, int preselected, int item, String setting) {
        // Reads the most recent dialog, so the click must open one; the item click writes the
        // setting, and -1 comes back when it is absent.
        icon.performClick();
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(preselected, list.getCheckedItemPosition());
        list.performItemClick(null, item, item);
        return Settings.System.getInt(cr, setting, -1);
    }

    @Test
    public void opensWithBatteryPercentAndFillingBarAndUpCloses() throws Exception {
        // At level 37 the text reads "37%" and the battery bar's progress is 37; the separate
        // optimize bar is awaited at 100 before the up button (android.R.id.home) closes the
        // activity.
        Host.battery(37, 0);
        OptimizeActivity a = open(optimizeIntent());
        assertEquals("Optimization", ((Toolbar) a.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals("37%", text(a, R.id.txtbattery_text));
        assertEquals(37, ((ProgressBar) a.findViewById(R.id.progressBattery)).getProgress());
        ProgressBar bar = (ProgressBar) a.findViewById(R.id.pb_optimize);
        Host.until(() -> bar.getProgress() == 100);
        shadowOf(a).clickMenuItem(android.R.id.home);
        assertTrue(a.isFinishing());
    }

    @Test
    public void scanShowsWifiAndBluetoothStateAndTheButtonsSwitchThem() throws Exception {
        // Wi-Fi starts on and Bluetooth off, so each button's label shows the radio's state and
        // one click flips both the label and the radio.
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bt).setState(BluetoothAdapter.STATE_OFF);
        OptimizeActivity a = scanned(optimizeIntent());
        for (int id : new int[] {R.id.llwifi_data, R.id.llbluetooth_data, R.id.llscreen_brightness,
                R.id.llscreen_timeout}) {
            assertEquals(View.VISIBLE, a.findViewById(id).getVisibility());
        }
        assertEquals("ON", text(a, R.id.btnwifidata));
        assertEquals("OFF", text(a, R.id.btnbluetoothdata));
        a.findViewById(R.id.btnwifidata).performClick();
        a.findViewById(R.id.btnbluetoothdata).performClick();
        assertEquals("OFF", text(a, R.id.btnwifidata));
        assertFalse(wifi.isWifiEnabled());
        assertEquals("ON", text(a, R.id.btnbluetoothdata));
        assertEquals(BluetoothAdapter.STATE_ON, bt.getState());
    }

    @Test
    public void optimizeNowKillsTheAppsAndFinishCloses() throws Exception {
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // Two running processes, one of them named with a ":remote" suffix.
        shadowOf(am).setProcesses(Arrays.asList(new RunningAppProcessInfo("com.mc.batterysaver", 1, null),
                new RunningAppProcessInfo("com.other.app:remote", 2, null)));
        OptimizeActivity a = open(optimizeIntent());
        TextView button = (TextView) a.findViewById(R.id.btncancel);
        View grid = a.findViewById(R.id.gridView1);
        // The first scan ends with the button reading "Finish" and the grid hidden.
        Host.until(() -> button.getText().toString().equals("Finish"));
        assertEquals(View.GONE, grid.getVisibility());

        // Relabelling the button optimize_now and clicking it runs the kill pass, which is done
        // once the power figure starts with "0 ".
        button.setText(R.string.optimize_now);
        button.performClick();
        Host.until(() -> text(a, R.id.txtpower_consumption).startsWith("0 "));
        // getBackgroundPackage is the last name passed to killBackgroundProcesses: the process
        // name with ":remote" cut off.
        assertEquals("com.other.app", shadowOf(am).getBackgroundPackage());
        assertEquals(0, ((GridView) grid).getAdapter().getCount());
        assertEquals("Finish", button.getText().toString());
        button.performClick();
        assertTrue(a.isFinishing());
    }

    /** Each app's own size decides whether it is listed, and a failed size query does not hold the scan. */
    @Test(timeout = 20000)
    @Config(shadows = Host.PackageSizes.class)
    public void scanListsTheAppsWithASizeAndGoesOnAfterAFailedQuery() throws Exception {
        // Three installed packages, each with a green icon and a running process with pids 1 to 3;
        // the PackageSizes shadow gives com.big.app 10 and com.empty.app 0 and holds no entry for
        // com.broken.app.
        long start = System.currentTimeMillis();
        List<RunningAppProcessInfo> processes = new ArrayList<>();
        for (String name : new String[] {"com.broken.app", "com.big.app", "com.empty.app"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = name;
            shadowOf(app.getPackageManager()).installPackage(info);
            shadowOf(app.getPackageManager()).setApplicationIcon(name, new ColorDrawable(Color.GREEN));
            processes.add(new RunningAppProcessInfo(name, processes.size() + 1, null));
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(processes);
        Host.PackageSizes.sizes.clear();
        Host.PackageSizes.sizes.put("com.big.app", 10L);
        Host.PackageSizes.sizes.put("com.empty.app", 0L);
        OptimizeActivity a = open(optimizeIntent());
        GridView grid = (GridView) a.findViewById(R.id.gridView1);
        Host.until(() -> grid.getAdapter() != null);
        // The 19000 ms bound sits under the 20000 ms test timeout, so a scan stalled on the failed
        // query fails with this message rather than a bare timeout.
        assertTrue("the scan waited on a failed query", System.currentTimeMillis() - start < 19000);
        // Only the package with a non-zero size is listed; a size of 0 and no size both leave a
        // package out.
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("com.big.app", ((Item) grid.getAdapter().getItem(0)).getTitle());
    }

    @Test
    public void brightnessAndTimeoutMapToIconsAndBack() throws Exception {
        // 100 is not one of the five levels, yet it shows brightness_3 and the dialog preselects
        // index 2; 600000 ms is option 4 and shows the 10-minute icon.
        Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS, 100);
        Settings.System.putInt(cr, Settings.System.SCREEN_OFF_TIMEOUT, 600000);
        OptimizeActivity a = scanned(optimizeIntent());
        View bright = a.findViewById(R.id.imgbtnscreen_brightness);
        View timeout = a.findViewById(R.id.imgbtnscreen_timeout);
        assertEquals(R.drawable.brightness_3_36, icon(bright));
        assertEquals(R.drawable.timeout_10m_36, icon(timeout));

        int[] levels = {25, 63, 127, 191, 255};
        int[] brightIcons = {R.drawable.brightness_1_36, R.drawable.brightness_2_36,
                R.drawable.brightness_3_36, R.drawable.brightness_4_36, R.drawable.brightness_5_36};
        // checked follows the last choice, since each dialog must preselect what was written last;
        // the order 4, 0, 1, 2, 3 leaves the starting option first and then visits every option.
        int checked = 2;
        for (int item : new int[] {4, 0, 1, 2, 3}) {
            assertEquals(levels[item], choose(bright, checked, item, Settings.System.SCREEN_BRIGHTNESS));
            assertEquals(brightIcons[item], icon(bright));
            checked = item;
        }
        // Choosing the already selected option again; only its preselection at index 3 is checked.
        choose(bright, 3, 3, Settings.System.SCREEN_BRIGHTNESS);

        // The time-out options in milliseconds are 15 s, 30 s, 1, 2, 10 and 30 minutes, each with
        // its own icon.
        int[] times = {15000, 30000, 60000, 120000, 600000, 1800000};
        int[] timeIcons = {R.drawable.timeout_15s36, R.drawable.timeout_30s_36, R.drawable.timeout_1m_36,
                R.drawable.timeout_2m_36, R.drawable.timeout_10m_36, R.drawable.timeout_30m_36};
        checked = 4;
        for (int item : new int[] {5, 0, 1, 2, 3, 4}) {
            assertEquals(times[item], choose(timeout, checked, item, Settings.System.SCREEN_OFF_TIMEOUT));
            assertEquals(timeIcons[item], icon(timeout));
            checked = item;
        }
        // A duration not offered reads as the first option.
        Settings.System.putInt(cr, Settings.System.SCREEN_OFF_TIMEOUT, 45000);
        choose(timeout, 0, 0, Settings.System.SCREEN_OFF_TIMEOUT);
    }

    @Test
    public void soundIconCyclesRingerModeOrMusicVolumeOnLargeDevices() throws Exception {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        Intent intent = optimizeIntent();
        // With the default ringer the icon is sound_3, and each click steps through silent,
        // vibrate and normal.
        View sound = scanned(intent).findViewById(R.id.imgbtnsilent_mode);
        assertEquals(R.drawable.sound_3_32, icon(sound));
        int[] modes = {AudioManager.RINGER_MODE_SILENT, AudioManager.RINGER_MODE_VIBRATE,
                AudioManager.RINGER_MODE_NORMAL};
        int[] ringIcons = {R.drawable.silent_32, R.drawable.vibrate_32, R.drawable.sound_3_32};
        for (int i = 0; i < 3; i++) {
            sound.performClick();
            assertEquals(modes[i], audio.getRingerMode());
            assertEquals(ringIcons[i], icon(sound));
        }

        // With devicesize_flag 3, a fresh scan shows the music volume instead: 5 shows sound_2,
        // and the clicks set 7, 0, 2 and 4 on both the music and notification streams, each with
        // its icon.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("devicesize_flag", 3).commit();
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        // The same intent opens a second activity, which reads the flag and volume stored after
        // the first one was opened.
        View volume = scanned(intent).findViewById(R.id.imgbtnsilent_mode);
        assertEquals(R.drawable.sound_2_32, icon(volume));
        int[] levels = {7, 0, 2, 4};
        int[] volIcons = {R.drawable.sound_3_32, R.drawable.silent_32, R.drawable.sound_1_32, R.drawable.sound_2_32};
        for (int i = 0; i < 4; i++) {
            volume.performClick();
            assertEquals(levels[i], audio.getStreamVolume(AudioManager.STREAM_MUSIC));
            assertEquals(levels[i], audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
            assertEquals(volIcons[i], icon(volume));
        }
    }

    @Test
    public void cancelClosesTheScreenAndStopsTheAppScan() throws Exception {
        OptimizeActivity a = open(optimizeIntent());
        // Cancel finishes at once; after two seconds of real time and an idle the grid is still
        // VISIBLE, whereas a completed scan with nothing listed leaves it GONE.
        a.findViewById(R.id.btncancel).performClick();
        assertTrue(a.isFinishing());
        Thread.sleep(2000);
        Host.idle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.gridView1).getVisibility());
    }
}
