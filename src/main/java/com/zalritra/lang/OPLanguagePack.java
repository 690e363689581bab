/*
 * Supplies the app's display strings as HashMap tables keyed by shared identifiers. There is one
 * builder method for each of the en, id, zh and ur codes, plus a fifth method that maps those
 * codes to the names shown for them. A single object is reached through getInstance, but it holds
 * no state. Every builder allocates and fills a new map when called, so callers own what they get
 * back, and nothing must be called in any order beyond obtaining the instance. The same key looks
 * up a string whichever table is chosen, but the four tables do not carry identical key sets.
 */
package com.zalritra.lang;

import java.util.HashMap;

/**
 * Carries no data of its own; every table exists only as the put calls inside a builder method.
 * Adding a string therefore means adding the same key to each builder that should carry it. A
 * caller reading a map with HashMap.get receives null for a key the chosen map lacks.
 */
public class OPLanguagePack {

	/**
	 * Set by getInstance on its first call and not reassigned anywhere in this class afterwards,
	 * so every caller in the process shares one object. Because the object has no other fields,
	 * sharing it passes no state from one caller to another.
	 */
	private static OPLanguagePack instance;
	
	/**
	 * Private, so getInstance is the one place in this class that constructs an object. The body
	 * is empty because there is nothing to set up: the string tables are built only when a getter
	 * is called, not when the object is created.
	 */
	private OPLanguagePack(){
		
	}

	/**
	 * Returns the shared object, creating it on the first call. The synchronized modifier holds
	 * the class lock across the whole null check and assignment, so two threads arriving together
	 * cannot both see null and each build an object. The price is that every call takes the lock,
	 * not just the first.
	 */
	public synchronized static OPLanguagePack getInstance() {
		if (instance == null) {
			// Reached once per process; later calls skip the branch and return the reference
			// stored here.
			instance = new OPLanguagePack();
		}
		return instance;
	}
	
