/*
 * Chat participant model for chatkit, holding id, name, avatar, an online flag, and a phone number
 * that is set after construction. It is parcelled field by field, and the Parcel constructor reads
 * in the same order that writeToParcel writes, so the two must change together.
 */
package com.zalritra.chat.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.stfalcon.chatkit.commons.models.IUser;

public class ChatUser implements IUser, Parcelable {

    private String id;
    private String name;
    private String avatar;
    private boolean online;
    private String phone;

    public ChatUser(String id, String name, String avatar, boolean online) {
        this.id = id;
        this.name = name;
        this.avatar = avatar;
        this.online = online;
    }

    protected ChatUser(Parcel in) {
        id = in.readString();
        name = in.readString();
        avatar = in.readString();
        // The flag travels as a byte, 1 for online and 0 otherwise; any non-zero byte reads back
        // as online.
        online = in.readByte() != 0;
        // Phone comes last on both sides; it is not a constructor argument, so it must be carried
        // explicitly here or it is lost.
        phone = in.readString();
    }

    // < ------------  IUser  ------------ >

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getAvatar() {
        return avatar;
    }

    // < -----   CUSTOM FUNCTION ------------ >

    public boolean isOnline() {
        return online;
    }

    public String getPhone() {
        return phone;
    }

    /**
     * This is the only way to set the phone; users built with the constructor have a null phone
     * until it is called.
     */
    public void setPhone(String phone) {
        this.phone = phone;
    }

    // < ---------------   Parcelable   --------------- >

    public static final Creator<ChatUser> CREATOR = new Creator<ChatUser>() {
        @Override
        public ChatUser createFromParcel(Parcel in) {
            return new ChatUser(in);
        }

        @Override
        public ChatUser[] newArray(int size) {
            return new ChatUser[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(avatar);
        dest.writeByte((byte) (online ? 1 : 0));
        dest.writeString(phone);
    }

    @Override
    public String toString() {
        return "ChatUser{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", avatar='" + avatar + '\'' +
                ", online=" + online +
                ", phone='" + phone + '\'' +
                '}';
    }
}
