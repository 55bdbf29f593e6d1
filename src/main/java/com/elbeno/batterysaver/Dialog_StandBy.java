package com.elbeno.batterysaver;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elbeno.batterysaver.utils.Constant;
import com.elbeno.batterysaver.utils.ModeData;
import com.google.gson.Gson;

/**
 * Stand-by time picker for the custom mode. It lists Constant.values with the saved index checked
 * and returns the picked index in the flags of the launching intent.
 */
public class Dialog_StandBy extends Activity {
	private ListView lvstandby;
	private Intent intdata;
	private SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_standby);
		intdata = getIntent();
		preferences = PreferenceManager.getDefaultSharedPreferences(Dialog_StandBy.this);

		int standbyindex = 0;
		String stradMode_data = preferences.getString("adMode_data", "");
		if (!stradMode_data.equalsIgnoreCase("")) {
			standbyindex = new Gson().fromJson(stradMode_data, ModeData.class).getStandbytime();
		}

		lvstandby = (ListView) findViewById(R.id.lvstandby);
		lvstandby.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice,
				Constant.values));
		lvstandby.setItemChecked(standbyindex, true);
		lvstandby.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Like the other dialogs, the answer travels in the flags of the launching intent.
				intdata.setFlags(position);
				setResult(RESULT_OK, intdata);
				finish();
			}
		});
	}
}
