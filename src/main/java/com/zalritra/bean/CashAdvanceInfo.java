/*
 * Models one cash advance paid to a driver against a shipment and moves it between three forms.
 * toCashAdvanceInfo reads it from a database cursor row, the Parcel constructor and writeToParcel
 * pass it between Android components, and toJson turns it into JSON text. store hands the object
 * to the shared OPDatabaseHandler instance for persistence. The selected, total and onTop flags
 * mark display rows. They travel through the Parcel but are neither read from the cursor nor
 * written to JSON.
 */
package com.zalritra.bean;

import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zalritra.tools.OPDatabaseHandler;

public class CashAdvanceInfo implements Parcelable {

    private long cashAdvanceId;
    private long shipmentId;
    private String shipmentNbr;
    private String currency;
    private double amount;
    private String cashAdvanceDate;
    private long driverId;
    private String driver;
    private String releasedBy;
    /**
     * Display flags carried only through the Parcel. A freshly built or cursor-mapped object has
     * all three false.
     */
    private boolean selected;
    private boolean total;
    private boolean onTop;
    /**
     * Signature image held as Base64 text. It is included both in toJson output and in the Parcel.
     */
    private String signatureBase64;

    public String getSignatureBase64() {
        return signatureBase64;
    }

    public void setSignatureBase64(String signatureBase64) {
        this.signatureBase64 = signatureBase64;
    }

    /**
     * Key names shared by the cursor column mapping and the JSON properties. A column read in
     * toCashAdvanceInfo and the property written by toJson therefore use the same spelling.
     */
    public interface CashAdvanceInfoFields {
        String CASH_ADVANCE_ID = "cashAdvanceId";
        String SHIPMENT_ID = "shipmentId";
        String SHIPMENT_NBR = "shipmentNbr";
        String CURRENCY = "currency";
        String AMOUNT = "amount";
        String CASH_ADVANCE_DATE = "cashAdvanceDate";
        String DRIVER_ID = "driverId";
        String DRIVER = "driver";
        String RELEASED_BY = "releasedBy";
        String SIGNATURE_BASE64 = "signatureBase64";
    }


    /**
     * Builds a Gson JsonObject of the business fields and serialises it with a default Gson
     * instance. The database id and the three display flags are left out, so a receiver cannot
     * tell advances apart by id.
     */
    public String toJson() {
        JsonObject cashAdvanceJson = new JsonObject();
        cashAdvanceJson.addProperty(CashAdvanceInfoFields.CASH_ADVANCE_DATE, getCashAdvanceDate());
        cashAdvanceJson.addProperty(CashAdvanceInfoFields.AMOUNT, getAmount());
        cashAdvanceJson.addProperty(CashAdvanceInfoFields.SHIPMENT_ID, getShipmentId());
        cashAdvanceJson.addProperty(CashAdvanceInfoFields.CURRENCY, getCurrency());
        cashAdvanceJson.addProperty(CashAdvanceInfoFields.SHIPMENT_NBR, getShipmentNbr());
        cashAdvanceJson.addProperty(CashAdvanceInfoFields.DRIVER, getDriver());
        cashAdvanceJson.addProperty(CashAdvanceInfoFields.DRIVER_ID, getDriverId());
        cashAdvanceJson.addProperty(CashAdvanceInfoFields.RELEASED_BY, getReleasedBy());
        cashAdvanceJson.addProperty(CashAdvanceInfoFields.SIGNATURE_BASE64, getSignatureBase64());
        Gson gson = new Gson();
        return gson.toJson(cashAdvanceJson);
    }

    public CashAdvanceInfo() {
    }

    /**
     * Persistence is delegated to the OPDatabaseHandler singleton obtained from the context. What
     * gets written, and whether an existing row is replaced, is decided there.
     */
    public void store(Context context) {
        OPDatabaseHandler.getInstance(context).storeCashAdvance(this);
    }

