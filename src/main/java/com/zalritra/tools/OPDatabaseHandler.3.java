package com.zalritra.tools;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import com.zalritra.bean.undo.OPUndoInfo;
import com.zalritra.chat.model.ChatDialog;
import com.zalritra.chat.model.ChatMessage;
import com.zalritra.chat.model.ChatUser;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class OPDatabaseHandler extends SQLiteOpenHelper {

    private SQLiteDatabase db = getWritableDatabase();

    /**
     * Removes the picture undo entries of a shipment.
     */
    public void removePicUndo(String shipmentId) {
        String query = "DELETE FROM iscs_undo_pic WHERE undo_shipment_id=?";
        db.execSQL(query, new Object[] { String.valueOf(shipmentId) });
    }

    public void removePicUndoForFilePath(String filePath) {
        String query = "DELETE FROM iscs_undo_pic WHERE undo_pic_path=?";
        db.execSQL(query, new Object[] { String.valueOf(filePath) });
    }

    //Undo

    public void storeUndo(OPUndoInfo undoInfo) {

        ContentValues values = new ContentValues();
        values.put("undo_shipment_id", undoInfo.getShipmentId());
        values.put("undo_event_type", undoInfo.getEventType());
        values.put("undo_created_date", undoInfo.getCreatedDate());
        values.put("undo_updated_date", undoInfo.getUpdatedDate());
        values.put("undo_status", undoInfo.getStatus());
        values.put("undo_entity", undoInfo.getEntity());
        values.put("undo_method", undoInfo.getMethod());
        values.put("undo_url", undoInfo.getUrl());

        db.beginTransaction();
        db.insert("iscs_undo", null, values);
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    public OPUndoInfo getUndoInfoById(int id) {
        String selectQuery = "SELECT *  FROM iscs_undo WHERE undo_id=" + id;
        Cursor cursor = db.rawQuery(selectQuery, null);

        OPUndoInfo undoInfo = null;

        if (cursor.moveToFirst()) {
            undoInfo = new OPUndoInfo();
            undoInfo.setId(cursor.getInt(cursor.getColumnIndex("undo_id")));
            undoInfo.setShipmentId(cursor.getString(cursor.getColumnIndex("undo_shipment_id")));
            undoInfo.setEventType(cursor.getString(cursor.getColumnIndex("undo_event_type")));
            undoInfo.setCreatedDate(cursor.getString(cursor.getColumnIndex("undo_created_date")));
            undoInfo.setUpdatedDate(cursor.getString(cursor.getColumnIndex("undo_updated_date")));
            undoInfo.setStatus(cursor.getString(cursor.getColumnIndex("undo_status")));
            undoInfo.setEntity(cursor.getString(cursor.getColumnIndex("undo_entity")));
            undoInfo.setMethod(cursor.getString(cursor.getColumnIndex("undo_method")));
            undoInfo.setUrl(cursor.getString(cursor.getColumnIndex("undo_url")));
        }

        if (!cursor.isClosed()) {
            cursor.close();
        }

        return undoInfo;
    }

    public OPUndoInfo getUndoInfoByShipmentId(String shipmentId) {
        String selectQuery = "SELECT *  FROM iscs_undo WHERE undo_shipment_id=?";
        Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(shipmentId) });

        OPUndoInfo undoInfo = null;

        if (cursor.moveToFirst()) {
            undoInfo = new OPUndoInfo();
            undoInfo.setId(cursor.getInt(cursor.getColumnIndex("undo_id")));
            undoInfo.setShipmentId(cursor.getString(cursor.getColumnIndex("undo_shipment_id")));
            undoInfo.setEventType(cursor.getString(cursor.getColumnIndex("undo_event_type")));
            undoInfo.setCreatedDate(cursor.getString(cursor.getColumnIndex("undo_created_date")));
            undoInfo.setUpdatedDate(cursor.getString(cursor.getColumnIndex("undo_updated_date")));
            undoInfo.setStatus(cursor.getString(cursor.getColumnIndex("undo_status")));
            undoInfo.setEntity(cursor.getString(cursor.getColumnIndex("undo_entity")));
            undoInfo.setMethod(cursor.getString(cursor.getColumnIndex("undo_method")));
            undoInfo.setUrl(cursor.getString(cursor.getColumnIndex("undo_url")));
        }

        if (!cursor.isClosed()) {
            cursor.close();
        }

        return undoInfo;
    }

    public void removeUndo(OPUndoInfo undoInfo) {
        String query = "DELETE FROM iscs_undo WHERE undo_shipment_id=? AND undo_event_type=?";
        db.execSQL(query, new Object[] { String.valueOf(undoInfo.getShipmentId()), String.valueOf(undoInfo.getEventType()) });
    }

    //Chat

    /**
     * Chat User
     */
    public void storeChatUser(ChatUser chatUser) {

        System.out.println("IKT-storing-chat-user: " + chatUser.toString());

        ContentValues values = new ContentValues();
        values.put("id", chatUser.getId());
        values.put("name", chatUser.getName());
        values.put("avatar", chatUser.getAvatar());
        values.put("online", chatUser.isOnline());
        values.put("phone", chatUser.getPhone());

        db.beginTransaction();

        if (isChatUserAvailable(chatUser)) {
            removeChatUser(chatUser);
        }
        db.insert("iscs_chat_user", null, values);
        db.setTransactionSuccessful();
        db.endTransaction();

    }

    public boolean isChatUserAvailable(ChatUser chatUser) {
        String selectQuery = "SELECT *  FROM iscs_chat_user WHERE id = ?";
        Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(chatUser.getId()) });

        cursor.moveToFirst();
        int cnt = cursor.getCount();

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return cnt > 0;
    }

    public void removeChatUser(ChatUser chatUser) {
        String query = "DELETE FROM iscs_chat_user WHERE id=?";
        db.execSQL(query, new Object[] { String.valueOf(chatUser.getId()) });
    }

    /**
     * Chat Dialog
     */
    public ArrayList<ChatDialog> getChatDialogList(int page) {
        ArrayList<ChatDialog> chatDialogList = new ArrayList<ChatDialog>();

        String query = "SELECT A.*, B.id AS message_id, B.text, B.createdAt, B.user, B.image, B.voice, C.name, C.avatar, C.online, C.phone FROM " +
                "iscs_chat_dialog A, " +
                "iscs_chat_message B, " +
                "iscs_chat_user C " +
                " WHERE A.lastMessage = B.id AND B.user = C.id" +
                " ORDER BY B.id DESC" +
                " LIMIT " + (page-1)*10 + ", 10";

        System.out.println("IKT-query-chatdialog: "+query);
        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {
                ChatUser user = new ChatUser(cursor.getString(cursor.getColumnIndex("user")), cursor.getString(cursor.getColumnIndex("name")), cursor.getString(cursor.getColumnIndex("avatar")), cursor.getInt(cursor.getColumnIndex("online")) == 1);
                user.setPhone(cursor.getString(cursor.getColumnIndex("phone")));

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = null;
                try {
                    date = sdf.parse(cursor.getString(cursor.getColumnIndex("createdAt")));
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                ChatMessage lastMessage = new ChatMessage(cursor.getString(cursor.getColumnIndex("lastMessage")), user, cursor.getString(cursor.getColumnIndex("text")), date);
                chatDialogList.add(new ChatDialog(cursor.getString(cursor.getColumnIndex("id")), cursor.getString(cursor.getColumnIndex("dialogName")), cursor.getString(cursor.getColumnIndex("dialogPhoto")),
                        getChatUserForChatDialog(cursor.getString(cursor.getColumnIndex("id"))),
                        lastMessage,
                        cursor.getInt(cursor.getColumnIndex("unreadCount"))));
            } while (cursor.moveToNext());
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return chatDialogList;
    }

    public ArrayList<ChatUser> getChatUserForChatDialog(String chatDialogId) {
        String query = "SELECT A.*, C.name, C.avatar, C.online, C.phone FROM " +
                "iscs_chat_dialog_user A, " +
                "iscs_chat_user C " +
                "WHERE  A.user_id = C.id AND A.dialog_id = ?";

        Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(chatDialogId) });

        ArrayList<ChatUser> userList = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                ChatUser user = new ChatUser(cursor.getString(cursor.getColumnIndex("user_id")), cursor.getString(cursor.getColumnIndex("name")), cursor.getString(cursor.getColumnIndex("avatar")), cursor.getInt(cursor.getColumnIndex("online")) == 1);
                user.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
                userList.add(user);
            } while (cursor.moveToNext());
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return userList;
    }

    public void storeChatDialog(ChatDialog chatDialog) {

        System.out.println("IKT-storing-chat-dialog: " + chatDialog.toString());

        ContentValues values = new ContentValues();

        values.put("id", chatDialog.getId());
        values.put("dialogPhoto", chatDialog.getDialogPhoto());
        values.put("dialogName", chatDialog.getDialogName());

        if ((chatDialog.getUsers() != null) && (chatDialog.getUsers().size() > 0)) {
            String userStr = "";
            for (int i = 0; i < chatDialog.getUsers().size(); i++) {
                userStr += chatDialog.getUsers().get(i).getId();
                if (i != chatDialog.getUsers().size() - 1) {
                    userStr += ",";
                }

            }
            values.put("users", userStr);

            if(chatDialog.getLastMessage() != null){
                values.put("lastMessage", chatDialog.getLastMessage().getId());
            }
            else{
                values.put("lastMessage", "");
            }

            values.put("unreadCount", chatDialog.getUnreadCount());

            db.beginTransaction();

            if (isChatDialogAvailable(chatDialog)) {
                updateChatDialog(chatDialog);
            }
            else {
                db.insert("iscs_chat_dialog", null, values);
                storeChatDialogUser(chatDialog);
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        }
    }

    public boolean isChatDialogAvailable(ChatDialog dialog) {
        String selectQuery = "SELECT *  FROM iscs_chat_dialog WHERE id = ?";
        Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(dialog.getId()) });

        cursor.moveToFirst();
        int cnt = cursor.getCount();

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return cnt > 0;
    }

    public void removeChatDialog(ChatDialog dialog) {
        String query = "DELETE FROM iscs_chat_dialog WHERE id=?";
        db.execSQL(query, new Object[] { String.valueOf(dialog.getId()) });
    }

    public void updateChatDialogLastMessage(ChatDialog dialog) {
        System.out.println("IKT-updating-chat-dialog: " + dialog.toString());

        ContentValues values = new ContentValues();
        values.put("lastMessage", dialog.getLastMessage().getId());
        String where = "id=?";
        String[] whereArgs = new String[] { dialog.getId() };

        db.update("iscs_chat_dialog", values, where, whereArgs);
    }

    public void updateChatDialog(ChatDialog dialog) {
        ContentValues values = new ContentValues();
        if ((dialog.getUsers() != null) && (dialog.getUsers().size() > 0)) {
            String userStr = "";
            for (int i = 0; i < dialog.getUsers().size(); i++) {
                userStr += dialog.getUsers().get(i).getId();
                if (i != dialog.getUsers().size() - 1) {
                    userStr += ",";
                }

            }
            values.put("users", userStr);

        }

        if(dialog.getLastMessage() != null){
            values.put("lastMessage", dialog.getLastMessage().getId());
        }
        else{
            values.put("lastMessage", "");
        }
        values.put("unreadCount", dialog.getUnreadCount());

        String where = "id=?";
        String[] whereArgs = new String[]{dialog.getId()};
        db.update("iscs_chat_dialog", values, where, whereArgs);

        //Update chat dialog user
        storeChatDialogUser(dialog);
    }

    /**
     * Chat Dialog User
     */
    public void storeChatDialogUser(ChatDialog dialog) {
        if ((dialog.getUsers() != null) && (dialog.getUsers().size() > 0)) {
            removeChatDialogUser(dialog);

            for (int i = 0; i< dialog.getUsers().size(); i++){
                ContentValues values = new ContentValues();
                values.put("dialog_id", dialog.getId());
                values.put("user_id", dialog.getUsers().get(i).getId());

                db.beginTransaction();
                db.insert("iscs_chat_dialog_user", null, values);
                db.setTransactionSuccessful();
                db.endTransaction();
            }
        }
    }

    public void removeChatDialogUser(ChatDialog dialog) {
        String query = "DELETE FROM iscs_chat_dialog_user WHERE dialog_id=?";
        db.execSQL(query, new Object[] { String.valueOf(dialog.getId()) });
    }

    /**
     * Chat Message
     */
    public ArrayList<ChatMessage> getChatMessageListForChatDialog(ChatDialog dialog, int page) {
        String selectQuery = "SELECT A.*,  C.name, C.avatar, C.online, C.phone FROM " +
                "iscs_chat_message A, " +
                "iscs_chat_user C" +
                " WHERE A.user = C.id AND "+
                "dialog_id = ?" +
                " ORDER BY id DESC" +
                " LIMIT " + (page-1)*10 + ", 10";
        System.out.println("IKT-getChatMessageList-query: " + selectQuery);

        Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(dialog.getId()) });

        ArrayList<ChatMessage> messageList = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                ChatUser user = new ChatUser(cursor.getString(cursor.getColumnIndex("user")), cursor.getString(cursor.getColumnIndex("name")), cursor.getString(cursor.getColumnIndex("avatar")), cursor.getInt(cursor.getColumnIndex("online")) == 1);
                user.setPhone(cursor.getString(cursor.getColumnIndex("phone")));

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = null;
                try {
                    date = sdf.parse(cursor.getString(cursor.getColumnIndex("createdAt")));
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                ChatMessage chatMessage = new ChatMessage(cursor.getString(cursor.getColumnIndex("id")), user, cursor.getString(cursor.getColumnIndex("text")), date);
                chatMessage.setStatus(cursor.getString(cursor.getColumnIndex("status")));

                messageList.add(chatMessage);
            } while (cursor.moveToNext());
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return messageList;
    }

    public void removeChatMessage(ChatDialog dialog, ChatMessage message){
        String query = "DELETE FROM iscs_chat_message WHERE id=?";
        System.out.println("IKT-delete-message-query: "+query);
        db.execSQL(query, new Object[] { String.valueOf(message.getId()) });

        if(dialog.getLastMessage().getId().equals(message.getId())){
            ChatMessage lastMessage = getLastChatMessageListForChatDialog(dialog);
            if(lastMessage != null){
                dialog.setLastMessage(lastMessage);
                updateChatDialogLastMessage(dialog);
            }
            else{
                removeChatDialog(dialog);
            }
        }
    }

    public ChatMessage getLastChatMessageListForChatDialog(ChatDialog dialog) {
        String selectQuery = "SELECT A.*,  C.name, C.avatar, C.online, C.phone FROM " +
                "iscs_chat_message A, " +
                "iscs_chat_user C" +
                " WHERE A.user = C.id AND "+
                "dialog_id = ?" +
                " ORDER BY id DESC" +
                " LIMIT 0, 1";

        Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(dialog.getId()) });

        ChatMessage chatMessage = null;
        if (cursor.moveToFirst()) {
                ChatUser user = new ChatUser(cursor.getString(cursor.getColumnIndex("user")), cursor.getString(cursor.getColumnIndex("name")), cursor.getString(cursor.getColumnIndex("avatar")), cursor.getInt(cursor.getColumnIndex("online")) == 1);
                user.setPhone(cursor.getString(cursor.getColumnIndex("phone")));

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = null;
                try {
                    date = sdf.parse(cursor.getString(cursor.getColumnIndex("createdAt")));
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                chatMessage = new ChatMessage(cursor.getString(cursor.getColumnIndex("id")), user, cursor.getString(cursor.getColumnIndex("text")), date);
                chatMessage.setStatus(cursor.getString(cursor.getColumnIndex("status")));
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return chatMessage;
    }

    private void testGetChatMessageList() {
        String selectQuery = "SELECT *  FROM iscs_chat_message";
        System.out.println("IKT-test-query-get-chat-message: " + selectQuery);
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                System.out.println("IKT-text: " + cursor.getString(cursor.getColumnIndex("text")) + ", messageId: " + cursor.getString(cursor.getColumnIndex("id")));
            } while (cursor.moveToNext());
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    private void testGetChatDialogList() {
        String selectQuery = "SELECT *  FROM iscs_chat_dialog";
        System.out.println("IKT-test-query-get-chat-dialog: " + selectQuery);
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                System.out.println("IKT-name: " + cursor.getString(cursor.getColumnIndex("dialogName")) + ", lastMessage: " + cursor.getString(cursor.getColumnIndex("lastMessage")));
            } while (cursor.moveToNext());
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    private void testGetChatUserList() {
        String selectQuery = "SELECT *  FROM iscs_chat_user";
        System.out.println("IKT-test-query-get-chat-user: " + selectQuery);
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                System.out.println("IKT-user-name: " + cursor.getString(cursor.getColumnIndex("name")) + ", id: " + cursor.getString(cursor.getColumnIndex("name")));
            } while (cursor.moveToNext());
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    public void storeChatMessage(ChatMessage chatMessage, ChatDialog dialog) {

        System.out.println("IKT-storing-chat-message: " + chatMessage.toString());

        ContentValues values = new ContentValues();

        values.put("id", chatMessage.getId());
        values.put("dialog_id", dialog.getId());
        values.put("text", chatMessage.getText());

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String createdAtStr = sdf.format(chatMessage.getCreatedAt()) ;
        values.put("createdAt", createdAtStr);

        values.put("user", chatMessage.getUser().getId());
        values.put("image", chatMessage.getImageUrl());
        values.put("voice", chatMessage.getVoice() != null ? chatMessage.getVoice().getUrl() : "");
        values.put("voice_duration", chatMessage.getVoice() != null ? chatMessage.getVoice().getDuration() : 0);

        values.put("status", chatMessage.getStatus());

        db.beginTransaction();

        if(isChatMessageAvailable(chatMessage)){
            removeChatMessage(chatMessage);
        }

        db.insert("iscs_chat_message", null, values);

        if(isChatDialogAvailable(dialog)){
            updateChatDialogLastMessage(dialog);
        }
        else{
            storeChatDialog(dialog);
        }

        if(!isChatUserAvailable(chatMessage.getUser())){
            storeChatUser(chatMessage.getUser());
        }

        db.setTransactionSuccessful();
        db.endTransaction();
    }

    public void updateChatMessageStatus(ChatMessage message) {
        System.out.println("IKT-updating-chat-message-status: " + message.toString());

        ContentValues values = new ContentValues();
        values.put("status", message.getStatus());
        String where = "id=?";
        String[] whereArgs = new String[] { message.getId() };

        db.update("iscs_chat_message", values, where, whereArgs);
    }

    public boolean isChatMessageAvailable(ChatMessage chatMessage) {
        String selectQuery = "SELECT *  FROM iscs_chat_message WHERE id = ?";
        Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(chatMessage.getId()) });

        cursor.moveToFirst();
        int cnt = cursor.getCount();

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return cnt > 0;
    }

    public void removeChatMessage(ChatMessage chatMessage) {
        String query = "DELETE FROM iscs_chat_message WHERE id=?";
        db.execSQL(query, new Object[] { String.valueOf(chatMessage.getId()) });
    }


    /**
     * Shipment
     */

    public boolean isValidShipmentId(String shipmentId){
        String query = "SELECT  * FROM iscs_shipment WHERE id=?";
        Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(shipmentId) });

        cursor.moveToFirst();
        int cnt = cursor.getCount();

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return cnt > 0;
    }

}
