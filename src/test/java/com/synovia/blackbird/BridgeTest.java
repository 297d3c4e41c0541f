/*
 * Robolectric tests of the JavaScript bridge between the page and native handlers, driven through
 * the call, answer, script, open and idle helpers this class inherits. Each test calls a handler
 * by name with data and runs the main looper. It then checks the answer, the script run in the web
 * view, the next started activity, a toast, a dialog or the log. clear resets the log and the
 * started-activity queue before each test, so every check sees only that test's effects.
 */
package com.synovia.blackbird;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.synovia.blackbird.util.AppManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

public class BridgeTest extends PageTestBase {

    @Before
    public void clear() {
        // Clears earlier log entries and intents, so errorLogged and started see only what this
        // test produced.
        ShadowLog.clear();
        shadowOf(app).clearNextStartedActivities();
    }

    private Intent started() {
        // Takes the next activity intent the application started, or null when there is none.
        return shadowOf(app).getNextStartedActivity();
    }

    private void network(int type, String name, String subtype) {
        // Installs a connected active network of the given type. The shadow factory takes no type
        // or subtype names, so these are set by reflection.
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(info, "mTypeName", name);
        ReflectionHelpers.setField(info, "mSubtypeName", subtype);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
    }

    private String errorLogged() {
        // Gives the last message logged under the WVJBWebViewClient tag, with the thrown
        // exception's simple name appended, for example "... JSONException". It throws
        // IndexOutOfBoundsException when nothing was logged.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("WVJBWebViewClient");
        ShadowLog.LogItem last = logs.get(logs.size() - 1);
        return last.msg + (last.throwable == null ? "" : " " + last.throwable.getClass().getSimpleName());
    }

    @Test
    public void theBridgeIsGivenToThePageOnceItLoads() {
        // Makes the next page load run the client's load callbacks, which is when the bridge
        // script is evaluated.
        shadowOf(web).performSuccessfulPageLoadClientCallbacks();
        web.loadUrl(activity.url);
        idle();
        assertTrue(script().contains("window.WebViewJavascriptBridge={callHandler:function(name,data,responseCallback)"));
        assertTrue(script().contains("WVJBInterface.send(JSON.stringify(m))"));
    }

