/*
 * Holds one shipment record as a mutable bean that Android can pass between components as a
 * Parcelable, and that can write itself back to the local store. Values come from the no-argument
 * constructor's defaults or from setters. writeToParcel flattens them, and the Parcel constructor
 * rebuilds them, reading every value in the same order and with the same type that writeToParcel
 * wrote. The two persistence methods hand either the whole record, or its id plus a unit count, to
 * the OPDatabaseHandler singleton obtained from a Context. The SKU list travels inside the parcel
 * as typed OPSkuInfo entries.
 */
package com.zalritra.bean;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.zalritra.tools.OPDatabaseHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * No setter validates anything, so null strings, negative counts and any status values are stored
 * as given. Nothing keeps skuCount equal to the size of skuList, or statusId in step with
 * shipmentStatus.
 */
public class ShipmentInfo implements Parcelable {
    private String id; // Unique record identifier
    private String shipmentNumber; // Shipment number
    private String customerId; // Customer identifier
    private String shipmentStatus; // Status of the shipment
    private String eventDate; // Date of the event
    private String senderId; // Sender identifier
    private String etdDate; // Estimated time of departure
    private String pickupDate; // Date of pickup
    private String deliveryDate; // Date of delivery
    /**
     * The no-argument constructor does not assign this, so it starts false by the Java default; it
     * is the first flag written after deliveryDate in the parcel.
     */
    private boolean isPickupDisabled;
    private boolean isLoadingRequested; // Loading requested
    /**
     * Still written and read in its parcel slot, so dropping the field means removing it from both
     * writeToParcel and the Parcel constructor at the same position.
     */
    @Deprecated private boolean isPictureRequested; // Picture requested or not
    private boolean isUnloadingRequested; // Unloading requested
    private boolean isClassic;
    private String pickupAddress; // Pickup address
    private String deliveryAddress; // Delivery address
    private boolean hasMilkRun; // Milk run
    private boolean isEtdGrouped; // Grouped by ETD or not
    private boolean isEtaGrouped; // Grouped by ETA or not
    private boolean isDeliveredGrouped; // Grouped by delivered or not
    private int cartonCount; // Number of cartons
    private int statusId; // Status id
    private boolean isQtyValidated; // Whether the quantity has been validated
    private String pickupLat; // Pickup latitude
    private String pickupLon; // Pickup longitude
    private String deliveryLat; // Delivery latitude
    private String deliveryLon; // Delivery longitude
    private String pickupPics; // Stored pickup pictures
    private String deliveryPics; // Stored delivery pictures
    /**
     * Has no default, so it stays null on a new object until setTag is called.
     */
    private String tag;
    private boolean isLdrOpt;
    private boolean isPrepop; // Pre populated shipment
    private boolean isRcvrOpt;
    private boolean isViewed; // Viewed or not
    /**
     * The no-argument constructor sets this to an empty string, but it can come back null from a
     * parcel if null was written.
     */
    private String instruction;
    private boolean isSelected; // Selected or not
    private boolean isStopLoadAvailable; // Is stop load option enabled
    private boolean isFinishUnloadingAvailable; // Is finish unloading option enabled
    private int maxPictures; // Maximum allowed pictures
    private int sequenceNum; // Index of this shipment in the sequence, -1 when not set
    private boolean isReceiptReq; // Receipt required or not
    private int updateCount; // Number of times the shipment has been updated
    private String recipientName; // Recipient name
    private String otp; // One time pin
    private int pickupUnitCount; // Number of units collected at source
    private int deliveredUnitCount; // Number of units delivered to destination
    private String vpo;
    private boolean isVpoGrouped; // Grouped by VPO or not
    private boolean pickupPicRequired;
    private boolean deliveryPicRequired;
    /**
     * Stored as a string, not a flag; the no-argument constructor sets both late-reason fields to
     * "X".
     */
    private String latePickupReasonRequired;
    private String lateDeliveryReasonRequired;
    private String signature; // Signature required: "1" enables it
    private int legNbr;
    /**
     * Set only through its setter or the parcel, never computed from skuList.
     */
    private int skuCount;
    /**
     * A new object starts with an empty ArrayList, but the field can be null after unparcelling if
     * a null list was written.
     */
    private List<OPSkuInfo> skuList;
    private boolean isAcknowledged;
    private boolean isAcknowledgeRequired;
    private boolean deliveryDocReq; // Indicates if a delivery document is required
    private boolean pickupDocReq; // Indicates if a pickup document is required
    private boolean enableDocComment; // Indicates if a document comment is enabled
    private boolean pickupDocIncluded;
    private boolean deliveryDocIncluded;
    private boolean gateOutRequired;
    private boolean stopLoadingRequired;
    private boolean pickupPhotoHidden;
    private boolean chatMessageAvailable;
    /**
     * Integer written last in the parcel and read last in the Parcel constructor.
     */
    private int chatHourExpired;

