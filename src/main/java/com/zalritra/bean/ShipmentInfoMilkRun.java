/*
 * Groups several ShipmentInfo records under shared customer, sender, date, address, status,
 * coordinate and sequence data, and lets the group pass between Android components as a
 * Parcelable. Callers either use the ten-argument constructor for the core fields and set the rest
 * through setters, or start empty and set everything. Parcelable support works as a pair:
 * writeToParcel writes the fields in one fixed order, the Parcel constructor reads them back in
 * that same order, and CREATOR calls that constructor when the system rebuilds the object.
 */
package com.zalritra.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ShipmentInfoMilkRun implements Parcelable {

    private String customerId, senderId;
    private String eventDate, etdDate, pickupDate, deliveryDate;
    private String pickupAddress, deliveryAddress;
    private List<ShipmentInfo> milkRunShipmentList;
    /**
     * Starts as the string "0" when the no-argument constructor is used; the full constructor
     * overwrites it with whatever is passed, including null.
     */
    private String isClassic = "0";
    private String shipmentStatus;
    /**
     * Numeric status kept beside the textual shipmentStatus; the two are set independently, and
     * nothing here keeps them in step.
     */
    private int statusId;
    /**
     * Coordinates are held as strings, so any parsing to numbers and any check for null or
     * malformed values is left to the code that reads them.
     */
    private String pickupLat, pickupLon;
    private String deliveryLat, deliveryLon;
    private int sequenceNum, lastSequenceNum;
    /**
     * Defaults to false under both constructors; only setPureMilkrun or unparceling changes it.
     */
    private boolean pureMilkrun = false;


    /**
     * Sets only the six date and address strings, the two ids, isClassic and the shipment list.
     * shipmentStatus and the coordinates stay null, statusId and both sequence numbers stay 0, and
     * pureMilkrun stays false. The list is stored as given, not copied, so later changes by the
     * caller show through this object.
     */
    public ShipmentInfoMilkRun(String customerId, String senderId, String eventDate, String etdDate, String pickupDate, String deliveryDate, String pickupAddress, String deliveryAddress, String isClassic, List<ShipmentInfo> milkRunShipmentList) {
        this.customerId = customerId;
        this.senderId = senderId;
        this.eventDate = eventDate;
        this.etdDate = etdDate;
        this.pickupDate = pickupDate;
        this.deliveryDate = deliveryDate;
        this.pickupAddress = pickupAddress;
        this.deliveryAddress = deliveryAddress;
        this.isClassic = isClassic;
        this.milkRunShipmentList = milkRunShipmentList;
    }

    /**
     * Leaves every field at its default: isClassic is "0" and all other strings are null.
     */
    public ShipmentInfoMilkRun() {
    }

    public String getPickupAddress() {
        return pickupAddress;
    }

    public void setPickupAddress(String pickupAddress) {
        this.pickupAddress = pickupAddress;
    }

    public String getDeliveryAddress() {
        return deliveryAddress;
    }

    public void setDeliveryAddress(String deliveryAddress) {
        this.deliveryAddress = deliveryAddress;
    }

    public List<ShipmentInfo> getMilkRunShipmentList() {
        return milkRunShipmentList;
    }

    public void setMilkRunShipmentList(List<ShipmentInfo> milkRunShipmentList) {
        this.milkRunShipmentList = milkRunShipmentList;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getEtdDate() {
        return etdDate;
    }

    public void setEtdDate(String etdDate) {
        this.etdDate = etdDate;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getEventDate() {
        return eventDate;
    }

    public void setEventDate(String eventDate) {
        this.eventDate = eventDate;
    }

    public String getPickupDate() {
        return pickupDate;
    }

    public void setPickupDate(String pickupDate) {
        this.pickupDate = pickupDate;
    }

    public String getDeliveryDate() {
        return deliveryDate;
    }

    public void setDeliveryDate(String deliveryDate) {
        this.deliveryDate = deliveryDate;
    }

    public String getIsClassic() {
        return isClassic;
    }

    public void setIsClassic(String isClassic) {
        this.isClassic = isClassic;
    }

    public String getShipmentStatus() {
        return shipmentStatus;
    }

    public void setShipmentStatus(String shipmentStatus) {
        this.shipmentStatus = shipmentStatus;
    }

    public int getStatusId() {
        return statusId;
    }

    public void setStatusId(int statusId) {
        this.statusId = statusId;
    }

    public String getPickupLat() {
        return pickupLat;
    }

    public void setPickupLat(String pickupLat) {
        this.pickupLat = pickupLat;
    }

    public String getPickupLon() {
        return pickupLon;
    }

    public void setPickupLon(String pickupLon) {
        this.pickupLon = pickupLon;
    }

    public String getDeliveryLat() {
        return deliveryLat;
    }

    public void setDeliveryLat(String deliveryLat) {
        this.deliveryLat = deliveryLat;
    }

    public String getDeliveryLon() {
        return deliveryLon;
    }

    public void setDeliveryLon(String deliveryLon) {
        this.deliveryLon = deliveryLon;
    }

    public int getSequenceNum() {
        return sequenceNum;
    }

    public void setSequenceNum(int sequenceNum) {
        this.sequenceNum = sequenceNum;
    }

    public int getLastSequenceNum() {
        return lastSequenceNum;
    }

    public void setLastSequenceNum(int lastSequenceNum) {
        this.lastSequenceNum = lastSequenceNum;
    }

    public boolean isPureMilkrun() {
        return pureMilkrun;
    }

    public void setPureMilkrun(boolean pureMilkrun) {
        this.pureMilkrun = pureMilkrun;
    }

    @Override
    public String toString() {
        // Covers only the constructor fields and leaves out status, coordinates, sequence numbers
        // and pureMilkrun, so two objects that differ only in those print the same.
        return "ShipmentInfoMilkRun{" +
                "customerId='" + customerId + '\'' +
                ", senderId='" + senderId + '\'' +
                ", eventDate='" + eventDate + '\'' +
                ", etdDate='" + etdDate + '\'' +
                ", pickupDate='" + pickupDate + '\'' +
                ", deliveryDate='" + deliveryDate + '\'' +
                ", pickupAddress='" + pickupAddress + '\'' +
                ", deliveryAddress='" + deliveryAddress + '\'' +
                ", milkRunShipmentList=" + milkRunShipmentList +
                ", isClassic='" + isClassic + '\'' +
                '}';
    }

    //********************************************** PARCELABLE implementation ***************************************************

    protected ShipmentInfoMilkRun(Parcel in) {
        // Reads must mirror writeToParcel field for field, in the same order. A Parcel carries no
        // field names, so swapping two reads, or adding a field on one side only, shifts every
        // later value, for example an int read where a string was written.
        customerId = in.readString();
        senderId = in.readString();
        eventDate = in.readString();
        etdDate = in.readString();
        pickupDate = in.readString();
        deliveryDate = in.readString();
        pickupAddress = in.readString();
        deliveryAddress = in.readString();
        // Pairs with writeTypedList below and relies on ShipmentInfo's CREATOR; a list written as
        // null comes back as null rather than empty.
        milkRunShipmentList = in.createTypedArrayList(ShipmentInfo.CREATOR);
        isClassic = in.readString();
        shipmentStatus = in.readString();
        statusId = in.readInt();
        pickupLat = in.readString();
        pickupLon = in.readString();
        deliveryLat = in.readString();
        deliveryLon = in.readString();
        sequenceNum = in.readInt();
        lastSequenceNum = in.readInt();
        // The boolean travels as one byte, 1 for true and 0 for false, and any non-zero byte reads
        // back as true.
        pureMilkrun = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(customerId);
        dest.writeString(senderId);
        dest.writeString(eventDate);
        dest.writeString(etdDate);
        dest.writeString(pickupDate);
        dest.writeString(deliveryDate);
        dest.writeString(pickupAddress);
        dest.writeString(deliveryAddress);
        dest.writeTypedList(milkRunShipmentList);
        dest.writeString(isClassic);
        dest.writeString(shipmentStatus);
        dest.writeInt(statusId);
        dest.writeString(pickupLat);
        dest.writeString(pickupLon);
        dest.writeString(deliveryLat);
        dest.writeString(deliveryLon);
        dest.writeInt(sequenceNum);
        dest.writeInt(lastSequenceNum);
        dest.writeByte((byte) (pureMilkrun ? 1 : 0));
    }

    /**
     * Android looks up this field to rebuild instances from a Parcel, so it must stay public,
     * static and named CREATOR.
     */
    public static final Creator<ShipmentInfoMilkRun> CREATOR = new Creator<ShipmentInfoMilkRun>() {
        @Override
        public ShipmentInfoMilkRun createFromParcel(Parcel in) {
            return new ShipmentInfoMilkRun(in);
        }

        @Override
        public ShipmentInfoMilkRun[] newArray(int size) {
            // Returns an array of nulls of the requested length for the framework to fill.
            return new ShipmentInfoMilkRun[size];
        }
    };
}
