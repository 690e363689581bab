/*
 * Resolves the server base URL and picks connect and socket timeouts in milliseconds for network
 * calls. The three endpoint getters all delegate to getApiUrl, so they return the same URL. That
 * URL is a stored custom endpoint when one is usable, and otherwise a host chosen by whether the
 * build is production. Both timeout methods read a country string from shared preferences only
 * when a stored flag says it exists, then choose a value by country and HTTP method. Without the
 * flag, or for any country not listed, their starting defaults apply.
 */
package com.zalritra.httprequest;

import android.content.Context;

import com.zalritra.bean.OPSettingInfo;
import com.zalritra.delivery.ShareDataUtils;
import com.zalritra.delivery.SystemUtils;

public class Api {

    /**
     * Returns exactly what getApiUrl returns; nothing about the TMS endpoint differs from the
     * other base URL getters.
     */
    public static String getTmsApiEndPoint(Context mContext){
        String url;

        url = getApiUrl(mContext);


        return url;
    }

    public static String LoginUrl = "";

    public static String getMarketApiBaseUrl(Context mContext){
        String url;

        url = getApiUrl(mContext);


        return url;

    }

    public static String getTmsApiBaseUrl(Context mContext){
        String url;

        url = getApiUrl(mContext);


        return url;

    }



    /**
     * A custom endpoint from OPSettingInfo wins only when it is non-null, non-empty and not the
     * text null in any letter case, so a stored "NULL" falls through. Otherwise SystemUtils.isProd
     * chooses between the production and UAT hosts.
     */
    public static String getApiUrl(Context context) {
        String endPoint = OPSettingInfo.getCustomEndPoint(context);
        if (endPoint != null && !endPoint.equals("") && !endPoint.equalsIgnoreCase("null")) return endPoint;
        return SystemUtils.isProd(context)?"https://api.zalritra.com":"https://uat-api.zalritra.com";
    }
    public static String TIMEOUT_URL="https://www.google.com:81";

    // Connect timeout in ms, chosen by the stored country and the HTTP method
    public static int getApiConTimeout(Context context,String method){
        // Starting value that is kept for any country missing from the switch, including the
        // "Other" placeholder used when no country is stored.
        int timeout=30000;
        String country= "Other";
        // The country string is read only when the country_stored flag is true; otherwise country
        // stays "Other" and the 30000 ms default is returned.
        if(ShareDataUtils.getSharedBooleanData(context,"InsightSCSSP","country_stored")) {
            country = ShareDataUtils.getSharedStringData(context, "InsightSCSSP", "country");
        }
        // Example: a stored "Pakistan" with "GET" gives 20000 ms, while "India" with "GET" gives
        // 3000 ms. "PUT" gives 30000 ms in every listed country.
        switch (country) {
            case "Philippines":{
                switch (method){
                    case "POST": timeout=5000; break;
                    case "GET": timeout=3000; break;
                    case "PUT": timeout=30000; break;
                    // Matching is case-sensitive, so "get" or "DELETE" lands here and gets 5000
                    // ms.
                    default: timeout=5000; break;
                }
                break;
            }
            case "India":{
                switch (method){
                    case "POST": timeout=5000; break;
                    case "GET": timeout=3000; break;
                    case "PUT": timeout=30000; break;
                    default: timeout=5000; break;
                }
                break;
            }
            case "Pakistan":{
                switch (method){
                    case "POST": timeout=20000; break;
                    case "GET": timeout=20000; break;
                    case "PUT": timeout=30000; break;
                    default: timeout=20000; break;
                }
                break;
            }
            case "Indonesia":{
                switch (method){
                    case "POST": timeout=20000; break;
                    case "GET": timeout=20000; break;
                    case "PUT": timeout=30000; break;
                    default: timeout=20000; break;
                }
                break;
            }
            case "China":{
                switch (method){
                    case "POST": timeout=20000; break;
                    case "GET": timeout=20000; break;
                    case "PUT": timeout=30000; break;
                    default: timeout=20000; break;
                }
                break;
            }
            case "US":{
                switch (method){
                    case "POST": timeout=5000; break;
                    case "GET": timeout=3000; break;
                    case "PUT": timeout=30000; break;
                    default: timeout=5000; break;
                }
                break;
            }
        }
        return  timeout;
    }

    // Socket timeout in ms, chosen by the stored country and the HTTP method
    public static int getApiSocTimeout(Context context,String method){
        // Starting socket timeout that is kept for unlisted countries and for methods that no
        // inner branch matches.
        int timeout=5000;
        String country= "Other";
        if(ShareDataUtils.getSharedBooleanData(context,"InsightSCSSP","country_stored")) {
            country = ShareDataUtils.getSharedStringData(context, "InsightSCSSP", "country");
        }
        switch (country) {

            // Philippines, India and US have no default branch, so a method other than POST, GET
            // or PUT keeps the starting 5000 ms. Indonesia, Pakistan and China set 20000 ms
            // instead.
            case "Philippines":{
                switch (method){
                    case "POST": timeout=5000; break;
                    case "GET": timeout=5000; break;
                    case "PUT": timeout=30000; break;
                }

                break;
            }
            case "India":{
                switch (method){
                    case "POST": timeout=5000; break;
                    case "GET": timeout=5000; break;
                    case "PUT": timeout=30000; break;
                }

                break;
            }
            case "Indonesia":{
                switch (method){
                    case "POST": timeout=20000; break;
                    case "GET": timeout=20000; break;
                    case "PUT": timeout=30000; break;
                    default: timeout=20000; break;
                }
                break;
            }
            case "Pakistan":{
                switch (method){
                    case "POST": timeout=20000; break;
                    case "GET": timeout=20000; break;
                    case "PUT": timeout=30000; break;
                    default: timeout=20000; break;
                }
                break;
            }
            case "US":{
                switch (method){
                    case "POST": timeout=5000; break;
                    case "GET": timeout=5000; break;
                    case "PUT": timeout=30000; break;
                }
                break;
            }
            case "China":{
                switch (method){
                    case "POST": timeout=20000; break;
                    case "GET": timeout=20000; break;
                    case "PUT": timeout=30000; break;
                    default: timeout=20000; break;
                }
                break;
            }
        }

        return  timeout;
    }

}
