/*
 * Receives ACTION_BATTERY_CHANGED for as long as it exists; each broadcast rereads the settings,
 * updates the status history in "sp_store", fires alerts, refreshes the notification and pushes
 * the state to every registered client. A client binds with RemoteConnection, which hands it the
 * service's messenger as message 0; the client then sends message 1 with its replyTo to subscribe.
 * The full and low alerts are latches: each fires once and is re-armed only by the opposite plug
 * state.
 */
package com.elbeno.batterysaver.control;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;

import com.elbeno.batterysaver.MainActivity;
import com.elbeno.batterysaver.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Follows the battery, keeps the status history in "sp_store", shows the status notification and
 * the full and low alerts, opens the app on plug-in, and sends the battery state to its clients.
 * <p>
 * Messages from clients: 1 registers replyTo and answers with 1 carrying the state, which is sent
 * again on every battery change; 2 unregisters replyTo; 4 reads the settings again and applies
 * them.
 */
public class BatteryService extends Service {
    /**
     * Separate ids let the status notification and the two alerts be replaced or cancelled
     * independently.
     */
    private static final int NOTIFICATION_STATUS = 2;
    private static final int NOTIFICATION_FULL = 3;
    private static final int NOTIFICATION_LOW = 4;
    /** The low alert level that means off. */
    private static final int LOW_OFF = 1000;

    private final Messenger messenger = new Messenger(new MessageHandler());
    /**
     * A plain list: registering the same replyTo twice adds it twice, and each broadcast is then
     * sent twice to that client.
     */
    private final List<Messenger> clients = new ArrayList<Messenger>();
    private final BatteryInfo info = new BatteryInfo();
    private MainActivity.Str str;
    private SharedPreferences sp_store;
    private NotificationManager mNotificationManager;

    private boolean showNotification, startAppOnCharging, fullAlert;
    private int lowAlertValue;
    /** Unknown (-1) until the first broadcast, so only a later change counts as a plug-in. */
    private int lastPlugged = -1;
    /**
     * Cleared when an alert fires so it is not repeated on every later broadcast.
     */
    private boolean fullArmed = true, lowArmed = true;

