/*
 * Connects to the XMPP server, then on the service's worker thread joins each group chat room
 * listed as joined, listens for room messages and room invitations, and turns each incoming group
 * message into a stored log entry plus either a broadcast or a system notification.
 * startChatService must be the entry point, because the service intent is sent only after the
 * connection promise succeeds and handleActionFoo relies on XMPP.getConnection(). Room joining
 * runs under XmppChatUtil.lock, while invitation handling serialises its database lookup and room
 * opening on this class's own lock. Messages reach addMessageListener, which picks between a
 * broadcast and a notification titled with the shipment number and its leg.
 */
package com.zalritra.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.zalritra.bean.ShipmentInfo;
import com.zalritra.chat.model.ChatRoom;
import com.zalritra.chat.xmpp.XMPP;
import com.zalritra.chat.xmpp.XMPPGroupChatLog;
import com.zalritra.chat.xmpp.XmppChatUtil;
import com.zalritra.delivery.MainTabActivity;
import com.zalritra.delivery.R;
import com.zalritra.helper.IntentUtil;
import com.zalritra.tools.OPDatabaseHandler;

import java.util.List;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.delay.packet.DelayInformation;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.jxmpp.jid.EntityFullJid;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Resourcepart;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class ChatIntentService extends IntentService {

    /**
     * Action set by startChatService and the only one onHandleIntent acts on; intents with any
     * other action are ignored.
     */
    private static final String CHAT_ACTION = "com.zalritra.service.action.CHAT_ACTION";
    private static final String CHAT_ADD_ROOM = "com.zalritra.service.action.CHAT_ADD_ROOM";

    /**
     * Channel id shared by createNotificationChannel and createNotification, so on API 26+ the
     * notifications post into the channel registered here.
     */
    private static final String CHANNEL_ID = "CHAT_CHANNEL_01";

    /**
     * Guards the invitation listener so two invitations handled at once cannot both see a missing
     * room and open the same group chat twice.
     */
    private static final Object lock = new Object();

    public ChatIntentService() {
        super("ChatIntentService");
    }

    /**
     * The service starts only after XmppChatUtil.connect resolves, so handleActionFoo runs with a
     * connection; if connecting fails, only an error is logged and the service is never started.
     */
    public static void startChatService(final Context context) {
        XmppChatUtil.connect(context).then((XmppChatUtil.XMPPPromiseCallback<String, Void, Object>) xmpp -> {
            final Intent intent = new Intent(context, ChatIntentService.class);
            intent.setAction(CHAT_ACTION);
            context.startService(intent);
        }).error(e -> {
            Log.e("ChatIntentService", "Error in loading xmpp chat.");
        });
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The platform allows onHandleIntent to receive a null intent; such calls do nothing.
        if (intent != null) {
            final String action = intent.getAction();
            if (CHAT_ACTION.equals(action)) {
                handleActionFoo();
            }
        }
    }

    private void handleActionFoo() {
        // The manager is per connection, so this one instance serves both the room joins and the
        // invitation listener registered below.
        final MultiUserChatManager multiUserChatManager = MultiUserChatManager.getInstanceFor(XMPP.getConnection());
        // Holding XmppChatUtil.lock while iterating keeps other code that synchronises on the same
        // lock from changing the room list mid-loop.
        synchronized (XmppChatUtil.lock) {
            for (ChatRoom chatRoom : XmppChatUtil.getJoinedGroupChats()) {
                // A failed join is logged and skipped; that room gets no new MultiUserChat, so
                // unless it already had one it is passed over by the listener loop below.
                try {
                    final MultiUserChat multiUserChat = multiUserChatManager.getMultiUserChat(JidCreate.entityBareFrom(chatRoom.getRoomName()));
                    multiUserChat.join(Resourcepart.from(chatRoom.getNickName()));
                    chatRoom.setRoom(multiUserChat);
                } catch (Exception e) {
                    Log.e("ChatIntentService", "Unable to join room " + chatRoom, e);
                }
            }
        }

        // This second pass runs outside the lock and attaches listeners only to rooms that now
        // hold a MultiUserChat, handing each message to addMessageListener with this service as
        // context.
        for (ChatRoom room : XmppChatUtil.getJoinedGroupChats()) {
            if (room.getRoom() != null) {
                room.addMessageListener(message -> addMessageListener(room, this, message));
            }
        }

        // the invitation reason carries the shipment id
        multiUserChatManager.addInvitationListener((connection, room, inviter, reason, password, message, invitation) -> {
            // For each local shipment whose id equals the reason, a group chat is opened only if
            // XmppChatUtil has no room for that id yet, so repeated invitations for one shipment
            // open it once.
            synchronized (lock) {
                // A null reason stays null after escapeSqlValue and is concatenated into the
                // filter as the text null.
                final List<ShipmentInfo> shipmentInfos = OPDatabaseHandler.getInstance(this).getShipment(" AND id='" + escapeSqlValue(reason) + "'");
                for (ShipmentInfo shipmentInfo : shipmentInfos) {
                    if (XmppChatUtil.getRoom(shipmentInfo.getId()) == null) {
                        XmppChatUtil.openGroupChat(shipmentInfo.getId());
                    }
                }
            }
        });

        // register notificaiton channel
        createNotificationChannel();
    }

    // doubles single quotes so the value stays inside an SQL string literal
    private static String escapeSqlValue(String value) {
        // For example, a'b becomes a''b; a value with no quotes is returned unchanged.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Called on every CHAT_ACTION; creating a channel whose id already exists only updates its
     * name and description.
     */
    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.channel_name);
            String description = getString(R.string.channel_description);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            channel.setDescription(description);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }


    /**
     * Ignores anything that is not a groupchat message with a non-empty body. It builds and stores
     * an XMPPGroupChatLog, re-invites every current occupant with the shipment id as the reason,
     * and then, only when store returns 0, either notifies or broadcasts.
     */
    public static void addMessageListener(ChatRoom room, Context context, Message message) {
        if (message.getType() != Message.Type.groupchat || message.getBody() == null || message.getBody().length() == 0)
            return;

        DelayInformation delayInformation;
        try {
            // Delayed-delivery data, when present, supplies the original send time; a failed
            // lookup is logged and treated as absent.
            delayInformation = (DelayInformation) message.getExtension("urn:xmpp:delay");
        } catch (Exception e) {
            delayInformation = null;
            Log.e("XMPP-ERROR", e.getMessage(), e);
        }


        final XMPPGroupChatLog log = new XMPPGroupChatLog();
        log.stanza_id = message.getStanzaId();
        log.group_id = room.getShipmentId();
        // Milliseconds since the epoch taken from the delay stamp, or -1 when the message carries
        // no stamp.
        log.date_sent = delayInformation != null ? delayInformation.getStamp().getTime() : -1;
        log.recipient = message.getTo().asBareJid().toString();
        // In a group chat the from address is room/nickname, so the resource is the sender's
        // nickname, or empty if there is none.
        log.sender = message.getFrom().getResourceOrEmpty().toString();
        log.body = message.getBody();
        // A substring test: a nickname such as abc-1 counts as the owner when getJIDName returns
        // abc.
        log.owner = message.getFrom().getResourceOrEmpty().toString().contains(room.getJIDName());
        // The returned status gates everything after the invitations; only 0 leads to a
        // notification or a broadcast.
        int status = log.store();


        // The shipment id is the invitation reason that the invitation listener above looks up.
        // One failure ends the remaining invitations and is only logged.
        try {
            for (EntityFullJid jid : room.getRoom().getOccupants()) {
                room.getRoom().invite(jid.asEntityBareJid(), room.getShipmentId());
            }
        } catch (Exception e) {
            Log.e("XMPP-ERROR", e.getMessage(), e);
        }

        if (status == 0) {

            // When XmppChatUtil has no room for this shipment, or the room is not marked open, a
            // notification is posted; otherwise the log is broadcast.
            if (!isChatRoomOpen(room.getShipmentId())) {
                final List<ShipmentInfo> selectedShipments = OPDatabaseHandler.getInstance(context).getShipment(" AND id = '" + escapeSqlValue(room.getShipmentId()) + "'");
                // Only the first matching row is used; with no match, handling ends without a
                // notification.
                final ShipmentInfo shipmentInfo = selectedShipments.isEmpty() ? null : selectedShipments.iterator().next();

                if (shipmentInfo == null) {
                    return;
                }

                final List<ShipmentInfo> shipmentInfos = OPDatabaseHandler.getInstance(context).getShipment(" AND shipmentNumber = '" + escapeSqlValue(shipmentInfo.getShipmentNumber()) + "'");
                // The leg is the 1-based position of this shipment among rows with the same
                // shipment number. For rows with ids 7, 9 and 12 and this id 9, the leg is 2. If
                // the id is absent, the leg stays 1; if it appears twice, the last match wins.
                int calculatedLeg = 1;
                for (int i = 0; i < shipmentInfos.size(); i++) {
                    final ShipmentInfo shipmentInfo1 = shipmentInfos.get(i);
                    if (shipmentInfo1.getId().equals(shipmentInfo.getId())) {
                        calculatedLeg = i + 1;
                    }
                }

                // The shipment id doubles as the notification id, so a later message for the same
                // shipment replaces its notification; parseInt throws if the id is not numeric.
                createNotification(context, String.format("%s (LEG %s)", shipmentInfo.getShipmentNumber(), calculatedLeg), message.getBody(), shipmentInfo, Integer.parseInt(room.getShipmentId()));

                Log.i("ChatIntentService", "todo");
            } else {
                // Receivers get the store status and the log itself; the action string is the only
                // routing key.
                final Intent intent = new Intent("com.zalritra.delivery.CHAT_MESSAGE");
                intent.putExtra("status", status);
                intent.putExtra("log", log);
                context.sendBroadcast(intent);
            }

        }
    }

    /**
     * Unknown shipment ids count as closed, so their messages are notified rather than broadcast.
     */
    private static boolean isChatRoomOpen(String shipmentId) {
        ChatRoom room = XmppChatUtil.getRoom(shipmentId);
        return room != null && room.isChatOpen();
    }

    /**
     * Builds a high-priority notification that opens MainTabActivity with the shipment attached
     * and cancels itself when tapped.
     */
    private static void createNotification(Context context, String title, String messageText, ShipmentInfo info, int notificationId) {
        Intent intent = new Intent(context, MainTabActivity.class);
        intent.putExtra("new_chat_message", "new_chat_message");
        intent.putExtra("shipment_info", info);
        // Intents that differ only in extras count as equal when matching PendingIntents, so a
        // time-based action keeps each notification's intent separate.
        intent.setAction(Long.toString(System.currentTimeMillis()));
        PendingIntent pendingIntent = IntentUtil.createPendingIntent(context, intent);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context, CHANNEL_ID)
                        .setSmallIcon(R.drawable.ic_insight_logo_reverse)
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_insight_logo))
                        .setContentTitle(title)
                        .setContentText(messageText)
                        .setContentIntent(pendingIntent)
                        .setLights(Color.RED, 1000, 1000)
                        .setVibrate(new long[]{0, 400, 250, 400})
                        .setAutoCancel(true)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setContentIntent(pendingIntent)
                        .setAutoCancel(true)
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));


        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        final Notification notification = mBuilder.build();
        // Assigning flags replaces every flag the builder set with FLAG_AUTO_CANCEL alone.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        mNotificationManager.notify(notificationId, notification);
    }
}
