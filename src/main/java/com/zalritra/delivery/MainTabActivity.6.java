package com.zalritra.delivery;
import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import cn.pedant.SweetAlert.SweetAlertDialog;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.zalritra.bean.OPSettingInfo;
import com.zalritra.expense.ExpenseService;
import com.zalritra.helper.CustomTabLayout;
import com.zalritra.helper.IntentUtil;
import com.zalritra.helper.OPAutoRefreshSettingReceiver;
import com.zalritra.helper.OPGpsProviderChangeReceiver;
import com.zalritra.helper.OPNetworkChangeReceiver;
import com.zalritra.httprequest.MainTask;
import com.zalritra.lang.OPLanguageHandler;
import com.zalritra.tools.OPDatabaseHandler;
import com.zalritra.tools.OPQueueHandler;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Locale;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is our Main class for our Main Activity.
 * It contains a swipe tab-layout for the following:
 *  . Assigned
 *  . In Transit
 *  . Undelivered
 *  . Delivered
 */
public class MainTabActivity extends AppCompatActivity implements
        MyLocationManager.OPLocationUpdateListener,
        MainTask.OPSyncRequestListener,
        OPGpsProviderChangeReceiver.OPGpsProviderChangeCallBack,
        OPAutoRefreshSettingReceiver.OPAutoRefreshSettingInterface,
        OPNetworkChangeReceiver.OPNetworkStateCallBack,
        OPQueueHandler.OPQueueUpdateStatusListener,
        MainFragment.MainFragmentListener,
        MainFragment.MainFragmentReloadListener,
        NavigationView.OnNavigationItemSelectedListener
{
    private FloatingActionsMenu fabMenu;
    private File picture = null;
    private AlertDialog dialog;
    private FrameLayout frameLayout;
    private MenuItem searchItem;
    private CustomTabLayout tabs;

    // ============ Expense Notification Variables =============
    private boolean isExpenseNotifDisplayed = false;
    private RelativeLayout expenseNotifLayout;
    private TextView titleLabel;
    private boolean isEventUpdateSent = false;

    private boolean isOnline = true;

    private String viewDate = "";

    private int[] tabIconsSelected = {
            R.drawable.ic_tab_assigned,
            R.drawable.ic_tab_intransit,
            R.drawable.ic_tab_undelivered,
            R.drawable.ic_tab_delivered
    };
    private int[] tabIcons = {
            R.drawable.ic_tab_assigned_dark,
            R.drawable.ic_tab_intransit_dark,
            R.drawable.ic_tab_undelivered_dark,
            R.drawable.ic_tab_delivered_dark
    };

    private void setupTabIconColor(int selectedPosition)
    {
        int tabCount = tabs.getTabCount();
        for(int i=0; i<tabCount; i++)
        {
            if(tabCount == 4)
            {
                if (i == selectedPosition)
                {
                    tabs.getTabAt(i).setIcon(tabIconsSelected[i]);
                } else
                {
                    tabs.getTabAt(i).setIcon(tabIcons[i]);
                }
            } else
            {
                if(i == tabCount - 1)
                {
                    if (i == selectedPosition)
                    {
                        tabs.getTabAt(i).setIcon(tabIconsSelected[tabCount]);
                    } else
                    {
                        tabs.getTabAt(i).setIcon(tabIcons[tabCount]);
                    }
                } else
                {
                    if (i == selectedPosition)
                    {
                        tabs.getTabAt(i).setIcon(tabIconsSelected[i]);
                    } else
                    {
                        tabs.getTabAt(i).setIcon(tabIcons[i]);
                    }
                }
            }
        }

        // ============================================== Hide Tab Text ====================================================
        if(!OPSettingInfo.isShowTabText(getApplicationContext())){
            for(int i=0; i<tabs.getTabCount(); i++){
                tabs.getTabAt(i).setText("");
            }
            tabs.setTabMode(TabLayout.MODE_FIXED);
        }
    }

    private void recordFragmentForFirebaseAnalytics(int position)
    {
        String tabName = "";
        if(tabs.getTabCount() == 4)
        {
            switch (position)
            {
                case 0:
                    tabName = "Assigned";
                    break;
                case 1:
                    tabName = "Intransit";
                    break;
                case 2:
                    tabName = "Undeliverable";
                    break;
                case 3:
                    tabName = "Delivered";
                    break;
                default:
                    tabName = "Assigned";
            }
        } else
        {
            switch (position)
            {
                case 0:
                    tabName = "Assigned";
                    break;
                case 1:
                    tabName = "Intransit";
                    break;
                case 2:
                    tabName = "Delivered";
                    break;
                default:
                    tabName = "Assigned";
            }
        }
        tabName = "Main Screen: " + tabName;
        Utils.recordScreenViewForFirebaseAnalytics(this, tabName);
    }

    private void resetListProperties()
    {
        viewDate = "";
    }

    /**
     * 1. Add Camera Permission Check
     * 2. Validate Permissions
     * 2. Open Up Camera
     */
    private void checkAndOpenCamera()
    {
        int cameraPermission = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA);
        Log.d("MainTabActivity", "checkAndOpenCamera: IKT-cameraPermission: " + cameraPermission);

        if(cameraPermission == PackageManager.PERMISSION_GRANTED)
        {
            Log.d("MainTabActivity", "checkAndOpenCamera: IKT-camera permission granted");
            openUpCamera();
        } else
        {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA))
            {
                Log.d("MainTabActivity", "checkAndOpenCamera: IKT-camera permission NOT granted");
                Log.d("MainTabActivity", "checkAndOpenCamera: IKT-camera: " + OPLanguageHandler.getInstance(this). getStringValue("camera_access_needed_toast"));
                Toast.makeText(this, OPLanguageHandler.getInstance(this). getStringValue("camera_access_needed_toast"), Toast.LENGTH_SHORT) .show();
            } else
            {
                Log.d("MainTabActivity", "checkAndOpenCamera: IKT-camera permission NOT granted - request permission");
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 3);
            }
        }
    }

    /**
     * 1. Open up Camera and Set Picture File with New generated Name
     */
    private void openUpCamera()
    {
        Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // ---------------------- Set a fixed path ------------------------
        String timeStamp = Long.valueOf(System.currentTimeMillis() / 1000).toString();
        String dir = Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/openport/photo/";
        File newdir = new File(dir);
        if (!newdir.exists())
        {
            newdir.mkdirs();
        }
        picture = new File(newdir, timeStamp + ".jpg");

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
        {
            imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(picture));
        } else
        {
            imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(
                    getApplicationContext(),
                    "com.zalritra.delivery.uat.provider",
                    picture));
        }

        startActivityForResult(imageCaptureIntent, 22);
    }

    /**
     * 1. Show the expense notification banner
     * 2. Hide the fab menu
     */
    private void showExpenseNotification()
    {
        isExpenseNotifDisplayed = true;
        titleLabel.setVisibility(View.INVISIBLE);
        expenseNotifLayout.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.down_from_top);
        expenseNotifLayout.startAnimation(animation);
        frameLayout.getBackground().setAlpha(180);
        frameLayout.setClickable(true);
        fabMenu.setVisibility(View.GONE);
    }

    /**
     * This will build our custom notification
     * @return
     */
    private NotificationCompat.Builder buildNotification()
    {
        // 1. click on Notification Content
        Intent notificationContentIntent = new Intent(getApplicationContext(), MainTabActivity.class);
        notificationContentIntent.putExtra("pending_intent_new_expense", "1");
        notificationContentIntent.putExtra("fromMain", "1");
        PendingIntent pendingIntentForContent = IntentUtil.createPendingIntent(getApplicationContext(), notificationContentIntent, 113);

        NotificationCompat.Builder notifBuilder = new NotificationCompat.Builder(getApplicationContext(), "Expense")
                .setSmallIcon(R.drawable.ic_insight_logo_reverse)
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_insight_logo))
                .setAutoCancel(true)
                .setContentIntent(pendingIntentForContent)
                .setContentTitle(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("expense_to_submit_notif"))
                // Set content view for our complex layout notification
                .setContent(getComplexNotificationView());

        return notifBuilder;
    }

    private RemoteViews getComplexNotificationView()
    {
        Intent expenseIntent = new Intent(getApplicationContext(), MainTabActivity.class);
        expenseIntent.putExtra("pending_intent_new_expense", "1");
        expenseIntent.putExtra("fromMain", "1");
        PendingIntent pendingIntentForExpense = IntentUtil.createPendingIntent(getApplicationContext(), expenseIntent, 111);

        Intent cameraExpenseIntent = new Intent(getApplicationContext(), MainTabActivity.class);
        cameraExpenseIntent.putExtra("pending_intent_expense_camera", "1");
        PendingIntent pendingIntentForCameraExpense = IntentUtil.createPendingIntent(getApplicationContext(), cameraExpenseIntent, 112);

        RemoteViews customNotifLayout = new RemoteViews(getPackageName(), R.layout.notification_expense_layout);
        customNotifLayout.setImageViewResource(R.id.notif_image_view, R.drawable.ic_insight_logo);
        customNotifLayout.setTextViewText(R.id.title_label, OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("expense_to_submit_notif"));
        customNotifLayout.setOnClickPendingIntent(R.id.camera_expense_action, pendingIntentForCameraExpense);
        customNotifLayout.setOnClickPendingIntent(R.id.add_expense_action, pendingIntentForExpense);


        return customNotifLayout;
    }

    private void showExpenseRemoteNotification()
    {
        NotificationCompat.Builder notifBuilder = buildNotification();

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (notificationManager != null)
        {
            notificationManager.notify(13201, notifBuilder.build());
        }

        Utils.playSound(getApplicationContext(), Utils.getAlarmUri());
        // Vibrate
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(new long[]{0, 200, 100, 200, 500, 500, 500}, -1);
    }

    /**
     * This function is called to show dialog message
     *
     * @param content
     */
    public void createCustomDialog(String content)
    {
        new SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE)
                .setTitleText(OPLanguageHandler.getInstance(this).getStringValue("info_label"))
                .setContentText(content)
                .setConfirmText(OPLanguageHandler.getInstance(this).getStringValue("ok_button"))
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener()
                {
                    @Override
                    public void onClick(SweetAlertDialog sDialog)
                    {
                        sDialog.dismissWithAnimation();
                    }
                })
                .show();
    }

    private void handleIntent(Intent intent)
    {
        if (Intent.ACTION_SEARCH.equals(intent.getAction()))
        {
            String query = intent.getStringExtra(SearchManager.QUERY);

            Intent searchIntent = new Intent(this, SearchResultActivity.class);
            searchIntent.putExtra("query", query);
            startActivity(searchIntent);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle item selection
        int id = item.getItemId();
        if (id == R.id.action_settings)
        {
            Intent settingsIntent = new Intent(this, SettingActivity.class);
            startActivity(settingsIntent);

            return true;
        } else if (id == R.id.action_search) {
            if(searchItem != null)
                searchItem.setVisible(false);
            return true;
        } else
        {
            if (id == android.R.id.home)
            {
                if(searchItem != null)
                    searchItem.setVisible(true);
                return true;
            }
            else
            {
                return super.onOptionsItemSelected(item);
            }
        }
    }

    private void initData()
    {
        String userType = SystemUtils.getNetworkType(this);

        if("0".equals(userType))
        {
            isOnline = false;
        }

        if(isOnline)
        {
            // Check Local database for data, If available then initialise our tabs
            OPDatabaseHandler databaseHandler = OPDatabaseHandler.getInstance(getApplicationContext());
            if(databaseHandler.isLocalShipmentAvailable())
            {
                setupViewPager(false);
            }
            // call api request here for data sync
            syncData(false, true);
        } else
        {
            setupViewPager(false);
        }

        // load expense types
        if(isOnline)
        {
            ExpenseService.loadExpenseTypes(getApplicationContext());
        }
    }

    private void initiateLocationDetection() {
        MyLocationManager myLocationManager = MyLocationManager.getInstance(getApplicationContext());
        myLocationManager.setLocationUpdateListener(MainTabActivity.this);
    }

    @Override
    public void onNewLocationUpdate(Location location) {
        if (location != null) {
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            String countryName = getCountryName(latitude, longitude);

            if (countryName != null && !OPSettingInfo.isCountryStored(getApplicationContext())) {

                switch (countryName)
                {
                    case "Philippines":
                        OPSettingInfo.setCountry(getApplicationContext(), "Philippines");
                        Toast.makeText(getApplicationContext(), OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("toast_country_setting") + " " + countryName, Toast.LENGTH_LONG).show();
                        break;
                    case "India":
                        OPSettingInfo.setCountry(getApplicationContext(), "India");
                        Toast.makeText(getApplicationContext(), OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("toast_country_setting") + " " + countryName, Toast.LENGTH_LONG).show();
                        break;
                    case "Pakistan":
                        OPSettingInfo.setCountry(getApplicationContext(), "Pakistan");
                        Toast.makeText(getApplicationContext(), OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("toast_country_setting") + " " + countryName, Toast.LENGTH_LONG).show();
                        break;
                    case "Indonesia":
                        OPSettingInfo.setCountry(getApplicationContext(), "Indonesia");
                        Toast.makeText(getApplicationContext(), OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("toast_country_setting") + " " + countryName, Toast.LENGTH_LONG).show();
                        break;
                    case "China":
                        OPSettingInfo.setCountry(getApplicationContext(), "China");
                        Toast.makeText(getApplicationContext(), OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("toast_country_setting") + " " + countryName, Toast.LENGTH_LONG).show();
                        break;
                    default:
                        OPSettingInfo.setCountry(getApplicationContext(), "Other");
                        Toast.makeText(getApplicationContext(), OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("toast_country_setting") + " Other", Toast.LENGTH_LONG).show();
                }
                OPSettingInfo.setCountryStored(getApplicationContext(), true);

                if(!isEventUpdateSent)
                {
                    sendUpdateEvent(String.valueOf(latitude), String.valueOf(longitude), "ON");
                }
                MyLocationManager.getInstance(getApplicationContext()).removeLocationUpdateListener();
            }
        }
    }

    private String getCountryName(double latitude, double longitude)
    {
        Geocoder gcd = new Geocoder(getApplicationContext(), Locale.getDefault());
        try {
            List<Address> addresses = gcd.getFromLocation(latitude, longitude, 1);
            if(addresses != null && !addresses.isEmpty())
            {
                return addresses.get(0).getCountryName();
            }
        } catch (IOException e){}
        return null;
    }

    private void sendUpdateEvent(String lat, String lon, String status)
    {
        MainTask mainTask = new MainTask(getApplicationContext());
        mainTask.setMainTaskListener(new MainTask.MainTaskListener()
        {
            @Override
            public void result(String result)
            {
                try {
                    JSONObject status = new JSONObject(result);
                    if(status.optString("status").equals("200"))
                    {
                        isEventUpdateSent = true;
                    }
                } catch (JSONException e){
                    e.printStackTrace();
                }
            }
        });

        mainTask.execute("event_update", lat, lon, status);
    }

}
