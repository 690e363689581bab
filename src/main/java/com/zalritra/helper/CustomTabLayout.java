/*
 * Tab layout that applies a bundled bold font asset to each tab's label. The font is loaded from
 * assets once per instance in init, which all three constructors call. addTab lets the base class
 * create the tab view first, then finds that view by the tab's position and sets the font on its
 * TextView children.
 */
package com.zalritra.helper;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.tabs.TabLayout;

public class CustomTabLayout extends TabLayout {

    private Typeface mTypeface;

    public CustomTabLayout(Context context) {
        super(context);
        init();
    }

    public CustomTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Loaded in the constructors so the font is ready before the first tab is added.
        mTypeface = Typeface.createFromAsset(getContext().getAssets(), "HurmeGeometricSans-Bold.ttf");
    }

    @Override
    public void addTab(@NonNull Tab tab) {
        super.addTab(tab);

        // The child at index 0 holds the tab views. The tab's view is taken at tab.getPosition(),
        // which assumes each tab view sits at the same index as its tab.
        ViewGroup mainView = (ViewGroup) getChildAt(0);
        ViewGroup tabView = (ViewGroup) mainView.getChildAt(tab.getPosition());


        int tabChildCount = tabView.getChildCount();
        for (int i = 0; i < tabChildCount; i++) {
            View tabViewChild = tabView.getChildAt(i);
            // Only direct TextView children are styled; text nested deeper inside the tab view
            // keeps its own font.
            if (tabViewChild instanceof TextView) {
                ((TextView) tabViewChild).setTypeface(mTypeface, Typeface.NORMAL);
            }
        }
    }
}
