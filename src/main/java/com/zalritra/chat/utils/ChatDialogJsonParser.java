package com.zalritra.chat.utils;

import com.zalritra.chat.model.ChatDialog;
import com.zalritra.chat.model.ChatMessage;
import com.zalritra.chat.model.ChatUser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatDialogJsonParser {

    /**
     * Requires a "lastMessage" object holding a "chatUser" object. If either is absent,
     * optJSONObject returns null and this throws NullPointerException. The status is always
     * "Delivered" and the unread count is always 1.
     */
    public static ChatDialog parseChatDialogJson(JSONObject jsonObject, boolean forceCurrentTime) {

        ChatUser chatUser = new ChatUser(jsonObject.optJSONObject("lastMessage").optJSONObject("chatUser").optString("id")
                , jsonObject.optJSONObject("lastMessage").optJSONObject("chatUser").optString("name")
                , jsonObject.optJSONObject("lastMessage").optJSONObject("chatUser").optString("avatar")
                , jsonObject.optJSONObject("lastMessage").optJSONObject("chatUser").optBoolean("online"));
        chatUser.setPhone(jsonObject.optJSONObject("lastMessage").optJSONObject("chatUser").optString("phone"));



        // Uses the device's default time zone and locale for both formatting and parsing.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        // The current time is formatted and then parsed back below, which drops milliseconds.
        String mDate = forceCurrentTime ? sdf.format(new Date()) : jsonObject.optJSONObject("lastMessage").optString("createdAt");


        Date createdDate = null;
        try {
            // A missing or malformed createdAt is logged and leaves the message date null.
            createdDate = sdf.parse(mDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        ChatMessage chatMessage = new ChatMessage(jsonObject.optJSONObject("lastMessage").optString("id")
                , chatUser
                , jsonObject.optJSONObject("lastMessage").optString("text")
                , createdDate);
        chatMessage.setStatus("Delivered");

        ArrayList<ChatUser> lstUserdUsers = new ArrayList<>();
        JSONArray lstJsonArray = jsonObject.optJSONArray("chatUsers");
        // A missing or empty "chatUsers" array gives an empty user list, never null.
        if (lstJsonArray != null && lstJsonArray.length() > 0) {
            for (int j = 0; j < lstJsonArray.length(); j++) {

                JSONObject jsonObject1 = null;
                try {
                    jsonObject1 = lstJsonArray.getJSONObject(j);
                    ChatUser chatUser1 = new ChatUser(jsonObject1.optString("id")
                            , jsonObject1.optString("name")
                            , jsonObject1.optString("avatar")
                            , jsonObject1.optBoolean("online"));
                    chatUser1.setPhone(jsonObject1.optString("phone"));
                    lstUserdUsers.add(chatUser1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }


        ChatDialog chatDialog = new ChatDialog(jsonObject.optString("id")
                , jsonObject.optString("dialogName")
                , jsonObject.optString("dialogPhoto")
                , lstUserdUsers
                , chatMessage
                , 1);

        return chatDialog;


    }


}
