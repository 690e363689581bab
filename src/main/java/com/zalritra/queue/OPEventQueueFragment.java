/*
 * Shows the stored queue entries as a list, one row per entry with a localized name for its tag,
 * its creation date and age, its shipment number, and a spinner while its status is "processing".
 * onCreateView inflates the layout, hides every view, binds the adapter to queueList, registers
 * the fragment with OPQueueHandler as a status listener, and loads rows from OPDatabaseHandler.
 * Each status update reloads the rows the same way. The fragment and the adapter share one list
 * object, so a reload refills that list in place and then notifies the adapter. onDestroyView
 * removes the listener, so status updates stop reaching the fragment once its views are gone.
 */
package com.zalritra.queue;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zalritra.delivery.R;
import com.zalritra.delivery.Utils;
import com.zalritra.lang.OPLanguageHandler;
import com.zalritra.tools.OPDatabaseHandler;
import com.zalritra.tools.OPQueueHandler;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class OPEventQueueFragment extends Fragment implements OPQueueHandler.OPQueueUpdateStatusListener{

    private static final String LOGTAG = "OPEventQueueFragment";
    /**
     * Backing list that the adapter holds by reference, not as a copy. setupQueueList changes it
     * in place, so reassigning this field would leave the adapter showing the old object. Each map
     * is one queue entry, read by the keys "tag", "created_date", "status" and "shipment_number".
     */
    private List<HashMap<String,String>> queueList = new ArrayList<HashMap<String,String>>(); //list of queue
    private ListView queueListView;
    private TextView noQueueLabel;
    private ProgressBar mProgressbar;
    private ImageView noQueueImageView;
    /**
     * Created in onCreateView before the first reload, because setupQueueList calls
     * notifyDataSetChanged on it.
     */
    private QueueEventListAdapter adapter;

    // Reflective handle on Fragment's child fragment manager, cleared in onDetach
    private static Field sChildFragmentManagerField;

    static {
        Field f = null;
        try {
            f = Fragment.class.getDeclaredField("mChildFragmentManager");
            f.setAccessible(true);
        } catch (NoSuchFieldException e) {
            Log.e(LOGTAG, "Error getting mChildFragmentManager field", e);
        }
        sChildFragmentManagerField = f;
    }

    @Override
    public void onDestroyView(){
        // Removed before the views are torn down, because onQueueStatusUpdated reloads the list
        // and changes the visibility of views that were found in onCreateView.
        OPQueueHandler.getInstance().removeQueueStatusChangeListener(this);
        super.onDestroyView();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // androidx's Fragment destroys its child fragment manager after onDetach, so it stays set (cleared, leaving the queue crashed)
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.fragment_queue_event,container,false);

        this.mProgressbar = (ProgressBar)view.findViewById(R.id.progress_bar);
        // From this point, queue status changes call onQueueStatusUpdated until onDestroyView
        // removes the listener.
        OPQueueHandler.getInstance().setQueueStatusChangeListener(this);

        this.queueListView = (ListView)view.findViewById(R.id.queue_listview);
        this.noQueueImageView = (ImageView)view.findViewById(R.id.no_queue_imageview);
        this.noQueueLabel = (TextView)view.findViewById(R.id.no_queue_label);
        // The empty-state text is looked up through the language handler key instead of an Android
        // string resource.
        noQueueLabel.setText(OPLanguageHandler.getInstance(getContext()).getStringValue("queue_not_available_label"));


        // All four views start hidden, and setupQueueList then shows either the list or the
        // empty-state image and label.
        mProgressbar.setVisibility(View.GONE);
        noQueueImageView.setVisibility(View.GONE);
        noQueueLabel.setVisibility(View.GONE);
        queueListView.setVisibility(View.GONE);


        // Receives queueList itself, so changes made later to that list appear after
        // notifyDataSetChanged.
        adapter = new QueueEventListAdapter(getContext(),R.layout.queue_list_item,queueList);
        queueListView.setAdapter(adapter);
        // Runs last because it needs the adapter and every view field assigned above.
        setupQueueList();
        return view;
    }

    /**
     * Reloads the rows from the database handler and switches between the list and the empty
     * state. The progress bar is hidden in both branches.
     */
    private void setupQueueList(){

        List<HashMap<String,String>> tempList = OPDatabaseHandler.getInstance(getContext()).getQueueListForView();


        // On an empty result, queueList is left unchanged and the adapter is not notified. Only
        // visibility changes, so earlier rows stay in the list while the list view is hidden.
        if(tempList.size() > 0){

            // Clearing and then adding all rows replaces the contents of the same list object that
            // the adapter reads.
            this.queueList.clear();
            queueList.addAll(tempList);
            adapter.notifyDataSetChanged();

            this.queueListView.setVisibility(View.VISIBLE);
            this.mProgressbar.setVisibility(View.GONE);
            this.noQueueImageView.setVisibility(View.GONE);
            this.noQueueLabel.setVisibility(View.GONE);
        }
        else{
            this.queueListView.setVisibility(View.GONE);
            this.mProgressbar.setVisibility(View.GONE);
            this.noQueueImageView.setVisibility(View.VISIBLE);
            this.noQueueLabel.setVisibility(View.VISIBLE);
        }

    }


    /**
     * Keeps a row's child views on the row through setTag, so a recycled row skips the
     * findViewById lookups.
     */
    private static class DetailViewHolder {

        TextView queueLabel;
        TextView dateLabel;
        ProgressBar queueProgressBar;
        TextView shipmentNumberLabel;

    }

    /**
     * Adapter over the shared queue list, with one row per map. getItemId returns the position
     * itself, so ids are not stable across reloads.
     */
    private class QueueEventListAdapter extends BaseAdapter {

        private int mResource;
        private List<HashMap<String,String>> mObjectList;
        private Context mContext;

        QueueEventListAdapter(Context context, int resource, List<HashMap<String,String>> objects) {
            mContext = context;
            mObjectList = objects;
            mResource = resource;
        }

        @Override
        public int getCount() {
            if (mObjectList != null) {
                return mObjectList.size();
            }

            return 0;
        }

        @Override
        public Object getItem(int position) {
            if (mObjectList != null) {
                return mObjectList.get(position);
            }

            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        /**
         * Turns a queue tag into a display name through the language handler. Each listed tag has
         * its own key, and any other non-null tag falls to "queue_other_event". For example,
         * "submitLaTLngQueue" maps to the key "queue_location_ping". A null tag throws
         * NullPointerException, because Java throws when it switches on a null String.
         */
        private String getQueueName(String tag){

            String toreturn = "";

            switch(tag){

                case "picture_upload_pickup_milkrun_shipment_queue":
                    toreturn = OPLanguageHandler.getInstance(getContext()).getStringValue("queue_multi_drop_pickup_photo_upload");

                    break;
                case "deliver_milkrun_shipment_queue":
                    toreturn = OPLanguageHandler.getInstance(getContext()).getStringValue("queue_multi_drop_delivery");

                    break;
                case "milkrun_delete_delivery_file_queue":
                    toreturn = OPLanguageHandler.getInstance(getContext()).getStringValue("queue_multi_drop_delivery_photo_delete");

                    break;
                case "upload_pickup_file_request_queue":
                    toreturn = OPLanguageHandler.getInstance(getContext()).getStringValue("queue_upload_pickup_photo");

                    break;
                case "sensor_tag_assignment":
                    toreturn = OPLanguageHandler.getInstance(getContext()).getStringValue("Sensor Tag Assignment");

                    break;
                case "uploadFileRequest":
                    toreturn = OPLanguageHandler.getInstance(getContext()).getStringValue("queue_upload_photo");

                    break;
                case "upload_pickup_file_sku_request_queue":
                    toreturn = OPLanguageHandler.getInstance(getContext()).getStringValue("queue_upload_pickup_sku_photo");

                    break;
                case "picture_upload_delivery_milkrun_shipment_queue":
                    toreturn = OPLanguageHandler.getInstance(getContext()).getStringValue("queue_multi_drop_delivery_photo_upload");

                    break;
                case "submitLaTLngQueue":
                    toreturn = OPLanguageHandler.getInstance(getContext()).getStringValue("queue_location_ping");

                    break;
                case "milkrun_event_loading":
                    toreturn = OPLanguageHandler.getInstance(getContext()).getStringValue("queue_multi_drop_loading_event");

                    break;
                case "picture_upload_milkrun_shipment_queue":
                    toreturn = OPLanguageHandler.getInstance(getContext()).getStringValue("queue_multi_drop_photo_upload");

                    break;
                case "epod_2_submit_delivery":
                    toreturn = OPLanguageHandler.getInstance(getContext()).getStringValue("queue_sku_delivery_submission");

                    break;
                case "milkrun_delete_pickup_file_queue":
                    toreturn = OPLanguageHandler.getInstance(getContext()).getStringValue("queue_multi_drop_pickup_photo_delete");

                    break;
                case "updateShipment":
                    toreturn = OPLanguageHandler.getInstance(getContext()).getStringValue("queue_delivery_submission");

                    break;
                case "epod_2_submit_pickup":
                    toreturn = OPLanguageHandler.getInstance(getContext()).getStringValue("queue_sku_pickup_submission");

                    break;
                case "deletePicRequest":
                    toreturn = OPLanguageHandler.getInstance(getContext()).getStringValue("queue_delete_photo");

                    break;
                case "milkrun_event_finish_unloading":
                    toreturn = OPLanguageHandler.getInstance(getContext()).getStringValue("queue_multi_drop_finish_unloading_event");

                    break;
                case "event_loading":
                    toreturn = OPLanguageHandler.getInstance(getContext()).getStringValue("queue_loading_event");

                    break;
                case "pickup_milkrun_shipment_queue":
                    toreturn = OPLanguageHandler.getInstance(getContext()).getStringValue("queue_multi_drop_pickup");

                    break;
                case "delete_pickup_file_request_queue":
                    toreturn = OPLanguageHandler.getInstance(getContext()).getStringValue("queue_delete_pickup_photo");

                    break;
                case "upload_delivery_file_sku_request_queue":
                    toreturn = OPLanguageHandler.getInstance(getContext()).getStringValue("queue_upload_delivery_sku_photo");

                    break;
                case "milkrun_event_unloading":
                    toreturn = OPLanguageHandler.getInstance(getContext()).getStringValue("queue_multi_drop_unloading_event");

                    break;
                case "pickupShipment":
                    toreturn = OPLanguageHandler.getInstance(getContext()).getStringValue("queue_pickup_submission");

                    break;
                case "event_finish_unloading":
                    toreturn = OPLanguageHandler.getInstance(getContext()).getStringValue("queue_finish_unloading_event");

                    break;
                case "milkrun_delete_file_queue":
                    toreturn = OPLanguageHandler.getInstance(getContext()).getStringValue("queue_multi_drop_photo_delete");

                    break;
                case "delete_delivery_file_request_queue":
                    toreturn = OPLanguageHandler.getInstance(getContext()).getStringValue("queue_delete_delivery_photo");

                    break;
                case "milkrun_event_stop_loading":
                    toreturn = OPLanguageHandler.getInstance(getContext()).getStringValue("queue_multi_drop_stop_loading_event");

                    break;
                case "shipment_sensor_update":
                    toreturn = OPLanguageHandler.getInstance(getContext()).getStringValue("queue_sensor_data_upload");

                    break;
                case "upload_delivery_file_request_queue":
                    toreturn = OPLanguageHandler.getInstance(getContext()).getStringValue("queue_upload_delivery_photo");

                    break;
                case "event_stop_loading":
                    toreturn = OPLanguageHandler.getInstance(getContext()).getStringValue("queue_stop_loading_event");

                    break;
                case "event_unloading":
                    toreturn = OPLanguageHandler.getInstance(getContext()).getStringValue("queue_unloading_event");

                    break;
                case "submit_undeliverable_queue":
                    toreturn = OPLanguageHandler.getInstance(getContext()).getStringValue("queue_undeliverable_event");

                    break;
                default:
                    toreturn = OPLanguageHandler.getInstance(getContext()).getStringValue("queue_other_event");

                    break;
            }

            return toreturn;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row;
            final DetailViewHolder viewHolder;

            // A new row and holder are built only when the list view offers no row to recycle.
            // Otherwise the holder stored in the recycled row's tag is reused, and every field
            // below is set again.
            if(convertView == null){

                // The cast requires mContext to be an Activity. Any other Context type throws
                // ClassCastException here.
                LayoutInflater inflater = ((Activity)mContext).getLayoutInflater();
                row = inflater.inflate(mResource,parent,false);
                viewHolder = new DetailViewHolder();
                viewHolder.dateLabel = (TextView)row.findViewById(R.id.queue_date_label);
                viewHolder.queueLabel = (TextView)row.findViewById(R.id.queue_name_label);
                viewHolder.queueProgressBar = (ProgressBar)row.findViewById(R.id.process_queue_progressbar);
                viewHolder.shipmentNumberLabel = (TextView)row.findViewById(R.id.shipment_number_label);
                row.setTag(viewHolder);


            }
            else{
                row = convertView;
                viewHolder = (DetailViewHolder) row.getTag();

            }

            HashMap<String,String> hashData;

            hashData = mObjectList.get(position);



            final Date currentdate = new Date();
            // The current time is formatted as yyyy-MM-dd HH:mm:ss, the layout created_date takes
            // once its "T" separator is replaced by a space. Both strings therefore reach
            // Utils.getTimeDiff in the same layout when created_date is in that form.
            final String datestring = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(currentdate);
            viewHolder.queueLabel.setText(getQueueName(hashData.get("tag")));
            String createdDate = hashData.get("created_date");
            // created_date must be non-null and contain a "T". The part before it is shown in
            // human-readable form, and the part at index 1 is appended as the time. Without a "T",
            // reading index 1 throws ArrayIndexOutOfBoundsException.
            String createdDateLegacy = createdDate.replace("T"," ");
            String[] datestringarr = createdDate.split("T");
            createdDate = Utils.getHumanReadableDateFormat(datestringarr[0],getContext());
            int diffsecs;
            diffsecs = Utils.getTimeDiff(createdDateLegacy, datestring);

            // The difference is treated as seconds and split into whole days, leftover hours and
            // leftover minutes. For example, 93784 gives 93784/86400 = 1 day, 93784%86400 = 7384
            // and 7384/3600 = 2 hours, and 93784%3600 = 184 and 184/60 = 3 minutes.
            long days = diffsecs / 86400; // 24*60*60
            long hours = diffsecs % 86400 / 3600;// 24*60*60 , 60*60
            long minutes = (diffsecs % 3600) / 60;// 60*60, 60
            long seconds = (diffsecs % 60) / 60;// 60, 60

            String daysAgoString = "";
            // Only the first unit that reaches 1, checked from days down, is shown. For example,
            // 93784 gives "(1 " plus text_days, and 3725 (0 days, 1 hour) gives "(1 " plus
            // text_hours.
            if(days >= 1){
                daysAgoString = "("+String.valueOf((int) days)+" "+OPLanguageHandler.getInstance(getContext()).getStringValue("text_days");
            }
            else if(hours >= 1) {
                daysAgoString = "(" + String.valueOf((int) hours) + " " + OPLanguageHandler.getInstance(getContext()).getStringValue("text_hours");
            }
            else if (minutes >= 1){
                daysAgoString = "(" + String.valueOf((int) minutes) + " " + OPLanguageHandler.getInstance(getContext()).getStringValue("text_minutes");
            }
            else if(seconds >= 1){
                daysAgoString = "(" + String.valueOf((int) seconds) + " " + OPLanguageHandler.getInstance(getContext()).getStringValue("text_seconds");
            }
            else{
                daysAgoString = "(" + String.valueOf(diffsecs) + " " + OPLanguageHandler.getInstance(getContext()).getStringValue("text_seconds");
            }

            // The closing bracket is added once, after whichever branch built the opening part.
            daysAgoString += ")";

            // The final label joins the readable date, the raw time part from created_date, and
            // the bracketed age, separated by single spaces.
            createdDate = createdDate+" "+datestringarr[1]+" "+daysAgoString;

            viewHolder.dateLabel.setText(createdDate);

            String queueStatus = hashData.get("status");

            // status must be non-null, because calling equals on a null value throws. Only the
            // exact value "processing" shows the spinner. Any other value hides it, which also
            // clears a spinner left visible on a recycled row.
            if(queueStatus.equals("processing")){
                viewHolder.queueProgressBar.setVisibility(View.VISIBLE);
            }
            else{
                viewHolder.queueProgressBar.setVisibility(View.GONE);
            }

            // The shipment number is shown as stored, with no formatting or localization.
            String shipmentNumber = hashData.get("shipment_number");
            System.out.println("IKT-shipment numbre: "+shipmentNumber);
            viewHolder.shipmentNumberLabel.setText(shipmentNumber);


            return row;
        }

    }

    /**
     * Called by OPQueueHandler while this fragment is registered. It reloads the whole list from
     * the database instead of applying only the entry that changed.
     */
    @Override
    public void onQueueStatusUpdated() {
        setupQueueList();
    }
}
