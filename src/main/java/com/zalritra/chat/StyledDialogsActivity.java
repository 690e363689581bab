/*
 * Chat dialog list screen that reads dialogs page by page from local storage through
 * DialogsFixtures. When a local page comes back short, the next server page is fetched, each
 * dialog is stored, and the same local page is read again and appended. Scrolling to the end
 * advances currentPage, while apiPage counts server pages separately. A receiver for chat-update
 * and new-message broadcasts rebuilds the list up to currentPage and raises the unread count of
 * the dialog a broadcast names. Tapping a dialog, or picking a shipment through the floating
 * button, opens the message screen.
 */
package com.zalritra.chat;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.zalritra.bean.ShipmentInfo;
import com.zalritra.chat.fixtures.DialogsFixtures;
import com.zalritra.chat.model.ChatDialog;
import com.zalritra.chat.utils.ChatDialogJsonParser;
import com.zalritra.chat.utils.CustomImageLoader;
import com.zalritra.chat.utils.OPNetworkHandler;
import com.zalritra.delivery.R;
import com.zalritra.delivery.Utils;
import com.zalritra.epod.ReasonCodeDialogActivity;
import com.zalritra.helper.OPEndlessRecyclerViewScrollListener;
import com.zalritra.lang.OPLanguageHandler;
import com.stfalcon.chatkit.dialogs.DialogsList;
import com.stfalcon.chatkit.dialogs.DialogsListAdapter;
import com.stfalcon.chatkit.utils.DateFormatter;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StyledDialogsActivity extends ChatDialogsActivity
        implements DateFormatter.Formatter, View.OnClickListener {

    private DialogsList dialogsList;
    private ChatMessageUpdateReceiver chatMessageUpdateReceiver;
    private IntentFilter newChatIntentServiceFilter = new IntentFilter("com.zalritra.delivery.NEW_CHAT_MESSAGE");
    private IntentFilter chatMessageUpdateIntentFilter = new IntentFilter("com.zalritra.delivery.CHAT_MESSAGE_UPDATE");
    /**
     * Highest local page shown so far; onChatMessageUpdated reloads every page from 1 up to this
     * one.
     */
    private int currentPage = 1;
    /**
     * Last server page requested; it starts at 1 and moves independently of currentPage.
     */
    private int apiPage = 1;

    public static void open(Context context) {
        context.startActivity(new Intent(context, StyledDialogsActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_styled_dialogs);

        Typeface fonts = Typeface.createFromAsset(getAssets(), "HurmeGeometricSans-Bold.ttf");

        TextView labelText = (TextView) findViewById(R.id.title_label);
        labelText.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("chat_title_label"));
        labelText.setTypeface(fonts);

        Button backBtn = (Button) findViewById(R.id.back_btn);
        backBtn.setOnClickListener(this);

        dialogsList = (DialogsList) findViewById(R.id.dialogsList);

        initAdapter();

        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        dialogsList.setLayoutManager(layoutManager);

        // The page number the listener reports becomes currentPage before loading.
        dialogsList.addOnScrollListener(new OPEndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // Triggered when more dialogs need to be appended to the bottom of the list
                System.out.println("IKT-ready to load more...");
                currentPage = page;
                loadMoreChatDialog();
            }
        });

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(this);

        this.chatMessageUpdateReceiver = new ChatMessageUpdateReceiver();
        ContextCompat.registerReceiver(this, chatMessageUpdateReceiver, chatMessageUpdateIntentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, chatMessageUpdateReceiver, newChatIntentServiceFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Utils.recordScreenViewForFirebaseAnalytics(this, "Chat Message List", getClass().getSimpleName());
    }

    @Override
    protected void onDestroy() {
        if (chatMessageUpdateReceiver != null) {
            this.unregisterReceiver(chatMessageUpdateReceiver);
        }

        super.onDestroy();
    }

    /**
     * A local page with fewer than 10 entries counts as incomplete: e.g. currentPage 3 returning 4
     * dialogs raises apiPage from 1 to 2 and fetches that page, and nothing is appended until the
     * response is stored. A full page is appended at once.
     */
    private void loadMoreChatDialog() {
        ArrayList<ChatDialog> listChatDialog = DialogsFixtures.getDialogs(getApplicationContext(), currentPage);

        if (listChatDialog.size() < 10) {
            apiPage++;
            getDialogListFromApi(apiPage);
        } else {
            dialogsAdapter.addItems(listChatDialog);
            dialogsAdapter.notifyDataSetChanged();
        }
    }

    private void getDialogListFromApi(int page) {
        // A new handler is made per request, and its listener handles the single response.
        OPNetworkHandler opNetworkHandler = new OPNetworkHandler(this.getApplicationContext());
        opNetworkHandler.setNetworkHandlerListener(new OPNetworkHandler.OPNetworkHandlerListener() {
            @Override
            public void onResponse(String result) {
                if (getApplicationContext() != null) {
                    if (result != null && !result.equals("")) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);

                            // The status is read from a field in the JSON body, not from the
                            // transport response.
                            if (jsonObject.optInt("status") == 200) {
                                JSONArray jsonArray = jsonObject.optJSONArray("chatDialogs");

                                if (jsonArray != null && jsonArray.length() > 0) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject dialogItem = jsonArray.getJSONObject(i);

                                        ChatDialog chatDialog = ChatDialogJsonParser.parseChatDialogJson(dialogItem, false);
                                        // Each dialog is persisted through its last message, so
                                        // the local read that follows includes the fetched
                                        // dialogs.
                                        chatDialog.getLastMessage().storeSelf(getApplicationContext(), chatDialog);
                                    }
                                }

                                // Re-reads currentPage rather than apiPage; on the first load from
                                // initAdapter, currentPage is still 1.
                                ArrayList<ChatDialog> listChatDialog = DialogsFixtures.getDialogs(getApplicationContext(), currentPage);

                                dialogsAdapter.addItems(listChatDialog);
                                dialogsAdapter.notifyDataSetChanged();
                            } else if (jsonObject.optInt("status") == 401) {
                                // 401, 403 and 502 are only logged, and the list is left as it
                                // was.
                                System.out.println("IKT-Update-Message-Fail-Unauthorized");
                            } else if (jsonObject.optInt("status") == 403) {
                                System.out.println("IKT-Update-Message-Fail-Forbidden");
                            } else if (jsonObject.optInt("status") == 502) {
                                System.out.println("IKT-Update-Message-Fail-Bad Gateway");
                            } else {
                                System.out.println("IKT-Update-Message-else-json");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        System.out.println("IKT-Update-Message-else-response");
                    }
                }
            }

            @Override
            public void onFailure(String message) {
            }
        });

        opNetworkHandler.getChatDialogList(page);
    }

    @Override
    public void onDialogClick(ChatDialog chatDialog) {
        // Passing false sets fromList, so the message screen shows a back arrow and exits by
        // sliding right, matching this push-left entry.
        CustomMediaMessagesActivity.open(this, chatDialog, false);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    @Override
    public String format(Date date) {
        // Today shows the time, yesterday a localized word, and earlier dates in this year day and
        // month; older dates also get the year.
        if (DateFormatter.isToday(date)) {
            return DateFormatter.format(date, DateFormatter.Template.TIME);
        } else if (DateFormatter.isYesterday(date)) {
            return OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("yesterday_text");
        } else if (DateFormatter.isCurrentYear(date)) {
            return DateFormatter.format(date, DateFormatter.Template.STRING_DAY_MONTH);
        } else {
            return DateFormatter.format(date, DateFormatter.Template.STRING_DAY_MONTH_YEAR);
        }
    }

    @Override
    public void onBackPressed() {
        // close press animation
        this.finish();
        overridePendingTransition(R.anim.normal, R.anim.topin);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_btn:
                onBackPressed();
                break;
            case R.id.fab:
                Intent intent = new Intent(this, ReasonCodeDialogActivity.class);
                // Restricts the shipment picker to those statuses; the result returns to
                // onActivityResult under request code 122.
                intent.putExtra("whereClause", "AND shipmentStatus IN ('ETD','ETA','DELIVERED')");
                intent.putExtra("callerActivity", getClass().getSimpleName());
                intent.putExtra("reason_code_dialog_type", "reason_code_dialog_type_expense_shipment_num");
                startActivityForResult(intent, 122);

                overridePendingTransition(com.tortatia.paptoslic.R.anim.bottomin, R.anim.normal);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the result code and the shipment_info extra are checked, so any OK result carrying
        // a shipment opens that shipment's chat.
        if (resultCode == Activity.RESULT_OK && data != null) {
            ShipmentInfo shipmentInfo = data.getParcelableExtra("shipment_info");
            if (shipmentInfo != null) {
                CustomMediaMessagesActivity.open(this, shipmentInfo);
                overridePendingTransition(com.tortatia.paptoslic.R.anim.bottomin, R.anim.normal);
            }

        }
    }

    private void initAdapter() {
        CustomImageLoader customImageLoader = new CustomImageLoader(getApplicationContext(), R.drawable.ic_chat_user);

        dialogsAdapter = new DialogsListAdapter<>(customImageLoader);

        ArrayList<ChatDialog> listChatDialog = DialogsFixtures.getDialogs(getApplicationContext(), currentPage);
        // With an empty first local page the list starts empty and fills when the server response
        // is stored and re-read; otherwise the stored page is shown at once.
        if (listChatDialog.size() == 0) {
            getDialogListFromApi(apiPage);
        } else {
            dialogsAdapter.setItems(listChatDialog);
        }

        dialogsAdapter.setOnDialogClickListener(this);
        dialogsAdapter.setOnDialogLongClickListener(this);
        dialogsAdapter.setDatesFormatter(this);

        dialogsList.setAdapter(dialogsAdapter);
    }

    private void onChatMessageUpdated(String receiverAction, ChatDialog chatDialog) {
        // Rebuilds from storage rather than patching, e.g. currentPage 2 reloads pages 1 and 2 and
        // concatenates them.
        dialogsAdapter.clear();

        ArrayList<ChatDialog> listChatDialog = new ArrayList<>();
        for (int page = 1; page <= currentPage; page++) {
            listChatDialog.addAll(DialogsFixtures.getDialogs(getApplicationContext(), page));
        }

        // If storage holds no dialogs, the list stays cleared.
        if (listChatDialog.size() != 0) {
            // The update broadcast sent when the message screen closes carries no dialog, so only
            // a rebuild happens then.
            if (chatDialog != null) {
                for (ChatDialog chatDialogLoop : listChatDialog) {
                    if (chatDialogLoop.getId().equals(chatDialog.getId())) {
                        // Each matching dialog gets one more unread message, and the new count is
                        // persisted before the items are set.
                        chatDialogLoop.setUnreadCount(chatDialogLoop.getUnreadCount() + 1);
                        chatDialogLoop.updateSelf(getApplicationContext());
                    }
                }
            }

            dialogsAdapter.setItems(listChatDialog);
        }

        if (receiverAction.equals("com.zalritra.delivery.NEW_CHAT_MESSAGE")) {
            NotificationManager mNotifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            mNotifyMgr.cancel(114); // clear notification
        }
    }

    public class ChatMessageUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // The action decides in onChatMessageUpdated whether the message notification is
                // cleared.
                String action = intent.getAction();
                ChatDialog chatDialog = intent.getParcelableExtra("extra_chat_dialog");

                onChatMessageUpdated(action, chatDialog);
            }
        }
    }
}
