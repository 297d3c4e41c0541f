/*
 * Vibrates the device through the activity's system Vibrator, for 300 ms by default or for the
 * given milliseconds.
 */
package com.synovia.blackbird.media;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;

public class VibratorUtil {

    public static void Vibrate(Activity activity) {
        Vibrate(activity, 300L);
    }

    public static void Vibrate(Activity activity, long milliseconds) {
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(milliseconds);
    }
}
