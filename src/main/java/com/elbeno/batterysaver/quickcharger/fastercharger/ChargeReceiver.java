/*
 * Reacts to the charger being plugged in or unplugged by updating the stored charger flag and, if
 * sound is enabled, playing the default notification sound. Plugging in posts notification 1.
 * Unplugging cancels notification 1 and, if the enable flag is set, writes the saved brightness
 * mode back before clearing that flag. Static and instance helpers act on the device directly:
 * they kill other apps' background processes, turn Bluetooth off, and save, force or restore the
 * brightness mode.
 */
package com.elbeno.batterysaver.quickcharger.fastercharger;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;

import com.elbeno.batterysaver.MainActivity;
import com.elbeno.batterysaver.R;

import java.util.List;

public class ChargeReceiver extends BroadcastReceiver {
    public static final String STATUSSERVICE = "statusservice";
    static NotificationManager mNotificationManager;
    static NotificationCompat.Builder mBuilder;
    Uri sound;
    Ringtone ringtone;
    int defTimeOut = 0;
    @Override
    public void onReceive(final Context mContext, final Intent mIntent) {
        // The sound is looked up on every broadcast, whatever its action, but it plays only when
        // the sound setting is on.
        sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        ringtone = RingtoneManager.getRingtone(mContext, sound);
        //ngat sac
        if (mIntent.getAction().equals(Intent.ACTION_POWER_DISCONNECTED)) {

            ChargerSetting.saveCharger(mContext, false);
            mNotificationManager = (NotificationManager) mContext
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            // Id 1 is the id generatenotification2 posts under, so this removes the charging
            // notification.
            mNotificationManager.cancel(1);
            if(ChargerSetting.readEnableSound(mContext)){
                ringtone.play();
            }
            if (ChargerSetting.readEnable(mContext)) {
                // Writes the stored brightness mode back into system settings.
                restoreStatusScreen(mContext);

            }
            // The flag is cleared only after the check above, so a stored mode is restored once
            // per enable and later unplugs leave brightness alone.
            ChargerSetting.saveEnable(mContext, false);

        }
        //cam sac
        if (mIntent.getAction().equals(Intent.ACTION_POWER_CONNECTED)) {
            ChargerSetting.saveCharger(mContext, true);
            if(ChargerSetting.readEnableSound(mContext)){
                ringtone.play();
            }
            generatenotification2(mContext);


        }

    }


    public static void killApps(Context mContext) {
    	PackageManager pm = mContext.getPackageManager();
		// Flag 0 lists every installed package. Each one except this app's own has its background
		// processes killed, which needs the KILL_BACKGROUND_PROCESSES permission.
		List<ApplicationInfo> packages = pm.getInstalledApplications(0);
		ActivityManager mActivityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);

    	for (ApplicationInfo packageInfo : packages) {
		  if(!packageInfo.packageName.equals(mContext.getPackageName())){
			  mActivityManager.killBackgroundProcesses(packageInfo.packageName); 
		  }
		}
	}

    public static void generatenotification(Context mContext) {

    }

    /**
     * Posts the charging notification (id 1, cancelled on unplug); touching it opens MainActivity.
     */
    public static void generatenotification2(Context mContext) {
        Intent intent = new Intent(mContext, MainActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across calls and
        // updates it instead of making another.
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder = new NotificationCompat.Builder(mContext)
                .setSmallIcon(R.drawable.battery4)
                .setContentTitle("Charging")
                .setContentText("Charger connected. Touch to open Battery Saver.")
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        mNotificationManager = (NotificationManager) mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(1, mBuilder.build());
    }


    public void getSupperCharger(){
        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        btAdapter.disable();
    }
    public void saveStatusScreen(Context mContext){
        // Settings.System.getInt returns the previously stored mode when the system has no value,
        // so in that case the stored mode stays the same.
        ChargerSetting.saveAuto(mContext, Settings.System.getInt(mContext.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS_MODE, ChargerSetting.readAuto(mContext)));
    }
    public void restoreStatusScreen(Context mContext){
        // Writing system settings needs the WRITE_SETTINGS permission. The value is whatever
        // ChargerSetting.readAuto returns, as last set by saveStatusScreen.
        Settings.System.putInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, ChargerSetting.readAuto(mContext));
    }
    public void setStatusScreen(Context mContext){
        // Forces automatic brightness without saving the current mode, so call saveStatusScreen
        // first if restoreStatusScreen should return to it.
        Settings.System.putInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
    }

}
