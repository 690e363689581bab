package com.zalritra.blue.helper;

/**
 * A beacon found while ranging, shown in the beacon list
 */
public class OPBeaconItem extends OPDeviceItem {

    public OPBeaconItem(String deviceName, String address, String connected) {
        super(deviceName, address, connected);
    }
}