	/**
	 * Builds the English table from scratch on each call and returns a new map, so a caller that
	 * edits the result cannot affect later calls or other callers. The flip side is that each call
	 * repeats a few hundred puts; keeping the returned map avoids rebuilding it for every lookup.
	 * HashMap.put replaces any earlier value under the same key, so where a key is put more than
	 * once in this method, the last put is the value the caller sees.
	 */
	public HashMap<String, String> getLangEN(){
		// Created with the default capacity and left to resize as the entries go in. Iteration
		// order over the returned HashMap follows key hashes, not the order of the lines below, so
		// callers cannot rely on listing order.
		HashMap<String, String> langSet = new HashMap<String, String>();
		
		// These three values are bare words with no padding, unlike the fragments further down
		// that start or end with a space. Any spacing around them when joined into a longer string
		// has to come from the joining code.
		langSet.put("to", "to");
		langSet.put("year", "year");
		langSet.put("month", "month");
		langSet.put("recipienttv", "Recipient");
		langSet.put("statuschanged", "This shipment’s status has already changed");
		langSet.put("notforyou", "This shipment is no longer assigned to you");
		// pickfrom and address carry their trailing colon inside the value. The colon therefore
		// belongs to the translation, and each language map decides its own punctuation rather
		// than the screen adding it.
		langSet.put("pickfrom", "Pickup From:");
		langSet.put("address", "Deliver To:");
		langSet.put("pickup", "PICKUP");
		langSet.put("delivered", "DELIVERED");
		langSet.put("view", "VIEW");
		langSet.put("estimated", "Estimated");
		langSet.put("actual", "Actual");
		langSet.put("submit_pickup", "SUBMIT PICKUP");
		langSet.put("submit_delivery", "SUBMIT DELIVERY");
		langSet.put("back", "BACK");
		langSet.put("actual_pickup", "Actual Pickup");
		langSet.put("actual_delivery", "Actual Delivery");
		langSet.put("actual_unitcount", "Actual Unit Count");
		// The prompts from here down to password_not_match are whole sentences with no placeholder
		// and no leading or trailing space. They are complete as stored and need nothing appended.
		langSet.put("enter_correct_number", "Please enter correct cell phone number");
		langSet.put("enter_your_number", "Please enter your cell phone number");
		langSet.put("enter_your_password", "Please enter your password");
		langSet.put("password_not_correct", "Password is not correct");
		langSet.put("enter_emailaddress", "Please enter your registered email address");
		langSet.put("emailaddress_not_exist", "Registered email doesn't exist");
		// Ends with a space so that text can be appended directly. For example, appending "X"
		// gives "New password already sent to your registered email X" without any extra spacing
		// in the caller.
		langSet.put("sentto_your_registeredemail", "New password already sent to your registered email ");	
		langSet.put("enter_carton_count", "Please enter carton count");
		langSet.put("enter_new_password", "Please enter your new password");
		langSet.put("enter_confirm_password", "Please enter your confirmed password");
		langSet.put("password_not_match", "The passwords you entered do not match. Please re-enter them.");
		// Holds a list of characters, not a sentence, and the same literal appears in all four
		// builders. Changing it in one map alone would make its value depend on the chosen
		// language.
		langSet.put("register_name_digits", "._0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLIMNOPQRSTUVWXYZ@");
		
		// Identical in all four maps, so the application title does not change when the language
		// does.
		langSet.put("app_name", "CargoLink");
		langSet.put("action_settings", "Settings");
		langSet.put("hello_world", "Hello world!");
		langSet.put("forgetPassword_text", "Forget Password?");
		langSet.put("pull_to_refresh", "pull to refresh");
		langSet.put("release_to_refresh", "release to refresh");
		// Contains a %s placeholder. Passed to String.format with one argument such as "10:30", it
		// yields "last update time:10:30"; note there is no space after the colon in this English
		// value.
		langSet.put("lastUpdateTime", "last update time:%s");
		langSet.put("load_full", "load full");
		langSet.put("no_data", "No assigned shipments for delivery");
		langSet.put("more", "Loading..");
		langSet.put("d", "图片描述");
		langSet.put("dialog_connection_problem_title", "Connection Problem");
		langSet.put("dialog_connection_problem_message", "Cannot load data, try again.");
		langSet.put("toast_connection_problem_message", "Connection problem, trying to reload data.");
		
		langSet.put("toast_no_network", "Please check the current network");
		langSet.put("dialog_logoff_login_title", "Session Expired");
		langSet.put("dialog_logoff_login_message", "Please log off and log in");
		langSet.put("label_last_refresh", "Last refreshed");
		langSet.put("label_last_refresh_second", "second");
		langSet.put("label_last_refresh_minute", "minutes");
		langSet.put("label_last_refresh_ago", "ago");
		langSet.put("filter_short_by", "Sort by");
		langSet.put("filter_view_by", "View by");
		langSet.put("dialog_expiry_message", "Due to inactivity, you had been logged out");
		
		// The value is one string literal split across two source lines; the line break and
		// indentation before the literal are Java whitespace, not part of the stored text.
		langSet.put("alert_install_google_play_service",
				"Please install the Google Play Services first");		
		
		langSet.put("toast_no_address", "Sorry, don't get the address");
		
		langSet.put("label_unit_count", "Unit Count:");
		langSet.put("label_user_profile", "ChatUser Profile");
		langSet.put("label_modify_password", "Modify Password");
		langSet.put("label_update_calendar", "Update to Calendar option");
		langSet.put("label_exit", "EXIT");
		langSet.put("label_driver", "Driver");
		langSet.put("label_old_password", "Enter your old password");
		langSet.put("label_new_password", "Enter your new password");
		langSet.put("label_retype_password", "Enter your new password again");
		langSet.put("label_save", "Save");
		langSet.put("toast_old_passwd_incorrect", "Old password is incorrect");
		langSet.put("label_retrieve", "Retrieve");
		langSet.put("label_enter_email", "Please enter your registered email address");
		langSet.put("label_phone_number", "Phone Number:");
		// The trailing space lets an identifier be appended directly, e.g. value + "X" gives
		// "Unable to reset password for X".
		langSet.put("toast_unable_reset_passwd", "Unable to reset password for ");
		
		// The numbered suffixes of these keys differ between the maps: this one runs 1 to 8, the
		// ID and ZH maps stop at 6 and add 12, and the UR map stops at 7 and adds 13. A key
		// present here can therefore be absent from another map, and a lookup of it there returns
		// null.
		langSet.put("label_order_problem_1", "REJ: Underweight");
		langSet.put("label_order_problem_2", "REJ: Leaker");
		langSet.put("label_order_problem_3", "REJ: Over");
		langSet.put("label_order_problem_3", "REJ: Short");	
		langSet.put("label_order_problem_4", "REJ: Cancelled PO due to Late Delivery");
		langSet.put("label_order_problem_5", "REJ: Damaged");
		langSet.put("label_order_problem_6", "REJ: Warehouse Congestion");
		langSet.put("label_order_problem_7", "REJ: Error due to Itemcode or Barcode");
		langSet.put("label_order_problem_8", "Others");
		langSet.put("toast_image_uploading", "image is uploading");
		langSet.put("toast_enter_number", "Please enter the number");
		langSet.put("toast_enter_recipient", "Please enter recipient name");
		// The limit of three appears only as text. Nothing in this class enforces a picture count,
		// so editing the number here changes only the message shown.
		langSet.put("toast_three_pictures", "Three pictures at most");
		langSet.put("toast_successfully_saved", "Successfully saved");
		langSet.put("toast_unable_to_save", "Unable to save");
		langSet.put("toast_success", "Success");
		langSet.put("toast_fail", "Fail");
		langSet.put("label_gallery", "Gallery");
		langSet.put("label_new_photo", "New Photo");
		
		langSet.put("label_status", "Status");
		langSet.put("label_customer", "Customer");
		
		// Status captions for shipments; the English, Indonesian, Chinese and ur maps each define
		// all five of these keys from label_not_delivery to label_reason_code.
		langSet.put("label_not_delivery", "Not Delivery");
		langSet.put("label_to_be_delivered", "Scheduled to be delivered");
		langSet.put("label_delivered", "Delivered");
		langSet.put("label_for_pickup", "For Pickup");
		langSet.put("label_reason_code", "Reason Code");
		
		// Progress messages with trailing dots; they have no placeholder, so any retry count or
		// detail must be shown separately.
		langSet.put("toast_submit_failed_message", "Submitting data failed, retrying...");
		langSet.put("toast_network_available", "Network available..");
		
		langSet.put("login", "Login");
		langSet.put("toast_enter_loader", "Please enter loader name");
		langSet.put("loader", "Loader");
		
		langSet.put("label_select_country", "Select Country:");
		langSet.put("label_country_other", "Other");
		langSet.put("toast_cell_phone_incorrect", "Cellphone number or password is incorrect");
		
		langSet.put("button_loading", "Loading...");
		// Ends with a space for appending a value. For example, "Country set to " followed by "X"
		// reads "Country set to X".
		langSet.put("toast_country_setting", "Country set to ");
		// Trailing space again, so a date string can follow directly: "Showing pickup on " plus
		// "X" gives "Showing pickup on X".
		langSet.put("label_show_pickup_on_date", "Showing pickup on ");
		langSet.put("label_date", "Date");
		
		langSet.put("dialog_hide_old_shipment_title", "Hide Old Shipment Past");
		// The 1 to 365 range here is plain text. The check that enforces any range lies outside
		// this class, so changing the numbers in these messages does not change what input is
		// accepted.
		langSet.put("dialog_hide_old_shipment_message", "Please enter how many days the shipment to be hided (1 to 365)");
		langSet.put("dialog_hide_old_delivered_title", "Hide Old Delivered Past");
		langSet.put("dialog_hide_old_delivered_message", "Please enter how many days the delivered to be hided (1 to 365)");
		// States the same 1 to 365 bounds as the two dialog messages above. The three strings are
		// independent literals, so a new range has to be written into each of them, in every
		// language map.
		langSet.put("toast_invalid_num_day", "Please enter number of days between 1 and 365");
		// This toast and the next express one rule from both sides: shipment days must be at least
		// delivered days. By that wording, shipment 30 with delivered 7 satisfies it, while
		// shipment 7 with delivered 30 does not.
		langSet.put("toast_shipment_days_greater_than", "Shipment days must be greater than or equals to delivered days");
		langSet.put("toast_delivered_days_less_than", "Delivered days must be less than or equals to shipment days");
		// Both values start with a space so they can follow a number directly: "5" + " days" reads
		// "5 days". The singular and plural are separate keys, so the choice between them depends
		// on the count, with 1 taking text_day.
		langSet.put("text_day", " day");
		langSet.put("text_days", " days");
		langSet.put("button_cancel", "Cancel");
		langSet.put("progress_submitting", "Submitting..");
		
		langSet.put("dialog_auto_refresh_title", "Set Auto Refresh");
		// The 1 to 60 minute range is again text only, repeated in toast_invalid_auto_refresh.
		// Both strings must change together if the range changes.
		langSet.put("dialog_auto_refresh_message", "Enter the refresh frequency in minute between 1 and 60");
		langSet.put("toast_invalid_auto_refresh", "Value invalid, enter between 1 and 60");
		// Same pattern as text_day: a leading space and separate singular and plural keys, so "1"
		// + " minute" and "15" + " minutes".
		langSet.put("text_minute", " minute");
		langSet.put("text_minutes", " minutes");
		langSet.put("label_auto_refresh", "Auto refresh");
		// Three option labels for one auto refresh choice, kept as separate keys so each can be
		// translated on its own.
		langSet.put("spinner_auto_refresh_on", "On");
		langSet.put("spinner_auto_refresh_server", "Server");
		langSet.put("spinner_auto_refresh_off", "Off");
		langSet.put("label_auto_refresh_disabled", "Auto refresh disabled");
		langSet.put("label_lang_change", "Change language");
		
		langSet.put("dialog_gps_network_not_enabled_title", "GPS Service");
		langSet.put("dialog_gps_network_not_enabled_message", "GPS service is not enabled");
		langSet.put("button_open_gps_setting", "Open Location Setting");
		langSet.put("toast_route_cannot_be_done", "Your current location is not available, route cannot be requested");
		
		langSet.put("button_load_text", "START LOADING");
		langSet.put("button_unload_text", "START UNLOADING");
		langSet.put("toast_loading_event_success", "Start loading event sent");
		langSet.put("toast_unloading_event_success", "Start unloading event sent");
		langSet.put("toast_no_network_add_to_queue", "No network, data added to queue");
		
		langSet.put("dialog_picture_required_title", "Picture Required");
		langSet.put("dialog_picture_required_message", "Please upload picture before proceeding");
		
		langSet.put("gps_status_label", "GPS Status");
		langSet.put("gps_status_button_running", "Running");
		langSet.put("gps_status_button_off", "OFF");
		langSet.put("view_shipment_label", "View Shipment");
		
		langSet.put("gps_provider_disabled_notif_title", "GPS Service is Disabled");
		langSet.put("gps_provider_disabled_notif_text", "Please open the app and turn on the GPS Service");
		// Permission messages come in pairs per permission: a _needed_toast asking the user to
		// allow it, and a _not_granted_toast stating what stops working without it. Location,
		// phone state, storage and camera each have both keys.
		langSet.put("location_service_needed_toast", "Location service needed for shipment tracking. Please allow in App Settings.");
		langSet.put("location_service_not_granted_toast", "Location service is not granted. Shipment tracking will not be working.");
		langSet.put("phone_state_needed_toast", "Access phone state needed. Please allow in App Settings.");
		langSet.put("phone_state_not_granted_toast", "Phone state permission is not granted. Phone state data will not be available.");
		langSet.put("storage_access_needed_toast", "Access to phone storage needed. Please allow in App Settings.");
		langSet.put("storage_access_not_granted_toast", "Access to phone storage permission is not granted. Photo and other data cannot be stored.");
		langSet.put("camera_access_needed_toast", "Access to camera needed. Please allow in App Settings.");
		langSet.put("camera_access_not_granted_toast", "Access to camera permission is not granted. Photo cannot be taken for POD.");
		
		langSet.put("estimated_pickup", "Estimated Pickup");
		langSet.put("estimated_delivery", "Estimated Delivery");
		
		langSet.put("reload_lang_label", "Reload language");
		langSet.put("reload_lang_button", "Reload");
		
		// The sync label and its unit words carry no spaces, like the label_last_refresh group
		// above. A reading such as "Last sync 5 minutes ago" needs the joining code to add a space
		// between each part.
		langSet.put("label_last_sync", "Last sync");
		langSet.put("label_last_sync_second", "second");
		langSet.put("label_last_sync_minute", "minutes");
		langSet.put("label_last_sync_ago", "ago");
		langSet.put("pickup_all_button", "PICKUP ALL");
		langSet.put("deliver_all_button", "DELIVERED ALL");
		langSet.put("total_carton_count_label", "Total Count:");
		langSet.put("milkrun_group_label", "Total Multi-Drop Shipment:");
		
		// Section titles for a settings screen; none of them carries a colon or trailing space,
		// unlike the field captions earlier in the map.
		langSet.put("country_title_label", "Country");
		langSet.put("account_title_label", "Account");
		langSet.put("shipment_title_label", "Shipment");
		langSet.put("auto_refresh_title_label", "Auto Refresh and Sync");
		langSet.put("language_title_label", "Language");
		langSet.put("multi_drop_title_label", "Multi-Drop Shipment");
		
		langSet.put("toast_gps_notification_enabled", "GPS service notification enabled");
		langSet.put("toast_gps_notification_disabled", "GPS service notification disabled");
		langSet.put("button_hide", "Hide");
		langSet.put("dialog_hide_delivered_title", "Hide DELIVERED Shipment");
		// Starts with " - " and contains a newline, so it is meant to follow a shipment reference.
		// "X" plus this value gives "X - DELIVERED" on the first line and the question on the
		// second.
		langSet.put("dialog_hide_delivered_message", " - DELIVERED\nDo you want to hide this DELIVERED shipment?");
		langSet.put("button_search", "Search");
		langSet.put("label_search", "Search Shipment");
		langSet.put("dialog_search_title", "Search Shipment");
		langSet.put("dialog_search_message", "Enter shipment# or customer ID or sender ID");
		// Trailing space for the search term: "Search result for " + "X" reads "Search result for
		// X".
		langSet.put("label_search_result_for", "Search result for ");
		// Trailing space for the shipment ID that follows, e.g. "Sync failed for shipment ID " +
		// "1024".
		langSet.put("toast_sync_failed", "Sync failed for shipment ID ");
		langSet.put("dialog_milkrun_shipment_wrong_qty", "Shipment with wrong quantity has to be submitted individually");
		
		langSet.put("sensor_service_running_label", "Sensor Service is Running");
		langSet.put("sensor_service_not_running_label", "Sensor Service is NOT Running");
		langSet.put("sensor_enabling_sensor_progress", "Enabling Sensors...");
		// Progress text with a trailing space, completed by a device name or address, e.g.
		// "Connecting to " + "X".
		langSet.put("sensor_connecting_to_progress", "Connecting to ");
		langSet.put("sensor_data_uploaded_success_toast", "Sensor data uploaded successfully");
		langSet.put("sensor_data_uploaded_not_login_toast", "Please logout and re-login");
		langSet.put("sensor_data_uploaded_failed_toast", "Sensor data upload failed");
		langSet.put("ambient_temperature_label", "Ambient Temperature");
		langSet.put("ir_temperature_label", "IR Temperature");
		langSet.put("humidity_label", "Humidity");
		langSet.put("illuminance_label", "Illuminance");
		langSet.put("sensortag_assignment_label", "Assign this shipment with a sensor tag by entering the Sensor Tag ID in the field below.");
		langSet.put("sensortag_label", "Enter the Sensor Tag ID");
		langSet.put("sensortag_hint", "Sensor Tag ID");
		langSet.put("sensortag_help_label", "Sensor Tag ID is the code that sticked on the side of the sensor tag.");
		langSet.put("assign_button", "Assign Sensor Tag");
		langSet.put("assign_sensortag_toast", "Please enter Sensor Tag ID");
		langSet.put("sensortag_assign_success_toast", "Sensor Tag ID has been assigned to the shipment.");
		langSet.put("sorry_problem_toast", "Sorry, but we have a problem.");
		langSet.put("tag_not_found_toast", "Unable to find Sensor Tag specified.");
		langSet.put("location_upload_failed_toast", "Location data upload failed");
		
		langSet.put("undeliverable_title_label", "Undelivered Reason");
		langSet.put("undeliverable_reason_label", "Select the undeliverable reason");
		// Five undeliverable reasons are defined in this map and in the ur map, while the ID and
		// ZH maps stop at reason4. A lookup of label_undeliverable_reason5 returns null on those
		// two maps.
		langSet.put("label_undeliverable_reason1", "Cancelled PO due to Late Delivery");
		langSet.put("label_undeliverable_reason2", "Cancelled PO due to System Error");
		langSet.put("label_undeliverable_reason3", "Over Stock");
		langSet.put("label_undeliverable_reason4", "Short Delivery");
		langSet.put("label_undeliverable_reason5", "Consignee not Available");
		langSet.put("submit_button", "SUBMIT");
		langSet.put("select_undeliverable_reason_toast", "Please select undeliverable reason");
		
		langSet.put("select_sensor_option", "Select sensor...");
		// These option names, together with the condition names from equal_condition down, are
		// separate key families. A profile entry combines one sensor option with one condition.
		langSet.put("obj_temp_sensor_option", "Object Temp");
		langSet.put("ambient_temp_sensor_option", "Ambient Temp");
		langSet.put("humidity_sensor_option", "Humidity");
		langSet.put("light_sensor_option", "Light");
		langSet.put("speed_sensor_option", "Speed");
		langSet.put("select_condition", "Select option...");
		langSet.put("equal_condition", "Equal");
		langSet.put("less_than_condition", "Less than");
		langSet.put("more_than_condition", "More than");
		// Between is the one condition that uses two values, matching value_2_in_hint and
		// val1_must_be_less_than_val2 below. By those messages, 2 and 8 form a valid pair, while 8
		// and 2 do not.
		langSet.put("between_condition", "Between");
		langSet.put("less_than_or_equal_condition", "Less than or equal");
		langSet.put("more_than_or_equal_condition", "More than or equal");
		// Ends with a space so a unit can follow: "Value in " + "°C" gives "Value in °C". The
		// second hint behaves the same for the upper value.
		langSet.put("value_in_hint", "Value in ");
		langSet.put("value_2_in_hint", "Value 2 in ");
		langSet.put("select_sensor_toast", "Please select sensor");
		langSet.put("select_option_toast", "Please select option");
		// Starts with a space so it follows a sensor name: "Humidity" + " has been selected".
		langSet.put("sensor_has_been_selected", " has been selected");
		langSet.put("val1_must_be_less_than_val2", "Value 1 must be less than value 2");
		langSet.put("and_label", "and");
		langSet.put("enter_min_n_max_val_toast", "Please enter min and max value");
		langSet.put("enter_value_toast", "Please enter the value");
		langSet.put("select_sensor_and_condition_toast", "Please select sensor and assign condition");
		langSet.put("selected_sensor_and_condition_label", "Selected Sensor and Condition");
		langSet.put("no_sensor_selected_label", "No Sensor Selected");
		langSet.put("custom_profile_label", "Select sensor and its condition then enter the value on the field. Tap Enter button to confirm.");
		langSet.put("enter_button", "Enter");
		langSet.put("save_profile_button", "Save Profile");
		langSet.put("select_profile_label", "Select sensor profile");
		
		langSet.put("new_labels_message_dialog", "New labels have been added, please logout then re-login to reload");
		langSet.put("profile_new_label", "New!");
		
		langSet.put("reward_point_title_label", "Reward Points");
		langSet.put("view_details_button", "View Details");
		// Trailing colon and space, so a number follows directly: "Current Points: " + "120" reads
		// "Current Points: 120". The next key, last_point_label, works the same way with its own
		// prefix.
		langSet.put("current_point_label", "Current Points: ");
		langSet.put("last_point_label", "Rank: ");
		langSet.put("next_level_label", "Progress to the next level");
		// Trailing space for a level number, e.g. "Level " + "3".
		langSet.put("driver_level_label", "Level ");
		langSet.put("driver_rank_title_label", "Leaderboards");
		langSet.put("leaderboard_refresh_button", "Refresh");
		// Four short column headings for a leaderboard table; their values carry no padding, so
		// column spacing is left to the layout.
		langSet.put("rank_title_label", "Pos");
		langSet.put("name_title_label", "Name");
		langSet.put("badge_title_label", "Badge");
		langSet.put("score_title_label", "Score");
		langSet.put("reward_history_label", "Reward History");
		langSet.put("no_reward_label", "No Reward History");
		langSet.put("reward_earning_label", "You earned");
		langSet.put("reward_point_label", "Reward points");
		// Twelve month keys, month_jan to month_dec, plus month_und after them, give thirteen keys
		// in this family. Code that maps a month number to a key needs all thirteen present in the
		// chosen map.
		langSet.put("month_jan", "January");
		langSet.put("month_feb", "February");
		langSet.put("month_mar", "March");
		langSet.put("month_apr", "April");
		langSet.put("month_may", "May");
		langSet.put("month_jun", "June");
		langSet.put("month_jul", "July");
		langSet.put("month_aug", "August");
		langSet.put("month_sep", "September");
		langSet.put("month_oct", "October");
		langSet.put("month_nov", "November");
		langSet.put("month_dec", "December");
		langSet.put("month_und", "Undefined");
		langSet.put("button_close", "Close");
		langSet.put("edit_profile_action", "Edit");
		langSet.put("earn_reward_toast", "You have earned reward points");
		langSet.put("earn_reward_view_toast", "View");
		langSet.put("login_id_too_short_toast", "Login ID is too short or too long");
		langSet.put("no_ble_support_toast", "No Bluetooth LE Support.");
		langSet.put("cannot_start_sensor_toast", "Cannot start Sensor.");
		langSet.put("no_shipment_refresh_button", "Refresh");
		
		// The keys from here down to close_button supply help text for the tag and sensor profile
		// screens. Several of them repeat wording found in the sensor block above.
		langSet.put("tag_pack", "Tag and Pack");
		langSet.put("assigment_label", "This is to monitor the shipment and to collect it's required telemetry data like temperature, humidity or light. To be able to monitor the shipment, a sensor tag need to be assigned to the shipment.");
		langSet.put("sensor_tag_label", "What is Sensor Tag ID?");
		// The embedded \n characters split the value into lines. The \n\n sequence leaves one
		// empty line before the last sentence, so the text renders as three paragraphs.
		langSet.put("sensor_tag_help_label", "A sensor tag ID is an ID that is given to the sensor tag which will be assigned to a shipment.\nFor example A4D3E2.\n\nYou can find the sensor tag ID on the side of the sensor tag.");
		langSet.put("profile_label", "What is Sensor Profile?");
		langSet.put("profile_help", "A telemetry data like temperature, humidity or light that match to monitor the shipment.");
		langSet.put("tag_button_help", "Assign Sensor Tag Button");
		langSet.put("tag_button_help_label", "To assign sensor tag with shipment");
		
		langSet.put("sensor_custom_profile_label", "Sensor Custom Profile");
		langSet.put("sensortag_custom_label", "A telemetry data like temperature, humidity or light that match to monitor the shipment.");
		langSet.put("select_sensor_label", "What is Select Sensor?");
		langSet.put("sensortag_help_label", "To know in what condition your truck is, like below;");
		langSet.put("object_temperature", "Object Temperature");
		langSet.put("ambient_temperature", "Ambient Temperature");
		langSet.put("humidity_label", "Humidity");
		langSet.put("light_label", "Light");
		langSet.put("speed_label", "Speed");
		
		langSet.put("select_option_custom_label", "What is Select Option?");
		langSet.put("sensortag_profile_help_label", "A parameter to insert the value, like below;");
		langSet.put("equal_condition", "Equal");
		langSet.put("less_than_condition", "Less than");
		langSet.put("more_than_condition", "More than");
		langSet.put("between_condition", "Between");
		langSet.put("less_than_or_equal_condition", "Less than or equal");
		langSet.put("more_than_or_equal_condition", "More than or equal");
		
		// Unlike value_in_hint, this value has no trailing space, so appending a unit directly
		// gives "Value inX". It reads as a standalone caption rather than a prefix.
		langSet.put("value_sensor_help", "Value in");
		// Lists the units as text; the degree sign is a non-ASCII literal, so it depends on the
		// source file being compiled with the encoding it was saved in.
		langSet.put("value_text_help_label", "To set sensor limit in °C, %, Lux and km/h");
		langSet.put("enter_sensor", "Enter Button");
		langSet.put("enter_text_help_label", "To confirm sensor and value to system");
		langSet.put("close_button", "Close");
		
		langSet.put("shipment_syncing_label", "Synchronizing...");
		langSet.put("exit_not_allowed_toast", "There is queue need to be processed, please wait until queue finish.");
		
		// Title and caption for one settings entry; the caption is the shorter action line shown
		// under the title.
		langSet.put("setting_rate_op_title", "Rate CargoLink App");
		langSet.put("setting_rate_op_label", "Rate in Play Store");
		
		langSet.put("setting_network_detail_title", "Network Details");
		
		langSet.put("upload_image_from_local_toast", "Please upload image from your local storage");
		
		// The onboarding keys from here to step_two_edit_pnum_label exist only in this English
		// map. The ID, ZH and ur builders put none of them, so a lookup of any of these keys on
		// those maps returns null.
		langSet.put("welcome_to_op_label", "Welcome to CargoLink Mobile App");
		// Step counts are written into the text: the setup flow says 1/3 to 3/3 and the phone
		// number edit flow below says 1/2 and 2/2. Adding a step means editing each of these
		// labels by hand.
		langSet.put("step_one_select_lang_label", "Step 1/3: Select Language");
		langSet.put("continue_button", "CONTINUE");
		langSet.put("failed_fetch_lang_toast", "Failed to fetch language data");
		langSet.put("step_two_phone_num_label", "Step 2/3: Enter Phone Number");
		langSet.put("step_three_pin_code_label", "Step 3/3: Account Verification");
		langSet.put("phone_number_hint", "Your Phone Number");
		langSet.put("phone_number_toast", "Please enter your phone number");
		langSet.put("pin_code_sent_toast", "Your verification code was sent via SMS");
		langSet.put("pin_code_sms", "Your Confirmation Code is");
		langSet.put("phone_not_registered_toast", "Your phone number is not registered");
		langSet.put("acc_setup_completed_label", "Account Setup Completed");
		langSet.put("congrat_label", "CONGRATULATION");
		langSet.put("done_button", "DONE");
		langSet.put("enter_pin_code_toast", "Please enter verification code");
		langSet.put("acc_setup_done_label", "Your account setup is done successfully");
		langSet.put("enter_pin_code_label", "Enter verification code which sent via SMS");
		langSet.put("pin_code_hint", "Verification Code");
		// Contains a \n, so the dialog text shows two lines: the notice, then the instruction to
		// press OK.
		langSet.put("acc_setup_required_dialog", "You haven't setup your account yet.\nClick OK to setup your account.");
		
		langSet.put("step_one_edit_pnum_label", "Step 1/2: Enter New Phone Number");
		langSet.put("step_two_edit_pnum_label", "Step 2/2: Account Verification");
		
		// Hands over the freshly built map; no reference is kept in this object, so the next call
		// starts again from an empty map.
		return langSet;
	}
	
