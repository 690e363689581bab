package com.zalritra.tools;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalritra.bean.CashAdvanceInfo;
import com.zalritra.bean.OPExpenseInfo;
import com.zalritra.bean.OPLog;
import com.zalritra.bean.OPSettingInfo;
import com.zalritra.lang.OPLanguageHandler;
import com.zalritra.lang.OPLanguagePack;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OPDatabaseHandler extends SQLiteOpenHelper{

	private SQLiteDatabase db = this.getWritableDatabase();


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
		String query = "DELETE FROM iscs_cash_advannce WHERE cashAdvanceId = "+cashAdvanceId;
		db.execSQL(query);
	}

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

		if(expenseInfo.getId() != -1){
			if(isExpenseAvailable(expenseInfo)){
				removeExpense(expenseInfo);
			}
		}

		db.insert("iscs_expense", null, values);
		db.setTransactionSuccessful();
		db.endTransaction();


	}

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

	public void updateLanguage(JSONObject server, Context c){

		try {
			String langVer = server.optString("langVer");
			if(!langVer.equals(OPSettingInfo.getCurrentLangVersion(c))){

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

	private void updateLanguageCode(String langCode, String langName){

		ContentValues values = new ContentValues();

		values.put("lang_name", langName);

		String whereClause = "lang_code=?";
		String[] whereArgs = { langCode };

		db.update("lang_code_ref", values, whereClause, whereArgs);
	}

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

	public void insertNewLangCode(String langCode, String langName){
		ContentValues values = new ContentValues();
		values.put("lang_code", langCode);
		values.put("lang_name", langName);
		db.insert("lang_code_ref", null, values);
	}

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
		db.delete("iscs_shipment", null, null);
		db.delete("iscs_pickup_address", null, null);
		db.delete("iscs_delivery_address", null, null);
	}

	public void resetLogTable(){
		db.delete("iscs_log", null, null);
	}

	public void resetExpenseTable(){
		db.delete("iscs_expense", null, null);
	}

	public void resetChatsTable(){
		db.delete("iscs_chat_user", null, null);
		db.delete("iscs_chat_dialog", null, null);
		db.delete("iscs_chat_dialog_user", null, null);
		db.delete("iscs_chat_message", null, null);
	}

	public void resetQueueTable(){
		db.delete("iscs_queue", null, null);
	}

	public void resetShipmentTable(){
		db.delete("iscs_shipment", null, null);
		db.delete("iscs_pickup_address", null, null);
		db.delete("iscs_delivery_address", null, null);
		db.delete("iscs_shipment_picture", null, null);
	}

	public void resetQueueAndShipmentTable(){
		db.delete("iscs_queue", null, null);
		db.delete("iscs_shipment", null, null);
		db.delete("iscs_pickup_address", null, null);
		db.delete("iscs_delivery_address", null, null);
		db.delete("iscs_shipment_picture", null, null);
	}

	public void resetLanguageTables(){
		db.delete("language", null, null);
		db.delete("lang_code_ref", null, null);
	}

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

	public int getDatabaseVersion(){
		return 51;
	}

	@Override
	public synchronized void close() {
		super.close();
	}

}
