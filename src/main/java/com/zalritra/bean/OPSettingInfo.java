/*
 * Persists app settings and small bits of runtime state as key-value pairs by forwarding every
 * call to ShareDataUtils with the context, a group name and a fixed key. The class keeps no state
 * of its own. Each setter writes one key, and its matching getter reads the same group and key
 * with the same value type (string, boolean or int), so a value only round-trips while both sides
 * keep the key text identical. Most entries share the "InsightSCSSP" group; expense types, the
 * XMPP entries and the location-name flag each use their own group. A few getters turn stored text
 * into booleans, and the profile image keys are built from the current phone number.
 */
package com.zalritra.bean;

import android.content.Context;

import com.zalritra.delivery.ShareDataUtils;

/**
 * Every member is static and passes its Context straight to ShareDataUtils. Nothing is cached
 * here, so every getter call goes back to the helper, and a value written by one setter is visible
 * to the next getter only through that helper.
 */
public class OPSettingInfo {


    public static void setListPageSize(Context context, String str) {
        // The page size is kept as text, not an int. Any parsing into a number, and handling of a
        // missing or malformed value, is left to the caller.
        ShareDataUtils.setSharedStringData(context, "InsightSCSSP", "list_page_size", str);
    }

    public static String getListPageSize(Context context) {
        return ShareDataUtils.getSharedStringData(context, "InsightSCSSP", "list_page_size");
    }

    public static void setListViewChange(Context context, boolean isListViewChange) {
        // A plain flag under its own key. It is independent of the selected_list_view text written
        // by setSelectedListView, so changing one does not update the other.
        ShareDataUtils.setSharedBooleanData(context, "InsightSCSSP", "list_view_changed", isListViewChange);
    }

    public static boolean isListViewChange(Context context) {
        return ShareDataUtils.getSharedBooleanData(context, "InsightSCSSP", "list_view_changed");
    }

    /**
     *
     * @param context
     * @param pushyRegID       Pushy Registration ID
     */
    public static void setPushyRegistrationId(Context context, String pushyRegID){
        // The registration id is stored as given. Calling this again overwrites the previous id
        // under the same key rather than keeping a history.
        ShareDataUtils.setSharedStringData(context, "InsightSCSSP",
                "pushy_reg_id", pushyRegID);
    }
    public static String getPushyRegistrationId(Context Context)
    {
        // The parameter is named Context, like its type. In an expression the simple name resolves
        // to the parameter, so the argument passed on is the caller's context object. The same
        // pattern recurs in many getters below.
        return ShareDataUtils.getSharedStringData(Context, "InsightSCSSP", "pushy_reg_id");
    }


    // ** COUNTRY ** ///


    /**
     * @param context
     * @param isCountryStored Country Stored
     */
    public static void setCountryStored(Context context, boolean isCountryStored) {
        // This flag lives under a key separate from the country value written by setCountry.
        // Storing a country does not set it, so callers that rely on it must update both.
        ShareDataUtils.setSharedBooleanData(context, "InsightSCSSP",
                "country_stored", isCountryStored);
    }


    public static boolean isCountryStored(Context context) {
        // Reads only the flag. It says nothing about whether the country key itself holds a value.
        return ShareDataUtils.getSharedBooleanData(context, "InsightSCSSP",
                "country_stored");

    }


    /**
     * @param context
     * @param country   Country
     */
    public static void setCountry(Context context, String country) {
        // The country is kept as free text under a single key shared by all users of the app.
        // Unlike the profile image paths, it is not scoped per phone number.
        ShareDataUtils.setSharedStringData(context, "InsightSCSSP",
                "country", country);
    }

    public static String getCountry(Context context) {
        return ShareDataUtils.getSharedStringData(context, "InsightSCSSP",
                "country");
    }

    /**
     * @param context
     * @param profilePicturePath  Profile Picture Path
     */
    public static void setProfilePicturePath (Context context, String profilePicturePath) {
        // The key is rebuilt on every call from OPUserInfo.getPhoneNumber, so each phone number
        // gets its own slot. For example, with a phone number of 5551234 the key is
        // profile_picture_path_5551234. If the number changes between a set and a get, the getter
        // reads a different slot. If getPhoneNumber returns null, Java string concatenation yields
        // the key profile_picture_path_null.
        ShareDataUtils.setSharedStringData(context, "InsightSCSSP",
                "profile_picture_path_"+OPUserInfo.getPhoneNumber(context), profilePicturePath);
    }

    public static String getProfilePicturePath (Context context) {
        // Must build the key exactly as the setter does. Changing the prefix or the phone-number
        // source on only one side would make stored paths unreachable.
        return ShareDataUtils.getSharedStringData(context, "InsightSCSSP",
                "profile_picture_path_"+OPUserInfo.getPhoneNumber(context));
    }

    /**
     * @param context
     * @param profileBackgroundPath   Profile Background Path
     */
    public static void setProfileBackgroundPath (Context context, String profileBackgroundPath) {
        // Uses the same per-phone-number scheme as the profile picture. The distinct prefix keeps
        // the background path and the picture path from overwriting each other for the same
        // number.
        ShareDataUtils.setSharedStringData(context, "InsightSCSSP",
                "profile_background_path_"+OPUserInfo.getPhoneNumber(context), profileBackgroundPath);
    }

    public static String getProfileBackgroundPath(Context context) {
        return ShareDataUtils.getSharedStringData(context, "InsightSCSSP",
                "profile_background_path_"+OPUserInfo.getPhoneNumber(context));
    }

