/*
 * Keeps the app's local SQLite store behind one shared helper: getInstance builds a single
 * SQLiteOpenHelper whose constructor opens a writable connection, and every method reuses that db
 * field. Server shipments arrive as JSON and are split into a shipment row, pickup and delivery
 * address rows and picture rows; getShipmentList joins them back on the shipment id and turns each
 * row into JSON for the screens. Outgoing work is parked as 'unprocessed' rows in iscs_queue and
 * iscs_pod_queue, which other code reads, marks and removes through the status and remove methods
 * here. Chat users, dialogs, dialog members and messages live in four tables linked by text ids,
 * and storing a message also refreshes its dialog and sender. Language labels, undo records,
 * expenses, cash advances, request logs and XMPP group chat history each have their own tables.
 * Raising DATABASE_VERSION drops and rebuilds every table except the two language tables and
 * iscs_queue.
 */
package com.zalritra.tools;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import com.zalritra.bean.CashAdvanceInfo;
import com.zalritra.bean.OPExpenseInfo;
import com.zalritra.bean.OPLog;
import com.zalritra.bean.OPSensorInfo;
import com.zalritra.bean.OPSettingInfo;
import com.zalritra.bean.PickupPicInfo;
import com.zalritra.bean.ShipmentInfo;
import com.zalritra.bean.ShipmentInfoMilkRun;
import com.zalritra.bean.queue.OPePodQueueInfo;
import com.zalritra.bean.undo.OPUndoInfo;
import com.zalritra.bean.undo.OPUndoPicInfo;
import com.zalritra.bean.wakeup.GpsPingInfo;
import com.zalritra.bean.wakeup.QueueInfo;
import com.zalritra.chat.model.ChatDialog;
import com.zalritra.chat.model.ChatMessage;
import com.zalritra.chat.model.ChatUser;
import com.zalritra.chat.xmpp.XMPPGroupChatLog;
import com.zalritra.lang.OPLanguageHandler;
import com.zalritra.lang.OPLanguagePack;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * As a SQLiteOpenHelper, Android calls onCreate when the database file does not exist yet and
 * onUpgrade when the stored version is lower than DATABASE_VERSION. Both run the first time a
 * connection is opened, which here happens inside the constructor.
 */
public class OPDatabaseHandler extends SQLiteOpenHelper{

    private static final String TAG = OPDatabaseHandler.class.getSimpleName();

    //Database version
    private static final int DATABASE_VERSION = 51;

    /**
     * Writable connection opened once in the constructor and shared by every method. Transactions
     * begun by one method stay open across calls into other methods on this same object, which is
     * how the nested store methods below join their caller's transaction.
     */
    private SQLiteDatabase db;

    //Database name
    private static final String DATABASE_NAME = "zalritra_db";

    /**
     * Process-wide instance handed out by getInstance; it is created on the first call and nothing
     * in this class sets it back to null.
     */
    private static OPDatabaseHandler sInstance;

    /**
     * Scratch list filled only by isQueueAvailableForShipment and handed out by getQueues. Every
     * call appends the rows it finds and no method here removes entries, so the list holds every
     * unprocessed row seen across all such calls.
     */
    private List<HashMap<String, String>> queues = new ArrayList<HashMap<String, String>>();
    //queue table
    private static final String TABLE_QUEUE = "iscs_queue";

    /**
     * The table-name constants feed the CREATE and DROP statements, but most queries below spell
     * the same names as string literals, so a rename has to be made in both places. This table
     * holds one label text per language code and label name.
     */
    private static final String TABLE_LANGUAGE = "language";
    /**
     * Known language codes with their display names; storeLangCode rebuilds it, getLangCodes and
     * getLangName read it.
     */
    private static final String TABLE_LANG_CODE_REF = "lang_code_ref";

    /**
     * Shipments are spread over this table and the address tables, and they are joined back with
     * iscs_shipment.id = pickup_id and id = delivery_id.
     */
    private static final String TABLE_SHIPMENT = "iscs_shipment";
    private static final String TABLE_PICKUP_ADDRESS = "iscs_pickup_address";
    /**
     * Chat users keyed by their text id; storeChatUser keeps one row per id by deleting before
     * inserting.
     */
    private static final String TABLE_CHAT_USER = "iscs_chat_user";

    private static final String TABLE_DELIVERY_ADDRESS = "iscs_delivery_address";
    /**
     * Picture rows point to their shipment through the id column and are told apart by
     * picture_type 'pickup' or 'delivery'.
     */
    private static final String TABLE_SHIPMENT_PICTURE = "iscs_shipment_picture";

    private static final String TABLE_EXPENSE = "iscs_expense";
    /**
     * Queries below use this exact spelling as a literal, so the constant and those literals must
     * stay identical.
     */
    private static final String TABLE_CASH_ADVANCE = "iscs_cash_advannce";

    /**
     * Column names for the two language tables; the language methods below repeat them as
     * literals.
     */
    private static final String KEY_LANG_CODE = "lang_code";
    private static final String KEY_LANG_NAME = "lang_name";
    private static final String KEY_STRING_NAME = "string_name";
    private static final String KEY_STRING_TEXT = "string_text";
    private static final String KEY_ID = "id";

    /**
     * No unique constraint on (lang_code, string_name), so keeping one row per label depends on
     * callers such as updateLanguage checking isLabelAvailable before inserting.
     */
    private static final String CREATE_LANG_TABLE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_LANGUAGE + "(" + KEY_ID
            + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + KEY_LANG_CODE + " TEXT" + "," + KEY_STRING_NAME + " TEXT" + "," + KEY_STRING_TEXT + " TEXT" + ")";

    /**
     * The schema allows two rows with the same lang_code; storeLangCode keeps it to one by
     * clearing the table first, while setupLanguages only inserts.
     */
    private static final String CREATE_LANG_REF_TABLE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_LANG_CODE_REF + "(" + KEY_ID
            + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + KEY_LANG_CODE + " TEXT" + "," + KEY_LANG_NAME + " TEXT" + ")";

    /**
     * Generic outbound work queue with every value stored as TEXT, counts and coordinates
     * included. getQueueList, getQueueListForView, isQueueAvailableForShipment and
     * getQueueForWakeupResponse read rows by column position, queue_id at 0 through general_5 at
     * 20, so this column order must not change. The meaning of general_1 to general_5 depends on
     * the tag and is set by each create method.
     */
    private static final String CREATE_OP_QUEUE_TABLE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_QUEUE + "("
            + "queue_id" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "tag" + " TEXT," + "status" + " TEXT," + "created_date" + " TEXT," + "processed_date" + " TEXT," + "shipment_id" + " TEXT," + "shipment_number" + " TEXT,"
            + "updatetime" + " TEXT," + "update_count" + " TEXT," + "reason_code" + " TEXT," + "recipient_name" + " TEXT," + "latitude" + " TEXT," + "longitude" + " TEXT,"
            + "order_status" + " TEXT," + "file_path" + " TEXT," + "file_id" + " TEXT," + "general_1" + " TEXT," + "general_2" + " TEXT,"
            + "general_3" + " TEXT," + "general_4" + " TEXT," + "general_5" + " TEXT"  
            + ")";
    
    /**
     * sequence_number is only the local row key; the server id is kept in the text column id,
     * which every lookup, update and join uses. Flags are INTEGER 0 or 1 and read back as
     * getInt(...) == 1. latePickupReasonReq and lateDeliveryReasonReq are TEXT because they hold
     * 'Y', 'N' or 'X'.
     */
    private static final String CREATE_OP_SHIPMENT_TABLE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_SHIPMENT + "("
            + "sequence_number" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "id" + " TEXT," + "shipmentNumber" + " TEXT," + "vpo" + " TEXT,"  + "shipmentStatus" + " TEXT,"
            + "statusId" + " TEXT," + "isLoadingReq" + " INTEGER," + "isStopLoadAvailable" + " INTEGER," + "isFinishUnloadingAvailable" + " INTEGER," + "isUnloadingReq" + " INTEGER,"
            + "isPicReq" + " INTEGER," + "pickupPicRequired" + " INTEGER," + "deliveryPicRequired" + " INTEGER," + "isReceiptReq" + " INTEGER," + "latePickupReasonReq" + " TEXT,"
            + "lateDeliveryReasonReq" + " TEXT," + "otp" + " TEXT," + "instruction" + " TEXT," + "isClassic" + " INTEGER," + "isPickupDisabled" + " INTEGER,"
            + "senderId" + " TEXT," + "cartonCount" + " TEXT," + "pickupUnitCount" + " INTEGER," + "deliveredUnitCount" + " INTEGER,"
            + "customerId" + " TEXT," + "etdDate" + " TEXT," + "etaDate" + " TEXT," + "pickupDate" + " TEXT," + "deliveryDate" + " TEXT," + "updateDt" + " TEXT,"
            + "stored_date" + " TEXT," + "hasMilkrun" + " INTEGER," + "isQtyValidated" + " INTEGER," + "isHidden" + " INTEGER," + "tag" + " TEXT,"
            + "maxPictures" + " INTEGER," + "isLdrOpt" + " INTEGER," + "isPrepop" + " INTEGER," + "isRcvrOpt" + " INTEGER,"
            + "isViewed" + " INTEGER," + "seq" + " INTEGER," + "legNbr" + " INTEGER," + "signature" + " TEXT," + "skuCount" + " INTEGER," + "acknowledgeRequired" + " INTEGER,"
            + "acknowledged" + " INTEGER," + "pickupDocReq" + " INTEGER," + "deliveryDocReq" + " INTEGER," + "enableDocComment" + " INTEGER," + "pickupDocIncluded" + " INTEGER," + "deliveryDocIncluded" + " INTEGER," + "stopLoadingRequired" + " INTEGER,"
            + "gateOutRequired" + " INTEGER," + "pickupPhotoHidden" + " INTEGER,"
            + "chatMessageAvailable" + " INTEGER," + "chatHourExpired" + " INTEGER" + ")";

    /**
     * Every column carries a pickup_ prefix so the shipment list query can select pickup and
     * delivery columns from one three-way join without aliases.
     */
    private static final String CREATE_OP_PICKUP_ADDRESS_TABLE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_PICKUP_ADDRESS + "("
            + "pickup_sequence_number" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "pickup_id" + " TEXT," + "pickup_building" + " TEXT," + "pickup_cityLocality" + " TEXT," + "pickup_country" + " TEXT," + "pickup_floorApartment" + " TEXT,"
            + "pickup_houseNumber" + " TEXT," + "pickup_line1" + " TEXT," + "pickup_name" + " TEXT," + "pickup_postalCode" + " TEXT," + "pickup_province" + " TEXT,"
            + "pickup_streetName" + " TEXT," + "pickup_lat" + " TEXT," + "pickup_lon" + " TEXT," + "pickup_stored_date" + " TEXT" + ")";

    /**
     * Mirror of the pickup table with a delivery_ prefix; delivery_id holds the shipment id.
     */
    private static final String CREATE_OP_DELIVERY_ADDRESS_TABLE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_DELIVERY_ADDRESS + "("
            + "delivery_sequence_number" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "delivery_id" + " TEXT," + "delivery_building" + " TEXT," + "delivery_cityLocality" + " TEXT," + "delivery_country" + " TEXT," + "delivery_floorApartment" + " TEXT,"
            + "delivery_houseNumber" + " TEXT," + "delivery_line1" + " TEXT," + "delivery_name" + " TEXT," + "delivery_postalCode" + " TEXT," + "delivery_province" + " TEXT,"
            + "delivery_streetName" + " TEXT," + "delivery_lat" + " TEXT," + "delivery_lon" + " TEXT," + "delivery_stored_date" + " TEXT" + ")";

    /**
     * id here is the shipment id, not a unique key, so one shipment has many rows; deletion goes
     * by id plus picture_type.
     */
    private static final String CREATE_OP_SHIPMENT_PICTURE_TABLE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_SHIPMENT_PICTURE + "("
            + "sequence_number" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "id" + " TEXT," + "fileId" + " TEXT," + "fileName" + " TEXT," + "picture_type" + " TEXT" + ")";
    private static final String TABLE_LOG = "iscs_log";
    /**
     * getLogList reads this table by position, seq_num at 0 through general_5 at 13, so the column
     * order is part of its contract.
     */
    private static final String CREATE_OP_LOG_TABLE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_LOG + "("
            + "seq_num" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "tag" + " TEXT," + "req_time" + " TEXT," + "url" + " TEXT," + "method" + " TEXT," + "req_header" + " TEXT,"
            + "str_entity" + " TEXT," + "response" + " TEXT," + "res_time" + " TEXT,"
            + "general_1" + " TEXT," + "general_2" + " TEXT,"
            + "general_3" + " TEXT," + "general_4" + " TEXT," + "general_5" + " TEXT" + ")";

    /**
     * id is the expense id from the bean, separate from the local seq_num. getExpenseList reads by
     * position (id 1, type 2, amount 3, currency 4, description 5, photo 6, shipmentIds 7, date
     * 8); amount is declared TEXT yet read with getDouble.
     */
    private static final String CREATE_OP_EXPENSE_TABLE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_EXPENSE + "("
            + "seq_num" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "id" + " TEXT," + "type" + " TEXT," + "amount" + " TEXT," + "currency" + " TEXT," + "description" + " TEXT,"
            + "photo" + " TEXT," + "shipmentIds" + " TEXT," + "date" + " TEXT" + ")";

    /**
     * online is kept as INTEGER and every reader treats only 1 as true.
     */
    private static final String CREATE_OP_CHAT_USER_TABLE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_CHAT_USER + "("
            + "seq_num" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "id" + " TEXT," + "name" + " TEXT," + "avatar" + " TEXT," + "online" + " INTEGER,"
            + "phone" + " TEXT" + ")";

    private static final String TABLE_CHAT_DIALOG = "iscs_chat_dialog";
    /**
     * users holds the member ids joined with commas and lastMessage the id of a row in
     * iscs_chat_message. getChatDialogList joins on that id, so a dialog whose last message is not
     * stored does not appear in the list.
     */
    private static final String CREATE_OP_CHAT_DIALOG_TABLE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_CHAT_DIALOG + "("
            + "seq_num" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "id" + " TEXT," + "dialogPhoto" + " TEXT," + "dialogName" + " TEXT," + "users" + " TEXT,"
            + "lastMessage" + " TEXT," + "unreadCount" + " INT" + ")";

    private static final String TABLE_CHAT_DIALOG_USER = "iscs_chat_dialog_user";
    /**
     * Membership rows pairing dialog_id with user_id; storeChatDialogUser deletes and rewrites all
     * rows of a dialog at once.
     */
    private static final String CREATE_OP_CHAT_DIALOG_USER_TABLE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_CHAT_DIALOG_USER + "("
            + "seq_num" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "dialog_id" + " TEXT," + "user_id" + " TEXT" + ")";

    private static final String TABLE_CHAT_MESSAGE = "iscs_chat_message";
    /**
     * createdAt is written as 'yyyy-MM-dd HH:mm:ss' text and parsed back with the same pattern;
     * user holds the sender's chat user id, which the readers join to iscs_chat_user.
     */
    private static final String CREATE_OP_CHAT_MESSAGE_TABLE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_CHAT_MESSAGE + "("
            + "seq_num" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "id" + " TEXT," + "dialog_id" + " TEXT," + "text" + " TEXT," + "createdAt" + " TEXT,"
            + "user" + " TEXT," + "image" + " TEXT," + "voice" + " TEXT," + "voice_duration" + " INTEGER," + "status" + " TEXT" + ")";

    private static final String TABLE_UNDO = "iscs_undo";
    /**
     * removeUndo deletes by undo_shipment_id plus undo_event_type, so that pair acts as the
     * logical key although the schema does not enforce it.
     */
    private static final String CREATE_OP_UNDO_TABLE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_UNDO + "("
            + "undo_id" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "undo_shipment_id" + " TEXT," + "undo_event_type" + " TEXT," + "undo_created_date" + " TEXT,"
            + "undo_updated_date" + " TEXT," + "undo_status" + " TEXT," + "undo_entity" + " TEXT," + "undo_method" + " TEXT," + "undo_url" + " TEXT" + ")";

    private static final String TABLE_UNDO_PIC = "iscs_undo_pic";
    /**
     * undo_pic_is_sku is 0 or 1; undo_pic_path is the lookup key for isUndoPicForPathAvailable and
     * removePicUndoForFilePath.
     */
    private static final String CREATE_OP_UNDO_PIC_TABLE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_UNDO_PIC + "("
            + "undo_id" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "undo_shipment_id" + " TEXT," + "undo_pic_url" + " TEXT," + "undo_pic_is_sku" + " INTEGER,"
            + "undo_pic_path" + " TEXT," + "undo_pic_s_nbr" + " TEXT," + "undo_pic_s_status" + " TEXT," + "undo_created_date" + " TEXT" + ")";

    //Pod Queue Table
    private static final String TABLE_POD_QUEUE = "iscs_pod_queue";
    /**
     * The readers below test pod_queue_status for 'unprocessed', 'processing', 'on_hold' and
     * 'processed'. The two milkrun columns hold lists joined with '|', split back on reading.
     */
    private static final String CREATE_OP_POD_QUEUE_TABLE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_POD_QUEUE + "("
            + "pod_queue_id" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "pod_queue_shipment_id" + " TEXT," + "pod_queue_shipment_nbr" + " TEXT," + "pod_queue_milkrun_shipment_ids" + " TEXT,"
            + "pod_queue_milkrun_shipment_number" + " TEXT," + "pod_queue_shipment_status" + " TEXT," + "pod_queue_status" + " TEXT," + "pod_queue_path" + " TEXT,"
            + "pod_queue_url" + " TEXT," + "pod_queue_created_date" + " TEXT," + "pod_queue_updated_date" + " TEXT," + "pod_queue_comment" + " TEXT" + ")";


    //Cash Advance Table
    private static final String CREATE_CASH_ADVANCE_TABLE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_CASH_ADVANCE + " ("
            + "seq_num" + " INTEGER PRIMARY KEY AUTOINCREMENT," + "amount" + " TEXT,"
            + "cashAdvanceDate" + " TEXT," + "cashAdvanceId" + " TEXT," + "currency" + " TEXT,"
            + "driver" + " TEXT," + "driverId" + " TEXT," + "releasedBy" + " TEXT," + "shipmentId"
            + " TEXT," + "shipmentNbr" + " TEXT" + ")";

    //Xmpp Chat Group Table
    private static final String TABLE_XMPP_CHAT_GROUP = "iscs_xmpp_chat_group_log";
    /**
     * stanza_id is the key upsertXMPPGroupChatLog replaces on; date_sent is INTEGER and read with
     * getLong, and owner is 1 or 0.
     */
    private static final String CREATE_TABLE_XMPP_CHAT_GROUP = "CREATE TABLE IF NOT EXISTS "
            + TABLE_XMPP_CHAT_GROUP + " ("
            + "seq_num" + " INTEGER PRIMARY KEY AUTOINCREMENT," + "stanza_id" + " TEXT,"
            + "group_id" + " TEXT," + "body" + " TEXT," + "sender" + " TEXT,"
            + "recipient" + " TEXT," + "date_sent" + " INTEGER, " + "owner" + " INTEGER" + ")";

