/*
 * Supplies list rows inflated from exception_list_item, one row for each ShipmentException in the
 * list it was given. getView reuses recycled rows through a ViewHolder stored as each row's tag.
 * On every call it refreshes the row's label and check box from the item. The holder also records
 * the row's current position and item, and its public accessors let code outside the adapter work
 * out which exception a tapped row stands for.
 */
package com.zalritra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zalritra.bean.ShipmentException;
import com.zalritra.delivery.R;

import java.util.List;

/**
 * Lists the exceptions that can be reported on a shipment, each with a check box showing whether it
 * is checked.
 */
public class ExceptionsAdapter extends BaseAdapter {

    private Context context;
    /**
     * The caller's list itself is kept and returned by getItems. Checked flags changed on its
     * items therefore show up the next time getView binds those rows.
     */
    private List<ShipmentException> items;

    public ExceptionsAdapter(Context context, List<ShipmentException> items) {
        this.context = context;
        this.items = items;
    }

    public List<ShipmentException> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so an item's id changes if the list is reordered or an
        // earlier item is removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no recycled row to reuse. The findViewById lookups are
        // done once here and kept in the holder for every later reuse of this row.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.exception_list_item, parent, false);
            holder = new ViewHolder();
            holder.descriptionLabel = (TextView) convertView.findViewById(R.id.exception_description_label);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.exception_check_box);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ShipmentException shipmentException = items.get(position);
        holder.position = position;
        holder.shipmentException = shipmentException;
        holder.descriptionLabel.setText(shipmentException.getDescription());
        // Set on every call because a recycled row still shows the check state of the item it last
        // displayed. Skipping this would carry ticks over to the wrong exceptions.
        holder.checkBox.setChecked(shipmentException.isChecked());
        return convertView;
    }

    public static class ViewHolder {
        private int position;
        private ShipmentException shipmentException;
        private TextView descriptionLabel;
        private CheckBox checkBox;

        /**
         * Lets a listener check that a row still shows the position it expects, since the holder's
         * position is overwritten whenever its row is reused.
         */
        public boolean isPosition(int position) {
            return this.position == position;
        }

        public ShipmentException getShipmentException() {
            return shipmentException;
        }

        public CheckBox getCheckBox() {
            return checkBox;
        }
    }
}
