/*
 * Describes one pod queue entry that can move between Android components as a Parcelable and be
 * saved, updated or removed through OPDatabaseHandler. Besides the single-shipment fields, it
 * keeps a list of milkrun shipment ids and a list of milkrun shipment numbers, each of which can
 * be joined into a pipe-separated string. Parcel writes and reads are positional, so writeToParcel
 * and the protected Parcel constructor must list the fields in the same order. The status and
 * processing constants are declared for callers; nothing in this class compares against them.
 */
package com.zalritra.bean.queue;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.zalritra.tools.OPDatabaseHandler;

import java.util.ArrayList;
import java.util.List;

public class OPePodQueueInfo implements Parcelable {

    public static final String QUEUE_STATUS_UNPROCESSED = "unprocessed";
    public static final String SHIPMENT_MILKRUN = "MILKRUN";
    public static final String QUEUE_STATUS_PROCESSING = "processing";
    public static final String QUEUE_STATUS_PROCESSED = "processed";
    public static final String QUEUE_STATUS_ON_HOLD = "on_hold";
    public static final String POD_QUEUE_PROCESSING = "podQueueProcessing";
    public static final String POD_QUEUE_PROCESSING_MILKRUN = "podQueueProcessingMilkrun";
    private String id;
    private String shipmentId;
    private String shipmentNumber;
    private String shipmentStatus;
    private String queueStatus;
    private String path;
    private String url;
    private String createdDate;
    private String updatedDate;
    /**
     * No constructor sets comment and it is not written to the parcel, so it holds a value only
     * after setComment is called on this instance.
     */
    private String comment;
    /**
     * resourceId is 0 unless the five-argument constructor, the Parcel constructor or
     * setResourceId sets it.
     */
    private int resourceId;
    /**
     * Both milkrun lists start empty, so the join methods return an empty string for a freshly
     * built entry. The Parcel constructor and the setters can replace these lists, possibly with
     * null.
     */
    private List<String> milkrunShipmentIdList = new ArrayList<>();
    private List<String> milkrunShipmentNumberList = new ArrayList<>();

    public OPePodQueueInfo() {
    }

    /**
     * Reads nine strings, the int resourceId and two string lists, in the order writeToParcel
     * writes them.
     */
    protected OPePodQueueInfo(Parcel in) {
        id = in.readString();
        shipmentId = in.readString();
        shipmentNumber = in.readString();
        shipmentStatus = in.readString();
        queueStatus = in.readString();
        path = in.readString();
        url = in.readString();
        createdDate = in.readString();
        updatedDate = in.readString();
        resourceId = in.readInt();
        // createStringArrayList yields null if a null list was written, replacing the empty
        // default.
        milkrunShipmentIdList = in.createStringArrayList();
        milkrunShipmentNumberList = in.createStringArrayList();
    }

    /**
     * Short form for a new entry: id, shipmentId, path, url and updatedDate stay null and both
     * milkrun lists stay empty.
     */
    public OPePodQueueInfo(String shipmentNumber, String shipmentStatus, String queueStatus, String createdDate, int resourceId) {
        this.shipmentNumber = shipmentNumber;
        this.shipmentStatus = shipmentStatus;
        this.queueStatus = queueStatus;
        this.createdDate = createdDate;
        this.resourceId = resourceId;
    }

