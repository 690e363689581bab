/*
 * Implements chatkit's ImageLoader with Picasso, but loadImage ignores the url and loads the
 * drawable resource given at construction into the view, so every image shows that one avatar.
 */
package com.zalritra.chat.utils;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.stfalcon.chatkit.commons.ImageLoader;

public class CustomImageLoader implements ImageLoader {

    private Context context;
    private int chatAvatarDrawable;

    public CustomImageLoader(Context context, int chatAvatarDrawable) {
        this.context = context;
        this.chatAvatarDrawable = chatAvatarDrawable;
    }

    @Override
    public void loadImage(ImageView imageView, String url) {
        Picasso.with(context).load(chatAvatarDrawable).into(imageView);
    }
}
