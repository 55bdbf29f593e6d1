/*
 * Builds and shows three dialogs from layouts: a settings dialog and two dialogs that carry only
 * an OK button. The settings dialog starts its two checkboxes from ChargerSetting.readEnableSound
 * and readFull and writes them back only when OK is pressed. None of the dialogs can be cancelled,
 * so OK is the only way to close them.
 */
package com.elbeno.batterysaver.quickcharger.fastercharger;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elbeno.batterysaver.R;

/**
 * Each dialog lives in a static field, and its OK listener closes the copy it belongs to, so an
 * older copy still on screen closes itself and not the newest one.
 */
public class ManagerDialog {

    static AlertDialog dialogSetting;
    static AlertDialog DialogDone;
    static AlertDialog DialogConnect;
    public static void DialogSetting(final Context mContext) {
        View mView = LayoutInflater.from(mContext).inflate(R.layout.settings, null);
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(mContext);
        final CheckBox cbEnableSound, cbFull;
        Button btnOK;
        TextView title_setting, charger;
        btnOK = (Button) mView.findViewById(R.id.btnOK);
        cbEnableSound = (CheckBox) mView.findViewById(R.id.checkBox1);
        cbFull = (CheckBox) mView.findViewById(R.id.checkBox2);
        title_setting = (TextView) mView.findViewById(R.id.textView1);
        charger = (TextView) mView.findViewById(R.id.textView2);
        // The checkboxes are preloaded from the stored values, so reopening the dialog shows what
        // was last saved with OK.
        cbEnableSound.setChecked(ChargerSetting.readEnableSound(mContext));
        cbFull.setChecked(ChargerSetting.readFull(mContext));
        mBuilder.setView(mView);
        final AlertDialog dialog = dialogSetting = mBuilder.create();
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first does not affect saving, because the checkboxes keep their state
                // after dismissal. Both values are written on every OK, even if they are
                // unchanged.
                dialog.dismiss();
                ChargerSetting.saveEnableSound(mContext,
                        cbEnableSound.isChecked());
                ChargerSetting.saveFull(mContext,
                        cbFull.isChecked());

            }
        });
        // With cancelable set to false, the back key and touches outside do not close the dialog,
        // so the stored values change only through the OK handler.
        dialogSetting.setCancelable(false);
        dialogSetting.show();
    }

    /**
     * Shows the dialog_done layout. Its OK button only closes this dialog and stores nothing.
     */
    public static void OptimizeDone(Context mContext) {
        View mView = LayoutInflater.from(mContext).inflate(R.layout.dialog_done, null);
        TextView txt = (TextView) mView.findViewById(R.id.txtTitle);
        Button btnOK = (Button) mView.findViewById(R.id.btnOK);
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(mContext);
        mBuilder.setView(mView);
        final AlertDialog dialog = DialogDone = mBuilder.create();
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        DialogDone.setCancelable(false);
        DialogDone.show();
    }

    /**
     * Follows the same pattern as OptimizeDone with the dialog_connect_charger layout: OK only
     * dismisses.
     */
    public static void DialogConnect(Context mContext) {
        View mView = LayoutInflater.from(mContext).inflate(R.layout.dialog_connect_charger, null);
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(mContext);
        Button btnOK = (Button) mView.findViewById(R.id.btnOK);
        TextView txt = (TextView) mView.findViewById(R.id.txtTitle);
        mBuilder.setView(mView);
        final AlertDialog dialog = DialogConnect = mBuilder.create();
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        DialogConnect.setCancelable(false);
        DialogConnect.show();
    }

}
