/*
 * Holds one pod queue entry (shipment id, number and status, queue status, a URL, created and
 * updated date strings, and a list of DeliveryPicInfo) and lets it move between Android components
 * as a Parcelable. Parcel reads are positional, so writeToParcel and the private Parcel
 * constructor must list the fields in the same order. The platform rebuilds instances through
 * CREATOR, which calls that constructor. The other constructors and the setters only store the
 * values they are given.
 */
package com.zalritra.bean.queue;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalritra.bean.DeliveryPicInfo;

import java.util.ArrayList;
import java.util.List;

public class OPPodQueueInfo implements Parcelable {

    /**
     * Android looks this field up by the exact name CREATOR when unparcelling; it rebuilds each
     * entry through the private Parcel constructor and sizes arrays in newArray.
     */
    public static final Creator<OPPodQueueInfo> CREATOR = new Creator<OPPodQueueInfo>() {
        @Override
        public OPPodQueueInfo createFromParcel(Parcel in) {
            return new OPPodQueueInfo(in);
        }

        @Override
        public OPPodQueueInfo[] newArray(int size) {
            return new OPPodQueueInfo[size];
        }
    };

    private String id;
    private String shipmentId;
    private String shipmentNumber;
    private String shipmentStatus;
    private String queueStatus;
    private String url;
    private String createdDate;
    private String updatedDate;

    /**
     * Every constructor first sets this to an empty ArrayList, but the Parcel path and the full
     * constructor then replace it, so it can end up null.
     */
    private List<DeliveryPicInfo> podPhotoInfoList;

    public OPPodQueueInfo() {
        this.podPhotoInfoList = new ArrayList<>();
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: eight strings, then the
     * typed list. Reordering either side shifts every value into the wrong field.
     */
    private OPPodQueueInfo(Parcel in) {
        this.podPhotoInfoList = new ArrayList<>();
        id = in.readString();
        shipmentId = in.readString();
        shipmentNumber = in.readString();
        shipmentStatus = in.readString();
        queueStatus = in.readString();
        url = in.readString();
        createdDate = in.readString();
        updatedDate = in.readString();
        // createTypedArrayList returns null when a null list was written, so a null
        // podPhotoInfoList comes back as null after the round trip.
        podPhotoInfoList = in.createTypedArrayList(DeliveryPicInfo.CREATOR);
    }

    public OPPodQueueInfo(String id, String shipmentId, String shipmentNumber, String shipmentStatus, String queueStatus, String url, String createdDate, String updatedDate, List<DeliveryPicInfo> podPhotoInfoList) {
        this.podPhotoInfoList = new ArrayList<>();
        this.id = id;
        this.shipmentId = shipmentId;
        this.shipmentNumber = shipmentNumber;
        this.shipmentStatus = shipmentStatus;
        this.queueStatus = queueStatus;
        this.url = url;
        this.createdDate = createdDate;
        this.updatedDate = updatedDate;
        // Keeps the caller's list reference rather than a copy, so later changes the caller makes
        // to that list show up here.
        this.podPhotoInfoList = podPhotoInfoList;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getShipmentId() {
        return shipmentId;
    }

    public void setShipmentId(String shipmentId) {
        this.shipmentId = shipmentId;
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

    public String getQueueStatus() {
        return queueStatus;
    }

    public void setQueueStatus(String queueStatus) {
        this.queueStatus = queueStatus;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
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

    public List<DeliveryPicInfo> getPodPhotoInfoList() {
        return podPhotoInfoList;
    }

    public void setPodPhotoInfoList(List<DeliveryPicInfo> podPhotoInfoList) {
        this.podPhotoInfoList = podPhotoInfoList;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the contents flag is 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(shipmentId);
        dest.writeString(shipmentNumber);
        dest.writeString(shipmentStatus);
        dest.writeString(queueStatus);
        dest.writeString(url);
        dest.writeString(createdDate);
        dest.writeString(updatedDate);
        // writeTypedList writes the element count and then each DeliveryPicInfo through its own
        // writeToParcel. It pairs with createTypedArrayList(DeliveryPicInfo.CREATOR) in the Parcel
        // constructor.
        dest.writeTypedList(podPhotoInfoList);
    }
}