    /**
     * Rebuilds the object by reading the parcel strictly in the order writeToParcel wrote it.
     * Inserting, removing or reordering a read without the matching write shifts every later value
     * into the wrong field, or mixes ints and strings.
     */
    protected ShipmentInfo(Parcel in) {
        id = in.readString();
        shipmentNumber = in.readString();
        customerId = in.readString();
        shipmentStatus = in.readString();
        eventDate = in.readString();
        senderId = in.readString();
        etdDate = in.readString();
        pickupDate = in.readString();
        deliveryDate = in.readString();
        // Each flag arrives as one byte, and any non-zero byte becomes true; writeToParcel only
        // ever writes 1 or 0.
        isPickupDisabled = in.readByte() != 0;
        isLoadingRequested = in.readByte() != 0;
        isPictureRequested = in.readByte() != 0;
        isUnloadingRequested = in.readByte() != 0;
        isClassic = in.readByte() != 0;
        pickupAddress = in.readString();
        deliveryAddress = in.readString();
        hasMilkRun = in.readByte() != 0;
        isEtdGrouped = in.readByte() != 0;
        isEtaGrouped = in.readByte() != 0;
        isDeliveredGrouped = in.readByte() != 0;
        cartonCount = in.readInt();
        statusId = in.readInt();
        isQtyValidated = in.readByte() != 0;
        pickupLat = in.readString();
        pickupLon = in.readString();
        deliveryLat = in.readString();
        deliveryLon = in.readString();
        pickupPics = in.readString();
        deliveryPics = in.readString();
        tag = in.readString();
        isLdrOpt = in.readByte() != 0;
        isPrepop = in.readByte() != 0;
        isRcvrOpt = in.readByte() != 0;
        isViewed = in.readByte() != 0;
        instruction = in.readString();
        isSelected = in.readByte() != 0;
        isStopLoadAvailable = in.readByte() != 0;
        isFinishUnloadingAvailable = in.readByte() != 0;
        maxPictures = in.readInt();
        sequenceNum = in.readInt();
        isReceiptReq = in.readByte() != 0;
        updateCount = in.readInt();
        recipientName = in.readString();
        otp = in.readString();
        pickupUnitCount = in.readInt();
        deliveredUnitCount = in.readInt();
        vpo = in.readString();
        isVpoGrouped = in.readByte() != 0;
        pickupPicRequired = in.readByte() != 0;
        deliveryPicRequired = in.readByte() != 0;
        latePickupReasonRequired = in.readString();
        lateDeliveryReasonRequired = in.readString();
        signature = in.readString();
        legNbr = in.readInt();
        skuCount = in.readInt();
        // Rebuilds the list through OPSkuInfo.CREATOR. If writeTypedList was given null, Parcel
        // returns null here rather than an empty list.
        skuList = in.createTypedArrayList(OPSkuInfo.CREATOR);
        isAcknowledged = in.readByte() != 0;
        isAcknowledgeRequired = in.readByte() != 0;
        // The pickup flag is read before the delivery flag, which is the reverse of their
        // declaration order. It matches the order in writeToParcel, and that match is what has to
        // be kept.
        pickupDocReq = in.readByte() != 0;
        deliveryDocReq = in.readByte() != 0;
        enableDocComment = in.readByte() != 0;
        pickupDocIncluded = in.readByte() != 0;
        deliveryDocIncluded = in.readByte() != 0;
        gateOutRequired = in.readByte() != 0;
        stopLoadingRequired = in.readByte() != 0;
        // Goes through the setters rather than assigning the fields; this has the same effect as
        // long as those setters only assign.
        setPickupPhotoHidden(in.readByte() != 0);
        setChatMessageAvailable(in.readByte() != 0);
        chatHourExpired = in.readInt();
    }