	/**
	 * Builds the Indonesian table the same way as getLangEN, as a new map per call. Its key set
	 * differs from the English one. It has no onboarding keys, no label_undeliverable_reason5 and
	 * no value_text_help_label, but it does have setting_network_detail_label, which the English
	 * map lacks.
	 */
	public HashMap<String, String> getLangID(){
		HashMap<String, String> langSet = new HashMap<String, String>();
		
		langSet.put("to", "kepada");
		langSet.put("year", "tahun");
		langSet.put("month", "bulan");
		langSet.put("recipienttv", "Yang Menyerahkan");
		langSet.put("statuschanged", "Status pengiriman ini sudah berubah");
		langSet.put("notforyou", "Pengiriman ini tidak lagi di tugaskan kepada Anda");
		langSet.put("pickfrom", "Mengambil dari:");
		langSet.put("address", "Kirim ke:");
		langSet.put("pickup", "AMBIL");
		langSet.put("delivered", "TERKIRIM");
		langSet.put("view", "LIHAT");
		langSet.put("estimated", "Perkiraan");
		langSet.put("actual", "Aktual");
		langSet.put("submit_pickup", "SUBMIT PENGAMBILAN");
		langSet.put("submit_delivery", "SUBMIT PENGIRIMAN");
		langSet.put("back", "KEMBALI");
		langSet.put("actual_pickup", "Aktual Pengambilan");
		langSet.put("actual_delivery", "Aktual Pengiriman");
		langSet.put("actual_unitcount", "Aktual Jumlah Unit");
		langSet.put("enter_correct_number", "Masukan nomor telepon dengan benar");
		langSet.put("enter_your_number", "Masukan nomor telepon selular anda");
		langSet.put("enter_your_password", "Masukan Sandi Anda");
		langSet.put("password_not_correct", "Kata sandi salah");
		langSet.put("enter_emailaddress", "Masukan alamat email anda");
		langSet.put("emailaddress_not_exist", "Email anda tidak terdaftar");
		langSet.put("sentto_your_registeredemail", "Sandi baru anda sudah terkirim ke email anda ");		
		langSet.put("enter_carton_count", "Masukkan jumlah karton");
		langSet.put("enter_new_password", "Masukkan sandi baru anda");
		langSet.put("enter_confirm_password", "Masukkan sandi konfirmasi anda");
		langSet.put("password_not_match", "Sandi yang anda masukan tidak sama. Masukan kembali.");
		// Same character list as in the other maps, so it stays the same regardless of language.
		langSet.put("register_name_digits", "._0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLIMNOPQRSTUVWXYZ@");
		
		langSet.put("app_name", "CargoLink");
		langSet.put("action_settings", "Penganturan");
		langSet.put("hello_world", "Hallo dunia!");
		langSet.put("forgetPassword_text", "Lupa Sandi?");
		langSet.put("pull_to_refresh", "Tarik untuk memperbaharui");
		langSet.put("release_to_refresh", "Lepaskan untuk memperbaharui");
		// Keeps the %s placeholder but adds a space after the colon, so String.format with "10:30"
		// yields "Terakhir diperbaharui: 10:30".
		langSet.put("lastUpdateTime", "Terakhir diperbaharui: %s");
		langSet.put("load_full", "muatan penuh");
		langSet.put("no_data", "Tidak ada pengiriman yang ditugaskan ");
		langSet.put("more", "Memuat...");
		langSet.put("d", "图片描述");
		langSet.put("dialog_connection_problem_title", "Koneksi bermasalah");
		langSet.put("dialog_connection_problem_message", "Tidak bisa memuat data, coba lagi.");
		langSet.put("toast_connection_problem_message", "Koneksi bermasalah, mencoba memuat data kembali.");
		langSet.put("toast_no_network", "Silahkan cek koneksi jaringan Anda");
		langSet.put("dialog_logoff_login_title", "Sesi kadaluarsa");
		langSet.put("dialog_logoff_login_message", "Silahkan keluar lalu masuk kembali.");
		langSet.put("label_last_refresh", "Pembaharuan terakhir");
		langSet.put("label_last_refresh_second", "detik");
		langSet.put("label_last_refresh_minute", "menit");
		langSet.put("label_last_refresh_ago", "yang lalu");
		langSet.put("filter_short_by", "Urut Berdasarkan");
		langSet.put("filter_view_by", "Tampilkan Berdasarkan");
		langSet.put("dialog_expiry_message", "Karena tidak aktif, sesi Anda di-log off");
		langSet.put("alert_install_google_play_service", "Silahkan instal Google Play Service terlebih dahulu");
		langSet.put("toast_no_address", "Maaf, alamat tidak ditemukan");
		langSet.put("label_unit_count", "Jumlah Unit:");
		langSet.put("label_user_profile", "Profil Pengguna");
		langSet.put("label_modify_password", "Ubah Sandi");
		langSet.put("label_update_calendar", "Perbarui opsi kalendar");
		langSet.put("label_exit", "KELUAR");
		langSet.put("label_driver", "Sopir");
		langSet.put("label_old_password", "Masukkan sandi lama");
		langSet.put("label_new_password", "Masukkan sandi baru");
		langSet.put("label_retype_password", "Masukkan lagi sandi baru");
		langSet.put("label_save", "Simpan");
		langSet.put("toast_old_passwd_incorrect", "Sandi lama salah");
		langSet.put("label_retrieve", "Tarik Ulang");
		langSet.put("label_enter_email", "Silahkan masukan alamat email");
		langSet.put("label_phone_number", "Nomor HP:");
		langSet.put("toast_unable_reset_passwd", "Tidak bisa mengubah sandi untuk ");
		
		// In this map the numbered keys run 1 to 6 and then 12, so label_order_problem_7 and
		// label_order_problem_8 return null here.
		langSet.put("label_order_problem_1", "REJ: Underweight");
		langSet.put("label_order_problem_2", "REJ: Leaker");
		langSet.put("label_order_problem_3", "REJ: Over");
		langSet.put("label_order_problem_3", "REJ: Short");	
		langSet.put("label_order_problem_4", "REJ: Cancelled PO due to Late Delivery");
		langSet.put("label_order_problem_5", "REJ: Damaged");
		langSet.put("label_order_problem_6", "REJ: Warehouse Congestion Error due to Itemcode or Barcode");
		langSet.put("label_order_problem_12", "Others");
		langSet.put("toast_image_uploading", "Upload gambar");
		langSet.put("toast_enter_number", "Silakan masukkan nomor");
		langSet.put("toast_enter_recipient", "Silakan masukkan nama penerima");
		langSet.put("toast_three_pictures", "Maksimum tiga gambar");
		langSet.put("toast_successfully_saved", "Berhasil disimpan");
		langSet.put("toast_unable_to_save", "Tidak bisa menyimpan");
		langSet.put("toast_success", "Berhasil");
		langSet.put("toast_fail", "Gagal");
		langSet.put("label_gallery", "Galeri");
		langSet.put("label_new_photo", "Poto Baru");
		langSet.put("label_status", "Status");
		langSet.put("label_customer", "Pelanggan");
		
		langSet.put("label_not_delivery", "Bukan Pengiriman");
		langSet.put("label_to_be_delivered", "Terjadwal untuk dikirim");
		langSet.put("label_delivered", "Terkirim");
		langSet.put("label_for_pickup", "Untuk Diambil");
		langSet.put("label_reason_code", "Kode Alasan");
		
		langSet.put("toast_submit_failed_message", "Gagal mengirim data, mencoba kembali...");
		langSet.put("toast_network_available", "Jaringan tersedia kembali..");
		
		langSet.put("login", "Masuk");	
		langSet.put("toast_enter_loader", "Silahkan masukkan nama pemuat");
		langSet.put("loader", "Yang memuat");
		
		langSet.put("label_select_country", "Pilih Negara:");
		langSet.put("label_country_other", "Lainnya");
		langSet.put("toast_cell_phone_incorrect", "Nomor HP atau sandi tidak benar");
		
		langSet.put("button_loading", "Memuat...");
		langSet.put("toast_country_setting", "Negara diset menjadi ");
		langSet.put("label_show_pickup_on_date", "Pengambilan pada ");
		langSet.put("label_date", "Tanggal");
		
		langSet.put("dialog_hide_old_shipment_title", "Sembunyikan pengiriman");
		langSet.put("dialog_hide_old_shipment_message", "Berapa hari kebelakang pengiriman akan disembunyikan (1 sampai 365)");
		langSet.put("dialog_hide_old_delivered_title", "Sembunyikan yang terkirim");
		langSet.put("dialog_hide_old_delivered_message", "Berapa hari kebelakang pesanan terkirim yang disembunyikan (1 sampai 365)");
		langSet.put("toast_invalid_num_day", "Masukkan hari antara 1 sampai 365");
		langSet.put("toast_shipment_days_greater_than", "Hari pengiriman harus lebih besar atau sama dengan hari terkirim");
		langSet.put("toast_delivered_days_less_than", "Hari terkirim harus lebih kecil atau sama dengan hari pengiriman");
		// Both keys hold the same text, so choosing singular or plural makes no visible difference
		// in this language, e.g. "1 hari" and "5 hari".
		langSet.put("text_day", " hari");
		langSet.put("text_days", " hari");
		langSet.put("button_cancel", "Batalkan");
		langSet.put("progress_submitting", "Mengirim..");
		
		langSet.put("dialog_auto_refresh_title", "Mengeset Penyegaran Otomatis");
		langSet.put("dialog_auto_refresh_message", "Masukkan waktu pengyegaran otomatis antara 1 dan 60 menit");
		langSet.put("toast_invalid_auto_refresh", "Nilai tidak benar, masukkan nilai antara 1 dan 60");
		// As with days, singular and plural share one value, so the minute count reads the same
		// either way.
		langSet.put("text_minute", " menit");
		langSet.put("text_minutes", " menit");
		langSet.put("label_auto_refresh", "Penyegaran otomatis");
		langSet.put("spinner_auto_refresh_on", "Hidup");
		// Kept as the same word as in the English map, so this option label does not change when
		// switching between these two maps.
		langSet.put("spinner_auto_refresh_server", "Server");
		langSet.put("spinner_auto_refresh_off", "Mati");
		langSet.put("label_auto_refresh_disabled", "Penyegaran otomatis dimatikan");
		langSet.put("label_lang_change", "Ganti bahasa");
		
		langSet.put("dialog_gps_network_not_enabled_title", "Layanan GPS");
		langSet.put("dialog_gps_network_not_enabled_message", "Layanan GPS tidak diaktifkan");
		langSet.put("button_open_gps_setting", "Buka Penganturan Lokasi");
		langSet.put("toast_route_cannot_be_done", "Lokasi Anda saat ini tidak tersedia, tidak bisa ditentukan");
		
		langSet.put("button_load_text", "MULAI MEMUAT");
		langSet.put("button_unload_text", "MULAI MENURUNKAN");
		langSet.put("toast_loading_event_success", "Aktivitas memuat terkirim");
		langSet.put("toast_unloading_event_success", "Aktivitas menurunkan terkirim");
		langSet.put("toast_no_network_add_to_queue", "Tidak ada jaringan, data dimasukkan ke dalam antrean");
		
		langSet.put("dialog_picture_required_title", "Foto Diperlukan");
		langSet.put("dialog_picture_required_message", "Silahkan upload foto sebelum melanjutkan");
		
		langSet.put("gps_status_label", "Status GPS");
		langSet.put("gps_status_button_running", "Menyala");
		langSet.put("gps_status_button_off", "MATI");
		langSet.put("view_shipment_label", "Lihat Pengiriman");
		
		langSet.put("gps_provider_disabled_notif_title", "Layanan GPS Tidak Tersedia");
		langSet.put("gps_provider_disabled_notif_text", "Silahkan buka aplikasi dan nyalakan layanan GPS");
		langSet.put("location_service_needed_toast", "Layanan lokasi diperlukan untuk tracking. Silahkan ijinkan di Pengaturan.");
		langSet.put("location_service_not_granted_toast", "Layanan lokasi tidak diijinkan. Tracking pengantaran tidak berfungsi.");
		langSet.put("phone_state_needed_toast", "Akses ke status HP diperlukan. Silahkan ijinkan di Pengaturan.");
		langSet.put("phone_state_not_granted_toast", "Akses status HP tidak diijinkan. Data status HP tidak akan tersedia.");
		langSet.put("storage_access_needed_toast", "Akses ke media penyimpanan diperlukan. Silahkan ijinkan di Pengaturan.");
		langSet.put("storage_access_not_granted_toast", "Akses ke media penyimpanan tidak diijinkan. Gambar dan data lainnya tidak bisa diakses.");
		langSet.put("camera_access_needed_toast", "Akses kamera diperlukan. Silahkan ijinkan di Pengaturan.");
		langSet.put("camera_access_not_granted_toast", "Akses penggunaan kamera tidak diijinkan. Pengambilan gambar untuk POD tidak bisa.");
		
		langSet.put("estimated_pickup", "Perkiraan Pengambilan");
		langSet.put("estimated_delivery", "Perkiraan Pengantaran");
		
		langSet.put("reload_lang_label", "Segarkan bahasa");
		langSet.put("reload_lang_button", "Segarkan");
		
		langSet.put("label_last_sync", "Sinkronisasi terakhir");
		langSet.put("label_last_sync_second", "detik");
		langSet.put("label_last_sync_minute", "menit");
		langSet.put("label_last_sync_ago", "lalu");
		langSet.put("pickup_all_button", "AMBIL SEMUA");
		langSet.put("deliver_all_button", "TERKIRIM SEMUA");
		langSet.put("total_carton_count_label", "Jumlah Total:");
		langSet.put("milkrun_group_label", "Jumlah Pengantaran Multi-Drop:");
		
		langSet.put("country_title_label", "Negara");
		langSet.put("account_title_label", "Akun");
		langSet.put("shipment_title_label", "Pengiriman");
		langSet.put("auto_refresh_title_label", "Penyegaran Otomatis dan Sinkronisasi");
		langSet.put("language_title_label", "Bahasa");
		langSet.put("multi_drop_title_label", "Pengantaran Multi-Drop");
		
		langSet.put("toast_gps_notification_enabled", "Notifikasi layanan GPS diaktifkan");
		langSet.put("toast_gps_notification_disabled", "Notifikasi layanan GPS dinonaktifkan");
		langSet.put("button_hide", "Sembunyikan");
		langSet.put("dialog_hide_delivered_title", "Sembungikan Pengantaran TERKIRIM");
		// Same shape as the English value: a leading " - " to follow a shipment reference, then a
		// newline before the question.
		langSet.put("dialog_hide_delivered_message", " - TERKIRIM\nApakah Anda ingin menyembunyikan pengantaran TERKIRIM?");
		langSet.put("button_search", "Cari");
		langSet.put("label_search", "Cari Pengantaran");
		langSet.put("dialog_search_title", "Cari Pengantaran");
		langSet.put("dialog_search_message", "Masukkan nomor pengantaran atau ID kustomer atau ID pengirim");
		langSet.put("label_search_result_for", "Hasil pencarian untuk ");
		langSet.put("toast_sync_failed", "Sinkronisasi gagal untuk ID pengantaran ");
		langSet.put("dialog_milkrun_shipment_wrong_qty", "Pengantaran dengan jumlah yang berbeda harus di-submit secara sendiri");
		
		langSet.put("sensor_service_running_label", "Layanan Sensor Berjalan");
		langSet.put("sensor_service_not_running_label", "Layanan Sensor Tidak Berjalan");
		langSet.put("sensor_enabling_sensor_progress", "Mengaktifkan Sensor...");
		langSet.put("sensor_connecting_to_progress", "Menghubungkan ke ");
		langSet.put("sensor_data_uploaded_success_toast", "Data sensor sukses diungguh");
		langSet.put("sensor_data_uploaded_not_login_toast", "Silahkan keluar dan masuk lagi");
		langSet.put("sensor_data_uploaded_failed_toast", "Gagal mengungguh data sensor");
		langSet.put("ambient_temperature_label", "Suhu Lingkungan");
		langSet.put("ir_temperature_label", "Suhu Benda");
		langSet.put("humidity_label", "Kelembaban");
		langSet.put("illuminance_label", "Pencahayaan");
		langSet.put("sensortag_assignment_label", "Berikan sensor tag untuk pengantaran ini dengan mengisi ID sensor tag pada kolom berikut.");
		langSet.put("sensortag_label", "Masukkan ID Sensor Tag");
		langSet.put("sensortag_hint", "ID Sensor Tag");
		langSet.put("sensortag_help_label", "ID Sensor Tag adalah kode yang ditempelkan pada bagian sisi Sensor Tag.");
		langSet.put("assign_button", "Berikan Sensor Tag");
		langSet.put("assign_sensortag_toast", "Silahkan masukkan ID Sensor Tag");
		langSet.put("sensortag_assign_success_toast", "ID Sensor Tag telah diberikan pada pengantaran ini.");
		langSet.put("sorry_problem_toast", "Maaf, tetapi sedang ada masalah.");
		langSet.put("tag_not_found_toast", "Kode Sensor Tag yang dimasukkan tidak ditemukan.");
		langSet.put("location_upload_failed_toast", "Data lokasi gagal di-upload");
		
		langSet.put("undeliverable_title_label", "Alasan Tidak Diantar");
		langSet.put("undeliverable_reason_label", "Pilih alasan tidak diantar");
		// Only four reasons are defined in this map; a list built from label_undeliverable_reason1
		// upward ends after reason4 here.
		langSet.put("label_undeliverable_reason1", "Cancelled PO due to Late Delivery");
		langSet.put("label_undeliverable_reason2", "Cancelled PO due to System Error");
		langSet.put("label_undeliverable_reason3", "Over Stack");
		langSet.put("label_undeliverable_reason4", "Short Delivery");
		langSet.put("submit_button", "SUBMIT");
		langSet.put("select_undeliverable_reason_toast", "Pilih alasan tidak terkirim");
		
		langSet.put("select_sensor_option", "Pilih sensor...");
		langSet.put("obj_temp_sensor_option", "Suhu Benda");
		langSet.put("ambient_temp_sensor_option", "Suhu Sekitar");
		langSet.put("humidity_sensor_option", "Kelembaban");
		langSet.put("light_sensor_option", "Cahaya");
		langSet.put("speed_sensor_option", "Kecepatan");
		langSet.put("select_condition", "Pilih kondisi...");
		// The condition names are put here and again in the help block further down with the same
		// values, so the map holds one entry per key either way.
		langSet.put("equal_condition", "Sama dengan");
		langSet.put("less_than_condition", "Kurang dari");
		langSet.put("more_than_condition", "Lebih dari");
		langSet.put("between_condition", "Diantara");
		langSet.put("less_than_or_equal_condition", "Kurang dari atau sama");
		langSet.put("more_than_or_equal_condition", "Lebih dari atau sama");
		langSet.put("value_in_hint", "Nilai dalam ");
		langSet.put("value_2_in_hint", "Nilai 2 dalam ");
		langSet.put("select_sensor_toast", "Slahkan pilih sensor");
		langSet.put("select_option_toast", "Silahkan pilih kondisi");
		langSet.put("sensor_has_been_selected", " telah dipilih");
		langSet.put("val1_must_be_less_than_val2", "Nilai 1 harus lebih ecil dari nilai 2");
		langSet.put("and_label", "dan");
		langSet.put("enter_min_n_max_val_toast", "Silahkan masukkan nilai min dan max");
		langSet.put("enter_value_toast", "Silahkan masukkan nilai");
		langSet.put("select_sensor_and_condition_toast", "Silahkan pilih sensor dan kondisi nilainya");
		langSet.put("selected_sensor_and_condition_label", "Sensor yang Dipilih dan Kondisinya");
		langSet.put("no_sensor_selected_label", "Belum Ada Sensor yang Dipilih");
		langSet.put("custom_profile_label", "Pilih sensor dan kondisinya lalu masukkan nilainya. Tekan tombol Masukkan untuk mengkonfrmasi.");
		langSet.put("enter_button", "Masukkan");
		langSet.put("save_profile_button", "Simpan Profil");
		langSet.put("select_profile_label", "Pilih profil sensor");
		
		langSet.put("new_labels_message_dialog", "Telah ditambahkan label baru, silahkan keluar dan masuk kembali");
		langSet.put("profile_new_label", "Baru!");
		
		langSet.put("reward_point_title_label", "Poin Reward");
		langSet.put("view_details_button", "Lihat Rincian");
		langSet.put("current_point_label", "Poin Sekarang: ");
		langSet.put("last_point_label", "Ranking: ");
		langSet.put("next_level_label", "Perkembangan ke tahap berikutnya");
		langSet.put("driver_level_label", "Tingkat ");
		langSet.put("driver_rank_title_label", "Papan Nilai");
		langSet.put("leaderboard_refresh_button", "Segarkan");
		langSet.put("rank_title_label", "Pos");
		langSet.put("name_title_label", "Nama");
		langSet.put("badge_title_label", "Lencana");
		langSet.put("score_title_label", "Skor");
		langSet.put("reward_history_label", "Riwayat Reward");
		langSet.put("no_reward_label", "Tidak ada Riwayat Reward");
		langSet.put("reward_earning_label", "Anda mendapatkan");
		langSet.put("reward_point_label", "Poin reward");
		langSet.put("month_jan", "Januari");
		langSet.put("month_feb", "Februari");
		langSet.put("month_mar", "Maret");
		langSet.put("month_apr", "April");
		langSet.put("month_may", "Mei");
		langSet.put("month_jun", "Juni");
		langSet.put("month_jul", "Juli");
		langSet.put("month_aug", "Agustus");
		langSet.put("month_sep", "September");
		langSet.put("month_oct", "Oktober");
		langSet.put("month_nov", "November");
		langSet.put("month_dec", "Desember");
		langSet.put("month_und", "Singade");
		langSet.put("button_close", "Tutup");
		langSet.put("edit_profile_action", "Ubah");
		langSet.put("earn_reward_toast", "Anda telah mendapatkan poin reward");
		langSet.put("earn_reward_view_toast", "Lihat");
		langSet.put("login_id_too_short_toast", "ID login terlalu pendek atau terlalu panjang");
		langSet.put("no_ble_support_toast", "Tidak ada dukungan Bluetooth LE.");
		langSet.put("cannot_start_sensor_toast", "Tidak dapat memulai Sensor.");
		langSet.put("no_shipment_refresh_button", "Segarkan");
		
		langSet.put("tag_pack", "Tag dan Pack");
		langSet.put("assigment_label", "Hal ini untuk memantau pengiriman dan untuk mengumpulkan data telemetri yang diperlukan seperti suhu, kelembaban atau cahaya. Untuk dapat memantau pengiriman, tag sensor harus disertakan dalam pengiriman.");
		langSet.put("sensor_tag_label", "Apa Sensor Tag ID?");
		langSet.put("sensor_tag_help_label", "ID tag sensor adalah ID yang diberikan ke tag sensor yang akan disertakan dalam pengiriman. \nMisalnya A4D3E2. \nDan Anda dapat menemukan tag sensor ID di sisi tag sensor.");
		langSet.put("profile_label", "Apa Sensor Profil?");
		langSet.put("profile_help", "Sebuah data telemetri seperti suhu, kelembaban atau cahaya yang cocok untuk memantau pengiriman.");
		langSet.put("tag_button_help", "Menetapkan Sensor Tag Tombol");
		langSet.put("tag_button_help_label", "Untuk menetapkan tag sensor dengan pengiriman");
		
		langSet.put("sensor_custom_profile_label", "Profil sensor Kustom");
		langSet.put("sensortag_custom_label", "Sebuah data telemetri seperti suhu, kelembaban atau cahaya yang cocok untuk memantau pengiriman.");
		langSet.put("select_sensor_label", "Apa Pilih Sensor?");
		langSet.put("sensortag_help_label", "Untuk mengetahui apa kondisi truk Anda, seperti di bawah ini;");
		langSet.put("object_temperature", "objek Suhu");
		langSet.put("ambient_temperature", "Suhu lingkungan");
		langSet.put("humidity_label", "Kelembaban");
		langSet.put("light_label", "Cahaya");
		langSet.put("speed_label", "Kecepatan");
		
		langSet.put("select_option_custom_label", "Apa Pilih Opsi?");
		langSet.put("sensortag_profile_help_label", "Sebuah parameter untuk memasukkan nilai, seperti di bawah ini:");
		langSet.put("equal_condition", "Sama dengan");
		langSet.put("less_than_condition", "Kurang dari");
		langSet.put("more_than_condition", "Lebih dari");
		langSet.put("between_condition", "Diantara");
		langSet.put("less_than_or_equal_condition", "Kurang dari atau sama");
		langSet.put("more_than_or_equal_condition", "Lebih dari atau sama");
		
		// Unlike the English map, this one has no value_text_help_label after value_sensor_help,
		// so that key returns null from the ID table.
		langSet.put("value_sensor_help", "Nilai dalam");
		langSet.put("enter_sensor", "Tombol Enter");
		langSet.put("enter_text_help_label", "Untuk mengkonfirmasi sensor dan nilai untuk sistem");
		langSet.put("close_button", "Tutup");
		
		langSet.put("shipment_syncing_label", "Mengsinkronisasikan...");
		langSet.put("exit_not_allowed_toast", "Masih ada antrean yang  belum diproses. Mohon tunggu sampai antrean selesai.");
		
		langSet.put("setting_rate_op_title", "Nilai CargoLink App");
		langSet.put("setting_rate_op_label", "Beri Nilai di Play Store");		
		
		langSet.put("setting_network_detail_title", "Detail Jaringan");
		// This key has no entry in the English map, so a screen reading it shows text only when
		// ID, ZH or ur is chosen.
		langSet.put("setting_network_detail_label", "Lihat Detail Jaringan");
		
		langSet.put("upload_image_from_local_toast", "Mohon unggah foto dari penyimpanan lokal");
		
		// Returns a new map on each call, like getLangEN; caching it is left to the caller.
		return langSet;
	}
	
