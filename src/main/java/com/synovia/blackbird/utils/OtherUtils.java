package com.synovia.blackbird.utils;

import android.content.Context;

import java.io.File;

public class OtherUtils {

    /**
     * A new file in the app's external cache for the camera to write its picture to.
     */
    public static File createFile(Context context) {
        return new File(context.getExternalCacheDir(), "IMG_" + System.currentTimeMillis() + ".jpg");
    }
}
