/*
 * Collects the device, app and user details of a login and turns them into a request body. Callers
 * fill the fields one by one through setters. toJsonString then lays them out as JSON, with device
 * and app sub-objects, and the network type, language, credentials, registration id and user id at
 * the top level.
 */
package com.zalritra.bean;

public class LoginInfo {

    private String identifyKey;
    private String deviceName;
    private String deviceType;
    private String version;
    private String appFrom;
    private String appVersion;
    private String appId;
    private String networkType;
    private String language;
    private String userId;
    private String password;
    /**
     * Written only through setRegId and read only in toJsonString; there is no getter for it.
     */
    private String regId;

    public LoginInfo() {
    }

    public String getIdentifyKey() {
        return identifyKey;
    }

    public void setIdentifyKey(String identifyKey) {
        this.identifyKey = identifyKey;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getAppFrom() {
        return appFrom;
    }

    public void setAppFrom(String appFrom) {
        this.appFrom = appFrom;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getNetworkType() {
        return networkType;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setRegId(String regId) {
        this.regId = regId;
    }

    /**
     * Login request body, in the same form as the user requests built in MainTask
     * (user id and password come already escaped from the login screen)
     * @return JSON string of the login info
     */
    public String toJsonString() {
        // Every value is written as a JSON string between quotes, including the version fields.
        // For example, deviceType android gives "deviceType":"android" inside the device object. A
        // field that was never set comes out as "null" in quotes, because concatenating a null
        // String yields the text null. Keys appear in the fixed order written here, whatever order
        // the setters were called in.
        return "{\"device\":{" +
                "\"identifyKey\":\"" + identifyKey + "\"," +
                "\"deviceName\":\"" + deviceName + "\"," +
                "\"deviceType\":\"" + deviceType + "\"," +
                "\"version\":\"" + version + "\"" +
                "}," +
                "\"app\":{\"appFrom\":\"" + appFrom + "\"," +
                "\"appVersion\":\"" + appVersion + "\"," +
                "\"appId\":\"" + appId + "\"" +
                "},\"networkType\":\"" + networkType + "\"," +
                "\"language\":\"" + language + "\"," +
                "\"password\":\"" + password + "\"," +
                "\"regId\":\"" + regId + "\"," +
                "\"userId\":\"" + userId + "\"" +
                "}";
    }
}