    /**
     * Android locates this public static final field by the name CREATOR to rebuild instances from
     * a Parcel, for example out of an Intent or Bundle.
     */
    public static final Creator<ShipmentInfo> CREATOR = new Creator<ShipmentInfo>() {
        @Override
        public ShipmentInfo createFromParcel(Parcel in) {
            return new ShipmentInfo(in);
        }

        @Override
        public ShipmentInfo[] newArray(int size) {
            return new ShipmentInfo[size];
        }
    };

    /**
     * Returns the raw string; a new object holds "X" until something sets another value.
     */
    public String getLatePickupReasonRequired() { return latePickupReasonRequired; }
    public void setLatePickupReasonRequired(String latePickupReasonRequired) { this.latePickupReasonRequired = latePickupReasonRequired; }
    public String getLateDeliveryReasonRequired() { return lateDeliveryReasonRequired; }
    public void setLateDeliveryReasonRequired(String lateDeliveryReasonRequired) {this.lateDeliveryReasonRequired = lateDeliveryReasonRequired; }
    public boolean isPickupPicRequired() { return pickupPicRequired; }
    public void setPickupPicRequired(boolean pickupPicRequired) { this.pickupPicRequired = pickupPicRequired; }
    public boolean isDeliveryPicRequired() { return deliveryPicRequired; }
    public void setDeliveryPicRequired(boolean deliveryPicRequired) { this.deliveryPicRequired = deliveryPicRequired; }
    /**
     * Defaults to an empty string on a new object and is parcelled as a plain string.
     */
    public String getOtp() { return otp; }
    public void setOtp(String otp) { this.otp = otp; }
    public int getUpdateCount() { return updateCount; }

    /**
     * Stores the value as given; nothing in this class increments it or ties it to calls of
     * update.
     */
    public void setUpdateCount(int updateCount) { this.updateCount = updateCount; }
    public String getRecipientName() { return recipientName; }

    public void setRecipientName(String recipientName) { this.recipientName = recipientName; }
    public int getMaxPictures() { return maxPictures; }

    public void setMaxPictures(int maxPictures) { this.maxPictures = maxPictures; }
    public boolean isStopLoadAvailable() { return isStopLoadAvailable; }

    public void setStopLoadAvailable(boolean stopLoadAvailable) { isStopLoadAvailable = stopLoadAvailable; }
    public boolean isFinishUnloadingAvailable() { return isFinishUnloadingAvailable; }

    public void setFinishUnloadingAvailable(boolean finishUnloadingAvailable) { isFinishUnloadingAvailable = finishUnloadingAvailable; }
    public boolean isSelected() { return isSelected; }

    /**
     * A new object starts selected (true), so callers that build a list of new shipments get them
     * all selected.
     */
    public void setSelected(boolean selected) { isSelected = selected; }
    public String getInstruction() { return instruction; }

    public void setInstruction(String instruction) { this.instruction = instruction; }
    public boolean isViewed() { return isViewed; }

    public void setViewed(boolean viewed) { isViewed = viewed; }
    public boolean isLdrOpt() { return isLdrOpt; }

    public void setLdrOpt(boolean ldrOpt) { isLdrOpt = ldrOpt; }
    public boolean isPrepop() { return isPrepop; }

    public void setPrepop(boolean prepop) { isPrepop = prepop; }
    public boolean isRcvrOpt() { return isRcvrOpt; }

    public void setRcvrOpt(boolean rcvrOpt) { isRcvrOpt = rcvrOpt; }
    public String getTag() { return tag; }

    public void setTag(String tag) { this.tag = tag; }
    public boolean isDeliveredGrouped() { return isDeliveredGrouped; }

    /**
     * Unlike most setters here, this one keeps the "Is" prefix; the field it writes is the same
     * one isDeliveredGrouped reads.
     */
    public void setIsDeliveredGrouped(boolean isDeliveredGrouped) { this.isDeliveredGrouped = isDeliveredGrouped; }
    public String getPickupPics() { return pickupPics; }

