/*
 * Sends blocking HTTP GET, POST, PUT and DELETE calls through the bundled Apache HttpClient port
 * and returns each response body as one string. Each execute method percent-encodes the URL with
 * ALLOW_URI_CHARS, builds the request, reads the whole body, and then stores an OPLog record of
 * the exchange when OPSettingInfo.isLoggingEnabled returns true. All but executeGetAddress also
 * add headers, either chosen by a version string or fixed for that method, and print them to
 * logcat through headersForLog. The GET, POST and PUT methods that take a tag also apply timeouts
 * from Api. One shared instance from getInstance holds the Context that the settings, timeout and
 * log calls need, plus one SimpleDateFormat for the log timestamps. Callers tell outcomes apart by
 * the returned string: the body for any HTTP status, "timeout" for a socket timeout or unknown
 * host where a method catches those, and null for other failures.
 */
package com.zalritra.httprequest;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import ch.boye.httpclientandroidlib.Header;
import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.client.HttpClient;
import ch.boye.httpclientandroidlib.client.methods.HttpDelete;
import ch.boye.httpclientandroidlib.client.methods.HttpGet;
import ch.boye.httpclientandroidlib.client.methods.HttpPost;
import ch.boye.httpclientandroidlib.client.methods.HttpPut;
import ch.boye.httpclientandroidlib.entity.StringEntity;
import ch.boye.httpclientandroidlib.impl.client.DefaultHttpClient;
import ch.boye.httpclientandroidlib.message.BasicHeader;
import ch.boye.httpclientandroidlib.params.BasicHttpParams;
import ch.boye.httpclientandroidlib.params.HttpConnectionParams;

import com.zalritra.bean.OPLog;
import com.zalritra.bean.OPSettingInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

public class HttpServices {
    /**
     * Logcat tag for executeGet and executeGetHK. The POST, PUT and DELETE methods pass the same
     * text as a literal, so changing this value alone would split their output across two tags.
     */
    public static final String TAG = "HttpServices";
    /**
     * Context from the first getInstance call. Every request passes it to Api for timeouts, and to
     * OPSettingInfo and OPLog for settings and log storage.
     */
    public Context mContext;
    /**
     * Created lazily. Once set, it is returned for every later getInstance call, whatever context
     * that call passes.
     */
    private static HttpServices httpServices;

    /**
     * Private, so getInstance is the only way to obtain an instance.
     */
    private HttpServices(Context context) {
        this.mContext = context;
    }

    /**
     * Creates the instance on the first call using that call's context. Later calls return the
     * same object and ignore their argument, so the first context stays in use for as long as the
     * class stays loaded.
     */
    public static HttpServices getInstance(Context context) {
        if(httpServices == null) {
            httpServices = new HttpServices(context);
        }
        return httpServices;
    }

