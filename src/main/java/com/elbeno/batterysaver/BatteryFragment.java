/*
 * Shows the battery level as an animated progress bar, along with the temperature. While the view
 * exists, a receiver for ACTION_BATTERY_CHANGED reads the level and saves level and voltage in the
 * "level" preferences. If the level fell, it drops the shown value at once; it then starts
 * ShowProgressClass, which counts upward to the level on a background thread. mProgressStatus is
 * the shown value, shared between the receiver and the task and guarded by the fragment's lock.
 * When the host activity finishes, the process is killed.
 */
package com.elbeno.batterysaver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Process;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elbeno.batterysaver.control.GetBatteryInfo;
import com.elbeno.batterysaver.view.CustomProgress;

public class BatteryFragment extends Fragment{
    private CustomProgress bProgress;
    private TextView tvtemperature;




    /**
     * Latest level from the broadcast; the background loop reads it as its target.
     */
    private int level;


/**
 * Starts at 0, so the first broadcast animates the bar up from empty.
 */
private int mProgressStatus = 0;
    public static final String LEVEL = "level";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_battery, container, false);
        bProgress = (CustomProgress) v.findViewById(R.id.progressBar);
        tvtemperature = (TextView) v.findViewById(R.id.temperature);

        // The battery broadcast is sticky, so its current state arrives right after registering
        // and the bar fills without waiting for a change.
        getActivity().registerReceiver(batteryInfoReceiver,new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        return v;
    }





    private BroadcastReceiver batteryInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra gives 0, which empties the bar.
            level = intent.getIntExtra(LEVEL,0);
            setUpStats(intent);
            // A lower level shows at once; a rise is counted up by ShowProgressClass. Both write
            // mProgressStatus under the fragment's lock, so neither write is lost.
            synchronized (BatteryFragment.this) {
                if (mProgressStatus > level) {
                    mProgressStatus = level;
                }
            }
            new ShowProgressClass().execute();
        }
    };


    public void setUpStats(Intent intent){
        GetBatteryInfo mStats = new GetBatteryInfo(intent);

        tvtemperature.setText(mStats.getBatteryTempreture()+"");

        SharedPreferences sf = getActivity().getSharedPreferences(LEVEL, Context.MODE_PRIVATE);
        // The level is saved as a string under key "level" in a file also named "level". Each of
        // these two separate edits is applied asynchronously.
        sf.edit().putString(LEVEL,""+level).apply();
        sf.edit().putString("voltage",mStats.getBatteryVoltage()).apply();
    }



    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // onCreateView registers it again with the next view.
        getActivity().unregisterReceiver(batteryInfoReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Leaving the app ends the whole app process; a rotation recreates the page.
        if (getActivity().isFinishing()) {
            Process.killProcess(Process.myPid());
        }
    }

    /**
     * onPreExecute and onProgressUpdate run on the UI thread; only doInBackground runs on a worker
     * thread.
     */
    class ShowProgressClass extends AsyncTask<Void, Integer, Void> {

        protected Void doInBackground(Void... params) {
            // Counts up from the last shown value. From 0 to level 57 that is 57 steps of 10 ms,
            // about 0.57 s.
            while (mProgressStatus < level) {
                try {
                    synchronized (BatteryFragment.this) {
                        mProgressStatus++;
                    }
                    // Update the progress bar
                    publishProgress(mProgressStatus);
                    // Any exception, including an interrupt during the 10 ms sleep, is swallowed
                    // and the loop continues.
                    Thread.sleep(10);
                } catch (Exception e) {

                }
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            bProgress.setMax(100);
            bProgress.setProgress(mProgressStatus);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Reads the field rather than values[0], so the bar shows the newest count.
            bProgress.setProgress(mProgressStatus);
        }
    }
}
