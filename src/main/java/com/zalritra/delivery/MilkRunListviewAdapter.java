/*
 * Binds a mixed list of row objects to a ListView, choosing each row's layout by the runtime class
 * of its item: single shipments, milkrun groups with nested child shipment rows, a hide/cancel
 * confirmation row, a load-more row and a dummy spacer row. getView inflates or reuses a row,
 * caches its views in a holder stored as the view tag, fills texts and status icons from the
 * shipment's status and dates, and wires click handlers that forward to the two listener
 * interfaces set from outside. The hide and cancel actions edit itemList in place and call
 * notifyDataSetChanged. The row animation direction depends on lastPosition, which each animated
 * bind updates. The touch listener and swipe flag are read when a row is bound, while the click
 * listeners are looked up only when a click happens.
 */
package com.zalritra.delivery;

import android.annotation.SuppressLint;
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

import com.zalritra.bean.DummyItem;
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
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Base adapter for main listview which manages different types of row items.
 */
public class MilkRunListviewAdapter extends BaseAdapter {

	// interface to handle the row item click events for this adapter
	private MilkRunItemClickListener milkRunItemClickListener;

	/**
	 * Receives load-more clicks; while it is null, a click only shows the progress bar and changes
	 * the label.
	 */
	private MilkrunLoadMoreClickListener milkrunLoadMoreClickListener;
	
	/**
	 * Progress bar of the most recently bound load-more row; the click handler reads this field
	 * rather than a local, so it acts on that latest row's views.
	 */
	private ProgressBar progressBar;
	
	/**
	 * Label of the most recently bound load-more row, shared with its click handler in the same
	 * way as progressBar.
	 */
	private TextView loadMore;
	
	/**
	 * Used to inflate layouts, load animations, read settings and fetch localized labels.
	 */
	private Context mContext;

	// holder to hold shipment record instances && the options is labeled in shipment record view
	private ViewHolder holder = null;

	// holder to hold view item instances
	private ViewHolderMilkrun holderMilkrun = null;

	// the list of the item view
	private List<Object> itemList;

	// touch listener to handle the swipe menu
	private OnTouchListener mTouchListener;

	// flag to handle if swipe menu should be enabled
	private boolean swipeEnabled = true;
	
	// flag to control if animation should be enabled
	private boolean animationEnabled = true;

	// keep the track of animation start position for each item
	private int lastPosition = -1;

	/**
	 * Constructor to initialize the adapter
	 * 
	 * @param context
	 * @param itemList
	 */
	public MilkRunListviewAdapter(Context context, List<Object> itemList) {
		mContext = context;
		// The list is kept by reference, not copied, so the hide and cancel buttons below change
		// the caller's list directly.
		this.itemList = itemList;
	}

	/**
	 * Set item click listener
	 * 
	 * @param listener
	 */
	public void setMilkRunItemClickListener(MilkRunItemClickListener listener) {
		// Checked for null at click time, so it can be set or replaced after rows are already
		// shown.
		milkRunItemClickListener = listener;
	}
	
	/**
	 * Set Load More Load Click callback
	 * @param milkrunLoadMoreClickListener
	 */
	public void setMilkrunLoadMoreClickListener(MilkrunLoadMoreClickListener milkrunLoadMoreClickListener){
		this.milkrunLoadMoreClickListener = milkrunLoadMoreClickListener;
	}

	/**
	 * Set touch listener
	 * 
	 * @param listener
	 */
	public void setTouchListener(OnTouchListener listener) {
		// Read during getView and attached only to delivered single-shipment rows while swipe is
		// enabled.
		mTouchListener = listener;
	}

	/**
	 * Set swipe enable flag
	 * 
	 * @param enabled
	 */
	public void setSwipeEnabled(boolean enabled) {
		// Visible rows keep their current touch listener until they are bound again.
		swipeEnabled = enabled;
	}
	
	/**
	 * Return the flag which indicates if animation is enabled
	 * @return
	 */
	public boolean isAnimationEnabled(){
		return animationEnabled;
	}
	
	/**
	 * Set animation enable flag
	 * 
	 * @param enabled
	 */
	public void setAnimationEnabled(boolean enabled){
		// Hide and cancel clicks turn animation back on after refreshing the list.
		animationEnabled = enabled;
	}
	