    @Test
    public void showToastShowsTheText() throws Exception {
        call("showToast", "saved");
        assertEquals("saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dataCompressAnswersTheBase64OfTextOrJson() throws Exception {
        call("dataCompress", "abc");
        assertEquals("YWJj", answer());
        call("dataCompress", new JSONObject().put("a", 1));
        assertEquals("eyJhIjoxfQ==", answer());
    }

    @Test
    public void aMessageWithoutNameGoesToTheDefaultHandlerAndOneWithoutCallbackIsNotAnswered() throws Exception {
        // A message with no handler name goes to the default handler, which answers with its fixed
        // text.
        call(null, "hi");
        assertEquals("Response for message from ObjC!", answer());
        ((WVJBWebViewClient.JavascriptInterface) shadowOf(web).getJavascriptInterface("WVJBInterface"))
                .send("{\"handlerName\":\"dataCompress\",\"data\":\"abc\"}");
        idle();
        assertEquals("Response for message from ObjC!", answer());
    }

    @Test
    public void missingKeysAndUnknownNamesAreLoggedNotRun() throws Exception {
        // With no "message" key, sendSMS fails with a JSONException. It is logged and no SMS
        // screen opens.
        call("sendSMS", new JSONObject().put("phone", "10086"));
        assertNull(started());
        assertTrue(errorLogged().endsWith("JSONException"));
        // An unknown handler name is logged by name, and neither call gets an answer.
        call("noSuchHandler", "x");
        assertTrue(errorLogged().contains("noSuchHandler"));
        assertNull(answer());
    }

    @Test
    public void getConnectionInfoAnswersTheConnectionType() throws Exception {
        // TYPE_WIFI is reported to the page as "wifi".
        network(ConnectivityManager.TYPE_WIFI, "WIFI", "");
        call("getConnectionInfo", null);
        assertEquals("wifi", answer());
    }

    @Test
    public void aConnectivityChangeSendsTheNewType() {
        // A mobile network with subtype LTE is reported as type "4g" in a networkConnection DOM
        // event when the connectivity broadcast arrives.
        network(ConnectivityManager.TYPE_MOBILE, "MOBILE", "LTE");
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertTrue(script().startsWith("document.dispatchEvent(new CustomEvent(\"networkConnection\""));
        assertTrue(script().contains("type: \"4g\""));
    }

    @Test
    public void showLoadingAndHideLoadingShowAndHideTheDialog() throws Exception {
        // showLoading takes the message text, and hideLoading dismisses that same progressDialog.
        call("showLoading", "正在保存");
        assertTrue(activity.progressDialog.isShowing());
        assertEquals("正在保存", shadowOf(activity.progressDialog).getMessage());
        call("hideLoading", null);
        assertFalse(activity.progressDialog.isShowing());
    }

    @Test
    public void changePageOpensTheUrlInANewPage() throws Exception {
        call("changePage", "file:///www/views/list.html");
        Intent next = started();
        assertEquals(H5Activity.class.getName(), next.getComponent().getClassName());
        assertEquals("file:///www/views/list.html", next.getStringExtra("url"));
    }

    @Test
    public void backFinishesThePageAndOpensStartOnlyWhenMessageIsTheLastPage() throws Exception {
        // While other pages are still in AppManager's stack, back only finishes the message page.
        // After the stack is cleared, message is reopened as the only page, and back then also
        // starts StartActivity.
        H5Activity message = open("file:///www/views/message.html", false);
        call("back", null);
        assertTrue(message.isFinishing());
        assertNull(started());
        AppManager.getActivityStack().clear();
        message = open("file:///www/views/message.html", false);
        call("back", null);
        assertTrue(message.isFinishing());
        assertEquals(StartActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void hardwareBackRunsThePagesBack() {
        // The hardware back key reaches the page as a call to its back() function.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("back();", script());
    }

    @Test
    public void callSmsAndShareOpenTheirScreens() throws Exception {
        // call dials with ACTION_CALL. sendSMS uses an smsto: URI with the text in sms_body. share
        // wraps the text intent in a chooser.
        call("call", "10086");
        Intent next = started();
        assertEquals(Intent.ACTION_CALL, next.getAction());
        assertEquals("tel:10086", next.getDataString());
        call("sendSMS", new JSONObject().put("phone", "10086").put("message", "arrived"));
        next = started();
        assertEquals("smsto:10086", next.getDataString());
        assertEquals("arrived", next.getStringExtra("sms_body"));
        call("share", "look");
        next = started();
        assertEquals(Intent.ACTION_CHOOSER, next.getAction());
        Intent shared = next.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("look", shared.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void navigationOpensTheAskedMapAppAndTheMapListNamesTheInstalledOnes() throws Exception {
        // location is "longitude,latitude", so 120.15,30.28 comes out as lat=30.28 and lon=120.15
        // in the gaode URI.
        JSONObject place = new JSONObject().put("location", "120.15,30.28").put("address", "depot");
        call("ZYDaoHang", place.put("type", "gaode"));
        String amap = started().getDataString();
        assertTrue(amap.startsWith("androidamap://viewMap?"));
        assertTrue(amap.endsWith("&poiname=depot&lat=30.28&lon=120.15&dev=0"));
        // Asking for baidu when no map app is installed starts nothing, and the map list is empty.
        call("ZYDaoHang", place.put("type", "baidu"));
        assertNull(started());
        call("getMapList", null);
        assertEquals("", answer());
        // place still has type baidu after both packages are installed, so the Baidu package is
        // started. The list joins the installed names with &&, baidu before gaode.
        for (String map : new String[] {"com.baidu.BaiduMap", "com.autonavi.minimap"}) {
            PackageInfo installed = new PackageInfo();
            installed.packageName = map;
            shadowOf(app.getPackageManager()).installPackage(installed);
        }
        call("ZYDaoHang", place);
        assertEquals("com.baidu.BaiduMap", started().getPackage());
        call("getMapList", null);
        assertEquals("baidu&&gaode", answer());
    }

    @Test
    public void bluetoothSettingAnswersThePairedDevicesWhenTheScreenReturns() throws Exception {
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(printer).setName("LPK130");
        // The paired devices are set before the settings screen opens. The answer comes only when
        // that screen's result returns, as a JSON array of name and address.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(printer));
        call("bluetoothSetting", null);
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("android.settings.BLUETOOTH_SETTINGS", settings.intent.getAction());
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, null);
        JSONObject device = ((JSONArray) answer()).getJSONObject(0);
        assertEquals("LPK130", device.getString("name"));
        assertEquals("00:11:22:33:44:55", device.getString("address"));
    }

    @Test
    public void aFailedInitDownloadsTheRuntimeThenInitsAgain() throws Exception {
        final byte[] apk = new byte[200000];
        // Serves 200,000 zero bytes from a local HTTP server on a port the system picks, since
        // port 0 asks for any free one.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/runtime.apk", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                exchange.sendResponseHeaders(200, apk.length);
                exchange.getResponseBody().write(apk);
                exchange.close();
            }
        });
        server.start();
        try {
            app.RuntimeUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/runtime.apk";
            // Setup and a two-second idle let StartActivity's own start-up finish. The intents it
            // started are then cleared, so only the one after the update is checked.
            StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            shadowOf(app).clearNextStartedActivities();
            start.onXWalkInitFailed();
            MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            TextView content = (TextView) dialog.getContentView();
            // Polls up to 250 times at 20 ms, about five seconds, running the looper each time so
            // the download's progress and completion reach the dialog.
            for (int i = 0; i < 250 && !"更新核心组件成功".equals(content.getText().toString()); i++) {
                Thread.sleep(20);
                idle();
            }
            assertEquals(100, dialog.getCurrentProgress());
            assertEquals("更新核心组件成功", content.getText().toString());
            // After the success message, a further idle lets the app go on to open H5Activity.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertEquals(H5Activity.class.getName(), started().getComponent().getClassName());
        } finally {
            // Stops the server with no delay, even when an assertion fails.
            server.stop(0);
        }
    }
}
