package com.zalritra.tools;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import com.zalritra.bean.ShipmentInfo;
import com.zalritra.bean.queue.OPePodQueueInfo;
import com.zalritra.bean.undo.OPUndoPicInfo;
import com.zalritra.chat.xmpp.XMPPGroupChatLog;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

public class OPDatabaseHandler extends SQLiteOpenHelper {
    private SQLiteDatabase db = getWritableDatabase();

    /*********************************************************************POD_QUEUE**************************************************************/

    public void createPodQueue(OPePodQueueInfo ePodQueueInfo) {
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

        db.beginTransaction();
        db.insert("iscs_pod_queue", null, values);
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /*********************************************************************CHAT_GROUP_LOG**************************************************************/

    public int upsertXMPPGroupChatLog(XMPPGroupChatLog xmppGroupChatLog) {
        ContentValues cv = new ContentValues();

        cv.put("stanza_id", xmppGroupChatLog.stanza_id);
        cv.put("group_id", xmppGroupChatLog.group_id);
        cv.put("body", xmppGroupChatLog.body);
        cv.put("recipient", xmppGroupChatLog.recipient);
        cv.put("sender", xmppGroupChatLog.sender);
        cv.put("date_sent", xmppGroupChatLog.date_sent);
        cv.put("owner", (xmppGroupChatLog.owner) ? 1 : 0);
        db.beginTransaction();

        boolean isExisting = isXMPPGroupChatLogExist(xmppGroupChatLog.stanza_id);
        if (isExisting)
            db.execSQL(String.format("DELETE FROM %s WHERE %s = ?", "iscs_xmpp_chat_group_log", "stanza_id"), new String[]{xmppGroupChatLog.stanza_id});
        db.insert("iscs_xmpp_chat_group_log", null, cv);

        db.setTransactionSuccessful();
        db.endTransaction();

        return (isExisting ? 1 : 0);
    }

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
        return xmppGroupChatLogList;
    }

    public boolean isXMPPGroupChatLogExist(String stanza_id) {
        return db.rawQuery(String.format("SELECT 1 FROM %s WHERE %s = ?", "iscs_xmpp_chat_group_log", "stanza_id"), new String[]{stanza_id}).moveToFirst();
    }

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

    public List<OPePodQueueInfo> getPodQueueForShipment(ShipmentInfo shipmentInfo) {
        List<OPePodQueueInfo> ePodQueueInfoList = new ArrayList<>();
        String sqlQuery;
        String shipmentStatus;

        if (shipmentInfo.getShipmentStatus().equals("ETA") || !shipmentInfo.getShipmentStatus().equals("DELIVERED")) {
            shipmentStatus = "ETD";
        } else {
            shipmentStatus = "ETA";
        }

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

    public List<OPePodQueueInfo> getPodQueueForMilkrunShipment(String milkrunShipmentId, String milkrunShipmentStatus) {
        List<OPePodQueueInfo> ePodQueueInfoList = new ArrayList<>();
        String sqlQuery = "SELECT * " +
                " FROM iscs_pod_queue" +
                " WHERE pod_queue_shipment_id=?" +
                " AND pod_queue_shipment_status=?" +
                " AND pod_queue_status='unprocessed'";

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

    public int getPodQueueNumber() {
        return getPodQueue().size();
    }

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

    public void removePodQueue(OPePodQueueInfo ePODQueueInfo) {

        String deleteQuery = "DELETE FROM iscs_pod_queue WHERE pod_queue_path=?";
        Log.d("OPDatabaseHandler", "removePodQueue: IKT-delete POD queue query: "+deleteQuery);
        db.execSQL(deleteQuery, new Object[]{String.valueOf(ePODQueueInfo.getPath())}); //delete row in a table
    }

    /*********************************************************************UNDO_PIC**************************************************************/
    public void storeUndoPic(OPUndoPicInfo undoPicInfo) {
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

}
