/*
 * Drives a light-control screen that turns color picker, color bar and brightness seek bar
 * gestures into color commands sent through the LocalDevMng singleton, and opens sliding panels
 * for effects, lighting and color-cycling modes. While a drag is in progress, a 100 ms handler
 * loop sends the newest pending value at most once per tick, so fast gestures are merged instead
 * of flooding the devices. The onResume/onPause pair switches the UI between local mode and direct
 * mode and keeps the scan-end receiver registered only while the screen is in front. Starting a
 * cycling mode sends a blank color, then each of the mode's colors 100 ms apart, then the speed
 * and effect type.
 */
package com.bridatix.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.chiralcode.colorpicker.ColorBar;
import com.chiralcode.colorpicker.ColorPickerPad;
import com.espressif.iot.device.IEspDevice;
import com.espressif.iot.type.device.status.EspStatusLight;
import com.espressif.iot.type.device.status.IEspStatusLight;
import com.espressif.iot.user.IEspUser;
import com.espressif.iot.user.builder.BEspUser;
import com.bridatix.WifiLightCommonRGB.R;
import com.bridatix.data.LightWifiApplication;
import com.bridatix.data.LocalDevMng;
import com.bridatix.ui.widget.SlidingLayer;

import java.util.ArrayList;

/**
 * One onClick switch handles every button that initViews registers with this; the color swatch
 * buttons go through colorBtnClick instead.
 */
public class ColorPanMainActivity extends Activity implements View.OnClickListener {
	private ColorBar mColorBar;
	private ColorPickerPad colorPicker;

	SlidingLayer slidelayerEffect;
	SlidingLayer slidelayerZhaoming;
	SlidingLayer slidelayerBianhuan;
	/**
	 * Count of selected local devices; onResume sets it to 0 in direct mode, so the guards that
	 * read it also test isDirectMode.
	 */
	int mDeviceNumber;

