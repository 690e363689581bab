package com.zalritra.delivery;

import android.graphics.ImageDecoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;

import java.io.FileDescriptor;
import java.io.FileInputStream;

/**
 * The phone's image decoder for an opened file, as ImageView.setImageURI(file: URI) uses it on SDK 35. Robolectric
 * 4.18.1's ShadowImageDecoder lacks that form, nCreate(FileDescriptor, long, boolean, Source), so the decoder
 * came back null; this one reads the file as the stream that the shadow already decodes.
 */
@Implements(value = ImageDecoder.class, isInAndroidSdk = false)
public class ShadowFileImageDecoder extends ShadowImageDecoder {

    /**
     * Replaces only this native entry. Other decoder sources still go through the inherited
     * shadow.
     */
    @Implementation
    protected static ImageDecoder nCreate(FileDescriptor file, long length, boolean preferAnimation, ImageDecoder.Source source) {
        // The stream reads from where the descriptor stands to the end of the file. The length and
        // preferAnimation play no part.
        return ImageDecoder_nCreateInputStream(new FileInputStream(file), null, source);
    }
}
