/*
 * Wraps a list of what's-new entries so the list can travel as one Parcelable Intent extra. It
 * relies on WhatsNewItem.CREATOR to rebuild each entry on the receiving side.
 */
package com.tortatia.whatsnew;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class WhatsNewItemWrapper implements Parcelable {

	private List<WhatsNewItem> itemList = new ArrayList<WhatsNewItem>();
	
	public WhatsNewItemWrapper() {
	}

    protected WhatsNewItemWrapper(Parcel in) {
        // Returns null when a null list was written, since writeTypedList then records a count of
        // -1.
        itemList = in.createTypedArrayList(WhatsNewItem.CREATOR);
    }

    public static final Creator<WhatsNewItemWrapper> CREATOR = new Creator<WhatsNewItemWrapper>() {
        @Override
        public WhatsNewItemWrapper createFromParcel(Parcel in) {
            return new WhatsNewItemWrapper(in);
        }

        @Override
        public WhatsNewItemWrapper[] newArray(int size) {
            return new WhatsNewItemWrapper[size];
        }
    };

    public List<WhatsNewItem> getItemList() {
		return itemList;
	}

	/**
	 * Keeps the given list by reference, and null is allowed.
	 */
	public void setItemList(List<WhatsNewItem> itemList) {
		this.itemList = itemList;
	}

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are parcelled.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeTypedList(itemList);
    }
}
