/*
 * Shows the stored operation log entries newest-first in a list and opens a detail screen for the
 * tapped entry. onCreate binds the views, hides both the list and the empty-state views, attaches
 * an adapter to the logList field and then calls setupLogList. setupLogList fills that same list
 * from OPDatabaseHandler, notifies the adapter and picks which views to show. Because the adapter
 * holds the list object itself, every refresh must change it in place. The back button and the
 * system back key share proceedBackNavigation, and a second button opens the logcat screen.
 */
package com.zalritra.delivery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalritra.bean.OPLog;
import com.zalritra.tools.OPDatabaseHandler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LogListActivity extends Activity {
    private ListView logListView;
    private ImageView noQueueImageView;
    private TextView noQueueLabel;
    private ProgressBar mProgressbar;

    /**
     * The adapter receives this exact object, so it must be cleared and refilled rather than
     * reassigned, or the list would keep showing the old contents.
     */
    private List<OPLog> logList = new ArrayList<OPLog>();
    private LogListAdapter adapter;

    /**
     * One listener serves both buttons and dispatches on view id; any other id falls through
     * without action.
     */
    private View.OnClickListener clickListener =  new  View.OnClickListener() {
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.queue_back_button:
                    proceedBackNavigation();
                    break;

                case R.id.logcat_button:
                    Intent intent = new Intent(LogListActivity.this, LogCatDetailActivity.class);
                    startActivity(intent);
                    // Called right after startActivity so the left-slide animation applies to this
                    // transition.
                    LogListActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_log_layout);

        // Registers this screen in the application's activity list so MainApplication.exit can
        // finish it.
        MainApplication.getInstance().addActivity(this);
        Typeface hurme_bold = Typeface.createFromAsset(this.getAssets(), "HurmeGeometricSans-Bold.ttf");

        final Button backButton = (Button) findViewById(R.id.queue_back_button);
        mProgressbar = (ProgressBar) findViewById(R.id.progress_bar);
        final TextView title_label = (TextView) findViewById(R.id.queued_event_title);
        title_label.setTypeface(hurme_bold);
        final TextView queue_text_label = (TextView) findViewById(R.id.queue_text_label);

        logListView = (ListView) findViewById(R.id.log_list_view);
        noQueueImageView = (ImageView) findViewById(R.id.no_queue_imageview);
        noQueueLabel = (TextView) findViewById(R.id.no_queue_label);

        // Set default display
        mProgressbar.setVisibility(View.GONE);
        // Everything starts hidden; setupLogList decides whether the list or the empty-state image
        // and label become visible.
        noQueueImageView.setVisibility(View.GONE);
        noQueueLabel.setVisibility(View.GONE);
        logListView.setVisibility(View.GONE);

        // Define listener
        backButton.setOnClickListener(clickListener);

        adapter = new LogListAdapter(this, R.layout.log_list_item_layout, logList);
        logListView.setAdapter(adapter);
        logListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Prints the tapped entry's toString to standard output on every tap.
                System.out.println("IKT-log: " + logList.get(position).toString());

                Intent intent = new Intent(LogListActivity.this, LogListDetailActivity.class);
                // OPLog must implement Serializable for this cast to succeed; the detail screen
                // reads the entry back under the same op_log key.
                intent.putExtra("op_log", (Serializable) logList.get(position));
                startActivity(intent);
                LogListActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });

        // Must run after the adapter is created, since setupLogList calls
        // adapter.notifyDataSetChanged.
        setupLogList();

        Button logCatButton = (Button) findViewById(R.id.logcat_button);
        logCatButton.setOnClickListener(clickListener);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so returning from a detail screen records another screen view.
        Utils.recordScreenViewForFirebaseAnalytics(LogListActivity.this, "Log List Viewer", this.getClass().getSimpleName());
    }

    @Override
    public void onBackPressed() {
        proceedBackNavigation();
    }

    private boolean isOnline() {
        String networkType = SystemUtils.getNetworkType(this);

        if ("0".equals(networkType)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Finishes and plays the right-slide pair, the reverse of the left-slide used when opening the
     * child screens.
     */
    private void proceedBackNavigation() {
        finish();
        this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    private void setupLogList() {
        // Loads every stored entry on each call and reverses it in place, so entries stored as A,
        // B, C display as C, B, A; the returned list must therefore be non-null and mutable.
        List<OPLog> tempLogList = OPDatabaseHandler.getInstance(getApplicationContext()).getLogList();
        if (tempLogList.size() > 0) {
            // Reverse the order of the stored entries
            Collections.reverse(tempLogList);

            // Clear and add to the main list
            logList.clear();
            logList.addAll(tempLogList);

            // Set list and update
            adapter.notifyDataSetChanged();

            logListView.setVisibility(View.VISIBLE);
            mProgressbar.setVisibility(View.GONE);
            noQueueImageView.setVisibility(View.GONE);
            noQueueLabel.setVisibility(View.GONE);
        } else {
            // An empty result hides the list and shows the empty-state image and label instead.
            logListView.setVisibility(View.GONE);
            mProgressbar.setVisibility(View.GONE);
            noQueueImageView.setVisibility(View.VISIBLE);
            noQueueLabel.setVisibility(View.VISIBLE);
        }
    }

    private class LogListAdapter extends BaseAdapter {
        private Context mContext;
        private List<OPLog> mObjectList;
        private int mResource;

        public LogListAdapter(Context context, int layoutRes, List<OPLog> objects) {
            mContext = context;
            mObjectList = objects;
            mResource = layoutRes;
        }

        @Override
        public int getCount() {
            // A null backing list reports zero rows.
            return mObjectList != null ? mObjectList.size() : 0;
        }

        @Override
        public Object getItem(int i) {
            return mObjectList != null ? mObjectList.get(i) : null;
        }

        @Override
        public long getItemId(int i) {
            // The row position doubles as its id.
            return i;
        }

        public View getView(final int position, View contentView, ViewGroup parent) {
            DetailViewHolder subviewHolder;
            View row = contentView;

            // Inflates a row and caches its three labels in a holder stored as the view tag only
            // when no recycled row is given; recycled rows reuse that holder and skip the lookups.
            if (row == null) {
                // The context passed in must be an Activity for this cast to succeed.
                LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
                row = inflater.inflate(mResource, parent, false);

                subviewHolder = new DetailViewHolder();
                subviewHolder.dateLabel = row.findViewById(R.id.date_label);
                subviewHolder.timeLabel = row.findViewById(R.id.time_label);
                subviewHolder.tagLabel = row.findViewById(R.id.log_tag_label);

                row.setTag(subviewHolder);
            } else {
                subviewHolder = (DetailViewHolder) row.getTag();
            }

            OPLog log = mObjectList.get(position);
            subviewHolder.tagLabel.setText(log.getTag());

            // The request time must contain a T: token 0, the date part, is reformatted by Utils,
            // and token 1, the time part, is shown unchanged; a value without a T leaves one
            // token, and indexing token 1 throws.
            String[] dateTimeTokens = log.getRequestTime().split("T");

            // Time display
            subviewHolder.timeLabel.setText(dateTimeTokens[1]);

            String dateString = dateTimeTokens[0];
            dateString = Utils.getHumanReadableDateFormat(dateString, mContext);
            subviewHolder.dateLabel.setText(dateString);

            return row;
        }
    }

    /**
     * Static so it holds no reference to the enclosing activity.
     */
    private static class DetailViewHolder {
        TextView dateLabel;
        TextView timeLabel;
        TextView tagLabel;
    }
}
