package com.zalritra.delivery;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The row of filter tabs above the list that opens the {@link FilterPopupWindowTop}.
 */
public class TabTopViewSeven extends LinearLayout {

    public TabTopViewSeven(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Puts every tab back to unselected, once the filter popup is closed.
     */
    public void reset() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(false);
        }
    }
}