    /**
     * Each new instance opens its own connection right here, which is also when onCreate or
     * onUpgrade run on the calling thread; getInstance is the path that shares a single helper.
     */
    public OPDatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        db = this.getWritableDatabase();
    }

    /**
     * synchronized so two threads calling at once cannot both see null and build two helpers. Only
     * the context passed on the very first call is used; later arguments are ignored.
     */
    public static synchronized OPDatabaseHandler getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new OPDatabaseHandler(context);
        }

        return sInstance;
    }

    /**
     * Runs when the database file is new and again at the end of onUpgrade. Every statement is
     * CREATE TABLE IF NOT EXISTS, so tables that survived the drop keep their rows and their old
     * columns.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_LANG_TABLE);
        db.execSQL(CREATE_LANG_REF_TABLE);
        db.execSQL(CREATE_OP_QUEUE_TABLE);
        db.execSQL(CREATE_OP_SHIPMENT_TABLE);
        db.execSQL(CREATE_OP_PICKUP_ADDRESS_TABLE);
        db.execSQL(CREATE_OP_DELIVERY_ADDRESS_TABLE);
        db.execSQL(CREATE_OP_SHIPMENT_PICTURE_TABLE);
        db.execSQL(CREATE_OP_LOG_TABLE);
        db.execSQL(CREATE_OP_EXPENSE_TABLE);
        db.execSQL(CREATE_OP_CHAT_USER_TABLE);
        db.execSQL(CREATE_OP_CHAT_DIALOG_TABLE);
        db.execSQL(CREATE_OP_CHAT_DIALOG_USER_TABLE);
        db.execSQL(CREATE_OP_CHAT_MESSAGE_TABLE);
        db.execSQL(CREATE_OP_UNDO_TABLE);
        db.execSQL(CREATE_OP_UNDO_PIC_TABLE);
        db.execSQL(CREATE_OP_POD_QUEUE_TABLE);
        db.execSQL(CREATE_CASH_ADVANCE_TABLE);
        db.execSQL(CREATE_TABLE_XMPP_CHAT_GROUP);
    }

    // Upgrade database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // On any upgrade the shipment, address, picture, log, expense, chat, undo, POD queue, cash
        // advance and XMPP tables are dropped with all their data. The two language tables and
        // iscs_queue are not dropped, so their rows survive, but a column added to their CREATE
        // strings never reaches an existing install.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SHIPMENT);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PICKUP_ADDRESS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_DELIVERY_ADDRESS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SHIPMENT_PICTURE);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_LOG);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_EXPENSE);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CHAT_USER);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CHAT_DIALOG);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CHAT_DIALOG_USER);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CHAT_MESSAGE);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_UNDO);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_UNDO_PIC);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_POD_QUEUE);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CASH_ADVANCE);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_XMPP_CHAT_GROUP);
        // Rebuilds the dropped tables from the current CREATE strings; the three surviving tables
        // are skipped by IF NOT EXISTS.
        this.onCreate(db);
    }

    /*********************************************************************POD_QUEUE**************************************************************/

    public void createPodQueue(OPePodQueueInfo ePodQueueInfo) {
        // Appends one POD queue row with no check for an existing row of the same shipment, so
        // repeated calls give repeated rows. The milkrun lists go in as the bean's string form,
        // which the readers below split on '|'.
        ContentValues values = new ContentValues();
        values.put("pod_queue_shipment_id", ePodQueueInfo.getShipmentId());
        values.put("pod_queue_shipment_nbr", ePodQueueInfo.getShipmentNumber());
        values.put("pod_queue_shipment_status", ePodQueueInfo.getShipmentStatus());
        values.put("pod_queue_milkrun_shipment_ids", ePodQueueInfo.getMilkrunShipmentIdListString());
        values.put("pod_queue_milkrun_shipment_number", ePodQueueInfo.getMilkrunShipmentNumberListString());
        values.put("pod_queue_status", ePodQueueInfo.getQueueStatus());
        values.put("pod_queue_path", ePodQueueInfo.getPath());
        values.put("pod_queue_url", ePodQueueInfo.getUrl());
        values.put("pod_queue_created_date", ePodQueueInfo.getCreatedDate());
        values.put("pod_queue_updated_date", ePodQueueInfo.getUpdatedDate());
        values.put("pod_queue_comment", ePodQueueInfo.getComment());

        // A single insert in its own transaction; if the caller already holds one, this nests
        // inside it and only commits when the outer one ends successfully.
        db.beginTransaction();
        db.insert("iscs_pod_queue", null, values);
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /*********************************************************************CHAT_GROUP_LOG**************************************************************/

    public int upsertXMPPGroupChatLog(XMPPGroupChatLog xmppGroupChatLog) {
        // Writes or replaces one group chat entry keyed by stanza_id. Returns 1 when an entry with
        // that stanza_id already existed and was replaced, and 0 when it is new.
        ContentValues cv = new ContentValues();

        cv.put("stanza_id", xmppGroupChatLog.stanza_id);
        cv.put("group_id", xmppGroupChatLog.group_id);
        cv.put("body", xmppGroupChatLog.body);
        cv.put("recipient", xmppGroupChatLog.recipient);
        cv.put("sender", xmppGroupChatLog.sender);
        cv.put("date_sent", xmppGroupChatLog.date_sent);
        // Stored as 1 or 0 and read back by comparing with 1.
        cv.put("owner", (xmppGroupChatLog.owner) ? 1 : 0);
        db.beginTransaction();

        // Checked after the transaction starts, so the existence answer and the delete and insert
        // below act on the same state.
        boolean isExisting = isXMPPGroupChatLogExist(xmppGroupChatLog.stanza_id);
        if (isExisting)
            db.execSQL(String.format("DELETE FROM %s WHERE %s = ?", "iscs_xmpp_chat_group_log", "stanza_id"), new String[]{xmppGroupChatLog.stanza_id});
        // The replacement row gets a new seq_num, so a replaced entry no longer sits at its old
        // position in rowid order.
        db.insert("iscs_xmpp_chat_group_log", null, cv);

        db.setTransactionSuccessful();
        db.endTransaction();

        return (isExisting ? 1 : 0);
    }

    /**
     * Returns every entry for one group id in the order SQLite yields them, as the query has no
     * ORDER BY; an unknown group gives an empty list.
     */
    public List<XMPPGroupChatLog> getXMPPGroupChatLog(String groupId) {
        List<XMPPGroupChatLog> xmppGroupChatLogList = new ArrayList<>();
        Cursor cursor = db.rawQuery(String.format("SELECT * FROM %s WHERE %s = ?", "iscs_xmpp_chat_group_log", "group_id"), new String[]{groupId});

        if (cursor.moveToFirst()) {
            do {
                XMPPGroupChatLog xmppGroupChatLog = new XMPPGroupChatLog();
                xmppGroupChatLog.stanza_id = cursor.getString(cursor.getColumnIndex("stanza_id"));
                xmppGroupChatLog.group_id = cursor.getString(cursor.getColumnIndex("group_id"));
                xmppGroupChatLog.body = cursor.getString(cursor.getColumnIndex("body"));
                xmppGroupChatLog.sender = cursor.getString(cursor.getColumnIndex("sender"));
                xmppGroupChatLog.recipient = cursor.getString(cursor.getColumnIndex("recipient"));
                xmppGroupChatLog.date_sent = cursor.getLong(cursor.getColumnIndex("date_sent"));
                xmppGroupChatLog.owner = cursor.getInt(cursor.getColumnIndex("owner")) == 1;
                xmppGroupChatLogList.add(xmppGroupChatLog);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return xmppGroupChatLogList;
    }

    /**
     * SELECT 1 fetches no row data; moveToFirst is true only when at least one row matches.
     */
    public boolean isXMPPGroupChatLogExist(String stanza_id) {
        Cursor cursor = db.rawQuery(String.format("SELECT 1 FROM %s WHERE %s = ?", "iscs_xmpp_chat_group_log", "stanza_id"), new String[]{stanza_id});
        boolean exists = cursor.moveToFirst();
        cursor.close();
        return exists;
    }

    /**
     * Rewrites every column except pod_queue_id and pod_queue_created_date for the row whose id
     * the bean carries, so the creation time survives status changes.
     */
    public void updatePodQueue(OPePodQueueInfo ePodQueueInfo) {
        ContentValues values = new ContentValues();
        values.put("pod_queue_shipment_id", ePodQueueInfo.getShipmentId());
        values.put("pod_queue_shipment_nbr", ePodQueueInfo.getShipmentNumber());
        values.put("pod_queue_shipment_status", ePodQueueInfo.getShipmentStatus());
        values.put("pod_queue_milkrun_shipment_ids", ePodQueueInfo.getMilkrunShipmentIdListString());
        values.put("pod_queue_milkrun_shipment_number", ePodQueueInfo.getMilkrunShipmentNumberListString());
        values.put("pod_queue_status", ePodQueueInfo.getQueueStatus());
        values.put("pod_queue_path", ePodQueueInfo.getPath());
        values.put("pod_queue_url", ePodQueueInfo.getUrl());
        values.put("pod_queue_updated_date", ePodQueueInfo.getUpdatedDate());
        values.put("pod_queue_comment", ePodQueueInfo.getComment());

        String whereClause = "pod_queue_id=?";
        String[] whereArgs = new String[]{ePodQueueInfo.getId()};

        db.beginTransaction();
        db.update("iscs_pod_queue", values, whereClause, whereArgs);
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Returns the unprocessed POD rows for one shipment at the stage derived from its status. The
     * shipment status must be non-null, because equals is called on it.
     */
    public List<OPePodQueueInfo> getPodQueueForShipment(ShipmentInfo shipmentInfo) {
        List<OPePodQueueInfo> ePodQueueInfoList = new ArrayList<>();
        String sqlQuery;
        String shipmentStatus;

        // Every status except 'DELIVERED' maps to 'ETD': 'ETA' matches the first test and 'ETD'
        // the second. Only 'DELIVERED' fails both tests and maps to 'ETA'.
        if (shipmentInfo.getShipmentStatus().equals("ETA") || !shipmentInfo.getShipmentStatus().equals("DELIVERED")) {
            shipmentStatus = "ETD";
        } else {
            shipmentStatus = "ETA";
        }

        // Only 'unprocessed' rows count; rows in 'processing' or 'on_hold' for the same shipment
        // and stage are not returned.
        sqlQuery = "SELECT * " +
                " FROM iscs_pod_queue" +
                " WHERE pod_queue_shipment_id=?" +
                " AND pod_queue_shipment_status=?" +
                " AND pod_queue_status='unprocessed'";

        Cursor cursor = db.rawQuery(sqlQuery, new String[]{String.valueOf(shipmentInfo.getId()), shipmentStatus});

        if (cursor.moveToFirst()) {
            do {
                OPePodQueueInfo ePodQueueInfo = new OPePodQueueInfo();
                ePodQueueInfo.setId(cursor.getString(cursor.getColumnIndex("pod_queue_id")));
                ePodQueueInfo.setShipmentId(cursor.getString(cursor.getColumnIndex("pod_queue_shipment_id")));
                ePodQueueInfo.setShipmentNumber(cursor.getString(cursor.getColumnIndex("pod_queue_shipment_nbr")));
                ePodQueueInfo.setShipmentStatus(cursor.getString(cursor.getColumnIndex("pod_queue_shipment_status")));
                String milkrunShipmentIdListString = cursor.getString(cursor.getColumnIndex("pod_queue_milkrun_shipment_ids"));
                List<String> milkrunShipmentIdList = new ArrayList<>();
                // Empty text and the literal text 'null' both mean no milkrun list, giving an
                // empty list instead of a list holding one 'null' entry.
                if (milkrunShipmentIdListString != null && !milkrunShipmentIdListString.equals("") && !milkrunShipmentIdListString.equalsIgnoreCase("null")) {
                    // split takes a regex and a bare '|' is an empty alternation that would split
                    // between every character; quoted, '101|102' becomes [101, 102].
                    milkrunShipmentIdList.addAll(Arrays.asList(milkrunShipmentIdListString.split(Pattern.quote("|"))));
                }
                ePodQueueInfo.setMilkrunShipmentIdList(milkrunShipmentIdList);
                String milkrunShipmentNumberListString = cursor.getString(cursor.getColumnIndex("pod_queue_milkrun_shipment_number"));
                List<String> milkrunShipmentNumberList = new ArrayList<>();
                if (milkrunShipmentNumberListString != null && !milkrunShipmentNumberListString.equals("") && !milkrunShipmentNumberListString.equalsIgnoreCase("null")) {
                    milkrunShipmentNumberList.addAll(Arrays.asList(milkrunShipmentNumberListString.split(Pattern.quote("|"))));
                }
                ePodQueueInfo.setMilkrunShipmentNumberList(milkrunShipmentNumberList);
                ePodQueueInfo.setQueueStatus(cursor.getString(cursor.getColumnIndex("pod_queue_status")));
                ePodQueueInfo.setPath(cursor.getString(cursor.getColumnIndex("pod_queue_path")));
                ePodQueueInfo.setUrl(cursor.getString(cursor.getColumnIndex("pod_queue_url")));
                ePodQueueInfo.setCreatedDate(cursor.getString(cursor.getColumnIndex("pod_queue_created_date")));
                ePodQueueInfo.setUpdatedDate(cursor.getString(cursor.getColumnIndex("pod_queue_updated_date")));
                ePodQueueInfo.setComment(cursor.getString(cursor.getColumnIndex("pod_queue_comment")));

                ePodQueueInfoList.add(ePodQueueInfo);
            } while (cursor.moveToNext());
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
        return ePodQueueInfoList;
    }

    /**
     * Same row mapping as getPodQueueForShipment, but the caller passes the stored
     * pod_queue_shipment_status value directly instead of having it derived from a shipment
     * status.
     */
    public List<OPePodQueueInfo> getPodQueueForMilkrunShipment(String milkrunShipmentId, String milkrunShipmentStatus) {
        List<OPePodQueueInfo> ePodQueueInfoList = new ArrayList<>();
        String sqlQuery = "SELECT * " +
                " FROM iscs_pod_queue" +
                " WHERE pod_queue_shipment_id=?" +
                " AND pod_queue_shipment_status=?" +
                " AND pod_queue_status='unprocessed'";

        // String.valueOf turns a null id or status into the text 'null', which is then bound as
        // the search value.
        Cursor cursor = db.rawQuery(sqlQuery, new String[]{String.valueOf(milkrunShipmentId), String.valueOf(milkrunShipmentStatus)});

        if (cursor.moveToFirst()) {
            do {
                OPePodQueueInfo ePodQueueInfo = new OPePodQueueInfo();
                ePodQueueInfo.setId(cursor.getString(cursor.getColumnIndex("pod_queue_id")));
                ePodQueueInfo.setShipmentId(cursor.getString(cursor.getColumnIndex("pod_queue_shipment_id")));
                ePodQueueInfo.setShipmentNumber(cursor.getString(cursor.getColumnIndex("pod_queue_shipment_nbr")));
                ePodQueueInfo.setShipmentStatus(cursor.getString(cursor.getColumnIndex("pod_queue_shipment_status")));
                String milkrunShipmentIdListString = cursor.getString(cursor.getColumnIndex("pod_queue_milkrun_shipment_ids"));
                List<String> milkrunShipmentIdList = new ArrayList<>();
                if (milkrunShipmentIdListString != null && !milkrunShipmentIdListString.equals("") && !milkrunShipmentIdListString.equalsIgnoreCase("null")) {
                    milkrunShipmentIdList.addAll(Arrays.asList(milkrunShipmentIdListString.split(Pattern.quote("|"))));
                }
                ePodQueueInfo.setMilkrunShipmentIdList(milkrunShipmentIdList);
                String milkrunShipmentNumberListString = cursor.getString(cursor.getColumnIndex("pod_queue_milkrun_shipment_number"));
                List<String> milkrunShipmentNumberList = new ArrayList<>();
                if (milkrunShipmentNumberListString != null && !milkrunShipmentNumberListString.equals("") && !milkrunShipmentNumberListString.equalsIgnoreCase("null")) {
                    milkrunShipmentNumberList.addAll(Arrays.asList(milkrunShipmentNumberListString.split(Pattern.quote("|"))));
                }
                ePodQueueInfo.setMilkrunShipmentNumberList(milkrunShipmentNumberList);
                ePodQueueInfo.setQueueStatus(cursor.getString(cursor.getColumnIndex("pod_queue_status")));
                ePodQueueInfo.setPath(cursor.getString(cursor.getColumnIndex("pod_queue_path")));
                ePodQueueInfo.setUrl(cursor.getString(cursor.getColumnIndex("pod_queue_url")));
                ePodQueueInfo.setCreatedDate(cursor.getString(cursor.getColumnIndex("pod_queue_created_date")));
                ePodQueueInfo.setUpdatedDate(cursor.getString(cursor.getColumnIndex("pod_queue_updated_date")));
                ePodQueueInfo.setComment(cursor.getString(cursor.getColumnIndex("pod_queue_comment")));

                ePodQueueInfoList.add(ePodQueueInfo);
            } while (cursor.moveToNext());
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
        return ePodQueueInfoList;
    }

    /**
     * Unlike the two methods above, this one ignores pod_queue_status, so processed rows for the
     * shipment and stage are returned as well.
     */
    public List<OPePodQueueInfo> getPodQueueForShipmentId(String id, String type) {
        List<OPePodQueueInfo> ePodQueueInfoList = new ArrayList<>();
        String sqlQuery = "SELECT * " +
                " FROM iscs_pod_queue" +
                " WHERE pod_queue_shipment_id=?" +
                " AND pod_queue_shipment_status=?";

        Cursor cursor = db.rawQuery(sqlQuery, new String[]{String.valueOf(id), String.valueOf(type)});

        if (cursor.moveToFirst()) {
            do {
                OPePodQueueInfo ePodQueueInfo = new OPePodQueueInfo();
                ePodQueueInfo.setId(cursor.getString(cursor.getColumnIndex("pod_queue_id")));
                ePodQueueInfo.setShipmentId(cursor.getString(cursor.getColumnIndex("pod_queue_shipment_id")));
                ePodQueueInfo.setShipmentNumber(cursor.getString(cursor.getColumnIndex("pod_queue_shipment_nbr")));
                ePodQueueInfo.setShipmentStatus(cursor.getString(cursor.getColumnIndex("pod_queue_shipment_status")));
                ePodQueueInfo.setQueueStatus(cursor.getString(cursor.getColumnIndex("pod_queue_status")));
                ePodQueueInfo.setPath(cursor.getString(cursor.getColumnIndex("pod_queue_path")));
                ePodQueueInfo.setUrl(cursor.getString(cursor.getColumnIndex("pod_queue_url")));
                ePodQueueInfo.setCreatedDate(cursor.getString(cursor.getColumnIndex("pod_queue_created_date")));
                ePodQueueInfo.setUpdatedDate(cursor.getString(cursor.getColumnIndex("pod_queue_updated_date")));
                ePodQueueInfo.setComment(cursor.getString(cursor.getColumnIndex("pod_queue_comment")));

                String milkrunShipmentIdListString = cursor.getString(cursor.getColumnIndex("pod_queue_milkrun_shipment_ids"));
                List<String> milkrunShipmentIdList = new ArrayList<>();
                if (milkrunShipmentIdListString != null && !milkrunShipmentIdListString.equals("") && !milkrunShipmentIdListString.equalsIgnoreCase("null")) {
                    milkrunShipmentIdList.addAll(Arrays.asList(milkrunShipmentIdListString.split(Pattern.quote("|"))));
                }
                ePodQueueInfo.setMilkrunShipmentIdList(milkrunShipmentIdList);
                String milkrunShipmentNumberListString = cursor.getString(cursor.getColumnIndex("pod_queue_milkrun_shipment_number"));
                List<String> milkrunShipmentNumberList = new ArrayList<>();
                if (milkrunShipmentNumberListString != null && !milkrunShipmentNumberListString.equals("") && !milkrunShipmentNumberListString.equalsIgnoreCase("null")) {
                    milkrunShipmentNumberList.addAll(Arrays.asList(milkrunShipmentNumberListString.split(Pattern.quote("|"))));
                }
                ePodQueueInfo.setMilkrunShipmentNumberList(milkrunShipmentNumberList);

                ePodQueueInfoList.add(ePodQueueInfo);
            } while (cursor.moveToNext());
        }

        if (!cursor.isClosed()) {
            cursor.close();
        }
        return ePodQueueInfoList;
    }

    /**
     * Exact match on pod_queue_status; passing 'on_hold', for example, returns only held rows.
     */
    public List<OPePodQueueInfo> getPodQueueByStatus(String Status) {
        List<OPePodQueueInfo> ePodQueueInfoList = new ArrayList<>();
        String sqlQuery = "SELECT * " +
                " FROM iscs_pod_queue" +
                " WHERE pod_queue_status=?";

        Cursor cursor = db.rawQuery(sqlQuery, new String[]{String.valueOf(Status)});

        if (cursor.moveToFirst()) {
            do {
                OPePodQueueInfo ePodQueueInfo = new OPePodQueueInfo();
                ePodQueueInfo.setId(cursor.getString(cursor.getColumnIndex("pod_queue_id")));
                ePodQueueInfo.setShipmentId(cursor.getString(cursor.getColumnIndex("pod_queue_shipment_id")));
                ePodQueueInfo.setShipmentNumber(cursor.getString(cursor.getColumnIndex("pod_queue_shipment_nbr")));
                ePodQueueInfo.setShipmentStatus(cursor.getString(cursor.getColumnIndex("pod_queue_shipment_status")));
                ePodQueueInfo.setQueueStatus(cursor.getString(cursor.getColumnIndex("pod_queue_status")));
                ePodQueueInfo.setPath(cursor.getString(cursor.getColumnIndex("pod_queue_path")));
                ePodQueueInfo.setUrl(cursor.getString(cursor.getColumnIndex("pod_queue_url")));
                ePodQueueInfo.setCreatedDate(cursor.getString(cursor.getColumnIndex("pod_queue_created_date")));
                ePodQueueInfo.setUpdatedDate(cursor.getString(cursor.getColumnIndex("pod_queue_updated_date")));
                ePodQueueInfo.setComment(cursor.getString(cursor.getColumnIndex("pod_queue_comment")));

                String milkrunShipmentIdListString = cursor.getString(cursor.getColumnIndex("pod_queue_milkrun_shipment_ids"));
                List<String> milkrunShipmentIdList = new ArrayList<>();
                if (milkrunShipmentIdListString != null && !milkrunShipmentIdListString.equals("") && !milkrunShipmentIdListString.equalsIgnoreCase("null")) {
                    milkrunShipmentIdList.addAll(Arrays.asList(milkrunShipmentIdListString.split(Pattern.quote("|"))));
                }
                ePodQueueInfo.setMilkrunShipmentIdList(milkrunShipmentIdList);
                String milkrunShipmentNumberListString = cursor.getString(cursor.getColumnIndex("pod_queue_milkrun_shipment_number"));
                List<String> milkrunShipmentNumberList = new ArrayList<>();
                if (milkrunShipmentNumberListString != null && !milkrunShipmentNumberListString.equals("") && !milkrunShipmentNumberListString.equalsIgnoreCase("null")) {
                    milkrunShipmentNumberList.addAll(Arrays.asList(milkrunShipmentNumberListString.split(Pattern.quote("|"))));
                }
                ePodQueueInfo.setMilkrunShipmentNumberList(milkrunShipmentNumberList);

                ePodQueueInfoList.add(ePodQueueInfo);
            } while (cursor.moveToNext());
        }

        if (!cursor.isClosed()) {
            cursor.close();
        }
        return ePodQueueInfoList;
    }

    /**
     * Everything not yet marked 'processed', so 'unprocessed', 'processing' and 'on_hold' rows all
     * appear. Rows whose status is NULL are left out too, because NULL != 'processed' is not true
     * in SQL.
     */
    public List<OPePodQueueInfo> getPodQueue() {
        List<OPePodQueueInfo> ePodQueueInfoList = new ArrayList<>();
        String sqlQuery = "SELECT * " +
                " FROM iscs_pod_queue" +
                " WHERE pod_queue_status!='processed'";

        Cursor cursor = db.rawQuery(sqlQuery, null);

        if (cursor.moveToFirst()) {
            do {
                OPePodQueueInfo ePodQueueInfo = new OPePodQueueInfo();
                ePodQueueInfo.setId(cursor.getString(cursor.getColumnIndex("pod_queue_id")));
                ePodQueueInfo.setShipmentId(cursor.getString(cursor.getColumnIndex("pod_queue_shipment_id")));
                ePodQueueInfo.setShipmentNumber(cursor.getString(cursor.getColumnIndex("pod_queue_shipment_nbr")));
                ePodQueueInfo.setShipmentStatus(cursor.getString(cursor.getColumnIndex("pod_queue_shipment_status")));
                ePodQueueInfo.setQueueStatus(cursor.getString(cursor.getColumnIndex("pod_queue_status")));
                ePodQueueInfo.setPath(cursor.getString(cursor.getColumnIndex("pod_queue_path")));
                ePodQueueInfo.setUrl(cursor.getString(cursor.getColumnIndex("pod_queue_url")));
                ePodQueueInfo.setCreatedDate(cursor.getString(cursor.getColumnIndex("pod_queue_created_date")));
                ePodQueueInfo.setUpdatedDate(cursor.getString(cursor.getColumnIndex("pod_queue_updated_date")));
                ePodQueueInfo.setComment(cursor.getString(cursor.getColumnIndex("pod_queue_comment")));

                String milkrunShipmentIdListString = cursor.getString(cursor.getColumnIndex("pod_queue_milkrun_shipment_ids"));
                List<String> milkrunShipmentIdList = new ArrayList<>();
                if (milkrunShipmentIdListString != null && !milkrunShipmentIdListString.equals("") && !milkrunShipmentIdListString.equalsIgnoreCase("null")) {
                    milkrunShipmentIdList.addAll(Arrays.asList(milkrunShipmentIdListString.split(Pattern.quote("|"))));
                }
                ePodQueueInfo.setMilkrunShipmentIdList(milkrunShipmentIdList);
                String milkrunShipmentNumberListString = cursor.getString(cursor.getColumnIndex("pod_queue_milkrun_shipment_number"));
                List<String> milkrunShipmentNumberList = new ArrayList<>();
                if (milkrunShipmentNumberListString != null && !milkrunShipmentNumberListString.equals("") && !milkrunShipmentNumberListString.equalsIgnoreCase("null")) {
                    milkrunShipmentNumberList.addAll(Arrays.asList(milkrunShipmentNumberListString.split(Pattern.quote("|"))));
                }
                ePodQueueInfo.setMilkrunShipmentNumberList(milkrunShipmentNumberList);

                ePodQueueInfoList.add(ePodQueueInfo);
            } while (cursor.moveToNext());
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
        return ePodQueueInfoList;
    }

    /**
     * Builds the full non-processed list just to count it, so the number can exceed what
     * isPodQueueAvailable treats as pending, since that method looks only at 'unprocessed'.
     */
    public int getPodQueueNumber() {
        return getPodQueue().size();
    }

    /**
     * True when at least one row is 'unprocessed'; getCount walks the whole result, so moveToFirst
     * before it has no effect on the answer.
     */
    public boolean isPodQueueAvailable() {
        String sqlQuery = "SELECT " +
                " * FROM iscs_pod_queue" +
                " WHERE pod_queue_status='unprocessed'";
        Cursor cursor = db.rawQuery(sqlQuery, null);
        cursor.moveToFirst();
        boolean isAvailable = cursor.getCount() > 0;
        if (!cursor.isClosed()) {
            cursor.close();
        }
        return isAvailable;
    }

    /**
     * True when the shipment has at least one 'unprocessed' POD row at any stage.
     */
    public boolean isShipmentInPodQueue(String shipmentId) {
        String sqlQuery = "SELECT " +
                " * FROM iscs_pod_queue" +
                " WHERE pod_queue_status='unprocessed'" +
                " AND pod_queue_shipment_id=?";
        Cursor cursor = db.rawQuery(sqlQuery, new String[]{String.valueOf(shipmentId)});
        cursor.moveToFirst();
        boolean isAvailable = cursor.getCount() > 0;
        if (!cursor.isClosed()) {
            cursor.close();
        }
        return isAvailable;
    }

    /**
     * Deletes by file path, not by pod_queue_id, so every row sharing the bean's path is removed
     * whatever its status or shipment.
     */
    public void removePodQueue(OPePodQueueInfo ePODQueueInfo) {

        String deleteQuery = "DELETE FROM iscs_pod_queue WHERE pod_queue_path=?";
        Log.d("OPDatabaseHandler", "removePodQueue: IKT-delete POD queue query: "+deleteQuery);
        db.execSQL(deleteQuery, new Object[]{String.valueOf(ePODQueueInfo.getPath())}); //delete row in a table
    }

    /*********************************************************************UNDO_PIC**************************************************************/
    public void storeUndoPic(OPUndoPicInfo undoPicInfo) {
        // Inserts without consulting isUndoPicForPathAvailable, so the same path can be stored
        // twice unless the caller checks first. The sku flag is written as 1 or 0 and read back by
        // comparing with 1.
        ContentValues values;
        values = new ContentValues();

        values.put("undo_shipment_id", undoPicInfo.getShipmentId());
        values.put("undo_pic_url", undoPicInfo.getUrl());
        values.put("undo_pic_is_sku", undoPicInfo.isSku() ? 1 : 0);
        values.put("undo_pic_path", undoPicInfo.getPath());
        values.put("undo_pic_s_nbr", undoPicInfo.getShipmentNumber());
        values.put("undo_pic_s_status", undoPicInfo.getShipmentStatus());
        values.put("undo_created_date", undoPicInfo.getCreatedDate());

        db.beginTransaction();
        db.insert("iscs_undo_pic", null, values);
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * All picture undo entries of one shipment, in table order; an unknown shipment gives an empty
     * list.
     */
    public List<OPUndoPicInfo> getUndoPicsForShipmentId(String shipmentId) {
        List<OPUndoPicInfo> undoPicInfoList = new ArrayList<>();
        String sqlQuery = "SELECT * " +
                " FROM iscs_undo_pic" +
                " WHERE undo_shipment_id=?";
        Cursor cursor = db.rawQuery(sqlQuery, new String[]{String.valueOf(shipmentId)});

        if (cursor.moveToFirst()) {
            do {
                OPUndoPicInfo undoPicInfo = new OPUndoPicInfo();
                undoPicInfo.setId(cursor.getInt(cursor.getColumnIndex("undo_id")));
                undoPicInfo.setShipmentId(cursor.getString(cursor.getColumnIndex("undo_shipment_id")));
                undoPicInfo.setUrl(cursor.getString(cursor.getColumnIndex("undo_pic_url")));
                undoPicInfo.setSku(cursor.getInt(cursor.getColumnIndex("undo_pic_is_sku")) == 1);
                undoPicInfo.setPath(cursor.getString(cursor.getColumnIndex("undo_pic_path")));
                undoPicInfo.setShipmentNumber(cursor.getString(cursor.getColumnIndex("undo_pic_s_nbr")));
                undoPicInfo.setShipmentStatus(cursor.getString(cursor.getColumnIndex("undo_pic_s_status")));
                undoPicInfo.setCreatedDate(cursor.getString(cursor.getColumnIndex("undo_created_date")));

                undoPicInfoList.add(undoPicInfo);
            } while (cursor.moveToNext());
        }

        if (!cursor.isClosed()) {
            cursor.close();
        }
        return undoPicInfoList;
    }

    /**
     * True when any picture undo entry, for any shipment, uses this file path.
     */
    public boolean isUndoPicForPathAvailable(String filePath) {
        String sqlQuery = "SELECT " +
                " * FROM iscs_undo_pic" +
                " WHERE undo_pic_path=?";
        Cursor cursor = db.rawQuery(sqlQuery, new String[]{String.valueOf(filePath)});
        cursor.moveToFirst();
        boolean isAvailable = cursor.getCount() > 0;
        if (!cursor.isClosed()) {
            cursor.close();
        }
        return isAvailable;
    }

    /**
     * Removes the picture undo entries of a shipment.
     */
    public void removePicUndo(String shipmentId) {
        // Every picture undo entry of the shipment goes, whatever its path or sku flag.
        String query = "DELETE FROM iscs_undo_pic WHERE undo_shipment_id=?";
        db.execSQL(query, new Object[] { String.valueOf(shipmentId) });
    }

    public void removePicUndoForFilePath(String filePath) {
        // Removes entries with this path across all shipments.
        String query = "DELETE FROM iscs_undo_pic WHERE undo_pic_path=?";
        db.execSQL(query, new Object[] { String.valueOf(filePath) });
    }

    //Undo

    public void storeUndo(OPUndoInfo undoInfo) {

        // Insert only: several entries can exist for one shipment, and getUndoInfoByShipmentId
        // then returns just the first one the query yields.
        ContentValues values = new ContentValues();
        values.put("undo_shipment_id", undoInfo.getShipmentId());
        values.put("undo_event_type", undoInfo.getEventType());
        values.put("undo_created_date", undoInfo.getCreatedDate());
        values.put("undo_updated_date", undoInfo.getUpdatedDate());
        values.put("undo_status", undoInfo.getStatus());
        values.put("undo_entity", undoInfo.getEntity());
        values.put("undo_method", undoInfo.getMethod());
        values.put("undo_url", undoInfo.getUrl());

        db.beginTransaction();
        db.insert("iscs_undo", null, values);
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * The int id is concatenated as digits rather than bound. Returns null when no row has that
     * undo_id.
     */
    public OPUndoInfo getUndoInfoById(int id) {
        String selectQuery = "SELECT *  FROM iscs_undo WHERE undo_id=" + id;
        Cursor cursor = db.rawQuery(selectQuery, null);

        OPUndoInfo undoInfo = null;

        if (cursor.moveToFirst()) {
            undoInfo = new OPUndoInfo();
            undoInfo.setId(cursor.getInt(cursor.getColumnIndex("undo_id")));
            undoInfo.setShipmentId(cursor.getString(cursor.getColumnIndex("undo_shipment_id")));
            undoInfo.setEventType(cursor.getString(cursor.getColumnIndex("undo_event_type")));
            undoInfo.setCreatedDate(cursor.getString(cursor.getColumnIndex("undo_created_date")));
            undoInfo.setUpdatedDate(cursor.getString(cursor.getColumnIndex("undo_updated_date")));
            undoInfo.setStatus(cursor.getString(cursor.getColumnIndex("undo_status")));
            undoInfo.setEntity(cursor.getString(cursor.getColumnIndex("undo_entity")));
            undoInfo.setMethod(cursor.getString(cursor.getColumnIndex("undo_method")));
            undoInfo.setUrl(cursor.getString(cursor.getColumnIndex("undo_url")));
        }

        if (!cursor.isClosed()) {
            cursor.close();
        }

        return undoInfo;
    }

    /**
     * Returns only the first matching row, or null when the shipment has none; with several
     * entries the choice follows SQLite's scan order because there is no ORDER BY.
     */
    public OPUndoInfo getUndoInfoByShipmentId(String shipmentId) {
        String selectQuery = "SELECT *  FROM iscs_undo WHERE undo_shipment_id=?";
        Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(shipmentId) });

        OPUndoInfo undoInfo = null;

        if (cursor.moveToFirst()) {
            undoInfo = new OPUndoInfo();
            undoInfo.setId(cursor.getInt(cursor.getColumnIndex("undo_id")));
            undoInfo.setShipmentId(cursor.getString(cursor.getColumnIndex("undo_shipment_id")));
            undoInfo.setEventType(cursor.getString(cursor.getColumnIndex("undo_event_type")));
            undoInfo.setCreatedDate(cursor.getString(cursor.getColumnIndex("undo_created_date")));
            undoInfo.setUpdatedDate(cursor.getString(cursor.getColumnIndex("undo_updated_date")));
            undoInfo.setStatus(cursor.getString(cursor.getColumnIndex("undo_status")));
            undoInfo.setEntity(cursor.getString(cursor.getColumnIndex("undo_entity")));
            undoInfo.setMethod(cursor.getString(cursor.getColumnIndex("undo_method")));
            undoInfo.setUrl(cursor.getString(cursor.getColumnIndex("undo_url")));
        }

        if (!cursor.isClosed()) {
            cursor.close();
        }

        return undoInfo;
    }

    /**
     * Deletes every entry matching both the shipment id and the event type, not only the row the
     * bean was read from, because undo_id is not in the condition.
     */
    public void removeUndo(OPUndoInfo undoInfo) {
        String query = "DELETE FROM iscs_undo WHERE undo_shipment_id=? AND undo_event_type=?";
        db.execSQL(query, new Object[] { String.valueOf(undoInfo.getShipmentId()), String.valueOf(undoInfo.getEventType()) });
    }

    //Chat

    /**
     * Chat User
     */
    public void storeChatUser(ChatUser chatUser) {

        System.out.println("IKT-storing-chat-user: " + chatUser.toString());

        // Replaces any stored user with the same id by delete and insert inside one transaction,
        // leaving one row per id. online goes in as a Boolean, which Android binds as 1 or 0,
        // matching the getInt(...) == 1 reads.
        ContentValues values = new ContentValues();
        values.put("id", chatUser.getId());
        values.put("name", chatUser.getName());
        values.put("avatar", chatUser.getAvatar());
        values.put("online", chatUser.isOnline());
        values.put("phone", chatUser.getPhone());

        db.beginTransaction();

        // When called from storeChatMessage this check and the delete run inside that method's
        // outer transaction.
        if (isChatUserAvailable(chatUser)) {
            removeChatUser(chatUser);
        }
        db.insert("iscs_chat_user", null, values);
        db.setTransactionSuccessful();
        db.endTransaction();

    }

    /**
     * True when a user row with this id exists.
     */
    public boolean isChatUserAvailable(ChatUser chatUser) {
        String selectQuery = "SELECT *  FROM iscs_chat_user WHERE id = ?";
        Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(chatUser.getId()) });

        cursor.moveToFirst();
        int cnt = cursor.getCount();

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return cnt > 0;
    }

    /**
     * Removes the user row only; dialog membership and messages that mention the id stay.
     */
    public void removeChatUser(ChatUser chatUser) {
        String query = "DELETE FROM iscs_chat_user WHERE id=?";
        db.execSQL(query, new Object[] { String.valueOf(chatUser.getId()) });
    }

    /**
     * Chat Dialog
     */
    public ArrayList<ChatDialog> getChatDialogList(int page) {
        // Ten dialogs per page: page 1 gives LIMIT 0, 10 and page 3 gives LIMIT 20, 10.
        ArrayList<ChatDialog> chatDialogList = new ArrayList<ChatDialog>();

        // Inner join: a dialog appears only when its lastMessage matches a stored message id and
        // that message's sender exists in iscs_chat_user. The ordering compares message ids as
        // text, so '9' sorts ahead of '10'.
        String query = "SELECT A.*, B.id AS message_id, B.text, B.createdAt, B.user, B.image, B.voice, C.name, C.avatar, C.online, C.phone FROM " +
                "iscs_chat_dialog A, " +
                "iscs_chat_message B, " +
                "iscs_chat_user C " +
                " WHERE A.lastMessage = B.id AND B.user = C.id" +
                " ORDER BY B.id DESC" +
                " LIMIT " + (page-1)*10 + ", 10";

        System.out.println("IKT-query-chatdialog: "+query);
        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {
                ChatUser user = new ChatUser(cursor.getString(cursor.getColumnIndex("user")), cursor.getString(cursor.getColumnIndex("name")), cursor.getString(cursor.getColumnIndex("avatar")), cursor.getInt(cursor.getColumnIndex("online")) == 1);
                user.setPhone(cursor.getString(cursor.getColumnIndex("phone")));

                // The pattern must match the one storeChatMessage writes with; if parsing fails
                // the date stays null and the message is still built.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = null;
                try {
                    date = sdf.parse(cursor.getString(cursor.getColumnIndex("createdAt")));
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // The message id comes from the dialog's lastMessage column; text and time come
                // from the joined message row.
                ChatMessage lastMessage = new ChatMessage(cursor.getString(cursor.getColumnIndex("lastMessage")), user, cursor.getString(cursor.getColumnIndex("text")), date);
                // Members are fetched with one more query per dialog row while this cursor stays
                // open.
                chatDialogList.add(new ChatDialog(cursor.getString(cursor.getColumnIndex("id")), cursor.getString(cursor.getColumnIndex("dialogName")), cursor.getString(cursor.getColumnIndex("dialogPhoto")),
                        getChatUserForChatDialog(cursor.getString(cursor.getColumnIndex("id"))),
                        lastMessage,
                        cursor.getInt(cursor.getColumnIndex("unreadCount"))));
            } while (cursor.moveToNext());
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return chatDialogList;
    }

    /**
     * Members whose user id has no row in iscs_chat_user are dropped by the inner join, so the
     * list can be shorter than the dialog's users column.
     */
    public ArrayList<ChatUser> getChatUserForChatDialog(String chatDialogId) {
        String query = "SELECT A.*, C.name, C.avatar, C.online, C.phone FROM " +
                "iscs_chat_dialog_user A, " +
                "iscs_chat_user C " +
                "WHERE  A.user_id = C.id AND A.dialog_id = ?";

        Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(chatDialogId) });

        ArrayList<ChatUser> userList = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                ChatUser user = new ChatUser(cursor.getString(cursor.getColumnIndex("user_id")), cursor.getString(cursor.getColumnIndex("name")), cursor.getString(cursor.getColumnIndex("avatar")), cursor.getInt(cursor.getColumnIndex("online")) == 1);
                user.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
                userList.add(user);
            } while (cursor.moveToNext());
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return userList;
    }

    public void storeChatDialog(ChatDialog chatDialog) {

        System.out.println("IKT-storing-chat-dialog: " + chatDialog.toString());

        // Stores nothing at all when the dialog has no users: the whole write, transaction
        // included, sits inside the users check below. Otherwise an existing dialog goes through
        // updateChatDialog and a new one is inserted together with its membership rows.
        ContentValues values = new ContentValues();

        values.put("id", chatDialog.getId());
        values.put("dialogPhoto", chatDialog.getDialogPhoto());
        values.put("dialogName", chatDialog.getDialogName());

        if ((chatDialog.getUsers() != null) && (chatDialog.getUsers().size() > 0)) {
            // Builds 'u1,u2,u3' with no trailing comma; a single user gives just 'u1'.
            String userStr = "";
            for (int i = 0; i < chatDialog.getUsers().size(); i++) {
                userStr += chatDialog.getUsers().get(i).getId();
                if (i != chatDialog.getUsers().size() - 1) {
                    userStr += ",";
                }

            }
            values.put("users", userStr);

            if(chatDialog.getLastMessage() != null){
                values.put("lastMessage", chatDialog.getLastMessage().getId());
            }
            else{
                // An empty string marks that there is no last message; getChatDialogList's join
                // then finds no message and skips the dialog.
                values.put("lastMessage", "");
            }

            values.put("unreadCount", chatDialog.getUnreadCount());

            db.beginTransaction();

            // updateChatDialog builds its own values, so the map filled above is used only on the
            // insert path.
            if (isChatDialogAvailable(chatDialog)) {
                updateChatDialog(chatDialog);
            }
            else {
                db.insert("iscs_chat_dialog", null, values);
                storeChatDialogUser(chatDialog);
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        }
    }

    /**
     * True when a dialog row with this id exists.
     */
    public boolean isChatDialogAvailable(ChatDialog dialog) {
        String selectQuery = "SELECT *  FROM iscs_chat_dialog WHERE id = ?";
        Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(dialog.getId()) });

        cursor.moveToFirst();
        int cnt = cursor.getCount();

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return cnt > 0;
    }

    /**
     * Deletes the dialog row only; its membership and message rows stay in their tables.
     */
    public void removeChatDialog(ChatDialog dialog) {
        String query = "DELETE FROM iscs_chat_dialog WHERE id=?";
        db.execSQL(query, new Object[] { String.valueOf(dialog.getId()) });
    }

    /**
     * The dialog must carry a non-null last message. There is no transaction here, so the update
     * joins any transaction the caller has open.
     */
    public void updateChatDialogLastMessage(ChatDialog dialog) {
        System.out.println("IKT-updating-chat-dialog: " + dialog.toString());

        ContentValues values = new ContentValues();
        values.put("lastMessage", dialog.getLastMessage().getId());
        String where = "id=?";
        String[] whereArgs = new String[] { dialog.getId() };

        db.update("iscs_chat_dialog", values, where, whereArgs);
    }

    /**
     * users is rewritten only when the new list is non-empty, so an empty list leaves the stored
     * members alone, while lastMessage and unreadCount are always overwritten; a null last message
     * stores ''.
     */
    public void updateChatDialog(ChatDialog dialog) {
        ContentValues values = new ContentValues();
        if ((dialog.getUsers() != null) && (dialog.getUsers().size() > 0)) {
            String userStr = "";
            for (int i = 0; i < dialog.getUsers().size(); i++) {
                userStr += dialog.getUsers().get(i).getId();
                if (i != dialog.getUsers().size() - 1) {
                    userStr += ",";
                }

            }
            values.put("users", userStr);

        }

        if(dialog.getLastMessage() != null){
            values.put("lastMessage", dialog.getLastMessage().getId());
        }
        else{
            values.put("lastMessage", "");
        }
        values.put("unreadCount", dialog.getUnreadCount());

        String where = "id=?";
        String[] whereArgs = new String[]{dialog.getId()};
        db.update("iscs_chat_dialog", values, where, whereArgs);

        //Update chat dialog user
        storeChatDialogUser(dialog);
    }

    /**
     * Chat Dialog User
     */
    public void storeChatDialogUser(ChatDialog dialog) {
        // Replace-all: the dialog's member rows are deleted and one row per user is inserted. Each
        // insert has its own transaction, which nests inside the caller's when one is open. An
        // empty or null user list leaves the existing rows untouched.
        if ((dialog.getUsers() != null) && (dialog.getUsers().size() > 0)) {
            removeChatDialogUser(dialog);

            for (int i = 0; i< dialog.getUsers().size(); i++){
                ContentValues values = new ContentValues();
                values.put("dialog_id", dialog.getId());
                values.put("user_id", dialog.getUsers().get(i).getId());

                db.beginTransaction();
                db.insert("iscs_chat_dialog_user", null, values);
                db.setTransactionSuccessful();
                db.endTransaction();
            }
        }
    }

    /**
     * Removes every membership row of the dialog.
     */
    public void removeChatDialogUser(ChatDialog dialog) {
        String query = "DELETE FROM iscs_chat_dialog_user WHERE dialog_id=?";
        db.execSQL(query, new Object[] { String.valueOf(dialog.getId()) });
    }

    /**
     * Chat Message
     */
    public ArrayList<ChatMessage> getChatMessageListForChatDialog(ChatDialog dialog, int page) {
        // Newest first by message id text, ten per page with the same offset rule as
        // getChatDialogList; messages whose sender is not in iscs_chat_user are not returned.
        String selectQuery = "SELECT A.*,  C.name, C.avatar, C.online, C.phone FROM " +
                "iscs_chat_message A, " +
                "iscs_chat_user C" +
                " WHERE A.user = C.id AND "+
                "dialog_id = ?" +
                " ORDER BY id DESC" +
                " LIMIT " + (page-1)*10 + ", 10";
        System.out.println("IKT-getChatMessageList-query: " + selectQuery);

        Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(dialog.getId()) });

        ArrayList<ChatMessage> messageList = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                ChatUser user = new ChatUser(cursor.getString(cursor.getColumnIndex("user")), cursor.getString(cursor.getColumnIndex("name")), cursor.getString(cursor.getColumnIndex("avatar")), cursor.getInt(cursor.getColumnIndex("online")) == 1);
                user.setPhone(cursor.getString(cursor.getColumnIndex("phone")));

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = null;
                try {
                    date = sdf.parse(cursor.getString(cursor.getColumnIndex("createdAt")));
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                ChatMessage chatMessage = new ChatMessage(cursor.getString(cursor.getColumnIndex("id")), user, cursor.getString(cursor.getColumnIndex("text")), date);
                chatMessage.setStatus(cursor.getString(cursor.getColumnIndex("status")));

                messageList.add(chatMessage);
            } while (cursor.moveToNext());
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return messageList;
    }

    /**
     * The dialog must carry a non-null last message, because its id is compared below.
     */
    public void removeChatMessage(ChatDialog dialog, ChatMessage message){
        String query = "DELETE FROM iscs_chat_message WHERE id=?";
        System.out.println("IKT-delete-message-query: "+query);
        db.execSQL(query, new Object[] { String.valueOf(message.getId()) });

        // Only when the removed message was the dialog's last one: the newest remaining message
        // takes its place, or, with none left, the dialog row itself is deleted.
        if(dialog.getLastMessage().getId().equals(message.getId())){
            ChatMessage lastMessage = getLastChatMessageListForChatDialog(dialog);
            if(lastMessage != null){
                dialog.setLastMessage(lastMessage);
                updateChatDialogLastMessage(dialog);
            }
            else{
                removeChatDialog(dialog);
            }
        }
    }

    /**
     * Returns the single newest message of the dialog by id text, or null when it has none with a
     * known sender.
     */
    public ChatMessage getLastChatMessageListForChatDialog(ChatDialog dialog) {
        String selectQuery = "SELECT A.*,  C.name, C.avatar, C.online, C.phone FROM " +
                "iscs_chat_message A, " +
                "iscs_chat_user C" +
                " WHERE A.user = C.id AND "+
                "dialog_id = ?" +
                " ORDER BY id DESC" +
                " LIMIT 0, 1";

        Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(dialog.getId()) });

        ChatMessage chatMessage = null;
        if (cursor.moveToFirst()) {
                ChatUser user = new ChatUser(cursor.getString(cursor.getColumnIndex("user")), cursor.getString(cursor.getColumnIndex("name")), cursor.getString(cursor.getColumnIndex("avatar")), cursor.getInt(cursor.getColumnIndex("online")) == 1);
                user.setPhone(cursor.getString(cursor.getColumnIndex("phone")));

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = null;
                try {
                    date = sdf.parse(cursor.getString(cursor.getColumnIndex("createdAt")));
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                chatMessage = new ChatMessage(cursor.getString(cursor.getColumnIndex("id")), user, cursor.getString(cursor.getColumnIndex("text")), date);
                chatMessage.setStatus(cursor.getString(cursor.getColumnIndex("status")));
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return chatMessage;
    }

    /**
     * Prints every stored message id and text to standard output; reads only and changes nothing.
     */
    private void testGetChatMessageList() {
        String selectQuery = "SELECT *  FROM iscs_chat_message";
        System.out.println("IKT-test-query-get-chat-message: " + selectQuery);
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                System.out.println("IKT-text: " + cursor.getString(cursor.getColumnIndex("text")) + ", messageId: " + cursor.getString(cursor.getColumnIndex("id")));
            } while (cursor.moveToNext());
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    /**
     * Prints each dialog's name and last message id to standard output; reads only.
     */
    private void testGetChatDialogList() {
        String selectQuery = "SELECT *  FROM iscs_chat_dialog";
        System.out.println("IKT-test-query-get-chat-dialog: " + selectQuery);
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                System.out.println("IKT-name: " + cursor.getString(cursor.getColumnIndex("dialogName")) + ", lastMessage: " + cursor.getString(cursor.getColumnIndex("lastMessage")));
            } while (cursor.moveToNext());
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    /**
     * Prints each stored chat user to standard output; reads only.
     */
    private void testGetChatUserList() {
        String selectQuery = "SELECT *  FROM iscs_chat_user";
        System.out.println("IKT-test-query-get-chat-user: " + selectQuery);
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                System.out.println("IKT-user-name: " + cursor.getString(cursor.getColumnIndex("name")) + ", id: " + cursor.getString(cursor.getColumnIndex("name")));
            } while (cursor.moveToNext());
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    public void storeChatMessage(ChatMessage chatMessage, ChatDialog dialog) {

        System.out.println("IKT-storing-chat-message: " + chatMessage.toString());

        // Upserts the message, then makes sure its dialog and sender exist. All steps share one
        // transaction; the transactions begun inside storeChatDialog and storeChatUser nest in it
        // and commit together at the final endTransaction.
        ContentValues values = new ContentValues();

        values.put("id", chatMessage.getId());
        values.put("dialog_id", dialog.getId());
        values.put("text", chatMessage.getText());

        // Seconds precision only, so milliseconds in createdAt are lost on the round trip through
        // the table.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String createdAtStr = sdf.format(chatMessage.getCreatedAt()) ;
        values.put("createdAt", createdAtStr);

        values.put("user", chatMessage.getUser().getId());
        values.put("image", chatMessage.getImageUrl());
        // A message without voice stores an empty URL and a duration of 0.
        values.put("voice", chatMessage.getVoice() != null ? chatMessage.getVoice().getUrl() : "");
        values.put("voice_duration", chatMessage.getVoice() != null ? chatMessage.getVoice().getDuration() : 0);

        values.put("status", chatMessage.getStatus());

        db.beginTransaction();

        // Delete and insert replaces an existing message and gives it a new seq_num.
        if(isChatMessageAvailable(chatMessage)){
            removeChatMessage(chatMessage);
        }

        db.insert("iscs_chat_message", null, values);

        // For an existing dialog the last-message id is taken from dialog.getLastMessage(), not
        // from chatMessage, so it reflects whatever the caller set on the dialog.
        if(isChatDialogAvailable(dialog)){
            updateChatDialogLastMessage(dialog);
        }
        else{
            // For a new dialog this stores it only if it has users, as storeChatDialog writes
            // nothing otherwise.
            storeChatDialog(dialog);
        }

        // A sender already present is left as stored; only unknown senders are added.
        if(!isChatUserAvailable(chatMessage.getUser())){
            storeChatUser(chatMessage.getUser());
        }

        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Changes only the status column of the message with this id.
     */
    public void updateChatMessageStatus(ChatMessage message) {
        System.out.println("IKT-updating-chat-message-status: " + message.toString());

        ContentValues values = new ContentValues();
        values.put("status", message.getStatus());
        String where = "id=?";
        String[] whereArgs = new String[] { message.getId() };

        db.update("iscs_chat_message", values, where, whereArgs);
    }

    /**
     * True when a message row with this id exists.
     */
    public boolean isChatMessageAvailable(ChatMessage chatMessage) {
        String selectQuery = "SELECT *  FROM iscs_chat_message WHERE id = ?";
        Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(chatMessage.getId()) });

        cursor.moveToFirst();
        int cnt = cursor.getCount();

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return cnt > 0;
    }

    /**
     * Deletes the message row without touching the dialog's lastMessage, unlike the two-argument
     * overload.
     */
    public void removeChatMessage(ChatMessage chatMessage) {
        String query = "DELETE FROM iscs_chat_message WHERE id=?";
        db.execSQL(query, new Object[] { String.valueOf(chatMessage.getId()) });
    }

    /**
     * Shipment
     */

    public boolean isValidShipmentId(String shipmentId){
        // True when the server id has a row in iscs_shipment, whatever its status or hidden flag.
        String query = "SELECT  * FROM iscs_shipment WHERE id=?";
        Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(shipmentId) });

        cursor.moveToFirst();
        int cnt = cursor.getCount();

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return cnt > 0;
    }

	 /**
	  * checks the local shipment
	  * 
	  * @return true if the shipments are available,  false if not available
	  * */
	 public boolean isLocalShipmentAvailable(){
		 
		 // Counts every shipment row, hidden ones included.
		 String query = "SELECT  * FROM iscs_shipment";
		 Cursor cursor = db.rawQuery(query, null);
		 cursor.moveToFirst();
		 
		 boolean isAvailable = cursor.getCount()>0 ? true : false;
		 
		 if (cursor != null && !cursor.isClosed()) {
			 cursor.close();
		 }
		 
		 return isAvailable;
	 }

	 /**
	  * checks if there are undelivered shipments are available in the local database
	  * 
	  * @param context used to call methods of OPSettingInfo class
	  * @return true if the shipments are available, false if no shipment available
	  * */
	 public boolean isUndeliverableShipmentAvailable(Context context){
		 
		 // The age setting is a day count as text; null or empty falls back to 31. With '31' the
		 // bound argument is '-31 day', so the cutoff is date('now', '-31 day'), which SQLite
		 // computes in UTC.
		 String shipmentAge = OPSettingInfo.getShipmentAge(context);
		 
		 if(shipmentAge == null || shipmentAge.equals("")){
			 shipmentAge = "31";
		 }
		 
		 // statusId is matched as the text '20'. etaDate is compared as text with the 'yyyy-MM-dd'
		 // cutoff, so a value such as 'yyyy-MM-ddTHH:mm:ss' on the cutoff day sorts above it and
		 // counts; blank or NULL etaDate always passes.
		 String query = "SELECT  * FROM iscs_shipment WHERE statusId='"+ String.valueOf(20) +"' AND (etaDate >= date('now', ?) OR etaDate IS NULL OR etaDate = '') ";
		 Cursor cursor = db.rawQuery(query, new String[]{"-" + shipmentAge + " day"});
		 cursor.moveToFirst();
		 
		 boolean isAvailable = cursor.getCount()>0 ? true : false;
		 
		 if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		 }
		 
		 return isAvailable;
	 }

	 /**
	  * get the list of shipments from database
	  * 
	  * @param context is the context through which the operations will be carried out
	  * @param pageNumber is the page number of the displayed shipment list
	  * @param limit is the limit count of the shipment list to be fetched from input page number
	  * @param filterCriteria is the criteria with which shipment list will be filtered
	  * @return list of shipments starting from the input page number
	  * */
	 public JSONArray getShipmentList(Context context, String pageNumber, String limit, String filterCriteria, String day, boolean checkIsHidden, String fragmentType) {


		 // Row offset of the requested page: pageNumber '3' with limit '20' gives 40. A missing
		 // page or a missing limit resets both to the first page of 100 rows. Non-numeric text
		 // throws NumberFormatException.
		 int startFrom = 0;
		 
		 if (pageNumber != null && !pageNumber.equals("")) {
			 if (limit != null && !limit.equals("")) {
				 startFrom = (Integer.parseInt(pageNumber) - 1) * Integer.parseInt(limit);
			 } else {
				 limit = String.valueOf(100);
				 startFrom = (Integer.parseInt("1") - 1) * 100;
			 }
		 } else {
			 limit = String.valueOf(100);
			 startFrom = (Integer.parseInt("1") - 1) * 100;
		 }
		 
		 /* for delivered fragment */
		 String deliveredShipmentAge = OPSettingInfo.getDeliveredShipmentAge(context);
		 
		 // Age windows are day counts read from settings as text, with defaults of 1 day for the
		 // delivered list and 31 days for the others.
		 if(deliveredShipmentAge == null || deliveredShipmentAge.equals("")){
			 deliveredShipmentAge = "1";
		 }
		 
		 /* for pending and undelivered fragment */
		 String shipmentAge = OPSettingInfo.getShipmentAge(context);
		 
		 if(shipmentAge == null || shipmentAge.equals("")){
			 shipmentAge = "31";
		 }

		 
		 /* to sort data */
		 String sortClause = "";

		 //for route section
		 if(filterCriteria.contains("route")){
			 
			 // Route views keep only rows with a sequence and order by it. The fragment opens with
			 // AND because it is appended after the WHERE conditions, and no ASC or DESC is added
			 // to it.
			 sortClause = " AND seq IS NOT NULL AND seq <> '' ORDER BY seq";
		 
		 }

		 //for other section
		 else{

			 // The sort setting picks the column; a null setting keeps the etaDate default and any
			 // unknown value sorts by shipmentNumber then legNbr.
			 String sortBy = OPSettingInfo.getSortBy(context);
			 sortClause = " ORDER BY etaDate";

			 if(sortBy != null){
				 switch(sortBy){
					 case "ETD":	sortClause = " ORDER BY etdDate";
						 break;
					 case "ETA":	sortClause = " ORDER BY etaDate";
						 break;
					 case "PickupCity":	sortClause = " ORDER BY pickup_cityLocality";
						 break;
					 case "DeliveryCity":	sortClause = " ORDER BY delivery_cityLocality";
						 break;
					 case "Sender":	sortClause = " ORDER BY senderId";
						 break;
					 case "Customer":	sortClause = " ORDER BY customerId";
						 break;
					 case "Status":	sortClause = " ORDER BY shipmentStatus";
						 break;
					 default:	sortClause = " ORDER BY shipmentNumber, legNbr";
						 break;
				 }
			 }

			 String shipmentAscDescOrder = OPSettingInfo.getAscDescOrder(context);

			 /* to sort in ascending or descending order */
			 if (shipmentAscDescOrder != null && shipmentAscDescOrder.trim().equalsIgnoreCase("DESC")) {
				 // The direction binds to the last sort column only, so with the default
				 // 'shipmentNumber, legNbr DESC' the shipment numbers stay ascending.
				 sortClause += " DESC ";
			 } else {
				 sortClause += " ASC ";
			 }
		 }
		 
		 /* for search */
		 String searchClause = null;
		 String[] searchArgs = null;
		 
		// filterCriteria carries the term after '!': 'search!AB12' becomes '%AB12%' and is bound
		// five times, once per LIKE. A criteria string containing 'search' but no '!' has no
		// arr[1] and throws ArrayIndexOutOfBoundsException.
		if(filterCriteria.contains("search")){
			String[] arr = filterCriteria.split("!");
			String searchPattern = "%" + arr[1] + "%";
			searchArgs = new String[]{searchPattern, searchPattern, searchPattern, searchPattern, searchPattern};
			 
			searchClause = " AND (A.shipmentNumber LIKE ? " +
				 	"OR A.senderId LIKE ? " +
				 	"OR A.customerId LIKE ? " +
				 	"OR pickup_line1 LIKE ? " +
				 	"OR delivery_line1 LIKE ?) " ;
		 
		}
		
		 /* for calendar filter */

		 String criteria = " ";
		 // Filled by the switch below. fragmentType must be non-null, since switching on a null
		 // String throws; a value matching no case leaves both clauses blank, so only the joins,
		 // hidden flag and day filter apply.
		 String filterClause = " ";
		 List<String> criteriaArgs = new ArrayList<String>();
		 List<String> filterArgs = new ArrayList<String>();

		 switch (fragmentType) {

			 //for history
			 case "fragment_type_delivered":
				 // History view: delivered rows whose deliveryDate falls inside the delivered
				 // window, '-1 day' with the default setting.
				 criteria = " AND deliveryDate >= date('now', ?) "; //history shipment age filter
				 criteriaArgs.add("-" + deliveredShipmentAge + " day");
				 filterClause = " AND shipmentStatus = 'DELIVERED' ";
				 break;

			 //for pickup
			 case "fragment_type_pickup":
				 // Route pickup view: ETA or DELIVERED rows not at statusId 20 whose etaDate
				 // starts with day; a null day binds 'null%'.
				 if (filterCriteria.contains("route")) {
					 filterClause = " AND (shipmentStatus = 'ETA' " +
							 "OR shipmentStatus = 'DELIVERED') "+"AND statusId<>'20' AND etaDate LIKE ? ";
					 filterArgs.add(day + "%");
				 } else {
					 filterClause = " AND shipmentStatus = 'ETA'"+" AND statusId<>'20'";
				 }
				 // Pending window on etaDate, '-31 day' by default; blank or NULL dates always
				 // pass.
				 criteria = " AND (etaDate >= date('now', ?) OR etaDate IS NULL OR etaDate = '') "; //pending shipment age filter
				 criteriaArgs.add("-" + shipmentAge + " day");
				 break;

			 //for delivery
			 case "fragment_type_undelivered":

				 // Same shape as the pickup case, but for rows at statusId 20.
				 if (filterCriteria.contains("route")) {
					 filterClause = " AND (shipmentStatus = 'ETA' " +
							 "OR shipmentStatus = 'DELIVERED') "+"AND statusId='20' AND etaDate LIKE ? ";
					 filterArgs.add(day + "%");
				 } else  {
					 filterClause = " AND shipmentStatus = 'ETA'"+" AND statusId='20'";
				 }
				 criteria = " AND (etaDate >= date('now', ?) OR etaDate IS NULL OR etaDate = '') "; //pending shipment age filter
				 criteriaArgs.add("-" + shipmentAge + " day");
				 break;

			 //for pending
			 case "fragment_type_pending":
				 // Pending rows are matched on etdDate rather than etaDate, both for the day
				 // prefix and for the age window.
				 if (filterCriteria.contains("route")) {
					 filterClause = " AND (shipmentStatus = 'ETD' OR shipmentStatus = 'ETA') "+"AND etdDate LIKE ? ";
					 filterArgs.add(day + "%");
				 } else {
					 filterClause = " AND shipmentStatus = 'ETD' ";
				 }
				 criteria = " AND (etdDate >= date('now', ?) OR etdDate IS NULL OR etdDate = '') "; //pending shipment age filter
				 criteriaArgs.add("-" + shipmentAge + " day");
				 break;

		 }

		 // Arguments must be added in the order their '?' appear in the final SQL: filter
		 // arguments first, then the day or age argument. Sort and LIMIT values are spliced in as
		 // text and need no arguments.
		 List<String> queryArgs = new ArrayList<String>();

		 String query = null;

		 // A search ignores the fragment, hidden flag, day and age filters and matches across
		 // every joined shipment.
		 if(searchClause != null){

			 // Comma joins with WHERE conditions act as inner joins, so a shipment missing either
			 // address row never appears in any list.
			 query = "SELECT A.*, "
					 + " pickup_building, pickup_cityLocality, pickup_country, pickup_floorApartment, pickup_houseNumber, pickup_line1, pickup_name, pickup_postalCode, pickup_province, pickup_lat, pickup_lon, pickup_streetName, "
					 + " delivery_building, delivery_cityLocality, delivery_country, delivery_floorApartment, delivery_houseNumber, delivery_line1, delivery_name, delivery_postalCode, delivery_province, delivery_lat, delivery_lon, delivery_streetName"
					 +" FROM iscs_shipment A, iscs_pickup_address B, iscs_delivery_address C"
					 +" WHERE A.id = pickup_id"
					 +" AND A.id = delivery_id"
					 + searchClause;

			 for (String arg : searchArgs) {
				 queryArgs.add(arg);
			 }

		 }else{

			 query = "SELECT A.*, "
					 + " pickup_building, pickup_cityLocality, pickup_country, pickup_floorApartment, pickup_houseNumber, pickup_line1, pickup_name, pickup_postalCode, pickup_province, pickup_lat, pickup_lon, pickup_streetName, "
					 + " delivery_building, delivery_cityLocality, delivery_country, delivery_floorApartment, delivery_houseNumber, delivery_line1, delivery_name, delivery_postalCode, delivery_province, delivery_lat, delivery_lon, delivery_streetName"
					 +" FROM iscs_shipment A, iscs_pickup_address B, iscs_delivery_address C"
					 +" WHERE A.id = pickup_id"
					 +" AND A.id = delivery_id"
					 + filterClause;
			 queryArgs.addAll(filterArgs);

			 // checkIsHidden true keeps hidden shipments in the result; false leaves them out.
			 if(!checkIsHidden){
				 query += " AND A.isHidden = 0 "; // filtering out hidden shipments
			 }

			 // A non-empty day replaces the age window. Outside route views it filters etdDate by
			 // day prefix, so 'yyyy-MM-dd' binds 'yyyy-MM-dd%'; in route views the day is already
			 // among filterArgs.
			 if (day != null && !day.equals("")) {
				 if(!filterCriteria.contains("route")){
					 query += " AND etdDate LIKE ?";
					 queryArgs.add(day + "%");
				 }
			 } else {
				 query += criteria;
				 queryArgs.addAll(criteriaArgs);
			 }

		 }

		 query += sortClause;
		 // For page 3 of 20 this produces LIMIT 40, 20; limit is trimmed before parsing so
		 // surrounding spaces are allowed.
		 query += " LIMIT "+String.valueOf(startFrom)+", "+String.valueOf(Integer.parseInt(limit.trim()));

		 Log.d("OPDatabaseHandler","getShipmentList: IKT-query: "+query);
		
		 Cursor c = db.rawQuery(query, queryArgs.toArray(new String[0]));
		 JSONArray shipmentArray = new JSONArray();
		 
		 // Each row becomes one JSON object: 0/1 flags turn into booleans, the address columns
		 // become nested 'from' and 'to' objects, and pictures become arrays. A JSONException
		 // drops only the row being built.
		 if (c.moveToFirst()) {
			 JSONObject jsonObject = null;
			 JSONObject jsonFrom = null;
			 JSONObject jsonTo = null;
			 do{
				 jsonObject = new JSONObject();
				 jsonTo = new JSONObject();
				 jsonFrom = new JSONObject();
				 try {

					 String shipmentNumber = c.getString(c.getColumnIndex("shipmentNumber"));

					 if (shipmentNumber.equals("TESTSINGLE1")) {
						 String pickupUnitCount = c.getString(c.getColumnIndex("pickupUnitCount"));
						 String deliveredUnitCount = c.getString(c.getColumnIndex("deliveredUnitCount"));
						 System.out.println("IKT-c.getString(c.getColumnIndex(Constant.KEY_SHIPMENT_PICKUP_UNIT_COUNT)): " + pickupUnitCount);
						 System.out.println("IKT-c.getString(c.getColumnIndex(Constant.KEY_SHIPMENT_DELIVERED_UNIT_COUNT)): " + deliveredUnitCount);
					 }

					 
					 jsonObject.put("id", 						c.getString(c.getColumnIndex("id")));
					 jsonObject.put("instruction", 				c.getString(c.getColumnIndex("instruction")));
					 jsonObject.put("isClassic", 				c.getInt(c.getColumnIndex("isClassic")) == 1 ? true : false);
					 jsonObject.put("isLoadingReq", 			c.getInt(c.getColumnIndex("isLoadingReq")) == 1 ? true : false);
					 jsonObject.put("isPicReq", 				c.getInt(c.getColumnIndex("isPicReq")) == 1 ? true : false);
					 jsonObject.put("pickupPicRequired", 		c.getInt(c.getColumnIndex("pickupPicRequired")) == 1 ? true : false);
					 jsonObject.put("deliveryPicRequired", 		c.getInt(c.getColumnIndex("deliveryPicRequired")) == 1 ? true : false);
					 jsonObject.put("isReceiptReq", 			c.getInt(c.getColumnIndex("isReceiptReq")) == 1 ? true : false);
					 jsonObject.put("latePickupReasonReq", 		c.getString(c.getColumnIndex("latePickupReasonReq")));
					 jsonObject.put("lateDeliveryReasonReq", 	c.getString(c.getColumnIndex("lateDeliveryReasonReq")));
					 jsonObject.put("otp", 						c.getString(c.getColumnIndex("otp")));
					 jsonObject.put("isPickupDisabled", 		c.getInt(c.getColumnIndex("isPickupDisabled")) == 1 ? true : false);
					 jsonObject.put("isUnloadingReq", 			c.getInt(c.getColumnIndex("isUnloadingReq")) == 1 ? true : false);
					 jsonObject.put("senderId", 				c.getString(c.getColumnIndex("senderId")));
					 jsonObject.put("shipmentNumber",			c.getString(c.getColumnIndex("shipmentNumber")));
					 jsonObject.put("vpo", 						c.getString(c.getColumnIndex("vpo")));
					 jsonObject.put("shipmentStatus", 			c.getString(c.getColumnIndex("shipmentStatus")));
					 jsonObject.put("statusId", 				c.getString(c.getColumnIndex("statusId")));
					 jsonObject.put("cartonCount", 				c.getString(c.getColumnIndex("cartonCount")));
					 jsonObject.put("pickupUnitCount", 			c.getString(c.getColumnIndex("pickupUnitCount")));
					 jsonObject.put("deliveredUnitCount", 		c.getString(c.getColumnIndex("deliveredUnitCount")));
					 jsonObject.put("customerId", 				c.getString(c.getColumnIndex("customerId")));
					 jsonObject.put("etdDate", 					c.getString(c.getColumnIndex("etdDate")));
					 jsonObject.put("etaDate", 					c.getString(c.getColumnIndex("etaDate")));
					 jsonObject.put("pickupDate", 				c.getString(c.getColumnIndex("pickupDate")));
					 jsonObject.put("deliveryDate", 			c.getString(c.getColumnIndex("deliveryDate")));
					 jsonObject.put("updateDt", 				c.getString(c.getColumnIndex("updateDt")));
					 jsonObject.put("stored_date", 				c.getString(c.getColumnIndex("stored_date")));
					 jsonObject.put("hasMilkrun", 				c.getInt(c.getColumnIndex("hasMilkrun")) == 1 ? true : false);
					 jsonObject.put("isQtyValidated", 			c.getInt(c.getColumnIndex("isQtyValidated")) == 1 ? true : false);
					 jsonObject.put("tag", 						c.getString(c.getColumnIndex("tag")));
					 jsonObject.put("maxPictures", 				c.getInt(c.getColumnIndex("maxPictures")));
					 jsonObject.put("isViewed",					c.getInt(c.getColumnIndex("isViewed")) == 1 ? true : false);
					 jsonObject.put("seq",						c.getString(c.getColumnIndex("seq")));
					 jsonObject.put("legNbr",					c.getString(c.getColumnIndex("legNbr")));
					 jsonObject.put("skuCount",					c.getInt(c.getColumnIndex("skuCount")));
					 jsonObject.put("isStopLoadAvailable",		c.getInt(c.getColumnIndex("isStopLoadAvailable")) == 1 ? true : false);
					 jsonObject.put("isFinishUnloadingAvailable",c.getInt(c.getColumnIndex("isFinishUnloadingAvailable")) == 1 ? true : false);
					 jsonObject.put("acknowledgeRequired",		c.getInt(c.getColumnIndex("acknowledgeRequired")) == 1 ? true : false);
					 jsonObject.put("acknowledged",				c.getInt(c.getColumnIndex("acknowledged")) == 1 ? true : false);
					 jsonObject.put("isLdrOpt", 				c.getInt(c.getColumnIndex("isLdrOpt")) == 1 ? true : false);
					 jsonObject.put("isPrepop", 				c.getInt(c.getColumnIndex("isPrepop")) == 1 ? true : false);
					 jsonObject.put("isRcvrOpt", 				c.getInt(c.getColumnIndex("isRcvrOpt")) == 1 ? true : false);
					 jsonObject.put("pickupDocReq", 			c.getInt(c.getColumnIndex("pickupDocReq")) == 1 ? true : false);
					 jsonObject.put("deliveryDocReq", 			c.getInt(c.getColumnIndex("deliveryDocReq")) == 1 ? true : false);
					 jsonObject.put("enableDocComment", 		c.getInt(c.getColumnIndex("enableDocComment")) == 1 ? true : false);
					 jsonObject.put("pickupDocIncluded", 		c.getInt(c.getColumnIndex("pickupDocIncluded")) == 1 ? true : false);
					 jsonObject.put("deliveryDocIncluded", 		c.getInt(c.getColumnIndex("deliveryDocIncluded")) == 1 ? true : false);
					 jsonObject.put("stopLoadingRequired", 		c.getInt(c.getColumnIndex("stopLoadingRequired")) == 1 ? true : false);
					 jsonObject.put("gateOutRequired", 			c.getInt(c.getColumnIndex("gateOutRequired")) == 1 ? true : false);
					 jsonObject.put("pickupPhotoHidden", 		c.getInt(c.getColumnIndex("pickupPhotoHidden")) == 1 ? true : false);
					 jsonObject.put("chatMessageAvailable", 	c.getInt(c.getColumnIndex("chatMessageAvailable")) == 1 ? true : false);
					 // chatHourExpired stays a number rather than a boolean, unlike the flags
					 // around it.
					 jsonObject.put("chatHourExpired", 			c.getInt(c.getColumnIndex("chatHourExpired")));
					 jsonObject.put("signature", 				c.getString(c.getColumnIndex("signature")));
						 
					 jsonFrom.put("building", 					c.getString(c.getColumnIndex("pickup_building")));
					 jsonFrom.put("cityLocality", 				c.getString(c.getColumnIndex("pickup_cityLocality")));
					 jsonFrom.put("country", 					c.getString(c.getColumnIndex("pickup_country")));
					 jsonFrom.put("floorApartment", 			c.getString(c.getColumnIndex("pickup_floorApartment")));
					 jsonFrom.put("houseNumber", 				c.getString(c.getColumnIndex("pickup_houseNumber")));
					 jsonFrom.put("line1", 						c.getString(c.getColumnIndex("pickup_line1")));
					 jsonFrom.put("name", 						c.getString(c.getColumnIndex("pickup_name")));
					 jsonFrom.put("postalCode", 				c.getString(c.getColumnIndex("pickup_postalCode")));
					 jsonFrom.put("province", 					c.getString(c.getColumnIndex("pickup_province")));
					 jsonFrom.put("streetName", 				c.getString(c.getColumnIndex("pickup_streetName")));
					 jsonFrom.put("lat", 						c.getString(c.getColumnIndex("pickup_lat")));
					 jsonFrom.put("lon", 						c.getString(c.getColumnIndex("pickup_lon")));
					 jsonObject.put("from", 					jsonFrom);
					 
					 jsonTo.put("building", 					c.getString(c.getColumnIndex("delivery_building")));
					 jsonTo.put("cityLocality", 				c.getString(c.getColumnIndex("delivery_cityLocality")));
					 jsonTo.put("country", 						c.getString(c.getColumnIndex("delivery_country")));
					 jsonTo.put("floorApartment", 				c.getString(c.getColumnIndex("delivery_floorApartment")));
					 jsonTo.put("houseNumber", 					c.getString(c.getColumnIndex("delivery_houseNumber")));
					 jsonTo.put("line1", 						c.getString(c.getColumnIndex("delivery_line1")));
					 jsonTo.put("name", 						c.getString(c.getColumnIndex("delivery_name")));
					 jsonTo.put("postalCode", 					c.getString(c.getColumnIndex("delivery_postalCode")));
					 jsonTo.put("province", 					c.getString(c.getColumnIndex("delivery_province")));
					 jsonTo.put("streetName", 					c.getString(c.getColumnIndex("delivery_streetName")));
					 jsonTo.put("lat", 							c.getString(c.getColumnIndex("delivery_lat")));
					 jsonTo.put("lon", 							c.getString(c.getColumnIndex("delivery_lon")));
					 jsonObject.put("to", 						jsonTo);

					jsonObject.put("pickupDocReq", 			c.getInt(c.getColumnIndex("pickupDocReq")) == 1 ? true : false);
					jsonObject.put("deliveryDocReq", 			c.getInt(c.getColumnIndex("deliveryDocReq")) == 1 ? true : false);
					jsonObject.put("enableDocComment", c.getInt(c.getColumnIndex("enableDocComment")) == 1 ? true : false);
					jsonObject.put("pickupDocIncluded", 		c.getInt(c.getColumnIndex("pickupDocIncluded")) == 1 ? true : false);
					jsonObject.put("deliveryDocIncluded", c.getInt(c.getColumnIndex("deliveryDocIncluded")) == 1 ? true : false);

					 // One extra query per shipment row to fetch its pictures.
					 JSONArray pictureJSonArray = getPictureForShipment(c.getString(c.getColumnIndex("id")));
					JSONArray pickupPicsArray = new JSONArray();
					JSONArray deliveryPicsArray = new JSONArray();
					if(pictureJSonArray.length() > 0){

						for(int i=0; i< pictureJSonArray.length(); i++){

							JSONObject jsonObject1 = pictureJSonArray.getJSONObject(i);
							// Any picture_type other than 'pickup' goes to deliveryPics. Both keys
							// are added only when the shipment has at least one picture, so
							// readers must treat them as optional.
							if(jsonObject1.optString("picture_type").equals("pickup")){
								pickupPicsArray.put(jsonObject1);
							}else{
								deliveryPicsArray.put(jsonObject1);
							}

						}

						jsonObject.put("pickupPics",pickupPicsArray);
						jsonObject.put("deliveryPics",deliveryPicsArray);
					}
					 

					shipmentArray.put(jsonObject);
					Log.d("IKT-DBHandler","getShipmentList: "+jsonObject.toString());

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}while (c.moveToNext());
		 }
		 
		 c.close();
		 return shipmentArray;
	 }

	 /**
	  * filter is appended raw after 'WHERE 1 = 1', so it must begin with ' AND ...', for example "
	  * AND shipmentStatus = 'ETA'". Only id, number and status are filled in, and each entry
	  * starts unselected.
	  */
	 public List<ShipmentInfo> getShipment(String filter) {
			 
			Cursor c;
			List<ShipmentInfo> shipmentList = new ArrayList<ShipmentInfo>();
			
			String selectQuery = "SELECT * FROM iscs_shipment " + "WHERE 1 = 1 ";
	
			if(null != filter){
				
				selectQuery += filter;
			}
			
			selectQuery += " ORDER BY id ASC";
			
			c = db.rawQuery(selectQuery, null);
			
			if (c.moveToFirst()) {
				
			do {
				ShipmentInfo shipmentInfo = new ShipmentInfo();
		    	
				shipmentInfo.setId(c.getString((c.getColumnIndex("id"))));
				shipmentInfo.setShipmentNumber(c.getString(c.getColumnIndex("shipmentNumber")));
				shipmentInfo.setShipmentStatus(c.getString(c.getColumnIndex("shipmentStatus")));
				
				shipmentInfo.setSelected(false);
		
		    	// Adding shipment to list
				shipmentList.add(shipmentInfo);
			} while (c.moveToNext());
			}
			
			if (c != null && !c.isClosed()) {
				c.close();
			}	
		return shipmentList;
	 }

	/**
	 * Active means status ETD or ETA; hidden shipments count too.
	 */
	public boolean checkForActiveShipment(){

		String query = "SELECT * FROM iscs_shipment " + "WHERE shipmentStatus = 'ETD' OR shipmentStatus = 'ETA'";

		Log.d("OPDatabaseHandler","checkForActiveShipment: IKT-query: "+query);

		Cursor cursor = db.rawQuery(query, null);
		cursor.moveToFirst();

		boolean isAvailable = cursor.getCount()>0 ? true : false;

		if (!cursor.isClosed()) {
			cursor.close();
		}

		return isAvailable;

	}

	/**
	 * type must be 'pickup' or 'delivery', as no query is built for any other value, and a
	 * matching address row is expected because the cursor is read without checking moveToFirst.
	 * The address comes back as a JSON string with its stored date but without lat and lon.
	 */
	public String getShipmentAddress(String type, String id) {
		String query = null;
		if (type.equals("pickup")) {
			query = "SELECT * FROM iscs_pickup_address WHERE pickup_id = ?";
		}
		else if (type.equals("delivery")) {
			query = "SELECT * FROM iscs_delivery_address WHERE delivery_id = ?";
		}
		System.out.println("Query: " + query);
		Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(id) });
		cursor.moveToFirst();

		JSONObject jsonObject = new JSONObject();

		try {
			if (type.equals("pickup")) {
				jsonObject.put("building", cursor.getString(cursor.getColumnIndex("pickup_building")));
				jsonObject.put("cityLocality", cursor.getString(cursor.getColumnIndex("pickup_cityLocality")));
				jsonObject.put("country", cursor.getString(cursor.getColumnIndex("pickup_country")));
				jsonObject.put("floorApartment", cursor.getString(cursor.getColumnIndex("pickup_floorApartment")));
				jsonObject.put("houseNumber", cursor.getString(cursor.getColumnIndex("pickup_houseNumber")));
				jsonObject.put("line1", cursor.getString(cursor.getColumnIndex("pickup_line1")));
				jsonObject.put("name", cursor.getString(cursor.getColumnIndex("pickup_name")));
				jsonObject.put("postalCode", cursor.getString(cursor.getColumnIndex("pickup_postalCode")));
				jsonObject.put("province", cursor.getString(cursor.getColumnIndex("pickup_province")));
				jsonObject.put("streetName", cursor.getString(cursor.getColumnIndex("pickup_streetName")));
				jsonObject.put("stored_date", cursor.getString(cursor.getColumnIndex("pickup_stored_date")));
			}
			else if (type.equals("delivery")) {
				jsonObject.put("building", cursor.getString(cursor.getColumnIndex("delivery_building")));
				jsonObject.put("cityLocality", cursor.getString(cursor.getColumnIndex("delivery_cityLocality")));
				jsonObject.put("country", cursor.getString(cursor.getColumnIndex("delivery_country")));
				jsonObject.put("floorApartment", cursor.getString(cursor.getColumnIndex("delivery_floorApartment")));
				jsonObject.put("houseNumber", cursor.getString(cursor.getColumnIndex("delivery_houseNumber")));
				jsonObject.put("line1", cursor.getString(cursor.getColumnIndex("delivery_line1")));
				jsonObject.put("name", cursor.getString(cursor.getColumnIndex("delivery_name")));
				jsonObject.put("postalCode", cursor.getString(cursor.getColumnIndex("delivery_postalCode")));
				jsonObject.put("province", cursor.getString(cursor.getColumnIndex("delivery_province")));
				jsonObject.put("streetName", cursor.getString(cursor.getColumnIndex("delivery_streetName")));
				jsonObject.put("stored_date", cursor.getString(cursor.getColumnIndex("delivery_stored_date")));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		cursor.close();
		return jsonObject.toString();
	}

	/**
	 * Merges one server shipment into the shipment, address and picture tables in a single
	 * transaction. An unknown id is inserted; a known id is replaced only when its updateDt
	 * differs from the stored one. Pictures of each type are always cleared and reloaded from the
	 * payload.
	 */
	public void storeShipmentDataLocally(JSONObject jsonObj) {
		Date date = new Date();
		// Local time in yyyy-MM-dd'T'HH:mm:ss form, used as the stored date of all three rows.
		SimpleDateFormat dF = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		String dateFormatted = dF.format(date);

		ContentValues values = new ContentValues();
		values.put("id", jsonObj.optString("id", ""));
		values.put("instruction", jsonObj.optString("instruction", ""));
		values.put("isClassic", jsonObj.optBoolean("isClassic", false) ? 1 : 0);
		values.put("isLoadingReq", jsonObj.optBoolean("isLoadingReq", false) ? 1 : 0);
		values.put("isStopLoadAvailable", jsonObj.optBoolean("isStopLoadAvailable", false) ? 1 : 0);
		values.put("isFinishUnloadingAvailable", jsonObj.optBoolean("isFinishUnloadingAvailable", false) ? 1 : 0);
		values.put("isPicReq", jsonObj.optBoolean("isPicReq", false) ? 1 : 0);
		values.put("pickupPicRequired", jsonObj.optBoolean("pickupPicRequired", false) ? 1 : 0);
		values.put("deliveryPicRequired", jsonObj.optBoolean("deliveryPicRequired", false) ? 1 : 0);
		values.put("isReceiptReq", jsonObj.optBoolean("isReceiptReq", false) ? 1 : 0);

		// Three-state value: 'Y' or 'N' from the boolean when the key is present, 'X' when it is
		// absent, so readers can tell 'not sent' apart from false.
		if (jsonObj.has("latePickupReasonReq")) {
            values.put("latePickupReasonReq",
                    jsonObj.optBoolean("latePickupReasonReq", false) ? "Y" : "N");
        } else {
            values.put("latePickupReasonReq", "X");
        }

		if (jsonObj.has("lateDeliveryReasonReq")) {
            values.put("lateDeliveryReasonReq",
                    jsonObj.optBoolean("lateDeliveryReasonReq", false) ? "Y" : "N");
        } else {
            values.put("lateDeliveryReasonReq", "X");
        }

		values.put("otp", jsonObj.optString("otp", ""));
		values.put("isPickupDisabled", jsonObj.optBoolean("isPickupDisabled", false) ? 1 : 0);
		values.put("isUnloadingReq", jsonObj.optBoolean("isUnloadingReq", false) ? 1 : 0);
		values.put("senderId", jsonObj.optString("senderId", ""));
		values.put("shipmentNumber", jsonObj.optString("shipmentNumber", ""));
		values.put("vpo", jsonObj.optString("vpo", ""));
		values.put("shipmentStatus", jsonObj.optString("shipmentStatus", ""));
		values.put("statusId", jsonObj.optString("statusId", ""));
		values.put("cartonCount", jsonObj.optString("cartonCount", ""));
		values.put("pickupUnitCount", jsonObj.optString("pickupUnitCount", ""));
		values.put("deliveredUnitCount", jsonObj.optString("deliveredUnitCount", ""));
		values.put("customerId", jsonObj.optString("customerId", ""));
		values.put("etdDate", jsonObj.optString("etdDate", ""));
		values.put("etaDate", jsonObj.optString("etaDate", ""));
		values.put("pickupDate", jsonObj.optString("pickupDate", ""));
		values.put("deliveryDate", jsonObj.optString("deliveryDate", ""));
		values.put("updateDt", jsonObj.optString("updateDt", ""));
		values.put("stored_date", dateFormatted);
		values.put("hasMilkrun", jsonObj.optBoolean("hasMilkrun", false) ? 1 : 0);
		values.put("isQtyValidated", jsonObj.optBoolean("isQtyValidated", false) ? 1 : 0);
		// A fresh server copy always starts visible and unviewed, so a replaced shipment loses its
		// local hidden and viewed marks.
		values.put("isHidden", "0");
		values.put("tag", jsonObj.optString("tag", ""));
		// maxPictures defaults to 3 when the key is missing or not numeric.
		values.put("maxPictures", jsonObj.optInt("maxPictures", 3));
		values.put("isLdrOpt", jsonObj.optBoolean("isLdrOpt", false) ? 1 : 0);
		values.put("isPrepop", jsonObj.optBoolean("isPrepop", false) ? 1 : 0);
		values.put("isRcvrOpt", jsonObj.optBoolean("isRcvrOpt", false) ? 1 : 0);
		values.put("isViewed", "0");
		values.put("seq", jsonObj.optString("seq", ""));
		values.put("pickupDocReq", jsonObj.optBoolean("pickupDocReq", false) ? 1 : 0);
		values.put("deliveryDocReq", jsonObj.optBoolean("deliveryDocReq", false) ? 1 : 0);
		values.put("enableDocComment", jsonObj.optBoolean("enableDocComment", false) ? 1 : 0);
		values.put("stopLoadingRequired", jsonObj.optBoolean("stopLoadingRequired", false) ? 1 : 0);
		values.put("gateOutRequired", jsonObj.optBoolean("gateOutRequired", false) ? 1 : 0);
		values.put("pickupPhotoHidden", jsonObj.optBoolean("pickupPhotoHidden", false) ? 1 : 0);
		values.put("chatMessageAvailable", jsonObj.optBoolean("chatMessageAvailable", false) ? 1 : 0);
		// optInt without a default yields 0 when the key is missing.
		values.put("chatHourExpired", jsonObj.optInt("chatHourExpired"));
		values.put("legNbr", jsonObj.optString("legNbr", ""));

		// A missing signature is stored as the text '0'.
		if (jsonObj.has("signature")) {
            values.put("signature", jsonObj.optString("signature"));
        } else {
            values.put("signature", "0");
        }
		values.put("skuCount", jsonObj.optInt("skuCount"));
		values.put("acknowledgeRequired", jsonObj.optBoolean("acknowledgeRequired", false) ? 1 : 0);
		values.put("acknowledged", jsonObj.optBoolean("acknowledged", false) ? 1 : 0);

		String id = jsonObj.optString("id", "");
		String shipmentNo = jsonObj.optString("shipmentNumber", "");
		String status = jsonObj.optString("shipmentStatus", "");
		String statusId = jsonObj.optString("statusId", "");
		String isLReq = jsonObj.optString("isLoadingReq", "");
		String isUreq = jsonObj.optString("isUnloadingReq", "");
		String isPrq = jsonObj.optString("isPicReq", "");
		String isPPrq = jsonObj.optString("pickupPicRequired", "");
		String isDPrq = jsonObj.optString("deliveryPicRequired", "");
		String isRreq = jsonObj.optString("isReceiptReq", "");
		String isLaReq = jsonObj.optString("latePickupReasonReq", "");
		String isLdReq = jsonObj.optString("lateDeliveryReasonReq", "");
		String otp = jsonObj.optString("otp", "");
		String instr = jsonObj.optString("instruction", "");
		String isClsc = jsonObj.optString("isClassic", "");
		String isPDbl = jsonObj.optString("isPickupDisabled", "");
		
		String senderId = jsonObj.optString("senderId", "");
		String cartons = jsonObj.optString("cartonCount", "");
		String cusId = jsonObj.optString("customerId", "");
		String etdDt = jsonObj.optString("etdDate", "");
		String etaDt = jsonObj.optString("etaDate", "");
		String pickupDt = jsonObj.optString("pickupDate", "");
		String deliDt = jsonObj.optString("deliveryDate", "");
		String updDt = jsonObj.optString("updateDt", "");
		String hasMilkrun = jsonObj.optString("hasMilkrun", "");
		String isQtyValidated = jsonObj.optString("isQtyValidated", "");
		
		String sign = jsonObj.optString("signature", "");


		// from and to must both be JSON objects; optJSONObject returns null otherwise and the
		// optString calls on it throw before anything is written.
		JSONObject previous = jsonObj.optJSONObject("from");

		ContentValues pAddValues = new ContentValues();
		pAddValues.put("pickup_id", jsonObj.optString("id", ""));
		pAddValues.put("pickup_building", previous.optString("building", ""));
		pAddValues.put("pickup_cityLocality", previous.optString("cityLocality", ""));
		pAddValues.put("pickup_country", previous.optString("country", ""));
		pAddValues.put("pickup_floorApartment", previous.optString("floorApartment", ""));
		pAddValues.put("pickup_houseNumber", previous.optString("houseNumber", ""));
		pAddValues.put("pickup_line1", previous.optString("line1", ""));
		pAddValues.put("pickup_name", previous.optString("name", ""));
		pAddValues.put("pickup_postalCode", previous.optString("postalCode", ""));
		pAddValues.put("pickup_province", previous.optString("province", ""));
		pAddValues.put("pickup_lat", previous.optString("lat", ""));
		pAddValues.put("pickup_lon", previous.optString("lon", ""));
		pAddValues.put("pickup_streetName", previous.optString("streetName", ""));

		pAddValues.put("pickup_stored_date", dateFormatted);

		JSONObject destination = jsonObj.optJSONObject("to");

		ContentValues dAddValues = new ContentValues();
		dAddValues.put("delivery_id", jsonObj.optString("id", ""));
		dAddValues.put("delivery_building", destination.optString("building", ""));
		dAddValues.put("delivery_cityLocality", destination.optString("cityLocality", ""));
		dAddValues.put("delivery_country", destination.optString("country", ""));
		dAddValues.put("delivery_floorApartment", destination.optString("floorApartment", ""));
		dAddValues.put("delivery_houseNumber", destination.optString("houseNumber", ""));
		dAddValues.put("delivery_line1", destination.optString("line1", ""));
		dAddValues.put("delivery_name", destination.optString("name", ""));
		dAddValues.put("delivery_postalCode", destination.optString("postalCode", ""));
		dAddValues.put("delivery_province", destination.optString("province", ""));
		dAddValues.put("delivery_lat", destination.optString("lat", ""));
		dAddValues.put("delivery_lon", destination.optString("lon", ""));
		dAddValues.put("delivery_streetName", destination.optString("streetName", ""));
		dAddValues.put("delivery_stored_date", dateFormatted);

		db.beginTransaction();
		// isShipmentStored and isShipmentOutdated use the same connection, so they see this
		// transaction's own writes.
		if (!isShipmentStored(jsonObj.optString("id", ""))) {
			db.insert("iscs_shipment", null, values);
			db.insert("iscs_pickup_address", null, pAddValues);
			db.insert("iscs_delivery_address", null, dAddValues);
		}
		else {
			// Any difference in updateDt counts, whether the incoming value is newer or older; an
			// identical value leaves the stored rows, including the hidden and viewed marks,
			// untouched.
			boolean isOutdated = isShipmentOutdated(jsonObj.optString("id", ""), jsonObj.optString("updateDt", ""));
			if (isOutdated) {
				updateShipment(jsonObj.optString("id", ""), values, pAddValues, dAddValues);
			}
		}

		JSONArray pickupPics = jsonObj.optJSONArray("pickupPics");
		if (pickupPics != null && pickupPics.length() > 0) {
			// Pictures of this type are replaced wholesale even when the shipment row itself was
			// not updated.
			deletePictureForShipment(jsonObj.optString("id", ""), "pickup");
			for (int i = 0; i < pickupPics.length(); i++) {
				try {
					JSONObject temp = pickupPics.getJSONObject(i);
					ContentValues picValues = new ContentValues();
					picValues.put("id", jsonObj.optString("id", ""));
					picValues.put("fileId", temp.optString("fileId", ""));
					picValues.put("fileName", temp.optString("fileName", ""));
					picValues.put("picture_type", "pickup");
					db.insert("iscs_shipment_picture", null, picValues);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else {
			// A missing or empty pickupPics array means the shipment keeps no pickup pictures
			// locally.
			deletePictureForShipment(jsonObj.optString("id", ""), "pickup");
		}

		JSONArray deliveryPics = jsonObj.optJSONArray("deliveryPics");
		if (deliveryPics != null && deliveryPics.length() > 0) {
			// Delivery pictures follow the same replace-all rule as the pickup ones above.
			deletePictureForShipment(jsonObj.optString("id", ""), "delivery");
			for (int i = 0; i < deliveryPics.length(); i++) {
				try {
					JSONObject temp = deliveryPics.getJSONObject(i);
					ContentValues picValues = new ContentValues();
					picValues.put("id", jsonObj.optString("id", ""));
					picValues.put("fileId", temp.optString("fileId", ""));
					picValues.put("fileName", temp.optString("fileName", ""));
					picValues.put("picture_type", "delivery");
					db.insert("iscs_shipment_picture", null, picValues);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else {
			deletePictureForShipment(jsonObj.optString("id", ""), "delivery");
		}

		db.setTransactionSuccessful();
		db.endTransaction();

	}

	/**
	 * Removes only pictures of the given type for the shipment.
	 */
	private void deletePictureForShipment(String id, String type) {
		String sql = "DELETE FROM iscs_shipment_picture WHERE id=? AND picture_type=?";
		db.execSQL(sql, new Object[] { String.valueOf(id), String.valueOf(type) });
	}

	/**
	 * Every picture of a shipment as {fileId, fileName, picture_type}; getShipmentList splits them
	 * by type.
	 */
	private JSONArray getPictureForShipment(String id) {
		JSONArray pictures = new JSONArray();
		String query = "SELECT fileId, fileName, picture_type FROM iscs_shipment_picture WHERE id = ?";
		Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(id) });
		if (cursor.moveToFirst()) {
			do {
				JSONObject picture = new JSONObject();
				try {
					picture.put("fileId", cursor.getString(cursor.getColumnIndex("fileId")));
					picture.put("fileName", cursor.getString(cursor.getColumnIndex("fileName")));
					picture.put("picture_type", cursor.getString(cursor.getColumnIndex("picture_type")));
					pictures.put(picture);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} while (cursor.moveToNext());
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return pictures;
	}

	/**
	 * Rewrites only status and status id for the shipment with this server id; other columns keep
	 * their values.
	 */
	public void updateOldShipmentData(String id, String status, String statusId) {
		ContentValues values = new ContentValues();
		values.put("shipmentStatus", status);
		values.put("statusId", statusId);
		String[] args = { id };
		db.update("iscs_shipment", values, "id=?", args);
	}

	/**
	 * Writes back a locally edited shipment by id. updateDt is set to now, so the next server copy
	 * with a different updateDt counts as outdated in storeShipmentDataLocally and replaces this
	 * row. Address rows, stored_date and the chat columns are not touched.
	 */
	public void updateShipment(ShipmentInfo info) {
		Date date = new Date();
		SimpleDateFormat dF = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		String dateFormatted = dF.format(date);

		ContentValues values = new ContentValues();
		values.put("instruction", info.getInstruction());
		values.put("isClassic", info.isClassic() ? 1 : 0);
		values.put("isLoadingReq", info.isLoadingRequested() ? 1 : 0);
		values.put("isStopLoadAvailable", info.isStopLoadAvailable() ? 1 : 0);
		values.put("isFinishUnloadingAvailable", info.isFinishUnloadingAvailable() ? 1 : 0);
		values.put("isPicReq", info.isPictureRequested() ? 1 : 0);
		values.put("pickupPicRequired", info.isPickupPicRequired() ? 1 : 0);
		values.put("deliveryPicRequired", info.isDeliveryPicRequired() ? 1 : 0);
		values.put("isReceiptReq", info.isReceiptReq() ? 1 : 0);
		values.put("latePickupReasonReq", info.getLatePickupReasonRequired());
		values.put("lateDeliveryReasonReq", info.getLateDeliveryReasonRequired());
		values.put("otp", info.getOtp());
		values.put("isPickupDisabled", info.isPickupDisabled() ? 1 : 0);
		values.put("isUnloadingReq", info.isUnloadingRequested() ? 1 : 0);
		values.put("senderId", info.getSenderId());
		values.put("shipmentNumber", info.getShipmentNumber());
		values.put("vpo", info.getVpo());
		values.put("shipmentStatus", info.getShipmentStatus());
		values.put("statusId", Integer.valueOf(info.getStatusId()));
		values.put("cartonCount", Integer.valueOf(info.getCartonCount()));
		values.put("pickupUnitCount", Integer.valueOf(info.getPickupUnitCount()));
		values.put("deliveredUnitCount", Integer.valueOf(info.getDeliveredUnitCount()));
		values.put("customerId", info.getCustomerId());
		values.put("etdDate", info.getEtdDate());
		// etaDate is filled from getEventDate.
		values.put("etaDate", info.getEventDate());
		values.put("pickupDate", info.getPickupDate());
		values.put("deliveryDate", info.getDeliveryDate());
		values.put("updateDt", dateFormatted);
		values.put("hasMilkrun", info.isHasMilkRun() ? 1 : 0);
		values.put("isQtyValidated", info.isQtyValidated() ? 1 : 0);
		// Local edits also clear the hidden and viewed marks, just as a server replacement does.
		values.put("isHidden", "0");
		values.put("tag", info.getTag());
		values.put("maxPictures", Integer.valueOf(info.getMaxPictures()));
		values.put("isLdrOpt", info.isLdrOpt() ? 1 : 0);
		values.put("isPrepop", info.isPrepop() ? 1 : 0);
		values.put("isRcvrOpt", info.isRcvrOpt() ? 1 : 0);
		values.put("isViewed", "0");
		values.put("seq", Integer.valueOf(info.getSequenceNum()));
		values.put("legNbr", Integer.valueOf(info.getLegNbr()));
		values.put("signature", info.getSignature());
		values.put("pickupDocReq", info.isPickupDocReq() ? 1 : 0);
		values.put("deliveryDocReq", info.isDeliveryDocReq() ? 1 : 0);
		values.put("enableDocComment", info.isEnableDocComment() ? 1 : 0);
		values.put("pickupDocIncluded", info.isPickupDocIncluded() ? 1 : 0);
		values.put("deliveryDocIncluded", info.isDeliveryDocIncluded() ? 1 : 0);
		values.put("stopLoadingRequired", info.isStopLoadingRequired() ? 1 : 0);
		values.put("gateOutRequired", info.isGateOutRequired() ? 1 : 0);
		// Put as a Boolean, which is bound as 1 or 0 like the ternaries around it.
		values.put("pickupPhotoHidden", Boolean.valueOf(info.isPickupPhotoHidden()));
		values.put("skuCount", Integer.valueOf(info.getSkuCount()));
		values.put("acknowledgeRequired", info.isAcknowledgeRequired() ? 1 : 0);
		values.put("acknowledged", info.isAcknowledged() ? 1 : 0);
		String[] args = { info.getId() };
		db.update("iscs_shipment", values, "id=?", args);
	}

	/**
	 * Each leg is written separately with no enclosing transaction, so an exception part-way
	 * leaves the earlier legs already updated.
	 */
	public void updateShipmentMilkrun(ShipmentInfoMilkRun milkRun) {
		for (ShipmentInfo info : milkRun.getMilkRunShipmentList()) {
			updateShipment(info);
		}
	}

	// Replaces the stored shipment row and both of its address rows with the given values
	private void updateShipment(String id, ContentValues values, ContentValues pValues, ContentValues dValues) {
		// Delete and insert gives the rows new local sequence numbers. The caller must hold a
		// transaction for the six statements to land together, as storeShipmentDataLocally does.
		Object[] args = { String.valueOf(id) };

		String sql = "DELETE FROM iscs_shipment WHERE id=?";
		db.execSQL(sql, args);

		sql = "DELETE FROM iscs_pickup_address WHERE pickup_id=?";
		db.execSQL(sql, args);

		sql = "DELETE FROM iscs_delivery_address WHERE delivery_id=?";
		db.execSQL(sql, args);

		db.insert("iscs_shipment", null, values);
		db.insert("iscs_pickup_address", null, pValues);
		db.insert("iscs_delivery_address", null, dValues);
	}

	public void updateShipmentStatus(String id, String status) {
		// Changes only shipmentStatus; statusId keeps its old value, unlike updateOldShipmentData.
		ContentValues values = new ContentValues();
		values.put("shipmentStatus", status);
		String[] args = { id };
		db.update("iscs_shipment", values, "id=?", args);
	}

	public void updateShipmentQuantity(String id, String qty) {
		// The quantity text is stored as given into the TEXT cartonCount column.
		ContentValues values = new ContentValues();
		values.put("cartonCount", qty);
		String[] args = { id };
		db.update("iscs_shipment", values, "id=?", args);
	}

    /*
     * Using to set latest total pickuped in DB
     */
    public void updateShipmentPickupUnitCount(String sId, String pickupUnitCount) {
        // Text written into an INTEGER column; SQLite's column affinity turns numeric text such as
        // '12' into the integer 12.
        ContentValues values = new ContentValues();

        values.put("pickupUnitCount", pickupUnitCount);

        // Which row to update, based on the ID
        String selection = "id=?";
        String[] selectionArgs = { sId };

        db.update(
                "iscs_shipment",
                values,
                selection,
                selectionArgs);
    }

    /*
     * Using to set latest total delivered in DB
     */
    public void updateShipmentDeliveredUnitCount(String sId, String deliveredUnitCount) {
        // Same conversion as the pickup count: numeric text becomes an integer in the INTEGER
        // column.
        ContentValues values = new ContentValues();

        values.put("deliveredUnitCount", deliveredUnitCount);

        // Which row to update, based on the ID
        String selection = "id=?";
        String[] selectionArgs = { sId };

        db.update(
                "iscs_shipment",
                values,
                selection,
                selectionArgs);
    }

    /*
     * Using to set Status of milkrun shipments in Shipment Table
     */
    public void updateMilkrunShipmentStatus(int[] selectedShipmentIds, String status) {
        // Ids arrive as ints and are turned into text to match the id column. Each update runs on
        // its own outside any transaction, and an id with no row changes nothing.
        for (int id :
                selectedShipmentIds) {
            String sId = String.valueOf(id);

            ContentValues values = new ContentValues();

            values.put("shipmentStatus", status);

            // Which row to update, based on the ID
            String selection = "id=?";
            String[] selectionArgs = { sId };

            db.update(
                    "iscs_shipment",
                    values,
                    selection,
                    selectionArgs);
        }
    }

    /*
     * Using to set Status ID of milkrun shipments in Shipment Table
     */
    public void updateMilkrunShipmentStatusId(int[] selectedShipmentIds, String statusId) {
        // Same per-id loop as updateMilkrunShipmentStatus, writing statusId instead.
        for (int id :
                selectedShipmentIds) {
            String sId = String.valueOf(id);

            ContentValues values = new ContentValues();

            values.put("statusId", statusId);

            // Which row to update, based on the ID
            String selection = "id=?";
            String[] selectionArgs = { sId };

            db.update(
                    "iscs_shipment",
                    values,
                    selection,
                    selectionArgs);
        }
    }

    /*
     * Using to set Status ID in Shipment Table
     */
    public void updateShipmentStatusId(String shipmentId, String statusId) {
        // Changes only statusId for the one shipment.
        ContentValues values = new ContentValues();

        values.put("statusId", statusId);

        // Which row to update, based on the ID
        String selection = "id=?";
        String[] selectionArgs = { shipmentId };

        db.update(
                "iscs_shipment",
                values,
                selection,
                selectionArgs);
    }

    /*
     * Using to hide shipment in DB
     */
    public void hideShipment(String sId) {
        // Hidden shipments drop out of getShipmentList unless checkIsHidden is true;
        // storeShipmentDataLocally and updateShipment set the flag back to 0.
        ContentValues values = new ContentValues();

        values.put("isHidden", "1");

        // Which row to update, based on the ID
        String selection = "id=?";
        String[] selectionArgs = { sId };

        db.update(
                "iscs_shipment",
                values,
                selection,
                selectionArgs);
    }

    /*
     * Using to mark shipment as viewed in DB
     */
    public void setShipmentViewed(String sId) {
        // The mark is cleared again whenever the row is replaced by a server copy or rewritten by
        // updateShipment.
        ContentValues values = new ContentValues();

        values.put("isViewed", "1");

        // Which row to update, based on the ID
        String selection = "id=?";
        String[] selectionArgs = { sId };

        db.update(
                "iscs_shipment",
                values,
                selection,
                selectionArgs);
    }

    /*
     *To clean old shipment data in local storage
     * Using get shipment older than 7 days and delete those data pickup_address, delivery_address
     */
    public void removeOldShipmentData() {
        // updateDt text like 'yyyy-MM-ddTHH:mm:ss' is compared with the 'yyyy-MM-dd' cutoff, so a
        // row updated on the cutoff day itself sorts above it and is kept; only earlier days are
        // removed. A blank updateDt sorts below any date and is removed.
        Cursor cable = db.rawQuery("SELECT id FROM iscs_shipment WHERE updateDt <= date('now','-7 day')", null);
        List<String> shipmenIdList = new ArrayList<String>();

        if (cable.moveToFirst()) {
            do {
                shipmenIdList.add(cable.getString(0));
            } while (cable.moveToNext());
        }

        String deleteQuery;
        if(shipmenIdList.size() > 0){
            // Picture rows of these shipments are left in place here, unlike in removeShipment.
            for(int i =0; i <shipmenIdList.size(); i++){
                //Delete shipment
                deleteQuery = "DELETE FROM iscs_shipment WHERE id=?";
                db.execSQL(deleteQuery, new Object[]{ shipmenIdList.get(i) });

                //Delete pickup_address
                deleteQuery = "DELETE FROM iscs_pickup_address WHERE pickup_id=?";
                db.execSQL(deleteQuery, new Object[]{ shipmenIdList.get(i) });

                //Delete delivery_address
                deleteQuery = "DELETE FROM iscs_delivery_address WHERE delivery_id=?";
                db.execSQL(deleteQuery, new Object[]{ shipmenIdList.get(i) });
            }
        }

        if (cable != null && !cable.isClosed()) {
            cable.close();
        }
    }

    /*
     * Delete shipment and relevant records
     */
    public void removeShipment(String sId) {
        // Removes the shipment, both addresses and its pictures; queue, POD queue and undo rows
        // for the same id remain.
        System.out.println("IKT-deleting shipment with ID: " + sId);

        String deleteQuery;
        //Delete shipment
        deleteQuery = "DELETE FROM iscs_shipment WHERE id=?";
        db.execSQL(deleteQuery, new Object[]{ sId });

        //Delete pickup address
        deleteQuery = "DELETE FROM iscs_pickup_address WHERE pickup_id=?";
        db.execSQL(deleteQuery, new Object[]{ sId });

        //Delete delivery address
        deleteQuery = "DELETE FROM iscs_delivery_address WHERE delivery_id=?";
        db.execSQL(deleteQuery, new Object[]{ sId });

        //Delete shipment photos
        deleteQuery = "DELETE FROM iscs_shipment_picture WHERE id=?";
        db.execSQL(deleteQuery, new Object[]{ sId });
    }

    /*
     * Delete expense record
     */
    public void removeExpense(OPExpenseInfo ei) {
        // Deletes every row carrying this expense id.
        String deleteQuery;
        //Delete expense
        deleteQuery = "DELETE FROM iscs_expense WHERE id=?";
        db.execSQL(deleteQuery, new Object[]{ String.valueOf(ei.getId()) });
    }

    /*
     * Delete expense record by its ID and first photo
     */
    public void removeExpenseByIdAndPhoto(OPExpenseInfo ei) {
        // The bean needs at least one photo; the stored photo column holds only the first photo's
        // file name, so that is what is matched.
        String deleteQuery;
        //Delete expense
        deleteQuery = "DELETE FROM iscs_expense WHERE id=? AND photo=?";
        db.execSQL(deleteQuery, new Object[]{ String.valueOf(ei.getId()),
                String.valueOf(ei.getPhotos().get(0).getFileName()) });
    }

    /*
     * Check shipment in DB by ID
     */
    public boolean isShipmentStored(String sId) {
        // True when at least one shipment row has this server id.
        String selectQuery = "SELECT  * FROM iscs_shipment WHERE id=?";

        Cursor cable = db.rawQuery(selectQuery, new String[]{ String.valueOf(sId) });
        cable.moveToFirst();
        int cnt = cable.getCount();
        if (cable != null && !cable.isClosed()) {
            cable.close();
        }
        if (cnt > 0) {
            return true;
        }
        return false;
    }

    /*
     * Check shipment in DB by status
     */
    public boolean isShipmentWithStatusAvailable(String pStatus) {
        // True when any shipment, hidden or not, has exactly this status text.
        String selectQuery = "SELECT  * FROM iscs_shipment WHERE shipmentStatus=?";

        Cursor cable = db.rawQuery(selectQuery, new String[]{ String.valueOf(pStatus) });
        cable.moveToFirst();
        int cnt = cable.getCount();
        if (cable != null && !cable.isClosed()) {
            cable.close();
        }
        if (cnt > 0) {
            return true;
        }
        return false;
    }

    /*
     * development method to check content in DB
     */
    public boolean selectAllShipments() {
        // Prints the first two columns, sequence_number and id, of every shipment to standard
        // output; the return value is always false.
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT  * FROM iscs_shipment";
        Cursor cable = db.rawQuery(query, null);
        cable.moveToFirst();
        if (cable.moveToFirst()) {
            do {
                System.out.println("IKT-all-shipment: " + cable.getString(0) + ", " + cable.getString(1));
            } while (cable.moveToNext());
        }
        if (cable != null && !cable.isClosed()) {
            cable.close();
        }
        return false;
    }

    /**
     * Check Shipment is outdated
     * - sId
     * - upDate
     * Using to check outdated shipment in DB by shipment ID and it's last update
     */
    public boolean isShipmentOutdated(String sId, String upDate) {
        // Plain string comparison of updateDt: any difference means outdated, and an unknown id
        // returns false.
        String selectQuery = "SELECT  updateDt FROM iscs_shipment WHERE id=?";

        Cursor cable = db.rawQuery(selectQuery, new String[]{ String.valueOf(sId) });
        cable.moveToFirst();
        int cnt = cable.getCount();
        boolean isOutdated = false;
        if (cnt > 0) {
            if (!cable.getString(0).equals(upDate)) {
                isOutdated = true;
            }
        }
        if (cable != null && !cable.isClosed()) {
            cable.close();
        }

        return isOutdated;
    }

    /**
     * create pickup queue
     *
     * @param shipId      shipId
     * @param shipNumber  shipNumber
     * @param updateTime  updateTime
     * @param updateCount updateCount
     * @param reasonCode  reasonCode
     * @param recipientName  recipientName
     * @param latitude    latitude
     * @param longitude   longitude
     */
    public void createPickupQueue(String shipId, String shipNumber, String updateTime, String updateCount, String reasonCode,
                                  String recipientName, String latitude, String longitude){
        // Every queue creator builds the same row shape: a tag naming the job, status
        // 'unprocessed', created_date in local yyyy-MM-dd'T'HH:mm:ss time and '' for columns the
        // job does not use. This one is tagged 'pickupShipment' and carries count, reason,
        // recipient and position.
        ContentValues values = new ContentValues();
        values.put("tag", "pickupShipment");
        values.put("status", "unprocessed");
        //get current dateTimeString
        Date currentDate = new Date();
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        String dateTimeS = dateFormatter.format(currentDate);

        values.put("created_date", dateTimeS);
        values.put("processed_date", "");
        values.put("shipment_id", shipId);
        values.put("shipment_number", shipNumber);
        values.put("updatetime", updateTime);
        values.put("update_count", updateCount);
        values.put("reason_code", reasonCode);
        values.put("recipient_name", recipientName);
        values.put("latitude", latitude);
        values.put("longitude", longitude);
        values.put("order_status", "");
        values.put("file_path", "");
        values.put("file_id", "");
        values.put("general_1", "");
        values.put("general_2", "");
        values.put("general_3", "");
        values.put("general_4", "");
        values.put("general_5", "");
        db.insert("iscs_queue", null, values);
    }

    /**
     * create sku pickup queue
     *
     * @param shipId      shipId
     * @param shipNumber  shipNumber
     * @param updateTime  updateTime
     * @param updateCount updateCount
     * @param reasonCode  reasonCode
     * @param recipientName  recipientName
     * @param latitude    latitude
     * @param longitude   longitude
     * @param general_1   general_1
     * @param general_2   general_2
     */
    public void createSkuPickupQueue(String shipId, String shipNumber, String updateTime, String updateCount, String reasonCode,
                                     String recipientName, String latitude, String longitude, String general_1, String general_2){
        // Same as createPickupQueue but tagged 'epod_2_submit_pickup', with the caller's general_1
        // and general_2 values kept.
        ContentValues values = new ContentValues();
        values.put("tag", "epod_2_submit_pickup");
        values.put("status", "unprocessed");
        //get current dateTimeString
        Date currentDate = new Date();
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        String dateTimeS = dateFormatter.format(currentDate);

        values.put("created_date", dateTimeS);
        values.put("processed_date", "");
        values.put("shipment_id", shipId);
        values.put("shipment_number", shipNumber);
        values.put("updatetime", updateTime);
        values.put("update_count", updateCount);
        values.put("reason_code", reasonCode);
        values.put("recipient_name", recipientName);
        values.put("latitude", latitude);
        values.put("longitude", longitude);
        values.put("order_status", "");
        values.put("file_path", "");
        values.put("file_id", "");
        values.put("general_1", general_1);
        values.put("general_2", general_2);
        values.put("general_3", "");
        values.put("general_4", "");
        values.put("general_5", "");
        db.insert("iscs_queue", null, values);
    }

    /**
     * create Milkrun Shipment Pickup Queue
     * @param shipId
     * @param shipNumber
     * @param updateTime
     * @param updateCount
     * @param reasonCode
     * @param recipientName
     * @param latitude
     * @param longitude
     */
    public void createMilkrunPickupQueue(String shipId, String shipNumber, String updateTime, String updateCount, String reasonCode,
                                         String recipientName, String latitude, String longitude){
        // Same row as createPickupQueue, tagged 'pickup_milkrun_shipment_queue'.
        ContentValues values = new ContentValues();
        values.put("tag", "pickup_milkrun_shipment_queue");
        values.put("status", "unprocessed");
        //get current dateTimeString
        Date currentDate = new Date();
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        String dateTimeS = dateFormatter.format(currentDate);

        values.put("created_date", dateTimeS);
        values.put("processed_date", "");
        values.put("shipment_id", shipId);
        values.put("shipment_number", shipNumber);
        values.put("updatetime", updateTime);
        values.put("update_count", updateCount);
        values.put("reason_code", reasonCode);
        values.put("recipient_name", recipientName);
        values.put("latitude", latitude);
        values.put("longitude", longitude);
        values.put("order_status", "");
        values.put("file_path", "");
        values.put("file_id", "");
        values.put("general_1", "");
        values.put("general_2", "");
        values.put("general_3", "");
        values.put("general_4", "");
        values.put("general_5", "");
        db.insert("iscs_queue", null, values);
    }

    /**
     * create delivery queue
     *
     * @param shipId      shipId
     * @param shipNumber  shipNumber
     * @param updateTime  updateTime
     * @param updateCount updateCount
     * @param reasonCode  reasonCode
     * @param recipientName  recipientName
     * @param latitude    latitude
     * @param longitude   longitude
     */
    public void createDeliveryQueue(String shipId, String shipNumber, String updateTime, String updateCount, String reasonCode,
                                    String recipientName, String latitude, String longitude){
        // Tagged 'updateShipment'; isDeliveryQueueAvailable looks for exactly this tag.
        ContentValues values = new ContentValues();
        values.put("tag", "updateShipment");
        values.put("status", "unprocessed");
        //get current dateTimeString
        Date currentDate = new Date();
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        String dateTimeS = dateFormatter.format(currentDate);

        values.put("created_date", dateTimeS);
        values.put("processed_date", "");
        values.put("shipment_id", shipId);
        values.put("shipment_number", shipNumber);
        values.put("updatetime", updateTime);
        values.put("update_count", updateCount);
        values.put("reason_code", reasonCode);
        values.put("recipient_name", recipientName);
        values.put("latitude", latitude);
        values.put("longitude", longitude);
        values.put("order_status", "");
        values.put("file_path", "");
        values.put("file_id", "");
        values.put("general_1", "");
        values.put("general_2", "");
        values.put("general_3", "");
        values.put("general_4", "");
        values.put("general_5", "");
        db.insert("iscs_queue", null, values);
    }

    /**
     * create sku delivery queue
     *
     * @param shipId      shipId
     * @param shipNumber  shipNumber
     * @param updateTime  updateTime
     * @param updateCount updateCount
     * @param reasonCode  reasonCode
     * @param recipientName  recipientName
     * @param latitude    latitude
     * @param longitude   longitude
     * @param general_1   general_1
     * @param general_2   general_2
     */
    public void createSkuDeliveryQueue(String shipId, String shipNumber, String updateTime, String updateCount, String reasonCode,
                                       String recipientName, String latitude, String longitude, String general_1, String general_2){
        // Delivery counterpart of createSkuPickupQueue, tagged 'epod_2_submit_delivery', with
        // general_1 and general_2 from the caller.
        ContentValues values = new ContentValues();
        values.put("tag", "epod_2_submit_delivery");
        values.put("status", "unprocessed");
        //get current dateTimeString
        Date currentDate = new Date();
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        String dateTimeS = dateFormatter.format(currentDate);

        values.put("created_date", dateTimeS);
        values.put("processed_date", "");
        values.put("shipment_id", shipId);
        values.put("shipment_number", shipNumber);
        values.put("updatetime", updateTime);
        values.put("update_count", updateCount);
        values.put("reason_code", reasonCode);
        values.put("recipient_name", recipientName);
        values.put("latitude", latitude);
        values.put("longitude", longitude);
        values.put("order_status", "");
        values.put("file_path", "");
        values.put("file_id", "");
        values.put("general_1", general_1);
        values.put("general_2", general_2);
        values.put("general_3", "");
        values.put("general_4", "");
        values.put("general_5", "");
        db.insert("iscs_queue", null, values);
    }

    /**
     * create Undeliverable Queue
     * @param shipId
     * @param shipNumber
     * @param updateTime
     * @param updateCount
     * @param reasonCode
     * @param recipientName
     * @param latitude
     * @param longitude
     */
    public void createUndeliverableQueue(String shipId, String shipNumber, String updateTime, String updateCount, String reasonCode,
                                         String recipientName, String latitude, String longitude){
        // Same row as createDeliveryQueue, tagged 'submit_undeliverable_queue', so
        // isDeliveryQueueAvailable does not count it.
        ContentValues values = new ContentValues();
        values.put("tag", "submit_undeliverable_queue");
        values.put("status", "unprocessed");
        //get current dateTimeString
        Date currentDate = new Date();
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        String dateTimeS = dateFormatter.format(currentDate);

        values.put("created_date", dateTimeS);
        values.put("processed_date", "");
        values.put("shipment_id", shipId);
        values.put("shipment_number", shipNumber);
        values.put("updatetime", updateTime);
        values.put("update_count", updateCount);
        values.put("reason_code", reasonCode);
        values.put("recipient_name", recipientName);
        values.put("latitude", latitude);
        values.put("longitude", longitude);
        values.put("order_status", "");
        values.put("file_path", "");
        values.put("file_id", "");
        values.put("general_1", "");
        values.put("general_2", "");
        values.put("general_3", "");
        values.put("general_4", "");
        values.put("general_5", "");
        db.insert("iscs_queue", null, values);
    }

    /**
     * create Milkrun Shipment Delivered Queue
     * @param shipId
     * @param shipNumber
     * @param updateTime
     * @param updateCount
     * @param reasonCode
     * @param recipientName
     * @param latitude
     * @param longitude
     */
    public void createMilkrunDeliveryQueue(String shipId, String shipNumber, String updateTime, String updateCount, String reasonCode,
                                           String recipientName, String latitude, String longitude){
        // Same row as createDeliveryQueue, tagged 'deliver_milkrun_shipment_queue'.
        ContentValues values = new ContentValues();
        values.put("tag", "deliver_milkrun_shipment_queue");
        values.put("status", "unprocessed");
        //get current dateTimeString
        Date currentDate = new Date();
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        String dateTimeS = dateFormatter.format(currentDate);

        values.put("created_date", dateTimeS);
        values.put("processed_date", "");
        values.put("shipment_id", shipId);
        values.put("shipment_number", shipNumber);
        values.put("updatetime", updateTime);
        values.put("update_count", updateCount);
        values.put("reason_code", reasonCode);
        values.put("recipient_name", recipientName);
        values.put("latitude", latitude);
        values.put("longitude", longitude);
        values.put("order_status", "");
        values.put("file_path", "");
        values.put("file_id", "");
        values.put("general_1", "");
        values.put("general_2", "");
        values.put("general_3", "");
        values.put("general_4", "");
        values.put("general_5", "");
        db.insert("iscs_queue", null, values);
    }

    /**
     * create pickup & delivery load unload event queue
     *
     * @param tag
     * @param shipId      shipId
     * @param shipNumber  shipNumber
     * @param updateTime  updateTime
     * @param latitude    latitude
     * @param longitude   longitude
     */
    public void createLoadUnloadEventQueue(String tag, String shipId, String shipNumber, String updateTime,
                                           String latitude, String longitude){
        // The tag comes from the caller; count, reason and recipient are left blank.
        ContentValues values = new ContentValues();
        values.put("tag", tag);
        values.put("status", "unprocessed");
        //get current dateTimeString
        Date currentDate = new Date();
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        String dateTimeS = dateFormatter.format(currentDate);

        values.put("created_date", dateTimeS);
        values.put("processed_date", "");
        values.put("shipment_id", shipId);
        values.put("shipment_number", shipNumber);
        values.put("updatetime", updateTime);
        values.put("update_count", "");
        values.put("reason_code", "");
        values.put("recipient_name", "");
        values.put("latitude", latitude);
        values.put("longitude", longitude);
        values.put("order_status", "");
        values.put("file_path", "");
        values.put("file_id", "");
        values.put("general_1", "");
        values.put("general_2", "");
        values.put("general_3", "");
        values.put("general_4", "");
        values.put("general_5", "");
        db.insert("iscs_queue", null, values);
    }

    /**
     * create Milkrun Pickup & Delivery Load Unload Event Queue for Event
     * @param tag
     * @param shipId
     * @param shipNumber
     * @param updateTime
     * @param latitude
     * @param longitude
     */

    public void createMilkrunLoadUnloadEventQueue(String tag, String shipId, String shipNumber, String updateTime,
                                                  String latitude, String longitude){
        // Builds exactly the same row as createLoadUnloadEventQueue.
        ContentValues values = new ContentValues();
        values.put("tag", tag);
        values.put("status", "unprocessed");
        //get current dateTimeString
        Date currentDate = new Date();
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        String dateTimeS = dateFormatter.format(currentDate);

        values.put("created_date", dateTimeS);
        values.put("processed_date", "");
        values.put("shipment_id", shipId);
        values.put("shipment_number", shipNumber);
        values.put("updatetime", updateTime);
        values.put("update_count", "");
        values.put("reason_code", "");
        values.put("recipient_name", "");
        values.put("latitude", latitude);
        values.put("longitude", longitude);
        values.put("order_status", "");
        values.put("file_path", "");
        values.put("file_id", "");
        values.put("general_1", "");
        values.put("general_2", "");
        values.put("general_3", "");
        values.put("general_4", "");
        values.put("general_5", "");
        db.insert("iscs_queue", null, values);
    }

    /**
     * Upload picture to shipment by shipment Id
     *
     * @param shipId     shipId
     * @param shipNumber shipNumber
     * @param filePath   filePath
     * @param type       Type use to differnt Tag in the queue (delivery or Pickup)
     */
    public void createUploadPictureQueue(String shipId, String shipNumber, String filePath, String type) {
        // type picks the tag: 'ETD' gives upload_pickup_file_request_queue, 'ETA' gives
        // upload_delivery_file_request_queue, and anything else, null included, gives
        // uploadFileRequest. The raw type is also kept in order_status.
        ContentValues values = new ContentValues();

        //get current dateTimeString
        Date currentDate = new Date();
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        String dateTimeS = dateFormatter.format(currentDate);
        if("ETD".equals(type)){
            values.put("tag", "upload_pickup_file_request_queue");
        }else if("ETA".equals(type)){
            values.put("tag", "upload_delivery_file_request_queue");
        }else{
            values.put("tag", "uploadFileRequest");
        }
        values.put("status", "unprocessed");

        values.put("created_date", dateTimeS);
        values.put("processed_date", "");
        values.put("shipment_id", shipId);
        values.put("shipment_number", shipNumber);
        values.put("updatetime", "");
        values.put("update_count", "");
        values.put("reason_code", "");
        values.put("recipient_name", "");
        values.put("latitude", "");
        values.put("longitude", "");
        values.put("order_status", type);
        values.put("file_path", filePath);
        values.put("file_id", "");
        values.put("general_1", "");
        values.put("general_2", "");
        values.put("general_3", "");
        values.put("general_4", "");
        values.put("general_5", "");
        db.insert("iscs_queue", null, values);
    }

    /**
     * Upload picture to shipment by shipment Id for sku
     *
     * @param type      Type use to differnt Tag in the queue (delivery or Pickup)
     */
    public void createUploadPictureSkuQueue(String shipId, String shipNumber, String skuNumber, String filePath, String type) {
        // 'PickupSku' and 'DeliverySku' pick the staged tags, any other value falls back to
        // 'sku_photo_upload'; the SKU number goes in general_1 and the type in order_status.
        ContentValues values = new ContentValues();

        //get current dateTimeString
        Date currentDate = new Date();
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        String dateTimeS = dateFormatter.format(currentDate);
        if("PickupSku".equals(type)){
            values.put("tag", "upload_pickup_file_sku_request_queue");
        }else if("DeliverySku".equals(type)){
            values.put("tag", "upload_delivery_file_sku_request_queue");
        }else{
            values.put("tag", "sku_photo_upload");
        }
        values.put("status", "unprocessed");

        values.put("created_date", dateTimeS);
        values.put("processed_date", "");
        values.put("shipment_id", shipId);
        values.put("shipment_number", shipNumber);
        values.put("updatetime", "");
        values.put("update_count", "");
        values.put("reason_code", "");
        values.put("recipient_name", "");
        values.put("latitude", "");
        values.put("longitude", "");
        values.put("order_status", type);
        values.put("file_path", filePath);
        values.put("file_id", "");
        values.put("general_1", skuNumber);
        values.put("general_2", "");
        values.put("general_3", "");
        values.put("general_4", "");
        values.put("general_5", "");
        db.insert("iscs_queue", null, values);
    }

    /**
     * Upload picture to Milkrun Shipment
     *
     * @param shipId    shipId
     * @param filePath  filePath
     * @param type      Type use to differnt Tag in the queue (delivery or Pickup)
     */
    public void createMilkrunUploadPictureQueue(String shipId, String filePath, String type) {
        // Same ETD and ETA tag choice as createUploadPictureQueue, with milkrun tags; no shipment
        // number is stored.
        ContentValues values = new ContentValues();

        //get current dateTimeString
        Date currentDate = new Date();
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        String dateTimeS = dateFormatter.format(currentDate);
        if("ETD".equals(type)){
            values.put("tag", "picture_upload_pickup_milkrun_shipment_queue");
        }else if("ETA".equals(type)){
            values.put("tag", "picture_upload_delivery_milkrun_shipment_queue");
        }else{
            values.put("tag", "picture_upload_milkrun_shipment_queue");
        }
        values.put("status", "unprocessed");

        values.put("created_date", dateTimeS);
        values.put("processed_date", "");
        values.put("shipment_id", shipId);
        values.put("shipment_number", "");
        values.put("updatetime", "");
        values.put("update_count", "");
        values.put("reason_code", "");
        values.put("recipient_name", "");
        values.put("latitude", "");
        values.put("longitude", "");
        values.put("order_status", type);
        values.put("file_path", filePath);
        values.put("file_id", "");
        values.put("general_1", "");
        values.put("general_2", "");
        values.put("general_3", "");
        values.put("general_4", "");
        values.put("general_5", "");
        db.insert("iscs_queue", null, values);
    }

    /**
     * Delete picture from a shipment queue
     *
     * @param shipId     shipId
     * @param shipNumber shipNumber
     * @param picId      picId
     * @param type       type
     */
    public void createDeletePictureQueue(String shipId, String shipNumber, String picId, String type) {
        // The picture id goes in file_id, and order_status stays blank here, unlike the upload
        // jobs.
        ContentValues values = new ContentValues();

        //get current dateTimeString
        Date currentDate = new Date();
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        String dateTimeS = dateFormatter.format(currentDate);
        if("ETD".equals(type)){
            values.put("tag", "delete_pickup_file_request_queue");
        }else if("ETA".equals(type)){
            values.put("tag", "delete_delivery_file_request_queue");
        }else{
            values.put("tag", "deletePicRequest");
        }

        values.put("status", "unprocessed");

        values.put("created_date", dateTimeS);
        values.put("processed_date", "");
        values.put("shipment_id", shipId);
        values.put("shipment_number", shipNumber);
        values.put("updatetime", "");
        values.put("update_count", "");
        values.put("reason_code", "");
        values.put("recipient_name", "");
        values.put("latitude", "");
        values.put("longitude", "");
        values.put("order_status", "");
        values.put("file_path", "");
        values.put("file_id", picId);
        values.put("general_1", "");
        values.put("general_2", "");
        values.put("general_3", "");
        values.put("general_4", "");
        values.put("general_5", "");
        db.insert("iscs_queue", null, values);
    }

    /**
     * Submit delete file queue
     * 
     * @param shipmentId
     * @param fileId
     * @param fileType: ETA-delivery; ETD-pickup
     */
    public void createMilkrunDeletePictureQueue(String shipmentId, String fileId, String fileType) {
    	// Same ETD and ETA tag choice with milkrun tags; only the shipment id and file id are
    	// filled in.
    	ContentValues values = new ContentValues();
        Date date = new Date();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        String currentDate = df.format(date);
        
    	if ("ETD".equals(fileType)) {
    		values.put("tag", "milkrun_delete_pickup_file_queue");
    	} else if ("ETA".equals(fileType)) {
    		values.put("tag", "milkrun_delete_delivery_file_queue");
    	} else {
    		values.put("tag", "milkrun_delete_file_queue");
    	}
    	values.put("status", "unprocessed");
    	values.put("created_date", currentDate);
    	values.put("processed_date", "");		
    	values.put("shipment_id", shipmentId);
    	values.put("shipment_number", "");
    	values.put("updatetime", "");
    	values.put("update_count", "");
    	values.put("reason_code", "");
    	values.put("recipient_name", "");
    	values.put("latitude", "");
    	values.put("longitude", "");
    	values.put("order_status", "");
    	values.put("file_path", "");
    	values.put("file_id", fileId);
    	values.put("general_1", "");
    	values.put("general_2", "");
    	values.put("general_3", "");
    	values.put("general_4", "");
    	values.put("general_5", "");
    	db.insert("iscs_queue", null, values);
    }

    /**
     * Submit the Lat/Lng data queue
     * 
     * @param latitude
     * @param longitude
     * @param ping
     * @param wakeup
     * @param milkrunOrderStatus
     */
    public void createPingQueue(String latitude, String longitude, String ping, String wakeup, String milkrunOrderStatus) {
    	// Shipment columns stay blank. general_1 holds the milkrun order status, general_2 the
    	// ping value and general_3 the wakeup value; getQueueForWakeupResponse singles out this
    	// tag.
    	ContentValues values = new ContentValues();
        Date date = new Date();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        String currentDate = df.format(date);
        
    	values.put("tag", "submitLaTLngQueue");
    	values.put("status", "unprocessed");
    	values.put("created_date", currentDate);
    	values.put("processed_date", "");		
    	values.put("shipment_id", "");
    	values.put("shipment_number", "");
    	values.put("updatetime", "");
    	values.put("update_count", "");
    	values.put("reason_code", "");
    	values.put("recipient_name", "");
    	values.put("latitude", latitude);
    	values.put("longitude", longitude);
    	values.put("order_status", "");
    	values.put("file_path", "");
    	values.put("file_id", "");
    	values.put("general_1", milkrunOrderStatus);
    	values.put("general_2", ping);
    	values.put("general_3", wakeup);
    	values.put("general_4", "");
    	values.put("general_5", "");
    	db.insert("iscs_queue", null, values);
    }

    /**
     * Crate tag assignment queue
     * 
     * @param latitude
     * @param longitude
     * @param shhipmentId
     * @param wakeup
     * @param ping
     * @param profile
     * @param profileDetail
     */
    public void createTagAssignmentQueue(String latitude, String longitude, String shhipmentId, String wakeup, String ping, String profile, String profileDetail) {
    	// The order differs from createPingQueue: here ping goes in general_1 and wakeup in
    	// general_2, with profile and its detail in general_3 and general_4.
    	ContentValues values = new ContentValues();
        Date date = new Date();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        String currentDate = df.format(date);
        
    	values.put("tag", "sensor_tag_assignment");
    	values.put("status", "unprocessed");
    	values.put("created_date", currentDate);
    	values.put("processed_date", "");		
    	values.put("shipment_id", shhipmentId);
    	values.put("shipment_number", "");
    	values.put("updatetime", "");
    	values.put("update_count", "");
    	values.put("reason_code", "");
    	values.put("recipient_name", "");
    	values.put("latitude", latitude);
    	values.put("longitude", longitude);
    	values.put("order_status", "");
    	values.put("file_path", "");
    	values.put("file_id", "");
    	values.put("general_1", ping);
    	values.put("general_2", wakeup);
    	values.put("general_3", profile);
    	values.put("general_4", profileDetail);
    	values.put("general_5", "");
    	db.insert("iscs_queue", null, values);
    }

    /**
     * Crate sendor data upload queue
     * 
     * @param sensorData
     */
    public void createSensorDataUploadQueue(OPSensorInfo sensorData) {
    	// Queues one sensor reading for the shipment: event date in general_1, the joined readings
    	// in general_2, tag address in general_3.
    	ContentValues values = new ContentValues();        

        // join the sensor readings as key:value, emptying the map on the way
        HashMap<String, String> hm = sensorData.getSensorData();      
        String temperatureStr = "";
        for (Iterator<Map.Entry<String, String>> it = hm.entrySet().iterator(); it.hasNext(); ) {
        	Map.Entry<String, String> tmp = it.next();
        	
        	temperatureStr += tmp.getKey();
        	temperatureStr += ":";
        	temperatureStr += tmp.getValue();
        	// The size is read before each removal, so with three entries the sizes seen are 3, 2
        	// and 1, giving 'a:1|b:2|c:3' with no trailing separator. One entry gives 'a:1', an
        	// empty map gives '', and entry order follows HashMap iteration, which is unspecified.
        	if (1 != hm.size()) {
        		temperatureStr += "|";
        	}
        	
        	it.remove();
        }
        System.out.println("IKT-sensor-data: " + temperatureStr);
        
        Date date = new Date();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        String currentDate = df.format(date);
        
    	values.put("tag", "shipment_sensor_update");
    	values.put("status", "unprocessed");
    	values.put("created_date", currentDate);
    	values.put("processed_date", "");		
    	values.put("shipment_id", sensorData.getShipmentId());
    	values.put("shipment_number", "");
    	values.put("updatetime", "");
    	values.put("update_count", "");
    	values.put("reason_code", "");
    	values.put("recipient_name", "");
    	values.put("latitude", sensorData.getLatitude());
    	values.put("longitude", sensorData.getLongitude());
    	values.put("order_status", "");
    	values.put("file_path", "");
    	values.put("file_id", "");
    	values.put("general_1", sensorData.getEventDate());
    	values.put("general_2", temperatureStr);
    	values.put("general_3", sensorData.getTagAddress());
    	values.put("general_4", "");
    	values.put("general_5", "");
    	db.insert("iscs_queue", null, values);
    }

    /**
     * Get whole queue list by status
     * 
     * @param status
     * @return
     */
    public List<HashMap<String, String>> getQueueList(String status) {
    	// Columns are read by index, relying on the CREATE order of iscs_queue; each row becomes a
    	// map keyed by column name.
    	String selectQuery = "SELECT * " +
    			" FROM iscs_queue" + 
    			" WHERE status = ?";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(status)});
        
        List<HashMap<String, String>> queueList = new ArrayList<HashMap<String, String>>();
        // Move to the first row
        if (cursor.moveToFirst()) {
            do {
                // This local map shadows the queues field; the field is not touched here.
                HashMap<String, String> queues = new HashMap<String, String>();

                queues.put("queue_id", cursor.getString(0));
                queues.put("tag", cursor.getString(1));
                queues.put("status", cursor.getString(2));
                queues.put("created_date", cursor.getString(3));
                queues.put("processed_date", cursor.getString(4));		
                queues.put("shipment_id", cursor.getString(5));
                queues.put("shipment_number", cursor.getString(6));
                queues.put("updatetime", cursor.getString(7));
                queues.put("update_count", cursor.getString(8));
                queues.put("reason_code", cursor.getString(9));
                queues.put("recipient_name", cursor.getString(10));
                queues.put("latitude", cursor.getString(11));
                queues.put("longitude", cursor.getString(12));
                queues.put("order_status", cursor.getString(13));
                queues.put("file_path", cursor.getString(14));
                queues.put("file_id", cursor.getString(15));
                queues.put("general_1", cursor.getString(16));
                queues.put("general_2", cursor.getString(17));
                queues.put("general_3", cursor.getString(18));
                queues.put("general_4", cursor.getString(19));
                queues.put("general_5", cursor.getString(20));
                queueList.add(queues);
            } while (cursor.moveToNext());
        }
        if (null != cursor && !cursor.isClosed()) {
        	cursor.close();
        }
        
        return queueList;
    }

    /**
     * Get whole queue list to view
     *
     * @return
     */
    public List<HashMap<String, String>> getQueueListForView() {
    	// Pending and in-flight rows only; 'on_hold' and every other status are excluded.
    	String selectQuery = "SELECT * " +
    			" FROM iscs_queue" + 
    			" WHERE status = 'unprocessed' OR status = 'processing'";
        Cursor cursor = db.rawQuery(selectQuery, null);
        
        List<HashMap<String, String>> queueList = new ArrayList<HashMap<String, String>>();
        // Move to the first row
        if (cursor.moveToFirst()) {
            do {
                HashMap<String, String> queues = new HashMap<String, String>();
                queues.put("queue_id", cursor.getString(0));
                queues.put("tag", cursor.getString(1));
                queues.put("status", cursor.getString(2));
                queues.put("created_date", cursor.getString(3));
                queues.put("processed_date", cursor.getString(4));		
                queues.put("shipment_id", cursor.getString(5));
                queues.put("shipment_number", cursor.getString(6));
                queues.put("updatetime", cursor.getString(7));
                queues.put("update_count", cursor.getString(8));
                queues.put("reason_code", cursor.getString(9));
                queues.put("recipient_name", cursor.getString(10));
                queues.put("latitude", cursor.getString(11));
                queues.put("longitude", cursor.getString(12));
                queues.put("order_status", cursor.getString(13));
                queues.put("file_path", cursor.getString(14));
                queues.put("file_id", cursor.getString(15));
                queues.put("general_1", cursor.getString(16));
                queues.put("general_2", cursor.getString(17));
                queues.put("general_3", cursor.getString(18));
                queues.put("general_4", cursor.getString(19));
                queues.put("general_5", cursor.getString(20));
                queueList.add(queues);
            } while (cursor.moveToNext());
        }
        if (null != cursor && !cursor.isClosed()) {
        	cursor.close();
        }
        
        return queueList;
    }

    /**
     * Get queue list for wakeup response
     * 
     * @param isPing
     * @return
     */
    public List<String> getQueueForWakeupResponse(boolean isPing) {
    	// isPing chooses GPS ping rows or every other tag; both cover 'unprocessed', 'processing'
    	// and 'on_hold'. Ping rows yield latitude (11), longitude (12) and created_date (3)
    	// through GpsPingInfo; others yield tag (1) and created_date (3) through QueueInfo.
    	String selectQuery = null;
    	if (isPing) {
        	selectQuery = "SELECT * " +
        			" FROM iscs_queue" +
        			" WHERE (status = 'unprocessed'" + 
        			" OR status = 'processing'" + 
        			" OR status = 'on_hold')" + 
        			" AND tag = 'submitLaTLngQueue'";
    	} else {
        	selectQuery = "SELECT * " +
        			" FROM iscs_queue" + 
        			" WHERE (status = 'unprocessed'" + 
        			" OR status = 'processing'" + 
        			" OR status = 'on_hold')" + 
        			" AND tag != 'submitLaTLngQueue'";
    	}
    	
    	Cursor dbCursor = db.rawQuery(selectQuery, null);
        List<String> podqueueList = new ArrayList<String>();
        if (dbCursor.moveToFirst()) {
            do {
            	if (isPing) {
            		GpsPingInfo pingInfo = new GpsPingInfo();
            		pingInfo.setLat(dbCursor.getString(11));
            		pingInfo.setLon(dbCursor.getString(12));
            		pingInfo.setTime(dbCursor.getString(3));
            		String gpsParameter = pingInfo.getGpsPingValueSeparated();
                	podqueueList.add(gpsParameter);
            	} else {
            		QueueInfo queueInfo = new QueueInfo();
                	queueInfo.setEvent(dbCursor.getString(1));
                	queueInfo.setTimeStamp(dbCursor.getString(3));
                	String getQueueParameter = queueInfo.getQueueInfoSeparated();		
                	podqueueList.add(getQueueParameter);
            	}
            } while (dbCursor.moveToNext());
        }
        if (null != dbCursor && !dbCursor.isClosed()) {
        	dbCursor.close();
        }
        
        return podqueueList;
    }

    /**
     * Get Pod queue list for wakeup  response
     * 
     * @return
     */
    public List<String> getPodQueueForWakeupResponse() {
    	// Each entry's event text is 'PODQ ' plus the stage, for example 'PODQ ETA', paired with
    	// the row's creation time.
    	String selectQuery = "SELECT * " +
    			" FROM iscs_pod_queue" + 
    			" WHERE pod_queue_status = 'unprocessed'" + 
    			" OR pod_queue_status = 'processing'" + 
    			" OR pod_queue_status = 'on_hold' ";

    	Cursor dbCursor = db.rawQuery(selectQuery, null);
        List<String> podqueueList = new ArrayList<String>();
        if (dbCursor.moveToFirst()) {
            do {
            	QueueInfo queueInfo = new QueueInfo();
            	queueInfo.setEvent("PODQ " + dbCursor.getString(dbCursor.getColumnIndex("pod_queue_shipment_status")));
            	queueInfo.setTimeStamp(dbCursor.getString(dbCursor.getColumnIndex("pod_queue_created_date")));
            	String getQueueParameter = queueInfo.getQueueInfoSeparated();
            	
            	podqueueList.add(getQueueParameter);
            } while (dbCursor.moveToNext());
        }
        
        if (!dbCursor.isClosed()) {
        	dbCursor.close();
        }

        return podqueueList;
    }

    /**
     * Get unprocessed queue number
     * 
     * @return
     */
    public int getQueueNumber() {
        // Builds the full unprocessed list just to count it; isQueueAvailable gives the yes/no
        // answer without building maps.
        return getQueueList("unprocessed").size();
    }

    /**
     * Check if any unprocessed queue is available
     * 
     * @return
     */
    public boolean isQueueAvailable() {
    	// True when at least one row of any tag is 'unprocessed'.
    	String selectQuery = "SELECT " + " * FROM iscs_queue WHERE status='unprocessed'";
    	Cursor cursor = db.rawQuery(selectQuery, null);
    	cursor.moveToFirst();	
    	boolean isQueueAvailable = cursor.getCount() > 0;
        if (null != cursor && !cursor.isClosed()) {
            cursor.close();
        }
        return isQueueAvailable;
    }

    /**
     * Check if any unprocessed queue is avaiable for shipment Id
     * 
     * @param shipmentId
     * @return
     */
    public boolean isQueueAvailableForShipment(String shipmentId) {
    	// Besides the yes/no answer, appends every matching row as a map to the shared queues
    	// field that getQueues exposes. hasFirst and getCount agree here, so the inner check only
    	// guards the loop.
    	boolean result = false;
    	String selectQuery = "SELECT " + " * FROM iscs_queue WHERE status='unprocessed'" + " AND shipment_id=?";

        Cursor dbCursor = db.rawQuery(selectQuery, new String[]{String.valueOf(shipmentId)});
        boolean hasFirst = dbCursor.moveToFirst();
        if (dbCursor.getCount() > 0) {
        	result = true;
        	
        	if (hasFirst) {
                do {
                	HashMap<String, String> queue = new HashMap<String, String>();

                    queue.put("queue_id", dbCursor.getString(0));
                    queue.put("tag", dbCursor.getString(1));
                    queue.put("status", dbCursor.getString(2));
                    queue.put("created_date", dbCursor.getString(3));
                    queue.put("processed_date", dbCursor.getString(4));		
                    queue.put("shipment_id", dbCursor.getString(5));
                    queue.put("shipment_number", dbCursor.getString(6));
                    queue.put("updatetime", dbCursor.getString(7));
                    queue.put("update_count", dbCursor.getString(8));
                    queue.put("reason_code", dbCursor.getString(9));
                    queue.put("recipient_name", dbCursor.getString(10));
                    queue.put("latitude", dbCursor.getString(11));
                    queue.put("longitude", dbCursor.getString(12));
                    queue.put("order_status", dbCursor.getString(13));
                    queue.put("file_path", dbCursor.getString(14));
                    queue.put("file_id", dbCursor.getString(15));
                    queue.put("general_1", dbCursor.getString(16));
                    queue.put("general_2", dbCursor.getString(17));
                    queue.put("general_3", dbCursor.getString(18));
                    queue.put("general_4", dbCursor.getString(19));
                    queue.put("general_5", dbCursor.getString(20));
                    queues.add(queue);
                } while (dbCursor.moveToNext());
            }	
        }
        if (null != dbCursor && !dbCursor.isClosed()) {
            dbCursor.close();
        }
        
        return result;
    }

    /**
     * Check if any unprocessed queue is available for shipment Id
     * 
     * @param shipmentId
     * @return
     */
    public boolean isShipmentInQueue(String shipmentId) {
    	// Same test as isQueueAvailableForShipment without adding anything to the queues field.
    	String selectQuery = "SELECT " + " * FROM iscs_queue WHERE status='unprocessed'" + " AND shipment_id=?";
    	Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(shipmentId)});
    	cursor.moveToFirst();	
    	boolean isQueueAvailable = cursor.getCount() > 0;
    	
        if (null != cursor && !cursor.isClosed()) {
            cursor.close();
        }
        return isQueueAvailable;
    }

    /**
     * Returns the shared list itself, so callers see later additions and their own changes affect
     * it.
     */
    public List<HashMap<String, String>> getQueues() {
		return queues;
	}

    /**
     * Check if any onhold queue is available
     * 
     * @return
     */
    public boolean isOnHoldQueueAvailable() {
    	// True when any row of any tag is 'on_hold'.
    	String selectQuery = "SELECT " + " * FROM iscs_queue WHERE status='on_hold'";
    	Cursor cursor = db.rawQuery(selectQuery, null);
    	cursor.moveToFirst();	
    	boolean isQueueAvailable = cursor.getCount() > 0;
    	
        if (null != cursor && !cursor.isClosed()) {
            cursor.close();
        }          
        return isQueueAvailable;
    }

    /**
     * Check if any delivery queue is avaiable for shipment Id
     * 
     * @param shipmentId
     * @return
     */
    public boolean isDeliveryQueueAvailable(String shipmentId) {
    	// Only rows tagged 'updateShipment', meaning those from createDeliveryQueue; SKU, milkrun
    	// and undeliverable jobs are not counted.
    	String selectQuery = "SELECT " + " * FROM iscs_queue" +
    			" WHERE status='unprocessed'" +
    			" AND shipment_id = ?" +
    			" AND tag = 'updateShipment'";
    	
    	Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(shipmentId)});
    	cursor.moveToFirst();	
    	boolean isQueueAvailable = cursor.getCount() > 0;
    	
        if (null != cursor && !cursor.isClosed()) {
            cursor.close();
        }          
        return isQueueAvailable;
    }

    /**
     * Remove a queue from queue table by queue Id
     * 
     * @param queueid
     */
    public void removeFromQueue(String queueid) {
        // Deletes the one row with this queue id whatever its status.
        String whereClause = "queue_id=?";
        String deleteQuery = "DELETE FROM iscs_queue WHERE " + whereClause;
        db.execSQL(deleteQuery, new Object[]{String.valueOf(queueid)});
    }

    /**
     * Update the queue status
     * 
     * @param queueid
     * @param queue_status
     */
    public void updateQueueStatus(String queueid, String queue_status) {
    	// Moves a row between the status sets the readers select on, such as 'unprocessed',
    	// 'processing' and 'on_hold'.
    	ContentValues values = new ContentValues();
        values.put("status", queue_status);
        db.update("iscs_queue", values, "queue_id=?", new String[]{queueid});
    }

    /************************************************************************************************************************************************************
	 * Log
	 ***********************************************************************************************************************************************************/
    
    /**
     * Check if any log is available
     * 
     * @return
     */
    public boolean isLogAvailable() {
        // True when the log table has any row.
        String selectQuery = "SELECT *  FROM iscs_log";
        Cursor dbCursor = db.rawQuery(selectQuery, null);
        dbCursor.moveToFirst();	
        boolean IsLogAvailable = dbCursor.getCount() > 0;
        
        if (null != dbCursor && !dbCursor.isClosed()) {
        	dbCursor.close();
        }
        return IsLogAvailable;
    }

    /************************************************************************************************************************************************************
	 * Expense
	 ***********************************************************************************************************************************************************/
    
    /**
     * Check if the expense exists in local DB
     * 
     * @param expenseInfo
     * @return true or false
     */
    public boolean isExpenseAvailable(OPExpenseInfo expenseInfo) {
        // getId is concatenated into the SQL as it prints; storeExpense skips this check for the
        // id -1 used on new expenses.
        String selectQuery = "SELECT *  FROM iscs_expense";
        selectQuery += " WHERE id = " + expenseInfo.getId();
        Cursor dbCursor = db.rawQuery(selectQuery, null);
        dbCursor.moveToFirst();	
        boolean IsTripAvailable = dbCursor.getCount() > 0;
        
        if (null != dbCursor && !dbCursor.isClosed()) {
        	dbCursor.close();
        }
        return IsTripAvailable;
    }

    /**
     * Get the whole log list
     * 
     * @return
     */
    public List<OPLog> getLogList() {
    	// Columns are read by index following the CREATE order of the log table.
    	List<OPLog> logList = new ArrayList<OPLog>();    	
    	String selectQuery = "SELECT *  FROM iscs_log";

        Cursor dbCursor = db.rawQuery(selectQuery, null);
        if (dbCursor.moveToFirst()) {
            do {
            	OPLog log = new OPLog();
            	log.setId(dbCursor.getString(0));        	
            	log.setTag(dbCursor.getString(1));
            	log.setRequestTime(dbCursor.getString(2));
            	log.setRequestUrl(dbCursor.getString(3));
            	log.setRequestMethod(dbCursor.getString(4));
            	log.setRequestHeader(dbCursor.getString(5));
            	log.setRequestEntity(dbCursor.getString(6));
            	log.setResponse(dbCursor.getString(7));
            	log.setResponseTime(dbCursor.getString(8)); 
            	log.setGeneral1(dbCursor.getString(9));
            	log.setGeneral2(dbCursor.getString(10));
            	log.setGeneral3(dbCursor.getString(11));
            	log.setGeneral4(dbCursor.getString(12));
            	log.setGeneral5(dbCursor.getString(13));

            	logList.add(log);               
            } while(dbCursor.moveToNext());
        }
        if (null != dbCursor && !dbCursor.isClosed()) {
        	dbCursor.close();
        }
        
        return logList;
    }

	/**
	 * First row whose cashAdvanceId equals the given number, or null; the id is spliced into the
	 * condition as digits.
	 */
	public CashAdvanceInfo getCashAdvanceInfo(long cashAdvanceId) {
		CashAdvanceInfo result = null;

		List<CashAdvanceInfo> ret = getCashAdvanceList("cashAdvanceId = " + cashAdvanceId);
		if (ret.isEmpty() == false) {
			result = ret.iterator().next();
		}

		return result;
	}

	/**
	 * query is appended raw after 'WHERE cashAdvanceId > 0 AND', so it is a bare condition such as
	 * 'cashAdvanceId = 7'; null or blank returns every row passing the base test. Mapping a row is
	 * left to CashAdvanceInfo.toCashAdvanceInfo.
	 */
	public List<CashAdvanceInfo> getCashAdvanceList(final String query) {
		List<CashAdvanceInfo> result = new ArrayList<CashAdvanceInfo>();

		StringBuffer queryString = new StringBuffer();
		queryString.append("SELECT * FROM ");
		queryString.append("iscs_cash_advannce");
		queryString.append(" WHERE ");
		queryString.append("cashAdvanceId");
		queryString.append(" > 0");

		if (query != null && query.trim().length() > 0) {
			queryString.append(" AND ");
			queryString.append(query);
		}

        Cursor dbCursor = db.rawQuery(queryString.toString(), null);
        if (dbCursor.moveToFirst()) {
            do {
            	result.add(CashAdvanceInfo.toCashAdvanceInfo(dbCursor));               
            } while(dbCursor.moveToNext());
        }
        dbCursor.close();

        return result;
    }

	/**
	 * Get expense list
	 * 
	 * @return
	 */
	public List<OPExpenseInfo> getExpenseList(String criteria) {
		// criteria is appended raw after 'WHERE 1 = 1', so it must start with ' AND'. Each expense
		// carries one photo, the stored first file name, and its shipment ids are split back from
		// the comma-joined text, so 'A,B' becomes [A, B].
		List<OPExpenseInfo> result = new ArrayList<OPExpenseInfo>();

		String selectQuery = null;		
		if (null != criteria) {
			selectQuery = "SELECT *  FROM iscs_expense WHERE 1 = 1 " + criteria;
		} else {
			selectQuery = "SELECT *  FROM iscs_expense WHERE 1 = 1 ";
		}

		Cursor dbCursor = db.rawQuery(selectQuery, null);
		if (dbCursor.moveToFirst()) {
			do {
				OPExpenseInfo expense = new OPExpenseInfo();
				// Position 1 is the expense id; position 0 is the local seq_num and is not read.
				expense.setId(dbCursor.getInt(1));
				expense.setType(dbCursor.getString(2));
				expense.setAmount(dbCursor.getDouble(3));
				expense.setExpenseCurrency(dbCursor.getString(4));
				expense.setDescription(dbCursor.getString(5));

				PickupPicInfo picture = new PickupPicInfo();
				picture.setFileName(dbCursor.getString(6));
				expense.getPhotos().add(picture);

				String shipmentList = dbCursor.getString(7);
				if (shipmentList != null && !shipmentList.equals("")
						&& !shipmentList.equalsIgnoreCase("null")) {
					String[] ls = shipmentList.split(",");
					for (String l : ls) {
						expense.getShipmentIdList().add(l);
					}
				}
				expense.setDate(dbCursor.getString(8));

				result.add(expense);

			} while (dbCursor.moveToNext());
		}
		if (null != dbCursor && !dbCursor.isClosed()) {
			dbCursor.close();
		}

		return result;
	}

	/**
	 * Get distinct cash advance date list
	 * 
	 * @return
	 */
	public List<String> getUniqueCashAdvanceDateList() {
		List<String> dateList = new ArrayList<String>();

		// SUBSTR(..., 1, 10) keeps the first ten characters, the 'yyyy-MM-dd' part of a timestamp,
		// so entries from one day collapse into a single date, listed newest first.
		String querySql = "SELECT DISTINCT " + "SUBSTR(cashAdvanceDate, 1, 10) AS f_expense_date " + "FROM iscs_cash_advannce" + " ORDER BY f_expense_date DESC";

		System.out.println("IKT-query: " + querySql);

		Cursor cursor = db.rawQuery(querySql, null);
		if (cursor.moveToFirst()) {
			do {
				dateList.add(cursor.getString(0));
			} while (cursor.moveToNext());
		}
		if (null != cursor && !cursor.isClosed()) {
			cursor.close();
		}

		return dateList;
	}

	/**
	 * Get distinct expense date list
	 * 
	 * @return
	 */
	public List<String> getUniqueExpenseDateList(String criteria) {
		// Same day-level grouping as getUniqueCashAdvanceDateList, filtered by the raw criteria,
		// which must start with ' AND'.
		List<String> dateList = new ArrayList<String>();

		String querySql = null;

		if (null != criteria) {
			querySql = "SELECT DISTINCT " + "SUBSTR(date, 1, 10) AS f_expense_date " + "FROM iscs_expense" + " WHERE 1 = 1 " + criteria;
		} else {
			querySql = "SELECT DISTINCT " + "SUBSTR(date, 1, 10) AS f_expense_date " + "FROM iscs_expense" + " WHERE 1 = 1 ";
		}

		querySql = querySql + " ORDER BY f_expense_date DESC";

		System.out.println("IKT-query: " + querySql);

		Cursor cursor = db.rawQuery(querySql, null);
		if (cursor.moveToFirst()) {
			do {
				dateList.add(cursor.getString(0));
			} while (cursor.moveToNext());
		}
		if (null != cursor && !cursor.isClosed()) {
			cursor.close();
		}

		return dateList;
	}

	/**
	 * Plain insert of one request and response record in its own transaction.
	 */
	public void storeLog(OPLog log){

		ContentValues values = new ContentValues();

		values.put("tag", log.getTag());
		values.put("req_time", log.getRequestTime());
		values.put("url", log.getRequestUrl());
		values.put("method", log.getRequestMethod());
		values.put("req_header", log.getRequestHeader());
		values.put("str_entity", log.getRequestEntity());
		values.put("response", log.getResponse());
		values.put("res_time", log.getResponseTime());

		values.put("general_1", log.getGeneral1());
		values.put("general_2", log.getGeneral2());
		values.put("general_3", log.getGeneral3());
		values.put("general_4", log.getGeneral4());
		values.put("general_5", log.getGeneral5());


		db.beginTransaction();
		db.insert("iscs_log", null, values);
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * Upsert by cashAdvanceId: any row with that id is deleted and the new one inserted in one
	 * transaction, so this path keeps at most one row per id.
	 */
	public void storeCashAdvance(CashAdvanceInfo info){

		ContentValues values = new ContentValues();

		values.put("amount", info.getAmount());
		values.put("cashAdvanceDate", info.getCashAdvanceDate());
		values.put("currency", info.getCurrency());
		values.put("cashAdvanceId", info.getCashAdvanceId());
		values.put("driver", info.getDriver());
		values.put("driverId", info.getDriverId());
		values.put("releasedBy", info.getReleasedBy());
		values.put("shipmentId", info.getShipmentId());
		values.put("shipmentNbr", info.getShipmentNbr());

		db.beginTransaction();
		deleteCashAdvance(info.getCashAdvanceId());
		db.insert("iscs_cash_advannce", null, values);
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * delete the same record
	 * 
	 * **/
	public void deleteCashAdvance(long cashAdvanceId){
		// The long id is concatenated as digits; every row with that id is deleted.
		String query = "DELETE FROM iscs_cash_advannce WHERE cashAdvanceId = "+cashAdvanceId;
		db.execSQL(query);
	}

	/**
	 * The bean must hold at least one photo, and only the first photo's file name is stored.
	 * Shipment ids are joined with commas, so [A, B, C] becomes 'A,B,C' and an empty or null list
	 * stores ''.
	 */
	public void storeExpense(OPExpenseInfo expenseInfo){
		ContentValues values = new ContentValues();

		values.put("id", expenseInfo.getId());
		values.put("type", expenseInfo.getType());
		values.put("amount", expenseInfo.getAmount());
		values.put("currency", expenseInfo.getExpenseCurrency());
		values.put("description", expenseInfo.getDescription());
		values.put("photo", expenseInfo.getPhotos().get(0).getFileName());

		String shipmentIds = "";
		if(expenseInfo.getShipmentIdList() != null && expenseInfo.getShipmentIdList().size() > 0){
			for(int i = 0; i < expenseInfo.getShipmentIdList().size(); i++){
				shipmentIds = shipmentIds + expenseInfo.getShipmentIdList().get(i);
				if(i != expenseInfo.getShipmentIdList().size() - 1){
					shipmentIds = shipmentIds + ",";
				}
			}
		}

		values.put("shipmentIds", shipmentIds);
		values.put("date", expenseInfo.getDate());


		db.beginTransaction();

		// An id of -1 skips the duplicate check, so each such save inserts a new row; any other id
		// replaces the stored expense with that id.
		if(expenseInfo.getId() != -1){
			if(isExpenseAvailable(expenseInfo)){
				removeExpense(expenseInfo);
			}
		}

		db.insert("iscs_expense", null, values);
		db.setTransactionSuccessful();
		db.endTransaction();


	}

	/**
	 * Inserts the built-in labels for one code. Codes other than en, id, zh and ur load the
	 * English pack but store it under the given code, so 'fr' gets English text. Nothing is
	 * deleted first, so running it twice duplicates every label.
	 */
	public void setupLanguageTable(String langCode){


		HashMap<String, String> selectedLanguage=new HashMap<String, String>();
		if(langCode.equals("en"))
			selectedLanguage = OPLanguagePack.getInstance().getLangEN();
		else if(langCode.equals("id"))
			selectedLanguage = OPLanguagePack.getInstance().getLangID();
		else if(langCode.equals("zh"))
			selectedLanguage = OPLanguagePack.getInstance().getLangZH();
		else if(langCode.equals("ur"))
			selectedLanguage = OPLanguagePack.getInstance().getLangUR();
		else
			selectedLanguage = OPLanguagePack.getInstance().getLangEN();


		// One ContentValues is reused: each put overwrites the previous entry's three values
		// before the next insert, so no stale keys carry over.
		ContentValues values = new ContentValues();
		Iterator it = selectedLanguage.entrySet().iterator();
	    while (it.hasNext()) {
	        Map.Entry pairs = (Map.Entry)it.next();
	        String key = (String) pairs.getKey();
	        String value = (String) pairs.getValue();
	        values.put("lang_code", langCode);
	        values.put("string_name", key);
	        values.put("string_text", value);
	        db.insert("language", null, values);
	    }
	}

	/**
	 * Loads all four built-in packs and the code list in one pass without clearing anything first
	 * and without a transaction, so it expects empty language tables.
	 */
	public void setupLanguages(){


		HashMap<String, String> selectedLanguage=new HashMap<String, String>();
		HashMap<String, String> langCode = new HashMap<String, String>();
		selectedLanguage = OPLanguagePack.getInstance().getLangEN();

		Iterator it = selectedLanguage.entrySet().iterator();
		ContentValues values = new ContentValues();

	    while (it.hasNext()) {
	        Map.Entry pairs = (Map.Entry)it.next();
	        String key = (String) pairs.getKey();
	        String value = (String) pairs.getValue();
	        values.put("lang_code", "en");
	        values.put("string_name", key);
	        values.put("string_text", value);
	        db.insert("language", null, values);
	    }


		selectedLanguage = OPLanguagePack.getInstance().getLangID();

		it = selectedLanguage.entrySet().iterator();

		values = new ContentValues();

	    while (it.hasNext()) {
	        Map.Entry pairs = (Map.Entry)it.next();
	        String key = (String) pairs.getKey();
	        String value = (String) pairs.getValue();
	        values.put("lang_code", "id");
	        values.put("string_name", key);
	        values.put("string_text", value);
	        db.insert("language", null, values);
	    }

		selectedLanguage=new HashMap<String, String>();
		selectedLanguage = OPLanguagePack.getInstance().getLangZH();

		it = selectedLanguage.entrySet().iterator();

		values = new ContentValues();

	    while (it.hasNext()) {
	        Map.Entry pairs = (Map.Entry)it.next();
	        String key = (String) pairs.getKey();
	        String value = (String) pairs.getValue();
	        values.put("lang_code", "zh");
	        values.put("string_name", key);
	        values.put("string_text", value);
	        db.insert("language", null, values);
	    }


		selectedLanguage=new HashMap<String, String>();
		selectedLanguage = OPLanguagePack.getInstance().getLangUR();

		it = selectedLanguage.entrySet().iterator();

		values = new ContentValues();

	    while (it.hasNext()) {
	        Map.Entry pairs = (Map.Entry)it.next();
	        String key = (String) pairs.getKey();
	        String value = (String) pairs.getValue();
	        values.put("lang_code", "ur");
	        values.put("string_name", key);
	        values.put("string_text", value);
	        db.insert("language", null, values);
	    }

		// The built-in code-to-name map fills lang_code_ref, again without removing existing rows.
		langCode = OPLanguagePack.getInstance().getLangCode();

		it = langCode.entrySet().iterator();

		values = new ContentValues();

	    while (it.hasNext()) {
	        Map.Entry pairs = (Map.Entry)it.next();
	        String key = (String) pairs.getKey();
	        String value = (String) pairs.getValue();
	        values.put("lang_code", key);
	        values.put("lang_name", value);
	        db.insert("lang_code_ref", null, values);
	    }

	}

	/**
	 * Updates text only for labels already stored; ids not yet present are ignored rather than
	 * inserted. Expects objects of the form {lang, data:[{id, text}]}; an entry without a data
	 * array throws NullPointerException, and a JSONException stops all remaining updates.
	 */
	public void updateLanguage(JSONArray languages){

		ContentValues values = new ContentValues();

		try {
			for(int i=0; i<languages.length(); i++){
				JSONObject langObj = languages.getJSONObject(i);
				String lang = langObj.optString("lang");
				JSONArray langData = langObj.optJSONArray("data");
				for(int j=0; j<langData.length(); j++){
					JSONObject dataObj = langData.getJSONObject(j);
					String dataId = dataObj.optString("id");
					String dataText = dataObj.optString("text");
					values.put("string_text", dataText);
					String whereClause = "lang_code=? AND string_name=?";
					String[] whereArgs = {lang, dataId};
					db.update("language", values, whereClause, whereArgs);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}


	}

	/**
	 * Applies a server language pack only when its langVer differs from the stored one. Each code
	 * is inserted or renamed and each label inserted or updated; labels use the key 'txt' here,
	 * unlike 'text' in the JSONArray overload.
	 */
	public void updateLanguage(JSONObject server, Context c){

		try {
			String langVer = server.optString("langVer");
			if(!langVer.equals(OPSettingInfo.getCurrentLangVersion(c))){

				// The new version is saved before the pack is applied, so an exception part-way
				// still leaves it recorded as current.
				OPSettingInfo.setCurrentLangVersion(c, langVer);
				JSONArray langPackArray = server.optJSONArray("languagePack");
				for(int i=0; i<langPackArray.length(); i++){
					JSONObject langObj = langPackArray.getJSONObject(i);
					String langCode = langObj.optString("lang");
					String langName = langObj.optString("name");

					if(!isLangCodeAvailable(langCode)){
						insertNewLangCode(langCode, langName);
					}else{
						updateLanguageCode(langCode, langName);
					}

					JSONArray data = langObj.optJSONArray("data");
					for(int j=0; j<data.length(); j++){
						JSONObject labelObj = data.optJSONObject(j);
						String id = labelObj.optString("id");
						String txt = labelObj.optString("txt");
						if(!isLabelAvailable(id, langCode)){
							ContentValues values = new ContentValues();
							values.put("lang_code", langCode);
							values.put("string_name", id);
							values.put("string_text", txt);
							db.insert("language", null, values);
						}else{
							ContentValues values = new ContentValues();
							values.put("string_text", txt);
							String whereClause = "lang_code=? AND string_name=?";
							String[] whereArgs = {langCode, id};
							db.update("language", values, whereClause, whereArgs);
						}
					}

				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}


	}

	/**
	 * Replaces the whole code list; each entry is read as {lang, name}.
	 */
	public void storeLangCode(JSONArray langCode){
		db.delete("lang_code_ref", null, null);
		for(int i=0; i<langCode.length(); i++){
			JSONObject obj = langCode.optJSONObject(i);

			ContentValues values = new ContentValues();
			values.put("lang_code", obj.optString("lang"));
			values.put("lang_name", obj.optString("name"));

			db.insert("lang_code_ref", null, values);
		}
	}

	/**
	 * Clears the labels of every language, not only lang, then stores the given ones under lang.
	 * Afterwards it records that labels are stored and calls resetHandler on the language handler.
	 */
	public void storeLabels(Context c, String lang, JSONArray labels){

		db.delete("language", null, null);
		for(int i=0; i<labels.length(); i++){

			JSONObject obj = labels.optJSONObject(i);

			String id = obj.optString("id");
			String txt = obj.optString("txt");

			ContentValues values = new ContentValues();
			values.put("lang_code", lang);
			values.put("string_name", id);
			values.put("string_text", txt);

			db.insert("language", null, values);
		}

		OPSettingInfo.setLanguageStored(c, true);
		OPLanguageHandler.getInstance(c).resetHandler();

	}

	/**
	 * Renames an existing code; a code with no row is left absent rather than inserted.
	 */
	private void updateLanguageCode(String langCode, String langName){

		ContentValues values = new ContentValues();

		values.put("lang_name", langName);

		String whereClause = "lang_code=?";
		String[] whereArgs = { langCode };

		db.update("lang_code_ref", values, whereClause, whereArgs);
	}

	/**
	 * Label name to text for one code; if a name appears twice, the last row read wins.
	 */
	public HashMap<String, String> getLangPack(String langCode){
		String query = "SELECT  string_name, string_text FROM language WHERE lang_code = ?";

		Cursor cursor = db.rawQuery(query, new String[]{ String.valueOf(langCode) });
		HashMap<String, String> hsData = new HashMap<String, String>();

		if (cursor.moveToFirst()) {
			do {
				String key = cursor.getString(0);
				String value = cursor.getString(1);
				hsData.put(key, value);
			} while (cursor.moveToNext());
		}

		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}

		return hsData;
	}

	/**
	 * Plain insert; updateLanguage checks isLangCodeAvailable before calling it to keep one row
	 * per code.
	 */
	public void insertNewLangCode(String langCode, String langName){
		ContentValues values = new ContentValues();
		values.put("lang_code", langCode);
		values.put("lang_name", langName);
		db.insert("lang_code_ref", null, values);
	}

	/**
	 * The ORDER BY is lost once rows go into a HashMap, whose iteration order is unspecified.
	 */
	public HashMap<String, String> getLangCodes(){
		String query = "SELECT  lang_code, lang_name FROM lang_code_ref ORDER BY lang_code ASC";

		Cursor cursor = db.rawQuery(query, null);
		HashMap<String, String> hsData = new HashMap<String, String>();

		if (cursor.moveToFirst()) {
			do {
				String key = cursor.getString(0);
				String value = cursor.getString(1);
				hsData.put(key, value);
			} while (cursor.moveToNext());
		}

		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}

		return hsData;
	}

	/**
	 * True when the code has at least one row in lang_code_ref.
	 */
	public boolean isLangCodeAvailable(String langCode){
		String query = "SELECT  * FROM lang_code_ref WHERE lang_code=?";

		Cursor cursor = db.rawQuery(query, new String[]{ String.valueOf(langCode) });
		int count = 0;
		cursor.moveToFirst();
		count = cursor.getCount();

		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return count>0;
	}

	/**
	 * Falls back to 'English' when the code has no row.
	 */
	public String getLangName(String langCode){
		String query = "SELECT  lang_name FROM lang_code_ref WHERE lang_code=?";

		Cursor cursor = db.rawQuery(query, new String[]{ String.valueOf(langCode) });
		int count = 0;
		String langName = "English";
		cursor.moveToFirst();
		count = cursor.getCount();
		if(count>0){
			langName = cursor.getString(0);
		}

		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return langName;
	}

	/**
	 * True when this code already has a row for the label name.
	 */
	public boolean isLabelAvailable(String labelName, String langCode){
		String query = "SELECT  * FROM language WHERE lang_code=? AND string_name=?";

		Cursor cursor = db.rawQuery(query, new String[]{ String.valueOf(langCode), String.valueOf(labelName) });
		int count = 0;
		cursor.moveToFirst();
		count = cursor.getCount();

		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return count>0;
	}

	/**
	 * True when any label is stored under this code.
	 */
	public boolean isLabelsForLangStored(String lang){
		String query = "SELECT  * FROM language WHERE lang_code = ?";

		Cursor cursor = db.rawQuery(query, new String[]{ String.valueOf(lang) });
		int count = 0;
		cursor.moveToFirst();
		count = cursor.getCount();

		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return count>0;
	}

	/**Reset only user related tables
	 * **/
	public void resetTables(){
		//Language 
		db.delete("language", null, null);
		db.delete("lang_code_ref", null, null);

		//Reset only User Related data
		db.delete("iscs_queue", null, null);
		// Shipments and addresses are cleared, but picture, POD queue, undo, chat, expense, log
		// and cash advance rows stay.
		db.delete("iscs_shipment", null, null);
		db.delete("iscs_pickup_address", null, null);
		db.delete("iscs_delivery_address", null, null);
	}

	public void resetLogTable(){
		// Empties the request log table.
		db.delete("iscs_log", null, null);
	}

	public void resetExpenseTable(){
		// Empties the expense table.
		db.delete("iscs_expense", null, null);
	}

	public void resetChatsTable(){
		// Empties all four chat tables together so no membership or message rows outlive their
		// dialogs.
		db.delete("iscs_chat_user", null, null);
		db.delete("iscs_chat_dialog", null, null);
		db.delete("iscs_chat_dialog_user", null, null);
		db.delete("iscs_chat_message", null, null);
	}

	public void resetQueueTable(){
		// Empties iscs_queue only; POD queue rows are left.
		db.delete("iscs_queue", null, null);
	}

	public void resetShipmentTable(){
		// Clears shipments together with their addresses and pictures, unlike resetTables, which
		// keeps pictures.
		db.delete("iscs_shipment", null, null);
		db.delete("iscs_pickup_address", null, null);
		db.delete("iscs_delivery_address", null, null);
		db.delete("iscs_shipment_picture", null, null);
	}

	public void resetQueueAndShipmentTable(){
		// Same effect as resetQueueTable followed by resetShipmentTable.
		db.delete("iscs_queue", null, null);
		db.delete("iscs_shipment", null, null);
		db.delete("iscs_pickup_address", null, null);
		db.delete("iscs_delivery_address", null, null);
		db.delete("iscs_shipment_picture", null, null);
	}

	public void resetLanguageTables(){
		// Empties both language tables; getLangName then falls back to 'English'.
		db.delete("language", null, null);
		db.delete("lang_code_ref", null, null);
	}

	/**
	 * Negative, zero or positive as date1 is before, equal to or after date2 in 'yyyy-MM-dd
	 * HH:mm:ss'. A string that fails to parse leaves its calendar at the current time and the
	 * exception is swallowed; parsing stops at the first failure, so an unparsable date1 leaves
	 * date2 unparsed too.
	 */
	private int compareTime(String date1, String date2){
        final DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar calendar1 = Calendar.getInstance();
        Calendar calendar2 = Calendar.getInstance();
        try {
            calendar1.setTime(format.parse(date1));
            calendar2.setTime(format.parse(date2));
        } catch (ParseException e) {}

        return calendar1.compareTo(calendar2);

	}

	/**
	 * Returns a literal equal to DATABASE_VERSION, so the two must change together.
	 */
	public int getDatabaseVersion(){
		return 51;
	}

	/**
	 * Delegates to SQLiteOpenHelper.close, which closes the connection held in the db field.
	 */
	@Override
	public synchronized void close() {
		super.close();
	}
}
