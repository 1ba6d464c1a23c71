package com.bridatix.data;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.espressif.iot.base.net.EspUdp;
import com.espressif.iot.device.IEspDevice;
import com.espressif.iot.type.device.status.EspStatusLight;
import com.espressif.iot.type.device.status.IEspStatusLight;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends the screens' commands to the lights: to the direct device in AP_DIRECT mode, else to the
 * selected lights. Sends run in order on one background thread.
 */
public class LocalDevMng {

    private static final LocalDevMng instance = new LocalDevMng();

    private final ArrayList<IEspDevice> mScanDevices = new ArrayList<IEspDevice>();
    private final ArrayList<IEspDevice> mSelectedDevices = new ArrayList<IEspDevice>();
    private final ExecutorService mSender = Executors.newSingleThreadExecutor();

    /** The light whose own access point the phone is connected to, in AP_DIRECT mode. */
    public IEspDevice mDirectDevice;

    public static LocalDevMng getInstance() {
        return instance;
    }

    public ArrayList<IEspDevice> getScanDeviceList() {
        return mScanDevices;
    }

    public ArrayList<IEspDevice> getSelectedDevices() {
        return mSelectedDevices;
    }

    private List<IEspDevice> targets() {
        List<IEspDevice> targets = new ArrayList<IEspDevice>();
        if (LightWifiApplication.getInstance().getMode() == LightWifiApplication.OperationMode.AP_DIRECT) {
            if (mDirectDevice != null) {
                targets.add(mDirectDevice);
            }
        } else {
            targets.addAll(mSelectedDevices);
        }
        return targets;
    }

    private void send(final List<IEspDevice> devices, final JSONObject cmd) {
        mSender.execute(new Runnable() {
            @Override
            public void run() {
                for (IEspDevice device : devices) {
                    EspUdp.send(device.getInetAddress(), device.getPort(), cmd);
                }
            }
        });
    }

    public void sendCurrentTime(IEspDevice device) {
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        send(Collections.singletonList(device), EspUdp.message("time", "time", now));
    }

    /** Sends a colour 0xRRGGBB (alpha ignored) with both whites off. */
    public void sendColorOnce(int color) {
        sendColorOnce(color, 0, 0);
    }

    /** Sends a colour 0xRRGGBB with the warm and cool white levels, 0 to 255. */
    public void sendColorOnce(int color, int warmWhite, int coolWhite) {
        send(targets(), EspUdp.message("color", "red", (color >> 16) & 0xff, "green", (color >> 8) & 0xff,
                "blue", color & 0xff, "warm", warmWhite, "cool", coolWhite));
    }

    /** MORECOLOR sends one colour of a sequence; SMOOTH, FLASH, BREATHE or no type an action. */
    public void sendColorOnce(EspStatusLight status) {
        IEspStatusLight.ActionType type = status.getType();
        if (type == IEspStatusLight.ActionType.MORECOLOR) {
            send(targets(), EspUdp.message("morecolor", "max", status.colorMax, "number", status.colorNumber,
                    "red", status.colorRed, "green", status.colorGreen, "blue", status.colorBlue));
            return;
        }
        int onoff = 0;
        int time = 0;
        if (type == IEspStatusLight.ActionType.SMOOTH) {
            onoff = status.smoothOnoff;
            time = status.smoothTime;
        } else if (type == IEspStatusLight.ActionType.FLASH) {
            onoff = status.flashOnoff;
            time = status.flashTime;
        } else if (type == IEspStatusLight.ActionType.BREATHE) {
            onoff = status.breatheOnoff;
            time = status.breatheTime;
        }
        String action = type == null ? "none" : type.name().toLowerCase(Locale.US);
        send(targets(), EspUdp.message("action", "action", action, "onoff", onoff, "time", time));
    }

    /** Turns the lights on or off; returns how many lights the command went to. */
    public int sendOpenLight(boolean open) {
        List<IEspDevice> targets = targets();
        send(targets, EspUdp.message("onoff", "on", open ? 1 : 0));
        return targets.size();
    }

    /** Sets a clock on one light: at hour:minute on the week days (bit 0 Sunday; 0 once), on or off. */
    public void sendClock(IEspDevice device, int hour, int minute, int week, boolean open) {
        send(Collections.singletonList(device), EspUdp.message("clock", "hour", hour, "minute", minute, "week", week,
                "action", open ? 1 : 0));
    }

    /**
     * Asks the lights for their clocks (GET_CLOCK) or, with null, their light state; each reply is
     * broadcast as LIGHT_RECV_INTENT_STRING with the JSON text in RCV_STRING.
     */
    public void sendGetCmd(EspStatusLight status) {
        final List<IEspDevice> devices = targets();
        boolean clock = status != null && status.getType() == IEspStatusLight.ActionType.GET_CLOCK;
        final JSONObject get = EspUdp.message("get", "what", clock ? "clock" : "light");
        mSender.execute(new Runnable() {
            @Override
            public void run() {
                for (IEspDevice device : devices) {
                    for (EspUdp.Reply reply : EspUdp.request(device.getInetAddress(), device.getPort(), get, 1)) {
                        Log.i("sno", "reply: " + reply.json);
                        Intent intent = new Intent("LIGHT_RECV_INTENT_STRING");
                        intent.putExtra("RCV_STRING", reply.json.toString());
                        LocalBroadcastManager.getInstance(LightWifiApplication.getInstance()).sendBroadcast(intent);
                    }
                }
            }
        });
    }
}
