/*
 * Shows the about screen: version and build, a changelog built from the what's-new items, the push
 * registration id, and links to the privacy policy, terms of service and a third-party library
 * list. A hidden gesture on the logo, five touches within three seconds, toggles debug logging,
 * and turning it on requires the write-external-storage permission, either already granted or
 * granted through onRequestPermissionsResult. startLogging and stopLogging persist the setting,
 * start or stop log capture, and tint the status bar as a visible cue. A nested AsyncTask can read
 * the app's Play Store listing with Jsoup and hand the version to checkPlayStoreAppVersion, which
 * offers an update when it differs from the installed one.
 */
package com.zalritra.delivery;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.tortatia.paptoslic.ACLibraryActivity;
import com.tortatia.paptoslic.ACPapTos;
import com.tortatia.paptoslic.model.ACLibraryItem;
import com.tortatia.paptoslic.model.ACLibraryItemWrapper;
import com.tortatia.whatsnew.WhatsNewItem;
import com.tortatia.whatsnew.WhatsNewItemWrapper;
import com.zalritra.bean.OPSettingInfo;
import com.zalritra.lang.OPLanguageHandler;
import com.zalritra.tools.OPLogCatHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class AboutActivity extends AppCompatActivity {
	private static final String TAG = "AboutActivity";
	/**
	 * Touches counted inside the current three-second window.
	 */
	private int count = 0;
	/**
	 * Time of the first touch in the current window; 0 means no window has started yet.
	 */
	private long startMillis = 0;
	/**
	 * Request code that onRequestPermissionsResult matches to resume enabling logging.
	 */
	private static final int MY_PERMISSIONS_REQUEST_STORAGE = 3;
	private static final int WHATS_NEW_REQUEST_CODE = 114;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_about_v2);

		TextView titleLabel = (TextView) findViewById(R.id.tv_setting_title);
		titleLabel.setTypeface(Typeface.createFromAsset(getAssets(), "HurmeGeometricSans-Bold.ttf"));
		TextView welcomeLabel = (TextView) findViewById(R.id.welcome_label);
		welcomeLabel.setTypeface(Typeface.createFromAsset(getAssets(), "HurmeGeometricSans-Bold.ttf"));
		TextView checkUpdateLabel = (TextView) findViewById(R.id.check_update_label);
		TextView versionLabel = (TextView) findViewById(R.id.about_version_label);
		// Builds text such as "<version label> 2.3 (Build 41)" from the localized label, the
		// installed version and the build number.
		versionLabel.setText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("version_label") + " " + SystemUtils.getVersion(this) + " (Build " + SystemUtils.getBuildNumber(getApplicationContext()) + ")");
		TextView copyrightLabel = (TextView) findViewById(R.id.copyright_label);
		copyrightLabel.setText("All Rights Reserved.");
		checkUpdateLabel.setText("Copyright \u00a9 " + 2019 + " Northwind Logistics.");
		TextView whatsNewLabel = (TextView) findViewById(R.id.whats_new_label);

		Button networkBackBtn = (Button) findViewById(R.id.network_backBtn);
		networkBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		TextView changelogLabel = (TextView) findViewById(R.id.changelog_label);

		// Each item becomes its title, a newline, its subtitle and a blank line; an empty item
		// list leaves the changelog empty.
		WhatsNewItemWrapper whatsNewItemWrapper = Utils.getWhatsNew(getApplicationContext());

		StringBuilder stringBuilder = new StringBuilder();

		for (WhatsNewItem item : whatsNewItemWrapper.getItemList()) {
			stringBuilder.append(item.getTitle())
					.append("\n")
					.append(item.getSubtitle())
					.append("\n\n");
		}

		changelogLabel.setText(stringBuilder.toString());

		TextView pushyIdLabel = (TextView) findViewById(R.id.pushy_id_label);

		// A null or empty registration id shows a blank label; any other id is shown in upper
		// case.
		String pushyID = OPSettingInfo.getPushyRegistrationId(getApplicationContext());

		if (pushyID != null && !pushyID.equals(""))
			pushyIdLabel.setText(pushyID.toUpperCase());
		else
			pushyIdLabel.setText("");

		// five taps on the logo within three seconds toggle debug logging
		ImageView logoImageView = (ImageView) findViewById(R.id.logo_imageview);
		// Counts only touch-down events against a window that starts at the first touch, not the
		// latest one.
		logoImageView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only ACTION_DOWN is handled; every other action returns false.
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						long currMillis = System.currentTimeMillis();

						// A new window starts when none exists or more than 3000 ms have passed
						// since its first touch; e.g. touches at 0, 900, 1800, 2500 and 2900 ms
						// reach 5, while a touch at 3100 ms restarts the count at 1.
						if (startMillis == 0 || (currMillis - startMillis > 3000)) {
							startMillis = currMillis;
							count = 1;
						} else
							count += 1;

						// Fires only when the count equals 5 exactly, so further touches in the
						// same window do not toggle again.
						if (count == 5) {
							if (OPSettingInfo.isLoggingEnabled(getApplicationContext())) {
								stopLogging();
							} else {
								// Enabling logging goes ahead only when write-external-storage is
								// already granted.
								int permissionCheck = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);

								if (permissionCheck == PackageManager.PERMISSION_GRANTED) {

									System.out.println("IKT-storage permission granted");

									startLogging();
								} else {
									// When a rationale should be shown, only a toast appears and
									// no permission request is made on this path.
									if (ActivityCompat.shouldShowRequestPermissionRationale(AboutActivity.this,
											Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
										Toast.makeText(AboutActivity.this, OPLanguageHandler.getInstance(AboutActivity.this).getStringValue("storage_access_needed_toast"), Toast.LENGTH_SHORT).show();
									} else {
										// The answer arrives in onRequestPermissionsResult under
										// MY_PERMISSIONS_REQUEST_STORAGE.
										ActivityCompat.requestPermissions(AboutActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_STORAGE);
									}
								}
							}
						}
						// Returning true consumes the touch-down.
						return true;
				}
				return false;
			}
		});

		TextView privacyLabel = (TextView) findViewById(R.id.privacy_label);
		// Opens the policy-and-terms screen with the privacy policy string as its content, back
		// acting as close, sliding in from the bottom.
		privacyLabel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent3rdLibs = new Intent(AboutActivity.this, ACPapTos.class);
				intent3rdLibs.putExtra("app_name", getResources().getString(R.string.app_name));
				intent3rdLibs.putExtra("window_title", "Privacy Policy");
				intent3rdLibs.putExtra("content_title", "Privacy Policy");
				intent3rdLibs.putExtra("back_as_close", true);
				intent3rdLibs.putExtra("content", getResources().getString(R.string.privacy_policy));
				startActivity(intent3rdLibs);
				overridePendingTransition(R.anim.bottomin, R.anim.normal);
			}
		});

		TextView tosLabel = (TextView) findViewById(R.id.tos_label);
		// Same screen as the privacy link, filled with the terms-of-service string instead.
		tosLabel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent3rdLibs = new Intent(AboutActivity.this, ACPapTos.class);
				intent3rdLibs.putExtra("app_name", getResources().getString(R.string.app_name));
				intent3rdLibs.putExtra("window_title", "Terms of Service");
				intent3rdLibs.putExtra("content_title", "Terms of Service");
				intent3rdLibs.putExtra("back_as_close", true);
				intent3rdLibs.putExtra("content", getResources().getString(R.string.tos));
				startActivity(intent3rdLibs);
				overridePendingTransition(R.anim.bottomin, R.anim.normal);
			}
		});

        TextView libLabel = (TextView) findViewById(R.id.lib_label);
        // Opens the library list screen with a wrapper of library entries passed as an intent
        // extra.
        libLabel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent3rdLibs = new Intent(AboutActivity.this, ACLibraryActivity.class);
                intent3rdLibs.putExtra("title_text", "Third Party Libraries");
                intent3rdLibs.putExtra("subtitle_text", "The list of all third party/open source libraries that we use to build Northwind Logistics App");
                intent3rdLibs.putExtra("back_as_close", true);

                ACLibraryItem item1 = new ACLibraryItem();
                item1.setTitle("Retrofit");
                item1.setSubtitle("Type-safe HTTP client for Android and Java by Square, Inc.");

                ACLibraryItem item2 = new ACLibraryItem();
                item2.setTitle("OKHTTP");
                item2.setSubtitle("An HTTP client for Android by Square, Inc.");

                ACLibraryItem item3 = new ACLibraryItem();
                item3.setTitle("Picasso");
                item3.setSubtitle("Image loader for Android by Square, Inc.");

                ACLibraryItem item4 = new ACLibraryItem();
                item4.setTitle("Pushy");
                item4.setSubtitle("Push notification service");

                ACLibraryItem item5 = new ACLibraryItem();
                item5.setTitle("MPAndroidChart");
                item5.setSubtitle("A powerful Android chart view/graph view library, supporting line- bar- pie- radar- bubble- and candlestick charts as well as scaling, dragging and animations.");
                
                ACLibraryItem item6 = new ACLibraryItem();
                item6.setTitle("ACRA");
                item6.setSubtitle("Application Crash Reports for Android");

                ACLibraryItem item7 = new ACLibraryItem();
                item7.setTitle("LitteraHud");
                item7.setSubtitle("Loading HUD library for Android by TORTATIA");

				ACLibraryItem item8 = new ACLibraryItem();
				item8.setTitle("WhatsNew");
				item8.setSubtitle("What's New user interface library for Android by TORTATIA");

				ACLibraryItem item9 = new ACLibraryItem();
				item9.setTitle("GSON");
				item9.setSubtitle("A Java serialization/deserialization library to convert Java Objects into JSON and back by Google");

                ACLibraryItemWrapper wrapper = new ACLibraryItemWrapper();
                // Entries are shown in the order they are added here.
                List<ACLibraryItem> list = new ArrayList<ACLibraryItem>();
                list.add(item1);
                list.add(item2);
                list.add(item3);
                list.add(item5);
                list.add(item6);
                list.add(item9);
				list.add(item7);
				list.add(item8);
                wrapper.setItemList(list);

                intent3rdLibs.putExtra("item_wrapper", wrapper);

                startActivity(intent3rdLibs);
                overridePendingTransition(R.anim.bottomin, R.anim.normal);
            }
        });
	}

	/**
	 * Fills the localized update message with the installed version and then the store version,
	 * and shows the dialog only when the two strings differ in any way; e.g. "2.3" against "2.4"
	 * prompts, and so would "2.4" against "2.3".
	 */
	private void checkPlayStoreAppVersion(String currentPlaystoreAppVersion) {
		String currentInstalledAppVersion = SystemUtils.getVersion(this);

		Log.d(TAG, "checkPlayStoreAppVersion: Current PlayStore app version: " + currentPlaystoreAppVersion);

		String question = OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("update_app_maessage");
		String message = String.format(question, currentInstalledAppVersion, currentPlaystoreAppVersion);

		Log.d(TAG, "checkPlayStoreAppVersion: question: " + question);
		Log.d(TAG, "checkPlayStoreAppVersion: message: " + message);

		if (!currentInstalledAppVersion.equals(currentPlaystoreAppVersion)) {
			new cn.pedant.SweetAlert.SweetAlertDialog(this, cn.pedant.SweetAlert.SweetAlertDialog.WARNING_TYPE)
					.setTitleText(OPLanguageHandler.getInstance(this).getStringValue("update_app"))
					.setContentText(message)
					.setConfirmText(OPLanguageHandler.getInstance(this).getStringValue("update_button").toUpperCase())
					.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
						@Override
						public void onClick(SweetAlertDialog sDialog) {
							// Tries the market: scheme first, then the web store page, and shows a
							// toast only if neither opens; the dialog is dismissed in every case.
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse("market://details?id=com.zalritra.delivery"));

							if (!rateViaPlayStore(intent)) {
								intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.zalritra.delivery"));
								if (!rateViaPlayStore(intent))
									Toast.makeText(AboutActivity.this, "Could not open Android market, please install the market app.", Toast.LENGTH_SHORT).show();
							}

							sDialog.dismissWithAnimation();
						}
					})
					.setCancelText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("button_cancel").toUpperCase())
					.show();
		}
	}

	/**
	 * Returns false only when no activity can handle the intent.
	 */
	private boolean rateViaPlayStore(Intent intent) {
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			return false;
		}
		return true;
	}

	/**
	 * Shows a non-cancelable progress dialog, fetches the listing page off the main thread, then
	 * dismisses the dialog and checks the version.
	 */
	class PlayStoreVersionChecker extends AsyncTask<String, String, String> {
		cn.pedant.SweetAlert.SweetAlertDialog pDialog;

		@Override
		protected void onPreExecute() {
			pDialog = new cn.pedant.SweetAlert.SweetAlertDialog(AboutActivity.this, cn.pedant.SweetAlert.SweetAlertDialog.PROGRESS_TYPE);
			pDialog.getProgressHelper().setBarColor(ContextCompat.getColor(AboutActivity.this, R.color.colorPrimary));
			pDialog.setTitleText(OPLanguageHandler.getInstance(getApplicationContext()).getStringValue("button_loading"));
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String newVersion = "";
			try {
				// Uses a 30-second timeout with a fixed browser user agent and referrer.
				Document document = Jsoup.connect("https://play.google.com/store/apps/details?id=com.zalritra.delivery&hl=en")
						.timeout(30000)
						.userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
						.referrer("http://www.google.com")
						.get();
				// Reads the own text of the first element whose itemprop is softwareVersion.
				Element el = document.select("div[itemprop=softwareVersion]").first();
				newVersion = el.ownText();
			} catch (IOException ex) {
				// An I/O failure leaves the version empty, which onPostExecute treats as nothing
				// to compare.
				ex.printStackTrace();
			}
			return newVersion;
		}

		@Override
		protected void onPostExecute(String onlineVersion) {
			if (pDialog != null) {
				pDialog.dismissWithAnimation();
			}
			// A null or empty version skips the comparison, so no update prompt appears.
			if (onlineVersion != null && !onlineVersion.equals("")) {
				checkPlayStoreAppVersion(onlineVersion);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Records a screen view with analytics each time the screen resumes.
		Utils.recordScreenViewForFirebaseAnalytics(this, "About Driver App", getClass().getSimpleName());
	}

	/**
	 * On Lollipop and later, sets the status bar color to 0, a fully transparent color.
	 */
	private void changeStatusBarColor() {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			// let the window draw the status bar background
			window
					.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

			// finally change the color
			window.setStatusBarColor(0);
		}
	}

	/**
	 * Persists the flag, warns the user, starts log capture, and on Lollipop and later tints the
	 * status bar dark red while logging is on.
	 */
	private void startLogging() {
		OPSettingInfo.setLoggingEnabled(getApplicationContext(), true);
		Toast.makeText(this, "Debugging is now enabled. Please disabled as soon as possible!",
				Toast.LENGTH_LONG).show();
		OPLogCatHandler.getInstance(getApplicationContext()).writeLogCat();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			// let the window draw the status bar background
			window
					.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

			// finally change the color
			window.setStatusBarColor(ContextCompat
					.getColor(getApplicationContext(), R.color.button_red_dark));
		}
	}

	/**
	 * Reverses startLogging: clears the flag, stops log capture and restores the primary dark
	 * status bar color.
	 */
	private void stopLogging() {
		OPSettingInfo.setLoggingEnabled(getApplicationContext(), false);
		Toast.makeText(this, "Debugging is disabled. Thank you!", Toast.LENGTH_LONG).show();
		OPLogCatHandler.getInstance(getApplicationContext()).stopLogCat();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			// let the window draw the status bar background
			window
					.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

			// finally change the color
			window.setStatusBarColor(ContextCompat
					.getColor(getApplicationContext(), R.color.colorPrimaryDark));
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[],
										   int[] grantResults) {
		// Only the storage request is handled here; other codes go to the superclass.
		switch (requestCode) {
			case MY_PERMISSIONS_REQUEST_STORAGE: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

					System.out.println("IKT-access storage: granted by user");

					startLogging();

				} else {

					System.out.println("IKT-access storage: not granted by user");

					// On denial only a toast is shown and logging stays off.
					Toast.makeText(
							this, OPLanguageHandler.getInstance(this).getStringValue("storage_access_not_granted_toast"), Toast.LENGTH_LONG)
							.show();
				}
				return;
			}
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
}
