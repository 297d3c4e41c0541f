package com.synovia.blackbird;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import cn.jpush.im.android.api.JMessageClient;

import com.synovia.blackbird.base.ApplicationExt;
import com.synovia.blackbird.util.AppManager;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xwalk.core.XWalkView;

/**
 * Opens the home page in H5Activity as StartActivity does, and sends page messages to its handlers
 * the way window.WebViewJavascriptBridge.callHandler does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PageTestBase {
    private static final String ANSWER = "WebViewJavascriptBridge._handleMessageFromNative(";

    protected ApplicationExt app;
    protected H5Activity activity;
    protected XWalkView web;

    @Before
    public void openHome() {
        // Earlier tests' activities that were never destroyed would still take the IM events.
        for (Activity stale : AppManager.getActivityStack()) {
            JMessageClient.unRegisterEventReceiver(stale);
        }
        AppManager.getActivityStack().clear();
        app = (ApplicationExt) RuntimeEnvironment.getApplication();
        activity = open(app.getFullUrl("/views/home.html"), true);
    }

    protected H5Activity open(String url, boolean home) {
        Intent intent = new Intent(app, H5Activity.class).putExtra("url", url).putExtra("isHome", home);
        H5Activity opened = Robolectric.buildActivity(H5Activity.class, intent).setup().get();
        web = opened.getmXWalkView();
        return opened;
    }

    /** The page calls handler with data and a response callback; the main looper then runs. */
    protected void call(String handler, Object data) throws JSONException {
        JSONObject message = new JSONObject().put("handlerName", handler).put("data", data).put("callbackId", "cb_1");
        ((WVJBWebViewClient.JavascriptInterface) shadowOf(web).getJavascriptInterface("WVJBInterface"))
                .send(message.toString());
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The script the app last evaluated in the page. */
    protected String script() {
        return shadowOf(web).getLastEvaluatedJavascript();
    }

    /** What the last page call's response callback got, or null when the page got no answer last. */
    protected Object answer() throws JSONException {
        String script = script();
        if (script == null || !script.startsWith(ANSWER)) {
            return null;
        }
        String quoted = script.substring(ANSWER.length(), script.length() - 1);
        return new JSONObject((String) new JSONTokener(quoted).nextValue()).opt("responseData");
    }
}
