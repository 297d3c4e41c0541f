// Stand-in for the Crosswalk runtime's XWalkInitializer (not served): checks that Android's WebView can be used.
package org.xwalk.core;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

/**
 * Posts one check to the main thread that reports started, then failed or completed;
 * onXWalkInitCancelled is never called here.
 */
public class XWalkInitializer {

    public interface XWalkInitListener {
        void onXWalkInitStarted();

        void onXWalkInitCancelled();

        void onXWalkInitFailed();

        void onXWalkInitCompleted();
    }

    private final XWalkInitListener listener;
    private final Activity activity;

    public XWalkInitializer(XWalkInitListener listener, Activity activity) {
        this.listener = listener;
        this.activity = activity;
    }

    public void initAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onXWalkInitStarted();
                try {
                    // Without a usable WebView package the constructor throws.
                    new WebView(activity).destroy();
                } catch (RuntimeException e) {
                    listener.onXWalkInitFailed();
                    return;
                }
                listener.onXWalkInitCompleted();
            }
        });
    }
}
