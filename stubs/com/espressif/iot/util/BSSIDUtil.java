// Replacement for the lights' SDK (not served by any registry): names a device that has none after its BSSID.
package com.espressif.iot.util;

public class BSSIDUtil {

    /** "ESP_" and the last six hex digits of the BSSID, as the light names its own AP. */
    public static String genDeviceNameByBSSID(String bssid) {
        String hex = bssid == null ? "" : bssid.replace(":", "").toUpperCase();
        return "ESP_" + hex.substring(Math.max(0, hex.length() - 6));
    }
}