    public void setPickupPics(String pickupPics) { this.pickupPics = pickupPics; }
    public String getDeliveryPics() { return deliveryPics; }

    public void setDeliveryPics(String deliveryPics) { this.deliveryPics = deliveryPics; }
    /**
     * Coordinates are kept as strings exactly as stored; nothing here parses or range-checks them.
     */
    public String getPickupLat() { return pickupLat; }

    public void setPickupLat(String pickupLat) { this.pickupLat = pickupLat; }
    public String getPickupLon() { return pickupLon; }

    public void setPickupLon(String pickupLon) { this.pickupLon = pickupLon; }
    public String getDeliveryLat() { return deliveryLat; }

    public void setDeliveryLat(String deliveryLat) { this.deliveryLat = deliveryLat; }
    public String getDeliveryLon() { return deliveryLon; }

    public void setDeliveryLon(String deliveryLon) { this.deliveryLon = deliveryLon; }
    public boolean isQtyValidated() { return isQtyValidated; }

    /**
     * Sets the same flag that isQtyValidated returns; it is not written to the database until
     * update is called.
     */
    public void setIsQtyValidated(boolean qtyValidated) { isQtyValidated = qtyValidated; }
    /**
     * One of two deprecated setters, together with setIsPictureRequest, that both write the same
     * isPictureRequested field.
     */
    @Deprecated public void setIsPictureRequested(boolean isPictureRequested) { this.isPictureRequested = isPictureRequested; }

    /**
     * Integer status held separately from the string shipmentStatus; each has its own setter and
     * neither updates the other.
     */
    public int getStatusId() { return statusId; }
    public void setStatusId(int statusId) { this.statusId = statusId; }
    public boolean isEtdGrouped() { return isEtdGrouped; }
    public int getCartonCount() { return cartonCount; }
    public void setCartonCount(int cartonCount) { this.cartonCount = cartonCount; }
    public void setIsEtdGrouped(boolean isEtdGrouped) { this.isEtdGrouped = isEtdGrouped; }
    public boolean isEtaGrouped() { return isEtaGrouped; }
    public void setIsEtaGrouped(boolean isEtaGrouped) { this.isEtaGrouped = isEtaGrouped; }
    public String getPickupAddress() { return pickupAddress; }
    public void setPickupAddress(String pickupAddress) { this.pickupAddress = pickupAddress; }
    public String getDeliveryAddress() { return deliveryAddress; }
    public void setDeliveryAddress(String deliveryAddress) { this.deliveryAddress = deliveryAddress; }
    public boolean isHasMilkRun() { return hasMilkRun; }
    public void setHasMilkRun(boolean hasMilkRun) { this.hasMilkRun = hasMilkRun; }
    public boolean isPickupDisabled() { return isPickupDisabled; }
    public void setIsPickupDisabled(boolean _isPickupDisabled) { isPickupDisabled = _isPickupDisabled; }
    public String getSenderId() { return senderId; }
    public void setSenderId(String senderId) { this.senderId = senderId; }
    public String getEtdDate() { return etdDate; }
    public void setEtdDate(String etdDate) { this.etdDate = etdDate; }
    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getShipmentNumber() { return shipmentNumber; }
    public void setShipmentNumber(String shipmentNumber) { this.shipmentNumber = shipmentNumber; }
    public String getCustomerId() { return customerId; }
    public void setCustomerId(String customerId) { this.customerId = customerId; }
    public String getShipmentStatus() { return shipmentStatus; }
    public void setShipmentStatus(String shipmentStatus) { this.shipmentStatus = shipmentStatus; }
    public String getEventDate() { return eventDate; }
    public void setEventDate(String _eventDate) { eventDate = _eventDate; }
    public String getPickupDate() { return pickupDate; }
    public void setPickupDate(String pickupDate) { this.pickupDate = pickupDate; }
    public String getDeliveryDate() { return deliveryDate; }
    public void setDeliveryDate(String deliveryDate) { this.deliveryDate = deliveryDate; }
    public boolean isLoadingRequested() { return isLoadingRequested; }
    public void setIsLoadingRequested(boolean loadingRequested) { isLoadingRequested = loadingRequested; }
    @Deprecated public boolean isPictureRequested() { return isPictureRequested; }
    @Deprecated public void setIsPictureRequest(boolean isPictureRequested) { this.isPictureRequested = isPictureRequested; }
    public boolean isUnloadingRequested() { return isUnloadingRequested; }
    public void setIsUnloadingRequested(boolean unloadingRequested) { isUnloadingRequested = unloadingRequested; }
    public boolean isClassic() { return isClassic; }
    public void setIsClassic(boolean _isClassic) { isClassic = _isClassic; }
    public int getSequenceNum() { return sequenceNum; }
    /**
     * The no-argument constructor sets -1, so any other value means a caller assigned a position.
     */
    public void setSequenceNum(int sequenceNum) { this.sequenceNum = sequenceNum; }
    public boolean isReceiptReq() { return isReceiptReq; }
    public void setReceiptReq(boolean receiptReq) { isReceiptReq = receiptReq; }
    public int getPickupUnitCount() { return pickupUnitCount; }
    public void setPickupUnitCount(int pickupUnitCount) { this.pickupUnitCount = pickupUnitCount; }
    public int getDeliveredUnitCount() { return deliveredUnitCount; }
    public String getVpo() { return vpo; }
    public void setVpo(String vpo) { this.vpo = vpo; }
    public boolean isVpoGrouped() { return isVpoGrouped; }
    public void setVpoGrouped(boolean isVpoGrouped) { this.isVpoGrouped = isVpoGrouped; }
    public int getLegNbr() { return legNbr; }
    public void setLegNbr(int legNbr) { this.legNbr = legNbr; }
    public void setDeliveredUnitCount(int deliveredUnitCount) { this.deliveredUnitCount = deliveredUnitCount; }
    /**
     * Passes this record's id and the given unit count string to the database handler. It does not
     * touch the in-memory cartonCount, so the object keeps its old count until setCartonCount is
     * also called.
     */
    public void updateCartonCount(Context context, String unitCount) {
        OPDatabaseHandler.getInstance(context).updateShipmentQuantity(id, unitCount);
    }
    public String getSignature() { return signature; }
    public void setSignature(String signature) { this.signature = signature; }
    /**
     * True only for the exact string "1". For example "1" gives true, while the default "0", " 1",
     * "01" and null all give false; the null check runs first, so a null signature never throws.
     */
    public boolean isSignatureEnabled() { return signature != null && signature.equals("1"); }

