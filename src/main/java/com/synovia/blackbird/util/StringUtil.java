package com.synovia.blackbird.util;

import android.content.Context;

import java.io.IOException;

public class StringUtil {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    /**
     * The first file in the assets root whose name starts with prefix and ends with suffix. When
     * none matches, prefix itself is returned, so opening it throws IOException.
     */
    public static String getZipFileName(Context context, String prefix, String suffix) {
        try {
            for (String name : context.getAssets().list("")) {
                if (name.startsWith(prefix) && name.endsWith(suffix)) {
                    return name;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return prefix;
    }
}
