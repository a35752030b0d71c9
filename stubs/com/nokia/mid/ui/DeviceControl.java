/*
 * Stand-in for the Nokia UI API's DeviceControl, which no registry here serves. The emulated phone
 * has no backlight or vibra motor, so the device keeps only their last settings.
 */
package com.nokia.mid.ui;

public class DeviceControl {
    public static int lightLevel = 100;
    public static int vibraCount = 0;

    public static void setLights(int light, int level) {
        // Any light number sets lightLevel here, whereas Nokia's API sets only the light named.
        lightLevel = level;
    }

    public static void startVibra(int frequency, long duration) {
        vibraCount++;
    }
}