    /**
     * The broadcast is sticky, so registering in onCreate delivers the current state almost at
     * once.
     */
    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The charger dialog stores the full alert without telling the service.
            readSettings();
            info.load(intent);
            // Order matters: the fresh reading is loaded first, saveStatus compares it with the
            // stored status and may start a new entry, then the history is read back including
            // that entry.
            saveStatus();
            info.load(sp_store);
            // Any nonzero plugged value counts as connected power.
            if (info.plugged != 0) {
                // A charge re-arms the low alert.
                lowArmed = true;
                // lastPlugged is -1 on the first broadcast, so starting the service while already
                // plugged in does not open the app.
                if (lastPlugged == 0 && startAppOnCharging) {
                    Intent i = new Intent(BatteryService.this, MainActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                }
                // Reaches 100 only when level equals scale, because percent is truncated.
                if (fullAlert && fullArmed && info.percent >= 100) {
                    fullArmed = false;
                    alert(NOTIFICATION_FULL, "Battery full", "You can unplug the charger.");
                }
            } else {
                // An unplug re-arms the full alert.
                fullArmed = true;
                // With the default 10, dropping to 10 % fires once; the alert then stays silent
                // until the phone is plugged in and unplugged again.
                if (lowAlertValue != LOW_OFF && lowArmed && info.percent <= lowAlertValue) {
                    lowArmed = false;
                    alert(NOTIFICATION_LOW, "Battery low", "Battery at " + info.percent + " %, plug in the charger.");
                }
            }
            // Saved after the checks so the next broadcast can see a change from 0 to plugged.
            lastPlugged = info.plugged;
            updateNotification();
            for (Messenger client : clients) {
                sendInfo(client);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        str = new MainActivity.Str();
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        readSettings();
        // Settings are read before registering so the first broadcast already uses them.
        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    @Override
    public void onDestroy() {
        // Only the ongoing status notification is cancelled; alerts already shown stay.
        unregisterReceiver(batteryReceiver);
        mNotificationManager.cancel(NOTIFICATION_STATUS);
        super.onDestroy();
    }

    private void readSettings() {
        // Reopened on every read so values written by other screens are picked up.
        sp_store = getSharedPreferences("sp_store", Context.MODE_MULTI_PROCESS);
        showNotification = sp_store.getBoolean("show_notification", true);
        startAppOnCharging = sp_store.getBoolean("Start_App_on_Charging", true);
        fullAlert = sp_store.getBoolean("full_battery_alert", false);
        lowAlertValue = sp_store.getInt("low_battery_alert_values", 10);
    }

    /**
     * Starts a new history entry when the status differs from the one stored.
     */
    private void saveStatus() {
        // The -1 default makes the first broadcast on an empty store start the history.
        if (sp_store.getInt("last_status", -1) != info.status) {
            sp_store.edit().putInt("last_status", info.status)
                    .putLong("last_status_cTM", System.currentTimeMillis())
                    .putInt("last_percent", info.percent).commit();
        }
    }

    /**
     * str.statuses is indexed by info.status, which covers the codes 0 to 5.
     */
    private void updateNotification() {
        if (showNotification) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.battery4)
                    .setContentTitle("Battery " + info.percent + " % - " + str.statuses[info.status])
                    .setContentText(str.timeRemaining(info))
                    .setOngoing(true)
                    .setContentIntent(PendingIntent.getActivity(this, 0,
                            new Intent(this, MainActivity.class), 0));
            // The fixed id replaces the previous status notification instead of adding another.
            mNotificationManager.notify(NOTIFICATION_STATUS, builder.build());
        } else {
            mNotificationManager.cancel(NOTIFICATION_STATUS);
        }
    }

    private void alert(int id, String title, String text) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.battery4)
                .setContentTitle(title)
                .setContentText(text)
                .setDefaults(Notification.DEFAULT_SOUND)
                .setAutoCancel(true);
        // Reusing the id replaces an earlier alert of the same kind.
        mNotificationManager.notify(id, builder.build());
    }

    private void sendInfo(Messenger client) {
        // Code 1 is the same code clients get as the reply to their registration.
        Message outgoing = Message.obtain(null, 1);
        outgoing.setData(info.toBundle());
        try {
            // A RemoteException, such as from a client whose process died, is ignored, and the
            // client stays in the list.
            client.send(outgoing);
        } catch (RemoteException e) {
        }
    }

    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message incoming) {
            switch (incoming.what) {
            case 1:
                // The new client gets the current state at once instead of waiting for the next
                // broadcast.
                clients.add(incoming.replyTo);
                sendInfo(incoming.replyTo);
                break;
            case 2:
                // Removes one matching entry; a client registered twice stays registered once.
                clients.remove(incoming.replyTo);
                break;
            case 4:
                // Settings first, so the notification reflects the value just changed.
                readSettings();
                updateNotification();
                break;
            default:
                super.handleMessage(incoming);
            }
        }
    }

    /**
     * Hands the client's messenger message 0 carrying the service's messenger as replyTo.
     */
    public static class RemoteConnection implements ServiceConnection {
        /**
         * The client's own messenger, which receives the service's messenger once the bind
         * completes.
         */
        private final Messenger clientMessenger;

        public RemoteConnection(Messenger clientMessenger) {
            this.clientMessenger = clientMessenger;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            Message outgoing = Message.obtain(null, 0);
            // Wraps the binder from onBind, so the client can send messages 1, 2 and 4 to the
            // service's handler.
            outgoing.replyTo = new Messenger(binder);
            try {
                clientMessenger.send(outgoing);
            } catch (RemoteException e) {
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    }
}
