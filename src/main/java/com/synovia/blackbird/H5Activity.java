/*
 * Hosts a Crosswalk web view that loads the URL passed in the launching intent and lets the page
 * call native features by handler name through a JavaScript bridge. Handlers cover printing,
 * Bluetooth devices, scanners, photos, location, payments, sharing and instant messaging. Many
 * handlers that finish later store their response callback in the shared mCallback field first, so
 * the result goes to whichever call stored it last. Results nobody asked for, such as network
 * changes, barcode scans, push clicks, new messages, location fixes and payment success, reach the
 * page as DOM CustomEvents sent with evaluateJavascript, mostly into the web view the application
 * marks as current. Lifecycle methods keep registrations paired: onResume starts brand-specific
 * scanner input and refreshes the page, onPause takes it down again, and onDestroy releases the
 * network receiver, web view, location client and scanner helper.
 */
package com.synovia.blackbird;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.callback.GetGroupMembersCallback;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.event.NotificationClickEvent;
import cn.jpush.im.android.api.event.OfflineMessageEvent;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.PayTask;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.belnozo.decode.BarcodeManager;
import com.belnozo.decode.DecodeResult;
import com.belnozo.decode.ReadListener;
import com.belnozo.decode.StartListener;
import com.belnozo.decode.StopListener;
import com.belnozo.decode.TimeoutListener;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.evbelor.m300lib.HPRTHelper;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.yudianbank.sdk.statistic.StatisticManager;
import com.yudianbank.sdk.utils.FileUtil;
import com.synovia.blackbird.barcode.Broadcast;
import com.synovia.blackbird.base.ApplicationExt;
import com.synovia.blackbird.dto.SheetDto;
import com.synovia.blackbird.media.AudioUtil;
import com.synovia.blackbird.media.MediaPlayerUtil;
import com.synovia.blackbird.media.VibratorUtil;
import com.synovia.blackbird.print.BluetoothChatService;
import com.synovia.blackbird.print.BluetoothConst;
import com.synovia.blackbird.print.CommBluetooth;
import com.synovia.blackbird.print.PrintSheet;
import com.synovia.blackbird.support.Base64;
import com.synovia.blackbird.support.Constant;
import com.synovia.blackbird.support.RunResult;
import com.synovia.blackbird.util.AppManager;
import com.synovia.blackbird.util.BluetoothWeight;
import com.synovia.blackbird.util.FileHelper;
import com.synovia.blackbird.util.ImageHelper;
import com.synovia.blackbird.util.PayResult;
import com.synovia.blackbird.util.SheetUtils;
import com.synovia.blackbird.util.StatusBarUtil;
import com.synovia.blackbird.util.UtilsLibrary;
import com.synovia.blackbird.utils.OtherUtils;
import com.synovia.blackbird.utils.Util;
import com.synovia.blackbird.view.TbsReaderActivity;
import com.synovia.blackbird.widgets.ComfirmUpdateDialog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xwalk.core.XWalkActivity;
import org.xwalk.core.XWalkView;
import org.xwalk.core.XWalkWebResourceRequest;
import org.xwalk.core.XWalkWebResourceResponse;

/**
 * Extends XWalkActivity, so the web view can be used only from onXWalkReady onward; onCreate runs
 * earlier and only prepares the application reference and the WeChat API object.
 */
public class H5Activity extends XWalkActivity {
    /**
     * Created lazily by createProgressDialog and reused for every loading and printing message, so
     * show and dismiss calls from different handlers always act on this one dialog.
     */
    protected ProgressDialog progressDialog;
    /**
     * Scanner helper set only by connectScan; disConnectScan and onDestroy disconnect through it,
     * and it is not cleared afterwards.
     */
    private HPRTHelper mHelper;
    /**
     * Web view captured when the Bluetooth scanner connects; scan data keeps going to this view
     * even if another view becomes current later.
     */
    private XWalkView mXWalkViewlast;
    /**
     * WeChat API created and registered in onCreate; the three share methods and wxPay send their
     * requests through it.
     */
    IWXAPI api;
    /**
     * printList parameters kept while the printer is still connecting; reprintList replays them
     * once mHandler reports a connected device name, then sets the field back to null.
     */
    JSONObject lastPrintData;//打印之前数据
    private XWalkView mXWalkView;
    
    private ComfirmUpdateDialog updateDialog;
    public String url;
    /**
     * Request code for a gallery pick; onActivityResult tells it apart from PICK_PHOTO (camera, 1)
     * and BLUETOOTH (settings or enable request, 2).
     */
    private final int SELECT_PIC = 3;
    private static final String LOG_TAG = "NetworkManager";
    /**
     * Shared response slot. Handlers that answer later (photo, Bluetooth settings, printing) store
     * their callback here, so a newer call replaces an older pending one. sendUpdate also writes
     * network type strings into whatever callback is stored here.
     */
    private WVJBWebViewClient.WVJBResponseCallback mCallback;
    /**
     * Assigned in onCreate; onXWalkReady needs it to call initXWalk, so onCreate must run first.
     */
    public ApplicationExt app;
    ConnectivityManager sockMan;
    /**
     * Last connection JSON that was sent. It starts null, and String.valueOf(null) gives "null",
     * which never equals a JSON object's text, so the first update always goes out.
     */
    private JSONObject lastInfo = null;
    BroadcastReceiver receiver;
    private final static int BLUETOOTH = 2;
    private final static int PICK_PHOTO = 1;
    /**
     * Names the compressed output in onActivityResult; both the camera and the gallery branch of
     * the photo dialog set it before starting their activity.
     */
    private File mCurrentPhotoFile;
    /**
     * Camera output file passed as EXTRA_OUTPUT; onActivityResult deletes it after compressing and
     * sets the field to null.
     */
    private File mTmpFile;
    /**
     * Set when creating the BarcodeManager throws; onPause then unregisters the broadcast receiver
     * instead of releasing a manager.
     */
    private boolean isNewMob;
    /**
     * Broadcast receiver and filter used only in the fallback path of initScan; onPause
     * unregisters the receiver and clears both fields.
     */
    private BroadcastReceiver receiverMob = null;
    private IntentFilter filterMob = null;
    /**
     * Listener instances are kept in fields so onPause can remove exactly the objects initScan
     * added.
     */
    private ReadListener readListener;
    private StopListener stopListener;
    private StartListener startListener;
    private TimeoutListener timeoutListener;
    private BarcodeManager mBarcodeManager;

    // Decode wedge broadcast
    public static final String ACTION_BROADCAST_RECEIVER = "com.android.decodewedge.decode_action";
    /**
     * Extras read from the wedge broadcast; DecodeWedgeIntentReceiver forwards only the barcode
     * string.
     */
    public static final String EXTRA_BARCODE_STRING = "com.android.decode.intentwedge.barcode_string";
    public static final String EXTRA_BARCODE_TYPE = "com.android.decode.intentwedge.barcode_type";

    // Connection Types
    public static final String TYPE_UNKNOWN = "unknown";
    /**
     * Values the page sees as the connection "type"; getType maps NetworkInfo type and subtype
     * names onto these.
     */
    public static final String TYPE_ETHERNET = "ethernet";
    public static final String TYPE_ETHERNET_SHORT = "eth";
    public static final String TYPE_WIFI = "wifi";
    public static final String TYPE_2G = "2g";
    public static final String TYPE_3G = "3g";
    public static final String TYPE_4G = "4g";
    public static final String TYPE_NONE = "none";
    public static final String WIFI = "wifi";
    public static final String CELLULAR = "cellular";
    public static final String MOBILE = "mobile";

    // Cellular Subtypes
    public static final String CDMA = "cdma";
    /**
     * Subtype names are compared after lowercasing; getType matches CDMA as a prefix and every
     * other name exactly.
     */
    public static final String GSM = "gsm";
    public static final String GPRS = "gprs";
    public static final String EDGE = "edge";
    public static final String HSDPA = "hsdpa";
    public static final String EHRPD = "ehrpd";
    public static final String HSUPA = "hsupa";
    public static final String ONEXRTT = "1xrtt";
    public static final String TWO_G = "2g";
    public static final String THREE_G = "3g";
    public static final String FOUR_G = "4g";
    public static final String LTE = "lte";
    public static final String UMB = "umb";
    public static final String HSPA = "hspa";
    public static final String UMTS = "umts";
    public static final String HSPA_PLUS = "hspa+";

    /**
     * Message "what" codes for aliHandler; alipay sends only SDK_PAY_FLAG.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;
    private List<Conversation> conversationListDatas;

    /**
     * The back handler reads this to detect the message page.
     */
    public String getUrl() {
        return url;
    }

    public Context getContext() {
        return this;
    }

    public XWalkView getmXWalkView() {
        return mXWalkView;
    }