    /**
     * Formats OPLog timestamps as local time to the millisecond, with a literal T separator and no
     * zone offset. Each method takes the request time before building the request and the response
     * time after the body is read or the failure handled, so the pair brackets the whole call.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
    public static final String ALLOW_URI_CHARS = "!*'();:@&=+$,/?#[]";

    // Renders headers like Arrays.toString, but masks the session token so it is not written to logcat.
    private static String headersForLog(Header[] headers) {
        StringBuilder builder = new StringBuilder("[");
        // Builds the text header by header instead of calling Arrays.toString, so the one
        // sensitive value can be swapped out while the bracket-and-comma layout stays the same.
        for (int i = 0; i < headers.length; i++) {
            if (i > 0) {
                builder.append(", ");
            }
            // The name is matched ignoring case, so X-OpenPort-Token is masked too. Only the value
            // is hidden; the name stays visible.
            if ("x-openport-token".equalsIgnoreCase(headers[i].getName())) {
                builder.append(headers[i].getName()).append(": ***");
            } else {
                // Uses the header's own toString, which prints the name: value form that
                // Arrays.toString would give.
                builder.append(headers[i]);
            }
        }
        return builder.append("]").toString();
    }

    /**
     * Sends a GET with headers picked by version. It returns the body, "timeout" on a socket
     * timeout or unknown host, or null on any other failure, including a null version. The HTTP
     * status is not checked, so a 401 or 500 error body comes back as an ordinary string. tag only
     * labels the OPLog record.
     */
    public String executeGet(final String tag, final String mUrl, String token, String version) {
        String requestTimeString = dateFormat.format(new Date());
        String result = null;
        BufferedReader bufferedReader = null;
        HttpGet getRequest = null;
        // Starts as the raw URL, so the log record still holds a URL if the try block fails before
        // the encode step.
        String encodedUrl = mUrl;
        try {
            BasicHttpParams basicHttpParams = new BasicHttpParams();
            getRequest = new HttpGet();
            encodedUrl = Uri.encode(mUrl, ALLOW_URI_CHARS);
            // new URI throws URISyntaxException for text that is still invalid after encoding. The
            // generic catch turns that into a null result, and the log record keeps the encoded
            // text.
            getRequest.setURI(new URI(encodedUrl));
            // Empty version sends the v2 delivery media type, Accept and the token. version.equals
            // throws on null, which the generic catch turns into a null result.
            if (version.equals("")) {
                getRequest.addHeader("Content-Type", "application/vnd.openport.delivery.v2+json");
                getRequest.addHeader("Accept", "application/json");
                getRequest.addHeader("x-openport-token", token);
            } else if (version.equals("3")) {
                getRequest.addHeader("Content-Type", "application/vnd.openport.delivery.v3+json");
                getRequest.addHeader("Accept", "application/json");
                getRequest.addHeader("x-openport-token", token);
            } else if (version.equals("4")) {
                // Version "4" sends only Accept, so the request carries no session token.
                getRequest.addHeader("Accept", "application/json");
            } else if (version.equals("5")) {
                // The date is read from OPSettingInfo on each call, so a newly stored value takes
                // effect on the next request.
                String xLatestDate = OPSettingInfo.getXLatestDate(mContext);
                getRequest.addHeader("x-openport-token", token);
                getRequest.addHeader("Accept", "application/json");
                getRequest.addHeader("x-latest-date", xLatestDate);
            } else if (version.equals("6")) {
                // Sends the same stored value as version "5", but under x-ceiling-date instead of
                // x-latest-date.
                String xLatestDate = OPSettingInfo.getXLatestDate(mContext);
                getRequest.addHeader("x-openport-token", token);
                getRequest.addHeader("Accept", "application/json");
                getRequest.addHeader("x-ceiling-date", xLatestDate);
            } else if (version.equals("7")) {
                // Version "7" sends the token and Accept with no Content-Type header.
                getRequest.addHeader("Accept", "application/json");
                getRequest.addHeader("x-openport-token", token);
            } else {
                // Any version not listed above falls back to the same v2 headers as the empty
                // version.
                getRequest.addHeader("Content-Type", "application/vnd.openport.delivery.v2+json");
                getRequest.addHeader("Accept", "application/json");
                getRequest.addHeader("x-openport-token", token);
            }
            // Added after the switch, so every version sends it. It asks caches on the way to
            // revalidate rather than serve a stored reply.
            getRequest.addHeader(new BasicHeader("Cache-Control", "no-cache"));
            Log.d(TAG, "IKT-Header [GET]: " + headersForLog(getRequest.getAllHeaders()));

            // Api supplies these by method name. HttpConnectionParams reads them as milliseconds,
            // and in HttpClient 0 means no limit. The connection timeout covers opening the socket
            // and the socket timeout covers each wait for data, so a slow body can take longer in
            // total than either value.
            int connectionTimeout = Api.getApiConTimeout(mContext, "GET");
            int socketTimeout = Api.getApiSocTimeout(mContext, "GET");

            HttpConnectionParams.setConnectionTimeout(basicHttpParams, connectionTimeout);
            HttpConnectionParams.setSoTimeout(basicHttpParams, socketTimeout);
            // A new client is built for each call with these params, so no connection pool or
            // cookie store carries over between requests.
            DefaultHttpClient defaultHttpClient = new DefaultHttpClient(basicHttpParams);

            // Blocks the calling thread until the response headers arrive. Under Android's default
            // policy, a call from the main thread fails with NetworkOnMainThreadException, and
            // that ends in the generic catch with a null result.
            HttpResponse response = defaultHttpClient.execute(getRequest);

            // getEntity() returns null for replies without a body, such as 204. The
            // NullPointerException that follows lands in the generic catch, and the method returns
            // null. The stream is decoded with the platform default charset, which is UTF-8 on
            // Android.
            bufferedReader = new BufferedReader(
                    new InputStreamReader(response.getEntity().getContent()));
            StringBuffer stringBuffer = new StringBuffer("");
            String line = "";
            // readLine strips line terminators, so a body sent as {, "a":1 and } on three lines is
            // returned as {"a":1} on one.
            while ((line = bufferedReader.readLine()) != null) {
                stringBuffer.append(line);
            }
            result = stringBuffer.toString();
        } catch (SocketTimeoutException | UnknownHostException e) {
            result = "timeout";
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing the reader also closes the entity stream beneath it. A failure to close is
            // only printed and does not change result.
            try {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        // Runs after the finally block, so a record is stored for failures as well as successes.
        // In the failure cases the response field holds null or "timeout".
        if (OPSettingInfo.isLoggingEnabled(mContext)) {
            String responseTimeString = dateFormat.format(new Date());
            OPLog opLog = new OPLog();
            opLog.setTag(tag);
            opLog.setRequestTime(requestTimeString);
            opLog.setRequestMethod("GET");
            opLog.setRequestUrl(encodedUrl);
            // GET carries no body, so the entity field is recorded as an empty string.
            opLog.setRequestEntity("");
            // getRequest stays null only if building it failed. An empty array is recorded as []
            // in that case.
            opLog.setRequestHeader(Arrays.toString(getRequest != null ? getRequest.getAllHeaders() : new Header[0]));
            opLog.setResponseTime(responseTimeString);
            opLog.setResponse(result);
            opLog.storeSelf(mContext);
        }
        return result;
    }

    /**
     * Same flow, timeouts and return values as executeGet, except that the caller supplies the
     * ceiling date instead of it being read from OPSettingInfo.
     */
    public String executeGetHK(final String tag, String mUrl, String token, String ceili_date, String version) {
        String requestTimeString = dateFormat.format(new Date());
        String result = null;
        BufferedReader bufferedReader = null;
        HttpGet getRequest = null;
        String encodedUrl = mUrl;
        try {
            BasicHttpParams basicHttpParams = new BasicHttpParams();
            getRequest = new HttpGet();
            encodedUrl = Uri.encode(mUrl, ALLOW_URI_CHARS);
            getRequest.setURI(new URI(encodedUrl));
            // Version "1" sends the token, Accept and ceili_date as x-ceiling-date. Any other
            // non-null version sends the v2 delivery headers, and a null version gives a null
            // result through the generic catch.
            if (version.equals("1")) {
                getRequest.addHeader("x-openport-token", token);
                getRequest.addHeader("Accept", "application/json");
                getRequest.addHeader("x-ceiling-date", ceili_date);
            } else {
                getRequest.addHeader("Content-Type", "application/vnd.openport.delivery.v2+json");
                getRequest.addHeader("Accept", "application/json");
                getRequest.addHeader("x-openport-token", token);
            }
            getRequest.addHeader(new BasicHeader("Cache-Control", "no-cache"));
            Log.d(TAG, "IKT-Header [GET]: " + headersForLog(getRequest.getAllHeaders()));

            // Uses the same GET timeout keys in Api as executeGet.
            int connectionTimeout = Api.getApiConTimeout(mContext, "GET");
            int socketTimeout = Api.getApiSocTimeout(mContext, "GET");

            HttpConnectionParams.setConnectionTimeout(basicHttpParams, connectionTimeout);
            HttpConnectionParams.setSoTimeout(basicHttpParams, socketTimeout);
            DefaultHttpClient defaultHttpClient = new DefaultHttpClient(basicHttpParams);

            HttpResponse response = defaultHttpClient.execute(getRequest);

            bufferedReader = new BufferedReader(
                    new InputStreamReader(response.getEntity().getContent()));
            StringBuffer stringBuffer = new StringBuffer("");
            String line = "";
            while ((line = bufferedReader.readLine()) != null) {
                stringBuffer.append(line);
            }
            result = stringBuffer.toString();
        } catch (SocketTimeoutException | UnknownHostException e) {
            // Same sentinel as executeGet, so callers can handle both methods alike.
            result = "timeout";
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        if (OPSettingInfo.isLoggingEnabled(mContext)) {
            String responseTimeString = dateFormat.format(new Date());
            OPLog opLog = new OPLog();
            opLog.setTag(tag);
            opLog.setRequestTime(requestTimeString);
            opLog.setRequestMethod("GET");
            opLog.setRequestUrl(encodedUrl);
            // Recorded as an empty string for the same reason as in executeGet.
            opLog.setRequestEntity("");
            opLog.setRequestHeader(Arrays.toString(getRequest != null ? getRequest.getAllHeaders() : new Header[0]));
            opLog.setResponseTime(responseTimeString);
            opLog.setResponse(result);
            opLog.storeSelf(mContext);
        }
        return result;
    }

    /**
     * Plain GET with no custom headers and no Api timeouts. A single handler catches every
     * exception, timeouts and unknown hosts included, so any failure returns null and never
     * "timeout". The log record uses a fixed tag because the method takes none.
     */
    public String executeGetAddress(String mUrl) {
        String requestTimeString = dateFormat.format(new Date());
        String result = null;
        BufferedReader bufferedReader = null;
        HttpGet getRequest = null;
        String encodedUrl = mUrl;
        try {
            // Built without BasicHttpParams, unlike the GET methods above, so the client's default
            // timeouts apply.
            HttpClient defaultHttpClient = new DefaultHttpClient();
            getRequest = new HttpGet();
            encodedUrl = Uri.encode(mUrl, ALLOW_URI_CHARS);
            getRequest.setURI(new URI(encodedUrl));
            // No Cache-Control or Accept headers are added, so the server's default response
            // format applies.
            HttpResponse response = defaultHttpClient.execute(getRequest);
            //Connecting to the Internet.
            bufferedReader = new BufferedReader(
                    new InputStreamReader(response.getEntity().getContent()));
            StringBuffer stringBuffer = new StringBuffer("");
            String line = "";
            while ((line = bufferedReader.readLine()) != null) {
                stringBuffer.append(line);
            }
            result = stringBuffer.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        if (OPSettingInfo.isLoggingEnabled(mContext)) {
            String responseTimeString = dateFormat.format(new Date());
            OPLog opLog = new OPLog();
            // Fixed tag, so every call through this method appears under the same label in the
            // stored log.
            opLog.setTag("Get Address Request");
            opLog.setRequestTime(requestTimeString);
            opLog.setRequestMethod("GET");
            opLog.setRequestUrl(encodedUrl);
            opLog.setRequestEntity("");
            opLog.setRequestHeader(Arrays.toString(getRequest != null ? getRequest.getAllHeaders() : new Header[0]));
            opLog.setResponseTime(responseTimeString);
            opLog.setResponse(result);
            opLog.storeSelf(mContext);
        }
        return result;
    }

    /**
     * Posts mBodyData as a UTF-8 string body. It returns the reply body, "timeout" on a socket
     * timeout or unknown host, or null otherwise. isPassword matters only for the empty version
     * and unlisted versions.
     */
    public String executePost(final String tag, String mUrl, String mBodyData, boolean isPassword, String token, String version) {
        String requestTimeString = dateFormat.format(new Date());
        String result = null;
        BufferedReader bufferedReader = null;
        HttpPost postRequest = null;
        String encodedUrl = mUrl;
        try {
            encodedUrl = Uri.encode(mUrl, ALLOW_URI_CHARS);
            postRequest = new HttpPost(encodedUrl);
            // For the empty version, password requests get the password media type and no token.
            // Other requests get the token and the v2 type only when the token is non-empty, so an
            // empty token adds neither header here.
            if (version.equals("")) {
                if (isPassword) {
                    postRequest.addHeader("Content-Type", "application/vnd.openport.password.v1+json");
                } else {
                    if (!"".equals(token)) {
                        postRequest.addHeader("x-openport-token", token);
                        postRequest.addHeader("Content-Type", "application/vnd.openport.delivery.v2+json;charset=UTF-8");
                    }
                }
            } else if (version.equals("3")) {
                // Version "3" always sends the token with the v3 delivery media type. The token is
                // sent even if empty, because this branch does not check it.
                postRequest.addHeader("x-openport-token", token);
                postRequest.addHeader("Content-Type", "application/vnd.openport.delivery.v3+json");
            } else if (version.equals("4")) {
                // Version "4" sends the token with plain application/json.
                postRequest.addHeader("x-openport-token", token);
                postRequest.addHeader("Content-Type", "application/json");
            } else if (version.equals("5")) {
                // Version "5" sends plain application/json with no token.
                postRequest.addHeader("Content-Type", "application/json");
            } else {
                // Any unlisted version repeats the empty-version rules exactly.
                if (isPassword) {
                    postRequest.addHeader("Content-Type", "application/vnd.openport.password.v1+json");
                } else {
                    if (!"".equals(token)) {
                        postRequest.addHeader("x-openport-token", token);
                        postRequest.addHeader("Content-Type", "application/vnd.openport.delivery.v2+json;charset=UTF-8");
                    }
                }
            }
            // Added after the branch, so every version sends Accept and Cache-Control.
            postRequest.addHeader("Accept", "application/json");
            postRequest.addHeader(new BasicHeader("Cache-Control", "no-cache"));
            // StringEntity encodes the text as UTF-8. A null mBodyData is rejected here, and the
            // generic catch then returns null.
            StringEntity entity = new StringEntity(mBodyData, "UTF-8");
            // HttpClient fills in Content-Type from the entity only when the request has no such
            // header. That makes this value the one sent in the empty-token case, and it is
            // ignored wherever a header was added above.
            entity.setContentType("application/json;charset=UTF-8");
            postRequest.setEntity(entity);
            Log.d("HttpServices", "IKT-Header [POST]: " + headersForLog(postRequest.getAllHeaders()));

            // POST has its own keys in Api, separate from GET and PUT.
            int connectionTimeout = Api.getApiConTimeout(mContext, "POST");
            int socketTimeout = Api.getApiSocTimeout(mContext, "POST");

            BasicHttpParams basicHttpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(basicHttpParams, connectionTimeout);
            HttpConnectionParams.setSoTimeout(basicHttpParams, socketTimeout);
            DefaultHttpClient defaultHttpClient = new DefaultHttpClient(basicHttpParams);

            HttpResponse response = defaultHttpClient.execute(postRequest);

            //Connecting to the Internet.
            bufferedReader = new BufferedReader(
                    new InputStreamReader(response.getEntity().getContent()));
            StringBuffer stringBuffer = new StringBuffer("");
            String line = "";
            while ((line = bufferedReader.readLine()) != null) {
                stringBuffer.append(line);
            }
            result = stringBuffer.toString();
        } catch (SocketTimeoutException | UnknownHostException e) {
            e.printStackTrace();
            result = "timeout";
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        if (OPSettingInfo.isLoggingEnabled(mContext)) {
            String responseTimeString = dateFormat.format(new Date());
            OPLog opLog = new OPLog();
            opLog.setTag(tag);
            opLog.setRequestTime(requestTimeString);
            opLog.setRequestMethod("POST");
            opLog.setRequestUrl(encodedUrl);
            // The text that was sent is stored as the request entity, so the record shows both
            // sides of the exchange.
            opLog.setRequestEntity(mBodyData);
            opLog.setRequestHeader(Arrays.toString(postRequest != null ? postRequest.getAllHeaders() : new Header[0]));
            opLog.setResponseTime(responseTimeString);
            opLog.setResponse(result);
            opLog.storeSelf(mContext);
        }
        return result;
    }

    /**
     * POST with no version switch and the same return values as executePost. Content-Type is
     * always plain JSON, and the token header depends only on whether the token is empty.
     */
    public String executePost1(final String tag, String mUrl, String mBodyData, boolean isPassword, String token) {
        String requestTimeString = dateFormat.format(new Date());
        String result = null;
        BufferedReader bufferedReader = null;
        HttpPost postRequest = null;
        String encodedUrl = mUrl;
        try {
            encodedUrl = Uri.encode(mUrl, ALLOW_URI_CHARS);
            postRequest = new HttpPost(encodedUrl);
            // Added as an explicit header, so it matches the entity type set below and HttpClient
            // adds no second one.
            postRequest.addHeader("Content-Type", "application/json;charset=UTF-8");
            // An empty token sends the request without x-openport-token.
            if (!"".equals(token)) {
                postRequest.addHeader("x-openport-token", token);
            }
            postRequest.addHeader("Accept", "application/json");
            postRequest.addHeader(new BasicHeader("Cache-Control", "no-cache"));
            // As in executePost, a null body fails here and the call returns null.
            StringEntity entity = new StringEntity(mBodyData, "UTF-8");
            entity.setContentType("application/json;charset=UTF-8");
            postRequest.setEntity(entity);
            Log.d("HttpServices", "IKT-Header [POST]: " + headersForLog(postRequest.getAllHeaders()));

            // Shares the POST timeout keys with executePost.
            int connectionTimeout = Api.getApiConTimeout(mContext, "POST");
            int socketTimeout = Api.getApiSocTimeout(mContext, "POST");

            BasicHttpParams basicHttpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(basicHttpParams, connectionTimeout);
            HttpConnectionParams.setSoTimeout(basicHttpParams, socketTimeout);
            DefaultHttpClient defaultHttpClient = new DefaultHttpClient(basicHttpParams);

            HttpResponse response = defaultHttpClient.execute(postRequest);

            //Connecting to the Internet.
            bufferedReader = new BufferedReader(
                    new InputStreamReader(response.getEntity().getContent()));
            StringBuffer stringBuffer = new StringBuffer("");
            String line = "";
            while ((line = bufferedReader.readLine()) != null) {
                stringBuffer.append(line);
            }
            result = stringBuffer.toString();
        } catch (SocketTimeoutException | UnknownHostException e) {
            e.printStackTrace();
            result = "timeout";
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        if (OPSettingInfo.isLoggingEnabled(mContext)) {
            String responseTimeString = dateFormat.format(new Date());
            OPLog opLog = new OPLog();
            opLog.setTag(tag);
            opLog.setRequestTime(requestTimeString);
            opLog.setRequestMethod("POST");
            opLog.setRequestUrl(encodedUrl);
            opLog.setRequestEntity(mBodyData);
            opLog.setRequestHeader(Arrays.toString(postRequest != null ? postRequest.getAllHeaders() : new Header[0]));
            opLog.setResponseTime(responseTimeString);
            opLog.setResponse(result);
            opLog.storeSelf(mContext);
        }
        return result;
    }

    /**
     * PUT with the v2 delivery media type, always sending the token. It returns the body,
     * "timeout" on a socket timeout or unknown host, or null otherwise.
     */
    public String executePut(final String tag, String url, String data, String token) {
        String requestTimeString = dateFormat.format(new Date());
        String result = null;
        BufferedReader bufferedReader = null;
        HttpPut postRequest = null;
        String encodedUrl = url;
        try {
            DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
            encodedUrl = Uri.encode(url, ALLOW_URI_CHARS);
            postRequest = new HttpPut(encodedUrl);
            postRequest.addHeader("Content-Type", "application/vnd.openport.delivery.v2+json;charset=UTF-8");
            postRequest.addHeader("Accept", "application/json");
            postRequest.addHeader("x-openport-token", token);
            postRequest.addHeader(new BasicHeader("Cache-Control", "no-cache"));
            // data must be non-null, because StringEntity rejects null and the call then returns
            // null.
            StringEntity entity = new StringEntity(data, "UTF-8");
            entity.setContentType("application/json;charset=UTF-8");
            postRequest.setEntity(entity);
            Log.d("HttpServices", "IKT-Header [PUT]: " + headersForLog(postRequest.getAllHeaders()));

            // PUT timeouts come from Api under the PUT key. The client built from these params is
            // the one that executes the request.
            int connectionTimeout = Api.getApiConTimeout(mContext, "PUT");
            int socketTimeout = Api.getApiSocTimeout(mContext, "PUT");

            BasicHttpParams basicHttpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(basicHttpParams, connectionTimeout);
            HttpConnectionParams.setSoTimeout(basicHttpParams, socketTimeout);
            DefaultHttpClient defaultHttpClient1 = new DefaultHttpClient(basicHttpParams);

            HttpResponse response = defaultHttpClient1.execute(postRequest);

            //Connecting to the Internet.
            bufferedReader = new BufferedReader(
                    new InputStreamReader(response.getEntity().getContent()));
            StringBuffer stringBuffer = new StringBuffer("");
            String line = "";
            while ((line = bufferedReader.readLine()) != null) {
                stringBuffer.append(line);
            }
            result = stringBuffer.toString();
        } catch (SocketTimeoutException | UnknownHostException e) {
            // The stack trace is printed before the sentinel is returned, as in the POST methods.
            e.printStackTrace();
            result = "timeout";
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        if (OPSettingInfo.isLoggingEnabled(mContext)) {
            String responseTimeString = dateFormat.format(new Date());
            OPLog opLog = new OPLog();
            opLog.setTag(tag);
            opLog.setRequestTime(requestTimeString);
            // Recorded as a bare PUT, the same as executePutJson.
            opLog.setRequestMethod("PUT");
            opLog.setRequestUrl(encodedUrl);
            opLog.setRequestEntity(data);
            opLog.setRequestHeader(Arrays.toString(postRequest != null ? postRequest.getAllHeaders() : new Header[0]));
            opLog.setResponseTime(responseTimeString);
            opLog.setResponse(result);
            opLog.storeSelf(mContext);
        }
        return result;
    }

    /**
     * Same flow as executePut but with the v3 delivery media type. Its logcat line and log record
     * are marked v3, so its calls can be told apart from executePut.
     */
    public String executePutVersion3(final String tag, String mUrl, String data, String token) {
        String requestTimeString = dateFormat.format(new Date());
        String result = null;
        BufferedReader bufferedReader = null;
        HttpPut putRequest = null;
        String encodedUrl = mUrl;
        try {
            DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
            encodedUrl = Uri.encode(mUrl, ALLOW_URI_CHARS);
            putRequest = new HttpPut(encodedUrl);
            // The v3 type replaces the v2 type. Everything else in the request matches executePut.
            putRequest.addHeader("Content-Type", "application/vnd.openport.delivery.v3+json;charset=UTF-8");
            putRequest.addHeader("Accept", "application/json");
            putRequest.addHeader("x-openport-token", token);
            putRequest.addHeader(new BasicHeader("Cache-Control", "no-cache"));
            StringEntity entity = new StringEntity(data, "UTF-8");
            entity.setContentType("application/json;charset=UTF-8");
            putRequest.setEntity(entity);
            Log.d("HttpServices", "IKT-Header [PUT] v3: " + headersForLog(putRequest.getAllHeaders()));

            int connectionTimeout = Api.getApiConTimeout(mContext, "PUT");
            int socketTimeout = Api.getApiSocTimeout(mContext, "PUT");

            BasicHttpParams basicHttpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(basicHttpParams, connectionTimeout);
            HttpConnectionParams.setSoTimeout(basicHttpParams, socketTimeout);
            DefaultHttpClient defaultHttpClient1 = new DefaultHttpClient(basicHttpParams);

            HttpResponse response = defaultHttpClient1.execute(putRequest);

            //Connecting to the Internet.
            bufferedReader = new BufferedReader(
                    new InputStreamReader(response.getEntity().getContent()));
            StringBuffer stringBuffer = new StringBuffer("");
            String line = "";
            while ((line = bufferedReader.readLine()) != null) {
                stringBuffer.append(line);
            }
            result = stringBuffer.toString();
        } catch (SocketTimeoutException | UnknownHostException e) {
            e.printStackTrace();
            result = "timeout";
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        if (OPSettingInfo.isLoggingEnabled(mContext)) {
            String responseTimeString = dateFormat.format(new Date());
            OPLog opLog = new OPLog();
            opLog.setTag(tag);
            opLog.setRequestTime(requestTimeString);
            // Stored as "PUT v3" rather than a bare verb, so these records stay distinguishable
            // from executePut in the stored log.
            opLog.setRequestMethod("PUT v3");
            opLog.setRequestUrl(encodedUrl);
            opLog.setRequestEntity(data);
            opLog.setRequestHeader(Arrays.toString(putRequest != null ? putRequest.getAllHeaders() : new Header[0]));
            opLog.setResponseTime(responseTimeString);
            opLog.setResponse(result);
            opLog.storeSelf(mContext);
        }
        return result;
    }

    /**
     * PUT that sends plain application/json instead of a vendor media type, always with the token.
     * Return values match executePut.
     */
    public String executePutJson(final String tag, String url, String data, String token) {
        String requestTimeString = dateFormat.format(new Date());
        String result = null;
        BufferedReader bufferedReader = null;
        HttpPut postRequest = null;
        String encodedUrl = url;
        try {
            DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
            encodedUrl = Uri.encode(url, ALLOW_URI_CHARS);
            postRequest = new HttpPut(encodedUrl);
            // The explicit header and the entity type below agree, so the request goes out with
            // exactly one JSON Content-Type.
            postRequest.addHeader("Content-Type", "application/json;charset=UTF-8");
            postRequest.addHeader("Accept", "application/json");
            postRequest.addHeader("x-openport-token", token);
            postRequest.addHeader(new BasicHeader("Cache-Control", "no-cache"));
            StringEntity entity = new StringEntity(data, "UTF-8");
            entity.setContentType("application/json;charset=UTF-8");
            postRequest.setEntity(entity);
            Log.d("HttpServices", "IKT-Header [PUT]: " + headersForLog(postRequest.getAllHeaders()));

            // Shares the PUT timeout keys with the other PUT methods.
            int connectionTimeout = Api.getApiConTimeout(mContext, "PUT");
            int socketTimeout = Api.getApiSocTimeout(mContext, "PUT");

            BasicHttpParams basicHttpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(basicHttpParams, connectionTimeout);
            HttpConnectionParams.setSoTimeout(basicHttpParams, socketTimeout);
            DefaultHttpClient defaultHttpClient1 = new DefaultHttpClient(basicHttpParams);

            HttpResponse response = defaultHttpClient1.execute(postRequest);

            //Connecting to the Internet.
            bufferedReader = new BufferedReader(
                    new InputStreamReader(response.getEntity().getContent()));
            StringBuffer stringBuffer = new StringBuffer("");
            String line = "";
            while ((line = bufferedReader.readLine()) != null) {
                stringBuffer.append(line);
            }
            result = stringBuffer.toString();
        } catch (SocketTimeoutException | UnknownHostException e) {
            e.printStackTrace();
            result = "timeout";
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        if (OPSettingInfo.isLoggingEnabled(mContext)) {
            String responseTimeString = dateFormat.format(new Date());
            OPLog opLog = new OPLog();
            opLog.setTag(tag);
            opLog.setRequestTime(requestTimeString);
            opLog.setRequestMethod("PUT");
            opLog.setRequestUrl(encodedUrl);
            opLog.setRequestEntity(data);
            opLog.setRequestHeader(Arrays.toString(postRequest != null ? postRequest.getAllHeaders() : new Header[0]));
            opLog.setResponseTime(responseTimeString);
            opLog.setResponse(result);
            opLog.storeSelf(mContext);
        }
        return result;
    }

    /**
     * DELETE with the v2 delivery headers and the token. No timeouts are set, so the client's
     * defaults apply. One handler catches all exceptions, so failures return null and never
     * "timeout". HttpDelete carries no entity, so mBodyData appears only in the log record.
     */
    public String executeDelete(String mUrl, String mBodyData, String token) {
        String requestTimeString = dateFormat.format(new Date());
        String result = null;
        BufferedReader bufferedReader = null;
        HttpDelete deleteRequest = null;
        String encodedUrl = mUrl;
        try {
            HttpClient defaultHttpClient = new DefaultHttpClient();
            encodedUrl = Uri.encode(mUrl, ALLOW_URI_CHARS);
            deleteRequest = new HttpDelete(encodedUrl);
            deleteRequest.addHeader("Content-Type", "application/vnd.openport.delivery.v2+json");
            deleteRequest.addHeader("Accept", "application/json");
            deleteRequest.addHeader("x-openport-token", token);
            deleteRequest.addHeader(new BasicHeader("Cache-Control", "no-cache"));
            // Headers go to logcat with the token masked, before the blocking execute.
            Log.d("HttpServices", "IKT-Header [DELETE]: " + headersForLog(deleteRequest.getAllHeaders()));
            // Any HTTP status returns its body, so callers check the text to tell a refused delete
            // from a successful one.
            HttpResponse response = defaultHttpClient.execute(deleteRequest);

            //Connecting to the Internet.
            bufferedReader = new BufferedReader(
                    new InputStreamReader(response.getEntity().getContent()));
            StringBuffer stringBuffer = new StringBuffer("");
            String line = "";
            while ((line = bufferedReader.readLine()) != null) {
                stringBuffer.append(line);
            }
            result = stringBuffer.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        if (OPSettingInfo.isLoggingEnabled(mContext)) {
            String responseTimeString = dateFormat.format(new Date());
            OPLog opLog = new OPLog();
            // Fixed tag shared by both DELETE methods, whatever resource the URL names.
            opLog.setTag("Delete Photo Request");
            opLog.setRequestTime(requestTimeString);
            opLog.setRequestMethod("DELETE");
            opLog.setRequestUrl(encodedUrl);
            opLog.setRequestEntity(mBodyData);
            opLog.setRequestHeader(Arrays.toString(deleteRequest != null ? deleteRequest.getAllHeaders() : new Header[0]));
            opLog.setResponseTime(responseTimeString);
            opLog.setResponse(result);
            opLog.storeSelf(mContext);
        }
        return result;
    }

    /**
     * Same as executeDelete except that Content-Type is plain application/json. It returns the
     * body, or null on any failure.
     */
    public String executeDeleteJson(String mUrl, String mBodyData, String token) {
        String requestTimeString = dateFormat.format(new Date());
        String result = null;
        BufferedReader bufferedReader = null;
        HttpDelete deleteRequest = null;
        String encodedUrl = mUrl;
        try {
            HttpClient defaultHttpClient = new DefaultHttpClient();
            encodedUrl = Uri.encode(mUrl, ALLOW_URI_CHARS);
            deleteRequest = new HttpDelete(encodedUrl);
            deleteRequest.addHeader("Content-Type", "application/json");
            deleteRequest.addHeader("Accept", "application/json");
            deleteRequest.addHeader("x-openport-token", token);
            deleteRequest.addHeader(new BasicHeader("Cache-Control", "no-cache"));
            // Marked DELETE like executeDelete, so the logcat line alone does not show which
            // variant ran.
            Log.d("HttpServices", "IKT-Header [DELETE]: " + headersForLog(deleteRequest.getAllHeaders()));
            HttpResponse response = defaultHttpClient.execute(deleteRequest);

            //Connecting to the Internet.
            bufferedReader = new BufferedReader(
                    new InputStreamReader(response.getEntity().getContent()));
            StringBuffer stringBuffer = new StringBuffer("");
            String line = "";
            while ((line = bufferedReader.readLine()) != null) {
                stringBuffer.append(line);
            }
            result = stringBuffer.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        if (OPSettingInfo.isLoggingEnabled(mContext)) {
            String responseTimeString = dateFormat.format(new Date());
            OPLog opLog = new OPLog();
            // Uses the same tag as executeDelete, so the two variants differ in the stored log
            // only by their recorded Content-Type header.
            opLog.setTag("Delete Photo Request");
            opLog.setRequestTime(requestTimeString);
            opLog.setRequestMethod("DELETE");
            opLog.setRequestUrl(encodedUrl);
            opLog.setRequestEntity(mBodyData);
            opLog.setRequestHeader(Arrays.toString(deleteRequest != null ? deleteRequest.getAllHeaders() : new Header[0]));
            opLog.setResponseTime(responseTimeString);
            opLog.setResponse(result);
            opLog.storeSelf(mContext);
        }
        return result;
    }
}
