package com.zalritra.bean.wakeup;

/**
 * A queued GPS ping, reported in the wakeup response
 */
public class GpsPingInfo {

    private String lat;
    private String lon;
    private String time;

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * @return the ping as "lat|lon|time"
     */
    public String getGpsPingValueSeparated() {
        return lat + "|" + lon + "|" + time;
    }
}
