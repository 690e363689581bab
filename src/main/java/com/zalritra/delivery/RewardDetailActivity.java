/*
 * Shows a driver's reward history screen: a header with level, current points and badge taken from
 * the launching intent, plus either the stored profile picture or the name's initials. onCreate
 * hides the list, chart and empty-state views, then requests "reward_history" through MainTask.
 * The listener either toasts a connection problem or hands the response text to
 * setupRewardDetailList. That method fills the list in server order, through
 * RewardDetailListAdapter and RewardDetailItem, and fills the bar chart in reverse order. An
 * unexpected status or unparseable JSON shows the empty state instead, while 401 and 403 open the
 * session-expired dialog.
 */
package com.zalritra.delivery;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.zalritra.bean.OPSettingInfo;
import com.zalritra.bean.OPUserInfo;
import com.zalritra.helper.OPCustomFrameLayout;
import com.zalritra.helper.OPRoundedTransformation;
import com.zalritra.httprequest.MainTask;
import com.zalritra.lang.OPLanguageHandler;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RewardDetailActivity extends Activity {

    /**
     * Hidden in onCreate and made visible only when a "200" response has been turned into bar
     * entries; hidden again on an unexpected status or a parse failure.
     */
    private BarChart historyBarChart;
    /**
     * Shown while the history request is outstanding; it is hidden once the list is built, on an
     * unexpected status, or on a parse failure, while the timeout, null and 401/403 paths leave it
     * as it is.
     */
    private ProgressBar mProgressbar;
    /**
     * The empty-state label and noRewardImageView are always shown or hidden together.
     */
    private TextView noRewardLabel;
    private ListView detailListView;
    /**
     * Only one of driverProfileImage and driverProfileLabel ends up visible, as chosen by
     * setupDriverProfilePicture.
     */
    private ImageView noRewardImageView, driverProfileImage;
    private TextView driverProfileLabel;
    private OPCustomFrameLayout profileBackgroundFrame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView adds content, or Android
        // refuses the request.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_reward_detail_layout);

        MainApplication.getInstance().addActivity(this);

        // On API 21 and later the layout extends under the status bar, which changeStatusBarColor
        // then makes transparent; older versions hide the status bar with the full-screen window
        // flag instead.
        if (Build.VERSION.SDK_INT >= 21)
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        else
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        changeStatusBarColor();

        Button backButton = findViewById(R.id.reward_detail_backbtn);
        TextView titleLabel = findViewById(R.id.reward_history_label);
        TextView levelLabel = findViewById(R.id.level_label);
        TextView pointLabel = findViewById(R.id.current_point_label);
        ImageView badgeImageView = findViewById(R.id.badge_image_view);

        // Screen texts come from OPLanguageHandler by key rather than from string resources.
        titleLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("reward_history_label"));

        mProgressbar = findViewById(R.id.progress_bar);
        mProgressbar.setVisibility(View.GONE);
        detailListView = findViewById(R.id.reward_detail_listview);
        noRewardImageView = findViewById(R.id.no_reward_imageview);
        profileBackgroundFrame = findViewById(R.id.reward_detail_title_layout);
        driverProfileImage = findViewById(R.id.driver_profile_image);
        driverProfileLabel = findViewById(R.id.driver_profile_label);
        noRewardLabel = findViewById(R.id.no_reward_label);
        noRewardLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("no_reward_label"));

        // The point value comes straight from the "currentPoint" extra; if the extra is absent,
        // string concatenation prints "null" after the label.
        pointLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("current_point_label") + " " + getIntent().getStringExtra("currentPoint"));
        String currentLevel = getIntent().getStringExtra("currentLevel");
        // The badge drawable is looked up by name, so level "3" resolves badge_level_3;
        // getIdentifier returns 0 when no drawable has that name.
        badgeImageView.setImageResource(getResources().getIdentifier("badge_level_" + currentLevel, "drawable", getPackageName()));
        levelLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("driver_level_label") + " " + currentLevel);

        // All result views start hidden, so whichever branch of setupRewardDetailList runs decides
        // alone what appears.
        noRewardImageView.setVisibility(View.GONE);
        noRewardLabel.setVisibility(View.GONE);
        detailListView.setVisibility(View.GONE);
        // The progress, list and empty-state views are looked up before this call because the
        // request and its result handler use them.
        getRewardHistoryDetails();

        backButton.setOnClickListener(clickListener);

        // Setup driver profile picture
        setupDriverProfilePicture(OPSettingInfo.getProfilePicturePath(getApplicationContext()));
        // The background frame is replaced only when a background path is stored.
        setupDriverProfileBackgroundPicture(OPSettingInfo.getProfileBackgroundPath(getApplicationContext()));

        historyBarChart = findViewById(R.id.history_bar_chart);
        // The chart stays hidden until a "200" response fills it, and with touch disabled it
        // ignores all gestures.
        historyBarChart.setVisibility(View.GONE);
        historyBarChart.setTouchEnabled(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The screen view is reported every time the activity resumes, including returns from
        // other screens.
        Utils.recordScreenViewForFirebaseAnalytics(this, "Driver Reward Details", getClass().getSimpleName());
    }

    private void changeStatusBarColor() {
        // setStatusBarColor exists only from API 21, and the window needs the
        // draws-system-bar-backgrounds flag for the color to take effect.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * Only the back button's id is handled, so any other view given this listener does nothing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.reward_detail_backbtn) {
                finish();
                // Calling overridePendingTransition right after finish makes this exit use the
                // push-right animations.
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        }
    };

    @Override
    public void onBackPressed() {
        // The hardware back key behaves like the on-screen back button, including the same exit
        // animation.
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    /**
     * Chooses between the stored picture and the name's initials, and starts a different entry
     * animation on whichever view is used.
     */
    private void setupDriverProfilePicture(String profilePicturePath) {
        System.out.println("IKT-path: " + profilePicturePath);
        // User already insert driver profile picture
        if (profilePicturePath != null && !profilePicturePath.equals("")) {
            driverProfileLabel.setVisibility(View.GONE);
            driverProfileImage.setVisibility(View.VISIBLE);
            File profileImagefile = new File(profilePicturePath);
            // Picasso loads the file, fits it to the view's size, rounds it through
            // OPRoundedTransformation and center-crops it before setting it.
            Picasso.with(getApplicationContext())
                    .load(profileImagefile)
                    .fit()
                    .transform(new OPRoundedTransformation(200, 2))
                    .centerCrop()
                    .into(driverProfileImage);

            Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.supersonic_run);
            driverProfileImage.startAnimation(anim);
        } else {
            driverProfileImage.setVisibility(View.GONE);

            String userName = OPUserInfo.getUserName(getApplicationContext());
            // Initials come from the first two space-separated words, so "Ann Lee" gives "AL";
            // "Ann  Lee" with two spaces splits into "Ann", "" and "Lee", and Math.min keeps
            // substring working on the empty word, giving just "A".
            String[] nameSplitted = userName.split(" ");
            String labelName;

            // No profile picture yet, show the initials of the user name instead
            if (nameSplitted.length > 1) {
                labelName = "" + nameSplitted[0].substring(0, Math.min(1, nameSplitted[0].length()));
                labelName += nameSplitted[1].substring(0, Math.min(1, nameSplitted[1].length()));
            }
            // User name not composed of two words
            else {
                // A one-word name shows up to its first two characters, so "Ann" gives "An", and
                // an empty name gives an empty label.
                labelName = userName.substring(0, Math.min(2, userName.length()));
            }

            driverProfileLabel.setText(labelName);
            driverProfileLabel.setVisibility(View.VISIBLE);

            Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.hyperspace_jump);
            driverProfileLabel.startAnimation(anim);
        }
    }

    private void setupDriverProfileBackgroundPicture(String profileBackgroundPath) {
        // Without a stored path, the frame keeps whatever background the layout gives it.
        if (profileBackgroundPath != null && !profileBackgroundPath.equals("")) {
            File profileBackgroundImageFile = new File(profileBackgroundPath);
            Picasso.with(getApplicationContext())
                    .load(profileBackgroundImageFile)
                    .into(profileBackgroundFrame);
        }
    }

    /**
     * Shows the progress bar and sends the request; a null result or the literal "timeout" only
     * shows a connection-problem toast, and any other result is parsed.
     */
    private void getRewardHistoryDetails() {
        mProgressbar.setVisibility(View.VISIBLE);

        MainTask task = new MainTask(this);
        task.setMainTaskListener(new MainTask.MainTaskListener() {
            @Override
            public void result(String result) {
                System.out.println("IKT-result-history: " + result);
                if (result != null) {
                    if (result.equals("timeout")) {
                        Toast.makeText(getApplicationContext(), OPLanguageHandler.getInstance(getApplication()).getStringValue("dialog_connection_problem_message"), Toast.LENGTH_SHORT).show();
                    } else {
                        setupRewardDetailList(result);
                    }
                } else {
                    Toast.makeText(getApplicationContext(), OPLanguageHandler.getInstance(getApplication()).getStringValue("dialog_connection_problem_message"), Toast.LENGTH_SHORT).show();
                }
            }
        });
        task.execute("reward_history");
    }

    /**
     * A missing "status" key makes optString return an empty string, which falls into the default
     * branch. Each history entry needs "dt" as a yyyyMMdd-style string and "pt" as a numeric
     * string, because the adapter slices dt by position and the chart parses pt as a float.
     */
    private void setupRewardDetailList(String result) {
        List<Object> rewardList = new ArrayList<>();
        try {
            JSONObject object = new JSONObject(result);
            String statusCode = object.optString("status");
            switch (statusCode) {
                case "200":
                    // getJSONArray throws when "history" is missing or is not an array, which
                    // sends control to the catch block's empty state.
                    JSONArray historyArray = object.getJSONArray("history");
                    RewardDetailItem detailItem;

                    ArrayList<BarEntry> yVals = new ArrayList();
                    ArrayList<String> xVals = new ArrayList<>();
                    // j is the chart's x index, counting up from 0 while the second loop's i
                    // counts down.
                    int j = 0;

                    // The first pass keeps the server's order for the list rows.
                    for (int i = 0; i < historyArray.length(); i++) {
                        JSONObject itemObject = historyArray.optJSONObject(i);
                        detailItem = new RewardDetailItem();
                        detailItem.setDate(itemObject.optString("dt"));
                        detailItem.setPoint(itemObject.optString("pt"));

                        rewardList.add(detailItem);
                    }

                    // The second pass walks the array backwards, so the chart's left-to-right
                    // order is the reverse of the list's top-to-bottom order; with three entries,
                    // i runs 2, 1, 0 while j runs 0, 1, 2.
                    for (int i = historyArray.length() - 1; i >= 0; i--) {
                        JSONObject itemObject = historyArray.optJSONObject(i);
                        BarEntry entry = new BarEntry(Float.parseFloat(itemObject.optString("pt")), j);
                        yVals.add(entry);
                        // The x label is the last four characters of dt; for an eight-character
                        // yyyyMMdd value that is the MMdd part.
                        xVals.add(itemObject.optString("dt").substring(itemObject.optString("dt").length() - 4));
                        j++;
                    }

                    // The adapter is given the same rewardList, which its getView reads by
                    // position.
                    RewardDetailListAdapter detailListAdapter = new RewardDetailListAdapter(RewardDetailActivity.this, R.layout.reward_detail_list_item, rewardList);

                    detailListView.setAdapter(detailListAdapter);

                    noRewardLabel.setVisibility(View.GONE);
                    noRewardImageView.setVisibility(View.GONE);
                    mProgressbar.setVisibility(View.GONE);
                    detailListView.setVisibility(View.VISIBLE);

                    BarDataSet set = new BarDataSet(yVals, "Reward Point");
                    // This BarData constructor takes the x-label list next to the data set, and
                    // each BarEntry's index j picks its label from xVals.
                    BarData data = new BarData(xVals, set);

                    historyBarChart.setData(data);
                    historyBarChart.setDescription("");
                    historyBarChart.setVisibility(View.VISIBLE);

                    XAxis xAxis = historyBarChart.getXAxis();

                    xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
                    xAxis.setDrawAxisLine(true);
                    xAxis.setDrawGridLines(false);

                    // Grid lines are turned off on both y axes and on the x axis, and the legend
                    // is hidden, so only the bars, axis lines and labels are drawn.
                    YAxis rightYAxis = historyBarChart.getAxisLeft();
                    rightYAxis.setDrawGridLines(false);

                    YAxis leftYAxis = historyBarChart.getAxisRight();
                    leftYAxis.setDrawGridLines(false);

                    Legend legend = historyBarChart.getLegend();
                    legend.setEnabled(false);
                    break;
                // Both 401 and 403 are treated as an ended session, and the views are left as they
                // are behind the dialog.
                case "401":
                case "403":
                    Utils.showSessionExpiredDialog(this);
                    break;
                // Any other status is shown in a toast together with its code, and the empty state
                // replaces the list and chart.
                default:
                    Toast.makeText(getApplicationContext(), OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("sorry_problem_toast") + ": " + statusCode, Toast.LENGTH_SHORT).show();
                    historyBarChart.setVisibility(View.GONE);
                    detailListView.setVisibility(View.GONE);
                    noRewardLabel.setVisibility(View.VISIBLE);
                    noRewardImageView.setVisibility(View.VISIBLE);
                    mProgressbar.setVisibility(View.GONE);
                    break;
            }
        } catch (JSONException e) {
            historyBarChart.setVisibility(View.GONE);
            detailListView.setVisibility(View.GONE);
            mProgressbar.setVisibility(View.GONE);
            noRewardLabel.setVisibility(View.VISIBLE);
            noRewardImageView.setVisibility(View.VISIBLE);
            e.printStackTrace();
        }
    }

    /**
     * Holds one history row's raw dt and pt strings; all formatting happens in the adapter.
     */
    private class RewardDetailItem {
        private String date;
        private String point;

        public RewardDetailItem() {
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public String getPoint() {
            return point;
        }

        public void setPoint(String point) {
            this.point = point;
        }
    }

    /**
     * Adapter over the list built in setupRewardDetailList. The context must be an Activity,
     * because getView inflates rows through its layout inflater.
     */
    private class RewardDetailListAdapter extends ArrayAdapter<Object> {
        private Context mContext;
        private int mResource;
        private List<Object> mObjectList;

        public RewardDetailListAdapter(@NonNull Context context, @LayoutRes int resource, @NonNull List<Object> objects) {
            super(context, resource, objects);
            mContext = context;
            mObjectList = objects;
            mResource = resource;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            DetailViewHolder holder;
            // A new row view gets a DetailViewHolder stored as its tag, and recycled rows reuse
            // it, so the findViewById lookups run once per row view.
            if (convertView == null) {
                convertView = ((Activity) mContext).getLayoutInflater().inflate(mResource, parent, false);

                holder = new DetailViewHolder();

                holder.dateLabel = convertView.findViewById(R.id.reward_date_label);
                holder.monthLabel = convertView.findViewById(R.id.reward_month_label);
                holder.yearLabel = convertView.findViewById(R.id.reward_year_label);
                holder.earningLabel = convertView.findViewById(R.id.reward_earning_label);
                holder.pointLabel = convertView.findViewById(R.id.reward_point_label);
                holder.pointValueLabel = convertView.findViewById(R.id.reward_point_value_label);

                convertView.setTag(holder);
            } else
                holder = (DetailViewHolder) convertView.getTag();

            // The cast holds because setupRewardDetailList adds only RewardDetailItem objects to
            // the list.
            RewardDetailItem item = (RewardDetailItem) mObjectList.get(position);
            holder.pointLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("reward_point_label"));
            holder.earningLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("reward_earning_label"));
            holder.pointValueLabel.setText(item.getPoint());
            // The date is split by position as yyyyMMdd: characters 6–8 give the day, 4–6 the
            // month passed to Utils.getMonthName, and 0–4 the year. dt must therefore hold at
            // least eight characters.
            holder.dateLabel.setText(item.getDate().substring(6, 8));
            holder.monthLabel.setText(Utils.getMonthName(item.getDate().substring(4, 6), RewardDetailActivity.this));
            holder.yearLabel.setText(item.getDate().substring(0, 4));

            return convertView;
        }
    }

    /**
     * Being static, the holder keeps no reference to the enclosing activity.
     */
    private static class DetailViewHolder {
        TextView dateLabel, monthLabel, yearLabel, earningLabel, pointLabel, pointValueLabel;
    }
}
