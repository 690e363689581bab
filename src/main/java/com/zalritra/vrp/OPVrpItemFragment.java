/*
 * Builds one row of a route list, either for a single shipment or for a milk-run group, from
 * values in the fragment's argument Bundle, and sends taps on that row to the matching delivery,
 * review or tag screen. onCreateView reads "vrp_fragment_item_type" to pick the layout and the
 * parcelable key, styles the sequence badge and shipment label from "fragment_type" and the
 * shipment status, and picks a status icon, using compareTime to tell whether an ETA event time
 * has already passed. onClick reads the same arguments again when the row is tapped, so they must
 * still hold the same keys. newInstance puts only "label", so the caller must add the type keys
 * and the shipment parcelable to the arguments before the view is created.
 */
package com.zalritra.vrp;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.zalritra.bean.OPSettingInfo;
import com.zalritra.bean.OPUserInfo;
import com.zalritra.bean.ShipmentInfo;
import com.zalritra.bean.ShipmentInfoMilkRun;
import com.zalritra.delivery.R;
import com.zalritra.delivery.ReviewPodActivity;
import com.zalritra.delivery.ReviewPodMilkrunActivity;
import com.zalritra.delivery.UpdatePodActivity;
import com.zalritra.delivery.UpdatePodMilkrunActivity;
import com.zalritra.delivery.UpdatePodSlimActivity;
import com.zalritra.delivery.UpdatePodSlimMilkrunActivity;
import com.zalritra.delivery.Utils;
import com.zalritra.lang.OPLanguageHandler;
import com.zalritra.tag.OPTagAssignmentActivity;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * The fragment is itself the click listener for both the row container and the info icon, and
 * onClick tells them apart by view id.
 */
public class OPVrpItemFragment extends Fragment implements View.OnClickListener {

    /**
     * Stores the label under "label"; onCreateView and onClick read other argument keys, which the
     * caller adds after this call.
     */
    public static OPVrpItemFragment  newInstance(String label) {
        OPVrpItemFragment partnerFrag= new OPVrpItemFragment ();
        Bundle args = new Bundle();
        args.putString("label", label);
        partnerFrag.setArguments(args);
        return partnerFrag;
    }

    @Override
    public View  onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view;

