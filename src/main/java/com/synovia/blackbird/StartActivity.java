/*
 * Launch screen. onCreate starts async Crosswalk runtime init, then unpacks the bundled www_ asset
 * zip into WWW_PATH when no manifest.json exists there, or when the bundled version is not older
 * than the installed one. When init completes, it logs into JMessage with credentials saved in the
 * "lock" preferences, then opens H5Activity on the home page after one second. When init fails, it
 * requests a runtime update, shows its progress in a dialog and runs init again once the update is
 * done. Unpack errors show a dialog that restarts the app.
 */
package com.synovia.blackbird;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.api.BasicCallback;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.synovia.blackbird.base.ApplicationExt;
import com.synovia.blackbird.base.IMBaseActivity;
import com.synovia.blackbird.dto.VersionConfigBean;
import com.synovia.blackbird.util.AppManager;
import com.synovia.blackbird.util.ExampleUtil;
import com.synovia.blackbird.util.GsonUtil;
import com.synovia.blackbird.util.StringUtil;
import com.synovia.blackbird.util.UtilsLibrary;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.zip.ZipInputStream;

import org.xwalk.core.XWalkInitializer;
import org.xwalk.core.XWalkUpdater;

/**
 * 程序主入口
 */
public class StartActivity extends IMBaseActivity implements XWalkInitializer.XWalkInitListener, XWalkUpdater.XWalkBackgroundUpdateListener {

    private ApplicationExt app;
    /**
     * Static, so other classes can read it. It is true only between onResume and onPause.
     */
    public static boolean isForeground = false;
    MessageReceiver mMessageReceiver;
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";
    public static final String MESSAGE_RECEIVED_ACTION = "com.synovia.blackbird.MESSAGE_RECEIVED_ACTION";

    /**
     * Kept as a field so onXWalkUpdateCompleted can call initAsync again on the same initializer.
     */
    XWalkInitializer mXWalkInitializer;
    /**
     * Created only in onXWalkUpdateStarted. onResume shows it again and onPause dismisses it, each
     * only when it has been created.
     */
    MaterialDialog progressDialog;


    private String TAG = "app";

