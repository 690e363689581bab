package com.zalritra.bean;

/**
 * An exception the driver can tick when reporting a problem on a shipment
 */
public class ShipmentException {

    private String code;
    private String description;
    private boolean checked;

    public ShipmentException() {
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
