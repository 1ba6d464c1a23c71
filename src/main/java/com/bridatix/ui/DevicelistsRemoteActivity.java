/*
 * Shows the signed-in user's light devices in a grid whose first cell is always an add-device
 * button, and keeps that grid current three ways: pull-to-refresh, a repeating timer and a local
 * broadcast. onCreate wires the views and then calls initData, which builds the list, attaches
 * RemoteDeviceAdapter, schedules the first timer tick and registers mReceiver. refresh asks the
 * user object to reload devices, and mRefreshing blocks further requests until the
 * "DEVICES_ARRIVE_PULLREFRESH" broadcast arrives. That broadcast rebuilds the list through
 * updateDeviceList and clears the flag. mDeviceMode, switched from the popup menu, decides which
 * hint each device cell shows.
 */
package com.bridatix.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.espressif.iot.device.IEspDevice;
import com.espressif.iot.model.device.EspDeviceSSS;
import com.espressif.iot.type.device.EspDeviceType;
import com.espressif.iot.user.IEspUser;
import com.espressif.iot.user.builder.BEspUser;
import com.espressif.iot.util.BSSIDUtil;
import com.bridatix.WifiLightCommonRGB.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 设备列表
 */
public class DevicelistsRemoteActivity extends Activity implements View.OnClickListener
{

    /**
     * Message code for timer ticks; stopAutoReFresh removes pending messages by this same code.
     */
    private static final int MSG_AUTO_REFRESH = 0;
    
    /**
     * Created in onCreate before initData runs, so startAutoReFresh already has a handler to post
     * its first tick to.
     */
    private Handler mAutoRefreshHandler;
    
    final int PULL_REFRESH_LIST_HEADER_COUNT = 1;
    
    /** 列表 item 数据列表 */
    protected List<IEspDevice> mGridViewItemList;
    
    /**
     * 0 shows the select hint on each device cell; 1 shows the set hint and unchecks the box;
     * getView reads it on every rebind.
     */
    private int mDeviceMode; // 表格相应的模式
    
    private IEspUser mUser;
    
    /**
     * Obtained in initData and needed again in onDestroy to unregister mReceiver.
     */
    private LocalBroadcastManager mBroadcastManager; // 刷新广播接收
    
    private Runnable mRefreshRunnable;
    
    /**
     * Set while the activity is paused: timer ticks keep rescheduling themselves but skip the
     * refresh call.
     */
    private boolean isStopRefreshLoop = false; // 停止自动刷新
    
    private final int REFRESH_LOOP_TIME = 10000 ;
    
    /**
     * Delay between timer ticks in milliseconds, so 30000 gives a tick every 30 s; it travels in
     * the message and is reused for each following tick.
     */
    private final int REFRESH_SCHEDULE_TIME = 30000 ;
    
    /**
     * Blocks a second refresh request until the arrival broadcast resets it, so pull and timer
     * never issue overlapping requests.
     */
    private boolean mRefreshing; // 刷新中

    PopupMenu popupMenu;
    
    SwipeRefreshLayout swipeFresh;

    TextView mTvTitle;

  
    /**
     * When true the handler stops rescheduling, which ends the timer loop; isStopRefreshLoop only
     * skips single refreshes.
     */
    private boolean isStopRefresh = false;
    GridView  mDeviceListView;
    
    protected RemoteDeviceAdapter mRemoteDeviceAdapter;

    Menu menu;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mUser=  BEspUser.getBuilder().getInstance();
        mAutoRefreshHandler = new AutoRefreshHandler(this);
        
