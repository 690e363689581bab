package com.zalritra.tools;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import com.zalritra.bean.ShipmentInfo;
import com.zalritra.bean.ShipmentInfoMilkRun;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OPDatabaseHandler extends SQLiteOpenHelper {
	private SQLiteDatabase db = getWritableDatabase();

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

	public void storeShipmentDataLocally(JSONObject jsonObj) {
		Date date = new Date();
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
		values.put("isHidden", "0");
		values.put("tag", jsonObj.optString("tag", ""));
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
		values.put("chatHourExpired", jsonObj.optInt("chatHourExpired"));
		values.put("legNbr", jsonObj.optString("legNbr", ""));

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
		if (!isShipmentStored(jsonObj.optString("id", ""))) {
			db.insert("iscs_shipment", null, values);
			db.insert("iscs_pickup_address", null, pAddValues);
			db.insert("iscs_delivery_address", null, dAddValues);
		}
		else {
			boolean isOutdated = isShipmentOutdated(jsonObj.optString("id", ""), jsonObj.optString("updateDt", ""));
			if (isOutdated) {
				updateShipment(jsonObj.optString("id", ""), values, pAddValues, dAddValues);
			}
		}

		JSONArray pickupPics = jsonObj.optJSONArray("pickupPics");
		if (pickupPics != null && pickupPics.length() > 0) {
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
			deletePictureForShipment(jsonObj.optString("id", ""), "pickup");
		}

		JSONArray deliveryPics = jsonObj.optJSONArray("deliveryPics");
		if (deliveryPics != null && deliveryPics.length() > 0) {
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

	private void deletePictureForShipment(String id, String type) {
		String sql = "DELETE FROM iscs_shipment_picture WHERE id=? AND picture_type=?";
		db.execSQL(sql, new Object[] { String.valueOf(id), String.valueOf(type) });
	}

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

	public void updateOldShipmentData(String id, String status, String statusId) {
		ContentValues values = new ContentValues();
		values.put("shipmentStatus", status);
		values.put("statusId", statusId);
		String[] args = { id };
		db.update("iscs_shipment", values, "id=?", args);
	}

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
		values.put("etaDate", info.getEventDate());
		values.put("pickupDate", info.getPickupDate());
		values.put("deliveryDate", info.getDeliveryDate());
		values.put("updateDt", dateFormatted);
		values.put("hasMilkrun", info.isHasMilkRun() ? 1 : 0);
		values.put("isQtyValidated", info.isQtyValidated() ? 1 : 0);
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
		values.put("pickupPhotoHidden", Boolean.valueOf(info.isPickupPhotoHidden()));
		values.put("skuCount", Integer.valueOf(info.getSkuCount()));
		values.put("acknowledgeRequired", info.isAcknowledgeRequired() ? 1 : 0);
		values.put("acknowledged", info.isAcknowledged() ? 1 : 0);
		String[] args = { info.getId() };
		db.update("iscs_shipment", values, "id=?", args);
	}

	public void updateShipmentMilkrun(ShipmentInfoMilkRun milkRun) {
		for (ShipmentInfo info : milkRun.getMilkRunShipmentList()) {
			updateShipment(info);
		}
	}

	// Replaces the stored shipment row and both of its address rows with the given values
	private void updateShipment(String id, ContentValues values, ContentValues pValues, ContentValues dValues) {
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
		ContentValues values = new ContentValues();
		values.put("shipmentStatus", status);
		String[] args = { id };
		db.update("iscs_shipment", values, "id=?", args);
	}

	public void updateShipmentQuantity(String id, String qty) {
		ContentValues values = new ContentValues();
		values.put("cartonCount", qty);
		String[] args = { id };
		db.update("iscs_shipment", values, "id=?", args);
	}

}
