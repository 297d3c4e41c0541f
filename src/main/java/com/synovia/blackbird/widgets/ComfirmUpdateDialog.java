/*
 * An update dialog filled from a JSON object. onCreate sets the version and content text and wires
 * the buttons. Confirming starts a FileDownloader task into update.apk under the app's external
 * files directory and updates the bar and a percentage as it runs. On completion it dismisses and
 * opens the package installer on the file; on error it shows the message and enables confirm again
 * for a retry.
 */
package com.synovia.blackbird.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.synovia.blackbird.R;

import org.json.JSONObject;

import java.io.File;

/**
 * Update prompt for the version the page passes ({"version", "content", "url"}). Confirming
 * downloads the APK with FileDownloader, showing progress, then opens the installer.
 */
public class ComfirmUpdateDialog extends Dialog {

    private final Activity activity;
    private final JSONObject info;
    private ProgressBar progressBar;
    private TextView statusView;
    private Button confirmButton;

    public ComfirmUpdateDialog(Activity activity, JSONObject info) {
        super(activity);
        this.activity = activity;
        this.info = info;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, otherwise the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_confirm_update);
        ((TextView) findViewById(R.id.update_version)).setText("发现新版本 " + info.optString("version"));
        ((TextView) findViewById(R.id.update_content)).setText(info.optString("content"));
        progressBar = (ProgressBar) findViewById(R.id.update_progress);
        statusView = (TextView) findViewById(R.id.update_status);
        confirmButton = (Button) findViewById(R.id.update_confirm);
        findViewById(R.id.update_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                download();
            }
        });
    }

    private void download() {
        // Disabled while the download runs so a second tap cannot start another task. error
        // enables it again.
        confirmButton.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
        statusView.setText("正在下载…");
        String path = new File(activity.getExternalFilesDir(null), "update.apk").getPath();
        // setForceReDownload makes every attempt fetch the file again instead of reusing one
        // already downloaded to the same path. A missing "url" key gives an empty string from
        // optString.
        FileDownloader.getImpl().create(info.optString("url")).setPath(path).setForceReDownload(true)
                .setListener(new FileDownloadSampleListener() {
                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        // totalBytes is not positive while the size is unknown, so the bar is left
                        // as it is instead of dividing by it.
                        if (totalBytes > 0) {
                            // Multiplying as a long avoids int overflow on large files. For
                            // example, 30,000,000 of 120,000,000 bytes gives 3,000,000,000 /
                            // 120,000,000 = 25.
                            int percent = (int) (soFarBytes * 100L / totalBytes);
                            progressBar.setProgress(percent);
                            statusView.setText("已下载 " + percent + "%");
                        }
                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        progressBar.setProgress(100);
                        dismiss();
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // The installer gets the downloaded file's path as a file URI with the APK
                        // MIME type. NEW_TASK lets it start as a task of its own.
                        intent.setDataAndType(Uri.fromFile(new File(task.getTargetFilePath())),
                                "application/vnd.android.package-archive");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        statusView.setText("下载失败：" + e.getMessage());
                        confirmButton.setEnabled(true);
                    }
                }).start();
    }
}
