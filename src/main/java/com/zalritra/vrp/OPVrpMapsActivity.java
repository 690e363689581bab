/*
 * Shows the route as a pager with one page per stop, numbered from 1 in list order. onCreate fills
 * routeItems once, from the milk run in the intent when no fragment_type is given, or else from
 * the route list that OPDatabaseHandler gives for one day, which OPShipmentJsonParser turns into
 * milk runs and single shipments. RouteItemAdapter then builds each page from routeItems and
 * fragmentType. The back button and the back key both close the screen with a slide to the right.
 */
package com.zalritra.vrp;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zalritra.bean.OPSettingInfo;
import com.zalritra.bean.ShipmentInfo;
import com.zalritra.bean.ShipmentInfoMilkRun;
import com.zalritra.delivery.R;
import com.zalritra.delivery.Utils;
import com.zalritra.lang.OPLanguageHandler;
import com.zalritra.tools.OPDatabaseHandler;
import com.zalritra.tools.OPShipmentJsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;

/**
 * The route: one OPVrpItemFragment(V2) page per stop, in route order. The stops are the day's route of the
 * tab given as fragment_type (the day of the date group given as shipment_milk_run, else today), or,
 * without a tab, the shipments of the milk run given as shipment_milk_run.
 */
public class OPVrpMapsActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * The tab the route was opened from, compared here with fragment_type_pending and
     * fragment_type_delivered, or null for a single milk run; the adapter passes it on to every
     * page.
     */
    private String fragmentType;
    /**
     * Holds ShipmentInfoMilkRun and ShipmentInfo objects in route order; the adapter casts
     * anything that is not a ShipmentInfoMilkRun to ShipmentInfo, so no other type may be added.
     */
    private List<Object> routeItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_vrp_maps);

        Typeface hurmeBoldFont = Typeface.createFromAsset(getAssets(), "HurmeGeometricSans-Bold.ttf");
        TextView titleLabel = (TextView) findViewById(R.id.title_label);
        titleLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("route_label", "Route"));
        titleLabel.setTypeface(hurmeBoldFont);

        Button backButton = (Button) findViewById(R.id.back_btn);
        backButton.setOnClickListener(this);

        fragmentType = getIntent().getStringExtra("fragment_type");
        ShipmentInfoMilkRun shipmentMilkRun = getIntent().getParcelableExtra("shipment_milk_run");

        // Without a tab the shipment_milk_run extra is required, since a null milk run throws a
        // NullPointerException here.
        if (fragmentType == null) {
            routeItems.addAll(shipmentMilkRun.getMilkRunShipmentList());
        } else {
            // Defaults to the device's current day, formatted as year-month-day, the same form the
            // milk-run branch below produces.
            String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            if (shipmentMilkRun != null) {
                // The pending tab uses the milk run's ETD date, every other tab its event date.
                String date = "fragment_type_pending".equals(fragmentType) ? shipmentMilkRun.getEtdDate() : shipmentMilkRun.getEventDate();
                // Keeps only the text before the first T, the date part of a date-T-time
                // timestamp; a value without T is kept whole.
                day = date.split("T")[0];
            }

            // The route is read only once here; routeItems is never refilled, so later changes to
            // the stored shipments do not reach the pager.
            JSONArray routeArray = OPDatabaseHandler.getInstance(getApplicationContext())
                    .getShipmentList(getApplicationContext(), "1", "100", "route", day, false, fragmentType);
            // The milk-run route visual setting is handed to the parser, which decides what mix of
            // items comes back; a null result leaves routeItems empty and the pager with no pages.
            List<Object> items = new OPShipmentJsonParser().parseResultForRoute(getApplicationContext(), routeArray,
                    OPSettingInfo.isMilkrunOnRouteVisualEnabled(getApplicationContext()));
            if (items != null) {
                routeItems.addAll(items);
            }
        }

        ViewPager routePager = (ViewPager) findViewById(R.id.vrp_pager);
        // Set only after routeItems is filled, because the adapter takes its page count from
        // routeItems.size().
        routePager.setAdapter(new RouteItemAdapter(getSupportFragmentManager()));
    }

    @Override
    protected void onResume() {
        super.onResume();
        Utils.recordScreenViewForFirebaseAnalytics(this, "Route Visualization", getClass().getSimpleName());
    }

    @Override
    public void onBackPressed() {
        finish();
        // Runs after finish so that the closing screen slides out to the right instead of using
        // the default transition.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_btn) {
            onBackPressed();
        }
    }

    /**
     * FragmentStatePagerAdapter keeps fragments only for pages near the current one, so getItem
     * may be called again for a position the user returns to; it has to build a fresh fragment
     * each time.
     */
    private class RouteItemAdapter extends FragmentStatePagerAdapter {

        RouteItemAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            Object item = routeItems.get(position);

            // the delivered tab keeps the item with the POD review icon
            Fragment fragment;
            if ("fragment_type_delivered".equals(fragmentType)) {
                // Stops are labelled from 1, so position 2 gives the label "3".
                fragment = OPVrpItemFragment.newInstance(String.valueOf(position + 1));
            } else {
                fragment = OPVrpItemFragmentV2.newInstance(String.valueOf(position + 1));
            }

            // Relies on newInstance having set an arguments Bundle; the keys below are added to it
            // before the fragment is returned, so they are in place before the fragment is
            // attached.
            Bundle args = fragment.getArguments();
            args.putString("fragment_type", fragmentType);
            // The item type tells the page which key, shipment_milk_run or shipment_info, holds
            // its parcelable.
            if (item instanceof ShipmentInfoMilkRun) {
                args.putString("vrp_fragment_item_type", "vrp_fragment_item_type_milkrun");
                args.putParcelable("shipment_milk_run", (ShipmentInfoMilkRun) item);
            } else {
                args.putString("vrp_fragment_item_type", "vrp_fragment_item_type_normal");
                args.putParcelable("shipment_info", (ShipmentInfo) item);
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return routeItems.size();
        }
    }
}
