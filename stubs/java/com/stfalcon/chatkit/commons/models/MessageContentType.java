// Stand-in for ChatKit (com.stfalcon.chatkit), which no registry serves here: marks messages with content other than text; the default holders show an Image message's picture.
package com.stfalcon.chatkit.commons.models;

public interface MessageContentType extends IMessage {

    interface Image extends IMessage {

        String getImageUrl();
    }
}
