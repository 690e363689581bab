/*
 * Holds a bluetooth device's display name and address, read back through the two getters; the
 * beacon item reuses it by subclassing.
 */
package com.zalritra.blue.helper;

/**
 * A bluetooth device shown in the device lists
 */
public class OPDeviceItem {

    private String deviceName;
    private String address;

    public OPDeviceItem(String deviceName, String address, String connected) {
        this.deviceName = deviceName;
        this.address = address;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getAddress() {
        return address;
    }
}
