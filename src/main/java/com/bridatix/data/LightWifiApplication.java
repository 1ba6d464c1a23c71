package com.bridatix.data;

import com.espressif.iot.base.application.EspApplication;
import com.espressif.iot.device.IEspDevice;

/**
 * The application: it keeps the operation mode and the light whose timer is being set.
 */
public class LightWifiApplication extends EspApplication {

    public enum OperationMode {
        LOCAL, AP_DIRECT
    }

    private OperationMode mMode = OperationMode.LOCAL;

    /** The light that the timer screens set. */
    public IEspDevice mSetInfoDevice;

    public static LightWifiApplication getInstance() {
        return (LightWifiApplication) sharedInstance();
    }

    public OperationMode getMode() {
        return mMode;
    }

    public void setMode(OperationMode mode) {
        mMode = mode;
    }
}
