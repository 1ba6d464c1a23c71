// Replacement for the lights' SDK (not served by any registry): a device found by the local (station) discovery.
package com.espressif.iot.device;

public interface IEspDeviceSSS extends IEspDevice {
}
