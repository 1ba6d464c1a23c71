// Replacement for the lights' SDK (not served by any registry): the phone user: its devices, soft-AP scan and one-key configuration.
package com.espressif.iot.user.builder;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.support.v4.content.LocalBroadcastManager;

import com.espressif.iot.base.application.EspApplication;
import com.espressif.iot.base.net.EspUdp;
import com.espressif.iot.device.IEspDevice;
import com.espressif.iot.device.IEspDeviceNew;
import com.espressif.iot.device.IEspDeviceSSS;
import com.espressif.iot.model.device.EspDeviceNew;
import com.espressif.iot.user.IEspUser;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

class EspUser implements IEspUser {

    static final EspUser instance = new EspUser();

    /** The lights' own APs are named this prefix and six hex digits. */
    private static final String SOFTAP_PREFIX = "ESP_";

    /** How long a Wi-Fi scan over all channels takes before its results are read. */
    private static final long SCAN_TIME = 3000;

    private final List<IEspDevice> devices = new CopyOnWriteArrayList<IEspDevice>();

    /** Scans Wi-Fi (blocks for the scan's time: call it off the main thread). */
    @Override
    public List<IEspDeviceNew> scanSoftapDeviceList() {
        WifiManager wifi = (WifiManager) EspApplication.sharedInstance().getSystemService(Context.WIFI_SERVICE);
        wifi.startScan();
        try {
            Thread.sleep(SCAN_TIME);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        List<IEspDeviceNew> result = new ArrayList<IEspDeviceNew>();
        List<ScanResult> scan = wifi.getScanResults();
        if (scan != null) {
            for (ScanResult ap : scan) {
                if (ap.SSID != null && ap.SSID.startsWith(SOFTAP_PREFIX) && ap.SSID.length() == 10) {
                    result.add(new EspDeviceNew(ap.SSID));
                }
            }
        }
        return result;
    }

    @Override
    public List<IEspDevice> getDeviceList() {
        return devices;
    }

    @Override
    public void doActionRefreshDevices() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                EspSSSUser.getInstance().scanDevices();
                LocalBroadcastManager.getInstance(EspApplication.sharedInstance())
                        .sendBroadcast(new Intent("DEVICES_ARRIVE_PULLREFRESH"));
            }
        }).start();
    }

    @Override
    public void doActionDevicesUpdated(boolean isStateMachine) {
        merge(EspSSSUser.getInstance().getDeviceList());
    }

    /** New devices are added; known ones are kept, marked deleted unless they answered. */
    synchronized void merge(List<IEspDeviceSSS> found) {
        for (IEspDevice known : devices) {
            known.getDeviceState().setStateDeleted(true);
        }
        for (IEspDeviceSSS device : found) {
            device.getDeviceState().setStateDeleted(false);
            IEspDevice known = find(device.getBssid());
            if (known != null) {
                devices.set(devices.indexOf(known), device);
            } else {
                devices.add(device);
            }
        }
    }

    private IEspDevice find(String bssid) {
        for (IEspDevice device : devices) {
            if (device.getBssid().equals(bssid)) {
                return device;
            }
        }
        return null;
    }

    @Override
    public IEspDevice doActionConfigureDevice(String ssid, String password) {
        try {
            JSONObject config = EspUdp.message("config", "ssid", ssid, "password", password);
            for (EspUdp.Reply reply : EspUdp.request(EspUdp.discoveryHost(), EspUdp.discoveryPort(), config, 1)) {
                return EspSSSUser.toDevice(reply);
            }
        } catch (IOException | JSONException e) {
            android.util.Log.w("EspUser", "configuration failed", e);
        }
        return null;
    }
}
