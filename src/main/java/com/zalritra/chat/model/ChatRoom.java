/*
 * Holds the state for one Smack MultiUserChat room: the room object, a queue of XMPPGroupChatLog
 * entries, an open flag, names, a shipment id and the single message listener attached to the
 * room. The room must be set before a listener is added.
 */
package com.zalritra.chat.model;

import com.zalritra.chat.xmpp.XMPPGroupChatLog;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingDeque;

import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smackx.muc.MultiUserChat;

public class ChatRoom {

    private MultiUserChat room;
    /**
     * A blocking deque used as a FIFO queue that can be shared across threads.
     */
    private Queue<XMPPGroupChatLog> chatMessageQueue = new LinkedBlockingDeque<>();
    private boolean isChatOpen;
    private String roomName;
    private String nickName;
    private String shipmentId;
    private MessageListener messageListener;


    public boolean isChatOpen() {
        return isChatOpen;
    }

    public void setChatOpen(boolean chatOpen) {
        isChatOpen = chatOpen;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public MultiUserChat getRoom() {
        return room;
    }

    public void setRoom(MultiUserChat room) {
        this.room = room;
    }

    public Queue<XMPPGroupChatLog> getChatMessageQueue() {
        return chatMessageQueue;
    }

    public String getNickName() {
        return nickName;
    }

    /**
     * Returns null for a null nickname, the whole nickname when it has no hyphen, else the tail
     * from the last hyphen on, hyphen kept: "a-b-7" gives "-7".
     */
    public String getJIDName() {
        if (nickName == null)
            return nickName;

        int hyphenIndex = nickName.lastIndexOf("-");
        if (hyphenIndex == -1)
            return nickName;

        return nickName.substring(hyphenIndex).trim();
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getShipmentId() {
        return shipmentId;
    }

    public void setShipmentId(String shipmentId) {
        this.shipmentId = shipmentId;
    }

    /**
     * Removes any earlier listener first so only one stays attached; the add step dereferences the
     * room, so it must already be set.
     */
    public void addMessageListener(MessageListener messageListener) {

        if (this.messageListener != null && getRoom() != null)
            getRoom().removeMessageListener(this.messageListener);

        this.messageListener = messageListener;
        getRoom().addMessageListener(this.messageListener);
    }
}
