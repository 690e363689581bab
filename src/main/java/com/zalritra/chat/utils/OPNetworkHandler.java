/*
 * Sends and fetches chat data over HTTP for an Android app. Two methods push a dialog's last
 * message as hand-built JSON: PUT to a store endpoint and POST to an update endpoint. The other
 * two fetch a user's dialog list and a page of a dialog's messages. Each of the four request
 * methods builds a fresh Retrofit client with timeouts from Api, creates one of the nested service
 * interfaces, passes the URL built from Api.getApiUrl through @Url along with the user token, and
 * enqueues the call. Every callback treats only HTTP 200 as success and reports to the single
 * listener set on the handler; when logging is on, one OPLog per handler gets request details
 * before the call and response details in the callback, then is stored.
 */
package com.zalritra.chat.utils;

import android.content.Context;

import com.zalritra.bean.OPLog;
import com.zalritra.bean.OPSettingInfo;
import com.zalritra.bean.OPUserInfo;
import com.zalritra.chat.model.ChatDialog;
import com.zalritra.httprequest.Api;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Url;

public class OPNetworkHandler {
    /**
     * Timestamp pattern for the log's request and response times. It has milliseconds and a
     * literal T, unlike the pattern used for the createdAt payload fields, and formats in the
     * device's default time zone.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");

    private static final String TAG = "OPNetworkHandler";
    /**
     * One listener shared by all four requests. Each callback reads this field only when the
     * response arrives, so whichever listener is set at that moment gets the result; while it is
     * null, results are not reported.
     */
    private OPNetworkHandlerListener networkHandlerListener;
    private Context mContext;
    /**
     * One log entry reused by every request this handler makes. When logging is on, the request
     * methods fill its request fields and their callbacks add the response and store it.
     */
    private OPLog requestLog;
    /**
     * Read once in the constructor, so a later change to the logging setting only affects handlers
     * created afterwards.
     */
    private boolean debugEnabled;

    public OPNetworkHandler(Context context) {

        this.mContext = context;

        debugEnabled = OPSettingInfo.isLoggingEnabled(context);
        requestLog = new OPLog();
    }

    public interface OPNetworkHandlerListener {
        /**
         * Receives the raw response body text of a 200 reply, unparsed.
         */
        void onResponse(String response);

        /**
         * Receives one of three things: the message of an exception from a failed call or body
         * read (which can be null), or the HTTP status code as text for any non-200 reply, such as
         * 404 or 201.
         */
        void onFailure(String message);
    }

    public OPNetworkHandlerListener getNetworkHandlerListener() {
        return networkHandlerListener;
    }

    public void setNetworkHandlerListener(OPNetworkHandlerListener networkHandlerListener) {
        this.networkHandlerListener = networkHandlerListener;
    }

    /**
     * Builds a new OkHttpClient for one request. It uses one timeout for connect, read and write,
     * looked up from Api per HTTP method in milliseconds.
     */
    private OkHttpClient getClientConfig(String RequestMethod) {
        int mSeconds = Api.getApiConTimeout(mContext, RequestMethod);
        // Integer division turns milliseconds into whole seconds and truncates: 30000 becomes 30,
        // 1500 becomes 1, and anything below 1000 becomes 0, which OkHttp treats as no timeout.
        mSeconds = mSeconds / 1000;

        return new OkHttpClient()
                .newBuilder()
                .connectTimeout(mSeconds, TimeUnit.SECONDS)
                .readTimeout(mSeconds, TimeUnit.SECONDS)
                .writeTimeout(mSeconds, TimeUnit.SECONDS)
                .build();
    }

