// Replacement for the lights' SDK (not served by any registry): a light command's status.
package com.espressif.iot.type.device.status;

public interface IEspStatusLight {

    enum ActionType {
        GET_CLOCK, SMOOTH, FLASH, BREATHE, MORECOLOR
    }

    ActionType getType();

    void setType(ActionType type);
}
