package com.zalritra.tools;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Button of the layouts that carries an icon glyph; without an icon font its text is shown in the app's bold font.
 */
public class ButtonAwesome extends Button {

    public ButtonAwesome(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "HurmeGeometricSans-Bold.ttf"));
    }
}