    /**
     * @param context
     * @param shipmentAge Shipment Age
     */
    public static void setShipmentAge (Context context, String shipmentAge) {
        // Stored as text, so the getter returns whatever string was saved. Interpreting it as a
        // count of days or any other unit happens outside this class.
        ShareDataUtils.setSharedStringData(context, "InsightSCSSP",
                "shipment_age", shipmentAge);
    }

    public static String getShipmentAge (Context context) {
        return ShareDataUtils.getSharedStringData(context, "InsightSCSSP",
                "shipment_age");
    }

    /**
     * @param context
     * @param deliverShipmentAge Delivered Shipment Age
     */
    public static void setDeliveredShipmentAge (Context context, String deliverShipmentAge) {
        // Uses the delivered_age key, which is distinct from shipment_age, so the two ages are
        // configured independently.
        ShareDataUtils.setSharedStringData(context, "InsightSCSSP",
                "delivered_age", deliverShipmentAge);
    }

    public static String getDeliveredShipmentAge (Context context) {
        return ShareDataUtils.getSharedStringData(context, "InsightSCSSP",
                "delivered_age");
    }

    /**
     * @param context
     * @param enabled GPS Notification Enabled
     */
    public static void setGpsNotificationEnabled (Context context, String enabled) {
        // Although the name reads like an on/off switch, the value is a String, not a boolean.
        // Callers must agree among themselves on which text means enabled.
        ShareDataUtils.setSharedStringData(context, "InsightSCSSP",
                "gps_notification_enabled", enabled);
    }

    public static String getGpsNotificationEnabled (Context context) {
        return ShareDataUtils.getSharedStringData(context, "InsightSCSSP",
                "gps_notification_enabled");
    }

    //*New Profile Reward Screen*//
    public static void setNewProfileSeen(Context context, boolean seen) {
        // A one-way marker in practice: callers set it once the screen has been shown and read it
        // back to decide whether to show it again.
        ShareDataUtils.setSharedBooleanData(context, "InsightSCSSP", "new_profile_reward_seen", seen);
    }

    public static boolean isNewProfileSeen(Context Context) {
        return ShareDataUtils.getSharedBooleanData(Context, "InsightSCSSP", "new_profile_reward_seen");
    }

    /**
     * @param context
     * @param listViews Selected list view
     */
    public static void setSelectedListView(Context context, String listViews) {
        ShareDataUtils.setSharedStringData(context, "InsightSCSSP", "selected_list_view", listViews);
    }
    public static String getSelectedListView(Context Context) {
        return ShareDataUtils.getSharedStringData(Context, "InsightSCSSP", "selected_list_view");
    }

    public static void setShowUndelivered(Context context, boolean selected) {
        // A plain boolean flag. The getter returns whatever the helper yields for this key.
        ShareDataUtils.setSharedBooleanData(context, "InsightSCSSP", "show_undelivered", selected);
    }

    public static boolean isShowUndelivered(Context Context) {
        return ShareDataUtils.getSharedBooleanData(Context, "InsightSCSSP", "show_undelivered");
    }

    public static void setLoggingEnabled(Context context, boolean enabled) {
        // The logging switch is stored as a boolean. Nothing in this class applies it; readers
        // must check isLoggingEnabled themselves.
        ShareDataUtils.setSharedBooleanData(context, "InsightSCSSP", "logging_enabled", enabled);
    }

    public static boolean isLoggingEnabled(Context Context) {
        return ShareDataUtils.getSharedBooleanData(Context, "InsightSCSSP", "logging_enabled");
    }

    // //**Image Quality**//
    public static void setImageQuality(Context context, int quality) {
        // Any int is accepted and stored unchanged. No range check happens here, so limiting
        // quality to a valid range is the caller's job.
        ShareDataUtils.setSharedIntData(context, "InsightSCSSP", "image_quality", quality);

    }

    public static int getImageQuality(Context Context) {
        // Uses the plain int getter with no explicit default, unlike getOverfloatYPosition, which
        // passes its own fallback.
        return ShareDataUtils.getSharedIntData(Context, "InsightSCSSP", "image_quality");
    }

// //**Auto Refresh**//

    /**
     * @param context
     * @param isAutoRefreshStored Auto Refresh Stored
     */
    public static void setAutoRefreshStored(Context context, boolean isAutoRefreshStored) {
        // A flag kept apart from the auto_refresh text itself. Setting the text does not set this
        // flag, so both must be written when a refresh choice is saved.
        ShareDataUtils.setSharedBooleanData(context, "InsightSCSSP",
                "auto_refresh_stored", isAutoRefreshStored);
    }


    public static boolean isAutoRefreshStored(Context context) {
        return ShareDataUtils.getSharedBooleanData(context, "InsightSCSSP",
                "auto_refresh_stored");

    }

    /**
     * @param context
     * @param autoRefresh AutoRefresh
     */
    public static void setAutoRefresh(Context context, String autoRefresh) {
        // The auto-refresh choice is text. It is separate from refreshSeconds and
        // auto_refresh_on_value below, and each of the three keys must be updated on its own.
        ShareDataUtils.setSharedStringData(context, "InsightSCSSP",
                "auto_refresh", autoRefresh);

    }

    public static String getAutoRefresh(Context context) {
        return ShareDataUtils.getSharedStringData(context, "InsightSCSSP", "auto_refresh");
    }

    /*****REFRESH SECONDS***/
    public static void setRefreshSeconds(Context context, String refreshSeconds) {
        // Kept as text, so a numeric interval must be parsed by whoever reads it. Note that the
        // key uses camel case, unlike most keys in this group.
        ShareDataUtils.setSharedStringData(context, "InsightSCSSP",
                "refreshSeconds", refreshSeconds);

    }

