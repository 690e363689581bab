/*
 * Sends one request to the delivery backend per run, in the background. The first argument to
 * execute is a command string, and doInBackground matches it against a long chain of string
 * comparisons. Most branches build a URL from an Api base address and a JSON body by string
 * concatenation, then send it through HttpServices or UploadfileRequest. The response string goes
 * to onPostExecute, which hands it to MainTaskListener and tells the image-upload listener the run
 * is over. The sync_request_item command works differently: it downloads shipments one at a time
 * and stores them through OPDatabaseHandler. It reports progress per shipment to
 * OPSyncRequestListener through mHandler.
 */
package com.zalritra.httprequest;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zalritra.bean.LoginInfo;
import com.zalritra.bean.OPSensorInfo;
import com.zalritra.bean.OPSettingInfo;
import com.zalritra.bean.OPUserInfo;
import com.zalritra.bean.ShipmentInfo;
import com.zalritra.bean.ShipmentInfoMilkRun;
import com.zalritra.bean.queue.OPePodQueueInfo;
import com.zalritra.delivery.Utils;
import com.zalritra.queue.OPPodQueueHandler;
import com.zalritra.tools.OPDatabaseHandler;
import com.zalritra.tools.OPQueueHandler;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes Object arguments because each command reads its own positional mix of strings, beans and
 * lists, and returns the raw response text. Under AsyncTask rules an instance can be executed only
 * once, so callers create a new MainTask for every request. The listeners are set on that instance
 * before execute.
 */
public class MainTask extends AsyncTask<Object, Integer, String> {

	private static final String TAG = "MainTask";

	/**
	 * Context passed to every Api, HttpServices, UploadfileRequest, OPUserInfo, OPSettingInfo and
	 * OPDatabaseHandler call in this class; the class never replaces it after construction.
	 */
	public Context mContext;
	/**
	 * Starts false and is set to true by the retrievePassword and changePassword branches, and
	 * only when their fourth argument is the string "true".
	 */
	private boolean isPassword = false;

	/**
	 * Counts the shipments handed to parseResponseData since the last batch notice. It returns to
	 * 0 each time it reaches SHIPMENT_VIEW_BATCH_SIZE. It lives on this task instance, so each
	 * sync run starts counting from 0.
	 */
	private int numDownloadedShipment = 0;
	/**
	 * Number of stored shipments after which parseResponseData posts MSG_SYNC_SHIPMENT_DOWNLOADED.
	 * With 12 shipments stored, the notice fires after the 5th and the 10th, and the last 2
	 * produce no batch notice.
	 */
	private static final int SHIPMENT_VIEW_BATCH_SIZE = 5;

	/**
	 * Receives the final doInBackground result in onPostExecute. While it is null the result is
	 * dropped.
	 */
	private MainTaskListener listener = null;
	/**
	 * Receives start, progress and finish callbacks. Start and finish fire for every command, not
	 * only for file uploads, because onPreExecute and onPostExecute never check the command.
	 */
	private OPImageUploadListener imageUploadListener = null;
	/**
	 * Target of the per-shipment messages that mHandler receives during sync_request_item. Calls
	 * are made only when it is non-null at the moment each message is handled.
	 */
	private OPSyncRequestListener syncRequestListener;

	/**
	 * Values of Message.what that doInBackground and parseResponseData post and that mHandler's
	 * switch matches. A new code needs a matching case there, or its message is silently ignored.
	 */
	private static final int MSG_SYNC_TIME_OUT = 301;
	private static final int MSG_SYNC_FORBIDDEN = 302;
	private static final int MSG_SYNC_SHIPMENT_DOWNLOADED = 303;
	private static final int MSG_SYNC_SHIPMENT_SUCCESS = 304;
	private static final int MSG_SYNC_SHIPMENT_SKIPPED = 305;

	/**
	 * Callback for the finished request. Its argument is the raw response string, "mabuk" for
	 * sync_request_item, or null when no command matched or a password command was not confirmed.
	 */
	public interface MainTaskListener {
		void result(String result);
	}

	/**
	 * Upload callbacks. imageUploadIsProgressing(0) is called from doInBackground, so
	 * implementations receive at least that call off the UI thread. imageUploadDidStarted and
	 * imageUploadDiFinished run on the UI thread.
	 */
	public interface OPImageUploadListener {
		void imageUploadIsProgressing(int progress);
		void imageUploadDiFinished();
		void imageUploadDidStarted();
	}

	/**
	 * Per-shipment sync events for sync_request_item. Every method is invoked from mHandler, so
	 * all of them run on the thread whose Looper the handler was bound to.
	 */
	public interface OPSyncRequestListener {
		void onSyncTimeoutOccurred(String shipmentID, String msg);
		void onSyncForbidden(String msg);
		void onShipmentDownloaded();
		void onShipmentSyncSuccess();
		void onShipmentSyncSkipped(String shipmentID);
	}

	/**
	 * mHandler is created by a field initializer that runs as part of this constructor. The
	 * no-argument Handler binds to the calling thread's Looper, so the task must be constructed on
	 * a thread that has one, normally the main thread.
	 */
	public MainTask(Context context) {
		this.mContext = context;
	}

	/**
	 * Must be set before execute, because onPostExecute reads the field once the background work
	 * ends.
	 */
	public void setMainTaskListener(MainTaskListener listener){
		this.listener = listener;
	}

	/**
	 * Must be set before execute, because onPreExecute reads it immediately to report the start.
	 */
	public void setImageUploadListener(OPImageUploadListener listener){
		this.imageUploadListener = listener;
	}

	/**
	 * Must be set before execute for sync_request_item. Messages already posted are still
	 * delivered to whatever listener is set when mHandler handles them.
	 */
	public void setSyncRequestListener(OPSyncRequestListener listener){
		this.syncRequestListener = listener;
	}

