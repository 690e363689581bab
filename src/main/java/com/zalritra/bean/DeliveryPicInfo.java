/*
 * Pairs a picture's file id with its file name and lets the pair travel between Android components
 * as a Parcelable. Setters let callers fill the pair in steps, while the two-argument constructor
 * sets both values at once.
 */
package com.zalritra.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A delivery (ePOD) picture: its server file id and its file name or local path
 */
public class DeliveryPicInfo implements Parcelable {

    private String fileId;
    private String fileName;

    public DeliveryPicInfo() {
    }

    public DeliveryPicInfo(String fileId, String fileName) {
        this.fileId = fileId;
        this.fileName = fileName;
    }

    /**
     * Protected so that subclasses such as PickupPicInfo can reuse it. It reads fileId and then
     * fileName, which must match the order used in writeToParcel.
     */
    protected DeliveryPicInfo(Parcel in) {
        fileId = in.readString();
        fileName = in.readString();
    }

    /**
     * Builds only base DeliveryPicInfo objects. A subclass needs its own CREATOR to be rebuilt as
     * its own type, as PickupPicInfo has.
     */
    public static final Creator<DeliveryPicInfo> CREATOR = new Creator<DeliveryPicInfo>() {
        @Override
        public DeliveryPicInfo createFromParcel(Parcel in) {
            return new DeliveryPicInfo(in);
        }

        @Override
        public DeliveryPicInfo[] newArray(int size) {
            return new DeliveryPicInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fileId);
        dest.writeString(fileName);
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    @Override
    public String toString() {
        // Uses the runtime class's simple name, so a PickupPicInfo prints as
        // PickupPicInfo{fileId='…', fileName='…'}.
        return getClass().getSimpleName() + "{" +
                "fileId='" + fileId + '\'' +
                ", fileName='" + fileName + '\'' +
                '}';
    }
}
