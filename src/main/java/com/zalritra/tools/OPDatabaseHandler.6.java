package com.zalritra.tools;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import com.zalritra.bean.OPExpenseInfo;
import com.zalritra.bean.PickupPicInfo;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OPDatabaseHandler extends SQLiteOpenHelper {

    private SQLiteDatabase db = getWritableDatabase();

    /*
     * Using to set latest total pickuped in DB
     */
    public void updateShipmentPickupUnitCount(String sId, String pickupUnitCount) {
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
        Cursor cable = db.rawQuery("SELECT id FROM iscs_shipment WHERE updateDt <= date('now','-7 day')", null);
        List<String> shipmenIdList = new ArrayList<String>();

        if (cable.moveToFirst()) {
            do {
                shipmenIdList.add(cable.getString(0));
            } while (cable.moveToNext());
        }

        String deleteQuery;
        if(shipmenIdList.size() > 0){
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
        String deleteQuery;
        //Delete expense
        deleteQuery = "DELETE FROM iscs_expense WHERE id=?";
        db.execSQL(deleteQuery, new Object[]{ String.valueOf(ei.getId()) });
    }

    /*
     * Delete expense record by its ID and first photo
     */
    public void removeExpenseByIdAndPhoto(OPExpenseInfo ei) {
        String deleteQuery;
        //Delete expense
        deleteQuery = "DELETE FROM iscs_expense WHERE id=? AND photo=?";
        db.execSQL(deleteQuery, new Object[]{ String.valueOf(ei.getId()),
                String.valueOf(((PickupPicInfo) ei.getPhotos().get(0)).getFileName()) });
    }

    /*
     * Check shipment in DB by ID
     */
    public boolean isShipmentStored(String sId) {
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
}
