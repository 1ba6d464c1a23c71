package com.bridatix.ui;

/**
 * One colour-change (变幻) mode: its name, preset speed, action (0 smooth, 1 flash, 2 breathe)
 * and the colours it sends.
 */
public class BianHuanMode {

    public String strMode;
    public int speed;
    public int mode;
    public int[] colors;

    public BianHuanMode(String strMode, int speed, int mode, int[] colors) {
        this.strMode = strMode;
        this.speed = speed;
        this.mode = mode;
        this.colors = colors;
    }
}
