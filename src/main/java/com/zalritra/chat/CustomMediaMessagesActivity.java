/*
 * Chat screen for one group conversation, opened either from a chat dialog or from a shipment,
 * from which it builds a dialog titled with the shipment number and leg. onCreate wires the views,
 * the message adapter and a receiver for chat broadcasts, and starts in a loading state. onStart
 * joins the XMPP room by id, refills the adapter from stored logs and only then reveals the input.
 * Typed text and picked templates go out through the joined room, while broadcasts either prepend
 * a received message or replace one by stanza id. Leaving the screen broadcasts a chat update so
 * the dialog list rebuilds.
 */
package com.zalritra.chat;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.tortatia.litterahud.LitteraHud;
import com.zalritra.bean.OPUserInfo;
import com.zalritra.bean.ShipmentInfo;
import com.zalritra.chat.fixtures.MessagesFixtures;
import com.zalritra.chat.holders.IncomingVoiceMessageViewHolder;
import com.zalritra.chat.holders.OutcomingVoiceMessageViewHolder;
import com.zalritra.chat.model.ChatDialog;
import com.zalritra.chat.model.ChatMessage;
import com.zalritra.chat.model.ChatRoom;
import com.zalritra.chat.model.ChatUser;
import com.zalritra.chat.utils.AppUtils;
import com.zalritra.chat.utils.CustomImageLoader;
import com.zalritra.chat.xmpp.XMPPGroupChatLog;
import com.zalritra.chat.xmpp.XmppChatUtil;
import com.zalritra.delivery.MainApplication;
import com.zalritra.delivery.R;
import com.zalritra.delivery.Utils;
import com.zalritra.lang.OPLanguageHandler;
import com.zalritra.tools.OPDatabaseHandler;
import com.stfalcon.chatkit.messages.MessageHolders;
import com.stfalcon.chatkit.messages.MessageInput;
import com.stfalcon.chatkit.messages.MessagesList;
import com.stfalcon.chatkit.messages.MessagesListAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CustomMediaMessagesActivity extends ChatMessagesActivity
        implements
        MessageInput.InputListener,
        MessageInput.AttachmentsListener,
        MessageHolders.ContentChecker<ChatMessage>,
        DialogInterface.OnClickListener,
        View.OnClickListener {

    /**
     * Custom content type registered in initAdapter for voice messages; hasContentFor decides per
     * message whether it applies.
     */
    private static final byte CONTENT_TYPE_VOICE = 1;

    private ChatDialog chatDialog;
    private MessagesList messagesList;
    private IntentFilter chatIntentServiceFilter = new IntentFilter("com.zalritra.delivery.CHAT_MESSAGE");
    private IntentFilter newChatIntentServiceFilter = new IntentFilter("com.zalritra.delivery.NEW_CHAT_MESSAGE");
    /**
     * One instance handles both filtered actions, and each broadcast carries a status and a group
     * chat log entry.
     */
    private ChatIntentServiceReceiver chatIntentServiceReceiver;
    private Button deleteButton;
    private Button copyButton;
    private ShipmentInfo shipmentInfo;
    /**
     * Assigned only when openGroupChat resolves in onStart; a send before then hits a null room
     * and ends in sendMessage's catch.
     */
    private ChatRoom chatRoom;
    private LitteraHud litteraHud;

    /**
     * When reverseAnim is false the fromList extra is added, and onCreate and onBackPressed then
     * pick the back icon and the slide-right exit instead of the close icon and the top exit.
     */
    public static void open(Context context, ChatDialog chatDialog, boolean reverseAnim) {
        Intent intent = new Intent(context, CustomMediaMessagesActivity.class);
        intent.putExtra("extra_chat_dialog", chatDialog);

        if (!reverseAnim) {
            intent.putExtra("fromList", "1");
        }

        context.startActivity(intent);
    }

    /**
     * Opens by shipment alone; onCreate builds the dialog from the shipment because no dialog
     * extra is present.
     */
    public static void open(Context context, ShipmentInfo shipmentInfo) {
        Intent intent = new Intent(context, CustomMediaMessagesActivity.class);
        intent.putExtra("shipment_info", shipmentInfo);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_media_messages);

        if (getIntent().hasExtra("extra_chat_dialog")) {
            chatDialog = getIntent().getParcelableExtra("extra_chat_dialog");
        }

        if (getIntent().hasExtra("shipment_info")) {
            shipmentInfo = getIntent().getParcelableExtra("shipment_info");
        }

        Typeface fonts = Typeface.createFromAsset(getAssets(), "HurmeGeometricSans-Bold.ttf");

        // A shipment without a dialog gets a one-member dialog whose id is the shipment id, with
        // unread count 0 and no last message.
        if (chatDialog == null && shipmentInfo != null) {
            ChatUser chatUser = new ChatUser(shipmentInfo.getId(), shipmentInfo.getShipmentNumber(), "http://i.imgur.com/pv1tBmT.png", true);
            ArrayList chatUsers = new ArrayList();
            chatUsers.add(chatUser);

            // Single quotes are doubled so the number can sit inside the SQL string literal, e.g.
            // AB'1 becomes AB''1.
            String escapedShipmentNumber = String.valueOf(shipmentInfo.getShipmentNumber()).replace("'", "''");
            List<ShipmentInfo> listShipmentInfo = OPDatabaseHandler.getInstance(getApplicationContext()).getShipment(" AND shipmentNumber = '" + escapedShipmentNumber + "'");
            // The leg number is the position of this shipment among those sharing its shipment number
            int legStart = 1;
            // If no row matches this id, legStart stays 1; if number X12 is shared by three rows
            // and this shipment is the third, the title becomes "X12 (LEG 3)".
            for (int i = 0; i < listShipmentInfo.size(); i++) {
                if (listShipmentInfo.get(i).getId().equals(shipmentInfo.getId())) {
                    legStart = Integer.valueOf(i+1);
                }
            }
            String legMsg = String.format("%s (LEG %s)",
                    shipmentInfo.getShipmentNumber(), legStart);
            chatDialog = new ChatDialog(shipmentInfo.getId(), legMsg, "http://i.imgur.com/pv1tBmT.png", chatUsers, null, 0);
        }

        if (chatDialog != null) {
            // Opening the chat marks it read and persists that, so the list screen shows zero
            // unread once it rebuilds.
            chatDialog.setUnreadCount(0);
            chatDialog.updateSelf(getApplicationContext());

            System.out.println("IKT-chatDialog: " + chatDialog.toString());
        }

        TextView labelText = (TextView) findViewById(R.id.chat_title_label);
        labelText.setText(chatDialog != null ? chatDialog.getDialogName() : "Chat");
        labelText.setTypeface(fonts);

        Button backBtn = (Button) findViewById(R.id.back_btn);
        backBtn.setOnClickListener(this);

        if(getIntent().hasExtra("fromList")) {
            backBtn.setBackgroundResource(R.drawable.ic_action_back);
        } else {
            backBtn.setBackgroundResource(R.drawable.button_close_b);
        }


        messagesList = (MessagesList) findViewById(R.id.messagesList);
        // Must follow the lookup of messagesList, because initAdapter attaches the adapter to it.
        initAdapter();

        MessageInput input = (MessageInput) findViewById(R.id.input);
        input.getInputEditText().setHint(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("type_a_message_label"));
        input.setInputListener(this);
        input.setAttachmentsListener(this);

        chatIntentServiceReceiver = new ChatIntentServiceReceiver();
        // Not exported, so only this app's broadcasts arrive; the one unregisterReceiver call in
        // onDestroy removes both registrations of this receiver.
        ContextCompat.registerReceiver(this, chatIntentServiceReceiver, chatIntentServiceFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, chatIntentServiceReceiver, newChatIntentServiceFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        deleteButton = (Button) findViewById(R.id.delete_btn);
        copyButton = (Button) findViewById(R.id.copy_btn);

        // Copy is revealed later by onSelectionChanged; delete is not made visible anywhere in
        // this class.
        deleteButton.setVisibility(View.GONE);
        copyButton.setVisibility(View.GONE);

        copyButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);

        litteraHud = (LitteraHud) findViewById(R.id.littera_hud);
        litteraHud.setVisibility(View.GONE);
        litteraHud.setMode(LitteraHud.Mode.PROGRESS_DIALOG);
        litteraHud.setStatus(OPLanguageHandler.getStringValue(R.string.button_loading));

        // Keeps the HUD up and the input hidden until the room join in onStart calls
        // loadGroupChat(false).
        loadGroupChat(true);
    }

    /**
     * true shows the HUD, disables the list and hides the input; false reverses all three.
     */
    private void loadGroupChat(boolean loading) {
        litteraHud.setVisibility(loading ? View.VISIBLE : View.GONE);
        messagesList.setEnabled(!loading);
        findViewById(R.id.input).setVisibility(loading ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();

        Utils.recordScreenViewForFirebaseAnalytics(this, "Chat Message", getClass().getSimpleName());
    }

    @Override
    protected void onStart() {
        super.onStart();

        // For a shipment-opened chat both ids are the same, since the built dialog takes the
        // shipment id.
        final String roomId = shipmentInfo != null ? shipmentInfo.getId() : chatDialog.getId();
        // onStart runs each time the screen comes back to the foreground, so the room is joined
        // again and the log reloaded each time.
        XmppChatUtil.openGroupChat(roomId).then(chatRoom -> {
            XmppChatUtil.closeChatRoomDialog();

            this.chatRoom = chatRoom;
            this.chatRoom.setChatOpen(true);

            List<XMPPGroupChatLog> logs = XMPPGroupChatLog.getLogs(roomId);
            // Non-empty logs replace the adapter content outright, so a repeated onStart doesn't
            // duplicate messages; with no logs the adapter keeps what it had.
            if (!logs.isEmpty()) {
                messagesAdapter.clear();
                List<ChatMessage> chatMessageList = new ArrayList<>();
                for (int i = 0; i < logs.size(); i++) {
                    XMPPGroupChatLog logItem = logs.get(i);
                    ChatMessage chatMessage = createChatMessage(logItem);
                    chatMessageList.add(chatMessage);
                }

                messagesAdapter.addToEnd(chatMessageList, true);
                messagesAdapter.notifyDataSetChanged();
            }

            // Sends an empty body through the now-joined room, then leaves the loading state.
            onSubmit("");
            loadGroupChat(false);
        });
    }

    @Override
    protected void onDestroy() {
        if (chatIntentServiceReceiver != null) {
            // Runs only when the receiver was created, which onCreate always does before the first
            // onStart.
            XmppChatUtil.closeChatRoomDialog();
            unregisterReceiver(chatIntentServiceReceiver);
        }

        super.onDestroy();
    }

    @Override
    public boolean onSubmit(CharSequence input) {
        return sendMessage(input.toString());
    }

    /**
     * Any exception, including a null chatRoom before the join completes, is logged and toasted,
     * and the method returns false; the message is not added to the adapter here.
     */
    private boolean sendMessage(String msgBody) {
        boolean isSuccess = true;
        try {
            chatRoom.getRoom().sendMessage(msgBody);

        } catch (Exception e) {
            Log.e("XMPP-CHAT", e.getMessage(), e);
            String errorMsg = OPLanguageHandler.getStringValue(R.string.unable_to_send_chat_message);
            Toast.makeText(MainApplication.getContext(), errorMsg, Toast.LENGTH_SHORT).show();
            Log.e("XMPP-ERROR", e.getMessage(), e);

            isSuccess = false;
        }

        return isSuccess;
    }

    @Override
    public void onAddAttachments() {
        ArrayList templateMessages = MessagesFixtures.getTemplateMessages(this.getApplicationContext());
        CharSequence[] items = new CharSequence[templateMessages.size()];
        // The array is sized to the template list, so toArray fills it in place and the item order
        // matches the template indexes.
        items = (CharSequence[]) templateMessages.toArray(items);

        new AlertDialog.Builder(this)
                .setItems(items, this).show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is the index of the tapped item in the list built by onAddAttachments, so the
        // template at that same index is sent.
        sendMessage(MessagesFixtures.getTemplateTextMessage(this.getApplicationContext(), which).getText());
    }

    @Override
    public boolean hasContentFor(ChatMessage message, byte type) {
        // Returns false for every type, voice included, so no message is marked as having voice
        // content.
        switch (type) {
            case CONTENT_TYPE_VOICE:
                return false;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // close press animation
        if(getIntent().hasExtra("fromList")) {
            this.finish();
            overridePendingTransition(com.tortatia.paptoslic.R.anim.push_right_in, com.tortatia.paptoslic.R.anim.push_right_out);
        } else {
            this.finish();
            overridePendingTransition(R.anim.normal, R.anim.topin);
        }
        // Sent after finishing so the dialog list rebuilds; it carries no dialog, so no unread
        // count is raised there.
        sendBroadcast(new Intent("com.zalritra.delivery.CHAT_MESSAGE_UPDATE"));
    }

    @Override
    public void onLoadMore(int page, int totalItemsCount) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_btn:
                onBackPressed();
                break;
            case R.id.copy_btn:
                messagesAdapter.copySelectedMessagesText(this, getMessageStringFormatter(), true);
                AppUtils.showToast(this, "ChatMessage copied!", true);
                break;
        }
    }


    @Override
    public void onSelectionChanged(int count) {
        // Stored in the inherited selectionCount; copy is shown for one or more selected messages
        // and hidden at zero.
        this.selectionCount = count;
        if (count > 0) {
            copyButton.setVisibility(View.VISIBLE);
        } else {
            copyButton.setVisibility(View.GONE);
        }
    }

    private void initAdapter() {
        // Maps the voice type to the incoming and outgoing holder classes and layouts, with this
        // activity as the content checker.
        MessageHolders holdersConfig = new MessageHolders()
                .registerContentType(
                        CONTENT_TYPE_VOICE,
                        IncomingVoiceMessageViewHolder.class,
                        R.layout.item_custom_incoming_voice_message,
                        OutcomingVoiceMessageViewHolder.class,
                        R.layout.item_custom_outcoming_voice_message,
                        this);

        CustomImageLoader customImageLoader = new CustomImageLoader(getApplicationContext(), R.drawable.ic_chat_user);


        // The current user's id is the adapter's sender id, which is how it separates own messages
        // from others'.
        messagesAdapter = new MessagesListAdapter<>(OPUserInfo.getUserId(getApplicationContext()), holdersConfig, customImageLoader);
        messagesAdapter.enableSelectionMode(this);
        messagesAdapter.setLoadMoreListener(this);

        messagesList.setAdapter(messagesAdapter);
    }

    private ChatMessage createChatMessage(XMPPGroupChatLog xmppGroupChatLog) {
        ChatUser chatUser = null;
        ChatMessage chatMessage = null;

        // Owner entries are built through the fixtures as the user's own message; others get a
        // ChatUser made from sender and recipient, with no avatar and not online.
        if (xmppGroupChatLog.owner) {
            chatMessage = MessagesFixtures.getTextMessage(getApplicationContext(), xmppGroupChatLog.stanza_id, xmppGroupChatLog.body);
        } else {
            chatUser = new ChatUser(xmppGroupChatLog.sender, xmppGroupChatLog.recipient, null, false);
            chatMessage = new ChatMessage(xmppGroupChatLog.stanza_id, chatUser, xmppGroupChatLog.body);
        }

        // -1 marks a missing send time, and then the message keeps the creation time its
        // constructor gave it.
        if (xmppGroupChatLog.date_sent != -1) {
            chatMessage.setCreatedAt(new Date(xmppGroupChatLog.date_sent));
        }

        return chatMessage;
    }

    private void onIntentServiceBroadcastReceived(int status, XMPPGroupChatLog xmppGroupChatLog) {
        // Locks on the activity so concurrent broadcasts change the adapter one at a time.
        synchronized (this) {
            ChatMessage message = createChatMessage(xmppGroupChatLog);
            // Status 0, also the default when the extra is absent, prepends a new message; any
            // other status replaces the message holding the same stanza id.
            if (status == 0) { // in case of receiver message
                messagesAdapter.addToStart(message, true);
            } else {
                messagesAdapter.update(xmppGroupChatLog.stanza_id, message);
            }
        }
    }

    public class ChatIntentServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                int status = intent.getIntExtra("status", 0);
                XMPPGroupChatLog xmppGroupChatLog = intent.getParcelableExtra("log");
                onIntentServiceBroadcastReceived(status, xmppGroupChatLog);
            }
        }
    }
}
