/*
 * Holds a driver's self-registration details, from name and contact data to truck and licence
 * numbers, and can pass between Android components as a Parcelable. Callers fill it through
 * setters. writeToParcel flattens all nine strings in declaration order, and the private parcel
 * constructor, reached only through CREATOR, reads them back in that same order.
 */
package com.zalritra.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Driver self registration data, sent as JSON (Gson) to the server
 */
public class OPDriverRegistrationInfo implements Parcelable {

    private String firstName;
    private String lastName;
    private String mobileNumber;
    private String email;
    private String password;
    private String truckPlate;
    private String truckType;
    private String carrierCode;
    private String licenseNumber;

    public OPDriverRegistrationInfo() {
    }

    /**
     * Private, so a parcel can only become an instance through CREATOR. A null field survives the
     * round trip, since Parcel's writeString and readString carry null values.
     */
    private OPDriverRegistrationInfo(Parcel in) {
        firstName = in.readString();
        lastName = in.readString();
        mobileNumber = in.readString();
        email = in.readString();
        password = in.readString();
        truckPlate = in.readString();
        truckType = in.readString();
        carrierCode = in.readString();
        licenseNumber = in.readString();
    }

    /**
     * Parcelable requires this static field; the platform looks it up to rebuild single instances
     * and arrays from a parcel.
     */
    public static final Creator<OPDriverRegistrationInfo> CREATOR = new Creator<OPDriverRegistrationInfo>() {
        @Override
        public OPDriverRegistrationInfo createFromParcel(Parcel in) {
            return new OPDriverRegistrationInfo(in);
        }

        @Override
        public OPDriverRegistrationInfo[] newArray(int size) {
            return new OPDriverRegistrationInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A field added to the class must be written here and read in the parcel constructor at
        // the same place in the sequence. Otherwise every field after it comes back shifted by
        // one.
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(mobileNumber);
        dest.writeString(email);
        dest.writeString(password);
        dest.writeString(truckPlate);
        dest.writeString(truckType);
        dest.writeString(carrierCode);
        dest.writeString(licenseNumber);
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getTruckPlate() {
        return truckPlate;
    }

    public void setTruckPlate(String truckPlate) {
        this.truckPlate = truckPlate;
    }

    public String getTruckType() {
        return truckType;
    }

    public void setTruckType(String truckType) {
        this.truckType = truckType;
    }

    public String getCarrierCode() {
        return carrierCode;
    }

    public void setCarrierCode(String carrierCode) {
        this.carrierCode = carrierCode;
    }

    public String getLicenseNumber() {
        return licenseNumber;
    }

    public void setLicenseNumber(String licenseNumber) {
        this.licenseNumber = licenseNumber;
    }
}
