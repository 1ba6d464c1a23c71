/*
 * Scans in the background for lights that offer their own access point and lists their names. A
 * tap adds that name as an open Wi-Fi network, asks Wi-Fi to join it, starts StartActivity again
 * and closes this screen. The list starts empty and is filled only in onPostExecute, on the main
 * thread. The adapter field is shared by the scan task, which fills it, and the click handler,
 * which reads the tapped name by position.
 */
package com.bridatix.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.espressif.iot.device.IEspDeviceNew;
import com.espressif.iot.user.builder.BEspUser;
import com.bridatix.WifiLightCommonRGB.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the lights' own access points; picking one joins the phone to it and launches again,
 * which then starts in direct mode.
 */
public class DirectDeviceSelectActivity extends Activity {

	private ArrayAdapter<String> mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_select_layout);
		((TextView) findViewById(R.id.id_device_select_title)).setText("选择直连设备");
		findViewById(R.id.id_device_select_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		ListView list = (ListView) findViewById(R.id.id_device_select_list);
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				connectAp(mAdapter.getItem(position));
			}
		});
		// The scan runs once for each creation, so a recreated screen scans again from an empty
		// list.
		new ScanAPDeviceTask().execute();
	}

	// 连接设备的开放热点
	private void connectAp(String ssid) {
		WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiConfiguration config = new WifiConfiguration();
		// WifiConfiguration needs a plain-text SSID wrapped in double quotes, so ESP_A1B2C3 is
		// stored as "ESP_A1B2C3" with the quotes.
		config.SSID = "\"" + ssid + "\"";
		// KeyMgmt.NONE declares an open network, so no password is set.
		config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		int networkId = wifi.addNetwork(config);
		// With true, the other saved networks are disabled so that the phone joins this one.
		wifi.enableNetwork(networkId, true);
		// StartActivity starts at once, without waiting for the phone to finish joining the
		// network.
		startActivity(new Intent(this, StartActivity.class));
		finish();
	}

	private class ScanAPDeviceTask extends AsyncTask<Void, Void, List<IEspDeviceNew>> {

		@Override
		protected List<IEspDeviceNew> doInBackground(Void... params) {
			// The scan blocks, so it runs in doInBackground rather than on the main thread.
			return BEspUser.getBuilder().getInstance().scanSoftapDeviceList();
		}

		@Override
		protected void onPostExecute(List<IEspDeviceNew> result) {
			for (IEspDeviceNew device : result) {
				mAdapter.add(device.getName());
			}
		}
	}
}
