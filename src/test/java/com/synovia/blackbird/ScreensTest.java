/*
 * Drives page calls on the activity against real local HTTP and HTTPS servers and checks what the
 * app does with them: the update download and install, the file download into the reader, share
 * and pay requests, the upload, and location. Each test sets the volatile code and body fields
 * before it starts a server with serve() or serveTls(). The server's handler thread reads these
 * fields for every reply and stores the last request in got, which tests poll through until().
 * stop() runs after each test to shut the server down and to clear the trust-store properties that
 * serveTls() set.
 */
package com.synovia.blackbird;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.*;
import android.content.pm.*;
import android.graphics.Bitmap;
import android.location.*;
import android.os.*;
import android.widget.*;

import com.liulishuo.filedownloader.MessageSnapshotGate;
import com.liulishuo.filedownloader.message.MessageSnapshotFlow;
import com.liulishuo.filedownloader.services.FileDownloadService.SeparateProcessService;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.synovia.blackbird.support.Base64;
import com.synovia.blackbird.view.TbsReaderActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.*;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.json.JSONObject;
import org.junit.*;
import org.robolectric.Robolectric;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.io.*;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.*;
import java.util.function.BooleanSupplier;
import javax.net.ssl.*;

public class ScreensTest extends PageTestBase {
    /**
     * Set by serve(HttpServer) so stop() can shut down whichever server the test started; it stays
     * null when the test started none.
     */
    HttpServer server;
    /**
     * Status and body the handler sends for each request; tests change them between calls, and
     * volatile makes the change visible to the server's handler thread.
     */
    volatile int code = 200;
    volatile byte[] body = "APK".getBytes();
    /**
     * Last request as method, URI and body joined by spaces, e.g. PUT /d/x.txt hello; null until
     * the first request arrives.
     */
    volatile String got;

