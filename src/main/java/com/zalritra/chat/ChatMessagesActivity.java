/*
 * Base for chat screens: it holds the message list adapter and a selection counter for subclasses,
 * and supplies the formatter that turns a message into copyable text; the selection and load-more
 * callbacks are left to subclasses.
 */
package com.zalritra.chat;

import androidx.appcompat.app.AppCompatActivity;

import com.zalritra.chat.model.ChatMessage;
import com.stfalcon.chatkit.messages.MessagesListAdapter;

import java.text.SimpleDateFormat;
import java.util.Locale;

public abstract class ChatMessagesActivity extends AppCompatActivity
        implements
        MessagesListAdapter.SelectionListener,
        MessagesListAdapter.OnLoadMoreListener {

    protected MessagesListAdapter<ChatMessage> messagesAdapter;
    protected int selectionCount;

    // How a selected message is copied: "sender: text (date)"
    protected MessagesListAdapter.Formatter<ChatMessage> getMessageStringFormatter() {
        return new MessagesListAdapter.Formatter<ChatMessage>() {
            @Override
            public String format(ChatMessage message) {
                // The pattern gives text like "Mar 5, Tue at 3:07 PM" in the device locale, so a
                // full line reads "Driver: Hi (Mar 5, Tue at 3:07 PM)"; a new formatter object is
                // built for each message.
                String createdAt = new SimpleDateFormat("MMM d, EEE 'at' h:mm a", Locale.getDefault())
                        .format(message.getCreatedAt());

                String text = message.getText();
                if (text == null) {
                    text = "[attachment]";
                }

                return String.format(Locale.getDefault(), "%s: %s (%s)",
                        message.getUser().getName(), text, createdAt);
            }
        };
    }
}
