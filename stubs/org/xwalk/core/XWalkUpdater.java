// Stand-in for the Crosswalk runtime's XWalkUpdater (not served): downloads the runtime apk into the cache dir.
package org.xwalk.core;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads apkUrl on a worker thread into the cache dir and posts progress and the outcome to the
 * main thread; onXWalkUpdateCancelled is never called here.
 */
public class XWalkUpdater {

    public interface XWalkBackgroundUpdateListener {
        void onXWalkUpdateStarted();

        void onXWalkUpdateProgress(int percentage);

        void onXWalkUpdateCancelled();

        void onXWalkUpdateFailed();

        void onXWalkUpdateCompleted();
    }

    private final XWalkBackgroundUpdateListener listener;
    private final Activity activity;
    private final Handler main = new Handler(Looper.getMainLooper());
    private String apkUrl;

    public XWalkUpdater(XWalkBackgroundUpdateListener listener, Activity activity) {
        this.listener = listener;
        this.activity = activity;
    }

    public void setXWalkApkUrl(String url) {
        apkUrl = url;
    }

    public void updateXWalkRuntime() {
        final File file = new File(activity.getCacheDir(), "xwalk_runtime.apk");
        listener.onXWalkUpdateStarted();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    download(file);
                } catch (IOException e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onXWalkUpdateFailed();
                        }
                    });
                    return;
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onXWalkUpdateCompleted();
                    }
                });
            }
        }).start();
    }

    private void download(File file) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
        try {
            long total = conn.getContentLength();
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buf = new byte[8192];
                long done = 0;
                int last = 0;
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    done += n;
                    // With no known length (-1) every percent is 0, so no progress is posted. With
                    // 200000 bytes, 8192 read gives 4.
                    final int percent = total > 0 ? (int) (done * 100 / total) : 0;
                    if (percent > last) {
                        last = percent;
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onXWalkUpdateProgress(percent);
                            }
                        });
                    }
                }
            } finally {
                out.close();
                in.close();
            }
        } finally {
            conn.disconnect();
        }
    }
}