    String serve() throws Exception {
        return "http://" + serve(HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0));
    }

    /** As on a device, a host name is no numeric address (Robolectric's libcore resolves any name). */
    @Implements(className = "libcore.net.InetAddressUtils", isInAndroidSdk = false)
    public static class ShadowNumericAddress {
        @Implementation
        protected static InetAddress parseNumericAddressNoThrow(String address) throws IOException {
            // A string of digits and dots, or one containing a colon as IPv6 does, is resolved;
            // any other, such as localhost, gives null.
            return address.matches("[0-9.]+|.*:.*") ? InetAddress.getByName(address) : null;
        }
    }

    /** A TLS server for localhost (OSS takes no IP with https) whose certificate this process trusts. */
    String serveTls() throws Exception {
        File store = new File(app.getCacheDir(), "tls.p12");
        // keytool from the running JDK writes an RSA key pair and a self-signed certificate for
        // localhost into the cache dir; a nonzero exit fails the test here.
        assertEquals(0, new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg",
                "RSA", "-keystore", store.getPath(), "-storepass", "secret", "-dname", "CN=localhost", "-ext",
                "san=dns:localhost").inheritIO().start().waitFor());
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, "secret".toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, "secret".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        // The server presents that key; null trust managers and a null random leave the JDK
        // defaults.
        tls.init(keyManagers.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        // The client side trusts the same store through these JVM-wide properties; stop() clears
        // them again.
        System.setProperty("javax.net.ssl.trustStore", store.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "secret");
        // The certificate names only localhost, so the URL must use that name for the host check
        // to pass, while serve() returns the numeric address.
        return serve(https).replace("127.0.0.1", "localhost");
    }

    String serve(HttpServer server) {
        this.server = server;
        // Handles every path: each request overwrites got, then gets the current code and body.
        server.createContext("/", ex -> {
            got = ex.getRequestMethod() + " " + ex.getRequestURI() + " " + new String(ex.getRequestBody().readAllBytes());
            // A length of -1 tells HttpExchange there is no body, which is how an empty body is
            // sent; 0 would mean a chunked body.
            ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        // Runs after every test, and the properties are cleared even when the test used plain
        // HTTP.
        if (server != null) server.stop(0);
        System.clearProperty("javax.net.ssl.trustStore");
        System.clearProperty("javax.net.ssl.trustStorePassword");
    }

    static boolean until(BooleanSupplier done) throws Exception {
        // At most 400 rounds, each advancing the main looper clock by 50 ms and sleeping 20 ms of
        // real time for background threads, so about 8 s real and 20 s looper time; the final
        // check is returned for the caller to assert on.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        return done.getAsBoolean();
    }

    static String read(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()));
    }

    static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** The host runs FileDownloader's service; one JVM plays both processes. */
    Dialog updateDialog() throws Exception {
        // Hands the service's binder to the shadow application, so the download's bindService
        // connects to it inside this JVM.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SeparateProcessService.class),
                Robolectric.buildService(SeparateProcessService.class).create().get().onBind(new Intent()));
        MessageSnapshotFlow.getImpl().setReceiver(new MessageSnapshotGate());
        // The url points at the local server, so code and body must be set before this call.
        call("download", new JSONObject("{version:'2.0',content:'fix',url:'" + serve() + "/a.apk'}"));
        Dialog d = ShadowDialog.getLatestDialog();
        // Clicking confirm starts the download; callers then poll the dialog for the outcome.
        d.findViewById(R.id.update_confirm).performClick();
        return d;
    }

    @Test
    public void updateOpensDownloadedApk() throws Exception {
        Dialog d = updateDialog();
        assertEquals("发现新版本 2.0", text(d, R.id.update_version));
        assertEquals("fix", text(d, R.id.update_content));
        // The dialog closes once the download is done, and only then is the install intent
        // expected.
        assertTrue(until(() -> !d.isShowing()));
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The saved file, found through the path of the intent's data URI, holds the default body
        // APK.
        assertEquals("APK", read(new File(install.getData().getPath())));
    }

    @Test
    public void failedUpdateSaysSoInDialog() throws Exception {
        // Set before updateDialog starts the server, so the download gets 404.
        code = 404;
        Dialog d = updateDialog();
        assertTrue(until(() -> text(d, R.id.update_status).startsWith("下载失败")));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void downloadFileUnderPageName() throws Exception {
        body = "%PDF".getBytes();
        call("ZYDownloadFile", new JSONObject("{fileName:'合同.PDF',url:'" + serve() + "/f'}"));
        // The reader is built from the intent the call started, because Robolectric does not start
        // it on its own.
        TbsReaderActivity reader = Robolectric.buildActivity(TbsReaderActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        TextView status = (TextView) reader.findViewById(R.id.tbs_status);
        // Waits while the status still shows its in-progress text; the result of the wait is not
        // asserted, because the checks below cover the end state.
        until(() -> !status.getText().toString().startsWith("正在"));
        // The body is expected under the fixed cache name zyky.pdf, not under the given fileName.
        assertEquals("%PDF", read(new File(reader.getCacheDir(), "zyky.pdf")));
        assertEquals("无法打开此文件", status.getText().toString());
    }

    // Records sendReq, then hands it to the served SDK.
    List<BaseReq> wechat() {
        // A CopyOnWriteArrayList lets until() read the list while a request is added from another
        // thread, without a concurrent modification error.
        List<BaseReq> sent = new CopyOnWriteArrayList<>();
        IWXAPI real = activity.api;
        // Every call on the proxy, not only sendReq, goes on to the original api with the same
        // arguments, and its result is returned.
        activity.api = (IWXAPI) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {IWXAPI.class},
                (p, m, a) -> {
                    if (m.getName().equals("sendReq")) sent.add((BaseReq) a[0]);
                    return m.invoke(real, a);
                });
        return sent;
    }

    @Test
    public void shareSendsMiniFriendTimeline() throws Exception {
        List<BaseReq> sent = wechat();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A real 20x20 PNG is served as the share image; the check below only needs the message's
        // thumbData to be nonempty.
        Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        body = png.toByteArray();
        String img = serve() + "/t.png";
        // Types are sent one by one, each waiting until its request is recorded, so sent holds
        // them in type order.
        for (int type = 1; type <= 3; type++) {
            call("ZYShare", new JSONObject("{title:T,content:C,url:u" + type + ",type:'" + type + "',miniType:bb}")
                    .put("imgUrl", img));
            // The lambda needs an effectively final copy of the loop variable.
            int n = type;
            until(() -> sent.size() == n);
        }
        // Scene, then mini program user name and path or webpage URL: type 1 gives a mini program
        // with scene 0, type 2 a webpage with scene 0, and type 3 a webpage with scene 1.
        String[] want = {"0 YOUR_MINI_PROGRAM_ID_BB u1", "0 u2", "1 u3"};
        for (int i = 0; i < 3; i++) {
            SendMessageToWX.Req r = (SendMessageToWX.Req) sent.get(i);
            Object o = r.message.mediaObject;
            String to = o instanceof WXMiniProgramObject ? ((WXMiniProgramObject) o).userName + " "
                    + ((WXMiniProgramObject) o).path : ((WXWebpageObject) o).webpageUrl;
            assertEquals(want[i] + " T true", r.scene + " " + to + " " + r.message.title + " "
                    + (r.message.thumbData.length > 0));
        }
    }

    @Test
    public void wxPayNeedsWeChat() throws Exception {
        List<BaseReq> sent = wechat();
        JSONObject order = new JSONObject("{appid:wx1,partnerid:p1,prepayid:pp,noncestr:n,timestamp:'9',"
                + "package:'Sign=WXPay',sign:s}");
        // Without the package installed, the call only shows the toast and sends nothing.
        call("ZYWXPay", order);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("可能微信未安装"));
        assertTrue(sent.isEmpty());
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        wx.signatures = new Signature[] {new Signature("0badc0de")};
        // Installs a package under the name the pay path checks for, so that the second call goes
        // through.
        shadowOf(app.getPackageManager()).installPackage(wx);
        call("ZYWXPay", order);
        PayReq pay = (PayReq) sent.get(0);
        // The order's fields go into the PayReq unchanged and are joined here: wx1 + p1 + pp + n +
        // 9 + Sign=WXPay + s.
        assertEquals("wx1p1ppn9Sign=WXPays", pay.appId + pay.partnerId + pay.prepayId + pay.nonceStr + pay.timeStamp
                + pay.packageValue + pay.sign);
    }

    @Test
    public void aliPayOffMainThreadNoFakePaid() throws Exception {
        // The private handler is read by reflection to see whether a message with what=1 gets
        // queued.
        Handler ali = ReflectionHelpers.getField(activity, "aliHandler");
        call("ZYALPay", new JSONObject("{orderInfo:'app_id=1&sign=x'}"));
        // The main looper stays still: the answer comes off it.
        for (int i = 0; i < 1000 && !ali.hasMessages(1); i++) Thread.sleep(20);
        // The message was queued within about 20 s of real time while the main looper never ran,
        // so it was posted from another thread.
        assertTrue(ali.hasMessages(1));
        // Only now does the main looper handle the message, and the page must not be told that the
        // payment succeeded.
        idle();
        assertFalse(String.valueOf(script()).contains("alipaySuccess"));
    }

    @Test
    @Config(shadows = ShadowNumericAddress.class)
    public void uploadPutsFileOverTlsAndLogsFailure() throws Exception {
        // An empty body makes the handler answer 200 with no body, as for a successful PUT.
        body = new byte[0];
        // "#" makes the appended ".aliyuncs.com" a URL fragment: OSS talks to this server as the bucket's domain.
        JSONObject up = new JSONObject("{accessKeyId:k,accessKeySecret:s,bucket:bkt,fileName:'d/x.txt'}")
                .put("region", serveTls() + "#").put("fileBase", Base64.encode("hello".getBytes()));
        call("pickUpUpload", up);
        assertTrue(until(() -> got != null));
        // The decoded fileBase arrives as the PUT body, at the path given by fileName.
        assertEquals("PUT /d/x.txt hello", got);
        // The second upload is refused with 403 and an error document, and its Code must then
        // appear in the log under the tag ErrorCode.
        code = 403;
        body = "<Error><Code>AccessDenied</Code><RequestId>r1</RequestId><HostId>h</HostId></Error>".getBytes();
        call("pickUpUpload", up);
        assertTrue(until(() -> !ShadowLog.getLogsForTag("ErrorCode").isEmpty()));
        assertEquals("AccessDenied", ShadowLog.getLogsForTag("ErrorCode").get(0).msg);
    }

    @Test
    public void locationFailureShowsDialog() throws Exception {
        // With no location permission granted and no provider enabled, a failure dialog must come
        // up.
        call("getMyLocation", null);
        assertTrue(until(() -> ShadowDialog.getLatestDialog() != null));
        assertEquals("获取定位失败", text(ShadowDialog.getLatestDialog(), android.support.v7.appcompat.R.id.alertTitle));
    }

    @Test
    public void locationFixGoesToPage() throws Exception {
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = app.getSystemService(LocationManager.class);
        shadowOf(lm).setProviderEnabled("gps", true);
        call("getMyLocation", null);
        Location fix = new Location("gps");
        fix.setLatitude(31.2);
        fix.setLongitude(121.5);
        // Each round stamps the fix with the current elapsed time and delivers it again, until the
        // page has been told of a location.
        assertTrue(until(() -> {
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(lm).simulateLocation(fix);
            return String.valueOf(script()).contains("hadLocationMes");
        }));
        // Keeps the event text before the next call.
        String event = script();
        call("getMyLocationInfo", null);
        String info = (String) answer();
        // The answer must start with 31.19 and must be the same string that the event carries in
        // its info field.
        assertTrue(info.startsWith("31.19") && event.contains("info:\"" + info + "\""));
    }
}
