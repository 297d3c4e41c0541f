/*
 * Keeps one RFCOMM link to a scale. connect drops any earlier socket, opens a new one and reads it
 * on a thread of its own, then posts the first number in each line to the main thread, which
 * dispatches it into the current web view. connect and stop share the socket field under the
 * object's lock.
 */
package com.synovia.blackbird.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.synovia.blackbird.base.ApplicationExt;
import com.synovia.blackbird.print.BluetoothConst;

import org.json.JSONObject;
import org.xwalk.core.XWalkView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An RFCOMM link to a Bluetooth scale. The scale sends one reading a line; the number in each
 * reaches the current web view as a "getWeight" DOM event.
 */
public class BluetoothWeight {
    /**
     * An optional sign, digits and an optional fraction. In "ST,GS, +12.35kg" the first match is
     * "+12.35".
     */
    private static final Pattern NUMBER = Pattern.compile("[-+]?\\d+(\\.\\d+)?");
    private BluetoothSocket socket;

    public synchronized void connect(String address) {
        // The earlier link is closed and the field cleared first, so the object holds one socket
        // at a time.
        stop();
        try {
            socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)
                    .createRfcommSocketToServiceRecord(BluetoothConst.MY_UUID);
        } catch (IOException e) {
            Log.e("BluetoothWeight", "no socket to " + address, e);
            return;
        }
        // The thread works on this captured socket, not on the field, so a later connect or stop
        // that replaces the field does not change which link this thread reads.
        final BluetoothSocket link = socket;
        new Thread() {
            @Override
            public void run() {
                try {
                    link.connect();
                    BufferedReader in = new BufferedReader(new InputStreamReader(link.getInputStream(), "US-ASCII"));
                    String line;
                    // readLine blocks until a line ends. null means the scale closed the stream.
                    while ((line = in.readLine()) != null) {
                        Matcher weight = NUMBER.matcher(line);
                        // Lines with no number in them are skipped.
                        if (weight.find()) {
                            send(weight.group());
                        }
                    }
                } catch (IOException e) {
                    Log.e("BluetoothWeight", "scale link ended", e);
                }
                // Closes this link however the loop ended, whether at end of stream or on an
                // IOException.
                close(link);
            }
        }.start();
    }

    public synchronized void stop() {
        if (socket != null) {
            close(socket);
            socket = null;
        }
    }

    private static void close(BluetoothSocket link) {
        try {
            link.close();
        } catch (IOException e) {
            // already closed
        }
    }

    private static void send(final String weight) {
        // The web view is used on the main thread, so the weight is posted there. JSONObject.quote
        // turns it into a quoted string literal for the script.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                XWalkView webView = ApplicationExt.getInstance().getCurrentWeb();
                if (webView != null) {
                    webView.evaluateJavascript("document.dispatchEvent(new CustomEvent(\"getWeight\", {'detail': {\n" +
                            "                weight: " + JSONObject.quote(weight) + "\n" +
                            "            }}));", null);
                }
            }
        });
    }
}