    /**
     * 初始化
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Init runs in the background and reports through the onXWalkInit* callbacks. Completion
        // leads to showMain and failure leads to an update, so the unpacking below runs meanwhile.
        mXWalkInitializer = new XWalkInitializer(this, this);
        mXWalkInitializer.initAsync();
        setContentView(R.layout.activity_start);
        SharedPreferences settings = getSharedPreferences("lock", MODE_PRIVATE);
        // Resets scanStatus to "2" on every launch. commit writes synchronously.
        settings.edit().putString("scanStatus", "2").commit();
        registerMessageReceiver();
        app = (ApplicationExt) getApplication();
        InputStream in = null;
        ZipInputStream zis = null;
        try {
            // Whether manifest.json exists decides between a first unpack and a version
            // comparison.
            File file = new File(UtilsLibrary.WWW_PATH + "/manifest.json");
            if (!file.exists()) {
                try {
                    String zipFileName = StringUtil.getZipFileName(StartActivity.this, "www_", "");
                    in = getAssets().open(zipFileName);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // in stays null when opening the asset threw, which is treated as an init error.
                if (in == null) {
                    showDialog();
                } else {
                    zis = new ZipInputStream(in);
                    UtilsLibrary.unZip(StartActivity.this, zis, UtilsLibrary.WWW_PATH, 0);
                }
            } else {
                // A manifest that yields no bean is also treated as an init error.
                VersionConfigBean versionConfigBean = GsonUtil.fromJsonFile(file, VersionConfigBean.class);
                if (versionConfigBean == null) {
                    showDialog();
                } else {
                    String version = versionConfigBean.getVersion();
                    if (!StringUtil.isEmpty(version)) {
                        String zipFileName = StringUtil.getZipFileName(StartActivity.this, "www_", "");
                        // For a name like www_1.2.3.zip, the split gives ["www", "1.2.3.zip"].
                        // Splitting the second part on ".zip" leaves "1.2.3". Fewer than two parts
                        // skips the update.
                        String[] split = zipFileName.split("_");
                        if (split.length >= 2) {
                            String newVersion = split[1].split(".zip")[0];
                            // Uses >=, so an equal bundled version is unpacked again over the
                            // installed files.
                            if (checkVersion(version, newVersion)) {
                                in = getAssets().open(zipFileName);
                                if (in != null) {
                                    zis = new ZipInputStream(in);
                                    UtilsLibrary.unZip(StartActivity.this, zis, UtilsLibrary.WWW_PATH, 0);
                                }
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            // Any IOException inside the try, such as one from opening the asset, ends up here and
            // shows the error dialog.
            e.printStackTrace();
            showDialog();
        } finally {
            try {
                // Both streams are closed. zis wraps in, so closing in first still lets the zis
                // close run.
                if (in != null)
                    in.close();
                if (zis != null)
                    zis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void showDialog() {
        new MaterialDialog.Builder(StartActivity.this)
                .title("系统提示")
                .content("初始化出错")
                .positiveText("确定")
                .onAny(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Every button restarts the app instead of continuing.
                        UtilsLibrary.restart(StartActivity.this);
                    }
                })
                .show();
    }

    /**
     * 跳转到首页
     */
    private void showMain() {
        // The Handler is bound to the Looper of the thread that calls showMain.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                // Finishes any home activity that is already running before the new one starts.
                Activity homeActivity = AppManager.getAppManager().getHomeActivity();
                if (homeActivity != null) {
                    homeActivity.finish();
                }
                Intent intent = new Intent(StartActivity.this, H5Activity.class);
                String url = app.getFullUrl("/views/home.html");
                intent.putExtra("url", url);
                intent.putExtra("isHome", true);
                startActivity(intent);
                // Closes the launch screen once the home page has been started.
                finish();
            }
        }, 1000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isForeground = true;
        if (progressDialog != null)
            progressDialog.show();
    }

    @Override
    public void onXWalkInitStarted() {
        Log.d(TAG, "初始化内核开始");
    }

    @Override
    public void onXWalkInitCancelled() {
        Log.d(TAG, "初始化内核取消");

    }

    @Override
    public void onXWalkInitFailed() {
        Log.d(TAG, "初始化内核失败");
        try {
            // The update reports through the onXWalkUpdate* callbacks. A MalformedURLException is
            // only logged, so no update starts.
            UtilsLibrary.updateCrosswalk(this, app.RuntimeUrl);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("deprecation")
    void saveZYJMLoginStatus(String status) {
        SharedPreferences mysettings = getSharedPreferences("lock", MODE_PRIVATE);
        SharedPreferences.Editor editor = mysettings.edit();
        editor.putString("ZYJMLogin", status);
        editor.commit();
    }

    @Override
    public void onXWalkInitCompleted() {
        Log.d(TAG, "初始化内核成功");
        SharedPreferences mysettings = getSharedPreferences("lock", MODE_PRIVATE);
        String zyusername = mysettings.getString("zyusername", "");
        String zypassword = mysettings.getString("zypassword", "");
        // Login runs only when a username is stored. The password may still be empty.
        if (zyusername.length() > 0) {
            JMessageClient.login(zyusername, zypassword, new BasicCallback() {
                @Override
                public void gotResult(int i, String s) {
                    // Only result code 0 records "yes". Any other code leaves ZYJMLogin unchanged.
                    if (i == 0) {
                        saveZYJMLoginStatus("yes");
                    }
                }
            });
        }
        app.initXWalk();
        // Runs right after login is requested, without waiting for its result.
        showMain();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isForeground = false;
        if (progressDialog != null)
            progressDialog.dismiss();
        // Leaving the screen for any reason finishes the activity, so it is never resumed from the
        // background.
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onXWalkUpdateStarted() {
        Log.d(TAG, "开始更新内核");
        // Determinate progress from 0 to 100 with the numbers shown. The dialog cannot be
        // cancelled by back or outside taps.
        progressDialog = new MaterialDialog.Builder(this)
                .title("温馨提示")
                .content("正在下载核心组件...")
                .progress(false, 100, true)
                .cancelable(false)
                .onAny(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        if (which == DialogAction.NEGATIVE) {
                            dialog.dismiss();
                        }
                    }
                })
                .show();
    }

    @Override
    public void onXWalkUpdateProgress(int percentage) {
        Log.d(TAG, "XWalkUpdate progress: " + percentage);
        // percentage is applied directly on the 0–100 scale set in onXWalkUpdateStarted.
        progressDialog.setProgress(percentage);
    }

    @Override
    public void onXWalkUpdateCancelled() {
        Log.d(TAG, "取消更新内核");
    }

    @Override
    public void onXWalkUpdateFailed() {
        Log.d(TAG, "更新内核失败");
    }

    @Override
    public void onXWalkUpdateCompleted() {
        // Forces the bar to full, whatever progress was last reported.
        progressDialog.setProgress(100);
        progressDialog.setContent("更新核心组件成功");
        // Runtime updated, initialize it again
        mXWalkInitializer.initAsync();
    }

    private boolean checkVersion(String oldVersion, String newVersion) {
        Integer newVersionInteger = getVersionInteger(newVersion);
        Integer oldVersionInteger = getVersionInteger(oldVersion);
        // True when newVersion is at least oldVersion. For example, old "1.2.0" becomes 10200 and
        // new "1.2.3" becomes 10203, so the result is true.
        return newVersionInteger.compareTo(oldVersionInteger) >= 0;
    }

    private static Integer getVersionInteger(String version) {
        StringBuilder sb = new StringBuilder();
        String[] split = version.split("\\.");
        for (String aSplit : split) {
            // Each part is zero-padded to two digits, so "1.10.0" gives "011000", that is 11000,
            // which is above "1.9.9" at 10909. Digit order matches version order only while each
            // part is within 0–99. A non-numeric part throws NumberFormatException.
            sb.append(String.format("%02d", Integer.parseInt(aSplit)));
        }
        return Integer.parseInt(sb.toString());
    }

    @Override
    protected void onDestroy() {
        // Pairs with registerMessageReceiver, called from onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    // Receives local broadcasts sent with MESSAGE_RECEIVED_ACTION
    public class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Only intents with MESSAGE_RECEIVED_ACTION are handled. Any exception is
                // swallowed.
                if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                    String extras = intent.getStringExtra(KEY_EXTRAS);
                    ExampleUtil.isEmpty(extras);
                }
            } catch (Exception e) {
            }
        }
    }

    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        // Registered through LocalBroadcastManager, so only broadcasts sent inside this app's
        // process reach it.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, filter);
    }

}
