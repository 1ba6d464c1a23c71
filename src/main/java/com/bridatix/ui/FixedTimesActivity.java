/*
 * Reads a 24-hour time, seven week-day check boxes and an on/off toggle, and on Set sends one
 * clock command to LightWifiApplication.mSetInfoDevice through LocalDevMng, then closes. The
 * device must be chosen beforehand, which SelectDeviceFixedTimerActivity does before it opens this
 * screen.
 */
package com.bridatix.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.bridatix.WifiLightCommonRGB.R;
import com.bridatix.data.LightWifiApplication;
import com.bridatix.data.LocalDevMng;

/**
 * Sets a timer on LightWifiApplication.mSetInfoDevice: a time, the week days and on or off.
 */
public class FixedTimesActivity extends Activity {

	// 日 一 二 三 四 五 六: bit 0 is Sunday
	private static final int[] WEEK_IDS = { R.id.id_fixed_times_week0, R.id.id_fixed_times_week1,
			R.id.id_fixed_times_week2, R.id.id_fixed_times_week3, R.id.id_fixed_times_week4,
			R.id.id_fixed_times_week5, R.id.id_fixed_times_week6 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fixed_times_layout);
		final TimePicker timePicker = (TimePicker) findViewById(R.id.id_fixed_times_timepicker);
		timePicker.setIs24HourView(true);
		findViewById(R.id.id_fixed_times_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.id_fixed_times_set).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int week = 0;
				// Each checked box i sets bit i: Sunday and Wednesday give 1 | 8 = 9, and no box
				// checked gives 0, which sendClock takes to mean a one-time clock.
				for (int i = 0; i < WEEK_IDS.length; i++) {
					if (((CheckBox) findViewById(WEEK_IDS[i])).isChecked())
						week |= 1 << i;
				}
				boolean on = ((ToggleButton) findViewById(R.id.id_fixed_times_onoff)).isChecked();
				// sendClock only queues the command on LocalDevMng's sender thread, so the toast
				// below confirms that the command was queued, not that the light received it.
				LocalDevMng.getInstance().sendClock(LightWifiApplication.getInstance().mSetInfoDevice,
						timePicker.getCurrentHour(), timePicker.getCurrentMinute(), week, on);
				Toast.makeText(FixedTimesActivity.this, "定时已设置", Toast.LENGTH_SHORT).show();
				finish();
			}
		});
	}
}
