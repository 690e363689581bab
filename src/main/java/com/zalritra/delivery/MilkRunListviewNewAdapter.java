/*
 * Adapter for a delivery list that mixes single shipments, milk-run groups of shipments,
 * hide/cancel confirmation rows and load-more rows, with a blank row for anything else. getView
 * looks at the runtime type of each list entry, picks the matching layout and either reuses a
 * recycled view whose tag holds the right holder type or inflates a new one. Status text, icons
 * and date labels come from each shipment's status string and its date and address fields;
 * milk-run headers are built from the group's first shipment. Taps are passed to the two listener
 * interfaces registered through the setters. The hide and cancel buttons change the shared list in
 * place and refresh the adapter, and a slide animation runs on each bound row while animation is
 * enabled.
 */
package com.zalritra.delivery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalritra.bean.HideAndCancelItem;
import com.zalritra.bean.LoadMoreItem;
import com.zalritra.bean.OPSettingInfo;
import com.zalritra.bean.ShipmentInfo;
import com.zalritra.bean.ShipmentInfoMilkRun;
import com.zalritra.lang.OPLanguageHandler;
import com.zalritra.tools.OPDatabaseHandler;
import com.zalritra.tools.TextAwesome;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * No view-type count is declared, so the list may hand any recycled row to any position; getView
 * checks the tag of a recycled view before reusing it as a shipment or milk-run row.
 */
public class MilkRunListviewNewAdapter extends BaseAdapter {
	/**
	 * The caller's own list, not a copy; entries may be ShipmentInfo, ShipmentInfoMilkRun,
	 * HideAndCancelItem, LoadMoreItem or anything else, and the hide and cancel buttons remove or
	 * replace entries in it directly.
	 */
	private List<Object> itemList = null;
	private Context mContext = null;
	private TextView loadMore;
	private ProgressBar progressBar;
	/**
	 * Scratch references overwritten on every bind of their row type and used only within that
	 * getView call; the click listeners capture local finals rather than these fields.
	 */
	private ViewHolder holder = null;
	private ViewHolderMilkrun holderMilkrun = null;
	private MilkRunItemClickListener milkRunItemClickListener;
	private MilkrunLoadMoreClickListener milkrunLoadMoreClickListener;
	private OnTouchListener mTouchListener;
	/**
	 * When false, delivered single-shipment rows get no touch listener even if one has been set.
	 */
	private boolean swipeEnabled = true;
    private boolean animationEnabled = true;
    /**
     * Position of the last animated row; starting at -1 makes the first bound row, position 0,
     * take the upward animation.
     */
    private int lastPosition = -1;

	/**
	 * Stores the list reference as given; getCount later calls size() on it, so a null list works
	 * only until the list is first measured.
	 */
	public MilkRunListviewNewAdapter(Context context, List<Object> itemList) {
		this.mContext = context;
		this.itemList = itemList;
	}

	// Interface for listening to clicked event for this adapter
	public interface MilkRunItemClickListener {
		/**
		 * Fired when a child row inside a milk-run group is tapped; position is the index of the
		 * enclosing group row in the adapter, not the child's index in the group.
		 */
		public void onMilkRunItemClicked(ShipmentInfo shipmentInfoObj, int position);

		/**
		 * Fired from the info icon of a child row inside a milk-run group.
		 */
		public void onMilkRunItemDetailsClicked(ShipmentInfo shipmentInfoObj);

		/**
		 * The object is a ShipmentInfo for single rows and a ShipmentInfoMilkRun for group rows,
		 * so implementations must check its type.
		 */
		public void onDetailActionClicked(Object object, int position);
	}

	public void setMilkRunItemClickListener(MilkRunItemClickListener milkRunItemClickListener) {
		this.milkRunItemClickListener = milkRunItemClickListener;
	}
	
	public interface MilkrunLoadMoreClickListener {
		/**
		 * Receives the LoadMoreItem of the tapped row; by then the row has already shown its
		 * progress bar and changed its label.
		 */
		public void onLoadMoreClicked(LoadMoreItem loadMoreItem);
	}

	public void setMilkrunLoadMoreClickListener(MilkrunLoadMoreClickListener milkrunLoadMoreClickListener) {
		this.milkrunLoadMoreClickListener = milkrunLoadMoreClickListener;
	}
	/**
	 * Attached only to delivered single-shipment rows, and only while swipe is enabled; other rows
	 * have it cleared on bind.
	 */
	public void setTouchListener(OnTouchListener touchListener) {
		this.mTouchListener = touchListener;
	}
	
