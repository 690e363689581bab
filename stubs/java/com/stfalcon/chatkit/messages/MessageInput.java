// Stand-in for ChatKit (com.stfalcon.chatkit), which no registry serves here: a text field between an attachment button and a send button, built in code.
package com.stfalcon.chatkit.messages;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * One row of attachment button, stretching text field and send button; send passes the text to
 * InputListener and clears the field on true. Unlike ChatKit, the attachment button always shows
 * and unset listeners are called without a null check.
 */
public class MessageInput extends LinearLayout {

    private final EditText inputEditText;
    private InputListener inputListener;
    private AttachmentsListener attachmentsListener;

    public MessageInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        Button attachmentButton = new Button(context);
        attachmentButton.setText("+");
        attachmentButton.setContentDescription("Attach");
        attachmentButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                attachmentsListener.onAddAttachments();
            }
        });

        inputEditText = new EditText(context);

        Button sendButton = new Button(context);
        sendButton.setText("Send");
        sendButton.setContentDescription("Send");
        sendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (inputListener.onSubmit(inputEditText.getText().toString())) {
                    inputEditText.setText("");
                }
            }
        });

        addView(attachmentButton);
        addView(inputEditText, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        addView(sendButton);
    }

    public EditText getInputEditText() {
        return inputEditText;
    }

    public void setInputListener(InputListener inputListener) {
        this.inputListener = inputListener;
    }

    public void setAttachmentsListener(AttachmentsListener attachmentsListener) {
        this.attachmentsListener = attachmentsListener;
    }

    public interface InputListener {
        /** Returns true when the text was accepted, which clears the field. */
        boolean onSubmit(CharSequence input);
    }

    public interface AttachmentsListener {
        void onAddAttachments();
    }
}
