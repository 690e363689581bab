/*
 * Holds a title and a subtitle and carries them between Android components as a Parcelable. The
 * parcel constructor reads the two strings back in the same order that writeToParcel writes them.
 */
package com.tortatia.whatsnew;

import android.os.Parcel;
import android.os.Parcelable;

public class WhatsNewItem implements Parcelable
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

	public WhatsNewItem() {}

	/**
	 * Reads title, then subtitle. If either this order or the order in writeToParcel changed
	 * alone, the two fields would come back swapped on the receiving side.
	 */
	protected WhatsNewItem(Parcel in) {
		title = in.readString();
		subtitle = in.readString();
	}

	public static final Creator<WhatsNewItem> CREATOR = new Creator<WhatsNewItem>() {
		@Override
		public WhatsNewItem createFromParcel(Parcel in) {
			return new WhatsNewItem(in);
		}

		@Override
		public WhatsNewItem[] newArray(int size) {
			return new WhatsNewItem[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i) {
		parcel.writeString(title);
		parcel.writeString(subtitle);
	}
}
