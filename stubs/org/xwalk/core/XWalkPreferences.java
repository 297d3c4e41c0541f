// Stand-in for the Crosswalk runtime's XWalkPreferences (not served): keeps the values that XWalkView applies to its WebView.
package org.xwalk.core;

import android.webkit.WebSettings;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;

public class XWalkPreferences {

    private static final Map<String, Boolean> VALUES = new HashMap<>();

    public static synchronized void setValue(String key, boolean enabled) {
        VALUES.put(key, enabled);
    }

    static synchronized void applyTo(WebView view) {
        WebSettings settings = view.getSettings();
        for (Map.Entry<String, Boolean> entry : VALUES.entrySet()) {
            boolean on = entry.getValue();
            switch (entry.getKey()) {
                case "enable-javascript":
                    settings.setJavaScriptEnabled(on);
                    break;
                case "javascript-can-open-window":
                    settings.setJavaScriptCanOpenWindowsAutomatically(on);
                    break;
                case "allow-universal-access-from-file":
                    settings.setAllowUniversalAccessFromFileURLs(on);
                    break;
                case "support-multiple-windows":
                    settings.setSupportMultipleWindows(on);
                    break;
                case "remote-debugging":
                    WebView.setWebContentsDebuggingEnabled(on);
                    break;
                default:
                    // "animatable-xwalk-view": a WebView is always drawn as a view, so nothing to set.
                    break;
            }
        }
    }
}
