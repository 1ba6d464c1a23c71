// Replacement for the lights' SDK (not served by any registry): a light's own access point from the phone's Wi-Fi scan.
package com.espressif.iot.model.device;

import com.espressif.iot.device.IEspDeviceNew;

public class EspDeviceNew implements IEspDeviceNew {

    private final String ssid;

    public EspDeviceNew(String ssid) {
        this.ssid = ssid;
    }

    @Override
    public String getName() {
        return ssid;
    }
}
