/*
 * Lists LocalDevMng's selected lights by name. A tap stores that light in
 * LightWifiApplication.mSetInfoDevice and opens FixedTimesActivity, or DelayTimeActivity when the
 * launching intent's IS_FIXED_TIME_MODE is false, and then closes this screen. The timer screens
 * read mSetInfoDevice, so it is set before startActivity.
 */
package com.bridatix.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.espressif.iot.device.IEspDevice;
import com.espressif.iot.util.BSSIDUtil;
import com.bridatix.WifiLightCommonRGB.R;
import com.bridatix.data.LightWifiApplication;
import com.bridatix.data.LocalDevMng;

import java.util.ArrayList;

/**
 * Lists the selected lights; the one picked gets the fixed-time timer, or the delay timer when
 * IS_FIXED_TIME_MODE is false.
 */
public class SelectDeviceFixedTimerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_select_layout);
		((TextView) findViewById(R.id.id_device_select_title)).setText("选择设备");
		findViewById(R.id.id_device_select_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// This is the shared list that getSelectedDevices returns, and list positions map to its
		// indexes, so it must not change while the screen is shown.
		final ArrayList<IEspDevice> devices = LocalDevMng.getInstance().getSelectedDevices();
		ArrayList<String> names = new ArrayList<String>();
		for (IEspDevice device : devices) {
			// A light without a name is listed under a name derived from its BSSID, as
			// OneKeyConfigActivity does.
			if (device.getName() == null)
				names.add(BSSIDUtil.genDeviceNameByBSSID(device.getBssid()));
			else
				names.add(device.getName());
		}
		ListView list = (ListView) findViewById(R.id.id_device_select_list);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				LightWifiApplication.getInstance().mSetInfoDevice = devices.get(position);
				Intent it;
				// The default is true, so an intent that lacks the extra opens the fixed-time
				// screen.
				if (getIntent().getBooleanExtra("IS_FIXED_TIME_MODE", true))
					it = new Intent(SelectDeviceFixedTimerActivity.this, FixedTimesActivity.class);
				else
					it = new Intent(SelectDeviceFixedTimerActivity.this, DelayTimeActivity.class);
				startActivity(it);
				// Finishing here means Back from the timer screen skips this list.
				finish();
			}
		});
	}
}
