/*
 * Builds one card of a delivery route list as a fragment, showing one stop's address and sequence
 * number and opening the matching proof-of-delivery or review screen when it is tapped. All state
 * lives in the arguments bundle. onCreateView reads the item type ("vrp_fragment_item_type"), the
 * tab ("fragment_type") and a parcelable single shipment or milk-run group. onClick reads the same
 * bundle again to choose a screen. Container taps go through startUpdatePodActivity or
 * startUpdatePodMilkrunActivity, which pick a target activity from the user role, the shipment's
 * classic flag and the host activity's intent. The private helpers turn a shipment into an address
 * string or a day and date label pair.
 */
package com.zalritra.vrp;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.zalritra.tag.OPTagAssignmentActivity;
import com.zalritra.utils.ShipmentUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class OPVrpItemFragmentV2 extends Fragment implements View.OnClickListener{

    /**
     * The Android fragment framework needs a public no-argument constructor to recreate the
     * fragment after a configuration change or process death. Any data must therefore travel in
     * the arguments bundle, not in constructor parameters.
     */
    public OPVrpItemFragmentV2(){}

    /**
     * Stores the input under the "label" key only. onCreateView and onClick read other keys
     * ("fragment_type", "vrp_fragment_item_type", "shipment_info", "shipment_milk_run") from this
     * same bundle, so those must be added to it before the view is created.
     */
    public static OPVrpItemFragmentV2 newInstance (String input){
        OPVrpItemFragmentV2 fragment= new OPVrpItemFragmentV2();
        Bundle args = new Bundle();
        args.putString("label", input);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Picks one of three layouts from the item type. "normal" binds a ShipmentInfo and enables
     * both the card tap and the route button. "milkrun" binds a ShipmentInfoMilkRun with a
     * first-to-last sequence range. A null or unrecognised type inflates a plain layout with no
     * data and no listeners. Every branch ends with the same slide-in animation.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //used to define which tab is called from and what item type is inside
        String fragmentType = getArguments().getString("fragment_type");

        View rootView = null;
        TextView addressLabel = null;

        // The font is loaded from the app's assets on every view creation, so that file must be
        // packaged in the assets folder under exactly this name.
        Typeface typefaceBold = Typeface.createFromAsset(getActivity().getAssets(), "HurmeGeometricSans-Bold.ttf");

        //the item type tells whether this fragment holds a ShipmentInfo or a ShipmentInfoMilkRun
        String shipmentType = getArguments().getString("vrp_fragment_item_type");

        /* view initialization*/
        if (shipmentType != null && shipmentType.equals("vrp_fragment_item_type_normal")) {
            rootView = inflater.inflate(R.layout.fragment_vrp_item_layout_v2, container, false);

            System.out.println("IKT-OPVrpItemFragmentV2: instanceof ShipmentInfo");
            // getParcelable gives null when the key is absent, and the calls below would then
            // throw. Normal items need "shipment_info" in the arguments.
            final ShipmentInfo shipmentInfo = getArguments().getParcelable("shipment_info");

            addressLabel = (TextView) rootView.findViewById(R.id.address_label);

            final TextView sequenceLabel = (TextView) rootView.findViewById(R.id.sequencce_label);

            final RelativeLayout containerLayout = (RelativeLayout) rootView.findViewById(R.id.container_layout);

            final RelativeLayout routeLayout = (RelativeLayout) rootView.findViewById(R.id.route_layout);

            addressLabel.setText(getShipmentAddress(shipmentInfo));
            addressLabel.setTypeface(typefaceBold);

            // The number is converted to text first. A bare int passed to setText is taken as a
            // string resource id.
            sequenceLabel.setText(String.valueOf(shipmentInfo.getSequenceNum()));

            // Highlight rule: the placeholder background is used for an ETA shipment on the
            // pending tab or a DELIVERED shipment on the pickup tab. Every other pairing gets the
            // normal background. For example, the pickup tab with status "ETA" fails both tests
            // and gets sequence_num_bg. The status is only read once the tab test passes, so it is
            // never read when fragmentType matches neither tab.
            if (fragmentType != null) {
                if (fragmentType.equals("fragment_type_pending") && shipmentInfo.getShipmentStatus().equals("ETA")) {
                    sequenceLabel.setBackgroundResource(R.drawable.sequence_num_ph_bg);
                } else if (fragmentType.equals("fragment_type_pickup") && shipmentInfo.getShipmentStatus().equals("DELIVERED")) {
                    sequenceLabel.setBackgroundResource(R.drawable.sequence_num_ph_bg);
                } else {
                    sequenceLabel.setBackgroundResource(R.drawable.sequence_num_bg);
                }
            } else {
                sequenceLabel.setBackgroundResource(R.drawable.sequence_num_bg);
            }

            // Card taps go to this fragment's onClick, which reads the item type from the
            // arguments again to choose the update screen.
            containerLayout.setOnClickListener(this);

            // The route button hands the shipment captured above to Utils to start turn-by-turn
            // directions.
            routeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Utils.startRouteDirection(getContext(), shipmentInfo);
                }
            });
        } else if(shipmentType != null && shipmentType.equals("vrp_fragment_item_type_milkrun")){
            rootView = inflater.inflate(R.layout.fragment_vrp_item_milkrun_layout_v2, container, false);

            System.out.println("IKT-OPVrpItemFragment: instanceof ShipmentInfoMilkRun");
            final ShipmentInfoMilkRun shipmentMilkRun = getArguments().getParcelable("shipment_milk_run");

            addressLabel = (TextView) rootView.findViewById(R.id.address_label);

            TextView sequencceLabel = (TextView) rootView.findViewById(R.id.sequencce_label);

            RelativeLayout containerLayout = (RelativeLayout) rootView.findViewById(R.id.container_layout);

            RelativeLayout routeLayout = (RelativeLayout) rootView.findViewById(R.id.route_layout);
            // Milk-run cards hide the route button, so a grouped stop offers no directions launch
            // here.
            routeLayout.setVisibility(View.GONE);

            addressLabel.setText(getShipmentAddress(shipmentMilkRun));
            addressLabel.setTypeface(typefaceBold);

            // The top label shows the group's first sequence number and the bottom label its last.
            // For example, a group covering stops 3 to 7 shows 3 above and 7 below.
            sequencceLabel.setText(String.valueOf(shipmentMilkRun.getSequenceNum()));

            TextView sequenceBottomLabel = (TextView) rootView.findViewById(R.id.sequencce_bottom_label);
            sequenceBottomLabel.setText(String.valueOf(shipmentMilkRun.getLastSequenceNum()));

            if (fragmentType != null) {
                if (fragmentType.equals("fragment_type_pending") && shipmentMilkRun.getShipmentStatus().equals("ETA")) {
                    sequencceLabel.setBackgroundResource(R.drawable.sequence_num_ph_bg);
                } else if (fragmentType.equals("fragment_type_pickup") && shipmentMilkRun.getShipmentStatus().equals("DELIVERED")) {
                    sequencceLabel.setBackgroundResource(R.drawable.sequence_num_ph_bg);
                } else {
                    sequencceLabel.setBackgroundResource(R.drawable.sequence_num_bg);
                }
            } else {
                sequencceLabel.setBackgroundResource(R.drawable.sequence_num_bg);
            }

            // This overrides the address set a few lines above. With VPO grouping on and a
            // non-empty VPO on the first shipment, the label becomes that VPO followed by " (CL)".
            // Otherwise it falls back to the first shipment's address. Both paths call get(0), so
            // the milk-run list must not be empty.
            if(OPSettingInfo.isVpoGroupingEnabled(getContext())){
                if(shipmentMilkRun.getMilkRunShipmentList().get(0).getVpo() != null && !shipmentMilkRun.getMilkRunShipmentList().get(0).getVpo().equals("")) {
                    addressLabel.setText(shipmentMilkRun.getMilkRunShipmentList().get(0).getVpo() + " (CL)");
                    addressLabel.setTypeface(typefaceBold);
                }else{
                    addressLabel.setText(getShipmentAddress(shipmentMilkRun));
                    addressLabel.setTypeface(typefaceBold);
                }
            }else{
                addressLabel.setText(getShipmentAddress(shipmentMilkRun));
                addressLabel.setTypeface(typefaceBold);
            }

            containerLayout.setOnClickListener(this);


        }else{
            System.out.println("IKT-OPVrpItemFragment: space is really dark actually");
            rootView = inflater.inflate(R.layout.fragment_vrp_item_layout, container, false);
        }


        // Runs on whichever layout was inflated, including the plain fallback.
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.push_left_in);
        rootView.startAnimation(animation);

        return rootView;
    }

    /**
     * Dispatches on the tapped view's id. The card container opens the update screen for the item
     * type. The shipment info icon opens the review screen with "dialog" set to "yes". An unknown
     * or missing item type does nothing.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.container_layout) {
            String itemType = getArguments().getString("vrp_fragment_item_type");
            if (itemType != null && itemType.equals("vrp_fragment_item_type_normal")) {
                startUpdatePodActivity();
            } else if (itemType != null && itemType.equals("vrp_fragment_item_type_milkrun")) {
                startUpdatePodMilkrunActivity();
            }
        } else if (id == R.id.shipment_info_icon) {
            String itemType = getArguments().getString("vrp_fragment_item_type");
            if (itemType != null) {
                Intent intent = null;
                if (itemType.equals("vrp_fragment_item_type_normal")) {
                    ShipmentInfo shipmentInfo = getArguments().getParcelable("shipment_info");

                    if (OPSettingInfo.isCountryStored(getContext())) {
                        OPSettingInfo.getCountry(getContext());
                    }

                    intent = new Intent(getActivity(), ReviewPodActivity.class);
                    intent.putExtra("shipment_info", shipmentInfo);
                    intent.putExtra("dialog", "yes");
                    startActivity(intent);
                    // The enter animation comes from a different package's resource class, and the
                    // exit animation comes from this app's resources.
                    getActivity().overridePendingTransition(com.tortatia.paptoslic.R.anim.bottomin, R.anim.normal);
                } else if (itemType.equals("vrp_fragment_item_type_milkrun")) {
                    ShipmentInfoMilkRun shipmentMilkRun = getArguments().getParcelable("shipment_milk_run");
                    if (OPSettingInfo.isCountryStored(getContext())) {
                        OPSettingInfo.getCountry(getContext());
                    }
                    intent = new Intent(getActivity(), ReviewPodMilkrunActivity.class);
                    intent.putExtra("shipment_milk_run", shipmentMilkRun);
                    intent.putExtra("dialog", "yes");
                    startActivity(intent);
                    getActivity().overridePendingTransition(com.tortatia.paptoslic.R.anim.bottomin, R.anim.normal);
                }
            }
        }
    }

    /**
     * Chooses the update screen in priority order. A DC user goes to tag assignment. Otherwise a
     * classic shipment goes to UpdatePodActivity. Otherwise, if the host activity was started with
     * a "fromBackground" extra, it also goes to UpdatePodActivity. Every remaining case uses the
     * slim screen. For example, a non-DC, non-classic shipment opened from a background launch
     * reaches UpdatePodActivity. When no country is stored, it defaults to "Other".
     */
    private void startUpdatePodActivity(){
        String country = null;
        ShipmentInfo shipmentInfo = (ShipmentInfo) getArguments().getParcelable("shipment_info");
        if (OPSettingInfo.isCountryStored(getContext())) {
            country = OPSettingInfo.getCountry(getContext());
        } else {
            country = "Other";
        }

        // The classic flag is read before branching, so "shipment_info" must hold a non-null
        // parcel even for DC users.
        boolean isClassic = shipmentInfo.isClassic();
        Intent intent = null;
        //intentnya punya shipment
        if(OPUserInfo.isDcUser(getContext())){
            intent = new Intent(getActivity(), OPTagAssignmentActivity.class);
        }
        else if(isClassic){
            if (country.equals("China")) {
                intent = new Intent(getActivity(), UpdatePodActivity.class);
            } else {
                intent = new Intent(getActivity(), UpdatePodActivity.class);
            }
        }
        else if(getActivity().getIntent().hasExtra("fromBackground")){
            if (country.equals("China")) {
                intent = new Intent(getActivity(), UpdatePodActivity.class);
            } else {
                intent = new Intent(getActivity(), UpdatePodActivity.class);
            }
        }
        else {
            intent = new Intent(getActivity(), UpdatePodSlimActivity.class);
        }
        // "fromList" is always sent. "fromBackground" is forwarded only when the host activity's
        // own intent carried it, so the target screen sees the same launch context.
        intent.putExtra("fromList", "briak");
        intent.putExtra("shipment_info",shipmentInfo);
        if(getActivity().getIntent().hasExtra("fromBackground")){
            intent.putExtra("fromBackground","urutan");
        }
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * Milk-run counterpart of the single-shipment launcher. DC users go to tag assignment. Only a
     * classic flag exactly equal to "1" selects the classic milk-run screen. Any other string,
     * such as "0", opens the slim one. A null flag would throw on equals.
     */
    private void startUpdatePodMilkrunActivity(){
        ShipmentInfoMilkRun shipmentMilkRun = getArguments().getParcelable("shipment_milk_run");
        if (OPSettingInfo.isCountryStored(getContext())) {
            OPSettingInfo.getCountry(getContext());
        }

        Intent intent = null;
        //intentnya punya milkrun
        if(OPUserInfo.isDcUser(getContext())){
            intent = new Intent(getActivity(), OPTagAssignmentActivity.class);
        }
        else if(shipmentMilkRun.getIsClassic().equals("1")){
            intent = new Intent(getActivity(), UpdatePodMilkrunActivity.class);
        }
        else {
            intent = new Intent(getActivity(), UpdatePodSlimMilkrunActivity.class);
        }
        intent.putExtra("shipment_milk_run",shipmentMilkRun);
        intent.putExtra("fromList", "briak");
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * Accepts either shipment type. A milk run uses the address of its first shipment. Any other
     * object, including null (instanceof is false for null), yields an empty string.
     */
    private String getShipmentAddress(Object shipmentInfo){
        if(shipmentInfo instanceof ShipmentInfo){
            return getAddress((ShipmentInfo) shipmentInfo);
        }else if(shipmentInfo instanceof ShipmentInfoMilkRun){
            return getAddress(((ShipmentInfoMilkRun)shipmentInfo).getMilkRunShipmentList().get(0));
        }

        return "";
    }

    /**
     * Address composition is delegated entirely to ShipmentUtil, so the card shows the same
     * address format as other screens using that utility.
     */
    private String getAddress(ShipmentInfo shipmentInfo){
        return ShipmentUtil.getAddress(shipmentInfo);
    }

    /**
     * Same type dispatch as getShipmentAddress. Unlike that method, it returns null rather than an
     * empty result for an unsupported type, so callers must check for null.
     */
    private List<String> getDayAndDateFormatted(Object shipment){
        if(shipment instanceof ShipmentInfo){
            return getDayAndDate((ShipmentInfo) shipment);
        }else if(shipment instanceof ShipmentInfoMilkRun){
            return getDayAndDate(((ShipmentInfoMilkRun)shipment).getMilkRunShipmentList().get(0));
        }

        return null;
    }

    /**
     * Chooses the date field from the status: event date for "ETA", ETD date for "ETD", and
     * delivery date for anything else. The result is empty when that field is null, blank or
     * unparsable. Otherwise it holds two upper-cased entries: "TODAY" or the short weekday name,
     * then the month abbreviation with a two-digit day.
     */
    private List<String> getDayAndDate(ShipmentInfo shipmentInfo){
        List<String> dayAndDate = new ArrayList<>();
        // The parse pattern is numeric, so the locale mainly affects the weekday and month names
        // produced by the two output formats.
        SimpleDateFormat parseFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        SimpleDateFormat dayFormat = new SimpleDateFormat("E", Locale.getDefault());
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd", Locale.getDefault());

        if(shipmentInfo.getShipmentStatus().equals("ETA")){
            try {
                if(shipmentInfo.getEventDate() != null && !shipmentInfo.getEventDate().equals("")) {
                    // Every "T" is replaced with a space, so an ISO-style timestamp with a T
                    // separator matches the space-separated parse pattern.
                    String dateTimeStr = shipmentInfo.getEventDate().replaceAll("T", " ");
                    Date originalDate = parseFormat.parse(dateTimeStr);
                    // DateUtils.isToday compares against the current day in the device's default
                    // time zone, so the "TODAY" label depends on where the phone is set.
                    if(DateUtils.isToday(originalDate.getTime())){
                        dayAndDate.add("TODAY");
                    }else {
                        dayAndDate.add(dayFormat.format(originalDate).toUpperCase());
                    }
                    dayAndDate.add(dateFormat.format(originalDate).toUpperCase());
                }
            } catch (ParseException e) {
                // Nothing has been added when parsing fails, because both entries are added only
                // after a successful parse, so the caller receives an empty list.
                e.printStackTrace();
            }
        }else if(shipmentInfo.getShipmentStatus().equals("ETD")){
            try {
                if(shipmentInfo.getEtdDate() != null && !shipmentInfo.getEtdDate().equals("")) {
                    String dateTimeStr = shipmentInfo.getEtdDate().replaceAll("T"," ");
                    Date originalDate = parseFormat.parse(dateTimeStr);
                    if(DateUtils.isToday(originalDate.getTime())){
                        dayAndDate.add("TODAY");
                    }else {
                        dayAndDate.add(dayFormat.format(originalDate).toUpperCase());
                    }
                    dayAndDate.add(dateFormat.format(originalDate).toUpperCase());
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }else{
            try {
                if(shipmentInfo.getDeliveryDate() != null && !shipmentInfo.getDeliveryDate().equals("")){
                    String dateTimeStr = shipmentInfo.getDeliveryDate().replaceAll("T"," ");
                    Date originalDate = parseFormat.parse(dateTimeStr);
                    if(DateUtils.isToday(originalDate.getTime())){
                        dayAndDate.add("TODAY");
                    }else {
                        dayAndDate.add(dayFormat.format(originalDate).toUpperCase());
                    }
                    dayAndDate.add(dateFormat.format(originalDate).toUpperCase());
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return dayAndDate;
    }
    /**
     * Parses both strings with the same pattern and returns Calendar.compareTo. The result is
     * negative when time1 is earlier, zero when equal and positive when later. If time1 fails to
     * parse, neither calendar is set and both keep the moment they were created. If only time2
     * fails, c2 keeps its creation moment.
     */
    private int compareTime(String time1, String time2) {
        DateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar c1 = Calendar.getInstance();
        Calendar c2 = Calendar.getInstance();
        try {
            c1.setTime(f.parse(time1));
            c2.setTime(f.parse(time2));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return c1.compareTo(c2);
    }
}
