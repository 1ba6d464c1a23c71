/*
 * A test screen for device get commands and the replies that come back. Two buttons ask
 * LocalDevMng to send a request, one carrying a GET_CLOCK status and one passing null. A local
 * broadcast receiver, registered only between onResume and onPause, takes the RCV_STRING extra of
 * LIGHT_RECV_INTENT_STRING, parses it as JSON and logs each clock entry. A toggle and a clear
 * button both empty the text view.
 */
package com.bridatix.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.espressif.iot.type.device.status.EspStatusLight;
import com.espressif.iot.type.device.status.IEspStatusLight;
import com.bridatix.WifiLightCommonRGB.R;
import com.bridatix.data.LocalDevMng;

import org.json.JSONException;
import org.json.JSONObject;

public class TestGetCmdActivity extends Activity {

    LocalBroadcastManager mBroadcastManager;
    boolean isOneLineShow;
    ScrollView tvRcvScroll;

    private TextView tvRcvString;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.test_getcmd_layout);

        tvRcvString = (TextView) findViewById(R.id.id_device_activity_light_tv);
        tvRcvScroll = (ScrollView) findViewById(R.id.id_device_activity_light_scroll);
       
        
       
        // Each change stores the new state in isOneLineShow and empties the text view.
        ToggleButton toggleOneLine = (ToggleButton) findViewById(R.id.toggleButton2);
        toggleOneLine
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        isOneLineShow = isChecked;
                        tvRcvString.setText("");
        
                    }
                });
        findViewById(R.id.id_light_clear_rcvdata).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                tvRcvString.setText("");      
            }
        });
        
        // Builds a fresh status object of type GET_CLOCK on every click and hands it to
        // LocalDevMng.sendGetCmd.
        findViewById(R.id.id_mainlayout_sendget_clock).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                EspStatusLight statusLight = new EspStatusLight();
                statusLight.setType(IEspStatusLight.ActionType.GET_CLOCK);
                LocalDevMng.getInstance().sendGetCmd(statusLight);
            }
        });
        
        findViewById(R.id.id_mainlayout_sendget_light).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Passes null instead of a status object; how that request is built is left to
                // LocalDevMng.sendGetCmd.
                LocalDevMng.getInstance().sendGetCmd(null);       
            }
        });
        

        // Fetched once here and reused by onResume and onPause to register and unregister the same
        // receiver.
        mBroadcastManager = LocalBroadcastManager.getInstance(this);

    }

    @Override
    protected void onResume() {
        super.onResume();


        IntentFilter filter1 = new IntentFilter("LIGHT_RECV_INTENT_STRING");
      
        // Paired with the unregister in onPause, so replies are handled only while this screen is
        // in the foreground.
        mBroadcastManager.registerReceiver(mReceiver, filter1);

    }

    @Override
    protected void onPause() {
        super.onPause();
     
        mBroadcastManager.unregisterReceiver(mReceiver);
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter registers only this action, so the check always passes for broadcasts
            // that reach this receiver.
            if (intent.getAction().equals("LIGHT_RECV_INTENT_STRING")) {
               String result =   intent.getExtras().getString("RCV_STRING");   //收到的消息
               
               try {
                // A reply that is not a valid JSON object throws JSONException, which skips
                // straight to the catch and logs nothing.
                JSONObject jo = new JSONObject(result);
                Log.i("sno", "result is:"+jo.toString());
                
                //取回所有的clock;
                // Expects keys clock0 through clock9. Each key holds a JSON string with integer
                // fields delete, action, enable, minute, hour and week. A missing key or field
                // throws JSONException, which ends the loop at that entry. Each clock is logged
                // whole; the parsed values are not used further.
                for (int i = 0; i < 10; i++) {
                    String clockvalue = jo.getString("clock" + i);
                    JSONObject jo2 = new JSONObject(clockvalue);
                    Log.i("sno", "jo2="+jo2.toString());
                    int clockDelete = jo2.getInt("delete");
                    int action = jo2.getInt("action");
                    int enable = jo2.getInt("enable"); 
                    int min = jo2.getInt("minute"); 
                    int hour = jo2.getInt("hour");
                    int week = jo2.getInt("week");
                    
                    }//end for
                    
                } catch (JSONException e) {
                    // Prints the stack trace and drops the rest of the reply; the receiver stays
                    // registered for the next broadcast.
                    e.printStackTrace();
                }

            }
        }
    };
}
