// Replacement for the lights' SDK (not served by any registry): a light or other device found on the network.
package com.espressif.iot.device;

import com.espressif.iot.type.device.EspDeviceType;

import java.net.InetAddress;

public interface IEspDevice {

    String getName();

    String getBssid();

    EspDeviceType getDeviceType();

    EspDeviceState getDeviceState();

    /** Where the device takes its commands. */
    InetAddress getInetAddress();

    int getPort();
}
