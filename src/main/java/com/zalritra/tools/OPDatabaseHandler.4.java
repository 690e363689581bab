package com.zalritra.tools;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import com.zalritra.bean.OPSettingInfo;
import com.zalritra.bean.ShipmentInfo;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OPDatabaseHandler extends SQLiteOpenHelper{

	private SQLiteDatabase db = getWritableDatabase();

	 /**
	  * checks the local shipment
	  * 
	  * @return true if the shipments are available,  false if not available
	  * */
	 public boolean isLocalShipmentAvailable(){
		 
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
		 
		 String shipmentAge = OPSettingInfo.getShipmentAge(context);
		 
		 if(shipmentAge == null || shipmentAge.equals("")){
			 shipmentAge = "31";
		 }
		 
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
			 
			 sortClause = " AND seq IS NOT NULL AND seq <> '' ORDER BY seq";
		 
		 }

		 //for other section
		 else{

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
				 sortClause += " DESC ";
			 } else {
				 sortClause += " ASC ";
			 }
		 }
		 
		 /* for search */
		 String searchClause = null;
		 String[] searchArgs = null;
		 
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
		 String filterClause = " ";
		 List<String> criteriaArgs = new ArrayList<String>();
		 List<String> filterArgs = new ArrayList<String>();

		 switch (fragmentType) {

			 //for history
			 case "fragment_type_delivered":
				 criteria = " AND deliveryDate >= date('now', ?) "; //history shipment age filter
				 criteriaArgs.add("-" + deliveredShipmentAge + " day");
				 filterClause = " AND shipmentStatus = 'DELIVERED' ";
				 break;

			 //for pickup
			 case "fragment_type_pickup":
				 if (filterCriteria.contains("route")) {
					 filterClause = " AND (shipmentStatus = 'ETA' " +
							 "OR shipmentStatus = 'DELIVERED') "+"AND statusId<>'20' AND etaDate LIKE ? ";
					 filterArgs.add(day + "%");
				 } else {
					 filterClause = " AND shipmentStatus = 'ETA'"+" AND statusId<>'20'";
				 }
				 criteria = " AND (etaDate >= date('now', ?) OR etaDate IS NULL OR etaDate = '') "; //pending shipment age filter
				 criteriaArgs.add("-" + shipmentAge + " day");
				 break;

			 //for delivery
			 case "fragment_type_undelivered":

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

		 List<String> queryArgs = new ArrayList<String>();

		 String query = null;

		 if(searchClause != null){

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

			 if(!checkIsHidden){
				 query += " AND A.isHidden = 0 "; // filtering out hidden shipments
			 }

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
		 query += " LIMIT "+String.valueOf(startFrom)+", "+String.valueOf(Integer.parseInt(limit.trim()));

		 Log.d("OPDatabaseHandler","getShipmentList: IKT-query: "+query);
		
		 Cursor c = db.rawQuery(query, queryArgs.toArray(new String[0]));
		 JSONArray shipmentArray = new JSONArray();
		 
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

					 JSONArray pictureJSonArray = getPictureForShipment(c.getString(c.getColumnIndex("id")));
					JSONArray pickupPicsArray = new JSONArray();
					JSONArray deliveryPicsArray = new JSONArray();
					if(pictureJSonArray.length() > 0){

						for(int i=0; i< pictureJSonArray.length(); i++){

							JSONObject jsonObject1 = pictureJSonArray.getJSONObject(i);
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
	
}
