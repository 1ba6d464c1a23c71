// Replacement for the lights' SDK (not served by any registry): gives the phone user's single instance.
package com.espressif.iot.user.builder;

import com.espressif.iot.user.IEspUser;

public class BEspUser {

    private static final BEspUser builder = new BEspUser();

    public static BEspUser getBuilder() {
        return builder;
    }

    public IEspUser getInstance() {
        return EspUser.instance;
    }
}
