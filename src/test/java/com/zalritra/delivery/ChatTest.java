/*
 * Drives the app's shipment chat end to end against a local XMPP server and the app's server.
 * Before each test, a second XMPP client logs in as the dispatcher. After each test, that
 * connection is closed and the server is stopped. One test has dispatch write into a shipment's
 * multi-user room and checks that the app raises a notification for it. It then opens the chat
 * from that notification and sends a reply that dispatch must receive. The other test opens the
 * dialogs list directly, picks a shipment and checks that the app joins that room and that the
 * server's shipment records the room.
 */
package com.zalritra.delivery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.stfalcon.chatkit.messages.MessageInput;
import com.zalritra.chat.CustomMediaMessagesActivity;
import com.zalritra.chat.StyledDialogsActivity;
import com.zalritra.epod.ReasonCodeDialogActivity;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Resourcepart;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** J21 chat with dispatch about a shipment, over XMPP: the chat server is stubs/prosody, started as README's Start says. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /**
     * Holds the app under test and its server, created anew in each setup so that no state carries
     * over between tests.
     */
    private AppHost host;
    /** the seed's second chat account: the dispatcher, in another client */
    private XMPPTCPConnection dispatch;

    @Before
    public void startServers() throws Exception {
        host = new AppHost();
        // Connects over the loopback address under the domain localhost, the same domain the room
        // addresses below use; if connect or login fails, the test fails before it starts.
        dispatch = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder().setXmppDomain("localhost").setHostAddressByNameOrIp("127.0.0.1")
                .setUsernameAndPassword("dispatch", "dispatch7").build());
        dispatch.connect().login();
    }

    @After
    public void stopServers() {
        // Runs after each test, also after a failing one, so the next test starts with a new XMPP
        // connection and a new server.
        dispatch.disconnect();
        host.server.stop();
    }

    @Test
    public void dispatchWritesAboutAShipmentAndTheDriverAnswersFromTheNotification() throws Exception {
        host.logInAs("0844000444", "chat4you");
        // Room addresses take the form shipment-<id>@conference.localhost, so this is the room of
        // shipment 6001.
        MultiUserChat room = MultiUserChatManager.getInstanceFor(dispatch).getMultiUserChat(JidCreate.entityBareFrom("shipment-6001@conference.localhost"));
        room.join(Resourcepart.from("Dispatch-dispatch"));
        // The listener is called on Smack's threads while the test thread reads the list inside
        // waitFor, so a copy-on-write list is used for the shared reads and writes.
        List<String> received = new CopyOnWriteArrayList<>();
        room.addMessageListener(message -> received.add(message.getBody()));
        // Waits until the room holds two occupants, the dispatcher and the app, before sending, so
        // the message cannot go out before the app has joined.
        host.waitFor(() -> room.getOccupantsCount() == 2); // the app joined the room its chat account has
        room.sendMessage("Please use gate 3");

        NotificationManager notifications = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The message is expected to surface as the notification with id 6001; waiting for it
        // shows that the app received the room message.
        host.waitFor(() -> shadowOf(notifications).getNotification(6001) != null);
        Notification notification = shadowOf(notifications).getNotification(6001);
        assertEquals("SHP-6001 (LEG 1)", notification.extras.getString(Notification.EXTRA_TITLE));
        // Starts the intent saved in the notification's PendingIntent, as a tap would, instead of
        // clicking the notification itself.
        host.start(shadowOf(notification.contentIntent).getSavedIntent()); // the driver taps it
        CustomMediaMessagesActivity chat = host.waitFor(CustomMediaMessagesActivity.class);
        host.waitFor(() -> AppHost.texts(chat).contains("Please use gate 3"));

        MessageInput input = chat.findViewById(R.id.input);
        input.getInputEditText().setText("On my way");
        // The third child of the MessageInput is taken as its send button, so this click depends
        // on the order of the views inside that widget.
        input.getChildAt(2).performClick(); // send
        // Passes only when the reply both reaches the dispatcher's listener and shows in the app's
        // own message list.
        host.waitFor(() -> received.contains("On my way") && AppHost.texts(chat).contains("On my way"));
    }

    @Test
    public void theDialogListsPlusOpensTheRoomOfTheShipmentPicked() throws Exception {
        MainTabActivity main = host.logInAs("0844000444", "chat4you");
        // Waits for SHP-6002 in the pickup tab, so the shipment sync has finished before the
        // shipment picker below is opened.
        host.waitFor(() -> AppHost.row(main, "fragment_type_pickup", "SHP-6002") != null); // synced
        StyledDialogsActivity dialogs = (StyledDialogsActivity) host.start(new Intent(host.app, StyledDialogsActivity.class)); // nothing in the app starts it
        host.waitFor(() -> AppHost.texts(dialogs).contains("Gate 3 please")); // the server's dialogs

        // The floating button opens a shipment picker, which reuses ReasonCodeDialogActivity as a
        // list to choose from.
        dialogs.findViewById(R.id.fab).performClick();
        ReasonCodeDialogActivity shipments = host.waitFor(ReasonCodeDialogActivity.class);
        AppHost.tap((ListView) shipments.findViewById(R.id.reason_list_view), "SHP-6002");
        CustomMediaMessagesActivity chat = host.waitFor(CustomMediaMessagesActivity.class);
        // The message input turning visible is the only sign of a joined room that the test reads
        // from the app.
        host.waitFor(() -> chat.findViewById(R.id.input).getVisibility() == View.VISIBLE); // joined
        // Checks that picking the shipment set chatRoom on the server's record of shipment 6002.
        assertEquals(true, host.server.shipment("6002").get("chatRoom").getAsBoolean()); // the next login joins it too
        MultiUserChat room = MultiUserChatManager.getInstanceFor(dispatch).getMultiUserChat(JidCreate.entityBareFrom("shipment-6002@conference.localhost"));
        room.join(Resourcepart.from("Dispatch-dispatch"));
        // Confirms from the dispatcher's side that the app's user is in the room, by matching its
        // nickname in the occupant list.
        host.waitFor(() -> room.getOccupants().toString().contains("Rudi Hartono-rudi")); // the driver is in the room
    }
}
