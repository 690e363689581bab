/*
 * Wraps a list of library entries so the whole list can be passed as one Parcelable Intent extra.
 * The list is written with writeTypedList and rebuilt with createTypedArrayList using each item's
 * CREATOR.
 */
package com.tortatia.paptoslic.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ACLibraryItemWrapper implements Parcelable {

    private List<ACLibraryItem> itemList = new ArrayList<>();

    public ACLibraryItemWrapper() {}

    private ACLibraryItemWrapper(Parcel in) {
        // A new list is built from the parcel; if writeTypedList was given null it wrote a count
        // of -1, and this call then returns null, which is why the activity checks getItemList for
        // null.
        itemList = in.createTypedArrayList(ACLibraryItem.CREATOR);
    }

    public static final Creator<ACLibraryItemWrapper> CREATOR = new Creator<ACLibraryItemWrapper>() {
        @Override
        public ACLibraryItemWrapper createFromParcel(Parcel in) {
            return new ACLibraryItemWrapper(in);
        }

        @Override
        public ACLibraryItemWrapper[] newArray(int size) {
            return new ACLibraryItemWrapper[size];
        }
    };

    public List<ACLibraryItem> getItemList() {
        return itemList;
    }

    /**
     * Stores the caller's list by reference, and null is accepted.
     */
    public void setItemList(List<ACLibraryItem> itemList) {
        this.itemList = itemList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeTypedList(itemList);
    }

    @Override
    public String toString() {
        return "ACLibraryItemWrapper{" +
                "itemList=" + itemList +
                '}';
    }
}
