/*
 * Static helpers that store and read typed values, serialized objects and short phone-number lists
 * in named SharedPreferences files. Every read or write helper first calls init, which points the
 * single static sp field at the file named by constant. sp therefore refers to the file of the
 * most recent helper call unless setSp replaced it. Writes go through commit, except
 * removeSharedPreferences, which uses apply. Lists are stored as a "<constant>_size" count plus
 * one "<constant>_<index>" string per element.
 */
package com.zalritra.delivery;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

public class ShareDataUtils {
    /**
     * Overwritten by each helper call, so a reference obtained from getSp may point to a different
     * file after later calls.
     */
    private static SharedPreferences sp;

    /**
     * 初始化指定名称的SharedPreferences
     */
    private static void init(Context context, String constant) {
        // MODE_PRIVATE keeps the file readable only by this app.
        sp = context.getSharedPreferences(constant, Context.MODE_PRIVATE);
    }

    /**
     * 保存整型数据
     */
    public static void setSharedIntData(Context context, String constant,
            String key, int value) {
        init(context,constant);
        // commit writes synchronously and returns a success flag, which is not checked here.
        sp.edit().putInt(key, value).commit();
    }

    /**
     * 获取整型数据
     */
    public static int getSharedIntData(Context context, String constant,
            String key) {
        init(context,constant);
        // A missing key gives 0, so a stored 0 cannot be told apart from absence;
        // getSharedIntDataWithDefault lets the caller choose the fallback.
        return sp.getInt(key, 0);
    }

    /**
     * 获取整型数据
     */
    public static int getSharedIntDataWithDefault(Context context, String constant,
            String key, int dfaultrValue) {
        init(context,constant);
        return sp.getInt(key, dfaultrValue);
    }

    /**
     * 保存long类型数据
     */
    public static void setSharedlongData(Context context, String constant,
            String key, long value) {
        init(context,constant);
        sp.edit().putLong(key, value).commit();
    }

    /**
     * 获取long类型数据
     */
    public static long getSharedlongData(Context context, String constant,
            String key) {
        init(context,constant);
        return sp.getLong(key, 0l);
    }

    /**
     * 保存float类型数据
     */
    public static void setSharedFloatData(Context context, String constant,
            String key, float value) {
        init(context,constant);
        sp.edit().putFloat(key, value).commit();
    }

    /**
     * 获取float类型数据
     */
    public static Float getSharedFloatData(Context context, String constant,
            String key) {
        init(context,constant);
        return sp.getFloat(key, 0l);
    }

    /**
     * 保存布尔类型数据
     */
    public static void setSharedBooleanData(Context context, String constant,
            String key, boolean value) {
        init(context,constant);
        sp.edit().putBoolean(key, value).commit();
    }

    /**
     * 保存布尔类型数据
     */
    public static void setSharedBooleanDataWithDefault(Context context, String constant,
            String key, boolean value,boolean defaultValue) {
        init(context,constant);
        sp.edit().putBoolean(key, value).commit();
    }
    

    /**
     * 获取布尔类型数据
     */
    public static Boolean getSharedBooleanData(Context context, String constant,
            String key) {
        init(context,constant);
        return sp.getBoolean(key, false);
    }
    /**
     * 获取布尔类型数据,默认返回true
     */
    public static Boolean getSharedBooleanDataDefaultTrue(Context context, String constant,
            String key) {
        init(context,constant);
        // Unlike getSharedBooleanData, a missing key returns true here.
        return sp.getBoolean(key, true);
    }


    /**
     * 保存字符串类型数据
     */
    public static void setSharedStringData(Context context, String constant,
            String key, String value) {
        init(context,constant);
        sp.edit().putString(key, value).commit();
    }

    /**
     * 获取字符串类型数据
     */
    public static String getSharedStringData(Context context, String constant,
            String key) {
        init(context,constant);
        // A missing key returns an empty string rather than null.
        return sp.getString(key, "");
    }

    public static SharedPreferences getSp() {
        return sp;
    }

    public static void setSp(SharedPreferences sp) {
        ShareDataUtils.sp = sp;
    }

    public static void saveObject(Context context, String constant,
                                  String key, Object obj) {
        init(context, constant);
        // The object is turned into a string by Utils.object2String and stored under key;
        // getObject reverses this with Utils.string2Object.
        sp.edit().putString(key, Utils.object2String(obj)).commit();
    }

    public static Object getObject(Context context, String constant,
                                   String key) {
        init(context, constant);
        return Utils.string2Object(sp.getString(key, ""));
    }

    public static void removeSharedPreferences(Context context, String constant,
                                               String key) {
        init(context, constant);
        // apply queues the write asynchronously, unlike the commit used by the other writers.
        sp.edit().remove(key).apply();
    }

    public static void savePhonePwd(Context context, String constant, String key, String obj) {
        init(context,constant);
        // The value goes through the same object-to-string conversion as saveObject, so it has to
        // be read back with findPhonePwd rather than getSharedStringData.
        sp.edit().putString(key, Utils.object2String(obj)).commit();
    }

    public static String findPhonePwd(Context context, String constant,
                                          String key) {
        init(context, constant);
        Object object = Utils.string2Object(sp.getString(key, ""));
        // Returns null when string2Object yields null, otherwise the decoded object's toString.
        if (null == object) {
            return null;
        } else {
            return object.toString();
        }
    }
    /**
     * 获取离开的号码(最多显示5个)
     */
    public static List<String> findPhoneNumber(Context context, String constant) {
        List<String> result = new ArrayList<>();
        init(context, constant);
        // The count is read first, so a missing count gives an empty list; a count without a
        // matching element key adds a null entry.
        int size = sp.getInt(constant + "_size", 0);
        for (int i = 0; i < size; i++) {
            result.add(sp.getString(constant + "_" + i, null));
        }
        return result;
    }

    /**
     * 保存上次离开的号码(最多5个)
     */
    public static void savePhoneNumber(Context context, String constant, List<String> result) {
        init(context, constant);
        SharedPreferences.Editor editor = sp.edit();
        // Only the first five entries are kept, so seven numbers store indexes 0–4 and a size of
        // 5. Keys left over from an earlier, longer save stay in the file but are never read,
        // because reading stops at size.
        int size = result.size() > 5 ? 5 : result.size();
        editor.putInt(constant + "_size", size);
        for (int i = 0; i < size; i++) {
            editor.putString(constant + "_" + i, result.get(i));
        }
        editor.commit();
    }

    /**
     * 获取意向的号码
     */
    public static List<String> findIntentionPhone(Context context, String constant) {
        List<String> result = new ArrayList<>();
        init(context, constant);
        // Uses the same key layout as findPhoneNumber, so both return the same data when given the
        // same constant.
        int size = sp.getInt(constant + "_size", 0);
        for (int i = 0; i < size; i++) {
            result.add(sp.getString(constant + "_" + i, null));
        }
        return result;
    }

    /**
     * 保存意向的号码
     */
    public static void saveIntentionPhone(Context context, String constant, List<String> result) {
        init(context, constant);
        SharedPreferences.Editor editor = sp.edit();
        // Same key layout as savePhoneNumber but with no limit on the count; the count and all
        // entries are written by a single commit.
        int size = result.size();
        editor.putInt(constant + "_size", size);
        for (int i = 0; i < size; i++) {
            editor.putString(constant + "_" + i, result.get(i));
        }
        editor.commit();
    }

}
