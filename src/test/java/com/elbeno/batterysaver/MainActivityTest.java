/*
 * Checks MainActivity's four-page pager, the extras that its settings menu item copies from stored
 * preferences, its charger dialog, and the remaining-time text. The time text comes from
 * MainActivity.Str, which is fed a BatteryInfo built by hand.
 */
package com.elbeno.batterysaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.BatteryManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.elbeno.batterysaver.control.BatteryInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void showsFourPagesAndMenuOpensSettingsAndChargerDialog() {
        MainActivity activity = Host.start();
        assertEquals(4, ((ViewPager) activity.findViewById(R.id.pager)).getAdapter().getCount());
        List<Class<?>> pages = new ArrayList<>();
        for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
            // Each page fragment must be resumed once the activity is set up.
            assertTrue(page.isResumed());
            pages.add(page.getClass());
        }
        assertTrue(pages.containsAll(java.util.Arrays.asList(StatFragment.class, BatteryFragment.class,
                FragmentSaveMode.class, FragmentFastCharge.class)));

        // Writes notifications off and the full reminder on, so the intent extras must carry these
        // stored values rather than their defaults.
        MainActivity.sp_store.edit().putBoolean("show_notification", false)
                .putBoolean("full_battery_alert", true).commit();
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivitySettings.class.getName(), settings.getComponent().getClassName());
        assertFalse(settings.getBooleanExtra("flagNoti", true));
        // No charge value was written here, so true is what the app gives start-on-charge by
        // default.
        assertTrue(settings.getBooleanExtra("flagCharge", false));
        assertTrue(settings.getBooleanExtra("flagFull", false));

        shadowOf(activity).clickMenuItem(R.id.action_charger);
        Dialog charger = ShadowDialog.getLatestDialog();
        assertTrue(charger.isShowing());
        assertTrue(charger.findViewById(R.id.checkBox1) != null);
    }

    @Test
    public void timeLeftFollowsHowFastThePercentMoved() {
        MainActivity.Str str = new MainActivity.Str();
        BatteryInfo info = new BatteryInfo();
        long now = System.currentTimeMillis();
        info.status = BatteryManager.BATTERY_STATUS_DISCHARGING;
        info.percent = 50;
        info.last_percent = 60;
        // The last reading is 60 % from 60 minutes ago: 10 points per hour, so the 50 % left lasts
        // 5 hours.
        info.last_status_cTM = now - 60 * 60000;
        assertEquals("5h 00m left", str.timeRemaining(info));

        info.status = BatteryManager.BATTERY_STATUS_CHARGING;
        info.percent = 70;
        // Charging from 60 % to 70 % in 30 minutes leaves 30 points, which at that rate takes 90
        // minutes, shown as "1h 30m".
        info.last_status_cTM = now - 30 * 60000;
        assertEquals("1h 30m to full", str.timeRemaining(info));

        // With no change in percent no rate can be worked out, so the text reads "Calculating".
        info.last_percent = 70;
        assertEquals("Calculating", str.timeRemaining(info));
        // statuses is indexed by the BatteryManager status code.
        assertEquals("Charging", str.statuses[info.status]);
    }
}
