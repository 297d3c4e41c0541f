// Stand-in for JMessage's CallbackHelper (not served): gives a callback its result.
package cn.jpush.im.android.utils;

import cn.jpush.im.api.BasicCallback;

public class CallbackHelper {

    public static void invoke(BasicCallback callback, int responseCode, String responseMessage) {
        callback.gotResult(responseCode, responseMessage);
    }
}
