/*
 * Bridges hardware scanner broadcasts from two intent actions into a single "getScan" DOM
 * CustomEvent on the current web view. Page scripts therefore listen for one event whichever
 * action delivered the code. Nothing is dispatched while no web view is registered with
 * ApplicationExt.
 */
package com.synovia.blackbird.barcode;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.synovia.blackbird.base.ApplicationExt;

import org.json.JSONObject;
import org.xwalk.core.XWalkView;

public class ScanReceiver extends BroadcastReceiver {

    private static final String SCAN_ACTION_UROVO = "urovo.rcv.message";
    private static final String SCAN_ACTION_ZKC = "com.zkc.scancode";

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if (SCAN_ACTION_UROVO.equals(action)) {
            // This action delivers raw bytes plus a separate length, and only the first length
            // bytes are decoded, with the platform default charset; for example, a length of 8
            // keeps bytes 0 to 7.
            byte[] barocode = intent.getByteArrayExtra("barocode");
            int barcodelen = intent.getIntExtra("length", 0);
            String barcodeStr = new String(barocode, 0, barcodelen);
            final XWalkView webView = ApplicationExt.getInstance().getCurrentWeb();
            if(webView != null) {
                webView.evaluateJavascript(
                        "document.dispatchEvent(new CustomEvent(\"getScan\", {'detail': {\n" +
                                "                code: " + JSONObject.quote(barcodeStr) + "\n" +
                                "            }}));", null);
            }
        } else if(SCAN_ACTION_ZKC.equals(action)) {
            // This action carries the code as a String in the intent's extras bundle, and
            // String.valueOf turns an absent value into the text "null" before quoting.
            String code = intent.getExtras().getString("code");
            final XWalkView webView = ApplicationExt.getInstance().getCurrentWeb();
            if(webView != null) {
                webView.evaluateJavascript(
                        "document.dispatchEvent(new CustomEvent(\"getScan\", {'detail': {\n" +
                                "                code: " + JSONObject.quote(String.valueOf(code)) + "\n" +
                                "            }}));", null);
            }
        }
    }
}
