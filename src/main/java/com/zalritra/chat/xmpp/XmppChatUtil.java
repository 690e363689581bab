/*
 * Keeps the single XMPP connection and a process-wide list of shipment group-chat rooms. connect
 * downloads and caches the chat server credentials once, tracked by a settings flag, then logs in
 * on a background task. openGroupChat asks the server for a shipment's room and nickname, makes
 * sure a connection exists, joins the multi-user chat and records it. Before login,
 * performXMPPConnection rebuilds the room list from the cached config, so those rooms start
 * without a joined chat and get one when opened. A shared lock guards adding rooms and marking
 * them closed.
 */
package com.zalritra.chat.xmpp;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.zalritra.async.OPAsync;
import com.zalritra.async.OPDeferred;
import com.zalritra.async.OPHttpRequest;
import com.zalritra.async.OPHttpResponse;
import com.zalritra.async.OPPromise;
import com.zalritra.bean.OPSettingInfo;
import com.zalritra.bean.OPUserInfo;
import com.zalritra.chat.model.ChatRoom;
import com.zalritra.delivery.MainApplication;
import com.zalritra.delivery.R;
import com.zalritra.httprequest.Api;
import com.zalritra.lang.OPLanguageHandler;
import com.zalritra.service.ChatIntentService;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.json.JSONArray;
import org.json.JSONObject;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Resourcepart;

public class XmppChatUtil {
	/**
	 * Rooms keyed by shipment id; addGroupChat never adds a second entry for an id it can already
	 * find.
	 */
	private static List<ChatRoom> joinedGroupChats = new ArrayList<>();
    /**
     * Singleton fetched once at class load and shared by every connect and open call.
     */
    private static XMPP xmpp = XMPP.getInstance();

    /**
     * Held by addGroupChat, openGroupChat and closeChatRoomDialog around their list work.
     */
    public final static Object lock = new Object();

    public interface XMPPPromiseCallback<P, G, R> extends OPPromise.DoneCallback<R> {}

	public static List<ChatRoom> getJoinedGroupChats() {
		return joinedGroupChats;
	}

	/**
	 * Linear scan that returns the first room with an equal shipment id, or null when none
	 * matches; it takes no lock itself.
	 */
	public static ChatRoom getRoom(String shipmentId) {
		for (ChatRoom chatRoom : joinedGroupChats) {
			if (chatRoom.getShipmentId().equals(shipmentId)) {
				return chatRoom;
			}
		}

		return null;
	}

	/**
	 * Returns the existing room when one is already tracked for the shipment id, so callers must
	 * keep the returned object rather than the one they passed in.
	 */
	public static ChatRoom addGroupChat(ChatRoom chatRoom) {
		synchronized (lock) {
			ChatRoom room = getRoom(chatRoom.getShipmentId());
			if (room != null) return room;

			joinedGroupChats.add(chatRoom);
			return chatRoom;
		}
	}

	/**
	 * When the cached-config flag is false, fetches credentials first; otherwise connects with the
	 * config already stored in settings.
	 */
	public static synchronized OPPromise<XMPP, Exception> connect(Context context) {
		if(!OPSettingInfo.isXMPPConfigRequested(context) ) {
			// The flag stays false here and turns true only after processAuthenticate has stored a
			// response.
			OPSettingInfo.setXMPPConfigRequested(context, false);

            String url = Api.getApiUrl(context) + "/integration-api/service/xmpp-authenticate?type=mobile&token=" + OPUserInfo.getToken(context);
            return OPHttpRequest
                    .execute(new Request.Builder()
                            .url(url)
                            .get()
                    )
                    .thenReturn(XmppChatUtil::processAuthenticate)
                    .thenReturn(XmppChatUtil::connectXMPP);
        }

        return connectXMPP(OPSettingInfo.getXMPPConfig(MainApplication.getContext()));
	}