    /**
     * Full form for an entry that already has an id; resourceId stays 0 and both milkrun lists
     * stay empty.
     */
    public OPePodQueueInfo(String id, String shipmentId, String shipmentNumber, String shipmentStatus, String queueStatus, String path, String url, String createdDate, String updatedDate) {
        this.id = id;
        this.shipmentId = shipmentId;
        this.shipmentNumber = shipmentNumber;
        this.shipmentStatus = shipmentStatus;
        this.queueStatus = queueStatus;
        this.path = path;
        this.url = url;
        this.createdDate = createdDate;
        this.updatedDate = updatedDate;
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

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getResourceId() {
        return resourceId;
    }

    public void setResourceId(int resourceId) {
        this.resourceId = resourceId;
    }

    public List<String> getMilkrunShipmentIdList() {
        return milkrunShipmentIdList;
    }

    public void setMilkrunShipmentIdList(List<String> milkrunShipmentIdList) {
        this.milkrunShipmentIdList = milkrunShipmentIdList;
    }

    public List<String> getMilkrunShipmentNumberList() {
        return milkrunShipmentNumberList;
    }

    public void setMilkrunShipmentNumberList(List<String> milkrunShipmentNumberList) {
        this.milkrunShipmentNumberList = milkrunShipmentNumberList;
    }

    /**
     * Puts '|' only between elements: ["A","B","C"] gives "A|B|C", ["A"] gives "A", and an empty
     * list gives "". A null list throws NullPointerException at size().
     */
    public String getMilkrunShipmentIdListString() {
        StringBuilder milkrunShipmentIdListString = new StringBuilder();

        for (int i = 0; i < milkrunShipmentIdList.size(); i++) {
            milkrunShipmentIdListString.append(milkrunShipmentIdList.get(i));

            if (i != milkrunShipmentIdList.size() - 1) {
                milkrunShipmentIdListString.append("|");
            }
        }

        return milkrunShipmentIdListString.toString();
    }

    /**
     * Same '|' join as getMilkrunShipmentIdListString, applied to the shipment number list; for
     * example ["N1","N2"] gives "N1|N2".
     */
    public String getMilkrunShipmentNumberListString() {
        StringBuilder milkrunShipmentNumberListString = new StringBuilder();

        for (int i = 0; i < milkrunShipmentNumberList.size(); i++) {
            milkrunShipmentNumberListString.append(milkrunShipmentNumberList.get(i));

            if (i != milkrunShipmentNumberList.size() - 1) {
                milkrunShipmentNumberListString.append("|");
            }
        }

        return milkrunShipmentNumberListString.toString();
    }

    /**
     * Hands this whole object to createPodQueue on the handler returned by
     * OPDatabaseHandler.getInstance(context); what gets persisted is decided there.
     */
    public void store(Context context) {
        OPDatabaseHandler opDatabaseHandler = OPDatabaseHandler.getInstance(context);
        opDatabaseHandler.createPodQueue(this);
    }

    /**
     * Passes this object to updatePodQueue on the handler returned by getInstance(context).
     */
    public void update(Context context) {
        OPDatabaseHandler opDatabaseHandler = OPDatabaseHandler.getInstance(context);
        opDatabaseHandler.updatePodQueue(this);
    }

    /**
     * Passes this object to removePodQueue on the handler returned by getInstance(context).
     */
    public void remove(Context context) {
        OPDatabaseHandler opDatabaseHandler = OPDatabaseHandler.getInstance(context);
        opDatabaseHandler.removePodQueue(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(shipmentId);
        dest.writeString(shipmentNumber);
        dest.writeString(shipmentStatus);
        dest.writeString(queueStatus);
        dest.writeString(path);
        dest.writeString(url);
        dest.writeString(createdDate);
        dest.writeString(updatedDate);
        dest.writeInt(resourceId);
        // writeStringList writes a count and then each string, matching createStringArrayList in
        // the Parcel constructor; a null list is written as a marker that reads back as null.
        dest.writeStringList(milkrunShipmentIdList);
        dest.writeStringList(milkrunShipmentNumberList);
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * Android finds this field by the name CREATOR and rebuilds entries through the protected
     * Parcel constructor.
     */
    public static final Creator<OPePodQueueInfo> CREATOR = new Creator<OPePodQueueInfo>() {
        @Override
        public OPePodQueueInfo createFromParcel(Parcel in) {
            return new OPePodQueueInfo(in);
        }

        @Override
        public OPePodQueueInfo[] newArray(int size) {
            return new OPePodQueueInfo[size];
        }
    };
}