        // fragmentType only decides active or greyed styling, and null means active. Any vrpType
        // other than the two known values, null included, falls through to the bare layout further
        // down.
        String fragmentType = getArguments().getString("fragment_type");
        String vrpType = getArguments().getString("vrp_fragment_item_type");
        if (vrpType != null && vrpType.equals("vrp_fragment_item_type_normal")) {

            // The "shipment_info" parcelable must be present, because its getters are called below
            // without null checks.
            ShipmentInfo shipment = getArguments().getParcelable("shipment_info");

            view = inflater. inflate(R.layout.fragment_vrp_item_layout, container, false);
            System.out.println("IKT-OPVrpItemFragment: instanceof ShipmentInfo");

            TextView sequence = (TextView) view.findViewById(R.id.sequencce_label);
            sequence.setText(String.valueOf(shipment.getSequenceNum()));

            TextView shipNumLabel = (TextView) view.findViewById(R.id.shipment_num_label);
            shipNumLabel.setBackgroundColor(ContextCompat.getColor(getContext(), com.tortatia.whatsnew.R.color.transparent));

            if (fragmentType != null) {
                // The row is greyed when the pending tab shows an ETA shipment, or the pickup tab
                // shows a DELIVERED one. A pending-tab ETD shipment, for example, still gets the
                // active badge. The status must be non-null for these two tab types, because
                // equals is called on it.
                if (fragmentType.equals("fragment_type_pending") && shipment.getShipmentStatus().equals("ETA")) {
                    sequence.setBackgroundResource(R.drawable.sequence_num_ph_bg);
                    shipNumLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.inactive_route_item));
                }else if(fragmentType.equals("fragment_type_pickup") && shipment.getShipmentStatus().equals("DELIVERED")){
                    sequence.setBackgroundResource(R.drawable.sequence_num_ph_bg);
                    shipNumLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.inactive_route_item));
                } else {
                    sequence.setBackgroundResource(R.drawable.sequence_num_bg);
                    shipNumLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.active_route_item));
                }
            } else {
                sequence.setBackgroundResource(R.drawable.sequence_num_bg);
                shipNumLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.active_route_item));
            }

            TextView date = (TextView) view.findViewById(R.id.customer_text);
            date.setBackgroundColor(ContextCompat.getColor(getContext(), com.tortatia.whatsnew.R.color.transparent));

            TextView lable = (TextView) view.findViewById(R.id.shipment_classic_label);
            // The classic flag only picks the label's background drawable; its text is cleared
            // further down, so the drawable alone shows.
            Boolean isClassic = shipment.isClassic();
            if (isClassic) {
                lable.setBackgroundResource(R.drawable.classic);
            } else {
                lable.setBackgroundResource(R.drawable.three_click);
            }

            RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.container_layout);
            ImageView notVisitedDot = (ImageView) view.findViewById(R.id.not_viewed_icon);
            // The dot marks shipments the user has not yet opened.
            if (shipment.isViewed()) {
                notVisitedDot.setVisibility(View.GONE);
            } else {
                notVisitedDot.setVisibility(View.VISIBLE);
            }

            ImageView statusImgView = (ImageView) view.findViewById(R.id.status_icon);

            // ETD shows the pickup icon. ETA checks status id 20 first, whatever the time, then
            // whether the event time is before now. Any other status, null included, shows the
            // delivered icon. For example, an ETA shipment with another status id and an event
            // time one hour ago gets compareTime below zero and so icon_not_delivery.
            if ("ETD".equals(shipment.getShipmentStatus())) {
                statusImgView.setBackgroundResource(R.drawable.icon_pickup);
            } else if ("ETA".equals(shipment.getShipmentStatus())) {
                Date d = new Date();
                SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String nowTime = s.format(d);
                // Replacing "T" with a space turns the event date into the "yyyy-MM-dd HH:mm:ss"
                // shape that compareTime parses. DateFormat.parse(String) may stop before the end
                // of the text, so trailing parts after the seconds do not by themselves make
                // parsing fail.
                int cpResult = compareTime(shipment.getEventDate().replaceAll("T", " "), nowTime);
                if (shipment.getStatusId() == 20) {
                    statusImgView.setBackgroundResource(R.drawable.icon_undelivered);
                } else if (cpResult < 0) {
                    statusImgView.setBackgroundResource(R.drawable.icon_not_delivery);
                } else {
                    statusImgView.setBackgroundResource(R.drawable.icon_wait);
                }
            } else {
                statusImgView.setBackgroundResource(R.drawable.icon_deliveried);
            }

            shipNumLabel.setText(shipment.getShipmentNumber());
            // The raw event date, with its "T", goes to the formatter here; only the comparison
            // above needs the replacement.
            date.setText(Utils.getHumanReadableDateFormat(shipment.getEventDate(), getContext()));
            lable.setText("");

            TextView infoIconTxtView = (TextView) view.findViewById(R.id.shipment_info_icon);
            // Both views use this fragment as listener, so a tap anywhere on the row opens the
            // edit flow, while the icon opens the review screen.
            infoIconTxtView.setOnClickListener(this);
            layout.setOnClickListener(this);

            TextView milkRunShipLabel = (TextView) view.findViewById(R.id.milkrun_shipment_num_label);
            // The group count label exists in this layout but only applies to milk-run rows.
            milkRunShipLabel.setVisibility(View.GONE);

        } else if (vrpType != null && vrpType.equals("vrp_fragment_item_type_milkrun")) {

            // Milk-run rows use a different parcelable key, "shipment_milk_run", which onClick
            // also reads.
            ShipmentInfoMilkRun shipmentInfo = getArguments().getParcelable("shipment_milk_run");

            view = inflater. inflate(R.layout.fragment_vrp_item_milkrun_layout, container, false);
            System.out.println("IKT-OPVrpItemFragment: instanceof ShipmentInfoMilkRun");


            TextView sequence = (TextView) view.findViewById(R.id.sequencce_label);
            sequence.setText(String.valueOf(shipmentInfo.getSequenceNum()));

            TextView bottomSequence = (TextView) view.findViewById(R.id.sequencce_bottom_label);
            // The milk-run layout shows a second badge holding getLastSequenceNum under the first
            // sequence number.
            bottomSequence.setText(String.valueOf(shipmentInfo.getLastSequenceNum()));


            TextView shipNumLabel = (TextView) view.findViewById(R.id.shipment_num_label);
            shipNumLabel.setBackgroundColor(ContextCompat.getColor(getContext(), com.tortatia.whatsnew.R.color.transparent));

            if (fragmentType != null) {
                if(fragmentType.equals("fragment_type_pending") && shipmentInfo.getShipmentStatus().equals("ETA")){
                    sequence.setBackgroundResource(R.drawable.sequence_num_ph_bg);
                    shipNumLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.inactive_route_item));
                }else if(fragmentType.equals("fragment_type_pickup") && shipmentInfo.getShipmentStatus().equals("DELIVERED")){
                    sequence.setBackgroundResource(R.drawable.sequence_num_ph_bg);
                    shipNumLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.inactive_route_item));
                }else{
                    sequence.setBackgroundResource(R.drawable.sequence_num_bg);
                    shipNumLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.active_route_item));
                }

            } else{
                sequence.setBackgroundResource(R.drawable.sequence_num_bg);
                shipNumLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.active_route_item));
            }

            TextView date = (TextView) view.findViewById(R.id.customer_text);
            date.setBackgroundColor(ContextCompat.getColor(getContext(), com.tortatia.whatsnew.R.color.transparent));

            TextView lable = (TextView) view.findViewById(R.id.shipment_classic_label);
            // The classic look is taken from the first shipment in the group, so the list must
            // hold at least one element. The tap handler instead decides classic from the group's
            // own getIsClassic string.
            Boolean isClassic = shipmentInfo.getMilkRunShipmentList().get(0).isClassic();
            if (isClassic) {
                lable.setBackgroundResource(R.drawable.classic);
            } else {
                lable.setBackgroundResource(R.drawable.three_click);
            }


            RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.container_layout);

            ImageView statusImgView = (ImageView) view.findViewById(R.id.status_icon);

            if ("ETD".equals(shipmentInfo.getShipmentStatus())) {
                statusImgView.setBackgroundResource(R.drawable.icon_pickup);
            } else if ("ETA".equals(shipmentInfo.getShipmentStatus())) {
                Date d = new Date();
                SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String nowTime = s.format(d);
                int cpResult = compareTime(shipmentInfo.getEventDate().replaceAll("T", " "), nowTime);
                if (shipmentInfo.getStatusId() == 20) {
                    statusImgView.setBackgroundResource(R.drawable.icon_undelivered);
                } else if (cpResult < 0) {
                    statusImgView.setBackgroundResource(R.drawable.icon_not_delivery);
                } else {
                    statusImgView.setBackgroundResource(R.drawable.icon_wait);
                }
            } else {
                statusImgView.setBackgroundResource(R.drawable.icon_deliveried);
            }

            // Milk-run rows show the fixed text "Milkrun" where a single row shows its shipment
            // number.
            shipNumLabel.setText("Milkrun");
            date.setText(Utils.getHumanReadableDateFormat(shipmentInfo.getEventDate(), getContext()));
            lable.setText("");

            TextView infoIconTxtView = (TextView) view.findViewById(R.id.shipment_info_icon);
            infoIconTxtView.setOnClickListener(this);
            layout.setOnClickListener(this);

            TextView milkRunShipLabel = (TextView) view.findViewById(R.id.milkrun_shipment_num_label);
            milkRunShipLabel.setVisibility(View.VISIBLE);
            // The count is the group list size joined to a localized word. A list of 3, for
            // example, gives "3 " followed by the "shipments_label" value.
            milkRunShipLabel.setText(String.valueOf(shipmentInfo.getMilkRunShipmentList().size()) + " " + OPLanguageHandler.getInstance(getContext()).getStringValue("shipments_label"));
        }
        else {
            // The fallback inflates the normal layout but binds no data and sets no listeners, so
            // the row shows its layout defaults and taps do nothing.
            System.out.println("IKT-OPVrpItemFragment: space is really dark actually");
            view = inflater. inflate(R.layout.fragment_vrp_item_layout, container, false);
        }

        // The slide-in animation runs each time the view is created, whichever branch built it.
        view.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.push_left_in));
        return view;
    }

    @Override
    public void onClick(View v) {
        // Only the container and the info icon are handled; other ids are ignored.
        switch(v.getId()) {
            case R.id.container_layout: {
                // This reads the item-type key, not "fragment_type", so tab styling has no effect
                // on where a tap goes.
                String fragmentType = getArguments().getString("vrp_fragment_item_type");
                if (fragmentType != null && fragmentType.equals("vrp_fragment_item_type_normal")) {
                    ShipmentInfo shipment = getArguments().getParcelable("shipment_info");

                    // bus keeps "Other" unless a country has been stored in settings.
                    String bus = "Other";
                    if(OPSettingInfo.isCountryStored(getContext())){
                        bus = OPSettingInfo.getCountry(getContext());
                    }

                    Boolean isClassic = shipment.isClassic();

                    Intent gotInfo;
                    // DC users always go to tag assignment, before the classic flag is looked at.
                    // Classic shipments open UpdatePodActivity. Non-classic ones open
                    // UpdatePodActivity when the host activity's intent carries "fromBackground",
                    // and the slim screen otherwise.
                    if(OPUserInfo.isDcUser(getContext())){
                        gotInfo = new Intent(getActivity(), OPTagAssignmentActivity.class);
                    }else if (isClassic) {
                        if (bus.equals("China")) {
                            gotInfo = new Intent(getActivity(), UpdatePodActivity.class);
                        } else {
                            gotInfo = new Intent(getActivity(), UpdatePodActivity.class);
                        }
                    } else {

                        if (getActivity().getIntent().hasExtra("fromBackground")) {
                            if(bus.equals("China")){
                                gotInfo = new Intent(getActivity(), UpdatePodActivity.class);
                            }else {
                                gotInfo = new Intent(getActivity(), UpdatePodActivity.class);
                            }
                        } else {
                            gotInfo = new Intent(getActivity(), UpdatePodSlimActivity.class);
                        }

                    }
                    // The shipment is passed on under the same key it was read from, so the next
                    // screen gets this row's shipment.
                    gotInfo.putExtra("fromList", "briak");
                    gotInfo.putExtra("shipment_info", shipment);

                    // The "fromBackground" marker is forwarded only when the host activity itself
                    // was started with it.
                    if (getActivity().getIntent().hasExtra("fromBackground")) {
                        gotInfo.putExtra("fromBackground", "urutan");
                    }

                    startActivity(gotInfo);
                    // Must run right after startActivity so the push transition applies to this
                    // launch.
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                } else if (fragmentType != null && fragmentType.equals("vrp_fragment_item_type_milkrun")) {
                    ShipmentInfoMilkRun shipmentMilkRun = getArguments().getParcelable("shipment_milk_run");

                    if(OPSettingInfo.isCountryStored(getContext())){
                        OPSettingInfo.getCountry(getContext());
                    }

                    Intent gotMilkRun;
                    // The same DC-user check comes first here too. Otherwise the string "1"
                    // selects the full milk-run screen, and any other value selects the slim one.
                    // getIsClassic must be non-null, because equals is called on it.
                    if(OPUserInfo.isDcUser(getContext())){
                        gotMilkRun = new Intent(getActivity(), OPTagAssignmentActivity.class);
                    }else if (shipmentMilkRun.getIsClassic().equals("1")) {
                        gotMilkRun = new Intent(getActivity(), UpdatePodMilkrunActivity.class);
                    } else {
                        gotMilkRun = new Intent(getActivity(), UpdatePodSlimMilkrunActivity.class);
                    }

                    // Only the group and "fromList" are passed on this path; the host's
                    // "fromBackground" marker is not forwarded here.
                    gotMilkRun.putExtra("shipment_milk_run", shipmentMilkRun);
                    gotMilkRun.putExtra("fromList", "briak");
                    startActivity(gotMilkRun);
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
                break;

            }
            // The info icon always opens a review screen, never an edit one, with "dialog" set to
            // "yes" and a bottom-in transition.
            case R.id.shipment_info_icon:
                String type = getArguments().getString("vrp_fragment_item_type");
                if (type != null && type.equals("vrp_fragment_item_type_normal")) {
                    ShipmentInfo shipment = getArguments().getParcelable("shipment_info");


                    if(OPSettingInfo.isCountryStored(getContext())){
                        OPSettingInfo.getCountry(getContext());
                    }
                    Intent gotInfo = new Intent(getActivity(), ReviewPodActivity.class);
                    gotInfo.putExtra("shipment_info", shipment);
                    gotInfo.putExtra("dialog", "yes");
                    startActivity(gotInfo);
                    getActivity().overridePendingTransition(com.tortatia.paptoslic.R.anim.bottomin, R.anim.normal);
                    // The break sits inside each branch; when neither item type matches, control
                    // simply reaches the end of the switch.
                    break;
                } else if (type != null && type.equals("vrp_fragment_item_type_milkrun")) {
                    ShipmentInfoMilkRun shipmentMilkRun = getArguments().getParcelable("shipment_milk_run");
                    if(OPSettingInfo.isCountryStored(getContext())){
                        OPSettingInfo.getCountry(getContext());
                    }
                    Intent gotInfoMilkRun = new Intent(getActivity(), ReviewPodMilkrunActivity.class);
                    gotInfoMilkRun.putExtra("shipment_milk_run", shipmentMilkRun);
                    gotInfoMilkRun.putExtra("dialog", "yes");
                    startActivity(gotInfoMilkRun);
                    getActivity().overridePendingTransition(com.tortatia.paptoslic.R.anim.bottomin, R.anim.normal);

                    break;
                }
        }
    }

    // Compares two "yyyy-MM-dd HH:mm:ss" times; an unparsable value counts as the current time.
    private int compareTime(String targetTime,String nowTime) {
        // Both strings are parsed in the device's default time zone, so the event time is read as
        // local time.
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Each Calendar starts at the current instant and keeps that value if its parse throws.
        // This is why an unparsable time behaves roughly like now.
        Calendar cl = Calendar.getInstance();
        Calendar cl2 = Calendar.getInstance();
        try {
            // If the target fails to parse, the exception skips parsing nowTime too, and both
            // calendars keep their creation instants.
            cl.setTime(formatter.parse(targetTime));
            cl2.setTime(formatter.parse(nowTime));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The result is negative when the target is earlier than now, zero when the two are equal
        // to the second, and positive when the target is later. onCreateView only checks for below
        // zero.
        return cl.compareTo(cl2);
    }
}
