/*
 * Holds one exception reason as three strings: type, code and description. They are filled either
 * from a JSONObject or from a Parcel, and written back to a Parcel in that same order.
 */
package com.zalritra.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class OPExceptionReason implements Parcelable {

    /**
     * Key names the JSON constructor looks up in the incoming object.
     */
    public interface OPExceptionReasonField {
        String TYPE = "type";
        String CODE = "code";
        String DESCRIPTION = "description";
    }

    private String type;
    private String code;
    private String description;


    public OPExceptionReason(Parcel in) {
        setType(in.readString());
        setCode(in.readString());
        setDescription(in.readString());
    }

    /**
     * getString throws when a key is missing, and the constructor passes that on, so a reason
     * lacking any of the three keys is never built. On Android's org.json, getString also turns
     * non-string values into text, so a numeric code of 12 is stored as "12".
     */
    public OPExceptionReason(JSONObject obj) throws Exception {
        setType(obj.getString(OPExceptionReasonField.TYPE));
        setCode(obj.getString(OPExceptionReasonField.CODE));
        setDescription(obj.getString(OPExceptionReasonField.DESCRIPTION));
    }

    public static final Creator<OPExceptionReason> CREATOR
            = new Creator<OPExceptionReason>() {
        // Delegates to the Parcel constructor, which reads type, code and description in order.
        public OPExceptionReason createFromParcel(Parcel in) {
            return new OPExceptionReason(in);
        }

        public OPExceptionReason[] newArray(int size) {
            return new OPExceptionReason[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes type, code and description in the order the Parcel constructor reads them back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getType());
        dest.writeString(getCode());
        dest.writeString(getDescription());

    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
