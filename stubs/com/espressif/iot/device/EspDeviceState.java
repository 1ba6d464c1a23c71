// Replacement for the lights' SDK (not served by any registry): a device's state as the device list reads it.
package com.espressif.iot.device;

public class EspDeviceState {

    private volatile boolean deleted;

    public boolean isStateDeleted() {
        return deleted;
    }

    public void setStateDeleted(boolean deleted) {
        this.deleted = deleted;
    }
}
