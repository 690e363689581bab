package com.zalritra.bean;

import android.os.Parcel;

/**
 * A pickup picture: its server file id and its file name or local path, as a delivery picture holds them
 */
public class PickupPicInfo extends DeliveryPicInfo {

    public PickupPicInfo() {
    }

    private PickupPicInfo(Parcel in) {
        super(in);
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
}
