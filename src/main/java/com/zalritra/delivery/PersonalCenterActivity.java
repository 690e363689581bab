/*
 * Shows a driver's personal center: profile picture or initials, a chosen background image, role,
 * name and phone, a reward-point summary and a top-10 leaderboard. onCreate binds the views, sets
 * localized texts and loads the stored picture paths. When a network is present, it starts two
 * MainTask requests whose listeners pass the JSON to setupRewardSummaryView and
 * setupLeaderboardView. Most action views disable themselves when tapped and are re-enabled in
 * onResume, onActivityResult or a request callback, so a quick second tap cannot open a screen
 * twice. Picture picks come back through onActivityResult, which saves the new path in
 * OPSettingInfo; a phone-change dialog result clears local data and calls exitLogin, which leads
 * to LoginActivity.
 */
package com.zalritra.delivery;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.tortatia.litterahud.LitteraHud;
import com.zalritra.bean.OPSettingInfo;
import com.zalritra.bean.OPUserInfo;
import com.zalritra.blue.OPSensorService;
import com.zalritra.helper.OPCustomFrameLayout;
import com.zalritra.helper.OPRoundedTransformation;
import com.zalritra.helper.OPTextProgressBar;
import com.zalritra.httprequest.MainTask;
import com.zalritra.lang.OPLanguageHandler;
import com.zalritra.tools.ButtonAwesome;
import com.zalritra.tools.OPDatabaseHandler;
import com.squareup.picasso.Picasso;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that owns every view on the profile screen and keeps the latest reward summary so it
 * can be forwarded to RewardDetailActivity.
 */
public class PersonalCenterActivity extends Activity {

    /**
     * Request codes given to startActivityForResult; onActivityResult compares them to tell which
     * picker or dialog returned, so each must stay distinct from the others.
     */
    private static final int OP_SELECT_PROFILE_PICTURE_REQUEST_CODE = 114;
    private static final int OP_SELECT_BG_PICTURE_REQUEST_CODE = 994;
    /**
     * Its onActivityResult branch expects a "newPhoneNumber" string extra and writes it straight
     * into the phone label.
     */
    private static final int REQUEST_CODE_CHANGE_PHONE_NUM = 995;
    private static final int CHANGE_PHONE_NUM_REQUEST_CODE = 116;

    /**
     * Views kept as fields because the click listener, the request callbacks and onResume enable,
     * recolor or refill them after onCreate returns.
     */
    private TextView driverLevelLabel, editPhoneNumAction, currentPointLabel, lastPointLabel, nextLevelPercentLabel, viewDetailsAction;
    private TextView leaderboardRefreshAction, noPointLabel;
    private RelativeLayout progressLayout, pointContainerLayout;
    private OPTextProgressBar nextLevelProgress;
    /**
     * Loading HUD inside progressLayout; the status text is set once in onCreate, and visibility
     * is toggled on progressLayout rather than on the HUD.
     */
    private LitteraHud litteraHud;
    private ScrollView scrollView;
    private LinearLayout leaderboardLayout;
    private ImageView driverBadgeImageView;
    private OPCustomFrameLayout profileBackgroundFrame;
    private ImageView driverProfileImageView;
    private TextView driverProfileLabel;
    private TextView phone;
    private TextView editProfileAction;
    private ButtonAwesome bgEditButton;
    /**
     * Raw strings from the last parsed summary, kept unformatted so the detail screen gets the
     * server values as they were; they stay null until a non-empty summary parses.
     */
    private String currentPoint, currentLevel, currentProgress;
    /**
     * True when the server returned "{}" or the summary failed to parse; onResume reads it so it
     * does not re-enable the details action when there is nothing to show.
     */
    private boolean isPointEmpty = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature must be requested before setContentView, otherwise Android throws
        // when the title bar is removed.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_personalcenter_layout);

        MainApplication.getInstance().addActivity(this);

        Button backbtn = (Button) findViewById(R.id.personalcenter_backbtn);
        TextView role = (TextView) findViewById(R.id.role);

        // From Lollipop on, the layout is drawn behind the status bar, which changeStatusBarColor
        // makes transparent; older versions fall back to a plain fullscreen window.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        changeStatusBarColor();