    public static String getRefreshSeconds(Context context) {
        return ShareDataUtils.getSharedStringData(context, "InsightSCSSP", "refreshSeconds");
    }

    //**OFFLINE**//

    /**
     * @param context
     * @param isOffline Offline
     */
    public static void setOffline(Context context, boolean isOffline) {
        // A single boolean flag for offline mode. Readers decide what to do with it; nothing here
        // changes network behaviour.
        ShareDataUtils.setSharedBooleanData(context, "InsightSCSSP", "offline_on", isOffline);
    }

    /**
     * OFFLINE mode setting
     * @param Context
     */
    public static boolean isOffline(Context Context) {
        return ShareDataUtils.getSharedBooleanData(Context, "InsightSCSSP", "offline_on");
    }

    public static void setLanguage(Context context, String language) {
        // Stores the language value only. The display name lives under language_name and the
        // stored marker under language_stored, so all three are written separately.
        ShareDataUtils.setSharedStringData(context, "InsightSCSSP", "language", language);
    }
    public static String getLanguage(Context Context) {
        return ShareDataUtils.getSharedStringData(Context, "InsightSCSSP", "language");
    }

    public static void setLanguageName(Context context, String language_name) {
        // Kept apart from the language value so a readable name can be shown without deriving it
        // from the stored language.
        ShareDataUtils.setSharedStringData(context, "InsightSCSSP", "language_name", language_name);
    }
    public static String getLanguageName(Context Context) {
        return ShareDataUtils.getSharedStringData(Context, "InsightSCSSP", "language_name");
    }

    public static void setIsLogin(Context context, String isLogin) {
        // Login state is kept as text rather than a boolean. Whatever string callers use to mean
        // logged in must match between writer and readers.
        ShareDataUtils.setSharedStringData(context, "InsightSCSSP", "isLogin", isLogin);
    }
    public static String getIsLogin(Context Context) {
        return ShareDataUtils.getSharedStringData(Context, "InsightSCSSP", "isLogin");
    }

    public static void setLastLogCatFile(Context context, String last_log_file) {
        // Holds the path or name of the last log file as text. Only one value is kept; each call
        // replaces the previous one.
        ShareDataUtils.setSharedStringData(context, "InsightSCSSP", "last_log_cat_file", last_log_file);
    }
    public static String getLastLogCatFile(Context Context) {
        return ShareDataUtils.getSharedStringData(Context, "InsightSCSSP", "last_log_cat_file");
    }

    /*********CURRENT LANGUAGE VERSION*********/
    public static void setCurrentLangVersion(Context context, String langVersion) {
        // The language version is text, so any comparison of versions, numeric or otherwise, is
        // left to the caller.
        ShareDataUtils.setSharedStringData(context, "InsightSCSSP", "current_lang_version", langVersion);
    }
    public static String getCurrentLangVersion(Context Context) {
        return ShareDataUtils.getSharedStringData(Context, "InsightSCSSP", "current_lang_version");
    }

    // ** LANGUAGE **///


    /**
     * @param context
     * @param isLanguageStored Language Stored
     */
    public static void setLanguageStored(Context context, boolean isLanguageStored) {
        // This marker is separate from the language value written by setLanguage. Saving a
        // language does not set it automatically.
        ShareDataUtils.setSharedBooleanData(context, "InsightSCSSP",
                "language_stored", isLanguageStored);
    }


    public static boolean isLanguageStored(Context context) {
        return ShareDataUtils.getSharedBooleanData(context, "InsightSCSSP",
                "language_stored");

    }

    /****AUTO REFRESH ON***/
    public static void setAutoRefreshOnValue(Context context, String count) {
        // Stored as text under its own key, independent of both auto_refresh and refreshSeconds.
        ShareDataUtils.setSharedStringData(context, "InsightSCSSP", "auto_refresh_on_value", count);
    }
    public static String getAutoRefreshOnValue(Context Context) {
        return ShareDataUtils.getSharedStringData(Context, "InsightSCSSP", "auto_refresh_on_value");
    }

    /***LAST DELIVERED ID***/
    public static void setLastDeliveredId(Context context, String last_delivered_id) {
        // Keeps only the most recent id. Every call overwrites it, and no list of earlier ids is
        // built here.
        ShareDataUtils.setSharedStringData(context, "InsightSCSSP", "last_delivered_id", last_delivered_id);
    }
    public static String getLastDeliveredId(Context Context) {
        return ShareDataUtils.getSharedStringData(Context, "InsightSCSSP", "last_delivered_id");
    }

    /***LAST DELIVERED ITEM***/
    public static void setLastDeliveredItem(Context context, boolean last_delivered) {
        // A boolean under last_delivered_item. It is separate from the id and date keys next to
        // it, so the three are not updated together.
        ShareDataUtils.setSharedBooleanData(context, "InsightSCSSP", "last_delivered_item", last_delivered);
    }
    public static boolean isLastDeliveredItem(Context Context) {
        return ShareDataUtils.getSharedBooleanData(Context, "InsightSCSSP", "last_delivered_item");
    }

    /***LAST DELIVERED DATE***/
    public static void setLastDeliveredDate(Context context, String last_delivered_date) {
        // The date is stored as text in whatever format the caller passes. The getter returns it
        // unparsed.
        ShareDataUtils.setSharedStringData(context, "InsightSCSSP", "last_delivered_date", last_delivered_date);
    }
    public static String getLastDeliveredDate(Context Context) {
        return ShareDataUtils.getSharedStringData(Context, "InsightSCSSP", "last_delivered_date");
    }

