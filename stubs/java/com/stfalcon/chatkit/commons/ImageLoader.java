// Stand-in for ChatKit (com.stfalcon.chatkit), which no registry serves here: the callback the adapters use to load avatars and images.
package com.stfalcon.chatkit.commons;

import android.widget.ImageView;

public interface ImageLoader {

    void loadImage(ImageView imageView, String url);
}