        // The "fromMain" extra picks the close icon here and the matching slide-down exit
        // animation in the back handlers, so icon and animation stay consistent.
        if (getIntent().hasExtra("fromMain"))
            backbtn.setBackgroundResource(R.drawable.button_close_b);
        else
            backbtn.setBackgroundResource(R.drawable.button_back);

        scrollView = (ScrollView) findViewById(R.id.scroll_view);

        viewDetailsAction = (TextView) findViewById(R.id.view_details_button);
        viewDetailsAction.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("view_details_button"));
        // The scroll view stays hidden until a leaderboard response with status 200 arrives, so
        // the user never sees a half-filled screen.
        scrollView.setVisibility(View.GONE);

        progressLayout = (RelativeLayout) findViewById(R.id.progress_layout);
        litteraHud = (LitteraHud) findViewById(R.id.litterahud);
        litteraHud.setMode(LitteraHud.Mode.PROGRESS_DIALOG);
        litteraHud.setStatus(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("getting_data_label"));
        progressLayout.setVisibility(View.GONE);

        driverBadgeImageView = (ImageView) findViewById(R.id.driver_badge_imageview);
        driverLevelLabel = (TextView) findViewById(R.id.driver_level_label);
        currentPointLabel = (TextView) findViewById(R.id.current_point_label);
        lastPointLabel = (TextView) findViewById(R.id.last_point_label);
        TextView nextLevelLabel = (TextView) findViewById(R.id.next_level_label);
        nextLevelLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("next_level_label"));
        nextLevelPercentLabel = (TextView) findViewById(R.id.next_level_percent);
        leaderboardLayout = (LinearLayout) findViewById(R.id.leaderboard_layout);

        editProfileAction = (TextView) findViewById(R.id.edit_profile_action);
        editProfileAction.setOnClickListener(clickListener);
        editProfileAction.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("change_photo_action"));
        driverProfileImageView = (ImageView) findViewById(R.id.driver_profile_image);
        driverProfileLabel = (TextView) findViewById(R.id.driver_profile_label);

        bgEditButton = (ButtonAwesome) findViewById(R.id.edit_bg_button);
        profileBackgroundFrame = (OPCustomFrameLayout) findViewById(R.id.personalcenter_title_layout);

        TextView rewardPointLabel = (TextView) findViewById(R.id.reward_point_title_label);
        rewardPointLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("reward_point_title_label"));

        TextView driverRankLabel = (TextView) findViewById(R.id.driver_rank_title_label);
        driverRankLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("driver_rank_title_label"));

        leaderboardRefreshAction = (TextView) findViewById(R.id.leaderboard_refresh_button);
        leaderboardRefreshAction.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("leaderboard_refresh_button"));

        role.setText(OPUserInfo.getRole(getApplicationContext()));
        phone = (TextView) findViewById(R.id.phone);
        phone.setText(OPUserInfo.getPhoneNumber(getApplicationContext()));
        TextView userName = (TextView) findViewById(R.id.userName);
        userName.setText(OPUserInfo.getUserName(getApplicationContext()));

        editPhoneNumAction = (TextView) findViewById(R.id.edit_phone_action);
        editPhoneNumAction.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("edit_profile_action"));
        editPhoneNumAction.setOnClickListener(clickListener);
        // The phone action starts hidden, yet the request callbacks still re-enable it; its click
        // handler only runs if some other code makes it visible.
        editPhoneNumAction.setVisibility(View.GONE);

        nextLevelProgress = (OPTextProgressBar) findViewById(R.id.next_level_progress);
        nextLevelProgress.setProgressDrawable(getResources().getDrawable(R.drawable.reward_progress_bar));
        // The bar starts with no text; setupRewardSummaryView later sets only its progress value,
        // while the percentage is shown in a separate label.
        nextLevelProgress.setText("");

        // clickListener is an instance field initializer, so it already exists when onCreate runs
        // even though it is declared further down.
        backbtn.setOnClickListener(clickListener);
        viewDetailsAction.setOnClickListener(clickListener);
        leaderboardRefreshAction.setOnClickListener(clickListener);

        bgEditButton.setOnClickListener(clickListener);

        // Both paths come from earlier picks saved in onActivityResult; an empty or null profile
        // path makes the initials label show instead of an image.
        setupDriverProfilePicture(OPSettingInfo.getProfilePicturePath(getApplicationContext()));
        setupDriverProfileBackgroundPicture(OPSettingInfo.getProfileBackgroundPath(getApplicationContext()));

        noPointLabel = (TextView) findViewById(R.id.no_point_label);
        noPointLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("no_point_label"));
        noPointLabel.setVisibility(View.GONE);

        pointContainerLayout = (RelativeLayout) findViewById(R.id.level_container_layout);

        // Without a network neither request is sent, so the progress overlay and the scroll view
        // stay hidden and only the toast explains why.
        if (isOnline()) {
            //show the reward point summary
            getUserRewardSummary();

            //show all drivers with the highest point
            getLeaderboardTop10List();
        }
        else {
            Toast.makeText(this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("toast_no_network"), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shared handler for every tappable view except leaderboard rows, dispatching on view id;
     * actions that open another screen disable their view first to block double taps.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.personalcenter_backbtn:
                    // finish() comes before overridePendingTransition so the chosen animation
                    // applies to this activity's exit.
                    finish();

                    if (getIntent().hasExtra("fromMain"))
                        overridePendingTransition(R.anim.normal, R.anim.topin);
                    else
                        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                    break;

                case R.id.edit_profile_action:
                    // Stays disabled while the gallery is open; onActivityResult re-enables it
                    // whatever the result, including a cancelled pick.
                    editProfileAction.setEnabled(false);
                    Intent selectionImageFromLocal = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    selectionImageFromLocal.setDataAndType(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    startActivityForResult(selectionImageFromLocal, OP_SELECT_PROFILE_PICTURE_REQUEST_CODE);
                    break;

                case R.id.edit_bg_button:
                    bgEditButton.setEnabled(false);
                    Intent selectionImageFromLocal1 = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    selectionImageFromLocal1.setDataAndType(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    startActivityForResult(selectionImageFromLocal1, OP_SELECT_BG_PICTURE_REQUEST_CODE);
                    break;

                // Passes the last summary strings to the detail screen; it is disabled and greyed
                // here and turned back on in onResume unless isPointEmpty is set.
                case R.id.view_details_button:
                    viewDetailsAction.setEnabled(false);
                    viewDetailsAction.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.greyline));
                    Intent detailIntent = new Intent(PersonalCenterActivity.this, RewardDetailActivity.class);

                    detailIntent.putExtra("currentPoint", currentPoint);
                    detailIntent.putExtra("currentLevel", currentLevel);
                    detailIntent.putExtra("currentProgress", currentProgress);

                    startActivity(detailIntent);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    break;

                case R.id.leaderboard_refresh_button:
                    // Re-enabled by getLeaderboardTop10List's callbacks or by
                    // setupLeaderboardView, on success, error status, timeout or parse failure.
                    leaderboardRefreshAction.setEnabled(false);
                    getLeaderboardTop10List();
                    break;

                case R.id.edit_phone_action:
                    editPhoneNumAction.setEnabled(false);
                    // While the local database still holds queued items the number cannot be
                    // changed, so the view is re-enabled at once and no dialog opens.
                    if (isQueueAvailable()) {
                        Toast.makeText(PersonalCenterActivity.this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("exit_not_allowed_toast"), Toast.LENGTH_LONG).show();
                        editPhoneNumAction.setEnabled(true);
                    }
                    else {
                        Intent changePhoneNumIntent = new Intent(PersonalCenterActivity.this, EditPhoneDialogActivity.class);
                        // The dialog's result comes back under CHANGE_PHONE_NUM_REQUEST_CODE,
                        // which triggers the local data reset and exitLogin in onActivityResult.
                        startActivityForResult(changePhoneNumIntent, CHANGE_PHONE_NUM_REQUEST_CODE);
                        overridePendingTransition(R.anim.bottomin, R.anim.normal);
                    }
                    break;
            }
        }
    };

    @Override
    public void onBackPressed() {
        finish();
        // Uses the same "fromMain" animation choice as the back button so both exits look alike.
        if (getIntent().hasExtra("fromMain"))
            overridePendingTransition(R.anim.normal, R.anim.topin);
        else
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    protected void onResume() {
        // Returning from RewardDetailActivity lands here, which undoes the disable done in the
        // click handler; with no points the action stays grey and disabled.
        if (!isPointEmpty) {
            viewDetailsAction.setEnabled(true);
            viewDetailsAction.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
        }

        // Leaderboard rows disable themselves when tapped; this loop makes them tappable again
        // after RewardDialogActivity closes. Child 0 is the header, which is enabled as well.
        for (int i=0; i<leaderboardLayout.getChildCount(); i++) {
            View listItem = leaderboardLayout.getChildAt(i);
            listItem.setEnabled(true);
        }

        Utils.recordScreenViewForFirebaseAnalytics(this, "Driver Profile", getClass().getSimpleName());
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // All three pick actions are re-enabled before anything else, because a cancelled picker
        // or dialog returns a non-OK result and would otherwise leave them disabled.
        editProfileAction.setEnabled(true);
        bgEditButton.setEnabled(true);
        editPhoneNumAction.setEnabled(true);

        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {

            if (requestCode == OP_SELECT_PROFILE_PICTURE_REQUEST_CODE) {
                // Both picture branches run the same chain: content Uri to file path via
                // getRealPathFromURI, then upfilepath to a final Uri; a null at either step shows
                // the same toast and keeps the old picture.
                Uri returnUri = data.getData();
                if (returnUri != null) {
                    String filePath = ImageOptionUtils.getRealPathFromURI(returnUri, PersonalCenterActivity.this);

                    if (filePath != null) {
                        Uri uri = ImageOptionUtils.upfilepath(filePath, PersonalCenterActivity.this, false);
                        if (uri != null) {
                            String path = uri.getPath();
                            setupDriverProfilePicture(path);
                            // Saving the path makes the next onCreate show this picture; the
                            // broadcast tells other screens that listen for this action to refresh
                            // their profile image.
                            OPSettingInfo.setProfilePicturePath(getApplicationContext(), path);
                            sendBroadcast(new Intent("com.zalritra.delivery.CHANGE_PROFILE_IMAGE_INTENT_FILTER"));
                        }
                        else {
                            Toast.makeText(getApplicationContext(), OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("select_image_from_local_toast"), Toast.LENGTH_SHORT).show();
                        }
                    }
                    else {
                        Toast.makeText(getApplicationContext(), OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("select_image_from_local_toast"), Toast.LENGTH_SHORT).show();
                    }
                }
            }
            else if (requestCode == OP_SELECT_BG_PICTURE_REQUEST_CODE) {
                Uri returnUri = data.getData();
                if (returnUri != null) {
                    String filePath = ImageOptionUtils.getRealPathFromURI(returnUri, PersonalCenterActivity.this);

                    if (filePath != null) {
                        Uri uri = ImageOptionUtils.upfilepath(filePath, PersonalCenterActivity.this, false);
                        if (uri != null) {
                            String path = uri.getPath();
                            setupDriverProfileBackgroundPicture(path);
                            // The background path is stored but not broadcast, so only this screen
                            // reads it back.
                            OPSettingInfo.setProfileBackgroundPath(getApplicationContext(), path);
                        }
                        else {
                            Toast.makeText(getApplicationContext(), OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("select_image_from_local_toast"), Toast.LENGTH_SHORT).show();
                        }
                    }
                    else {
                        Toast.makeText(getApplicationContext(), OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("select_image_from_local_toast"), Toast.LENGTH_SHORT).show();
                    }
                }
            }
            else if (requestCode == REQUEST_CODE_CHANGE_PHONE_NUM) {
                String newPhoneNumber = data.getStringExtra("newPhoneNumber");
                phone.setText(newPhoneNumber);
            }
            else if (requestCode == CHANGE_PHONE_NUM_REQUEST_CODE) {

                // The dialog's "actionCode" extra decides whether queue, shipment and location
                // state is wiped too; the later steps in this branch run for every action code.
                String dialogActionCode = data.getStringExtra("actionCode");
                OPSettingInfo.setIsLogin(getApplicationContext(), "true");

                //reset Tracker Service data
                if (TimerService.getInstance() != null) {
                    TimerService.getInstance().stopLocationService();
                    TimerService.getInstance().stopSelf();
                }

                // Which reset runs depends on the schema: version 2 clears only the queue table,
                // version 3 or higher also clears shipments, and lower versions skip both.
                if (dialogActionCode.equals("clean")) {

                    if (OPDatabaseHandler.getInstance(getApplicationContext()).getDatabaseVersion() == 2) {
                        OPDatabaseHandler.getInstance(getApplicationContext()).resetQueueTable();
                    }

                    if (OPDatabaseHandler.getInstance(getApplicationContext()).getDatabaseVersion() >= 3) {
                        OPDatabaseHandler.getInstance(getApplicationContext()).resetQueueAndShipmentTable();
                    }

                    // Empty strings clear the last stored ping and position so the next session
                    // starts without old location values.
                    OPSettingInfo.setLastPingTime(getApplicationContext(), "");
                    OPSettingInfo.setLatitude(getApplicationContext(), "");
                    OPSettingInfo.setLongitude(getApplicationContext(), "");
                    OPSettingInfo.setSpeed(getApplicationContext(), "");
                    OPSettingInfo.setBearing(getApplicationContext(), "");
                }

                if (OPUserInfo.isDcUser(getApplicationContext()))
                    OPUserInfo.setDcUser(getApplicationContext(), false);

                // Clearing the stored device address and the "required" flag stops the sensor
                // service from being set up again from saved settings.
                ShareDataUtils.setSharedStringData(getApplicationContext(), "InsightSCSSP", "ble_mac_address", "");
                ShareDataUtils.setSharedBooleanData(getApplicationContext(), "InsightSCSSP", "sensor_service_required", false);

                //stop sensor service
                if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                    if (OPSensorService.getInstance() != null)
                        OPSensorService.getInstance().stopSensorService();
                }

                OPSettingInfo.setLoggingEnabled(getApplicationContext(), false);

                //remove log, expense and chat data
                OPDatabaseHandler.getInstance(getApplicationContext()).resetLogTable();
                OPDatabaseHandler.getInstance(getApplicationContext()).resetExpenseTable();
                OPDatabaseHandler.getInstance(getApplicationContext()).resetChatsTable();

                // The server call runs last, after all local state is cleared; the move to the
                // login screen happens in its callback.
                exitLogin();
            }
        }
    }

    /**
     * Sends the "back" request through MainTask; only a "200" status broadcasts the phone-number
     * change, opens LoginActivity and finishes this screen, while a null result or any other
     * status leaves the user here.
     */
    private void exitLogin() {
        MainTask mShowUpdateTask = new MainTask(this);
        mShowUpdateTask.setMainTaskListener(new MainTask.MainTaskListener() {

            @Override
            public void result(String result) {

                System.out.println("IKT-result-exitLogin: " + result);

                //go to the login page
                if (result != null) {
                    try {

                        JSONObject dataObject = new JSONObject(result);

                        String status = dataObject.optString("status");
                        // Status is read with optString, so a missing key gives "" and matches
                        // none of the branches.
                        if ("200".equals(status)) {
                            // Broadcast before finishing so screens still open and listening for
                            // this action can react to the change.
                            Intent intent = new Intent("com.zalritra.delivery.EDIT_PHONE_NUMBER_INTENT_FILTER");
                            sendBroadcast(intent);

                            Intent loginIntent = new Intent(PersonalCenterActivity.this, LoginActivity.class);
                            startActivity(loginIntent);
                            finish();
                            overridePendingTransition(R.anim.bottomin, R.anim.normal);
                        }
                        else if ("401".equals(status)) {
                            // Both 401 and 403 are treated as an expired session and show the same
                            // dialog.
                            Utils.showSessionExpiredDialog(PersonalCenterActivity.this);
                        }
                        else if ("403".equals(status)) {
                            Utils.showSessionExpiredDialog(PersonalCenterActivity.this);
                        }

                    } catch (JSONException e) {
                        Toast.makeText(getApplicationContext(), OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("sorry_problem_toast"), Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            }

        });
        mShowUpdateTask.execute("back");
    }

    /**
     * The network type string "0" is treated as no connection; any other value, including an empty
     * one, counts as online.
     */
    private boolean isOnline() {
        String nettype = SystemUtils.getNetworkType(PersonalCenterActivity.this);
        return !"0".equals(nettype);
    }

    /**
     * Combined with the layout-fullscreen flags set in onCreate, the transparent status bar lets
     * the header frame show through it; nothing changes below Lollipop.
     */
    private void changeStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * Shows either the saved image or a text badge made from the user's name, and plays the same
     * animation on whichever view is shown.
     */
    private void setupDriverProfilePicture(String path) {
        System.out.println("IKT-path: " + path);

        if (path == null || path.equals("")) {
            driverProfileImageView.setVisibility(View.GONE);

            String userName = OPUserInfo.getUserName(getApplicationContext());
            String profileText = "";
            // Initials come from the first letter of the first two words; for "ab cd" that gives
            // "ac". A single word gives its first two characters, so "abc" gives "ab" and "a"
            // gives "a".
            String[] splitArray = userName.trim().split("\\s+");
            if (splitArray.length > 1) {
                profileText = profileText + splitArray[0].substring(0, 1);
                profileText = profileText + splitArray[1].substring(0, 1);
            }
            else {
                profileText = userName.substring(0, Math.min(2, userName.length()));
            }

            driverProfileLabel.setText(profileText);
            driverProfileLabel.setVisibility(View.VISIBLE);

            Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.hyperspace_jump);
            driverProfileLabel.startAnimation(anim);
        }
        else {
            driverProfileLabel.setVisibility(View.GONE);
            driverProfileImageView.setVisibility(View.VISIBLE);
            File profilePicFile = new File(path);

            // Picasso loads the file asynchronously; fit() waits for the view to be measured, and
            // centerCrop fills the view before the rounded transformation is applied.
            Picasso
                    .with(getApplicationContext())
                    .load(profilePicFile)
                    .fit()
                    .transform(new OPRoundedTransformation(200, 4))
                    .centerCrop()
                    .into(driverProfileImageView);

            Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.hyperspace_jump);
            driverProfileImageView.startAnimation(anim);
        }
    }

    /**
     * A null or empty path does nothing, so the frame keeps the background defined in its layout.
     */
    private void setupDriverProfileBackgroundPicture(String path) {
        if (path != null && !path.equals("")) {
            File bgPicFile = new File(path);
            Picasso
                    .with(getApplicationContext())
                    .load(bgPicFile)
                    .into(profileBackgroundFrame);
        }
    }

    /**
     * Sends the file path with the "driver_upload_profile" action through MainTask; the result is
     * parsed for a status inside a try block that catches any parse error.
     */
    private void uploadPicture(String filePath) {
        MainTask mUploadTask = new MainTask(PersonalCenterActivity.this);
        mUploadTask.setMainTaskListener(new MainTask.MainTaskListener() {

            @Override
            public void result(String strOutput) {
                System.out.println("result===" + strOutput);
                if (strOutput != null) {
                    try {
                        JSONObject dataObject = new JSONObject(strOutput);
                        String status = dataObject.optString("status");

                        if ("202".equals(status)) {
                        }

                    } catch (JSONException e) {
                    }
                }
            }
        });
        mUploadTask.execute("driver_upload_profile", filePath);
    }

    /**
     * Delegates to the database handler; the phone-change action uses it to refuse changes while
     * queued items remain.
     */
    private boolean isQueueAvailable() {
        return OPDatabaseHandler.getInstance(getApplicationContext()).isQueueAvailable();
    }

    /**
     * Shows the progress overlay and requests "reward_data_summary"; both "timeout" and a null
     * result only toast and re-enable the phone action, and every other string goes to
     * setupRewardSummaryView.
     */
    private void getUserRewardSummary() {
        progressLayout.setVisibility(View.VISIBLE);
        MainTask mShowUpdateTask = new MainTask(this);
        mShowUpdateTask.setMainTaskListener(new MainTask.MainTaskListener() {

            @Override
            public void result(String result) {

                System.out.println("IKT-result-summary: " + result);

                if (result != null) {
                    if (result.equals("timeout")) {
                        Toast.makeText(getApplicationContext(), OPLanguageHandler.getInstance(getApplication()).getStringValue("dialog_connection_problem_message"), Toast.LENGTH_SHORT).show();
                        editPhoneNumAction.setEnabled(true);
                    }
                    else {
                        //parse data here
                        setupRewardSummaryView(result);
                    }
                }
                else {
                    Toast.makeText(getApplicationContext(), OPLanguageHandler.getInstance(getApplication()).getStringValue("dialog_connection_problem_message"), Toast.LENGTH_SHORT).show();
                    editPhoneNumAction.setEnabled(true);
                }
            }

        });
        mShowUpdateTask.execute("reward_data_summary");
    }

    /**
     * Fills the point section from the summary JSON, or switches to the empty state, and records
     * isPointEmpty for onResume.
     */
    private void setupRewardSummaryView(String result) {

        // Only the exact text "{}" counts as no points; "{ }" or a JSON null would go to the parse
        // branch instead.
        if (result.equals("{}")) {
            pointContainerLayout.setVisibility(View.GONE);
            noPointLabel.setVisibility(View.VISIBLE);
            viewDetailsAction.setEnabled(false);
            viewDetailsAction.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.greyline));
            editPhoneNumAction.setEnabled(true);
            isPointEmpty = true;
        }
        else {

            try {
                JSONObject summaryObject = new JSONObject(result);

                String level = summaryObject.optString("lvl");
                // getIdentifier looks up a drawable named "badge_level_" plus the level, so "lvl"
                // = "3" looks for badge_level_3; it returns 0 when no such drawable exists.
                int badgeID = getResources().getIdentifier("badge_level_"+level, "drawable", getPackageName());
                driverBadgeImageView.setImageResource(badgeID);

                driverLevelLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("driver_level_label") + " " + level);
                currentPointLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("current_point_label") + " " + summaryObject.optString("score"));

                // The same "pct" value feeds two views: for 37.456 the label shows "37.46%"
                // through %.2f, while optInt gives 37 for the progress bar.
                double pctDouble = summaryObject.optDouble("pct", 0);
                nextLevelPercentLabel.setText(String.format("%.2f", pctDouble) + "%");

                nextLevelProgress.setProgress(summaryObject.optInt("pct"));
                lastPointLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("last_point_label") + " " + summaryObject.optString("rnk"));

                // "score" is read again here instead of reusing the label text, so the extra
                // carries the bare value without the localized prefix.
                currentPoint = summaryObject.optString("score");
                currentLevel = level;
                currentProgress = summaryObject.optString("pct");

                editPhoneNumAction.setEnabled(true);
                pointContainerLayout.setVisibility(View.VISIBLE);
                noPointLabel.setVisibility(View.GONE);
                viewDetailsAction.setEnabled(true);
                viewDetailsAction.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
                isPointEmpty = false;
            }
            catch (JSONException e) {
                Toast.makeText(getApplicationContext(), OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("sorry_problem_toast"), Toast.LENGTH_SHORT).show();
                editPhoneNumAction.setEnabled(true);
                isPointEmpty = true;
                e.printStackTrace();
            }
        }
    }

    /**
     * Requests "leaderboard_top10"; on "timeout" or null it hides the overlay and re-enables
     * refresh, and otherwise setupLeaderboardView handles the response, including the overlay.
     */
    private void getLeaderboardTop10List() {
        progressLayout.setVisibility(View.VISIBLE);
        MainTask mShowUpdateTask = new MainTask(this);
        mShowUpdateTask.setMainTaskListener(new MainTask.MainTaskListener() {

            @Override
            public void result(String result) {

                System.out.println("IKT-result-top10: " + result);

                if (result != null) {
                    if (result.equals("timeout")) {
                        Toast.makeText(getApplicationContext(), OPLanguageHandler.getInstance(getApplication()).getStringValue("dialog_connection_problem_message"), Toast.LENGTH_SHORT).show();
                        progressLayout.setVisibility(View.GONE);
                        leaderboardRefreshAction.setEnabled(true);
                    }
                    else {
                        //parse data here
                        setupLeaderboardView(result);
                    }
                }
                else {
                    Toast.makeText(getApplicationContext(), OPLanguageHandler.getInstance(getApplication()).getStringValue("dialog_connection_problem_message"), Toast.LENGTH_SHORT).show();
                    progressLayout.setVisibility(View.GONE);
                    leaderboardRefreshAction.setEnabled(true);
                }
            }

        });
        mShowUpdateTask.execute("leaderboard_top10");
    }

    /**
     * Rebuilds the leaderboard from the response's "status" and "top10" fields; only status "200"
     * hides the overlay and reveals the scroll view.
     */
    private void setupLeaderboardView(String result) {

        try {
            JSONObject listDataObject = new JSONObject(result);
            String status = listDataObject.optString("status");
            // A missing "status" becomes "" through optString and falls to the default branch,
            // whose toast then ends with ": ".
            switch (status) {
                case "200":
                    // Old rows are removed first so a refresh replaces the list instead of
                    // appending a second copy.
                    leaderboardLayout.removeAllViews();

                    //create the header
                    View titleView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.reward_rank_title_layout, null);

                    TextView rankHeader = (TextView) titleView.findViewById(R.id.rank_title_label);
                    rankHeader.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("rank_title_label"));

                    TextView nameHeader = (TextView) titleView.findViewById(R.id.name_title_label);
                    nameHeader.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("name_title_label"));

                    TextView badgeHeader = (TextView) titleView.findViewById(R.id.badge_title_label);
                    badgeHeader.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("badge_title_label"));

                    TextView scoreHeader = (TextView) titleView.findViewById(R.id.score_title_label);
                    scoreHeader.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("score_title_label"));

                    leaderboardLayout.addView(titleView);

                    //parse the data
                    JSONArray top10Array = listDataObject.getJSONArray("top10");
                    for (int i=0; i<top10Array.length(); i++) {
                        JSONObject driverObject = top10Array.getJSONObject(i);

                        // Every row except the last gets a separator; with three entries, indexes
                        // 0 and 1 show one and index 2 does not. An empty array leaves only the
                        // header.
                        if (i == top10Array.length()-1)
                            createLeaderboardListItem(driverObject, false);
                        else
                            createLeaderboardListItem(driverObject, true);
                    }
                    progressLayout.setVisibility(View.GONE);
                    scrollView.setVisibility(View.VISIBLE);
                    leaderboardRefreshAction.setEnabled(true);
                    editPhoneNumAction.setEnabled(true);
                    break;

                // The 401 and 403 branches show the session dialog but do not hide the overlay or
                // re-enable refresh.
                case "401":
                    Utils.showSessionExpiredDialog(this);
                    break;

                case "403":
                    Utils.showSessionExpiredDialog(this);
                    break;

                default:
                    Toast.makeText(getApplicationContext(), OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("sorry_problem_toast") + ": " + status, Toast.LENGTH_SHORT).show();
                    scrollView.setVisibility(View.GONE);
                    progressLayout.setVisibility(View.GONE);
                    leaderboardRefreshAction.setEnabled(true);
                    editPhoneNumAction.setEnabled(true);
                    break;
            }

        }
        catch (JSONException e) {
            Toast.makeText(getApplicationContext(), OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("sorry_problem_toast"), Toast.LENGTH_SHORT).show();
            progressLayout.setVisibility(View.GONE);
            scrollView.setVisibility(View.GONE);
            leaderboardRefreshAction.setEnabled(true);
            editPhoneNumAction.setEnabled(true);
            e.printStackTrace();
        }
    }

    /**
     * Inflates one leaderboard row, fills rank, name, badge and score from the driver object, and
     * appends it below the rows already in leaderboardLayout.
     */
    private void createLeaderboardListItem(JSONObject driverObject, boolean showSeparator) {

        View itemView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.reward_rank_item_layout, null);

        TextView rankLabel = (TextView) itemView.findViewById(R.id.rank_label);
        TextView nameLabel = (TextView) itemView.findViewById(R.id.name_label);
        ImageView badgeIcon = (ImageView) itemView.findViewById(R.id.badge_icon);
        TextView scoreLabel = (TextView) itemView.findViewById(R.id.score_label);
        View separator = itemView.findViewById(R.id.separator);

        String level = driverObject.optString("lvl");
        // Uses the same "badge_level_" naming lookup as the summary badge, so both views show the
        // same drawable for a given level.
        int badgeID = getResources().getIdentifier("badge_level_"+level, "drawable", getPackageName());
        badgeIcon.setImageResource(badgeID);

        rankLabel.setText(driverObject.optString("rnk"));
        nameLabel.setText(driverObject.optString("name"));
        scoreLabel.setText(driverObject.optString("score"));

        if (!showSeparator) {
            separator.setVisibility(View.GONE);
        }

        // The JSON object is stored as the tag so the click handler can pass the whole entry on as
        // a string extra.
        itemView.setTag(driverObject);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row disables itself to block double taps; onResume re-enables every
                // leaderboard child when this screen returns.
                itemView.setEnabled(false);

                System.out.println(v.getTag().toString());
                Intent intent = new Intent(PersonalCenterActivity.this, RewardDialogActivity.class);
                // RewardDialogActivity receives the driver entry as JSON text under
                // "driverStringData" and has to parse it back itself.
                intent.putExtra("driverStringData", v.getTag().toString());
                startActivity(intent);
                overridePendingTransition(R.anim.bottomin, R.anim.normal);
            }
        });

        leaderboardLayout.addView(itemView);
    }
}
