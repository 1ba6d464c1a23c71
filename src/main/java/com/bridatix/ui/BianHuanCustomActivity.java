/*
 * Lets the user build an ordered list of colors by tapping entries in a fixed palette grid, remove
 * them by tapping them in the chosen-color grid, and send the list to the light as a color-change
 * program. Each tap takes a bitmap snapshot of the tapped cell and animates it, in an overlay
 * added to the window's decor view, toward its destination: the end of the chosen grid or the
 * trash icon. The isMove flag blocks further taps while an animation runs. Pressing the set button
 * clears the device, sends each chosen color on a 150 ms timer through the shared LocalDevMng
 * instance, and then sends the selected smooth, flash or breathe action with a duration read from
 * the seek bar.
 */
package com.bridatix.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.espressif.iot.type.device.status.EspStatusLight;
import com.espressif.iot.type.device.status.IEspStatusLight;
import com.espressif.iot.user.IEspUser;
import com.espressif.iot.user.builder.BEspUser;
import com.example.topnewgrid.adapter.AllCircleColorsAdapter;
import com.example.topnewgrid.adapter.AllCircleColorsGridView;
import com.example.topnewgrid.adapter.ChannelItem;
import com.example.topnewgrid.adapter.DragAdapter;
import com.example.topnewgrid.adapter.DragGrid;
import com.bridatix.WifiLightCommonRGB.R;
import com.bridatix.data.LocalDevMng;
import com.bridatix.ui.widget.SlidingLayer;

import java.util.ArrayList;

