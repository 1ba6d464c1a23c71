/*
 * Fills the SSID field with the phone's current Wi-Fi name. On OK, ConfigureTask shows a progress
 * dialog, calls doActionConfigureDevice with the SSID and password off the main thread, then
 * reports either the name of the light that joined or that none was found. It sets the result to
 * match and finishes in both cases. A null device from the call counts as no light.
 */
package com.bridatix.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.espressif.iot.base.api.EspBaseApiUtil;
import com.espressif.iot.device.IEspDevice;
import com.espressif.iot.user.builder.BEspUser;
import com.espressif.iot.util.BSSIDUtil;
import com.bridatix.WifiLightCommonRGB.R;

/**
 * Hands the Wi-Fi name and password to a light that is not yet configured. The result is
 * RESULT_OK when a light joined, else RESULT_CANCELED.
 */
public class OneKeyConfigActivity extends Activity {

	private EditText etSsid;
	private EditText etPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.onekey_config_layout);
		etSsid = (EditText) findViewById(R.id.id_onekey_config_ssid);
		etPassword = (EditText) findViewById(R.id.id_onekey_config_password);
		// The default is the network the phone is on now; the user can edit it before pressing OK.
		etSsid.setText(EspBaseApiUtil.getWifiConnectedSsid());
		findViewById(R.id.id_onekey_config_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.id_onekey_config_ok).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both fields are read on the main thread before the task starts, and each press
				// starts a separate task.
				new ConfigureTask().execute(etSsid.getText().toString(), etPassword.getText().toString());
			}
		});
	}

	private class ConfigureTask extends AsyncTask<String, Void, IEspDevice> {
		private ProgressDialog mDialog;

		@Override
		protected void onPreExecute() {
			mDialog = new ProgressDialog(OneKeyConfigActivity.this);
			mDialog.setMessage("正在配置设备,请稍等....");
			// The dialog cannot be cancelled, so the user cannot dismiss it and press OK again
			// while a configuration is running.
			mDialog.setCancelable(false);
			mDialog.show();
		}

		@Override
		protected IEspDevice doInBackground(String... params) {
			return BEspUser.getBuilder().getInstance().doActionConfigureDevice(params[0], params[1]);
		}

		@Override
		protected void onPostExecute(IEspDevice device) {
			mDialog.dismiss();
			if (device != null) {
				String name = device.getName();
				// A light that has no name is shown under a name derived from its BSSID.
				if (name == null)
					name = BSSIDUtil.genDeviceNameByBSSID(device.getBssid());
				Toast.makeText(OneKeyConfigActivity.this, "设备" + name + "已加入网络", Toast.LENGTH_SHORT).show();
				setResult(RESULT_OK);
			} else {
				Toast.makeText(OneKeyConfigActivity.this, "未发现待配置的设备", Toast.LENGTH_SHORT).show();
				setResult(RESULT_CANCELED);
			}
			// Finishing in both branches hands the result set above back to the caller.
			finish();
		}
	}
}
