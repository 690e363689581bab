/*
 * Carries the details of one logged request: when and to which URL it was sent, with what method,
 * headers and body, and what came back and when. All values are strings and are set one by one
 * through setters. storeSelf then hands the whole object to the OPDatabaseHandler singleton, and
 * toString prints every field by name. Serializable lets the object be passed as a whole rather
 * than field by field.
 */
package com.zalritra.bean;

import android.content.Context;

import com.zalritra.tools.OPDatabaseHandler;

import java.io.Serializable;

/**
 * Log of one HTTP request and its response, stored in the iscs_log table
 */
public class OPLog implements Serializable {

    /**
     * Written only through setId, and there is no getter for it. toString is the one place in this
     * class that reads it.
     */
    private String id;
    private String tag;
    private String requestTime;
    private String requestUrl;
    private String requestMethod;
    private String requestHeader;
    private String requestEntity;
    private String response;
    private String responseTime;
    /**
     * Five general-purpose slots with no fixed meaning in this class. Whatever a caller puts in
     * them is carried and printed like the other fields.
     */
    private String general1;
    private String general2;
    private String general3;
    private String general4;
    private String general5;

    public OPLog() {
    }

    /**
     * Fill in the fields before calling this method, because the handler receives this very
     * object. The context is needed only to reach the shared handler through getInstance.
     */
    public void storeSelf(Context context) {
        OPDatabaseHandler.getInstance(context).storeLog(this);
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getRequestTime() {
        return requestTime;
    }

    public void setRequestTime(String requestTime) {
        this.requestTime = requestTime;
    }

    public String getRequestUrl() {
        return requestUrl;
    }

    public void setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
    }

    public String getRequestMethod() {
        return requestMethod;
    }

    public void setRequestMethod(String requestMethod) {
        this.requestMethod = requestMethod;
    }

    public String getRequestHeader() {
        return requestHeader;
    }

    public void setRequestHeader(String requestHeader) {
        this.requestHeader = requestHeader;
    }

    public String getRequestEntity() {
        return requestEntity;
    }

    public void setRequestEntity(String requestEntity) {
        this.requestEntity = requestEntity;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public String getResponseTime() {
        return responseTime;
    }

    public void setResponseTime(String responseTime) {
        this.responseTime = responseTime;
    }

    public String getGeneral1() {
        return general1;
    }

    public void setGeneral1(String general1) {
        this.general1 = general1;
    }

    public String getGeneral2() {
        return general2;
    }

    public void setGeneral2(String general2) {
        this.general2 = general2;
    }

    public String getGeneral3() {
        return general3;
    }

    public void setGeneral3(String general3) {
        this.general3 = general3;
    }

    public String getGeneral4() {
        return general4;
    }

    public void setGeneral4(String general4) {
        this.general4 = general4;
    }

    public String getGeneral5() {
        return general5;
    }

    public void setGeneral5(String general5) {
        this.general5 = general5;
    }

    @Override
    public String toString() {
        // Lists all fourteen fields, including the request headers and entity. Each value is shown
        // in single quotes, and an unset field prints as 'null'.
        return "OPLog{" +
                "id='" + id + '\'' +
                ", tag='" + tag + '\'' +
                ", requestTime='" + requestTime + '\'' +
                ", requestUrl='" + requestUrl + '\'' +
                ", requestMethod='" + requestMethod + '\'' +
                ", requestHeader='" + requestHeader + '\'' +
                ", requestEntity='" + requestEntity + '\'' +
                ", response='" + response + '\'' +
                ", responseTime='" + responseTime + '\'' +
                ", general1='" + general1 + '\'' +
                ", general2='" + general2 + '\'' +
                ", general3='" + general3 + '\'' +
                ", general4='" + general4 + '\'' +
                ", general5='" + general5 + '\'' +
                '}';
    }
}
