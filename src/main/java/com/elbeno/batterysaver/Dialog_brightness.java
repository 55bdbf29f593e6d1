/*
 * Lets the user choose a brightness percentage on a custom Seekbar whose range is 0 to 255, and
 * returns it to the caller in the intent's flags. The starting value comes from the stored
 * "brightness" preference when Constant.advancebrighness is set, otherwise from the ModeData
 * stored as JSON under "adMode_data". With no stored JSON it opens at 25% (bar 63). Every move of
 * the bar resets the result, and pressing back saves the percentage and sets the flag so the next
 * opening starts from it.
 */
package com.elbeno.batterysaver;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.TextView;

import com.elbeno.batterysaver.utils.Constant;
import com.elbeno.batterysaver.utils.ModeData;
import com.elbeno.batterysaver.view.Seekbar;
import com.google.gson.Gson;

public class Dialog_brightness extends Activity
{
	private Seekbar brighnesscontroll;
	private TextView txtbrighnesscontroll;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	/**
	 * 63 is 25% of 255 in integer math: 25 * 255 / 100 = 63.
	 */
	private int seebbarvalue = 63, percentagevalue;
	private Intent intbrightness;
	private float brighnessvalue;
	private int intbrighness = 25;
	private String stradMode_data;
	private ModeData modeData, adMode_data;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_brightness_progress);
		intbrightness = getIntent();
		brighnesscontroll = (Seekbar) findViewById(R.id.brighnesscontroll);
		txtbrighnesscontroll = (TextView) findViewById(R.id.txtbrighnesscontroll);

		txtbrighnesscontroll.setText(intbrighness + " %");
		preferences = PreferenceManager.getDefaultSharedPreferences(Dialog_brightness.this);
		editor = preferences.edit();
		stradMode_data = preferences.getString("adMode_data", "");
		Gson gson = new Gson();
		if (!stradMode_data.equalsIgnoreCase(""))
		{
			modeData = gson.fromJson(stradMode_data, ModeData.class);
			if (Constant.advancebrighness)
			{
				// Reads 0 if the percentage was never saved.
				intbrighness = preferences.getInt("brightness", 0);
				txtbrighnesscontroll.setText(intbrighness + " %");
				// Example: 40% gives 40 * 255 / 100 = 102 on the bar.
				seebbarvalue = (intbrighness * 255) / 100;
			}
			else
			{

				intbrighness = modeData.getBrightness();
				txtbrighnesscontroll.setText(intbrighness + " %");
				seebbarvalue = (intbrighness * 255) / 100;
			}
		}

		percentagevalue = intbrighness;
		brighnesscontroll.setValue(seebbarvalue);

		brighnesscontroll.setOnValueChangedListener(new Seekbar.OnValueChangedListener()
		{

			@Override
			public void onValueChanged(int value)
			{
				seebbarvalue = brighnesscontroll.getValue();
				if (value <= 10)
				{
					value = value + 10;
				}
				// Converts back to a percentage: bar 102 gives 102 * 100 / 255 = 40.
				percentagevalue = (brighnesscontroll.getValue() * 100 / 255);
				txtbrighnesscontroll.setText(percentagevalue + " %");
				Log.e("percentagevalueeeeeeeeee", String.valueOf(percentagevalue));
				// The result is set on every change, so the latest percentage is returned however
				// the activity closes.
				intbrightness.setFlags(percentagevalue);
				setResult(RESULT_OK, intbrightness);
			}
		});

	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		// If the bar was never moved, the percentage it opened at is stored.
		Constant.advancebrighness = true;
		editor.putInt("brightness", percentagevalue);
		editor.commit();
	}
}
