/*
 * Wraps one file path as a one-photo list and lets the inherited viewer show it.
 */
package com.zalritra.delivery;

import android.os.Bundle;

import com.zalritra.bean.DeliveryPicInfo;
import com.zalritra.bean.OPePodPhotoWrapper;
import com.zalritra.image.OPImageViewerActivity;

import java.io.File;
import java.util.Collections;

/**
 * Shows one photo file (extra "filePath") in the ePOD image viewer.
 */
public class DisplayImageActivity extends OPImageViewerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String filePath = getIntent().getStringExtra("filePath");
        // The id is the file name with ".jpg" removed, so "abc.jpg" gives "abc"; the filePath
        // extra must be present.
        String fileId = new File(filePath).getName().replace(".jpg", "");
        // Added before super.onCreate so the extra is already in the intent when the viewer's
        // onCreate runs.
        getIntent().putExtra("extra_shipment_photo",
                new OPePodPhotoWrapper(Collections.singletonList(new DeliveryPicInfo(fileId, filePath))));
        super.onCreate(savedInstanceState);
    }
}
