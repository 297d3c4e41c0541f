/*
 * Stores string values in a private SharedPreferences file, each DES-encrypted under a random
 * 8-character key. That key is generated on first use, stored under TEMP encrypted with the fixed
 * TK string, and cached in a static field so later calls skip decrypting it. put and get turn any
 * failure into IllegalStateException; remove and contains act on stored entries without touching
 * the key. A missing key makes get return the supplied default.
 */
package com.synovia.blackbird.support;

import android.content.Context;
import android.content.SharedPreferences;

public class DataAccess {

    public static final String PREF_NAME = "__android.dat";
    public static final String TEMP = "__temp";
    /**
     * Null until the first getTemp call in this process, then reused.
     */
    private static String TEMP_K = null;
    private static String TK = " private";

    public static void put(Context context, String k, String v) {
        try {
            _put(context, k, DES.encryptDES(v, getTemp(context)));
        } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalStateException("data store failed");
        }
    }

    public static boolean remove(Context context, String k) {
        return getPref(context).edit().remove(k).commit();
    }

    public static String get(Context context, String k) {
        return get(context, k, null);
    }

    public static String get(Context context, String k, String dv) {
        try {
            // The contains check comes first, so an absent key returns dv without loading or
            // creating the encryption key.
            return contains(context, k) ? DES.decryptDES(_get(context, k), getTemp(context)) : dv;
        } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalStateException("data fetch failed");
        }
    }

    public static boolean contains(Context context, String k) {
        return getPref(context).contains(k);
    }

    private static void _put(Context context, String k, String v) {
        // commit writes synchronously; its success flag is ignored here.
        getPref(context).edit().putString(k, v).commit();
    }

    private static String _get(Context context, String k) {
        return getPref(context).getString(k, null);
    }

    private static SharedPreferences getPref(Context context) {
        // Going through the application context gives every caller the same preferences file.
        return context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    private static String getTemp(Context context) throws Exception {
        SharedPreferences pref = getPref(context);
        // First use either creates and saves a new key or decrypts the saved one; both paths set
        // the cache so later calls return at once.
        if (TEMP_K == null) {
            if (!pref.contains(TEMP)) {
                TEMP_K = RandomUtil.randomString(8);
                _put(context, TEMP, DES.encryptDES(TEMP_K, TK));
            } else {
                String t = _get(context, TEMP);
                TEMP_K = DES.decryptDES(t, TK);
            }
        }
        return TEMP_K;
    }

}