	public HashMap<String, String> getLangZH(){
		HashMap<String, String> langSet = new HashMap<String, String>();
		
		langSet.put("to", "到");
		langSet.put("year", "年");
		langSet.put("month", "月");
		langSet.put("recipienttv", "发件人");
		langSet.put("statuschanged", "该订单状态已经改变");
		langSet.put("notforyou", "该订单已经分给他人");
		langSet.put("pickfrom", "提货地址:");
		langSet.put("address", "交货地址:");
		langSet.put("pickup", "查看提货凭证");
		langSet.put("delivered", "查看交货凭证");
		langSet.put("view", "浏览");
		langSet.put("estimated", "预计提货时间");
		langSet.put("actual", "实际提货时间");
		langSet.put("submit_pickup", "提交提货凭证");
		langSet.put("submit_delivery", "提交交货凭证");
		langSet.put("back", "返回");
		langSet.put("actual_pickup", "实际提货时间:");
		langSet.put("actual_delivery", "实际交货时间:");
		langSet.put("actual_unitcount", "实际单位数量");
		langSet.put("enter_correct_number", "请输入正确手机号");
		langSet.put("enter_your_number", "请输入您的手机号");
		langSet.put("enter_your_password", "请输入您的密码");
		langSet.put("password_not_correct", "密码输入不正确");
		langSet.put("enter_emailaddress", "请输入您的注册邮箱地址");
		langSet.put("emailaddress_not_exist", "注册邮箱不存在");
		langSet.put("sentto_your_registeredemail", "新密码已发送到你的注册邮箱 ");	
		
		langSet.put("enter_carton_count", "请输入纸箱数量");
		
		langSet.put("enter_new_password", "请输入您的新密码");
		langSet.put("enter_confirm_password", "请输入您的确认密码");
		langSet.put("password_not_match", "两次输入的密码不匹配，请重新输入");
		langSet.put("register_name_digits", "._0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLIMNOPQRSTUVWXYZ@");
		
		langSet.put("app_name", "CargoLink");
		langSet.put("action_settings", "设置");
		
		langSet.put("hello_world", "Hello world!");
		langSet.put("forgetPassword_text", "忘记密码?");
		langSet.put("pull_to_refresh", "下拉可以刷新");
		
		langSet.put("release_to_refresh", "r松开可以刷新");
		// Keeps the %s placeholder after a full-width colon, so formatting with "10:30" places the
		// time right after that colon with no space.
		langSet.put("lastUpdateTime", "最近更新：%s");
		langSet.put("load_full", "已加载全部");
		langSet.put("no_data", "没有分配的货物");
		
		langSet.put("more", "加载中");
		langSet.put("d", "图片描述");

		// English text inside the Chinese map: these entries and many below match getLangEN, so
		// the chosen language does not change what these screens show.
		langSet.put("dialog_connection_problem_title", "Connection Problem");
		langSet.put("dialog_connection_problem_message", "Cannot load data, try again.");
		langSet.put("toast_connection_problem_message", "Connection problem, trying to reload data.");
		
		langSet.put("toast_no_network", "请检查当前网络");
		langSet.put("dialog_logoff_login_title", "Session Expired");
		langSet.put("dialog_logoff_login_message", "请注销重新登录");
		
		langSet.put("label_last_refresh", "Last refreshed");
		langSet.put("label_last_refresh_second", "second");
		langSet.put("label_last_refresh_minute", "minutes");
		langSet.put("label_last_refresh_ago", "ago");
		langSet.put("filter_short_by", "排序方式");
		langSet.put("filter_view_by", "查看方式");
		langSet.put("dialog_expiry_message", "Due to inactivity, you had been logged out");
		langSet.put("alert_install_google_play_service",
				"Please install the Google Play Services first");
		
		langSet.put("toast_no_address", "抱歉，未找到地址和路线");
		langSet.put("label_unit_count", "单位数量");
		langSet.put("label_user_profile", "用户信息");
		langSet.put("label_modify_password", "修改密码");
		langSet.put("label_update_calendar", "标记交付信息在手机日历");
		langSet.put("label_exit", "退出");
		langSet.put("label_driver", "Driver");
		langSet.put("label_old_password", "请输入您的旧密码");
		langSet.put("label_new_password", "请输入新密码");
		langSet.put("label_retype_password", "请输入确认密码");
		langSet.put("label_save", "保存");
		langSet.put("toast_old_passwd_incorrect", "旧密码不正确");
		langSet.put("label_retrieve", "取回密码");
		langSet.put("label_enter_email", "请输入您的注册邮箱地址");
		langSet.put("label_phone_number", "电话号码");
		langSet.put("toast_unable_reset_passwd", "无法重置密码，该[手机号]/[邮箱地址] ");
		
		// The numbered keys here run 1 to 6 and then 12, the same gaps as the ID map.
		langSet.put("label_order_problem_1", "REJ: Underweight");
		langSet.put("label_order_problem_2", "REJ: Leaker");
		langSet.put("label_order_problem_3", "REJ: Over");
		langSet.put("label_order_problem_3", "REJ: Short");	
		langSet.put("label_order_problem_4", "REJ: Cancelled PO due to Late Delivery");
		langSet.put("label_order_problem_5", "REJ: Damaged");
		langSet.put("label_order_problem_6", "REJ: Warehouse Congestion Error due to Itemcode or Barcode");
		langSet.put("label_order_problem_12", "Others");
		langSet.put("toast_image_uploading", "图片上传中");
		langSet.put("toast_enter_number", "请输入单位数量");
		langSet.put("toast_enter_recipient", "请输入收件人姓名");
		langSet.put("toast_three_pictures", "最多三张");
		langSet.put("toast_successfully_saved", "保存成功");
		langSet.put("toast_unable_to_save", "不能保存");
		langSet.put("toast_success", "上传成功");
		langSet.put("toast_fail", "上传失败");
		langSet.put("label_gallery", "相册");
		langSet.put("label_new_photo", "新增照片");
		
		langSet.put("label_status", "运送状态");
		langSet.put("label_customer", "客户");
		
		langSet.put("label_not_delivery", "未交付");
		langSet.put("label_to_be_delivered", "待交付");
		langSet.put("label_delivered", "已交付");
		langSet.put("label_for_pickup", "待提货");
		langSet.put("label_reason_code", "原因列表");
		
		// Two more entries carrying the English values unchanged.
		langSet.put("toast_submit_failed_message", "Submitting data failed, retrying...");
		langSet.put("toast_network_available", "Network available..");
		
		
		langSet.put("login", "登录");
		langSet.put("toast_enter_loader", "请输入发件人姓名");
		langSet.put("loader", "上传成功");
		
		langSet.put("label_select_country", "Select Country:");
		langSet.put("label_country_other", "Other");
		langSet.put("toast_cell_phone_incorrect", "Cellphone number or password is incorrect");
		
		langSet.put("button_loading", "Loading...");
		langSet.put("toast_country_setting", "Country set to ");
		langSet.put("label_show_pickup_on_date", "Showing pickup on ");
		langSet.put("label_date", "Date");
		
		langSet.put("dialog_hide_old_shipment_title", "Hide Old Shipment Past");
		langSet.put("dialog_hide_old_shipment_message", "Please enter how many days the shipment to be hided (1 to 365)");
		langSet.put("dialog_hide_old_delivered_title", "Hide Old Delivered Past");
		langSet.put("dialog_hide_old_delivered_message", "Please enter how many days the delivered to be hided (1 to 365)");
		langSet.put("toast_invalid_num_day", "Please enter number of days between 1 and 365");
		langSet.put("toast_shipment_days_greater_than", "Shipment days must be greater than or equals to delivered days");
		langSet.put("toast_delivered_days_less_than", "Delivered days must be less than or equals to shipment days");
		langSet.put("text_day", " day");
		langSet.put("text_days", " days");
		langSet.put("button_cancel", "Cancel");
		langSet.put("progress_submitting", "Submitting..");
		
		langSet.put("dialog_auto_refresh_title", "Set Auto Refresh");
		langSet.put("dialog_auto_refresh_message", "Enter the refresh frequency in minute between 1 and 60");
		langSet.put("toast_invalid_auto_refresh", "Value invalid, enter between 1 and 60");
		langSet.put("text_minute", " minute");
		langSet.put("text_minutes", " minutes");
		langSet.put("label_auto_refresh", "Auto refresh");
		langSet.put("spinner_auto_refresh_on", "On");
		langSet.put("spinner_auto_refresh_server", "Server");
		langSet.put("spinner_auto_refresh_off", "Off");
		langSet.put("label_auto_refresh_disabled", "Auto refresh disabled");
		langSet.put("label_lang_change", "Change language");
		
		langSet.put("dialog_gps_network_not_enabled_title", "GPS Service");
		langSet.put("dialog_gps_network_not_enabled_message", "GPS service is not enabled");
		langSet.put("button_open_gps_setting", "Open Location Setting");
		langSet.put("toast_route_cannot_be_done", "Your current location is not available, route cannot be requested");
		
		langSet.put("button_load_text", "START LOADING");
		langSet.put("button_unload_text", "START UNLOADING");
		langSet.put("toast_loading_event_success", "Start loading event sent");
		langSet.put("toast_unloading_event_success", "Start unloading event sent");
		langSet.put("toast_no_network_add_to_queue", "No network, data added to queue");
		
		langSet.put("dialog_picture_required_title", "Picture Required");
		langSet.put("dialog_picture_required_message", "Please upload picture before proceeding");
		
		langSet.put("gps_status_label", "GPS Status");
		langSet.put("gps_status_button_running", "Running");
		langSet.put("gps_status_button_off", "OFF");
		langSet.put("view_shipment_label", "View Shipment");
		
		langSet.put("gps_provider_disabled_notif_title", "GPS Service is Disabled");
		langSet.put("gps_provider_disabled_notif_text", "Please open the app and turn on the GPS Service");
		langSet.put("location_service_needed_toast", "Location service needed for shipment tracking. Please allow in App Settings.");
		langSet.put("location_service_not_granted_toast", "Location service is not granted. Shipment tracking will not be working.");
		langSet.put("phone_state_needed_toast", "Access phone state needed. Please allow in App Settings.");
		langSet.put("phone_state_not_granted_toast", "Phone state permission is not granted. Phone state data will not be available.");
		langSet.put("storage_access_needed_toast", "Access to phone storage needed. Please allow in App Settings.");
		langSet.put("storage_access_not_granted_toast", "Access to phone storage permission is not granted. Photo and other data cannot be stored.");
		langSet.put("camera_access_needed_toast", "Access to camera needed. Please allow in App Settings.");
		langSet.put("camera_access_not_granted_toast", "Access to camera permission is not granted. Photo cannot be taken for POD.");
		
		langSet.put("estimated_pickup", "Estimated Pickup");
		langSet.put("estimated_delivery", "Estimated Delivery");
		
		langSet.put("reload_lang_label", "Reload language");
		langSet.put("reload_lang_button", "Reload");
		
		langSet.put("label_last_sync", "Last sync");
		langSet.put("label_last_sync_second", "second");
		langSet.put("label_last_sync_minute", "minutes");
		langSet.put("label_last_sync_ago", "ago");
		langSet.put("pickup_all_button", "PICKUP ALL");
		langSet.put("deliver_all_button", "DELIVERED ALL");
		langSet.put("total_carton_count_label", "Total Count:");
		langSet.put("milkrun_group_label", "Total Multi-Drop Shipment:");
		
		langSet.put("country_title_label", "Country");
		langSet.put("account_title_label", "Account");
		langSet.put("shipment_title_label", "Shipment");
		langSet.put("auto_refresh_title_label", "Auto Refresh and Sync");
		langSet.put("language_title_label", "Language");
		langSet.put("multi_drop_title_label", "Multi-Drop Shipment");
		
		langSet.put("toast_gps_notification_enabled", "GPS service notification enabled");
		langSet.put("toast_gps_notification_disabled", "GPS service notification disabled");
		langSet.put("button_hide", "Hide");
		langSet.put("dialog_hide_delivered_title", "Hide DELIVERED Shipment");
		langSet.put("dialog_hide_delivered_message", " - DELIVERED\nDo you want to hide this DELIVERED shipment?");
		langSet.put("button_search", "Search");
		langSet.put("label_search", "Search Shipment");
		langSet.put("dialog_search_title", "Search Shipment");
		langSet.put("dialog_search_message", "Enter shipment# or customer ID or sender ID");
		langSet.put("label_search_result_for", "Search result for ");
		langSet.put("toast_sync_failed", "Sync failed for shipment ID ");
		langSet.put("dialog_milkrun_shipment_wrong_qty", "Shipment with wrong quantity has to be submitted individually");
		
		langSet.put("sensor_service_running_label", "Sensor Service is Running");
		langSet.put("sensor_service_not_running_label", "Sensor Service is NOT Running");
		langSet.put("sensor_enabling_sensor_progress", "Enabling Sensors...");
		langSet.put("sensor_connecting_to_progress", "Connecting to ");
		langSet.put("sensor_data_uploaded_success_toast", "Sensor data uploaded successfully");
		langSet.put("sensor_data_uploaded_not_login_toast", "Please logout and re-login");
		langSet.put("sensor_data_uploaded_failed_toast", "Sensor data upload failed");
		langSet.put("ambient_temperature_label", "Ambient Temperature");
		langSet.put("ir_temperature_label", "IR Temperature");
		langSet.put("humidity_label", "Humidity");
		langSet.put("illuminance_label", "Illuminance");
		langSet.put("sensortag_assignment_label", "Assign this shipment with a sensor tag by entering the Sensor Tag ID in the field below.");
		langSet.put("sensortag_label", "Enter the Sensor Tag ID");
		langSet.put("sensortag_hint", "Sensor Tag ID");
		langSet.put("sensortag_help_label", "Sensor Tag ID is the code that sticked on the side of the sensor tag.");
		langSet.put("assign_button", "Assign Sensor Tag");
		langSet.put("assign_sensortag_toast", "Please enter Sensor Tag ID");
		langSet.put("sensortag_assign_success_toast", "Sensor Tag ID has been assigned to the shipment.");
		langSet.put("sorry_problem_toast", "Sorry, but we have a problem.");
		langSet.put("tag_not_found_toast", "Unable to find Sensor Tag specified.");
		langSet.put("location_upload_failed_toast", "Location data upload failed");
		
		// The undeliverable reasons in this map stop at reason4, as in the ID map.
		langSet.put("undeliverable_title_label", "Undelivered Reason");
		langSet.put("undeliverable_reason_label", "Select the undeliverable reason");
		langSet.put("label_undeliverable_reason1", "Cancelled PO due to Late Delivery");
		langSet.put("label_undeliverable_reason2", "Cancelled PO due to System Error");
		langSet.put("label_undeliverable_reason3", "Over Stack");
		langSet.put("label_undeliverable_reason4", "Short Delivery");
		langSet.put("submit_button", "SUBMIT");
		langSet.put("select_undeliverable_reason_toast", "Please select undeliverable reason");
		
		langSet.put("select_sensor_option", "Select sensor...");
		langSet.put("obj_temp_sensor_option", "Object Temp");
		langSet.put("ambient_temp_sensor_option", "Ambient Temp");
		langSet.put("humidity_sensor_option", "Humidity");
		langSet.put("light_sensor_option", "Light");
		langSet.put("speed_sensor_option", "Speed");
		langSet.put("select_condition", "Select option...");
		langSet.put("equal_condition", "Equal");
		langSet.put("less_than_condition", "Less than");
		langSet.put("more_than_condition", "More than");
		langSet.put("between_condition", "Between");
		langSet.put("less_than_or_equal_condition", "Less than or equal");
		langSet.put("more_than_or_equal_condition", "More than or equal");
		langSet.put("value_in_hint", "Value in ");
		langSet.put("value_2_in_hint", "Value 2 in ");
		langSet.put("select_sensor_toast", "Please select sensor");
		langSet.put("select_option_toast", "Please select option");
		langSet.put("sensor_has_been_selected", " has been selected");
		langSet.put("val1_must_be_less_than_val2", "Value 1 must be less than value 2");
		langSet.put("and_label", "and");
		langSet.put("enter_min_n_max_val_toast", "Please enter min and max value");
		langSet.put("enter_value_toast", "Please enter the value");
		langSet.put("select_sensor_and_condition_toast", "Please select sensor and assign condition");
		langSet.put("selected_sensor_and_condition_label", "Selected Sensor and Condition");
		langSet.put("no_sensor_selected_label", "No Sensor Selected");
		langSet.put("custom_profile_label", "Select sensor and its condition then enter the value on the field. Tap Enter button to confirm.");
		langSet.put("enter_button", "Enter");
		langSet.put("save_profile_button", "Save Profile");
		langSet.put("select_profile_label", "Select sensor profile");
		
		langSet.put("new_labels_message_dialog", "New labels have been added, please logout then re-login to reload");
		langSet.put("profile_new_label", "New!");
		
		langSet.put("reward_point_title_label", "Reward Points");
		langSet.put("view_details_button", "View Details");
		langSet.put("current_point_label", "Current Points: ");
		langSet.put("last_point_label", "Rank: ");
		langSet.put("next_level_label", "Progress to the next level");
		langSet.put("driver_level_label", "Level ");
		langSet.put("driver_rank_title_label", "Leaderboards");
		langSet.put("leaderboard_refresh_button", "Refresh");
		langSet.put("rank_title_label", "Pos");
		langSet.put("name_title_label", "Name");
		langSet.put("badge_title_label", "Badge");
		langSet.put("score_title_label", "Score");
		langSet.put("reward_history_label", "Reward History");
		langSet.put("no_reward_label", "No Reward History");
		langSet.put("reward_earning_label", "You earned");
		langSet.put("reward_point_label", "Reward points");
		langSet.put("month_jan", "January");
		langSet.put("month_feb", "February");
		langSet.put("month_mar", "March");
		langSet.put("month_apr", "April");
		langSet.put("month_may", "May");
		langSet.put("month_jun", "June");
		langSet.put("month_jul", "July");
		langSet.put("month_aug", "August");
		langSet.put("month_sep", "September");
		langSet.put("month_oct", "October");
		langSet.put("month_nov", "November");
		langSet.put("month_dec", "December");
		langSet.put("month_und", "Undefined");
		langSet.put("button_close", "Close");
		langSet.put("edit_profile_action", "Edit");
		langSet.put("earn_reward_toast", "You have earned reward points");
		langSet.put("earn_reward_view_toast", "View");
		langSet.put("login_id_too_short_toast", "Login ID is too short or too long");
		langSet.put("no_ble_support_toast", "No Bluetooth LE Support.");
		langSet.put("cannot_start_sensor_toast", "Cannot start Sensor.");
		langSet.put("no_shipment_refresh_button", "Refresh");
		
		langSet.put("tag_pack", "Tag and Pack");
		langSet.put("assigment_label", "This is to monitor the shipment and to collect it's required telemetry data like temperature, humidity or light. To be able to monitor the shipment, a sensor tag need to be assigned to the shipment.");
		langSet.put("sensor_tag_label", "What is Sensor Tag ID?");
		langSet.put("sensor_tag_help_label", "A sensor tag ID is an ID that is given to the sensor tag which will be assigned to a shipment.\nFor example A4D3E2.\n\nYou can find the sensor tag ID on the side of the sensor tag.");
		langSet.put("profile_label", "What is Sensor Profile?");
		langSet.put("profile_help", "A telemetry data like temperature, humidity or light that match to monitor the shipment.");
		langSet.put("tag_button_help", "Assign Sensor Tag Button");
		langSet.put("tag_button_help_label", "To assign sensor tag with shipment");
		
		langSet.put("sensor_custom_profile_label", "Sensor Custom Profile");
		langSet.put("sensortag_custom_label", "A telemetry data like temperature, humidity or light that match to monitor the shipment.");
		langSet.put("select_sensor_label", "What is Select Sensor?");
		langSet.put("sensortag_help_label", "To know in what condition your truck is, like below;");
		langSet.put("object_temperature", "Object Temperature");
		langSet.put("ambient_temperature", "Ambient Temperature");
		langSet.put("humidity_label", "Humidity");
		langSet.put("light_label", "Light");
		langSet.put("speed_label", "Speed");
		
		langSet.put("select_option_custom_label", "What is Select Option?");
		langSet.put("sensortag_profile_help_label", "A parameter to insert the value, like below;");
		langSet.put("equal_condition", "Equal");
		langSet.put("less_than_condition", "Less than");
		langSet.put("more_than_condition", "More than");
		langSet.put("between_condition", "Between");
		langSet.put("less_than_or_equal_condition", "Less than or equal");
		langSet.put("more_than_or_equal_condition", "More than or equal");
		
		langSet.put("value_sensor_help", "Value in");
		langSet.put("value_text_help_label", "To set sensor limit in °C, %, Lux and km/h\"");
		langSet.put("enter_sensor", "Enter Button");
		langSet.put("enter_text_help_label", "To confirm sensor and value to system");
		langSet.put("close_button", "Close");
		
		langSet.put("shipment_syncing_label", "Synchronizing...");
		langSet.put("exit_not_allowed_toast", "There is queue need to be processed, please wait until queue finish.");
		
		langSet.put("setting_rate_op_title", "Rate CargoLink App");
		langSet.put("setting_rate_op_label", "Rate in Play Store");
		
		langSet.put("setting_network_detail_title", "Network Details");
		// Present here and in the ID and ur maps, absent from the English one.
		langSet.put("setting_network_detail_label", "View Network Details");
		
		langSet.put("upload_image_from_local_toast", "Please upload image from your local storage");
		
		// Like the other builders, it returns the new map without storing it.
		return langSet;
	}
	