    public int getSkuCount() {
        return skuCount;
    }

    public void setSkuCount(int skuCount) {
        this.skuCount = skuCount;
    }

    /**
     * Returns the stored list itself, so adding to or removing from it changes this shipment's
     * list directly.
     */
    public List<OPSkuInfo> getSkuList() {
        return skuList;
    }

    /**
     * Keeps the caller's list reference rather than copying it, and accepts null, which
     * writeToParcel then writes as a null list.
     */
    public void setSkuList(List<OPSkuInfo> skuList) {
        this.skuList = skuList;
    }

    public boolean isAcknowledged() {
        return isAcknowledged;
    }

    public void setAcknowledged(boolean acknowledged) {
        isAcknowledged = acknowledged;
    }

    public boolean isAcknowledgeRequired() { return isAcknowledgeRequired; }

    public void setAcknowledgeRequired(boolean acknowledgeRequired) {
        isAcknowledgeRequired = acknowledgeRequired;
    }

    /**
     * Hands the whole object to the database handler's updateShipment, so every setter call meant
     * to be saved has to happen before this call.
     */
    public void update(Context context) {
        OPDatabaseHandler.getInstance(context).updateShipment(this);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(shipmentNumber);
        dest.writeString(customerId);
        dest.writeString(shipmentStatus);
        dest.writeString(eventDate);
        dest.writeString(senderId);
        dest.writeString(etdDate);
        dest.writeString(pickupDate);
        dest.writeString(deliveryDate);
        // Each boolean is flattened to one byte, 1 for true and 0 for false, since these flags are
        // written as bytes rather than as Parcel booleans.
        dest.writeByte((byte) (isPickupDisabled ? 1 : 0));
        dest.writeByte((byte) (isLoadingRequested ? 1 : 0));
        dest.writeByte((byte) (isPictureRequested ? 1 : 0));
        dest.writeByte((byte) (isUnloadingRequested ? 1 : 0));
        dest.writeByte((byte) (isClassic ? 1 : 0));
        dest.writeString(pickupAddress);
        dest.writeString(deliveryAddress);
        dest.writeByte((byte) (hasMilkRun ? 1 : 0));
        dest.writeByte((byte) (isEtdGrouped ? 1 : 0));
        dest.writeByte((byte) (isEtaGrouped ? 1 : 0));
        dest.writeByte((byte) (isDeliveredGrouped ? 1 : 0));
        dest.writeInt(cartonCount);
        dest.writeInt(statusId);
        dest.writeByte((byte) (isQtyValidated ? 1 : 0));
        dest.writeString(pickupLat);
        dest.writeString(pickupLon);
        dest.writeString(deliveryLat);
        dest.writeString(deliveryLon);
        dest.writeString(pickupPics);
        dest.writeString(deliveryPics);
        dest.writeString(tag);
        dest.writeByte((byte) (isLdrOpt ? 1 : 0));
        dest.writeByte((byte) (isPrepop ? 1 : 0));
        dest.writeByte((byte) (isRcvrOpt ? 1 : 0));
        dest.writeByte((byte) (isViewed ? 1 : 0));
        dest.writeString(instruction);
        dest.writeByte((byte) (isSelected ? 1 : 0));
        dest.writeByte((byte) (isStopLoadAvailable ? 1 : 0));
        dest.writeByte((byte) (isFinishUnloadingAvailable ? 1 : 0));
        dest.writeInt(maxPictures);
        dest.writeInt(sequenceNum);
        dest.writeByte((byte) (isReceiptReq ? 1 : 0));
        dest.writeInt(updateCount);
        dest.writeString(recipientName);
        dest.writeString(otp);
        dest.writeInt(pickupUnitCount);
        dest.writeInt(deliveredUnitCount);
        dest.writeString(vpo);
        dest.writeByte((byte) (isVpoGrouped ? 1 : 0));
        dest.writeByte((byte) (pickupPicRequired ? 1 : 0));
        dest.writeByte((byte) (deliveryPicRequired ? 1 : 0));
        dest.writeString(latePickupReasonRequired);
        dest.writeString(lateDeliveryReasonRequired);
        dest.writeString(signature);
        dest.writeInt(legNbr);
        dest.writeInt(skuCount);
        // Writes each OPSkuInfo through its own writeToParcel. A null list is written as a -1
        // length, which the reader turns back into null.
        dest.writeTypedList(skuList);
        dest.writeByte((byte) (isAcknowledged ? 1 : 0));
        dest.writeByte((byte) (isAcknowledgeRequired ? 1 : 0));
        // Pickup first, then delivery, to match the reads at the same point in the Parcel
        // constructor.
        dest.writeByte((byte) (pickupDocReq ? 1 : 0));
        dest.writeByte((byte) (deliveryDocReq ? 1 : 0));
        dest.writeByte((byte) (enableDocComment ? 1 : 0));
        dest.writeByte((byte) (pickupDocIncluded ? 1 : 0));
        dest.writeByte((byte) (deliveryDocIncluded ? 1 : 0));
        dest.writeByte((byte) (gateOutRequired ? 1 : 0));
        dest.writeByte((byte) (stopLoadingRequired ? 1 : 0));
        // Reads through the getters; the value is the same as the field as long as those getters
        // only return it.
        dest.writeByte((byte) (isPickupPhotoHidden() ? 1 : 0));
        dest.writeByte((byte) (isChatMessageAvailable() ? 1 : 0));
        dest.writeInt(chatHourExpired);
    }

