// Replacement for the lights' SDK (not served by any registry): a device from a discovery answer.
package com.espressif.iot.model.device;

import com.espressif.iot.device.EspDeviceState;
import com.espressif.iot.device.IEspDeviceSSS;
import com.espressif.iot.type.device.EspDeviceType;

import java.net.InetAddress;

public class EspDeviceSSS implements IEspDeviceSSS {

    private final EspDeviceType type;
    private final String bssid;
    private final InetAddress address;
    private final int port;
    private final EspDeviceState state = new EspDeviceState();

    /** A device that stands for nothing on the network (the device list's add button). */
    public EspDeviceSSS(boolean isVirtual) {
        this(null, null, null, 0);
    }

    public EspDeviceSSS(EspDeviceType type, String bssid, InetAddress address, int port) {
        this.type = type;
        this.bssid = bssid;
        this.address = address;
        this.port = port;
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public String getBssid() {
        return bssid;
    }

    @Override
    public EspDeviceType getDeviceType() {
        return type;
    }

    @Override
    public EspDeviceState getDeviceState() {
        return state;
    }

    @Override
    public InetAddress getInetAddress() {
        return address;
    }

    @Override
    public int getPort() {
        return port;
    }
}
