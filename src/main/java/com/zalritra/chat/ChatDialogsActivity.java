/*
 * Abstract base for chat dialog list screens. It takes dialog click and long-click callbacks and
 * leaves the click to subclasses. A long click shows the dialog name in a toast. onCreate fills
 * the shared imageLoader with a Picasso-backed loader.
 */
package com.zalritra.chat;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.zalritra.chat.model.ChatDialog;
import com.zalritra.chat.utils.AppUtils;
import com.squareup.picasso.Picasso;
import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.dialogs.DialogsListAdapter;

public abstract class ChatDialogsActivity extends AppCompatActivity
        implements
        DialogsListAdapter.OnDialogClickListener<ChatDialog>,
        DialogsListAdapter.OnDialogLongClickListener<ChatDialog> {

    protected ImageLoader imageLoader;
    protected DialogsListAdapter<ChatDialog> dialogsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set only after super.onCreate, so it is ready once a subclass's own call to
        // super.onCreate returns.
        imageLoader = new ImageLoader() {
            @Override
            public void loadImage(ImageView imageView, String url) {
                Picasso.with(ChatDialogsActivity.this).load(url).into(imageView);
            }
        };
    }

    @Override
    public void onDialogLongClick(ChatDialog dialog) {
        AppUtils.showToast(this, dialog.getDialogName(), false);
    }
}
