package com.zalritra.utils;

import com.zalritra.bean.ShipmentInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class ShipmentUtil {

    /**
     * The address of the end point of the shipment: its pickup address while it waits for pickup
     * (ETD), else its delivery address.
     */
    public static String getAddress(ShipmentInfo shipmentInfo) {
        if ("ETD".equals(shipmentInfo.getShipmentStatus())) {
            return getAddress(shipmentInfo.getPickupAddress(), "");
        }
        return getAddress(shipmentInfo.getDeliveryAddress(), "");
    }

    /**
     * The readable form "line1, cityLocality, province, country" of an address stored as JSON, or the
     * default value when there is no such address.
     */
    public static String getAddress(String address, String defaultValue) {
        if (address == null || address.equals("")) {
            return defaultValue;
        }
        try {
            JSONObject addressObj = new JSONObject(address);
            String humanReadableAddress = "";
            String line1 = addressObj.optString("line1");
            if (line1 != null && !line1.equals("")) {
                humanReadableAddress = humanReadableAddress + line1;
            }
            String line2 = addressObj.optString("cityLocality");
            if (line2 != null && !line2.equals("")) {
                humanReadableAddress = humanReadableAddress + ", " + line2;
            }
            String line3 = addressObj.optString("province");
            if (line3 != null && !line3.equals("")) {
                humanReadableAddress = humanReadableAddress + ", " + line3;
            }
            String line4 = addressObj.optString("country");
            if (line4 != null && !line4.equals("")) {
                humanReadableAddress = humanReadableAddress + ", " + line4;
            }
            return humanReadableAddress;
        } catch (JSONException e) {
            e.printStackTrace();
            return defaultValue;
        }
    }
}
