// Replacement for the lights' SDK (not served by any registry): the kinds of device a discovery answer can name.
package com.espressif.iot.type.device;

public enum EspDeviceType {
    LIGHT, PLUG, HUMITURE, ROOT
}
