// Replacement for the lights' SDK (not served by any registry): the phone user's devices.
package com.espressif.iot.user;

import com.espressif.iot.device.IEspDevice;
import com.espressif.iot.device.IEspDeviceNew;

import java.util.List;

public interface IEspUser {

    /** The lights' own access points in the phone's Wi-Fi scan results. */
    List<IEspDeviceNew> scanSoftapDeviceList();

    /** Devices of the discoveries so far; those that stopped answering are marked deleted. */
    List<IEspDevice> getDeviceList();

    /** Discovers again off the main thread, then broadcasts DEVICES_ARRIVE_PULLREFRESH. */
    void doActionRefreshDevices();

    /** Merges the last discovery into getDeviceList(). */
    void doActionDevicesUpdated(boolean isStateMachine);

    /**
     * Hands the Wi-Fi name and password to a light that is not yet configured; returns the light
     * that joined the network, or null when none did. Blocks: call it off the main thread.
     */
    IEspDevice doActionConfigureDevice(String ssid, String password);
}