	public HashMap<String, String> getLangUR(){
		HashMap<String, String> langSet = new HashMap<String, String>();
		
		// These three values are the English words themselves, identical to the English map.
		langSet.put("to", "to");
		langSet.put("year", "year");
		langSet.put("month", "month");
		// Because escapes are resolved at compile time, the source file stays pure ASCII here,
		// which avoids the encoding dependence the Chinese literals have.
		langSet.put("recipienttv", "\u0644\u06cc\u0628\u0631");
		langSet.put("statuschanged", "\u0627\u0633 \u0645\u0627\u0644 \u06a9\u06cc \u062d\u06cc\u062b\u06cc\u062a \u0627\u0628 \u067e\u06c1\u0644\u06d2 \u0633\u06d2 \u062a\u0628\u062f\u06cc\u0644 \u06c1\u0648\u06af\u0626 \u06c1\u06d2");
		langSet.put("notforyou", "\u0627\u0633 \u0645\u0627\u0644 \u0633\u06d2 \u0627\u0628 \u0622\u067e \u06a9\u0627 \u06a9\u0648\u0626 \u062a\u0639\u0644\u0642 \u0646\u06be\u06cc\u06ba");
		langSet.put("pickfrom", ":\u0633\u06d2 \u0627\u0679\u06be\u0627 \u0644\u06cc\u0646\u0627");
		langSet.put("address", "Deliver To:");
		langSet.put("pickup", "\u0627\u0679\u06be\u0627\u06cc\u0627 \u06af\u06cc\u0627 ");
		langSet.put("delivered", " \u062a\u0631 \u0633\u06cc\u0644 \u06c1\u0648 \u0686\u06a9\u0627\u00a0");
		langSet.put("view", "\u062f\u06cc\u06a9\u06be\u06cc\u06ba");
		langSet.put("estimated", "\u0645\u062a\u0648\u0642\u0639");
		langSet.put("actual", "\u0627\u0635\u0644");
		langSet.put("submit_pickup", "\u062d\u0635\u0648 \u0644 \u06a9\u06d2 \u0644\u0626\u06d2  \u062c\u0645\u0639 \u06a9\u0631 \u06cc\u06ba\u00a0");
		langSet.put("submit_delivery", " \u062a\u0631 \u0633\u06cc\u0644  \u06a9\u06d2 \u0644\u0626\u06d2  \u062c\u0645\u0639 \u06a9\u0631 \u06cc\u06ba\u00a0");
		langSet.put("back", "\u0648\u0627\u067e\u0633 \u062c\u0627 \u0626\u06cc\u06ba");
		langSet.put("actual_pickup", " \u0627\u0635\u0644 \u0648\u0642\u062a \u062c\u0628 \u0627\u0679\u06be\u0627\u06cc\u0627 \u06af\u06cc\u0627 ");
		langSet.put("actual_delivery", " \u062a\u0631 \u0633\u06cc\u0644 \u06a9\u0627 \u0627\u0635\u0644 \u0648\u0642\u062a ");
		langSet.put("actual_unitcount", ":\u0633\u0627 \u0645\u0627 \u0646 \u06a9\u06cc \u062a\u0639\u062f\u0627 \u062f");
		langSet.put("enter_correct_number", "\u0628\u0631\u0627\u06c1 \u0645\u06c1\u0631\u0628\u0627\u0646\u06cc \u0627\u067e\u0646\u0627 \u062f\u0631\u0633\u062a \u0645\u0648\u0628\u0627\u0626\u0644 \u0641\u0648\u0646 \u0646\u0645\u0628\u0631 \u062f\u0631\u062c \u06a9\u0631\u06cc\u06ba");
		langSet.put("enter_your_number", ">\u0628\u0631\u0627\u06c1 \u0645\u06c1\u0631\u0628\u0627\u0646\u06cc \u0627\u067e\u0646\u06d2 \u0633\u06cc\u0644 \u0641\u0648\u0646 \u0646\u0645\u0628\u0631 \u062f\u0631\u062c \u06a9\u0631\u06cc\u06ba");
		langSet.put("enter_your_password", " \u0628\u0631\u0627\u06c1 \u0645\u06c1\u0631\u0628\u0627\u0646\u06cc \u0627\u067e\u0646\u0627  \u062e\u0641\u06cc\u06c1 \u06a9\u0648\u0688  \u062f\u0631\u062c \u06a9\u0631\u06cc\u06ba");
		langSet.put("password_not_correct", " \u067e\u0631\u0627 \u0646\u0627 \u062e\u0641\u06cc\u06c1 \u06a9\u0648 \u0688 \u062f\u0631\u0633\u062a \u0646\u06c1\u06cc\u06ba");
		langSet.put("enter_emailaddress", " \u0628\u0631\u0627\u06c1 \u0645\u06c1\u0631\u0628\u0627\u0646\u06cc \u0627\u067e\u0646\u0627 \u0631\u062c\u0633\u0679\u0631\u0688 \u0627\u06cc \u0645\u06cc\u0644 \u0627\u06cc\u0688\u0631\u06cc\u0633 \u062f\u0631\u062c \u06a9\u0631\u06cc\u06ba");
		langSet.put("emailaddress_not_exist", "\u0631\u062c\u0633\u0679\u0631\u0688 \u0627\u06cc \u0645\u06cc\u0644 \u06a9\u0627 \u06a9\u0648\u0626\u06cc \u0648\u062c\u0648\u062f \u0646\u06c1\u06cc\u06ba");
		langSet.put("sentto_your_registeredemail", "\u0622\u067e \u06a9\u0627 \u0646\u06cc\u0627 \u062e\u0641\u06cc\u06c1 \u06a9\u0648\u0688 \u0622\u067e \u06a9\u06d2 \u0631\u062c\u0633\u0679\u0631\u0688 \u0627\u06cc \u0645\u06cc\u0644 \u067e\u0631 \u0628\u06be\u06cc\u062c \u062f\u06cc\u0627 \u06af\u06cc\u0627 \u06c1\u06d2 ");	
		langSet.put("enter_carton_count", "Please enter carton count");
		
		langSet.put("enter_new_password", "  \u0628\u0631\u0627\u06c1 \u0645\u06c1\u0631\u0628\u0627\u0646\u06cc \u0627\u067e\u0646\u0627 \u0646\u06cc\u0627  \u062e\u0641\u06cc\u06c1 \u06a9\u0648\u0688 \u062f\u0631\u062c \u06a9\u0631\u06cc\u06ba");
		langSet.put("enter_confirm_password", "  \u0628\u0631\u0627\u06c1 \u0645\u06c1\u0631\u0628\u0627\u0646\u06cc \u0627\u067e\u0646\u0627 \u0646\u06cc\u0627  \u062e\u0641\u06cc\u06c1 \u06a9\u0648\u0688 \u062f\u0648\u0628\u0627\u0631\u06c1 \u062f\u0631\u062c \u06a9\u0631\u06cc\u06ba");
		langSet.put("password_not_match", "\u0622\u067e \u0646\u06d2 \u0627\u067e\u0646\u0627 \u063a\u0644\u0637 \u062e\u0641\u06cc\u06c1 \u06a9\u0648\u0688 \u0679\u0627\u0626\u067e \u06a9\u06cc\u0627 \u06c1\u06d2 . \u0628\u0631\u0627\u06c1 \u0645\u06c1\u0631\u0628\u0627\u0646\u06cc \u062f\u0648\u0628\u0627\u0631\u06c1 \u062f\u0631\u062c \u06a9\u0631\u06cc\u06ba.");
		// Identical character list to the other three maps.
		langSet.put("register_name_digits", "._0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLIMNOPQRSTUVWXYZ@");
		
		langSet.put("app_name", "CargoLink");
		langSet.put("action_settings", " \u062a\u0631 \u062a\u06cc\u0628 \u062f\u06cc\u06ba");
		
		langSet.put("hello_world", "Hello world!");
		langSet.put("forgetPassword_text", "\u062e\u0641\u06cc\u06c1 \u06a9\u0648\u0688 \u0628\u06be\u0648 \u0644 \u06af\u0626\u06d2 \u061f");
		langSet.put("pull_to_refresh", " \u062a\u0631\u0648 \u062a\u0627 \u0632\u06c1 \u06a9\u0631 \u0646\u06d2 \u06a9\u06d2 \u0644\u0626\u06d2 \u0628\u0679\u0646");
		
		langSet.put("release_to_refresh", " \u062a\u0631\u0648 \u062a\u0627 \u0632\u06c1 \u06a9\u0631 \u0646\u06d2 \u06a9\u06d2 \u0644\u0626\u06d2 \u062c\u0627 \u0631\u06cc \u06a9\u06cc\u0627");
		langSet.put("lastUpdateTime", " \u0627\u0628 \u062a\u06a9 \u06a9\u06cc \u0622 \u062e\u0631\u06cc \u0645\u0639\u0644\u0648 \u0645\u0627 \u062a");
		langSet.put("load_full", "load full");
		langSet.put("no_data", " \u062a\u0631 \u0633\u06cc\u0644 \u06a9\u06cc \u06c1\u0648 \u0626\u06cc \u0627\u0634\u06cc\u0627 \u0621 \u06a9\u06cc \u06a9\u0648 \u0626\u06cc \u0645\u0639\u0644\u0648 \u0645\u0627 \u062a \u0646\u06c1\u06cc\u06ba");
		
		langSet.put("more", " \u0644\u0648 \u0688 \u06c1\u0648 \u0631\u06c1\u0627 \u06c1\u06d2");
		langSet.put("d", "图片描述");

		langSet.put("dialog_connection_problem_title", "Connection Problem");
		langSet.put("dialog_connection_problem_message", "Cannot load data, try again.");
		langSet.put("toast_connection_problem_message", "Connection problem, trying to reload data.");
		
		langSet.put("toast_no_network", " \u0645\u0648 \u062c\u0648 \u062f\u06c1 \u0646\u06cc\u0679 \u0648\u0631\u06a9 \u0686\u06cc\u06a9 \u06a9\u0631 \u06cc\u06ba\u00a0");
		langSet.put("dialog_logoff_login_title", "Session Expired");
		langSet.put("dialog_logoff_login_message", " \u0628\u0631\u0627 \u0626\u06d2 \u0645\u06c1\u0631 \u0628\u0627 \u0646\u06cc \u0644\u0627\u06af \u0622 \u0624 \u0679 \u06a9\u0631 \u06cc\u06ba \u0627\u0648\u0631 \u0644\u0627 \u06af \u0627\u0646 \u06a9\u0631\u06cc\u06ba");	
		
		langSet.put("label_last_refresh", "Last refreshed");
		langSet.put("label_last_refresh_second", "second");
		langSet.put("label_last_refresh_minute", "minutes");
		langSet.put("label_last_refresh_ago", "ago");
		langSet.put("filter_short_by", "\u06a9\u0633 \u0627\u0639\u062a\u0628\u0627 \u0631 \u0633\u06d2");
		langSet.put("filter_view_by", " \u0622 \u067e \u06a9\u0627 \u0646\u0642\u0637\u06c1 \u0646\u0638\u0631");
		langSet.put("dialog_expiry_message", "Due to inactivity, you had been logged out");
		langSet.put("alert_install_google_play_service",
				"  \u0628\u0631\u0627\u06c1 \u0645\u06c1\u0631\u0628\u0627\u0646\u06cc \u06af\u0648\u06af\u0644 \u067e\u06c1\u0644\u06d2 \u06a9\u06cc \u062e\u062f\u0645\u0627\u062a \u06a9\u06d2 \u0644\u0626\u06d2 \u0627\u0646\u0633\u0679\u0627\u0644 \u06a9\u0631\u06cc\u06ba .");
		
		langSet.put("toast_no_address", "\u0645\u0639\u0630\u0631\u062a\u060c \u067e\u062a\u06d2 \u0627\u0648\u0631 \u0631\u0627\u0633\u062a\u0648\u06ba \u0646\u06c1\u06cc\u06ba \u0645\u0644 \u0633\u06a9\u0627");
		
		langSet.put("label_unit_count", "Unit Count:");
		langSet.put("label_user_profile", " \u0635\u0627 \u0631\u0641 \u06a9\u06cc \u0645\u0639\u0644\u0648 \u0645\u0627 \u062a");
		langSet.put("label_modify_password", "\u062e\u0641\u06cc\u06c1 \u06a9\u0648 \u0688 \u06a9\u06cc \u062a\u0631 \u0645\u06cc\u0645");
		langSet.put("label_update_calendar", " \u062a\u0645\u0627 \u0645 \u0634\u0645\u0627 \u0631\u06cc\u0627 \u062a \u0633\u06d2 \u0622 \u06af\u0627 \u06c1 \u0631\u06c1\u06cc\u06ba");
		langSet.put("label_exit", " \u0628\u0627 \u06c1\u0631 \u062c\u0627 \u0626\u06cc\u06ba");
		langSet.put("label_driver", "Driver");
		langSet.put("label_old_password", " \u067e\u0631\u0627 \u0646\u0627 \u062e\u0641\u06cc\u06c1 \u06a9\u0648 \u0688 \u062f\u0631\u062c \u06a9\u0631\u06cc\u06ba");
		langSet.put("label_new_password", "  \u0628\u0631\u0627\u06c1 \u0645\u06c1\u0631\u0628\u0627\u0646\u06cc \u0627\u067e\u0646\u0627 \u0646\u06cc\u0627  \u062e\u0641\u06cc\u06c1 \u06a9\u0648\u0688 \u062f\u0631\u062c \u06a9\u0631\u06cc\u06ba");
		langSet.put("label_retype_password", "  \u0628\u0631\u0627\u06c1 \u0645\u06c1\u0631\u0628\u0627\u0646\u06cc \u0627\u067e\u0646\u0627 \u0646\u06cc\u0627  \u062e\u0641\u06cc\u06c1 \u06a9\u0648\u0688 \u062f\u0648\u0628\u0627\u0631\u06c1 \u062f\u0631\u062c \u06a9\u0631\u06cc\u06ba");
		langSet.put("label_save", " \u0645\u062d\u0641\u0648 \u0638 \u06a9\u0631 \u06cc\u06ba");
		langSet.put("toast_old_passwd_incorrect", " \u067e\u0631\u0627 \u0646\u0627 \u062e\u0641\u06cc\u06c1 \u06a9\u0648 \u0688 \u062f\u0631\u0633\u062a \u0646\u06c1\u06cc\u06ba");
		langSet.put("label_retrieve", " \u0628\u0627 \u0632\u06cc\u0627 \u0628 \u06a9\u0631 \u06cc\u06ba");
		langSet.put("label_enter_email", "  \u0628\u0631\u0627\u06c1 \u0645\u06c1\u0631\u0628\u0627\u0646\u06cc \u0627\u067e\u0646\u0627 \u0631\u062c\u0633\u0679\u0631\u0688 \u0627\u06cc \u0645\u06cc\u0644 \u0627\u06cc\u0688\u0631\u06cc\u0633 \u062f\u0631\u062c \u06a9\u0631\u06cc\u06ba");
		langSet.put("label_phone_number", " \u0641\u0648 \u0646 \u0646\u0645\u0628\u0631");
		langSet.put("toast_unable_reset_passwd", " \u0633\u06d2 \u0642\u0627 \u0635\u0631 \u06c1\u0648 \u0646\u06d2 \u06a9\u06cc \u0635\u0648 \u0631\u062a \u0645\u06cc\u06ba \u0627\u067e\u0646\u0627 \u0627\u06cc \u0645\u06cc\u0644 / \u0645\u0648 \u0628\u0627 \u0626\u0644 \u0641\u0648 \u0646 \u0646\u0645\u0628\u0631 \u06a9\u0627 \u0645\u062c\u0645\u0648 \u0639 \u06a9\u0648 \u0688 \u062f\u0631\u062c \u06a9\u0631 \u06cc\u06ba");
		
		// Here the numbered keys run 1 to 7 and then 13, so the set differs from both the English
		// map and the ID and ZH maps.
		langSet.put("label_order_problem_1", "REJ: Underweight");
		langSet.put("label_order_problem_2", "REJ: Leaker");
		langSet.put("label_order_problem_3", "REJ: Over");
		langSet.put("label_order_problem_3", "REJ: Short");	
		langSet.put("label_order_problem_4", "REJ: Cancelled PO due to Late Delivery");
		langSet.put("label_order_problem_5", "REJ: Damaged");
		langSet.put("label_order_problem_6", "REJ: Warehouse Congestion");
		langSet.put("label_order_problem_7", "REJ: Error due to Itemcode or Barcode");
		langSet.put("label_order_problem_13", "Others");
		langSet.put("toast_image_uploading", "\u062a\u0635\u0648\u06cc\u0631 \u0627\u067e \u0644\u0648\u0688 \u06a9\u0631\u0646\u06d2 \u06c1\u06d2");
		langSet.put("toast_enter_number", " \u0627\u067e\u0646\u0627\u0646\u0645\u0628\u0631 \u062f\u0631\u062c \u06a9\u0631 \u06cc\u06ba");
		langSet.put("toast_enter_recipient", "\u0648\u0635\u0648\u0644 \u06a9\u0646\u0646\u062f\u06c1 \u06a9\u0627 \u0646\u0627\u0645 \u062f\u0631\u062c \u06a9\u0631\u06cc\u06ba");
		langSet.put("toast_three_pictures", "\u0632\u06cc\u0627\u062f\u06c1 \u0633\u06d2 \u0632\u06cc\u0627\u062f\u06c1 \u062a\u06cc\u0646 \u062a\u0635\u0627\u0648\u06cc\u0631");
		langSet.put("toast_successfully_saved", "\u06a9\u0627\u0645\u06cc\u0627\u0628\u06cc \u06a9\u06d2 \u0633\u0627\u062a\u06be \u0645\u062d\u0641\u0648\u0638");
		langSet.put("toast_unable_to_save", "\u0645\u062d\u0641\u0648\u0638 \u06a9\u0631\u0646\u06d2 \u0645\u06cc\u06ba \u0642\u0627 \u0635\u0631");
		langSet.put("toast_success", "\u06a9\u0627\u0645\u06cc\u0627\u0628\u06cc");
		langSet.put("toast_fail", "\u0646\u0627\u06a9\u0627\u0645");
		langSet.put("label_gallery", "\u06af\u06cc\u0644\u0631\u06cc\u060c \u0646\u06af\u0627\u0631\u062e\u0627\u0646\u06c1");
		langSet.put("label_new_photo", "\u0646\u0626\u06cc \u062a\u0635\u0648\u06cc\u0631");
		langSet.put("label_status", " \u062d\u06cc\u062b\u06cc\u062a");
		langSet.put("label_customer", " \u06af\u0627 \u06c1\u06a9");
		
		langSet.put("label_not_delivery", " \u062a\u0631 \u0633\u06cc\u0644 \u0646\u06c1\u06cc\u06ba \u06c1\u0648 \u0627\u00a0");
		langSet.put("label_to_be_delivered", " \u062a\u0631 \u0633\u06cc\u0644 \u06a9\u0631 \u0646\u06d2 \u06a9\u0627 \u0637\u0631 \u06cc\u0642\u06c1");
		langSet.put("label_delivered", " \u062a\u0631 \u0633\u06cc\u0644 \u06c1\u0648 \u0686\u06a9\u0627");
		langSet.put("label_for_pickup", "\u0627\u0679\u06be\u0627 \u0644\u06cc\u0646\u0627 \u06a9\u06d2 \u0644\u0626\u06d2");
		langSet.put("label_reason_code", " \u06a9\u0648\u0688 \u06a9\u06cc \u0648\u062c\u06c1");
		
		// English values repeated unchanged, as in the ZH map.
		langSet.put("toast_submit_failed_message", "Submitting data failed, retrying...");
		langSet.put("toast_network_available", "Network available..");
		
		langSet.put("login", " \u06a9\u06be\u0648 \u0644\u06cc\u06ba");	
		langSet.put("toast_enter_loader", "Please enter loader name");
		langSet.put("loader", "\u0644\u06cc\u0628\u0631");
		
		langSet.put("label_select_country", "Select Country:");
		langSet.put("label_country_other", "Other");
		langSet.put("toast_cell_phone_incorrect", "Cellphone number or password is incorrect");
		
		langSet.put("button_loading", "Loading...");
		langSet.put("toast_country_setting", "Country set to ");
		langSet.put("label_show_pickup_on_date", "Showing pickup on ");
		langSet.put("label_date", "Date");
		
		langSet.put("dialog_hide_old_shipment_title", "Hide Old Shipment Past");
		langSet.put("dialog_hide_old_shipment_message", "Please enter how many days the shipment to be hided (1 to 365)");
		langSet.put("dialog_hide_old_delivered_title", "Hide Old Delivered Past");
		langSet.put("dialog_hide_old_delivered_message", "Please enter how many days the delivered to be hided (1 to 365)");
		langSet.put("toast_invalid_num_day", "Please enter number of days between 1 and 365");
		langSet.put("toast_shipment_days_greater_than", "Shipment days must be greater than or equals to delivered days");
		langSet.put("toast_delivered_days_less_than", "Delivered days must be less than or equals to shipment days");
		langSet.put("text_day", " day");
		langSet.put("text_days", " days");
		langSet.put("button_cancel", "Cancel");
		langSet.put("progress_submitting", "Submitting..");
		
		langSet.put("dialog_auto_refresh_title", "Set Auto Refresh");
		langSet.put("dialog_auto_refresh_message", "Enter the refresh frequency in minute between 1 and 60");
		langSet.put("toast_invalid_auto_refresh", "Value invalid, enter between 1 and 60");
		langSet.put("text_minute", " minute");
		langSet.put("text_minutes", " minutes");
		langSet.put("label_auto_refresh", "Auto refresh");
		langSet.put("spinner_auto_refresh_on", "On");
		langSet.put("spinner_auto_refresh_server", "Server");
		langSet.put("spinner_auto_refresh_off", "Off");
		langSet.put("label_auto_refresh_disabled", "Auto refresh disabled");
		langSet.put("label_lang_change", "Change language");
		
		langSet.put("dialog_gps_network_not_enabled_title", "GPS Service");
		langSet.put("dialog_gps_network_not_enabled_message", "GPS service is not enabled");
		langSet.put("button_open_gps_setting", "Open Location Setting");
		langSet.put("toast_route_cannot_be_done", "Your current location is not available, route cannot be requested");
		
		langSet.put("button_load_text", "START LOADING");
		langSet.put("button_unload_text", "START UNLOADING");
		langSet.put("toast_loading_event_success", "Start loading event sent");
		langSet.put("toast_unloading_event_success", "Start unloading event sent");
		langSet.put("toast_no_network_add_to_queue", "No network, data added to queue");
		
		langSet.put("dialog_picture_required_title", "Picture Required");
		langSet.put("dialog_picture_required_message", "Please upload picture before proceeding");
		
		langSet.put("gps_status_label", "GPS Status");
		langSet.put("gps_status_button_running", "Running");
		langSet.put("gps_status_button_off", "OFF");
		langSet.put("view_shipment_label", "View Shipment");
		
		langSet.put("gps_provider_disabled_notif_title", "GPS Service is Disabled");
		langSet.put("gps_provider_disabled_notif_text", "Please open the app and turn on the GPS Service");
		langSet.put("location_service_needed_toast", "Location service needed for shipment tracking. Please allow in App Settings.");
		langSet.put("location_service_not_granted_toast", "Location service is not granted. Shipment tracking will not be working.");
		langSet.put("phone_state_needed_toast", "Access phone state needed. Please allow in App Settings.");
		langSet.put("phone_state_not_granted_toast", "Phone state permission is not granted. Phone state data will not be available.");
		langSet.put("storage_access_needed_toast", "Access to phone storage needed. Please allow in App Settings.");
		langSet.put("storage_access_not_granted_toast", "Access to phone storage permission is not granted. Photo and other data cannot be stored.");
		langSet.put("camera_access_needed_toast", "Access to camera needed. Please allow in App Settings.");
		langSet.put("camera_access_not_granted_toast", "Access to camera permission is not granted. Photo cannot be taken for POD.");
		
		langSet.put("estimated_pickup", "Estimated Pickup");
		langSet.put("estimated_delivery", "Estimated Delivery");
		
		langSet.put("reload_lang_label", "Reload language");
		langSet.put("reload_lang_button", "Reload");
		
		langSet.put("label_last_sync", "Last sync");
		langSet.put("label_last_sync_second", "second");
		langSet.put("label_last_sync_minute", "minutes");
		langSet.put("label_last_sync_ago", "ago");
		langSet.put("pickup_all_button", "PICKUP ALL");
		langSet.put("deliver_all_button", "DELIVERED ALL");
		langSet.put("total_carton_count_label", "Total Count:");
		langSet.put("milkrun_group_label", "Total Multi-Drop Shipment:");
		
		langSet.put("country_title_label", "Country");
		langSet.put("account_title_label", "Account");
		langSet.put("shipment_title_label", "Shipment");
		langSet.put("auto_refresh_title_label", "Auto Refresh and Sync");
		langSet.put("language_title_label", "Language");
		langSet.put("multi_drop_title_label", "Multi-Drop Shipment");
		
		langSet.put("toast_gps_notification_enabled", "GPS service notification enabled");
		langSet.put("toast_gps_notification_disabled", "GPS service notification disabled");
		langSet.put("button_hide", "Hide");
		langSet.put("dialog_hide_delivered_title", "Hide DELIVERED Shipment");
		langSet.put("dialog_hide_delivered_message", " - DELIVERED\nDo you want to hide this DELIVERED shipment?");
		langSet.put("button_search", "Search");
		langSet.put("label_search", "Search Shipment");
		langSet.put("dialog_search_title", "Search Shipment");
		langSet.put("dialog_search_message", "Enter shipment# or customer ID or sender ID");
		langSet.put("label_search_result_for", "Search result for ");
		langSet.put("toast_sync_failed", "Sync failed for shipment ID ");
		langSet.put("dialog_milkrun_shipment_wrong_qty", "Shipment with wrong quantity has to be submitted individually");
		
		langSet.put("sensor_service_running_label", "Sensor Service is Running");
		langSet.put("sensor_service_not_running_label", "Sensor Service is NOT Running");
		langSet.put("sensor_enabling_sensor_progress", "Enabling Sensors...");
		langSet.put("sensor_connecting_to_progress", "Connecting to ");
		langSet.put("sensor_data_uploaded_success_toast", "Sensor data uploaded successfully");
		langSet.put("sensor_data_uploaded_not_login_toast", "Please logout and re-login");
		langSet.put("sensor_data_uploaded_failed_toast", "Sensor data upload failed");
		langSet.put("ambient_temperature_label", "Ambient Temperature");
		langSet.put("ir_temperature_label", "IR Temperature");
		langSet.put("humidity_label", "Humidity");
		langSet.put("illuminance_label", "Illuminance");
		langSet.put("sensortag_assignment_label", "Assign this shipment with a sensor tag by entering the Sensor Tag ID in the field below.");
		langSet.put("sensortag_label", "Enter the Sensor Tag ID");
		langSet.put("sensortag_hint", "Sensor Tag ID");
		langSet.put("sensortag_help_label", "Sensor Tag ID is the code that sticked on the side of the sensor tag.");
		langSet.put("assign_button", "Assign Sensor Tag");
		langSet.put("assign_sensortag_toast", "Please enter Sensor Tag ID");
		langSet.put("sensortag_assign_success_toast", "Sensor Tag ID has been assigned to the shipment.");
		langSet.put("sorry_problem_toast", "Sorry, but we have a problem.");
		langSet.put("tag_not_found_toast", "Unable to find Sensor Tag specified.");
		langSet.put("location_upload_failed_toast", "Location data upload failed");
		
		langSet.put("undeliverable_title_label", "Undelivered Reason");
		langSet.put("undeliverable_reason_label", "Select the undeliverable reason");
		langSet.put("label_undeliverable_reason1", "Cancelled PO due to Late Delivery");
		langSet.put("label_undeliverable_reason2", "Cancelled PO due to System Error");
		langSet.put("label_undeliverable_reason3", "Over Stack");
		langSet.put("label_undeliverable_reason4", "Short Delivery");
		// This map keeps the fifth undeliverable reason, as the English map does.
		langSet.put("label_undeliverable_reason5", "Consignee not Available");
		langSet.put("submit_button", "SUBMIT");
		langSet.put("select_undeliverable_reason_toast", "Please select undeliverable reason");
		
		langSet.put("select_sensor_option", "Select sensor...");
		langSet.put("obj_temp_sensor_option", "Object Temp");
		langSet.put("ambient_temp_sensor_option", "Ambient Temp");
		langSet.put("humidity_sensor_option", "Humidity");
		langSet.put("light_sensor_option", "Light");
		
		langSet.put("select_condition", "Select option...");
		langSet.put("equal_condition", "Equal");
		langSet.put("less_than_condition", "Less than");
		langSet.put("more_than_condition", "More than");
		langSet.put("between_condition", "Between");
		langSet.put("less_than_or_equal_condition", "Less than or equal");
		langSet.put("more_than_or_equal_condition", "More than or equal");
		langSet.put("value_in_hint", "Value in ");
		langSet.put("value_2_in_hint", "Value 2 in ");
		langSet.put("select_sensor_toast", "Please select sensor");
		langSet.put("select_option_toast", "Please select option");
		langSet.put("sensor_has_been_selected", " has been selected");
		langSet.put("val1_must_be_less_than_val2", "Value 1 must be less than value 2");
		langSet.put("and_label", "and");
		langSet.put("enter_min_n_max_val_toast", "Please enter min and max value");
		langSet.put("enter_value_toast", "Please enter the value");
		langSet.put("select_sensor_and_condition_toast", "Please select sensor and assign condition");
		langSet.put("selected_sensor_and_condition_label", "Selected Sensor and Condition");
		langSet.put("no_sensor_selected_label", "No Sensor Selected");
		langSet.put("custom_profile_label", "Select sensor and its condition then enter the value on the field. Tap Enter button to confirm.");
		langSet.put("enter_button", "Enter");
		langSet.put("save_profile_button", "Save Profile");
		langSet.put("select_profile_label", "Select sensor profile");
		// Put later than the other sensor options, but HashMap order does not follow insertion
		// order, so the position of this line does not affect lookups or iteration.
		langSet.put("speed_sensor_option", "Speed");
		
		langSet.put("new_labels_message_dialog", "New labels have been added, please logout then re-login to reload");
		langSet.put("profile_new_label", "New!");
		
		langSet.put("reward_point_title_label", "Reward Points");
		langSet.put("view_details_button", "View Details");
		langSet.put("current_point_label", "Current Points: ");
		langSet.put("last_point_label", "Rank: ");
		langSet.put("next_level_label", "Progress to the next level");
		langSet.put("driver_level_label", "Level ");
		langSet.put("driver_rank_title_label", "Leaderboards");
		langSet.put("leaderboard_refresh_button", "Refresh");
		langSet.put("rank_title_label", "Pos");
		langSet.put("name_title_label", "Name");
		langSet.put("badge_title_label", "Badge");
		langSet.put("score_title_label", "Score");
		langSet.put("reward_history_label", "Reward History");
		langSet.put("no_reward_label", "No Reward History");
		langSet.put("reward_earning_label", "You earned");
		langSet.put("reward_point_label", "Reward points");
		langSet.put("month_jan", "January");
		langSet.put("month_feb", "February");
		langSet.put("month_mar", "March");
		langSet.put("month_apr", "April");
		langSet.put("month_may", "May");
		langSet.put("month_jun", "June");
		langSet.put("month_jul", "July");
		langSet.put("month_aug", "August");
		langSet.put("month_sep", "September");
		langSet.put("month_oct", "October");
		langSet.put("month_nov", "November");
		langSet.put("month_dec", "December");
		langSet.put("month_und", "Undefined");
		langSet.put("button_close", "Close");
		langSet.put("edit_profile_action", "Edit");
		langSet.put("earn_reward_toast", "You have earned reward points");
		langSet.put("earn_reward_view_toast", "View");
		langSet.put("login_id_too_short_toast", "Login ID is too short or too long");
		langSet.put("no_ble_support_toast", "No Bluetooth LE Support.");
		langSet.put("cannot_start_sensor_toast", "Cannot start Sensor.");
		langSet.put("no_shipment_refresh_button", "Refresh");
		
		langSet.put("tag_pack", "Tag and Pack");
		langSet.put("assigment_label", "This is to monitor the shipment and to collect it's required telemetry data like temperature, humidity or light. To be able to monitor the shipment, a sensor tag need to be assigned to the shipment.");
		langSet.put("sensor_tag_label", "What is Sensor Tag ID?");
		langSet.put("sensor_tag_help_label", "A sensor tag ID is an ID that is given to the sensor tag which will be assigned to a shipment.\nFor example A4D3E2.\n\nYou can find the sensor tag ID on the side of the sensor tag.");
		langSet.put("profile_label", "What is Sensor Profile?");
		langSet.put("profile_help", "A telemetry data like temperature, humidity or light that match to monitor the shipment.");
		langSet.put("tag_button_help", "Assign Sensor Tag Button");
		langSet.put("tag_button_help_label", "To assign sensor tag with shipment");
		
		langSet.put("sensor_custom_profile_label", "Sensor Custom Profile");
		langSet.put("sensortag_custom_label", "A telemetry data like temperature, humidity or light that match to monitor the shipment.");
		langSet.put("select_sensor_label", "What is Select Sensor?");
		langSet.put("sensortag_help_label", "To know in what condition your truck is, like below;");
		langSet.put("object_temperature", "Object Temperature");
		langSet.put("ambient_temperature", "Ambient Temperature");
		langSet.put("humidity_label", "Humidity");
		langSet.put("light_label", "Light");
		langSet.put("speed_label", "Speed");
		
		langSet.put("select_option_custom_label", "What is Select Option?");
		langSet.put("sensortag_profile_help_label", "A parameter to insert the value, like below;");
		langSet.put("equal_condition", "Equal");
		langSet.put("less_than_condition", "Less than");
		langSet.put("more_than_condition", "More than");
		langSet.put("between_condition", "Between");
		langSet.put("less_than_or_equal_condition", "Less than or equal");
		langSet.put("more_than_or_equal_condition", "More than or equal");
		
		langSet.put("value_sensor_help", "Value in");
		langSet.put("value_text_help_label", "To set sensor limit in °C, %, Lux and km/h\"");
		langSet.put("enter_sensor", "Enter Button");
		langSet.put("enter_text_help_label", "To confirm sensor and value to system");
		langSet.put("close_button", "Close");
		
		langSet.put("shipment_syncing_label", "Synchronizing...");
		langSet.put("exit_not_allowed_toast", "There is queue need to be processed, please wait until queue finish.");
		
		langSet.put("setting_rate_op_title", "Rate CargoLink App");
		langSet.put("setting_rate_op_label", "Rate in Play Store");
		langSet.put("setting_network_detail_title", "Network Details");
		// The last three entries match the ZH map, including setting_network_detail_label, which
		// the English map lacks.
		langSet.put("setting_network_detail_label", "View Network Details");
		langSet.put("upload_image_from_local_toast", "Please upload image from your local storage");
		
		// Returns the newly built map; repeated calls give equal but separate maps.
		return langSet;
	}
	
	/**
	 * Maps each short language code to the name displayed for it. The four keys match the suffixes
	 * of the four builders (en for getLangEN, id for getLangID, and so on), but no method in this
	 * class turns a code into its table, so that pairing is kept by convention only. A new
	 * language needs an entry here and a new builder.
	 */
	public HashMap<String, String> getLangCode(){
		HashMap<String, String> langSet = new HashMap<String, String>();
		
		langSet.put("en", "English");
		langSet.put("id", "Bahasa");
		// A non-ASCII literal written directly in source, so its correctness depends on the
		// compiler reading the file in the encoding it was saved in.
		langSet.put("zh", "简体中文");
		langSet.put("ur", "Urdu");
		
		// A new four-entry map per call; as with the builders, the caller owns it.
		return langSet;
	}
}
