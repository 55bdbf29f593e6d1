/*
 * Calls ChargeReceiver.onReceive directly with plug and unplug intents and checks what follows:
 * the ChargerSetting flags, notification id 1, the screen brightness mode, and whether the default
 * sound plays. Before each test the ring volume is raised, the MediaPlayer shadow is given media
 * info for any source, and every player that is created is recorded in sounds. receive clears that
 * list, delivers the broadcast and reports whether the first player created is playing.
 */
package com.elbeno.batterysaver;

import static android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE;
import static android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
import static android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.provider.Settings;

import com.elbeno.batterysaver.quickcharger.fastercharger.ChargeReceiver;
import com.elbeno.batterysaver.quickcharger.fastercharger.ChargerSetting;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChargeReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /** The players behind the default notification sound, one a broadcast received. */
    private final List<MediaPlayer> sounds = new ArrayList<>();

    @Before
    public void audibleDevice() {
        // Ring stream volume 5, so the device is not silent.
        app.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        // Gives any data source media info, so the shadow players accept it.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(player));
    }

    private boolean receive(String action) {
        sounds.clear();
        new ChargeReceiver().onReceive(app, new Intent(action));
        // Reads the first player created, so every broadcast passed through here must create at
        // least one.
        return sounds.get(0).isPlaying();
    }

    @Test
    public void plugPostsTheNotificationUnplugCancelsItAndAfterABoostRestoresBrightness() {
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // With the sound setting off, a plug-in creates a player but does not play it. It stores
        // the charger flag and posts notification 1, whose intent opens MainActivity.
        assertFalse(receive(Intent.ACTION_POWER_CONNECTED));
        assertTrue(ChargerSetting.readCharger(app));
        Intent open = shadowOf(shadowOf(notifications).getNotification(1).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());

        // Stores MANUAL as the mode to restore while the system mode is AUTOMATIC. An unplug
        // without a boost leaves AUTOMATIC in place.
        ChargerSetting.saveAuto(app, SCREEN_BRIGHTNESS_MODE_MANUAL);
        Settings.System.putInt(app.getContentResolver(), SCREEN_BRIGHTNESS_MODE, SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        assertFalse(receive(Intent.ACTION_POWER_DISCONNECTED));
        assertNull(shadowOf(notifications).getNotification(1));
        assertFalse(ChargerSetting.readCharger(app));
        assertEquals(SCREEN_BRIGHTNESS_MODE_AUTOMATIC,
                Settings.System.getInt(app.getContentResolver(), SCREEN_BRIGHTNESS_MODE, -1));

        // Once the boost is marked enabled, an unplug restores the stored MANUAL mode and clears
        // the enable flag.
        ChargerSetting.saveEnable(app, true);
        receive(Intent.ACTION_POWER_DISCONNECTED);
        assertEquals(SCREEN_BRIGHTNESS_MODE_MANUAL,
                Settings.System.getInt(app.getContentResolver(), SCREEN_BRIGHTNESS_MODE, -1));
        assertFalse(ChargerSetting.readEnable(app));
    }

    @Test
    public void soundSettingPlaysTheDefaultSoundOnPlugAndUnplug() {
        // With sound on, both plug-in and unplug play the sound; after it is turned off, an unplug
        // does not.
        ChargerSetting.saveEnableSound(app, true);
        assertTrue(receive(Intent.ACTION_POWER_CONNECTED));
        assertTrue(receive(Intent.ACTION_POWER_DISCONNECTED));
        ChargerSetting.saveEnableSound(app, false);
        assertFalse(receive(Intent.ACTION_POWER_DISCONNECTED));
    }
}
