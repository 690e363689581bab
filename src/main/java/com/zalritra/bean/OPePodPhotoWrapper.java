/*
 * Wraps a list of DeliveryPicInfo photo records in a Parcelable holder so the set can be handed
 * around as one object. The constructor copies the given elements into the wrapper's own list,
 * while the getter and setter expose and replace that list directly.
 */
package com.zalritra.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class OPePodPhotoWrapper implements Parcelable {

    private List<DeliveryPicInfo> photos = new ArrayList<>();

    /**
     * Passing null throws a NullPointerException from addAll.
     */
    public OPePodPhotoWrapper(List<DeliveryPicInfo> photos) {
        this.photos.addAll(photos);
    }

    public List<DeliveryPicInfo> getPhotos() {
        return photos;
    }

    public void setPhotos(List<DeliveryPicInfo> photos) {
        this.photos = photos;
    }

    private OPePodPhotoWrapper(Parcel in) {}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    public static final Creator<OPePodPhotoWrapper> CREATOR = new Creator<OPePodPhotoWrapper>() {
        @Override
        public OPePodPhotoWrapper createFromParcel(Parcel in) {
            return new OPePodPhotoWrapper(in);
        }

        @Override
        public OPePodPhotoWrapper[] newArray(int size) {
            return new OPePodPhotoWrapper[size];
        }
    };
}
