/*
 * Downloads a file named by the intent into the cache directory on a background thread. The main
 * thread then hands the file's path to a TbsReaderView added to the container. The status text
 * reports a failed download or a file type the reader cannot open, and onDestroy stops the reader
 * if one was created.
 */
package com.synovia.blackbird.view;

import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.synovia.blackbird.R;
import com.synovia.blackbird.base.BaseActivity;
import com.tencent.smtt.sdk.TbsReaderView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Downloads the file at extra "URL" under the name in extra "fileName" and shows it in the TBS
 * reader.
 */
public class TbsReaderActivity extends BaseActivity implements TbsReaderView.ReaderCallback {

    private TbsReaderView mReaderView;
    private TextView mStatus;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tbs_reader);
        mStatus = (TextView) findViewById(R.id.tbs_status);
        final String url = getIntent().getStringExtra("URL");
        // The fileName extra sets the cache file and, through its extension, the type given to
        // preOpen. An existing file of that name is overwritten.
        final File file = new File(getCacheDir(), getIntent().getStringExtra("fileName"));
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Network I/O runs off the main thread. Any exception, including from a null
                    // or malformed url, ends in the catch below.
                    InputStream in = new URL(url).openStream();
                    OutputStream out = new FileOutputStream(file);
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                    out.close();
                    in.close();
                    // Views are touched only on the main thread, so both opening the file and the
                    // failure message are posted back with runOnUiThread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            openFile(file);
                        }
                    });
                } catch (Exception e) {
                    Log.e("TbsReader", "download failed", e);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mStatus.setText("文件下载失败");
                        }
                    });
                }
            }
        }).start();
    }

    private void openFile(File file) {
        // Index 0 puts the reader first among the container's children, below any views added
        // after it.
        mReaderView = new TbsReaderView(this, this);
        ((FrameLayout) findViewById(R.id.tbs_container)).addView(mReaderView, 0, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Bundle bundle = new Bundle();
        bundle.putString(TbsReaderView.KEY_FILE_PATH, file.getPath());
        bundle.putString(TbsReaderView.KEY_TEMP_PATH, getCacheDir().getPath());
        String name = file.getName();
        // The text after the last dot is the extension, so "report.docx" gives "docx". A name with
        // no dot gives the whole name, because lastIndexOf returns -1 and -1 + 1 is 0.
        if (mReaderView.preOpen(name.substring(name.lastIndexOf('.') + 1), false)) {
            mStatus.setText("");
            mReaderView.openFile(bundle);
        } else {
            mStatus.setText("无法打开此文件");
        }
    }

    @Override
    public void onCallBackAction(Integer actionType, Object args, Object result) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Still null when the download failed or the activity closed before it finished.
        if (mReaderView != null) {
            mReaderView.onStop();
        }
    }
}
