/*
 * Holds one group-chat message as a Parcelable record that can be passed between Android
 * components, saved through the app's database handler and loaded back per group. The Parcel
 * constructor and writeToParcel must read and write the fields in the same order, or values land
 * in the wrong fields. store upserts this instance and getLogs returns every stored message for
 * one group id.
 */
package com.zalritra.chat.xmpp;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalritra.delivery.MainApplication;
import com.zalritra.tools.OPDatabaseHandler;

import java.util.List;

public class XMPPGroupChatLog implements Parcelable {
	public String stanza_id;
	public String group_id;
	public String body;
	public String sender;
	public String recipient;
	public long date_sent;
	public boolean owner;
	public String correctionIdInitial;

	public XMPPGroupChatLog() {

	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them; owner travels as a byte, so 1
	 * gives true and any other value gives false.
	 */
	public XMPPGroupChatLog(Parcel in) {
		this.stanza_id = in.readString();
		this.group_id = in.readString();
		this.body = in.readString();
		this.sender = in.readString();
		this.recipient = in.readString();
		this.date_sent = in.readLong();
		this.owner = in.readByte() == 1;
		this.correctionIdInitial = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.stanza_id);
		dest.writeString(this.group_id);
		dest.writeString(this.body);
		dest.writeString(this.sender);
		dest.writeString(this.recipient);
		dest.writeLong(this.date_sent);
		dest.writeByte((byte) (this.owner ? 1 : 0));
		dest.writeString(this.correctionIdInitial);
	}

	/**
	 * Column names for the stored log; correctionIdInitial has no entry here.
	 */
	public interface Fields {
		String ID = "stanza_id";
		String GROUP_ID = "group_id";
		String BODY = "body";
		String SENDER = "sender";
		String RECIPIENT = "recipient";
		String DATE = "date_sent";
		String OWNER = "owner";
	}

	/**
	 * Returns whatever int the database handler's upsert reports for this record.
	 */
	public int store() {
        return OPDatabaseHandler.getInstance(MainApplication.getContext()).upsertXMPPGroupChatLog(this);
	}

	public static List<XMPPGroupChatLog> getLogs(String groupId) {
        return OPDatabaseHandler.getInstance(MainApplication.getContext()).getXMPPGroupChatLog(groupId);
	}

	public static final Parcelable.Creator<XMPPGroupChatLog> CREATOR = new Parcelable.Creator<XMPPGroupChatLog>() {
		public XMPPGroupChatLog createFromParcel(Parcel in) {
			return new XMPPGroupChatLog(in);
		}

		public XMPPGroupChatLog[] newArray(int size) {
			return new XMPPGroupChatLog[size];
		}
	};
}
