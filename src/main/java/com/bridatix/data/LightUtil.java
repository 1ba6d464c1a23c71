package com.bridatix.data;

/**
 * Constants shared by the screens about the lights.
 */
public class LightUtil {

    /** A light's own access point is named this prefix and six hex digits (10 characters). */
    public static final String SSID_PREFIX = "ESP_";
}