    /**
     * Runs once the Crosswalk runtime is ready; the view must not be used before this point. Order
     * matters: the layout must be set before findViewById, the resource client must be set before
     * loadUrl so the bridge handlers exist for the first page, and the view is stored on the
     * application so global scanner and push events reach it.
     */
    @Override
    protected void onXWalkReady() {

        setContentView(R.layout.activity_h5);
        StatusBarUtil.setStatusBarMode(this, false, R.color.primaryDark);
        // URL comes from the "url" extra that changePage and other starters put on the intent.
        url = getIntent().getStringExtra("url");
    
        app.initXWalk();
        AppManager.getAppManager().addActivity(H5Activity.this);
        // bring in the webview from content view
        this.mXWalkView = findViewById(R.id.xwalkview);
        // Constructing MyWebViewClient registers every bridge handler, so they exist before the
        // page loads.
        WVJBWebViewClient webViewClient = new MyWebViewClient(this.mXWalkView);
        webViewClient.enableLogging();
        this.mXWalkView.setResourceClient(webViewClient);
        this.mXWalkView.requestFocusFromTouch();
        // Appends a fixed suffix, with no separating space, to the runtime's default user agent
        // string.
        this.mXWalkView.getSettings().setUserAgentString(mXWalkView.getSettings().getUserAgentString() + "blackbird-zx/23.53.589.4");
        this.mXWalkView.loadUrl(url);
        // Marks this view as the current web view; scan, push, location and payment events look it
        // up through ApplicationExt.
        app.setCurrentWeb(mXWalkView);
    
        // Kept for later: the connectivity receiver and the getConnectionInfo handler both read
        // the active network from it.
        sockMan = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        // Filter for network connectivity changes
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Create a receiver if needed
        if(receiver == null){
            // The receiver is created only once per activity instance. It registers on the web
            // view's context, and onDestroy unregisters through that same context.
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The callback can arrive after the view is gone, so updates are skipped when
                    // there is no view.
                    if(mXWalkView != null) {
                        updateConnectionInfo(sockMan.getActiveNetworkInfo());
                    }
                }
            };
            mXWalkView.getContext().registerReceiver(receiver, intentFilter);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Runs before onXWalkReady. The application reference must be set here because onXWalkReady
     * uses it, and the WeChat API is created and registered with the same fixed app id string.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (ApplicationExt) getApplication();
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        api.registerApp("YOUR_WX_APP_ID");
    }

    /**
     * Sets or clears only the translucent status bit and leaves every other window flag unchanged:
     * OR with the bit sets it, AND with its complement clears it.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(boolean on)
    {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on)
        {
            winParams.flags |= bits;
        }
        else
        {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }
    
    // 高德坐标转百度坐标
    private double[] gaoDeToBaidu(double gd_lon, double gd_lat){
        // Polar transform: the radius z and angle theta of (lon, lat) get small sine and cosine
        // corrections, then fixed offsets are added. Returns {lon, lat}. Example: (0, 0) gives z =
        // 0 and theta = 0.000003, so the result is (0.0065, 0.006).
        double[] bd_lon_lat = new double[2];
        // Scale factor applied to the coordinates inside the sine and cosine correction terms.
        double xPi = Math.PI * 3000.0 / 180.0;
        double x = gd_lon;
        double y = gd_lat;
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * xPi);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * xPi);
        // Index 0 holds the longitude and index 1 the latitude; openBaiduMap is called in that
        // same order.
        bd_lon_lat[0] = z * Math.cos(theta) + 0.0065;
        bd_lon_lat[1] = z * Math.sin(theta) + 0.006;
        return bd_lon_lat;
    }

    /**
     * Starts the map app for driving directions only when its package is installed; otherwise the
     * request silently does nothing. Parsing failures from Intent.getIntent are caught and
     * printed.
     */
    private void openBaiduMap(double lon,double lat,String description){
        try {
            // The destination puts latitude before longitude, while the method's parameters take
            // longitude first.
            Intent intent = Intent.getIntent
                    ("intent://map/direction?destination=latlng:"
                            +lat+","+lon+"|name:"+description +
                            "&mode=driving&referer=Autohome|GasStation#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
            if(isInstallPackage("com.baidu.BaiduMap")){
                startActivity(intent); //启动调用
                Log.e("GasStation", "百度地图客户端已经安装");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike openBaiduMap there is no install check: if nothing handles the URI, startActivity
     * throws ActivityNotFoundException, which is caught and printed. It receives the coordinates
     * exactly as the page sent them.
     */
    private void openGaoDeMap(double lon,double lat,String description){
        try {
            Intent intent = Intent.getIntent
                ("androidamap://viewMap?sourceApplication=百米城配&poiname="+description+"&lat="+lat+"&lon="+lon+"&dev=0");
                startActivity(intent); //启动调用
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    /**
     * Runs on a new thread because it downloads the thumbnail over the network, which Android
     * forbids on the main thread. Any failure, such as a bad URL or an image that cannot be
     * decoded, is caught, and then nothing is sent to WeChat.
     */
    private void WXMiniShare(final String title,final String content,final String url,final String imgUrl,final String miniType){
        new Thread(new Runnable(){
            @Override
            public void run() {
                try {
                    // The compatibility web page URL is fixed; the page's url argument becomes the
                    // mini program path below.
                    WXMiniProgramObject miniProgram = new WXMiniProgramObject();
                    miniProgram.webpageUrl = "http://www.qq.com"; // 兼容低版本的网页链接
                    miniProgram.miniprogramType = 0;// 正式版:0，测试版:1，体验版:2
                    // miniType "bb" picks one mini program id; any other value picks the default
                    // one.
                    if(miniType.equals("bb")){
                        miniProgram.userName = "YOUR_MINI_PROGRAM_ID_BB";      // 小程序原始id
                    }else{
                        miniProgram.userName = "YOUR_MINI_PROGRAM_ID";      // 小程序原始id
                    }
                    
                    miniProgram.path = url;            //小程序页面路径；对于小游戏，可以只传入 query 部分，来实现传参效果，如：传入 "?foo=bar"。
                    WXMediaMessage mediaMessage = new WXMediaMessage(miniProgram);
                    mediaMessage.title = title;                    // 小程序消息title
                    mediaMessage.description = content;               // 小程序消息desc
                    
                    // Downloads the full image, scales it to 200x160 and recycles the original;
                    // only the scaled copy is encoded as the message thumbnail.
                    InputStream in = new URL(imgUrl).openStream();
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    Bitmap sendBitmap = Bitmap.createScaledBitmap(bitmap, 200, 160, true);
                    bitmap.recycle();
                    mediaMessage.thumbData = Util.bmpToByteArray(sendBitmap, true);  // 小程序消息封面图片，
                    
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = "";
                    // Sent to a chat session, the same scene WXH5Share uses.
                    req.scene = SendMessageToWX.Req.WXSceneSession;  // 目前支持会话
                    req.message = mediaMessage;
                    api.sendReq(req);
            } catch (Exception e) {
                e.printStackTrace();
            }
            }
        }).start();
    }

    /**
     * Same download-and-scale steps as WXH5Share, but the web page is posted to the timeline
     * scene.
     */
    private void WXFShare(final String title,final String content,final String url,final String imgUrl){
        new Thread(new Runnable(){
            @Override
            public void run() {
                try {
                    WXWebpageObject webpage = new WXWebpageObject();
                    webpage.webpageUrl = url;
                    WXMediaMessage msg = new WXMediaMessage(webpage);
                    msg.title = title;
                    msg.description = content;
                    InputStream in = new URL(imgUrl).openStream();
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    Bitmap sendBitmap = Bitmap.createScaledBitmap(bitmap, 200, 160, true);
                    bitmap.recycle();
                    msg.thumbData = Util.bmpToByteArray(sendBitmap, true);
    
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.scene = SendMessageToWX.Req.WXSceneTimeline;
                    req.message = msg;
                    api.sendReq(req);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Shares a web page link, with a downloaded 200x160 thumbnail, into a chat session; runs on
     * its own thread for the same network reason as WXMiniShare.
     */
    private void WXH5Share(final String title,final String content,final String url,final String imgUrl){
        new Thread(new Runnable(){
            @Override
            public void run() {
                try {
                    WXWebpageObject webpage = new WXWebpageObject();
                    webpage.webpageUrl = url;
                    WXMediaMessage msg = new WXMediaMessage(webpage);
                    msg.title = title;
                    msg.description = content;
                    InputStream in = new URL(imgUrl).openStream();
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    Bitmap sendBitmap = Bitmap.createScaledBitmap(bitmap, 200, 160, true);
                    bitmap.recycle();
                    msg.thumbData = Util.bmpToByteArray(sendBitmap, true);
                
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.scene = SendMessageToWX.Req.WXSceneSession;
                    req.message = msg;
                    api.sendReq(req);
            } catch (Exception e) {
                e.printStackTrace();
            }
            }
        }).start();
    }


    /**
     * getPackageInfo throws NameNotFoundException when the package is absent, and that exception
     * is turned into false.
     */
    private boolean isInstallPackage(String packageName) {
        try {
            getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Registers this activity with JMessage so its onEvent and onEventMainThread methods receive
     * events. changePage unregisters before starting another instance, and this call registers
     * again when the activity comes back to the front.
     */
    @Override
    protected void onStart() {
        super.onStart();
        JMessageClient.registerEventReceiver(this);
        JMessageClient.exitConversation();
    }

    /**
     * Compares the whole JSON (type and extraInfo) with the last one sent, so repeated broadcasts
     * with an unchanged state send nothing. A change only in extraInfo still sends an update, even
     * though the type is the same.
     */
    private void updateConnectionInfo(NetworkInfo info) {

        JSONObject thisInfo = getConnectionInfo(info);

        // lastInfo is compared through String.valueOf so that the initial null becomes "null"
        // instead of throwing.
        if (!thisInfo.toString().equals(String.valueOf(lastInfo))) {
            String connectionType = "";
            try {
                connectionType = thisInfo.get("type").toString();
            } catch (JSONException e) {
                Log.d(LOG_TAG, e.getLocalizedMessage());
            }

            // On a lookup failure the empty type string is still sent.
            sendUpdate(connectionType);

            // Stored only after sending, so a failing send does not stop a retry on the next
            // broadcast.
            lastInfo = thisInfo;
        }

    }

    /**
     * Informs both the stored bridge callback and any page listener of the "networkConnection" DOM
     * event.
     */
    private void sendUpdate(String type) {

        // Whichever handler last set mCallback receives the network type string too.
        if (mCallback != null) {
            mCallback.callback(type);
        }
        
        // type is one of the fixed constants or the empty string, so it is placed directly between
        // the quotes of the script.
        if(mXWalkView != null) {
            mXWalkView.evaluateJavascript("document.dispatchEvent(new CustomEvent(\"networkConnection\", {'detail': {\n" +
                "                type: \"" + type + "\"\n" +
                "            }}));", null);
        }
    }

    /**
     * Returns "none" for null info. Otherwise the lowercased type name is classified: "wifi",
     * "ethernet" or anything starting with "eth", and "mobile" or "cellular", which go on to
     * subtype classification. Any other name gives "unknown". Example: subtype "HSPA+" becomes
     * "hspa+" and maps to 4g; "CDMA - EvDo rev. A" starts with "cdma" and maps to 3g.
     */
    @SuppressWarnings("deprecation")
    private String getType(NetworkInfo info) {


        String connType = TYPE_NONE;
        if (info != null) {
            // Locale.US keeps lowercasing independent of the device language.
            String type = info.getTypeName().toLowerCase(Locale.US);

            Log.d(LOG_TAG, "toLower : " + type.toLowerCase());
            Log.d(LOG_TAG, "wifi : " + TYPE_WIFI);
            if (type.equals(WIFI)) {
                connType = TYPE_WIFI;
            } else if (type.toLowerCase().equals(TYPE_ETHERNET) || type.toLowerCase().startsWith(TYPE_ETHERNET_SHORT)) {
                connType = TYPE_ETHERNET;
            } else if ((type.equals(MOBILE)) || (type.equals(CELLULAR))) {
                // The subtype decides the generation only for mobile and cellular connections.
                type = info.getSubtypeName().toLowerCase(Locale.US);
                if (type.equals(GSM)
                        || type.equals(GPRS)
                        || type.equals(EDGE)
                        || type.equals(TWO_G)) {
                    connType = TYPE_2G;
                } else if (type.startsWith(CDMA)
                        || type.equals(UMTS)
                        || type.equals(ONEXRTT)
                        || type.equals(EHRPD)
                        || type.equals(HSUPA)
                        || type.equals(HSDPA)
                        || type.equals(HSPA)
                        || type.equals(THREE_G)) {
                    connType = TYPE_3G;
                } else if (type.equals(LTE)
                        || type.equals(UMB)
                        || type.equals(HSPA_PLUS)
                        || type.equals(FOUR_G)) {
                    connType = TYPE_4G;
                } else {
                    connType = TYPE_UNKNOWN;
                }
            } else {
                connType = TYPE_UNKNOWN;
            }
        }
        return connType;
    }

    /**
     * Builds {"type", "extraInfo"}. A network that exists but is not connected reports "none" yet
     * still gives its extra info. A null extra info leaves that key out, because the platform
     * JSONObject.put removes a key when the value is null.
     */
    @SuppressWarnings("deprecation")
    private JSONObject getConnectionInfo(NetworkInfo info) {

        String type = TYPE_NONE;
        String extraInfo = "";

        // With null info the type stays "none" and extraInfo stays empty.
        if (info != null) {
            if (!info.isConnected()) {
                type = TYPE_NONE;
            } else {
                type = getType(info);
            }
            extraInfo = info.getExtraInfo();
        }

        Log.d(LOG_TAG, "Connection Type: " + type);
        Log.d(LOG_TAG, "Connection Extra Info: " + extraInfo);

        JSONObject connectionInfo = new JSONObject();

        try {
            connectionInfo.put("type", type);
            connectionInfo.put("extraInfo", extraInfo);
        } catch (JSONException e) {
            Log.d(LOG_TAG, e.getLocalizedMessage());
        }

        return connectionInfo;
    }

    /**
     * The back key asks the page's own back() function to handle navigation. super is never
     * called, and false is returned for every key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 返回键交给页面的 back() 处理
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.d("LogName", "back");
            // If the page has no global back(), the script fails inside the page; the result is
            // only logged.
            mXWalkView.evaluateJavascript("back();", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    Log.d("LogName", value);
                }
            });
        }
        return false;
    }

    /**
     * Strips a leading "file://" from the path.
     *
     * @param path
     * @return
     */
    private String formatPath(String path) {
        return path != null && path.startsWith("file://") ? path.replace("file://", "") : path;
    }

    /**
     * Routes each result by request code. Camera and gallery photos are compressed and sent back
     * as a string; a return from Bluetooth settings sends back the paired device list.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_PHOTO) {
            // A cancelled camera capture returns no result to the page at all.
            if (resultCode == Activity.RESULT_OK) {
                // Both the temp file and a pending callback are required; without the callback
                // there is no one to receive the photo string.
                if (mTmpFile != null && mCallback != null) {
                    String path = formatPath(mTmpFile.getPath());
                    // Compresses to a file named after mCurrentPhotoFile, passing the
                    // application's current address name along.
                    File file= ImageHelper.compressImage(path, mCurrentPhotoFile.getName(), app.getCurrentAddressName(), Constant.IMAGE_COMPRESS_MIDDLE);
                    String fileStr = FileHelper.getPhotoStr(file);
                    FileHelper.deleteOriFile(file);
                    FileHelper.deleteOriFile(mTmpFile);
                    // Cleared after both files are deleted so a later result cannot reuse a
                    // deleted file.
                    mTmpFile = null;
                    mCallback.callback(fileStr);
                }
            }
        } else if (requestCode == BLUETOOTH) {
            // Runs for any result code, so the page gets the paired list whether or not the user
            // changed anything.
            mCallback.callback(getBlueDeviceList());
        } else if (requestCode == SELECT_PIC) { // 如果是直接从相册获取
    
            // data is null when the user leaves the picker without choosing, and then nothing is
            // sent back.
            if (data != null) {
                Uri selectedImage = data.getData();
                String path;
                // KitKat and later can return document-provider URIs, which need a different path
                // lookup than the older media-store URIs.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    path = FileUtil.getBigPath(H5Activity.this, selectedImage);
                } else {
                    path = FileUtil.getSmallPath(this, selectedImage);
                }
                File file = ImageHelper.compressImage(path, mCurrentPhotoFile.getName(), app.getCurrentAddressName(), Constant.IMAGE_COMPRESS_MIDDLE);
                String fileStr = FileHelper.getPhotoStr(file);
                mCallback.callback(fileStr);
            }
        }
    }

    /**
     * Returns {"state":"ready"} only when the adapter is enabled and in STATE_ON, {"state":"not
     * ready"} otherwise. With no adapter it shows a toast and returns an empty object.
     */
    public JSONObject getBlueDeviceState() {
        JSONObject retJSONObj = new JSONObject();
        try {
            BluetoothAdapter mBtAdapter = BluetoothAdapter.getDefaultAdapter();

            if (mBtAdapter == null) {
                Toast.makeText(getContext(),
                        "本机没有找到蓝牙硬件或驱动", Toast.LENGTH_LONG).show();
            } else {
                if (mBtAdapter.isEnabled() && mBtAdapter.getState() == BluetoothAdapter.STATE_ON) {
                    retJSONObj.put("state", "ready");
                } else {
                    retJSONObj.put("state", "not ready");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();

        }
        return retJSONObj;
    }

    /**
     * Turns each group or single conversation into {type, number, gid, content}, keeping the SDK's
     * list order; all other conversation types are skipped.
     */
    public JSONArray getUnreadList(){
        JSONArray unreadList = new JSONArray();
        // Reads the SDK's conversation list; the conversationListDatas field is not touched.
        List<Conversation> conversationListDatas = JMessageClient.getConversationList();
        for(int i = 0;i <conversationListDatas.size();i++){
            Conversation cs = conversationListDatas.get(i);
            String type    = cs.getType().toString();
            String content = cs.getLatestText();
            // The type comes from the enum's toString and is compared with the lowercase strings
            // "group" and "single".
            if(type.equals("group") || type.equals("single")){
                int count      = cs.getUnReadMsgCnt();
                String gid     = cs.getTargetId();
                JSONObject retJSONObj = new JSONObject();
    
                try {
                    retJSONObj.put("type", type);
                    retJSONObj.put("number", count);
                    retJSONObj.put("gid", gid);
                    retJSONObj.put("content", content);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                unreadList.put(retJSONObj);
            }
        }
        return  unreadList;
    }
    
    /**
     * Searches only bonded devices with an exact, case-sensitive address match; returns null when
     * there is no adapter or no match. connectScan therefore does nothing for unpaired devices.
     */
    public  BluetoothDevice getCurrentDevice(String address){

        BluetoothAdapter mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice currentDevice = null;
        if (mBtAdapter != null) {
            // getBondedDevices gives an empty set while the adapter is off, so no device is found
            // then.
            Set<BluetoothDevice> pairedDevices = mBtAdapter.getBondedDevices();

            // If there are paired devices
            if (pairedDevices.size() > 0) {
                // Loop through paired devices
                for (BluetoothDevice device : pairedDevices) {
                    if(device.getAddress().equals(address)){
                        currentDevice = device;
                    }
                }
            }
        }
        return currentDevice;
    }

    /**
     * Returns [{name, address, mod}] for each bonded device; the array is empty when there is no
     * adapter or nothing is paired.
     */
    public JSONArray getBlueDeviceList() {
        BluetoothAdapter mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        JSONArray blueDeviceList = new JSONArray();

        if (mBtAdapter != null) {
            Set<BluetoothDevice> pairedDevices = mBtAdapter.getBondedDevices();
            
            // If there are paired devices
            if (pairedDevices.size() > 0) {
                // Loop through paired devices
                for (BluetoothDevice device : pairedDevices) {
                    JSONObject retJSONObj = new JSONObject();
                    String deviceName = "";
                    // A bonded device can report a null name; it is sent as the empty string so
                    // the page always gets a string.
                    if (device.getName() == null) {
                        deviceName = "";
                    } else {
                        deviceName = device.getName();
                    }

                    try {
                        retJSONObj.put("name", deviceName);
                        retJSONObj.put("address", device.getAddress());
                        // mod is always 0 in this list.
                        retJSONObj.put("mod", 0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    blueDeviceList.put(retJSONObj);
                }
            }
        }
        return blueDeviceList;
    }

    /**
     * Undoes what onResume set up. Timers are paused here and resumed in refresh, and the
     * brand-specific scanner input is removed so no scan is sent to a page in the background.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onPause() {

        super.onPause();

        if (mXWalkView != null) {
            mXWalkView.onHide();
            mXWalkView.pauseTimers();
        }
        // Switches the JMessage notification flag to a different value than the one onResume sets.
        JMessageClient.setNotificationFlag(Integer.MAX_VALUE);
        String brand = Build.BRAND;
        // Tears down whichever scanner path initScan took: the fallback broadcast receiver, or the
        // BarcodeManager with all four listeners.
        if(brand.equals("Mobydata")){
            if(isNewMob){
                unregisterReceiver(receiverMob);
                receiverMob = null;
                filterMob = null;
            }else {
                // Listeners are removed before release, and the manager is nulled so the next
                // initScan builds a fresh one.
                if(mBarcodeManager != null){
                    mBarcodeManager.stopDecode();
                    mBarcodeManager.removeReadListener(readListener);
                    mBarcodeManager.removeStartListener(startListener);
                    mBarcodeManager.removeStopListener(stopListener);
                    mBarcodeManager.removeTimeoutListener(timeoutListener);
                    mBarcodeManager.release();
                    mBarcodeManager = null;
                }
            }
        }
        // Pairs with getsystemscandata, which onResume calls for the same brand and which
        // registers mBrReceiver again each time.
        if(brand.equals("kaicom")){
            unregisterReceiver(mBrReceiver);
        }
    }

    /**
     * Resumes the web view and calls the page's refresh() if it has one.
     */
    protected void refresh() {

        // Brings the view back from onPause, runs the page's refresh() only if the page defines
        // it, and marks this view as current again.
        if (mXWalkView != null) {
            mXWalkView.onShow();
            mXWalkView.resumeTimers();
            // The 'refresh' in window test skips the call on pages without that function instead
            // of raising a script error.
            mXWalkView.evaluateJavascript("'refresh' in window && refresh();", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    Log.d("LogName", value);
                }
            });
            // When one H5Activity returns over another, this makes global events go to the page in
            // the foreground.
            app.setCurrentWeb(mXWalkView);
        }
    }
    
    /**
     * Recursively turns a JSONObject into a HashMap: nested arrays become lists and nested objects
     * become maps, while other values, including JSONObject.NULL, stay as they are. Example:
     * {"a":[1,{"b":2}]} becomes {a=[1, {b=2}]}. Key order is not kept.
     */
    public static Map<String, Object> jsonToMap(JSONObject object) throws JSONException {
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keysItr = object.keys();
        while(keysItr.hasNext()) {
            String key = keysItr.next();
            Object o = object.get(key);
            // Nested values are converted depth-first through toList and jsonToMap, which call
            // each other.
            if(o instanceof JSONArray) {
                o = toList((JSONArray) o);
            }
            else if(o instanceof JSONObject) {
                o = jsonToMap((JSONObject) o);
            }
            map.put(key, o);
        }
        return map;
    }
    
    /**
     * Array counterpart of jsonToMap; list order follows the array index order.
     */
    public static List<Object> toList(JSONArray array) throws JSONException {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            Object o = array.get(i);
            if(o instanceof JSONArray) {
                o = toList((JSONArray) o);
            }
            else if(o instanceof JSONObject) {
                o = jsonToMap((JSONObject) o);
            }
            list.add(o);
        }
        return list;
    }
    /**
     * Registered by getsystemscandata from onResume and unregistered in onPause, for one device
     * brand only.
     */
    private BroadcastReceiver mBrReceiver;
    private Broadcast bc;


    /**
     * Creates a new receiver on every call; this works only because onPause unregisters the
     * previous one before the next onResume.
     */
    public void getsystemscandata(){
        mBrReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(intent.getAction().equals("com.android.receive_scan_action")){
                    String scanData = intent.getStringExtra("data");
                    XWalkView currentWeb = ApplicationExt.getInstance().getCurrentWeb();
                    if(currentWeb != null) {
                        // JSONObject.quote turns the scan into a valid JavaScript string literal,
                        // escaping quotes, backslashes and newlines; the page receives it as
                        // detail.code of a "getScan" event.
                        currentWeb.evaluateJavascript("document.dispatchEvent(new CustomEvent(\"getScan\", {'detail': {\n" +
                            "                code: " + JSONObject.quote(scanData) + "\n" +
                            "            }}));", null);
                    }
                }
            }
        };
        // The filter action must match the action checked in onReceive above.
        IntentFilter filter = new IntentFilter("com.android.receive_scan_action"); //创建filter，用于筛选Action为“com.android.receive_scan_action”的扫码广播
        registerReceiver(mBrReceiver, filter);
    }

    /**
     * On one device brand, back sends the user to the home screen and keeps this activity alive;
     * everywhere else it finishes as normal.
     */
    @Override
    public void onBackPressed(){
        if (Build.BRAND.equals("kaicom")) {
            Intent i= new Intent(Intent.ACTION_MAIN);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addCategory(Intent.CATEGORY_HOME);
            startActivity(i);
        }else{
            super.onBackPressed();
        }
        
    }

    /**
     * Restores the page and scanner input in the reverse order of onPause: the view first, then
     * the notification flag, then the brand-specific scanner.
     */
    @Override
    public void onResume() {
        super.onResume(); // Always call the superclass method first
        refresh();
        // The flag value differs from the one set in onPause.
        JMessageClient.setNotificationFlag(Integer.MIN_VALUE);
        String brand = Build.BRAND;
        // initScan chooses between the BarcodeManager and the broadcast fallback; onPause relies
        // on isNewMob to undo the same choice.
        if(brand.equals("Mobydata")){
            initScan();
        }
        if(brand.equals("kaicom")){
            bc = Broadcast.getInstance(this);
            getsystemscandata();
            // Sends scanner settings to the device service: empty prefix and suffix, continuous
            // scanning off, and a fixed serial-number extra.
            Intent intent = new Intent("com.android.service_settings");
            intent.putExtra("pda_sn", "string");
            intent.putExtra("scanner_prefix", "");
            intent.putExtra("scanner_suffix", "");
            intent.putExtra("scanner_scan_continue",false);
            sendBroadcast(intent);

        }
    }

    /**
     * Tries the BarcodeManager engine first. Catching Throwable, not just Exception, also catches
     * linkage errors on devices without the engine; those devices switch to the broadcast receiver
     * instead.
     */
    private void initScan() {
        // Get a new instance of the main scangine class
        try {
            // Kept in a local variable until construction succeeds, so a throwing constructor
            // leaves mBarcodeManager untouched.
            final BarcodeManager localBarcodeManager = new BarcodeManager();
            localBarcodeManager.isInitialized();
            mBarcodeManager = localBarcodeManager;
            // Newlines are removed from the decoded text before it is quoted and sent as a
            // "getScan" event.
            readListener = new ReadListener() {
                @Override
                public void onRead(DecodeResult decodeResult) {
                    String msg = decodeResult.getText().replaceAll("\n","");
                    XWalkView currentWeb = ApplicationExt.getInstance().getCurrentWeb();
                    if(currentWeb != null) {
                        currentWeb.evaluateJavascript("document.dispatchEvent(new CustomEvent(\"getScan\", {'detail': {\n" +
                            "                code: " + JSONObject.quote(msg) + "\n" +
                            "            }}));", null);
                    }
                }
            };
            // Start, stop and timeout listeners are empty but are still added, and onPause removes
            // them one by one.
            startListener = new StartListener() {
                @Override
                public void onScanStarted() {
                }
            };
            stopListener = new StopListener() {
                @Override
                public void onScanStopped() {
                }
            };
            timeoutListener = new TimeoutListener() {
                @Override
                public void onScanTimeout() {
                }
            };
            mBarcodeManager.addReadListener(readListener);
            mBarcodeManager.addStartListener(startListener);
            mBarcodeManager.addStopListener(stopListener);
            mBarcodeManager.addTimeoutListener(timeoutListener);
        } catch (Throwable e) {
            // 不支持扫描引擎时改用广播接收扫码结果
            isNewMob = true;
            // Fallback path: decoded barcodes arrive as wedge broadcasts, and isNewMob tells
            // onPause to unregister this receiver.
            receiverMob = new DecodeWedgeIntentReceiver();
            filterMob = new IntentFilter();
            filterMob.addAction(ACTION_BROADCAST_RECEIVER);
            registerReceiver(receiverMob, filterMob);
        }
    
    }

    /**
     * Passes the new intent only to the web view; the activity's stored url is not changed and the
     * page is not reloaded.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        if (mXWalkView != null) {
            mXWalkView.onNewIntent(intent);
        }
        
    }



    /**
     * Releases resources in an order the code needs: the network receiver is unregistered through
     * the web view's context before the view is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    
        // Disconnects the Bluetooth scanner helper if one was ever connected; the success callback
        // does nothing.
        if(mHelper!= null) {
            mHelper.disconnect(new HPRTHelper.onDisconnect() {
                @Override
                public void succeed() {
                
                }
            });
        }
    
        // The receiver field is cleared in finally, so a failed unregister is logged once and
        // never retried.
        if (receiver != null) {
            try {
                if(mXWalkView != null) {
                    mXWalkView.getContext().unregisterReceiver(receiver);
                }
            } catch (Exception e) {
                Log.e(LOG_TAG, "Error unregistering network receiver: " + e.getMessage(), e);
            } finally {
                receiver = null;
            }
        }
        // The location client is destroyed as well, so a pending fix cannot call back into a
        // finished activity.
        if (mXWalkView != null) {
            mXWalkView.onDestroy();
        }
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
        }
        // Takes this activity off the AppManager stack and stops JMessage events, matching
        // addActivity in onXWalkReady and registerEventReceiver in onStart.
        AppManager.getAppManager().finishActivity(H5Activity.this);
        JMessageClient.unRegisterEventReceiver(this);
    }
    /**
     * Builds the dialog once and then only sets its message: the first vararg, or a default
     * loading text when no message is given.
     */
    private void createProgressDialog(String... message)   {
        if(null == progressDialog) {
            progressDialog = new ProgressDialog(getContext());
            // Not cancelable, but the key listener still dismisses the dialog on a back key press.
            progressDialog.setCancelable(false);
            // Acts only on ACTION_DOWN so one back press dismisses once; returning false lets the
            // event continue.
            progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode ==KeyEvent.KEYCODE_BACK&& event.getAction() == KeyEvent.ACTION_DOWN) {
                        dismissDefaultDialog();
                    }
                    return false;
                }
            });
        }
        if(null != message && message.length > 0)   {
            progressDialog.setMessage(message[0]);
        }   else    {
            progressDialog.setMessage("加载中,请稍候...");
        }
    }
    /**
     * getDefaultDialog with no arguments also resets the message to the default text before the
     * dismiss.
     */
    void dismissDefaultDialog() {
        if (getDefaultDialog().isShowing()) {
            getDefaultDialog().dismiss();
        }
    }
    /**
     * Every call sets the message again, so even a plain dismiss call changes the text back to the
     * default.
     */
    ProgressDialog getDefaultDialog(String... message) {
        createProgressDialog(message);
        return progressDialog;
    }

    /**
     * Static, so the task holds no implicit activity reference; its result goes back only through
     * FragmentCallback. One constructor prints a page range from a template, the other prints a
     * JSON list; a null template selects the list path.
     */
    private static class TimeConsumingAsyncTask extends AsyncTask<Void, Void, Integer> {
        /**
         * Result codes returned by doInBackground and matched in onPostExecute.
         */
        private int TASK_RESULT_FINISH = 1;
        private int TASK_RESULT_ERROR = 2;
        private int startPage ;
        private int endPage;
        private int goodsAmount;
        private String template= null;
        private String BDAddress ;
        private String type;
        private FragmentCallback mFragmentCallback;
        private JSONArray list;
        private String errorMsg;
        private int printType;
        TimeConsumingAsyncTask(String BDAddress, String type, int startPage, int endPage, int goodsAmount, String template,int printType, FragmentCallback mFragmentCallback) {
            this.BDAddress = BDAddress;
            this.type = type;
            this.startPage =startPage;
            this.endPage=endPage;
            this.goodsAmount=goodsAmount;
            this.template = template;
            this.printType = printType;
            this.mFragmentCallback = mFragmentCallback;
        } TimeConsumingAsyncTask(String BDAddress, String type, JSONArray list,int printType, FragmentCallback mFragmentCallback) {
            // List constructor: template stays null, which makes doInBackground take the list
            // path.
            this.BDAddress = BDAddress;
            this.type = type;
            this.list = list;
            this.printType = printType;
            this.mFragmentCallback = mFragmentCallback;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Runs off the main thread. Print type 1 must open the printer through CommBluetooth
         * first; other types go straight to building the commands.
         */
        @Override
        protected Integer doInBackground(Void... params) {
            // When opening fails, CommBluetooth's error message is kept and the task ends with an
            // error before building any commands.
            if(printType == 1 && !CommBluetooth.OpenPrinter(BDAddress)){
                errorMsg= CommBluetooth.ErrorMessage;
                return  TASK_RESULT_ERROR;
            }
            PrintSheet printSheet = new PrintSheet();
            RunResult runResult;
            // A non-null template means a range print; otherwise the list is printed.
            if(template != null){
                runResult = printSheet.requestCommands(BDAddress, type, startPage, endPage, goodsAmount,printType, template);
            }else{
                runResult = printSheet.requestCommands(BDAddress, type,printType, list);
            }
            // Only RunResult.isSuccess decides the outcome; on failure its message becomes
            // errorMsg.
            if(runResult.isSuccess()) {
                return TASK_RESULT_FINISH;
            }else{
                errorMsg = runResult.getMessage();
                return  TASK_RESULT_ERROR;
            }
        }

        /**
         * Runs on the main thread, so the callbacks can dismiss dialogs and answer the bridge
         * directly.
         */
        @Override
        protected void onPostExecute(Integer result) {
            if(result== TASK_RESULT_FINISH) {
                mFragmentCallback.onTaskFinish();
            }else if(result== TASK_RESULT_ERROR){
                mFragmentCallback.onTaskError(errorMsg);
            }
        }
    }

    /**
     * Reports the outcome of TimeConsumingAsyncTask; the print starters implement it to dismiss
     * the dialog and answer mCallback.
     */
    interface FragmentCallback {
        void onTaskFinish();
        void onTaskError(String errorMsg);
    }

    /**
     * Inner, not static, so every handler can reach the activity's fields and methods. The
     * constructor registers every bridge handler by name; a handler gets the page's data and a
     * callback for answering.
     */
    private class MyWebViewClient extends WVJBWebViewClient {
    
        MyWebViewClient(XWalkView webView) {
            // Default handler for messages sent without a handler name; it always answers with a
            // fixed text.
            super(webView, new WVJBHandler() {
                @Override
                public void request(Object data, WVJBResponseCallback callback) {
                    callback.callback("Response for message from ObjC!");
                }
            });

            // Concatenating with the empty string shows "null" for null data; no response is sent.
            registerHandler("showToast", new WVJBHandler() {
                @Override
                public void request(Object data, final WVJBResponseCallback callback) {
                    Toast.makeText(getContext(), "" + data, Toast.LENGTH_SHORT).show();
                    
                }
            });
            // Parses data with fastjson into a SheetDto and answers with the signature string from
            // SheetUtils.
            registerHandler("md5SignSheet", new WVJBHandler() {
                @Override
                public void request(Object data, final WVJBResponseCallback callback) throws JSONException {
                    SheetDto sheetDto = JSON.parseObject(data.toString(), SheetDto.class);
                    String md5 = SheetUtils.signSheetDto(sheetDto);
                    callback.callback(md5);
                }
            });
            // These two handlers accept the call and send no response.
            registerHandler("scanAddEvent", new WVJBHandler() {
                @Override
                public void request(Object data, final WVJBResponseCallback callback) throws JSONException {
    
                }
            });
            registerHandler("signEvent", new WVJBHandler() {
                @Override
                public void request(Object data, final WVJBResponseCallback callback) throws JSONException {

                }
            });
            // All three fields are read with getString, which throws JSONException if any is
            // missing, so the user id is stored only when companyNo, userId and orgId are all
            // present.
            registerHandler("subscribe", new WVJBHandler() {
                @Override
                public void request(Object data, final WVJBResponseCallback callback) throws JSONException {
                    JSONObject params = (JSONObject) data;
                    String companyNo = params.getString("companyNo");
                    String userId = params.getString("userId");
                    String orgId = params.getString("orgId");
                    app.setCurrentUserId(userId);
                }
            });
            registerHandler("unsubscribe", new WVJBHandler() {
                @Override
                public void request(Object data, final WVJBResponseCallback callback) throws JSONException {
                    String text = (String) data;
                    
                }
            });
            // Answers with the Base64 encoding of the data's string form, using the platform
            // default charset (UTF-8 on Android). Example: "hi" becomes "aGk=".
            registerHandler("dataCompress", new WVJBHandler() {
                @Override
                public void request(Object data, final WVJBResponseCallback callback) throws JSONException {
                    String base64Str = Base64.encode(data.toString().getBytes()
                    );
                    callback.callback(base64Str);
                }
            });
            // ACTION_CALL dials at once instead of opening the dialer, so it needs the CALL_PHONE
            // permission; without it the platform throws SecurityException.
            registerHandler("call", new WVJBHandler() {
                @Override
                public void request(Object data, final WVJBResponseCallback callback) throws JSONException {
                    String phone = data.toString();
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                    getContext().startActivity(intent);
                }
            });


            // Range print. start, end and goodsAmount arrive as strings and are parsed, so
            // non-numeric text throws NumberFormatException. The template is Base64-decoded.
            // method defaults to 1 when absent or null.
            registerHandler("print", new WVJBHandler() {
                @Override
                public void request(Object data, final WVJBResponseCallback callback) throws JSONException {
                    JSONObject params = (JSONObject) data;
                    // Stored before any branch; the print task later answers through it with "" on
                    // success or "print-error" on failure.
                    mCallback = callback;
                    int start = Integer.parseInt(params.getString("start"));
                    int end = Integer.parseInt(params.getString("end"));
                    int goodsAmount = Integer.parseInt(params.getString("goodsAmount"));
                    String BDAddress = params.getString("address");
                    String type = params.getString("type");
                    String template = new String(Base64.decode(params.getString(
                                                                   "template")));
                    int method = 1;
                    if(!params.isNull("method")){
                        method = Integer.valueOf(params.getString(
                            "method"));
                    }
                    // An inverted range only shows a warning and the callback is never answered.
                    // Example: start 5, end 3 warns; start 3, end 3 prints one page.
                    if (end < start) {
                        makeWarningText("结束位置不能少于开始位置");
                    } else {
                        // Method 1 prints at once because the task opens the printer itself. Other
                        // methods need a connected chat service first.
                        if(method == 1){
                            methodThatStartsTheAsyncTask(BDAddress, type, start, end, goodsAmount, template, method);
                        }else {
                            // When the connection has to be made first, this print is not saved
                            // for replay, unlike printList, so the page must call print again
                            // after connecting.
                            if (!isBluetoothPrintAvailable()) {
                                getDefaultDialog("正在连接蓝牙...").show();
                                connectAddress(BDAddress);
                            } else {
                                methodThatStartsTheAsyncTask(BDAddress, type, start, end, goodsAmount, template, method);
                            }
                        }
                       

                    }
                }
            });
            // Connects only when the print service is not already connected. The callback is
            // stored but not answered here.
            registerHandler("connectBluetooth", new WVJBHandler() {
                @Override
                public void request(Object data, final WVJBResponseCallback callback) throws JSONException {
                    String BDAddress = (String) data;
                    mCallback = callback;
                    if (!isBluetoothPrintAvailable()) {
                        getDefaultDialog("正在连接蓝牙...").show();
                        connectAddress(BDAddress);
                    }

                }
            });
            // Reuses the scale instance kept on the application, or creates one and stores it
            // there so stopBluetoothWeight can find it.
            registerHandler("connectBluetoothWeight", new WVJBHandler() {
                @Override
                public void request(Object data, final WVJBResponseCallback callback) throws JSONException {
                    if(isBluetoothWeightAvailable()){
                        String BDAddress = (String) data;
                        BluetoothWeight bluetoothWeight = ApplicationExt.getInstance().getBluetoothWeight();
                        if(bluetoothWeight != null){
                            bluetoothWeight.connect(BDAddress);
                        }else {
                            BluetoothWeight bluetoothWeight1= new BluetoothWeight();
                            ApplicationExt.getInstance().setBluetoothWeight(bluetoothWeight1);
                            bluetoothWeight1.connect(BDAddress);
                        }
                    }else{
                        Toast.makeText(getContext(), "蓝牙功能尚未打开，请打开蓝牙！", Toast.LENGTH_LONG).show();

                    }


                }
            });
            // Stops the print chat service and clears it, so the next connectAddress builds a new
            // one. It always answers with a disconnect text, even when no service existed.
            registerHandler("stopBluetooth", new WVJBHandler() {
                @Override
                public void request(Object data, final WVJBResponseCallback callback) throws JSONException {
                    BluetoothChatService bluetoothChatService = ApplicationExt.getInstance().getMBlueChatService();
                    if (bluetoothChatService != null) {
                        bluetoothChatService.stop();
                        ApplicationExt.getInstance().setMBlueChatService(null);
                    }
                    callback.callback("断开连接成功");
                }
            });
            // Acts only while the adapter is enabled; the scale object is stopped and removed from
            // the application.
            registerHandler("stopBluetoothWeight", new WVJBHandler() {
                @Override
                public void request(Object data, final WVJBResponseCallback callback) throws JSONException {
                    if(isBluetoothWeightAvailable()){
                        BluetoothWeight bluetoothWeight = ApplicationExt.getInstance().getBluetoothWeight();
                        if (bluetoothWeight != null) {
                            bluetoothWeight.stop();
                            ApplicationExt.getInstance().setBluetoothWeight(null);
                        }
                       
                    }
                  
                }
            });
            // The data is the scanner's address; only a paired device with that exact address can
            // connect.
            registerHandler("connectScanBluetooth", new WVJBHandler() {
                @Override
                public void request(Object data, final WVJBResponseCallback callback) throws JSONException {
    
                    String BDAddress = (String) data;
                    connectScan(BDAddress);
                }
            });
            // Disconnects the Bluetooth scanner helper and always shows a toast.
            registerHandler("stopScanBluetooth", new WVJBHandler() {
                @Override
                public void request(Object data, final WVJBResponseCallback callback) throws JSONException {
                    disConnectScan();
                }
            });
            // List print. method defaults to 2 here, not 1 as in print.
            registerHandler("printList", new WVJBHandler() {
                @Override
                public void request(Object data, final WVJBResponseCallback callback) throws JSONException {

                    JSONObject params = (JSONObject) data;
                    // Without a method field this goes down the connect-first path unless the
                    // service is already connected.
                    int method = 2;
                    if(!params.isNull("method")){
                        method = Integer.valueOf(params.getString(
                            "method"));
                    }
                    mCallback = callback;
                    String BDAddress = params.getString("address");
                    String type = params.getString("type");
                    JSONArray list = params.getJSONArray("list");
                    if(method == 1){
                        methodThatStartsTheAsyncTask(BDAddress, type,method,list);
                    }else {
                        if (!isBluetoothPrintAvailable()) {
                            getDefaultDialog("正在连接蓝牙...").show();
                            connectAddress(BDAddress);
                            // Saved after the connection starts; mHandler's device-name message
                            // calls reprintList, which prints these parameters once.
                            lastPrintData = params;
                        } else {
                            methodThatStartsTheAsyncTask(BDAddress, type,method,list);
                        }
                    }

                }
            });
            // Restarts the application through UtilsLibrary.
            registerHandler("restart", new WVJBHandler() {
                @Override
                public void request(Object data, final WVJBResponseCallback callback) throws JSONException {
                    UtilsLibrary.restart(getContext().getApplicationContext());
                }
            });
            // The update dialog is built only on the first call, from that call's data; later
            // calls show the same dialog with the original data.
            registerHandler("download", new WVJBHandler() {
                @Override
                public void request(Object data, final WVJBResponseCallback callback) throws JSONException {
                    try {
                        Log.e("H5Download", data.toString());
                        if (updateDialog == null) {
                            updateDialog = new ComfirmUpdateDialog(H5Activity.this,(JSONObject) data);
                        }
                    
                        if (!updateDialog.isShowing()) {
                            updateDialog.show();
                        }
                    } catch (Exception e) {
                        Log.e("下载失败", e.toString());
                    }
                }
            });
            registerHandler("ZYDownloadFile", new WVJBHandler() {
                @Override
                public void request(Object data, final WVJBResponseCallback callback) throws JSONException {
                    JSONObject params = (JSONObject) data;
                    String url = params.getString("url");
                    String fileName = params.getString("fileName");
                    // Default kept when lastIndexOf finds no dot.
                    String shortName = "*/*";
                    int dotIndex = fileName.lastIndexOf(".");
                    if (dotIndex >= 0) {
                        shortName = "zyky"+fileName.substring(dotIndex,fileName.length()).toLowerCase();
                    }
                    Intent intent = new Intent(H5Activity.this, TbsReaderActivity.class);
                    intent.putExtra("URL", url);
                    intent.putExtra("fileName", shortName);
                    startActivity(intent);
                }
            });
            // Navigates to a "lon,lat" string with the app the page chose.
            registerHandler("ZYDaoHang", new WVJBHandler() {
                @Override
                public void request(Object data, final WVJBResponseCallback callback) throws JSONException {
                    JSONObject params = (JSONObject) data;
                    String location = params.getString("location");
                    String address = params.getString("address");
                    String type = params.getString("type");
                    // Longitude comes first in the string. Example: "116.40,39.90" gives lon
                    // 116.40 and lat 39.90.
                    String[] arr = location.split(",");
                    double lon = Double.valueOf(arr[0]);
                    double lat = Double.valueOf(arr[1]);

                    // Only "baidu" converts the coordinates with gaoDeToBaidu first; any other
                    // type opens the other map with the coordinates unchanged.
                    if(type.equals("baidu")){
                        double[] bd_lon_lat = gaoDeToBaidu(lon, lat);
                        openBaiduMap(bd_lon_lat[0],bd_lon_lat[1],address);
                    }else{
                        openGaoDeMap(lon, lat,address);
                    }
                
                }
            });
            //微信分享
            registerHandler("ZYShare", new WVJBHandler() {
                @Override
                public void request(Object data, final WVJBResponseCallback callback) throws JSONException {
    
                    // Every field, miniType included, is read with getString, so a missing one
                    // throws before any share. type "1" shares a mini program, "2" a chat link,
                    // "3" a timeline link; other values do nothing.
                    JSONObject params = (JSONObject) data;
                    String title = params.getString("title");
                    String content = params.getString("content");
                    String url = params.getString("url");
                    String type = params.getString("type");
                    String imgUrl = params.getString("imgUrl");
                    String miniType = params.getString("miniType");
                    // 小程序
                    if(type.equals("1")){
                        WXMiniShare(title,content,url,imgUrl,miniType);
                    }
                    // 好友
                    else if(type.equals("2")){
                        WXH5Share(title,content,url,imgUrl);
                    }
    
                    // 朋友圈
                    else if(type.equals("3")){
                     
                        WXFShare(title,content,url,imgUrl);
                     
                    }
    
                }
            });
            // Answers "", "baidu", "gaode" or "baidu&&gaode", depending on which of the two map
            // packages are installed.
            registerHandler("getMapList", new WVJBHandler() {
                @Override
                public void request(Object data, final WVJBResponseCallback callback) throws JSONException {
                    mCallback = callback;
                    String info = "";
                    if(isInstallPackage("com.baidu.BaiduMap")){
                        info = "baidu";
                    }
                    // The second check builds on the first result, so having both apps gives the
                    // combined string.
                    if(isInstallPackage("com.autonavi.minimap")){
                        if(info.length() > 0){
                            info = "baidu&&gaode";
                        }else {
                            info = "gaode";
                        }
                    }
                    mCallback.callback(info);
                }
            });

            // Opens the given URL in a new H5Activity on top of this one.
            registerHandler("changePage", new WVJBHandler() {
                @Override
                public void request(Object data, final WVJBResponseCallback callback) throws JSONException {
                    String url = (String) data;
                    Intent intent = new Intent(getContext(), H5Activity.class);
                    intent.putExtra("url", url);
                    // Unregistered first so JMessage events go only to the new instance; this
                    // instance registers again in onStart when it comes back.
                    JMessageClient.unRegisterEventReceiver(H5Activity.this);
                    startActivity(intent);
                }
            });
            // Finishes this page. On the message page, when it is the only activity on the
            // AppManager stack, the start activity is opened first so the app still has a screen.
            registerHandler("back", new WVJBHandler() {
                @Override
                public void request(Object data, final WVJBResponseCallback callback) throws JSONException {
                    // 消息页是唯一页面时先打开启动页
                    if(getUrl().contains("message.html") && AppManager.getActivityStack().size() ==1 ){
                        Intent intent = new Intent(getContext(), StartActivity.class);
                        startActivity(intent);
                    }
                    finish();
                }
            });
            // Exits the app through AppManager.
            registerHandler("quit", new WVJBHandler() {
                @Override
                public void request(Object data, final WVJBResponseCallback callback) throws JSONException {
                    AppManager.getAppManager().AppExit(getContext());
                }
            });

            // String.valueOf makes null data show as "null".
            registerHandler("showLoading", new WVJBHandler() {
                @Override
                public void request(Object data, final WVJBResponseCallback callback) throws JSONException {
                    getDefaultDialog(String.valueOf(data)).show();
                }
            });
            // Calling getDefaultDialog with no arguments first resets the message to the default
            // text, then the dialog is dismissed.
            registerHandler("hideLoading", new WVJBHandler() {
                @Override
                public void request(Object data, final WVJBResponseCallback callback) throws JSONException {
                    getDefaultDialog().dismiss();
                }
            });
            // Gives sound and vibration feedback for a result code. Success only plays a sound;
            // each error code vibrates, plays its own sound and shows an error toast. Unknown
            // codes do nothing.
            registerHandler("mediaVibrate", new WVJBHandler() {
                @Override
                public void request(Object data, final WVJBResponseCallback callback) throws JSONException {
                    JSONObject params = (JSONObject) data;
                    int code = params.getInt("code");
                    String message = params.getString("message");
                    Activity ac = H5Activity.this;
                    // makeErrorText vibrates again for 500 ms, so error codes vibrate twice.
                    if (code == Constant.SUCCESS_OK) {
                        AudioUtil.playReadSound(ac);
                    }else if (code == Constant.ERROR_REPEAT) {
                        VibratorUtil.Vibrate(ac);
                        AudioUtil.playOperateRepeat(ac);
                        makeErrorText(code, message);
                    } else if (code == Constant.ERROR_FAILURE) {
                        VibratorUtil.Vibrate(ac);
                        AudioUtil.playOperateFailure(ac);
                        makeErrorText(code, message);
                    }else if (code == Constant.ERROR_NOT_READ) {
                        VibratorUtil.Vibrate(ac);
                        AudioUtil.playScanError(ac);
                        makeErrorText(code, message);
                    }else if (code == Constant.ERROR_LOST) {
                        VibratorUtil.Vibrate(ac);
                        AudioUtil.playLostError(ac);
                        makeErrorText(code, message);
                    }
                }
            });
            // Opens the system Bluetooth settings; when the user returns, onActivityResult answers
            // the stored callback with the paired device list.
            registerHandler("bluetoothSetting", new WVJBHandler() {
                @Override
                public void request(Object data, final WVJBResponseCallback callback) throws JSONException {
                    mCallback = callback;
                    Intent intent = new Intent("android.settings.BLUETOOTH_SETTINGS");

                    startActivityForResult(intent, BLUETOOTH);
                }
            });
            // Starts a new location request. The result arrives later as a "hadLocationMes" event,
            // not through the callback.
            registerHandler("getMyLocation", new WVJBHandler() {
                @Override
                public void request(Object data, final WVJBResponseCallback callback) throws JSONException {
                    getLocation();
                }
            });
            // Answers with the cached "lat$&lon$&address$&id" string from the last fix, or ""
            // before the first one.
            registerHandler("getMyLocationInfo", new WVJBHandler() {
                @Override
                public void request(Object data, final WVJBResponseCallback callback) throws JSONException {
                    mCallback = callback;
                    mCallback.callback(locationInfo);
                }
            });
            // Answers with the getBlueDeviceState object.
            registerHandler("getBluetoothState", new WVJBHandler() {
                @Override
                public void request(Object data, final WVJBResponseCallback callback) throws JSONException {
                    mCallback = callback;
                    mCallback.callback(getBlueDeviceState());
                }
            });
            // Tries to turn Bluetooth on when it is off, then answers with the paired list at
            // once.
            registerHandler("getBluetoothInfo", new WVJBHandler() {
                @Override
                public void request(Object data, final WVJBResponseCallback callback) throws JSONException {
                    mCallback = callback;
                    BluetoothAdapter mBtAdapter = BluetoothAdapter.getDefaultAdapter();
                    if (mBtAdapter == null) {
                        // Device does not support Bluetooth
                        Toast.makeText(getContext(),
                                "本机没有找到蓝牙硬件或驱动", Toast.LENGTH_LONG).show();
                        callback.callback("");
                        return;
                    } else {
                        // enable() only starts switching the adapter on; getBondedDevices gives an
                        // empty set until the adapter is on, so the first answer can be [].
                        if (!mBtAdapter.isEnabled()) {
                            mBtAdapter.enable();
                        }
                    }
                    mCallback.callback(getBlueDeviceList());
                }
            });
            // Opens the camera-or-gallery dialog; the photo string comes back later through
            // onActivityResult.
            registerHandler("takePhoto", new WVJBHandler() {
                @Override
                public void request(Object data, final WVJBResponseCallback callback) throws JSONException {
                    showChoosePicDialog(data, callback);
                }
            });
            // Answers with the stored "scanStatus" string from the "lock" preferences, or "" when
            // it was never set.
            registerHandler("getScanStatus", new WVJBHandler() {
                @Override
                public void request(Object data, final WVJBResponseCallback callback) throws JSONException {
                    SharedPreferences settings = getSharedPreferences("lock", Context.MODE_PRIVATE);
                    String value = settings.getString("scanStatus", "");
                    mCallback = callback;
                    mCallback.callback(value);
                }
            });
            // Clears any stored QR result before opening the scanner, so a later ZYLastQR call
            // cannot return a stale code. The data string goes to ScanActivity as its title.
            registerHandler("scanQr", new WVJBHandler() {
                @Override
                public void request(Object data, final WVJBResponseCallback callback) throws JSONException {
                    SharedPreferences settings = getSharedPreferences("lock", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("ZYLastQR", "");
                    editor.commit();
                    Intent intent = new Intent(getContext(), ScanActivity.class);
                    intent.putExtra("qrtitle", data.toString());
                    startActivity(intent);
                }
            });

            // Read-and-clear: each stored QR result is returned once, and later calls get "" until
            // a new one is stored.
            registerHandler("ZYLastQR", new WVJBHandler() {
                @Override
                public void request(Object data, final WVJBResponseCallback callback) throws JSONException {
                    SharedPreferences settings = getSharedPreferences("lock", Context.MODE_PRIVATE);
                    String value = settings.getString("ZYLastQR", "");
                    // The callback is answered before the value is cleared.
                    callback.callback(value);
                    SharedPreferences spTemp = getSharedPreferences("lock", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = spTemp.edit();
                    editor.putString("ZYLastQR", "");
                    editor.commit();
                }
            });
            
            // Passes the data object to the application's upload method.
            registerHandler("pickUpUpload", new WVJBHandler() {
                @Override
                public void request(Object data, final WVJBResponseCallback callback) throws JSONException {
                    app.upload((JSONObject)data);
                }
            });
            // Computes the same type string the network events carry, but on demand, from the
            // current active network.
            registerHandler("getConnectionInfo", new WVJBHandler() {
                @Override
                public void request(Object data, final WVJBResponseCallback callback) throws JSONException {
                    mCallback = callback;
                    NetworkInfo info = sockMan.getActiveNetworkInfo();
                    String connectionType = "";
                    try {
                        connectionType = getConnectionInfo(info).get("type").toString();
                    } catch (JSONException e) {
                        Log.d(LOG_TAG, e.getLocalizedMessage());
                    }
                    mCallback.callback(connectionType);
                }
            });
            // Opens the system share chooser with the data as plain text.
            registerHandler("share", new WVJBHandler() {
                @Override
                public void request(Object data, final WVJBResponseCallback callback) throws JSONException {
                    String message = data.toString();
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_SUBJECT, "我要分享");
                    intent.putExtra(Intent.EXTRA_TEXT, message);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(Intent.createChooser(intent, "我要分享"));
                }
            });
            // Opens an SMS composer with the number and text already filled in; the user still has
            // to send it.
            registerHandler("sendSMS", new WVJBHandler() {
                @Override
                public void request(Object data, final WVJBResponseCallback callback) throws JSONException {
                    JSONObject params = (JSONObject) data;
                    String message = params.getString("message");
                    String phone = params.getString("phone");
                    
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone));
                    intent.putExtra("sms_body", message);
                    startActivity(intent);
                }
            });
            // ajax sends no response, gps answers "", and searchPoi answers an empty JSON array.
            registerHandler("ajax", new WVJBHandler() {
                @Override
                public void request(Object data, final WVJBResponseCallback callback) throws JSONException {
                }
            });
            registerHandler("gps", new WVJBHandler() {
                @Override
                public void request(Object data, final WVJBResponseCallback callback) throws JSONException {
                    callback.callback("");

                }
            });
            registerHandler("searchPoi", new WVJBHandler() {
                @Override
                public void request(Object data, final WVJBResponseCallback callback) throws JSONException {

                    callback.callback("[]");
                }
            });
            // type 3 reports an event with the data string as bytes, type 2 ends a page; any other
            // type is ignored.
            registerHandler("statisticsEvent", new WVJBHandler() {
                @Override
                public void request(Object data, final WVJBResponseCallback callback) throws JSONException {
                    if (data != null) {
                        JSONObject params = (JSONObject) data;
                        int type = params.getInt("type");
                        int eid = params.getInt("eid");
                        if (3 == type) {
                            String extraData = params.getString("data") ;
                            StatisticManager.getInstance().onEvent(eid, extraData != null ? extraData.getBytes() : null);
                        } else if (2 == type) {
                            StatisticManager.getInstance().onPageEndEvent(eid);
                        }
                    }
                }
            });

            // Stores the credentials in the "lock" preferences. An empty username logs out of
            // JMessage; otherwise a login is started, and response code 0 sets the login status to
            // "yes".
            registerHandler("setUserInfo",new WVJBHandler() {
                @Override
                public void request(Object data, final WVJBResponseCallback callback) throws JSONException {
                    if (data != null ) {
                        JSONObject params = (JSONObject) data;
                        String username =  params.getString("username");
                        String password = params.getString("password");
                        SharedPreferences settings = getSharedPreferences("lock", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putString("zyusername", username);
                        editor.putString("zypassword", password);
                        editor.commit();
                        // This handler does not reset the status to "no" before logging in, unlike
                        // loginJM.
                        if(username.length() < 1){
                            JMessageClient.logout();
                        }else{
                            JMessageClient.login(username, password, new BasicCallback() {
                                @Override
                                public void gotResult(int responseCode, String responseMsg) {
                                    if (responseCode == 0) {
                                        saveZYJMLoginStatus("yes");
                                    }
                                }
                            });
                        }
                    }



                }
            });
            // Starts an Alipay payment with the orderInfo string; success comes back as an
            // "alipaySuccess" event.
            registerHandler("ZYALPay",new WVJBHandler() {
                @Override
                public void request(Object data, final WVJBResponseCallback callback) throws JSONException {
                    JSONObject params = (JSONObject) data;
                    String info = params.getString("orderInfo");
                    alipay(info);
                }
            });
            // Parses with fastjson because wxPay expects fastjson's JSONObject.
            registerHandler("ZYWXPay",new WVJBHandler() {
                @Override
                public void request(Object data, final WVJBResponseCallback callback) throws JSONException {
                    com.alibaba.fastjson.JSONObject params = com.alibaba.fastjson.JSONObject.parseObject(data.toString());
                    // The check scans the installed packages; without WeChat only a toast is
                    // shown.
                    if(isWeixinAvailable(getContext())){
                        wxPay(params);
                    }else{
                        Toast.makeText(getContext(), "可能微信未安装或应用权限配置异常", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            
            
            // Marks the status "no" before the login starts, so a failed login leaves it "no";
            // only response code 0 sets "yes".
            registerHandler("loginJM",new WVJBHandler() {
                @Override
                public void request(Object data, final WVJBResponseCallback callback) throws JSONException {
                    saveZYJMLoginStatus("no");
                    JSONObject params = (JSONObject) data;
                    String name = params.getString("name");
                    String pwd = params.getString("pwd");
                    JMessageClient.login(name, pwd, new BasicCallback() {
                        @Override
                        public void gotResult(int responseCode, String responseMsg) {
                            if (responseCode == 0) {
                                saveZYJMLoginStatus("yes");
                            }
                        }
                    });
                }
            });

            // Reads the name field and does nothing else.
            registerHandler("JMChat",new WVJBHandler() {
                @Override
                public void request(Object data, final WVJBResponseCallback callback) throws JSONException {
                    JSONObject params = (JSONObject) data;
                    String name = params.getString("name");
                }
            });

//            获取群组成员
            registerHandler("getGroupNumber",new WVJBHandler() {
                @Override
                public void request(Object data, final WVJBResponseCallback callback) throws JSONException {
                    // Works only when the stored login status is "yes". The member list goes back
                    // as a "reqGroupNumber" event, not through the callback.
                    if(getZYJMLoginStatus().equals("yes")){
                        JSONObject params = (JSONObject) data;
                        String groupId = params.getString("groupId");

                        // A group id that is not numeric throws NumberFormatException here.
                        JMessageClient.getGroupMembers(Long.parseLong(groupId), new GetGroupMembersCallback() {
                            @Override
                            public void gotResult(int responseCode, String responseMsg, List<UserInfo> list) {
                                String info = "";
                                // Joins the members as user#$#nick, with "&*&" between members and
                                // none after the last. Example: users "pre_01" (nick A) and
                                // "pre_02" (nick B) give "01#$#A&*&02#$#B".
                                for(int j = 0; j<list.size(); j++){
                                    UserInfo dict = list.get(j);
                                    // substring(4) drops the first four characters of each
                                    // username, so a name shorter than four throws.
                                    String userName = dict.getUserName().substring(4);
                                     String nickName = dict.getNickname();
                                    if (j == list.size()-1) {
                                        info += userName + "#$#" + nickName;
                                    }else {
                                        info += userName + "#$#" +nickName + "&*&";
                                    }
                                }
                                XWalkView currentWeb = ApplicationExt.getInstance().getCurrentWeb();
                                if(currentWeb != null) {
                                    currentWeb.evaluateJavascript("document.dispatchEvent(new CustomEvent(\"reqGroupNumber\", {'detail': {\n" +
                                        "info:" + JSONObject.quote(info) + "\n" +
                                        "}}));", null);
                                }
                            }
                        });


                    }
                }
            });

            // A group conversation takes its numeric id from the "name" field; a single
            // conversation uses name as the username.
            registerHandler("enterJMChat",new WVJBHandler() {
                @Override
                public void request(Object data, final WVJBResponseCallback callback) throws JSONException {
                    if(getZYJMLoginStatus().equals("yes")){
                        JSONObject params = (JSONObject) data;
                        if(params.getString("type").equals("group")){
                            String groupId = params.getString("name");
                            JMessageClient.enterGroupConversation(Long.parseLong(groupId));
                        }else{
                            String name = params.getString("name");
                            JMessageClient.enterSingleConversation(name);
                        }
                    }
                }
            });

            
            // 向群组发送自定义消息和文本消息
            registerHandler("JMChatGroup",new WVJBHandler() {
                @Override
                public void request(Object data, final WVJBResponseCallback callback) throws JSONException {
                    // Sends two messages: a custom message with content, type and fromDevice, then
                    // a text copy for ordinary clients. onEventMainThread reacts only to the
                    // custom one.
                    if(getZYJMLoginStatus().equals("yes")){
                        JSONObject params = (JSONObject) data;
                        String type = params.getString("type");
                        String groupId = params.getString("groupId");
                        String textInfo = params.getString("content");
                        Map<String, String> dict = new HashMap<>();
                        dict.put("content",textInfo);
                        dict.put("type", type);
                        dict.put("fromDevice", "phone");
                        // Custom message fields are read back in onEventMainThread from
                        // allStringValues.
                        cn.jpush.im.android.api.model.Message message = JMessageClient.createGroupCustomMessage(Long.parseLong(groupId), dict);
                        JMessageClient.sendMessage(message);
                        cn.jpush.im.android.api.model.Message message2 = null;
                        // For images the text copy carries a fixed placeholder instead of the
                        // content.
                        if (type.equals("img")) {
                            textInfo = "[图片]";
                        }
                        message2 = JMessageClient.createGroupTextMessage(Long.parseLong(groupId), textInfo);
                        JMessageClient.sendMessage(message2);
                    }
                }
            });

            // Answers with the total unread count. A negative count while logged in is taken as a
            // lost session: the status becomes "no". The launcher badge is set only when logged in
            // and the count is zero or more.
            registerHandler("JMGetUnreadNumber",new WVJBHandler() {
                @Override
                public void request(Object data, final WVJBResponseCallback callback) throws JSONException {

                    String value = getZYJMLoginStatus();
                    int count = JMessageClient.getAllUnReadMsgCount();
                    if(!value.equals("yes")){
                        callback.callback(count);
                    }else{
                        if(count < 0){
                            saveZYJMLoginStatus("no");
                            callback.callback(count);
                        }else{
                            ShortcutBadger.applyCount(getContext() , count);
                            callback.callback(count);
                        }
                    }

                }
            });


            // Answers "" when not logged in or when the unread count is negative; otherwise it
            // updates the badge and answers with getUnreadList.
            registerHandler("JMGetAllMsg",new WVJBHandler() {
                @Override
                public void request(Object data, final WVJBResponseCallback callback) throws JSONException {
                    if(!getZYJMLoginStatus().equals("yes")){
                        callback.callback("");
                    }else{
                        int count = JMessageClient.getAllUnReadMsgCount();
                        if(count < 0){
                            saveZYJMLoginStatus("no");
                            callback.callback("");
                        }else{
                            ShortcutBadger.applyCount(getContext() , count);
                            callback.callback(getUnreadList());
                        }
                        
                    }
                }
            });

            // Always removes the badge, but resets the conversation unread counts only when logged
            // in.
            registerHandler("JMReadAllMes",new WVJBHandler() {
                @Override
                public void request(Object data, final WVJBResponseCallback callback) throws JSONException {
                    ShortcutBadger.removeCount(getContext());
                    if(getZYJMLoginStatus().equals("yes")){
                        List<Conversation> conversationListDatas = JMessageClient.getConversationList();
                        for(int i = 0;i <conversationListDatas.size();i++){
                            Conversation cs = conversationListDatas.get(i);
                            cs.resetUnreadCount();
                        }
                    }
                }
            });

            //发送聊天消息
            registerHandler("sendJMMes",new WVJBHandler() {
                @Override
                public void request(Object data, final WVJBResponseCallback callback) throws JSONException {
                    // Sends a text message: to a numeric groupId for "group", otherwise to the
                    // username in "name". Nothing happens unless logged in.
                    if(getZYJMLoginStatus().equals("yes")){
                        JSONObject params = (JSONObject) data;
                        String name = params.getString("name");
                        String textInfo = params.getString("info");
                        cn.jpush.im.android.api.model.Message message;
                        if(params.getString("type").equals("group")){
                            String groupId = params.getString("groupId");
                            message = JMessageClient.createGroupTextMessage(Long.parseLong(groupId), textInfo);
                        }else{
                            message = JMessageClient.createSingleTextMessage(name, textInfo);
                        }
                        JMessageClient.sendMessage(message);
                    }
                }
            });


        }


        /**
         * These overrides only call the base class and add no behavior.
         */
        @Override
        public void onLoadFinished(XWalkView view, String url) {
            super.onLoadFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(XWalkView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public XWalkWebResourceResponse shouldInterceptLoadRequest(XWalkView view, XWalkWebResourceRequest request) {
            return super.shouldInterceptLoadRequest(view, request);
        }
    
        /**
         * Builds the file in the picture folder as sheetNO_yyyyMMdd_HHmmss.jpg. The quoted
         * 'SHEET_NO' passes through the format unchanged and is then replaced; an empty sheet
         * number gives a name that starts with an underscore.
         */
        private File createPhotoFile(String sheetNO) {
            File baseFile = FileHelper.getPicBaseFile();
            Date date = new Date(System.currentTimeMillis());
            // 采用简单日期格式：年月日_时分秒
            SimpleDateFormat dateFormat = new SimpleDateFormat("'SHEET_NO'_yyyyMMdd_HHmmss");
            // replace works on the formatted text, so the sheet number can hold any characters
            // without breaking the date pattern.
            String fileName = dateFormat.format(date).replace("SHEET_NO", sheetNO) + ".jpg";
            return new File(baseFile, fileName);
        }

        /**
         * Dialog with cancel, camera and gallery buttons. Both photo buttons store the callback in
         * mCallback and set mCurrentPhotoFile, because onActivityResult needs both.
         */
        private void showChoosePicDialog(Object data, final WVJBResponseCallback callback) {
            View view = LayoutInflater.from(H5Activity.this).inflate(R.layout.dialog_item_choose_pic, null, false);
            final AlertDialog dialog = new AlertDialog.Builder(H5Activity.this).setView(view).create();
            // Cancel only closes the dialog; the page's callback is never answered.
            view.findViewById(R.id.cancle).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
            view.findViewById(R.id.takephoto).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Null data gives an empty sheet number.
                    String sheetNo = data == null ? "" : data.toString();
                    try {
                        mCurrentPhotoFile = createPhotoFile(sheetNo);
                        mCallback = callback;
                        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // resolveActivity checks that a camera app exists before the temp file is
                        // made; without one only a toast is shown.
                        if (cameraIntent.resolveActivity(getPackageManager()) != null) {
                            mTmpFile = OtherUtils.createFile(getApplicationContext());
                            // The camera writes into mTmpFile, and onActivityResult reads and then
                            // deletes it.
                            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mTmpFile));
                            H5Activity.this.startActivityForResult(cameraIntent, PICK_PHOTO);
                        } else {
                            Toast.makeText(getApplicationContext(), R.string.msg_no_camera, Toast.LENGTH_SHORT).show();
                        }
                    } catch (ActivityNotFoundException e) {
                        makeWarningText("拍照失败，请重新拍照!");
                    }
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
            // The gallery branch closes the dialog first, then starts the picker for SELECT_PIC.
            view.findViewById(R.id.choose_pic).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    mCallback = callback;
                    String sheetNo = data == null ? "" : data.toString();
                    // Set here too, because the gallery result also names its compressed file
                    // after it.
                    mCurrentPhotoFile = createPhotoFile(sheetNo);
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, SELECT_PIC);
                }
            });
            dialog.show();
        }

        /**
         * Each toast helper picks a different layout; makeText and makeWarningText pass the
         * success code.
         */
        void makeText(String text) {
            toastShow(R.layout.zyky_success_toast, Constant.SUCCESS_OK, text);
        }

        void makeWarningText(String text) {
            toastShow(R.layout.zyky_warning_toast, Constant.SUCCESS_OK, text);
        }
        /**
         * Vibrates for 500 ms before showing the failure layout.
         */
        void makeErrorText(int code, String text) {
            VibratorUtil.Vibrate(H5Activity.this, 500L);
            toastShow(R.layout.zyky_failure_toast, code, text);
        }

        /**
         * Inflates the layout and puts the text into its TextView; both branches of the code check
         * set the same text.
         */
        private void toastShow(int resource, int code, String text) {
            View toastRoot = getLayoutInflater().inflate(resource, null);
            Toast toast = new Toast(getContext());// 获取一个Toast对象
            toast.setView(toastRoot);// 为toast设置布局
            TextView tvInfo = toastRoot.findViewById(R.id.TextViewInfo);
            if (code == Constant.SUCCESS_OK) {
                tvInfo.setText(text);
            } else {
                tvInfo.setText(text);
            }
            toast.setDuration(Toast.LENGTH_SHORT);// 为toast设置显示的时长
            toast.show();// 让toast显示出来
        }

        /**
         * Shows the printing dialog, then starts the range task. Its result answers mCallback,
         * which the print handler stored first: "" on success, "print-error" on failure. The
         * task's error message is not passed on.
         */
        private void methodThatStartsTheAsyncTask(String BDAddress, String type, int startPage, int endPage, int goodsAmount, String template,int printType) {

            // 开始在异步任务中执行长时间任务
            getDefaultDialog("正在打印...").show();
            // The anonymous callback captures this client and, through it, the activity, so the
            // task must finish before mCallback changes if the answer is to reach the right
            // caller.
            TimeConsumingAsyncTask timeConsumingAsyncTask= new TimeConsumingAsyncTask(BDAddress,type,startPage,endPage,goodsAmount,template,printType, new FragmentCallback() {
                @Override
                public void onTaskFinish() {
                    getDefaultDialog().dismiss();
                    mCallback.callback("");
                }
                @Override
                public void onTaskError(String errorMsg) {
                    getDefaultDialog().dismiss();
                    mCallback.callback("print-error");
                }
            }
                                                                                    );
            timeConsumingAsyncTask.execute();
        }

        /**
         * List version of the starter above, with the same dialog and the same answers.
         */
        private  void methodThatStartsTheAsyncTask(String BDAddress, String type,int printType, JSONArray list) {
            // 开始在异步任务中执行长时间任务
            getDefaultDialog("正在打印...").show();
            TimeConsumingAsyncTask timeConsumingAsyncTask= new TimeConsumingAsyncTask(BDAddress,type,list,printType,new FragmentCallback() {
                @Override
                public void onTaskFinish() {
                    getDefaultDialog().dismiss();
                    mCallback.callback("");
                }
                @Override
                public void onTaskError(String errorMsg) {
                    getDefaultDialog().dismiss();
                    mCallback.callback("print-error");
                }
            }
                                                                                    );
            timeConsumingAsyncTask.execute();
        }

        /**
         * Receives status messages from BluetoothChatService, which gets this handler in
         * remoteBlueChatDevice. It is created on the main thread, so the toasts and dialogs here
         * run there.
         */
        @SuppressLint("HandlerLeak")
        final Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // what 1 reports a state change, what 4 the connected device name and what 5 a
                // message to show.
                switch (msg.what) {
                    // For states 0 and 1 it checks the adapter and asks the user to turn Bluetooth
                    // on if it is off; states 3 to 5 close the connecting dialog.
                    case 1: // 连接状态变化
                        switch (msg.arg1) {
                            case 0:
                            case 1:
                                // 当蓝牙没有打开之进行提示
                                BluetoothAdapter bluetoothAdapter = ApplicationExt.getInstance().getMBluetoothAdapter();
                                if (null == bluetoothAdapter) {
                                    makeWarningText("本机没有找到蓝牙硬件或驱动存在问题");
                                } else {
                                    if (!bluetoothAdapter.isEnabled()) {// 弹出对话框提示用户是后打开
                                        Intent turnOnBtIntent = new Intent(
                                                BluetoothAdapter.ACTION_REQUEST_ENABLE);
                                        startActivityForResult(turnOnBtIntent, BLUETOOTH);
                                    }
                                }
                                break;
                            // These states end the connecting phase, so the connecting dialog
                            // opened by the print handlers is closed.
                            case 3:
                            case 4:
                            case 5:
                                getDefaultDialog().dismiss();
                                break;
                            default:
                                break;
                        }
                        break;
                    // The device name comes from the message's data bundle under "device_name".
                    case 4: // 已连接设备名称
                        String connectedDeviceName = msg.getData().getString(
                                "device_name");
                        makeText("成功连接打印机"+connectedDeviceName);
                        // A print saved by printList while connecting is sent now.
                        if(lastPrintData != null){
                            reprintList();
                        }
                        break;
                    // The text to show comes from the bundle under "toast".
                    case 5: // 提示信息
                        makeWarningText(msg.getData().getString("toast"));
                        break;
                    default:
                        break;
                }
            }
        };

        /**
         * True only when an adapter exists and is enabled; the scale handlers check this.
         */
        private boolean isBluetoothWeightAvailable(){
            BluetoothAdapter blueadapter = BluetoothAdapter.getDefaultAdapter();
            if (blueadapter != null && blueadapter.isEnabled()) {
                return true;
            }
            return false;
        }
        /**
         * Connected only when a service exists and its state is not 0, 1 or 2. Example: state 3
         * gives true, state 2 gives false.
         */
        private boolean isBluetoothPrintAvailable() {
            BluetoothChatService mLabelChatService = ApplicationExt.getInstance()
                    .getMBlueChatService();
            if (mLabelChatService != null) {
                // 状态 0、1、2 表示尚未连接
                if (mLabelChatService.getState() != 0
                        && mLabelChatService.getState() != 1
                        && mLabelChatService.getState() != 2) {
                    return true;
                }
                return false;
            }
            return false;
        }

        /**
         * With no service, a new one is built and connects. State 0 only calls start() and makes
         * no connection to the address. States 1 and 2 are stopped, dropped and rebuilt for the
         * address. Any other state is left as it is.
         */
        private void connectAddress(String address) {
            BluetoothChatService bluetoothChatService = ApplicationExt
                    .getInstance().getMBlueChatService();

            if (null == bluetoothChatService) {
                remoteBlueChatDevice(address);
            } else {
                // Only start() runs here; connecting to this address waits for a later call.
                if (bluetoothChatService.getState() == 0) {
                    // 启动蓝牙聊天服务
                    bluetoothChatService.start();
                } else if (bluetoothChatService.getState() == 1
                        || bluetoothChatService.getState() == 2) {
                    // Clearing the service from the application makes remoteBlueChatDevice build a
                    // new one.
                    bluetoothChatService.stop();
                    ApplicationExt.getInstance().setMBlueChatService(null);
                    remoteBlueChatDevice(address);
                }
            }
        }

        /**
         * Gets or creates the application-wide chat service, linked to mHandler, then connects to
         * the device at the address.
         */
        private void remoteBlueChatDevice(String address) {
            BluetoothChatService bluetoothChatService = ApplicationExt
                    .getInstance().getMBlueChatService();
            // The service is stored on the application so other handlers and activities find the
            // same connection.
            if (null == bluetoothChatService) {
                bluetoothChatService = new BluetoothChatService(mHandler);
                ApplicationExt.getInstance().setMBlueChatService(bluetoothChatService);
            }
            try {
                BluetoothAdapter bluetoothAdapter = ApplicationExt
                        .getInstance().getMBluetoothAdapter();
                BluetoothDevice device = bluetoothAdapter
                        .getRemoteDevice(address);
                // The socket this returns is not kept; its IOException is caught below and shown
                // as a warning.
                device.createRfcommSocketToServiceRecord(BluetoothConst.MY_UUID);
                // The connection runs in the service; its progress comes back to mHandler as
                // messages.
                bluetoothChatService.connect(device);
            } catch (IOException e) {
                makeWarningText(e.getMessage());
            }

        }
        /**
         * Prints the saved printList parameters again, with the same defaults as the handler
         * (method 2).
         */
        void reprintList(){
            try {

                // Any exception, including missing fields, is caught silently; if it comes before
                // the field is cleared, the data stays for the next device-name message.
                JSONObject params = lastPrintData;
                int method = 2;
                if(!params.isNull("method")){
                    method = Integer.valueOf(params.getString(
                        "method"));
                }
                String BDAddress = params.getString("address");
                String type = params.getString("type");
                JSONArray list = params.getJSONArray("list");
                methodThatStartsTheAsyncTask(BDAddress, type,method,list);
                // Cleared only after the task starts, so each saved print runs once.
                lastPrintData = null;
            } catch (Exception e) {

            }
        }
    }


    // 定位，保存为全局变量，和h5互调
    public String locationInfo = "";

//声明AMapLocationClient类对象
    public AMapLocationClient mLocationClient = null;

    /**
     * Runs one location request. A previous client is destroyed first so only one is active. A fix
     * is stored in locationInfo and sent to the page; a failure shows a dialog that cannot be
     * cancelled. Both stop the client after the first callback.
     */
    void getLocation() {
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
        }
        //初始化定位
        mLocationClient = new AMapLocationClient(getApplicationContext());
        //声明定位回调监听器
        AMapLocationListener mLocationListener = new AMapLocationListener() {

            @Override
            public void onLocationChanged(AMapLocation amapLocation) {
                // A null location is ignored, and then the client keeps running.
                if (amapLocation != null) {
                    // Error code 0 means success; any other code takes the failure branch.
                    if (amapLocation.getErrorCode() == 0) {
                        //可在其中解析amapLocation获取相应内容。
                        String lat = Double.toString(amapLocation.getLatitude());
                        String lon = Double.toString(amapLocation.getLongitude());
                        String address = amapLocation.getAddress();
                        // getUUID never returns null, since it creates an id when none is stored;
                        // the null check only guards the concatenation.
                        String idStr = getUUID();
                        if(idStr == null){
                            idStr = "";
                        }
                        // Fields are joined with "$&": latitude, longitude, address, device id.
                        // Example: "39.9$&116.4$&<address>$&<id>".
                        locationInfo = lat+"$&"+lon+"$&"+address+"$&"+idStr;
                        // Stops updates after the first fix, so one getMyLocation call gives one
                        // event.
                        mLocationClient.stopLocation();
                        XWalkView currentWeb = ApplicationExt.getInstance().getCurrentWeb();
                        if(currentWeb != null) {
                            // JSONObject.quote makes the address a valid string literal for the
                            // script.
                            currentWeb.evaluateJavascript("document.dispatchEvent(new CustomEvent(\"hadLocationMes\", {'detail': {\n" +
                                "info:" + JSONObject.quote(locationInfo) + "\n" +
                                "}}));", null);
                        }
                    }else {
                        //定位失败:
                        //错误信息可用于排查错误原因。
                        Log.e("AmapError","location Error, ErrCode:"
                            + amapLocation.getErrorCode() + ", errInfo:"
                            + amapLocation.getErrorInfo());
                        // Stopped on error too, so a failing request does not keep calling back.
                        mLocationClient.stopLocation();
                        // The OK button only closes the dialog; setCancelable(false) blocks back
                        // and outside taps.
                        new AlertDialog.Builder(H5Activity.this).setTitle("获取定位失败").setMessage("请检查定位授权").setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).setCancelable(false).show();
                    }
                }
            }
        };

//设置定位回调监听
        mLocationClient.setLocationListener(mLocationListener);
        mLocationClient.startLocation();
        
    }
    
    /**
     * Cache for getUUID; filled from preferences on every call.
     */
    private String uuid;
    
    /**
     * Returns an install-wide random id. It is read from the "uuid" preferences and, when empty,
     * created with UUID.randomUUID and stored, so later calls return the same value.
     */
    public String getUUID() {
        SharedPreferences mShare = getSharedPreferences("uuid", MODE_PRIVATE);
        if (mShare != null) {
            uuid = mShare.getString("uuid", "");
        }
        // TextUtils.isEmpty covers both an unset value (the "" default) and null.
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            mShare.edit().putString("uuid", uuid).commit();
        }
        return uuid;
    }
    /**
     * Stores the JMessage login status in the "lock" preferences. Only "yes" counts as logged in;
     * "no" and the unset default "" both fail the checks in the handlers.
     */
    void saveZYJMLoginStatus(String status){

        SharedPreferences settings = getSharedPreferences("lock", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("ZYJMLogin", status);
        editor.commit();

    }
     /**
      * Returns "" when no status was ever stored.
      */
     String getZYJMLoginStatus(){
         SharedPreferences settings = getSharedPreferences("lock", Context.MODE_PRIVATE);
         return settings.getString("ZYJMLogin", "");

    }

    /**
     * Turns a notification click into a "&*&"-joined string and sends it to the page as a
     * "clickPush" event one second later. Group messages give "groupName&*&groupID"; other
     * messages give "title&*&content&*&link&*&phone&*&type".
     */
    public void onEvent(NotificationClickEvent event) {
         ConversationType type = event.getMessage().getTargetType();

         // Uses the enum's name() here, while onEventMainThread uses toString().
         if(type.name().equals("group")){
             // The target info is serialized with Gson and parsed again to read groupName and
             // groupID without depending on the model class.
             Object result = event.getMessage().getTargetInfo();
             Gson gson = new Gson();
             String targetJson = gson.toJson(result);
             JsonElement je = new JsonParser().parse(targetJson);
             String name = je.getAsJsonObject().get("groupName").getAsString();
             String groupID = je.getAsJsonObject().get("groupID").getAsString();
             pushGroupInfo = name + "&*&" + groupID;
    
         }else {
             // Serializes the message with fastjson to read content.stringExtras; content, title
             // and type are expected there.
             com.alibaba.fastjson.JSONObject obj = com.alibaba.fastjson.JSONObject.parseObject(JSON.toJSONString(event.getMessage()));
             com.alibaba.fastjson.JSONObject msgBody = obj.getJSONObject("content");
             com.alibaba.fastjson.JSONObject contentJs = msgBody.getJSONObject("stringExtras");
             String content = contentJs.getString("content");
             String title = contentJs.getString("title");
             String msType =  contentJs.getString("type");
             String link = "";
             String phone = "";
             // Only the reservation template has a nested link object with preSheetNo and
             // phoneNumber; the settlement template has a plain link string; other types keep link
             // and phone empty.
             if(msType.equals("YU_YUE_DAN_TEMPLATE")){
                 com.alibaba.fastjson.JSONObject linkJs = contentJs.getJSONObject("link");
                 link = linkJs.getString("preSheetNo");
                 phone =  linkJs.getString("phoneNumber");
             }
             if(msType.equals("SETTLEMENT_TEMPLATE")){
                 link = contentJs.getString("link");
             }
             // Empty parts stay in place, so the page can always split the string into five
             // fields.
             pushGroupInfo = title+"&*&" + content + "&*&"+ link + "&*&"+phone+"&*&"+msType;
         }
        // Waits one second on a background thread, then posts to handler, whose handleMessage runs
        // on the main thread where the web view can be used.
        new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Message msg = new Message();
                
                msg.arg1 = 1;
                // arg1 is set but handler does not read it; it sends whatever pushGroupInfo holds
                // at that moment.
                handler.sendMessage(msg);
            }
        }).start();
    }
    /**
     * Shared between onEvent and handler; if a second click happens within the delay, both posts
     * send the newer value.
     */
    private String pushGroupInfo;
    /**
     * Created with the activity on the main thread, so handleMessage runs there, as
     * evaluateJavascript needs.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        
            // Read when the message is handled, not when the click happened.
            String info = pushGroupInfo;
            XWalkView currentWeb = ApplicationExt.getInstance().getCurrentWeb();
            if(currentWeb != null) {
                currentWeb.evaluateJavascript("document.dispatchEvent(new CustomEvent(\"clickPush\", {'detail': {\n" +
                    "info:" + JSONObject.quote(info) + "\n" +
                    "}}));", null);
            }
        }
    };

    //离线消息，通知页面

    public void onEvent(OfflineMessageEvent event) {
        // Offline messages only trigger a fixed "hadNewMes" notice one second later; the message
        // contents are not sent.
        new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Message msg = new Message();
                msg.arg1 = 1;
                handlerMsgOff.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Sends a fixed info text, so the script embeds it between quotes without JSONObject.quote.
     */
    private Handler handlerMsgOff = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // The page gets this fixed text, not message data.
            String info = "离线消息";
            XWalkView currentWeb = ApplicationExt.getInstance().getCurrentWeb();
            if(currentWeb != null) {
                currentWeb.evaluateJavascript("document.dispatchEvent(new CustomEvent(\"hadNewMes\", {'detail': {\n" +
                    "info:\"" + info + "\"\n" +
                    "}}));", null);
            }
        }
    };
    /**
     * Sends new messages to the page. Group custom messages become "hadNewMes" events; other group
     * content types are ignored; messages that are not group messages are read as system templates
     * and become "hadNewSystem" events. Each event plays the message sound.
     */
    public void onEventMainThread(MessageEvent event) {
        cn.jpush.im.android.api.model.Message msg = event.getMessage();
        String type = msg.getTargetType().toString();
        // The target type is compared with its toString() text.
        if(type.equals("group")){
            String contentType = msg.getContentType().toString();
            // JMChatGroup sends a custom and a text message; only the custom one passes here, so
            // each group send makes one event.
            if(contentType.equals("custom")){
                // Custom fields are read from content.allStringValues, the keys JMChatGroup
                // writes: content, type, fromDevice.
                com.alibaba.fastjson.JSONObject obj = com.alibaba.fastjson.JSONObject.parseObject(JSON.toJSONString(msg));
                com.alibaba.fastjson.JSONObject msgBody = obj.getJSONObject("content");
                com.alibaba.fastjson.JSONObject contentJs = msgBody.getJSONObject("allStringValues");
                String content = contentJs.getString("content");
                String infoType =  contentJs.getString("type");
                String fromDevice =  contentJs.getString("fromDevice");
                String memberName =  msg.getFromName();
                String groupId = msg.getTargetID();
                // Joined with "&*&": "group", info type, content, sender name, group id, sending
                // device. Example: "group&*&text&*&hello&*&u1&*&42&*&phone".
                String info = type + "&*&" +infoType+"&*&"+ content+"&*&"+memberName + "&*&" +groupId+"&*&"+fromDevice;

                XWalkView currentWeb = ApplicationExt.getInstance().getCurrentWeb();
                if(currentWeb!=null){
                    currentWeb.evaluateJavascript(("document.dispatchEvent(new CustomEvent(\"hadNewMes\", {'detail': {\n" +
                        "info:" + JSONObject.quote(info) + "\n" +
                        "}}));"), null);
                }
                // Plays the sound after the event is sent, even when no web view is current.
                MediaPlayerUtil.playMsg(getContext());
            }

        }else{
            // Same stringExtras parsing as the notification click, so both give the same
            // five-field format.
            com.alibaba.fastjson.JSONObject obj = com.alibaba.fastjson.JSONObject.parseObject(JSON.toJSONString(msg));
            com.alibaba.fastjson.JSONObject msgBody = obj.getJSONObject("content");
            com.alibaba.fastjson.JSONObject contentJs = msgBody.getJSONObject("stringExtras");
            String content = contentJs.getString("content");
            String title = contentJs.getString("title");
            String msType =  contentJs.getString("type");
            String link = "";
            String phone = "";
            if(msType.equals("YU_YUE_DAN_TEMPLATE")){
                com.alibaba.fastjson.JSONObject linkJs = contentJs.getJSONObject("link");
                link = linkJs.getString("preSheetNo");
                phone =  linkJs.getString("phoneNumber");
            }
            if(msType.equals("SETTLEMENT_TEMPLATE")){
                link = contentJs.getString("link");
            }
            // title, content, link, phone and type, in that order, with empty parts kept.
            String info = title+"&*&" + content + "&*&"+ link + "&*&"+phone+"&*&"+msType;

            XWalkView currentWeb = ApplicationExt.getInstance().getCurrentWeb();
            if(currentWeb!=null){
                currentWeb.evaluateJavascript(("document.dispatchEvent(new CustomEvent(\"hadNewSystem\", {'detail': {\n" +
                    "info:" + JSONObject.quote(info) + "\n" +
                    "}}));"), null);
            }
            MediaPlayerUtil.playMsg(getContext());
        }
    }

    /**
     * Handles payment results posted by alipay's worker thread, on the main thread. Only
     * resultStatus "9000" sends an "alipaySuccess" event; any other status does nothing.
     */
    private Handler aliHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    // resultInfo is read but only resultStatus decides the branch.
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        
                        XWalkView currentWeb = ApplicationExt.getInstance().getCurrentWeb();
                        if(currentWeb != null){
                            currentWeb.evaluateJavascript("document.dispatchEvent(new CustomEvent(\"alipaySuccess\", {'detail': {\n" +
                                "info:\"" + "success" + "\"\n" +
                                "}}));", null);
                        }
                        
                    }
            
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Runs payV2, which blocks until the payment flow ends, on a new thread, then posts the result
     * map to aliHandler as SDK_PAY_FLAG.
     */
    public void alipay(final String orderInfo){   // 订单信息
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(H5Activity.this);
                // The result map is passed on as it is; PayResult reads the status from it on the
                // main thread.
                Map<String, String> result = alipay.payV2(orderInfo, true);
    
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                // Hands the map to the main thread, which is the only thread allowed to call
                // evaluateJavascript.
                aliHandler.sendMessage(msg);
    
            }
        };

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
    
    // 验证是否安装微信
    public static boolean isWeixinAvailable(Context context) {
        // 获取packagemanager
        final PackageManager packageManager = context.getPackageManager();
        // 获取所有已安装程序的包信息
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        // Checks every installed package for the WeChat package name; false when the list is null
        // or has no match.
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                if (pinfo.get(i).packageName.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Copies the seven fields one to one into a PayReq and sends it through the WeChat API.
     * Missing fields become null because fastjson's getString returns null for absent keys.
     */
    public void wxPay(com.alibaba.fastjson.JSONObject params){
        PayReq req = new PayReq();
        req.appId  = params.getString("appid");
        req.partnerId = params.getString("partnerid");
        req.prepayId  = params.getString("prepayid");
        req.nonceStr  = params.getString("noncestr");
        req.timeStamp  = params.getString("timestamp");
        req.packageValue  = params.getString("package");
        req.sign  = params.getString("sign");
        // The payment result is not handled in this class.
        api.sendReq(req);
    }

    /**
     * Disconnects the scanner helper if one exists, but shows the success toast in every case;
     * mHelper stays set, so onDestroy disconnects again.
     */
    public void disConnectScan(){
        if(mHelper != null) {
            mHelper.disconnect(new HPRTHelper.onDisconnect() {
                @Override
                public void succeed() {


                }
            });
        }
        
        // Shown even when no scanner was connected.
        Toast.makeText(getContext(), "断开扫码器成功",Toast.LENGTH_SHORT).show();
    }


    /**
     * Connects a paired Bluetooth scanner by address, sends it a fixed settings block, then sends
     * each scan to the page as a "zyCode" event.
     */
    public void connectScan(String address){

        // Only paired devices are found; for an unknown address nothing happens and no toast is
        // shown.
        BluetoothDevice currentDevice = getCurrentDevice(address);
        if(currentDevice != null){
    
            // The helper comes from HPRTHelper's own factory; a later connect replaces the stored
            // reference.
            mHelper = HPRTHelper.getHPRTHelper(this);
            mHelper.setDevice(currentDevice);
            mHelper.buleconnect(this, new HPRTHelper.onConnect() {
                @Override
                public void succeed() {
                    Toast.makeText(getContext(), "连接扫码器成功",Toast.LENGTH_SHORT).show();
                    // The target view is fixed at connect time; scans keep going to this page
                    // while the connection lasts.
                    mXWalkViewlast = ApplicationExt.getInstance().getCurrentWeb();
                    // The settings bytes are sent after the connection succeeds, before the data
                    // subscription starts.
                    mHelper.setSetting(new byte[] { 0x02, 0x10, 0x05, 0x01, 0x02, 0x01, 0x05, 0x00, 0x02, 0x32, 0x01, 0x3C, 0x1E, 0x00, 0x01, 0x00, 0x01, 0x2C, (byte) 0xDD });
                    // Each GATT data packet is converted to an ASCII string and sent as a separate
                    // event.
                    mHelper.getGattData(new HPRTHelper.onGattdata() {
                        @Override
                        public void getdata(byte[] data) {
                            // Uses the byteASCIIstr helper from the util package, not the Util
                            // class used by the share methods.
                            String scanInfo = com.synovia.blackbird.util.Util.byteASCIIstr(data);
                            if(mXWalkViewlast != null){
                                // Scans from this scanner use the "zyCode" event name, while the
                                // built-in scanners use "getScan".
                                mXWalkViewlast.evaluateJavascript("document.dispatchEvent(new CustomEvent(\"zyCode\", {'detail': {\n" +
                                    "                code: " + JSONObject.quote(scanInfo) + "\n" +
                                    "            }}));", null);
                            }
    
                        }
                    });
                }

                @Override
                public void failure() {
                    // A failed connection only shows a toast; the page's callback is not answered.
                    Toast.makeText(getContext(), "连接扫码器失败",Toast.LENGTH_SHORT).show();

                }
            });
        }
    }

    /**
     * Receiver for the fallback scan path in initScan; it sends the barcode string to the current
     * page as a "getScan" event.
     */
    public class DecodeWedgeIntentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent wedgeIntent) {
            // The action is checked again because the receiver is public and can be registered
            // with other filters.
            if (wedgeIntent.getAction().equals(ACTION_BROADCAST_RECEIVER)) {
                String barcodestring = wedgeIntent
                        .getStringExtra(EXTRA_BARCODE_STRING);
                String barcodetype = wedgeIntent
                        .getStringExtra(EXTRA_BARCODE_TYPE);
                
                // Broadcasts without a barcode string are ignored.
                if(barcodestring != null) {
                    // Newlines are removed first, the same as in the BarcodeManager read listener,
                    // so both paths send the same code text.
                    String msg = barcodestring.replaceAll("\n", "");
                    XWalkView currentWeb = ApplicationExt.getInstance().getCurrentWeb();
                    if(currentWeb != null) {
                        currentWeb.evaluateJavascript("document.dispatchEvent(new CustomEvent(\"getScan\", {'detail': {\n" +
                            "                code: " + JSONObject.quote(msg) + "\n" +
                            "            }}));", null);
                    }
                }

            }
        }
    }
}
