/*
 * Relays scan results sent with the SCANRESULT action to the current web view as a "getScan"
 * CustomEvent, the same event ScanReceiver raises, so the page handles both through one listener.
 */
package com.synovia.blackbird.barcode;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.synovia.blackbird.base.ApplicationExt;

import org.json.JSONObject;
import org.xwalk.core.XWalkView;

public class iDataReceiver extends BroadcastReceiver {

    private static final String SCAN_ACTION_IDATA = "android.intent.action.SCANRESULT";

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if (SCAN_ACTION_IDATA.equals(action)) {
            String scanResult = intent.getStringExtra("value");
            final XWalkView webView = ApplicationExt.getInstance().getCurrentWeb();
            if(webView != null) {
                // JSONObject.quote escapes quotes and newlines, so any scan text stays a single JS
                // string inside the dispatched script.
                webView.evaluateJavascript(
                        "document.dispatchEvent(new CustomEvent(\"getScan\", {'detail': {\n" +
                                "                code: " + JSONObject.quote(String.valueOf(scanResult)) + "\n" +
                                "            }}));", null);
            }
        }
    }
}
