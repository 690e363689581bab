/*
 * Builds the app's settings screen and keeps it in step with stored preferences. onCreate reads
 * each value from OPSettingInfo, OPUserInfo and OPDatabaseHandler into its row, then attaches
 * listeners that write user changes straight back: switches through onCheckedChanged, dialogs
 * through clickListener and showDialogFor, plus a seek bar and text watchers. Changes that alter
 * the shipment list broadcast an intent and set recreateMainTabActivity, so leaving the screen
 * restarts MainTabActivity. Logout, language list, label fetch and update check run through
 * MainTask or OPMainNetworkHandler callbacks. The label fetch chains into background storage and
 * then resetLabelText. While a long request runs, progressLayout is shown and the back and exit
 * buttons are disabled, and proceedBackPressed will not leave until they are enabled again.
 */
package com.zalritra.delivery;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.zalritra.bean.OPSettingInfo;
import com.zalritra.bean.OPUserInfo;
import com.zalritra.blue.OPSensorService;
import com.zalritra.helper.OPChangeLangSpinnerListener;
import com.zalritra.helper.OPRefreshFrequencySpinnerListener;
import com.zalritra.helper.OPRoundedTransformation;
import com.zalritra.httprequest.Api;
import com.zalritra.httprequest.MainTask;
import com.zalritra.httprequest.OPMainNetworkHandler;
import com.zalritra.lang.OPLanguageHandler;
import com.zalritra.net.NetworkInfoActivity;
import com.zalritra.passwd.ChangePasswordActivity;
import com.zalritra.queue.OPQueueActivity;
import com.zalritra.tools.OPBatteryStateHandler;
import com.zalritra.tools.OPDatabaseHandler;
import com.zalritra.tools.OPLogCatHandler;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * Serves as its own listener for all switches and for an item spinner, and as the callback target
 * of two spinner helpers. onCheckedChanged and onItemSelected therefore branch on the view id or
 * index to tell the sources apart.
 */
public class SettingActivity extends Activity implements AdapterView.OnItemSelectedListener, OPRefreshFrequencySpinnerListener.OPRefreshFrequencySettingInterface, OPChangeLangSpinnerListener.OPChangeLangSettingInterface, CompoundButton.OnCheckedChangeListener {

