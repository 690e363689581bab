/*
 * Shows the signed-in driver's profile: account details, a profile picture or initials, a header
 * background, a reward-point summary and a top-ten leaderboard. onCreate binds views and fills
 * localized labels, then (if online) starts a chain of requests. getUserRewardSummary hands its
 * reply to setupRewardSummaryView, which then calls getLeaderboardTop10List, whose reply
 * setupLeaderboardView turns into rows via createLeaderboardListItem. Buttons that launch other
 * screens disable themselves on tap, and onResume or onActivityResult turns them back on. Picked
 * images are saved as paths in OPSettingInfo and reloaded on the next launch, while the phone-edit
 * result clears local data and logs the driver out.
 */
package com.zalritra.delivery;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.tortatia.litterahud.LitteraHud;
import com.zalritra.bean.OPSettingInfo;
import com.zalritra.bean.OPUserInfo;
import com.zalritra.blue.OPSensorService;
import com.zalritra.helper.OPRoundedTransformation;
import com.zalritra.helper.OPTextProgressBar;
import com.zalritra.httprequest.MainTask;
import com.zalritra.lang.OPLanguageHandler;
import com.zalritra.passwd.OPChangePasswordActivity;
import com.zalritra.tools.ButtonAwesome;
import com.zalritra.tools.OPDatabaseHandler;
import com.squareup.picasso.Picasso;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Nearly all state lives in view fields bound once in onCreate; the reward fields and isPointEmpty
 * are written by setupRewardSummaryView and read by the click listener and onResume.
 */
public class OPDriverProfileActivity extends AppCompatActivity {

    private static final String TAG = "ProfileActivity";
    private TextView editPhoneNumAction;
    private TextView phone;

    private TextView fiatTitleLabel;
    private TextView fiatSubtitleLabel;
    private TextView coinIconLabel;
    private TextView fiatRewardValueLabel;
    private TextView withdrawableLabel;
    private TextView withdrawableValLabel;
    private TextView lastTxLabel;
    private TextView lastTxValLabel;

    private TextView driverProfileLabel;
    private ImageView driverProfileImageView;
    private ImageView profileBackgroundFrame;

    /**
     * Request code that onActivityResult uses to recognise a gallery pick for the round profile
     * picture; it must differ from the other request codes so the branches there stay apart.
     */
    private static final int OP_SELECT_PROFILE_PICTURE_REQUEST_CODE = 114;
    private TextView editProfileAction;

    private ButtonAwesome bgEditButton;

    /**
     * Request code for a gallery pick of the header background, routed to the second image branch
     * of onActivityResult.
     */
    private static final int OP_SELECT_BG_PICTURE_REQUEST_CODE = 994;

    private TextView nextLevelPercentLabel;
    private TextView driverLevelLabel;
    private TextView currentPointLabel;
    private TextView noPointLabel;
    private TextView lastPointLabel;
    private RelativeLayout pointContainerLayout;

    private LinearLayout leaderboardLayout;
    private OPTextProgressBar nextLevelProgress;
    private ImageView driverBadgeImageView;
    private TextView leaderboardRefreshAction;

    private RelativeLayout progressLayout;
    private LitteraHud litteraHud;

    /**
     * Request code whose result carries a "newPhoneNumber" extra that onActivityResult copies
     * straight into the phone label.
     */
    private static final int REQUEST_CODE_CHANGE_PHONE_NUM = 995;
    /**
     * Request code for EditPhoneDialogActivity; a RESULT_OK reply with this code starts the local
     * data wipe and logout in onActivityResult.
     */
    private static final int REQUEST_EDIT_PHONE_NUMBER = 116;

    private TextView viewDetailsAction;

    /**
     * Raw reward values from the last parsed summary, forwarded as extras to RewardDetailActivity;
     * they stay null until a non-empty summary has been parsed.
     */
    private String currentPoint;
    private String currentLevel;
    private String currentProgress;

