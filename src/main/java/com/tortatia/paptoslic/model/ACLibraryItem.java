/*
 * Holds one library entry as a title and a subtitle, and is Parcelable so lists of entries can
 * travel inside an Intent.
 */
package com.tortatia.paptoslic.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ACLibraryItem implements Parcelable
{
	private String title, subtitle;	
	
	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}	
	
	public ACLibraryItem() {}

	/**
	 * Fields are read in the same order writeToParcel writes them, title then subtitle; changing
	 * one order without the other swaps or corrupts the values.
	 */
	protected ACLibraryItem(Parcel in) {
		title = in.readString();
		subtitle = in.readString();
	}

	/**
	 * The wrapper's createTypedArrayList uses this CREATOR to rebuild each entry.
	 */
	public static final Creator<ACLibraryItem> CREATOR = new Creator<ACLibraryItem>() {
		@Override
		public ACLibraryItem createFromParcel(Parcel in) {
			return new ACLibraryItem(in);
		}

		@Override
		public ACLibraryItem[] newArray(int size) {
			return new ACLibraryItem[size];
		}
	};

	@Override
	public int describeContents() {
		// Returns 0 because the entry holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		parcel.writeString(title);
		parcel.writeString(subtitle);
	}

	@Override
	public String toString() {
		return "ACLibraryItem{" +
				"title='" + title + '\'' +
				", subtitle='" + subtitle + '\'' +
				'}';
	}
}