	/**
	 * Reset adapter list
	 * @param list
	 */
	public void setDatas(List<Object> list){
		// Only swaps the reference; the ListView redraws only after notifyDataSetChanged is
		// called.
		itemList = list;
	}

	@Override
	public int getCount() {
		// Expects a non-null list, whereas getItem returns null when the list is missing.
		return itemList.size();
	}

	@Override
	public Object getItem(int position) {
		if (itemList != null)
			return itemList.get(position);
		return null;

	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift when items are removed or inserted.
		return position;
	}

	/**
	 * Rows are inflated with a null parent, which is what this lint check would otherwise flag.
	 */
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Starts from the recycled view; each branch below either keeps it or replaces it with a
		// freshly inflated row.
		View vi = convertView;

		// The runtime class of the item selects the branch that builds the row; an item of any
		// other class leaves vi as the recycled view.
		final Object item = itemList.get(position);

		if (item instanceof ShipmentInfo) {
			final ShipmentInfo shipment = (ShipmentInfo) item;
			if (convertView == null) {
				holder = new ViewHolder();

				vi = LayoutInflater.from(mContext).inflate(
						R.layout.pop_item_layout, null);

				holder.storeName = (TextView) vi
						.findViewById(R.id.shipmentlist_item_text);
				holder.iconStatus = (ImageView) vi.findViewById(R.id.status_icon);
				holder.customer = (TextView) vi.findViewById(R.id.customer_text);
				holder.tagIcon = (TextAwesome) vi
						.findViewById(R.id.shipment_tag_icon);
				holder.shipmentDate = (TextView) vi
						.findViewById(R.id.shipment_date_label);
				holder.notViewedIcon = (ImageView) vi
						.findViewById(R.id.not_viewed_icon);
				holder.detailsIcon = (TextView) vi
						.findViewById(R.id.shipment_info_icon);

				// Storing the holder as the tag lets later binds skip the findViewById lookups.
				vi.setTag(holder);
			} else {
				// workaround to avoid cast exception
				Object tag = convertView.getTag();
				// A recycled view may come from another row type: milkrun rows carry a
				// ViewHolderMilkrun tag and hide/cancel, load-more and dummy rows carry no tag, so
				// only a ViewHolder tag allows reuse; otherwise a fresh shipment row is inflated.
				if (tag instanceof ViewHolder) {
					vi = convertView;
					// holder is an adapter field reassigned on every bind, so it only describes
					// the row being bound right now.
					holder = (ViewHolder) convertView.getTag();
				} else {
					holder = new ViewHolder();

					vi = LayoutInflater.from(mContext).inflate(
							R.layout.pop_item_layout, null);

					holder.storeName = (TextView) vi
							.findViewById(R.id.shipmentlist_item_text);
					holder.iconStatus = (ImageView) vi
							.findViewById(R.id.status_icon);
					holder.customer = (TextView) vi
							.findViewById(R.id.customer_text);
					holder.tagIcon = (TextAwesome) vi
							.findViewById(R.id.shipment_tag_icon);
					holder.shipmentDate = (TextView) vi
							.findViewById(R.id.shipment_date_label);
					holder.notViewedIcon = (ImageView) vi
							.findViewById(R.id.not_viewed_icon);
					holder.detailsIcon = (TextView) vi
							.findViewById(R.id.shipment_info_icon);

					vi.setTag(holder);
				}
			}

			// Attached on every bind, not only at inflation, so a recycled row reports its current
			// shipment and position.
			holder.detailsIcon.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (milkRunItemClickListener != null) {
						milkRunItemClickListener.onDetailActionClicked(
								shipment, position);
					}

				}
			});

			holder.storeName.setText(shipment.getShipmentNumber());
			// Cleared first so a recycled row never shows the previous shipment's date when no
			// branch below sets one.
			holder.shipmentDate.setText("");

			if ("ETA".equals(shipment.getShipmentStatus())) {

				Date date = new Date();
				SimpleDateFormat sdf1 = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				// Now is formatted with the same pattern as the event time, so compareTime can
				// parse both strings.
				String nowTime = sdf1.format(date);

				// Replacing T with a space turns a date-T-time value into the yyyy-MM-dd HH:mm:ss
				// layout that compareTime parses.
				String eventDateTime = shipment.getEventDate() != null
						? shipment.getEventDate().replaceAll("T", " ") : null;
				if (eventDateTime != null && !eventDateTime.equals("")) {
					int compare = compareTime(eventDateTime, nowTime);

					// Status id 20 takes priority; otherwise a past event time gives
					// icon_not_delivery and a current or future one gives icon_wait. For example,
					// an event one hour before now makes compare negative and shows the
					// not-delivery icon.
					if (shipment.getStatusId() == 20)
						holder.iconStatus
								.setBackgroundResource(R.drawable.icon_undelivered);
					else if (compare < 0)
						holder.iconStatus
								.setBackgroundResource(R.drawable.icon_not_delivery);
					else
						holder.iconStatus
								.setBackgroundResource(R.drawable.icon_wait);
				} else {

					// With no event time, only the undelivered icon for status 20 or the
					// not-delivery icon is possible; icon_wait is never shown here.
					if (shipment.getStatusId() == 20)
						holder.iconStatus
								.setBackgroundResource(R.drawable.icon_undelivered);
					else
						holder.iconStatus
								.setBackgroundResource(R.drawable.icon_not_delivery);
				}

				if (shipment.getEventDate() != null
						&& !shipment.getEventDate().equals("")) {
					// Only the text before the first T, the date part, goes to the readable-date
					// formatter; a value without T is passed whole.
					String[] eventDate_time = shipment.getEventDate().split(
							"T");
					String eventDate = eventDate_time[0];
					if (!eventDate.equals(""))
						holder.shipmentDate.setText(Utils
								.getHumanReadableDateFormat(eventDate,
										mContext));
				}

			} else if ("ETD".equals(shipment.getShipmentStatus())) {
				// Pickup rows always show the pickup icon and, when present, the ETD date.
				holder.iconStatus
						.setBackgroundResource(R.drawable.icon_pickup);

				if (shipment.getEtdDate() != null
						&& !shipment.getEtdDate().equals("")) {
					String[] etdDate_time = shipment.getEtdDate().split("T");
					String etdDate = etdDate_time[0];
					if (!etdDate.equals(""))
						holder.shipmentDate.setText(Utils
								.getHumanReadableDateFormat(etdDate, mContext));
				}
			} else if ("DELIVERED".equals(shipment.getShipmentStatus())) {

				holder.iconStatus
						.setBackgroundResource(R.drawable.icon_deliveried);

				if (shipment.getDeliveryDate() != null
						&& !shipment.getDeliveryDate().equals("")) {
					String[] deliveryDate_time = shipment.getDeliveryDate()
							.split("T");
					String deliveryDate = deliveryDate_time[0];
					if (!deliveryDate.equals(""))
						holder.shipmentDate.setText(Utils
								.getHumanReadableDateFormat(deliveryDate,
										mContext));
				}
			}

			if (shipment.isClassic()) {
				holder.tagIcon.setBackgroundResource(R.drawable.classic);
			} else {
				holder.tagIcon.setBackgroundResource(R.drawable.three_click);
			}
			// Pickup rows name the sender; every other status names the customer.
			if ("ETD".equals(shipment.getShipmentStatus())) {
				holder.customer.setText(shipment.getSenderId());
			} else {
				holder.customer.setText(shipment.getCustomerId());
			}

			// Only delivered shipments can be swiped, and only while swipe is enabled; other rows
			// have their touch listener cleared, so a recycled delivered row does not keep it.
			if (swipeEnabled
					&& "DELIVERED".equals(shipment.getShipmentStatus())) {
				// configure the swipe listview item options
				if (mTouchListener != null) {
					vi.setOnTouchListener(mTouchListener);
				}
			} else {
				vi.setOnTouchListener(null);
			}

			// Both branches set visibility because a reused holder may have been hidden by an
			// earlier bind.
			if (shipment.isViewed()) {
				holder.notViewedIcon.setVisibility(View.GONE);
			} else {
				holder.notViewedIcon.setVisibility(View.VISIBLE);
			}
		} else if (item instanceof ShipmentInfoMilkRun) {
			final ShipmentInfoMilkRun shipmentRun = (ShipmentInfoMilkRun) item;
			
			// Read from settings on every bind; it decides whether this row is shown as a date
			// group or as a plain milkrun group.
			boolean isGroupedByDate = OPSettingInfo
					.isGroupedByDate(mContext);
			if (convertView == null) {
				holderMilkrun = new ViewHolderMilkrun();
				vi = LayoutInflater.from(mContext).inflate(
						R.layout.pop_milkrun_item_layout, null);

				holderMilkrun.storeName = (TextView) vi
						.findViewById(R.id.shipmentlist_item_text);
				holderMilkrun.numOfShipment = (TextView) vi
						.findViewById(R.id.number_of_shipment_label);
				holderMilkrun.iconStatus = (ImageView) vi.findViewById(R.id.status_icon);
				holderMilkrun.tagIcon = (TextAwesome) vi
						.findViewById(R.id.shipment_tag_icon);
				holderMilkrun.milkRunLayout = (LinearLayout) vi
						.findViewById(R.id.milkrun_group);
				holderMilkrun.shipmentDate = (TextView) vi
						.findViewById(R.id.shipment_date_label);
				holderMilkrun.customer = (TextView) vi
						.findViewById(R.id.customer_text);
				holderMilkrun.detailsIcon = (TextView) vi
						.findViewById(R.id.shipment_info_icon);
				// The sender id is stored on the child container only at inflation; a reused row
				// keeps the tag from that first bind.
				holderMilkrun.milkRunLayout.setTag(shipmentRun.getSenderId());

				// Set once at inflation, so it holds the position from that bind;
				// onMilkrunStatusIconClicked only prints it.
				holderMilkrun.iconStatus.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						onMilkrunStatusIconClicked(position);
					}
				});

				vi.setTag(holderMilkrun);
			} else {
				// workaround to avoid cast exception
				Object tag = convertView.getTag();
				// Same reuse rule as for shipment rows: only a ViewHolderMilkrun tag allows reuse,
				// otherwise a new milkrun row is inflated.
				if (tag instanceof ViewHolderMilkrun) {
					vi = convertView;
					holderMilkrun = (ViewHolderMilkrun) convertView.getTag();
				} else {
					holderMilkrun = new ViewHolderMilkrun();
					vi = LayoutInflater.from(mContext).inflate(
							R.layout.pop_milkrun_item_layout, null);

					holderMilkrun.storeName = (TextView) vi
							.findViewById(R.id.shipmentlist_item_text);
					holderMilkrun.numOfShipment = (TextView) vi
							.findViewById(R.id.number_of_shipment_label);
					holderMilkrun.iconStatus = (ImageView) vi
							.findViewById(R.id.status_icon);
					holderMilkrun.tagIcon = (TextAwesome) vi
							.findViewById(R.id.shipment_tag_icon);
					holderMilkrun.milkRunLayout = (LinearLayout) vi
							.findViewById(R.id.milkrun_group);
					holderMilkrun.shipmentDate = (TextView) vi
							.findViewById(R.id.shipment_date_label);
					holderMilkrun.customer = (TextView) vi
							.findViewById(R.id.customer_text);
					holderMilkrun.detailsIcon = (TextView) vi
							.findViewById(R.id.shipment_info_icon);
					holderMilkrun.milkRunLayout
							.setTag(shipmentRun.getSenderId());

					holderMilkrun.iconStatus
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									onMilkrunStatusIconClicked(position);
								}
							});

					vi.setTag(holderMilkrun);
				}
			}

			// Reattached on every bind so the click carries the current run and position.
			holderMilkrun.detailsIcon.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (milkRunItemClickListener != null) {

						milkRunItemClickListener.onDetailActionClicked(
								shipmentRun, position);
					}

				}
			});
			// Date groups that are not pure milkruns hide the details icon; pure milkruns and
			// lists not grouped by date show it.
			if (isGroupedByDate	&& !shipmentRun.isPureMilkrun()) {
				holderMilkrun.detailsIcon.setVisibility(View.GONE);
			} else {
				holderMilkrun.detailsIcon.setVisibility(View.VISIBLE);
			}

			// Child rows are rebuilt from scratch on every bind, so a recycled row drops the
			// previous group's children.
			holderMilkrun.milkRunLayout.removeAllViews();
			List<ShipmentInfo> milkrunChildList = shipmentRun
					.getMilkRunShipmentList();

			// Each child shipment gets its own newly inflated view; child views are never
			// recycled.
			for (final ShipmentInfo smpItem : milkrunChildList) {
				ChildHolder childHolder = new ChildHolder();
				View childs = LayoutInflater.from(mContext).inflate(
						R.layout.pop_milkrun_child_layout, null);

				childHolder.vShipmentNumber = (TextView) childs
						.findViewById(R.id.shipmentlist_item_text);
				childHolder.vShipmentIcon = (ImageView) childs
						.findViewById(R.id.status_icon);
				childHolder.vNotViewedIcon = (ImageView) childs
						.findViewById(R.id.not_viewed_icon);
				childHolder.vDetailsIcon = (TextView) childs
						.findViewById(R.id.shipment_info_icon);

				String vSequenceNumber = String.valueOf(smpItem
						.getSequenceNum());
				// Label combines sequence and shipment number; for example, sequence 3 and
				// shipment number ABC give "3 - ABC".
				childHolder.vShipmentNumber.setText(vSequenceNumber
						+ " - " + smpItem.getShipmentNumber());

				// Same icon rules as single shipment rows, but child rows show no date.
				if ("ETA".equals(smpItem.getShipmentStatus())) {

					Date date = new Date();
					SimpleDateFormat sdf1 = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					String nowTime = sdf1.format(date);

					String eventDateTime = smpItem.getEventDate() != null
							? smpItem.getEventDate().replaceAll("T", " ") : null;
					if (eventDateTime != null && !eventDateTime.equals("")) {
						int compare = compareTime(eventDateTime, nowTime);

						if (smpItem.getStatusId() == 20)
							childHolder.vShipmentIcon
									.setBackgroundResource(R.drawable.icon_undelivered);
						else if (compare < 0)
							childHolder.vShipmentIcon
									.setBackgroundResource(R.drawable.icon_not_delivery);
						else
							childHolder.vShipmentIcon
									.setBackgroundResource(R.drawable.icon_wait);
					} else {

						if (smpItem.getStatusId() == 20)
							childHolder.vShipmentIcon
									.setBackgroundResource(R.drawable.icon_undelivered);
						else
							childHolder.vShipmentIcon
									.setBackgroundResource(R.drawable.icon_not_delivery);
					}

				} else if ("ETD".equals(smpItem.getShipmentStatus())) {
					childHolder.vShipmentIcon
							.setBackgroundResource(R.drawable.icon_pickup);
				} else if ("DELIVERED".equals(smpItem.getShipmentStatus())) {
					childHolder.vShipmentIcon
							.setBackgroundResource(R.drawable.icon_deliveried);
				}

				// Each child view carries its shipment as the tag.
				childs.setTag(smpItem);

				// A child click passes the child shipment together with the group row's position.
				childs.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						if (milkRunItemClickListener != null) {

							milkRunItemClickListener.onMilkRunItemClicked(
									smpItem, position);
						}

					}
				});

				if (smpItem.getTag() != null) {
					smpItem.getTag().equals("");
				}

				holderMilkrun.milkRunLayout.addView(childs);

				// Only hidden when viewed; because each child view is freshly inflated, the icon
				// otherwise keeps the layout's default visibility.
				if (smpItem.isViewed()) {
					childHolder.vNotViewedIcon.setVisibility(View.GONE);
				}

				// A details click reports only the child shipment, with no position.
				childHolder.vDetailsIcon
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								if (milkRunItemClickListener != null) {

									milkRunItemClickListener
											.onMilkRunItemDetailsClicked(smpItem);
								}

							}
						});
			}

			// The first child's status decides how the header is filled, so the child list must
			// hold at least one shipment; get(0) throws on an empty list.
			if ("ETD".equals(shipmentRun.getMilkRunShipmentList().get(0).getShipmentStatus())) {

				// For a date group, the header shows the first child's sender and only the time
				// part of the ETD, while the date itself appears as the title set further down.
				if (isGroupedByDate && !shipmentRun.isPureMilkrun()) {
					holderMilkrun.customer
							.setText(shipmentRun.getMilkRunShipmentList()
									.get(0).getSenderId());

					if (shipmentRun.getMilkRunShipmentList()
							.get(0).getEtdDate() != null
							&& !shipmentRun.getMilkRunShipmentList()
									.get(0).getEtdDate()
									.equals("")) {
						String etdDate = null;
						String[] etdDate_time = shipmentRun.getEtdDate()
								.split("T");
						// Index 1 is the text after the first T; for example, a value ending in
						// T08:30:00 gives "08:30:00".
						etdDate = etdDate_time[1];
						if (!etdDate.equals(""))
							holderMilkrun.shipmentDate.setText(etdDate);
					}
				} else {
					// A plain milkrun shows the run's own sender and its ETD as a readable date.
					holderMilkrun.customer.setText(shipmentRun.getSenderId());

					if (shipmentRun.getEtdDate() != null
							&& !shipmentRun.getEtdDate().equals("")) {
						String etdDate = null;
						String[] etdDate_time = shipmentRun.getEtdDate()
								.split("T");
						etdDate = etdDate_time[0];
						if (!etdDate.equals(""))
							holderMilkrun.shipmentDate.setText(Utils
									.getHumanReadableDateFormat(etdDate,
											mContext));
					}
				}

			} else if ("ETA".equals(shipmentRun.getMilkRunShipmentList()
					.get(0).getShipmentStatus())) {

				// Delivery groups mirror the pickup case, using the first child's customer and the
				// time part of its event date.
				if (isGroupedByDate && !shipmentRun.isPureMilkrun()) {
					holderMilkrun.customer
							.setText(shipmentRun.getMilkRunShipmentList()
									.get(0).getCustomerId());

					if (shipmentRun.getMilkRunShipmentList()
							.get(0).getEventDate() != null
							&& !shipmentRun.getMilkRunShipmentList()
									.get(0).getEventDate()
									.equals("")) {
						String eventDate = null;
						String[] eventDate_time = shipmentRun
								.getMilkRunShipmentList().get(0)
								.getEventDate().split("T");
						eventDate = eventDate_time[1];
						if (!eventDate.equals(""))
							holderMilkrun.shipmentDate.setText(eventDate);
					}
				} else {
					// A plain milkrun shows the run's customer and its event date as a readable
					// date.
					holderMilkrun.customer.setText(shipmentRun.getCustomerId());

					if (shipmentRun.getEventDate() != null
							&& !shipmentRun.getEventDate().equals("")) {
						String eventDate = null;
						String[] eventDate_time = shipmentRun.getEventDate()
								.split("T");
						eventDate = eventDate_time[0];
						if (!eventDate.equals(""))
							holderMilkrun.shipmentDate.setText(Utils
									.getHumanReadableDateFormat(eventDate,
											mContext));
					}
				}

			} else {
				// Any other first-child status, delivered included, uses the run's customer and
				// delivery date.
				holderMilkrun.customer.setText(shipmentRun.getCustomerId());

				if (shipmentRun.getDeliveryDate() != null
						&& !shipmentRun.getDeliveryDate().equals("")) {
					String deliveryDate = null;
					String[] deliveryDate_time = shipmentRun.getDeliveryDate()
							.split("T");
					deliveryDate = deliveryDate_time[0];
					if (!deliveryDate.equals(""))
						holderMilkrun.shipmentDate.setText(Utils
								.getHumanReadableDateFormat(deliveryDate,
										mContext));
				}
			}

			// Date groups that are not pure milkruns get a date title, no tag icon and a route
			// circle. Every other run is titled by the first child's VPO when VPO grouping is on
			// and the VPO is non-empty, otherwise by the literal "Milkrun", and gets the classic
			// or three-click tag and the pickup icon.
			if (isGroupedByDate) {
				if (shipmentRun.isPureMilkrun()) {

					if (OPSettingInfo.isVpoGroupingEnabled(mContext)) {
						if (shipmentRun.getMilkRunShipmentList().get(0)
								.getVpo() != null
								&& !shipmentRun.getMilkRunShipmentList()
										.get(0).getVpo().equals("")) {

							holderMilkrun.storeName.setText(shipmentRun
									.getMilkRunShipmentList().get(0).getVpo());
						} else {
							holderMilkrun.storeName.setText("Milkrun");
						}
					} else {

						holderMilkrun.storeName.setText("Milkrun");
					}

					// Here the classic flag is a string, and only "1" counts as classic.
					if (shipmentRun.getIsClassic().equals("1")) {
						holderMilkrun.tagIcon
								.setBackgroundResource(R.drawable.classic);
					} else {
						holderMilkrun.tagIcon
								.setBackgroundResource(R.drawable.three_click);
					}
					holderMilkrun.iconStatus
							.setBackgroundResource(R.drawable.icon_pickup);
				} else {

					if ("ETD".equals(shipmentRun.getMilkRunShipmentList()
							.get(0).getShipmentStatus())) {
						// The whole ETD value goes to the readable-date formatter, not only its
						// date part.
						holderMilkrun.storeName.setText(Utils
								.getHumanReadableDateFormat(
										shipmentRun.getEtdDate(), mContext));
					} else {
						holderMilkrun.storeName.setText(Utils
								.getHumanReadableDateFormat(
										shipmentRun.getEventDate(), mContext));
					}
					holderMilkrun.tagIcon.setVisibility(View.GONE);
					holderMilkrun.iconStatus
							.setBackgroundResource(R.drawable.ic_route_circle);
				}

			} else {

				if (OPSettingInfo.isVpoGroupingEnabled(mContext)) {
					if (shipmentRun.getMilkRunShipmentList().get(0).getVpo() != null
							&& !shipmentRun.getMilkRunShipmentList().get(0)
									.getVpo().equals("")) {

						holderMilkrun.storeName.setText(shipmentRun
								.getMilkRunShipmentList().get(0).getVpo());
					} else {
						holderMilkrun.storeName.setText("Milkrun");
					}
				} else {

					holderMilkrun.storeName.setText("Milkrun");
				}

				if (shipmentRun.getIsClassic().equals("1")) {
					holderMilkrun.tagIcon
							.setBackgroundResource(R.drawable.classic);
				} else {
					holderMilkrun.tagIcon
							.setBackgroundResource(R.drawable.three_click);
				}
				holderMilkrun.iconStatus
						.setBackgroundResource(R.drawable.icon_pickup);
			}

			// Shows the child count followed by the localized label; for example, four children
			// give "4 " plus the label text.
			holderMilkrun.numOfShipment.setText(milkrunChildList.size() + " "
					+ OPLanguageHandler.getInstance(mContext).getStringValue("shipments_label"));
		} else if(item instanceof HideAndCancelItem){
			// Hide/cancel rows are always inflated fresh and carry no holder tag.
			final HideAndCancelItem item1 = (HideAndCancelItem) item;
			vi = LayoutInflater.from(mContext).inflate(
					R.layout.pop_item_hide_cancel, null);
			
			Button hideButton = (Button) vi.findViewById(R.id.hide_button);
			Button cancelButton = (Button) vi.findViewById(R.id.cancel_button);
			hideButton.setText(OPLanguageHandler.getInstance(mContext).getStringValue("button_hide"));
			cancelButton.setText(OPLanguageHandler.getInstance(mContext).getStringValue("button_cancel"));
			hideButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Hides the wrapped shipment by id in the database, then drops this row from
					// the list and refreshes the view.
					OPDatabaseHandler.getInstance(mContext).hideShipment(item1.getShipmentInfo().getId());
					// remove(Object) removes the first element equal to the item at the position
					// captured when this row was bound.
					itemList.remove(itemList.get(position));
					notifyDataSetChanged();
					// Animation is switched back on after the refresh is requested, so later binds
					// animate again.
					setAnimationEnabled(true);
				}				
			});
			
			cancelButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Cancel puts the wrapped shipment back at the same position, so the next bind
					// draws it as a normal shipment row.
					itemList.set(position, item1.getShipmentInfo());
					notifyDataSetChanged();
					setAnimationEnabled(true);
				}				
			});
		} else if (item instanceof LoadMoreItem){
			final LoadMoreItem item1 = (LoadMoreItem) item;
			vi = LayoutInflater.from(mContext).inflate(
					R.layout.pop_item_load_more, null);
			loadMore = (TextView)vi.findViewById(R.id.load_more_label);
			loadMore.setText(OPLanguageHandler.getInstance(mContext).getStringValue("load_more"));
			// Hidden on every bind; it becomes visible only after a click.
			progressBar = (ProgressBar)vi.findViewById(R.id.load_more_progressbar);
			progressBar.setVisibility(View.GONE);
			loadMore.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Shows progress and swaps the label before calling the listener with the
					// LoadMoreItem; only the next bind of this row resets both.
					progressBar.setVisibility(View.VISIBLE);
					loadMore.setText(OPLanguageHandler.getInstance(mContext).getStringValue("more"));
					if (milkrunLoadMoreClickListener != null){
						milkrunLoadMoreClickListener.onLoadMoreClicked(item1);
					}
				}
				
			});
		} else if (item instanceof DummyItem){
			// add one dummy row
			vi = LayoutInflater.from(mContext).inflate(
					R.layout.dummy_main_list_item, null);
		}

		// animate row item, if this is enabled
		if (isAnimationEnabled()){
			// animation for widget
			Animation animation = AnimationUtils.loadAnimation(mContext,
					(position > lastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);
			// The direction follows scrolling: a position beyond the last animated one slides up
			// from the bottom, otherwise down from the top. For example, lastPosition 5 with
			// position 6 gives up_from_bottom, and position 3 gives down_from_top.
			vi.startAnimation(animation);
			// Updated only while animation is enabled, so after re-enabling, the first bind
			// compares against the last position animated before.
			lastPosition = position;
		}

		return vi;
	}

	/**
	 * Static holder class for row listview item (shipment record)
	 */
	private static class ViewHolder {
		TextView storeName;
		ImageView iconStatus;
		TextView customer;
		TextAwesome tagIcon;
		TextView shipmentDate;
		ImageView notViewedIcon;
		/**
		 * Its click listener is replaced on every bind.
		 */
		TextView detailsIcon;
	}

	/**
	 * Static holder class for row listview item (milkrun). It may contains list
	 * of items too
	 */
	private static class ViewHolderMilkrun {
		TextView storeName;
		ImageView iconStatus;
		TextView customer;
		TextAwesome tagIcon;
		TextView shipmentDate;
		TextView numOfShipment;
		/**
		 * Container for the child shipment rows; its tag holds the sender id set when the row was
		 * inflated.
		 */
		LinearLayout milkRunLayout;
		TextView detailsIcon;
	}

	/**
	 * Child item holder, corresponding to a shipment record which is part of
	 * milkrun
	 */
	private static class ChildHolder {
		TextView vShipmentNumber;
		ImageView vShipmentIcon;
		ImageView vNotViewedIcon;
		TextView vDetailsIcon;
	}

	/**
	 * Check the given time has been passed or not
	 * 
	 * @param str_1
	 * @param str_2
	 * @return if <str_1> is ahead, > 0, otherwise < 0
	 */
	private int compareTime(String str_1, String str_2) {

		// Same pattern as nowTime in getView; both inputs must match it to parse.
		DateFormat fm = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Calendar c1 = Calendar.getInstance();
		Calendar c2 = Calendar.getInstance();

		try {
			// If parsing fails, the stack trace is printed and any calendar not yet set keeps the
			// time from Calendar.getInstance, so a value is still returned.
			c1.setTime(fm.parse(str_1));
			c2.setTime(fm.parse(str_2));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// Negative when str_1 is before str_2, zero when they are equal, positive when it is
		// after.
		int result = c1.compareTo(c2);

		return result;

	}

	/**
	 * Listener interface for row listview item click event
	 */
	interface MilkRunItemClickListener {
		/**
		 * item is either a ShipmentInfo or a ShipmentInfoMilkRun, passed with its row position.
		 */
		public void onDetailActionClicked(Object item, int postion);

		/**
		 * Called for a child row click; position is that of the group row holding the child.
		 */
		public void onMilkRunItemClicked(ShipmentInfo item, int position);

		/**
		 * Called from a child row's details icon, with no position.
		 */
		public void onMilkRunItemDetailsClicked(ShipmentInfo item);
	}

	/**
	 * Listener interface for load more button view item
	 * 
	 */
	interface MilkrunLoadMoreClickListener {
		/**
		 * Receives the LoadMoreItem whose row was clicked.
		 */
		public void onLoadMoreClicked(LoadMoreItem item);
	}

	/**
	 * Called when milkrun status icon clicked
	 * 
	 * @param position
	 */
	private void onMilkrunStatusIconClicked(int position) {
		// Only prints the position to standard output.
		System.out.println("IKT-position: " + position);
	}
}
