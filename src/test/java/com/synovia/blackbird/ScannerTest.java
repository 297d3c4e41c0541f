/*
 * Checks every path by which a scanned code reaches the page: broadcasts from several scanner
 * models, a "scanner" system service bound through ShadowServiceManager, a BLE scanner over GATT
 * and a camera QR scan, plus the BarcodeManager and BarcodeDefaults classes that wrap that
 * service. Service implements IScannerService through a dynamic proxy, recording each call's name,
 * keeping int and string properties and holding added listeners so tests can fire them. openAs
 * sets the build brand before opening H5Activity, since the tests show each brand wiring a
 * different scanner. event reads back the name and code of the last dispatched DOM event, which
 * shows whether quotes and newlines in codes survive the trip into the page.
 */
package com.synovia.blackbird;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belnozo.decode.BarcodeDefaults;
import com.belnozo.decode.BarcodeManager;
import com.belnozo.decode.DeinitListener;
import com.belnozo.decode.InitListener;
import com.belnozo.decode.Symbology;
import com.belnozo.interfaces.scanner.sdk.decode.IReadActionListener;
import com.belnozo.interfaces.scanner.sdk.server.IScannerService;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONTokener;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ScannerTest extends PageTestBase {

    /** The device's "scanner" service, in this process: keeps properties, records calls. */
    static class Service implements InvocationHandler {
        /**
         * Property id to value, shared by the single and array property calls, so a value set one
         * way can be read the other way.
         */
        final Map<Object, Object> props = new HashMap<>();
        /**
         * Names of every service method invoked, in call order; Object methods are not recorded.
         */
        final List<String> calls = new ArrayList<>();
        /**
         * The latest listener passed to each add method, keyed by method name, e.g.
         * "addReadActionListener".
         */
        final Map<String, Object> listeners = new HashMap<>();
        /**
         * What every method without its own case returns; 0 by default, so calls report success,
         * and a test sets 7 to see it passed through.
         */
        int answer;

        Service install() {
            // Registers the proxy under "scanner", so code that binds that service reaches invoke;
            // install must run before a BarcodeManager or activity looks the service up.
            ShadowServiceManager.addBinderService("scanner", IScannerService.class, (IScannerService) Proxy
                    .newProxyInstance(getClass().getClassLoader(), new Class<?>[] {IScannerService.class}, this));
            return this;
        }

        @Override
        public Object invoke(Object proxy, Method m, Object[] a) throws Throwable {
            // equals, hashCode and toString run on the handler itself instead of being treated as
            // service calls.
            if (m.getDeclaringClass() == Object.class) {
                return m.invoke(this, a);
            }
            String n = m.getName();
            calls.add(n);
            // add methods keep their first argument; remove methods fall through and are only
            // recorded.
            if (n.startsWith("add")) {
                listeners.put(n, a[0]);
            } else if (n.equals("setPropertyInt")) {
                props.put(a[0], a[1]);
            } else if (n.equals("getPropertyInt")) {
                // A property never set reads as 0.
                return props.containsKey(a[0]) ? props.get(a[0]) : 0;
            } else if (n.matches("(set|get)Property(Ints|Strings)")) {
                for (int i = 0; i < ((int[]) a[0]).length; i++) {
                    Object id = ((int[]) a[0])[i];
                    if (n.startsWith("set")) {
                        props.put(id, java.lang.reflect.Array.get(a[2], i));
                    } else if (props.containsKey(id)) {
                        java.lang.reflect.Array.set(a[2], i, props.get(id));
                    }
                }
            } else if (n.equals("isPropertySupported")) {
                // Every property reports supported except PDF417's, which lets tests reach the
                // unsupported-symbology path.
                return !a[0].equals(Symbology.PDF417.toPropertyID());
            }
            // Boolean methods answer true; any other method answers the configured int.
            return m.getReturnType() == boolean.class ? (Object) true : (Object) answer;
        }
    }

    /** Name and code of the DOM event the app last dispatched in the page. */
    private String event() throws Exception {
        String s = script();
        // The name is cut between CustomEvent(" and ", { (13 characters skip the opening), and the
        // code after "code: " is parsed as a JSON value so escapes are undone, e.g. a getScan
        // event with code "Z\"9" yields getScan:Z"9.
        return s.substring(s.indexOf("CustomEvent(\"") + 13, s.indexOf("\", {"))
                + ":" + new JSONTokener(s.substring(s.indexOf("code: ") + 6)).nextValue();
    }

    private ActivityController<H5Activity> openAs(String brand) {
        // The brand must be set before setup, because the activity picks its scanner wiring while
        // it is created; unlike PageTestBase.open no isHome extra is passed.
        ShadowBuild.setBrand(brand);
        ActivityController<H5Activity> c = Robolectric.buildActivity(H5Activity.class,
                new Intent(app, H5Activity.class).putExtra("url", app.getFullUrl("/views/home.html"))).setup();
        // Points web at this activity's view so call, script and event follow the newly opened
        // page.
        web = c.get().getmXWalkView();
        return c;
    }

    private void send(Intent intent) {
        app.sendBroadcast(intent);
        // Running the main looper lets the registered receivers handle the broadcast before the
        // test asserts.
        idle();
    }

    @Test
    public void scannerBroadcastsReachThePageIntact() throws Exception {
        // A QR broadcast reaches the page as getQR with its quote and newline unchanged.
        send(new Intent("com.synovia.blackbird.qr").putExtra("value", "Q\"1\n2"));
        assertEquals("getQR:Q\"1\n2", event());
        // Only the first length bytes are taken, so "12'45xyz" with length 5 arrives as 12'45.
        send(new Intent("urovo.rcv.message").putExtra("barocode", "12'45xyz".getBytes()).putExtra("length", 5));
        assertEquals("getScan:12'45", event());
        send(new Intent("com.zkc.scancode").putExtra("code", "Z\"9"));
        assertEquals("getScan:Z\"9", event());
        send(new Intent("android.intent.action.SCANRESULT").putExtra("value", "I\n7"));
        assertEquals("getScan:I\n7", event());
        // With no current page the scan is dropped, and the last event stays the previous one.
        app.setCurrentWeb(null);
        send(new Intent("android.intent.action.SCANRESULT").putExtra("value", "lost"));
        assertEquals("getScan:I\n7", event());
    }

    @Test
    public void mobydataServiceReadsReachThePageUntilPause() throws Exception {
        // The service is installed before the activity opens so the activity finds it and adds its
        // read listener.
        Service service = new Service().install();
        ActivityController<H5Activity> c = openAs("Mobydata");
        ((IReadActionListener) service.listeners.get("addReadActionListener"))
                .onBarcodeDataReceived("M\"1\n2\n", 3, null);
        idle();
        // Newlines are removed while the quote is kept, and the full text survives even though 3
        // was passed with it.
        assertEquals("getScan:M\"12", event());
        // No log line may contain the scanned data.
        for (ShadowLog.LogItem log : ShadowLog.getLogs()) {
            assertFalse(log.msg, log.msg.contains("M\"1"));
        }
        // Pausing stops decoding and removes all four listeners the activity added.
        c.pause();
        assertTrue(service.calls.containsAll(Arrays.asList("stopDecode", "removeReadActionListener",
                "removeStartActionListener", "removeStopActionListener", "removeTimeoutActionListener")));
    }

    @Test
    public void mobydataWithoutServiceTakesWedgeBroadcastsUntilPause() throws Exception {
        // Without the service the activity falls back to a wedge broadcast receiver, which also
        // strips the newline from the code.
        ShadowServiceManager.setServiceAvailability("scanner", false);
        ActivityController<H5Activity> c = openAs("Mobydata");
        send(new Intent(H5Activity.ACTION_BROADCAST_RECEIVER).putExtra(H5Activity.EXTRA_BARCODE_STRING, "W\"\n1"));
        assertEquals("getScan:W\"1", event());
        // After pause that receiver no longer delivers, so the event stays W"1.
        c.pause();
        send(new Intent(H5Activity.ACTION_BROADCAST_RECEIVER).putExtra(H5Activity.EXTRA_BARCODE_STRING, "W2"));
        assertEquals("getScan:W\"1", event());
    }

    @Test
    public void kaicomSetsUpItsScannerAndBackGoesHome() throws Exception {
        H5Activity kaicom = openAs("kaicom").get();
        // On this brand the first broadcast configures the scanner with continuous scanning
        // switched off.
        Intent settings = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("com.android.service_settings", settings.getAction());
        assertFalse(settings.getBooleanExtra("scanner_scan_continue", true));
        send(new Intent("com.android.receive_scan_action").putExtra("data", "K\"5\n"));
        // Codes from this scanner keep their trailing newline, unlike the service and wedge paths.
        assertEquals("getScan:K\"5\n", event());
        // Back starts the home screen instead of finishing the activity.
        kaicom.onBackPressed();
        assertTrue(shadowOf(kaicom).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertFalse(kaicom.isFinishing());
    }

    @Test
    public void bleScannerGetsItsSettingsAndSendsCodesUntilStopped() throws Exception {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        // The device must be bonded for the connect handler to open GATT to it.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(device));
        call("connectScanBluetooth", "00:11:22:33:44:55");
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
        // A service with one writable, notifying characteristic and the standard 0x2902 client
        // characteristic configuration descriptor is discovered once the connection is reported.
        BluetoothGattService service = new BluetoothGattService(UUID.randomUUID(), 0);
        BluetoothGattCharacteristic ch = new BluetoothGattCharacteristic(UUID.randomUUID(),
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        ch.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), 0));
        service.addCharacteristic(ch);
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).notifyConnection(device.getAddress());
        idle();
        // After connecting, the app writes a 19-byte settings block whose last byte must be 0xDD.
        byte[] setting = shadowOf(gatt).getLatestWrittenBytes();
        assertEquals(19, setting.length);
        assertEquals((byte) 0xDD, setting[18]);
        // A change notification on the characteristic reaches the page as a zyCode event.
        ch.setValue("B\"1".getBytes());
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, ch);
        idle();
        assertEquals("zyCode:B\"1", event());
        // Stopping closes the GATT connection.
        call("stopScanBluetooth", null);
        assertTrue(shadowOf(gatt).isClosed());
    }

    @Test
    public void scanQrDecodesTheCameraCodeAndZYLastQRAnswersItOnce() throws Exception {
        // scanQr starts a ScanActivity with the prompt, which is built here from the intent the
        // page activity started.
        call("scanQr", "Pick-up code");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class, intent).setup().get();
        // The scan layout's first child shows the prompt and its second is the camera preview
        // surface.
        ViewGroup root = (ViewGroup) ((ViewGroup) scan.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Pick-up code", ((TextView) root.getChildAt(0)).getText().toString());
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) root.getChildAt(1)).getFakeSurfaceHolder();
        // Reports the surface as created to each callback, as the system would when the preview
        // view appears.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // A 640x480 preview frame (the camera's default size) showing the code.
        BitMatrix code = new QRCodeWriter().encode("ZY\"42", BarcodeFormat.QR_CODE, 400, 400);
        // A 640x480 frame in NV21 layout needs 640*480 luma bytes plus half as many chroma bytes,
        // 460800 in all; 255 makes the image white.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        Arrays.fill(frame, (byte) 255);
        for (int y = 0; y < 400; y++) {
            for (int x = 0; x < 400; x++) {
                // Draws the 400x400 code into the luma plane centred: (640-400)/2 = 120 across and
                // (480-400)/2 = 40 down, with dark modules set to 0.
                frame[(y + 40) * 640 + x + 120] = code.get(x, y) ? 0 : (byte) 255;
            }
        }
        // Feeding one preview frame is enough for the decode, after which the activity finishes.
        shadowOf((Camera) ReflectionHelpers.getField(scan, "camera")).invokePreviewCallback(frame);
        assertTrue(scan.isFinishing());
        // ZYLastQR hands out the decoded text once; asking again answers "".
        call("ZYLastQR", null);
        assertEquals("ZY\"42", answer());
        call("ZYLastQR", null);
        assertEquals("", answer());
    }

    @Test
    public void barcodeManagerAndDefaultsWorkThroughTheService() {
        // The manager is constructed after install so it binds the recording service.
        Service service = new Service().install();
        BarcodeManager manager = new BarcodeManager();
        assertTrue(manager.isInitialized());
        assertEquals(0, manager.enableSymbology(Symbology.QRCODE, true));
        assertTrue(manager.isSymbologyEnabled(Symbology.QRCODE));
        // Disabling all symbologies also clears QRCODE, showing both calls write the same stored
        // properties.
        assertEquals(0, manager.enableAllSymbologies(false));
        assertFalse(manager.isSymbologyEnabled(Symbology.QRCODE));
        assertFalse(manager.isSymbologySupported(Symbology.PDF417));
        manager.enableWedge(true);
        assertTrue(manager.isWedgeEnabled());
        // Values set through the array calls come back from the array getters below.
        assertEquals(0, manager.setPropertyInts(new int[] {5, 6}, new int[] {50, 60}));
        assertEquals(0, manager.setPropertyStrings(new int[] {7}, new String[] {"s"}));
        int[] ints = new int[2];
        String[] strings = new String[1];
        boolean[] available = new boolean[2];
        assertEquals(0, manager.getPropertyInts(new int[] {5, 6}, ints));
        assertEquals(0, manager.getPropertyStrings(new int[] {7}, strings));
        // Availability follows isPropertySupported per id: property 5 is available, PDF417's is
        // not.
        assertEquals(0, manager.getPropertyAvailability(new int[] {5, Symbology.PDF417.toPropertyID()}, available));
        assertEquals(0, manager.getPropertyRanges(new int[] {5}, new int[][] {new int[2]}));
        assertArrayEquals(new int[] {50, 60}, ints);
        assertArrayEquals(new Object[] {"s"}, strings);
        assertTrue(available[0] && !available[1]);
        // The sum is 0 here because every one of these calls returns the service's answer of 0.
        assertEquals(0, manager.commitProperties() + manager.setDefaults() + manager.pressTrigger()
                + manager.releaseTrigger() + manager.startDecode(50) + manager.stopDecode()
                + manager.enableIllumination() + manager.disableIllumination());
        InitListener init = new InitListener() {
            @Override
            public void onScanInit() {
            }
        };
        DeinitListener deinit = new DeinitListener() {
            @Override
            public void onScanDeinit() {
            }
        };
        assertEquals(0, manager.addInitListener(init) + manager.addDeinitListener(deinit));
        // release removes the init and deinit listeners from the service.
        assertEquals(0, manager.release());
        assertTrue(service.calls.containsAll(Arrays.asList("removeInitActionListener", "removeDeinitActionListener")));
        BarcodeDefaults defaults = new BarcodeDefaults();
        // BarcodeDefaults reads through the service's default-property getters rather than the
        // current values.
        assertEquals(0, defaults.getPropertyInts(new int[] {5}, new int[1]) + defaults.getPropertyStrings(new int[] {7},
                new String[1]) + defaults.getPropertyRanges(new int[] {5}, new int[][] {new int[2]}));
        assertTrue(service.calls.containsAll(Arrays.asList("getDefaultPropertyInts", "getDefaultPropertyStrings")));
        // With the service answering 7, both classes return that value unchanged.
        service.answer = 7;
        assertEquals(7, manager.stopDecode());
        assertEquals(7, defaults.getPropertyInts(new int[] {5}, new int[1]));
    }

    @Test
    public void argumentChecksAnswerTheirCodesWithoutCallingTheService() {
        Service service = new Service().install();
        BarcodeManager manager = new BarcodeManager();
        BarcodeDefaults defaults = new BarcodeDefaults();
        // Clears the calls made while binding so the check below sees only calls caused by the
        // argument checks.
        service.calls.clear();
        // Null listeners or symbologies give -65535 and a negative timeout gives -65534, each
        // before the service is asked.
        assertEquals(-65535, manager.addReadListener(null));
        assertEquals(-65535, manager.removeStopListener(null));
        assertEquals(-65535, manager.enableSymbology(null, true));
        assertEquals(-65534, manager.startDecode(-1));
        // A null array gives -131071; arrays whose sizes do not match give -131070, and each range
        // row must have exactly two slots.
        assertEquals(-131071, manager.setPropertyInts(null, new int[1]));
        assertEquals(-131070, manager.getPropertyAvailability(new int[2], new boolean[1]));
        assertEquals(-131071, manager.getPropertyRanges(new int[1], new int[][] {null}));
        assertEquals(-131070, manager.getPropertyRanges(new int[1], new int[][] {new int[3]}));
        assertEquals(-131071, defaults.getPropertyStrings(null, new String[1]));
        assertEquals(-131070, defaults.getPropertyAvailability(new int[1], new boolean[2]));
        assertEquals(-131070, defaults.getPropertyRanges(new int[1], new int[][] {new int[1]}));
        // None of these rejected calls reached the service.
        assertTrue(service.calls.isEmpty());
        // Enabling an unsupported symbology first asks isPropertySupported and returns -65534
        // without enabling anything.
        assertEquals(-65534, manager.enableSymbology(Symbology.PDF417, true));
        assertEquals(Arrays.asList("isPropertySupported"), service.calls);
    }
}