    /**
     * Maps the cursor's current row by walking its column names and switching on each name.
     * Columns may come in any order, and unknown columns fall to default and are ignored. Fields
     * with no matching column keep their defaults: 0, null or false. The caller must already have
     * moved the cursor onto a row.
     */
    public static CashAdvanceInfo toCashAdvanceInfo(Cursor c) {

        String[] columnNames = c.getColumnNames();
        CashAdvanceInfo cashAdvanceInfo = new CashAdvanceInfo();
        for (String columnName : columnNames) {
            // The index is looked up from a name just taken from this cursor, so it always refers
            // to that same column.
            int columnIdx = c.getColumnIndex(columnName);
            switch (columnName) {
                case CashAdvanceInfoFields.CASH_ADVANCE_ID:
                    cashAdvanceInfo.setCashAdvanceId(c.getLong(columnIdx));
                    break;
                case CashAdvanceInfoFields.SHIPMENT_ID:
                    cashAdvanceInfo.setShipmentId(c.getLong(columnIdx));
                    break;
                case CashAdvanceInfoFields.SHIPMENT_NBR:
                    cashAdvanceInfo.setShipmentNbr(c.getString(columnIdx));
                    break;
                case CashAdvanceInfoFields.CURRENCY:
                    cashAdvanceInfo.setCurrency(c.getString(columnIdx));
                    break;
                case CashAdvanceInfoFields.AMOUNT:
                    cashAdvanceInfo.setAmount(c.getDouble(columnIdx));
                    break;
                case CashAdvanceInfoFields.CASH_ADVANCE_DATE:
                    cashAdvanceInfo.setCashAdvanceDate(c.getString(columnIdx));
                    break;
                case CashAdvanceInfoFields.DRIVER_ID:
                    cashAdvanceInfo.setDriverId(c.getLong(columnIdx));
                    break;
                case CashAdvanceInfoFields.DRIVER:
                    cashAdvanceInfo.setDriver(c.getString(columnIdx));
                    break;
                case CashAdvanceInfoFields.RELEASED_BY:
                    cashAdvanceInfo.setReleasedBy(c.getString(columnIdx));
                    break;
                default:
                    break;
            }
        }
        return cashAdvanceInfo;
    }

    /**
     * Android's Parcelable factory: createFromParcel delegates to the Parcel constructor, and
     * newArray allocates a typed array of the requested size.
     */
    public static final Creator<CashAdvanceInfo> CREATOR
            = new Creator<CashAdvanceInfo>() {
        public CashAdvanceInfo createFromParcel(Parcel in) {
            return new CashAdvanceInfo(in);
        }

        public CashAdvanceInfo[] newArray(int size) {
            return new CashAdvanceInfo[size];
        }
    };

    /**
     * Reads values in exactly the order writeToParcel writes them. The booleans come last as bytes
     * in the order selected, onTop, total, which differs from the field declaration order. A new
     * field must be added at the same position in both methods, or every later value is read from
     * the wrong bytes.
     */
    public CashAdvanceInfo(Parcel in) {
        cashAdvanceId = in.readLong();
        shipmentId = in.readLong();
        shipmentNbr = in.readString();
        currency = in.readString();
        amount = in.readDouble();
        cashAdvanceDate = in.readString();
        driverId = in.readLong();
        driver = in.readString();
        releasedBy = in.readString();
        // Only a byte of 1 reads as true; any other value gives false.
        selected = in.readByte() == 1;
        onTop = in.readByte() == 1;
        total = in.readByte() == 1;
        signatureBase64 = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(getCashAdvanceId());
        dest.writeLong(getShipmentId());
        dest.writeString(getShipmentNbr());
        dest.writeString(getCurrency());
        dest.writeDouble(getAmount());
        dest.writeString(getCashAdvanceDate());
        dest.writeLong(getDriverId());
        dest.writeString(getDriver());
        dest.writeString(getReleasedBy());
        // Each boolean is written as a single byte, 1 or 0, matching the comparison against 1 on
        // the read side.
        dest.writeByte((byte) (isSelected() ? 1 : 0));
        dest.writeByte((byte) (isOnTop() ? 1 : 0));
        dest.writeByte((byte) (isTotal() ? 1 : 0));
        dest.writeString(getSignatureBase64());
    }

    public long getCashAdvanceId() {
        return cashAdvanceId;
    }

    public void setCashAdvanceId(long cashAdvanceId) {
        this.cashAdvanceId = cashAdvanceId;
    }

    public long getShipmentId() {
        return shipmentId;
    }

    public void setShipmentId(long shipmentId) {
        this.shipmentId = shipmentId;
    }

    public String getShipmentNbr() {
        return shipmentNbr;
    }

    public void setShipmentNbr(String shipmentNbr) {
        this.shipmentNbr = shipmentNbr;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getCashAdvanceDate() {
        return cashAdvanceDate;
    }

    public void setCashAdvanceDate(String cashAdvanceDate) {
        this.cashAdvanceDate = cashAdvanceDate;
    }

    public long getDriverId() {
        return driverId;
    }

    public void setDriverId(long driverId) {
        this.driverId = driverId;
    }

    public String getDriver() {
        return driver;
    }

    public void setDriver(String driver) {
        this.driver = driver;
    }

    public String getReleasedBy() {
        return releasedBy;
    }

    public void setReleasedBy(String releasedBy) {
        this.releasedBy = releasedBy;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isTotal() {
        return total;
    }

    public void setTotal(boolean total) {
        this.total = total;
    }

    public boolean isOnTop() {
        return onTop;
    }

    public void setOnTop(boolean onTop) {
        this.onTop = onTop;
    }

}
