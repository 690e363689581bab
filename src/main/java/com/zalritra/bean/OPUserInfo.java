/*
 * Stores and reads the signed-in user's details and a few app flags through ShareDataUtils, all
 * under one preference name. Each value has a paired static setter and getter keyed by a private
 * constant, so any caller with a Context can read what another caller stored earlier. The class
 * holds no state of its own, and every call goes straight to ShareDataUtils. What a getter returns
 * for a key that was never written is up to ShareDataUtils.
 */
package com.zalritra.bean;

import android.content.Context;

import com.zalritra.delivery.ShareDataUtils;

public class OPUserInfo {
    /**
     * Every key below lives in this one store, so the key strings must stay distinct; two
     * constants with the same text would read and write the same value.
     */
    private static final String PREF_USER = "InsightSCSSP";

    /**
     * The key text is what gets stored, so renaming one makes values already saved under the old
     * text unreachable through these methods.
     */
    private static final String USER_NAME = "userName";
    private static final String USER_ID = "userId";
    private static final String PASSWORD = "password";
    private static final String EMAIL_ADDRESS = "emailAddress";
    private static final String USER_ROLE = "role";
    private static final String PHONE_NUMBER = "phoneNumber";
    private static final String SESSION_TOKEN = "token";
    private static final String SESSION_EXPIRED_DATE = "expires";
    private static final String SENSORTAG_PROFILE = "sensortag_profile";

    private static final String FIAT_WALLET_DISPLAYED = "fiat_wallet_displayed";
    private static final String PJC = "pjc"; // password just changed

    private static final String FINGER_PRINT_LOGIN_ENABLED = "finger_print_login_enabled";

    private static final String USER_LOGIN_INFO = "user_login_info";

    private static final String IS_DC_USER = "isDcUser";

    private static final String LAST_SEARCH_KEYWORD = "last_search_keyword";

    /**
     * Boolean keys are written and read only through the boolean helpers of ShareDataUtils, and
     * each key in this class is used with one type only.
     */
    public static void setLoginFingerPrintEnabled(Context context, boolean enabled){
        ShareDataUtils.setSharedBooleanData(context, PREF_USER, FINGER_PRINT_LOGIN_ENABLED, enabled);
    }

    public static boolean isLoginFingerPrintEnabled(Context context){
        return ShareDataUtils.getSharedBooleanData(context, PREF_USER, FINGER_PRINT_LOGIN_ENABLED);
    }

    /**
     * Stores the given text unchanged; this class does not parse it, so its format is whatever the
     * caller chose.
     */
    public static void setUserLoginInfo(Context context, String info){
        ShareDataUtils.setSharedStringData(context, PREF_USER, USER_LOGIN_INFO, info);
    }

    public static String getUserLoginInfo(Context context){
        return ShareDataUtils.getSharedStringData(context, PREF_USER, USER_LOGIN_INFO);
    }

    public static void setDcUser(Context context, boolean isDcUser){
        ShareDataUtils.setSharedBooleanData(context, PREF_USER, IS_DC_USER, isDcUser);
    }

    public static boolean isDcUser(Context context){
        return ShareDataUtils.getSharedBooleanData(context, PREF_USER, IS_DC_USER);
    }

    public static void setUserName(Context context, String userName){
        ShareDataUtils.setSharedStringData(context, PREF_USER, USER_NAME, userName);
    }

    public static String getUserName(Context context){
        return ShareDataUtils.getSharedStringData(context, PREF_USER, USER_NAME);
    }

    public static void setRole(Context context, String role){
        ShareDataUtils.setSharedStringData(context, PREF_USER, USER_ROLE, role);
    }

    public static String getRole(Context context){
        return ShareDataUtils.getSharedStringData(context, PREF_USER, USER_ROLE);
    }

    public static void setPhoneNumber(Context context, String phoneNumber){
        ShareDataUtils.setSharedStringData(context, PREF_USER, PHONE_NUMBER, phoneNumber);
    }

    public static String getPhoneNumber(Context context){
        return ShareDataUtils.getSharedStringData(context, PREF_USER, PHONE_NUMBER);
    }

    public static void setEmailAddress(Context context, String emailAddress){
        ShareDataUtils.setSharedStringData(context, PREF_USER, EMAIL_ADDRESS, emailAddress);
    }

    public static String getEmailAddress(Context context){
        return ShareDataUtils.getSharedStringData(context, PREF_USER, EMAIL_ADDRESS);
    }

    public static void setPassword(Context context, String password){
        ShareDataUtils.setSharedStringData(context, PREF_USER, PASSWORD, password);
    }

    public static String getPassword(Context context){
        return ShareDataUtils.getSharedStringData(context, PREF_USER, PASSWORD);
    }

    /**
     * The expiry is kept as a string; this class neither parses it nor compares it with the clock,
     * so callers decide its format and when it has passed.
     */
    public static void setSessionExpiredDate(Context context, String sessionExpiredDate){
        ShareDataUtils.setSharedStringData(context, PREF_USER, SESSION_EXPIRED_DATE, sessionExpiredDate);
    }

    public static String getSessionExpiredDate(Context context){
        return ShareDataUtils.getSharedStringData(context, PREF_USER, SESSION_EXPIRED_DATE);
    }

    /**
     * Setting the token does not touch the stored expiry, so replacing the token leaves the expiry
     * as it was until setSessionExpiredDate is called.
     */
    public static void setToken(Context context, String token){
        ShareDataUtils.setSharedStringData(context, PREF_USER, SESSION_TOKEN, token);
    }

    public static String getToken(Context context){
        return ShareDataUtils.getSharedStringData(context, PREF_USER, SESSION_TOKEN);
    }

    public static void setUserId(Context context, String userId){
        ShareDataUtils.setSharedStringData(context, PREF_USER, USER_ID, userId);
    }

    public static String getUserId(Context context){
        return ShareDataUtils.getSharedStringData(context, PREF_USER, USER_ID);
    }

    public static void setSensorTagProfile(Context context, String profile){
        ShareDataUtils.setSharedStringData(context, PREF_USER, SENSORTAG_PROFILE, profile);
    }

    public static String getSensorTagProfile(Context context){
        return ShareDataUtils.getSharedStringData(context, PREF_USER, SENSORTAG_PROFILE);
    }

    public static void setWalletDisplayed(Context context, boolean displayed){
        ShareDataUtils.setSharedBooleanData(context, PREF_USER, FIAT_WALLET_DISPLAYED, displayed);
    }

    public static boolean isWalletDisplayed(Context context){
        return ShareDataUtils.getSharedBooleanData(context, PREF_USER, FIAT_WALLET_DISPLAYED);
    }

    /**
     * The flag stays set until a caller writes false; reading it does not clear it.
     */
    public static void setPasswordJustChanged(Context context, boolean justChanged){
        ShareDataUtils.setSharedBooleanData(context, PREF_USER, PJC, justChanged);
    }

    public static boolean isPasswordJustChanged(Context context){
        return ShareDataUtils.getSharedBooleanData(context, PREF_USER, PJC);
    }

    /**
     * Holds only the most recent keyword; each call overwrites the previous one.
     */
    public static void setLastSearchKeyword(Context context, String keyword){
        ShareDataUtils.setSharedStringData(context, PREF_USER, LAST_SEARCH_KEYWORD, keyword);
    }

    public static String getLastSearchKeyword(Context context){
        return ShareDataUtils.getSharedStringData(context, PREF_USER, LAST_SEARCH_KEYWORD);
    }
}