    @Override
    public int describeContents() {
        // Zero, because the parcel carries no file descriptors.
        return 0;
    }

    /**
     * Builds an empty shipment with set defaults: selected, sequence -1, signature "0" (so
     * isSignatureEnabled is false), empty instruction, recipient and otp strings, and an empty SKU
     * list. Every field it skips, such as id, the dates, the addresses and skuCount, keeps its
     * Java default of null, 0 or false.
     */
    public ShipmentInfo() {
        this.isLoadingRequested = false;
        this.isPictureRequested = false;
        this.isUnloadingRequested = false;
        this.isClassic = false;
        this.hasMilkRun = false;
        this.isEtdGrouped = false;
        this.isEtaGrouped = false;
        this.isDeliveredGrouped = false;
        this.cartonCount = 0;
        this.isQtyValidated = false;
        this.isLdrOpt = false;
        this.isPrepop = false;
        this.isRcvrOpt = false;
        this.isViewed = false;
        this.instruction = "";
        // Starts true, unlike every other flag in this constructor, which is set or left false.
        this.isSelected = true;
        this.isStopLoadAvailable = false;
        this.isFinishUnloadingAvailable = false;
        // Marks the position in the sequence as unset; a real position is assigned later through
        // setSequenceNum.
        this.sequenceNum = -1;
        this.isReceiptReq = false;
        this.updateCount = 0;
        this.recipientName = "";
        this.otp = "";
        this.isVpoGrouped = false;
        this.pickupPicRequired = false;
        this.deliveryPicRequired = false;
        this.latePickupReasonRequired = "X";
        this.lateDeliveryReasonRequired = "X";
        // With "0", isSignatureEnabled returns false until a caller sets "1".
        this.signature = "0";
        // A fresh list, so getSkuList on a new object never returns null and no two default
        // instances share a list.
        this.skuList = new ArrayList<OPSkuInfo>();
    }

