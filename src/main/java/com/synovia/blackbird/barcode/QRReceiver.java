/*
 * Forwards a QR scan broadcast to the page in the app's current web view. The intent's "value"
 * extra is quoted as a JS string literal and dispatched as a "getQR" DOM CustomEvent whose
 * detail.code holds the text.
 */
package com.synovia.blackbird.barcode;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.synovia.blackbird.base.ApplicationExt;

import org.json.JSONObject;
import org.xwalk.core.XWalkView;

public class QRReceiver extends BroadcastReceiver {

    private static final String ACTION = "com.synovia.blackbird.qr";

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if (ACTION.equals(action)) {
            // String.valueOf turns a missing extra into the text "null", so the page receives that
            // string rather than a JS null.
            String scanResult = intent.getStringExtra("value");
            final XWalkView webView = ApplicationExt.getInstance().getCurrentWeb();
            if(webView != null) {
                // the scanned text is quoted as a JS string literal so it cannot break out of the script
                webView.evaluateJavascript(
                        "document.dispatchEvent(new CustomEvent(\"getQR\", {'detail': {\n" +
                                "                code: " + JSONObject.quote(String.valueOf(scanResult)) + "\n" +
                                "            }}));", null);
            }
        }
    }
}
