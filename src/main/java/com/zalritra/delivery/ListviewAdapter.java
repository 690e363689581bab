/*
 * Binds a list of ShipmentInfo to rows that show the shipment number, a status icon, an optional
 * tag marker and a party id. The icon depends on the status string, and for "ETA" it also depends
 * on whether the event date is already past, which compareTime decides against the current time.
 * "ETD" rows show the sender id and all other rows show the customer id. setDatas only swaps the
 * list, so the caller has to call notifyDataSetChanged to redraw.
 */
package com.zalritra.delivery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalritra.bean.ShipmentInfo;
import com.zalritra.tools.TextAwesome;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ListviewAdapter extends BaseAdapter {

    private List<ShipmentInfo> itemList;
    private Context m_act;

	public ListviewAdapter(Context m_act, List<ShipmentInfo> itemList) {
        this.m_act = m_act;
        this.itemList = itemList;
	}

    public void setDatas(List<ShipmentInfo> list){
		this.itemList = list;
	}

	@Override
	public int getCount() {
		// itemList must be non-null here; getItem returns null for a null list, but getCount would
		// throw.
		return itemList.size();
	}

	@Override
	public Object getItem(int position) {
		if (itemList != null) {
			return itemList.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		// A row is inflated only when no recycled view is passed in; otherwise the holder stored
		// in the tag is reused.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(m_act).inflate(
					R.layout.pop_item_layout, null);
            viewHolder.storeName = (TextView) convertView.findViewById(R.id.shipmentlist_item_text);
            viewHolder.iconStatus = (ImageView) convertView.findViewById(R.id.status_icon);
            viewHolder.customer = (TextView) convertView.findViewById(R.id.customer_text);
            viewHolder.tagIcon = (TextAwesome) convertView.findViewById(R.id.shipment_tag_icon);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		ShipmentInfo entity = itemList.get(position);
        viewHolder.storeName.setText(entity.getShipmentNumber());
        if ("ETA".equals(entity.getShipmentStatus())) {
            Date now = new Date();
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String currentDate = formatter.format(now);
            // The "T" separator in the event date is replaced with a space so the string fits the
            // yyyy-MM-dd HH:mm:ss pattern that compareTime parses.
            int result = compareTime(entity.getEventDate().replaceAll("T", " "), currentDate);
            // A negative result means the event time is before now and gets icon_not_delivery;
            // equal or later gets icon_wait.
            if (result < 0) {
                viewHolder.iconStatus.setBackgroundResource(R.drawable.icon_not_delivery);
            } else {
                viewHolder.iconStatus.setBackgroundResource(R.drawable.icon_wait);
            }
        } else if ("ETD".equals(entity.getShipmentStatus())) {
            viewHolder.iconStatus.setBackgroundResource(R.drawable.icon_pickup);
        } else if ("DELIVERED".equals(entity.getShipmentStatus())) {
            viewHolder.iconStatus.setBackgroundResource(R.drawable.icon_deliveried);

        }

        // The tag marker is shown only when the tag is non-null and not empty.
        if (entity.getTag() != null && !entity.getTag().equals("")) {
            viewHolder.tagIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tagIcon.setVisibility(View.GONE);
        }

        // For "ETD" the row names the sender; for every other status it names the customer.
        if ("ETD".equals(entity.getShipmentStatus())) {
            viewHolder.customer.setText(entity.getSenderId());
        } else {
            viewHolder.customer.setText(entity.getCustomerId());
        }

		return convertView;
	}

    /**
     * Caches the row's views so a recycled row skips findViewById.
     */
    static class ViewHolder {
        TextView storeName;
        TextView storeCode;
        ImageView iconStatus;
        TextView customer;
        TextAwesome tagIcon;
    }

    /**
     * Parses both strings with the same pattern and returns the sign of Calendar.compareTo, which
     * is negative when s1 is earlier. A string that fails to parse leaves its Calendar at the time
     * set by Calendar.getInstance(). The printed lines are debug output only.
     */
    public int compareTime(String s1, String s2) {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar c1 = Calendar.getInstance();
        Calendar c2 = Calendar.getInstance();

        try {
            c1.setTime(df.parse(s1));
            c2.setTime(df.parse(s2));
        } catch (ParseException e) {
        }

        int result = c1.compareTo(c2);
        if (result == 0)
            System.out.println("c1==c2");
        else if (result < 0)
            System.out.println("c1<c2");
        else
            System.out.println("c1>c2");

        return result;
    }
}
