// Replacement for the lights' SDK (not served by any registry): the phone's Wi-Fi state, read from
// WifiManager and ConnectivityManager of the application.
package com.espressif.iot.base.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.espressif.iot.base.application.EspApplication;

public class EspBaseApiUtil {

    private static WifiManager wifi() {
        return (WifiManager) EspApplication.sharedInstance().getSystemService(Context.WIFI_SERVICE);
    }

    public static boolean isWifiAvailable() {
        return wifi().isWifiEnabled();
    }

    public static boolean isWifiConnected() {
        ConnectivityManager cm = (ConnectivityManager) EspApplication.sharedInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI && info.isConnected();
    }

    /** The connected SSID without the double quotes that Android puts round it; "" when none. */
    public static String getWifiConnectedSsid() {
        String ssid = wifi().getConnectionInfo() == null ? null : wifi().getConnectionInfo().getSSID();
        if (ssid == null) {
            return "";
        }
        return ssid.startsWith("\"") && ssid.endsWith("\"") && ssid.length() > 1
                ? ssid.substring(1, ssid.length() - 1) : ssid;
    }
}
