/*
 * Binds an incoming voice message row: the inherited text binding, plus the clip length and the
 * time the message was created.
 */
package com.zalritra.chat.holders;

import android.view.View;
import android.widget.TextView;

import com.zalritra.chat.model.ChatMessage;
import com.zalritra.delivery.R;
import com.stfalcon.chatkit.messages.MessageHolders;
import com.stfalcon.chatkit.utils.DateFormatter;

public class IncomingVoiceMessageViewHolder
        extends MessageHolders.IncomingTextMessageViewHolder<ChatMessage> {

    private TextView tvDuration;
    private TextView tvTime;

    public IncomingVoiceMessageViewHolder(View itemView, Object payload) {
        super(itemView, payload);
        tvDuration = (TextView) itemView.findViewById(R.id.duration);
        tvTime = (TextView) itemView.findViewById(R.id.time);
    }

    @Override
    public void onBind(ChatMessage message) {
        super.onBind(message);
        // The message must carry a Voice; the duration is split into whole minutes and remaining
        // seconds, so 125 shows as "02:05" and 6000 as "100:00".
        int duration = message.getVoice().getDuration();
        tvDuration.setText(String.format("%02d:%02d", duration / 60, duration % 60));
        tvTime.setText(DateFormatter.format(message.getCreatedAt(), DateFormatter.Template.TIME));
    }
}
