/*
 * Models one chat conversation for chatkit's dialog list: its id, name, photo, members, last
 * message and unread count, read through the IDialog getters. The same object can be flattened
 * into a Parcel and rebuilt through CREATOR, and it hands itself to the OPDatabaseHandler
 * singleton to be stored or updated.
 */
package com.zalritra.chat.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.zalritra.tools.OPDatabaseHandler;
import com.stfalcon.chatkit.commons.models.IDialog;

import java.util.ArrayList;

public class ChatDialog implements IDialog<ChatMessage>, Parcelable {

    private String id;
    private String dialogPhoto;
    private String dialogName;
    private ArrayList<ChatUser> chatUsers;
    private ChatMessage lastMessage;
    private int unreadCount;


    /**
     * Takes name before photo, while the Parcel layout stores photo before name, so positional
     * arguments must follow this signature.
     */
    public ChatDialog(String id, String dialogName, String dialogPhoto,
                      ArrayList<ChatUser> users, ChatMessage lastMessage, int unreadCount) {
        this.id = id;
        this.dialogName = dialogName;
        this.dialogPhoto = dialogPhoto;
        this.chatUsers = users;
        this.lastMessage = lastMessage;
        this.unreadCount = unreadCount;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side without the
     * other shifts every later value.
     */
    protected ChatDialog(Parcel in) {
        id = in.readString();
        dialogPhoto = in.readString();
        dialogName = in.readString();
        // Pairs with writeTypedList, so each element is rebuilt by ChatUser.CREATOR.
        chatUsers = in.createTypedArrayList(ChatUser.CREATOR);
        lastMessage = in.readParcelable(ChatMessage.class.getClassLoader());
        unreadCount = in.readInt();
    }

    // < ------------  IDialog  ------------ >

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getDialogPhoto() {
        return dialogPhoto;
    }

    @Override
    public String getDialogName() {
        return dialogName;
    }

    @Override
    public ArrayList<ChatUser> getUsers() {
        // Returns the stored list itself, so changes made by the caller alter this dialog.
        return chatUsers;
    }

    @Override
    public ChatMessage getLastMessage() {
        return lastMessage;
    }

    @Override
    public void setLastMessage(ChatMessage lastMessage) {
        this.lastMessage = lastMessage;
    }

    @Override
    public int getUnreadCount() {
        return unreadCount;
    }

    // < -----   CUSTOM FUNCTION ------------ >

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    /**
     * Passes this dialog to the database handler singleton to be saved; updateSelf below does the
     * same for an update.
     */
    public void storeSelf(Context context){

        OPDatabaseHandler sqLiteHelper = OPDatabaseHandler.getInstance(context);
        sqLiteHelper.storeChatDialog(this);
    }

    public void updateSelf(Context context){
        OPDatabaseHandler sqLiteHelper = OPDatabaseHandler.getInstance(context);
        sqLiteHelper.updateChatDialog(this);
    }

    // < ---------------   Parcelable   --------------- >

    public static final Creator<ChatDialog> CREATOR = new Creator<ChatDialog>() {
        @Override
        public ChatDialog createFromParcel(Parcel in) {
            return new ChatDialog(in);
        }

        @Override
        public ChatDialog[] newArray(int size) {
            return new ChatDialog[size];
        }
    };

    /**
     * Zero because no field carries a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here defines the Parcel layout: id, photo, name, users, last message, unread
     * count.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(dialogPhoto);
        dest.writeString(dialogName);
        dest.writeTypedList(chatUsers);
        dest.writeParcelable(lastMessage, flags);
        dest.writeInt(unreadCount);
    }




    @Override
    public String toString() {
        return "ChatDialog{" +
                "id='" + id + '\'' +
                ", dialogPhoto='" + dialogPhoto + '\'' +
                ", dialogName='" + dialogName + '\'' +
                ", chatUsers=" + chatUsers +
                ", lastMessage=" + lastMessage +
                ", unreadCount=" + unreadCount +
                '}';
    }


}
