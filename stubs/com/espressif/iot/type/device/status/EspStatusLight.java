// Replacement for the lights' SDK (not served by any registry): the fields of a light command; the app sets the ones its type needs.
package com.espressif.iot.type.device.status;

public class EspStatusLight implements IEspStatusLight {

    private ActionType type;

    public int smoothOnoff, smoothTime;
    public int flashOnoff, flashTime;
    public int breatheOnoff, breatheTime;
    public int colorMax, colorNumber, colorRed, colorGreen, colorBlue;

    @Override
    public ActionType getType() {
        return type;
    }

    @Override
    public void setType(ActionType type) {
        this.type = type;
    }
}