	public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }
	
	public boolean isAnimationEnabled() {
        return animationEnabled;
    }

    public void setAnimationEnabled(boolean animationEnabled) {
        this.animationEnabled = animationEnabled;
    }

	/**
	 * Replaces the list reference only; nothing here calls notifyDataSetChanged, so the caller has
	 * to refresh the list.
	 */
	public void setDatas(List<Object> shipmentInfoList) {
		this.itemList = shipmentInfoList;
	}

	@Override
	public int getCount() {
		// Calls size() on the list directly, so it needs a non-null list.
		return itemList.size();
	}

	@Override
	public Object getItem(int position) {
		if (itemList != null) {
			// Returns null only when no list is set; an index out of range still throws from the
			// list.
			return itemList.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids move when the hide button removes an entry.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// Every branch below ends with v holding the row to return; an entry of an unknown type
		// falls through to the blank layout.
		Object obj = itemList.get(position);
		if (obj instanceof ShipmentInfo) {
			final ShipmentInfo item = (ShipmentInfo) obj;
			if (convertView == null) {
				holder = new ViewHolder();

				// Inflated without a parent, so layout parameters on the root element of the XML
				// are not applied.
				v = LayoutInflater.from(mContext).inflate(R.layout.op_main_list_content, null);
				holder.shipmentNumLabel = (TextView) v.findViewById(R.id.shipment_number);
                holder.pickupLabel = (TextView) v.findViewById(R.id.pickup_label);
				holder.deliveryLabel = (TextView) v.findViewById(R.id.deliver_label);
				holder.senderIdLabel = (TextView) v.findViewById(R.id.sender_id_label);
				holder.customerIdLabel = (TextView) v.findViewById(R.id.customer_id_label);
				holder.fromLabel = (TextView) v.findViewById(R.id.from_label);
				holder.toLabel = (TextView) v.findViewById(R.id.to_label);
				holder.pickupDateLabel = (TextView) v.findViewById(R.id.pickup_date);
				holder.deliveryDateLabel = (TextView) v.findViewById(R.id.delivery_date);
				holder.fromIcon = (ImageView) v.findViewById(R.id.from_icon);
				holder.transitIcon = (ImageView) v.findViewById(R.id.transit_icon);
				holder.toIcon = (ImageView) v.findViewById(R.id.to_icon);
				holder.startPoint=(TextView)v.findViewById(R.id.start_point);
				holder.endPoint=(TextView)v.findViewById(R.id.end_point);
				holder.iconStatus = (ImageView) v.findViewById(R.id.status_icon);
				holder.notViewedIcon=(ImageView)v.findViewById(R.id.not_viewed_icon);
				holder.detailAction=(TextView)v.findViewById(R.id.details_action_label);
				holder.tagIcon = (TextAwesome) v.findViewById(R.id.shipment_tag_icon);

				v.setTag(holder);
			} else {
				// A recycled view may come from a milk-run, hide/cancel, load-more or blank row;
				// only a ViewHolder tag proves the view has this layout, otherwise a fresh row is
				// inflated.
				Object tag = v.getTag();
				if(tag instanceof ViewHolder){
					holder = (ViewHolder) v.getTag();
				}else{
					holder = new ViewHolder();
					v = LayoutInflater.from(mContext).inflate(R.layout.op_main_list_content, null);
					holder.shipmentNumLabel = (TextView) v.findViewById(R.id.shipment_number);
					holder.pickupLabel = (TextView) v.findViewById(R.id.pickup_label);
					holder.deliveryLabel = (TextView) v.findViewById(R.id.deliver_label);
					holder.senderIdLabel = (TextView) v.findViewById(R.id.sender_id_label);
					holder.customerIdLabel = (TextView) v.findViewById(R.id.customer_id_label);
					holder.fromLabel = (TextView) v.findViewById(R.id.from_label);
					holder.toLabel = (TextView) v.findViewById(R.id.to_label);
					holder.pickupDateLabel = (TextView) v.findViewById(R.id.pickup_date);
					holder.deliveryDateLabel = (TextView) v.findViewById(R.id.delivery_date);
					holder.fromIcon = (ImageView) v.findViewById(R.id.from_icon);
					holder.transitIcon = (ImageView) v.findViewById(R.id.transit_icon);
					holder.toIcon = (ImageView) v.findViewById(R.id.to_icon);
					holder.startPoint=(TextView)v.findViewById(R.id.start_point);
					holder.endPoint=(TextView)v.findViewById(R.id.end_point);
					holder.iconStatus = (ImageView) v.findViewById(R.id.status_icon);
					holder.notViewedIcon=(ImageView)v.findViewById(R.id.not_viewed_icon);
					holder.detailAction=(TextView)v.findViewById(R.id.details_action_label);
					holder.tagIcon = (TextAwesome) v.findViewById(R.id.shipment_tag_icon);
					v.setTag(holder);
				}
				
			}

			// Localized labels are set again on every bind, so a language change shows up on the
			// next refresh.
			holder.pickupLabel.setText(OPLanguageHandler.getInstance(mContext).getStringValue("pickup_text"));
			holder.deliveryLabel.setText(OPLanguageHandler.getInstance(mContext).getStringValue("deliver_text"));
			holder.shipmentNumLabel.setText(item.getShipmentNumber());

			// For ETA rows the icon depends on the event time: its "T" is turned into a space, so
			// "yyyy-MM-ddTHH:mm:ss" becomes "yyyy-MM-dd HH:mm:ss", and compareTime checks it
			// against the current time in the same pattern.
			if ("ETA".equals(item.getShipmentStatus())) {
				Date date = new Date();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String currentTime = sdf.format(date);
				String updatedEventdate = item.getEventDate() != null ? item.getEventDate().replaceAll("T", " ") : "";
				if (updatedEventdate != null && !updatedEventdate.equals("")) {
					int timediff = compareTime(updatedEventdate, currentTime);
					// Status id 20 takes precedence over the time check and always shows the
					// undelivered icon.
					if (item.getStatusId() == 20) {
						holder.iconStatus.setBackgroundResource(R.drawable.icon_undelivered);
					} else {
						// A negative result means the event time is already past, giving the
						// not-delivered icon; now or later gives the waiting icon.
						if (timediff < 0) {
							holder.iconStatus.setBackgroundResource(R.drawable.icon_not_delivery);
						} else {
							holder.iconStatus.setBackgroundResource(R.drawable.icon_wait);

						}
					}
				} else {
					// With no event date there is nothing to compare, so only status id 20 decides
					// between undelivered and not-delivered.
					if (item.getStatusId() == 20) {
						holder.iconStatus.setBackgroundResource(R.drawable.icon_undelivered);
					} else {
						holder.iconStatus.setBackgroundResource(R.drawable.icon_not_delivery);
					}
				}
				// Every status branch sets all five route views, because a recycled row may still
				// show the visibility of an earlier status; other status strings leave the row as
				// it was.
				holder.fromIcon.setVisibility(View.GONE);
				holder.startPoint.setVisibility(View.VISIBLE);
				holder.transitIcon.setVisibility(View.VISIBLE);
				holder.toIcon.setVisibility(View.GONE);
				holder.endPoint.setVisibility(View.VISIBLE);
				holder.detailAction.setText(OPLanguageHandler.getInstance(mContext).getStringValue("view_details_button"));
			} else if ("ETD".equals(item.getShipmentStatus())) {
				holder.iconStatus.setBackgroundResource(R.drawable.icon_pickup);
				holder.fromIcon.setVisibility(View.VISIBLE);
				holder.startPoint.setVisibility(View.GONE);
				holder.transitIcon.setVisibility(View.GONE);
				holder.toIcon.setVisibility(View.GONE);
				holder.endPoint.setVisibility(View.VISIBLE);
				holder.detailAction.setText(OPLanguageHandler.getInstance(mContext).getStringValue("view_details_button"));
			} else if ("DELIVERED".equals(item.getShipmentStatus())) {
				holder.iconStatus.setBackgroundResource(R.drawable.icon_deliveried);
				holder.fromIcon.setVisibility(View.GONE);
				holder.startPoint.setVisibility(View.VISIBLE);
				holder.transitIcon.setVisibility(View.GONE);
				holder.toIcon.setVisibility(View.VISIBLE);
				holder.endPoint.setVisibility(View.GONE);
				holder.detailAction.setText(OPLanguageHandler.getInstance(mContext).getStringValue("view_details_button"));
			}

			
			// The listener captures this row's item and position, so it is set again on every bind
			// to replace the one left by an earlier row.
			holder.detailAction.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (milkRunItemClickListener != null) {
						milkRunItemClickListener.onDetailActionClicked(item, position);
					}
				}
			});

			// The pickup date prefers the ETD date and falls back to the pickup date; only the
			// part before "T" is shown, so "yyyy-MM-ddT08:00:00" gives "yyyy-MM-dd", and a value
			// that starts with "T" shows "N/A".
			if (item.getEtdDate() != null && !item.getEtdDate().equals("")) {
				String[] etdDate = item.getEtdDate().split("T");
				if(!etdDate[0].equals(""))
					holder.pickupDateLabel.setText(Utils.getHumanReadableDateFormat(etdDate[0], mContext));
				else
					holder.pickupDateLabel.setText("N/A");
			} else if(item.getPickupDate() != null && !item.getPickupDate().equals("")){
				String[] pickupDate = item.getPickupDate().split("T");
				if(!pickupDate[0].equals(""))
					holder.pickupDateLabel.setText(Utils.getHumanReadableDateFormat(pickupDate[0], mContext));
				else
					holder.pickupDateLabel.setText("N/A");
			} else {
				holder.pickupDateLabel.setText("N/A");
			}

			// The delivery date prefers the event date and falls back to the delivery date, using
			// the same split on "T" and the same "N/A" rule.
			if(item.getEventDate() != null && !item.getEventDate().equals("")){
				String [] DelDate = item.getEventDate().split("T");
				if(!DelDate[0].equals(""))
					holder.deliveryDateLabel.setText(Utils.getHumanReadableDateFormat(DelDate[0], mContext));
				else
					holder.deliveryDateLabel.setText("N/A");
			} else if(item.getDeliveryDate() != null && !item.getDeliveryDate().equals("")){
				String [] dateFromString = item.getDeliveryDate().split("T");
				if(!dateFromString[0].equals(""))
					holder.deliveryDateLabel.setText(Utils.getHumanReadableDateFormat(dateFromString[0], mContext));
				else
					holder.deliveryDateLabel.setText("N/A");
			} else {
				holder.deliveryDateLabel.setText("N/A");
			}

			// Both addresses are JSON strings; optString returns an empty string when the key
			// "cityLocality" is absent, so an empty or missing address leaves the city empty.
			String senderAddrCity="";
			String customerAddrCity="";
			try {
				if(item.getPickupAddress() != null && !item.getPickupAddress().equals("")){
					JSONObject spAddrObj = new JSONObject(item.getPickupAddress());
					senderAddrCity = spAddrObj.optString("cityLocality");
				}

				if(item.getDeliveryAddress() != null && !item.getDeliveryAddress().equals("")){
					JSONObject cusAddrObj = new JSONObject(item.getDeliveryAddress());
					customerAddrCity = cusAddrObj.optString("cityLocality");
				}

			} catch (JSONException e) {
				// Both cities share one try block, so a malformed pickup address also stops the
				// delivery address from being parsed and both labels stay at the values they had.
				e.printStackTrace();
			}
			// Cities are split into words on spaces and passed with a limit of 15; sender and
			// customer ids below use a limit of 10.
			holder.senderIdLabel.setText(Utils.getTrimmedWords(15, " ", senderAddrCity.split(" ")));
			holder.customerIdLabel.setText(Utils.getTrimmedWords(15, " ", customerAddrCity.split(" ")));

			// The sender and customer ids are split without a null check, so both must be
			// non-null.
			holder.fromLabel.setText(Utils.getTrimmedWords(10, " ", item.getSenderId().split(" ")));
			holder.toLabel.setText(Utils.getTrimmedWords(10, " ", item.getCustomerId().split(" ")));

			// Both branches set visibility because the view may be recycled from a row with the
			// other state.
			if(item.isViewed()){
				holder.notViewedIcon.setVisibility(View.GONE);
			} else {
				holder.notViewedIcon.setVisibility(View.VISIBLE);
			}

			// The listener is set or cleared on every bind so a recycled row never keeps the swipe
			// handling of a delivered row it used to show.
			if(swipeEnabled && "DELIVERED".equals(item.getShipmentStatus()) && mTouchListener!=null){
				v.setOnTouchListener(mTouchListener);
			} else {
				v.setOnTouchListener(null);
			}

			// isClassic picks between the two tag drawables; the milk-run branch makes the same
			// choice from a string field.
			if (item.isClassic()) {
				holder.tagIcon.setBackgroundResource(R.drawable.classic);
			} else {
				holder.tagIcon.setBackgroundResource(R.drawable.three_click);
			}
		} else if (obj instanceof ShipmentInfoMilkRun) {
			final ShipmentInfoMilkRun milkRunItem = (ShipmentInfoMilkRun) obj;

			// Read on every bind, so toggling date grouping takes effect on the next refresh
			// without rebuilding the adapter.
			final boolean groupedByDate = OPSettingInfo.isGroupedByDate(mContext);

			if (convertView == null) {
				holderMilkrun = new ViewHolderMilkrun();

				v = LayoutInflater.from(mContext).inflate(R.layout.op_main_list_content_milkrun, null);
				holderMilkrun.shipmentNumLabel = (TextView) v.findViewById(R.id.shipment_number);
				holderMilkrun.pickupLabel = (TextView) v.findViewById(R.id.pickup_label);
				holderMilkrun.deliveryLabel = (TextView) v.findViewById(R.id.deliver_label);
				holderMilkrun.senderIdLabel = (TextView) v.findViewById(R.id.sender_id_label);
				holderMilkrun.customerIdLabel = (TextView) v.findViewById(R.id.customer_id_label);
				holderMilkrun.fromLabel = (TextView) v.findViewById(R.id.from_label);
				holderMilkrun.toLabel = (TextView) v.findViewById(R.id.to_label);
				holderMilkrun.pickupDateLabel = (TextView) v.findViewById(R.id.pickup_date);
				holderMilkrun.deliveryDateLabel = (TextView) v.findViewById(R.id.delivery_date);
				holderMilkrun.fromIcon = (ImageView) v.findViewById(R.id.from_icon);
				holderMilkrun.transitIcon = (ImageView) v.findViewById(R.id.transit_icon);
				holderMilkrun.toIcon = (ImageView) v.findViewById(R.id.to_icon);
				holderMilkrun.startPoint=(TextView)v.findViewById(R.id.start_point);
				holderMilkrun.endPoint=(TextView)v.findViewById(R.id.end_point);
				holderMilkrun.numOfShipment = (TextView) v.findViewById(R.id.number_of_shipment_label);
				holderMilkrun.iconStatus = (ImageView) v.findViewById(R.id.status_icon);
				holderMilkrun.milkRunLayout = (LinearLayout) v.findViewById(R.id.milkrun_group);
				holderMilkrun.detailAction=(TextView)v.findViewById(R.id.details_action_label);
				holderMilkrun.tagIcon = (TextAwesome) v.findViewById(R.id.shipment_tag_icon);
				// The group container is tagged with the sender id of the first item bound to this
				// row; this happens only when the row is inflated, not when it is reused.
				holderMilkrun.milkRunLayout.setTag(milkRunItem.getSenderId());
				holderMilkrun.detailSeparator=(LinearLayout) v.findViewById(R.id.separator_button);
				holderMilkrun.detailsLayout=(LinearLayout) v.findViewById(R.id.details_layout);
				v.setTag(holderMilkrun);
			} else {
				// As in the single-shipment branch, only a ViewHolderMilkrun tag shows that the
				// recycled view has the milk-run layout.
				Object tag=v.getTag();
				if(tag instanceof ViewHolderMilkrun){
					holderMilkrun = (ViewHolderMilkrun) v.getTag();
					
				}else{
					holderMilkrun = new ViewHolderMilkrun();
					v = LayoutInflater.from(mContext).inflate(R.layout.op_main_list_content_milkrun, null);
					holderMilkrun.shipmentNumLabel = (TextView) v.findViewById(R.id.shipment_number);
					holderMilkrun.pickupLabel = (TextView) v.findViewById(R.id.pickup_label);

					holderMilkrun.deliveryLabel = (TextView) v.findViewById(R.id.deliver_label);

					holderMilkrun.senderIdLabel = (TextView) v.findViewById(R.id.sender_id_label);
					holderMilkrun.customerIdLabel = (TextView) v.findViewById(R.id.customer_id_label);
					holderMilkrun.fromLabel = (TextView) v.findViewById(R.id.from_label);
					holderMilkrun.toLabel = (TextView) v.findViewById(R.id.to_label);
					holderMilkrun.pickupDateLabel = (TextView) v.findViewById(R.id.pickup_date);
					holderMilkrun.deliveryDateLabel = (TextView) v.findViewById(R.id.delivery_date);
					holderMilkrun.fromIcon = (ImageView) v.findViewById(R.id.from_icon);
					holderMilkrun.transitIcon = (ImageView) v.findViewById(R.id.transit_icon);
					holderMilkrun.toIcon = (ImageView) v.findViewById(R.id.to_icon);
					holderMilkrun.startPoint=(TextView)v.findViewById(R.id.start_point);
					holderMilkrun.endPoint=(TextView)v.findViewById(R.id.end_point);
					holderMilkrun.numOfShipment = (TextView) v.findViewById(R.id.number_of_shipment_label);
					holderMilkrun.iconStatus = (ImageView) v.findViewById(R.id.status_icon);
					holderMilkrun.milkRunLayout = (LinearLayout) v.findViewById(R.id.milkrun_group);
					holderMilkrun.detailAction=(TextView)v.findViewById(R.id.details_action_label);
					holderMilkrun.tagIcon = (TextAwesome) v.findViewById(R.id.shipment_tag_icon);
					holderMilkrun.detailSeparator=(LinearLayout) v.findViewById(R.id.separator_button);
					holderMilkrun.detailsLayout=(LinearLayout) v.findViewById(R.id.details_layout);
					holderMilkrun.milkRunLayout.setTag(milkRunItem.getSenderId());
					v.setTag(holderMilkrun);
				}
				
			}

			// Tapping the status icon only passes the position to a local logging method; no
			// listener is called.
			holderMilkrun.iconStatus.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onMilkrunStatusIconClicked(position);
				}
			});

			// Date-grouped groups that are not pure milk runs hide the details action and its
			// separator; every other group shows them, which also resets a recycled row.
			if(groupedByDate && !milkRunItem.isPureMilkrun()){
				holderMilkrun.detailSeparator.setVisibility(View.GONE);
				holderMilkrun.detailsLayout.setVisibility(View.GONE);
			}else{
				holderMilkrun.detailSeparator.setVisibility(View.VISIBLE);
				holderMilkrun.detailsLayout.setVisibility(View.VISIBLE);
			}
			// The child rows of the previous group are cleared first; without this a recycled row
			// would add its new children after the old ones.
			holderMilkrun.milkRunLayout.removeAllViews();
			List<ShipmentInfo> milkRunShipmentList = milkRunItem.getMilkRunShipmentList();
			// Collects one location per child (sender for ETA, customer for ETD and DELIVERED) so
			// that distinct locations can be counted later; children with any other status add
			// nothing.
			List<String> allLocationItems=new ArrayList<String>();
			
			int index = 0;
			
			// Each child row is inflated anew on every bind; child views are not recycled.
			for (final ShipmentInfo shipmentInfo : milkRunShipmentList) {
				// This local holder hides the field of the same name for the rest of the loop
				// body.
				final ChildHolder holder = new ChildHolder();
				LayoutInflater inflater = LayoutInflater.from(mContext);
				View v1 = inflater.inflate(R.layout.pop_milkrun_child_layout, null);
				holder.vShipmentNumber = (TextView) v1.findViewById(R.id.shipmentlist_item_text);
				holder.vShipmentIcon = (ImageView) v1.findViewById(R.id.status_icon);
				holder.vNotViewedIcon=(ImageView)v1.findViewById(R.id.not_viewed_icon);
				holder.vSeperatorLayout = (LinearLayout) v1.findViewById(R.id.dividerlayout);
				holder.vDetailsIcon=(TextView) v1.findViewById(R.id.shipment_info_icon);
				// The child label reads as "sequence - shipment number", for example sequence 2
				// and number N gives "2 - N".
				String sequenceNumber = String.valueOf(shipmentInfo.getSequenceNum());
				holder.vShipmentNumber.setText(sequenceNumber+" - "+shipmentInfo.getShipmentNumber());
				if ("ETA".equals(shipmentInfo.getShipmentStatus())) {
					Date date = new Date();
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					String currentTime = sdf.format(date);
					// Same ETA icon rules as the single-shipment row, applied to each child.
					String updatedEventdate = shipmentInfo.getEventDate() != null ? shipmentInfo.getEventDate().replaceAll("T", " ") : "";
					if (updatedEventdate != null && !updatedEventdate.equals("")) {
						int timediff = compareTime(updatedEventdate, currentTime);
						if (shipmentInfo.getStatusId() == 20) {
							holder.vShipmentIcon.setBackgroundResource(R.drawable.icon_undelivered);
						} else {
							if (timediff < 0) {
								holder.vShipmentIcon.setBackgroundResource(R.drawable.icon_not_delivery);
							} else {
								holder.vShipmentIcon.setBackgroundResource(R.drawable.icon_wait);
							}
						}
					} else {
						if (shipmentInfo.getStatusId() == 20) {
							holder.vShipmentIcon.setBackgroundResource(R.drawable.icon_undelivered);
						} else {
							holder.vShipmentIcon.setBackgroundResource(R.drawable.icon_not_delivery);
						}
					}
					allLocationItems.add(shipmentInfo.getSenderId());
				} else if ("ETD".equals(shipmentInfo.getShipmentStatus())) {
					holder.vShipmentIcon.setBackgroundResource(R.drawable.icon_pickup);
					allLocationItems.add(shipmentInfo.getCustomerId());
				} else if ("DELIVERED".equals(shipmentInfo.getShipmentStatus())) {
					holder.vShipmentIcon.setBackgroundResource(R.drawable.icon_deliveried);
					allLocationItems.add(shipmentInfo.getCustomerId());
				}
				// The child view carries its shipment as its tag, while the click listener uses
				// the captured shipment and the group row's position.
				v1.setTag(shipmentInfo);
				v1.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (milkRunItemClickListener != null) {
							milkRunItemClickListener.onMilkRunItemClicked(shipmentInfo,position);
						}
					}
				});
				// The divider is hidden only under the last child: with three children, the one at
				// index 2 has none.
				if (index == milkRunShipmentList.size() - 1)
					holder.vSeperatorLayout.setVisibility(View.GONE);
				holderMilkrun.milkRunLayout.addView(v1);
				// Only the viewed case is set, since a freshly inflated child starts with the
				// visibility from its layout.
				if(shipmentInfo.isViewed()){
					holder.vNotViewedIcon.setVisibility(View.GONE);
				}
				holder.vDetailsIcon.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (milkRunItemClickListener != null) {
							milkRunItemClickListener.onMilkRunItemDetailsClicked(shipmentInfo);
						}
					}
				});
				index++;
			}
			
			holderMilkrun.pickupLabel.setText(OPLanguageHandler.getInstance(mContext).getStringValue("pickup_text"));
			holderMilkrun.deliveryLabel.setText(OPLanguageHandler.getInstance(mContext).getStringValue("deliver_text"));

			// All header fields below come from the first shipment of the group, so the group must
			// hold at least one shipment.
			if (milkRunItem.getMilkRunShipmentList().get(0).getEtdDate() != null && !milkRunItem.getMilkRunShipmentList().get(0).getEtdDate().equals("")) {
				String[] etdDate = milkRunItem.getMilkRunShipmentList().get(0).getEtdDate().split("T");
				if(!etdDate[0].equals(""))
					holderMilkrun.pickupDateLabel.setText(Utils.getHumanReadableDateFormat(etdDate[0], mContext));
				else
					holderMilkrun.pickupDateLabel.setText("N/A");
			} else if(milkRunItem.getMilkRunShipmentList().get(0).getPickupDate() != null && !milkRunItem.getMilkRunShipmentList().get(0).getPickupDate().equals("")){
				String[] pickupDate = milkRunItem.getMilkRunShipmentList().get(0).getPickupDate().split("T");
				if(!pickupDate[0].equals(""))
					holderMilkrun.pickupDateLabel.setText(Utils.getHumanReadableDateFormat(pickupDate[0], mContext));
				else
					holderMilkrun.pickupDateLabel.setText("N/A");
			} else {
				holderMilkrun.pickupDateLabel.setText("N/A");
			}

			if(milkRunItem.getMilkRunShipmentList().get(0).getEventDate() != null && !milkRunItem.getMilkRunShipmentList().get(0).getEventDate().equals("")){
				String [] DelDate = milkRunItem.getMilkRunShipmentList().get(0).getEventDate().split("T");
				if(!DelDate[0].equals(""))
					holderMilkrun.deliveryDateLabel.setText(Utils.getHumanReadableDateFormat(DelDate[0], mContext));
				else
					holderMilkrun.deliveryDateLabel.setText("N/A");
			} else if(milkRunItem.getMilkRunShipmentList().get(0).getDeliveryDate() != null && !milkRunItem.getMilkRunShipmentList().get(0).getDeliveryDate().equals("")){
				String [] DelDate = milkRunItem.getMilkRunShipmentList().get(0).getDeliveryDate().split("T");
				if(!DelDate[0].equals(""))
					holderMilkrun.deliveryDateLabel.setText(Utils.getHumanReadableDateFormat(DelDate[0], mContext));
				else
					holderMilkrun.deliveryDateLabel.setText("N/A");
			} else {
				holderMilkrun.deliveryDateLabel.setText("N/A");
			}

			// Route icon visibility follows the first shipment's status with the same three
			// patterns as a single row.
			if ("ETA".equals(milkRunItem.getMilkRunShipmentList().get(0).getShipmentStatus())) {
				holderMilkrun.fromIcon.setVisibility(View.GONE);
				holderMilkrun.startPoint.setVisibility(View.VISIBLE);
				holderMilkrun.transitIcon.setVisibility(View.VISIBLE);
				holderMilkrun.toIcon.setVisibility(View.GONE);
				holderMilkrun.endPoint.setVisibility(View.VISIBLE);
				holderMilkrun.detailAction.setText(OPLanguageHandler.getInstance(mContext).getStringValue("view_details_button"));
			} else if ("ETD".equals(milkRunItem.getMilkRunShipmentList().get(0).getShipmentStatus())) {
				holderMilkrun.fromIcon.setVisibility(View.VISIBLE);
				holderMilkrun.startPoint.setVisibility(View.GONE);
				holderMilkrun.transitIcon.setVisibility(View.GONE);
				holderMilkrun.toIcon.setVisibility(View.GONE);
				holderMilkrun.endPoint.setVisibility(View.VISIBLE); 
				holderMilkrun.detailAction.setText(OPLanguageHandler.getInstance(mContext).getStringValue("view_details_button"));
			} else if ("DELIVERED".equals(milkRunItem.getMilkRunShipmentList().get(0).getShipmentStatus())) {
				holderMilkrun.fromIcon.setVisibility(View.GONE);
				holderMilkrun.startPoint.setVisibility(View.VISIBLE);
				holderMilkrun.transitIcon.setVisibility(View.GONE);
				holderMilkrun.toIcon.setVisibility(View.VISIBLE);
				holderMilkrun.endPoint.setVisibility(View.GONE);
				holderMilkrun.detailAction.setText(OPLanguageHandler.getInstance(mContext).getStringValue("view_details_button"));
			}

			
			
			// Passes the whole ShipmentInfoMilkRun, not one of its shipments, to the detail action
			// callback.
			holderMilkrun.detailAction.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (milkRunItemClickListener != null) {
						milkRunItemClickListener.onDetailActionClicked(milkRunItem, position);
					}
				}
			});

			String senderAddrCity="";
			String customerAddrCity="";
			String sCityForDelivery="";
			String eCityForDelivery="";
			
			try {
				// Parses the first shipment's addresses in one try block, as in the
				// single-shipment branch.
				if(milkRunItem.getMilkRunShipmentList().get(0).getPickupAddress() != null && !milkRunItem.getMilkRunShipmentList().get(0).getPickupAddress().equals("")){ 
					JSONObject spAddrObj = new JSONObject(milkRunItem.getMilkRunShipmentList().get(0).getPickupAddress());
					senderAddrCity = spAddrObj.optString("cityLocality");
				}

				if(milkRunItem.getMilkRunShipmentList().get(0).getDeliveryAddress() != null && !milkRunItem.getMilkRunShipmentList().get(0).getDeliveryAddress().equals("")){
					JSONObject cusAddrObj = new JSONObject(milkRunItem.getMilkRunShipmentList().get(0).getDeliveryAddress());
					customerAddrCity = cusAddrObj.optString("cityLocality");
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Copies a city only when it is non-empty, so the labels get an empty string
			// otherwise.
			if(!senderAddrCity.equals("")){
				sCityForDelivery=senderAddrCity;
			}
			if(!customerAddrCity.equals("")){
				eCityForDelivery=customerAddrCity;
			}


			holderMilkrun.senderIdLabel.setText(Utils.getTrimmedWords(15, " ", sCityForDelivery.split(" ")));
			holderMilkrun.customerIdLabel.setText(Utils.getTrimmedWords(15, " ", eCityForDelivery.split(" ")));

			// Count distinct locations to decide between single and multi-stop labels
			List<String> names = allLocationItems;
			// Duplicates are removed through a HashSet; only the number of distinct entries is
			// used after this.
			Set<String> uniqueNames = new HashSet<String>(names);
			allLocationItems = new ArrayList<String>(uniqueNames);


			int listsize = allLocationItems.size();

			// More than one distinct location marks a multi-stop group: ETD children for customers
			// A, B and A leave {A, B}, size 2, so the row shows the first sender and the
			// multi-stop label; for ETA or DELIVERED it shows the multi-origin label and the first
			// customer.
			if(listsize > 1){
				if ("ETD".equals(milkRunItem.getMilkRunShipmentList().get(0).getShipmentStatus())){
					holderMilkrun.fromLabel.setText(Utils.getTrimmedWords(10, " ", milkRunItem.getMilkRunShipmentList().get(0).getSenderId().split(" ")));
					holderMilkrun.toLabel.setText(OPLanguageHandler.getInstance(mContext).getStringValue("multi_stop_label"));
				}else{
					holderMilkrun.fromLabel.setText(OPLanguageHandler.getInstance(mContext).getStringValue("multi_origin_label"));
					holderMilkrun.toLabel.setText(Utils.getTrimmedWords(10, " ", milkRunItem.getMilkRunShipmentList().get(0).getCustomerId().split(" ")));
				}
			}else{
				// With one distinct location, or none, the row shows the first shipment's sender
				// and customer ids directly.
				holderMilkrun.fromLabel.setText(Utils.getTrimmedWords(10, " ", milkRunItem.getMilkRunShipmentList().get(0).getSenderId().split(" ")));
				holderMilkrun.toLabel.setText(Utils.getTrimmedWords(10, " ", milkRunItem.getMilkRunShipmentList().get(0).getCustomerId().split(" ")));
			}

			// In date-grouped mode the header shows a date (the group's ETD date when the first
			// shipment is ETD, otherwise its event date), hides the tag icon and uses the route
			// icon.
			if(groupedByDate && !milkRunItem.isPureMilkrun()){
				holderMilkrun.shipmentNumLabel.setText("ETD".equals(milkRunItem.getMilkRunShipmentList().get(0).getShipmentStatus())?Utils.getHumanReadableDateFormat(milkRunItem.getEtdDate(),mContext):Utils.getHumanReadableDateFormat(milkRunItem.getEventDate(),mContext));
				holderMilkrun.tagIcon.setVisibility(View.GONE);
				holderMilkrun.iconStatus.setBackgroundResource(R.drawable.ic_route_circle);
			}else{
			    // Otherwise the header shows the first shipment's VPO when VPO grouping is on and
			    // that value is non-empty, and the literal "Milkrun" in all other cases.
			    if(OPSettingInfo.isVpoGroupingEnabled(mContext) && milkRunItem.getMilkRunShipmentList().get(0).getVpo() != null && !milkRunItem.getMilkRunShipmentList().get(0).getVpo().equals("")){
                    holderMilkrun.shipmentNumLabel.setText(milkRunItem.getMilkRunShipmentList().get(0).getVpo());
                } else {
                    holderMilkrun.shipmentNumLabel.setText("Milkrun");
                }
				// The string "1" picks the classic drawable; any other non-null value picks the
				// other one, and a null value throws here.
				if (milkRunItem.getIsClassic().equals("1")) {
					holderMilkrun.tagIcon.setBackgroundResource(R.drawable.classic);
				} else {
					holderMilkrun.tagIcon.setBackgroundResource(R.drawable.three_click);
				}
				holderMilkrun.iconStatus.setBackgroundResource(R.drawable.icon_pickup);
			}
			// Shows the child count followed by the localized label, for example 3 shipments gives
			// "3 " plus the label text.
			holderMilkrun.numOfShipment.setText(String.valueOf(milkRunShipmentList.size())+" "+OPLanguageHandler.getInstance(mContext).getStringValue("shipments_label"));
		} else if (obj instanceof HideAndCancelItem) {
			final HideAndCancelItem item = (HideAndCancelItem) obj;
			// Always inflated fresh and left without a tag, so a later shipment or milk-run bind
			// of this recycled view inflates again.
			v = LayoutInflater.from(mContext).inflate(R.layout.pop_item_hide_cancel, null);
			Button hide = (Button) v.findViewById(R.id.hide_button);
			Button cancel = (Button) v.findViewById(R.id.cancel_button);

			hide.setText(OPLanguageHandler.getInstance(mContext).getStringValue("button_hide"));
			cancel.setText(OPLanguageHandler.getInstance(mContext).getStringValue("button_cancel"));

			hide.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					OPDatabaseHandler dbHandler = OPDatabaseHandler.getInstance(mContext);
					// The hidden state is stored through the database handler by the wrapped
					// shipment's id before the entry leaves the list.
					dbHandler.hideShipment(item.getShipmentInfo().getId());
					// Removes the entry found at the position captured when the row was bound,
					// then refreshes and turns animation back on.
					itemList.remove(itemList.get(position));
					notifyDataSetChanged();
					setAnimationEnabled(true);
				}
			});
			cancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Cancel puts the wrapped ShipmentInfo back at this position, so the next
					// refresh shows it again as a normal shipment row.
					itemList.set(position, item.getShipmentInfo());
					notifyDataSetChanged();
					setAnimationEnabled(true);
				}
			});
		} else if (obj instanceof LoadMoreItem) {
			final LoadMoreItem item = (LoadMoreItem) obj;
			v = LayoutInflater.from(mContext).inflate(R.layout.pop_item_load_more, null);
			// The label and progress bar are kept in fields, replaced each time a load-more row is
			// bound, and the click listener reads them when it runs.
			loadMore = (TextView) v.findViewById(R.id.load_more_label); 
			loadMore.setText(OPLanguageHandler.getInstance(mContext).getStringValue("load_more"));
			progressBar = (ProgressBar) v.findViewById(R.id.load_more_progressbar);
			progressBar.setVisibility(View.GONE);

			loadMore.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The spinner and the "more" text are shown before the listener is called, and
					// nothing in this adapter resets them.
					progressBar.setVisibility(View.VISIBLE);
					loadMore.setText(OPLanguageHandler.getInstance(mContext).getStringValue("more"));
					if (milkrunLoadMoreClickListener != null) {
						milkrunLoadMoreClickListener.onLoadMoreClicked(item);
					}
				}
			});
		} else {
			// Any entry of an unknown type gets a blank row.
			v = LayoutInflater.from(mContext).inflate(R.layout.dummy_main_list_item, null);
		}
		if(isAnimationEnabled()) {
            // Rows reached by scrolling down animate up from the bottom and rows reached going
            // back animate down from the top: after position 5, binding 6 slides up while binding
            // 4 slides down.
            Animation animation = AnimationUtils.loadAnimation(mContext, (position > lastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);
            v.startAnimation(animation);
            lastPosition = position;
        }
		return v;
	}

	/**
	 * View references for one child row inside a milk-run group; it is never stored as a tag, only
	 * used while the child is built.
	 */
	private static class ChildHolder {
		TextView vShipmentNumber;
		ImageView vShipmentIcon;
		LinearLayout vSeperatorLayout;
		TextView vDetailsIcon;
		ImageView vNotViewedIcon;
	}

	/**
	 * Views of a single-shipment row, stored as the row's tag so a recycled row can be rebound
	 * without lookups.
	 */
	static class ViewHolder {
		TextView shipmentNumLabel;
        TextView pickupLabel;
		TextView deliveryLabel;
		TextView senderIdLabel, customerIdLabel;
		TextView fromLabel, toLabel;
		TextView pickupDateLabel, deliveryDateLabel;
		ImageView fromIcon, transitIcon, toIcon;
		TextView startPoint, endPoint;
        ImageView notViewedIcon;
		TextView detailAction;
		ImageView iconStatus;
		TextAwesome tagIcon;
	}

	/**
	 * Views of a milk-run group row, including the container that receives one child view per
	 * shipment.
	 */
	private static class ViewHolderMilkrun {
		TextView shipmentNumLabel;
		TextView pickupLabel;
		TextView deliveryLabel;
		TextView senderIdLabel, customerIdLabel;
		TextView fromLabel, toLabel;
		TextView pickupDateLabel, deliveryDateLabel;
		ImageView fromIcon, transitIcon, toIcon;
		TextView startPoint, endPoint;
		TextView numOfShipment;
		TextView detailAction;
		ImageView iconStatus;
		LinearLayout milkRunLayout;
		TextAwesome tagIcon;
		LinearLayout detailSeparator;
		LinearLayout detailsLayout;
	}

	/**
	 * Returns the sign of comparing two "yyyy-MM-dd HH:mm:ss" strings: negative when dateTime is
	 * earlier than currentTime, zero when equal, positive when later.
	 */
	private int compareTime(String dateTime, String currentTime) {
		DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Calendar expTime = Calendar.getInstance();
		Calendar cuTime = Calendar.getInstance();
		try {
			// A string that fails to parse leaves its Calendar at the instant getInstance
			// captured, and the comparison still runs.
			expTime.setTime(format.parse(dateTime));
			cuTime.setTime(format.parse(currentTime));
		} catch (ParseException e) {
		}
		// Calendar.compareTo compares the millisecond times, so only the sign of the result is
		// meaningful.
		return expTime.compareTo(cuTime);
    }
    
    /**
     * Only prints the tapped group row position to standard output.
     */
    private void onMilkrunStatusIconClicked(int pos) {
		System.out.println("IKT-position: "+pos);
	}
}