  public static final String TAG = "SettingActivity";
  private Button backBtn, exitBtn, reloadLangButton, reloadLabelButton;
  private TextView titleLabel, changeLangLabel, modifyPassword, countrySettingLabel;
  private TextView languageLabel;
  private LinearLayout separator;
  private LinearLayout tabTextLayout;
  private TextView pingSettingLabel;
  private ProgressBar reloadLangProgressBar;
  private Switch offlineSwitch, undeliveredSwitch, milkrunSwitch, tabIconsSwitch, tabTextSwitch, shipmentGroupingSwitch, vpoSwitch, mCurrentRouteSwitch;
  private LinearLayout pingSettingLayout;
  private LinearLayout loggingLayout, cleanLogLayout, stopLogLayout, experimentalLayout;
  private TextView reloadLangLabel, reloadLabelLabel, shipmentListTitleLabel, shipmentListLabel, selectedShipmentListLabel, undeliveredLabel, vpoGroupLabel, groupingShipmentLabel, enableMilkrunLabel,
    currentRouteLabel, currentRouteTitleLabel, tabIconLabel, tabTextLabel, countryTitleLabel, accountTitleLabel, shipmentTitleLabel, autoRefreshTitleLabel, languageTitleLabel, countryLabel, pingTitleLabel;
  private ImageView reloadLabelIcon;
  private Spinner autoRefreshSpinner;
  private TextView autoRefreshFreqLabel, autoRefreshValLabel;
  private TextView networkDetailTitleLabel, networkDetailLabel, aboutVersionLabel, aboutTitleLabel, pageSizeLabel, pageSizeValLabel, loggingTitle;
  private ImageView driverProfileImageView;
  private TextView driverProfileLabel;
  private ChangeProfileImageReceiver receiver;
  private SwitchPhoneNumberReceiver receiverSwitchPhoneNum;
  /**
   * Action matched by ChangeProfileImageReceiver. The receiver is registered with this filter in
   * onCreate and removed in onDestroy.
   */
  private final IntentFilter filter = new IntentFilter("com.zalritra.delivery.CHANGE_PROFILE_IMAGE_INTENT_FILTER");
  /**
   * Action matched by SwitchPhoneNumberReceiver. exitLogin broadcasts this same action after a
   * logout reply, so a logout also finishes this screen through that receiver.
   */
  private final IntentFilter filterSwitchPhoneNum = new IntentFilter("com.zalritra.delivery.EDIT_PHONE_NUMBER_INTENT_FILTER");
  private TextView queuedEventLabel, queueNumLabel;
  private TextView checkForUpdateLabel;
  private TextView imageQualityTitleLabel, imageQualityLabel, imageQualityValLabel;
  /**
   * Quality percentage shown beside the seek bar. It always equals the seek bar progress plus 75,
   * and it is saved only when the user lets go of the bar.
   */
  private int imageQuality;
  private TextView oldShipmentTextView, oldDeliveredTextView;
  private TextView oldShipmentPastValue, oldDeliveredPastValue;
  /**
   * Request code that onRequestPermissionsResult recognises. A grant under this code turns logging
   * on through startLogging.
   */
  private static final int MY_PERMISSIONS_REQUEST_STORAGE = 3;
  private List<String> codeOptionList = new ArrayList<>();
  private TextView rateAppTitle;
  private TextView rateAppLabel;
  /**
   * Request codes that let onActivityResult tell a language pick from a country pick. Both results
   * come back from OPOptionDialogActivity.
   */
  private static final int SELECT_LANGUAGE_REQUEST_CODE = 114;
  private static final int SELECT_COUNTRY_REQUEST_CODE = 132;
  /**
   * Tap counter and the start time of the current tap window, used only by the title's five-tap
   * touch listener. A start time of 0 means no window has begun yet.
   */
  private int count = 0;
  private long startMillis = 0;
  private TextView connTypeLabel;
  private RelativeLayout progressLayout;
  private TextView loadingLabel;
  /**
   * Set when a change needs the main tab screen rebuilt. proceedBackPressed then starts
   * MainTabActivity before finishing this one.
   */
  private boolean recreateMainTabActivity = false;
  /**
   * Each of these flags starts true and absorbs the single onCheckedChanged call that onCreate's
   * own setChecked can cause. Restoring a stored value therefore does not broadcast a refresh.
   * onCreate clears a flag up front when its stored value is false, because no callback will come
   * to clear it.
   */
  private boolean isOnCreateUndeliveredSwitch = true;
  private boolean isOnCreateIconTabSwitch = true;
  private boolean isOnCreateTextTabSwitch = true;
  private boolean isOnGroupingShipmentSwitch = true;
  private boolean isOnVpoGroupingShipment = true;
  private boolean isOnEnableMilkrunSwitch = true;
  private boolean isOnEnableRouteFromCurrLocSwitch = true;
  private LinearLayout debuggingLayout;
  private TextView undoSettingLabel;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.activity_setting_layout);
    MainApplication.getInstance().addActivity(SettingActivity.this);

    // Loaded from the assets folder once and reused for the app name, the title and the exit
    // button.
    Typeface arialBold = Typeface.createFromAsset(this.getAssets(),"HurmeGeometricSans-Bold.ttf");

    TextView appNameLabel = (TextView) findViewById(R.id.app_name_label);
    appNameLabel.setTypeface(arialBold);

    ImageView imageIcon = (ImageView) findViewById(R.id.image_icon);
    imageIcon.setImageDrawable(Utils.changeDrawableColor(getApplicationContext(), R.drawable.ic_image, R.color.colorPrimary));

    experimentalLayout = (LinearLayout) findViewById(R.id.experimental_layout);

    Switch undoSwitch = (Switch) findViewById(R.id.undo_switch);
    // The stored state is applied before the listener is attached, so this setChecked does not
    // reach onCheckedChanged or write the value back.
    undoSwitch.setChecked(OPSettingInfo.isUndoEnabled(getApplicationContext()));
    undoSwitch.setOnCheckedChangeListener(this);

    ImageView undoIcon = (ImageView) findViewById(R.id.undo_icon);
    undoIcon.setImageDrawable(Utils.changeDrawableColor(getApplicationContext(), R.drawable.ic_undo, R.color.colorPrimary));

    undoSettingLabel = (TextView) findViewById(R.id.undo_setting_label);
    undoSettingLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("enable_undo"));

    ImageView undoDelayIcon = (ImageView) findViewById(R.id.undo_delay_icon);
    undoDelayIcon.setImageDrawable(Utils.changeDrawableColor(getApplicationContext(), R.drawable.ic_undo_timer, R.color.colorPrimary));

    final EditText undoDelayFiled = (EditText) findViewById(R.id.undo_delay_field);
    undoDelayFiled.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void afterTextChanged(Editable editable) {
        // Only a two-character entry is considered, so a value is saved as soon as the second
        // digit is typed. Typing 4 then 5 saves 45. Typing 9 then 5 gives 95, which fails the 20
        // to 90 range and is only logged. One or three characters never save anything.
        Log.d(TAG, "afterTextChanged: IKT-editable: " + editable.toString());
        if (editable.length() == 2) {
          try {
            int delay = Integer.parseInt(editable.toString());
            if (delay >= 20 && delay <= 90) {
              OPSettingInfo.setUndoDelayInterval(getApplicationContext(), editable.toString());
            }
            else {
              Log.d(TAG, "afterTextChanged: IKT-UNDO delay must be between 20 to 90 seconds");
            }
          } catch (NumberFormatException e) {
            e.printStackTrace();
          }
        }
      }
    });
    undoDelayFiled.setOnEditorActionListener(new EditText.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // On the keyboard's done action the whole entry is checked again. Non-numeric text counts
        // as 0, so 0, 5 or 100 all show the toast and put back the stored interval. A valid entry
        // such as 30 is left alone, because the watcher above already saved it.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
          int value;
          try {
            value = Integer.parseInt(undoDelayFiled.getText().toString());
          } catch (NumberFormatException e) {
            // Treat a non-numeric entry as out of range
            value = 0;
          }
          if (value < 20 || value > 90) {
            Toast.makeText(SettingActivity.this, "UNDO delay must be between 20 to 90 seconds", Toast.LENGTH_SHORT).show();
            // Setting this text runs the watcher above again. A stored two-digit value simply
            // saves itself unchanged.
            undoDelayFiled.setText(OPSettingInfo.getUndoDelayInterval(getApplicationContext()));
            // Moves the cursor to the end of the restored text so the user can keep editing from
            // there.
            undoDelayFiled.setSelection(undoDelayFiled.getText().length());
          }
        }
        // Returning false lets the keyboard's own done handling carry on after this check.
        return false;
      }
    });
    String output = OPSettingInfo.getUndoDelayInterval(getApplicationContext());
    // A null or empty stored interval shows 20. This setText runs the watcher, and because "20"
    // has two digits and lies in range, the default is also saved at this point.
    undoDelayFiled.setText(output == null || output.equals("") || output.equalsIgnoreCase(null) ? "20" : output);
    undoDelayFiled.setSelection(undoDelayFiled.getText().length());

    ImageView slowConnIcon = (ImageView) findViewById(R.id.slow_conn_icon);
    slowConnIcon.setImageDrawable(Utils.changeDrawableColor(getApplicationContext(), R.drawable.ic_snail, R.color.colorPrimary));

    Switch slowConnSwitch = (Switch) findViewById(R.id.slow_conn_switch);
    // As with the undo switch, the stored state is applied before this screen's listener is
    // attached, so restoring it saves nothing.
    slowConnSwitch.setChecked(OPSettingInfo.isEventQueueOnSlowConnEnabled(getApplicationContext()));
    slowConnSwitch.setOnCheckedChangeListener(this);

    ImageView endPointIcon = (ImageView) findViewById(R.id.end_point_icon);
    endPointIcon.setImageDrawable(Utils.changeDrawableColor(getApplicationContext(), R.drawable.ic_end_point, R.color.colorPrimary));

    final EditText endPointField = (EditText) findViewById(R.id.end_point_field);
    endPointField.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

      }

      @Override
      public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

      }

      @Override
      public void afterTextChanged(Editable editable) {
        Log.d(TAG, "afterTextChanged: IKT-editable-endPoint: " + editable.toString());
        // Every non-empty edit is saved at once as the custom end point, character by character.
        // Clearing the field leaves the last saved value in place, because an empty text is
        // skipped.
        if (editable.length() != 0) {
          OPSettingInfo.setCustomEndPoint(getApplicationContext(), editable.toString().toString());
        }
      }
    });

    String endPoint = OPSettingInfo.getCustomEndPoint(getApplicationContext());
    // Shows the saved custom end point when there is one; otherwise it shows the default from
    // Api.getApiUrl. Either setText runs the watcher above, which saves the shown text as the
    // custom end point.
    if (endPoint != null && !endPoint.equals("") && !endPoint.equalsIgnoreCase("null"))
      endPointField.setText(endPoint);
    else
      endPointField.setText(Api.getApiUrl(getApplicationContext()));

    Button endPointResetButton = (Button) findViewById(R.id.end_point_reset_button);
    endPointResetButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Reset clears the saved end point and then shows the default address. That setText runs
        // the watcher, so the default address is stored as the custom end point right after the
        // clear.
        OPSettingInfo.setCustomEndPoint(getApplicationContext(), "");
        endPointField.setText(Api.getApiUrl(getApplicationContext()));
      }
    });

    // The experimental block is visible only when SystemUtils.isUAT returns true. Otherwise it is
    // removed from the layout entirely.
    if (SystemUtils.isUAT(getApplicationContext())) {
      experimentalLayout.setVisibility(View.VISIBLE);
    }
    else {
      experimentalLayout.setVisibility(View.GONE);
    }

    reloadLabelLabel = (TextView) findViewById(R.id.reload_label_label);
    reloadLabelIcon = (ImageView) findViewById(R.id.reload_label_icon);
    reloadLabelButton = (Button) findViewById(R.id.reload_label_button);
    reloadLabelButton.setOnClickListener(clickListener);

    reloadLabelIcon.setImageDrawable(Utils.changeDrawableColor(getApplicationContext(), R.drawable.ic_label, R.color.colorPrimary));

    reloadLabelLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("reload_label"));
    // Uses the same translation key as the language reload button, upper-cased. resetLabelText
    // repeats this after a language change.
    reloadLabelButton.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("reload_lang_button").toUpperCase());

    backBtn = (Button) findViewById(R.id.setting_backBtn);
    LinearLayout userInfoLayout = (LinearLayout) findViewById(R.id.userinfo_layout);
    LinearLayout updateLayout = (LinearLayout) findViewById(R.id.updatepassword_layout);
    exitBtn = (Button) findViewById(R.id.btn_exit);
    exitBtn.setTypeface(arialBold);
    exitBtn.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("label_exit"));
    // The shared clickListener dispatches on view id. Any view wired to it needs a matching case
    // there, or its clicks do nothing.
    backBtn.setOnClickListener(clickListener);
    userInfoLayout.setOnClickListener(clickListener);
    updateLayout.setOnClickListener(clickListener);
    exitBtn.setOnClickListener(clickListener);
    reloadLangProgressBar = (ProgressBar) findViewById(R.id.reload_lang_progressbar);
    reloadLangButton = (Button) findViewById(R.id.reload_lang_button);
    reloadLangLabel = (TextView) findViewById(R.id.reload_lang_label);
    reloadLangLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("reload_lang_label"));
    reloadLangButton.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("reload_lang_button"));
    reloadLangButton.setOnClickListener(clickListener);

    countryTitleLabel = (TextView) findViewById(R.id.country_title_label);
    accountTitleLabel = (TextView) findViewById(R.id.account_title_label);
    shipmentTitleLabel = (TextView) findViewById(R.id.shipment_title_label);
    autoRefreshTitleLabel = (TextView) findViewById(R.id.auto_refresh_title_label);
    languageTitleLabel = (TextView) findViewById(R.id.language_title_label);
    countryTitleLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("country_title_label"));
    accountTitleLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("account_title_label"));
    shipmentTitleLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("shipment_title_label"));
    autoRefreshTitleLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("auto_refresh_title_label"));
    languageTitleLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("language_title_label"));

    TextView versionNumber = (TextView) findViewById(R.id.version_number);
    String mVersionName = "Version " + SystemUtils.getVersion(this);
    String mBuildNumber = SystemUtils.getBuildNumber(this);

    // Reads as "Version <name> Build #<number>". Tapping it opens AboutActivity, the same as the
    // about row, because both ids share one case.
    versionNumber.setText(mVersionName + " Build #" + mBuildNumber);
    versionNumber.setOnClickListener(clickListener);

    aboutVersionLabel = (TextView) findViewById(R.id.about_version_label);
    aboutTitleLabel = (TextView) findViewById(R.id.about_title_label);
    autoRefreshValLabel = (TextView) findViewById(R.id.auto_refresh_val_label);
    autoRefreshFreqLabel = (TextView) findViewById(R.id.refresh_frequency_label);
    autoRefreshSpinner = (Spinner) findViewById(R.id.auto_refresh_spinner);

    aboutVersionLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("version_label") + " " + SystemUtils.getVersion(this));
    aboutTitleLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("about_label"));
    autoRefreshFreqLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("label_auto_refresh"));
    // Created before setupAutoRefreshSpinner selects an item. It is kept in a field so
    // resetLabelText can reflag this same instance before rebuilding the spinner. The activity is
    // passed as the callback for onRefreshFrequencySettingStored.
    spinnerListener = new OPRefreshFrequencySpinnerListener(SettingActivity.this, autoRefreshValLabel, autoRefreshSpinner, true, this);
    autoRefreshSpinner.setOnItemSelectedListener(spinnerListener);

    // Country names in the same order as the indexes onItemSelected maps, 0 to 7. The last entry
    // is a translated label, but onItemSelected saves index 7 as Other.
    List<String> items = new ArrayList<>();
    items.add("China");
    items.add("Indonesia");
    items.add("Pakistan");
    items.add("Philippines");
    items.add("India");
    items.add("US");
    items.add("Hong Kong");
    items.add(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("label_country_other"));
    String[] listData = new String[items.size()];
    items.toArray(listData);
    LinearLayout countrySettingLayout = (LinearLayout) findViewById(R.id.country_setting);
    countrySettingLabel = (TextView) findViewById(R.id.country_setting_label);
    countrySettingLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("label_select_country"));
    countrySettingLayout.setOnClickListener(clickListener);

    // The stored country decides more than this label: the rate-app row is hidden for China, and
    // offline mode only takes effect for India.
    String country = OPSettingInfo.getCountry(getApplicationContext());
    countryLabel = (TextView) findViewById(R.id.country_label);
    countryLabel.setText(country);


    setupAutoRefreshSpinner();
    String languageName = Utils.getLanguageName(this, OPSettingInfo.getLanguage(this));
    LinearLayout changeLangLayout = (LinearLayout) findViewById(R.id.change_lang_layout);
    changeLangLayout.setOnClickListener(clickListener);
    languageLabel = (TextView) findViewById(R.id.language_label);
    languageLabel.setText(languageName);
    changeLangLabel = (TextView) findViewById(R.id.change_lang_label);
    changeLangLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("label_lang_change"));
    titleLabel = (TextView) findViewById(R.id.tv_setting_title);
    titleLabel.setTypeface(arialBold);
    titleLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("action_settings"));

    TextView userNameLabel = (TextView) findViewById(R.id.user_profile);
    userNameLabel.setText(OPUserInfo.getUserName(getApplicationContext()));

    modifyPassword = (TextView) findViewById(R.id.modify_password);
    modifyPassword.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("label_modify_password"));

    TextView userRoleLabel = (TextView) findViewById(R.id.role);
    userRoleLabel.setText(OPUserInfo.getRole(getApplicationContext()));

    TextView userPhoneLabel = (TextView) findViewById(R.id.phone);
    userPhoneLabel.setText(OPUserInfo.getPhoneNumber(getApplicationContext()));

    driverProfileImageView = (ImageView) findViewById(R.id.driver_profile_image);
    driverProfileLabel = (TextView) findViewById(R.id.driver_profile_label);
    // Shows either the saved photo or the user's initials. ChangeProfileImageReceiver calls the
    // same method again whenever the photo changes.
    setupDriverProfilePicture(OPSettingInfo.getProfilePicturePath(getApplicationContext()));
    receiver = new ChangeProfileImageReceiver();
    // Both receivers stay registered for the whole life of the activity. They are removed in
    // onDestroy.
    registerReceiver(receiver, filter);

    receiverSwitchPhoneNum = new SwitchPhoneNumberReceiver();
    registerReceiver(receiverSwitchPhoneNum, filterSwitchPhoneNum);

    LinearLayout hideOldShipmentLayout = (LinearLayout) findViewById(R.id.old_shipment_layout);
    oldShipmentTextView = (TextView) findViewById(R.id.hide_old_shipment_label);
    oldShipmentTextView.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("dialog_hide_old_shipment_title"));
    oldShipmentPastValue = (TextView) findViewById(R.id.old_shipment_past_value);
    hideOldShipmentLayout.setOnClickListener(clickListener);

    String maxDay = OPSettingInfo.getShipmentAge(getApplicationContext());
    // An empty stored shipment age is shown here as 31.
    if (maxDay.equals("")) {
      maxDay = "31";
    }
    // Only exactly "1" takes the singular suffix. The number and the translated suffix are joined
    // with no space between them.
    String days = maxDay.equals("1") ? OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("text_day") : OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("text_days");
    oldShipmentPastValue.setText(maxDay + days);

    LinearLayout oldDeliveredLayout = (LinearLayout) findViewById(R.id.old_delivered_layout);
    oldDeliveredTextView = (TextView) findViewById(R.id.hide_old_delivered_label);
    oldDeliveredTextView.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("dialog_hide_old_delivered_title"));
    oldDeliveredLayout.setOnClickListener(clickListener);

    oldDeliveredPastValue = (TextView) findViewById(R.id.old_delivered_past_value);

    String maxDelivery = OPSettingInfo.getDeliveredShipmentAge(getApplicationContext());
    // An empty delivered age is shown as 1, which takes the singular suffix.
    if (maxDelivery.equals("")) {
      maxDelivery = "1";
    }
    String day = maxDelivery.equals("1") ? OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("text_day") : OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("text_days");
    oldDeliveredPastValue.setText(maxDelivery + day);

    Button podMainRegButton = (Button) findViewById(R.id.podmain_reg_button);
    // In UAT builds this button shows the battery level as a percentage and updates it through
    // OPBatteryStateHandler's listener. In other builds the button is hidden and no listener is
    // set.
    if (SystemUtils.isUAT(getApplicationContext())) {
      podMainRegButton.setText(String.valueOf(Utils.getBatteryLevelInPercent(getApplicationContext())) + "%");
      OPBatteryStateHandler.getInstance().setListener(new OPBatteryStateHandler.OPBatteryStateHandlerListener() {
        @Override
        public void onBatteryLevelUpdated(int batteryLevel) {
          podMainRegButton.setText(String.valueOf(batteryLevel) + "%");
        }
      });
      podMainRegButton.setVisibility(View.VISIBLE);
    }
    else {
      podMainRegButton.setVisibility(View.GONE);
    }

    titleLabel.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
          long currMillis = System.currentTimeMillis();
          // Taps count only while they fall within 3000 ms of the first tap in the window. The
          // first tap ever, or any tap after the window, restarts the count at 1. Taps at 0, 0.5,
          // 1, 1.5 and 2 seconds reach 5. A sixth tap in the same window makes 6 and does nothing.
          if (startMillis != 0 && (currMillis - startMillis) <= 3000) {
            count++;
          }
          else {
            startMillis = currMillis;
            count = 1;
          }

          if (count == 5) {
            // The fifth tap toggles GPS notifications. Any stored value that is not null, not
            // empty and not ON becomes ON. ON, null and empty all become OFF, so an unset value
            // first turns into OFF.
            if (OPSettingInfo.getGpsNotificationEnabled(getApplicationContext()) != null && !OPSettingInfo.getGpsNotificationEnabled(getApplicationContext()).equals("") && !OPSettingInfo.getGpsNotificationEnabled(getApplicationContext()).equals("ON")) {
              OPSettingInfo.setGpsNotificationEnabled(getApplicationContext(), "ON");
              Toast.makeText(SettingActivity.this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("toast_gps_notification_enabled"), Toast.LENGTH_LONG).show();
            }
            else {
              OPSettingInfo.setGpsNotificationEnabled(getApplicationContext(), "OFF");
              Toast.makeText(SettingActivity.this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("toast_gps_notification_disabled"), Toast.LENGTH_LONG).show();
            }
          }

          // Consuming ACTION_DOWN keeps the gesture on the title. Other actions return false.
          return true;
        }
        return false;
      }
    });

    LinearLayout btnExitLayout = (LinearLayout) findViewById(R.id.btn_exit_layout);

    TextView profileNewLabel = (TextView) findViewById(R.id.profile_new_label);
    profileNewLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("profile_new_label"));

    // The "new" badge on the profile row stays until the row is tapped once. The userinfo_layout
    // case in clickListener marks it seen, and the badge disappears the next time onCreate runs.
    if (OPSettingInfo.isNewProfileSeen(getApplicationContext())) {
      profileNewLabel.setVisibility(View.GONE);
    }

    LinearLayout rateAppLayout = (LinearLayout) findViewById(R.id.rate_app_layout);
    rateAppLabel = (TextView) findViewById(R.id.rate_app_label);
    rateAppTitle = (TextView) findViewById(R.id.rate_app_title_label);
    rateAppTitle.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("setting_rate_op_title"));
    rateAppLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("setting_rate_op_label"));
    // For China the rate row and its title are hidden and get no click listener. For every other
    // country the row opens the store.
    if (country.equals("China")) {
      rateAppLayout.setVisibility(View.GONE);
      rateAppTitle.setVisibility(View.GONE);
    }
    else {
      rateAppLayout.setOnClickListener(clickListener);
    }


    LinearLayout queueEventLayout = (LinearLayout) findViewById(R.id.queue_event_layout);
    queuedEventLabel = (TextView) findViewById(R.id.queue_event_label);
    queueNumLabel = (TextView) findViewById(R.id.queue_num_label);
    queuedEventLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("queued_event_label"));
    queueEventLayout.setOnClickListener(clickListener);
    // The badge adds queued events and queued POD items together. A total of zero shows the
    // translated empty text instead of a number.
    int queueNum = OPDatabaseHandler.getInstance(getApplicationContext()).getQueueNumber() + OPDatabaseHandler.getInstance(getApplicationContext()).getPodQueueNumber();

    if (queueNum > 0) {
      queueNumLabel.setText(String.valueOf(queueNum));
    }
    else {
      queueNumLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("no_queue_label"));
    }

    LinearLayout shipmentListViewLayout = (LinearLayout) findViewById(R.id.list_view_layout);
    shipmentListTitleLabel = (TextView) findViewById(R.id.list_view_title_label);
    shipmentListLabel = (TextView) findViewById(R.id.list_view_label);
    selectedShipmentListLabel = (TextView) findViewById(R.id.selected_list_view_label);
    LinearLayout shipmentSeparatorView = (LinearLayout) findViewById(R.id.shipment_separator_view);
    // The list view chooser row and its separator are hidden here. Its label and value still carry
    // click listeners below.
    shipmentListViewLayout.setVisibility(View.GONE);
    shipmentSeparatorView.setVisibility(View.GONE);

    LinearLayout pageSizeLayout = (LinearLayout) findViewById(R.id.list_num_layout);
    pageSizeLabel = (TextView) findViewById(R.id.list_num_label);
    pageSizeLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("list_num_page_label"));
    pageSizeValLabel = (TextView) findViewById(R.id.shipment_num_val_label);
    String pageSize = OPSettingInfo.getListPageSize(getApplicationContext());
    Log.d(TAG, "IKT-page size: " + pageSize);
    // A null or empty stored page size shows 100.
    if (pageSize == null || pageSize.equals("")) {
      pageSizeValLabel.setText(String.valueOf(100));
    } else
      pageSizeValLabel.setText(pageSize);
    pageSizeLayout.setOnClickListener(clickListener);
    pageSizeLabel.setOnClickListener(clickListener);
    pageSizeValLabel.setOnClickListener(clickListener);

    String selectedListView = OPSettingInfo.getSelectedListView(getApplicationContext());
    // A null or empty stored list view shows Simple.
    if (selectedListView == null || selectedListView.equals(""))
      selectedShipmentListLabel.setText("Simple");
    else
      selectedShipmentListLabel.setText(selectedListView);
    shipmentListTitleLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("shipment_list_title_label"));
    shipmentListLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("selected_list_view_label"));
    shipmentListViewLayout.setOnClickListener(clickListener);
    selectedShipmentListLabel.setOnClickListener(clickListener);
    shipmentListLabel.setOnClickListener(clickListener);

    networkDetailTitleLabel = (TextView) findViewById(R.id.network_title_label);
    networkDetailTitleLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("setting_network_detail_title"));
    networkDetailLabel = (TextView) findViewById(R.id.network_label);
    networkDetailLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("setting_network_detail_label"));
    connTypeLabel = (TextView) findViewById(R.id.connection_type_label);
    // The connection type is read once at creation. It does not change while the screen stays
    // open.
    connTypeLabel.setText(getNetworkType());

    LinearLayout networkLayout = (LinearLayout) findViewById(R.id.network_layout);
    networkLayout.setVisibility(View.VISIBLE);
    networkDetailTitleLabel.setVisibility(View.VISIBLE);
    networkLayout.setOnClickListener(clickListener);
    pingTitleLabel = (TextView) findViewById(R.id.ping_title_label);
    pingSettingLayout = (LinearLayout) findViewById(R.id.ping_setting);
    pingSettingLabel = (TextView) findViewById(R.id.ping_setting_label);
    pingSettingLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("setting_offline_label"));
    offlineSwitch = (Switch) findViewById(R.id.ping_slide_button);
    offlineSwitch.setOnCheckedChangeListener(this);
    // The listener is attached before setupPingSetting calls setChecked. A stored offline value of
    // true therefore also runs the ping_slide_button case of onCheckedChanged during setup.
    setupPingSetting();

    undeliveredLabel = (TextView) findViewById(R.id.undelivered_label);
    undeliveredSwitch = (Switch) findViewById(R.id.undelivered_switch);
    undeliveredSwitch.setOnCheckedChangeListener(this);
    boolean isUndeliveredOn = OPSettingInfo.isShowUndelivered(getApplicationContext());
    // Switch.setChecked calls the listener only when the state actually changes. With the switch
    // starting unchecked, a stored true produces one callback during setup, and the still-true
    // flag swallows it. A stored false produces none, so the flag is cleared here and the user's
    // first toggle broadcasts.
    if (!isUndeliveredOn)
      isOnCreateUndeliveredSwitch = false;
    undeliveredSwitch.setChecked(isUndeliveredOn);
    undeliveredLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("show_undelivered_label"));


    shipmentGroupingSwitch = (Switch) findViewById(R.id.shipment_groupin_switch);
    shipmentGroupingSwitch.setOnCheckedChangeListener(this);
    boolean isShipmentGrouped = OPSettingInfo.isGroupedByDate(getApplicationContext());
    // Same flag pattern as the undelivered switch, applied to grouping by date.
    if (!isShipmentGrouped)
      isOnGroupingShipmentSwitch = false;
    shipmentGroupingSwitch.setChecked(isShipmentGrouped);
    groupingShipmentLabel = (TextView) findViewById(R.id.shipment_groupin_label);
    groupingShipmentLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("shipment_groupin_label"));

    milkrunSwitch = (Switch) findViewById(R.id.enable_milkrun_switch);
    milkrunSwitch.setOnCheckedChangeListener(this);
    boolean isMilkrunEnabled = OPSettingInfo.isMilkrunOnRouteVisualEnabled(getApplicationContext());
    // Same flag pattern, although onCheckedChanged never reads this flag for the milkrun switch.
    if (!isMilkrunEnabled)
      isOnEnableMilkrunSwitch = false;
    milkrunSwitch.setChecked(isMilkrunEnabled);
    enableMilkrunLabel = (TextView) findViewById(R.id.enable_milkrun_label);
    enableMilkrunLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("enable_milkrun_label"));

    mCurrentRouteSwitch = (Switch) findViewById(R.id.current_route_switch);
    mCurrentRouteSwitch.setOnCheckedChangeListener(this);
    boolean isRouteFromCurrentLocationEnabled = OPSettingInfo.isRouteFromCurrentLocationEnabled(getApplicationContext());
    // Same flag pattern, although onCheckedChanged never reads this flag for the route switch.
    if (!isRouteFromCurrentLocationEnabled)
      isOnEnableRouteFromCurrLocSwitch = false;
    mCurrentRouteSwitch.setChecked(isRouteFromCurrentLocationEnabled);
    currentRouteTitleLabel = (TextView) findViewById(R.id.route_title_label);
    currentRouteLabel = (TextView) findViewById(R.id.current_route_label);
    currentRouteLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("display_current_route_label"));
    currentRouteTitleLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("display_current_route_title"));

    separator = (LinearLayout) findViewById(R.id.tab_text_separator_view);
    tabTextLayout = (LinearLayout) findViewById(R.id.tab_text_layout);
    tabIconsSwitch = (Switch) findViewById(R.id.tab_icons_switch);
    tabIconsSwitch.setOnCheckedChangeListener(this);
    boolean isTabIconDisplayed = OPSettingInfo.isShowTabIcons(getApplicationContext());
    // With tab icons off, the tab text row and its separator are hidden. onCheckedChanged mirrors
    // this when the switch is toggled.
    if (!isTabIconDisplayed) {
      isOnCreateIconTabSwitch = false;
      separator.setVisibility(View.GONE);
      tabTextLayout.setVisibility(View.GONE);
    }
    else {
      separator.setVisibility(View.VISIBLE);
      tabTextLayout.setVisibility(View.VISIBLE);
    }

    tabIconsSwitch.setChecked(isTabIconDisplayed);
    tabIconLabel = (TextView) findViewById(R.id.tab_icons_label);
    tabIconLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("show_tab_icon_label"));
    tabTextSwitch = (Switch) findViewById(R.id.tab_text_switch);
    tabTextSwitch.setOnCheckedChangeListener(this);
    boolean isTabTextDisplayed = OPSettingInfo.isShowTabText(getApplicationContext());
    // Same flag pattern as the undelivered switch, applied to the tab text switch.
    if (!isTabTextDisplayed)
      isOnCreateTextTabSwitch = false;
    tabTextSwitch.setChecked(isTabTextDisplayed);

    vpoGroupLabel = (TextView) findViewById(R.id.vpo_label);
    vpoGroupLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("vpo_group_setting_label"));
    vpoSwitch = (Switch) findViewById(R.id.vpo_switch);
    vpoSwitch.setOnCheckedChangeListener(this);
    boolean isVpoGroupingEnabled = OPSettingInfo.isVpoGroupingEnabled(getApplicationContext());
    // Same flag pattern, applied to VPO grouping.
    if (!isVpoGroupingEnabled)
      isOnVpoGroupingShipment = false;
    vpoSwitch.setChecked(isVpoGroupingEnabled);

    tabTextLabel = (TextView) findViewById(R.id.tab_text_label);
    tabTextLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("show_tab_text_label"));
    loadingLabel = (TextView) findViewById(R.id.loading_label);
    loadingLabel.setVisibility(View.GONE);
    progressLayout = (RelativeLayout) findViewById(R.id.progress_layout);
    // The loading overlay starts hidden. Logout and the language or label requests show it.
    progressLayout.setVisibility(View.GONE);

    debuggingLayout = (LinearLayout) findViewById(R.id.debugging_layout);
    // The debugging section starts hidden. onResume then shows or hides it from the logging state
    // and the stored logs.
    debuggingLayout.setVisibility(View.GONE);
    loggingLayout = (LinearLayout) findViewById(R.id.logging_layout);
    loggingTitle = (TextView) findViewById(R.id.logging_title_label);
    cleanLogLayout = (LinearLayout) findViewById(R.id.clean_log_layout);
    stopLogLayout = (LinearLayout) findViewById(R.id.stop_logging_layout);
    cleanLogLayout.setOnClickListener(clickListener);
    stopLogLayout.setOnClickListener(clickListener);
    loggingLayout.setOnClickListener(clickListener);

    SeekBar seekBar = (SeekBar) findViewById(R.id.quality_seekbar);

    imageQualityTitleLabel = (TextView) findViewById(R.id.image_compression_title_label);
    imageQualityLabel = (TextView) findViewById(R.id.image_quality_label);
    imageQualityValLabel = (TextView) findViewById(R.id.image_quality_val_label);

    int storedQuality = OPSettingInfo.getImageQuality(getApplicationContext());
    // The seek bar starts at quality 75, so progress equals quality minus 75. A stored 90 sets
    // progress 15. A stored 0 means nothing was saved, which shows 75 with progress 0.
    if (storedQuality == 0) {
      imageQuality = 75;
    }
    else {
      imageQuality = storedQuality;
      storedQuality = storedQuality - 75;
    }
    seekBar.setProgress(storedQuality);
    imageQualityValLabel.setText(String.valueOf(imageQuality) + "%");

    imageQualityTitleLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("image_quality_title"));
    imageQualityLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("selected_image_quality_label"));

    // Attached after setProgress, so restoring the stored value does not fire this listener.
    seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Updates only the field and the label while the thumb moves. Nothing is stored until
        // onStopTrackingTouch.
        imageQuality = progress + 75;
        imageQualityValLabel.setText(String.valueOf(imageQuality) + "%");
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {

      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
        // Saves once per drag, using the last value onProgressChanged computed.
        OPSettingInfo.setImageQuality(getApplicationContext(), imageQuality);
      }
    });

    RelativeLayout aboutXButtonLayout = (RelativeLayout) findViewById(R.id.about_x_layout);
    aboutXButtonLayout.setOnClickListener(clickListener);

    Animation slide_up = AnimationUtils.loadAnimation(getApplicationContext(),
      R.anim.slide_up);
    // Slides the exit button in when the screen opens.
    exitBtn.startAnimation(slide_up);

    RelativeLayout updateLayoutButtonLayout = (RelativeLayout) findViewById(R.id.update_layout);
    checkForUpdateLabel = (TextView) findViewById(R.id.update_label);
    checkForUpdateLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("check_update"));
    updateLayoutButtonLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Connectivity is checked first. When offline, an error dialog is shown and checkForUpdate
        // is not called.
        if (Utils.isOnline(getApplicationContext()))
          checkForUpdate();
        else {
          new SweetAlertDialog(SettingActivity.this, SweetAlertDialog.ERROR_TYPE)
            .setTitleText(OPLanguageHandler.getInstance(SettingActivity.this).getStringValue("offline_text"))
            .setContentText("Oops, " + OPLanguageHandler.getInstance(SettingActivity.this).getStringValue("no_internet_connection_label").toLowerCase())
            .setConfirmText(OPLanguageHandler.getInstance(SettingActivity.this).getStringValue("ok_button"))
            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
              @Override
              public void onClick(SweetAlertDialog sDialog) {
                sDialog.dismissWithAnimation();
              }
            })
            .show();
        }
      }
    });

    // Tints the remaining icons after all views have been looked up.
    setupIconColor();

  }

  /**
   * Tints every setting icon with the primary colour through Utils.changeDrawableColor. Each id
   * looked up here must exist in the layout, or the setImageDrawable call on the missing view
   * throws.
   */
  private void setupIconColor() {
    reloadLabelIcon.setImageDrawable(Utils.changeDrawableColor(getApplicationContext(), R.drawable.ic_label, R.color.colorPrimary));
    ImageView selectCountryIcon = (ImageView) findViewById(R.id.country_icon);
    ImageView languageIcon = (ImageView) findViewById(R.id.language_icon);
    ImageView reloadLangIcon = (ImageView) findViewById(R.id.refresh_lang_icon);
    ImageView noPingIcon = (ImageView) findViewById(R.id.no_ping_icon);
    ImageView queueEventIcon = (ImageView) findViewById(R.id.queue_icon);
    ImageView oldShipmentIcon = (ImageView) findViewById(R.id.old_shipment_icon);
    ImageView oldDeliveredIcon = (ImageView) findViewById(R.id.delivered_icon);
    ImageView showUndeliveredIcon = (ImageView) findViewById(R.id.undelivered_icon);
    ImageView vpoGroupIcon = (ImageView) findViewById(R.id.vpo_icon);
    ImageView shipmentListIcon = (ImageView) findViewById(R.id.shipment_list_icon);
    ImageView shipmentNumIcon = (ImageView) findViewById(R.id.shipment_num_icon);
    ImageView tabIconsIcon = (ImageView) findViewById(R.id.tab_icons_icon);
    ImageView tabTextIcon = (ImageView) findViewById(R.id.tab_text_icon);
    ImageView shipmentRouteIcon = (ImageView) findViewById(R.id.shipment_groupin_icon);
    ImageView milkrunGroupIcon = (ImageView) findViewById(R.id.enable_milkrun_icon);
    ImageView updateLocationIcon = (ImageView) findViewById(R.id.current_route_icon);
    ImageView autoRefreshIcon = (ImageView) findViewById(R.id.auto_refresh_icon);
    ImageView apiIcon = (ImageView) findViewById(R.id.api_icon);
    ImageView rateIcon = (ImageView) findViewById(R.id.rating_icon);
    ImageView aboutIcon = (ImageView) findViewById(R.id.about_icon);
    ImageView updateIcon = (ImageView) findViewById(R.id.update_icon);

    selectCountryIcon.setImageDrawable(Utils.changeDrawableColor(getApplicationContext(), R.drawable.ic_country, R.color.colorPrimary));
    languageIcon.setImageDrawable(Utils.changeDrawableColor(getApplicationContext(), R.drawable.ic_language, R.color.colorPrimary));
    reloadLangIcon.setImageDrawable(Utils.changeDrawableColor(getApplicationContext(), R.drawable.ic_lang_refresh, R.color.colorPrimary));
    noPingIcon.setImageDrawable(Utils.changeDrawableColor(getApplicationContext(), R.drawable.ic_no_ping, R.color.colorPrimary));
    queueEventIcon.setImageDrawable(Utils.changeDrawableColor(getApplicationContext(), R.drawable.ic_queue, R.color.colorPrimary));
    oldShipmentIcon.setImageDrawable(Utils.changeDrawableColor(getApplicationContext(), R.drawable.ic_old_shipment, R.color.colorPrimary));
    oldDeliveredIcon.setImageDrawable(Utils.changeDrawableColor(getApplicationContext(), R.drawable.ic_delivered, R.color.colorPrimary));
    showUndeliveredIcon.setImageDrawable(Utils.changeDrawableColor(getApplicationContext(), R.drawable.ic_undelivered, R.color.colorPrimary));
    vpoGroupIcon.setImageDrawable(Utils.changeDrawableColor(getApplicationContext(), R.drawable.ic_vpo_group, R.color.colorPrimary));
    shipmentListIcon.setImageDrawable(Utils.changeDrawableColor(getApplicationContext(), R.drawable.ic_shipment_list, R.color.colorPrimary));
    shipmentNumIcon.setImageDrawable(Utils.changeDrawableColor(getApplicationContext(), R.drawable.ic_page_num, R.color.colorPrimary));
    tabIconsIcon.setImageDrawable(Utils.changeDrawableColor(getApplicationContext(), R.drawable.ic_tab_icon, R.color.colorPrimary));
    tabTextIcon.setImageDrawable(Utils.changeDrawableColor(getApplicationContext(), R.drawable.ic_text, R.color.colorPrimary));
    shipmentRouteIcon.setImageDrawable(Utils.changeDrawableColor(getApplicationContext(), R.drawable.ic_route, R.color.colorPrimary));
    milkrunGroupIcon.setImageDrawable(Utils.changeDrawableColor(getApplicationContext(), R.drawable.ic_milkrun_group, R.color.colorPrimary));
    updateLocationIcon.setImageDrawable(Utils.changeDrawableColor(getApplicationContext(), R.drawable.ic_current_location, R.color.colorPrimary));
    autoRefreshIcon.setImageDrawable(Utils.changeDrawableColor(getApplicationContext(), R.drawable.ic_auto_refresh, R.color.colorPrimary));
    apiIcon.setImageDrawable(Utils.changeDrawableColor(getApplicationContext(), R.drawable.ic_api, R.color.colorPrimary));
    rateIcon.setImageDrawable(Utils.changeDrawableColor(getApplicationContext(), R.drawable.ic_rating, R.color.colorPrimary));
    aboutIcon.setImageDrawable(Utils.changeDrawableColor(getApplicationContext(), R.drawable.ic_about, R.color.colorPrimary));
    updateIcon.setImageDrawable(Utils.changeDrawableColor(getApplicationContext(), R.drawable.ic_update, R.color.colorPrimary));
  }

  /**
   * Compares the installed build with a build fetched online and shows either an update prompt or
   * an up-to-date dialog. Only the build numbers decide: installed 41 against online 42 prompts an
   * update, while 42 against 42 reports up to date, whatever the version names say. Both builds go
   * through Integer.parseInt.
   */
  private void checkPlayStoreAppVersion(String onlineVersion, String onlineBuild) {
    String currentVer = SystemUtils.getVersion(this);
    String currentBuild = SystemUtils.getBuildNumber(this);
    Log.d(TAG, "checkPlayStoreAppVersion: Current PlayStore app version: " + onlineVersion);
    String text = OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("update_app_maessage");
    // The translated update_app_maessage text is used as a format string. It is filled with
    // "version (build)" for the installed app and then the online one, such as "1.2 (41)" and "1.3
    // (42)".
    String message = String.format(text, currentVer + " (" + currentBuild + ")", onlineVersion + " (" + onlineBuild + ")");

    Log.d(TAG, "checkPlayStoreAppVersion: question: " + text);
    Log.d(TAG, "checkPlayStoreAppVersion: message: " + message);

    if (Integer.parseInt(currentBuild) < Integer.parseInt(onlineBuild)) {
      new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
        .setTitleText(OPLanguageHandler.getInstance(this).getStringValue("update_app"))
        .setContentText(message)
        .setConfirmText(OPLanguageHandler.getInstance(this).getStringValue("update_button").toUpperCase())
        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
          @Override
          public void onClick(SweetAlertDialog sDialog) {
            // Tries the store's market scheme first. If no installed activity handles it,
            // rateViaPlayStore returns false and the web address is tried next. If that also
            // fails, a toast is shown.
            Intent rateIntent = new Intent(Intent.ACTION_VIEW);

            // Try Google play
            rateIntent.setData(Uri.parse("market://details?id=com.zalritra.delivery"));
            if (!rateViaPlayStore(rateIntent)) {

              // Market (Google play) app seems not installed, let's try to open a webbrowser
              rateIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.zalritra.delivery"));
              if (!rateViaPlayStore(rateIntent)) {

                // Well if this also fails, we have run out of options, inform the user.
                Toast.makeText(SettingActivity.this, "Could not open Android market, please install the market app.", Toast.LENGTH_SHORT).show();
              }
            }
            // The dialog closes whether or not any store page opened.
            sDialog.dismissWithAnimation();
          }
        })
        .setCancelText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("button_cancel").toUpperCase())
        .show();
    }
    else {
      new SweetAlertDialog(this, SweetAlertDialog.SUCCESS_TYPE)
        .setTitleText(OPLanguageHandler.getInstance(this).getStringValue("up_to_date"))
        .setContentText("Yey, " + String.format(OPLanguageHandler.getInstance(this).getStringValue("up_to_date_msg").toLowerCase(), currentVer + " (" + currentBuild + ")"))
        .setConfirmText(OPLanguageHandler.getInstance(this).getStringValue("ok_button"))
        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
          @Override
          public void onClick(SweetAlertDialog sDialog) {
            sDialog.dismissWithAnimation();
          }
        })
        .show();
    }
  }

  /**
   * Fills the spinner with three translated choices: index 0 for server-controlled, 1 for on and 2
   * for off. It then selects the one matching the stored mode. Server mode, and any unknown or
   * unstored mode, shows the server interval in whole minutes. On shows the user's interval, and
   * Off hides the value label.
   */
  private void setupAutoRefreshSpinner() {
    List<String> refreshes = new ArrayList<>();
    refreshes.add(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("spinner_auto_refresh_server"));
    refreshes.add(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("spinner_auto_refresh_on"));
    refreshes.add(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("spinner_auto_refresh_off"));
    String[] refreshIntervals = new String[refreshes.size()];
    refreshes.toArray(refreshIntervals);

    // MyAdapter renders both the closed spinner and its dropdown with the language_option_list row
    // layout.
    autoRefreshSpinner.setAdapter(new MyAdapter(SettingActivity.this, R.layout.language_option_list, refreshIntervals));

    if (OPSettingInfo.isAutoRefreshStored(getApplicationContext())) {
      String autoRefreshVal = OPSettingInfo.getAutoRefresh(getApplicationContext());
      Log.d(TAG, "IKT-autoRefresh: " + autoRefreshVal);
      switch (autoRefreshVal) {
        case "Server": {
          autoRefreshSpinner.setSelection(0);
          String refreshSeconds = OPSettingInfo.getRefreshSeconds(getApplicationContext());
          if (refreshSeconds == null || refreshSeconds.equals("")) {
            // A missing server interval falls back to 300 seconds.
            refreshSeconds = String.valueOf(300);
          }
          // Integer division drops leftover seconds. 300 gives 5 minutes, 90 gives 1 minute with
          // the singular word, and 30 gives 0 minutes.
          int refreshVals = Integer.parseInt(refreshSeconds) / 60;
          String minuteText = String.valueOf(refreshVals).equals("1") ? OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("text_minute") : OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("text_minutes");
          autoRefreshValLabel.setText(String.valueOf(refreshVals) + " " + minuteText);
          autoRefreshValLabel.setVisibility(View.VISIBLE);
        }
        break;
        case "On":
          autoRefreshSpinner.setSelection(1);
          // The On value is shown exactly as stored, followed by a minute word. Only "1" takes the
          // singular.
          String refreshIntervalsOn = OPSettingInfo.getAutoRefreshOnValue(getApplicationContext());
          String refreshTime = refreshIntervalsOn.equals("1") ? OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("text_minute") : OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("text_minutes");
          autoRefreshFreqLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("label_auto_refresh"));
          autoRefreshValLabel.setText(refreshIntervalsOn + " " + refreshTime);
          autoRefreshValLabel.setVisibility(View.VISIBLE);
          break;
        case "Off":
          autoRefreshSpinner.setSelection(2);
          autoRefreshValLabel.setVisibility(View.GONE);
          break;
        // Any stored mode other than Server, On or Off is treated like Server.
        default: {
          autoRefreshSpinner.setSelection(0);
          String refreshSeconds = OPSettingInfo.getRefreshSeconds(getApplicationContext());
          if (refreshSeconds == null || refreshSeconds.equals("")) {
            refreshSeconds = String.valueOf(300);
          }
          int refreshVals = Integer.parseInt(refreshSeconds) / 60;
          String minuteText = String.valueOf(refreshVals).equals("1") ? OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("text_minute") : OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("text_minutes");
          autoRefreshValLabel.setText(String.valueOf(refreshVals) + " " + minuteText);
          autoRefreshValLabel.setVisibility(View.VISIBLE);
        }
      }
    } else {
      // With no stored mode at all, the server interval is shown in the same way as Server mode.
      autoRefreshSpinner.setSelection(0);
      String refreshSeconds = OPSettingInfo.getRefreshSeconds(getApplicationContext());
      if (refreshSeconds == null || refreshSeconds.equals("")) {
        refreshSeconds = String.valueOf(300);
      }
      int refreshVal = Integer.parseInt(refreshSeconds) / 60;
      String minuteText = String.valueOf(refreshVal).equals("1") ? OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("text_minute") : OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("text_minutes");

      autoRefreshValLabel.setText(String.valueOf(refreshVal) + " " + minuteText);
      autoRefreshValLabel.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Shows the profile photo when a path is saved, otherwise the user's initials. Either branch
   * plays the same entry animation. Only one of the image and the label is visible at a time.
   */
  private void setupDriverProfilePicture(String path) {
    Log.d(TAG, "IKT-profile-path: " + path);
    if (path != null && !path.equals("")) {
      driverProfileLabel.setVisibility(View.GONE);
      driverProfileImageView.setVisibility(View.VISIBLE);
      File image = new File(path);
      // Picasso loads the file off the main thread, fits it to the view, rounds it with
      // OPRoundedTransformation and centre-crops it.
      Picasso.with(getApplicationContext()).load(image).fit().transform(new OPRoundedTransformation(200, 4)).centerCrop().into(driverProfileImageView);
      Animation slide_up = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.hyperspace_jump);
      driverProfileImageView.startAnimation(slide_up);
    } else {
      driverProfileImageView.setVisibility(View.GONE);
      String name = OPUserInfo.getUserName(getApplicationContext());
      // Splits the trimmed name on runs of whitespace. "alpha beta gamma" gives "ab" from the
      // first two words. The single word "driver" gives "dr", and a one-letter name gives that
      // letter. An empty name splits into one empty element, which gives an empty label.
      String[] arr = name.trim().split("\\s+");
      String result = "";
      if (arr.length > 1) {
        result += arr[0].substring(0, 1);
        result += arr[1].substring(0, 1);
      } else {
        result = name.substring(0, Math.min(2, name.length()));
      }
      driverProfileLabel.setText(result);
      driverProfileLabel.setVisibility(View.VISIBLE);
      Animation slide_up = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.hyperspace_jump);
      driverProfileLabel.startAnimation(slide_up);
    }
  }

  /**
   * Turns logging on: saves the flag, shows the stop row in place of the clean row and starts
   * OPLogCatHandler writing. On API 21 and above it also turns the status bar red while logging
   * runs. onRequestPermissionsResult calls it once storage access is granted.
   */
  private void startLogging() {
    OPSettingInfo.setLoggingEnabled(getApplicationContext(), true);
    Toast.makeText(SettingActivity.this, "Debugging is now enabled. Please disabled as soon as possible", Toast.LENGTH_LONG).show();
    debuggingLayout.setVisibility(View.VISIBLE);
    loggingLayout.setVisibility(View.VISIBLE);
    loggingTitle.setVisibility(View.VISIBLE);
    loggingLayout.setOnClickListener(clickListener);
    cleanLogLayout.setVisibility(View.GONE);
    stopLogLayout.setVisibility(View.VISIBLE);

    // OPLogCatHandler handles the actual log capture; this screen only starts and stops it.
    OPLogCatHandler.getInstance(getApplicationContext()).writeLogCat();
    if (Build.VERSION.SDK_INT >= 21) {
      Window window = getWindow();
      window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
      window.setStatusBarColor(ContextCompat.getColor(getApplicationContext(), R.color.button_red_dark));
    }
  }

  /**
   * The reverse of startLogging: clears the flag and stops the logcat writer. It then swaps the
   * stop row for the clean row so the collected log can still be opened or removed, and restores
   * the primary dark status bar colour.
   */
  private void stopLogging() {
    OPSettingInfo.setLoggingEnabled(getApplicationContext(), false);
    Toast.makeText(SettingActivity.this, "Debugging is disabled. Thank you!", Toast.LENGTH_LONG).show();
    debuggingLayout.setVisibility(View.VISIBLE);
    loggingLayout.setVisibility(View.VISIBLE);
    loggingTitle.setVisibility(View.VISIBLE);
    cleanLogLayout.setVisibility(View.VISIBLE);
    stopLogLayout.setVisibility(View.GONE);

    OPLogCatHandler.getInstance(getApplicationContext()).stopLogCat();
    if (Build.VERSION.SDK_INT >= 21) {
      Window window = getWindow();
      window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
      window.setStatusBarColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimaryDark));
    }
  }

  /**
   * Rebuilds the debugging section each time the screen comes to the front. With logging on it
   * shows the stop row and a red status bar. With logging off and stored logs it shows the clean
   * row. With logging off and no logs it hides the section. It also records a screen view for
   * Firebase Analytics.
   */
  @Override
  protected void onResume() {
    if (OPSettingInfo.isLoggingEnabled(getApplicationContext())) {
      loggingLayout.setVisibility(View.VISIBLE);
      loggingTitle.setVisibility(View.VISIBLE);
      cleanLogLayout.setVisibility(View.GONE);
      stopLogLayout.setVisibility(View.VISIBLE);
      debuggingLayout.setVisibility(View.VISIBLE);

      // setStatusBarColor exists from API 21, so older devices keep their default status bar.
      if (Build.VERSION.SDK_INT >= 21) {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(getApplicationContext(), R.color.button_red_dark));
      }
    } else {
      if (OPDatabaseHandler.getInstance(getApplicationContext()).isLogAvailable()) {
        loggingLayout.setVisibility(View.VISIBLE);
        loggingTitle.setVisibility(View.VISIBLE);
        cleanLogLayout.setVisibility(View.VISIBLE);
        debuggingLayout.setVisibility(View.VISIBLE);
      } else {
        loggingLayout.setVisibility(View.GONE);
        loggingTitle.setVisibility(View.GONE);
        cleanLogLayout.setVisibility(View.GONE);
        debuggingLayout.setVisibility(View.GONE);
      }
      stopLogLayout.setVisibility(View.GONE);

      if (Build.VERSION.SDK_INT >= 21) {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimaryDark));
      }
    }

    Utils.recordScreenViewForFirebaseAnalytics(this, "App Settings", getClass().getSimpleName());

    super.onResume();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // Only the storage request code is handled here. A grant starts logging, while a refusal or a
    // cancelled request, which leaves the arrays empty, shows a toast. Any other code goes to the
    // superclass.
    switch (requestCode) {
      case MY_PERMISSIONS_REQUEST_STORAGE: {
        // If request is cancelled, the result arrays are empty.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          Log.d(TAG, "IKT-access storage: granted by user");
          startLogging();
        } else {
          Log.d(TAG, "IKT-access storage: not granted by user");
          Toast.makeText(SettingActivity.this, OPLanguageHandler.getInstance(SettingActivity.this).getStringValue("storage_access_not_granted_toast"), Toast.LENGTH_LONG).show();
        }
      }
      break;
      default:
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }

  /**
   * One listener for every clickable view, branching on view id. Several ids share a case so that
   * the label, value and row of a setting all open the same dialog or screen.
   */
  private View.OnClickListener clickListener = new View.OnClickListener() {
    public void onClick(View v) {
      switch (v.getId()) {

        case R.id.setting_backBtn: {
          proceedBackPressed();
          break;
        }

        case R.id.userinfo_layout: {
          // Marks the profile badge as seen before opening the profile screen. The badge view
          // itself hides the next time onCreate runs.
          if (!OPSettingInfo.isNewProfileSeen(getApplicationContext()))
            OPSettingInfo.setNewProfileSeen(getApplicationContext(), true);
          Intent intentSetProfileActivity = new Intent(SettingActivity.this, OPDriverProfileV2Activity.class);
          startActivity(intentSetProfileActivity);
          overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
          break;
        }

        case R.id.rate_app_layout: {
          Intent rateIntent = new Intent(Intent.ACTION_VIEW);

          // Try Google play
          rateIntent.setData(Uri.parse("market://details?id=com.zalritra.delivery"));
          // Same store fallback as the update prompt: market scheme first, then the web page, then
          // a toast.
          if (!rateViaPlayStore(rateIntent)) {

            // Market (Google play) app seems not installed, let's try to open a webbrowser
            rateIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.zalritra.delivery"));
            if (!rateViaPlayStore(rateIntent)) {

              // Well if this also fails, we have run out of options, inform the user.
              Toast.makeText(SettingActivity.this, "Could not open Android market, please install the market app.", Toast.LENGTH_SHORT).show();
            }
          }
          break;
        }

        case R.id.updatepassword_layout: {
          Intent changePasswordIntent = new Intent(SettingActivity.this, ChangePasswordActivity.class);
          startActivity(changePasswordIntent);
          overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
          break;
        }

        case R.id.btn_exit:
          // Logout is refused while the event queue or the POD queue still has entries. The resets
          // below would otherwise clear the queue tables.
          if (isQueueAvailable()) {
            Toast.makeText(SettingActivity.this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("exit_not_allowed_toast"), Toast.LENGTH_LONG).show();
          } else {
            if (!OPDatabaseHandler.getInstance(getApplicationContext()).isPodQueueAvailable()) {
              OPSettingInfo.setIsLogin(getApplicationContext(), "true");
              // If the timer service is running, location updates are stopped and the service is
              // stopped.
              if (TimerService.getInstance() != null) {
                TimerService.getInstance().stopLocationService();
                Intent stopIntent = new Intent(SettingActivity.this, TimerService.class);
                stopService(stopIntent);
              }
              // Which tables are cleared depends on the database version. Version 2 resets only
              // the queue table, version 3 or higher also resets shipments, and lower versions
              // clear neither.
              if (OPDatabaseHandler.getInstance(getApplicationContext()).getDatabaseVersion() == 2) {
                OPDatabaseHandler.getInstance(getApplicationContext()).resetQueueTable();
              }
              if (OPDatabaseHandler.getInstance(getApplicationContext()).getDatabaseVersion() >= 3) {
                OPDatabaseHandler.getInstance(getApplicationContext()).resetQueueAndShipmentTable();
              }
              // Clears the last ping time and the cached location, speed and bearing.
              OPSettingInfo.setLastPingTime(getApplicationContext(), "");
              OPSettingInfo.setLatitude(getApplicationContext(), "");
              OPSettingInfo.setLongitude(getApplicationContext(), "");
              OPSettingInfo.setSpeed(getApplicationContext(), "");
              OPSettingInfo.setBearing(getApplicationContext(), "");
              if (OPUserInfo.isDcUser(getApplicationContext()))
                OPUserInfo.setDcUser(getApplicationContext(), false);
              // Forgets the paired sensor address and marks the sensor service as not required. On
              // devices with Bluetooth LE, the sensor service is then stopped if it is running.
              ShareDataUtils.setSharedStringData(getApplicationContext(), "InsightSCSSP", "ble_mac_address", "");
              ShareDataUtils.setSharedBooleanData(getApplicationContext(), "InsightSCSSP", "sensor_service_required", false);
              if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                if (OPSensorService.getInstance() != null) {
                  OPSensorService.getInstance().stopSensorService();
                }
              }
              // Turns logging off and empties the log, expense and chat tables.
              OPSettingInfo.setLoggingEnabled(getApplicationContext(), false);
              OPDatabaseHandler.getInstance(getApplicationContext()).resetLogTable();
              OPDatabaseHandler.getInstance(getApplicationContext()).resetExpenseTable();
              OPDatabaseHandler.getInstance(getApplicationContext()).resetChatsTable();

              NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
              // Removes every notification this app is showing.
              if (notificationManager != null)
                notificationManager.cancelAll();

              OPSettingInfo.setLastDeliveredDate(getApplicationContext(), "");
              OPSettingInfo.setLastDeliveredId(getApplicationContext(), "");

              // All local data is cleared before the server is contacted. exitLogin only makes the
              // server call and handles navigation afterwards.
              exitLogin();
            } else {
              Toast.makeText(SettingActivity.this, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("exit_not_allowed_toast"), Toast.LENGTH_LONG).show();
            }
          }
          break;

        case R.id.reload_lang_button:
          // Reloads the language list, which then chains into a label reload for the stored
          // language.
          getLanguageList();
          break;

        case R.id.reload_label_button:
          // Reloads only the labels for the stored language.
          getLabelList(OPSettingInfo.getLanguage(getApplicationContext()));
          break;

        case R.id.change_lang_layout: {
          // Opens OPOptionDialogActivity in language mode. The pick comes back through
          // onActivityResult under SELECT_LANGUAGE_REQUEST_CODE.
          Intent intent = new Intent(SettingActivity.this, OPOptionDialogActivity.class);
          intent.putExtra("extra_option_dialog", "option_select_lang");
          startActivityForResult(intent, SELECT_LANGUAGE_REQUEST_CODE);
          overridePendingTransition(R.anim.bottomin, R.anim.normal);
          break;
        }

        case R.id.country_setting: {
          // Same option screen in country mode, answered under SELECT_COUNTRY_REQUEST_CODE.
          Intent intent = new Intent(SettingActivity.this, OPOptionDialogActivity.class);
          intent.putExtra("extra_option_dialog", "option_select_country");
          startActivityForResult(intent, SELECT_COUNTRY_REQUEST_CODE);
          overridePendingTransition(R.anim.bottomin, R.anim.normal);
          break;
        }

        case R.id.shipment_num_val_label:
        case R.id.list_num_label:
        case R.id.list_num_layout: {
          final CharSequence[] items = {"25", "50", "75", "100"};
          String pageSize = OPSettingInfo.getListPageSize(getApplicationContext());
          // With no stored size the dialog pre-checks 50 (index 1), although onCreate shows 100
          // for the same case. A stored size is matched against the four choices, so 75 maps to
          // index 2. A stored value that matches none of them checks index 0.
          int defaultCheckedItem = 1;
          if (pageSize != null && !pageSize.equals("")) {
            defaultCheckedItem = 0;
            for (int i = 0; i < 4; i++) {
              if (pageSize.equals(items[i].toString())) {
                defaultCheckedItem = i;
                break;
              }
            }
          }

          AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
          builder.setTitle(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("select_num_shipment_list_dialog"));
          builder.setSingleChoiceItems(items, defaultCheckedItem, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
              // A choice is saved as soon as it is tapped, and setListViewChange flags the list to
              // reload. The OK button only closes the dialog.
              OPSettingInfo.setListPageSize(getApplicationContext(), items[item].toString());
              pageSizeValLabel.setText(items[item].toString());
              OPSettingInfo.setListViewChange(getApplicationContext(), true);
            }
          });
          builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              dialog.dismiss();
            }
          });
          builder.create().show();
          break;
        }

        case R.id.selected_list_view_label:
        case R.id.list_view_label:
        case R.id.list_view_layout: {
          final CharSequence[] items = {"Simple", "Details"};
          String selectedItem = OPSettingInfo.getSelectedListView(getApplicationContext());
          int defaultCheckedItem = 0;
          // Any stored value other than Simple pre-checks Details. With nothing stored, Simple is
          // checked.
          if (selectedItem != null && !selectedItem.equals("")) {
            if (selectedItem.equals(items[0].toString())) {
              defaultCheckedItem = 0;
            }
            else {
              defaultCheckedItem = 1;
            }
          }

          AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
          builder.setTitle(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("select_shipment_list_dialog"));
          builder.setSingleChoiceItems(items, defaultCheckedItem, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
              switch (item) {
                case 0:
                  OPSettingInfo.setSelectedListView(getApplicationContext(), items[item].toString());
                  selectedShipmentListLabel.setText(items[item].toString());
                  break;
                case 1:
                  OPSettingInfo.setSelectedListView(getApplicationContext(), items[item].toString());
                  selectedShipmentListLabel.setText(items[item].toString());
                  break;
              }
              // Both branches store and show the chosen text, and the list is then flagged to
              // reload.
              OPSettingInfo.setListViewChange(getApplicationContext(), true);
            }
          });
          builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              dialog.dismiss();
            }
          });
          builder.create().show();
          break;
        }

        case R.id.clean_log_layout: {
          // Empties the log table and deletes the last logcat file if it exists; a failed delete
          // is only logged. It then hides the logging rows, leaving nothing to view until logging
          // starts again.
          OPDatabaseHandler.getInstance(getApplicationContext()).resetLogTable();
          Toast.makeText(SettingActivity.this, "Logging data is cleaned!", Toast.LENGTH_LONG).show();
          String lastLogCat = OPSettingInfo.getLastLogCatFile(getApplicationContext());
          File file = new File(lastLogCat);
          if (file.exists()) {
            boolean deleted = file.delete();
            if (deleted) {
              Log.d(TAG, "IKT-file Deleted :" + lastLogCat);
            } else {
              Log.d(TAG, "IKT-file not Deleted :" + lastLogCat);
            }
          }

          loggingLayout.setVisibility(View.GONE);
          loggingTitle.setVisibility(View.GONE);
          cleanLogLayout.setVisibility(View.GONE);
          stopLogLayout.setVisibility(View.GONE);
          break;
        }

        case R.id.stop_logging_layout:
          stopLogging();
          break;

        case R.id.logging_layout: {
          // Opens the collected log entries.
          Intent loggingIntent = new Intent(SettingActivity.this, LogListActivity.class);
          startActivity(loggingIntent);
          overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
          break;
        }

        case R.id.network_layout: {
          Intent networkIntent = new Intent(SettingActivity.this, NetworkInfoActivity.class);
          startActivity(networkIntent);
          overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
          break;
        }

        case R.id.old_shipment_layout:
          // Edits how many days old a shipment may be before it is hidden.
          showDialogFor("shipment");
          break;

        case R.id.old_delivered_layout:
          // Edits how many days old a delivered shipment may be before it is hidden.
          showDialogFor("delivered");
          break;

        case R.id.queue_event_layout: {
          // Opens the queue screen behind the badge count.
          Intent podQueueIntent = new Intent(SettingActivity.this, OPQueueActivity.class);
          startActivity(podQueueIntent);
          overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
          break;
        }

        case R.id.about_x_layout:
        case R.id.version_number: {
          Intent returnIntent = new Intent(SettingActivity.this, AboutActivity.class);
          startActivity(returnIntent);
          overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
          break;
        }
      }
    }
  };

  /**
   * Handles picks returned by OPOptionDialogActivity. Any result other than RESULT_OK, such as
   * backing out, changes nothing.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (resultCode == RESULT_OK) {
      if (requestCode == SELECT_LANGUAGE_REQUEST_CODE) {
        String result = data.getStringExtra("opt_intent_result");
        System.out.println("IKT-langRequest-result: " + result);
        if (result != null && !result.equals("")) {
          // The language result has the form code|name, for example en|English. split takes a
          // regular expression, so the bar is quoted to be read literally. A result without a bar
          // yields one element and shows an error toast.
          String[] langValues = result.split(Pattern.quote("|"));
          if (langValues.length > 1) {
            languageLabel.setText(langValues[1]);
            String langId = langValues[0];
            if (langId.equals("") || langId == null) {
              // An empty code falls back to en.
              langId = "en";
            }
            OPSettingInfo.setLanguage(getApplicationContext(), langId);
            OPSettingInfo.setLanguageName(SettingActivity.this, langValues[1]);

            // Fetches labels for the new language straight away. The chain ends in resetLabelText
            // translating this screen.
            getLabelList(OPSettingInfo.getLanguage(getApplicationContext()));
          } else {
            Toast.makeText(SettingActivity.this, "Oops, something was broken...", Toast.LENGTH_SHORT).show();
          }
        } else {
          Toast.makeText(SettingActivity.this, "Oops, something went wrong...", Toast.LENGTH_SHORT).show();
        }
      } else if (requestCode == SELECT_COUNTRY_REQUEST_CODE) {
        String result = data.getStringExtra("opt_intent_result");
        System.out.println("IKT-select-country-result: " + result);
        if (result != null && !result.equals("")) {
          // The country is saved exactly as returned and marked as stored.
          OPSettingInfo.setCountry(SettingActivity.this, result);
          OPSettingInfo.setCountryStored(SettingActivity.this, true);
          countryLabel.setText(result);
        } else {
          Toast.makeText(SettingActivity.this, "Oops, something was broken...", Toast.LENGTH_SHORT).show();
        }
      }
    }
  }

  @Override
  public void onBackPressed() {
    // Ignored while the back button is disabled, which is the case during logout and label
    // loading. System back then does nothing.
    if (backBtn.isEnabled())
      proceedBackPressed();
  }

  private void proceedBackPressed() {
    // Leaves only while the exit button is enabled; language and label loading turn it off. When a
    // setting change set recreateMainTabActivity, MainTabActivity is started before this screen
    // finishes.
    if (exitBtn.isEnabled()) {
      if (recreateMainTabActivity) {
        Intent i = new Intent(SettingActivity.this, MainTabActivity.class);
        startActivity(i);
      }
      finish();
    }
  }

  @Override
  protected void onDestroy() {
    // Unregister since the activity is about to be closed.
    if (receiver != null) {
      // Each receiver registered in onCreate is removed here. The null checks cover a receiver
      // that was never created.
      Log.d(TAG, "IKT-Un-registering ChangeProfileImageReceiver");
      unregisterReceiver(receiver);
    }
    if (receiverSwitchPhoneNum != null) {
      Log.d(TAG, "IKT-SettingActivity-Un-registering SwitchPhoneNumberReceiver");
      unregisterReceiver(receiverSwitchPhoneNum);
    }
    super.onDestroy();
  }

  /**
   * Shows the loading overlay, disables back and runs MainTask with the argument back. Status 1,
   * 401 and 403 are each handled as logged out: an analytics event is logged, the phone-number
   * action is broadcast and the login screen opens. Any other status, bad JSON or a null result
   * only hides the overlay and re-enables back, so the user stays here with local data already
   * cleared.
   */
  private void exitLogin() {
    progressLayout.setVisibility(View.VISIBLE);
    reloadLangProgressBar.setVisibility(View.VISIBLE);
    loadingLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("button_loading"));
    loadingLabel.setVisibility(View.VISIBLE);
    backBtn.setEnabled(false);

    MainTask logoutNetworkHandler = new MainTask(this);
    logoutNetworkHandler.setMainTaskListener(new MainTask.MainTaskListener() {
      @Override
      public void result(String result) {
        Log.d(TAG, "IKT-logout-result: " + result);
        if (getApplicationContext() != null) {
          if (result != null) {
            try {
              JSONObject resultObj = new JSONObject(result);
              String status = resultObj.optString("status");

              // The three accepted statuses take identical steps. The analytics event is named
              // login, with the item variant set to LOGOUT.
              if ("1".equals(status)) {
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, OPUserInfo.getPhoneNumber(getApplicationContext()));
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, OPUserInfo.getUserName(getApplicationContext()));
                bundle.putString(FirebaseAnalytics.Param.ITEM_VARIANT, "LOGOUT");
                MainApplication.getFirebaseAnalyticsInstance().logEvent("login", bundle);

                // This action is the one SwitchPhoneNumberReceiver listens for, so this screen
                // also finishes through that receiver.
                Intent editPhoneNumberIntent = new Intent("com.zalritra.delivery.EDIT_PHONE_NUMBER_INTENT_FILTER");
                sendBroadcast(editPhoneNumberIntent);
                startLoginActivity();

              } else if ("401".equals(status)) {
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, OPUserInfo.getPhoneNumber(getApplicationContext()));
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, OPUserInfo.getUserName(getApplicationContext()));
                bundle.putString(FirebaseAnalytics.Param.ITEM_VARIANT, "LOGOUT");
                MainApplication.getFirebaseAnalyticsInstance().logEvent("login", bundle);

                Intent editPhoneNumberIntent = new Intent("com.zalritra.delivery.EDIT_PHONE_NUMBER_INTENT_FILTER");
                sendBroadcast(editPhoneNumberIntent);
                startLoginActivity();

              } else if ("403".equals(status)) {
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, OPUserInfo.getPhoneNumber(getApplicationContext()));
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, OPUserInfo.getUserName(getApplicationContext()));
                bundle.putString(FirebaseAnalytics.Param.ITEM_VARIANT, "LOGOUT");
                MainApplication.getFirebaseAnalyticsInstance().logEvent("login", bundle);

                Intent editPhoneNumberIntent = new Intent("com.zalritra.delivery.EDIT_PHONE_NUMBER_INTENT_FILTER");
                sendBroadcast(editPhoneNumberIntent);
                startLoginActivity();
              }
              // Runs after every status, including those that take no other action.
              backBtn.setEnabled(true);
              progressLayout.setVisibility(View.GONE);
            } catch (JSONException e) {
              backBtn.setEnabled(true);
              progressLayout.setVisibility(View.GONE);
              e.printStackTrace();
            }
          } else {
            backBtn.setEnabled(true);
            progressLayout.setVisibility(View.GONE);
          }
        }
      }
    });
    logoutNetworkHandler.execute("back");
  }

  /**
   * Opens LoginActivity and finishes this screen.
   */
  private void startLoginActivity() {
    Intent returnIntent = new Intent(SettingActivity.this, LoginActivity.class);
    startActivity(returnIntent);
    finish();
  }

  /**
   * Handles every switch by view id and saves its new state immediately. Switches that change how
   * shipments are listed also broadcast UNDELIVERED_INTENT_FILTER and set recreateMainTabActivity.
   * Each skips this for the one callback its flag absorbs during onCreate.
   */
  @Override
  public void onCheckedChanged(CompoundButton b, boolean checked) {
    switch (b.getId()) {
      case R.id.tab_icons_switch:
        if (checked) {
          Log.d(TAG, "IKT-TabIcons displayed");
          OPSettingInfo.setShowTabIcons(getApplicationContext(), true);
          separator.setVisibility(View.VISIBLE);
          tabTextLayout.setVisibility(View.VISIBLE);
        } else {
          Log.d(TAG, "IKT-TabIcons hided");
          OPSettingInfo.setShowTabIcons(getApplicationContext(), false);
          separator.setVisibility(View.GONE);
          tabTextLayout.setVisibility(View.GONE);
        }
        // The broadcast is skipped only while the flag is still true from onCreate. Clearing the
        // flag afterwards means every later toggle broadcasts.
        if (!isOnCreateIconTabSwitch) {
          sendBroadcast(new Intent("com.zalritra.delivery.UNDELIVERED_INTENT_FILTER"));
          recreateMainTabActivity = true;
        }
        isOnCreateIconTabSwitch = false;
        break;
      case R.id.tab_text_switch:
        if (checked) {
          Log.d(TAG, "IKT-TabIcons displayed");
          // Tab text is stored as the strings ON and OFF rather than a boolean.
          OPSettingInfo.setShowTabText(getApplicationContext(), "ON");
        } else {
          Log.d(TAG, "IKT-TabIcons hided");
          OPSettingInfo.setShowTabText(getApplicationContext(), "OFF");
        }
        if (!isOnCreateTextTabSwitch) {
          sendBroadcast(new Intent("com.zalritra.delivery.UNDELIVERED_INTENT_FILTER"));
          recreateMainTabActivity = true;
        }
        isOnCreateTextTabSwitch = false;
        break;
      case R.id.current_route_switch:
        // The route switch only saves its value. It sends no broadcast and does not mark the main
        // screen for a rebuild.
        if (checked) {
          Log.d(TAG, "IKT-enable route from current location on");
          OPSettingInfo.setRouteFromCurrentLocationEnabled(getApplicationContext(), true);
        } else {
          Log.d(TAG, "IKT-enable route from current location off");
          OPSettingInfo.setRouteFromCurrentLocationEnabled(getApplicationContext(), false);
        }
        break;
      case R.id.enable_milkrun_switch:
        // The milkrun switch likewise only saves its value.
        if (checked) {
          Log.d(TAG, "IKT-enable milkrun on");
          OPSettingInfo.setEnableMilkrunOnRouteVisual(getApplicationContext(), true);
        } else {
          Log.d(TAG, "IKT-enable milkrun off");
          OPSettingInfo.setEnableMilkrunOnRouteVisual(getApplicationContext(), false);
        }
        break;
      case R.id.shipment_groupin_switch:
        if (checked) {
          Log.d(TAG, "IKT-Grouping shipment on");
          OPSettingInfo.setShipmentGroupedByDate(getApplicationContext(), true);
        } else {
          Log.d(TAG, "IKT-Grouping shipment off");
          OPSettingInfo.setShipmentGroupedByDate(getApplicationContext(), false);
        }
        if (!isOnGroupingShipmentSwitch) {
          sendBroadcast(new Intent("com.zalritra.delivery.UNDELIVERED_INTENT_FILTER"));
          recreateMainTabActivity = true;
        }
        isOnGroupingShipmentSwitch = false;
        break;
      case R.id.vpo_switch:
        if (checked) {
          Log.d(TAG, "IKT-VPO-Group displayed");
          OPSettingInfo.setVpoGroupingEnabled(getApplicationContext(), true);
        } else {
          Log.d(TAG, "IKT-VPO-Group hided");
          OPSettingInfo.setVpoGroupingEnabled(getApplicationContext(), false);
        }
        if (!isOnVpoGroupingShipment) {
          sendBroadcast(new Intent("com.zalritra.delivery.UNDELIVERED_INTENT_FILTER"));
          recreateMainTabActivity = true;
        }
        isOnVpoGroupingShipment = false;
        break;
      case R.id.undelivered_switch:
        if (checked) {
          Log.d(TAG, "IKT-Undelivered shipment displayed");
          OPSettingInfo.setShowUndelivered(getApplicationContext(), true);
        } else {
          Log.d(TAG, "IKT-Undelivered shipment hided");
          OPSettingInfo.setShowUndelivered(getApplicationContext(), false);
        }
        if (!isOnCreateUndeliveredSwitch) {
          sendBroadcast(new Intent("com.zalritra.delivery.UNDELIVERED_INTENT_FILTER"));
          recreateMainTabActivity = true;
        }
        isOnCreateUndeliveredSwitch = false;
        break;
      case R.id.ping_slide_button:
        // Offline mode only takes effect for India. Checked there, it saves offline, stops
        // TimerService and broadcasts AUTO_REFRESH_STORED. Checked for any other country, or
        // unchecked anywhere, it saves online and starts TimerService if it is not already
        // running.
        if (checked && "India".equals(OPSettingInfo.getCountry(getApplicationContext()))) {
          OPSettingInfo.setOffline(getApplicationContext(), true);
          if (TimerService.getInstance() != null) {
            TimerService.getInstance().stopSelf();
          }
          sendBroadcast(new Intent("com.zalritra.delivery.AUTO_REFRESH_STORED"));
        } else {
          OPSettingInfo.setOffline(getApplicationContext(), false);
          if (TimerService.getInstance() == null) {
            Intent serviceIntent = new Intent(this, TimerService.class);
            // From Android O the service is started as a foreground service; older versions use a
            // plain start.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
              startForegroundService(serviceIntent);
            }
            else {
              startService(serviceIntent);
            }
          }
        }
        break;
      case R.id.slow_conn_switch:
        // The slow-connection and undo switches only save their state.
        OPSettingInfo.setEventQueueOnSlowConnEnabled(getApplicationContext(), checked);
        break;
      case R.id.undo_switch:
        OPSettingInfo.setUndoEnabled(getApplicationContext(), checked);
        break;
      default:
        break;
    }
  }

  /**
   * Reports whether a running service has the given fully qualified class name. It checks at most
   * the first 100 entries returned by ActivityManager.getRunningServices, and an empty list
   * returns false.
   */
  public boolean isServiceWork(Context mContext, String serviceName) {
    boolean isWork = false;
    ActivityManager myAM = (ActivityManager) mContext
      .getSystemService(Context.ACTIVITY_SERVICE);
    List<ActivityManager.RunningServiceInfo> myList = myAM
      .getRunningServices(100);
    if (!(myList.size() > 0)) {
      return false;
    }
    for (int i = 0; i < myList.size(); i++) {
      String mName = myList.get(i).service.getClassName().toString();
      if (mName.equals(serviceName)) {
        isWork = true;
        break;
      }
    }
    return isWork;
  }

  @Override
  public void onItemSelected(AdapterView<?> adapterView, View view, int index, long l) {
    // Maps a spinner index to a country name in the same order as the list built in onCreate: 0 is
    // China and 6 is Hong Kong. Index 7 and any other index are saved as Other. The country is
    // then marked as stored.
    switch (index) {
      case 0:
        OPSettingInfo.setCountry(getApplicationContext(), "China");
        break;
      case 1:
        OPSettingInfo.setCountry(getApplicationContext(), "Indonesia");
        break;
      case 2:
        OPSettingInfo.setCountry(getApplicationContext(), "Pakistan");
        break;
      case 3:
        OPSettingInfo.setCountry(getApplicationContext(), "Philippines");
        break;
      case 4:
        OPSettingInfo.setCountry(getApplicationContext(), "India");
        break;
      case 5:
        OPSettingInfo.setCountry(getApplicationContext(), "US");
        break;
      case 6:
        OPSettingInfo.setCountry(getApplicationContext(), "Hong Kong");
        break;
      case 7:
        OPSettingInfo.setCountry(getApplicationContext(), "Other");
        break;
      default:
        OPSettingInfo.setCountry(getApplicationContext(), "Other");
        break;
    }
    OPSettingInfo.setCountryStored(getApplicationContext(), true);
  }

  @Override
  public void onNothingSelected(AdapterView<?> adapterView) {

  }

  /**
   * Starts OPSensorService only when all of these hold: the shared sensor_service_required flag is
   * set, the user is not a DC user, the service is not already running and offline mode is off.
   */
  private void checkSensorService() {
    boolean isDCUser = OPUserInfo.isDcUser(getApplicationContext());
    boolean isOffline = OPSettingInfo.isOffline(getApplicationContext());

    if (ShareDataUtils.getSharedBooleanData(getApplicationContext(), "InsightSCSSP", "sensor_service_required") && !isDCUser) {
      if (OPSensorService.getInstance() == null && !isOffline) {
        startService(new Intent(this, OPSensorService.class));
      }
    }
  }

  private boolean isQueueAvailable() {
    // A true result here blocks logout in clickListener before anything is cleared.
    return OPDatabaseHandler.getInstance(getApplicationContext()).isQueueAvailable();
  }

  /**
   * Starts the intent and returns false instead of throwing when no installed activity can handle
   * it. This lets callers try the next address.
   */
  private boolean rateViaPlayStore(Intent rateIntent) {
    try {
      startActivity(rateIntent);
    } catch (ActivityNotFoundException e) {
      return false;
    }
    return true;
  }

  /**
   * Shows a numeric dialog for either the shipment age (pastData "shipment") or the delivered age
   * ("delivered"), filled with the stored value. On OK the entry is checked, then either saved
   * with its row updated and the main screen flagged to reload, or refused with a toast. The
   * dialog closes in both cases, so a refused value is simply not saved.
   */
  private void showDialogFor(final String pastData) {

    // setup the alert builder
    AlertDialog.Builder builder = new AlertDialog.Builder(this);

    String title = "";
    String message = "";
    String initialValue = "";
    if (pastData.equals("shipment")) {
      title = OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("dialog_hide_old_shipment_title");
      message = OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("dialog_hide_old_shipment_message");
      initialValue = OPSettingInfo.getShipmentAge(getApplicationContext());
      // An empty stored shipment age fills the field with 3.
      if (initialValue.equals("")) {
        initialValue = "3";
      }
    } else if (pastData.equals("delivered")) {
      title = OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("dialog_hide_old_delivered_title");
      message = OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("dialog_hide_old_delivered_message");
      initialValue = OPSettingInfo.getDeliveredShipmentAge(getApplicationContext());
      // An empty stored delivered age fills the field with 1.
      if (initialValue.equals("")) {
        initialValue = "1";
      }
    }
    builder.setTitle(title);
    builder.setMessage(message);

    // Set up the input
    final EditText input = new EditText(this);
    // Specify the type of input expected
    input.setInputType(InputType.TYPE_CLASS_NUMBER);
    // Places the input with spacing on the left, top, right and bottom inside the dialog.
    builder.setView(input, 60, 8, 60, 8);
    input.setText(initialValue);

    // Set up the buttons
    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        // A shipment age must be 1 to 365 and not less than the delivered age, which counts as 1
        // when unset. The empty and length checks run first, so at most three digits reach
        // parseInt. With a delivered age of 5, entering 3 is refused and 7 is saved.
        if (pastData.equals("shipment")) {
          String maxDeliveryValue = OPSettingInfo.getDeliveredShipmentAge(getApplicationContext());
          if (maxDeliveryValue.equals("")) {
            maxDeliveryValue = "1";
          }
          if (input.getText().toString().equals("")) {
            Toast.makeText(getApplicationContext(), OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("toast_invalid_num_day"), Toast.LENGTH_LONG).show();
          } else if (input.getText().toString().length() > 3) {
            Toast.makeText(getApplicationContext(), OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("toast_invalid_num_day"), Toast.LENGTH_LONG).show();
          } else {
            if (Integer.parseInt(input.getText().toString()) < 1 || Integer.parseInt(input.getText().toString()) > 365) {
              Toast.makeText(getApplicationContext(), OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("toast_invalid_num_day"), Toast.LENGTH_LONG).show();
            } else {
              if (Integer.parseInt(input.getText().toString()) < Integer.parseInt(maxDeliveryValue)) {
                Toast.makeText(getApplicationContext(), OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("toast_shipment_days_greater_than"), Toast.LENGTH_LONG).show();
              } else {
                int shipmentAge = Integer.parseInt(input.getText().toString());
                OPSettingInfo.setShipmentAge(getApplicationContext(), String.valueOf(shipmentAge));
                // Only exactly "1" takes the singular suffix.
                String suffix = input.getText().toString().equals("1") ? OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("text_day") : OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("text_days");
                oldShipmentPastValue.setText(input.getText().toString() + suffix);
                // Tells the shipment list to reload and marks MainTabActivity to be recreated on
                // leaving.
                Intent intent = new Intent("com.zalritra.delivery.UNDELIVERED_INTENT_FILTER");
                sendBroadcast(intent);
                recreateMainTabActivity = true;
              }
            }
          }
        } else if (pastData.equals("delivered")) {
          // A delivered age must be 1 to 365 and not more than the shipment age, which counts as 3
          // when unset. With a shipment age of 10, entering 12 is refused and 4 is saved.
          String maxShipmentValue = OPSettingInfo.getShipmentAge(getApplicationContext());
          if (maxShipmentValue.equals("")) {
            maxShipmentValue = "3";
          }
          if (input.getText().toString().equals("")) {
            Toast.makeText(getApplicationContext(), OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("toast_invalid_num_day"), Toast.LENGTH_LONG).show();
          } else if (input.getText().toString().length() > 3) {
            Toast.makeText(getApplicationContext(), OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("toast_invalid_num_day"), Toast.LENGTH_LONG).show();
          } else {
            if (Integer.parseInt(input.getText().toString()) < 1 || Integer.parseInt(input.getText().toString()) > 365) {
              Toast.makeText(getApplicationContext(), OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("toast_invalid_num_day"), Toast.LENGTH_LONG).show();
            } else {
              if (Integer.parseInt(input.getText().toString()) > Integer.parseInt(maxShipmentValue)) {
                Toast.makeText(getApplicationContext(), OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("toast_delivered_days_less_than"), Toast.LENGTH_LONG).show();
              } else {
                int deliveredShipmentAge = Integer.parseInt(input.getText().toString());
                OPSettingInfo.setDeliveredShipmentAge(getApplicationContext(), String.valueOf(deliveredShipmentAge));
                String suffix = input.getText().toString().equals("1") ? OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("text_day") : OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("text_days");
                oldDeliveredPastValue.setText(input.getText().toString() + suffix);
                // Same reload broadcast and rebuild flag as the shipment branch.
                Intent intent = new Intent("com.zalritra.delivery.UNDELIVERED_INTENT_FILTER");
                sendBroadcast(intent);
                recreateMainTabActivity = true;
              }
            }
          }
        }
      }
    });
    // Cancel closes the dialog without saving anything.
    builder.setNegativeButton(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("button_cancel"), new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
      }
    });

    builder.show();
  }

  /**
   * Applies the stored offline flag to the switch, then the same service rule onCheckedChanged
   * uses. Offline for India stops TimerService; every other case makes sure it is running. Because
   * the switch listener is already attached, a stored true also runs that rule once through
   * onCheckedChanged.
   */
  private void setupPingSetting() {
    boolean isOffline = OPSettingInfo.isOffline(getApplicationContext());
    offlineSwitch.setChecked(isOffline);
    pingTitleLabel.setVisibility(View.VISIBLE);
    pingSettingLayout.setVisibility(View.VISIBLE);

    if (isOffline && "India".equals(OPSettingInfo.getCountry(getApplicationContext()))) {
      if (TimerService.getInstance() != null) {
        TimerService.getInstance().stopSelf();
      }
    } else {
      if (TimerService.getInstance() == null) {
        Intent serviceIntent = new Intent(this, TimerService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
          startForegroundService(serviceIntent);
        }
        else {
          startService(serviceIntent);
        }
      }
    }
  }

  /**
   * Re-reads the saved photo path and redraws the photo or the initials when the change-profile
   * broadcast arrives.
   */
  private class ChangeProfileImageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
      Log.d(TAG, "IKT-Got profile image change receiver..");
      String path = OPSettingInfo.getProfilePicturePath(getApplicationContext());
      setupDriverProfilePicture(path);
    }
  }

  /**
   * Closes this screen when the edit-phone-number broadcast arrives, including the one that
   * exitLogin sends after logout.
   */
  private class SwitchPhoneNumberReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
      Log.d(TAG, "IKT-SettingActivity-Got switch phone number receiver..");
      finish();
    }
  }

  /**
   * Array adapter that draws both the closed spinner and its dropdown rows with the
   * language_option_list layout. It keeps its own reference to the item texts.
   */
  private class MyAdapter extends ArrayAdapter {
    private String[] listData;

    MyAdapter(Context context, int resource, String[] listData) {
      super(context, resource, listData);
      this.listData = listData;
    }

    /**
     * Inflates a new row on every call, ignoring convertView, and sets its text from listData at
     * the given position.
     */
    View getCustomView(int position, View convertView, ViewGroup parent) {
      LayoutInflater layoutInflater = getLayoutInflater();
      View row = layoutInflater.inflate(R.layout.language_option_list, parent, false);
      TextView label = (TextView) row.findViewById(R.id.languageTextView);
      label.setText(listData[position]);
      return row;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
      return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      return getCustomView(position, convertView, parent);
    }
  }

  /**
   * Names the active connection as Wi-Fi, Mobile Data or Other, or Not connected when
   * ConnectivityManager reports no active network. The result is a fixed English string, not a
   * translated label.
   */
  public String getNetworkType(){

    String result;
    ConnectivityManager cm = (ConnectivityManager)getApplicationContext()
      .getSystemService(Context.CONNECTIVITY_SERVICE);

    NetworkInfo info = cm.getActiveNetworkInfo();
    if (info==null) {
      result = "Not connected";
    }
    else {
      if (info.getType() == ConnectivityManager.TYPE_WIFI) {
        result = "Wi-Fi";
      }
      else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
        result = "Mobile Data";
      }
      else {
        result = "Other";
      }
    }
    return result;
  }

  /**
   * Asks the server for language updates since langVersion. It sends the stored language code (en
   * when none is stored or it is empty), the app version and the package name. A timeout string or
   * a null result shows the connection-problem toast; any other result goes to
   * parseLanguageDataResult.
   */
  private void requestLanguageUpdate(String langVersion) {
    reloadLangProgressBar.setVisibility(View.VISIBLE);
    MainTask langUpdateNetworkHandler = new MainTask(this);
    langUpdateNetworkHandler.setMainTaskListener(new MainTask.MainTaskListener() {
      @Override
      public void result(String result) {
        Log.d(TAG, "IKT-lang-update-result" + result);
        if (result != null) {
          if (result.equals("timeout")) {
            Toast.makeText(getApplicationContext(), OPLanguageHandler.getInstance(getApplication()).getStringValue("dialog_connection_problem_message"), Toast.LENGTH_SHORT).show();
          } else {
            parseLanguageDataResult(result);
          }
        }
        else {
          Toast.makeText(SettingActivity.this, OPLanguageHandler.getInstance(getApplication()).getStringValue("dialog_connection_problem_message"), Toast.LENGTH_SHORT).show();
        }
      }
    });
    String langCode = "en";
    if (OPSettingInfo.isLanguageStored(getApplicationContext())) {
      langCode = OPSettingInfo.getLanguage(getApplicationContext());
      if ("".equals(langCode)) {
        langCode = "en";
      }
    }
    langUpdateNetworkHandler.execute("language_update", langVersion, langCode, SystemUtils.getVersion(SettingActivity.this), getApplicationContext().getPackageName());
  }

  /**
   * Accepts only a status of "200" given as a string. An updateLanguage object is handed to
   * OPDatabaseHandler.updateLanguage, while a missing one is only logged. Any other status, or
   * malformed JSON, shows a failure toast.
   */
  private void parseLanguageDataResult(String result) {
    try {
      JSONObject jsonObject = new JSONObject(result);
      String status = jsonObject.optString("status");
      if (status.equals("200")) {
        if (jsonObject.has("updateLanguage")) {
          JSONObject updateObject = jsonObject.optJSONObject("updateLanguage");
          OPDatabaseHandler.getInstance(getApplicationContext()).updateLanguage(updateObject, this);
        }
        else {
          Log.d(TAG, "IKT-updateLanguage is empty, nothing to update..");
        }
      }
      else {
        Toast.makeText(SettingActivity.this, "Failed to fetch language data", Toast.LENGTH_SHORT).show();
      }
    } catch (JSONException e) {
      Toast.makeText(SettingActivity.this, "Failed to fetch language data", Toast.LENGTH_SHORT).show();
      e.printStackTrace();
    }
  }

  /**
   * Fetches the list of languages with get_lang_list while the overlay is up and both the exit and
   * back buttons are disabled. A 200 status stores the languages array through storeLangCode and
   * goes on to request labels for the current language. Timeout, null, error status and bad JSON
   * each hide the overlay and enable the buttons again.
   */
  private void getLanguageList() {
    reloadLangProgressBar.setVisibility(View.VISIBLE);
    loadingLabel.setVisibility(View.VISIBLE);
    progressLayout.setVisibility(View.VISIBLE);
    exitBtn.setEnabled(false);
    backBtn.setEnabled(false);
    MainTask langNetworkHandler = new MainTask(this);
    langNetworkHandler.setMainTaskListener(new MainTask.MainTaskListener() {
      @Override
      public void result(String result) {
        Log.d(TAG, "IKT-lang-list-result" + result);
        if (result != null) {
          // MainTask reports a timeout as the literal string timeout rather than as null.
          if (result.equals("timeout")) {
            Toast.makeText(getApplicationContext(), OPLanguageHandler.getInstance(getApplication()).getStringValue("dialog_connection_problem_message"), Toast.LENGTH_SHORT).show();
            reloadLangProgressBar.setVisibility(View.GONE);
            loadingLabel.setVisibility(View.GONE);
            progressLayout.setVisibility(View.GONE);
            exitBtn.setEnabled(true);
            backBtn.setEnabled(true);
          } else {
            try {
              JSONObject langObj = new JSONObject(result);
              // optInt returns 0 for a missing or non-numeric status, which counts as failure.
              int status = langObj.optInt("status");
              if (status == 200) {
                JSONArray langArray = langObj.getJSONArray("languages");
                OPDatabaseHandler.getInstance(getApplicationContext()).storeLangCode(langArray);
                getLabelList(OPSettingInfo.getLanguage(getApplicationContext()));
              } else {
                Toast.makeText(getApplicationContext(), OPLanguageHandler.getInstance(getApplication()).getStringValue("sorry_problem_toast"), Toast.LENGTH_SHORT).show();
              }
              reloadLangProgressBar.setVisibility(View.GONE);
              loadingLabel.setVisibility(View.GONE);
              progressLayout.setVisibility(View.GONE);
              exitBtn.setEnabled(true);
              backBtn.setEnabled(true);
            } catch (JSONException e) {
              reloadLangProgressBar.setVisibility(View.GONE);
              loadingLabel.setVisibility(View.GONE);
              progressLayout.setVisibility(View.GONE);
              exitBtn.setEnabled(true);
              backBtn.setEnabled(true);
              e.printStackTrace();
            }
          }
        }
        else {
          reloadLangProgressBar.setVisibility(View.GONE);
          loadingLabel.setVisibility(View.GONE);
          progressLayout.setVisibility(View.GONE);
          exitBtn.setEnabled(true);
          backBtn.setEnabled(true);
          Toast.makeText(SettingActivity.this, OPLanguageHandler.getInstance(getApplication()).getStringValue("sorry_problem_toast"), Toast.LENGTH_SHORT).show();
        }
      }
    });
    langNetworkHandler.execute("get_lang_list");
  }

  /**
   * Requests every label for langCode with req_label_list, along with the app version and package
   * name. A real response goes to parseLabelResult. A timeout or null result clears the overlay,
   * re-enables the buttons and shows a toast.
   */
  private void getLabelList(String langCode) {
    loadingLabel.setText("Fetching labels...");
    loadingLabel.setVisibility(View.VISIBLE);
    reloadLangProgressBar.setVisibility(View.VISIBLE);
    progressLayout.setVisibility(View.VISIBLE);
    exitBtn.setEnabled(false);
    backBtn.setEnabled(false);
    MainTask langNetworkHandler = new MainTask(this);
    langNetworkHandler.setMainTaskListener(new MainTask.MainTaskListener() {
      @Override
      public void result(String result) {
        Log.d(TAG, "IKT-label-list-result" + result);
        if (result != null) {
          if (result.equals("timeout")) {
            Toast.makeText(SettingActivity.this, OPLanguageHandler.getInstance(getApplication()).getStringValue("dialog_connection_problem_message"), Toast.LENGTH_SHORT).show();
            reloadLangProgressBar.setVisibility(View.GONE);
            loadingLabel.setVisibility(View.GONE);
            progressLayout.setVisibility(View.GONE);
            exitBtn.setEnabled(true);
            backBtn.setEnabled(true);
          } else {
            parseLabelResult(result, langCode);
          }
        }
        else {
          reloadLangProgressBar.setVisibility(View.GONE);
          loadingLabel.setVisibility(View.GONE);
          progressLayout.setVisibility(View.GONE);
          exitBtn.setEnabled(true);
          backBtn.setEnabled(true);
          Toast.makeText(SettingActivity.this, OPLanguageHandler.getInstance(getApplication()).getStringValue("sorry_problem_toast"), Toast.LENGTH_SHORT).show();
        }
      }
    });
    langNetworkHandler.execute("req_label_list", "569", langCode, SystemUtils.getVersion(getApplicationContext()), getApplicationContext().getPackageName());
  }

  /**
   * On a status of "200" given as a string, it saves langVer as the current language version and
   * passes the labels array to UpdateLanguageLabelBackground. That task keeps exit and back
   * disabled until storage ends. Any other status, or bad JSON, clears the overlay and shows a
   * toast here.
   */
  private void parseLabelResult(String result, String langCode) {
    try {
      JSONObject labelObj = new JSONObject(result);
      String status = labelObj.optString("status");
      if (status.equals("200")) {
        String langVer = labelObj.optString("langVer");
        OPSettingInfo.setCurrentLangVersion(getApplicationContext(), langVer);
        JSONArray labelArray = labelObj.optJSONArray("labels");
        UpdateLanguageLabelBackground updateTask = new UpdateLanguageLabelBackground(labelArray, langCode);
        updateTask.execute();
      } else {
        reloadLangProgressBar.setVisibility(View.GONE);
        loadingLabel.setVisibility(View.GONE);
        progressLayout.setVisibility(View.GONE);
        exitBtn.setEnabled(true);
        backBtn.setEnabled(true);
        Toast.makeText(getApplicationContext(), "Failed to fetch language data", Toast.LENGTH_SHORT).show();
      }
    } catch (JSONException e) {
      reloadLangProgressBar.setVisibility(View.GONE);
      loadingLabel.setVisibility(View.GONE);
      progressLayout.setVisibility(View.GONE);
      exitBtn.setEnabled(true);
      backBtn.setEnabled(true);
      Toast.makeText(getApplicationContext(), "Failed to fetch language data", Toast.LENGTH_SHORT).show();
      e.printStackTrace();
    }
  }

  /**
   * Stores fetched labels for one language in doInBackground on a worker thread, which keeps the
   * database writes off the UI thread. onPreExecute and onPostExecute run on the UI thread: the
   * first shows the overlay and the second clears it and reapplies the labels.
   */
  private class UpdateLanguageLabelBackground extends AsyncTask<Object, Integer, String> {

    private JSONArray labelArray;
    private String langCode;

    UpdateLanguageLabelBackground(JSONArray labelArray, String langCode) {
      this.labelArray = labelArray;
      this.langCode = langCode;
    }

    @Override
    protected void onPreExecute() {
      loadingLabel.setText("Storing labels...");
      loadingLabel.setVisibility(View.VISIBLE);
      reloadLangProgressBar.setVisibility(View.VISIBLE);
      progressLayout.setVisibility(View.VISIBLE);
      exitBtn.setEnabled(false);
      backBtn.setEnabled(false);
    }

    @Override
    protected String doInBackground(Object... params) {
      OPDatabaseHandler.getInstance(getApplicationContext()).storeLabels(SettingActivity.this, langCode, labelArray);
      return null;
    }

    @Override
    protected void onPostExecute(String result) {
      loadingLabel.setVisibility(View.GONE);
      reloadLangProgressBar.setVisibility(View.GONE);
      progressLayout.setVisibility(View.GONE);
      exitBtn.setEnabled(true);
      backBtn.setEnabled(true);
      // The handler is reset before resetLabelText reads every label through it.
      OPLanguageHandler.getInstance(getApplicationContext()).resetHandler();
      resetLabelText();
    }
  }
  // All labels reseted here.
  private void resetLabelText() {
    // Reapplies every translated text on the screen after a label fetch. It also recomputes the
    // queue badge and both age values, rebuilds the auto-refresh spinner and broadcasts
    // CHANGE_LANG_STORED. A new translated view added in onCreate needs a matching line here, or
    // it keeps the old language.
    titleLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("action_settings"));

    exitBtn.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("label_exit"));

    countrySettingLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("label_select_country"));
    autoRefreshFreqLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("label_auto_refresh"));
    modifyPassword.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("label_modify_password"));
    oldShipmentTextView.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("dialog_hide_old_shipment_title"));
    oldDeliveredTextView.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("dialog_hide_old_delivered_title"));
    changeLangLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("label_lang_change"));

    reloadLangLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("reload_lang_label"));
    reloadLangButton.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("reload_lang_button"));

    countryTitleLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("country_title_label"));
    accountTitleLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("account_title_label"));
    shipmentTitleLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("shipment_title_label"));
    autoRefreshTitleLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("auto_refresh_title_label"));
    languageTitleLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("language_title_label"));
    networkDetailTitleLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("setting_network_detail_title"));
    networkDetailLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("setting_network_detail_label"));
    rateAppTitle.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("setting_rate_op_title"));
    rateAppLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("setting_rate_op_label"));
    pingSettingLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("setting_offline_label"));
    queuedEventLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("queued_event_label"));
    imageQualityTitleLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("image_quality_title"));
    imageQualityLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("selected_image_quality_label"));
    shipmentListLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("selected_list_view_label"));
    shipmentListTitleLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("shipment_list_title_label"));
    aboutVersionLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("version_label") + " " + SystemUtils.getVersion(SettingActivity.this));
    aboutTitleLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("about_label"));
    pageSizeLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("list_num_page_label"));
    undeliveredLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("show_undelivered_label"));
    tabIconLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("show_tab_icon_label"));
    tabTextLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("show_tab_text_label"));
    groupingShipmentLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("shipment_groupin_label"));
    enableMilkrunLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("enable_milkrun_label"));
    currentRouteLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("display_current_route_label"));
    currentRouteTitleLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("display_current_route_title"));

    vpoGroupLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("vpo_group_setting_label"));

    checkForUpdateLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("check_update"));
    reloadLabelLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("reload_label"));
    reloadLabelButton.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("reload_lang_button").toUpperCase());
    undoSettingLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("enable_undo"));

    // The badge again sums queued events and queued POD items.
    int queueNum = OPDatabaseHandler.getInstance(getApplicationContext()).getQueueNumber() + OPDatabaseHandler.getInstance(getApplicationContext()).getPodQueueNumber();

    if (queueNum > 0) {
      queueNumLabel.setText(String.valueOf(queueNum));
    }
    else {
      queueNumLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("no_queue_label"));
    }

    String maxDay = OPSettingInfo.getShipmentAge(getApplicationContext());
    if (maxDay.equals("")) {
      // An empty shipment age is shown as 3 here.
      maxDay = "3";
    }
    String days = maxDay.equals("1") ? OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("text_day") : OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("text_days");
    oldShipmentPastValue.setText(maxDay + days);
    String maxDelivery = OPSettingInfo.getDeliveredShipmentAge(getApplicationContext());
    if (maxDelivery.equals("")) {
      maxDelivery = "1";
    }
    String day = maxDelivery.equals("1") ? OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("text_day") : OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("text_days");
    oldDeliveredPastValue.setText(maxDelivery + day);

    // Flags the spinner listener before setupAutoRefreshSpinner calls setSelection again.
    spinnerListener.setInitialisation(true);
    setupAutoRefreshSpinner();

    // Tells other receivers that the stored language has changed.
    sendBroadcast(new Intent("com.zalritra.delivery.CHANGE_LANG_STORED"));
  }

  /**
   * Callback from OPChangeLangSpinnerListener once a language choice is saved. It reloads the
   * labels for the stored language.
   */
  @Override
  public void onChangeLangSettingStored() {
    getLabelList(OPSettingInfo.getLanguage(getApplicationContext()));
  }

  /**
   * Callback from OPRefreshFrequencySpinnerListener after it saves a refresh setting. It
   * broadcasts AUTO_REFRESH_STORED, the same action the offline switch sends.
   */
  @Override
  public void onRefreshFrequencySettingStored() {
    Log.d(TAG, "IKT-onRefreshFrequencySettingStored Interface called");
    sendBroadcast(new Intent("com.zalritra.delivery.AUTO_REFRESH_STORED"));
  }

  /**
   * Assigned in onCreate and reused by resetLabelText, so it is set before any label reload can
   * run.
   */
  private OPRefreshFrequencySpinnerListener spinnerListener;

  /**
   * Shows a progress dialog that cannot be cancelled and asks OPMainNetworkHandler for the latest
   * version and build. A JSON response with a non-empty, digits-only build goes to
   * checkPlayStoreAppVersion. Every path dismisses the progress dialog, but only while the
   * activity is not finishing.
   */
  private void checkForUpdate() {
    SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
    sweetAlertDialog.getProgressHelper().setBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
    sweetAlertDialog.setTitleText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("button_loading"));
    sweetAlertDialog.setCancelable(false);
    sweetAlertDialog.show();

    OPMainNetworkHandler checkForUpdateNetworkHandler = new OPMainNetworkHandler(this);
    checkForUpdateNetworkHandler.setMainNetworkHandlerListener(new OPMainNetworkHandler.OPMainNetworkHandlerListener() {
      @Override
      public void onResponse(final String response) {
        if (response != null && !response.equals("") && !SettingActivity.this.isFinishing()) {
          try {
            JSONObject versionObject = new JSONObject(response);
            String onlineVersion = versionObject.optString("version");
            String onlineBuild = versionObject.optString("build");

            // isDigitsOnly returns true for an empty string, so the separate emptiness check keeps
            // an empty build away from parseInt.
            if (onlineBuild != null && !onlineBuild.equals("") && TextUtils.isDigitsOnly(onlineBuild)) {
              checkPlayStoreAppVersion(onlineVersion, onlineBuild);
            }

            // Dismissed after checkPlayStoreAppVersion has shown its own dialog.
            sweetAlertDialog.dismissWithAnimation();
          } catch (JSONException e) {
            e.printStackTrace();
            sweetAlertDialog.dismissWithAnimation();
          }
        } else if (!SettingActivity.this.isFinishing()) {
          sweetAlertDialog.dismissWithAnimation();
        }
      }

      @Override
      public void onResponseWithErrorCode(String errorCode) {
        Log.d(TAG, "onResponseWithErrorCode: IKT-failed to get update version with errorCode: " + errorCode);
        // Error codes and failures only close the progress dialog; the user sees no message.
        if (!SettingActivity.this.isFinishing()) {
          sweetAlertDialog.dismissWithAnimation();
        }
      }

      @Override
      public void onFailure(String message) {
        Log.d(TAG, "onFailure: IKT-failed to get update version with error message: " + message);
        if (!SettingActivity.this.isFinishing()) {
          sweetAlertDialog.dismissWithAnimation();
        }
      }
    });
    checkForUpdateNetworkHandler.checkForUpdate();
  }

  /**
   * Version check that reads the store's web page with Jsoup rather than the app's API. It shows a
   * progress dialog, fetches the page in the background and passes the text it finds to
   * checkPlayStoreAppVersion.
   */
  class PlayStoreVersionChecker extends AsyncTask<String, String, String> {

    SweetAlertDialog sweetAlertDialog;

    @Override
    protected void onPreExecute() {
      sweetAlertDialog = new SweetAlertDialog(SettingActivity.this, SweetAlertDialog.PROGRESS_TYPE);
      sweetAlertDialog.getProgressHelper().setBarColor(ContextCompat.getColor(SettingActivity.this, R.color.colorPrimary));
      sweetAlertDialog.setTitleText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("button_loading"));
      sweetAlertDialog.setCancelable(false);
      sweetAlertDialog.show();
    }

    @Override
    protected String doInBackground(String... params) {
      try {
        // Fetches the page with a 30 second timeout, a fixed desktop browser user agent and a
        // referrer header.
        Document doc = Jsoup.connect("https://play.google.com/store/apps/details?id=com.zalritra.delivery&hl=en")
          .timeout(30000)
          .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
          .referrer("http://www.google.com")
          .get();

        // Takes the element's own text from the first element whose itemprop is softwareVersion.
        return doc.select("div[itemprop=softwareVersion]").first().ownText();
      } catch (IOException e) {
        e.printStackTrace();
        // A network failure returns an empty string, which onPostExecute ignores.
        return "";
      }
    }

    @Override
    protected void onPostExecute(String onlineVersion) {
      if (sweetAlertDialog != null) {
        sweetAlertDialog.dismissWithAnimation();
      }
      if (onlineVersion != null && !onlineVersion.equals("")) {
        // The scraped text fills both the version and the build arguments of
        // checkPlayStoreAppVersion.
        checkPlayStoreAppVersion(onlineVersion, onlineVersion);
      }
    }
  }


}
