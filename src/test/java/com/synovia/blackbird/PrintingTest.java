/*
 * Drives the page's Bluetooth printer and scale handlers against Robolectric's shadow adapter,
 * device and RFCOMM socket, and compares the exact bytes the app writes. Each print job carries a
 * Base64 template that the app fills once per label; lpk, cpcl and tspl build the expected output
 * for each printer family from the rows of LABELS. Because the app prints and connects off the
 * test thread, await and answerTo keep running the main looper while shown gathers the socket
 * output, the last page script and the latest toast into one string. printer prepares the adapter
 * and device before each test, and freshSocket must run again whenever a test needs a new socket
 * and an empty capture.
 */
package com.synovia.blackbird;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.widget.TextView;
import android.widget.Toast;

import com.synovia.blackbird.print.BluetoothConst;
import com.synovia.blackbird.support.Base64;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PipedInputStream;
import java.util.Collections;

public class PrintingTest extends PageTestBase {
    /**
     * The one shadow device address used by every job and every connect call.
     */
    private static final String ADDR = "00:11:22:33:44:55";
    /** Label 1 cuts its text at #{###}; label 2, listed in printRebates, keeps the rest. */
    private static final String TEMPLATE = "{content:{page:{w:400,h:300},"
            + "text:[{d:'#{index}/#{indexName} #{labelNo} A#{###}B #{backSheetNo}',f:55,xs:2,x:10,y:60}],"
            + "line:[{x:0,y:50,w:400,h:2}],barcode:[{d:'#{labelNo}',x:5,y:100,m:0,r:1,w:2,h:60}],"
            + "QRCode:[{d:'Q#{backSheetNo}',m:2,u:4,x:200,y:100}],setting:{printRebates:'#2#'}}}";
    /**
     * One row per label: the filled text line, the barcode data and the QR data that a job over
     * labels 1 to 2 with goodsAmount 2 should produce.
     */
    private static final String[][] LABELS = {{"1/第一联 001002 A", "001002", "Q01"},
            {"2/第二联 002002 AB 02", "002002", "Q02"}};

    private BluetoothAdapter adapter;
    private BluetoothDevice device;
    private BluetoothSocket socket;
    /**
     * Collects everything drained from the socket's output sink across a test; freshSocket empties
     * it.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    @Before
    public void printer() throws Exception {
        adapter = BluetoothAdapter.getDefaultAdapter();
        // The adapter starts enabled, and the device is named LPK130, the name the connect toasts
        // show.
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(ADDR);
        shadowOf(device).setName("LPK130");
        freshSocket();
    }

    /** Robolectric hands every RFCOMM socket out as one object; a closed one is replaced here. */
    private void freshSocket() throws IOException {
        // Clearing the shared socket lets the next create call return a new, unclosed one, which
        // tests need after closing a socket to simulate an unreachable printer.
        ShadowBluetoothDevice.reset();
        socket = device.createRfcommSocketToServiceRecord(BluetoothConst.MY_UUID);
        out.reset();
    }

    private static JSONObject job(String type, int start, int end) throws Exception {
        // Builds a request for labels start through end with two goods; the template goes as
        // Base64 of its UTF-8 bytes. A null type leaves the "type" key out, because org.json
        // removes a key put with null.
        return new JSONObject().put("address", ADDR).put("type", type).put("start", start).put("end", end)
                .put("goodsAmount", 2).put("template", Base64.encode(TEMPLATE.getBytes("UTF-8")));
    }

    /** Runs the main looper and the app's threads until a toast, the page or the socket shows text. */
    private void await(String text) throws Exception {
        String shown = shown();
        // Polls up to 300 times at 10 ms, about 3 seconds, then fails with everything gathered as
        // the message.
        for (int i = 0; i < 300 && !shown.contains(text); i++) {
            Thread.sleep(10);
            idle();
            shown = shown();
        }
        assertTrue(shown, shown.contains(text));
    }

    /** Sends the page's call and runs the app until the page has its answer. */
    private Object answerTo(String handler, Object data) throws Exception {
        String before = script();
        call(handler, data);
        // Compares by reference, so any newly evaluated script ends the wait even if its text
        // equals the previous one.
        for (int i = 0; i < 300 && script() == before; i++) {
            Thread.sleep(10);
            idle();
        }
        // Drains the socket into out before returning, so callers can check the written bytes
        // right away.
        shown();
        return answer();
    }

