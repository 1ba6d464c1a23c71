package com.bridatix.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.bridatix.WifiLightCommonRGB.R;
import com.bridatix.data.LightWifiApplication;
import com.bridatix.data.LocalDevMng;

import java.util.Calendar;

/**
 * Turns LightWifiApplication.mSetInfoDevice on or off after N minutes, through a one-time clock
 * (week 0) at the phone's time plus N minutes.
 */
public class DelayTimeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.delay_time_layout);
		final NumberPicker pickerMinutes = (NumberPicker) findViewById(R.id.id_delay_time_minutes);
		// A clock holds only hour and minute, so the delay is under one day.
		pickerMinutes.setMinValue(1);
		pickerMinutes.setMaxValue(24 * 60 - 1);
		pickerMinutes.setValue(30);
		findViewById(R.id.id_delay_time_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.id_delay_time_set).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int minutes = pickerMinutes.getValue();
				boolean on = ((ToggleButton) findViewById(R.id.id_delay_time_onoff)).isChecked();
				Calendar time = Calendar.getInstance();
				time.add(Calendar.MINUTE, minutes);
				LocalDevMng.getInstance().sendClock(LightWifiApplication.getInstance().mSetInfoDevice,
						time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE), 0, on);
				Toast.makeText(DelayTimeActivity.this, minutes + (on ? "分钟后开灯" : "分钟后关灯"),
						Toast.LENGTH_SHORT).show();
				finish();
			}
		});
	}
}