    /***x latest date***/
    public static void setXLatestDate(Context context, String last_delivered_date) {
        // The value goes to the x_latest_date key. It does not touch last_delivered_date, whatever
        // the parameter is called.
        ShareDataUtils.setSharedStringData(context, "InsightSCSSP", "x_latest_date", last_delivered_date);
    }
    public static String getXLatestDate(Context Context) {
        return ShareDataUtils.getSharedStringData(Context, "InsightSCSSP", "x_latest_date");
    }


    /***SORT BY ***/

    public static void setSortBy(Context context, String last_delivered_date) {
        // The sort field is text under sort_by. Ascending or descending direction is a separate
        // value under asc_desc, written by setAscDescOrder.
        ShareDataUtils.setSharedStringData(context, "InsightSCSSP", "sort_by", last_delivered_date);
    }

    public static String getSortBy(Context Context) {
        return ShareDataUtils.getSharedStringData(Context, "InsightSCSSP", "sort_by");
    }

    /***RATING DIALOG ***/
    public static void setRatingDialogDisplayDate(Context context, String dateDisplayed) {
        // Stored as text, so comparing the saved display date with the current date is done by the
        // caller.
        ShareDataUtils.setSharedStringData(context, "InsightSCSSP", "rating_dialog_displayed_date", dateDisplayed);
    }
    public static String getRatingDialogDisplayDate(Context Context) {
        return ShareDataUtils.getSharedStringData(Context, "InsightSCSSP", "rating_dialog_displayed_date");
    }

    /** **LAST VERSION.*/
    public static void setLastVersion(Context context, String version) {
        // Holds the last recorded version string. This class does not compare it with anything;
        // callers use the stored value however they need.
        ShareDataUtils.setSharedStringData(context, "InsightSCSSP", "last_version", version);
    }
    public static String getLastVersion(Context Context) {
        return ShareDataUtils.getSharedStringData(Context, "InsightSCSSP", "last_version");
    }

    /**LAST BUILD VERSION*/
    public static void setLastBuild(Context context, String build) {
        // Kept under its own key, independent of last_version, so version and build can be
        // recorded separately.
        ShareDataUtils.setSharedStringData(context, "InsightSCSSP", "last_build", build);
    }
    public static String getLastBuild(Context Context) {
        return ShareDataUtils.getSharedStringData(Context, "InsightSCSSP", "last_build");
    }


    /***AutoStart Dialog history***/

    public static void setAutoStartDialogDisplayed(Context context, boolean displayed) {
        // A boolean marker under autostart_dialog_displayed. Callers set it after showing the
        // dialog.
        ShareDataUtils.setSharedBooleanData(context, "InsightSCSSP", "autostart_dialog_displayed", displayed);
    }

    public static boolean isAutoStartDialogDisplayed(Context Context) {
        return ShareDataUtils.getSharedBooleanData(Context, "InsightSCSSP", "autostart_dialog_displayed");
    }

    /***ASC DESC ORDER***/
    public static void setAscDescOrder(Context context, String order) {
        // Direction text only. Which field is sorted is stored separately under sort_by.
        ShareDataUtils.setSharedStringData(context, "InsightSCSSP", "asc_desc", order);
    }
    public static String getAscDescOrder(Context Context) {
        return ShareDataUtils.getSharedStringData(Context, "InsightSCSSP", "asc_desc");
    }

    // IS APP RATED OR NOT
    public static void setAppRated(Context context, boolean rated) {
        // Independent of the rating dialog display date. A caller can record that a dialog was
        // shown without marking the app as rated.
        ShareDataUtils.setSharedBooleanData(context, "InsightSCSSP", "is_app_rated", rated);
    }

    public static boolean isAppRated(Context Context) {
        return ShareDataUtils.getSharedBooleanData(Context, "InsightSCSSP", "is_app_rated");
    }

    // Total number of deliveries
    public static void setNumDeliveredShipment (Context context, int count) {
        // The count is overwritten, not incremented. To add a delivery, a caller must read
        // getNumDeliveredShipment, add one and write the result back, for example 4 read, 5
        // written.
        ShareDataUtils.setSharedIntData(context, "InsightSCSSP", "num_delivered_shipment", count);
    }
    public static int getNumDeliveredShipment (Context Context) {
        return ShareDataUtils.getSharedIntData(Context, "InsightSCSSP", "num_delivered_shipment");
    }

    /**PING DISTANCE**/
    public static void setPingDistance(Context context, String pingDistance) {
        // The ping distance is text under the key distance. Units and parsing are up to the
        // caller.
        ShareDataUtils.setSharedStringData(context, "InsightSCSSP", "distance", pingDistance);
    }

    public static String getPingDistance(Context Context) {
        return ShareDataUtils.getSharedStringData(Context, "InsightSCSSP", "distance");
    }

    /**PING MOVING TIME INTERVAL**/
    public static void setPingMovingTimeInterval(Context context, String timeInterval) {
        // Moving and stuck intervals use separate keys, so each can be tuned independently. Both
        // are strings that callers parse.
        ShareDataUtils.setSharedStringData(context, "InsightSCSSP", "movingTimeInterval", timeInterval);
    }

    public static String getPingMovingTimeInterval(Context Context) {
        return ShareDataUtils.getSharedStringData(Context, "InsightSCSSP", "movingTimeInterval");
    }
    /**PING STUCK TIME INTERVAL**/
    public static void setPingStuckTimeInterval(Context context, String timeInterval) {
        // Kept apart from movingTimeInterval. Writing one never changes the other.
        ShareDataUtils.setSharedStringData(context, "InsightSCSSP", "stuckTimeInterval", timeInterval);
    }

