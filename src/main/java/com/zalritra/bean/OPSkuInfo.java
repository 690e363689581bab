/*
 * Describes one SKU line of a shipment: its number, description, quantity and unit, whether it was
 * rejected and why, photo and podImages lists, several adjusted quantities and a selection flag.
 * It is a Parcelable, so it can pass between Android components, and the parcel constructor reads
 * every field in the order writeToParcel writes them. getReasonCodeWithComment joins the reason
 * code and the free comment into one string.
 */
package com.zalritra.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class OPSkuInfo implements Parcelable {
    private int skuId;

    private String skuNumber;

    private String skuDescription;

    private int skuQuantity;

    private String skuUnit;

    private boolean rejected;

    /**
     * Starts as an empty string on a new object, so getReasonCodeWithComment has text to trim; a
     * parcel can still restore null here if null was written.
     */
    private String reasonCode = "";

    /**
     * Declared here, but it is written and read last in the parcel, after shippedQty; the parcel
     * order, not the declaration order, is what must match.
     */
    private String comment;

    /**
     * Both lists start empty; after unparceling they are the lists that Parcel creates, which are
     * null if null was written.
     */
    private List<String> photos = new ArrayList<String>();

    private List<PickupPicInfo> podImages = new ArrayList<PickupPicInfo>();

    private String shipmentNumber;

    private String shipmentId;

    /**
     * The adjusted quantities default to zero and are kept apart from skuQuantity; nothing in this
     * class derives one from another.
     */
    private int rejectedSkuQuantity = 0;

    private int overageSkuQuantity = 0;

    private int updatedSkuQuantity = 0;

    private boolean selected;

    private int shippedQty = 0;

    public int getSkuId() {
        return skuId;
    }

    public void setSkuId(int skuId) {
        this.skuId = skuId;
    }

    public String getSkuNumber() {
        return skuNumber;
    }

    public void setSkuNumber(String skuNumber) {
        this.skuNumber = skuNumber;
    }

    public String getSkuDescription() {
        return skuDescription;
    }

    public void setSkuDescription(String skuDescription) {
        this.skuDescription = skuDescription;
    }

    public int getSkuQuantity() {
        return skuQuantity;
    }

    public int getOverageSkuQuantity() {
        return overageSkuQuantity;
    }

    public void setOverageSkuQuantity(int overageSkuQuantity) {
        this.overageSkuQuantity = overageSkuQuantity;
    }

    public void setSkuQuantity(int skuQuantity) {
        this.skuQuantity = skuQuantity;
    }

    public String getSkuUnit() {
        return skuUnit;
    }

    public void setSkuUnit(String skuUnit) {
        this.skuUnit = skuUnit;
    }

    public boolean isRejected() {
        return rejected;
    }

    public void setRejected(boolean rejected) {
        this.rejected = rejected;
    }

    public String getReasonCode() {
        return reasonCode;
    }

    public void setReasonCode(String reasonCode) {
        this.reasonCode = reasonCode;
    }

    public List<String> getPhotos() {
        return photos;
    }

    public void setPhotos(List<String> photos) {
        this.photos = photos;
    }

    public String getShipmentNumber() {
        return shipmentNumber;
    }

    public void setShipmentNumber(String shipmentNumber) {
        this.shipmentNumber = shipmentNumber;
    }

    public String getShipmentId() {
        return shipmentId;
    }

    public void setShipmentId(String shipmentId) {
        this.shipmentId = shipmentId;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getRejectedSkuQuantity() {
        return rejectedSkuQuantity;
    }

    public void setRejectedSkuQuantity(int rejectedSkuQuantity) {
        this.rejectedSkuQuantity = rejectedSkuQuantity;
    }

    public List<PickupPicInfo> getPodImages() {
        return podImages;
    }

    public void setPodImages(List<PickupPicInfo> podImages) {
        this.podImages = podImages;
    }

    public int getUpdatedSkuQuantity() {
        return updatedSkuQuantity;
    }

    public void setUpdatedSkuQuantity(int updatedSkuQuantity) {
        this.updatedSkuQuantity = updatedSkuQuantity;
    }

    public int getShippedQty() {
        return shippedQty;
    }

    public void setShippedQty(int shippedQty) {
        this.shippedQty = shippedQty;
    }

    public OPSkuInfo() {
    }

    protected OPSkuInfo(Parcel in) {
        skuId = in.readInt();
        skuNumber = in.readString();
        skuDescription = in.readString();
        skuQuantity = in.readInt();
        skuUnit = in.readString();
        // A boolean travels as one byte, 1 for true and 0 for false, to match writeByte in
        // writeToParcel; any nonzero byte reads back as true.
        rejected = in.readByte() != 0;
        reasonCode = in.readString();
        photos = in.createStringArrayList();
        // PickupPicInfo.CREATOR rebuilds each entry, so that type must read back exactly what
        // writeTypedList wrote for it.
        podImages = in.createTypedArrayList(PickupPicInfo.CREATOR);
        shipmentNumber = in.readString();
        shipmentId = in.readString();
        rejectedSkuQuantity = in.readInt();
        overageSkuQuantity = in.readInt();
        updatedSkuQuantity = in.readInt();
        selected = in.readByte() != 0;
        shippedQty = in.readInt();
        // Read last because writeToParcel writes comment last; moving one call without the other
        // would put strings into the wrong fields.
        comment = in.readString();
    }

    public static final Creator<OPSkuInfo> CREATOR = new Creator<OPSkuInfo>() {
        @Override
        public OPSkuInfo createFromParcel(Parcel in) {
            return new OPSkuInfo(in);
        }

        @Override
        public OPSkuInfo[] newArray(int size) {
            return new OPSkuInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(skuId);
        dest.writeString(skuNumber);
        dest.writeString(skuDescription);
        dest.writeInt(skuQuantity);
        dest.writeString(skuUnit);
        dest.writeByte((byte) (rejected ? 1 : 0));
        dest.writeString(reasonCode);
        dest.writeStringList(photos);
        dest.writeTypedList(podImages);
        dest.writeString(shipmentNumber);
        dest.writeString(shipmentId);
        dest.writeInt(rejectedSkuQuantity);
        dest.writeInt(overageSkuQuantity);
        dest.writeInt(updatedSkuQuantity);
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeInt(shippedQty);
        dest.writeString(comment);
    }

    @Override
    public String toString() {
        // comment is not part of this text, so two objects that differ only in comment print the
        // same.
        return "OPSkuInfo{" +
                "skuId=" + skuId +
                ", skuNumber='" + skuNumber + '\'' +
                ", skuDescription='" + skuDescription + '\'' +
                ", skuQuantity=" + skuQuantity +
                ", skuUnit='" + skuUnit + '\'' +
                ", rejected=" + rejected +
                ", reasonCode='" + reasonCode + '\'' +
                ", photos=" + photos +
                ", podImages=" + podImages +
                ", shipmentNumber='" + shipmentNumber + '\'' +
                ", shipmentId='" + shipmentId + '\'' +
                ", overageSkuQuantity=" + overageSkuQuantity +
                ", rejectedSkuQuantity=" + rejectedSkuQuantity +
                ", updatedSkuQuantity=" + updatedSkuQuantity +
                ", selected=" + selected +
                ", shippedQty=" + shippedQty +
                '}';
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * With a null comment, only the reason code is returned, trimmed; otherwise the two are joined
     * by a space and the result is trimmed. For example, reason "R2" with comment "box torn" gives
     * "R2 box torn", while an empty comment gives "R2 ", which trims back to "R2".
     */
    public String getReasonCodeWithComment() {
        return (getComment() == null ? getReasonCode() : String.format("%s %s", getReasonCode(), getComment())).trim();
    }
}
