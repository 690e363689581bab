/*
 * Shows the POD entries queued in the local database as a list of cards, or a placeholder when
 * none are queued. onCreateView builds the views, attaches the adapter and loads the queue through
 * setupQueueList. The fragment registers itself with OPPodQueueHandler and OPQueueActivity, and
 * reloads the list whenever a POD is processed, fails or automatic upload is toggled. When
 * automatic processing is off, each card offers a manual upload that checks the event queue and
 * the network first.
 */
package com.zalritra.queue;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.zalritra.bean.OPSettingInfo;
import com.zalritra.bean.queue.OPePodQueueInfo;
import com.zalritra.delivery.R;
import com.zalritra.delivery.SystemUtils;
import com.zalritra.delivery.Utils;
import com.zalritra.lang.OPLanguageHandler;
import com.zalritra.tools.OPDatabaseHandler;
import com.zalritra.tools.OPQueueHandler;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class OPEpodQueueFragment extends Fragment implements OPPodQueueHandler.OPPodQueueHandlerListener, OPQueueActivity.OPQueueActivityListener {

    private final static String TAG = "OPEventQueueFragment";

    private QueueEventListAdapter adapter;
    private ListView queueListView;
    private ProgressBar mProgressbar;
    private TextView noQueueLabel;
    private ImageView noQueueImageView;
    /**
     * Backing list shared by the adapter and setupQueueList; it starts empty and is refilled in
     * place, so the adapter always reads the same instance.
     */
    private List<OPePodQueueInfo> queueList = new ArrayList<>();

    private static Field sChildFragmentManagerField;

    static {
        Field f = null;
        try {
            f = Fragment.class.getDeclaredField("mChildFragmentManager");
            f.setAccessible(true);
        } catch (NoSuchFieldException e) {
            Log.e(TAG, "Error getting mChildFragmentManager field", e);
        }
        sChildFragmentManagerField = f;
    }

    /**
     * Views must be looked up and the adapter attached before setupQueueList runs, because that
     * method changes their visibility and calls notifyDataSetChanged on the adapter.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_queue_pod, container, false);

        mProgressbar = (ProgressBar) rootView.findViewById(R.id.progress_bar);

        //register as POD queue listener
        OPPodQueueHandler.getInstance().setListener(this);

        queueListView = (ListView) rootView.findViewById(R.id.queue_listview);
        noQueueImageView = (ImageView) rootView.findViewById(R.id.no_queue_imageview);

        noQueueLabel = (TextView) rootView.findViewById(R.id.no_queue_label);
        noQueueLabel.setText(OPLanguageHandler.getInstance(getContext()).getStringValue("queue_not_available_label"));

        // Everything starts hidden; setupQueueList then shows either the list or the empty
        // placeholder.
        mProgressbar.setVisibility(View.GONE);
        noQueueImageView.setVisibility(View.GONE);
        noQueueLabel.setVisibility(View.GONE);
        queueListView.setVisibility(View.GONE);

        //initiate adapter
        adapter = new QueueEventListAdapter();
        queueListView.setAdapter(adapter);

        setupQueueList();

        ((OPQueueActivity)getActivity()).setListener(this);
        OPPodQueueHandler.getInstance().setListener(this);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Reads queueList directly, so its contents change only through setupQueueList followed by
     * notifyDataSetChanged.
     */
    private class QueueEventListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            if (queueList != null)
                return queueList.size();
            return 0;
        }

        @Override
        public Object getItem(int position) {
            if (queueList != null)
                return queueList.get(position);
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Uses the row position as the id, so ids are not stable once the list is reloaded.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            View v = convertView;

            DetailViewHolder holder = null;

            // A new row gets its holder stored as the view tag, and recycled rows reuse it. Every
            // widget below is therefore set on each bind, both ways, so that no state from a
            // previous item carries over.
            if (v == null) {
                //Default view holder
                v = getLayoutInflater().inflate(R.layout.queue_pod_list_card_item, parent, false);
                holder = new DetailViewHolder();
                holder.dateLabel = (TextView) v.findViewById(R.id.queue_date_label);
                holder.queueLabel = (TextView) v.findViewById(R.id.queue_name_label);
                holder.queueProgressBar = (ProgressBar) v.findViewById(R.id.process_queue_progressbar);
                holder.shipmentNumberLabel = (TextView) v.findViewById(R.id.shipment_number_label);
                holder.podImageView = v.findViewById(R.id.pod_image_view);
                holder.uploadButton = v.findViewById(R.id.upload_button);
                v.setTag(holder);
            } else {
                holder = (DetailViewHolder) v.getTag();
            }

            final OPePodQueueInfo info = queueList.get(position);

            // The current time is formatted in the same pattern as the normalised created date, so
            // getTimeDiff compares strings of the same shape.
            Date currentDate = new Date();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            String currentDateStr = dateFormat.format(currentDate);

            holder.queueLabel.setText(info.getShipmentNumber());
            String eventSubmissionTime = info.getCreatedDate();
            // Replacing the "T" gives "yyyy-MM-dd HH:mm:ss"-style text to match currentDateStr.
            // The split below needs a "T" in the created date, because dateTimeSplit[1] is read
            // later.
            eventSubmissionTime = eventSubmissionTime.replace("T", " ");

            String[] dateTimeSplit = info.getCreatedDate().split("T");
            String eventSubmissionDate = dateTimeSplit[0];
            eventSubmissionDate = Utils.getHumanReadableDateFormat(eventSubmissionDate, getContext());

            int timeDiff = Utils.getTimeDiff(eventSubmissionTime, currentDateStr);

            // The arithmetic treats timeDiff as seconds. For example, 90061 gives days = 1, hours
            // = 3661/3600 = 1 and minutes = 61/60 = 1.
            long days = timeDiff/(24*3600);

            long hours = timeDiff%(24*3600)/3600;

            long minutes = timeDiff%3600/60;

            long seconds = timeDiff%60/60;

            String syncText;
            // The largest unit that is at least 1 wins. With 90061 the text is "(1 " plus the
            // text_days string; with 4000 it is "(1 " plus text_hours.
            if (days >= 1) {
                syncText = "(" + String.valueOf((int) days) + " " + OPLanguageHandler.getInstance(getContext()).getStringValue("text_days");
            } else if (hours >= 1) {
                syncText = "(" + String.valueOf((int) hours) + " " + OPLanguageHandler.getInstance(getContext()).getStringValue("text_hours");
            } else if (minutes >= 1) {
                syncText = "(" + String.valueOf((int) minutes) + " " + OPLanguageHandler.getInstance(getContext()).getStringValue("text_minutes");
            } else if (seconds >= 1) {
                syncText = "(" + String.valueOf((int) seconds) + " " + OPLanguageHandler.getInstance(getContext()).getStringValue("text_seconds");
            } else {
                syncText = "(" + String.valueOf(timeDiff) + " " + OPLanguageHandler.getInstance(getContext()).getStringValue("text_seconds");
            }

            syncText += ")";
            // Shows the readable date, the raw time part after the "T" and the elapsed-time note,
            // one after the other.
            holder.dateLabel.setText(eventSubmissionDate + " " + dateTimeSplit[1] + " " + syncText);

            // Only the status "processing" shows the row spinner; any other status hides it.
            if (info.getQueueStatus().equals("processing")) {
                holder.queueProgressBar.setVisibility(View.VISIBLE);
            } else {
                holder.queueProgressBar.setVisibility(View.GONE);
            }

            System.out.println("IKT-shipment numbre: " + info.getShipmentNumber());

            // Shipment status "ETD" labels the card with pickup_text; any other status uses
            // delivery_text, both upper-cased.
            if (info.getShipmentStatus().equals("ETD")) {
                holder.shipmentNumberLabel.setText(OPLanguageHandler.getInstance(getContext()).getStringValue("pickup_text").toUpperCase());
            } else {
                holder.shipmentNumberLabel.setText(OPLanguageHandler.getInstance(getContext()).getStringValue("delivery_text").toUpperCase());
            }

            // Loads the POD image from its local file path, scaled to fill the view bounds and
            // cropped at the centre.
            Picasso.with(getContext()).load(new File(info.getPath()))
                    .centerCrop().fit()
                    .into(holder.podImageView);

            // The setting is read on every bind, so after setupQueueList refreshes the list, rows
            // reflect a toggled setting.
            if (OPSettingInfo.isAutomaticPodQueueProcessingEnabled(getContext())) {
                holder.uploadButton.setVisibility(View.GONE);
            } else {
                holder.uploadButton.setVisibility(View.VISIBLE);
                // A new listener is set on each bind, so it captures this row's current info even
                // for recycled views.
                holder.uploadButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A manual upload goes ahead only when the event queue is not available.
                        // The network must also not report type "0", and it must not be type "1"
                        // on a 2G class; each blocked case shows its own toast.
                        if (!OPQueueHandler.getInstance().isQueueAvailable(getContext())) {

                            if (!SystemUtils.getNetworkType(getContext()).equals("0")) {

                                if (SystemUtils.getNetworkType(getContext()).equals("1") && SystemUtils.getNetworkClass(getContext()).equals("2G")) {
                                    Toast.makeText(getContext(), OPLanguageHandler.getInstance(getContext()).getStringValue("connection_too_slow"), Toast.LENGTH_SHORT).show();
                                } else {
                                    // The list is reloaded right after the upload is started, so
                                    // the row can reflect any status change already written to the
                                    // database.
                                    OPPodQueueHandler.getInstance().uploadPod(getContext(), info, false);
                                    setupQueueList();
                                }
                            } else {
                                Toast.makeText(getContext(), OPLanguageHandler.getInstance(getContext()).getStringValue("no_connection_for_epod"), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(getContext(), OPLanguageHandler.getInstance(getContext()).getStringValue("event_queue_on_shipment"), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
            return v;
        }
    }

    private static class DetailViewHolder {
        ImageView podImageView;
        TextView dateLabel;
        TextView queueLabel;
        TextView shipmentNumberLabel;
        ProgressBar queueProgressBar;
        Button uploadButton;
    }

    private static class PodDetailViewHolder {
        LinearLayout podLayout;
        TextView dateLabel;
        TextView queueLabel;
        TextView shipmentNumberLabel;
        ProgressBar queueProgressBar;
    }


    /**
     * Replaces queueList with the database's POD queue and shows the list. When the query returns
     * no rows, queueList is not cleared or re-notified; only the list is hidden and the
     * placeholder shown.
     */
    private void setupQueueList() {
        List<OPePodQueueInfo> list = OPDatabaseHandler.getInstance(getContext()).getPodQueue();
        if (list.size() > 0) {
            queueList.clear();
            queueList.addAll(list);
            adapter.notifyDataSetChanged();

            queueListView.setVisibility(View.VISIBLE);
            mProgressbar.setVisibility(View.GONE);
            noQueueImageView.setVisibility(View.GONE);
            noQueueLabel.setVisibility(View.GONE);
        } else {
            //no queued PODs
            queueListView.setVisibility(View.GONE);
            mProgressbar.setVisibility(View.GONE);
            noQueueImageView.setVisibility(View.VISIBLE);
            noQueueLabel.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPodQueueProcessed(OPePodQueueInfo ePodInfo) {
        Log.d(TAG, "onPodQueueProcessed: IKT-Got POD queue processed...");
        setupQueueList();
    }

    @Override
    public void onPodQueueProcessForbidden(OPePodQueueInfo podInfo) {
        Utils.showSessionExpiredDialog(getActivity());
    }

    @Override
    public void onPodQueueProcessFailed(final OPePodQueueInfo ePodInfo, String error) {

        setupQueueList();
    }

    @Override
    public void onAutomaticPodUploadEnabled(boolean enable) {
        Log.d(TAG, "onAutomaticPodUploadEnabled: IKT-get automatic POD upload listener");
        setupQueueList();
    }
}
