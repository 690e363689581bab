package com.zalritra.tools;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalritra.bean.CashAdvanceInfo;
import com.zalritra.bean.OPExpenseInfo;
import com.zalritra.bean.OPLog;
import com.zalritra.bean.OPSensorInfo;
import com.zalritra.bean.PickupPicInfo;
import com.zalritra.bean.wakeup.GpsPingInfo;
import com.zalritra.bean.wakeup.QueueInfo;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class OPDatabaseHandler extends SQLiteOpenHelper {
	private List<HashMap<String, String>> queues = new ArrayList<HashMap<String, String>>();

	private SQLiteDatabase db = getWritableDatabase();
	

    /**
     * Submit delete file queue
     * 
     * @param shipmentId
     * @param fileId
     * @param fileType: ETA-delivery; ETD-pickup
     */
    public void createMilkrunDeletePictureQueue(String shipmentId, String fileId, String fileType) {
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
     */
    public void createTagAssignmentQueue(String latitude, String longitude, String shhipmentId, String wakeup, String ping) {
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
    	values.put("general_3", "");
    	values.put("general_4", "");
    	values.put("general_5", "");
    	db.insert("iscs_queue", null, values);
    }
    
    /**
     * Crate sendor data upload queue
     * 
     * @param sensorData
     */
    public void createSensorDataUploadQueue(OPSensorInfo sensorData) {
    	ContentValues values = new ContentValues();        

        // join the sensor readings as key:value, emptying the map on the way
        HashMap<String, String> hm = sensorData.getSensorData();      
        String temperatureStr = "";
        for (Iterator<Map.Entry<String, String>> it = hm.entrySet().iterator(); it.hasNext(); ) {
        	Map.Entry<String, String> tmp = it.next();
        	
        	temperatureStr += tmp.getKey();
        	temperatureStr += ":";
        	temperatureStr += tmp.getValue();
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
    	String selectQuery = "SELECT * " +
    			" FROM iscs_queue" + 
    			" WHERE status = ?";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(status)});
        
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
     * Get whole queue list to view
     *
     * @return
     */
    public List<HashMap<String, String>> getQueueListForView() {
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
        return getQueueList("unprocessed").size();
    }
    
    /**
     * Check if any unprocessed queue is available
     * 
     * @return
     */
    public boolean isQueueAvailable() {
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
    	String selectQuery = "SELECT " + " * FROM iscs_queue WHERE status='unprocessed'" + " AND shipment_id=?";
    	Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(shipmentId)});
    	cursor.moveToFirst();	
    	boolean isQueueAvailable = cursor.getCount() > 0;
    	
        if (null != cursor && !cursor.isClosed()) {
            cursor.close();
        }
        return isQueueAvailable;
    }
    
    public List<HashMap<String, String>> getQueues() {
		return queues;
	}
    
    /**
     * Check if any onhold queue is available
     * 
     * @return
     */
    public boolean isOnHoldQueueAvailable() {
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

	public CashAdvanceInfo getCashAdvanceInfo(long cashAdvanceId) {
		CashAdvanceInfo result = null;

		List<CashAdvanceInfo> ret = getCashAdvanceList("cashAdvanceId = " + cashAdvanceId);
		if (ret.isEmpty() == false) {
			result = ret.iterator().next();
		}

		return result;
	}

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

        return result;
    }

	/**
	 * Get expense list
	 * 
	 * @return
	 */
	public List<OPExpenseInfo> getExpenseList(String criteria) {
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
}