    public static OPPromise<ChatRoom, Exception> openGroupChat(String shipmentId) {
        // The lock covers only building the request chain, since the block ends once the promise
        // is returned.
        synchronized (lock) {
            Context context = MainApplication.getContext();
            String url = Api.getApiUrl(context) + String.format
                    (
                            "/integration-api/service/xmpp-shipment-group?type=mobile&token=%s&shipmentId=%s",
                            OPUserInfo.getToken(context),
                            shipmentId
                    );

            return OPHttpRequest
                    .execute(new Request.Builder()
                            .url(url)
                            .get()
                    )
                    .thenReturn(response -> {
                        JSONObject jsonObject = new JSONObject(response.getBody());
                        String roomName = jsonObject.getString("room");
                        String nickName = jsonObject.getString("nick");
                        // A room that is already tracked and holds a joined chat is returned
                        // without reconnecting or joining again.
                        ChatRoom room = XmppChatUtil.getRoom(shipmentId);
                        if (room != null) {
                            if (room.getRoom() != null)
                                return room;
                        }

                        // connect hands back the existing XMPP object at once if it is already
                        // connected.
                        return XmppChatUtil.connect(context).thenReturn(xmpp -> {
                            JSONObject json = new JSONObject(OPSettingInfo.getXMPPConfig(context));
                            // Host and domain come from the config JSON that processAuthenticate
                            // cached.
                            XMPPConnection connection = xmpp.getConnection(json.getString("host"), json.getString("domain"));
                            MultiUserChatManager mucManager = MultiUserChatManager.getInstanceFor(connection);
                            MultiUserChat multiUserChat = mucManager.getMultiUserChat(JidCreate.entityBareFrom(roomName));
                            multiUserChat.join(Resourcepart.from(nickName));
                            ChatRoom chatRoom = new ChatRoom();
                            chatRoom.setShipmentId(shipmentId);
                            chatRoom.setRoom(multiUserChat);
                            chatRoom.setRoomName(roomName);
                            chatRoom.setNickName(nickName);
                            // If performXMPPConnection already listed this shipment, that entry
                            // comes back without a chat, e.g. only name and nick set, and the next
                            // lines copy the joined chat, name and nick into it.
                            chatRoom = XmppChatUtil.addGroupChat(chatRoom);
                            if (chatRoom.getRoom() == null) {
                                chatRoom.setRoom(multiUserChat);
                                chatRoom.setRoomName(roomName);
                                chatRoom.setNickName(nickName);
                            }
                            // Marks the room open, which closeChatRoomDialog later clears for
                            // every room.
                            chatRoom.setChatOpen(true);
                            XmppChatUtil.addChatMessageListener(chatRoom, context);

                            return chatRoom;
                        }).error(e -> {
                            Toast.makeText(MainApplication.getContext(), OPLanguageHandler.getStringValue(R.string.unable_to_load_message_history), Toast.LENGTH_SHORT).show();
                            Log.e("XMPP-ERROR", e.getMessage(), e);
                        });
                    });
        }
    }

    public static void closeChatRoomDialog() {
        synchronized (lock) {
            for(ChatRoom chatRoom : joinedGroupChats) {
                chatRoom.setChatOpen(false);
            }
        }
    }

    /**
     * Forwards each incoming room message, with the room and context, to the chat service.
     */
    private static void addChatMessageListener(ChatRoom chatRoom, Context context) {
		chatRoom.addMessageListener(message -> {
			ChatIntentService.addMessageListener(chatRoom, context, message);
		});
	}

	/**
	 * Expects o[0] to be the config JSON text; if already connected it returns before the room
	 * list is rebuilt.
	 */
	private static XMPP performXMPPConnection(Object... o) throws Exception {
        JSONObject json = new JSONObject(o[0].toString());

        if(xmpp.isConnected()) {
            return xmpp;
        }

        String jid = json.getString("jid");
        String password = json.getString("password");
        // Takes the part of the JID before the first '@', e.g. "driver7@srv" gives "driver7".
        String username = jid.substring(0, jid.indexOf("@"));
        String host = json.getString("host");
        String domain = json.getString("domain");

        JSONArray roomsInJSON = json.getJSONArray("rooms");
        // The room list is emptied and refilled from the config's rooms array before login.
        joinedGroupChats.clear();

        for(int i=0; i<roomsInJSON.length(); i++) {
            JSONObject object = roomsInJSON.getJSONObject(i);
            ChatRoom chatRoom = new ChatRoom();
            chatRoom.setShipmentId(object.getString("shipmentId"));
            chatRoom.setRoomName(object.getString("room"));
            chatRoom.setNickName(object.getString("nick"));
            XmppChatUtil.addGroupChat(chatRoom);
        }

        xmpp.connectAndLogin(username, password, host, domain);
        return xmpp;
    }

	/**
	 * Runs the connection on an OPAsync task; on failure it resets the config flag so the next
	 * connect downloads credentials again.
	 */
	private static OPPromise<XMPP, Exception> connectXMPP(Object json) {
        return OPAsync.async(XmppChatUtil::performXMPPConnection)
                .execute(json)
                .error(e -> OPSettingInfo.setXMPPConfigRequested(MainApplication.getContext(), false));
    }

	/**
	 * Caches the response body as the XMPP config, sets the flag, and passes the body on as an
	 * already resolved promise; on failure it shows a toast, logs, and rethrows wrapped in a
	 * RuntimeException.
	 */
	private static OPPromise<String, Exception> processAuthenticate(OPHttpResponse response) {
		try {
			OPSettingInfo.setXMPPConfig(MainApplication.getContext(), response.getBody());
			OPSettingInfo.setXMPPConfigRequested(MainApplication.getContext(), true);
			return OPDeferred.when(response.getBody());
		} catch (Exception e) {
			Toast.makeText(MainApplication.getContext(), OPLanguageHandler.getStringValue(R.string.unable_to_connect_chat_server), Toast.LENGTH_SHORT).show();
			Log.e("XMPP-ERROR", e.getMessage(), e);
			throw new RuntimeException(e.getMessage(), e);
		}
	}
}
