/*
 * Read-only record of a reward claim: currency, amount and claim reference number. It has no
 * public constructor and no setters, so its values come only from the parcel constructor or from
 * filling the fields directly, as Gson does.
 */
package com.zalritra.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Result of a fiat reward claim, parsed (Gson) from the claim response
 */
public class OPFiatTransferInfo implements Parcelable {

    private String currency;
    private double amount;
    private String claimsRefNo;

    private OPFiatTransferInfo(Parcel in) {
        currency = in.readString();
        // The double is read between the two strings, and writeToParcel keeps that same order.
        // Moving either call alone would garble the amount and the reference number.
        amount = in.readDouble();
        claimsRefNo = in.readString();
    }

    public static final Creator<OPFiatTransferInfo> CREATOR = new Creator<OPFiatTransferInfo>() {
        @Override
        public OPFiatTransferInfo createFromParcel(Parcel in) {
            return new OPFiatTransferInfo(in);
        }

        @Override
        public OPFiatTransferInfo[] newArray(int size) {
            return new OPFiatTransferInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(currency);
        dest.writeDouble(amount);
        dest.writeString(claimsRefNo);
    }

    public String getCurrency() {
        return currency;
    }

    public double getAmount() {
        return amount;
    }

    /**
     * The getter's name differs from the field name claimsRefNo. Gson's default mapping follows
     * the field name, not this method.
     */
    public String getClaimRefNum() {
        return claimsRefNo;
    }
}