    public static String getPingStuckTimeInterval(Context Context) {
        return ShareDataUtils.getSharedStringData(Context, "InsightSCSSP", "stuckTimeInterval");
    }

    /**LAST PING TIME**/
    public static void setLastPingTime(Context context, String lastPingTime) {
        // Stored as text in the caller's chosen format. No ordering check against earlier values
        // is made.
        ShareDataUtils.setSharedStringData(context, "InsightSCSSP", "lastPingTime", lastPingTime);
    }

    public static String getLastPingTime(Context Context) {
        return ShareDataUtils.getSharedStringData(Context, "InsightSCSSP", "lastPingTime");
    }


    /**LATITUDE**/
    public static void setLatitude(Context context, String latitude) {
        // Latitude and longitude sit under separate keys, so a position is saved in two calls. A
        // reader between those calls can see one coordinate updated and the other not.
        ShareDataUtils.setSharedStringData(context, "InsightSCSSP", "latitude", latitude);
    }

    public static String getLatitude(Context Context) {
        return ShareDataUtils.getSharedStringData(Context, "InsightSCSSP", "latitude");
    }



    /**LONGITUDE**/
    public static void setLongitude(Context context, String longitude) {
        // Written independently of latitude. Keep the two calls together when saving a position.
        ShareDataUtils.setSharedStringData(context, "InsightSCSSP", "longitude", longitude);
    }

    public static String getLongitude(Context Context) {
        return ShareDataUtils.getSharedStringData(Context, "InsightSCSSP", "longitude");
    }

    /**SPEED**/
    public static void setSpeed(Context context, String speed) {
        // Speed is text, like the coordinates. Units are not recorded here.
        ShareDataUtils.setSharedStringData(context, "InsightSCSSP", "speed", speed);
    }

    public static String getSpeed(Context Context) {
        return ShareDataUtils.getSharedStringData(Context, "InsightSCSSP", "speed");
    }

    /**BEARING**/
    public static void setBearing(Context context, String bearing) {
        // Bearing is text, so any numeric range is interpreted by the caller.
        ShareDataUtils.setSharedStringData(context, "InsightSCSSP", "bearing", bearing);
    }

    public static String getBearing(Context Context) {
        return ShareDataUtils.getSharedStringData(Context, "InsightSCSSP", "bearing");
    }

    /*****Auto Upload Feature****/
    public static void setAutoUploadQueue(Context context, String seconds) {
        // Despite the parameter name, the value is stored as plain text under auto_upload_queue
        // and is not checked here.
        ShareDataUtils.setSharedStringData(context, "InsightSCSSP", "auto_upload_queue", seconds);
    }

    public static String getAutoUploadQueue(Context Context) {
        return ShareDataUtils.getSharedStringData(Context, "InsightSCSSP", "auto_upload_queue");
    }

    /*****Calendar Feature****/
    public static void setCalendarOn(Context context, boolean isCalendarOn) {
        // The stored key is spelled CalenderOn and must stay exactly so. Values saved earlier are
        // only found under that exact text.
        ShareDataUtils.setSharedBooleanData(context, "InsightSCSSP", "CalenderOn", isCalendarOn);
    }

    public static boolean isCalendarOn(Context Context) {
        return ShareDataUtils.getSharedBooleanData(Context, "InsightSCSSP", "CalenderOn");
    }

    /*****Show Tab Icons Feature****/
    public static void setShowTabIcons(Context context, boolean isEnable) {
        // Tab icons use a boolean, while tab text below uses a string with its own on/off rule.
        ShareDataUtils.setSharedBooleanData(context, "InsightSCSSP", "show_tab_icons", isEnable);
    }

    public static boolean isShowTabIcons(Context Context) {
        return ShareDataUtils.getSharedBooleanData(Context, "InsightSCSSP", "show_tab_icons");
    }

    /*****Tutorial Displayed Feature****/
    public static void setTutorialDisplayed(Context context, boolean displayed) {
        ShareDataUtils.setSharedBooleanData(context, "InsightSCSSP", "tutorial_displayed", displayed);
    }

    public static boolean isTutorialDisplayed(Context context) {
        return ShareDataUtils.getSharedBooleanData(context, "InsightSCSSP", "tutorial_displayed");
    }

    /*****Show Tab Text Feature****/
    public static void setShowTabText(Context context, String isEnable) {
        // Stored as text. Only the string OFF, in any letter case, switches tab text off when read
        // back.
        ShareDataUtils.setSharedStringData(context, "InsightSCSSP", "show_tab_text", isEnable);
    }

    public static boolean isShowTabText(Context Context) {
        // Null and every value other than OFF count as on, because only a case-insensitive OFF
        // returns false. For example, null returns true, "off" returns false and "ON" returns
        // true.
        String status = ShareDataUtils.getSharedStringData(Context, "InsightSCSSP", "show_tab_text");
        if(status != null && status.equalsIgnoreCase("OFF")) {
            return false;
        }
        return true;
    }

    /*****Milkrun Shipment Grouped By Date Feature****/
    public static void setShipmentGroupedByDate(Context context, boolean isGroupedByDate) {
        // A plain boolean under grouped_by_date. The getter is named isGroupedByDate rather than
        // following the setter's name.
        ShareDataUtils.setSharedBooleanData(context, "InsightSCSSP", "grouped_by_date", isGroupedByDate);
    }

