package com.zalritra.bean;

/**
 * Placeholder row of the shipment list shown when there is no shipment
 */
public class OPNoShipmentInfo {

    private String title;
    private String subtitle;
    private int iconRes;

    public OPNoShipmentInfo(String title, String subtitle, int iconRes) {
        this.title = title;
        this.subtitle = subtitle;
        this.iconRes = iconRes;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public int getIconRes() {
        return iconRes;
    }
}
