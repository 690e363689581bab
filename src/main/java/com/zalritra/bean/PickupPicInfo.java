package com.zalritra.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A pickup picture: its server file id and its file name or local path
 */
public class PickupPicInfo implements Parcelable {

    private String fileId;
    private String fileName;

    public PickupPicInfo() {
    }

    private PickupPicInfo(Parcel in) {
        fileId = in.readString();
        fileName = in.readString();
    }

    public static final Creator<PickupPicInfo> CREATOR = new Creator<PickupPicInfo>() {
        @Override
        public PickupPicInfo createFromParcel(Parcel in) {
            return new PickupPicInfo(in);
        }

        @Override
        public PickupPicInfo[] newArray(int size) {
            return new PickupPicInfo[size];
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
        return "PickupPicInfo{" +
                "fileId='" + fileId + '\'' +
                ", fileName='" + fileName + '\'' +
                '}';
    }
}
