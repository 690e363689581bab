/*
 * Keeps the list of expense types in two steps. loadExpenseTypes GETs it from the API with the
 * user's token and stores the raw response body through OPSettingInfo. getExpenseTypes later
 * parses that stored copy into name/description maps. Until a successful load has stored a body,
 * getExpenseTypes returns an empty list.
 */
package com.zalritra.expense;

import android.content.Context;
import android.util.Log;

import com.zalritra.async.OPHttpRequest;
import com.zalritra.async.OPHttpResponse;
import com.zalritra.async.OPPromise;
import com.zalritra.bean.OPSettingInfo;
import com.zalritra.bean.OPUserInfo;
import com.zalritra.delivery.MainApplication;
import com.zalritra.httprequest.Api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExpenseService {

    public static List<Map<String, String>> getExpenseTypes(Context context){
        List<Map<String, String>> expenseTypes = new ArrayList<Map<String, String>>();
        try {
            String strExpenseTypes = OPSettingInfo.getExpenseTypes(context);
            // A null or blank stored value yields an empty list without any parsing.
            if (strExpenseTypes != null && strExpenseTypes.trim().length() != 0){
                JSONObject expenseTypesJson = new JSONObject(strExpenseTypes);
                JSONArray expenseTypesArray = expenseTypesJson.getJSONArray("expenseTypes2");

                for (int i = 0; i < expenseTypesArray.length(); i++){
                    JSONObject jsonObject = expenseTypesArray.getJSONObject(i);

                    Map<String, String> m = new HashMap<String, String>();
                    // optString gives "" for a missing key, so every map always has both entries.
                    m.put("name", jsonObject.optString("expense_name"));
                    m.put("desc", jsonObject.optString("expense_desc"));
                    expenseTypes.add(m);
                }

            }
        } catch (Exception e){
            Log.e("Exception-Types", e.getMessage(), e);

        }

        return expenseTypes;

    }



    public static OPPromise<String, Exception> loadExpenseTypes(final Context context) {
        // The token and base URL come from the application context, not from the context passed
        // in.
        String token = OPUserInfo.getToken(MainApplication.getContext());
        String requestUrl = String.format("%s/delivery/expense/types2", Api.getApiUrl(MainApplication.getContext()));

        Request.Builder request = new Request.Builder()
                .get()
                .url(requestUrl)
                .addHeader("x-openport-token", token);

        // parseResponseData returns null on every path, so callers can use this promise only to
        // know that the load finished or failed.
        return OPHttpRequest.execute(request).thenReturn(response ->
                parseResponseData(context, response)
        );
    }

    private static String parseResponseData(Context context, OPHttpResponse response) throws Exception {
        // A body that is not valid JSON throws here and fails the promise.
        JSONObject responseJson = new JSONObject(response.getBody());
        if (responseJson.has("status")) {
            int status = responseJson.optInt("status");
            // The cache is replaced only when status is 200 and the list key is present; otherwise
            // the previously stored types are kept.
            if (status == 200 && responseJson.has("expenseTypes2")) {
                OPSettingInfo.setExpenseTypes(MainApplication.getContext(), response.getBody());
            }
        }

        return null;
    }
}
