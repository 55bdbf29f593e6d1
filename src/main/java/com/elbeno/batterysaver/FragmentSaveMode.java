/*
 * Shows four power modes as rows with check boxes and ticks the box that matches the mode number
 * stored under "mode" in the default shared preferences: 1 super power saving, 2 sleep, 3 advanced
 * customized, 4 normal, with 1 as the default. Tapping a row opens that mode's dialog activity
 * with a "Mode" extra. onActivityResult reads the same extra back and, when the result's flags
 * equal 1, ticks that box and commits the new number with modeflag true. onDestroy detaches
 * drawable callbacks and empties the view tree.
 */
package com.elbeno.batterysaver;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elbeno.batterysaver.utils.Constant;

public class FragmentSaveMode extends Fragment {
	private LinearLayout llNormal_Mode, llSuper_Power_Saving_Mode, llSleep_Mode, llAdvanced_Customized_Mode;
	private TextView txtsavingmode, txtsleepmode, txtcustomizedmode, txtNormalMode;
	private TextView txtsavingmodedata, txtsleepmodedata, txtcustomizedmodedata;
	private CheckBox imgpowersave, imgadvance,imgnormalMode;
	private CheckBox imgsleepmode;
	private ConnectivityManager connMgr_mode_list;
	private SharedPreferences preferences;
	/**
	 * One editor is reused for every commit in onActivityResult.
	 */
	private SharedPreferences.Editor editor;
	private View v;
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.dialog_mode_list,container,false);
		preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		editor = preferences.edit();
		
		llNormal_Mode=(LinearLayout)v.findViewById(R.id.llNormal_Mode);
		llSuper_Power_Saving_Mode=(LinearLayout)v.findViewById(R.id.llSuper_Power_Saving_Mode);
		llSleep_Mode=(LinearLayout)v.findViewById(R.id.llSleep_Mode);
		llAdvanced_Customized_Mode=(LinearLayout)v.findViewById(R.id.llAdvanced_Customized_Mode);

		
		imgpowersave=(CheckBox)v.findViewById(R.id.imgpowersave);
		imgadvance=(CheckBox)v.findViewById(R.id.imgadvance);
		imgsleepmode=(CheckBox)v.findViewById(R.id.imgsleepmode);
		imgnormalMode=(CheckBox)v.findViewById(R.id.imgNormalMode);

		txtsavingmode = (TextView)  v.findViewById(R.id.txtsavingmode);
		txtsleepmode = (TextView)  v.findViewById(R.id.txtsleepmode);
		txtcustomizedmode = (TextView)v.findViewById(R.id.txtcustomizedmode);
		txtNormalMode=(TextView)v.findViewById(R.id.txtNormalMode);

		txtsavingmode.setTypeface(null, Typeface.BOLD);
		txtsleepmode.setTypeface(null, Typeface.BOLD);
		txtcustomizedmode.setTypeface(null, Typeface.BOLD);
		txtNormalMode.setTypeface(null, Typeface.BOLD);

		connMgr_mode_list=(ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Counts creations of this screen in the shared Constant.infocounter, but only while a
		// network is connected; both branches add one.
		if(connMgr_mode_list.getActiveNetworkInfo()!=null && connMgr_mode_list.getActiveNetworkInfo().isAvailable()  && connMgr_mode_list.getActiveNetworkInfo().isConnected() )
		{
			Log.e("Constant.infocounter", ""+Constant.infocounter);
			if(Constant.infocounter==0){
				Constant.infocounter=Constant.infocounter+1;
			}
			else{
				Constant.infocounter=Constant.infocounter+1;
			}
		}
		// Values other than 1 to 4 match no branch, which leaves the boxes as the layout inflates
		// them.
		int modeprefdata=preferences.getInt("mode", 1);
		if(modeprefdata==1)
		{
			imgnormalMode.setChecked(false);
			imgpowersave.setChecked(true);
			imgadvance.setChecked(false);
			imgsleepmode.setChecked(false);
		}
		if(modeprefdata==2)
		{
			imgnormalMode.setChecked(false);
			imgpowersave.setChecked(false);
			imgsleepmode.setChecked(true);
			imgadvance.setChecked(false);
		}
		if(modeprefdata==3)
		{
			imgnormalMode.setChecked(false);
			imgpowersave.setChecked(false);
			imgsleepmode.setChecked(false);
			imgadvance.setChecked(true);
		}
		if(modeprefdata==4)
		{
			imgnormalMode.setChecked(true);
			imgpowersave.setChecked(false);
			imgsleepmode.setChecked(false);
			imgadvance.setChecked(false);
		}
		llSuper_Power_Saving_Mode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The "Mode" extra names the row; onActivityResult compares the returned extra
				// against these same strings.
				Intent intntpowersaving = new Intent(getActivity(), Dialog_SavingMode.class);
				intntpowersaving.putExtra("Mode", "Super_Power_Saving_Mode");

				// All four rows share request code 0, so the returned "Mode" string, not the code,
				// tells the results apart.
				startActivityForResult(intntpowersaving, 0);


			}
		});
		llSleep_Mode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intntsleppmode = new Intent(getActivity(), Dialog_SleepMode.class);
				intntsleppmode.putExtra("Mode", "Sleep_Mode");
				startActivityForResult(intntsleppmode, 0);
			}
		});
		llAdvanced_Customized_Mode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intntBT_Advance_Customized_Mode = new Intent(getActivity(), Dialog_CustomMode.class);
				intntBT_Advance_Customized_Mode.putExtra("Mode", "Advance_Customized_Mode");

				startActivityForResult(intntBT_Advance_Customized_Mode, 0);
			}
		});

		llNormal_Mode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intntBT_Normal_Mode = new Intent(getActivity(), Dialog_Normalmode.class);
				intntBT_Normal_Mode.putExtra("Mode", "Normal_Mode");

				startActivityForResult(intntBT_Normal_Mode, 0);
			}
		});

		return v;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results change nothing. On RESULT_OK, data and its "Mode" extra are read
		// without a null check, so the result must carry both.
		if (resultCode == Activity.RESULT_OK) {

			String Mode = data.getStringExtra("Mode");
			Log.e("Mode", "" + Mode);
			// The intent's flags carry the confirmation: only 1 applies the mode, so a Sleep_Mode
			// result with flags 0 leaves the stored mode unchanged.
			int flag = data.getFlags();
			Log.e("flag", "" + flag);


			if (Mode.equalsIgnoreCase("Super_Power_Saving_Mode")) {
				if (flag == 1) {
					imgnormalMode.setChecked(false);
					imgpowersave.setChecked(true);
					imgadvance.setChecked(false);
					imgsleepmode.setChecked(false);

					editor.putInt("mode",1 );
					editor.putBoolean("modeflag", true);
					// commit writes synchronously, so the new mode is stored before this method
					// returns.
					editor.commit();
				}
			}


			if (Mode.equalsIgnoreCase("Sleep_Mode")) {
				if (flag == 1) {
					imgnormalMode.setChecked(false);
					imgpowersave.setChecked(false);
					imgsleepmode.setChecked(true);
					imgadvance.setChecked(false);

					editor.putInt("mode",2 );
					editor.putBoolean("modeflag", true);
					editor.commit();
				}
			}


			if (Mode.equalsIgnoreCase("Advance_Customized_Mode")) {
				if (flag == 1) {
					imgnormalMode.setChecked(false);
					imgpowersave.setChecked(false);
					imgsleepmode.setChecked(false);
					imgadvance.setChecked(true);

					editor.putInt("mode",3 );
					editor.putBoolean("modeflag", true);
					editor.commit();
				}
			}

			if (Mode.equalsIgnoreCase("Normal_Mode")) {
				if (flag == 1) {
					imgnormalMode.setChecked(true);
					imgpowersave.setChecked(false);
					imgsleepmode.setChecked(false);
					imgadvance.setChecked(false);

					editor.putInt("mode",4);
					editor.putBoolean("modeflag", true);
					editor.commit();
				}
			}


		}
	}
	@Override
	public void onDestroy() {
		System.gc();
		Runtime.getRuntime().gc();
		super.onDestroy();
		try {
			// v is set only after onCreateView has run. Any exception from the lookup or the
			// unbinding is logged, not rethrown.
			unbindDrawables(v.findViewById(R.id.ll_bat_mode_list));
		} catch (Exception e) {
			Log.e("ll_bat_mode_list scren Error in onDestroy", e.toString());
		}
	}

	/**
	 * Walks the tree depth first and clears each background's callback so drawables stop pointing
	 * back at their views. Each group's children are removed only after they have been visited.
	 */
	private void unbindDrawables(View view) {
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			((ViewGroup) view).removeAllViews();
		}

	}
}
