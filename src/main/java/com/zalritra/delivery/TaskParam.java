package com.zalritra.delivery;

/**
 * What an image loading task needs to fetch a shipment's photo from the server.
 */
public class TaskParam {

    private String fileId;
    private String token;
    private String shipmentId;

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getShipmentId() {
        return shipmentId;
    }

    public void setShipmentId(String shipmentId) {
        this.shipmentId = shipmentId;
    }
}