    public static boolean isGroupedByDate(Context Context) {
        return ShareDataUtils.getSharedBooleanData(Context, "InsightSCSSP", "grouped_by_date");
    }

    /*
     *******Enable Milkrun on Route Visual Setting******
     * This setting  is for displaying milkrun shipment stops
     * on route.
     * default value  Y/yes/True
     * */
    public static void setEnableMilkrunOnRouteVisual(Context context, boolean isEnabled) {
        // The boolean is saved as the text Y or N, not as a stored boolean. This lets the getter
        // tell a never-set value (null) apart from an explicit N.
        ShareDataUtils.setSharedStringData(context, "InsightSCSSP", "enable_milkrun_route_v", isEnabled ? "Y" : "N");
    }

    public static boolean isMilkrunOnRouteVisualEnabled(Context context) {
        String enabled = ShareDataUtils.getSharedStringData(context, "InsightSCSSP", "enable_milkrun_route_v");

        // Only the exact string N disables the feature. A null (never set) or any other text,
        // including a lowercase n, returns true, because equals is case-sensitive. For example,
        // null returns true, "Y" returns true and "n" returns true.
        if(enabled == null || !enabled.equals("N")){
            return true;
        }

        return  false;
    }
    //*Previous Ping Data*//
    public static void setPreviousPingData (Context Context, String prevPingData) {
        // Previous and current ping data use separate keys. Shifting current into previous takes a
        // read of getCurrentPingData followed by this setter, done by the caller.
        ShareDataUtils.setSharedStringData(Context, "InsightSCSSP", "prev_ping", prevPingData);
    }
    public static String getPreviousPingData(Context Context) {
        return ShareDataUtils.getSharedStringData(Context, "InsightSCSSP", "prev_ping");
    }

    //*Current Ping Data*//
    public static void setCurrentPingData (Context Context, String currentPingData) {
        // Overwrites the current ping text without touching prev_ping, so saving the old value
        // first is the caller's responsibility.
        ShareDataUtils.setSharedStringData(Context, "InsightSCSSP", "current_ping", currentPingData);
    }
    public static String getCurrentPingData(Context Context) {
        return ShareDataUtils.getSharedStringData(Context, "InsightSCSSP", "current_ping");
    }

    //CONNECTED SERVER //
    public static void setConnectedServer (Context Context, String connectedServer) {
        // Holds the server identifier as text. It is independent of the connect and disconnect
        // times stored next to it.
        ShareDataUtils.setSharedStringData(Context, "InsightSCSSP", "connected_server", connectedServer);
    }

    public static String getConnectedServer(Context Context) {
        return ShareDataUtils.getSharedStringData(Context, "InsightSCSSP", "connected_server");
    }

    //LAST DISCONNECTED TIME //
    public static void setLastDisconnected (Context Context, String lastDisconnected) {
        // Stored as text in whatever format the caller uses. It is not compared with
        // last_connected here.
        ShareDataUtils.setSharedStringData(Context, "InsightSCSSP", "last_disconnected", lastDisconnected);
    }

    public static String getLastDisconnected(Context Context) {
        return ShareDataUtils.getSharedStringData(Context, "InsightSCSSP", "last_disconnected");
    }

    //LAST CONNECTED TIME //
    public static void setLastConnected (Context Context, String lastConnected) {
        // Kept under its own key. Recording a connection does not clear last_disconnected.
        ShareDataUtils.setSharedStringData(Context, "InsightSCSSP", "last_connected", lastConnected);
    }

    public static String getLastConnected(Context Context) {
        return ShareDataUtils.getSharedStringData(Context, "InsightSCSSP", "last_connected");
    }

    //LAST EPOD UPLOADED
    public static void setLastePodUploadded(Context context, String last_uploaded_date) {
        // The upload date is text under last_epod_upload, and it is replaced on every call.
        ShareDataUtils.setSharedStringData(context, "InsightSCSSP", "last_epod_upload", last_uploaded_date);
    }
    public static String getLastePodUploadded (Context Context) {
        return ShareDataUtils.getSharedStringData(Context, "InsightSCSSP", "last_epod_upload");
    }

    /*
     *******Enable Route from Current Location Setting******
     * This setting  is for displaying route from current location
     * to the shipment stop.
     *
     * default value  Y/yes/True
     * */

    public static void setRouteFromCurrentLocationEnabled(Context context, boolean isEnabled) {
        // Uses the same Y/N text encoding as the milkrun route flag, so a never-set value can be
        // told apart from an explicit N.
        ShareDataUtils.setSharedStringData(context, "InsightSCSSP", "route_from_curr_loc", isEnabled ? "Y" : "N");
    }

    public static boolean isRouteFromCurrentLocationEnabled(Context context) {
        String enabled = ShareDataUtils.getSharedStringData(context, "InsightSCSSP", "route_from_curr_loc");

        // Returns true for null or any text other than an exact N. The feature is therefore on
        // until something stores N.
        if(enabled == null || !enabled.equals("N")){
            return true;
        }

        return  false;
    }

    /* Setting for current ongoing shipment number */
    public static void setEpodShipmentNumber(Context context, String shipmentNum) {
        // Holds a single shipment number. Each call replaces it, and no queue of numbers is kept
        // here.
        ShareDataUtils.setSharedStringData(context, "InsightSCSSP", "epod_shipment_number", shipmentNum);
    }
    public static String getEpodShipmentNumber(Context Context) {
        return ShareDataUtils.getSharedStringData(Context, "InsightSCSSP", "epod_shipment_number");
    }


