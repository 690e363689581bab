/*
 * Describes one held-back event for a shipment: its type, status and dates, plus the request to
 * send as an entity, method and URL. It also links to the shipment it concerns through a
 * ShipmentInfo field and a ShipmentInfoMilkRun field, each set on its own. The class has no logic
 * and is filled field by field through setters.
 */
package com.zalritra.bean.undo;

import com.zalritra.bean.ShipmentInfo;
import com.zalritra.bean.ShipmentInfoMilkRun;

/**
 * An event held back for the undo interval (iscs_undo table), with the shipment it applies to
 */
public class OPUndoInfo {

    /**
     * Can only be set; no getter reads it back in this class.
     */
    private int id;
    private String shipmentId;
    private String eventType;
    private String createdDate;
    private String updatedDate;
    private String status;
    /**
     * The entity, method and url hold the parts of a request as plain strings. Nothing in this
     * class checks them or combines them.
     */
    private String entity;
    private String method;
    private String url;
    /**
     * The two shipment references are set independently, and nothing here clears one when the
     * other is set. Readers have to check which of them is non-null.
     */
    private ShipmentInfo shipmentInfo;
    private ShipmentInfoMilkRun shipmentInfoMilkRun;

    public OPUndoInfo() {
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

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public String getUpdatedDate() {
        return updatedDate;
    }

    public void setUpdatedDate(String updatedDate) {
        this.updatedDate = updatedDate;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getEntity() {
        return entity;
    }

    public void setEntity(String entity) {
        this.entity = entity;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public ShipmentInfo getShipmentInfo() {
        return shipmentInfo;
    }

    public void setShipmentInfo(ShipmentInfo shipmentInfo) {
        this.shipmentInfo = shipmentInfo;
    }

    public ShipmentInfoMilkRun getShipmentInfoMilkRun() {
        return shipmentInfoMilkRun;
    }

    public void setShipmentInfoMilkRun(ShipmentInfoMilkRun shipmentInfoMilkRun) {
        this.shipmentInfoMilkRun = shipmentInfoMilkRun;
    }
}
