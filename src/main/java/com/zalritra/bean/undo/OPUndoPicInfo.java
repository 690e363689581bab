/*
 * Holds one undo picture record: an int id, shipment id, number and status, a local path, an
 * optional url, a created-date string and an isSku flag. It has no behaviour beyond its
 * constructors and accessors, and it is not Parcelable.
 */
package com.zalritra.bean.undo;

public class OPUndoPicInfo {

    private int id;
    private String shipmentId;
    private String path;
    private String shipmentNumber;
    private String shipmentStatus;
    private String createdDate;
    /**
     * Starts as false and no constructor sets it, so only setSku changes it.
     */
    private boolean isSku = false;
    private String url;

    public OPUndoPicInfo() {
    }

    /**
     * Only the constructors that take an int first set id; the others leave it at 0.
     */
    public OPUndoPicInfo(int id, String shipmentId, String path, String shipmentNumber, String shipmentStatus, String createdDate) {
        this.id = id;
        this.shipmentId = shipmentId;
        this.path = path;
        this.shipmentNumber = shipmentNumber;
        this.shipmentStatus = shipmentStatus;
        this.createdDate = createdDate;
    }

    /**
     * Here and in the six-string constructor, url sits between shipmentId and path. The five- and
     * six-string forms therefore differ only by argument count, and a misplaced argument lands in
     * the wrong field without any error.
     */
    public OPUndoPicInfo(int id, String shipmentId, String url, String path, String shipmentNumber, String shipmentStatus, String createdDate) {
        this.id = id;
        this.shipmentId = shipmentId;
        this.url = url;
        this.path = path;
        this.shipmentNumber = shipmentNumber;
        this.shipmentStatus = shipmentStatus;
        this.createdDate = createdDate;
    }

    /**
     * Leaves id at 0 and url null.
     */
    public OPUndoPicInfo(String shipmentId, String path, String shipmentNumber, String shipmentStatus, String createdDate) {
        this.shipmentId = shipmentId;
        this.path = path;
        this.shipmentNumber = shipmentNumber;
        this.shipmentStatus = shipmentStatus;
        this.createdDate = createdDate;
    }

    public OPUndoPicInfo(String shipmentId, String url, String path, String shipmentNumber, String shipmentStatus, String createdDate) {
        this.shipmentId = shipmentId;
        this.url = url;
        this.path = path;
        this.shipmentNumber = shipmentNumber;
        this.shipmentStatus = shipmentStatus;
        this.createdDate = createdDate;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getShipmentId() {
        return shipmentId;
    }

    public void setShipmentId(String shipmentId) {
        this.shipmentId = shipmentId;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getShipmentNumber() {
        return shipmentNumber;
    }

    public void setShipmentNumber(String shipmentNumber) {
        this.shipmentNumber = shipmentNumber;
    }

    public String getShipmentStatus() {
        return shipmentStatus;
    }

    public void setShipmentStatus(String shipmentStatus) {
        this.shipmentStatus = shipmentStatus;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isSku() {
        return isSku;
    }

    public void setSku(boolean sku) {
        isSku = sku;
    }
}