    // Escapes a value for use inside a JSON string literal; null stays "null"
    private static String escapeJson(Object value) {
        String text = String.valueOf(value);
        StringBuilder escaped = new StringBuilder(text.length());
        for (int index = 0; index < text.length(); index++) {
            char c = text.charAt(index);
            // Quotes and backslashes get a preceding backslash, so a"b becomes a\"b and the quotes
            // around the value stay balanced.
            if (c == '"' || c == '\\') {
                escaped.append('\\').append(c);
            } else if (c < 0x20) {
                // Control characters below 0x20 become a backslash, a u and four lowercase hex
                // digits, so a tab (0x09) becomes backslash followed by u0009. Every other
                // character, including non-ASCII, passes through unchanged.
                escaped.append(String.format("\\u%04x", (int) c));
            } else {
                escaped.append(c);
            }
        }
        return escaped.toString();
    }

    /**
     * Sends a dialog with its users and last message to the store endpoint with PUT.
     * getLastMessage(), its createdAt and its user are dereferenced unconditionally and must be
     * non-null; the user list may be null or empty.
     */
    public void sendChatMessage(ChatDialog chatDialog) {

        // Request-side log fields are set before the call is enqueued, so the callback only has to
        // add the response side.
        if (debugEnabled) {
            String formattedDate = dateFormat.format(new Date());
            requestLog.setRequestTime(formattedDate);
            requestLog.setTag("Book Shipment Request");
            requestLog.setRequestMethod("PUT");
        }

        SendChatMessageService apiService;
        Retrofit retrofit;

        // A new Retrofit instance and client are built on every call. The builder requires a base
        // URL, but the request target is the @Url argument passed below, resolved against it.
        retrofit = new Retrofit.Builder()
                .baseUrl(Api.getApiUrl(mContext))
                .addConverterFactory(GsonConverterFactory.create())
                .client(getClientConfig("PUT"))
                .build();

        apiService = retrofit.create(SendChatMessageService.class);

        StringBuilder sbRequest = new StringBuilder();
        // The JSON is assembled by hand. String fields go through escapeJson and are wrapped in
        // quotes, while unreadCount, voiceDuration and the online flags are appended bare as JSON
        // numbers and booleans.
        sbRequest.append("{\"chatDialog\": {");

        sbRequest.append("\"id\": \"" + escapeJson(chatDialog.getId()) + "\",");
        sbRequest.append("\"dialogPhoto\": \"" + escapeJson(chatDialog.getDialogPhoto()) + "\",");
        sbRequest.append("\"dialogName\": \"" + escapeJson(chatDialog.getDialogName()) + "\",");
        sbRequest.append("\"unreadCount\": " + chatDialog.getUnreadCount() + ",");

       // Add Users..
        sbRequest.append("\"chatUsers\": [");
        // A null or empty user list yields "chatUsers": [] because the brackets are written
        // outside this check.
        if (null != chatDialog.getUsers() && chatDialog.getUsers().size() > 0) {
            for (int index = 0; index < chatDialog.getUsers().size(); index++) {
                sbRequest.append("{");
                sbRequest.append("\"id\": \"" + escapeJson(chatDialog.getUsers().get(index).getId()) + "\",");
                sbRequest.append("\"name\": \"" + escapeJson(chatDialog.getUsers().get(index).getName()) + "\",");
                sbRequest.append("\"avatar\": \"" + escapeJson(chatDialog.getUsers().get(index).getAvatar()) + "\",");
                sbRequest.append("\"phone\": \"" + escapeJson(chatDialog.getUsers().get(index).getPhone()) + "\",");
                sbRequest.append("\"online\": " + chatDialog.getUsers().get(index).isOnline());
                sbRequest.append("}");
                // A comma goes only between elements: with two users it follows index 0 and not
                // index 1, so there is never a trailing comma.
                if (index != chatDialog.getUsers().size() - 1) {
                    sbRequest.append(",");
                }
            }
        }

        // Voice
        String voiceUrl = "";
        int voiceDuration = 0;
        // Without a voice attachment, the message is sent with an empty voiceUrl and voiceDuration
        // 0. If there is an attachment but its URL is null, escapeJson writes the text null.
        if(chatDialog.getLastMessage().getVoice() != null) {
            voiceUrl = chatDialog.getLastMessage().getVoice().getUrl();
            voiceDuration = chatDialog.getLastMessage().getVoice().getDuration();
        }

        // createAt
        String createTime = "";
        // createdAt uses a second-precision pattern with a space separator in the default time
        // zone. It is inserted as formatted, without escapeJson.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        createTime = sdf.format(chatDialog.getLastMessage().getCreatedAt());

        // imageurl
        String imageUrl = "";
        // A null image URL is replaced by an empty string, so the field reads "image": "" rather
        // than the text null.
        if(chatDialog.getLastMessage().getImageUrl()!=null){
            imageUrl = chatDialog.getLastMessage().getImageUrl();
        }


        //Add Last Message
        sbRequest.append("]," + "\"lastMessage\": {");
        sbRequest.append("\"id\": \"" + escapeJson(chatDialog.getLastMessage().getId()) + "\",");
        sbRequest.append("\"text\": \"" + escapeJson(chatDialog.getLastMessage().getText()) + "\",");
        sbRequest.append("\"createdAt\": \"" + createTime + "\",");
        sbRequest.append("\"image\": \"" + escapeJson(imageUrl) + "\",");
        sbRequest.append("\"voiceUrl\": \"" + escapeJson(voiceUrl) + "\",");
        sbRequest.append("\"voiceDuration\": " + voiceDuration + ",");
        sbRequest.append("\"status\": \"" + escapeJson(chatDialog.getLastMessage().getStatus()) + "\",");

        // sub user
        sbRequest.append("\"chatUser\": {");
        sbRequest.append("\"id\": \"" + escapeJson(chatDialog.getLastMessage().getUser().getId()) + "\",");
        sbRequest.append("\"name\": \"" + escapeJson(chatDialog.getLastMessage().getUser().getName()) + "\",");
        sbRequest.append("\"avatar\": \"" + escapeJson(chatDialog.getLastMessage().getUser().getAvatar()) + "\",");
        sbRequest.append("\"phone\": \"" + escapeJson(chatDialog.getLastMessage().getUser().getPhone()) + "\",");
        sbRequest.append("\"online\": " + chatDialog.getLastMessage().getUser().isOnline());
        sbRequest.append("}");
        // Closes lastMessage, chatDialog and the outer object, in that order; the brace before it
        // closed chatUser.
        sbRequest.append("}}}");

        // OkHttp encodes the string as UTF-8 because this media type names no charset. The
        // Content-Type argument passed to the service below is what Retrofit sends as the body's
        // type.
        RequestBody body = RequestBody.create(MediaType.parse("text/plain"), sbRequest.toString());
        // This one string is both the @Url target and the URL written to the log.
        String strUrl = Api.getApiUrl(mContext) + "/delivery/chat/message/store";
        System.out.println("IKT-Send-Chat-Message-url = " + strUrl);
        System.out.println("IKT-Send-Chat-Message-entity = " + sbRequest);
        // Read for each call and sent as the token header, so a token that changed between calls
        // is picked up.
        String strToken = OPUserInfo.getToken(mContext);

        if (debugEnabled) {
            requestLog.setRequestUrl(strUrl);
            requestLog.setRequestEntity(sbRequest.toString());
            // Only descriptive text for the log; the real headers are the arguments passed to the
            // service call.
            requestLog.setRequestHeader("Content-Type: application/vnd.openport.delivery.v3+json, Accept: application/json");
        }

        // Arguments map in order to Content-Type, Accept, the token header, the body and the URL,
        // as declared in SendChatMessageService.
        Call<ResponseBody> call = apiService.sendChatMessage("application/vnd.openport.delivery.v3+json", "application/json", strToken, body, strUrl);
        // enqueue returns at once. The callback runs later, and Retrofit on Android delivers it on
        // the main thread.
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                int statusCode = response.code();

                System.out.println("IKT-Send-Chat-Message-Code: " + statusCode);
                // Only 200 counts as success. Any other code, including 201 or 204, goes to
                // onFailure as that number.
                if (200 == statusCode) {
                    try {
                        // For a 200 reply the body is present. string() reads it fully and closes
                        // it, and an I/O error while reading lands in the catch below.
                        String strResponse = response.body().string();

                        if (debugEnabled) {
                            String formattedDate = dateFormat.format(new Date());

                            requestLog.setResponseTime(formattedDate);
                            requestLog.setResponse(strResponse);
                            requestLog.storeSelf(OPNetworkHandler.this.mContext);
                        }

                        System.out.println("IKT-Send-Chat-Message-onResponse: " + strResponse);
                        if (null != networkHandlerListener) {
                            networkHandlerListener.onResponse(strResponse);
                        }

                    } catch (IOException e) {
                        // A failed body read still completes the log entry, using the exception
                        // message as the response, before the listener is notified.
                        if (debugEnabled) {
                            String strTime = dateFormat.format(new Date());

                            requestLog.setResponseTime(strTime);
                            requestLog.setResponse(e.getMessage());
                            requestLog.storeSelf(mContext);
                        }

                        if (null != networkHandlerListener) {
                            networkHandlerListener.onFailure(e.getMessage());
                        }

                        e.printStackTrace();
                    }

                } else {
                    // The error body is never read; the listener gets only the status code as
                    // text, for example "500".
                    String strResponseCode = String.valueOf(statusCode);

                    if (debugEnabled) {
                        String formattedDate = dateFormat.format(new Date());

                        requestLog.setResponseTime(formattedDate);
                        requestLog.setResponse(strResponseCode);
                        requestLog.storeSelf(mContext);
                    }

                    if (null != networkHandlerListener) {
                        networkHandlerListener.onFailure(strResponseCode);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Transport failures such as timeouts or no connection arrive here. The listener
                // is notified before the log entry is written, the reverse of the order in
                // onResponse.
                if (null != networkHandlerListener) {
                    networkHandlerListener.onFailure(t.getMessage());
                }

                if (debugEnabled) {
                    String formattedDate = dateFormat.format(new Date());

                    requestLog.setResponseTime(formattedDate);
                    requestLog.setResponse(t.getMessage());
                    requestLog.storeSelf(mContext);
                }

                System.out.println("IKT-Send-Chat-Message-onFailure: " + t.getMessage());
            }
        });
    }
    /**
     * Posts only the last message's fields, as a flat JSON object without the dialog or the
     * sender, to the update endpoint. As in sendChatMessage, getLastMessage() and its createdAt
     * must be non-null.
     */
    public void updateChatMessage(ChatDialog chatDialog) {

        if (debugEnabled) {
            String formattedDate = dateFormat.format(new Date());
            requestLog.setRequestTime(formattedDate);
            requestLog.setTag("Book Shipment Request");
            requestLog.setRequestMethod("POST");
        }

        UpdateChatMessageService apiService;
        Retrofit retrofit;

        retrofit = new Retrofit.Builder()
                .baseUrl(Api.getApiUrl(mContext))
                .addConverterFactory(GsonConverterFactory.create())
                .client(getClientConfig("POST"))
                .build();

        apiService = retrofit.create(UpdateChatMessageService.class);

        // Voice
        String voiceUrl = "";
        int voiceDuration = 0;

        // Same voice defaults as sendChatMessage: an empty URL and duration 0 when there is no
        // voice attachment.
        if(chatDialog.getLastMessage().getVoice() !=null) {
            voiceUrl = chatDialog.getLastMessage().getVoice().getUrl();
            voiceDuration = chatDialog.getLastMessage().getVoice().getDuration();
        }

        // Built by concatenation in a fixed order ending with status, which has no comma before
        // the closing brace.
        String strRequest = "{";

        strRequest += "\"id\": \"" + escapeJson(chatDialog.getLastMessage().getId()) + "\",";
        strRequest += "\"text\": \"" + escapeJson(chatDialog.getLastMessage().getText()) + "\",";
        // Same second-precision pattern as the store request, with a new SimpleDateFormat each
        // call.
        strRequest += "\"createdAt\": \"" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(chatDialog.getLastMessage().getCreatedAt()) + "\",";
        // Unlike sendChatMessage, the image URL is not defaulted here, so a null image becomes the
        // quoted text null.
        strRequest += "\"image\": \"" + escapeJson(chatDialog.getLastMessage().getImageUrl()) + "\",";
        strRequest += "\"voiceUrl\": \"" + escapeJson(voiceUrl) + "\",";
        strRequest += "\"voiceDuration\": " + voiceDuration + ",";
        strRequest += "\"status\": \"" + escapeJson(chatDialog.getLastMessage().getStatus()) + "\"";
        strRequest += "}";

        // As in sendChatMessage, the body is created as text/plain, but the Content-Type argument
        // below (application/json for this call) is the type sent.
        RequestBody body = RequestBody.create(MediaType.parse("text/plain"), strRequest);
        String strUrl = Api.getApiUrl(mContext) + "/delivery/chat/message/update";
        System.out.println("IKT-Send-Chat-Message-url = " + strUrl);
        System.out.println("IKT-Send-Chat-Message-entity = " + strRequest);
        String strToken = OPUserInfo.getToken(mContext);

        if (debugEnabled) {
            requestLog.setRequestUrl(strUrl);

            requestLog.setRequestEntity(strRequest);
            requestLog.setRequestHeader("Content-Type: application/json, Accept: application/json");
        }

        // UpdateChatMessageService names its method sendChatMessage but issues POST. Its arguments
        // are Content-Type, Accept, token, body and URL.
        Call<ResponseBody> call = apiService.sendChatMessage("application/json", "application/json", strToken, body, strUrl);

        // Same 200-only handling as sendChatMessage, with update-specific console prefixes in most
        // places.
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                int statusCode = response.code();

                System.out.println("IKT-Update-Chat-Message-Code: " + statusCode);

                if (200 == statusCode) {
                    try {
                        String strResponse = response.body().string();

                        if (debugEnabled) {
                            String formattedDate = dateFormat.format(new Date());

                            requestLog.setResponseTime(formattedDate);
                            requestLog.setResponse(strResponse);
                            requestLog.storeSelf(OPNetworkHandler.this.mContext);
                        }

                        System.out.println("IKT-Send-Chat-Message-onResponse: " + strResponse);

                        if (null != networkHandlerListener) {
                            networkHandlerListener.onResponse(strResponse);
                        }

                    } catch (IOException e) {
                        if (debugEnabled) {
                            String formattedDate = dateFormat.format(new Date());

                            requestLog.setResponseTime(formattedDate);
                            requestLog.setResponse(e.getMessage());
                            requestLog.storeSelf(mContext);
                        }

                        if (null != networkHandlerListener) {
                            networkHandlerListener.onFailure(e.getMessage());
                        }

                        e.printStackTrace();
                    }
                } else {
                    String strResponseCode = String.valueOf(statusCode);

                    if (debugEnabled) {
                        String formattedDate = dateFormat.format(new Date());

                        requestLog.setResponseTime(formattedDate);
                        requestLog.setResponse(strResponseCode);
                        requestLog.storeSelf(mContext);
                    }

                    if (null != networkHandlerListener) {
                        networkHandlerListener.onFailure(strResponseCode);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (null != networkHandlerListener) {
                    networkHandlerListener.onFailure(t.getMessage());
                }
                if (debugEnabled) {
                    String formattedDate = dateFormat.format(new Date());

                    requestLog.setResponseTime(formattedDate);
                    requestLog.setResponse(t.getMessage());
                    requestLog.storeSelf(mContext);
                }
                System.out.println("IKT-Update-Chat-Message-onFailure: " + t.getMessage());
            }
        });
    }

    /**
     * Fetches the dialogs of one user with GET. The user id becomes the last path segment, so
     * userId 42 requests .../delivery/chat/dialog/42.
     */
    public void getChatDialogList(int userId){

        if (debugEnabled) {
            String formattedDate = dateFormat.format(new Date());

            requestLog.setRequestTime(formattedDate);
            requestLog.setTag("Chat Dialog List Request");
            requestLog.setRequestMethod("GET");
        }

        GetChatDialogListService apiService;
        Retrofit retrofit;

        retrofit = new Retrofit.Builder()
                .baseUrl(Api.getApiUrl(mContext))
                .addConverterFactory(GsonConverterFactory.create())
                .client(getClientConfig("GET"))
                .build();

        apiService = retrofit.create(GetChatDialogListService.class);

        String strUrl = Api.getApiUrl(mContext) + "/delivery/chat/dialog/" + userId;
        System.out.println("IKT-get-Chat-Dialog-List-url: " + strUrl);

        String strToken = OPUserInfo.getToken(mContext);

        if (debugEnabled) {
            requestLog.setRequestUrl(strUrl);

            // An empty entity is logged because a GET carries no body.
            requestLog.setRequestEntity("");
            requestLog.setRequestHeader("Content-Type: application/json");
        }

        // Only the token and URL vary; the Content-Type header is fixed on the interface method.
        Call<ResponseBody> call = apiService.getChatDialogList(strToken, strUrl);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                int statusCode = response.code();

                System.out.println("IKT-Chat-Dialog-List-Code: " + statusCode);

                // Reporting mirrors the message methods: raw body text for 200, otherwise the
                // status code or an exception message.
                if (200 == statusCode) {

                    try {
                        String strResponse = response.body().string();

                        if (debugEnabled) {
                            String formattedDate = dateFormat.format(new Date());

                            requestLog.setResponseTime(formattedDate);
                            requestLog.setResponse(strResponse);
                            requestLog.storeSelf(OPNetworkHandler.this.mContext);
                        }

                        System.out.println("IKT-Chat-Dialog-List-onResponse: " + strResponse);

                        if (null != networkHandlerListener) {
                            networkHandlerListener.onResponse(strResponse);
                        }

                    } catch (IOException e) {

                        if (debugEnabled) {
                            String formattedDate = dateFormat.format(new Date());

                            requestLog.setResponseTime(formattedDate);
                            requestLog.setResponse(e.getMessage());
                            requestLog.storeSelf(mContext);
                        }

                        if (null != networkHandlerListener) {
                            networkHandlerListener.onFailure(e.getMessage());
                        }

                        e.printStackTrace();
                    }
                } else {
                    String strResponseCode = String.valueOf(statusCode);

                    if (debugEnabled) {
                        String formattedDate = dateFormat.format(new Date());

                        requestLog.setResponseTime(formattedDate);
                        requestLog.setResponse(strResponseCode);
                        requestLog.storeSelf(mContext);
                    }

                    if (null != networkHandlerListener) {
                        networkHandlerListener.onFailure(strResponseCode);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (null != networkHandlerListener) {
                    networkHandlerListener.onFailure(t.getMessage());
                }

                if (debugEnabled) {
                    String formattedDate = dateFormat.format(new Date());

                    requestLog.setResponseTime(formattedDate);
                    requestLog.setResponse(t.getMessage());
                    requestLog.storeSelf(mContext);
                }

                System.out.println("IKT-Chat-Dialog-List-onFailure: " + t.getMessage());
            }
        });
    }

    /**
     * Fetches one page of a dialog's messages with GET. Neither number is checked, so zero or
     * negative values go into the path as given.
     */
    public void getChatMessageList(int dialog_id, int page){
        if (debugEnabled) {
            String formattedDate = dateFormat.format(new Date());

            requestLog.setRequestTime(formattedDate);
            requestLog.setTag("Chat Message List Request");
            requestLog.setRequestMethod("GET");
        }

        GetChatMessageListService apiService;
        Retrofit retrofit;

        retrofit = new Retrofit.Builder()
                .baseUrl(Api.getApiUrl(mContext))
                .addConverterFactory(GsonConverterFactory.create())
                .client(getClientConfig("GET"))
                .build();

        apiService = retrofit.create(GetChatMessageListService.class);

        // dialog_id 7 and page 2 produce .../delivery/chat/message/list/7/2.
        String strUrl = Api.getApiUrl(mContext) + "/delivery/chat/message/list/" + dialog_id + "/" + page;
        System.out.println("IKT-get-Chat-Message-List-url: " + strUrl);

        String strToken = OPUserInfo.getToken(mContext);

        if (debugEnabled) {
            requestLog.setRequestUrl(strUrl);

            requestLog.setRequestEntity("");
            requestLog.setRequestHeader("Content-Type: application/json");
        }

        // Same token-plus-URL call shape as getChatDialogList, through its own service interface.
        Call<ResponseBody> call = apiService.getChatMessageList(strToken, strUrl);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                int statusCode = response.code();

                System.out.println("IKT-Chat-Message-List-Code: " + statusCode);

                if (200 == statusCode) {

                    try {
                        String strResponse = response.body().string();

                        if (debugEnabled) {
                            String formattedDate = dateFormat.format(new Date());

                            requestLog.setResponseTime(formattedDate);
                            requestLog.setResponse(strResponse);
                            requestLog.storeSelf(OPNetworkHandler.this.mContext);
                        }

                        System.out.println("IKT-Chat-Message-List-onResponse: " + strResponse);

                        if (null != networkHandlerListener) {
                            networkHandlerListener.onResponse(strResponse);
                        }

                    } catch (IOException e) {

                        if (debugEnabled) {
                            String formattedDate = dateFormat.format(new Date());

                            requestLog.setResponseTime(formattedDate);
                            requestLog.setResponse(e.getMessage());
                            requestLog.storeSelf(mContext);
                        }

                        if (null != networkHandlerListener) {
                            networkHandlerListener.onFailure(e.getMessage());
                        }

                        e.printStackTrace();
                    }
                } else {
                    String strResponseCode = String.valueOf(statusCode);

                    if (debugEnabled) {
                        String formattedDate = dateFormat.format(new Date());

                        requestLog.setResponseTime(formattedDate);
                        requestLog.setResponse(strResponseCode);
                        requestLog.storeSelf(mContext);
                    }

                    if (null != networkHandlerListener) {
                        networkHandlerListener.onFailure(strResponseCode);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Network-level failure: the listener is notified first, then the log is written,
                // then the console line, as in the other three methods.
                if (null != networkHandlerListener) {
                    networkHandlerListener.onFailure(t.getMessage());
                }

                if (debugEnabled) {
                    String formattedDate = dateFormat.format(new Date());

                    requestLog.setResponseTime(formattedDate);
                    requestLog.setResponse(t.getMessage());
                    requestLog.storeSelf(mContext);
                }

                System.out.println("IKT-Chat-Message-List-onFailure: " + t.getMessage());
            }
        });
    }

    public interface SendChatMessageService {
        @PUT
        Call<ResponseBody> sendChatMessage(@Header("Content-Type") String contentType,
                                           @Header("Accept") String accept,
                                           @Header("x-openport-token") String token,
                                           @Body RequestBody body,
                                           @Url String url);
    }
    /**
     * Same parameters as SendChatMessageService, but sent with POST.
     */
    public interface UpdateChatMessageService {
        @POST
        Call<ResponseBody> sendChatMessage(@Header("Content-Type") String contentType,
                                           @Header("Accept") String accept,
                                           @Header("x-openport-token") String token,
                                           @Body RequestBody body,
                                           @Url String url);
    }

    /**
     * GET with a fixed Content-Type header; only the token header varies, and no body is sent.
     */
    public interface GetChatDialogListService {
        @GET()
        @Headers("Content-Type: application/json")
        Call<ResponseBody> getChatDialogList(@Header("x-openport-token") String token,
                                             @Url String url);
    }
    /**
     * Same shape as GetChatDialogListService; the dialog id and page number travel in the URL the
     * caller builds.
     */
    public interface GetChatMessageListService {
        @GET()
        @Headers("Content-Type: application/json")
        Call<ResponseBody> getChatMessageList(@Header("x-openport-token") String token,
                                             @Url String url);
    }
}
