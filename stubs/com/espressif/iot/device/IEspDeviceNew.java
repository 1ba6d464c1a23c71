// Replacement for the lights' SDK (not served by any registry): a light's own access point, seen in the phone's Wi-Fi scan.
package com.espressif.iot.device;

public interface IEspDeviceNew {

    /** The access point's SSID. */
    String getName();
}