    public static void setRewardAnimationPlayed(Context context, boolean played) {
        // A boolean marker under reward_animation_played. It is kept apart from
        // new_profile_reward_seen, so the two are tracked independently.
        ShareDataUtils.setSharedBooleanData(context, "InsightSCSSP", "reward_animation_played", played);
    }

    public static boolean isRewardAnimationPlayed(Context Context) {
        return ShareDataUtils.getSharedBooleanData(Context, "InsightSCSSP", "reward_animation_played");
    }



    /*
     *******VPO Grouping Setting******
     * This setting  is for applying shipment grouping on
     * VPO list page.
     *
     * default value  Y/yes/True
     * */

    public static void setVpoGroupingEnabled(Context context, boolean isEnabled) {
        // Encoded as Y or N text, like the other route and grouping switches.
        ShareDataUtils.setSharedStringData(context, "InsightSCSSP", "vpo_grouping", isEnabled ? "Y" : "N");
    }

    public static boolean isVpoGroupingEnabled(Context context) {
        String enabled = ShareDataUtils.getSharedStringData(context, "InsightSCSSP", "vpo_grouping");

        // Null or anything except an exact N yields true. For example, an unset key returns true
        // and "N" returns false.
        if(enabled == null || !enabled.equals("N")){
            return true;
        }

        return  false;
    }

    public static void setRegistrationMobileNumber (Context context, String mobileNumber) {
        // The stored key is spelled registration_monbile_number. Changing that text would orphan
        // numbers already saved under it.
        ShareDataUtils.setSharedStringData(context, "InsightSCSSP", "registration_monbile_number", mobileNumber);
    }
    public static String getRegistrationMobileNumber(Context Context) {
        return ShareDataUtils.getSharedStringData(Context, "InsightSCSSP", "registration_monbile_number");
    }

    public static void setChangePasswordRequired(Context context, boolean required) {
        // A boolean flag under change_passwd_required. Callers set it and clear it themselves;
        // nothing here resets it.
        ShareDataUtils.setSharedBooleanData(context, "InsightSCSSP", "change_passwd_required", required);
    }

    public static boolean isChangePasswordRequired(Context Context) {
        return ShareDataUtils.getSharedBooleanData(Context, "InsightSCSSP", "change_passwd_required");
    }

    public static void setUndoEnabled (Context context, boolean isEnabled) {
        // The on/off state and the delay are separate keys. Enabling undo does not supply a delay
        // value.
        ShareDataUtils.setSharedBooleanData(context, "InsightSCSSP", "undo_enabled", isEnabled);
    }

    public static boolean isUndoEnabled(Context Context) {
        return ShareDataUtils.getSharedBooleanData(Context, "InsightSCSSP", "undo_enabled");
    }

    public static void setUndoDelayInterval (Context context, String delay) {
        // The delay is text, so converting it to a time span, and handling a missing value, is
        // done by the caller.
        ShareDataUtils.setSharedStringData(context, "InsightSCSSP", "undo_delay_interval", delay);
    }

    public static String getUndoDelayInterval(Context Context) {
        return ShareDataUtils.getSharedStringData(Context, "InsightSCSSP", "undo_delay_interval");
    }

    /************* EVENT **************/
    public static void setEventQueueOnSlowConnEnabled(Context context, boolean isEnabled) {
        // A boolean switch under event_queue_on_slow_conn. It is not linked to the last queue
        // check time stored below.
        ShareDataUtils.setSharedBooleanData(context, "InsightSCSSP", "event_queue_on_slow_conn", isEnabled);
    }

    public static boolean isEventQueueOnSlowConnEnabled(Context Context) {
        return ShareDataUtils.getSharedBooleanData(Context, "InsightSCSSP", "event_queue_on_slow_conn");
    }
    public static void setLastQueueNotificationTime(Context context, String lastUpdateTime) {
        // The method names refer to notification time, but the key is last_queue_check_time. Both
        // the setter and the getter use that same key.
        ShareDataUtils.setSharedStringData(context, "InsightSCSSP", "last_queue_check_time", lastUpdateTime);
    }
    public static String getLastQueueNotificationTime (Context Context) {
        return ShareDataUtils.getSharedStringData(Context, "InsightSCSSP", "last_queue_check_time");
    }

    /********************* Document Scanner ********************/

    public static void setScanDocumentEnabled(Context context, boolean enabled) {
        // A plain boolean read back through the ordinary getter, unlike the features below, which
        // use the DefaultTrue variant.
        ShareDataUtils.setSharedBooleanData(context, "InsightSCSSP", "document_scanner_enabled", enabled);
    }

    public static boolean isScanDocumentEnabled(Context Context) {
        return ShareDataUtils.getSharedBooleanData(Context, "InsightSCSSP", "document_scanner_enabled");
    }

    /********************* Custom Specific Data *******************/

    public static void setCustomEndPoint(Context context, String endPoint) {
        // The endpoint is stored verbatim as text. No format check happens before saving.
        ShareDataUtils.setSharedStringData(context, "InsightSCSSP", "custom_end_point", endPoint);
    }

    public static String getCustomEndPoint (Context Context) {
        return ShareDataUtils.getSharedStringData(Context, "InsightSCSSP", "custom_end_point");
    }

    public static void setAutomaticPodQueueProcessingEnabled(Context context, boolean enabled) {
        // Written with the ordinary boolean setter, but read back through
        // getSharedBooleanDataDefaultTrue rather than the plain getter. Reads and writes therefore
        // go through different helper methods.
        ShareDataUtils.setSharedBooleanData(context, "InsightSCSSP", "automatic_pod_queue_processing", enabled);
    }

