package com.zalritra.tools;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OPDatabaseHandler extends SQLiteOpenHelper{

    private static final String TAG = OPDatabaseHandler.class.getSimpleName();

    //Database version
    private static final int DATABASE_VERSION = 51;

    private SQLiteDatabase db;

    //Database name
    private static final String DATABASE_NAME = "zalritra_db";

    private static OPDatabaseHandler sInstance;

    private List<HashMap<String, String>> queues = new ArrayList<HashMap<String, String>>();
    //queue table
    private static final String TABLE_QUEUE = "iscs_queue";

    private static final String TABLE_LANGUAGE = "language";
    private static final String TABLE_LANG_CODE_REF = "lang_code_ref";

    private static final String TABLE_SHIPMENT = "iscs_shipment";
    private static final String TABLE_PICKUP_ADDRESS = "iscs_pickup_address";
    private static final String TABLE_CHAT_USER = "iscs_chat_user";

    private static final String TABLE_DELIVERY_ADDRESS = "iscs_delivery_address";
    private static final String TABLE_SHIPMENT_PICTURE = "iscs_shipment_picture";

    private static final String TABLE_EXPENSE = "iscs_expense";
    private static final String TABLE_CASH_ADVANCE = "iscs_cash_advannce";

    private static final String KEY_LANG_CODE = "lang_code";
    private static final String KEY_LANG_NAME = "lang_name";
    private static final String KEY_STRING_NAME = "string_name";
    private static final String KEY_STRING_TEXT = "string_text";
    private static final String KEY_ID = "id";

    private static final String CREATE_LANG_TABLE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_LANGUAGE + "(" + KEY_ID
            + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + KEY_LANG_CODE + " TEXT" + "," + KEY_STRING_NAME + " TEXT" + "," + KEY_STRING_TEXT + " TEXT" + ")";

    private static final String CREATE_LANG_REF_TABLE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_LANG_CODE_REF + "(" + KEY_ID
            + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + KEY_LANG_CODE + " TEXT" + "," + KEY_LANG_NAME + " TEXT" + ")";

    private static final String CREATE_OP_QUEUE_TABLE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_QUEUE + "("
            + "queue_id" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "tag" + " TEXT," + "status" + " TEXT," + "created_date" + " TEXT," + "processed_date" + " TEXT," + "shipment_id" + " TEXT," + "shipment_number" + " TEXT,"
            + "updatetime" + " TEXT," + "update_count" + " TEXT," + "reason_code" + " TEXT," + "recipient_name" + " TEXT," + "latitude" + " TEXT," + "longitude" + " TEXT,"
            + "order_status" + " TEXT," + "file_path" + " TEXT," + "file_id" + " TEXT," + "general_1" + " TEXT," + "general_2" + " TEXT,"
            + "general_3" + " TEXT," + "general_4" + " TEXT," + "general_5" + " TEXT"  
            + ")";
    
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

    private static final String CREATE_OP_PICKUP_ADDRESS_TABLE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_PICKUP_ADDRESS + "("
            + "pickup_sequence_number" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "pickup_id" + " TEXT," + "pickup_building" + " TEXT," + "pickup_cityLocality" + " TEXT," + "pickup_country" + " TEXT," + "pickup_floorApartment" + " TEXT,"
            + "pickup_houseNumber" + " TEXT," + "pickup_line1" + " TEXT," + "pickup_name" + " TEXT," + "pickup_postalCode" + " TEXT," + "pickup_province" + " TEXT,"
            + "pickup_streetName" + " TEXT," + "pickup_lat" + " TEXT," + "pickup_lon" + " TEXT," + "pickup_stored_date" + " TEXT" + ")";

    private static final String CREATE_OP_DELIVERY_ADDRESS_TABLE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_DELIVERY_ADDRESS + "("
            + "delivery_sequence_number" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "delivery_id" + " TEXT," + "delivery_building" + " TEXT," + "delivery_cityLocality" + " TEXT," + "delivery_country" + " TEXT," + "delivery_floorApartment" + " TEXT,"
            + "delivery_houseNumber" + " TEXT," + "delivery_line1" + " TEXT," + "delivery_name" + " TEXT," + "delivery_postalCode" + " TEXT," + "delivery_province" + " TEXT,"
            + "delivery_streetName" + " TEXT," + "delivery_lat" + " TEXT," + "delivery_lon" + " TEXT," + "delivery_stored_date" + " TEXT" + ")";

    private static final String CREATE_OP_SHIPMENT_PICTURE_TABLE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_SHIPMENT_PICTURE + "("
            + "sequence_number" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "id" + " TEXT," + "fileId" + " TEXT," + "fileName" + " TEXT," + "picture_type" + " TEXT" + ")";
    private static final String TABLE_LOG = "iscs_log";
    private static final String CREATE_OP_LOG_TABLE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_LOG + "("
            + "seq_num" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "tag" + " TEXT," + "req_time" + " TEXT," + "url" + " TEXT," + "method" + " TEXT," + "req_header" + " TEXT,"
            + "str_entity" + " TEXT," + "response" + " TEXT," + "res_time" + " TEXT,"
            + "general_1" + " TEXT," + "general_2" + " TEXT,"
            + "general_3" + " TEXT," + "general_4" + " TEXT," + "general_5" + " TEXT" + ")";

    private static final String CREATE_OP_EXPENSE_TABLE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_EXPENSE + "("
            + "seq_num" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "id" + " TEXT," + "type" + " TEXT," + "amount" + " TEXT," + "currency" + " TEXT," + "description" + " TEXT,"
            + "photo" + " TEXT," + "shipmentIds" + " TEXT," + "date" + " TEXT" + ")";

    private static final String CREATE_OP_CHAT_USER_TABLE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_CHAT_USER + "("
            + "seq_num" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "id" + " TEXT," + "name" + " TEXT," + "avatar" + " TEXT," + "online" + " INTEGER,"
            + "phone" + " TEXT" + ")";

    private static final String TABLE_CHAT_DIALOG = "iscs_chat_dialog";
    private static final String CREATE_OP_CHAT_DIALOG_TABLE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_CHAT_DIALOG + "("
            + "seq_num" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "id" + " TEXT," + "dialogPhoto" + " TEXT," + "dialogName" + " TEXT," + "users" + " TEXT,"
            + "lastMessage" + " TEXT," + "unreadCount" + " INT" + ")";

    private static final String TABLE_CHAT_DIALOG_USER = "iscs_chat_dialog_user";
    private static final String CREATE_OP_CHAT_DIALOG_USER_TABLE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_CHAT_DIALOG_USER + "("
            + "seq_num" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "dialog_id" + " TEXT," + "user_id" + " TEXT" + ")";

    private static final String TABLE_CHAT_MESSAGE = "iscs_chat_message";
    private static final String CREATE_OP_CHAT_MESSAGE_TABLE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_CHAT_MESSAGE + "("
            + "seq_num" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "id" + " TEXT," + "dialog_id" + " TEXT," + "text" + " TEXT," + "createdAt" + " TEXT,"
            + "user" + " TEXT," + "image" + " TEXT," + "voice" + " TEXT," + "voice_duration" + " INTEGER," + "status" + " TEXT" + ")";

    private static final String TABLE_UNDO = "iscs_undo";
    private static final String CREATE_OP_UNDO_TABLE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_UNDO + "("
            + "undo_id" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "undo_shipment_id" + " TEXT," + "undo_event_type" + " TEXT," + "undo_created_date" + " TEXT,"
            + "undo_updated_date" + " TEXT," + "undo_status" + " TEXT," + "undo_entity" + " TEXT," + "undo_method" + " TEXT," + "undo_url" + " TEXT" + ")";

    private static final String TABLE_UNDO_PIC = "iscs_undo_pic";
    private static final String CREATE_OP_UNDO_PIC_TABLE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_UNDO_PIC + "("
            + "undo_id" + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "undo_shipment_id" + " TEXT," + "undo_pic_url" + " TEXT," + "undo_pic_is_sku" + " INTEGER,"
            + "undo_pic_path" + " TEXT," + "undo_pic_s_nbr" + " TEXT," + "undo_pic_s_status" + " TEXT," + "undo_created_date" + " TEXT" + ")";

    //Pod Queue Table
    private static final String TABLE_POD_QUEUE = "iscs_pod_queue";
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
    private static final String CREATE_TABLE_XMPP_CHAT_GROUP = "CREATE TABLE IF NOT EXISTS "
            + TABLE_XMPP_CHAT_GROUP + " ("
            + "seq_num" + " INTEGER PRIMARY KEY AUTOINCREMENT," + "stanza_id" + " TEXT,"
            + "group_id" + " TEXT," + "body" + " TEXT," + "sender" + " TEXT,"
            + "recipient" + " TEXT," + "date_sent" + " INTEGER, " + "owner" + " INTEGER" + ")";

    public OPDatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        db = this.getWritableDatabase();
    }

    public static synchronized OPDatabaseHandler getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new OPDatabaseHandler(context);
        }

        return sInstance;
    }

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
        this.onCreate(db);
    }

}