    /**
     * Set when the summary is "{}" or fails to parse, so onResume leaves the View details action
     * greyed out instead of turning it back on.
     */
    private boolean isPointEmpty = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to come before setContentView, because Android throws once
        // content has been set.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//hide the title
        setContentView(R.layout.activity_profile);
        // Registers this activity with the application object so that app-wide code can reach it.
        MainApplication.getInstance().addActivity(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final Button backbtn = (Button)findViewById(R.id.personalcenter_backbtn);

        final TextView roleLabel = (TextView) findViewById(R.id.role);
        // Puts the user name in the toolbar title only after the toolbar has been set as the
        // action bar, so the title lands on it.
        setTitle(OPUserInfo.getUserName(this));

        // From Lollipop on, the content is drawn behind a transparent status bar; older versions
        // have no status bar colour call, so the window goes fully full screen instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Log.d(TAG, "onCreate: IKT-The window will be full screen");
            //lay the content out behind the status bar
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // Runs after the layout flags so the transparent bar colour applies to a window that
        // already draws under the status bar.
        changeStatusBarColor();

        // Only the presence of the "fromMain" extra matters, not its value; it picks the close
        // icon here and the matching exit animation in onBackPressed and the back button handler.
        if (getIntent().hasExtra("fromMain")) {
            backbtn.setBackgroundResource(R.drawable.button_close_b);
        } else {
            backbtn.setBackgroundResource(R.drawable.ic_action_back);
        }

        TextView accountTitleLabel = (TextView) findViewById(R.id.account_title_label);
        TextView accountDetailNameLabel = (TextView) findViewById(R.id.account_detail_name_label);
        TextView accountDetailNameValLabel = (TextView) findViewById(R.id.account_detail_name_val_label);
        TextView accountDetailMobileLabel = (TextView) findViewById(R.id.account_detail_mobile_label);
        TextView accountDetailMobileValLabel = (TextView) findViewById(R.id.account_detail_mobile_val_label);
        TextView accountDetailRoleLabel = (TextView) findViewById(R.id.account_detail_role_label);
        TextView accountDetailRoleValLabel = (TextView) findViewById(R.id.account_detail_role_val_label);
        TextView accountDetailPasswordLabel = (TextView) findViewById(R.id.account_detail_password_label);

        LinearLayout changePasswordLayout = (LinearLayout) findViewById(R.id.change_password_layout);
        // Every clickable view shares one listener, which tells sources apart by view id, so a new
        // clickable view needs both this call and a case in that switch.
        changePasswordLayout.setOnClickListener(clickListener);

        accountTitleLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("account_details_text"));
        accountDetailNameLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("name_text"));
        accountDetailMobileLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("mobile_text"));
        accountDetailRoleLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("role_text"));
        accountDetailPasswordLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("change_passwd_text"));

        accountDetailNameValLabel.setText(OPUserInfo.getUserName(getApplicationContext()));
        accountDetailMobileValLabel.setText(OPUserInfo.getPhoneNumber(getApplicationContext()));
        accountDetailRoleValLabel.setText(OPUserInfo.getRole(getApplicationContext()));


        TextView fiatRewardLabel = (TextView) findViewById(R.id.fiat_reward_label);
        fiatRewardLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("current_reward"));

        fiatTitleLabel = (TextView) findViewById(R.id.fiat_reward_title_label);
        fiatSubtitleLabel = (TextView) findViewById(R.id.fiat_reward_view_details_label);
        coinIconLabel = (TextView) findViewById(R.id.coin_currency_icon);
        fiatRewardValueLabel = (TextView) findViewById(R.id.fiat_reward_value_label);
        // Tapping the currency icon only plays a coin rotation animation.
        coinIconLabel.setOnClickListener(clickListener);

        withdrawableLabel = (TextView) findViewById(R.id.withdrawable_label);
        withdrawableValLabel = (TextView) findViewById(R.id.withdrawable_val_label);
        lastTxLabel = (TextView) findViewById(R.id.last_tx_label);
        lastTxValLabel = (TextView) findViewById(R.id.last_tx_val_label);

        fiatTitleLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("fiat_reward"));
        viewDetailsAction = (TextView) findViewById(R.id.view_details_button);
        viewDetailsAction.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("view_details_button"));

        // The progress overlay starts hidden and is shown again by each network request until its
        // reply is handled.
        progressLayout = (RelativeLayout)findViewById(R.id.progress_layout);
        litteraHud = findViewById(R.id.litterahud);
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
        profileBackgroundFrame = (ImageView) findViewById(R.id.bg_header);

        TextView rewardPointTitleLabel = (TextView) findViewById(R.id.reward_point_title_label);
        rewardPointTitleLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("reward_point_title_label"));

        TextView driverRankTitleLabel = (TextView) findViewById(R.id.driver_rank_title_label);
        driverRankTitleLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("driver_rank_title_label"));

        leaderboardRefreshAction = (TextView) findViewById(R.id.leaderboard_refresh_button);
        leaderboardRefreshAction.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("leaderboard_refresh_button"));

        roleLabel.setText(OPUserInfo.getRole(getApplicationContext()));
        phone = (TextView) findViewById(R.id.phone);
        phone.setText(OPUserInfo.getPhoneNumber(getApplicationContext()));

        editPhoneNumAction = (TextView) findViewById(R.id.edit_phone_action);
        editPhoneNumAction.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("edit_profile_action"));
        editPhoneNumAction.setOnClickListener(clickListener);

        //the edit phone action is hidden
        editPhoneNumAction.setVisibility(View.GONE);

        nextLevelProgress = (OPTextProgressBar) findViewById(R.id.next_level_progress);
        // The progress bar text is blanked, and the percentage is shown in nextLevelPercentLabel
        // instead.
        nextLevelProgress.setProgressDrawable(getResources().getDrawable(R.drawable.reward_progress_bar));
        nextLevelProgress.setText("");
        backbtn.setOnClickListener(clickListener);

        viewDetailsAction.setOnClickListener(clickListener);
        leaderboardRefreshAction.setOnClickListener(clickListener);

        bgEditButton.setOnClickListener(clickListener);

        // Restores the images picked in earlier sessions from stored paths; an empty or null
        // profile path falls back to initials.
        setupDriverProfilePicture(OPSettingInfo.getProfilePicturePath(getApplicationContext()));
        setupDriverProfileBackgroundPicture(OPSettingInfo.getProfileBackgroundPath(getApplicationContext()));

        noPointLabel = findViewById(R.id.no_point_label);
        noPointLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("no_point_label"));

        // The no-points label stays hidden until the summary reply turns out to be "{}".
        noPointLabel.setVisibility(View.GONE);

        pointContainerLayout = (RelativeLayout) findViewById(R.id.level_container_layout);
        // Without a network only a toast appears and no request is sent, so the summary and
        // leaderboard stay at their layout defaults until the screen is opened again.
        if (isOnline()) {
            getUserRewardSummary();
        } else {
            Toast.makeText(this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("toast_no_network"), Toast.LENGTH_SHORT).show();
        }

        RelativeLayout fiatRewardTitleLayout = (RelativeLayout) findViewById(R.id.fiat_reward_title_layout);
        RelativeLayout fiatRewardLayout = (RelativeLayout) findViewById(R.id.fiat_reward_layout);

        // Both fiat reward blocks are hidden even though setupRewardSummaryView still fills their
        // labels.
        fiatRewardTitleLayout.setVisibility(View.GONE);
        fiatRewardLayout.setVisibility(View.GONE);

        setupIconColor();
    }

    /**
     * Tints the four account-row icons with the primary colour through Utils.changeDrawableColor.
     */
    private void setupIconColor() {
        ImageView noPingIcon = findViewById(R.id.no_ping_icon);
        ImageView queueIcon = findViewById(R.id.queue_icon);
        ImageView roleIcon = findViewById(R.id.role_icon);
        ImageView changePasswordIcon = findViewById(R.id.change_password_icon);

        noPingIcon.setImageDrawable(Utils.changeDrawableColor(getApplicationContext(), R.drawable.icon_user, R.color.colorPrimary));
        queueIcon.setImageDrawable(Utils.changeDrawableColor(getApplicationContext(), R.drawable.icon_telephone, R.color.colorPrimary));
        roleIcon.setImageDrawable(Utils.changeDrawableColor(getApplicationContext(), R.drawable.ic_role, R.color.colorPrimary));
        changePasswordIcon.setImageDrawable(Utils.changeDrawableColor(getApplicationContext(), R.drawable.icon_lock, R.color.colorPrimary));
    }

    /**
     * Finishing first and then calling overridePendingTransition makes the exit use the animation
     * pair chosen by the "fromMain" extra, the same as the toolbar back button.
     */
    @Override
    public void onBackPressed() {
        finish();

        if (getIntent().hasExtra("fromMain")) {
            overridePendingTransition(R.anim.normal, R.anim.topin);
        } else {
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }

    }

    /**
     * Single listener for all clickable views in the layout. Each launching case disables its own
     * view first so a double tap cannot open two screens, and the matching re-enable lives in
     * onActivityResult, onResume or the request callbacks.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.personalcenter_backbtn:
                    // Same exit path as onBackPressed; both places must stay in step when the
                    // animation rules change.
                    OPDriverProfileActivity.this.finish();

                    if (getIntent().hasExtra("fromMain")) {
                        overridePendingTransition(R.anim.normal, R.anim.topin);
                    } else {
                        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                    }
                    break;
                case R.id.edit_profile_action:
                    // Stays disabled until onActivityResult runs, whether the user picks an image
                    // or cancels.
                    editProfileAction.setEnabled(false);
                    Intent editProfileIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    editProfileIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    startActivityForResult(editProfileIntent, OP_SELECT_PROFILE_PICTURE_REQUEST_CODE);
                    break;
                case R.id.edit_bg_button:
                    bgEditButton.setEnabled(false);
                    Intent editProfileBgIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    editProfileBgIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    startActivityForResult(editProfileBgIntent, OP_SELECT_BG_PICTURE_REQUEST_CODE);

                    break;
                case R.id.view_details_button:
                    // Greyed out while the detail screen is open; onResume restores it unless
                    // isPointEmpty is true.
                    viewDetailsAction.setEnabled(false);
                    viewDetailsAction.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.greyline));
                    Intent i = new Intent(OPDriverProfileActivity.this, RewardDetailActivity.class);
                    i.putExtra("currentPoint", currentPoint);
                    i.putExtra("currentLevel", currentLevel);
                    i.putExtra("currentProgress", currentProgress);
                    startActivity(i);
                    OPDriverProfileActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    break;
                case R.id.edit_phone_action:
                    editPhoneNumAction.setEnabled(false);
                    // Editing the phone number is only offered when the local database reports no
                    // available queue; otherwise a toast refuses and the action is re-enabled at
                    // once.
                    boolean isAvailable = isQueueAvailable();

                    if (!isAvailable) {
                        Intent editPhoneNumActivity = new Intent(OPDriverProfileActivity.this, EditPhoneDialogActivity.class);
                        startActivityForResult(editPhoneNumActivity, REQUEST_EDIT_PHONE_NUMBER);
                        OPDriverProfileActivity.this.overridePendingTransition(R.anim.bottomin, R.anim.normal);
                    } else {
                        Toast.makeText(OPDriverProfileActivity.this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("exit_not_allowed_toast")
                                , Toast.LENGTH_LONG).show();

                        editPhoneNumAction.setEnabled(true);
                    }

                    break;
                case R.id.change_password_layout:
                    Intent changePasswordIntent = new Intent(OPDriverProfileActivity.this, OPChangePasswordActivity.class);
                    startActivity(changePasswordIntent);
                    OPDriverProfileActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    break;
                case R.id.leaderboard_refresh_button:
                    // Re-enabled by whichever branch of getLeaderboardTop10List or
                    // setupLeaderboardView ends the refresh.
                    leaderboardRefreshAction.setEnabled(false);
                    getLeaderboardTop10List();
                    break;
                case R.id.coin_currency_icon:
                    final Animation myAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_coin);
                    coinIconLabel.startAnimation(myAnim);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Undoes the disabling done when other screens were launched: View details comes back unless
     * no points exist, and every leaderboard row (the header included) is re-enabled so a row
     * tapped before opening RewardDialogActivity works again.
     */
    @Override
    protected void onResume() {
        if (!isPointEmpty) {
            viewDetailsAction.setEnabled(true);
            viewDetailsAction.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
        }

        for (int i=0; i<leaderboardLayout.getChildCount(); i++) {
            leaderboardLayout.getChildAt(i).setEnabled(true);
        }

        // Logs a screen view under the name "Driver Profile" and this class's simple name on every
        // resume.
        Utils.recordScreenViewForFirebaseAnalytics(this, "Driver Profile", getClass().getSimpleName());
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The three launch actions are re-enabled before the result code is checked, so a
        // cancelled picker or dialog still leaves them usable.
        editProfileAction.setEnabled(true);
        bgEditButton.setEnabled(true);
        editPhoneNumAction.setEnabled(true);

        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed child screen changes nothing beyond the re-enabling above.
        if (RESULT_OK != resultCode) {
            return;
        }

        // Both image branches follow the same path: content URI, then a file path from
        // getRealPathFromURI, then upfilepath, whose URI path is shown and stored. A null at
        // either lookup shows the same toast, and a null URI from the picker does nothing.
        if (requestCode == OP_SELECT_PROFILE_PICTURE_REQUEST_CODE) {
            Uri uri = data.getData();
            if (null != uri) {
                String path = ImageOptionUtils.getRealPathFromURI(uri, this);
                if (null != path) {
                    uri = ImageOptionUtils.upfilepath(path, this, false);
                    if (uri != null) {
                        String profileImagePath = uri.getPath();
                        setupDriverProfilePicture(profileImagePath);
                        // Storing the path is what makes onCreate restore this picture on the next
                        // launch.
                        OPSettingInfo.setProfilePicturePath(getApplicationContext(), profileImagePath);

                        // Other screens listening for this action can refresh their copy of the
                        // profile image; the background branch below sends no such broadcast.
                        sendBroadcast(new Intent("com.zalritra.delivery.CHANGE_PROFILE_IMAGE_INTENT_FILTER"));
                    } else {
                        Toast.makeText(getApplicationContext(), OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("select_image_from_local_toast"), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("select_image_from_local_toast"), Toast.LENGTH_SHORT).show();
                }
            }
        } else if (requestCode == OP_SELECT_BG_PICTURE_REQUEST_CODE) {
            Uri uri = data.getData();
            if (null != uri) {
                String path = ImageOptionUtils.getRealPathFromURI(uri, this);
                if (null != path) {
                    uri = ImageOptionUtils.upfilepath(path, this, false);
                    if (uri != null) {
                        String profileBackground = uri.getPath();
                        // Shown and persisted the same way as the profile picture, but with no
                        // initials fallback.
                        setupDriverProfileBackgroundPicture(profileBackground);

                        OPSettingInfo.setProfileBackgroundPath(getApplicationContext(), profileBackground);
                    } else {
                        Toast.makeText(getApplicationContext(), OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("select_image_from_local_toast"), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("select_image_from_local_toast"), Toast.LENGTH_SHORT).show();
                }
            }
        } else if (requestCode == REQUEST_CODE_CHANGE_PHONE_NUM) {
            String newPhoneNumber = data.getStringExtra("newPhoneNumber");
            phone.setText(newPhoneNumber);
        } else if (requestCode == REQUEST_EDIT_PHONE_NUMBER) {
            // EditPhoneDialogActivity reports through "actionCode"; only the value "clean" also
            // clears queue data and the stored location fields.
            String actionCode = data.getStringExtra("actionCode");
            OPSettingInfo.setIsLogin(getApplicationContext(), "true");

            // The timer service is stopped before tables are wiped, provided it is running.
            if (TimerService.getInstance() != null) {
                TimerService.getInstance().stopLocationService();
                TimerService.getInstance().stopSelf();
            }

            if (actionCode.equals("clean")) {
                // Which tables exist depends on the database version: version 2 clears only the
                // queue table, version 3 and up also clear shipments, and lower versions skip
                // both.
                if (OPDatabaseHandler.getInstance(getApplicationContext()).getDatabaseVersion() == 2) {
                    OPDatabaseHandler.getInstance(getApplicationContext()).resetQueueTable();
                }

                if (OPDatabaseHandler.getInstance(getApplicationContext()).getDatabaseVersion() >= 3) {
                    OPDatabaseHandler.getInstance(getApplicationContext()).resetQueueAndShipmentTable();
                }

                // Empty strings reset the last ping time and the stored position, speed and
                // bearing.
                OPSettingInfo.setLastPingTime(getApplicationContext(), "");
                OPSettingInfo.setLatitude(getApplicationContext(), "");
                OPSettingInfo.setLongitude(getApplicationContext(), "");
                OPSettingInfo.setSpeed(getApplicationContext(), "");
                OPSettingInfo.setBearing(getApplicationContext(), "");
            }

            if (OPUserInfo.isDcUser(getApplicationContext())) {
                OPUserInfo.setDcUser(getApplicationContext(), false);
            }

            // Clears the stored BLE device address and the flag that requires the sensor service,
            // so it is not restarted for the next login.
            ShareDataUtils.setSharedStringData(getApplicationContext(), "InsightSCSSP", "ble_mac_address", "");
            ShareDataUtils.setSharedBooleanData(getApplicationContext(), "InsightSCSSP", "sensor_service_required", false);

            // The sensor service is only looked up on devices that report Bluetooth LE support.
            if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                if (OPSensorService.getInstance() != null) {
                    OPSensorService.getInstance().stopSensorService();
                }
            }

            OPSettingInfo.setLoggingEnabled(getApplicationContext(), false);

            // Log, expense and chat tables are cleared on every phone-number change, whatever
            // actionCode says.
            OPDatabaseHandler.getInstance(getApplicationContext()).resetLogTable();
            OPDatabaseHandler.getInstance(getApplicationContext()).resetExpenseTable();

            OPDatabaseHandler.getInstance(getApplicationContext()).resetChatsTable();

            // The server logout request is sent only after all local cleanup has finished.
            exitLogin();
        }

    }

    /**
     * Sends the "back" command through MainTask. On status "200" it broadcasts the phone-number
     * change, opens LoginActivity and finishes this screen; 401 or 403 show the session-expired
     * dialog; a null reply or any other status leaves the screen as it is.
     */
    private void exitLogin() {
        MainTask mainTask = new MainTask(this);
        mainTask.setMainTaskListener(new MainTask.MainTaskListener() {
            @Override
            public void result(String result) {
                Log.d(TAG, "IKT-result-exitLogin: " + result);
                try {
                    if (result != null) {
                        JSONObject jo = new JSONObject(result);
                        String status = jo.optString("status");
                        // The status is compared as a string because optString returns "" when the
                        // field is missing, which matches none of the branches.
                        if ("200".equals(status)) {

                            // Broadcast before LoginActivity starts so that listeners still
                            // running can refresh their queue board.
                            Intent refreshQueueBoardIntent = new Intent("com.zalritra.delivery.EDIT_PHONE_NUMBER_INTENT_FILTER");
                            sendBroadcast(refreshQueueBoardIntent);

                            Intent exit = new Intent(OPDriverProfileActivity.this, LoginActivity.class);
                            startActivity(exit);
                            finish();
                            overridePendingTransition(R.anim.bottomin, R.anim.normal);
                        } else if ("401".equals(status)) {
                            Utils.showSessionExpiredDialog(OPDriverProfileActivity.this);
                        } else if ("403".equals(status)) {
                            Utils.showSessionExpiredDialog(OPDriverProfileActivity.this);
                        }
                    }
                } catch (JSONException e) {
                    Toast.makeText(getApplicationContext(), OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("sorry_problem_toast"), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        });
        mainTask.execute("back");
    }

    /**
     * Treats the network type "0" from SystemUtils as offline and any other value as online.
     */
    private boolean isOnline() {
        return !"0".equals(SystemUtils.getNetworkType(this));
    }

    private void changeStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Log.d(TAG, "changeStatusBarColor: IKT-Making bar transparent...");
            Window window = getWindow();
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed before setStatusBarColor has any effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            //this for transparent status bar
            window.setStatusBarColor(0x00000000);
        }
    }

    /**
     * Shows the stored picture when a path exists, or otherwise shows initials built from the user
     * name, and runs the same entry animation on whichever view is visible.
     */
    private void setupDriverProfilePicture(String path) {
        Log.d(TAG, "IKT-path: " + path);

        // Both null and "" count as no picture; a path to a file that no longer exists still takes
        // this branch and is handed to Picasso to load.
        if (path != null && !path.equals("")) {
                driverProfileLabel.setVisibility(View.GONE);
                driverProfileImageView.setVisibility(View.VISIBLE);

                File file = new File(path);
                // fit() sizes the decode to the view and the rounded transformation runs before
                // centerCrop fills the view.
                Picasso.with(getApplicationContext()).load(file).fit().transform(new OPRoundedTransformation(200, 4)).
                        centerCrop().into(driverProfileImageView);

            Animation myAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.hyperspace_jump);
            driverProfileImageView.startAnimation(myAnim);
        } else {
            driverProfileImageView.setVisibility(View.GONE);

            String userName = OPUserInfo.getUserName(getApplicationContext());
            // Splits the trimmed name on runs of whitespace. "Jane Doe" gives "JD" from two first
            // letters, and a one-word name such as "Ann" gives its first two characters, "An".
            String[] parts = userName.trim().split("\\s+");

            String fullName;
            if (parts.length > 1) {
                fullName = "";
                fullName += parts[0].substring(0, 1);
                fullName += parts[1].substring(0, 1);
            } else {
                // Math.min keeps substring in range for a one-character name, and an empty name
                // yields an empty label.
                fullName = userName.substring(0, Math.min(2, userName.length()));
            }

            driverProfileLabel.setText(fullName);
            driverProfileLabel.setVisibility(View.VISIBLE);

            Animation myAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.hyperspace_jump);
            driverProfileLabel.startAnimation(myAnim);
        }
    }

    /**
     * With no stored path the header keeps the background defined in the layout.
     */
    private void setupDriverProfileBackgroundPicture(String path) {
        if (path != null && !path.equals("")) {
            File file = new File(path);
            Picasso.with(getApplicationContext()).load(file).into(profileBackgroundFrame);
        }
    }

    /**
     * Sends the file path under the "driver_upload_profile" command and logs the raw reply.
     */
    private void uploadPicture(String path){
        MainTask mainTask = new MainTask(OPDriverProfileActivity.this);
        mainTask.setMainTaskListener(new MainTask.MainTaskListener(){
            @Override public void result(String result) {
                Log.d(TAG, "IKT-upload-result" + result);
                try {
                    if (result != null) {
                        JSONObject jo = new JSONObject(result);
                        String status = jo.optString("status");
                        "202".equals(status);
                    }
                } catch (JSONException e) {
                }
            }
        });
        mainTask.execute("driver_upload_profile", path);
    }

    private boolean isQueueAvailable()
    {
        return OPDatabaseHandler.getInstance(getApplicationContext()).isQueueAvailable();
    }

    /**
     * Fetches "reward_data_summary". A null or "timeout" reply hides the overlay and shows a
     * connection toast; any other reply goes to setupRewardSummaryView, which goes on to load the
     * leaderboard.
     */
    private void getUserRewardSummary() {
        // The overlay stays up across both the summary and leaderboard requests when the summary
        // succeeds.
        progressLayout.setVisibility(View.VISIBLE);

        MainTask mainTask = new MainTask(OPDriverProfileActivity.this);
        mainTask.setMainTaskListener(new MainTask.MainTaskListener() {
            @Override
            public void result(String result) {
                Log.d(TAG, "IKT-result-summary: " + result);

                if (result != null) {
                    if (result.equals("timeout")) {
                        progressLayout.setVisibility(View.GONE);

                        Toast.makeText(getApplicationContext(), OPLanguageHandler.getInstance(getApplication()).getStringValue(
                                "dialog_connection_problem_message"), Toast.LENGTH_SHORT).show();

                        editPhoneNumAction.setEnabled(true);
                    } else {
                        setupRewardSummaryView(result);
                    }
                } else {

                    Toast.makeText(getApplicationContext(), OPLanguageHandler.getInstance(getApplication()).getStringValue(
                            "dialog_connection_problem_message"), Toast.LENGTH_SHORT).show();

                    progressLayout.setVisibility(View.GONE);

                    editPhoneNumAction.setEnabled(true);
                }
            }
        });

        mainTask.execute("reward_data_summary");
    }

    /**
     * A reply of exactly "{}" means the driver has no points yet: the point block is hidden, View
     * details is disabled and the leaderboard still loads. Any other reply is parsed as JSON, and
     * a parse failure stops the chain, so no leaderboard request is made.
     */
    private void setupRewardSummaryView(String result) {
        if (result.equals("{}")) {
            pointContainerLayout.setVisibility(View.GONE);
            noPointLabel.setVisibility(View.VISIBLE);

            viewDetailsAction.setEnabled(false);
            viewDetailsAction.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.greyline));

            editPhoneNumAction.setEnabled(true);
            isPointEmpty = true;

            // The overlay is not hidden here; getLeaderboardTop10List shows it again and its reply
            // hides it.
            getLeaderboardTop10List();
        } else {
            try {
                JSONObject jo = new JSONObject(result);
                String levelRank = jo.optString("lvl");

                // The level string picks the drawable by name, so lvl "3" loads badge_level_3;
                // getIdentifier returns 0 for an unknown name, which leaves the badge empty.
                int badgeId = getResources().getIdentifier(
                        "badge_level_" + levelRank, "drawable", getPackageName());

                driverBadgeImageView.setImageResource(badgeId);

                driverLevelLabel.setText(OPLanguageHandler.getInstance(getApplicationContext())
                        .getStringValue("driver_level_label") + " " + levelRank);

                currentPointLabel.setText(OPLanguageHandler.getInstance(getApplicationContext())
                        .getStringValue("current_point_label") + " " + jo.optString("score"));

                // The label keeps two decimals while the bar takes the integer part, so pct 45.678
                // shows "45.68%" and progress 45; a missing pct shows "0.00%".
                nextLevelPercentLabel.setText(String.format("%.2f", jo.optDouble("pct", 0)) + "%");
                nextLevelProgress.setProgress(jo.optInt("pct"));
                lastPointLabel.setText(OPLanguageHandler.getInstance(getApplicationContext())
                        .getStringValue("last_point_label") + " " + jo.optString("rnk"));
                // With a currency present the value is grouped with two decimals, so "EUR" and
                // 1234.5 give "EUR 1,234.50", and the icon shows that currency's symbol.
                if (jo.has("currency")) {
                    fiatRewardValueLabel.setText(jo.optString("currency") + " " + String.format("%,.2f",jo.optDouble("value")));
                    coinIconLabel.setText(Utils.getFiatCurrencySymbol(jo.optString("currency")));
                    coinIconLabel.setBackgroundResource(R.drawable.reward_coin_bg_rounded);
                } else {
                    fiatRewardValueLabel.setText(OPLanguageHandler.getInstance(getApplicationContext())
                            .getStringValue("no_fiat_reward"));
                }

                // Kept as raw strings for the View details extras.
                currentPoint = jo.optString("score");
                currentLevel = levelRank;
                currentProgress = jo.optString("pct");

                editPhoneNumAction.setEnabled(true);
                pointContainerLayout.setVisibility(View.VISIBLE);
                noPointLabel.setVisibility(View.GONE);
                viewDetailsAction.setEnabled(true);
                viewDetailsAction.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
                isPointEmpty = false;

                // Hidden before the leaderboard request, which shows the overlay again at once.
                progressLayout.setVisibility(View.GONE);

                getLeaderboardTop10List();
            } catch (JSONException e) {
                // A malformed summary sets isPointEmpty so that onResume keeps View details
                // disabled.
                progressLayout.setVisibility(View.GONE);

                Toast.makeText(getApplicationContext(), OPLanguageHandler.getInstance(getApplicationContext())
                        .getStringValue("sorry_problem_toast"), Toast.LENGTH_SHORT).show();

                editPhoneNumAction.setEnabled(true);
                isPointEmpty = true;

                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches "leaderboard_top10". Called after each summary reply and by the refresh action. A
     * null or "timeout" reply restores the refresh action and hides the overlay; other replies are
     * parsed by setupLeaderboardView.
     */
    private void getLeaderboardTop10List() {
        progressLayout.setVisibility(View.VISIBLE);

        MainTask mainTask = new MainTask(OPDriverProfileActivity.this);
        mainTask.setMainTaskListener(new MainTask.MainTaskListener() {
            @Override
            public void result(String result) {
                Log.d(TAG, "IKT-result-top10: " + result);

                if (result != null) {
                    if (result.equals("timeout")) {
                        Toast.makeText(getApplicationContext(), OPLanguageHandler.getInstance(getApplication()).getStringValue(
                                "dialog_connection_problem_message"), Toast.LENGTH_SHORT).show();

                        leaderboardRefreshAction.setEnabled(true);

                        progressLayout.setVisibility(View.GONE);
                    } else {
                        setupLeaderboardView(result);
                    }
                } else {
                    Toast.makeText(getApplicationContext(), OPLanguageHandler.getInstance(getApplication()).getStringValue(
                            "dialog_connection_problem_message"), Toast.LENGTH_SHORT).show();

                    progressLayout.setVisibility(View.GONE);

                    leaderboardRefreshAction.setEnabled(true);
                }
            }
        });

        mainTask.execute("leaderboard_top10");
    }

    /**
     * Rebuilds the leaderboard on status "200"; 401 and 403 open the session-expired dialog, and
     * any other status shows a toast with that status appended.
     */
    private void setupLeaderboardView(String result) {
        try {
            JSONObject jo = new JSONObject(result);
            String status = jo.optString("status");

            switch (status) {
                case "200":
                    // Clearing first lets a refresh replace the rows rather than append a second
                    // list.
                    leaderboardLayout.removeAllViews();

                    View headerView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.reward_rank_title_layout, null);
                    TextView rankTitleLbl = (TextView) headerView.findViewById(R.id.rank_title_label);
                    rankTitleLbl.setText(OPLanguageHandler.getInstance(getApplicationContext())
                            .getStringValue("rank_title_label"));

                    TextView nameTitleLbl = (TextView) headerView.findViewById(R.id.name_title_label);
                    nameTitleLbl.setText(OPLanguageHandler.getInstance(getApplicationContext())
                            .getStringValue("name_title_label"));

                    TextView badgeTitleLbl = (TextView) headerView.findViewById(R.id.badge_title_label);
                    badgeTitleLbl.setText(OPLanguageHandler.getInstance(getApplicationContext())
                            .getStringValue("badge_title_label"));

                    TextView scoreTitleLbl = (TextView) headerView.findViewById(R.id.score_title_label);
                    scoreTitleLbl.setText(OPLanguageHandler.getInstance(getApplicationContext())
                            .getStringValue("score_title_label"));

                    // The header is added before the rows so it stays the first child.
                    leaderboardLayout.addView(headerView);

                    // getJSONArray throws when "top10" is missing, which lands in the catch below
                    // with the generic error toast.
                    JSONArray top10JSON = jo.getJSONArray("top10");

                    for (int i = 0; i < top10JSON.length(); i++) {
                        JSONObject object = top10JSON.getJSONObject(i);

                        // Only the final row drops its separator; with one entry that row has
                        // none, and an empty array shows just the header.
                        if (i == (top10JSON.length() - 1)) {
                            createLeaderboardListItem(object, false);
                        } else {
                            createLeaderboardListItem(object, true);
                        }
                    }

                    progressLayout.setVisibility(View.GONE);
                    leaderboardRefreshAction.setEnabled(true);
                    editPhoneNumAction.setEnabled(true);

                    break;
                // These statuses leave the overlay and refresh action as they are and hand over to
                // the session-expired dialog.
                case "401":
                case "403":
                    Utils.showSessionExpiredDialog(OPDriverProfileActivity.this);
                    break;
                default:
                    Toast.makeText(getApplicationContext(), OPLanguageHandler.getInstance(getApplicationContext())
                            .getStringValue("sorry_problem_toast") + ": " + status, Toast.LENGTH_SHORT).show();

                    progressLayout.setVisibility(View.GONE);
                    leaderboardRefreshAction.setEnabled(true);
                    editPhoneNumAction.setEnabled(true);

                    break;
            }

        } catch (JSONException e) {
            // Any parse failure restores the same controls as the unknown-status branch.
            Toast.makeText(getApplicationContext(), OPLanguageHandler.getInstance(getApplicationContext())
                    .getStringValue("sorry_problem_toast"), Toast.LENGTH_SHORT).show();

            progressLayout.setVisibility(View.GONE);
            leaderboardRefreshAction.setEnabled(true);
            editPhoneNumAction.setEnabled(true);

            e.printStackTrace();
        }
    }

    /**
     * Inflates one leaderboard row from a top10 entry, showing rank, name, score and a badge
     * looked up by level name, as in the summary. It appends the row to leaderboardLayout, so
     * callers must add the header first and rows in display order.
     */
    private void createLeaderboardListItem(JSONObject object, boolean withSeparator) {
        View itemView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.reward_rank_item_layout, null);

        TextView rankLabel = (TextView) itemView.findViewById(R.id.rank_label);
        TextView nameLabel = (TextView) itemView.findViewById(R.id.name_label);
        ImageView badgeIcon = itemView.findViewById(R.id.badge_icon);
        TextView scoreLabel = (TextView) itemView.findViewById(R.id.score_label);
        View separator = itemView.findViewById(R.id.separator);

        String levelRank = object.optString("lvl");
        // Missing "lvl" gives the name "badge_level_", which resolves to 0 and an empty badge.
        int badgeId = getResources().getIdentifier("badge_level_" + levelRank, "drawable", getPackageName());

        badgeIcon.setImageResource(badgeId);
        rankLabel.setText(object.optString("rnk"));
        nameLabel.setText(object.optString("name"));
        scoreLabel.setText(object.optString("score"));

        // The separator is visible by default in the row layout and is hidden only for the last
        // entry.
        if (!withSeparator) {
            separator.setVisibility(View.GONE);
        }

        // The tag keeps the full JSON entry so the click handler can forward every field, not just
        // the ones shown.
        itemView.setTag(object);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row stays disabled until onResume re-enables all leaderboard children.
                itemView.setEnabled(false);

                Log.d(TAG, v.getTag().toString());

                Intent i = new Intent(OPDriverProfileActivity.this, RewardDialogActivity.class);
                // The entry goes over as its JSON text under "driverStringData", so
                // RewardDialogActivity has to parse it back.
                i.putExtra("driverStringData", v.getTag().toString());
                startActivity(i);

                overridePendingTransition(R.anim.bottomin, R.anim.normal);
            }
        });

        leaderboardLayout.addView(itemView);
    }
}
