/*
 * Connects JavaScript in a Crosswalk XWalkView to native handlers. After each page load,
 * onLoadFinished injects BRIDGE_JS, whose callHandler serializes a message and passes it to the
 * WVJBInterface object registered in the constructor. send posts the message to the main thread,
 * where dispatch chooses a handler by name and passes it a ResponseCallback. That callback
 * evaluates _handleMessageFromNative with the message's callbackId, so the page's stored callback
 * runs and is then deleted.
 */
package com.synovia.blackbird;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;
import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkView;

import java.util.HashMap;
import java.util.Map;

/**
 * The page's bridge to native handlers. Page -> native: the "WVJBInterface" JS object's send(message),
 * message {"handlerName", "data", "callbackId"}. Native -> page: _handleMessageFromNative with
 * {"responseId", "responseData"}.
 */
public class WVJBWebViewClient extends XWalkResourceClient {

    private static final String TAG = "WVJBWebViewClient";

    // Gives the page window.WebViewJavascriptBridge, then fires WebViewJavascriptBridgeReady.
    private static final String BRIDGE_JS = "(function(){if(window.WebViewJavascriptBridge)return;"
            + "var callbacks={},uid=0;"
            + "window.WebViewJavascriptBridge={"
            + "callHandler:function(name,data,responseCallback){"
            + "var m={handlerName:name,data:data};"
            + "if(responseCallback){var id='cb_'+(++uid)+'_'+Date.now();callbacks[id]=responseCallback;m.callbackId=id;}"
            + "WVJBInterface.send(JSON.stringify(m));},"
            + "_handleMessageFromNative:function(json){var m=JSON.parse(json);var cb=callbacks[m.responseId];"
            + "if(cb){delete callbacks[m.responseId];cb(m.responseData);}}};"
            + "var e=document.createEvent('Events');e.initEvent('WebViewJavascriptBridgeReady');"
            + "e.bridge=WebViewJavascriptBridge;document.dispatchEvent(e);})();";

    /**
     * data is the message's raw JSON value, or null when it is missing or JSON null. The callback
     * can be called later; it answers only if the page supplied a callback.
     */
    public interface WVJBHandler {
        void request(Object data, WVJBResponseCallback callback) throws JSONException;
    }

    public interface WVJBResponseCallback {
        void callback(Object data);
    }

    private final XWalkView webView;
    private final WVJBHandler defaultHandler;
    /**
     * Keyed by handler name; registering a name again replaces the earlier handler. dispatch reads
     * it on the main thread.
     */
    private final Map<String, WVJBHandler> handlers = new HashMap<>();
    /**
     * Moves calls from the JS thread onto the UI thread, so handlers and evaluateJavascript run
     * there.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean logging = false;

    public WVJBWebViewClient(XWalkView webView, WVJBHandler handler) {
        super(webView);
        this.webView = webView;
        this.defaultHandler = handler;
        // Registered before any page loads, so the injected script finds WVJBInterface.
        webView.addJavascriptInterface(new JavascriptInterface(), "WVJBInterface");
    }

    public void enableLogging() {
        logging = true;
    }

    public void registerHandler(String handlerName, WVJBHandler handler) {
        handlers.put(handlerName, handler);
    }

    @Override
    public void onLoadFinished(XWalkView view, String url) {
        // Injected after every load because a new page starts with a fresh window; the script's
        // own guard makes a second injection on the same page do nothing.
        view.evaluateJavascript(BRIDGE_JS, null);
    }

    private void log(String text) {
        if (logging) {
            Log.d(TAG, text);
        }
    }

    /**
     * Example: {"handlerName":"scan","data":{"a":1},"callbackId":"cb_1_..."} runs
     * handlers.get("scan") with the JSONObject {"a":1}. A missing or null handlerName uses
     * defaultHandler. An unknown name is logged and dropped, so the page's callback never fires.
     */
    private void dispatch(String message) {
        log("RCVD " + message);
        try {
            JSONObject json = new JSONObject(message);
            // isNull is true both for a missing key and for JSON null.
            String name = json.isNull("handlerName") ? null : json.getString("handlerName");
            WVJBHandler handler = name == null ? defaultHandler : handlers.get(name);
            if (handler == null) {
                Log.e(TAG, "No handler for message from JS: " + name);
                return;
            }
            Object data = json.isNull("data") ? null : json.get("data");
            String callbackId = json.isNull("callbackId") ? null : json.getString("callbackId");
            // If the handler throws JSONException, the catch below logs it and the page gets no
            // answer.
            handler.request(data, new ResponseCallback(callbackId));
        } catch (JSONException e) {
            Log.e(TAG, "Failed to handle message from JS: " + message, e);
        }
    }

    /**
     * One instance per incoming message, carrying that message's callbackId.
     */
    private class ResponseCallback implements WVJBResponseCallback {
        private final String callbackId;

        ResponseCallback(String callbackId) {
            this.callbackId = callbackId;
        }

        @Override
        public void callback(Object data) {
            // A page call made without a response callback gets no answer.
            if (callbackId == null) {
                return;
            }
            try {
                // Example: callbackId "cb_1_..." with data "ok" sends
                // {"responseId":"cb_1_...","responseData":"ok"}. With null data, put removes the
                // key, so the page callback receives undefined.
                JSONObject json = new JSONObject();
                json.put("responseId", callbackId);
                json.put("responseData", data);
                log("SEND " + json);
                // quote turns the JSON into a JS string literal, so _handleMessageFromNative
                // receives text and parses it itself.
                webView.evaluateJavascript("WebViewJavascriptBridge._handleMessageFromNative("
                        + JSONObject.quote(json.toString()) + ")", null);
            } catch (JSONException e) {
                Log.e(TAG, "Failed to answer JS", e);
            }
        }
    }

    public class JavascriptInterface {
        // Called on the WebView's JS thread: the handler runs on the UI thread.
        @android.webkit.JavascriptInterface
        public void send(final String message) {
            // send returns at once; dispatch runs later on the main looper, in the order the
            // messages were posted.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    dispatch(message);
                }
            });
        }
    }
}
