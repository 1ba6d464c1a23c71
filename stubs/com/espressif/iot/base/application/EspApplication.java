// Replacement for the lights' SDK (not served by any registry): the application base class whose
// instance the SDK uses as its Context.
package com.espressif.iot.base.application;

import android.app.Application;

public class EspApplication extends Application {

    private static EspApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static EspApplication sharedInstance() {
        return instance;
    }
}