    public static boolean isAutomaticPodQueueProcessingEnabled(Context Context) {
        return ShareDataUtils.getSharedBooleanDataDefaultTrue(Context, "InsightSCSSP", "automatic_pod_queue_processing");
    }

    public static void setSignatureEnabled(Context context, boolean enabled) {
        ShareDataUtils.setSharedBooleanData(context, "InsightSCSSP", "signature_enabled_on_delivery", enabled);
    }

    public static boolean isSignatureEnabled(Context Context) {
        // Reads through the DefaultTrue variant, like automatic POD queue processing. This differs
        // from most boolean getters in this class, which call getSharedBooleanData.
        return ShareDataUtils.getSharedBooleanDataDefaultTrue(Context, "InsightSCSSP", "signature_enabled_on_delivery");
    }

    public static void setOcrDetectionEnabled(Context context, boolean enabled) {
        ShareDataUtils.setSharedBooleanData(context, "InsightSCSSP", "ocr_detection_enabled", enabled);
    }

    public static boolean isOcrDetectionEnabled(Context Context) {
        // Same pairing as the signature setting: a plain boolean write and a DefaultTrue read.
        return ShareDataUtils.getSharedBooleanDataDefaultTrue(Context, "InsightSCSSP", "ocr_detection_enabled");
    }


    public static void setOverfloatXPosition(Context context, int position) {
        // Any int is stored; no bounds against the screen size are applied here.
        ShareDataUtils.setSharedIntData(context, "InsightSCSSP", "overfloat_x_position", position);
    }

    public static int getOverfloatXPosition(Context Context) {
        // The X position uses the plain int getter with no explicit fallback, unlike the Y
        // position.
        return ShareDataUtils.getSharedIntData(Context, "InsightSCSSP", "overfloat_x_position");
    }

    public static void setOverfloatYPosition(Context context, int position) {
        ShareDataUtils.setSharedIntData(context, "InsightSCSSP", "overfloat_y_position", position);
    }

    public static int getOverfloatYPosition(Context Context) {
        // Passes 100 to the WithDefault variant, so X and Y can fall back differently when nothing
        // has been saved.
        return ShareDataUtils.getSharedIntDataWithDefault(Context, "InsightSCSSP", "overfloat_y_position", 100);
    }

    /**
     * Performs two separate writes, X first and then Y. A reader between the calls may see the new
     * X with the old Y.
     */
    public static void setOverfloatPosition(Context context, int x, int y) {
        setOverfloatXPosition(context, x);
        setOverfloatYPosition(context, y);
    }

    // User screen width ***//
    public static void setScreenWidth (Context context, int width) {
        // Width and height are stored as separate int keys. The combined setter below writes them
        // one after the other.
        ShareDataUtils.setSharedIntData(context, "InsightSCSSP", "screen_width", width);
    }

    public static int getScreenWidth (Context Context) {
        return ShareDataUtils.getSharedIntData(Context, "InsightSCSSP", "screen_width");
    }

    public static void setScreenHeight (Context context, int height) {
        ShareDataUtils.setSharedIntData(context, "InsightSCSSP", "screen_height", height);
    }

    public static int getScreenHeight (Context Context) {
        return ShareDataUtils.getSharedIntData(Context, "InsightSCSSP", "screen_height");
    }

    /**
     * Writes width, then height, through the individual setters. The two keys are updated in
     * separate calls, not as a single write.
     */
    public static void setScreenSize(Context context, int width, int height) {
        setScreenWidth(context, width);
        setScreenHeight(context, height);
    }

    /*******************Expense Settings *********************/

    public static void setExpenseTypes(Context context, String expenseTypeJsonString) {
        // Uses its own group, expense_types, rather than InsightSCSSP, so entries in the main
        // group are kept apart from it. The value is a JSON string stored as given.
        ShareDataUtils.setSharedStringData(context, "expense_types", "expense_types", expenseTypeJsonString);
    }

    public static String getExpenseTypes (Context Context) {
        return ShareDataUtils.getSharedStringData(Context, "expense_types", "expense_types");
    }

    public static boolean isXMPPConfigRequested (Context context) {
        // The result is held in a Boolean, and a null result is mapped to false below. A missing
        // value therefore reads as not requested.
        Boolean isRequested = ShareDataUtils.getSharedBooleanData(context, "xmpp_config", "is_xmpp_config_requested");

        if(isRequested == null) {
            return  false;
        }

        return isRequested;
    }
    public static void setXMPPConfigRequested(Context context, boolean requested) {
        ShareDataUtils.setSharedBooleanData(context, "xmpp_config", "is_xmpp_config_requested", requested);
    }
    public static String getXMPPConfig (Context context) {
        // The config text and its requested flag share the xmpp_config group but use different
        // keys. Saving the config does not set the flag.
        return ShareDataUtils.getSharedStringData(context, "xmpp_config", "xmpp_config");
    }
    public static void setXMPPConfig(Context context, String config) {
        ShareDataUtils.setSharedStringData(context, "xmpp_config", "xmpp_config", config);
    }

    public static boolean isShowLocationName (Context context) {
        // Lives in its own group, show_location_name, and is read through the DefaultTrue variant,
        // unlike most flags, which go through the plain boolean getter.
        return ShareDataUtils.getSharedBooleanDataDefaultTrue(context, "show_location_name", "show_location_name");
    }

    public static void setShowLocationName(Context context, boolean show) {
        ShareDataUtils.setSharedBooleanData(context, "show_location_name", "show_location_name", show);
    }

}