	/**
	 * Runs on the UI thread before doInBackground. It fires imageUploadDidStarted whatever the
	 * command is, so a listener shared between tasks sees a start for plain GET or PUT requests
	 * too.
	 */
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (imageUploadListener != null) {
			imageUploadListener.imageUploadDidStarted();
		}
	}

	/**
	 * Runs on a background thread. params[0] selects the branch by exact, case-sensitive string
	 * equality, and each branch reads the positions it expects. A command that matches no branch
	 * leaves result null. Too few arguments throw ArrayIndexOutOfBoundsException, and a wrong type
	 * in a cast slot throws ClassCastException. Bodies are built by concatenation with no
	 * escaping, so a value that contains a double quote or backslash yields invalid JSON.
	 */
	@Override
	protected String doInBackground(Object... params) {

		String result = null;

		// Geocodes a free-text address through the public Google Maps geocode endpoint. params[1]
		// is appended to the query string as is, so the caller must URL-encode it first.
		if(params[0].toString().equals("requestLatLng")){
			String url = "http://maps.google.com/maps/api/geocode/json?address="+ params[1].toString() +"&sensor=false";
			Log.d(TAG, "IKT-" + "requestLatLng url: " + url);
			result = HttpServices.getInstance(mContext).executeGetAddress(url);
		}else if(params[0].toString().equals("login")){
			// params[1] is the complete login body, already built by the caller and cast to
			// String. This branch posts it to the TMS base URL instead of Api.getApiUrl, with an
			// empty token, because no session exists yet.
			String stringEntity = (String) params[1];
			String url = Api.getTmsApiBaseUrl(mContext)+"/token/getMobiletoken";
			Log.d(TAG, "IKT-" + "login url: " + url);
			Log.d(TAG, "IKT-" + "login stringEntity built");
			result = HttpServices.getInstance(mContext).executePost("Login Request" , url , stringEntity, true, "", "5");
		}else if(params[0].toString().equals("new_user")){

			// Registers the device and app as a new user. Every value comes from the LoginInfo
			// getters and lands under the "device" and "app" objects, plus top-level networkType,
			// language and userId. No token is sent.
			LoginInfo loginInfo = (LoginInfo) params[1];
			String url = Api.getApiUrl(mContext) + "/delivery/user/new";
			Log.d(TAG, "IKT-" + "new_user url: " + url);
			String stringEntity = "{\"device\":{" +
									"\"identifyKey\":\"" + loginInfo.getIdentifyKey() + "\"," +
									"\"deviceName\":\"" + loginInfo.getDeviceName() + "\"," +
									"\"deviceType\":\"" + loginInfo.getDeviceType() + "\"," +
									"\"version\":\"" + loginInfo.getVersion() + "\"" +
									"}," +
									"\"app\":{\"appFrom\":\"" + loginInfo.getAppFrom() + "\"," +
									"\"appVersion\":\"" + loginInfo.getAppVersion() + "\"," +
									"\"appId\":\"" + loginInfo.getAppId() + "\"" +
									"},\"networkType\":\"" + loginInfo.getNetworkType() + "\"," +
									"\"language\":\"" + loginInfo.getLanguage() + "\"," +
									"\"userId\":\"" + loginInfo.getUserId() + "\"" +
									"}";

			Log.d(TAG, "IKT-" + "new_user stringEntity: " + stringEntity);
			result = HttpServices.getInstance(mContext).executePost("New ChatUser Request" , url , stringEntity, true, "", "5");
		}else if(params[0].toString().equals("user_register")){

			// Builds the same device and app body as new_user and adds a "password" field taken
			// from LoginInfo. It posts to /delivery/user/register with an empty token.
			LoginInfo loginInfo = (LoginInfo) params[1];
			String url = Api.getApiUrl(mContext) + "/delivery/user/register";
			Log.d(TAG, "IKT-" + "user_register url: " + url);
			String stringEntity = "{\"device\":{" +
									"\"identifyKey\":\"" + loginInfo.getIdentifyKey() + "\"," +
									"\"deviceName\":\"" + loginInfo.getDeviceName() + "\"," +
									"\"deviceType\":\"" + loginInfo.getDeviceType() + "\"," +
									"\"version\":\"" + loginInfo.getVersion() + "\"" +
									"}," +
									"\"app\":{\"appFrom\":\"" + loginInfo.getAppFrom() + "\"," +
									"\"appVersion\":\"" + loginInfo.getAppVersion() + "\"," +
									"\"appId\":\"" + loginInfo.getAppId() + "\"" +
									"},\"networkType\":\"" + loginInfo.getNetworkType() + "\"," +
									"\"language\":\"" + loginInfo.getLanguage() + "\"," +
									"\"password\":\"" + loginInfo.getPassword() + "\"," +
									"\"userId\":\"" + loginInfo.getUserId() + "\"" +
									"}";

			// the request body carries the password, so only the user id is logged
			Log.d(TAG, "IKT-" + "user_register stringEntity built for userId: " + loginInfo.getUserId());
			result = HttpServices.getInstance(mContext).executePost("ChatUser Register Request" , url , stringEntity, true, "", "5");
		}else if(params[0].toString().equals("user_migrate")){

			// Unlike new_user and user_register, reads the stored token and passes it to
			// executePost. The migration is therefore tied to the current session.
			String token = OPUserInfo.getToken(mContext);
			LoginInfo loginInfo = (LoginInfo) params[1];
			String url = Api.getApiUrl(mContext) + "/delivery/user/migrate";
			Log.d(TAG, "IKT-" + "user_migrate url: " + url);
			String stringEntity = "{\"device\":{" +
									"\"identifyKey\":\"" + loginInfo.getIdentifyKey() + "\"," +
									"\"deviceName\":\"" + loginInfo.getDeviceName() + "\"," +
									"\"deviceType\":\"" + loginInfo.getDeviceType() + "\"," +
									"\"version\":\"" + loginInfo.getVersion() + "\"" +
									"}," +
									"\"app\":{\"appFrom\":\"" + loginInfo.getAppFrom() + "\"," +
									"\"appVersion\":\"" + loginInfo.getAppVersion() + "\"," +
									"\"appId\":\"" + loginInfo.getAppId() + "\"" +
									"},\"networkType\":\"" + loginInfo.getNetworkType() + "\"," +
									"\"language\":\"" + loginInfo.getLanguage() + "\"," +
									"\"userId\":\"" + loginInfo.getUserId() + "\"" +
									"}";

			Log.d(TAG, "IKT-" + "user_migrate stringEntity: " + stringEntity);
			result = HttpServices.getInstance(mContext).executePost("Migrate ChatUser Request" , url , stringEntity, true, token, "4");
		}else if(params[0].toString().equals("get_sku_list")){

			String token = OPUserInfo.getToken(mContext);
			// lastShipmentId is written into the body without quotes. It must be a valid JSON
			// number literal: with "42" the body holds "lastShipmentId":42, and with an empty
			// string the body is not valid JSON.
			String lastShipmentId = params[1].toString();
			String url = Api.getApiUrl(mContext) + "/delivery/receiving";
			Log.d(TAG, "IKT-" + "get_sku_list url: " + url);
			String stringEntity = "{" +
									"\"accessToken\":\"" + token + "\"," +
									"\"lastShipmentId\":" + lastShipmentId +
									"}";

			Log.d(TAG, "IKT-" + "get_sku_list stringEntity: " + stringEntity);
			result = HttpServices.getInstance(mContext).executePost("Get SKU List Request" , url , stringEntity, false, token, "3");
		}else if(params[0].toString().equals("getShipmentsList")){

			// Expects params[1] to params[4] to be pageIndex, pageSize, viewBy and sortBy, each
			// sent as a quoted string. A sixth argument, when present, is a pickup date used in
			// place of today's eta.
			String token = OPUserInfo.getToken(mContext);
			String pageIndex = params[1].toString();
			String pageSize = params[2].toString();
			String viewBy = params[3].toString();
			String sortBy = params[4].toString();

			// Today's date as yyyy-MM-dd in the default locale and time zone. It is used only in
			// the five-argument body, as the eta field.
			Date date = new Date();
			SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
			String dateString = sdf1.format(date);

			// Stored shipment-age settings fall back to "1" day for delivered shipments and "3"
			// days for other shipments when the setting is an empty string.
			String pastDelivered = OPSettingInfo.getDeliveredShipmentAge(mContext);
			if (pastDelivered.equals("")) {
				pastDelivered = "1";
			}

			String pastShipment = OPSettingInfo.getShipmentAge(mContext);
			if (pastShipment.equals("")) {
				pastShipment = "3";
			}

			String url = Api.getApiUrl(mContext) + "/delivery/shipments";
			Log.d(TAG, "IKT-" + "getShipmentsList url: " + url);

			String stringEntity;
			// The choice depends only on the argument count. With exactly 6 arguments, pickupDate
			// is sent and eta is left out. With any other count, including 5, eta is today's date
			// and pickupDate is absent.
			if (params.length == 6){
				String pickupDate = params[5].toString();
				stringEntity = "{" +
						"\"accessToken\":\"" + token + "\"," +
						"\"pageSize\":\"" + pageSize + "\"," +
						"\"pageIndex\":\"" + pageIndex + "\"," +
						"\"pastDeliveredShipmentDay\":\"" + pastDelivered + "\"," +
						"\"pastShipmentDay\":\"" + pastShipment + "\"," +
						"\"pickupDate\":\"" + pickupDate + "\"," +
						"\"viewBy\":\"" + viewBy + "\"," +
						"\"sortBy\":\"" + sortBy + "\"" +
						"}";
			}
			else {
				stringEntity = "{" +
						"\"accessToken\":\"" + token + "\"," +
						"\"eta\":\"" + dateString + "\"," +
						"\"pageSize\":\"" + pageSize + "\"," +
						"\"pageIndex\":\"" + pageIndex + "\"," +
						"\"pastDeliveredShipmentDay\":\"" + pastDelivered + "\"," +
						"\"pastShipmentDay\":\"" + pastShipment + "\"," +
						"\"viewBy\":\"" + viewBy + "\"," +
						"\"sortBy\":\"" + sortBy + "\"" +
						"}";
			}

			Log.d(TAG, "IKT-" + "getShipmentsList stringEntity: " + stringEntity);
			result = HttpServices.getInstance(mContext).executePost("Get Shipment Request", url, stringEntity, false, token, "");
		} else if(params[0].toString().equals("get_expense_list")){

			String token = OPUserInfo.getToken(mContext);
			String url = Api.getApiUrl(mContext) + "/delivery/expense/list";
			Log.d(TAG, "IKT-" + "get_expense_list url: " + url);

			result = HttpServices.getInstance(mContext).executeGet("Get Expense List", url, token, "7");
		} else if(params[0].toString().equals("get_cash_advance_list")){

			String token = OPUserInfo.getToken(mContext);
			String url = Api.getApiUrl(mContext) + "/delivery/cash-advance-logs";
			Log.d(TAG, "IKT-" + "get_expense_list url: " + url);

			result = HttpServices.getInstance(mContext).executeGet("Get Cash Advance List", url, token, "7");
		} else if(params[0].toString().equals("load_expense_photo")){

			String token = OPUserInfo.getToken(mContext);
			String expenseLogId = params[1].toString();
			String url = Api.getApiUrl(mContext) + "/delivery/expense/pic/get/" + expenseLogId;
			Log.d(TAG, "IKT-" + "load_expense_photo url: " + url);

			result = HttpServices.getInstance(mContext).executeGet("Get Expense Photo", url, token, "");
		} else if(params[0].toString().equals("sync_request")){

			// Full shipment sync. It posts one page (pageIndex 1, pageSize 9999) filtered by
			// today's eta, excludes delivered shipments by sending pastDeliveredShipmentDay 0, and
			// fixes viewBy and sortBy.
			String token = OPUserInfo.getToken(mContext);
			Date date = new Date();
			String dateString = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date);
			String url = Api.getApiUrl(mContext) + "/delivery/shipments";
			Log.d(TAG, "IKT-" + "sync_request url: " + url);

			// Unlike getShipmentsList, this branch also treats a null setting as missing, and its
			// fallback is "31" days.
			String shipmentAge = OPSettingInfo.getShipmentAge(mContext);
			if (shipmentAge == null || shipmentAge.equals("")) {
				shipmentAge = "31";
			}

			String stringEntity = "{" +
									"\"accessToken\":\"" + token + "\"," +
									"\"eta\":\"" + dateString + "\"," +
									"\"pageSize\":\"9999\"," +
									"\"pageIndex\":\"1\"," +
									"\"pastDeliveredShipmentDay\":\"0\"," +
									"\"pastShipmentDay\":\"" + shipmentAge + "\"," +
									"\"viewBy\":\"Status\"," +
									"\"sortBy\":\"ETA\"" +
									"}";

			Log.d(TAG, "IKT-" + "sync_request stringEntity: " + stringEntity);
			result = HttpServices.getInstance(mContext).executePost("Shipment Sync Request" , url , stringEntity, false, token, "3");
		}else if(params[0].toString().equals("sync_request_delta")){

			// Same /delivery/shipments path as sync_request, but sent as a GET with no body, so
			// only the token and the service defaults shape the response.
			String token = OPUserInfo.getToken(mContext);
			String url = Api.getApiUrl(mContext) + "/delivery/shipments";
			Log.d(TAG, "IKT-" + "sync_request_delta url: " + url);

			result = HttpServices.getInstance(mContext).executeGet("Shipment Delta Sync Request", url, token, "5");
		}else if(params[0].toString().equals("getShipmentsItem")){

			// Fetches one shipment's full record by id appended to the path.
			String token = OPUserInfo.getToken(mContext);
			String shipmentId = params[1].toString();
			String url = Api.getApiUrl(mContext) + "/delivery/shipments/" + shipmentId;
			Log.d(TAG, "IKT-" + "getShipmentsItem url: " + url);

			result = HttpServices.getInstance(mContext).executeGet("Shipment Details Request", url, token, "");
		}else if(params[0].toString().equals("sync_request_delivered")){

			// Incremental sync of delivered shipments. It starts after the last delivered id
			// stored in settings, and both a null and an empty stored id become "0".
			String token = OPUserInfo.getToken(mContext);

			String lastId = OPSettingInfo.getLastDeliveredId(mContext);
			if (lastId == null) {
				lastId = "0";
			}
			else if (lastId.equals("")) {
				lastId = "0";
			}

			// Builds the fallback time as yyyy-MM-ddTHH:mm:ss, in local time with no zone suffix,
			// by swapping the space for a T. It replaces lastEta when the stored delivered date is
			// null or empty.
			String lastEta = OPSettingInfo.getLastDeliveredDate(mContext);
			String currentDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
			currentDate = currentDate.replaceAll(" ", "T");

			if (lastEta == null) {
				lastEta = currentDate;
			}
			else if (lastEta.equals("")) {
				lastEta = currentDate;
			}

			String url = Api.getApiUrl(mContext) + "/delivery/shipments/delivered/" + lastId + "/8";
			Log.d(TAG, "IKT-" + "sync_request_delivered url: " + url);

			// lastEta travels as a separate argument of executeGetHK rather than in the URL. The
			// URL carries only lastId and the fixed trailing path segment.
			result = HttpServices.getInstance(mContext).executeGetHK("Delivered Shipment Sync Request", url, token, lastEta, "1");
		}else if(params[0].toString().equals("getShipmentsItem")){

			String token = OPUserInfo.getToken(mContext);
			String shipmentId = params[1].toString();
			String url = Api.getApiUrl(mContext) + "/delivery/shipments/" + shipmentId;
			Log.d(TAG, "IKT-" + "getShipmentsItem url: " + url);

			result = HttpServices.getInstance(mContext).executeGet("Shipments Details Request", url, token, "");
		}else if(params[0].toString().equals("sync_request_item")){
			// params[1] is the list of shipments to refresh and params[2] the list of new
			// shipments. Both are lists of maps holding at least an "id" key, and
			// parseResponseData also reads "updateDt". Each list is processed in order with one
			// GET per shipment, and results are reported per shipment through mHandler.
			String token = OPUserInfo.getToken(mContext);

			List<HashMap<String, String>> outdateShipment = (List<HashMap<String, String>>) params[1];

			for (int o = 0; o < outdateShipment.size(); o++) {

				HashMap<String, String> shipments = outdateShipment.get(o);

				String shipmentId = shipments.get("id");

				// A shipment with pending local work in either the general queue or the POD queue
				// is not downloaded, so a server copy cannot overwrite data that has not been sent
				// yet. The listener hears about it as skipped.
				if (!OPQueueHandler.getInstance().isShipmentInQueue(mContext, shipmentId)
						&& !OPPodQueueHandler.getInstance().isShipmentInPodQueue(mContext, shipmentId)) {
					Log.d(TAG, "doInBackground: IKT-" + "sync_request_item update: shipmentId " + shipmentId + " is NOT in queue, syncing now...");

					String url2 = Api.getApiUrl(mContext) + "/delivery/shipments/" + shipmentId;
					Log.d(TAG, "IKT-" + "sync_request_item url: " + url2);
					result = HttpServices.getInstance(mContext).executeGet("Shipment Item Sync Request", url2, token, "3");
					Log.d(TAG, "IKT-" + "sync_request_item result: " + result);

					// A null result and the literal string "timeout" from HttpServices are both
					// reported as a timeout for this shipment. The loop then moves on to the next
					// shipment.
					if (result == null || result.equals("timeout")) {
						mHandler.sendMessage(Message.obtain(null, MSG_SYNC_TIME_OUT, shipments));
					} else {
						JSONObject obj = null;
						try {
							obj = new JSONObject(result);
							// A top-level "status" field marks an error payload. Only "403" and
							// "401" stop the loop. Any other status value drops the shipment
							// without storing it and without posting any message.
							if (obj.has("status")) {
								String status = obj.optString("status");
								if(status.equals("403") || status.equals("401")){
									mHandler.sendMessage(Message.obtain(null, MSG_SYNC_FORBIDDEN, status));
									// break leaves only the update loop. The insert loop below
									// still runs, so a second forbidden message can follow for the
									// new shipments.
									break;
								}
							} else {
								// A response with no "status" field is treated as shipment JSON
								// and stored locally, together with the map's updateDt.
								parseResponseData(result, shipments);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} else {
					Log.d(TAG, "doInBackground: IKT-" + "sync_request_item update: shipmentId " + shipmentId + " IS in queue, canceling sync for this shipment now...");
					mHandler.sendMessage(Message.obtain(null, MSG_SYNC_SHIPMENT_SKIPPED, shipments));
				}
			}

			// New shipments get the same queue check, timeout and error handling as the updated
			// ones, except for what happens on an authorization failure.
			List<HashMap<String, String>> insertShipment = (List<HashMap<String, String>>) params[2];

			for (int i = 0; i < insertShipment.size(); i++) {

				HashMap<String, String> shipments = insertShipment.get(i);

				String shipmentId = shipments.get("id");

				if (!OPQueueHandler.getInstance().isShipmentInQueue(mContext, shipmentId)
						&& !OPPodQueueHandler.getInstance().isShipmentInPodQueue(mContext, shipmentId)) {
					Log.d(TAG, "doInBackground: IKT-" + "sync_request_item insert: shipmentId " + shipmentId + " is NOT in queue, syncing now...");

					String url = Api.getApiUrl(mContext) + "/delivery/shipments/" + shipmentId;
					Log.d(TAG, "IKT-" + "sync_request_item url: " + url);
					result = HttpServices.getInstance(mContext).executeGet("Shipments Details Request", url, token, "3");
					Log.d(TAG, "IKT-" + "sync_request_item result: " + result);

					if (result == null || result.equals("timeout")) {
						mHandler.sendMessage(Message.obtain(null, MSG_SYNC_TIME_OUT, shipments));
					} else {
						JSONObject obj = null;
						try {
							obj = new JSONObject(result);
							if (obj.has("status")) {
								String status = obj.optString("status");
								if(status.equals("403") || status.equals("401")){
									mHandler.sendMessage(Message.obtain(null, MSG_SYNC_FORBIDDEN, status));
									// Here an authorization failure returns at once, so the
									// remaining new shipments are never requested. onPostExecute
									// still receives "mabuk".
									return "mabuk";
								}
							} else {
								parseResponseData(result, shipments);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} else {
					Log.d(TAG, "doInBackground: IKT-" + "sync_request_item insert: shipmentId " + shipmentId + " IS in queue, canceling sync for this shipment now...");
					mHandler.sendMessage(Message.obtain(null, MSG_SYNC_SHIPMENT_SKIPPED, shipments));
				}
			}

			// Overwrites the last per-shipment response. listener.result therefore always receives
			// "mabuk" for this command, and outcomes for individual shipments arrive only through
			// OPSyncRequestListener.
			result = "mabuk";
		}else if(params[0].toString().equals("expense_shipment_details")){

			String token = OPUserInfo.getToken(mContext);
			// Fetches a shipment record by the expense's id. The value in params[1] goes straight
			// into the /delivery/shipments/ path.
			String expenseId = params[1].toString();
			String url = Api.getApiUrl(mContext) + "/delivery/shipments/" + expenseId;
			Log.d(TAG, "IKT-" + "expense_shipment_details url: " + url);

			result = HttpServices.getInstance(mContext).executeGet("Expense Shipments Details Request", url, token, "3");
		}else if(params[0].toString().equals("language_update")){

			// Path order is langKey, lang, country, variant, all taken from params[1] to params[4]
			// unencoded.
			String token = OPUserInfo.getToken(mContext);
			String langKey = params[1].toString();
			String lang = params[2].toString();
			String country = params[3].toString();
			String variant = params[4].toString();

			String url = Api.getApiUrl(mContext) + "/delivery/user/lang/" + langKey + "/" + lang + "/" + country + "/" + variant;
			Log.d(TAG, "IKT-" + "language_update url: " + url);

			result = HttpServices.getInstance(mContext).executeGet("Language Update Request", url, token, "");
		}else if(params[0].toString().equals("req_label_list")){

			// Takes the same four arguments as language_update, but the path puts lang before
			// langKey. Swapping the order here changes which segment the service sees as which.
			String token = OPUserInfo.getToken(mContext);
			String langKey = params[1].toString();
			String lang = params[2].toString();
			String country = params[3].toString();
			String variant = params[4].toString();

			String url = Api.getApiUrl(mContext) + "/delivery/user/labels/" + lang + "/" + langKey + "/" + country + "/" + variant;
			Log.d(TAG, "IKT-" + "req_label_list url: " + url);

			result = HttpServices.getInstance(mContext).executeGet("Label List Request", url, token, "");
		}else if(params[0].toString().equals("get_lang_list")){

			// Sent with an empty token, so the language list can be fetched before login.
			String url = Api.getApiUrl(mContext) + "/delivery/user/languages";
			Log.d(TAG, "IKT-" + "get_lang_list url: " + url);

			result = HttpServices.getInstance(mContext).executeGet("Language List Request", url, "", "4");
		}else if(params[0].toString().equals("shipment_sensor_update")) {

			// The variable named operation holds getShipmentId and is used as the path segment.
			// The variable named shipmentStatus holds getOperation and goes into the body's
			// "operation" field.
			String token = OPUserInfo.getToken(mContext);
			OPSensorInfo sensorInfo = (OPSensorInfo) params[1];
			String operation = sensorInfo.getShipmentId();
			String shipmentStatus = sensorInfo.getOperation();
			String latitude = sensorInfo.getLatitude();
			String longitude = sensorInfo.getLongitude();
			String eventDate = sensorInfo.getEventDate();
			HashMap<String, String> sensorData = sensorInfo.getSensorData();

			// Each map entry becomes one {"key","value"} object in an "entry" array. The comma
			// test runs before iter.remove, so size still counts the current entry. With 3 entries
			// the sizes seen are 3, 2 and 1, giving commas after the first two only.
			Iterator<Map.Entry<String, String>> iter = sensorData.entrySet().iterator();
			String sensorsData = "\"entry\":[";
			while (iter.hasNext()) {
				Map.Entry<String, String> entry = iter.next();
				sensorsData = sensorsData + "{" +
										"\"key\":\"" + entry.getKey() + "\"," +
										"\"value\":\"" + entry.getValue() + "\"" +
										"}";

				// entries are removed as they are written, so the last one gets no trailing comma
				if (sensorData.size() != 1) {
					sensorsData = sensorsData + ",";
				}

				// The map returned by getSensorData is empty after this loop, so anything that
				// reads that same map afterwards finds no entries.
				iter.remove();
			}

			// Closes the array, giving for example "entry":[{"key":"t","value":"5"}]. That text is
			// then wrapped as the body's "sensor" object.
			sensorsData = sensorsData + "]";

			String url = Api.getApiUrl(mContext) + "/delivery/shipments/" + operation;
			Log.d(TAG, "IKT-" + "shipment_sensor_update url: " + url);
			String stringEntity = "{" +
										"\"operation\":\"" + shipmentStatus + "\"," +
										"\"eventDate\":\"" + eventDate + "\"," +
										"\"latitude\":\"" + latitude + "\"," +
										"\"longitude\":\"" + longitude + "\"," +
										"\"sensor\":{" + sensorsData + "}" +
									"}";
			Log.d(TAG, "IKT-" + "shipment_sensor_update stringEntity: " + stringEntity);

			result = HttpServices.getInstance(mContext).executePut("Shipment Sensor Update Request", url, stringEntity, token);
		}else if(params[0].toString().equals("sensor_data_upload")) {

			String token = OPUserInfo.getToken(mContext);
			// Builds the same sensor entry array as shipment_sensor_update and likewise empties
			// the sensor map. It posts to the tag's address path instead of a shipment, and has no
			// operation field.
			OPSensorInfo sensorInfo = (OPSensorInfo) params[1];
			String latitude = sensorInfo.getLatitude();
			String longitude = sensorInfo.getLongitude();
			String eventDate = sensorInfo.getEventDate();
			String tagAddress = sensorInfo.getTagAddress();

			HashMap<String, String> sensorData = sensorInfo.getSensorData();

			Iterator<Map.Entry<String, String>> iter = sensorData.entrySet().iterator();
			String sensorsData = "\"entry\":[";
			while (iter.hasNext()) {
				Map.Entry<String, String> entry = iter.next();
				sensorsData = sensorsData + "{" +
										"\"key\":\"" + entry.getKey() + "\"," +
										"\"value\":\"" + entry.getValue() + "\"" +
										"}";

				// entries are removed as they are written, so the last one gets no trailing comma
				if (sensorData.size() != 1) {
					sensorsData = sensorsData + ",";
				}

				iter.remove();
			}

			sensorsData = sensorsData + "]";

			String url = Api.getApiUrl(mContext) + "/delivery/tags/" + tagAddress;
			Log.d(TAG, "IKT-" + "sensor_data_upload url: " + url);
			String stringEntity = "{" +
										"\"eventDate\":\"" + eventDate + "\"," +
										"\"latitude\":\"" + latitude + "\"," +
										"\"longitude\":\"" + longitude + "\"," +
										"\"sensor\":{" + sensorsData + "}" +
									"}";
			Log.d(TAG, "IKT-" + "sensor_data_upload stringEntity: " + stringEntity);

			result = HttpServices.getInstance(mContext).executePost("Sensor Data Upload Request", url, stringEntity, true, token, "4");
		}else if(params[0].toString().equals("sensor_tag_assignment")) {

			// Expects params[1] to params[7] to be shipmentId, tagCD, eventDate, latitude,
			// longitude, profileSpec and profileDetail, all as strings. eventDate is sent exactly
			// as given.
			String token = OPUserInfo.getToken(mContext);
			String shipmentId = params[1].toString();
			String tagCD = params[2].toString();
			String eventDate = params[3].toString();
			String latitude = params[4].toString();
			String longitude = params[5].toString();
			String profileSpec = params[6].toString();
			String profileDetail = params[7].toString();

			String url = Api.getApiUrl(mContext) + "/delivery/shipments/" + shipmentId;
			Log.d(TAG, "IKT-" + "sensor_tag_assignment url: " + url);
			// The sensor block holds a single entry with key tagCd, in the same "entry" array
			// shape the sensor update branches produce.
			String sensor = "\"entry\":[{" +
									"\"key\":\"tagCd\"," +
									"\"value\":\"" + tagCD + "\"" +
								"}";
			sensor += "]";
			String profile = "\"profile\":\"" + profileSpec + "\"";
			// With profileSpec "Custom", profileDetail is wrapped in brackets as "detail". For
			// example "{..},{..}" becomes "profile":"Custom","detail":[{..},{..}]. Any other
			// profileSpec sends only "profile" and ignores profileDetail.
			String stringEntity = "{" +
										"\"operation\":\"tag\"," +
										"\"eventDate\":\"" + eventDate + "\"," +
										"\"latitude\":\"" + latitude + "\"," +
										"\"longitude\":\"" + longitude + "\"," +
										"\"sensor\":{" + sensor + "}," +

										(profileSpec.equals("Custom") ? profile + ",\"detail\":[" + profileDetail + "]" : profile) +
									"}";
			Log.d(TAG, "IKT-" + "sensor_tag_assignment stringEntity: " + stringEntity);

			result = HttpServices.getInstance(mContext).executePut("SensorTag Assignment Request", url, stringEntity, token);
		}else if(params[0].toString().equals("sensor_tag_registration")) {

			String token = OPUserInfo.getToken(mContext);
			String tagAddress = params[1].toString();

			String url = Api.getApiUrl(mContext) + "/delivery/tags";
			Log.d(TAG, "IKT-" + "sensor_tag_registration url: " + url);
			String stringEntity = "{" +
										"\"macAddress\":\"" + tagAddress + "\"" +
									"}";
			Log.d(TAG, "IKT-" + "sensor_tag_registration stringEntity: " + stringEntity);

			result = HttpServices.getInstance(mContext).executePost("SensorTag Registration Request", url, stringEntity, true, token, "4");
		} else if(params[0].toString().equals("updateShipment")){

			// Submits proof of delivery ("pod") for one shipment. eventDate is the device's
			// current time, not an argument: it is formatted yyyy-MM-dd HH:mm:ss, the space
			// becomes a T, and Utils.getCurrentUtcOffsetString is appended.
			String token = OPUserInfo.getToken(mContext);
			String shipmentId = params[1].toString();
			String shipmentNumber = params[2].toString();
			String eta = params[3].toString();
			String deliveredQty = params[4].toString();
			String reason = params[5].toString();
			String name = params[6].toString();
			String latitude = params[7].toString();
			String longitude = params[8].toString();

			String url = Api.getApiUrl(mContext) + "/delivery/shipments/" + shipmentId;
			Log.d(TAG, "IKT-" + "updateShipment url: " + url);
			String stringEntity = "{\"accessToken\":\"" + token + "\"," +
					"\"operation\":\"pod\"," +
					"\"deliveredQty\":\"" + deliveredQty + "\"," +
					"\"eventDate\":\"" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()).replaceAll(" ", "T") + Utils.getCurrentUtcOffsetString() + "\"," +
					"\"latitude\":\"" + latitude + "\"," +
					"\"longitude\":\"" + longitude + "\"," +
					"\"recipientName\":\"" + name + "\"," +
					"\"reasonCode\":\"" + reason + "\"," +
					"\"shipment\":{\"id\":\"" + shipmentId + "\", \"shipmentNumber\": " + "\"" + shipmentNumber + "\"" + "}}";
			Log.d(TAG, "IKT-" + "updateShipment stringEntity: " + stringEntity);

			result = HttpServices.getInstance(mContext).executePut("Submit Delivery Request", url, stringEntity, token);
		} else if (params[0].toString().equals("epod_2_submit_delivery")) {
			// SKU-level delivery sent to the receiving endpoint with operation "podsku". It adds
			// otpValue from params[9], and the receivingId doubles as the embedded shipment id.
			String token = OPUserInfo.getToken(mContext);
			String receivingId = params[1].toString();
			String shipmentNumber = params[2].toString();
			String eta = params[3].toString();
			String deliveredQty = params[4].toString();
			String reason = params[5].toString();
			String name = params[6].toString();
			String latitude = params[7].toString();
			String longitude = params[8].toString();
			String otpValue = params[9].toString();
			// A DRS fragment is used only when exactly 11 arguments arrive. With 10 arguments, or
			// any other count, it stays null and is left out.
			String jsonDrsShipments = params.length == 11 ? params[10].toString() : null;

			String url = Api.getApiUrl(mContext) + "/delivery/receiving/" + receivingId;
			Log.d(TAG, "IKT-" + "epod_2_submit_delivery url: " + url);
			String stringEntity = "{\"accessToken\":\"" + token + "\"," +
					"\"operation\":\"podsku\"," +
					"\"deliveredQty\":\"" + deliveredQty + "\"," +
					"\"eventDate\":\"" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()).replaceAll(" ", "T") + Utils.getCurrentUtcOffsetString() + "\"," +
					"\"latitude\":\"" + latitude + "\"," +
					"\"longitude\":\"" + longitude + "\"," +
					"\"recipientName\":\"" + name + "\"," +
					"\"reasonCode\":\"" + reason + "\"," +
					"\"otpValue\":\"" + otpValue + "\"," +
					"\"shipment\":{\"id\":\"" + receivingId + "\", \"shipmentNumber\": " + "\"" + shipmentNumber + "\"" + "}";

			// The fragment is spliced in before the final closing brace. It must therefore be one
			// or more JSON members such as "name":[...], with no outer braces.
			if (jsonDrsShipments != null) {
				stringEntity += ",";
				stringEntity += jsonDrsShipments;
			}

			stringEntity += "}";

			Log.d(TAG, "IKT-" + "epod_2_submit_delivery stringEntity: " + stringEntity);

			result = HttpServices.getInstance(mContext).executePutVersion3("SKU Submit Delivery Request", url, stringEntity, token);
		} else if (params[0].toString().equals("expense_create_new")) {
			String token = OPUserInfo.getToken(mContext);
			// params[1] is already the full JSON body, sent unchanged by PUT to
			// /delivery/expense/create.
			String jsonStringEntity = params[1].toString();
			String url = Api.getApiUrl(mContext) + "/delivery/expense/create";
			Log.d(TAG, "IKT-" + "expense_create_new url: " + url);
			String stringEntity = jsonStringEntity;
			Log.d(TAG, "IKT-" + "expense_create_new stringEntity: " + stringEntity);

			result = HttpServices.getInstance(mContext).executePutVersion3("Create New Expense Request", url, stringEntity, token);
		} else if (params[0].toString().equals("cash_advance")) {
			String token = OPUserInfo.getToken(mContext);
			// Works exactly like expense_create_new, but sends the caller's JSON to
			// /delivery/cash-advance-logs.
			String jsonStringEntity = params[1].toString();
			String url = Api.getApiUrl(mContext) + "/delivery/cash-advance-logs";
			Log.d(TAG, "IKT-" + "expense_create_new url: " + url);
			String stringEntity = jsonStringEntity;
			Log.d(TAG, "IKT-" + "expense_create_new stringEntity: " + stringEntity);

			result = HttpServices.getInstance(mContext).executePutVersion3("Create New Expense Request", url, stringEntity, token);
		} else if(params[0].toString().equals("submit_undeliverable")){

			String token = OPUserInfo.getToken(mContext);
			// Marks a single shipment undeliverable. The reason goes into pickupCountReasonCode,
			// pickedUpQty is fixed at "0" and pickupLoaderName is empty.
			String shipmentId = params[1].toString();
			String shipmentNumber = params[2].toString();
			String reason = params[3].toString();
			String latitude = params[4].toString();
			String longitude = params[5].toString();

			String url = Api.getApiUrl(mContext) + "/delivery/shipments/" + shipmentId;
			Log.d(TAG, "IKT-" + "submit_undeliverable url: " + url);
			String stringEntity = "{\"accessToken\":\"" + token + "\"," +
					"\"operation\":\"UNDLVR\"," +
					"\"pickedUpQty\":\"0\"," +
					"\"eventDate\":\"" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()).replaceAll(" ", "T") + Utils.getCurrentUtcOffsetString() + "\"," +
					"\"latitude\":\"" + latitude + "\"," +
					"\"longitude\":\"" + longitude + "\"," +
					"\"pickupLoaderName\":\"" + "" + "\"," +
					"\"pickupCountReasonCode\":\"" + reason + "\"," +
					"\"shipment\":{\"id\":\"" + shipmentId + "\", \"shipmentNumber\": " + "\"" + shipmentNumber + "\"" + "}}";
			Log.d(TAG, "IKT-" + "submit_undeliverable stringEntity: " + stringEntity);

			result = HttpServices.getInstance(mContext).executePut("Submit Undeliverable Request", url, stringEntity, token);
		} else if(params[0].toString().equals("submit_undeliverable_milkrun")){

			String token = OPUserInfo.getToken(mContext);
			// Marks a group of milk-run shipments undeliverable in one PUT to /multi. The ids come
			// from the shipments flagged as selected, and latitude and longitude are read from
			// params[4] and params[5].
			ShipmentInfoMilkRun milkRunInfo = (ShipmentInfoMilkRun) params[1];

			// The array has one slot per list position, and a selected shipment's id goes into its
			// own index. Arrays.toString then renders it as a JSON array: ids "12" and "15", both
			// selected, give [12, 15]. A non-numeric id throws NumberFormatException.
			int intId[] = new int[milkRunInfo.getMilkRunShipmentList().size()];
			for (int i = 0; i < milkRunInfo.getMilkRunShipmentList().size(); i++) {
				ShipmentInfo shipmentInfo = milkRunInfo.getMilkRunShipmentList().get(i);
				if (shipmentInfo.isSelected()) {
					String id = milkRunInfo.getMilkRunShipmentList().get(i).getId();
					intId[i] = Integer.parseInt(id);
				}
			}

			String url = Api.getApiUrl(mContext) + "/delivery/shipments/multi";
			Log.d(TAG, "IKT-" + "submit_undeliverable_milkrun url: " + url);
			String latitude = params[4].toString();
			String longitude = params[5].toString();

			String stringEntity = "{\"accessToken\":\"" + token + "\"," +
					"\"operation\":\"UNDLVR\"," +
					"\"pickedUpQty\":\"0\"," +
					"\"eventDate\":\"" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()).replaceAll(" ", "T") + Utils.getCurrentUtcOffsetString() + "\"," +
					"\"latitude\":\"" + latitude + "\"," +
					"\"longitude\":\"" + longitude + "\"," +
					"\"pickupLoaderName\":\"" + "" + "\"," +
					"\"pickupCountReasonCode\":\"" + "" + "\", " +
					"\"group\": " + Arrays.toString(intId) + "}";
			Log.d(TAG, "IKT-" + "submit_undeliverable_milkrun stringEntity: " + stringEntity);

			result = HttpServices.getInstance(mContext).executePutJson("Submit Milkrun Undeliverable Request", url, stringEntity, token);
		} else if(params[0].toString().equals("submit_undeliverable_queue")){

			// Replays a queued undeliverable event. params[6] is the event time recorded when it
			// was queued and is used without any space-to-T replacement, unlike the other queued
			// branches. params[7] is the queue row id.
			String token = OPUserInfo.getToken(mContext);
			String shipmentId = params[1].toString();
			String shipmentNumber = params[2].toString();
			String reason = params[3].toString();
			String latitude = params[4].toString();
			String longitude = params[5].toString();
			String eventDate = params[6].toString();
			String queueId = params[7].toString();

			String url = Api.getApiUrl(mContext) + "/delivery/shipments/" + shipmentId;
			Log.d(TAG, "IKT-" + "submit_undeliverable_queue url: " + url);
			// The queue row is marked "processing" before the request is sent. Nothing in this
			// branch changes that status after a failed response.
			OPDatabaseHandler.getInstance(mContext).updateQueueStatus(queueId, "processing");
			String stringEntity = "{\"accessToken\":\"" + token + "\"," +
					"\"operation\":\"UNDLVR\"," +
					"\"pickedUpQty\":\"0\"," +
					"\"eventDate\":\"" + eventDate + Utils.getCurrentUtcOffsetString() + "\"," +

					"\"latitude\":\"" + latitude + "\"," +
					"\"longitude\":\"" + longitude + "\"," +
					"\"pickupLoaderName\":\"" + "" + "\"," +
					"\"pickupCountReasonCode\":\"" + reason + "\"," +
					"\"shipment\":{\"id\":\"" + shipmentId + "\", \"shipmentNumber\": " + "\"" + shipmentNumber + "\"" + "}}";

			Log.d(TAG, "IKT-" + "submit_undeliverable_queue stringEntity: " + stringEntity);

			result = HttpServices.getInstance(mContext).executePut("Submit Undeliverable Q Request", url, stringEntity, token);
		} else if(params[0].toString().equals("pickupShipment")){

			// Submits a single-shipment pickup with the device's current time. The loader name
			// goes to pickupLoaderName and the reason to pickupCountReasonCode.
			String token = OPUserInfo.getToken(mContext);
			String shipmentId = params[1].toString();
			String shipmentNumber = params[2].toString();
			String eta = params[3].toString();
			String pickedUpQty = params[4].toString();
			String reason = params[5].toString();
			String name = params[6].toString();
			String latitude = params[7].toString();
			String longitude = params[8].toString();

			String url = Api.getApiUrl(mContext) + "/delivery/shipments/" + shipmentId;
			Log.d(TAG, "IKT-" + "pickupShipment url: " + url);
			String stringEntity = "{\"accessToken\":\"" + token + "\"," +
									"\"operation\":\"pickup\"," +
									"\"pickedUpQty\":\"" + pickedUpQty + "\"," +
									"\"eventDate\":\"" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()).replaceAll(" ", "T") + Utils.getCurrentUtcOffsetString() + "\"," +
									"\"latitude\":\"" + latitude + "\"," +
									"\"longitude\":\"" + longitude + "\"," +
									"\"pickupLoaderName\":\"" + name + "\"," +
									"\"pickupCountReasonCode\":\"" + reason + "\"," +
									"\"shipment\":{\"id\":\"" + shipmentId + "\", \"shipmentNumber\": " + "\"" + shipmentNumber + "\"" + "}}";
			Log.d(TAG, "IKT-" + "pickupShipment stringEntity: " + stringEntity);

			result = HttpServices.getInstance(mContext).executePut("Submit Pickup Request", url, stringEntity, token);
		} else if(params[0].toString().equals("epod_2_submit_pickup")){

			// SKU-level pickup on the receiving endpoint with operation "pickupsku" and otpValue.
			// The optional DRS fragment is read when exactly 11 arguments arrive.
			String token = OPUserInfo.getToken(mContext);
			String receivingId = params[1].toString();
			String shipmentNumber = params[2].toString();
			String eta = params[3].toString();
			String pickedUpQty = params[4].toString();
			String reason = params[5].toString();
			String name = params[6].toString();
			String latitude = params[7].toString();
			String longitude = params[8].toString();
			String otpValue = params[9].toString();
			String jsonDrsShipments = params.length == 11 ? params[10].toString() : null;

			String url = Api.getApiUrl(mContext) + "/delivery/receiving/" + receivingId;
			Log.d(TAG, "IKT-" + "epod_2_submit_pickup url: " + url);
			String stringEntity = "{\"accessToken\":\"" + token + "\"," +
					"\"operation\":\"pickupsku\"," +
					"\"pickedUpQty\":\"" + pickedUpQty + "\"," +
					"\"eventDate\":\"" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()).replaceAll(" ", "T") + Utils.getCurrentUtcOffsetString() + "\"," +
					"\"latitude\":\"" + latitude + "\"," +
					"\"longitude\":\"" + longitude + "\"," +
					"\"pickupLoaderName\":\"" + name + "\"," +
					"\"pickupCountReasonCode\":\"" + reason + "\"," +
					"\"otpValue\":\"" + otpValue + "\"," +
					"\"shipment\":{\"id\":\"" + receivingId + "\", \"shipmentNumber\": " + "\"" + shipmentNumber + "\"" + "}";

			if (jsonDrsShipments != null) {
				stringEntity += ",";
				stringEntity += jsonDrsShipments;
			}

			stringEntity += "}";

			Log.d(TAG, "IKT-" + "epod_2_submit_pickup stringEntity: " + stringEntity);

			result = HttpServices.getInstance(mContext).executePutVersion3("SKU Submit Pickup Request", url, stringEntity, token);
		} else if(params[0].toString().equals("pickup_milkrun_shipment")){

			// Milk-run pickup for the selected shipments. It builds the group array with the same
			// index-per-slot rule as submit_undeliverable_milkrun, and eventDate is the current
			// device time.
			String token = OPUserInfo.getToken(mContext);
			ShipmentInfoMilkRun milkRunInfo = (ShipmentInfoMilkRun) params[1];

			int intId[] = new int[milkRunInfo.getMilkRunShipmentList().size()];
			for (int i = 0; i < milkRunInfo.getMilkRunShipmentList().size(); i++) {
				ShipmentInfo shipmentInfo = milkRunInfo.getMilkRunShipmentList().get(i);
				if (shipmentInfo.isSelected()) {
					String id = milkRunInfo.getMilkRunShipmentList().get(i).getId();
					intId[i] = Integer.parseInt(id);
				}
			}

			String url = Api.getApiUrl(mContext) + "/delivery/shipments/multi";
			Log.d(TAG, "IKT-" + "pickup_milkrun_shipment url: " + url);
			String shipmentNumber = params[2].toString();
			String eta = params[3].toString();

			String pickedUpQty = params[4].toString();
			eta = eta.replaceAll(" ", "T");

			String reason = params[5].toString();
			String name = params[6].toString();
			String latitude = params[7].toString();
			String longitude = params[8].toString();

			String stringEntity = "{\"accessToken\":\"" + token + "\"," +
					"\"operation\":\"pickup\"," +
					"\"pickedUpQty\":\"" + pickedUpQty + "\"," +
					"\"eventDate\":\"" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()).replaceAll(" ", "T") + Utils.getCurrentUtcOffsetString() + "\"," +
					"\"latitude\":\"" + latitude + "\"," +
					"\"longitude\":\"" + longitude + "\"," +
					"\"pickupLoaderName\":\"" + name + "\"," +
					"\"pickupCountReasonCode\":\"" + reason + "\", " +
					"\"group\": " + Arrays.toString(intId) + "}";
			Log.d(TAG, "IKT-" + "pickup_milkrun_shipment stringEntity: " + stringEntity);

			result = HttpServices.getInstance(mContext).executePutJson("Submit Milkrun Pickup Request", url, stringEntity, token);
		} else if(params[0].toString().equals("pickup_milkrun_shipment_queue")){

			// params[1] is the group already rendered as JSON array text, for example "[12, 15]".
			// It is inserted unquoted, so it must be valid JSON. params[2] is skipped, and the
			// queued time in params[3] gets its space replaced by T before the offset is appended.
			String token = OPUserInfo.getToken(mContext);
			String group = params[1].toString();

			String eta = params[3].toString();

			String pickedUpQty = params[4].toString();
			eta = eta.replaceAll(" ", "T");

			String reason = params[5].toString();
			String name = params[6].toString();
			String latitude = params[7].toString();
			String longitude = params[8].toString();
			String queueId = params[9].toString();

			String url = Api.getApiUrl(mContext) + "/delivery/shipments/multi";
			Log.d(TAG, "IKT-" + "pickup_milkrun_shipment_queue url: " + url);
			OPDatabaseHandler.getInstance(mContext).updateQueueStatus(queueId, "processing");
			String stringEntity = "{\"accessToken\":\"" + token + "\"," +
					"\"operation\":\"pickup\"," +
					"\"pickedUpQty\":\"" + pickedUpQty + "\"," +
					"\"eventDate\":\"" + eta + Utils.getCurrentUtcOffsetString() + "\"," +

					"\"latitude\":\"" + latitude + "\"," +
					"\"longitude\":\"" + longitude + "\"," +

					"\"pickupLoaderName\":\"" + name + "\"," +
					"\"pickupCountReasonCode\":\"" + reason + "\", " +
					"\"group\": " + group + "}";
			Log.d(TAG, "IKT-" + "pickup_milkrun_shipment_queue stringEntity: " + stringEntity);

			result = HttpServices.getInstance(mContext).executePutJson("Submit Milkrun Pickup Q Request", url, stringEntity, token);
		} else if(params[0].toString().equals("deliver_milkrun_shipment")){

			// Milk-run delivery ("pod") for the selected shipments, built the same way as
			// pickup_milkrun_shipment but with deliveredQty, recipientName and reasonCode fields.
			String token = OPUserInfo.getToken(mContext);

			ShipmentInfoMilkRun milkRunInfo = (ShipmentInfoMilkRun) params[1];

			int intId[] = new int[milkRunInfo.getMilkRunShipmentList().size()];
			for (int i = 0; i < milkRunInfo.getMilkRunShipmentList().size(); i++) {
				ShipmentInfo shipmentInfo = milkRunInfo.getMilkRunShipmentList().get(i);
				if (shipmentInfo.isSelected()) {
					String id = milkRunInfo.getMilkRunShipmentList().get(i).getId();
					intId[i] = Integer.parseInt(id);
				}
			}

			String url = Api.getApiUrl(mContext) + "/delivery/shipments/multi";
			Log.d(TAG, "IKT-" + "deliver_milkrun_shipment url: " + url);
			String shipmentNumber = params[2].toString();
			String eta = params[3].toString();

			String deliveredQty = params[4].toString();
			eta = eta.replaceAll(" ", "T");

			String reason = params[5].toString();
			String name = params[6].toString();
			String latitude = params[7].toString();
			String longitude = params[8].toString();

			String stringEntity = "{\"accessToken\":\"" + token + "\"," +
					"\"operation\":\"pod\"," +
					"\"deliveredQty\":\"" + deliveredQty + "\"," +
					"\"eventDate\":\"" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()).replaceAll(" ", "T") + Utils.getCurrentUtcOffsetString() + "\"," +
					"\"latitude\":\"" + latitude + "\"," +
					"\"longitude\":\"" + longitude + "\"," +
					"\"recipientName\":\"" + name + "\"," +
					"\"reasonCode\":\"" + reason + "\", " +
					"\"group\": " + Arrays.toString(intId) + "}";
			Log.d(TAG, "IKT-" + "deliver_milkrun_shipment stringEntity: " + stringEntity);

			result = HttpServices.getInstance(mContext).executePutJson("Submit Milkrun Delivery Request", url, stringEntity, token);
		} else if(params[0].toString().equals("deliver_milkrun_shipment_queue")){

			// Queued milk-run delivery. The group comes as ready JSON array text in params[1], the
			// recorded time in params[3], and the queue row id in params[9].
			String token = OPUserInfo.getToken(mContext);

			String group = params[1].toString();

			String eta = params[3].toString();

			String deliveredQty = params[4].toString();
			eta = eta.replaceAll(" ", "T");

			String reason = params[5].toString();
			String name = params[6].toString();
			String latitude = params[7].toString();
			String longitude = params[8].toString();
			String queueId = params[9].toString();

			String url = Api.getApiUrl(mContext) + "/delivery/shipments/multi";
			Log.d(TAG, "IKT-" + "deliver_milkrun_shipment_queue url: " + url);
			OPDatabaseHandler.getInstance(mContext).updateQueueStatus(queueId, "processing");
			String stringEntity = "{\"accessToken\":\"" + token + "\"," +
					"\"operation\":\"pod\"," +
					"\"deliveredQty\":\"" + deliveredQty + "\"," +
					"\"eventDate\":\"" + eta + Utils.getCurrentUtcOffsetString() + "\"," +
					"\"latitude\":\"" + latitude + "\"," +
					"\"longitude\":\"" + longitude + "\"," +

					"\"recipientName\":\"" + name + "\"," +
					"\"reasonCode\":\"" + reason + "\", " +
					"\"group\": " + group + "}";
			Log.d(TAG, "IKT-" + "deliver_milkrun_shipment_queue stringEntity: " + stringEntity);

			result = HttpServices.getInstance(mContext).executePutJson("Submit Milkrun Delivery Q Request", url, stringEntity, token);
		} else if(params[0].toString().equals("update_delivery_shipment_queue")) {

			// Replays a queued single-shipment delivery. params[3] holds the time recorded when it
			// was queued: "yyyy-MM-dd HH:mm:ss" becomes "yyyy-MM-ddTHH:mm:ss" and then gets the
			// current offset string.
			String token = OPUserInfo.getToken(mContext);
			String shipmentId = params[1].toString();
			String shipmentNumber = params[2].toString();
			String eta = params[3].toString();
			String deliveredQty = params[4].toString();
			String reason = params[5].toString();
			String name = params[6].toString();
			String latitude = params[7].toString();
			String longitude = params[8].toString();
			String queueId = params[9].toString();

			eta = eta.replaceAll(" ", "T");

			String url = Api.getApiUrl(mContext) + "/delivery/shipments/" + shipmentId;
			Log.d(TAG, "IKT-" + "update_delivery_shipment_queue url: " + url);
			OPDatabaseHandler.getInstance(mContext).updateQueueStatus(queueId, "processing");
			String stringEntity = "{\"accessToken\":\"" + token + "\"," +
					"\"operation\":\"pod\"," +
					"\"deliveredQty\":\"" + deliveredQty + "\"," +
					"\"eventDate\":\"" + eta + Utils.getCurrentUtcOffsetString() + "\"," +
					"\"latitude\":\"" + latitude + "\"," +
					"\"longitude\":\"" + longitude + "\"," +
					"\"recipientName\":\"" + name + "\"," +
					"\"reasonCode\":\"" + reason + "\"," +
					"\"shipment\":{\"id\":\"" + shipmentId + "\", \"shipmentNumber\": " + "\"" + shipmentNumber + "\"" + "}}";
			Log.d(TAG, "IKT-" + "update_delivery_shipment_queue stringEntity: " + stringEntity);

			result = HttpServices.getInstance(mContext).executePut("Submit Delivery Q Request" , url , stringEntity, token);
		} else if (params[0].toString().equals("epod_2_submit_delivery_queue")) {
			// Queued SKU delivery. queueId sits at params[9] and otpValue at params[10], so the
			// optional DRS fragment needs exactly 12 arguments, one more than the non-queued form.
			String token = OPUserInfo.getToken(mContext);
			String receivingId = params[1].toString();
			String shipmentNumber = params[2].toString();
			String eta = params[3].toString();
			String deliveredQty = params[4].toString();
			String reason = params[5].toString();
			String name = params[6].toString();
			String latitude = params[7].toString();
			String longitude = params[8].toString();
			String queueId = params[9].toString();
			String otpValue = params[10].toString();
			String jsonDrsShipments = params.length == 12 ? params[11].toString() : null;

			eta = eta.replaceAll(" ", "T");

			String url = Api.getApiUrl(mContext) + "/delivery/receiving/" + receivingId;
			Log.d(TAG, "IKT-" + "epod_2_submit_delivery_queue url: " + url);
			OPDatabaseHandler.getInstance(mContext).updateQueueStatus(queueId, "processing");
			String stringEntity = "{\"accessToken\":\"" + token + "\"," +
					"\"operation\":\"podsku\"," +
					"\"deliveredQty\":\"" + deliveredQty + "\"," +
					"\"eventDate\":\"" + eta + Utils.getCurrentUtcOffsetString() + "\"," +
					"\"latitude\":\"" + latitude + "\"," +
					"\"longitude\":\"" + longitude + "\"," +
					"\"recipientName\":\"" + name + "\"," +
					"\"reasonCode\":\"" + reason + "\"," +
					"\"otpValue\":\"" + otpValue + "\"," +
					"\"shipment\":{\"id\":\"" + receivingId + "\", \"shipmentNumber\": " + "\"" + shipmentNumber + "\"" + "}";

			if (jsonDrsShipments != null) {
				stringEntity += ",";
				stringEntity += jsonDrsShipments;
			}

			stringEntity += "}";

			Log.d(TAG, "IKT-" + "epod_2_submit_delivery_queue stringEntity: " + stringEntity);

			result = HttpServices.getInstance(mContext).executePutVersion3("SKU Submit Delivery Q Request" , url , stringEntity, token);
		} else if(params[0].toString().equals("update_pickup_shipment_queue")){

			// Queued single-shipment pickup. It takes the same ten-argument layout as
			// update_delivery_shipment_queue, with pickup quantity and loader name in place of
			// delivery fields.
			String token = OPUserInfo.getToken(mContext);
			String shipmentId = params[1].toString();
			String shipmentNumber = params[2].toString();

			String eta = params[3].toString();
			String pickupQty = params[4].toString();
			String reason = params[5].toString();
			String name = params[6].toString();
			String latitude = params[7].toString();
			String longitude = params[8].toString();
			String queueId = params[9].toString();

			eta = eta.replaceAll(" ", "T");

			String url = Api.getApiUrl(mContext) + "/delivery/shipments/" + shipmentId;
			Log.d(TAG, "IKT-" + "update_pickup_shipment_queue url: " + url);
			OPDatabaseHandler.getInstance(mContext).updateQueueStatus(queueId, "processing");
			String stringEntity = "{\"accessToken\":\"" + token + "\"," +
					"\"operation\":\"pickup\"," +
					"\"pickedUpQty\":\"" + pickupQty + "\"," +
					"\"eventDate\":\"" + eta + Utils.getCurrentUtcOffsetString() + "\"," +
					"\"latitude\":\"" + latitude + "\"," +
					"\"longitude\":\"" + longitude + "\"," +
					"\"pickupLoaderName\":\"" + name + "\"," +
					"\"pickupCountReasonCode\":\"" + reason + "\"," +
					"\"shipment\":{\"id\":\"" + shipmentId + "\", \"shipmentNumber\": " + "\"" + shipmentNumber + "\"" + "}}";
			Log.d(TAG, "IKT-" + "update_pickup_shipment_queue stringEntity: " + stringEntity);

			result = HttpServices.getInstance(mContext).executePut("Submit Pickup Q Request" , url , stringEntity, token);
		} else if(params[0].toString().equals("epod_2_submit_pickup_queue")){

			// Queued SKU pickup, using the same twelve-argument rule for the optional DRS fragment
			// as epod_2_submit_delivery_queue.
			String token = OPUserInfo.getToken(mContext);
			String receivingId = params[1].toString();
			String shipmentNumber = params[2].toString();

			String eta = params[3].toString();
			String pickupQty = params[4].toString();
			String reason = params[5].toString();
			String name = params[6].toString();
			String latitude = params[7].toString();
			String longitude = params[8].toString();
			String queueId = params[9].toString();
			String otpValue = params[10].toString();
			String jsonDrsShipments = params.length == 12 ? params[11].toString() : null;

			eta = eta.replaceAll(" ", "T");

			String url = Api.getApiUrl(mContext) + "/delivery/receiving/" + receivingId;
			Log.d(TAG, "IKT-" + "epod_2_submit_pickup_queue url: " + url);
			OPDatabaseHandler.getInstance(mContext).updateQueueStatus(queueId, "processing");
			String stringEntity = "{\"accessToken\":\"" + token + "\"," +
					"\"operation\":\"pickupsku\"," +
					"\"pickedUpQty\":\"" + pickupQty + "\"," +
					"\"eventDate\":\"" + eta + Utils.getCurrentUtcOffsetString() + "\"," +
					"\"latitude\":\"" + latitude + "\"," +
					"\"longitude\":\"" + longitude + "\"," +
					"\"pickupLoaderName\":\"" + name + "\"," +
					"\"pickupCountReasonCode\":\"" + reason + "\"," +
					"\"otpValue\":\"" + otpValue + "\"," +
					"\"shipment\":{\"id\":\"" + receivingId + "\", \"shipmentNumber\": " + "\"" + shipmentNumber + "\"" + "}";

			if (jsonDrsShipments != null) {
				stringEntity += ",";
				stringEntity += jsonDrsShipments;
			}

			stringEntity += "}";

			Log.d(TAG, "IKT-" + "epod_2_submit_pickup_queue stringEntity: " + stringEntity);

			result = HttpServices.getInstance(mContext).executePutVersion3("SKU Submit Pickup Q Request" , url , stringEntity, token);
		} else if(params[0].toString().equals("retrievePassword")){

			// The request is sent only when params[3] is the string "true". Any other value leaves
			// result null, which is what the listener then receives.
			String token = OPUserInfo.getToken(mContext);
			String url = Api.getApiUrl(mContext) + "/delivery/user/retrievePassword";
			Log.d(TAG, "IKT-" + "retrievePassword url: " + url);

			String email = params[1].toString();
			String phone = params[2].toString();
			if("true".equals(params[3].toString())){
				isPassword = true;
				String stringEntity = "{" +
										"\"accessToken\":\"" + token + "\"," +
										"\"emailAddress\":\"" + email + "\"," +
										"\"phoneNumber\":\"" + phone + "\"" +
									"}";
				Log.d(TAG, "IKT-" + "retrievePassword stringEntity: " + stringEntity);

				result = HttpServices.getInstance(mContext).executePost("Retrieve Password Request" , url , stringEntity, false, token, "");
			}
		} else if(params[0].toString().equals("changePassword")){

			// Argument order is new password in params[1], then old password in params[2], the
			// reverse of the order the body lists them. The request is sent only when params[3] is
			// "true".
			String token = OPUserInfo.getToken(mContext);
			String url = Api.getApiUrl(mContext) + "/delivery/user/changePassword";
			Log.d(TAG, "IKT-" + "changePassword url: " + url);

			String newPassword = params[1].toString();
			String oldPassword = params[2].toString();
			if("true".equals(params[3].toString())){
				isPassword = true;
				String stringEntity = "{" +
										"\"accessToken\":\"" + token + "\"," +
										"\"oldPassword\":\"" + oldPassword + "\"," +
										"\"newPassword\":\"" + newPassword + "\"" +
									"}";
				// the request body carries both passwords, so it is not logged
				Log.d(TAG, "IKT-" + "changePassword stringEntity built");

				result = HttpServices.getInstance(mContext).executePost("Change Password Request" , url , stringEntity, false, token, "");
			}
		} else if(params[0].toString().equals("back")){

			// Logs out on the TMS base URL. The token itself is posted as the body and is also
			// passed as the authorization argument.
			String token = OPUserInfo.getToken(mContext);
			String url = Api.getTmsApiBaseUrl(mContext)+"/token/logoutMobile";
			Log.d(TAG, "IKT-" + "back url: " + url);
			Date date = new Date();
			SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
			String dateString = sdf1.format(date);

			result = HttpServices.getInstance(mContext).executePost("Exit Request" , url , token, false, token, "5");
		} else if(params[0].toString().equals("uploadFileRequest")){

			// Reports 0 from the background thread before the upload starts. Later progress values
			// come through the UploadfileRequest callback.
			if (imageUploadListener != null) {
				imageUploadListener.imageUploadIsProgressing(0);
			}

			String token = OPUserInfo.getToken(mContext);
			String shipmentId = params[1].toString();
			String filePath = params[2].toString();
			String comment = params[3].toString();

			File file = new File(filePath);
			Log.d(TAG, "IKT-" + "uploadFileRequest filePath: " + filePath);
			Log.d(TAG, "IKT-" + "uploadFileRequest file: " + file.getAbsolutePath());
			String url = Api.getApiUrl(mContext) + "/delivery/shipments/" + shipmentId + "/upload/";
			Log.d(TAG, "IKT-" + "uploadFileRequest url: " + url);

			// The progress callback forwards each value to imageUploadListener and checks for null
			// at every call, so clearing the listener mid-upload does not fail.
			UploadfileRequest manager = UploadfileRequest.getInstance(mContext);
			manager.setUploadFileListener(new UploadfileRequest.UploadFileRequestListener() {
				@Override
				public void onUpdateProgress(int progress) {
					if (imageUploadListener != null) {
						imageUploadListener.imageUploadIsProgressing(progress);
					}
				}
			});
			// The uploader's return value becomes the task result that MainTaskListener receives.
			result = manager.uploadString(url, file, token, comment);
		} else if (params[0].toString().equals("sku_photo_upload")) {
			if (imageUploadListener != null) {
				imageUploadListener.imageUploadIsProgressing(0);
			}

			String token = OPUserInfo.getToken(mContext);
			// Uploads a SKU photo under /receiving/{drsNum}/{dnNum}/upload/. The path segments
			// come unencoded from params[1] and params[2].
			String drsNum = params[1].toString();
			String dnNum = params[2].toString();
			String filePath = params[3].toString();
			String comment = params[4].toString();

			String url = Api.getApiUrl(mContext) + "/delivery/receiving/" + drsNum + "/" + dnNum + "/upload/";
			Log.d(TAG, "IKT-" + "sku_photo_upload url: " + url);
			File file = new File(filePath);
			Log.d(TAG, "IKT-" + "sku_photo_upload filePath: " + filePath);
			Log.d(TAG, "IKT-" + "sku_photo_upload file: " + file.getAbsolutePath());

			UploadfileRequest manager = UploadfileRequest.getInstance(mContext);
			manager.setUploadFileListener(new UploadfileRequest.UploadFileRequestListener() {
				@Override
				public void onUpdateProgress(int progress) {
					if (imageUploadListener != null) {
						imageUploadListener.imageUploadIsProgressing(progress);
					}
				}
			});

			result = manager.uploadString(url, file, token, comment);
		} else if (params[0].toString().equals("expense_photo_upload")) {
			if (imageUploadListener != null) {
				imageUploadListener.imageUploadIsProgressing(0);
			}

			String token = OPUserInfo.getToken(mContext);
			// imageName is appended to the upload path. expenseLogIds in params[4] is attached to
			// the uploader before the upload.
			String imageName = params[1].toString();
			String filePath = params[2].toString();
			String comment = params[3].toString();
			String expenseLogIds = params[4].toString();

			String url = Api.getApiUrl(mContext) + "/delivery/expense/upload/" + imageName;
			Log.d(TAG, "IKT-" + "expense_photo_upload url: " + url);
			File file = new File(filePath);
			Log.d(TAG, "IKT-" + "expense_photo_upload filePath: " + filePath);
			Log.d(TAG, "IKT-" + "expense_photo_upload file: " + file.getAbsolutePath());

			UploadfileRequest manager = UploadfileRequest.getInstance(mContext);
			manager.setUploadFileListener(new UploadfileRequest.UploadFileRequestListener() {
				@Override
				public void onUpdateProgress(int progress) {
					if (imageUploadListener != null) {
						imageUploadListener.imageUploadIsProgressing(progress);
					}
				}
			});

			// Must run before uploadString so the ids are attached to this upload rather than to a
			// later one.
			manager.setExpenseLogIds(expenseLogIds);
			result = manager.uploadString(url, file, token, comment);
		} else if (params[0].toString().equals("driver_upload_profile")) {
			if (imageUploadListener != null) {
				imageUploadListener.imageUploadIsProgressing(0);
			}

			String token = OPUserInfo.getToken(mContext);

			// Uploads a profile picture from the path in params[1] with an empty comment. There is
			// no id in the URL, so the token alone identifies the driver.
			String url = Api.getApiUrl(mContext) + "/delivery/driver/upload/";
			Log.d(TAG, "IKT-" + "driver_upload_profile url: " + url);
			File file = new File(params[1].toString());
			Log.d(TAG, "IKT-" + "driver_upload_profile file: " + file.getAbsolutePath());

			UploadfileRequest manager = UploadfileRequest.getInstance(mContext);
			manager.setUploadFileListener(new UploadfileRequest.UploadFileRequestListener() {
				@Override
				public void onUpdateProgress(int progress) {
					if (imageUploadListener != null) {
						imageUploadListener.imageUploadIsProgressing(progress);
					}
				}
			});

			result = manager.uploadString(url, file, token, "");
		} else if(params[0].toString().equals("picture_upload_milkrun_shipment")){

			if (imageUploadListener != null) {
				imageUploadListener.imageUploadIsProgressing(0);
			}

			String token = OPUserInfo.getToken(mContext);

			ShipmentInfoMilkRun milkRunInfo = (ShipmentInfoMilkRun) params[1];

			// Builds a query string of selected ids joined by &. With ids 4, 7 and 9 all selected
			// it becomes id=4&id=7&id=9, which is appended after "upload?".
			String group = "";
			for (int i = 0; i < milkRunInfo.getMilkRunShipmentList().size(); i++) {
				ShipmentInfo shipmentInfo = milkRunInfo.getMilkRunShipmentList().get(i);
				if (shipmentInfo.isSelected()) {
					group += "id=" + milkRunInfo.getMilkRunShipmentList().get(i).getId();
					if (i != (milkRunInfo.getMilkRunShipmentList().size() - 1)) {
						group += "&";
					}
				}
			}

			String url = Api.getApiUrl(mContext) + "/delivery/shipments/multi/upload?" + group;
			Log.d(TAG, "IKT-" + "picture_upload_milkrun_shipment url: " + url);

			File file = new File(params[2].toString());
			String comment = params[3].toString();
			Log.d(TAG, "IKT-" + "picture_upload_milkrun_shipment file: " + file.getAbsolutePath());

			UploadfileRequest manager = UploadfileRequest.getInstance(mContext);
			manager.setUploadFileListener(new UploadfileRequest.UploadFileRequestListener() {
				@Override
				public void onUpdateProgress(int progress) {
					if (imageUploadListener != null) {
						imageUploadListener.imageUploadIsProgressing(progress);
					}
				}
			});

			result = manager.uploadString(url, file, token, comment);
		} else if(params[0].toString().equals("undo_pod_upload_milkrun")){

			if (imageUploadListener != null) {
				imageUploadListener.imageUploadIsProgressing(0);
			}

			String token = OPUserInfo.getToken(mContext);

			// The full target URL comes from the caller in params[1]. Only the token, file and
			// comment are added here.
			String url = params[1].toString();
			Log.d(TAG, "IKT-" + "undo_pod_upload_milkrun url: " + url);

			File file = new File(params[2].toString());
			String comment = params[3].toString();
			Log.d(TAG, "IKT-" + "undo_pod_upload_milkrun file: " + file.getAbsolutePath());

			UploadfileRequest manager = UploadfileRequest.getInstance(mContext);
			manager.setUploadFileListener(new UploadfileRequest.UploadFileRequestListener() {
				@Override
				public void onUpdateProgress(int progress) {
					if (imageUploadListener != null) {
						imageUploadListener.imageUploadIsProgressing(progress);
					}
				}
			});

			result = manager.uploadString(url, file, token, comment);
		} else if(params[0].toString().equals("picture_upload_milkrun_shipment_queue")) {

			if (imageUploadListener != null) {
				imageUploadListener.imageUploadIsProgressing(0);
			}

			String token = OPUserInfo.getToken(mContext);
			// params[1] is the ready query string, for example id=4&id=7, in the same form
			// picture_upload_milkrun_shipment builds. The queue row is set to processing before
			// the upload.
			String group = params[1].toString();

			String url = Api.getApiUrl(mContext) + "/delivery/shipments/multi/upload?" + group;
			Log.d(TAG, "IKT-" + "picture_upload_milkrun_shipment_queue url: " + url);

			File file = new File(params[2].toString());
			String comment = params[3].toString();
			String queueId = params[4].toString();
			OPDatabaseHandler.getInstance(mContext).updateQueueStatus(queueId, "processing");

			Log.d(TAG, "IKT-" + "picture_upload_milkrun_shipment_queue file: " + file.getAbsolutePath());

			UploadfileRequest manager = UploadfileRequest.getInstance(mContext);
			manager.setUploadFileListener(new UploadfileRequest.UploadFileRequestListener() {
				@Override
				public void onUpdateProgress(int progress) {
					if (imageUploadListener != null) {
						imageUploadListener.imageUploadIsProgressing(progress);
					}
				}
			});

			result = manager.uploadString(url, file, token, comment);
		}else if(params[0].toString().equals("podQueueProcessingMilkrun")) {

			if (imageUploadListener != null) {
				imageUploadListener.imageUploadIsProgressing(0);
			}

			String token = OPUserInfo.getToken(mContext);
			// The URL stored with the queued item is used as is. The item's status is changed to
			// processing and persisted through update before the file is sent.
			OPePodQueueInfo queueInfo = (OPePodQueueInfo) params[1];
			String url = queueInfo.getUrl();
			Log.d(TAG, "IKT-" + "podQueueProcessingMilkrun url: " + url);
			File file = new File(queueInfo.getPath());
			String comment = queueInfo.getShipmentStatus();
			queueInfo.setQueueStatus("processing");
			queueInfo.update(mContext);
			Log.d(TAG, "IKT-" + "podQueueProcessingMilkrun file: " + file.getAbsolutePath());

			UploadfileRequest manager = UploadfileRequest.getInstance(mContext);
			manager.setUploadFileListener(new UploadfileRequest.UploadFileRequestListener() {
				@Override
				public void onUpdateProgress(int progress) {
					if (imageUploadListener != null) {
						imageUploadListener.imageUploadIsProgressing(progress);
					}
				}
			});

			result = manager.uploadString(url, file, token, comment);
		}else if(params[0].toString().equals("upload_file_request_queue")){

			if (imageUploadListener != null) {
				imageUploadListener.imageUploadIsProgressing(0);
			}

			String token = OPUserInfo.getToken(mContext);
			// Queued single-shipment photo upload to the same path as uploadFileRequest. The queue
			// row id is read from params[4].
			String shipmentId = params[1].toString();

			String url = Api.getApiUrl(mContext) + "/delivery/shipments/" + shipmentId + "/upload/";
			Log.d(TAG, "IKT-" + "upload_file_request_queue url: " + url);

			File file = new File(params[2].toString());
			String comment = params[3].toString();
			String queueId = params[4].toString();
			OPDatabaseHandler.getInstance(mContext).updateQueueStatus(queueId, "processing");

			Log.d(TAG, "IKT-" + "upload_file_request_queue file: " + file.getAbsolutePath());

			UploadfileRequest manager = UploadfileRequest.getInstance(mContext);
			manager.setUploadFileListener(new UploadfileRequest.UploadFileRequestListener() {
				@Override
				public void onUpdateProgress(int progress) {
					if (imageUploadListener != null) {
						imageUploadListener.imageUploadIsProgressing(progress);
					}
				}
			});

			result = manager.uploadString(url, file, token, comment);
		}else if(params[0].toString().equals("podQueueProcessing")) {

			if (imageUploadListener != null) {
				imageUploadListener.imageUploadIsProgressing(0);
			}

			String token = OPUserInfo.getToken(mContext);
			// Builds the URL from the queued item's shipment id. It uses the five-argument
			// uploadString, adding the item's stored comment next to its shipment status.
			OPePodQueueInfo queueInfo = (OPePodQueueInfo) params[1];
			String shipmentId = queueInfo.getShipmentId();
			String url = Api.getApiUrl(mContext) + "/delivery/shipments/" + shipmentId + "/upload/";
			Log.d(TAG, "IKT-" + "podQueueProcessing url: " + url);
			File file = new File(queueInfo.getPath());
			String comment = queueInfo.getShipmentStatus();
			queueInfo.setQueueStatus("processing");
			queueInfo.update(mContext);
			Log.d(TAG, "IKT-" + "podQueueProcessing file: " + file.getAbsolutePath());

			UploadfileRequest manager = UploadfileRequest.getInstance(mContext);
			manager.setUploadFileListener(new UploadfileRequest.UploadFileRequestListener() {
				@Override
				public void onUpdateProgress(int progress) {
					if (imageUploadListener != null) {
						imageUploadListener.imageUploadIsProgressing(progress);
					}
				}
			});

			result = manager.uploadString(url, file, token, comment, queueInfo.getComment());
		}else if(params[0].toString().equals("deletePicRequest")){

			String token = OPUserInfo.getToken(mContext);
			// Deletes one picture of one shipment by shipment id and file id in the path.
			String shipmentId = params[1].toString();
			String fileId = params[2].toString();

			String url = Api.getApiUrl(mContext) + "/delivery/shipments/" + shipmentId + "/pic/" + fileId;
			Log.d(TAG, "IKT-" + "deletePicRequest url: " + url);
			Log.d(TAG, "IKT-" + "deletePicRequest fileId, shipmentId: " + fileId + ", " + shipmentId);
			result = HttpServices.getInstance(mContext).executeDelete(url, "", token);
		} else if(params[0].toString().equals("expense_delete_photo")){

			String token = OPUserInfo.getToken(mContext);
			// Deletes an expense picture identified only by the image name in the path.
			String imageName = params[1].toString();

			String url = Api.getApiUrl(mContext) + "/delivery/expense/pic/del/" + imageName;
			Log.d(TAG, "IKT-" + "expense_delete_photo url: " + url);
			result = HttpServices.getInstance(mContext).executeDelete(url, "", token);
		} else if(params[0].toString().equals("milkrun_delete_file")){

			String token = OPUserInfo.getToken(mContext);

			// Builds the same id=…&id=… query from the selected shipments as
			// picture_upload_milkrun_shipment. It deletes file fileId from all of them in one
			// call.
			ShipmentInfoMilkRun milkRunInfo = (ShipmentInfoMilkRun) params[1];

			String group = "";
			for (int i = 0; i < milkRunInfo.getMilkRunShipmentList().size(); i++) {
				ShipmentInfo shipmentInfo = milkRunInfo.getMilkRunShipmentList().get(i);
				if (shipmentInfo.isSelected()) {
					group += "id=" + milkRunInfo.getMilkRunShipmentList().get(i).getId();
					if (i != (milkRunInfo.getMilkRunShipmentList().size() - 1)) {
						group += "&";
					}
				}
			}

			String fileId = params[2].toString();

			String url = Api.getApiUrl(mContext) + "/delivery/shipments/multi/pic/" + fileId + "?" + group;
			Log.d(TAG, "IKT-" + "milkrun_delete_file url: " + url);
			result = HttpServices.getInstance(mContext).executeDeleteJson(url, "", token);
		}else if(params[0].toString().equals("milkrun_delete_file_queue")){

			String token = OPUserInfo.getToken(mContext);
			// Queued milk-run delete. The query string comes ready-made in params[1], and the
			// queue row is marked processing first.
			String group = params[1].toString();
			String fileId = params[2].toString();
			String queueId = params[3].toString();
			OPDatabaseHandler.getInstance(mContext).updateQueueStatus(queueId, "processing");

			String url = Api.getApiUrl(mContext) + "/delivery/shipments/multi/pic/" + fileId + "?" + group;
			Log.d(TAG, "IKT-" + "milkrun_delete_file_queue url: " + url);
			result = HttpServices.getInstance(mContext).executeDeleteJson(url, "", token);
		}else if(params[0].toString().equals("delete_file_request_queue")){

			String token = OPUserInfo.getToken(mContext);
			// Queued single-shipment picture delete. It has the same URL shape as
			// deletePicRequest, plus a queue row id in params[3].
			String shipmentId = params[1].toString();
			String fileId = params[2].toString();
			String queueId = params[3].toString();
			OPDatabaseHandler.getInstance(mContext).updateQueueStatus(queueId, "processing");

			String url = Api.getApiUrl(mContext) + "/delivery/shipments/" + shipmentId + "/pic/" + fileId;
			Log.d(TAG, "IKT-" + "delete_file_request_queue url: " + url);
			result = HttpServices.getInstance(mContext).executeDelete(url, "", token);
		}else if(params[0].toString().equals("submitLaTLng")){

			// Location ping. params[1] to params[4] are lat, long, speed and bearing, and
			// eventDate is now formatted with milliseconds and a literal Z from the pattern.
			String token = OPUserInfo.getToken(mContext);
			String url = Api.getApiUrl(mContext) + "/delivery/user/ping";
			Log.d(TAG, "IKT-" + "submitLaTLng/PING url: " + url);
			Date date = new Date();
			SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
			String dateString = sdf1.format(date);

			String stringEntity = "{" +
										"\"lat\":\"" + params[1].toString() + "\"," +
										"\"long\":\"" + params[2].toString() + "\"," +
										"\"speed\":\"" + params[3].toString() + "\"," +
										"\"bearing\":\"" + params[4].toString() + "\"," +
										"\"eventDate\":\"" + dateString + "\"" +
									"}";
			Log.d(TAG, "IKT-" + "submitLaTLng/PING stringEntity: " + stringEntity);

			result = HttpServices.getInstance(mContext).executePost1("Location PING Request", url, stringEntity, false, token);
		}else if(params[0].toString().equals("submitLaTLngQueue")){

			// Same ping body, but eventDate is the time in params[5], recorded when the ping was
			// queued and sent unchanged.
			String token = OPUserInfo.getToken(mContext);
			String url = Api.getApiUrl(mContext) + "/delivery/user/ping";
			Log.d(TAG, "IKT-" + "submitLaTLngQueue/PING url: " + url);

			String stringEntity = "{" +
										"\"lat\":\"" + params[1].toString() + "\"," +
										"\"long\":\"" + params[2].toString() + "\"," +
										"\"speed\":\"" + params[3].toString() + "\"," +
										"\"bearing\":\"" + params[4].toString() + "\"," +
										"\"eventDate\":\"" + params[5].toString() + "\"" +
									"}";
			Log.d(TAG, "IKT-" + "submitLaTLngQueue/PING stringEntity: " + stringEntity);

			result = HttpServices.getInstance(mContext).executePost1("Location PING Q Request", url, stringEntity, false, token);
		} else if(params[0].toString().equals("event_update")){

			// Sends a ping that carries an operation name from params[3] instead of speed and
			// bearing, to the same /delivery/user/ping endpoint.
			String token = OPUserInfo.getToken(mContext);
			String url = Api.getApiUrl(mContext) + "/delivery/user/ping";
			Log.d(TAG, "IKT-" + "event_update url: " + url);
			Date date = new Date();
			SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
			String dateString = sdf1.format(date);

			String stringEntity = "{" +
										"\"lat\":\"" + params[1].toString() + "\"," +
										"\"long\":\"" + params[2].toString() + "\"," +
										"\"operation\":\"" + params[3].toString() + "\"," +
										"\"eventDate\":\"" + dateString + "\"" +
									"}";
			Log.d(TAG, "IKT-" + "event_update stringEntity: " + stringEntity);

			result = HttpServices.getInstance(mContext).executePost1("Event Upload Request", url, stringEntity, false, token);
		} else if(params[0].toString().equals("event_loading")){

			String token = OPUserInfo.getToken(mContext);
			// Marks the start of loading for one shipment. It reads params[1] for the id and
			// params[4] and params[5] for coordinates, and stamps the current time.
			String shipmentId = params[1].toString();
			String url = Api.getApiUrl(mContext) + "/delivery/shipments/" + shipmentId;
			Log.d(TAG, "IKT-" + "event_loading url: " + url);
			Date date = new Date();
			SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
			String dateString = sdf1.format(date);

			String stringEntity = "{" +
										"\"operation\":\"load\"," +
										"\"latitude\":\"" + params[4].toString() + "\"," +
										"\"longitude\":\"" + params[5].toString() + "\"," +
										"\"eventDate\":\"" + dateString + "\"" +
									"}";
			Log.d(TAG, "IKT-" + "event_loading stringEntity: " + stringEntity);

			result = HttpServices.getInstance(mContext).executePut("Start Loading Request", url, stringEntity, token);
		} else if(params[0].toString().equals("event_stop_loading")){

			String token = OPUserInfo.getToken(mContext);
			// Same shape as event_loading, with operation "stopload".
			String shipmentId = params[1].toString();
			String url = Api.getApiUrl(mContext) + "/delivery/shipments/" + shipmentId;
			Log.d(TAG, "IKT-" + "event_stop_loading url: " + url);
			Date date = new Date();
			SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
			String dateString = sdf1.format(date);

			String stringEntity = "{" +
									"\"operation\":\"stopload\"," +
									"\"latitude\":\"" + params[4].toString() + "\"," +
									"\"longitude\":\"" + params[5].toString() + "\"," +
									"\"eventDate\":\"" + dateString + "\"" +
									"}";
			Log.d(TAG, "IKT-" + "event_stop_loading stringEntity: " + stringEntity);

			result = HttpServices.getInstance(mContext).executePut("Stop Loading Request", url, stringEntity, token);
		} else if(params[0].toString().equals("event_finish_unloading")){

			String token = OPUserInfo.getToken(mContext);
			// Same shape as event_loading, with operation "finishunload".
			String shipmentId = params[1].toString();
			String url = Api.getApiUrl(mContext) + "/delivery/shipments/" + shipmentId;
			Log.d(TAG, "IKT-" + "event_finish_unloading url: " + url);
			Date date = new Date();
			SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
			String dateString = sdf1.format(date);

			String stringEntity = "{" +
									"\"operation\":\"finishunload\"," +
									"\"latitude\":\"" + params[4].toString() + "\"," +
									"\"longitude\":\"" + params[5].toString() + "\"," +
									"\"eventDate\":\"" + dateString + "\"" +
									"}";
			Log.d(TAG, "IKT-" + "event_finish_unloading stringEntity: " + stringEntity);

			result = HttpServices.getInstance(mContext).executePut("Finish Unloading Request", url, stringEntity, token);
		} else if(params[0].toString().equals("event_stop_unloading")){

			String token = OPUserInfo.getToken(mContext);
			// Same shape as event_loading, with operation "stopunload".
			String shipmentId = params[1].toString();
			String url = Api.getApiUrl(mContext) + "/delivery/shipments/" + shipmentId;
			Log.d(TAG, "IKT-" + "event_stop_unloading url: " + url);
			Date date = new Date();
			SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
			String dateString = sdf1.format(date);

			String stringEntity = "{" +
									"\"operation\":\"stopunload\"," +
									"\"latitude\":\"" + params[4].toString() + "\"," +
									"\"longitude\":\"" + params[5].toString() + "\"," +
									"\"eventDate\":\"" + dateString + "\"" +
									"}";
			Log.d(TAG, "IKT-" + "event_stop_unloading stringEntity: " + stringEntity);

			result = HttpServices.getInstance(mContext).executePut("Finish Stop Unloading Request", url, stringEntity, token);
		} else if(params[0].toString().equals("ACK")){

			String token = OPUserInfo.getToken(mContext);
			// Sends an acknowledgment ("ACK") for one shipment, with the same argument layout as
			// event_loading.
			String shipmentId = params[1].toString();
			String url = Api.getApiUrl(mContext) + "/delivery/shipments/" + shipmentId;
			Log.d(TAG, "IKT-" + "ACK url: " + url);
			Date date = new Date();
			SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
			String dateString = sdf1.format(date);

			String stringEntity = "{" +
									"\"operation\":\"ACK\"," +
									"\"latitude\":\"" + params[4].toString() + "\"," +
									"\"longitude\":\"" + params[5].toString() + "\"," +
									"\"eventDate\":\"" + dateString + "\"" +
									"}";
			Log.d(TAG, "IKT-" + "ACK stringEntity: " + stringEntity);

			result = HttpServices.getInstance(mContext).executePut("Acknowledgment Request", url, stringEntity, token);
		} else if(params[0].toString().equals("milkrun_event_loading")){

			String token = OPUserInfo.getToken(mContext);
			// group in params[1] is inserted as raw JSON, for example [12, 15], so it must already
			// be a valid array. The request goes to /multi through executePutJson.
			String group = params[1].toString();

			String url = Api.getApiUrl(mContext) + "/delivery/shipments/multi";
			Log.d(TAG, "IKT-" + "milkrun_event_loading url: " + url);
			Date date = new Date();
			SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
			String dateString = sdf1.format(date);

			String stringEntity = "{" +
									"\"operation\":\"load\"," +
									"\"latitude\":\"" + params[4].toString() + "\"," +
									"\"longitude\":\"" + params[5].toString() + "\"," +
									"\"group\":" + group + "," +
									"\"eventDate\":\"" + dateString + "\"" +
									"}";
			Log.d(TAG, "IKT-" + "milkrun_event_loading stringEntity: " + stringEntity);

			result = HttpServices.getInstance(mContext).executePutJson("Milkrun Event Loading Request", url, stringEntity, token);
		} else if(params[0].toString().equals("ACK_MILKRUN")){

			String token = OPUserInfo.getToken(mContext);
			// Milk-run acknowledgment. It uses the same raw group rule and layout as
			// milkrun_event_loading.
			String group = params[1].toString();

			String url = Api.getApiUrl(mContext) + "/delivery/shipments/multi";
			Log.d(TAG, "IKT-" + "ACK_MILKRUN url: " + url);
			Date date = new Date();
			SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
			String dateString = sdf1.format(date);

			String stringEntity = "{" +
									"\"operation\":\"ACK\"," +
									"\"latitude\":\"" + params[4].toString() + "\"," +
									"\"longitude\":\"" + params[5].toString() + "\"," +
									"\"group\":" + group + "," +
									"\"eventDate\":\"" + dateString + "\"" +
									"}";
			Log.d(TAG, "IKT-" + "ACK_MILKRUN stringEntity: " + stringEntity);

			result = HttpServices.getInstance(mContext).executePutJson("Milkrun ACK Request", url, stringEntity, token);
		} else if(params[0].toString().equals("milkrun_event_stop_loading")){

			String token = OPUserInfo.getToken(mContext);
			// Milk-run stop-loading event with the same group and coordinate layout.
			String group = params[1].toString();

			String url = Api.getApiUrl(mContext) + "/delivery/shipments/multi";
			Log.d(TAG, "IKT-" + "milkrun_event_stop_loading url: " + url);
			Date date = new Date();
			SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
			String dateString = sdf1.format(date);

			String stringEntity = "{" +
									"\"operation\":\"stopload\"," +
									"\"latitude\":\"" + params[4].toString() + "\"," +
									"\"longitude\":\"" + params[5].toString() + "\"," +
									"\"group\":" + group + "," +
									"\"eventDate\":\"" + dateString + "\"" +
									"}";
			Log.d(TAG, "IKT-" + "milkrun_event_stop_loading stringEntity: " + stringEntity);

			result = HttpServices.getInstance(mContext).executePutJson("Milkrun Event Stop Loading Request", url, stringEntity, token);
		} else if(params[0].toString().equals("milkrun_event_finish_unloading")){

			String token = OPUserInfo.getToken(mContext);
			// Milk-run finish-unloading event with the same group and coordinate layout.
			String group = params[1].toString();

			String url = Api.getApiUrl(mContext) + "/delivery/shipments/multi";
			Log.d(TAG, "IKT-" + "milkrun_event_finish_unloading url: " + url);
			Date date = new Date();
			SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
			String dateString = sdf1.format(date);

			String stringEntity = "{" +
									"\"operation\":\"finishunload\"," +
									"\"latitude\":\"" + params[4].toString() + "\"," +
									"\"longitude\":\"" + params[5].toString() + "\"," +
									"\"group\":" + group + "," +
									"\"eventDate\":\"" + dateString + "\"" +
									"}";
			Log.d(TAG, "IKT-" + "milkrun_event_finish_unloading stringEntity: " + stringEntity);

			result = HttpServices.getInstance(mContext).executePutJson("Milkrun Event Finish Unloading Request", url, stringEntity, token);
		} else if(params[0].toString().equals("event_loading_queue")){

			String token = OPUserInfo.getToken(mContext);
			// Queued load event. params[3] is the recorded time with its space turned into T, then
			// the offset is appended. params[6] is the queue row, marked processing before
			// sending.
			String shipmentId = params[1].toString();
			String url = Api.getApiUrl(mContext) + "/delivery/shipments/" + shipmentId;
			Log.d(TAG, "IKT-" + "event_loading_queue url: " + url);
			String eventDate = params[3].toString();
			eventDate = eventDate.replaceAll(" ", "T");

			String latitude = params[4].toString();
			String longitude = params[5].toString();
			String queueId = params[6].toString();
			OPDatabaseHandler.getInstance(mContext).updateQueueStatus(queueId, "processing");

			String stringEntity = "{" +
					"\"operation\":\"load\"," +
					"\"latitude\":\"" + latitude + "\"," +
					"\"longitude\":\"" + longitude + "\"," +
					"\"eventDate\":\"" + eventDate + Utils.getCurrentUtcOffsetString() + "\"" +
					"}";
			Log.d(TAG, "IKT-" + "event_loading_queue stringEntity: " + stringEntity);

			result = HttpServices.getInstance(mContext).executePut("Start Loading Q Request", url, stringEntity, token);
		} else if(params[0].toString().equals("event_stop_loading_queue")){

			String token = OPUserInfo.getToken(mContext);
			// Queued stopload event. It uses the same seven-argument layout and date handling as
			// event_loading_queue.
			String shipmentId = params[1].toString();
			String url = Api.getApiUrl(mContext) + "/delivery/shipments/" + shipmentId;
			Log.d(TAG, "IKT-" + "event_stop_loading_queue url: " + url);
			String eventDate = params[3].toString();
			eventDate = eventDate.replaceAll(" ", "T");

			String latitude = params[4].toString();
			String longitude = params[5].toString();
			String queueId = params[6].toString();
			OPDatabaseHandler.getInstance(mContext).updateQueueStatus(queueId, "processing");

			String stringEntity = "{" +
									"\"operation\":\"stopload\"," +
									"\"latitude\":\"" + latitude + "\"," +
									"\"longitude\":\"" + longitude + "\"," +
									"\"eventDate\":\"" + eventDate + Utils.getCurrentUtcOffsetString() + "\"" +
									"}";
			Log.d(TAG, "IKT-" + "event_stop_loading_queue stringEntity: " + stringEntity);

			result = HttpServices.getInstance(mContext).executePut("Stop Loading Q Request", url, stringEntity, token);
		} else if(params[0].toString().equals("event_finish_unloading_queue")){

			String token = OPUserInfo.getToken(mContext);
			// Queued finishunload event, laid out like event_loading_queue.
			String shipmentId = params[1].toString();
			String url = Api.getApiUrl(mContext) + "/delivery/shipments/" + shipmentId;
			Log.d(TAG, "IKT-" + "event_finish_unloading_queue url: " + url);
			String eventDate = params[3].toString();
			eventDate = eventDate.replaceAll(" ", "T");

			String latitude = params[4].toString();
			String longitude = params[5].toString();
			String queueId = params[6].toString();
			OPDatabaseHandler.getInstance(mContext).updateQueueStatus(queueId, "processing");

			String stringEntity = "{" +
					"\"operation\":\"finishunload\"," +
					"\"latitude\":\"" + latitude + "\"," +
					"\"longitude\":\"" + longitude + "\"," +
					"\"eventDate\":\"" + eventDate + Utils.getCurrentUtcOffsetString() + "\"" +
					"}";

			Log.d(TAG, "IKT-" + "event_finish_unloading_queue stringEntity: " + stringEntity);

			result = HttpServices.getInstance(mContext).executePut("Finish Unloading Q Request", url, stringEntity, token);
		} else if(params[0].toString().equals("event_stop_unloading_queue")){

			String token = OPUserInfo.getToken(mContext);
			// Queued stopunload event, laid out like event_loading_queue.
			String shipmentId = params[1].toString();
			String url = Api.getApiUrl(mContext) + "/delivery/shipments/" + shipmentId;
			Log.d(TAG, "IKT-" + "event_stop_unloading_queue url: " + url);
			String eventDate = params[3].toString();
			eventDate = eventDate.replaceAll(" ", "T");

			String latitude = params[4].toString();
			String longitude = params[5].toString();
			String queueId = params[6].toString();
			OPDatabaseHandler.getInstance(mContext).updateQueueStatus(queueId, "processing");

			String stringEntity = "{" +
					"\"operation\":\"stopunload\"," +
					"\"latitude\":\"" + latitude + "\"," +
					"\"longitude\":\"" + longitude + "\"," +
					"\"eventDate\":\"" + eventDate + Utils.getCurrentUtcOffsetString() + "\"" +
					"}";
			Log.d(TAG, "IKT-" + "event_stop_unloading_queue stringEntity: " + stringEntity);

			result = HttpServices.getInstance(mContext).executePut("Finish Unloading Q Request", url, stringEntity, token);
		} else if(params[0].toString().equals("milkrun_event_loading_queue")){

			String token = OPUserInfo.getToken(mContext);
			// Queued milk-run load event. It combines the raw JSON group from params[1] with the
			// recorded time from params[3].
			String group = params[1].toString();

			String url = Api.getApiUrl(mContext) + "/delivery/shipments/multi";
			Log.d(TAG, "IKT-" + "milkrun_event_loading_queue url: " + url);
			String eventDate = params[3].toString();
			eventDate = eventDate.replaceAll(" ", "T");

			String latitude = params[4].toString();
			String longitude = params[5].toString();
			String queueId = params[6].toString();
			OPDatabaseHandler.getInstance(mContext).updateQueueStatus(queueId, "processing");

			String stringEntity = "{" +
					"\"operation\":\"load\"," +
					"\"latitude\":\"" + latitude + "\"," +
					"\"longitude\":\"" + longitude + "\"," +
					"\"group\":" + group + "," +
					"\"eventDate\":\"" + eventDate + Utils.getCurrentUtcOffsetString() + "\"" +
					"}";
			Log.d(TAG, "IKT-" + "milkrun_event_loading_queue stringEntity: " + stringEntity);

			result = HttpServices.getInstance(mContext).executePutJson("Milkrun Event Loading Q Request", url, stringEntity, token);
		} else if(params[0].toString().equals("milkrun_event_stop_loading_queue")){

			String token = OPUserInfo.getToken(mContext);
			// Queued milk-run stopload event, laid out like milkrun_event_loading_queue.
			String group = params[1].toString();

			String url = Api.getApiUrl(mContext) + "/delivery/shipments/multi";
			Log.d(TAG, "IKT-" + "milkrun_event_stop_loading_queue url: " + url);
			String eventDate = params[3].toString();
			eventDate = eventDate.replaceAll(" ", "T");

			String latitude = params[4].toString();
			String longitude = params[5].toString();
			String queueId = params[6].toString();
			OPDatabaseHandler.getInstance(mContext).updateQueueStatus(queueId, "processing");

			String stringEntity = "{" +
					"\"operation\":\"stopload\"," +
					"\"latitude\":\"" + latitude + "\"," +
					"\"longitude\":\"" + longitude + "\"," +
					"\"group\":" + group + "," +
					"\"eventDate\":\"" + eventDate + Utils.getCurrentUtcOffsetString() + "\"" +
					"}";
			Log.d(TAG, "IKT-" + "milkrun_event_stop_loading_queue stringEntity: " + stringEntity);

			result = HttpServices.getInstance(mContext).executePutJson("Milkrun Event Stop Loading Q Request", url, stringEntity, token);
		} else if(params[0].toString().equals("milkrun_event_finish_unloading_queue")){

			String token = OPUserInfo.getToken(mContext);
			// Queued milk-run finishunload event, laid out like milkrun_event_loading_queue.
			String group = params[1].toString();

			String url = Api.getApiUrl(mContext) + "/delivery/shipments/multi";
			Log.d(TAG, "IKT-" + "milkrun_event_finish_unloading_queue url: " + url);
			String eventDate = params[3].toString();
			eventDate = eventDate.replaceAll(" ", "T");

			String latitude = params[4].toString();
			String longitude = params[5].toString();
			String queueId = params[6].toString();
			OPDatabaseHandler.getInstance(mContext).updateQueueStatus(queueId, "processing");

			String stringEntity = "{" +
					"\"operation\":\"finishunload\"," +
					"\"latitude\":\"" + latitude + "\"," +
					"\"longitude\":\"" + longitude + "\"," +
					"\"group\":" + group + "," +
					"\"eventDate\":\"" + eventDate + Utils.getCurrentUtcOffsetString() + "\"" +
					"}";
			Log.d(TAG, "IKT-" + "milkrun_event_finish_unloading_queue stringEntity: " + stringEntity);

			result = HttpServices.getInstance(mContext).executePutJson("Milkrun Event Finish Unloading Q Request", url, stringEntity, token);
		} else if(params[0].toString().equals("event_unloading")){

			String token = OPUserInfo.getToken(mContext);
			// Marks the start of unloading for one shipment with the current time, using the same
			// layout as event_loading.
			String shipmentId = params[1].toString();
			String url = Api.getApiUrl(mContext) + "/delivery/shipments/" + shipmentId;
			Log.d(TAG, "IKT-" + "event_unloading url: " + url);
			Date date = new Date();
			SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
			String dateString = sdf1.format(date);

			String stringEntity = "{" +
									"\"operation\":\"unload\"," +
									"\"latitude\":\"" + params[4].toString() + "\"," +
									"\"longitude\":\"" + params[5].toString() + "\"," +
									"\"eventDate\":\"" + dateString + "\"" +
									"}";
			Log.d(TAG, "IKT-" + "event_unloading stringEntity: " + stringEntity);

			result = HttpServices.getInstance(mContext).executePut("Start Unloading Request", url, stringEntity, token);
		} else if(params[0].toString().equals("milkrun_event_unloading")){

			String token = OPUserInfo.getToken(mContext);
			// Milk-run unload event. The raw JSON group is in params[1] and the coordinates in
			// params[4] and params[5].
			String group = params[1].toString();

			String url = Api.getApiUrl(mContext) + "/delivery/shipments/multi";
			Log.d(TAG, "IKT-" + "milkrun_event_unloading url: " + url);
			Date date = new Date();
			SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
			String dateString = sdf1.format(date);

			String stringEntity = "{" +
									"\"operation\":\"unload\"," +
									"\"latitude\":\"" + params[4].toString() + "\"," +
									"\"longitude\":\"" + params[5].toString() + "\"," +
									"\"group\":" + group + "," +
									"\"eventDate\":\"" + dateString + "\"" +
									"}";
			Log.d(TAG, "IKT-" + "milkrun_event_unloading stringEntity: " + stringEntity);

			result = HttpServices.getInstance(mContext).executePutJson("Milkrun Event Unloading Request", url, stringEntity, token);
		} else if(params[0].toString().equals("event_unloading_queue")){

			String token = OPUserInfo.getToken(mContext);
			// Queued unload event. The eventDate sent is the recorded time from params[3],
			// converted to the T form with the offset appended.
			String shipmentId = params[1].toString();
			String url = Api.getApiUrl(mContext) + "/delivery/shipments/" + shipmentId;
			Log.d(TAG, "IKT-" + "event_unloading_queue url: " + url);
			Date date = new Date();
			SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
			String dateString = sdf1.format(date);

			String eventDate = params[3].toString();
			eventDate = eventDate.replaceAll(" ", "T");

			String latitude = params[4].toString();
			String longitude = params[5].toString();
			String queueId = params[6].toString();
			OPDatabaseHandler.getInstance(mContext).updateQueueStatus(queueId, "processing");

			String stringEntity = "{" +
					"\"operation\":\"unload\"," +
					"\"latitude\":\"" + latitude + "\"," +
					"\"longitude\":\"" + longitude + "\"," +
					"\"eventDate\":\"" + eventDate + Utils.getCurrentUtcOffsetString() + "\"" +
					"}";
			Log.d(TAG, "IKT-" + "event_unloading_queue stringEntity: " + stringEntity);

			result = HttpServices.getInstance(mContext).executePut("Start Unloading Q Request", url, stringEntity, token);
		} else if(params[0].toString().equals("milkrun_event_unloading_queue")){

			String token = OPUserInfo.getToken(mContext);
			// Queued milk-run unload event, laid out like the other milk-run queue branches.
			String group = params[1].toString();

			String url = Api.getApiUrl(mContext) + "/delivery/shipments/multi";
			Log.d(TAG, "IKT-" + "milkrun_event_unloading_queue url: " + url);
			String eventDate = params[3].toString();
			eventDate = eventDate.replaceAll(" ", "T");

			String latitude = params[4].toString();
			String longitude = params[5].toString();
			String queueId = params[6].toString();
			OPDatabaseHandler.getInstance(mContext).updateQueueStatus(queueId, "processing");

			String stringEntity = "{" +
					"\"operation\":\"unload\"," +
					"\"latitude\":\"" + latitude + "\"," +
					"\"longitude\":\"" + longitude + "\"," +
					"\"group\":" + group + "," +
					"\"eventDate\":\"" + eventDate + Utils.getCurrentUtcOffsetString() + "\"" +
					"}";
			Log.d(TAG, "IKT-" + "milkrun_event_unloading_queue stringEntity: " + stringEntity);

			result = HttpServices.getInstance(mContext).executePutJson("Milkrun Event Unoading Q Request", url, stringEntity, token);
		} else if(params[0].toString().equals("leaderboard_top10")){

			// Fetches the rewards leaderboard with a plain authorized GET.
			String token = OPUserInfo.getToken(mContext);

			String url = Api.getApiUrl(mContext) + "/delivery/rewards/top10";
			Log.d(TAG, "IKT-" + "leaderboard_top10 url: " + url);

			result = HttpServices.getInstance(mContext).executeGet("Leaderbord Top 10 Request", url, token, "");
		} else if(params[0].toString().equals("reward_history")){

			// Fetches the driver's reward history with a plain authorized GET.
			String token = OPUserInfo.getToken(mContext);

			String url = Api.getApiUrl(mContext) + "/delivery/rewards/history";
			Log.d(TAG, "IKT-" + "reward_history url: " + url);

			result = HttpServices.getInstance(mContext).executeGet("Reward History Request", url, token, "");
		} else if(params[0].toString().equals("reward_data_summary")){

			// Fetches the reward summary from /delivery/rewards.
			String token = OPUserInfo.getToken(mContext);

			String url = Api.getApiUrl(mContext) + "/delivery/rewards";
			Log.d(TAG, "IKT-" + "reward_data_summary url: " + url);

			result = HttpServices.getInstance(mContext).executeGet("Reward Data Summary Request", url, token, "");
		}
		// Null when no branch matched, or when a password command's confirmation flag was not
		// "true".
		return result;
	}

	/**
	 * Runs on the UI thread with doInBackground's return value. It delivers the result first and
	 * then signals upload finished, and that second call happens for every command.
	 */
	@Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        if (listener != null) {
			listener.result(s);
		}

		if (imageUploadListener != null) {
			imageUploadListener.imageUploadDiFinished();
		}
    }

    //// f u n c t i o n   p a r s e   r e s p o n s e   d a t a   
    private void parseResponseData(String result, HashMap<String, String> outdateShipment){

        // Stores one downloaded shipment and reports it. The counter is bumped before parsing, so
        // a response that fails to parse still counts toward the next batch notice.
        try {
        	numDownloadedShipment++;
        	JSONObject obj = new JSONObject(result);
        	// The "to" and "from" objects supply the names that are copied into flat customerId
        	// and senderId fields, next to updateDt from the sync map, before the record is
        	// stored.
        	JSONObject customerArray = obj.optJSONObject("to");
        	JSONObject senderArray = obj.optJSONObject("from");
        	obj.put("updateDt", outdateShipment.get("updateDt"));
			obj.put("customerId", customerArray.optString("name"));
        	obj.put("senderId", senderArray.optString("name"));
			OPDatabaseHandler.getInstance(mContext).storeShipmentDataLocally(obj);

			// Posts the batch notice on the 5th stored shipment and resets the count. Shipments 1
			// to 4 and 6 to 9 post only the per-shipment success message below.
			if (numDownloadedShipment == SHIPMENT_VIEW_BATCH_SIZE) {
				mHandler.sendMessage(Message.obtain(null, MSG_SYNC_SHIPMENT_DOWNLOADED, ""));
				numDownloadedShipment = 0;
			}

			// Posted for every shipment that reaches this line, so listeners count successes one
			// by one, separately from the batch notices.
			mHandler.sendMessage(Message.obtain(null, MSG_SYNC_SHIPMENT_SUCCESS, ""));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

	/**
	 * Built with the no-argument Handler, so it delivers on the Looper of the thread that
	 * constructed the task. doInBackground and parseResponseData post to it from the background
	 * thread, and the listener callbacks then run on that thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg){
			switch (msg.what){
				case MSG_SYNC_TIME_OUT:
					// msg.obj is the shipment map posted with the timeout, and only its "id" value
					// is passed on.
					HashMap<String, String> shipment = (HashMap<String, String>) msg.obj;
					if (syncRequestListener != null) {
						syncRequestListener.onSyncTimeoutOccurred(shipment.get("id"), "timeout occurred");
					}
					break;
				case MSG_SYNC_FORBIDDEN:
					if (syncRequestListener != null) {
						// The status value carried in msg.obj is not passed on. The listener
						// always receives the fixed text "Forbidden", whether the status was 401
						// or 403.
						syncRequestListener.onSyncForbidden("Forbidden");
					}
					break;
				case MSG_SYNC_SHIPMENT_DOWNLOADED:
					if (syncRequestListener != null) {
						syncRequestListener.onShipmentDownloaded();
					}
					break;
				case MSG_SYNC_SHIPMENT_SUCCESS:
					if (syncRequestListener != null) {
						syncRequestListener.onShipmentSyncSuccess();
					}
					break;
				case MSG_SYNC_SHIPMENT_SKIPPED:
					// msg.obj is the shipment map of a shipment left alone because it was still
					// queued, and its "id" value is passed on.
					HashMap<String, String> delShipment = (HashMap<String, String>) msg.obj;
					if (syncRequestListener != null) {
						syncRequestListener.onShipmentSyncSkipped(delShipment.get("id"));
					}
					break;
			}
		}
	};
}
