/*
 * Application singleton holding process-wide state shared by activities and receivers: the
 * Bluetooth adapter, printer and scale objects, the current user id, and the XWalkView that scan
 * receivers target. onCreate stores the instance statically, reads manifest meta-data for debug
 * mode and the runtime URL, opens the scanner and starts the statistics, push and messaging SDKs.
 * getInstance returns null until that has run. The class also applies XWalk preferences once,
 * builds page URLs from either the debug server or local files, and uploads base64 file data to
 * OSS through a lazily created client.
 */
package com.synovia.blackbird.base;

import android.bluetooth.BluetoothAdapter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.im.android.api.JMessageClient;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.android.barcodescandemo.ScannerInerface;
import com.liulishuo.filedownloader.FileDownloader;
import com.synovia.blackbird.print.BluetoothChatService;
import com.synovia.blackbird.support.Base64;
import com.synovia.blackbird.util.BluetoothWeight;
import com.synovia.blackbird.util.UtilsLibrary;
import com.synovia.blackbird.utils.StatisticHandler;

import org.json.JSONException;
import org.json.JSONObject;
import org.xwalk.core.XWalkPreferences;
import org.xwalk.core.XWalkView;

public class ApplicationExt extends MultiDexApplication {

    private BluetoothAdapter mBluetoothAdapter = null;
    /**
     * Printer and scale objects are created by callers and handed in through the setters; the
     * getters return null until a setter runs.
     */
    private BluetoothChatService mBlueChatService = null;
    private BluetoothWeight mBluetoothWeight = null;
    public Bundle metaData = null;
    public Boolean Debug;
    private OSS oss = null;

    /**
     * Fetches the default adapter lazily on the first call and caches it. On devices without
     * Bluetooth the platform returns null, and then each call repeats the lookup.
     */
    public BluetoothAdapter getMBluetoothAdapter() {
        if(mBluetoothAdapter == null) {
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        return mBluetoothAdapter;
    }


    public BluetoothChatService getMBlueChatService() {
        return mBlueChatService;
    }

    public void setMBlueChatService(BluetoothChatService mBlueChatService) {
        this.mBlueChatService = mBlueChatService;
    }

    public BluetoothWeight getBluetoothWeight() {
        return mBluetoothWeight;
    }

    public void setBluetoothWeight(BluetoothWeight mBluetoothWeight) {
        this.mBluetoothWeight = mBluetoothWeight;
    }

    public String currentUserId;

    public void setCurrentUserId(String userId) {
        this.currentUserId = userId;
    }

    /**
     * Web view that the scan and QR receivers dispatch events into; they skip dispatching while it
     * is null.
     */
    private XWalkView currentWeb = null;

    public XWalkView getCurrentWeb() {
        return currentWeb;
    }

    public void setCurrentWeb(XWalkView xwalkView) {
        currentWeb = xwalkView;
    }

    public String getFullUrl(String url) {
        String baseUrl = "";
        if (Debug) {
            baseUrl = metaData.getString("server_url");
        } else {
            baseUrl = "file://" + UtilsLibrary.WWW_PATH;
        }
        return baseUrl + url;
    }

    private static ApplicationExt application;
    public static ApplicationExt getInstance() {
        return application;
    }

    /**
     * Guards initXWalk so the preferences are applied only on the first call in the process.
     */
    private Boolean hadInitRuntime = false;
    public String RuntimeUrl = "";
    public void initXWalk()
    {
        if(!hadInitRuntime){
            XWalkPreferences.setValue("enable-javascript", true);
            XWalkPreferences.setValue("javascript-can-open-window", true);
            XWalkPreferences.setValue("allow-universal-access-from-file", true);
            XWalkPreferences.setValue("support-multiple-windows",  false);
            // Remote debugging follows the debug meta-data, and Boolean.TRUE.equals treats an
            // unset Debug as false.
            XWalkPreferences.setValue("remote-debugging",  Boolean.TRUE.equals(Debug));
            XWalkPreferences.setValue("animatable-xwalk-view",  true);
            hadInitRuntime = true;
        }
    }

    private void initScan()
    {
        ScannerInerface iDataScan = new ScannerInerface(this);
        iDataScan.open();
        iDataScan.setOutputMode(1);

        try {
            // Class.forName forces AsyncTask to load and initialise here, during application
            // start-up on the main thread; a failure is only printed.
            Class.forName("android.os.AsyncTask");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

    }

    public String getCurrentAddressName() {
        return "";
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before anything else, so that getInstance, which BaseService and the receivers
        // call, returns this object from here on.
        application = this;

        FileDownloader.init(getApplicationContext());

        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            metaData = appInfo.metaData;
            Debug = metaData.getBoolean("debug");
            // Appends the device's primary ABI and ".apk" to the runtime_url meta-data; for
            // example, prefix P with ABI "arm64-v8a" gives P + "arm64-v8a.apk".
            RuntimeUrl = metaData.get("runtime_url").toString() + Build.CPU_ABI + ".apk";
            Log.e("RuntimeUrl", RuntimeUrl);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        initScan();

        // The statistics handler is initialised, its upload is started, and then an empty JSON
        // object is passed to it, in that order.
        StatisticHandler handler = StatisticHandler.getInstance();
        handler.init(getApplicationContext());
        handler.initUpload();
        handler.handStatisticData(new JSONObject());

        JPushInterface.setDebugMode(false);
        JPushInterface.init(this);

        JMessageClient.setDebugMode(false);
        JMessageClient.init(this);
    }

    private OSS getOss(String region, String accessKey, String accessKeySecret) {
        if (oss == null) {
            String endpoint = "https://" + region + ".aliyuncs.com";
            OSSCredentialProvider credentialProvider = new OSSPlainTextAKSKCredentialProvider(accessKey, accessKeySecret);
            ClientConfiguration conf = new ClientConfiguration();
            conf.setConnectionTimeout(60 * 1000); // 连接超时
            conf.setSocketTimeout(60 * 1000); // socket超时
            conf.setMaxConcurrentRequest(10); // 最大并发请求数
            conf.setMaxErrorRetry(100); // 失败后最大重试次数
            oss = new OSSClient(getApplicationContext(), endpoint, credentialProvider, conf);
        }
        return oss;
    }

    /**
     * Reads region, keys, bucket, base64 content and object name from the JSON, and a missing key
     * throws JSONException before any upload starts. It then decodes the content and starts an
     * asynchronous put, returning before the upload finishes; the outcome is only logged in the
     * callback.
     */
    public void upload(JSONObject obj) throws JSONException
    {
        String endpoint = obj.getString("region");
        String accessKeyID = obj.getString("accessKeyId");
        String accessKeySecret = obj.getString("accessKeySecret");
        String bucket = obj.getString("bucket");
        String base64String = obj.getString("fileBase");
        String filename = obj.getString("fileName");

        byte[] data= Base64.decode(base64String);
        OSS oss = getOss(endpoint, accessKeyID, accessKeySecret);
        PutObjectRequest put = new PutObjectRequest(bucket, filename, data);
        oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
            }

            // Client-side and service-side errors are reported in separate arguments, so each is
            // checked for null before it is logged.
            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // 请求异常
                if (clientException != null) {
                    // 本地异常如网络异常等
                    clientException.printStackTrace();
                }
                if (serviceException != null) {
                    // 服务异常
                    Log.e("ErrorCode", serviceException.getErrorCode());
                    Log.e("RequestId", serviceException.getRequestId());
                    Log.e("HostId", serviceException.getHostId());
                    Log.e("RawMessage", serviceException.getRawMessage());
                }
            }
        });
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}