    public boolean isDeliveryDocReq() {
        return deliveryDocReq;
    }

    public void setDeliveryDocReq(boolean deliveryDocReq) {
        this.deliveryDocReq = deliveryDocReq;
    }

    public boolean isPickupDocReq() { return pickupDocReq; }

    public void setPickupDocReq(boolean pickupDocReq) {
        this.pickupDocReq = pickupDocReq;
    }

    public boolean isEnableDocComment() {
        return enableDocComment;
    }

    public void setEnableDocComment(boolean enableDocComment) {
        this.enableDocComment = enableDocComment;
    }

    public boolean isPickupDocIncluded() {
        return pickupDocIncluded;
    }

    public void setPickupDocIncluded(boolean pickupDocIncluded) {
        this.pickupDocIncluded = pickupDocIncluded;
    }

    public boolean isDeliveryDocIncluded() {
        return deliveryDocIncluded;
    }

    public void setDeliveryDocIncluded(boolean deliveryDocIncluded) {
        this.deliveryDocIncluded = deliveryDocIncluded;
    }

    @Override
    public String toString() {
        // Renders every field, including the SKU list through OPSkuInfo's own toString. String
        // values are wrapped in single quotes, and a null string prints as null inside those
        // quotes.
        return "ShipmentInfo{" +
                "id='" + id + '\'' +
                ", shipmentNumber='" + shipmentNumber + '\'' +
                ", customerId='" + customerId + '\'' +
                ", shipmentStatus='" + shipmentStatus + '\'' +
                ", eventDate='" + eventDate + '\'' +
                ", senderId='" + senderId + '\'' +
                ", etdDate='" + etdDate + '\'' +
                ", pickupDate='" + pickupDate + '\'' +
                ", deliveryDate='" + deliveryDate + '\'' +
                ", isPickupDisabled=" + isPickupDisabled +
                ", isLoadingRequested=" + isLoadingRequested +
                ", isPictureRequested=" + isPictureRequested +
                ", isUnloadingRequested=" + isUnloadingRequested +
                ", isClassic=" + isClassic +
                ", pickupAddress='" + pickupAddress + '\'' +
                ", deliveryAddress='" + deliveryAddress + '\'' +
                ", hasMilkRun=" + hasMilkRun +
                ", isEtdGrouped=" + isEtdGrouped +
                ", isEtaGrouped=" + isEtaGrouped +
                ", isDeliveredGrouped=" + isDeliveredGrouped +
                ", cartonCount=" + cartonCount +
                ", statusId=" + statusId +
                ", isQtyValidated=" + isQtyValidated +
                ", pickupLat='" + pickupLat + '\'' +
                ", pickupLon='" + pickupLon + '\'' +
                ", deliveryLat='" + deliveryLat + '\'' +
                ", deliveryLon='" + deliveryLon + '\'' +
                ", pickupPics='" + pickupPics + '\'' +
                ", deliveryPics='" + deliveryPics + '\'' +
                ", tag='" + tag + '\'' +
                ", isLdrOpt=" + isLdrOpt +
                ", isPrepop=" + isPrepop +
                ", isRcvrOpt=" + isRcvrOpt +
                ", isViewed=" + isViewed +
                ", instruction='" + instruction + '\'' +
                ", isSelected=" + isSelected +
                ", isStopLoadAvailable=" + isStopLoadAvailable +
                ", isFinishUnloadingAvailable=" + isFinishUnloadingAvailable +
                ", maxPictures=" + maxPictures +
                ", sequenceNum=" + sequenceNum +
                ", isReceiptReq=" + isReceiptReq +
                ", updateCount=" + updateCount +
                ", recipientName='" + recipientName + '\'' +
                ", otp='" + otp + '\'' +
                ", pickupUnitCount=" + pickupUnitCount +
                ", deliveredUnitCount=" + deliveredUnitCount +
                ", vpo='" + vpo + '\'' +
                ", isVpoGrouped=" + isVpoGrouped +
                ", pickupPicRequired=" + pickupPicRequired +
                ", deliveryPicRequired=" + deliveryPicRequired +
                ", latePickupReasonRequired='" + latePickupReasonRequired + '\'' +
                ", lateDeliveryReasonRequired='" + lateDeliveryReasonRequired + '\'' +
                ", signature='" + signature + '\'' +
                ", legNbr=" + legNbr +
                ", skuCount=" + skuCount +
                ", skuList=" + skuList +
                ", isAcknowledged=" + isAcknowledged +
                ", isAcknowledgeRequired=" + isAcknowledgeRequired +
                ", deliveryDocReq=" + deliveryDocReq +
                ", pickupDocReq=" + pickupDocReq +
                ", enableDocComment=" + enableDocComment +
                ", pickupDocIncluded=" + pickupDocIncluded +
                ", deliveryDocIncluded=" + deliveryDocIncluded +
                ", gateOutRequired=" + gateOutRequired +
                ", stopLoadingRequired=" + stopLoadingRequired +
                ", pickupPhotoHidden=" + isPickupPhotoHidden() +
                ", chatMessageAvailable=" + isChatMessageAvailable() +
                ", chatHourExpired=" + chatHourExpired +
                '}';
    }

