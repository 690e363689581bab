package com.zalritra.utils;

import android.content.Intent;
import android.net.Uri;

/**
 * Opens the help document of the app for drivers.
 */
public class HelpDocUtil {

    private static final String HELP_DOC_URL = "https://www.zalritra.com/help/driver-app";

    public static Intent createDocIntent() {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(HELP_DOC_URL));
    }
}