        setContentView(R.layout.device_list_remote_layout);
        swipeFresh=(SwipeRefreshLayout)findViewById(R.id.id_devicelist_remote_swipe);
        swipeFresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            
            @Override
            public void onRefresh()
            {
            	refresh();
            }
        });
        swipeFresh.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
            android.R.color.holo_orange_light, android.R.color.holo_red_light);
        // handle setEnable only when gridview is at the top
        swipeFresh.setEnabled(false);
        mDeviceListView=(GridView)findViewById(R.id.id_devicelist_remote_gridview);
        mTvTitle=(TextView)findViewById(R.id.id_devicelist_remote_textview);
        
        findViewById(R.id.id_devicelist_remote_action).setOnClickListener(this);
        
        findViewById(R.id.id_devicelist_remote__back).setOnClickListener(
            new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                	showColorMainActivity();
                }
            });
        
        mDeviceListView.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
            }
            
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                // Pulling is allowed only when the first visible cell is index 0; otherwise a
                // downward drag scrolls the grid instead.
                swipeFresh.setEnabled(firstVisibleItem == 0);
            }
        });
        
        // Must run after the views above are assigned, because initData sets the grid adapter and
        // updateDeviceList reads swipeFresh.
        initData();
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        mTvTitle.setText("设备列表");
        // Lets the still-running timer resume issuing refreshes on the next tick.
        isStopRefreshLoop = false;
    }
    
    @Override
    protected void onPause()
    {
        super.onPause();
        isStopRefreshLoop = true;
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Pairs with the registration in initData so the broadcast manager stops delivering to
        // this destroyed activity.
        mBroadcastManager.unregisterReceiver(mReceiver);
    }
    
    /**
     * Opens ColorPanMainActivity and finishes this one, so going back from there does not return
     * to this list.
     */
    private void showColorMainActivity(){
    	Intent intent =new Intent(DevicelistsRemoteActivity.this,ColorPanMainActivity.class);
    	startActivity(intent);
    	this.finish();
    }

   
    
    /* Init */
    private void initData()
    {
        mDeviceMode = 0;
        mGridViewItemList = new ArrayList<IEspDevice>();
        mGridViewItemList.add(new EspDeviceSSS(true)); // 添加按钮
        mRemoteDeviceAdapter = new RemoteDeviceAdapter(this);
        mDeviceListView.setAdapter(mRemoteDeviceAdapter);
        mRemoteDeviceAdapter.notifyDataSetChanged();
        // Fills the grid from the user's current device list; the first timer tick then comes
        // REFRESH_SCHEDULE_TIME (30 s) later.
        updateDeviceList();
        startAutoReFresh();
        
        mRefreshing = false;
        isStopRefresh = false;
        mBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter filter = new IntentFilter("DEVICES_ARRIVE_PULLREFRESH");
        // Registered only after the list and adapter exist, because the receiver rebuilds the list
        // and notifies the adapter.
        mBroadcastManager.registerReceiver(mReceiver, filter); // 注册刷新广播接收者
    }
    
    private BroadcastReceiver mReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
         final  String action = intent.getAction();
		Log.i("sno", "action is :" + action);
			 if (action.equals("DEVICES_ARRIVE_PULLREFRESH"))
		                {

		                    // Notifies the user object that devices were updated, then rebuilds
		                    // the grid from its device list.
		                    mUser.doActionDevicesUpdated(false);
		                    updateDeviceList();
		                    // Stops the spinner and disables pulling; the next onScroll at the top
		                    // enables it again.
		                    swipeFresh.setEnabled(false);
		                    swipeFresh.setRefreshing(false);
		                    mRemoteDeviceAdapter.notifyDataSetChanged();
		                    // Clearing the flag is what lets refresh send its next request.
		                    mRefreshing = false;
		                }
        }
    };
    
    /*ActionMenu*/
    private void showActionMenu(){
    	// The popup is rebuilt on every tap, anchored to the action button.
    	popupMenu=new PopupMenu(DevicelistsRemoteActivity.this,  findViewById(R.id.id_devicelist_remote_action));
    	
    	menu=popupMenu.getMenu();
    	MenuInflater menuInflater=getMenuInflater();
    	menuInflater.inflate(R.menu.devicelist_action_menu, menu);
    	
    	popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
        {
            
            @Override
            public boolean onMenuItemClick(MenuItem item)
            {
                switch (item.getItemId())
                {                  
                    case R.id.id_devicelist_actionmenu_setting:
                    {
                    	// Setting mode; the adapter rebind switches every device cell to the set
                    	// hint and unchecks its box.
                    	mDeviceMode = 1;
						mRemoteDeviceAdapter.notifyDataSetChanged();
						mTvTitle.setText("设备列表");
                        break;
                    }
                    case R.id.id_devicelist_actionmenu_select:
                    {
                    	mDeviceMode = 0;
						mRemoteDeviceAdapter.notifyDataSetChanged();
                        // Subtracts the add-button cell at index 0, e.g. a list of 3 entries gives
                        // the title "设备列表(2)".
                        int i = mGridViewItemList.size() - 1;
                        mTvTitle.setText("设备列表(" + i + ")");
                    	break;
                    }
                    default:
                        break;
                }
                // Returns false after handling either item.
                return false;
            }
        });
    	
    	popupMenu.show();
    }

    // Click
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.id_devicelist_remote_action:
            {
            	showActionMenu();
                break;
            }
            default:
                break;
        }
    }
    
    // One Key Config
    private void startOneKeyConfigActivity()
    {

        Intent intent = new Intent(DevicelistsRemoteActivity.this, OneKeyConfigActivity.class);
        
        // Request code 308; onActivityResult is empty, so nothing is done with the result.
        startActivityForResult(intent, 308);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
       
    }
    
    private void sendAutoRefreshMessage(Long autoRefreshTime)
    {
        Message msg = new Message();
        msg.what = MSG_AUTO_REFRESH;
        // The delay is stored in obj so the handler can read it back and post the next tick with
        // the same interval.
        msg.obj = autoRefreshTime;
        if (mAutoRefreshHandler != null)
        {
            mAutoRefreshHandler.sendMessageDelayed(msg, autoRefreshTime);
        }
    }
    
    /**
     * Only sends the request; the new list reaches the grid later, through the receiver.
     */
    public void refresh()
    {
        if (mRefreshing !=true )
        {
            mRefreshing = true;
            Log.i("sno", "DeviceFragmetn user 开始刷新设备......");
            mUser.doActionRefreshDevices();
        }
    }
    
    /**
     * Start the refresh loop
     */
    public void startAutoReFresh()
    {
        isStopRefresh = false;
        // The first tick is delayed by the full 30 s; nothing is refreshed immediately.
        sendAutoRefreshMessage(Long.valueOf(REFRESH_SCHEDULE_TIME));
    }
    
    /**
     * Stop the refresh loop
     */
    public void stopAutoReFresh()
    {
        isStopRefresh = true;
        if (mAutoRefreshHandler != null && mAutoRefreshHandler.hasMessages(MSG_AUTO_REFRESH))
        {
            // Clears queued ticks; a tick already running sees isStopRefresh and does not
            // reschedule.
            mAutoRefreshHandler.removeMessages(MSG_AUTO_REFRESH);
        }
    }
    
    /**
     * Static with a weak reference, so queued delayed ticks do not keep a finished activity alive;
     * once it has been collected, a tick does nothing and the loop ends.
     */
    private static class AutoRefreshHandler extends Handler
    {
        private WeakReference<DevicelistsRemoteActivity> mActivity;
        
        public AutoRefreshHandler(DevicelistsRemoteActivity activity)
        {
            mActivity = new WeakReference<DevicelistsRemoteActivity>(activity);
        }
        
        @Override
        public void handleMessage(Message msg)
        {
            DevicelistsRemoteActivity activity = mActivity.get();
            if (activity != null)
            {
                switch (msg.what)
                {
                    case MSG_AUTO_REFRESH:
                    {
                        // Reschedules whether or not the refresh was skipped for pause, so the
                        // loop keeps running across pause and resume.
                        if (!activity.isStopRefresh)
                        {
                            if (!activity.isStopRefreshLoop) activity.refresh();
                            long autoTime = (Long)msg.obj;
                            activity.sendAutoRefreshMessage(autoTime);
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }
    
    protected class RemoteDeviceAdapter extends BaseAdapter
    {
        
        private LayoutInflater mInflater;
        
        public RemoteDeviceAdapter(Activity activity)
        {
            mInflater = activity.getLayoutInflater();
        }
        
        @Override
        public int getCount()
        {
            // The count includes the add-button cell, so it is never below 1 once initData has
            // run.
            return mGridViewItemList.size();
        }
        
        @Override
        public Object getItem(int position)
        {
            return mGridViewItemList.get(position);
        }
        
        @Override
        public long getItemId(int position)
        {
            // Every item reports id 0.
            return 0;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            IEspDevice device = mGridViewItemList.get(position);
            
            // Views are recycled between positions, so each branch below sets the visibility of
            // both the add button and the settings layout.
            if (null == convertView)
            {
                convertView = mInflater.inflate(R.layout.light_device_list_layout_item, null);
            } ;
            // Position 0 always holds the placeholder EspDeviceSSS that initData and
            // updateDeviceList insert first, shown only as the add button.
            if (position == 0)
            {
            	convertView.findViewById(R.id.id_devicelist_item_settinglayout).setVisibility(View.GONE);
                Button btnAddDevice = (Button)convertView.findViewById(R.id.id_devicelist_item_add);
                btnAddDevice.setVisibility(View.VISIBLE);
                btnAddDevice.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Opens the one-key config screen to add a new device.
                        startOneKeyConfigActivity();
                    }
                });
            }
            else
            {

            	convertView.findViewById(R.id.id_devicelist_item_settinglayout).setVisibility(View.VISIBLE);
                convertView.findViewById(R.id.id_devicelist_item_add).setVisibility(View.GONE);
                String name = "";
                // Devices without a name are labelled with a name generated from their BSSID.
                if (null == device.getName())
                {
                    name = BSSIDUtil.genDeviceNameByBSSID(device.getBssid());
                }
                else
                {
                    name = device.getName();
                }
                TextView tvName = (TextView)convertView.findViewById(R.id.id_devicelist_item_name);
                tvName.setText(name);
                TextView tvSelectHint = (TextView)convertView.findViewById(R.id.id_devicelist_item_select_hint);
                CheckBox ckbxDevice = (CheckBox)convertView.findViewById(R.id.id_devicelist_item_ckbx);
                // In mode 0 the checkbox is left as it was, so a recycled view can keep its
                // earlier checked state.
                if (mDeviceMode == 0)
                {
                    // mode 为选择模式时，隐藏设置提示 TextView
                    convertView.findViewById(R.id.id_devicelist_item_select_hint).setVisibility(View.VISIBLE);
                    convertView.findViewById(R.id.id_devicelist_item_set_hint).setVisibility(View.GONE);
                }
                else if (mDeviceMode == 1)
                {
                    //mode 为设置模式时，隐藏选择提示，显示设置提示，取消勾选 CheckBox
                    convertView.findViewById(R.id.id_devicelist_item_select_hint).setVisibility(View.GONE);
                    convertView.findViewById(R.id.id_devicelist_item_set_hint).setVisibility(View.VISIBLE);
                    ckbxDevice.setChecked(false);
                }
                
                ckbxDevice.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (mDeviceMode == 0)
                        {
                           

                        }
                        else if (mDeviceMode == 1)
                        {
                           
                        }
                    }
                });
            }
            return convertView;
        }
        
    }
    
    /**
     * Rebuilds the list from scratch, with the add-button placeholder first and then only LIGHT
     * devices that are not marked deleted, in the user's order. It does not notify the adapter;
     * the receiver calls notifyDataSetChanged afterwards.
     */
    private void updateDeviceList()
    {
        mGridViewItemList.clear();
        mGridViewItemList.add(new EspDeviceSSS(true));
        List<IEspDevice> list = mUser.getDeviceList();
        for (int i = 0; i < list.size(); i++)
        {
            IEspDevice device = list.get(i);
            // only add light devices which are not deleted.
            if (!device.getDeviceState().isStateDeleted())
            {
                if(device.getDeviceType()==EspDeviceType.LIGHT){
                	 mGridViewItemList.add(device);
                }
               
            }
        }
        // Turns off pulling while a pull refresh is still in progress.
        if (swipeFresh.isRefreshing())
        {
            swipeFresh.setEnabled(false);
        }
    }
    
}
