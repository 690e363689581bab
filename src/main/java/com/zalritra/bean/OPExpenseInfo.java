/*
 * Models one expense entered for a driver, possibly covering several shipments, with attached
 * photos. It crosses component boundaries as a Parcel, and storeSelf and removeSelf persist or
 * delete it through the shared OPDatabaseHandler. toJSON builds its outgoing JSON text by hand.
 * The selected, total and on-top flags mark display rows and travel only in the Parcel. toJSON
 * leaves out the id, the driver id, the shipment numbers and the photos.
 */
package com.zalritra.bean;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.zalritra.tools.OPDatabaseHandler;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class OPExpenseInfo implements Parcelable {

    private int id;
    private String type;
    /**
     * Shipment numbers travel only through the Parcel and toString; toJSON reads the id list
     * instead.
     */
    private List<String> shipmentNumList = new ArrayList<>();
    /**
     * The ids that toJSON joins into the shipmentId value. A single entry of "all" is sent as an
     * empty id.
     */
    private List<String> shipmentIdList = new ArrayList<>();
    private double amount;
    private String date;
    private String timestamp;
    private String description;
    private int driverId;
    private String driverName;

    public String getExpenseCurrency() {
        return expenseCurrency;
    }

    public void setExpenseCurrency(String expenseCurrency) {
        this.expenseCurrency = expenseCurrency;
    }

    /**
     * Attached photos, parcelled through PickupPicInfo.CREATOR and not part of the JSON.
     */
    private List<PickupPicInfo> photos = new ArrayList<>();
    private boolean selected;
    private String expenseCurrency;
    private boolean isTotal;
    private boolean isOnTop;

    public int getDriverId() {
        return driverId;
    }

    public void setDriverId(int driverId) {
        this.driverId = driverId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<String> getShipmentNumList() {
        return shipmentNumList;
    }

    public void setShipmentNumList(List<String> shipmentNumList) {
        this.shipmentNumList = shipmentNumList;
    }

    public List<String> getShipmentIdList() {
        return shipmentIdList;
    }

    public void setShipmentIdList(List<String> shipmentIdList) {
        this.shipmentIdList = shipmentIdList;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDriverName() {
        return driverName;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    public List<PickupPicInfo> getPhotos() {
        return photos;
    }

    public void setPhotos(List<PickupPicInfo> photos) {
        this.photos = photos;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isTotal() {
        return isTotal;
    }

    public void setTotal(boolean total) {
        isTotal = total;
    }

    public boolean isOnTop() {
        return isOnTop;
    }

    public void setOnTop(boolean onTop) {
        isOnTop = onTop;
    }

    public OPExpenseInfo() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. The three booleans are
     * separated by the currency string, so any new field must be placed identically in both
     * methods. A boolean reads as true for any non-zero byte.
     */
    private OPExpenseInfo(Parcel in) {
        id = in.readInt();
        this.type = in.readString();
        shipmentNumList = in.createStringArrayList();
        shipmentIdList = in.createStringArrayList();
        this.amount = in.readDouble();
        this.date = in.readString();
        this.timestamp = in.readString();
        this.description = in.readString();
        this.driverId = in.readInt();
        this.driverName = in.readString();
        photos = in.createTypedArrayList(PickupPicInfo.CREATOR);
        this.selected = in.readByte() != 0;
        this.expenseCurrency = in.readString();
        this.isTotal = in.readByte() != 0;
        this.isOnTop = in.readByte() != 0;
    }

    public static final Creator<OPExpenseInfo> CREATOR = new Creator<OPExpenseInfo>() {
        @Override
        public OPExpenseInfo createFromParcel(Parcel in) {
            return new OPExpenseInfo(in);
        }

        @Override
        public OPExpenseInfo[] newArray(int size) {
            return new OPExpenseInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here defines the Parcel layout the private constructor relies on.
        dest.writeInt(id);
        dest.writeString(type);
        dest.writeStringList(shipmentNumList);
        dest.writeStringList(shipmentIdList);
        dest.writeDouble(amount);
        dest.writeString(date);
        dest.writeString(timestamp);
        dest.writeString(description);
        dest.writeInt(driverId);
        dest.writeString(driverName);
        dest.writeTypedList(photos);
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeString(expenseCurrency);
        dest.writeByte((byte) (isTotal ? 1 : 0));
        dest.writeByte((byte) (isOnTop ? 1 : 0));
    }

    public void storeSelf(Context context) {
        // Storage is delegated to the OPDatabaseHandler singleton for this context.
        OPDatabaseHandler.getInstance(context).storeExpense(this);
    }

    public void removeSelf(Context context) {
        // Hands the whole object to the handler's removeExpenseByIdAndPhoto; matching and deletion
        // happen there.
        OPDatabaseHandler.getInstance(context).removeExpenseByIdAndPhoto(this);
    }

    // Escapes free text for use inside a JSON string literal; null stays null.
    private static String escapeJson(String value) {
        // Lets a missing description or driver name fall through as null. The concatenation in
        // toJSON then writes it as the text null inside quotes.
        if (value == null) {
            return null;
        }
        // JSONObject.quote wraps the value in double quotes and escapes quotes, backslashes and
        // control characters. Trimming the first and last character removes those added quotes.
        // For example, say "hi" becomes "say \"hi\"" and then say \"hi\".
        String quoted = JSONObject.quote(value);
        return quoted.substring(1, quoted.length() - 1);
    }

    /**
     * Builds the JSON by string concatenation in four branches that differ only in the shipmentId
     * value. It is empty for a null or empty list or a single "all" entry, the sole id for one
     * entry, and a comma-joined string for more. The amount is written as Java double text, so 100
     * appears as 100.0. Only description and driverName pass through escapeJson.
     */
    public String toJSON() {
        if (shipmentIdList != null && shipmentIdList.size() > 0) {
            if (shipmentIdList.size() == 1) {
                // "all" marks an expense not tied to specific shipments, so its id is sent empty.
                if (shipmentIdList.get(0).equals("all")) {
                    return "{\"type\":\"" + type + "\", \"shipmentId\":\"" + "" +
                            "\", " + "\"amount\":" + amount + ", \"date\":\"" + date + "\", " +
                            "\"timestamp\":\"" + timestamp + "\", \"description\":\"" + escapeJson(description) + "\", " +
                            "\"driver\":\"" + escapeJson(driverName) + "\", \"currency\":\"" + expenseCurrency + "\"}";
                } else {
                    return "{\"type\":\"" + type + "\", \"shipmentId\":\"" + shipmentIdList.get(0) +
                            "\", " + "\"amount\":" + amount + ", \"date\":\"" + date + "\", " +
                            "\"timestamp\":\"" + timestamp + "\", \"description\":\"" + escapeJson(description) + "\", " +
                            "\"driver\":\"" + escapeJson(driverName) + "\", \"currency\":\"" + expenseCurrency + "\"}";
                }
            } else {
                // Joins the ids with a comma between entries but none after the last. For example,
                // 7, 9 and 12 become "7,9,12".
                String shipmentIds = "";
                for (int i = 0; i < shipmentIdList.size(); i++) {
                    shipmentIds += shipmentIdList.get(i);
                    if (i != shipmentIdList.size() - 1) {
                        shipmentIds += ",";
                    }
                }

                return "{\"type\":\"" + type + "\", \"shipmentId\":\"" + shipmentIds +
                        "\", " + "\"amount\":" + amount + ", \"date\":\"" + date + "\", " +
                        "\"timestamp\":\"" + timestamp + "\", \"description\":\"" + escapeJson(description) + "\", " +
                        "\"driver\":\"" + escapeJson(driverName) + "\", \"currency\":\"" + expenseCurrency + "\"}";
            }
        } else {
            // A null or empty id list produces the same empty shipmentId as the "all" case.
            return "{\"type\":\"" + type + "\", \"shipmentId\":\"" + "" +
                    "\", " + "\"amount\":" + amount + ", \"date\":\"" + date + "\", " +
                    "\"timestamp\":\"" + timestamp + "\", \"description\":\"" + escapeJson(description) + "\", " +
                    "\"driver\":\"" + escapeJson(driverName) + "\", \"currency\":\"" + expenseCurrency + "\"}";
        }
    }

    /**
     * Debug text listing every field, including the shipment numbers, the photos and the display
     * flags that toJSON omits.
     */
    @Override
    public String toString() {
        return "OPExpenseInfo{" +
                "id=" + id +
                ", type='" + type + '\'' +
                ", shipmentNumList=" + shipmentNumList +
                ", shipmentIdList=" + shipmentIdList +
                ", amount=" + amount +
                ", date='" + date + '\'' +
                ", timestamp='" + timestamp + '\'' +
                ", description='" + description + '\'' +
                ", driverId=" + driverId +
                ", driverName='" + driverName + '\'' +
                ", photos=" + photos +
                ", selected=" + selected +
                ", expenseCurrency='" + expenseCurrency + '\'' +
                ", isTotal=" + isTotal +
                ", isOnTop=" + isOnTop +
                '}';
    }
}
