/*
 * A launch screen that fades its layout in over one second, then on each resume checks Wi-Fi and
 * decides how to reach ColorPanMainActivity. With no usable Wi-Fi it shows an error dialog that
 * closes the screen. When the connected SSID matches the direct-connection pattern, it scans local
 * devices only and moves on only when exactly one answers. Otherwise it runs a local device scan
 * and a soft-AP scan side by side, fills the LocalDevMng lists, broadcasts the results, and relies
 * on a timer on mHandler, which onPause clears, to open the main screen.
 */
package com.bridatix.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.espressif.iot.base.api.EspBaseApiUtil;
import com.espressif.iot.device.IEspDevice;
import com.espressif.iot.device.IEspDeviceNew;
import com.espressif.iot.device.IEspDeviceSSS;
import com.espressif.iot.type.device.EspDeviceType;
import com.espressif.iot.user.builder.BEspUser;
import com.espressif.iot.user.builder.EspSSSUser;
import com.bridatix.WifiLightCommonRGB.R;
import com.bridatix.data.LightUtil;
import com.bridatix.data.LightWifiApplication;
import com.bridatix.data.LocalDevMng;

import java.util.ArrayList;
import java.util.List;

public class StartActivity extends Activity {

    
    /*  
     * 初始化动画
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installs snoCrashHandler as the default for every thread in the process, replacing any
        // earlier default handler, each time this activity is created.
        Thread.setDefaultUncaughtExceptionHandler(new snoCrashHandler());
        mHandler = new Handler();
        View view = View.inflate(this, R.layout.start_layout3, null);
        setContentView(view);
        //构造一个淡入效果的动画 
          AlphaAnimation alphaAnimation = new AlphaAnimation(0.3f, 1.0f);
          //渐变的时间设定为1秒钟
          alphaAnimation.setDuration(1000);
          //通知view执行这个动画效果
          view.setAnimation(alphaAnimation);
          // All three callbacks are empty, so the end of the fade triggers nothing; moving to the
          // next screen is driven only by onResume.
          alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            //动画执行的时候回调方法
            @Override
            public void onAnimationStart(Animation animation) {
            }
            //重放的时候回调
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            //动画执行完毕的时候回调
            @Override
            public void onAnimationEnd(Animation animation) {
            }
          });
          

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The scans run only when Wi-Fi is both available and connected; failing either check
        // takes the error path.
        if(!EspBaseApiUtil.isWifiAvailable() || !EspBaseApiUtil.isWifiConnected())
        {
            // Posted on a new Handler rather than mHandler, so the removeCallbacksAndMessages call
            // in onPause does not cancel this dialog.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showWifiError();
                }
            }, 1000);
        }
        else{
            // isDirectMode sets the application mode to AP_DIRECT as a side effect, and local
            // mode is set here. LocalScanStasTask.onPreExecute reads that mode, so both come
            // before execute().
            if(isDirectMode()){
                // No timer is set in direct mode, so the screen advances only if LocalScanStasTask
                // finds exactly one device.
                new LocalScanStasTask().execute();
            }else{
                LightWifiApplication.getInstance().setMode(LightWifiApplication.OperationMode.LOCAL);
                //同时运行
                new LocalScanStasTask().execute();
                new ScanAPDeviceTask().execute();
                // In local mode the main screen opens after 2000 ms whether or not the scans have
                // finished. Scan results reach listeners later through the LOCAL_DEVICE_SCAN_END
                // and LOCAL_APDEVICE_SCAN_END broadcasts. Each onResume starts new scans and a new
                // timer; onPause cancels the timer.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Sets LOCAL again just before the main screen opens, so the mode it sees
                        // is LOCAL.
                        LightWifiApplication.getInstance().setMode(LightWifiApplication.OperationMode.LOCAL);
                        startActivity(new Intent(StartActivity.this, ColorPanMainActivity.class));
                        StartActivity.this.finish();
                    }
                }, 2000);  
            }          
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Drops everything pending on mHandler, including the 2000 ms jump to the main screen;
        // scans already running keep going, and the next onResume starts new ones.
        mHandler.removeCallbacksAndMessages(null);
    }

    private void showWifiError() {
        // The only button finishes the activity; there is no retry, so the user must connect to
        // Wi-Fi and launch again.
        new AlertDialog.Builder(this).setTitle("提示").setMessage("当前WIFI不可用,请连接WIFI网络!")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        StartActivity.this.finish();
                    }
                }).show();
    }

    /**
     * Set in LocalScanStasTask.onPreExecute on the UI thread, before doInBackground reads it on
     * the worker thread.
     */
    protected EspSSSUser mLocalUser;
    private Handler mHandler;

    /**
     * Returns true only when the SSID starts with LightUtil.SSID_PREFIX and is exactly 10
     * characters long; a prefix match of any other length counts as not direct. The mode is
     * changed only on true.
     */
    private boolean isDirectMode(){
        
        boolean bResult=false;
        String apSsid= EspBaseApiUtil.getWifiConnectedSsid();
        if(apSsid.startsWith(LightUtil.SSID_PREFIX)&&apSsid.length()==10){
        //直联模式
            LightWifiApplication.getInstance().setMode(LightWifiApplication.OperationMode.AP_DIRECT);
            bResult=true;           
        }
           
        return bResult;
    }
    

