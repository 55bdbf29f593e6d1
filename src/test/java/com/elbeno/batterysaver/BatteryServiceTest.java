/*
 * Checks the settings screens and the alert and status rules of BatteryService by driving the app
 * as the device would. Host.battery sends sticky battery broadcasts, rows in ActivitySettings or
 * its low-battery dialog are clicked, and Host.idle lets the main looper deliver the results.
 * Outcomes are read from the shadow NotificationManager: the ongoing notification's title stands
 * for the status, and each notification with the default sound counts as an alert. Each test
 * starts the app through Host, so the service exists and the settings are bound to it.
 */
package com.elbeno.batterysaver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The settings screens and the rules BatteryService applies.
 */
@RunWith(RobolectricTestRunner.class)
public class BatteryServiceTest {

    private static NotificationManager manager() {
        return (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The ongoing status notification's title, or null when there is none. */
    private static String status() {
        // The first notification carrying FLAG_ONGOING_EVENT is taken as the status one.
        for (Notification n : shadowOf(manager()).getAllNotifications()) {
            if ((n.flags & Notification.FLAG_ONGOING_EVENT) != 0) {
                return n.extras.getString(Notification.EXTRA_TITLE);
            }
        }
        return null;
    }

    /** Alerts shown (with the default sound) since the last call, which clears them. */
    private static int alerts() {
        int count = 0;
        for (Notification n : shadowOf(manager()).getAllNotifications()) {
            if ((n.defaults & Notification.DEFAULT_SOUND) != 0) {
                count++;
            }
        }
        // Cancelling everything makes the next call count only new alerts; it also removes the
        // status notification until the service posts it again.
        manager().cancelAll();
        return count;
    }

    private static Intent nextStarted() {
        // Takes the next activity started from the application, removing it from the queue, or
        // null when none is waiting.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static boolean checked(ActivitySettings settings, int id) {
        return ((CheckBox) settings.findViewById(id)).isChecked();
    }

    @Test
    public void settingsRowsFlipTheirSettingsAndTheServiceAppliesThem() {
        MainActivity activity = Host.start();
        assertTrue(status() != null);
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        // Builds the settings screen from the intent the menu started, so the extras MainActivity
        // put on it reach the screen.
        ActivitySettings settings = Robolectric.buildActivity(ActivitySettings.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();

        settings.findViewById(R.id.llNotification).performClick();
        Host.idle();
        assertFalse(checked(settings, R.id.cbNotificationStatus));
        // The default passed here is true, so the assertion holds only if false was actually
        // stored.
        assertFalse(MainActivity.sp_store.getBoolean("show_notification", true));
        assertNull(status());

        // Start on charging is on by default.
        Host.battery(80, 1);
        // Plugging in at 80 % starts MainActivity; the launch must carry FLAG_ACTIVITY_NEW_TASK
        // because it does not come from an activity. No alert sounds, since the full reminder is
        // still off.
        Intent started = nextStarted();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals(0, alerts());

        // Unplugs at 99 % first, so the next broadcast is a fresh plug-in, then turns
        // start-on-charge off and the full reminder on.
        Host.battery(99, 0);
        settings.findViewById(R.id.llStartApp).performClick();
        settings.findViewById(R.id.llFull).performClick();
        Host.idle();
        assertFalse(checked(settings, R.id.cbStartApp));
        assertTrue(checked(settings, R.id.cbFullReminder));
        // Plugging in at 100 % now starts nothing and gives exactly one alert.
        Host.battery(100, 1);
        assertNull(nextStarted());
        assertEquals(1, alerts());
    }

    @Test
    public void lowBatteryScreenStoresAndShowsTheLevelAndTheServiceAlertsAtIt() {
        Host.start();
        ActivityController<ActivitySettings> controller = Robolectric.buildActivity(ActivitySettings.class).setup();
        ActivitySettings settings = controller.get();
        TextView shown = (TextView) settings.findViewById(R.id.txtStatusLow);
        // The low-battery level starts at 10.
        assertEquals("10 %", shown.getText().toString());

        pick(settings, R.id.ll20);
        assertEquals(20, MainActivity.sp_store.getInt("low_battery_alert_values", 0));
        // The label is asserted again only after a pause and resume, which is when the screen
        // shows the new stored value.
        controller.pause().resume();
        assertEquals("20 %", shown.getText().toString());
        // At 21 % there is no alert; at 20 % there is one, so the alert fires at the level and
        // below.
        Host.battery(21, 0);
        assertEquals(0, alerts());
        Host.battery(20, 0);
        assertEquals(1, alerts());

        pick(settings, R.id.llOff);
        controller.pause().resume();
        assertEquals("OFF", shown.getText().toString());
        // Charging at 50 % first resets the once-only rule, so the missing alert at 5 % comes from
        // the OFF setting alone.
        Host.battery(50, 1);
        Host.battery(5, 0);
        assertEquals(0, alerts());
    }

    private static void pick(ActivitySettings settings, int row) {
        settings.findViewById(R.id.llLow).performClick();
        // Opens the dialog from the intent the low-battery row started, clicks the chosen row and
        // checks that the dialog finishes.
        Dialog_LowBattery dialog = Robolectric.buildActivity(Dialog_LowBattery.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        dialog.findViewById(row).performClick();
        Host.idle();
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void fullAlertFiresOnceAndAgainOnlyAfterAnUnplug() {
        // Turns the full reminder on in "sp_store" before the app starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("sp_store", Context.MODE_MULTI_PROCESS)
                .edit().putBoolean("full_battery_alert", true).commit();
        // Sent before start, so Host.launch keeps this battery instead of its 80 % default.
        Host.battery(99, 1);
        Host.start();
        assertEquals(0, alerts());
        Host.battery(100, 1);
        assertEquals(1, alerts());
        // A repeated broadcast at 100 % while still plugged in does not alert again.
        Host.battery(100, 1);
        assertEquals(0, alerts());
        Host.battery(100, 0);
        Host.battery(100, 1);
        assertEquals(1, alerts());
    }

    @Test
    public void lowAlertFiresOnceAndAgainOnlyAfterACharge() {
        Host.battery(11, 0);
        Host.start();
        assertEquals(0, alerts());
        Host.battery(10, 0);
        assertEquals(1, alerts());
        Host.battery(9, 0);
        assertEquals(0, alerts());
        // Plugging in at 9 % resets the rule, so dropping to 8 % unplugged alerts once more.
        Host.battery(9, 1);
        Host.battery(8, 0);
        assertEquals(1, alerts());
    }

    @Test
    public void statusNotificationFollowsTheBatteryAndSwitchesOffAndOn() {
        Host.start();
        // The title comes from Host.start's default battery of 80 % unplugged.
        assertEquals("Battery 80 % - Discharging", status());
        Host.battery(79, 1);
        assertEquals("Battery 79 % - Charging", status());

        MainActivity.toggleShowNotification();
        Host.idle();
        assertNull(status());
        // While the notification is switched off, battery changes do not bring it back.
        Host.battery(78, 1);
        assertNull(status());

        MainActivity.toggleShowNotification();
        Host.idle();
        // Switching it on again posts it with the latest battery, 78 %.
        assertEquals("Battery 78 % - Charging", status());
    }
}