public class BianHuanCustomActivity extends Activity implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	private DragGrid userGridView;
	private AllCircleColorsGridView allColorGridView;

	/**
	 * Fixed palette shown in the lower grid; it is filled once in initData and not changed by this
	 * class.
	 */
	ArrayList<ChannelItem> allColorList = new ArrayList<ChannelItem>();
	/**
	 * Colors the user has picked, in send order; the DragAdapter shows this list, and the send
	 * loop and the trash visibility checks read it.
	 */
	ArrayList<ChannelItem> userChannelList = new ArrayList<ChannelItem>();
	DragAdapter userAdapter;
	AllCircleColorsAdapter allColorAdapter;

	ImageView mBtnTrash;
	SlidingLayer mActionSlidingLayer;
	TextView tvActionHint;
	SeekBar seekbarTime;
	RadioButton rdobtnJianBian;
	RadioButton rdobtnTiaoBian;
	RadioButton rdobtnHuxi;
	/** 是否处于拖拽动画中 **/
	boolean isMove = false;
	protected IEspUser mUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subscribe_activity);

		// initView must run first, because initData hands adapters and click listeners to the
		// grids that initView looks up.
		initView();
		initData();
		mUser = BEspUser.getBuilder().getInstance();
	}

	private void initData() {
		// Each palette entry carries a drawable and a 0xRRGGBB int; the color that getColorValue
		// returns is later split into channels by sendColorNumber.
		allColorList.add(new ChannelItem(1, R.drawable.circle_btn_bg_red,
				0xFF0000, 1, 1));
		allColorList.add(new ChannelItem(2, R.drawable.circle_btn_bg_green,
				0X00FF00, 2, 1));
		allColorList.add(new ChannelItem(3, R.drawable.circle_btn_bg_blue,
				0X0000FF, 3, 1));
		allColorList.add(new ChannelItem(4, R.drawable.circle_btn_color_gold,
				0XFFD700, 4, 1));
		allColorList.add(new ChannelItem(5, R.drawable.circle_btn_color_beige,
				0XFF00FF, 5, 1));
		allColorList.add(new ChannelItem(6, R.drawable.circle_btn_color_bisque,
				0XFFE4C4, 6, 1));
		allColorList.add(new ChannelItem(7, R.drawable.circle_btn_color_cyan,
				0X00FFFF, 7, 1));
		allColorList.add(new ChannelItem(8, R.drawable.circle_btn_color_pink,
				0XD2B48C, 1, 0));
		allColorList.add(new ChannelItem(9,
				R.drawable.circle_btn_color_powderblue, 0X556B2F, 2, 0));
		allColorList.add(new ChannelItem(10,
				R.drawable.circle_btn_color_skyblue, 0X87CEEB, 3, 0));
		allColorList.add(new ChannelItem(11,
				R.drawable.circle_btn_color_violet, 0XEE82EE, 4, 0));
		allColorList.add(new ChannelItem(12,
				R.drawable.circle_btn_color_silver, 0XC0C0C0, 5, 0));
		allColorList.add(new ChannelItem(13,
				R.drawable.circle_btn_color_rosybrown, 0XBC8F8F, 6, 0));
		allColorList.add(new ChannelItem(14,
				R.drawable.circle_btn_color_mediumorchid, 0XBA55D3, 7, 0));
		allColorList.add(new ChannelItem(15,
				R.drawable.circle_btn_color_darkgoldenrod, 0XB8860B, 8, 0));
		allColorList.add(new ChannelItem(16,
				R.drawable.circle_btn_color_firebrick, 0XB22222, 9, 0));
		allColorList.add(new ChannelItem(17,
				R.drawable.circle_btn_color_orangered, 0XFF4500, 10, 0));
		allColorList.add(new ChannelItem(18,
				R.drawable.circle_btn_color_chocolate, 0XD2691E, 11, 0));

		userAdapter = new DragAdapter(this, userChannelList);
		userGridView.setAdapter(userAdapter);
		allColorAdapter = new AllCircleColorsAdapter(this, allColorList);
		allColorGridView.setAdapter(allColorAdapter);
		allColorGridView.setOnItemClickListener(this);
		userGridView.setOnItemClickListener(this);
	}

	private void initView() {
		userGridView = (DragGrid) findViewById(R.id.id_tiaobian_draggrid);
		allColorGridView = (AllCircleColorsGridView) findViewById(R.id.id_othergrid);
		seekbarTime = (SeekBar) findViewById(R.id.id_tiaobian_time_seekbar);
		mBtnTrash = (ImageView) findViewById(R.id.id_tiaobian_trash);
		// The trash stays hidden until the first color is added, and is hidden again when the last
		// one is removed.
		mBtnTrash.setVisibility(View.INVISIBLE);
		mActionSlidingLayer = (SlidingLayer) findViewById(R.id.id_tiaobian_slidingLayer_bottom_action);
		mActionSlidingLayer.setStickTo(-5);
		mActionSlidingLayer.setCloseOnTapEnabled(false);
		mActionSlidingLayer
				.setShadowWidthRes(R.dimen.shadow_width);
		mActionSlidingLayer
				.setShadowDrawable(R.drawable.sidebar_shadow);

		findViewById(R.id.id_tiaobian_set_btn).setOnClickListener(this);
		findViewById(R.id.id_tiaobian_layout_back).setOnClickListener(this);
		findViewById(R.id.id_tiaobian_action_layout).setOnClickListener(this);
		findViewById(R.id.id_tiaobian_action_ok).setOnClickListener(this);

		tvActionHint = (TextView) findViewById(R.id.id_tiaobian_action_tv);
		rdobtnJianBian = (RadioButton) findViewById(R.id.id_tiaobian_action_jianbian);
		rdobtnTiaoBian = (RadioButton) findViewById(R.id.id_tiaobian_action_tiaobian);
		rdobtnHuxi = (RadioButton) findViewById(R.id.id_tiaobian_action_huxi);

		// Progress 1 is below the 10 floor in sendLightActionTask, so the default duration value
		// sent is 1.
		seekbarTime.setProgress(1);

		rdobtnJianBian.setChecked(true); // 初始默认渐变
		// The listeners are attached after setChecked(true), so this default check does not run
		// them. The hint keeps its layout text until a radio button is checked again.
		rdobtnJianBian
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							tvActionHint.setText("渐变");
						}
					}
				});
		rdobtnTiaoBian
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							tvActionHint.setText("跳变");
						}
					}
				});
		rdobtnHuxi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					tvActionHint.setText("呼吸");
				}
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_tiaobian_action_layout:
			// The action panel toggles: the first tap opens the sliding layer, the next tap closes
			// it.
			if (!mActionSlidingLayer.isOpened()) {
				mActionSlidingLayer.openLayer(true);
			} else {
				mActionSlidingLayer.closeLayer(true);
			}
			break;
		case R.id.id_tiaobian_layout_back:
			finish();
			break;
		case R.id.id_tiaobian_set_btn:
			sendActionCmd();
			break;
		case R.id.id_tiaobian_action_ok:
			if (mActionSlidingLayer.isOpened()) {
				mActionSlidingLayer.closeLayer(true);
			}
			break;

		default:
			break;
		}
	}

	boolean actionSent = false;
	Handler mSendColorHandler;
	Runnable mSendColorRunnable;
	/**
	 * Delay in milliseconds before the first packet and between consecutive packets of the send
	 * loop.
	 */
	int SEND_COLOR_TIME = 150;
	/**
	 * Index in userChannelList of the next color to send; reset to 0 at the start of each send.
	 */
	int sendColorIndex = 0;
	/**
	 * True from the start of a send until the action packet has gone out; while it is true,
	 * further presses of the set button only show a toast.
	 */
	boolean isSending = false;

	/**
	 * Runs the whole send sequence on the calling thread's Handler, so nothing is sent
	 * synchronously after the clear command. The method returns at once when a send is already
	 * running or no color is chosen.
	 */
	private void sendActionCmd() {
		// 判断发送逻辑
		if (isSending) {
			Toast.makeText(this, "正在发送..", Toast.LENGTH_SHORT).show();
			return;
		}
		if (userChannelList.size() == 0) {
			Toast.makeText(this, "请选择颜色...", Toast.LENGTH_SHORT).show();
			return;
		}

		LocalDevMng.getInstance().sendColorOnce(0, 0, 0); // 先全部给0 清零

		isSending = true;
		sendColorIndex = 0;
		actionSent = false;

		// 逐个定时发送选中的颜色，发完后再发送变换动作
		mSendColorHandler = new Handler();
		// Each run sends one color and reposts itself, until the index reaches the list size. With
		// 3 colors, packets go out at about 150, 300 and 450 ms, and at 600 ms the action is sent
		// and isSending is cleared.
		mSendColorRunnable = new Runnable() {

			@Override
			public void run() {
				if (sendColorIndex < userChannelList.size()) {
					int color = userChannelList.get(sendColorIndex)
							.getColorValue();
					// The list size is read again on every tick, so colorMax and the stop
					// condition follow the list as it is at that moment.
					int colorMax = userChannelList.size();
					sendColorNumber(colorMax, sendColorIndex, color);
					sendColorIndex++;
					mSendColorHandler.postDelayed(mSendColorRunnable,
							SEND_COLOR_TIME);
				} else {
					// sendcolor complete..
					sendLightActionTask();
					// Cleared only after the action packet, so a new send can start only once the
					// previous sequence is complete.
					isSending = false;
				}
			}
		};
		mSendColorHandler.postDelayed(mSendColorRunnable, SEND_COLOR_TIME);
	}

	/**
	 * Builds one status packet for whichever radio button is checked. If none is checked, the
	 * packet is sent with no type set.
	 */
	private void sendLightActionTask() {
		EspStatusLight statusLight = new EspStatusLight();
		int time = seekbarTime.getProgress();
		if (time < 10) {
			time = 10;
		}
		// Integer division after the floor: progress 5 becomes 10 and then 1; progress 37 becomes
		// 3; progress 100 becomes 10.
		time = time / 10; // 以10为单位，最小为1

		// The buttons are tested in the order smooth, flash, breathe, and the first checked one
		// decides the packet.
		if (rdobtnJianBian.isChecked()) {
			statusLight.setType(IEspStatusLight.ActionType.SMOOTH);
			statusLight.smoothOnoff = 1;
			statusLight.smoothTime = time;
		} else if (rdobtnTiaoBian.isChecked()) {
			statusLight.setType(IEspStatusLight.ActionType.FLASH);
			statusLight.flashOnoff = 1;
			statusLight.flashTime = time;
		} else if (rdobtnHuxi.isChecked()) {
			statusLight.setType(IEspStatusLight.ActionType.BREATHE);
			statusLight.breatheOnoff = 1;
			statusLight.breatheTime = time;
		}
		LocalDevMng.getInstance().sendColorOnce(statusLight);
	}

	private int parseRGBtoLightValue(int colorval) {
		// 目前直接返回原值
		return colorval;
	}

	/**
	 * Sends one MORECOLOR packet. colorMax is the total number of colors, and colorNumber is the
	 * 0-based position of this color in the sequence.
	 */
	public void sendColorNumber(int colorMax, int colorNumber, int colorRGB) {
		EspStatusLight statusLight = new EspStatusLight();
		statusLight.setType(IEspStatusLight.ActionType.MORECOLOR);
		statusLight.colorMax = colorMax;
		statusLight.colorNumber = colorNumber;
		
		// Color.red, green and blue take bits 16-23, 8-15 and 0-7 of the int. For example 0xFFD700
		// gives 255, 215 and 0.
		statusLight.colorRed = parseRGBtoLightValue(Color.red(colorRGB));
		statusLight.colorGreen = parseRGBtoLightValue(Color.green(colorRGB));
		statusLight.colorBlue = parseRGBtoLightValue(Color.blue(colorRGB));
		LocalDevMng.getInstance().sendColorOnce(statusLight);
	}

	/** GridView 点击事件响应 **/
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 禁止动画未结束而点击GridView
		if (isMove) {
			return;
		}
		switch (parent.getId()) {
		case R.id.id_othergrid:
			// 点击后，轮廓图像加到可编辑的GridView上
			final ImageView moveImageView = getView(view);
			if (moveImageView != null) {
				TextView newTextView = (TextView) view
						.findViewById(R.id.text_item);
				final int[] startLocation = new int[2];
				// The start point is the window position of the tapped cell's text view, not of
				// the cell itself.
				newTextView.getLocationInWindow(startLocation);
				final ChannelItem channel = ((AllCircleColorsAdapter) parent
						.getAdapter()).getItem(position);// 获取点击的颜色内容
				// Hides the item in the chosen grid while the snapshot flies there. moveAnim's end
				// handler, or the catch below, calls setVisible(true) and refreshes the grid.
				userAdapter.setVisible(false);
				// 添加到最后一个
				userAdapter.addItem(channel);
				// The trash slides in only on the change from hidden to visible, so its animation
				// does not replay on later additions.
				if (!userChannelList.isEmpty()
						&& mBtnTrash.getVisibility() == View.INVISIBLE) {
					// 显示回收站
					mBtnTrash.startAnimation(AnimationUtils.loadAnimation(this,
							R.anim.slide_right_in));
					mBtnTrash.setVisibility(View.VISIBLE);
				}
				// The delay gives the grid time to lay out the new last child before its position
				// is read. If no child exists yet, the exception is caught and the new item is shown
				// without the animation.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						try {
							int[] endLocation = new int[2];
							// 获取终点的坐标
							userGridView
									.getChildAt(
											userGridView
													.getLastVisiblePosition())
									.getLocationInWindow(endLocation);
							moveAnim(moveImageView, startLocation, endLocation,
									channel, allColorGridView);

						} catch (Exception localException) {
							userAdapter.setVisible(true);
							userAdapter.notifyDataSetChanged();
						}
					}
				}, 50L);
			}
			break;
		case R.id.id_tiaobian_draggrid:
			// Tapping a chosen color flies its snapshot to the trash. No adapter change happens
			// until the animation ends.
			final ImageView moveImageView1 = getView(view);
			if (moveImageView1 != null) {
				TextView newTextView = (TextView) view
						.findViewById(R.id.text_item);
				final int[] startLocation = new int[2];
				newTextView.getLocationInWindow(startLocation);
				final ChannelItem channel = ((DragAdapter) parent.getAdapter())
						.getItem(position);// 获取点击的颜色内容
				new Handler().postDelayed(new Runnable() {
					public void run() {
						try {
							int[] endLocation = new int[2];
							// 获取回收站的坐标
							mBtnTrash
									.getLocationInWindow(endLocation);
							moveAnim(moveImageView1, startLocation,
									endLocation, channel, userGridView);
							// Records which position to drop. userAdapter.remove() in moveAnim's
							// end handler performs the removal after the 300 ms flight. If
							// anything above throws, the exception is swallowed and the item stays
							// in the list.
							userAdapter.setRemove(position);
						} catch (Exception localException) {
						}
					}
				}, 50L);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 点击GridView后的移动动画
	 * 
	 * @param moveView
	 * @param startLocation
	 * @param endLocation
	 * @param moveChannel
	 * @param clickGridView
	 */
	private void moveAnim(View moveView, int[] startLocation,
			int[] endLocation, final ChannelItem moveChannel,
			final GridView clickGridView) {
		// Attaches the snapshot to a fresh overlay layer and plays a 300 ms translation on it.
		// When the translation ends, it finishes the adapter change that matches the grid the tap
		// came from.
		int[] initLocation = new int[2];
		// 获取传递过来的VIEW坐标
		moveView.getLocationInWindow(initLocation);
		// 得到要移动的VIEW,并放入对应的容器
		final ViewGroup moveViewGroup = getMoveViewGroup();
		final View mMoveView = getMoveView(moveViewGroup, moveView,
				initLocation);
		// 创建移动动画
		TranslateAnimation moveAnimation = new TranslateAnimation(
				startLocation[0], endLocation[0], startLocation[1],
				endLocation[1]);
		// 动画时间
		moveAnimation.setDuration(300L);
		// 动画配置
		AnimationSet moveAnimationSet = new AnimationSet(true);
		// With fill-after off, the snapshot does not hold its end position; it is removed in
		// onAnimationEnd in any case.
		moveAnimationSet.setFillAfter(false);
		// 动画效果执行
		moveAnimationSet.addAnimation(moveAnimation);
		mMoveView.startAnimation(moveAnimationSet);
		moveAnimationSet.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// Set here rather than before the call, so onItemClick rejects taps only while the
				// flight is actually playing.
				isMove = true;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Only the snapshot is detached; the overlay LinearLayout from getMoveViewGroup
				// stays attached to the decor view.
				moveViewGroup.removeView(mMoveView);
				// instanceof 方法判断2边实例是不是一样，判断点击的是DragGrid还是OtherGridView
				if (clickGridView instanceof DragGrid) {
					// 添加到其他GridView中
					allColorAdapter.setVisible(true);
					allColorAdapter.notifyDataSetChanged();
					// For a DragGrid tap this applies the removal recorded by setRemove. The
					// emptiness check that follows decides whether the trash slides out.
					userAdapter.remove();
					if (userChannelList.isEmpty()) {
						// 收起回收站按钮
						mBtnTrash.startAnimation(AnimationUtils
								.loadAnimation(BianHuanCustomActivity.this,
										R.anim.slide_right_out));
						mBtnTrash.setVisibility(View.INVISIBLE);
					}
				} else {
					// 添加到最后一个
					userAdapter.setVisible(true);
					userAdapter.notifyDataSetChanged();
				}
				isMove = false;
			}
		});
	}

	/** 获取移动的VIEW，放入对应ViewGroup布局容器 **/
	private View getMoveView(ViewGroup viewGroup, View view, int[] initLocation) {
		int x = initLocation[0];
		int y = initLocation[1];
		viewGroup.addView(view);
		LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mLayoutParams.leftMargin = x;
		mLayoutParams.topMargin = y;
		view.setLayoutParams(mLayoutParams);
		return view;
	}

	/**
	 * Adds a full-size LinearLayout on top of the decor view, so the snapshot can be drawn above
	 * both grids without disturbing their layout.
	 */
	private ViewGroup getMoveViewGroup() {
		ViewGroup moveViewGroup = (ViewGroup) getWindow().getDecorView();
		LinearLayout moveLinearLayout = new LinearLayout(
				BianHuanCustomActivity.this);
		moveLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		moveViewGroup.addView(moveLinearLayout);
		return moveLinearLayout;
	}

	/** 将点击的Item截图生成一个ImageView **/
	private ImageView getView(View view) {
		// Clearing the cache first ensures the snapshot reflects the cell's current drawing. The
		// bitmap is copied from the drawing cache before the cache is disabled.
		view.destroyDrawingCache();
		view.setDrawingCacheEnabled(true);
		Bitmap cache = Bitmap.createBitmap(view.getDrawingCache());
		view.setDrawingCacheEnabled(false);
		ImageView iv = new ImageView(this);
		iv.setImageBitmap(cache);
		return iv;
	}
}
