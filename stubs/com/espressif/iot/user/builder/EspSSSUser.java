// Replacement for the lights' SDK (not served by any registry): local discovery of the devices on the phone's network.
package com.espressif.iot.user.builder;

import com.espressif.iot.base.net.EspUdp;
import com.espressif.iot.device.IEspDeviceSSS;
import com.espressif.iot.model.device.EspDeviceSSS;
import com.espressif.iot.type.device.EspDeviceType;

import org.json.JSONException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class EspSSSUser {

    private static final EspSSSUser instance = new EspSSSUser();

    private volatile List<IEspDeviceSSS> devices = new ArrayList<IEspDeviceSSS>();

    public static EspSSSUser getInstance() {
        return instance;
    }

    /** Asks every device on the network to answer and keeps those that did; blocks a moment. */
    public void scanDevices() {
        List<IEspDeviceSSS> found = new ArrayList<IEspDeviceSSS>();
        try {
            for (EspUdp.Reply reply : EspUdp.request(EspUdp.discoveryHost(), EspUdp.discoveryPort(),
                    EspUdp.message("discover"), Integer.MAX_VALUE)) {
                found.add(toDevice(reply));
            }
        } catch (IOException | JSONException | IllegalArgumentException e) {
            android.util.Log.w("EspSSSUser", "discovery failed", e);
        }
        devices = found;
        EspUser.instance.merge(found);
    }

    /** A discovery answer: {"type":"LIGHT","bssid":"18fe34a1b2c3","port":5001}. */
    static IEspDeviceSSS toDevice(EspUdp.Reply reply) throws JSONException {
        return new EspDeviceSSS(EspDeviceType.valueOf(reply.json.getString("type")),
                reply.json.getString("bssid"), reply.address, reply.json.getInt("port"));
    }

    public List<IEspDeviceSSS> getDeviceList() {
        return devices;
    }
}
