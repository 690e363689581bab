/*
 * Feeds a list of strings to a sticky-header list view: rows show the whole string and headers
 * show its first character, both built from the platform's single-line text layout and reused when
 * a view is recycled. Rows whose strings start with the same character get the same header id, so
 * consecutive rows sharing a first letter sit under one header.
 */
package com.zalritra.delivery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * Adapter of the sticky header list: one row per item, under a header of the item's first letter.
 */
public class TestBaseAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    private List<String> m_data;
    private LayoutInflater inflater;

    public TestBaseAdapter(Context context, List<String> data) {
        inflater = LayoutInflater.from(context);
        m_data = data;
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
        // The position doubles as the id, so ids are only stable while the list is not reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView).setText(m_data.get(position));
        return convertView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        String item = m_data.get(position);
        ((TextView) convertView).setText(item.length() > 0 ? item.substring(0, 1) : "");
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        String item = m_data.get(position);
        // The first char widens to a long, e.g. "Apple" gives 65 and "apple" gives 97, so case
        // splits groups; an empty string gets id 0 to match its empty header text.
        return item.length() > 0 ? item.charAt(0) : 0;
    }
}
