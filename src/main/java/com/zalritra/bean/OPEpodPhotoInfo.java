/*
 * Bundles photo file paths with their DeliveryPicInfo records so both lists can pass together
 * through a Parcel. The public constructor stores the given lists as they are, without copying, so
 * later changes the caller makes to those lists show through here.
 */
package com.zalritra.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class OPEpodPhotoInfo implements Parcelable {
    private List<String> filePathList = new ArrayList<>();
    private List<DeliveryPicInfo> picInfoList = new ArrayList<>();

    public OPEpodPhotoInfo(List<String> filePathList, List<DeliveryPicInfo> picInfoList) {
        this.filePathList = filePathList;
        this.picInfoList = picInfoList;
    }

    public List<String> getFilePathList() {
        return filePathList;
    }

    public void setFilePathList(List<String> filePathList) {
        this.filePathList = filePathList;
    }

    public List<DeliveryPicInfo> getPicInfoList() {
        return picInfoList;
    }

    public void setPicInfoList(List<DeliveryPicInfo> picInfoList) {
        this.picInfoList = picInfoList;
    }

    /**
     * Private, so only CREATOR reaches it. It reads the string list and then the typed list, in
     * the same order writeToParcel writes them; the typed list is rebuilt through
     * DeliveryPicInfo.CREATOR.
     */
    private OPEpodPhotoInfo(Parcel in) {
        filePathList = in.createStringArrayList();
        picInfoList = in.createTypedArrayList(DeliveryPicInfo.CREATOR);
    }

    public static final Creator<OPEpodPhotoInfo> CREATOR = new Creator<OPEpodPhotoInfo>() {
        @Override
        public OPEpodPhotoInfo createFromParcel(Parcel in) {
            return new OPEpodPhotoInfo(in);
        }

        @Override
        public OPEpodPhotoInfo[] newArray(int size) {
            return new OPEpodPhotoInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(filePathList);
        // Written after the path list; the Parcel constructor depends on this order.
        dest.writeTypedList(picInfoList);
    }
}
