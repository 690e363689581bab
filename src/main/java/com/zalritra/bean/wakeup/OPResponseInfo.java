/*
 * Plain data holder for a device status report: a login flag, GPS status text, phone number,
 * driver name, lists of queued ePOD and GPS ping strings, an integer battery state, app type and
 * registration id. Each value has a getter and setter, and addPodQueues merges additional queued
 * entries into the existing list.
 */
package com.zalritra.bean.wakeup;

import java.util.List;

public class OPResponseInfo {

    private boolean login;
    private String gpsStatus;
    private String phoneNumber;
    private String driverName;
    /**
     * Stays null until setQueuedEpods is called or addPodQueues adopts its first list.
     */
    private List<String> queuedEpods;
    private List<String> gpsPings;
    /**
     * Stored as a plain int with no range check, so it defaults to 0 when never set.
     */
    private int batteryState;
    private String appType;
    private String regId;

    public boolean isLogin() {
        return login;
    }

    public String getRegId() {
        return regId;
    }

    public void setRegId(String regId) {
        this.regId = regId;
    }

    public void setLogin(boolean login) {
        this.login = login;
    }

    public String getGpsStatus() {
        return gpsStatus;
    }

    public void setGpsStatus(String gpsStatus) {
        this.gpsStatus = gpsStatus;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getDriverName() {
        return driverName;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    public String getAppType() {
        return appType;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    public int getBatteryState() {
        return batteryState;
    }

    public void setBatteryState(int batteryState) {
        this.batteryState = batteryState;
    }

    public List<String> getQueuedEpods() {
        return queuedEpods;
    }

    public void setQueuedEpods(List<String> queuedEpods) {
        this.queuedEpods = queuedEpods;
    }

    public List<String> getGpsPings() {
        return gpsPings;
    }

    public void setGpsPings(List<String> gpsPings) {
        this.gpsPings = gpsPings;
    }

    /**
     * Appends to the current list when one exists. Otherwise it stores the passed list object
     * itself, so the caller's list and this object share it afterwards.
     */
    public void addPodQueues(List<String> pods)
    {
        if(queuedEpods != null)
            queuedEpods.addAll(pods);
        else queuedEpods = pods;
    }
}
