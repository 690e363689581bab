/*
 * Chat message model for the chatkit list, holding id, text, author, creation time, an optional
 * image, an optional voice clip and a status string. The getters serve the list adapter, and the
 * setters fill in extras after construction. storeSelf hands the message and its dialog to the
 * database singleton. The message can travel through a Parcel: the Parcel constructor reads fields
 * in exactly the order writeToParcel writes them.
 */
package com.zalritra.chat.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.zalritra.tools.OPDatabaseHandler;
import com.stfalcon.chatkit.commons.models.IMessage;
import com.stfalcon.chatkit.commons.models.MessageContentType;

import java.util.Date;

public class ChatMessage implements IMessage, MessageContentType.Image, Parcelable {

    private String id;
    private String text;
    private Date createdAt;
    private ChatUser user;
    private Image image;
    private Voice voice;
    private String status;

    public ChatMessage(String id, ChatUser user, String text) {
        // Stamps the message with the current time.
        this(id, user, text, new Date());
    }

    public ChatMessage(String id, ChatUser user, String text, Date createdAt) {
        this.id = id;
        this.text = text;
        this.user = user;
        this.createdAt = createdAt;
    }

    /**
     * Reads id, text, time, user, image URL, voice URL, voice duration and status in that order;
     * changing it without changing writeToParcel shifts every later field.
     */
    protected ChatMessage(Parcel in) {
        id = in.readString();
        text = in.readString();
        long createdAtTime = in.readLong();
        // -1 marks a null creation time, matching the write side.
        createdAt = createdAtTime != -1 ? new Date(createdAtTime) : null;
        user = in.readParcelable(ChatUser.class.getClassLoader());
        String imageUrl = in.readString();
        // The image is carried only as its URL, so a null URL restores a null Image.
        image = imageUrl != null ? new Image(imageUrl) : null;
        String voiceUrl = in.readString();
        int voiceDuration = in.readInt();
        // The duration is always read to keep the stream aligned, but a Voice is rebuilt only when
        // a URL was written.
        voice = voiceUrl != null ? new Voice(voiceUrl, voiceDuration) : null;
        status = in.readString();
    }

    // < ------------  IMessage  ------------ >

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public ChatUser getUser() {
        return user;
    }

    @Override
    public Date getCreatedAt() {
        return createdAt;
    }

    @Override
    public String getImageUrl() {
        // Null when no image is attached; writeToParcel and toString also read the URL through
        // here.
        return image == null ? null : image.url;
    }

    // < -----   CUSTOM FUNCTION ------------ >

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    public Voice getVoice() {
        return voice;
    }

    public void setVoice(Voice voice) {
        this.voice = voice;
    }

    public void storeSelf(Context context, ChatDialog chatDialog) {
        // Storing goes through the shared database handler instance, which receives both the
        // message and the dialog it belongs to.
        OPDatabaseHandler sqLiteHelper = OPDatabaseHandler.getInstance(context);
        sqLiteHelper.storeChatMessage(this, chatDialog);
    }

    public static class Image {

        private String url;

        public Image(String url) {
            this.url = url;
        }
    }

    public static class Voice {

        private String url;
        private int duration;

        public Voice(String url, int duration) {
            this.url = url;
            this.duration = duration;
        }

        public String getUrl() {
            return url;
        }

        public int getDuration() {
            return duration;
        }
    }

    // < ---------------   Parcelable   --------------- >

    public static final Creator<ChatMessage> CREATOR = new Creator<ChatMessage>() {
        @Override
        public ChatMessage createFromParcel(Parcel in) {
            return new ChatMessage(in);
        }

        @Override
        public ChatMessage[] newArray(int size) {
            return new ChatMessage[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(text);
        // A null time is written as -1 so that the reader can tell it apart.
        dest.writeLong(createdAt != null ? createdAt.getTime() : -1);
        dest.writeParcelable(user, flags);
        dest.writeString(getImageUrl());
        dest.writeString(voice != null ? voice.url : null);
        // 0 is written when there is no voice, so the field count stays fixed; the reader then
        // ignores it because the URL is null.
        dest.writeInt(voice != null ? voice.duration : 0);
        dest.writeString(status);
    }

    @Override
    public String toString() {
        return "ChatMessage{" +
                "id='" + id + '\'' +
                ", text='" + text + '\'' +
                ", createdAt=" + createdAt +
                ", user=" + user +
                ", imageUrl='" + getImageUrl() + '\'' +
                ", voiceUrl='" + (voice != null ? voice.url : null) + '\'' +
                ", voiceDuration=" + (voice != null ? voice.duration : 0) +
                ", status='" + status + '\'' +
                '}';
    }
}
