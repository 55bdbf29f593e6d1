/*
 * Drives the modes page of MainActivity under Robolectric and checks what each mode dialog writes
 * to system settings, the ringer, Wi-Fi, Bluetooth, master sync and the "mode" preference.
 * device() first puts every affected setting in a known state, then page tests open the page with
 * Host.start(), click a row and build the dialog from the intent the page started for a result.
 * They click a button and feed the dialog's result back through answer(), then read the page's
 * check boxes through marks(). The stored "mode" values 1, 2, 3 and 4 stand for super saving,
 * sleep, custom and normal, the same order marks() reads. Other tests build a dialog directly from
 * an Intent carrying a "Mode" extra, without the page.
 */
package com.elbeno.batterysaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings.System;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.elbeno.batterysaver.utils.Constant;
import com.elbeno.batterysaver.utils.ModeData;
import com.elbeno.batterysaver.view.Seekbar;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The modes page: its four dialogs and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class ModesTest {
    /**
     * Handles on the test application's settings, default preferences and services; the assertions
     * read each dialog's effects back through them.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final ContentResolver cr = app.getContentResolver();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
    private final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    private final BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
    /**
     * Set by each page test through Host.start(); page() and marks() read its fragments, so they
     * can only be called after it is set.
     */
    private MainActivity main;

    /** A device with everything on: 200 of 255 automatic brightness, 10 min time-out. */
    @Before
    public void device() {
        // Every value the modes change starts in a non-saving state, so an assertion after OK
        // passes only if the dialog changed it, and an assertion after cancel shows it was left
        // alone.
        System.putInt(cr, System.SCREEN_BRIGHTNESS, 200);
        System.putInt(cr, System.SCREEN_BRIGHTNESS_MODE, System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        System.putInt(cr, System.SCREEN_OFF_TIMEOUT, 600000);
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        wifi.setWifiEnabled(true);
        bt.enable();
        ContentResolver.setMasterSyncAutomatically(true);
    }

    /**
     * Returns -1 for an absent or non-numeric setting, which
     * missingBrightnessSettingLeavesBrightnessAlone relies on after storing null.
     */
    private int sys(String key) {
        return System.getInt(cr, key, -1);
    }

    /**
     * Looks up the view on the first FragmentSaveMode among the activity's fragments; throwing an
     * AssertionError rather than returning null makes a page that is not there fail the test at
     * once.
     */
    private View page(int id) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof FragmentSaveMode) {
                return f.getView().findViewById(id);
            }
        }
        throw new AssertionError("no modes page");
    }

    /** Checked marks of the page: super saving, sleep, custom, normal. */
    private String marks() {
        // Builds four characters, one "1" or "0" per check box in that order, so "0010" means only
        // custom is checked.
        String s = "";
        for (int id : new int[] { R.id.imgpowersave, R.id.imgsleepmode, R.id.imgadvance, R.id.imgNormalMode }) {
            s += ((CheckBox) page(id)).isChecked() ? "1" : "0";
        }
        return s;
    }

    /**
     * Takes the request from the started-for-result queue, so the dialog is built from exactly
     * what the page sent, extras included.
     */
    private static Intent started(Activity a) {
        return shadowOf(a).getNextStartedActivityForResult().intent;
    }

    /**
     * setup() takes the activity through create, start and resume, so its views and click
     * listeners exist before the test touches them.
     */
    private static <T extends Activity> T build(Class<T> c, Intent intent) {
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    /** Clicks a row of the page, clicks a button of the dialog it opens and hands the answer back. */
    private Activity runMode(int row, Class<? extends Activity> dialog, int button) {
        // The order matters: the dialog can only be built after the row click has queued its
        // intent, and the result can only be delivered after the button has finished the dialog.
        page(row).performClick();
        Intent request = started(main);
        Activity d = build(dialog, request);
        d.findViewById(button).performClick();
        answer(main, request, d);
        return d;
    }

    /**
     * Fails if the clicked button did not finish the dialog, then delivers the dialog's result
     * code and data to the page as the answer to the original request.
     */
    private static void answer(Activity to, Intent request, Activity from) {
        assertTrue(from.isFinishing());
        shadowOf(to).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * With no "mode" stored, the page marks super saving and shows its name.
     */
    @Test
    public void pageChecksTheStoredModeOrSuperSavingByDefault() {
        main = Host.start();
        assertEquals("1000", marks());
        assertEquals("Super power saving", ((TextView) page(R.id.txtsavingmode)).getText().toString());
    }

    @Test
    public void superSavingAppliesOnOkAndNothingOnCancel() {
        // Stored mode 4 marks normal ("0001"); cancel must leave that mark, the preference and
        // every value from device() untouched, and only OK switches to mode 1 with the saving
        // values.
        prefs.edit().putInt("mode", 4).commit();
        main = Host.start();
        assertEquals("0001", marks());
        runMode(R.id.llSuper_Power_Saving_Mode, Dialog_SavingMode.class, R.id.btnsavingmodecancel);
        assertEquals("0001", marks());
        assertEquals(4, prefs.getInt("mode", 0));
        assertEquals(200, sys(System.SCREEN_BRIGHTNESS));
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        assertTrue(wifi.isWifiEnabled());
        assertEquals(600000, sys(System.SCREEN_OFF_TIMEOUT));

        runMode(R.id.llSuper_Power_Saving_Mode, Dialog_SavingMode.class, R.id.btnsavingmodeok);
        assertEquals("1000", marks());
        assertEquals(1, prefs.getInt("mode", 0));
        assertEquals(System.SCREEN_BRIGHTNESS_MODE_MANUAL, sys(System.SCREEN_BRIGHTNESS_MODE));
        assertEquals(63, sys(System.SCREEN_BRIGHTNESS));
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        assertFalse(wifi.isWifiEnabled());
        assertFalse(bt.isEnabled());
        assertEquals(30000, sys(System.SCREEN_OFF_TIMEOUT));
    }

    /**
     * Sleep goes further than super saving on three counts: brightness 25 against 63, a silent
     * ringer against vibrate, and a 15000 ms time-out against 30000 ms.
     */
    @Test
    public void sleepModeAppliesOnOk() {
        main = Host.start();
        runMode(R.id.llSleep_Mode, Dialog_SleepMode.class, R.id.btnsleepmodeok);
        assertEquals("0100", marks());
        assertEquals(2, prefs.getInt("mode", 0));
        assertEquals(System.SCREEN_BRIGHTNESS_MODE_MANUAL, sys(System.SCREEN_BRIGHTNESS_MODE));
        assertEquals(25, sys(System.SCREEN_BRIGHTNESS));
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        assertFalse(wifi.isWifiEnabled());
        assertFalse(bt.isEnabled());
        assertEquals(15000, sys(System.SCREEN_OFF_TIMEOUT));
    }

    /** Without do-not-disturb access the ringer stays as it is and sleep mode's other steps still run. */
    @Test
    @Config(shadows = Host.NoDoNotDisturbAccess.class)
    public void sleepModeWithoutDoNotDisturbAccessAppliesTheRest() {
        // Built directly with a "Mode" extra, since only the dialog's own effects and result are
        // checked; the shadow takes away the ringer change, so the ringer stays normal while Wi-Fi
        // and the time-out are still applied.
        Dialog_SleepMode d = build(Dialog_SleepMode.class, new Intent().putExtra("Mode", "Sleep_Mode"));
        d.findViewById(R.id.btnsleepmodeok).performClick();
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        assertFalse(wifi.isWifiEnabled());
        assertEquals(15000, sys(System.SCREEN_OFF_TIMEOUT));
        // Flags 1 is the same value the other directly built dialogs are checked for after OK.
        assertEquals(1, shadowOf(d).getResultIntent().getFlags());
    }

    @Test
    public void normalModeAppliesOnOk() {
        // Starting from manual brightness and a silent ringer lets OK visibly switch both back:
        // automatic brightness, normal ringer, Wi-Fi on, Bluetooth off and a 60000 ms time-out,
        // stored as mode 4.
        System.putInt(cr, System.SCREEN_BRIGHTNESS_MODE, System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        main = Host.start();
        // Dialog_Normalmode's OK button is found under R.id.btnsleepmodeok.
        runMode(R.id.llNormal_Mode, Dialog_Normalmode.class, R.id.btnsleepmodeok);
        assertEquals("0001", marks());
        assertEquals(4, prefs.getInt("mode", 0));
        assertEquals(System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC, sys(System.SCREEN_BRIGHTNESS_MODE));
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        assertTrue(wifi.isWifiEnabled());
        assertFalse(bt.isEnabled());
        assertEquals(60000, sys(System.SCREEN_OFF_TIMEOUT));
    }

    @Test
    public void customModeAppliesSavesReopensAndCancelSavesNothing() {
        // With nothing saved, the custom dialog opens at 25 % and on the first stand-by label; the
        // loop below then clicks the Wi-Fi, Bluetooth and mute boxes.
        main = Host.start();
        page(R.id.llAdvanced_Customized_Mode).performClick();
        Intent request = started(main);
        Dialog_CustomMode d = build(Dialog_CustomMode.class, request);
        assertEquals("25 %", text(d, R.id.txtbrighness));
        assertEquals(Constant.values[0], text(d, R.id.txtstandby));
        for (int box : new int[] { R.id.imgbtnadvance_wifi, R.id.imgbtnadvance_bluetooth, R.id.imgbtnadvance_mute }) {
            d.findViewById(box).performClick();
        }

        // The middle of the slider is 128 of 255, 50 %.
        d.findViewById(R.id.llbrighnesssetting).performClick();
        Intent pick = started(d);
        Dialog_brightness b = build(Dialog_brightness.class, pick);
        Seekbar bar = (Seekbar) b.findViewById(R.id.brighnesscontroll);
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, 5, 0));
        assertEquals("50 %", text(b, R.id.txtbrighnesscontroll));
        // Back is how the picker returns its value: it finishes with a result, and once answer()
        // delivers it the custom dialog shows 50 %.
        b.onBackPressed();
        answer(d, pick, b);
        assertEquals("50 %", text(d, R.id.txtbrighness));

        d.findViewById(R.id.llstandbytime).performClick();
        pick = started(d);
        Dialog_StandBy s = build(Dialog_StandBy.class, pick);
        ListView list = (ListView) s.findViewById(R.id.lvstandby);
        // The list preselects index 0 when nothing is saved; clicking index 6 picks "2 minutes"
        // and also finishes the list, as answer() asserts.
        assertEquals(0, list.getCheckedItemPosition());
        list.performItemClick(null, 6, 6);
        answer(d, pick, s);
        assertEquals("2 minutes", text(d, R.id.txtstandby));

        // OK stores mode 3 and applies the picks: the 50 % shown is written as 127 of 255 and
        // index 6 as 120000 ms. The checked Wi-Fi, Bluetooth and mute boxes turn Wi-Fi and
        // Bluetooth off and silence the ringer, and master sync goes from on to off.
        d.findViewById(R.id.btnadvancemodeok).performClick();
        answer(main, request, d);
        assertEquals("0010", marks());
        assertEquals(3, prefs.getInt("mode", 0));
        assertEquals(System.SCREEN_BRIGHTNESS_MODE_MANUAL, sys(System.SCREEN_BRIGHTNESS_MODE));
        assertEquals(127, sys(System.SCREEN_BRIGHTNESS));
        assertEquals(120000, sys(System.SCREEN_OFF_TIMEOUT));
        assertFalse(wifi.isWifiEnabled());
        assertFalse(bt.isEnabled());
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        assertFalse(ContentResolver.getMasterSyncAutomatically());

        // The JSON that OK wrote under "adMode_data"; the reopened dialog restores from it, and
        // the later cancel must leave it unchanged.
        String saved = prefs.getString("adMode_data", "");
        page(R.id.llAdvanced_Customized_Mode).performClick();
        request = started(main);
        d = build(Dialog_CustomMode.class, request);
        assertEquals("50 %", text(d, R.id.txtbrighness));
        assertEquals("2 minutes", text(d, R.id.txtstandby));
        String boxes = "";
        // The boxes are read in the order Wi-Fi, Bluetooth, mute, vibrate, sync, mobile data, so
        // "111000" is exactly the three boxes clicked before OK.
        for (int box : new int[] { R.id.imgbtnadvance_wifi, R.id.imgbtnadvance_bluetooth, R.id.imgbtnadvance_mute,
                R.id.imgbtnadvance_vibrate, R.id.imgbtnadvance_sync, R.id.imgbtnadvance_Mobile_data }) {
            boxes += ((CheckBox) d.findViewById(box)).isChecked() ? "1" : "0";
        }
        assertEquals("111000", boxes);
        // Back without moving the bar keeps the percentage the picker showed.
        d.findViewById(R.id.llbrighnesssetting).performClick();
        // This picker's result is never delivered, so the custom dialog's value cannot change
        // between the two opens, and both pickers start from the stored 50 %.
        b = build(Dialog_brightness.class, started(d));
        assertEquals("50 %", text(b, R.id.txtbrighnesscontroll));
        b.onBackPressed();
        d.findViewById(R.id.llbrighnesssetting).performClick();
        assertEquals("50 %", text(build(Dialog_brightness.class, started(d)), R.id.txtbrighnesscontroll));
        d.findViewById(R.id.llstandbytime).performClick();
        s = build(Dialog_StandBy.class, started(d));
        // The stand-by list reopens on the saved index 6.
        assertEquals(6, ((ListView) s.findViewById(R.id.lvstandby)).getCheckedItemPosition());

        // Toggling vibrate and then cancelling must neither rewrite "adMode_data" nor change the
        // page's custom mark.
        d.findViewById(R.id.imgbtnadvance_vibrate).performClick();
        d.findViewById(R.id.btnadvancemodecancel).performClick();
        answer(main, request, d);
        assertEquals(saved, prefs.getString("adMode_data", ""));
        assertEquals("0010", marks());
    }

    /** Each stand-by entry sets the time-out its label names: five in seconds, then minutes. */
    @Test
    public void standByIndexIsSecondsForTheFirstFiveThenMinutes() {
        assertEquals(Constant.values.length, Constant.timevalues.length);
        ModeData mode = new ModeData();
        for (int i = 0; i < Constant.values.length; i++) {
            String label = Constant.values[i];
            // Labels 0 to 4 must end in " seconds" and the rest must read "N minute" or "N
            // minutes", the optional "s" letting "1 minute" pass.
            assertEquals(label, i < 5, label.endsWith(" seconds"));
            assertEquals(label, i >= 5, label.matches("\\d+ minutes?"));
            // Each pass stores a ModeData with this stand-by index as Gson JSON under
            // "adMode_data", opens the custom dialog on it and presses OK.
            mode.setStandbytime(i);
            prefs.edit().putString("adMode_data", new Gson().toJson(mode)).commit();
            Dialog_CustomMode d = build(Dialog_CustomMode.class, new Intent().putExtra("Mode", "Advance_Customized_Mode"));
            assertEquals(label, text(d, R.id.txtstandby));
            d.findViewById(R.id.btnadvancemodeok).performClick();
            // The number before the first space, times 1000 for seconds or 60000 for minutes, is
            // the expected time-out; for "2 minutes" at index 6 that is 2 × 60000 = 120000.
            int n = Integer.parseInt(label.split(" ")[0]);
            assertEquals(label, n * (i < 5 ? 1000 : 60000), sys(System.SCREEN_OFF_TIMEOUT));
        }
    }

    @Test
    public void largeDeviceHidesRowsAndKeepsTheRinger() {
        // devicesize_flag 3 hides the vibrate, phone and mobile-data rows; OK then keeps the
        // normal ringer but still writes brightness 63 and the 30000 ms time-out.
        prefs.edit().putInt("devicesize_flag", 3).commit();
        Dialog_SavingMode d = build(Dialog_SavingMode.class, new Intent().putExtra("Mode", "Super_Power_Saving_Mode"));
        for (int row : new int[] { R.id.llvibrate, R.id.llphone_on, R.id.llmobile_data }) {
            assertEquals(View.GONE, d.findViewById(row).getVisibility());
        }
        d.findViewById(R.id.btnsavingmodeok).performClick();
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        assertEquals(63, sys(System.SCREEN_BRIGHTNESS));
        assertEquals(30000, sys(System.SCREEN_OFF_TIMEOUT));
        assertEquals(1, shadowOf(d).getResultIntent().getFlags());
    }

    /** Without a SCREEN_BRIGHTNESS setting, OK leaves brightness alone but applies the rest. */
    @Test
    public void missingBrightnessSettingLeavesBrightnessAlone() {
        // Each row holds the dialog class, its OK button id and the time-out OK must write; the
        // custom dialog has nothing saved here and writes 15000.
        Object[][] dialogs = { { Dialog_SavingMode.class, R.id.btnsavingmodeok, 30000 },
                { Dialog_SleepMode.class, R.id.btnsleepmodeok, 15000 },
                { Dialog_CustomMode.class, R.id.btnadvancemodeok, 15000 } };
        for (Object[] row : dialogs) {
            // Storing null leaves SCREEN_BRIGHTNESS unreadable as a number, so sys() gives -1; it
            // is reset before each dialog so none sees a value written by the previous one.
            System.putString(cr, System.SCREEN_BRIGHTNESS, null);
            @SuppressWarnings("unchecked")
            Activity d = build((Class<Activity>) row[0], new Intent().putExtra("Mode", "x"));
            d.findViewById((Integer) row[1]).performClick();
            assertEquals(-1, sys(System.SCREEN_BRIGHTNESS));
            // A negative window screenBrightness means the dialog also put no brightness override
            // on its own window.
            assertTrue(d.getWindow().getAttributes().screenBrightness < 0);
            assertEquals(row[2], sys(System.SCREEN_OFF_TIMEOUT));
            assertEquals(1, shadowOf(d).getResultIntent().getFlags());
        }
    }
}