    /**
     * Plain flag with no default beyond false; it is parcelled after deliveryDocIncluded and
     * before stopLoadingRequired.
     */
    public boolean isGateOutRequired() {
        return gateOutRequired;
    }

    public void setGateOutRequired(boolean gateOutRequired) {
        this.gateOutRequired = gateOutRequired;
    }

    /**
     * Plain flag parcelled just before pickupPhotoHidden; nothing here links it to
     * isStopLoadAvailable.
     */
    public boolean isStopLoadingRequired() {
        return stopLoadingRequired;
    }

    public void setStopLoadingRequired(boolean stopLoadingRequired) {
        this.stopLoadingRequired = stopLoadingRequired;
    }

    /**
     * Used by both writeToParcel and toString instead of the field.
     */
    public boolean isPickupPhotoHidden() {
        return pickupPhotoHidden;
    }

    public void setPickupPhotoHidden(boolean pickupPhotoHidden) {
        this.pickupPhotoHidden = pickupPhotoHidden;
    }

    /**
     * Used by both writeToParcel and toString, and set through its setter in the Parcel
     * constructor.
     */
    public boolean isChatMessageAvailable() {
        return chatMessageAvailable;
    }

    public void setChatMessageAvailable(boolean chatMessageAvailable) {
        this.chatMessageAvailable = chatMessageAvailable;
    }

    /**
     * Returns the stored integer as given; this class applies no unit conversion or expiry check
     * to it.
     */
    public int getChatHourExpired() {
        return chatHourExpired;
    }

    public void setChatHourExpired(int chatHourExpired) {
        this.chatHourExpired = chatHourExpired;
    }
}
