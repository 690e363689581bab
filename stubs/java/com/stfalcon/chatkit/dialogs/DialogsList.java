// Stand-in for ChatKit (com.stfalcon.chatkit), which no registry serves here: the RecyclerView (usable from XML) that shows a DialogsListAdapter.
package com.stfalcon.chatkit.dialogs;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class DialogsList extends RecyclerView {

    public DialogsList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
