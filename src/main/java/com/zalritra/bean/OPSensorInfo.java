/*
 * Gathers everything reported for one shipment's tag: the tag address, the operation, latitude,
 * longitude and event date, and a map of sensor readings keyed by name. Every value, the
 * coordinates included, is held as a string.
 */
package com.zalritra.bean;

import java.util.HashMap;

/**
 * Sensor readings of a tag, uploaded for a shipment
 */
public class OPSensorInfo {

    private String shipmentId;
    private String operation;
    private String latitude;
    private String longitude;
    private String eventDate;
    private String tagAddress;
    /**
     * Starts as an empty map, so callers can put readings in through getSensorData without a null
     * check. The getter returns this same map, so changes made through it change this object.
     */
    private HashMap<String, String> sensorData = new HashMap<>();

    public OPSensorInfo() {
    }

    public String getShipmentId() {
        return shipmentId;
    }

    public void setShipmentId(String shipmentId) {
        this.shipmentId = shipmentId;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getEventDate() {
        return eventDate;
    }

    public void setEventDate(String eventDate) {
        this.eventDate = eventDate;
    }

    public String getTagAddress() {
        return tagAddress;
    }

    public void setTagAddress(String tagAddress) {
        this.tagAddress = tagAddress;
    }

    public HashMap<String, String> getSensorData() {
        return sensorData;
    }

    /**
     * Replaces the whole map. Passing null brings back the null case that the initial empty map
     * avoids.
     */
    public void setSensorData(HashMap<String, String> sensorData) {
        this.sensorData = sensorData;
    }
}
