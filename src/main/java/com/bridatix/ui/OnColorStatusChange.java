package com.bridatix.ui;

/**
 * Told the colour that CameraView takes from each preview frame.
 */
public interface OnColorStatusChange {

    void onColorChange(int color);
}
