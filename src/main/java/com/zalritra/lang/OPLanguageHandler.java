/*
 * Process-wide holder of a key-to-text map used to look up translated UI strings. The first
 * getInstance call decides the source. The Context form loads the database pack for the stored
 * language setting, while the String form takes a built-in pack for "zh", "ur", "id" or "en".
 * Later calls return that same instance whatever their argument, until resetHandler clears it.
 * Missing keys give an empty string or a caller-supplied default.
 */
package com.zalritra.lang;

import android.content.Context;

import com.zalritra.bean.OPSettingInfo;
import com.zalritra.delivery.MainApplication;
import com.zalritra.tools.OPDatabaseHandler;

import java.util.HashMap;

public class OPLanguageHandler {

    private static OPLanguageHandler instance;

    private HashMap<String, String> language = new HashMap<>();

    public static final String INIT_INSTALLED_LANG_VERSION = "129";

    private OPLanguageHandler(Context context) {
        language = OPDatabaseHandler.getInstance(context).getLangPack(OPSettingInfo.getLanguage(context));
    }

    /**
     * Any other code leaves the map empty, so every lookup falls back to "" or the default.
     */
    private OPLanguageHandler(String lang) {
        switch (lang) {
            case "zh":
                language = OPLanguagePack.getInstance().getLangZH();
                break;
            case "ur":
                language = OPLanguagePack.getInstance().getLangUR();
                break;
            case "id":
                language = OPLanguagePack.getInstance().getLangID();
                break;
            case "en":
                language = OPLanguagePack.getInstance().getLangEN();
                break;
            default:
                break;
        }
    }

    /**
     * Get the instance of the language handler
     * @param context sys context
     * @return instance
     */
    synchronized public static OPLanguageHandler getInstance(Context context) {
        if (instance == null) {
            instance = new OPLanguageHandler(context);
        }
        return instance;
    }

    /**
     * Get the instance of the language handler
     * @param lang application default language
     * @return instance
     */
    synchronized public static OPLanguageHandler getInstance(String lang) {
        if (instance == null) {
            instance = new OPLanguageHandler(lang);
        }
        return instance;
    }

    /**
     * Empties the map and drops the singleton so the next getInstance builds and loads a new one.
     * Code still holding the old instance sees an empty map.
     */
    public void resetHandler() {
        language.clear();
        instance = null;
    }

    public void setLanguageStored(Context context) {
        OPSettingInfo.setLanguageStored(context, true);
    }

    public boolean isLanguageStored(Context context) {
        return OPSettingInfo.isLanguageStored(context);
    }

    /**
     * Never returns null: a missing key yields "".
     */
    public String getStringValue(String key) {
        String value = language.get(key);
        if(value != null) {
            return value;
        } else {
            return "";
        }

    }

    /**
     * Since the one-argument lookup turns missing keys into "", both missing keys and blank or
     * whitespace-only values return defValue here.
     */
    public String getStringValue(String key, String defValue) {
        String value = this.getStringValue(key);
        if(value == null || value.trim().length() == 0){
            return defValue;
        }else{
            return value;
        }

    }

    /**
     * Uses the resource's entry name as the key and the resource's own string as the fallback. For
     * example, a string resource named "ok" is looked up under key "ok" and, if that key is
     * absent, shows its resource text.
     */
    public static String getStringValue(int id) {
        Context context = MainApplication.getContext();
        return OPLanguageHandler.getInstance(context).getStringValue(context.getResources().getResourceEntryName(id), context.getResources().getString(id));
    }

}
