/*
 * Binds a mixed list of plain objects to a ListView, choosing each row's layout from the runtime
 * type of the item: single shipments, grouped milk-run shipments, an inline hide/cancel prompt, a
 * load-more row, an empty-state row and a placeholder. Both shipment kinds share one outer row
 * layout whose holder is cached in the view tag. Their inner child rows are rebuilt on every bind,
 * so each click handler is tied to the item currently shown. Shipment clicks go to two optional
 * listeners, and each one that is set is called. The hide/cancel and load-more rows either edit
 * the backing list and redraw, or hand the click to a third listener. The shared field
 * lastPosition decides whether each newly bound row slides up or down while animation is enabled.
 */
package com.zalritra.delivery;

import android.content.Context;
import android.graphics.Typeface;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalritra.bean.DummyItem;
import com.zalritra.bean.HideAndCancelItem;
import com.zalritra.bean.LoadMoreItem;
import com.zalritra.bean.OPNoShipmentInfo;
import com.zalritra.bean.OPSettingInfo;
import com.zalritra.bean.ShipmentInfo;
import com.zalritra.bean.ShipmentInfoMilkRun;
import com.zalritra.lang.OPLanguageHandler;
import com.zalritra.tools.OPDatabaseHandler;
import com.zalritra.utils.ShipmentUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MilkRunListViewAdapterV2 extends BaseAdapter {

    private Context mContext;
    private List<Object> itemList;
    /**
     * Attached only to single-shipment rows whose status is "DELIVERED", and only while
     * swipeEnabled is true.
     */
    private View.OnTouchListener mTouchListener;
    private Typeface hurmeBoldFace;
    private ShipmentItemListener shipmentItemListener;
    private ShipmentSearchItemListener searchItemListener;
    private MilkrunLoadMoreClickListener milkrunLoadMoreClickListener;
    private boolean swipeEnabled = true, animationEnabled = true;
    /**
     * These two fields point at the views of the most recently bound load-more row; the click
     * handler reads them at click time, not from locals.
     */
    private TextView loadMore;
    private ProgressBar progressBar;
    /**
     * Starts at -1, so the first row bound, at any position of 0 or more, counts as moving down
     * the list and gets the up_from_bottom animation.
     */
    private int lastPosition= -1;

    public MilkRunListViewAdapterV2(Context context, List<Object> datas) {
        this.mContext = context;
        this.itemList = datas;
        // Loaded once per adapter and reused for every bold label set in getView.
        hurmeBoldFace = Typeface.createFromAsset(mContext.getAssets(), "HurmeGeometricSans-Bold.ttf");
    }

    public void setShipmentItemListener(ShipmentItemListener shipmentItemListener) {
        this.shipmentItemListener = shipmentItemListener;
    }

    public void setSearchItemListener(ShipmentSearchItemListener searchItemListener) {
        this.searchItemListener = searchItemListener;
    }

    public void setMilkrunLoadMoreClickListener(MilkrunLoadMoreClickListener milkrunLoadMoreClickListener) {
        this.milkrunLoadMoreClickListener = milkrunLoadMoreClickListener;
    }

    public void setTouchListener(View.OnTouchListener touchListener) {
        this.mTouchListener = touchListener;
    }

    /**
     * Read on each bind of a single-shipment row, so a change shows once rows are redrawn.
     */
    public void setSwipeEnabled(boolean enabled) {
        this.swipeEnabled = enabled;
    }

    public boolean isAnimationEnabled() {
        return animationEnabled;
    }

    public void setAnimationEnabled(boolean animationEnabled) {
        this.animationEnabled = animationEnabled;
    }

    /**
     * Only swaps the list reference; the ListView redraws only after notifyDataSetChanged is
     * called.
     */
    public void setDatas(List<Object> datas) {
        this.itemList = datas;
    }

    @Override
    public int getCount() {
        return itemList.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns null when no list has been set; otherwise an out-of-range index throws from
        // List.get.
        if (itemList != null) {
            return itemList.get(i);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int i) {
        // The id is simply the row position, so it shifts when a row above is removed.
        return i;
    }

    @Override
    public boolean isEnabled(int position) {
        Object item = itemList.get(position);

        //disable OPNoShipmentInfo items, enable everything else
        return !(item instanceof OPNoShipmentInfo);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Object item = itemList.get(position);
        View view = convertView;

        if (item instanceof ShipmentInfo) {
            final ShipmentInfo shipmentInfo = (ShipmentInfo) item;

            final ShipmentItemHolder holder;

            if (convertView == null) {
                holder = new ShipmentItemHolder();
                view = LayoutInflater.from(mContext).inflate(R.layout.pop_item_layout_v2, null);
                holder.addressLabel = (TextView) view.findViewById(R.id.address_label);
                holder.subtitleLabel = (TextView) view.findViewById(R.id.subtitle_label);
                holder.dayLabel = (TextView) view.findViewById(R.id.day_label);
                holder.dateLabel = (TextView) view.findViewById(R.id.date_label);
                holder.containerLayout = (LinearLayout) view.findViewById(R.id.shipment_item_container);
                view.setTag(holder);
            } else {
                // A recycled view from another row type, such as an untagged hide/cancel or
                // load-more view, has no ShipmentItemHolder tag, so it is dropped and a new
                // shipment layout is inflated.
                Object object = convertView.getTag();

                if (object instanceof ShipmentItemHolder) {
                    holder = (ShipmentItemHolder) object;
                } else {
                    holder = new ShipmentItemHolder();
                    view = LayoutInflater.from(mContext).inflate(R.layout.pop_item_layout_v2, null);
                    holder.addressLabel = (TextView) view.findViewById(R.id.address_label);
                    holder.subtitleLabel = (TextView) view.findViewById(R.id.subtitle_label);
                    holder.dayLabel = (TextView) view.findViewById(R.id.day_label);
                    holder.dateLabel = (TextView) view.findViewById(R.id.date_label);
                    holder.containerLayout = (LinearLayout) view.findViewById(R.id.shipment_item_container);
                    view.setTag(holder);
                }
            }

            // The subtitle is forced to GONE because a recycled holder may come from a milk-run
            // row that made it visible.
            holder.subtitleLabel.setTypeface(hurmeBoldFace);
            holder.subtitleLabel.setVisibility(View.GONE);
            holder.addressLabel.setText(getShipmentAddress(shipmentInfo));
            holder.addressLabel.setTypeface(hurmeBoldFace);

            // The list holds either two entries (day, then date) or none when the date is missing
            // or unparsable; clearing both labels keeps a recycled row from showing the previous
            // item's date.
            List<String> days = getDayAndDateFormatted(shipmentInfo);

            if(days.size()>1) {
                holder.dayLabel.setText(days.get(0));
                holder.dateLabel.setText(days.get(1));
            } else {
                holder.dayLabel.setText("");
                holder.dateLabel.setText("");
            }

            // Children are added fresh on every bind, so without this a recycled row would keep
            // the child rows of earlier items.
            holder.containerLayout.removeAllViews();

            // The acknowledge button replaces the normal child row only when the status is "ETD",
            // acknowledgement is required and it has not happened yet.
            if (shipmentInfo.getShipmentStatus().equals("ETD") && shipmentInfo.isAcknowledgeRequired() && !shipmentInfo.isAcknowledged()) {
                ShipmentItemAcceptHolder acceptHolder = new ShipmentItemAcceptHolder();
                View acceptView = LayoutInflater.from(mContext).inflate(R.layout.pop_item_shipment_accept, null);
                acceptHolder.acceptLabel = (TextView) acceptView.findViewById(R.id.accept_label);
                acceptHolder.acceptLabel.setText("ACKNOWLEDGE " + shipmentInfo.getShipmentNumber());
                acceptHolder.acceptLabel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Each listener that is set gets the same shipment, so a row used both in
                        // the main list and in search reports to both.
                        if (shipmentItemListener != null) {
                            shipmentItemListener.onShipmentAcceptButtonClicked(shipmentInfo);
                        }

                        if (searchItemListener != null) {
                            searchItemListener.onShipmentAcceptButtonClicked(shipmentInfo);
                        }
                    }
                });
                holder.containerLayout.addView(acceptView);
            } else {
                ShipmentItemChildHolder childHolder = new ShipmentItemChildHolder();
                final View childrenView = LayoutInflater.from(mContext).inflate(R.layout.pop_item_shipment, null);
                childHolder.shipmentNbrLabel = (TextView) childrenView.findViewById(R.id.shipment_nbr_label);
                childHolder.shipmentNbrLayout = (RelativeLayout) childrenView.findViewById(R.id.shipment_nbr_layout);
                childHolder.routeLayout = (RelativeLayout) childrenView.findViewById(R.id.route_layout);
                childHolder.infoIcon = (TextView) childrenView.findViewById(R.id.info_icon);

                // Icon text rule: leg number 3 shows "3"; leg 0 with sequence 5 shows "5"; leg 0
                // with sequence 0 shows "i".
                if (shipmentInfo.getLegNbr() != 0) {
                    childHolder.infoIcon.setText(String.valueOf(shipmentInfo.getLegNbr()));
                } else {
                    String seq = String.valueOf(shipmentInfo.getSequenceNum());

                    if(!seq.equals("0") && !seq.equals("")){
                        childHolder.infoIcon.setText(seq);
                    }
                    else {
                        childHolder.infoIcon.setText("i");
                    }
                }

                childHolder.shipmentNbrLabel.setText(shipmentInfo.getShipmentNumber());
                holder.containerLayout.addView(childrenView);

                // The number area and the route area are separate tap targets, reported through
                // different listener methods.
                childHolder.shipmentNbrLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (shipmentItemListener != null) {
                            shipmentItemListener.onShipmentItemChildCLicked(shipmentInfo);
                        }

                        if (searchItemListener != null) {
                            searchItemListener.onShipmentItemChildCLicked(shipmentInfo);
                        }
                    }
                });

                childHolder.routeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (shipmentItemListener != null) {
                            shipmentItemListener.onShipmentItemRouteClicked(shipmentInfo);
                        }

                        if (searchItemListener != null) {
                            searchItemListener.onShipmentItemRouteClicked(shipmentInfo);
                        }
                    }
                });
            }

            // The touch listener is cleared first, so a recycled view from a delivered row does
            // not keep swipe handling for a different shipment.
            view.setOnTouchListener(null);
            if (swipeEnabled) {
                // Putting the literal first means a null status simply skips the swipe listener.
                if ("DELIVERED".equals(shipmentInfo.getShipmentStatus())) {
                    if (mTouchListener != null) {
                        view.setOnTouchListener(mTouchListener);
                    }
                }
            }
        } else if (item instanceof ShipmentInfoMilkRun) {
            final ShipmentInfoMilkRun shipmentInfoMilkRun = (ShipmentInfoMilkRun) item;

            ShipmentItemHolder holder;

            if (convertView == null) {
                holder = new ShipmentItemHolder();
                view = LayoutInflater.from(mContext).inflate(R.layout.pop_item_layout_v2, null);
                holder.addressLabel = (TextView) view.findViewById(R.id.address_label);
                holder.subtitleLabel = (TextView) view.findViewById(R.id.subtitle_label);
                holder.dayLabel = (TextView) view.findViewById(R.id.day_label);
                holder.dateLabel = (TextView) view.findViewById(R.id.date_label);
                holder.containerLayout = (LinearLayout) view.findViewById(R.id.shipment_item_container);
                view.setTag(holder);
            } else {
                Object object = convertView.getTag();

                if (object instanceof ShipmentItemHolder) {
                    holder = (ShipmentItemHolder) object;
                } else {
                    holder = new ShipmentItemHolder();
                    view = LayoutInflater.from(mContext).inflate(R.layout.pop_item_layout_v2, null);
                    holder.addressLabel = (TextView) view.findViewById(R.id.address_label);
                    holder.subtitleLabel = (TextView) view.findViewById(R.id.subtitle_label);
                    holder.dayLabel = (TextView) view.findViewById(R.id.day_label);
                    holder.dateLabel = (TextView) view.findViewById(R.id.date_label);
                    holder.containerLayout = (LinearLayout) view.findViewById(R.id.shipment_item_container);
                    view.setTag(holder);
                }
            }

            // Milk-run rows never get the swipe listener; clearing removes any left on a recycled
            // view.
            view.setOnTouchListener(null);
            // The day and date come from the first shipment of the group.
            List<String> days = getDayAndDateFormatted(shipmentInfoMilkRun);

            if(days.size()>1) {
                holder.dayLabel.setText(days.get(0));
                holder.dateLabel.setText(days.get(1));
            } else {
                holder.dayLabel.setText("");
                holder.dateLabel.setText("");
            }

            holder.containerLayout.removeAllViews();

            // The group gets a single acknowledge button when its own status is "ETD" and at least
            // one member still needs acknowledging; the click reports the whole group, not one
            // member.
            if (shipmentInfoMilkRun.getShipmentStatus().equals("ETD") && isAcknowledgeRequired(shipmentInfoMilkRun)) {
                ShipmentItemAcceptHolder acceptHolder = new ShipmentItemAcceptHolder();
                View acceptView = LayoutInflater.from(mContext).inflate(R.layout.pop_item_shipment_accept, null);
                acceptHolder.acceptLabel = (TextView) acceptView.findViewById(R.id.accept_label);
                acceptHolder.acceptLabel.setText("ACKNOWLEDGE MILKRUN");
                acceptHolder.acceptLabel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (shipmentItemListener != null) {
                            shipmentItemListener.onShipmentMilkrunAcceptButtonClicked(shipmentInfoMilkRun);
                        }

                        if (searchItemListener != null) {
                            searchItemListener.onShipmentMilkrunAcceptButtonClicked(shipmentInfoMilkRun);
                        }
                    }
                });
                holder.containerLayout.addView(acceptView);
            } else {
                // Otherwise there is one child row per member, in list order, and each row's
                // handlers capture that member rather than the group.
                for (final ShipmentInfo shipmentInfo : shipmentInfoMilkRun.getMilkRunShipmentList()) {

                    ShipmentItemChildHolder childHolder = new ShipmentItemChildHolder();
                    final View childrenView = LayoutInflater.from(mContext).inflate(R.layout.pop_item_shipment, null);
                    childHolder.shipmentNbrLabel = (TextView) childrenView.findViewById(R.id.shipment_nbr_label);
                    childHolder.shipmentNbrLayout = (RelativeLayout) childrenView.findViewById(R.id.shipment_nbr_layout);
                    childHolder.routeLayout = (RelativeLayout) childrenView.findViewById(R.id.route_layout);
                    childHolder.infoIcon = (TextView) childrenView.findViewById(R.id.info_icon);

                    childHolder.shipmentNbrLabel.setText(shipmentInfo.getShipmentNumber());
                    if (shipmentInfo.getLegNbr() != 0) {
                        childHolder.infoIcon.setText(String.valueOf(shipmentInfo.getLegNbr()));
                    } else {
                        String seq = String.valueOf(shipmentInfo.getSequenceNum());

                        if(!seq.equals("0") && !seq.equals("")){
                            childHolder.infoIcon.setText(seq);
                        }
                        else {
                            childHolder.infoIcon.setText("i");
                        }
                    }

                    holder.containerLayout.addView(childrenView);

                    childHolder.shipmentNbrLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (shipmentItemListener != null) {
                                shipmentItemListener.onShipmentItemChildCLicked(shipmentInfo);
                            }

                            if (searchItemListener != null) {
                                searchItemListener.onShipmentItemChildCLicked(shipmentInfo);
                            }
                        }
                    });

                    childHolder.routeLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (shipmentItemListener != null) {
                                shipmentItemListener.onShipmentItemRouteClicked(shipmentInfo);
                            }

                            if (searchItemListener != null) {
                                searchItemListener.onShipmentItemRouteClicked(shipmentInfo);
                            }
                        }
                    });
                }
            }

            // With the grouping setting on and a non-empty value on the first member, the title
            // becomes that value plus " (CL)" and the address moves to the now visible subtitle.
            // For example, a value of "V1" gives the title "V1 (CL)". In every other case the
            // address is the title and the subtitle is hidden.
            if(OPSettingInfo.isVpoGroupingEnabled(mContext) && shipmentInfoMilkRun.getMilkRunShipmentList().get(0).getVpo() != null && !shipmentInfoMilkRun.getMilkRunShipmentList().get(0).getVpo().equals("")) {
                holder.subtitleLabel.setVisibility(View.VISIBLE);
                holder.subtitleLabel.setText(getShipmentAddress(shipmentInfoMilkRun));
                holder.subtitleLabel.setTypeface(hurmeBoldFace);
                holder.addressLabel.setText(shipmentInfoMilkRun.getMilkRunShipmentList().get(0).getVpo()+" (CL)");
                holder.addressLabel.setTypeface(hurmeBoldFace);
            }
            else {
                holder.subtitleLabel.setVisibility(View.GONE);
                holder.subtitleLabel.setTypeface(hurmeBoldFace);
                holder.addressLabel.setText(getShipmentAddress(shipmentInfoMilkRun));
                holder.addressLabel.setTypeface(hurmeBoldFace);
            }
        } else if (item instanceof HideAndCancelItem) {
            // This view is never tagged, so when the ListView recycles it into a shipment row, a
            // new shipment layout is inflated there.
            final HideAndCancelItem hideCancelItem = (HideAndCancelItem) item;

            final View hideCancelView = LayoutInflater.from(mContext).inflate(R.layout.pop_item_hide_cancel, null);
            Button hideBtn = (Button) hideCancelView.findViewById(R.id.hide_button);
            Button cancelBtn = (Button) hideCancelView.findViewById(R.id.cancel_button);

            hideBtn.setText(OPLanguageHandler.getInstance(mContext).getStringValue("button_hide"));
            cancelBtn.setText(OPLanguageHandler.getInstance(mContext).getStringValue("button_cancel"));

            hideBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marks the wrapped shipment as hidden in the database, then drops the prompt
                    // row; List.remove(Object) removes the first element equal to the item at the
                    // position captured when the row was bound.
                    OPDatabaseHandler dbHandler = OPDatabaseHandler.getInstance(mContext);
                    dbHandler.hideShipment(hideCancelItem.getShipmentInfo().getId());
                    itemList.remove(itemList.get(position));
                    notifyDataSetChanged();
                    // Animation is turned back on so the rows redrawn after the change slide in
                    // again.
                    setAnimationEnabled(true);
                }
            });

            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cancel puts the original shipment back at the prompt's position, restoring
                    // the normal row without touching the database.
                    itemList.set(position, hideCancelItem.getShipmentInfo());
                    notifyDataSetChanged();
                    setAnimationEnabled(true);
                }
            });

            view = hideCancelView;
        } else if(item instanceof LoadMoreItem) {
            final LoadMoreItem loadMoreItem = (LoadMoreItem) item;
            View loadMoreView = LayoutInflater.from(mContext).inflate(R.layout.pop_item_load_more, null);
            loadMore = (TextView) loadMoreView.findViewById(R.id.load_more_label);
            loadMore.setText(OPLanguageHandler.getInstance(mContext).getStringValue("load_more"));

            progressBar = (ProgressBar) loadMoreView.findViewById(R.id.load_more_progressbar);
            // The spinner is hidden on every bind and is shown only once the label is tapped.
            progressBar.setVisibility(View.GONE);

            loadMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The spinner shows and the label switches to the "more" string before the
                    // listener is called; both stay that way until the row is bound again.
                    progressBar.setVisibility(View.VISIBLE);
                    loadMore.setText(OPLanguageHandler.getInstance(mContext).getStringValue("more"));

                    if(milkrunLoadMoreClickListener != null) {
                        milkrunLoadMoreClickListener.onLoadMoreClicked(loadMoreItem);
                    }
                }
            });

            view = loadMoreView;
        } else if (item instanceof OPNoShipmentInfo) {
            // The empty-state row takes its title, subtitle and icon entirely from the item;
            // isEnabled makes it unclickable.
            OPNoShipmentInfo noShipmentInfo = (OPNoShipmentInfo) item;
            view = LayoutInflater.from(mContext).inflate(R.layout.pop_no_shipment_item, null);
            TextView noShipmentTitle = (TextView) view.findViewById(R.id.no_shipment_label);
            TextView noShipmentSubtitle = (TextView) view.findViewById(R.id.pull_down_label);
            ImageView iconView = (ImageView) view.findViewById(R.id.no_shipment_icon);

            noShipmentTitle.setText(noShipmentInfo.getTitle());
            noShipmentSubtitle.setText(noShipmentInfo.getSubtitle());
            iconView.setImageResource(noShipmentInfo.getIconRes());

            noShipmentTitle.setTypeface(hurmeBoldFace);
        } else if (item instanceof DummyItem) {
            // The placeholder row is inflated with no data bound to it.
            view = LayoutInflater.from(mContext).inflate(R.layout.dummy_main_list_item, null);
        }

        if(isAnimationEnabled()){
            // Direction comes from comparing with the last animated position: with lastPosition 4,
            // binding 5 slides up from the bottom, and binding 2 slides down from the top.
            Animation animation = AnimationUtils.loadAnimation(mContext, position>lastPosition?R.anim.up_from_bottom:R.anim.down_from_top);
            view.startAnimation(animation);
            // Updated only while animation is enabled, so rows bound with animation off leave the
            // reference point unchanged.
            lastPosition = position;
        }

        return view;
    }

    /**
     * Scans the members and stops at the first one with status "ETD" that needs acknowledging and
     * is not yet acknowledged; an empty group returns false.
     */
    private boolean isAcknowledgeRequired(ShipmentInfoMilkRun shipmentInfoMilkRun){
        boolean ret = false;

        for (final ShipmentInfo shipmentInfo : shipmentInfoMilkRun.getMilkRunShipmentList()) {
            if(shipmentInfo.getShipmentStatus().equals("ETD") && shipmentInfo.isAcknowledgeRequired() && !shipmentInfo.isAcknowledged()){
                ret = true;
                break;
            }
        }

        return ret;
    }

    /**
     * A milk-run group shows the address of its first member; any other type gets an empty string.
     */
    private String getShipmentAddress(Object shipment) {
        if (shipment instanceof ShipmentInfo) {
            return getAddress((ShipmentInfo) shipment);
        }
        else if(shipment instanceof ShipmentInfoMilkRun) {
            return getAddress(((ShipmentInfoMilkRun) shipment).getMilkRunShipmentList().get(0));
        }

        return "";
    }

    private String getAddress(ShipmentInfo shipment) {
        return ShipmentUtil.getAddress(shipment);
    }

    /**
     * Returns null for any other type; getView calls this only with a ShipmentInfo or a
     * ShipmentInfoMilkRun.
     */
    private List<String> getDayAndDateFormatted(Object shipment) {
        if (shipment instanceof ShipmentInfo) {
            return getDayAndDate((ShipmentInfo) shipment);
        }
        else if(shipment instanceof ShipmentInfoMilkRun) {
            return getDayAndDate(((ShipmentInfoMilkRun) shipment).getMilkRunShipmentList().get(0));
        }

        return null;
    }

    /**
     * The status picks the date field: "ETA" uses the event date, "ETD" the ETD date, and any
     * other status the delivery date. Every "T" is replaced by a space, so a value shaped like
     * yyyy-MM-ddTHH:mm:ss matches the source pattern. The result is "TODAY" or the upper-cased
     * short weekday name, followed by the upper-cased short month and two-digit day, both in the
     * default locale. A null or empty date, or a parse failure, leaves the list empty, and getView
     * then blanks both labels.
     */
    private List<String> getDayAndDate(ShipmentInfo shipment) {
        List<String> strings = new ArrayList<>();
        // New formatter instances are made on each call rather than shared between calls.
        SimpleDateFormat source = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        SimpleDateFormat dayOfTheWeek = new SimpleDateFormat("E", Locale.getDefault());
        SimpleDateFormat monthAndDate = new SimpleDateFormat("MMM dd", Locale.getDefault());

        if (shipment.getShipmentStatus().equals("ETA")) {
            if(shipment.getEventDate() != null && !shipment.getEventDate().equals("")) {
                String dateStr = shipment.getEventDate().replaceAll("T", " ");

                try {
                    Date date = source.parse(dateStr);

                    if(DateUtils.isToday(date.getTime())){
                        strings.add("TODAY");
                    }
                    else {
                        strings.add(dayOfTheWeek.format(date).toUpperCase());
                    }

                    strings.add(monthAndDate.format(date).toUpperCase());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        } else if (shipment.getShipmentStatus().equals("ETD")) {
            if(shipment.getEtdDate() != null && !shipment.getEtdDate().equals("")) {
                String dateStr = shipment.getEtdDate().replaceAll("T", " ");

                try {
                    Date date = source.parse(dateStr);

                    if(DateUtils.isToday(date.getTime())){
                        strings.add("TODAY");
                    }
                    else {
                        strings.add(dayOfTheWeek.format(date).toUpperCase());
                    }

                    strings.add(monthAndDate.format(date).toUpperCase());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        } else {
            if(shipment.getDeliveryDate() != null && !shipment.getDeliveryDate().equals("")) {
                String dateStr = shipment.getDeliveryDate().replaceAll("T", " ");

                try {
                    Date date = source.parse(dateStr);

                    if(DateUtils.isToday(date.getTime())){
                        strings.add("TODAY");
                    }
                    else {
                        strings.add(dayOfTheWeek.format(date).toUpperCase());
                    }

                    strings.add(monthAndDate.format(date).toUpperCase());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }

        return strings;
    }

    /**
     * This holder is kept in the outer row's view tag and reused across binds, unlike the child
     * and accept holders, which live only during one bind.
     */
    private static class ShipmentItemHolder {
        TextView addressLabel, subtitleLabel, dayLabel, dateLabel;
        LinearLayout containerLayout;
    }

    private static class ShipmentItemChildHolder {
        TextView shipmentNbrLabel;
        RelativeLayout shipmentNbrLayout, routeLayout;
        TextView infoIcon;
    }

    private static class ShipmentItemAcceptHolder {
        TextView acceptLabel;
    }

    /**
     * Has the same four callbacks as ShipmentItemListener; when both listeners are set, each click
     * calls both.
     */
    interface ShipmentSearchItemListener {

        void onShipmentItemChildCLicked(ShipmentInfo shipmentInfo);

        void onShipmentItemRouteClicked(ShipmentInfo shipmentInfo);

        void onShipmentAcceptButtonClicked(ShipmentInfo shipmentInfo);

        void onShipmentMilkrunAcceptButtonClicked(ShipmentInfoMilkRun shipmentInfoMilkRun);
    }

    interface ShipmentItemListener {

        void onShipmentItemChildCLicked(ShipmentInfo shipmentInfo);

        void onShipmentItemRouteClicked(ShipmentInfo shipmentInfo);

        void onShipmentAcceptButtonClicked(ShipmentInfo shipmentInfo);

        void onShipmentMilkrunAcceptButtonClicked(ShipmentInfoMilkRun shipmentInfoMilkRun);
    }

    /**
     * Receives the LoadMoreItem of the tapped row, after the spinner is already showing.
     */
    interface MilkrunLoadMoreClickListener {

        void onLoadMoreClicked(LoadMoreItem loadMoreItem);
    }
}
