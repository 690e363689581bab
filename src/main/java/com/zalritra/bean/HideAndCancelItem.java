/*
 * Pairs a ShipmentInfo with an int position. Both are set through setters after the no-argument
 * constructor, and the class holds no other state or behaviour.
 */
package com.zalritra.bean;

public class HideAndCancelItem {

    private ShipmentInfo shipmentInfo;
    private int position;

    public HideAndCancelItem() {
    }

    public ShipmentInfo getShipmentInfo() {
        return shipmentInfo;
    }

    public void setShipmentInfo(ShipmentInfo shipmentInfo) {
        this.shipmentInfo = shipmentInfo;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

}
