/*
 * Holds one reward summary record, a flat set of currency, name and numeric values, and lets it
 * travel between Android components as a Parcelable. The only constructor is private and reads
 * from a parcel, and CREATOR is what calls it. writeToParcel and that constructor must keep the
 * same field order and the same types, because a Parcel stores values by position and not by name.
 */
package com.zalritra.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class OPRewardSummaryInfo implements Parcelable {
    private String currency;

    private int lvl;

    private double minWid;

    private int mobileUser;

    private String name;

    private int payapp;

    private double payappValue;

    private double pct;

    private int rnk;

    private int score;

    private double value;

    private double apvValue;


    public double getApvValue() {
        return apvValue;
    }

    public void setApvValue(double apvValue) {
        this.apvValue = apvValue;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public int getLvl() {
        return lvl;
    }

    public void setLvl(int lvl) {
        this.lvl = lvl;
    }

    public int getMobileUser() {
        return mobileUser;
    }

    public void setMobileUser(int mobileUser) {
        this.mobileUser = mobileUser;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPayapp() {
        return payapp;
    }

    public void setPayapp(int payapp) {
        this.payapp = payapp;
    }

    public double getPayappValue() {
        return payappValue;
    }

    public void setPayappValue(double payappValue) {
        this.payappValue = payappValue;
    }

    public double getPct() {
        return pct;
    }

    public void setPct(double pct) {
        this.pct = pct;
    }

    public int getRnk() {
        return rnk;
    }

    public void setRnk(int rnk) {
        this.rnk = rnk;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public double getMinWid() {
        return minWid;
    }

    public void setMinWid(double minWid) {
        this.minWid = minWid;
    }

    /**
     * Android looks up this static field by name to recreate instances and arrays when the object
     * is unparceled; newArray only allocates empty slots.
     */
    public static final Creator<OPRewardSummaryInfo> CREATOR = new Creator<OPRewardSummaryInfo>() {
        @Override
        public OPRewardSummaryInfo createFromParcel(Parcel in) {
            return new OPRewardSummaryInfo(in);
        }

        @Override
        public OPRewardSummaryInfo[] newArray(int size) {
            return new OPRewardSummaryInfo[size];
        }
    };

    /**
     * Reads match the twelve writes in writeToParcel one for one, with ints read by readInt and
     * doubles by readDouble; a mismatch in order or type shifts every later value.
     */
    private OPRewardSummaryInfo(Parcel in) {
        currency = in.readString();
        lvl = in.readInt();
        minWid = in.readDouble();
        mobileUser = in.readInt();
        name = in.readString();
        payapp = in.readInt();
        payappValue = in.readDouble();
        pct = in.readDouble();
        rnk = in.readInt();
        score = in.readInt();
        value = in.readDouble();
        apvValue = in.readDouble();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Adding a field means adding it here and in the parcel constructor at the same position;
        // apvValue is last in both.
        dest.writeString(currency);
        dest.writeInt(lvl);
        dest.writeDouble(minWid);
        dest.writeInt(mobileUser);
        dest.writeString(name);
        dest.writeInt(payapp);
        dest.writeDouble(payappValue);
        dest.writeDouble(pct);
        dest.writeInt(rnk);
        dest.writeInt(score);
        dest.writeDouble(value);
        dest.writeDouble(apvValue);
    }
}
