// Stand-in for JPush's JPushInterface (push service, not served): there is no push server here, so nothing is set up.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
    }
}