	private LocalDevMng mLocalDevMng;
	TextView tvDeviceNumberHint;
	LocalBroadcastManager mBroadcastManager;
	private Button btnApDevice;
	private boolean isDirectMode = false; // 表示当前是否为手机直连模式

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.color_pad_main_layout);
		// initViews runs first because onResume and the listeners use tvDeviceNumberHint,
		// btnApDevice and the seek bars that it assigns.
		initViews();
		mLocalDevMng = LocalDevMng.getInstance();

		mBroadcastManager = LocalBroadcastManager.getInstance(this);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		Log.i("sno", "当前屏幕分辨率是:" + screenWidth + "x" + screenHeight);
	}

	protected IEspUser mUser;
	private Handler mRegisterHandler = new Handler();

	@Override
	protected void onResume() {
		super.onResume();
		mUser = BEspUser.getBuilder().getInstance();

		LightWifiApplication.OperationMode mode = LightWifiApplication.getInstance().getMode();
		// Local mode shows the selected-device count and hides the direct-connect button; any
		// other mode is treated as direct mode, and the button label tells whether LocalDevMng
		// holds a direct device.
		if (mode == LightWifiApplication.OperationMode.LOCAL) {
			ArrayList<IEspDevice> selectDevices = LocalDevMng.getInstance().getSelectedDevices();
			mDeviceNumber = selectDevices.size();
			tvDeviceNumberHint.setText(String.valueOf(mDeviceNumber));
			findViewById(R.id.id_color_pad_main_devices_layout).setVisibility(View.VISIBLE);
			btnApDevice.setVisibility(View.GONE);
			isDirectMode = false;
		} else // 表示当前是直连模式
		{
			findViewById(R.id.id_color_pad_main_devices_layout).setVisibility(View.GONE);
			mDeviceNumber = 0;
			isDirectMode = true;
			if (btnApDevice != null) {
				IEspDevice device = LocalDevMng.getInstance().mDirectDevice;
				if (device != null)
					btnApDevice.setText("直连模式");
				else
					btnApDevice.setText("直连模式错误");
			}
			btnApDevice.setVisibility(View.VISIBLE);
		}
		// Registration is delayed by 100 ms on mRegisterHandler; onPause removes that pending
		// post, so pausing within the delay does not lead to a registration after the screen has
		// left.
		mRegisterHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// 添加广播监听
				IntentFilter filter = new IntentFilter("LOCAL_DEVICE_SCAN_END");
				filter.addAction("LOCAL_APDEVICE_SCAN_END");
				mBroadcastManager.registerReceiver(mReceiver, filter);

			}
		}, 100);

	}

	@Override
	protected void onPause() {
		super.onPause();
		mRegisterHandler.removeCallbacksAndMessages(null);
		mBroadcastManager.unregisterReceiver(mReceiver);
	}

	private void initViews() {
		colorPicker = (ColorPickerPad) findViewById(R.id.id_color_pad_main_colorpicker);
		mColorBar = (ColorBar) findViewById(R.id.id_color_pad_main_colorbar);
		// Picker drags store the pending RGB value and set sendCoolWhite to -1, which sends the
		// next tick down the RGB branch; the start and end callbacks bracket the send loop.
		colorPicker.setOnColorChangedListener(new ColorPickerPad.OnColorChangedListener() {

			@Override
			public void onColorChanged(int color) {
				isColorChanged = true;
				sendColor = color;
				Log.i("sno", "sendColor is:" + sendColor);
				sendCoolWhite = -1;
			}

			@Override
			public void onColorChangeStart(int color) {

				startSendColor();
			}

			@Override
			public void onColorEnd(int color) {
				stopSendColor();
			}

		});
		colorPicker.setColorBar(mColorBar);

		mColorBar.setOnColorChangedListener(new ColorBar.OnColorChangedListener() {

			@Override
			public void onColorChanged(int mColor) {
				isColorChanged = true;
				sendColor = mColor;
				// Bar values from 0 to 9 are raised to 10, so 4 is sent as 10; negative values,
				// which is what opaque ARGB colors are, pass unchanged.
				if (sendColor < 10 && sendColor >= 0) {
					sendColor = 10;
				}
				sendCoolWhite = -1;
			}

			@Override
			public void onColorStart(int color) {
				startSendColor();
			}

			@Override
			public void onColorEnd(int color) {
				stopSendColor();

			}
		});

		slidelayerEffect = (SlidingLayer) findViewById(R.id.id_effect_slideinlayer);
		slidelayerZhaoming = (SlidingLayer) findViewById(R.id.id_zhaoming_slideinlayer);
		slidelayerBianhuan = (SlidingLayer) findViewById(R.id.id_bianhuan_slideinlayer);
		findViewById(R.id.id_slide_effect_delaytime).setOnClickListener(this);
		findViewById(R.id.id_slide_effect_fixtime).setOnClickListener(this);
		btnApDevice = (Button) findViewById(R.id.id_color_pad_main_apdevice);
		btnApDevice.setOnClickListener(this);

		// All three sliding layers get the same setup: stick position -5, no shadow, and tapping
		// does not close them, so onClick closes them through their toggle, OK and close buttons.
		slidelayerEffect.setStickTo(-5);
		slidelayerEffect.setCloseOnTapEnabled(false);
		slidelayerEffect.setShadowWidth(0);
		slidelayerEffect.setShadowDrawable(null);

		slidelayerZhaoming.setStickTo(-5);
		slidelayerZhaoming.setCloseOnTapEnabled(false);
		slidelayerZhaoming.setShadowWidth(0);
		slidelayerZhaoming.setShadowDrawable(null);

		slidelayerBianhuan.setStickTo(-5);
		slidelayerBianhuan.setCloseOnTapEnabled(false);
		slidelayerBianhuan.setShadowWidth(0);
		slidelayerBianhuan.setShadowDrawable(null);

		tvDeviceNumberHint = (TextView) findViewById(R.id.id_color_pad_main_devicenumber);
		findViewById(R.id.id_colorpad_main_btncloseLight).setOnClickListener(this);
		findViewById(R.id.id_colorpad_main_btnopenLight).setOnClickListener(this);
		findViewById(R.id.id_color_pad_main_devicebtn).setOnClickListener(this);
		findViewById(R.id.id_color_pad_main_effectbtn).setOnClickListener(this);
		findViewById(R.id.id_color_pad_main_bianhuan).setOnClickListener(this);
		findViewById(R.id.id_color_pad_main_zhaoming).setOnClickListener(this);
		findViewById(R.id.id_colormain_effect_ok).setOnClickListener(this);
		findViewById(R.id.id_colormain_zhaomingtime_ok).setOnClickListener(this);
		findViewById(R.id.id_slide_bianhuan_close).setOnClickListener(this);

		findViewById(R.id.id_slide_effect_fixtime).setOnClickListener(this);
		findViewById(R.id.id_slide_bianhuan_btnstart).setOnClickListener(this);
		seekbarBianhuan = (SeekBar) findViewById(R.id.id_slide_bianhuan_seekbarspeed);

		isShowing = false;
		seekbarZhaoming = (SeekBar) findViewById(R.id.id_colormain_zhaoming_seekbar);
		// Each progress change records a cool-white level and sets sendColor to -1, the pair that
		// handleMessage reads as a cool-white request; progress 128 becomes sendColorOnce(0, 0,
		// 128).
		seekbarZhaoming.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				stopSendColor();

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				startSendColor();
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				isColorChanged = true;
				sendColor = -1;
				sendCoolWhite = progress;
			}
		});

		// The picker shows the mode names by index from 0 to length-1, so the picked value indexes
		// mBianHuanModes directly.
		String[] strModes = new String[mBianHuanModes.length];
		for (int i = 0; i < mBianHuanModes.length; i++) {
			strModes[i] = mBianHuanModes[i].strMode;
		}

		pickerBianMode = (NumberPicker) findViewById(R.id.id_slide_bianhuan_numberpicker);
		pickerBianMode.setDisplayedValues(strModes);
		pickerBianMode.setMinValue(0);
		pickerBianMode.setMaxValue(strModes.length - 1);
		pickerBianMode.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// Choosing a mode moves the speed seek bar to that mode's preset speed; the user
				// can still drag the bar before pressing start.
				BianHuanMode bianHuanMode = mBianHuanModes[newVal];
				seekbarBianhuan.setProgress(bianHuanMode.speed);
			}
		});

	}

	/**
	 * Shown by the receiver when a scan finds direct-connect devices while in local mode; OK opens
	 * the direct-device selection screen, and cancel only dismisses the dialog.
	 */
	private void showFindAPDeviceDialog() {
		new AlertDialog.Builder(this).setTitle("提示").setMessage("发现可以手机直连的设备, 需要连接吗?")
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(ColorPanMainActivity.this, DirectDeviceSelectActivity.class);
						startActivity(intent);
					}
				}).setNegativeButton("取消", null).show();
	}

	/**
	 * Pending values for the send loop: sendColor holds a color or -1, sendCoolWhite a seek bar
	 * level or -1; whichever gesture ran last sets one and clears the other.
	 */
	int sendColor;
	int sendCoolWhite;
	boolean isSendColorLoop = false;
	/**
	 * Interval in milliseconds shared by the drag send loop and the cycling color sequence.
	 */
	int SEND_COLOR_TIME = 100;
	/**
	 * Drag send loop driven by messages with what 200: each tick sends only if isColorChanged is
	 * set and then clears it, so a tick with no new input sends nothing; while isSendColorLoop
	 * holds, the tick posts the next one 100 ms later. Ten picker moves inside one 100 ms gap
	 * therefore lead to a single send of the last color.
	 */
	Handler sendColorHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (isColorChanged) {
				// sendColor of -1 together with a real level in sendCoolWhite selects the
				// cool-white form with red and green 0; every other combination sends sendColor as
				// a color.
				if (sendColor == -1 && sendCoolWhite != -1) {
					LocalDevMng.getInstance().sendColorOnce(0, 0, sendCoolWhite);
				} else {
					LocalDevMng.getInstance().sendColorOnce(sendColor);
				}
				isColorChanged = false;
			}
			if (isSendColorLoop) {
				sendColorHandler.sendEmptyMessageDelayed(200, SEND_COLOR_TIME);
			} else {
				sendColorHandler.removeMessages(200);
			}

		};
	};

	private void startSendColor() {
		// The first tick is queued and handled on a later pass of the main looper, so
		// isSendColorLoop, set after the post, is already true when that tick runs and posts the
		// next one.
		sendColorHandler.sendEmptyMessage(200);
		isSendColorLoop = true;
	}

	private void stopSendColor() {
		// Drops the next pending tick and sends at once a change made after the last tick.
		sendColorHandler.removeMessages(200);
		isSendColorLoop = false;
		// Calling handleMessage directly runs one tick at once; with the loop flag now false, it
		// sends any pending change and removes queued ticks instead of posting another.
		sendColorHandler.handleMessage(sendColorHandler.obtainMessage(200));
	}

	/**
	 * The bar gets each swatch with alpha 0xff so it draws opaque, while the device gets the same
	 * color as a 24-bit RGB value, e.g. 0xffee82ee on the bar and 0xee82ee sent; an unknown id
	 * does nothing.
	 */
	public void colorBtnClick(View v) {
		switch (v.getId()) {
		case R.id.id_color_board_redbtn:
			mColorBar.setColor(0xffff0000);
			mLocalDevMng.sendColorOnce(0xff0000);
			break;
		case R.id.id_color_board_greenbtn:
			mColorBar.setColor(0xff00ff00);
			mLocalDevMng.sendColorOnce(0x00ff00);
			break;
		case R.id.id_color_board_bluebtn:
			mColorBar.setColor(0xff0000ff);
			mLocalDevMng.sendColorOnce(0x0000ff);
			break;

		case R.id.id_color_board_beige:
			mColorBar.setColor(0xffff00ff);
			mLocalDevMng.sendColorOnce(0xff00ff);
			break;

		case R.id.id_color_board_gold:
			mColorBar.setColor(0xffffd700);
			mLocalDevMng.sendColorOnce(0xffd700);
			break;

		case R.id.id_color_board_powderblue:
			mColorBar.setColor(0xff556b2f);
			mLocalDevMng.sendColorOnce(0x556b2f);
			break;

		case R.id.id_color_board_cyan:
			mColorBar.setColor(0xff00ffff);
			mLocalDevMng.sendColorOnce(0x00ffff);
			break;

		case R.id.id_color_board_violet:
			mColorBar.setColor(0xffee82ee);
			mLocalDevMng.sendColorOnce(0xee82ee);
			break;

		default:
			break;

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_color_pad_main_devicebtn:// 设备列表
			Intent it = new Intent(this, DevicelistsRemoteActivity.class);
			startActivity(it);
			break;
		case R.id.id_color_pad_main_apdevice: // android直连
			showActivity(DirectDeviceSelectActivity.class);
			break;
		case R.id.id_colorpad_main_btncloseLight: // 关灯操作
			// A result above 0 is reported as sent; 0 or below shows the no-device message.
			int ret = LocalDevMng.getInstance().sendOpenLight(false);
			if (ret > 0) {
				Toast.makeText(this, "关灯命令已发送", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, "当前未发现设备,发送错误", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.id_colorpad_main_btnopenLight:// 开灯操作
			int ret2 = LocalDevMng.getInstance().sendOpenLight(true);
			if (ret2 > 0) {
				Toast.makeText(this, "开灯命令已发送", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, "当前未发现设备,发送错误", Toast.LENGTH_SHORT).show();
			}

			break;
		case R.id.id_color_pad_main_zhaoming: // 照明按钮
			// The lighting and effect panels need at least one selected device in local mode;
			// direct mode skips the check because onResume sets mDeviceNumber to 0 there.
			if (mDeviceNumber <= 0 && !isDirectMode) {
				Toast.makeText(this, "未检测到设备,无法操作", Toast.LENGTH_SHORT).show();
				break;
			}
			if (!slidelayerZhaoming.isOpened()) {
				// Opening the lighting panel first sends full cool white 255 and moves the seek
				// bar to match; if that changes the bar's value, onProgressChanged marks a pending
				// change that the next drag loop sends again.
				LocalDevMng.getInstance().sendColorOnce(0, 0, 255);
				seekbarZhaoming.setProgress(255);
				slidelayerZhaoming.openLayer(true);
			} else {
				slidelayerZhaoming.closeLayer(true);
			}
			break;
		case R.id.id_color_pad_main_bianhuan: // 变幻按钮
			if (!slidelayerBianhuan.isOpened()) {
				slidelayerBianhuan.openLayer(true);
			} else {
				slidelayerBianhuan.closeLayer(true);
			}
			break;
		case R.id.id_color_pad_main_effectbtn: // 动画按钮
			if (mDeviceNumber <= 0 && !isDirectMode) {
				Toast.makeText(this, "未检测到设备,无法操作", Toast.LENGTH_SHORT).show();
				break;
			}
			if (!slidelayerEffect.isOpened())
				slidelayerEffect.openLayer(true);
			else
				slidelayerEffect.closeLayer(true);
			break;
		case R.id.id_slide_bianhuan_close: // 关闭变化界面
			slidelayerBianhuan.closeLayer(true);
			break;
		case R.id.id_slide_bianhuan_btnstart: // 开始变换灯光
			doBianHuanStartClicked();
			break;
		case R.id.id_colormain_effect_ok: // 关闭动画界面
			slidelayerEffect.closeLayer(true);
			break;
		case R.id.id_slide_effect_fixtime: // 打开定时设置界面
			// With exactly one selected local device, FixedTimesActivity opens with that device
			// stored on the application; in direct mode the direct device is used; otherwise, with
			// 0 or several devices, a selection screen opens with IS_FIXED_TIME_MODE true. Every
			// branch closes the effect panel.
			if (mDeviceNumber == 1) {
				Intent it1 = new Intent(this, FixedTimesActivity.class);
				LightWifiApplication.getInstance().mSetInfoDevice = mLocalDevMng.getSelectedDevices().get(0);
				startActivity(it1);
				slidelayerEffect.closeLayer(true);
			} else if (isDirectMode) {
				Intent it1 = new Intent(this, FixedTimesActivity.class);
				LightWifiApplication.getInstance().mSetInfoDevice = LocalDevMng.getInstance().mDirectDevice;
				startActivity(it1);
				slidelayerEffect.closeLayer(true);
			} else {
				Intent it1 = new Intent(this, SelectDeviceFixedTimerActivity.class);
				it1.putExtra("IS_FIXED_TIME_MODE", true);
				startActivity(it1);
				slidelayerEffect.closeLayer(true);
			}
			break;
		case R.id.id_slide_effect_delaytime: // 打开延时设置界面
			// Same routing as the timer case, but to DelayTimeActivity, with IS_FIXED_TIME_MODE
			// false for the selection screen.
			if (mDeviceNumber == 1) {
				Intent it1 = new Intent(this, DelayTimeActivity.class);
				LightWifiApplication.getInstance().mSetInfoDevice = mLocalDevMng.getSelectedDevices().get(0);
				startActivity(it1);
				slidelayerEffect.closeLayer(true);
			} else if (isDirectMode) {
				Intent it1 = new Intent(this, DelayTimeActivity.class);
				LightWifiApplication.getInstance().mSetInfoDevice = LocalDevMng.getInstance().mDirectDevice;
				startActivity(it1);
				slidelayerEffect.closeLayer(true);
			} else {
				Intent it1 = new Intent(this, SelectDeviceFixedTimerActivity.class);
				it1.putExtra("IS_FIXED_TIME_MODE", false);
				startActivity(it1);
				slidelayerEffect.closeLayer(true);
			}
			break;

		case R.id.id_colormain_zhaomingtime_ok: // 关闭照明动画界面
			slidelayerZhaoming.closeLayer(true);
			break;
		default:
			break;

		}

	}

	/**
	 * Starts the given screen and closes the effect panel, as the timer routes do.
	 */
	private void showActivity(Class<?> cls) {
		Intent it = new Intent(this, cls);
		startActivity(it);
		slidelayerEffect.closeLayer(true);
	}

	/**
	 * In each entry, mode selects smooth (0), flash (1) or breathe (2) in sendLightActionTask,
	 * speed presets the speed seek bar, and colors are sent in order. The custom entry must stay
	 * last, because doBianHuanStartClicked treats the last index as custom.
	 */
	BianHuanMode[] mBianHuanModes = {
			new BianHuanMode("模式1: 七彩渐变", 1, 0, new int[] { 0xff0000, 0x00ff00, 0x0000ff, 0xff00ff,
					0xffff00, 0x00ffff, 0x7f7f7f }),
			new BianHuanMode("模式2: RGB三色渐变", 1, 0, new int[] { 0xff0000, 0x00ff00, 0x0000ff }),
			new BianHuanMode("模式3: RGB黄四色渐变", 1, 0, new int[] { 0xff0000, 0x00ff00, 0x0000ff, 0xffff00 }),
			new BianHuanMode("模式4: 七彩跳变", 1, 1, new int[] { 0xff0000, 0x00ff00, 0x0000ff, 0xff00ff,
					0xffff00, 0x00ffff, 0x7f7f7f }),
			new BianHuanMode("模式5: RGB三色跳变", 1, 1, new int[] { 0xff0000, 0x00ff00, 0x0000ff }),
			new BianHuanMode("模式6: RGB黄四色跳变", 1, 1, new int[] { 0xff0000, 0x00ff00, 0x0000ff, 0xffff00 }),
			new BianHuanMode("模式7: 红色跳变", 1, 1, new int[] { 0xff0000, 0 }),
			new BianHuanMode("模式8: 蓝色跳变", 1, 1, new int[] { 0x0000ff, 0 }),
			new BianHuanMode("模式9: 绿色跳变", 1, 1, new int[] { 0x00ff00, 0 }),
			new BianHuanMode("模式10: 黄色跳变", 1, 1, new int[] { 0xffff00, 0 }),
			new BianHuanMode("模式11: 红色呼吸", 1, 2, new int[] { 0xff0000 }),
			new BianHuanMode("模式12: 绿色呼吸", 1, 2, new int[] { 0x00ff00 }),
			new BianHuanMode("模式13: 蓝色呼吸", 1, 2, new int[] { 0x0000ff }),
			new BianHuanMode("模式14: 黄色呼吸", 1, 2, new int[] { 0xffff00 }),
			new BianHuanMode("模式15: 自定义", 1, 2, new int[] { 0 }), };


	/**
	 * Set by every gesture listener and cleared after each send; it decides whether a loop tick
	 * sends anything.
	 */
	boolean isColorChanged;
	boolean isShowing;
	NumberPicker pickerBianMode;
	private SeekBar seekbarBianhuan, seekbarZhaoming;
	Handler sendBianHuanColorHandler;

	/**
	 * The last picker entry opens the custom editor and closes both the cycling and the lighting
	 * panels; any other entry starts the send sequence.
	 */
	private void doBianHuanStartClicked() {
		if (pickerBianMode.getValue() == mBianHuanModes.length - 1) // 自定义模式
		{
			slidelayerBianhuan.closeLayer(true);
			Intent it = new Intent(this, BianHuanCustomActivity.class);
			startActivity(it);
			slidelayerZhaoming.closeLayer(true);
		} else // 非自定义模式
		{
			sendBianHuanActionCmd();
		}
	}

	Runnable mSendColorRunnable;
	int[] sendColors;

	// 发送变幻颜色指令
	private void sendBianHuanActionCmd() {
		// Each call creates a new Handler, so the runnable of an earlier, unfinished sequence has
		// to be removed through the old handler before it is replaced, or both sequences would
		// interleave their colors.
		if (sendBianHuanColorHandler != null) // 停止上一次未发送完的颜色
			sendBianHuanColorHandler.removeCallbacks(mSendColorRunnable);
		isSending = true;
		sendColorIndex = 0;
		actionSent = false;
		BianHuanMode bianHuanMode = mBianHuanModes[pickerBianMode.getValue()];

		// 复制当前模式的颜色列表
		sendColors = new int[bianHuanMode.colors.length];
		for (int i = 0; i < bianHuanMode.colors.length; i++) {
			sendColors[i] = bianHuanMode.colors[i];
		}
		// 发送一个空白颜色
		LocalDevMng.getInstance().sendColorOnce(0, 0, 0);
		sendBianHuanColorHandler = new Handler();
		// Each run sends one color and posts itself again; for the three-color RGB mode, index 0
		// goes at 100 ms, 1 at 200 ms, 2 at 300 ms, and the speed and effect type at 400 ms, after
		// which isSending turns false.
		mSendColorRunnable = new Runnable() {

			@Override
			public void run() {

				if (sendColorIndex < sendColors.length) {
					int color = sendColors[sendColorIndex];
					// Every packet carries the list length and its own index, e.g. 3 and 2 for the
					// last RGB color.
					int max = sendColors.length;
					sendColorNumber(max, sendColorIndex, color);
					sendColorIndex++;
					sendBianHuanColorHandler.postDelayed(mSendColorRunnable, SEND_COLOR_TIME);// 发送间隔
				} else {
					sendLightActionTask();
					isSending = false;
				}
			}
		};

		sendBianHuanColorHandler.postDelayed(mSendColorRunnable, SEND_COLOR_TIME);// 第一次运行前延时一个间隔
	}

	// 发送灯光动态参数
	private void sendLightActionTask() {
		EspStatusLight statusLight = new EspStatusLight();
		BianHuanMode bianHuanMode = mBianHuanModes[pickerBianMode.getValue()];
		int progress = seekbarBianhuan.getProgress();
		// Progress 55 gives 5, and 7 gives 0, which is raised to 1.
		progress /= 10; // 速度值除以10, 最小为1
		if (progress < 1)
			progress = 1;
		// A mode outside 0 to 2 leaves the type unset, and the status object is still sent.
		if (bianHuanMode.mode == 0) {
			statusLight.setType(IEspStatusLight.ActionType.SMOOTH);
			statusLight.smoothOnoff = 1;
			statusLight.smoothTime = progress;
		} else if (bianHuanMode.mode == 1) {
			statusLight.setType(IEspStatusLight.ActionType.FLASH);
			statusLight.flashOnoff = 1;
			statusLight.flashTime = progress;
		} else if (bianHuanMode.mode == 2) {
			statusLight.setType(IEspStatusLight.ActionType.BREATHE);
			statusLight.breatheOnoff = 1;
			statusLight.breatheTime = progress;
		}
		LocalDevMng.getInstance().sendColorOnce(statusLight);
	}

	boolean actionSent = false;
	int sendColorIndex = 0;

	// 发送变幻指令
	public void sendColorNumber(int max, int number, int color) {
		// Packs one list entry as a MORECOLOR status; Color.red, green and blue take bits 16-23,
		// 8-15 and 0-7, so 0xffff00 gives 255, 255, 0, and any alpha byte is ignored.
		EspStatusLight statusLight = new EspStatusLight();
		statusLight.setType(IEspStatusLight.ActionType.MORECOLOR);
		statusLight.colorMax = max;
		statusLight.colorNumber = number;
		statusLight.colorRed = parseRGBtoLightValue(Color.red(color));
		statusLight.colorGreen = parseRGBtoLightValue(Color.green(color));
		statusLight.colorBlue = parseRGBtoLightValue(Color.blue(color));
		LocalDevMng.getInstance().sendColorOnce(statusLight);
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("LOCAL_DEVICE_SCAN_END")) {
				Log.i("sno", "TT----mReceiver");
				// A local scan end refreshes the shown count from the selected devices, which also
				// changes the panel guards in onClick.
				mDeviceNumber = LocalDevMng.getInstance().getSelectedDevices().size();
				tvDeviceNumberHint.setText(String.valueOf(mDeviceNumber));
			} else if (action.equals("LOCAL_APDEVICE_SCAN_END")) {
				// A direct-device scan end with APDEV_COUNT above 0 (a missing extra counts as 0)
				// offers the connect dialog, but only while still in local mode.
				final int count = intent.getIntExtra("APDEV_COUNT", 0);
				if (count > 0) {
					LightWifiApplication.OperationMode mode = LightWifiApplication.getInstance().getMode();
					if (mode == LightWifiApplication.OperationMode.LOCAL)
						showFindAPDeviceDialog();
				}
			}
		}
	};

	/**
	 * Passes each channel through unchanged, so 0 to 255 stays 0 to 255.
	 */
	private int parseRGBtoLightValue(int rgb) {
		return rgb;
	}

	/**
	 * True from the start of a cycling sequence until its effect packet is sent.
	 */
	boolean isSending = false;

}
