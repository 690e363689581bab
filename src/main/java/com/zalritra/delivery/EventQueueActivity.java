/*
 * Shows the jobs waiting in the local event queue as a list, or an empty-state image and label
 * when there are none. onCreate hides every content view, binds the adapter to the shared
 * queueList, and then calls setupQueueList, which reads the rows from OPDatabaseHandler and
 * decides which views to show. The activity registers itself with OPQueueHandler, so every status
 * change re-runs setupQueueList. Each row is a string map whose "tag", "created_date", "status"
 * and "shipment_number" entries the adapter turns into a localized event name, a date with an
 * elapsed-time suffix, a spinner and a shipment number.
 */
package com.zalritra.delivery;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalritra.lang.OPLanguageHandler;
import com.zalritra.tools.OPDatabaseHandler;
import com.zalritra.tools.OPQueueHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class EventQueueActivity extends Activity implements OPQueueHandler.OPQueueUpdateStatusListener {

    private ProgressBar mProgressbar;
    private ListView queueListView;
    private ImageView noQueueImageView;
    private TextView noQueueLabel;

    /**
     * The same list object is handed to the adapter, which keeps the reference. Refreshes
     * therefore change this list in place and then notify the adapter, instead of replacing it.
     */
    private List<HashMap<String, String>> queueList = new ArrayList<>();
    private QueueEventListAdapter adapter;


    /**
     * The order matters here: the content views are hidden before setupQueueList runs, so only
     * that method decides what becomes visible. The adapter must exist before setupQueueList is
     * called, because setupQueueList notifies it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_queue_layout);
        MainApplication.getInstance().addActivity(this);

        Typeface customFont = Typeface.createFromAsset(getAssets(),
                "HurmeGeometricSans-Bold.ttf");

        Button backButton = (Button) findViewById(R.id.queue_back_button);

        mProgressbar = (ProgressBar) findViewById(R.id.progress_bar);

        TextView titleLabel = (TextView) findViewById(R.id.queued_event_title);
        titleLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("queued_event_title"));
        titleLabel.setTypeface(customFont);

        TextView textLabel = (TextView) findViewById(R.id.queue_text_label);
        textLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("queue_text_label"));

        // From here on, queue updates call onQueueStatusUpdated on this activity.
        OPQueueHandler.getInstance().setQueueStatusChangeListener(this);

        queueListView = (ListView)findViewById(R.id.queue_listview);
        noQueueImageView = (ImageView)findViewById(R.id.no_queue_imageview);
        noQueueLabel = (TextView)findViewById(R.id.no_queue_label);
        noQueueLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("queue_not_available_label"));

        mProgressbar.setVisibility(View.GONE);
        noQueueImageView.setVisibility(View.GONE);
        noQueueLabel.setVisibility(View.GONE);
        queueListView.setVisibility(View.GONE);

        // show close button or back button
        if (getIntent().hasExtra("fromMain")) {
            backButton.setBackgroundResource(R.drawable.button_close_b);
        } else {
            backButton.setBackgroundResource(R.drawable.button_back);
        }

        backButton.setOnClickListener(clickListener);

        adapter = new QueueEventListAdapter(this, R.layout.queue_list_item, queueList);
        queueListView.setAdapter(adapter);

        setupQueueList();

    }

    @Override
    protected void onResume() {
        super.onResume();
        Utils.recordScreenViewForFirebaseAnalytics(this, "Event Queue", getClass().getSimpleName());
    }

    @Override
    public void onBackPressed() {
        proceedBackNavigation();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {


        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.queue_back_button:

                    proceedBackNavigation();
                    break;

                default:
                    break;
            }
        }

    };

    /**
     * Treats the network type "0" from SystemUtils as offline; any other value counts as online.
     */
    private boolean isOnline() {
        if("0".equals(SystemUtils.getNetworkType(this)) ) {
            return false;
        }

        return true;
    }

    /**
     * finish() comes first, and the transition override follows it, so the chosen animation pair
     * applies to this activity's exit. With "fromMain", the exit uses the close-style animation;
     * otherwise it uses the push-right pair.
     */
    private void proceedBackNavigation() {

        finish();

        if (getIntent().hasExtra("fromMain")) {
            overridePendingTransition(R.anim.normal, R.anim.topin);

        } else {
            overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
        }
    }

    /**
     * A list adapter over the shared queue rows. It reads from the list reference passed in, so
     * changes to queueList show up after notifyDataSetChanged.
     */
    private class QueueEventListAdapter extends BaseAdapter {
        private List<HashMap<String, String>> mObjectList;
        private int mResource;
        private Context mContext;

        QueueEventListAdapter(Context context, int resource, List<HashMap<String, String>> list) {
            mContext = context;
            mObjectList = list;
            mResource = resource;
        }

        @Override
        public int getCount() {
            if (mObjectList != null) return mObjectList.size();
            return 0;
        }

        @Override
        public Object getItem(int position) {
            if (mObjectList != null) return mObjectList.get(position);
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Uses the row position as the id, because the rows carry no numeric key.
            return position;
        }

        /**
         * Recycles row views with the holder pattern: a new view is inflated and its child views
         * are looked up only when convertView is null. Otherwise the holder stored in the tag is
         * reused. The casts and the inflater need mContext to be an Activity.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DetailViewHolder holder = null;
            View view;

            if (convertView == null) {
                LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
                view = inflater.inflate(mResource, parent, false);

                holder = new DetailViewHolder();
                holder.dateLabel = (TextView) view.findViewById(R.id.queue_date_label);
                holder.queueLabel = (TextView) view.findViewById(R.id.queue_name_label);
                holder.queueProgressBar = (ProgressBar) view.findViewById(R.id.process_queue_progressbar);
                holder.shipmentNumberLabel = (TextView)view.findViewById(R.id.shipment_number_label);

                view.setTag(holder);
            } else {
                view = convertView;
                holder = (DetailViewHolder) convertView.getTag();
            }

            HashMap<String, String> item = mObjectList.get(position);

            // Formats the current time in the same "yyyy-MM-dd HH:mm:ss" shape as created_date
            // after its "T" is replaced by a space, so that Utils.getTimeDiff compares like with
            // like.
            Date currentDate = new Date();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String currentDateString = simpleDateFormat.format(currentDate);

            String eventName = getQueueName(item.get("tag"));
            holder.queueLabel.setText(eventName);

            String createDate = item.get("created_date");
            createDate = createDate.replace("T", " ");

            // created_date must contain a "T". Otherwise split has a single element and split[1]
            // below throws. split[0] is the date part, and split[1] is the time part, which is
            // shown unchanged.
            String[] split = item.get("created_date").split("T");

            String createDateString = Utils.getHumanReadableDateFormat(split[0], EventQueueActivity.this);

            // The arithmetic below treats timeDiff as seconds. For example, 90061 gives days 1,
            // hours 1, minutes 1; 3700 gives days 0, hours 1; 45 gives 0 days, hours and minutes.
            int timeDiff = Utils.getTimeDiff(createDate, currentDateString);
            long days = timeDiff / 86400;
            long hours = (timeDiff % 86400) / 3600;
            long minutes = (timeDiff % 3600) / 60;
            // The remainder mod 60 is below 60, so dividing it by 60 yields 0 for any non-negative
            // timeDiff.
            long seconds = ((timeDiff % 3600) % 60)/60;

            String timeDiffString = "";
            // Only the largest non-zero unit is shown. For example, 90061 yields "(1 " plus the
            // days text, and 45 reaches the final branch and yields "(45 " plus the seconds text.
            if (days >= 1) {
                timeDiffString = "(" + String.valueOf((int) days) + " " + OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("text_days");

            } else if (hours >= 1) {
                timeDiffString = "(" + String.valueOf((int) hours) + " " + OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("text_hours");

            } else if (minutes >= 1) {
                timeDiffString = "(" + String.valueOf((int) minutes) + " " + OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("text_minutes");

            } else if (seconds >= 1) {
                timeDiffString = "(" + String.valueOf((int) seconds) + " " + OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("text_seconds");

            } else {
                timeDiffString = "(" + String.valueOf(timeDiff) + " " + OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("text_seconds");
            }

            timeDiffString = timeDiffString + ")";
            // The label ends up as the readable date, then the raw time part, then the bracketed
            // elapsed time.
            holder.dateLabel.setText(createDateString + " " + split[1] + " " + timeDiffString);

            String status = item.get("status");
            // A "status" entry must be present, because equals is called on it. Only "processing"
            // shows the row spinner. The view is recycled, so the spinner is also hidden
            // explicitly in every other case.
            if(status.equals("processing")){
                holder.queueProgressBar.setVisibility(View.VISIBLE);
            }
            else{
                holder.queueProgressBar.setVisibility(View.GONE);
            }

            // show the shipment number
            System.out.println("IKT-shipment numbre: " + item.get("shipment_number"));
            holder.shipmentNumberLabel.setText(item.get("shipment_number"));


            return view;
        }

        /**
         * Maps a queue tag to a localized label. The tag must not be null, because a string switch
         * throws on null. Any tag not listed falls to the "queue_other_event" label.
         */
        private String getQueueName(String tag) {
            String eventName = "";
            switch (tag) {


                case "event_unloading":
                    eventName = OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("queue_unloading_event");
                    break;

                case "event_finish_unloading":
                    eventName = OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("queue_finish_unloading_event");
                    break;

                case "event_stop_loading":
                    eventName = OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("queue_stop_loading_event");
                    break;

                case "event_loading":
                    eventName = OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("queue_loading_event");
                    break;

                case "deliver_milkrun_shipment_queue":
                    eventName = OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("queue_multi_drop_delivery");
                    break;

                case "pickup_milkrun_shipment_queue":
                    eventName = OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("queue_multi_drop_pickup");
                    break;

                case "milkrun_event_loading":
                    eventName = OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("queue_multi_drop_loading_event");
                    break;

                case "milkrun_event_unloading":
                    eventName = OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("queue_multi_drop_unloading_event");
                    break;

                case "milkrun_event_finish_unloading":
                    eventName = OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("queue_multi_drop_finish_unloading_event");
                    break;

                case "milkrun_event_stop_loading":
                    eventName = OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("queue_multi_drop_stop_loading_event");
                    break;

                case "uploadFileRequest":
                    eventName = OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("queue_upload_photo");
                    break;

                case "upload_delivery_file_request_queue":
                    eventName = OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("queue_upload_delivery_photo");
                    break;

                case "picture_upload_delivery_milkrun_shipment_queue":
                    eventName = OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("queue_multi_drop_delivery_photo_upload");
                    break;

                case "picture_upload_milkrun_shipment_queue":
                    eventName = OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("queue_multi_drop_photo_upload");
                    break;

                case "picture_upload_pickup_milkrun_shipment_queue":
                    eventName = OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("queue_multi_drop_pickup_photo_upload");
                    break;

                case "milkrun_delete_file_queue":
                    eventName = OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("queue_multi_drop_photo_delete");
                    break;

                case "milkrun_delete_delivery_file_queue":
                    eventName = OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("queue_multi_drop_delivery_photo_delete");
                    break;

                case "milkrun_delete_pickup_file_queue":
                    eventName = OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("queue_multi_drop_pickup_photo_delete");
                    break;

                case "submitLaTLngQueue":
                    eventName = OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("queue_location_ping");
                    break;

                case "deletePicRequest":
                    eventName = OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("queue_delete_photo");
                    break;


                case "delete_delivery_file_request_queue":
                    eventName = OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("queue_delete_delivery_photo");
                    break;

                case "delete_pickup_file_request_queue":
                    eventName = OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("queue_delete_pickup_photo");
                    break;

                case "shipment_sensor_update":
                    eventName = OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("queue_sensor_data_upload");
                    break;

                case "sensor_tag_assignment":
                    eventName = OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("Sensor Tag Assignment");
                    break;

                case "updateShipment":
                    eventName = OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("queue_delivery_submission");
                    break;

                case "pickupShipment":
                    eventName = OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("queue_pickup_submission");
                    break;
                case "epod_2_submit_delivery":
                    eventName = OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("queue_sku_delivery_submission");
                    break;
                case "epod_2_submit_pickup":
                    eventName = OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("queue_sku_pickup_submission");
                    break;

                case "upload_delivery_file_sku_request_queue":
                    eventName = OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("queue_upload_delivery_sku_photo");
                    break;

                case "upload_pickup_file_sku_request_queue":
                    eventName = OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("queue_upload_pickup_sku_photo");
                    break;

                case "upload_pickup_file_request_queue":
                    eventName = OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("queue_upload_pickup_photo");
                    break;

                case "submit_undeliverable_queue":
                    eventName = OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("queue_undeliverable_event");
                    break;

                default:
                    eventName = OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("queue_other_event");
                    break;
            }
            return eventName;
        }


    }

    /**
     * Caches the four child views of a row, so that recycled rows skip findViewById.
     */
    private static class DetailViewHolder {
        TextView dateLabel;
        TextView queueLabel;
        ProgressBar queueProgressBar;
        TextView shipmentNumberLabel;
    }

    /**
     * Reloads the queue from the database each time it is called. A non-empty result replaces
     * queueList's contents in place and shows the list. An empty result only switches to the
     * empty-state image and label.
     */
    private void setupQueueList() {
        List<HashMap<String, String>> list = OPDatabaseHandler.getInstance(getApplicationContext()).getQueueListForView();

        if (list.size()> 0) {
            queueList.clear();
            queueList.addAll(list);
            adapter.notifyDataSetChanged();

            queueListView.setVisibility(View.VISIBLE);
            mProgressbar.setVisibility(View.GONE);
            noQueueImageView.setVisibility(View.GONE);
            noQueueLabel.setVisibility(View.GONE);
        } else {
            queueListView.setVisibility(View.GONE);
            mProgressbar.setVisibility(View.GONE);
            noQueueImageView.setVisibility(View.VISIBLE);
            noQueueLabel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called by OPQueueHandler through the listener registered in onCreate, so the list reflects
     * queue changes while this screen is open.
     */
    @Override
    public void onQueueStatusUpdated() {
        setupQueueList();
    }

}