    private class LocalScanStasTask extends AsyncTask<Void, Void, List<IEspDeviceSSS>>{
        private ProgressDialog mDialog;
        /**
         * Records the mode at start, so onPostExecute follows the same branch even if the
         * application mode changes while the scan runs.
         */
        boolean mDirectMode=false;

        @Override
        protected void onPreExecute() {
            Log.i("sno", "scan stas start");
            LightWifiApplication.OperationMode nMode = LightWifiApplication.getInstance().getMode();
            if(nMode==LightWifiApplication.OperationMode.AP_DIRECT){
                mDirectMode=true;
                
                // A dialog the user cannot cancel, dismissed in onPostExecute.
                mDialog = new ProgressDialog(StartActivity.this);
                mDialog.setMessage("当前是直连模式,手机正在处理,请稍等....");
                mDialog.setCancelable(false);
                mDialog.show();
            }else{
                mDirectMode=false;
            }
            mLocalUser = EspSSSUser.getInstance();
        }

        @Override
        protected List<IEspDeviceSSS> doInBackground(Void... params) {
            // Blocks the worker thread until the scan returns, then reads the device list it left
            // in the user object.
            mLocalUser.scanDevices();
            return mLocalUser.getDeviceList();
        }

        @Override
        protected void onPostExecute(List<IEspDeviceSSS> result) {
            // Both lists are cleared on every run, in direct mode as well, before any new devices
            // are added.
            ArrayList<IEspDevice> scanDevlist = LocalDevMng.getInstance()
                    .getScanDeviceList();
            scanDevlist.clear();
            ArrayList<IEspDevice> selectedDevList = LocalDevMng.getInstance()
                    .getSelectedDevices();
            selectedDevList.clear();
            if(!mDirectMode){
                // Only LIGHT devices are kept; each one is sent the current time and added to both
                // the scan list and the selected list.
                for (IEspDeviceSSS item : result) {
                    // 将设备添加入扫描列表
                    if(item.getDeviceType() == EspDeviceType.LIGHT){
                        LocalDevMng.getInstance().sendCurrentTime(item);
                        scanDevlist.add(item);
                        selectedDevList.add(item);
                    }
                }         
                
                Context mCtx=LightWifiApplication.sharedInstance().getApplicationContext();
                LocalBroadcastManager bcManager = LocalBroadcastManager.getInstance(mCtx);
                // Sent even when no lights were found; the intent carries no extras, so receivers
                // read the lists from LocalDevMng.
                Intent intent = new Intent("LOCAL_DEVICE_SCAN_END");
                bcManager.sendBroadcast(intent);
            }else{
                if (mDialog != null) {
                    mDialog.dismiss();
                    mDialog = null;
                }
                // With zero or several devices the dialog is dismissed but nothing else happens
                // and the screen stays open.
                if(result.size()==1){
                    LocalDevMng.getInstance().mDirectDevice=result.get(0);
                    LocalDevMng.getInstance().sendCurrentTime(LocalDevMng.getInstance().mDirectDevice);
                    startActivity(new Intent(StartActivity.this, ColorPanMainActivity.class));
                    StartActivity.this.finish();
                }               
            }
        }
    }  
    

    /**
     * 
     * @Description UserAPApDevice扫描 task
     * 
     */
    private class ScanAPDeviceTask extends
            AsyncTask<Void, Void, List<IEspDeviceNew>> {
 
        @Override
        protected void onPreExecute() {
            Log.i("sno", "scan stas start");
        }

        @Override
        protected List<IEspDeviceNew> doInBackground(Void... params) {
            // Runs the soft-AP scan through the user instance that BEspUser's builder returns.
            return BEspUser.getBuilder().getInstance().scanSoftapDeviceList();
        }

        @Override
        protected void onPostExecute(List<IEspDeviceNew> result) {
            Log.i("sno", "扫描APPPPPPPPPPPPPPPP完毕.......放入到 LIST 中");
            // An empty result sends no broadcast.
            if (result.size() > 0) {
                 Log.i("sno", "扫描APPPPPPPPPPPPPPPP完毕.......放入到 LIST 中"+ result.size());
                IEspDeviceNew newdevice;
                boolean isSame = false;
                // Only the first device is compared with the connected SSID.
                newdevice = result.get(0);
                String devName = newdevice.getName(); 
                if (devName != null && devName.equals(EspBaseApiUtil.getWifiConnectedSsid())){
                   isSame =true;
                }
                //如果正在连接的模块和热点名一致，退出！
                if ((result.size() == 1) && (isSame == true)){
                    
                }else
                {
                    // Skipped only when exactly one device was found and its name equals the
                    // connected SSID. Example: two devices whose first matches the SSID still
                    // broadcast with APDEV_COUNT 2.
                    Context mCtx=LightWifiApplication.sharedInstance().getApplicationContext();
                    LocalBroadcastManager bcManager = LocalBroadcastManager.getInstance(mCtx);
                    Intent intent = new Intent("LOCAL_APDEVICE_SCAN_END");
                    intent.putExtra("APDEV_COUNT", result.size());
                    
                    bcManager.sendBroadcast(intent);
                }
            }
          
        }
    }
    
    
   
}