    private String shown() throws Exception {
        PipedInputStream sink = shadowOf(socket).getOutputStreamSink();
        // Reads only what is already available, so draining never blocks on the pipe.
        while (sink.available() > 0) {
            out.write(sink.read());
        }
        // Socket bytes are decoded as GBK to match the encoding the expected labels use.
        return out.toString("GBK") + script() + toast();
    }

    private static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return "";
        }
        // Toasts with a custom view keep their text in TextViewInfo; plain toasts are read
        // directly, and no toast gives "".
        if (toast.getView() != null) {
            return ((TextView) toast.getView().findViewById(R.id.TextViewInfo)).getText().toString();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    private static String hex(byte[] bytes) {
        StringBuilder s = new StringBuilder();
        for (byte b : bytes) {
            // Two lowercase hex digits per byte, e.g. bytes 0x1b and 0x40 give "1b40".
            s.append(String.format("%02x", b));
        }
        return s.toString();
    }

    private static String gbk(String text) throws Exception {
        // Each LPK text field is the GBK bytes followed by a single 00 byte.
        return hex(text.getBytes("GBK")) + "00";
    }

    /** One LPK130 page of TEMPLATE: wake, reset, page, text (y-48), line, Code 128, QR, output. */
    private static String lpk(String[] label) throws Exception {
        return "00000000001b40" + "1a5090012c01" + "1a540a000c0010000000" + gbk(label[0])
                + "1a4c02" + "0000020090010200" + "1a42050034000001023c" + gbk(label[1])
                + "1a51c800340002000204" + gbk(label[2]) + "1a4f00";
    }

    private static String cpcl(String[] label) {
        // A CPCL form in the printer's command language, with TEMPLATE's page height, text, line,
        // Code 128 barcode and QR code, ending in FORM and PRINT.
        return "! 0 200 200 300 1\r\nPAGE-WIDTH 400\r\nSETMAG 2 2\r\nTEXT 55 0 10 60 " + label[0]
                + "\r\nLINE 0 50 400 50 2\r\nBARCODE 128 2 1 60 5 100 " + label[1]
                + "\r\nB QR 200 100 M 2 U 4\r\nMA," + label[2] + "\r\nENDQR\r\nFORM\r\nPRINT\r\n";
    }

    private static String tspl(String[] label) {
        // A TSPL label built from the same template fields: text, a bar for the line, a Code 128
        // barcode and a QR code, then one print.
        return "SIZE 50 mm,37 mm\r\nGAP 2 mm,0 mm\r\nCLS\r\nTEXT 10,60,\"TSS24.BF2\",0,2,2,\"" + label[0]
                + "\"\r\nBAR 0,50,400,2\r\nBARCODE 5,100,\"128\",60,0,0,2,2,\"" + label[1]
                + "\"\r\nQRCODE 200,100,M,4,A,0,\"" + label[2] + "\"\r\nPRINT 1\r\n";
    }

    @Test
    public void printOverSppWritesEachLabelAsLpkCommands() throws Exception {
        // An empty answer means success; both labels must reach the socket in order as LPK bytes.
        assertEquals("", answerTo("print", job("LPK130", 1, 2)));
        assertEquals(lpk(LABELS[0]) + lpk(LABELS[1]), hex(out.toByteArray()));
    }

    @Test
    public void cpclAndTsplPrintersFillTheSameTemplate() throws Exception {
        String[] types = {"XT4131A", "HMZ3", "GP3120TL"};
        for (String type : types) {
            freshSocket();
            // Method 1 selects a different way of sending; GP3120TL gets TSPL while the other two
            // types get the same CPCL output.
            assertEquals("", answerTo("print", job(type, 1, 2).put("method", 1)));
            String expected = type.equals("GP3120TL") ? tspl(LABELS[0]) + tspl(LABELS[1]) : cpcl(LABELS[0]) + cpcl(LABELS[1]);
            assertEquals(type, expected, out.toString("GBK"));
        }
    }

    @Test
    public void printAnswersErrorWhenPrinterCannotOpenOrTypeIsUnknown() throws Exception {
        // With the socket already closed the connection fails and the page gets "print-error".
        socket.close(); // the printer cannot be reached
        assertEquals("print-error", answerTo("print", job("LPK130", 1, 1)));

        freshSocket();
        // An unknown printer type also answers "print-error" and writes nothing.
        assertEquals("print-error", answerTo("print", job("ZEBRA", 1, 1)));
        assertEquals(0, out.size());
    }

    @Test
    public void endBeforeStartWarnsAndPrintsNothing() throws Exception {
        // An end before the start is rejected with a warning before any connection, so the socket
        // stays unconnected and empty.
        call("print", job("LPK130", 2, 1));

        assertTrue(shown().contains("结束位置不能少于开始位置"));
        assertEquals(0, out.size());
        assertFalse(socket.isConnected());
    }

    @Test
    public void chatServiceConnectsPrintsAndStops() throws Exception {
        // Connecting starts the application's chat service; the success toast names the device.
        call("connectBluetooth", ADDR);
        await("成功连接打印机LPK130");

        // Method 2 prints through the connection the chat service already holds.
        assertEquals("", answerTo("print", job("HMZ3", 1, 1).put("method", 2)));
        assertEquals(cpcl(LABELS[0]), out.toString("GBK"));

        // Stopping answers its message, closes the socket and clears the service from the
        // application.
        call("stopBluetooth", null);
        assertEquals("断开连接成功", answer());
        assertFalse(socket.isConnected());
        assertNull(app.getMBlueChatService());
    }

    @Test
    public void failedConnectionWarnsAndTheNextConnectDialsAgain() throws Exception {
        // A closed socket makes the connect attempt fail with a warning.
        socket.close(); // the printer is off
        call("connectBluetooth", ADDR);
        await("无法连接打印机");
        // The failed service stays on the application at state 1; after a fresh socket the next
        // connect dials again and reaches state 3.
        assertEquals(1, app.getMBlueChatService().getState());

        freshSocket();
        call("connectBluetooth", ADDR);
        await("成功连接打印机LPK130");
        assertEquals(3, app.getMBlueChatService().getState());
    }

    @Test
    public void printListBeforeConnectingPrintsEveryItemOnceConnected() throws Exception {
        // The list's jobs carry no type, so the type comes from the printList request; every item
        // is printed once the connection opens, in list order.
        JSONArray list = new JSONArray().put(job(null, 1, 1)).put(job(null, 2, 2));
        assertEquals("", answerTo("printList", new JSONObject().put("address", ADDR).put("type", "XT4131A").put("list", list)));
        assertEquals(cpcl(LABELS[0]) + cpcl(LABELS[1]), out.toString("GBK"));
    }

    @Test
    public void bluetoothStateAndPairedDevices() throws Exception {
        call("getBluetoothState", null);
        // An enabled adapter reports the state "ready".
        assertEquals("ready", ((JSONObject) answer()).getString("state"));

        shadowOf(adapter).setEnabled(false);
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        // getBluetoothInfo turns a disabled adapter back on and lists each paired device with its
        // name, address and mod 0.
        call("getBluetoothInfo", null);
        assertTrue(adapter.isEnabled());
        assertEquals("[{\"name\":\"LPK130\",\"address\":\"" + ADDR + "\",\"mod\":0}]", answer().toString());
    }

    @Test
    public void scaleWeightsReachThePageUntilStopped() throws Exception {
        call("connectBluetoothWeight", ADDR);
        // A scale line fed into the socket's input reaches the page as a getWeight event carrying
        // the number without sign, spaces or unit.
        shadowOf(socket).getInputStreamFeeder().write("ST,GS,+  1.25kg\r\n".getBytes("US-ASCII"));
        await("getWeight\", {'detail': {\n                weight: \"1.25\"\n");

        // Stopping the scale closes its socket and clears it from the application.
        call("stopBluetoothWeight", null);
        assertFalse(socket.isConnected());
        assertNull(app.getBluetoothWeight());
    }

    @Test
    public void scaleWithBluetoothOffToasts() throws Exception {
        // With Bluetooth off the scale is never created and the user gets a toast.
        shadowOf(adapter).setEnabled(false);
        call("connectBluetoothWeight", ADDR);

        assertEquals("蓝牙功能尚未打开，请打开蓝牙！", ShadowToast.getTextOfLatestToast());
        assertNull(app.getBluetoothWeight());
    }
}
