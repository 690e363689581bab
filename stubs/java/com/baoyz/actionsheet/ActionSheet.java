// Stand-in for ActionSheet (com.baoyz.actionsheet), which no registry serves here: only the Fragment type and its listener interface, which the app implements but never shows.
package com.baoyz.actionsheet;

import androidx.fragment.app.Fragment;

/**
 * The library's ActionSheet adds createBuilder, show and dismiss. This stub has none of them and
 * draws nothing.
 */
public class ActionSheet extends Fragment {

    public interface ActionSheetListener {

        void onDismiss(ActionSheet actionSheet, boolean isCancel);

        void onOtherButtonClick(ActionSheet actionSheet, int index);
    }
}
