/*
 * Receives colors picked from the live camera preview and forwards them to the light. The
 * CameraView callback stores only the latest color and a changed flag. While the check box is
 * checked and the activity is in the foreground, a Handler loop ticks every 150 ms and sends that
 * color through LocalDevMng only if it changed since the previous tick. Pausing stops the loop,
 * and resuming restarts it when the box is still checked.
 */
package com.bridatix.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.isvsa.jni.ImageUtilEngine;
import com.bridatix.WifiLightCommonRGB.R;
import com.bridatix.data.LightWifiApplication;
import com.bridatix.data.LocalDevMng;

public class CameraGetColorActivity extends Activity {
	
	private CameraView mSelfView;
	static ImageUtilEngine imageEngine;
	CheckBox ckxStartGet;
	
	/**
	 * The latest color reported by the preview; it is overwritten on every callback, so colors
	 * arriving between two ticks are never sent.
	 */
	int sendColor;
	boolean isColorChanged=false;
	
	LocalDevMng mLocalDevMng;
	LightWifiApplication.OperationMode mDevMode;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.camera_color_panel);
		
		imageEngine=new ImageUtilEngine();
		mSelfView = (CameraView)findViewById(R.id.self_view);
		// The callback only records the color, so the send rate is set by the handler tick and not
		// by how often the preview reports.
		mSelfView.setOnColorStatusChange(new OnColorStatusChange()
		{
			public void onColorChange(int color)
			{
				int r = Color.red(color);
				int g = Color.green(color);
				int b = Color.blue(color);
				Log.i("sno", "R:" + r + " G:" + g + " B:" + b);
				
				sendColor=color;
				isColorChanged=true;
				
			}
		});
		
		findViewById(R.id.id_camera_getcolor_title_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(android.R.anim.slide_in_left,
						android.R.anim.slide_out_right);
			}
		});
		
		ckxStartGet = (CheckBox) findViewById(R.id.id_camera_getcolor_chekbox);
		ckxStartGet.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					ckxStartGet.setText("正在取色");
					ckxStartGet.setTextColor(getResources().getColor(R.color.red));
					startSendColor();
				}else{
					ckxStartGet.setText("开始取色");
					ckxStartGet.setTextColor(getResources().getColor(R.color.blue));
					stopSendColor();
				}
			}
		});
		mLocalDevMng = LocalDevMng.getInstance();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		mDevMode=LightWifiApplication.getInstance().getMode();
		// The !isSendColorLoop check avoids starting a second chain of messages, which would
		// double the send rate.
		if(ckxStartGet.isChecked() && !isSendColorLoop)
			startSendColor();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		stopSendColor();
	}
	
	public static ImageUtilEngine getImageEngine() {
		return imageEngine;
	}


	// send color handler 每隔一段时间发送一次RGB值
	int SEND_COLOR_TIME=150;
	boolean isSendColorLoop=false;
	private final int SEND_COLOR_MESSAGE=201;
	
	/**
	 * The Handler is created during field initialization on the activity's main thread, so
	 * handleMessage runs on that thread along with the color callback and the lifecycle methods.
	 */
	Handler sendColorHandler=new Handler(){
		public void handleMessage(Message msg) 
		{
			if(isColorChanged){
				LocalDevMng.getInstance().sendColorOnce(sendColor);
				isColorChanged=false;
			}
			
			// Each tick schedules the next one only while the loop flag is set; otherwise it also
			// clears any pending tick.
			if(isSendColorLoop)
				sendColorHandler.sendEmptyMessageDelayed(SEND_COLOR_MESSAGE, SEND_COLOR_TIME);
			else{
				sendColorHandler.removeMessages(SEND_COLOR_MESSAGE);
			}
		};
	};
	
	private void startSendColor(){
		// The message is queued and not handled synchronously, so the flag set on the next line is
		// already true when the first tick runs.
		sendColorHandler.sendEmptyMessage(SEND_COLOR_MESSAGE);
		isSendColorLoop=true;
	}
	
	private void stopSendColor(){
		// Removing pending messages and clearing the flag together ends the loop even if a tick is
		// already queued.
		sendColorHandler.removeMessages(SEND_COLOR_MESSAGE);
		isSendColorLoop=false;
	}
	
}
