/*
 * Adapts a list of ViewbyItem to rows that show each item's show text, and tracks one selected
 * position and its text. Each row's TextView carries its position as a tag. One shared click
 * listener reads that tag back, updates the selection, redraws the list and then informs the
 * listener set through setOnItemClickListener.
 */
package com.zalritra.delivery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ViewbyAdapter extends BaseAdapter {

    private List<ViewbyItem> m_data;
    private Context m_act;
    private int selectedPos = -1;
    private String selectedText = "";
    private View.OnClickListener onClickListener;
    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view , int Position);
    }

    /**
     * Ignores positions at or beyond the list size; otherwise copies the item's text and redraws
     * the list.
     */
    public void setSelectedPosition(int pos){
        if(m_data!=null && pos<m_data.size()){
            selectedPos = pos;
            selectedText = m_data.get(pos).show;
            notifyDataSetChanged();
        }
    }

    /**
     * Stores the position even when it is out of range, updates the text only for a valid one, and
     * does not redraw.
     */
    public void setSelectedPositionNoNotify(int pos){
        selectedPos = pos;
        if(m_data!=null && pos<m_data.size()) {
            selectedText = m_data.get(pos).show;
        }
    }

    /**
     * Keeps the given list itself, so later changes to it appear on the next redraw.
     */
    public void setData(List<ViewbyItem> data){
        m_data = data;
        notifyDataSetChanged();
    }

    public ViewbyAdapter(Context context){
        m_data = new ArrayList<ViewbyItem>();
        m_act = context;
        init();
    }

    private void init() {
        // Created once and shared by every row; setSelectedPosition runs before the outside
        // callback, so that callback already sees the new selection.
        onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPos = (int) v.getTag();
                setSelectedPosition(selectedPos);
                if(mOnItemClickListener!=null) {
                    mOnItemClickListener.onItemClick(v, selectedPos);
                }
            }
        };
    }
    @Override
    public int getCount() {
        return m_data.size();
    }

    @Override
    public Object getItem(int position) {
        return m_data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they change whenever setData replaces the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Rows are recycled: a view is inflated only when none is offered, and the ViewHolder kept
        // in its tag avoids repeating findViewById on reuse.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(m_act).inflate(
                    R.layout.popupwindow_left_item_layout, null);
            holder.textView01 = (TextView) convertView
                    .findViewById(R.id.textView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
            String showText = m_data.get(position).show;

            // Set on every bind, because a recycled view still carries the position of the row it
            // showed before, and the click listener casts this tag back to int.
            holder.textView01.setTag(position);

            if(position==0) {
                holder.textView01.setText(showText);
            } else {
                holder.textView01.setText(showText);
            }
            holder.textView01.setOnClickListener(onClickListener);
        return convertView;
    }

    class ViewHolder {

        TextView textView01;
        View red;

    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

}
