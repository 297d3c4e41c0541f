package com.synovia.blackbird.print;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.OutputStream;

/**
 * One RFCOMM socket to the printer, opened before each print run and written once per label.
 */
public class CommBluetooth {
    public static String ErrorMessage = "";
    private static BluetoothSocket socket;
    private static OutputStream out;

    /** Closes the earlier socket, if any, and connects to the printer at address. */
    public static synchronized boolean OpenPrinter(String address) {
        close();
        try {
            socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)
                    .createRfcommSocketToServiceRecord(BluetoothConst.MY_UUID);
            socket.connect();
            out = socket.getOutputStream();
            ErrorMessage = "";
            return true;
        } catch (Exception e) {
            ErrorMessage = "无法连接打印机：" + e.getMessage();
            close();
            return false;
        }
    }

    public static synchronized void SPPWrite(byte[] data) throws IOException {
        if (out == null) {
            throw new IOException("打印机未连接");
        }
        out.write(data);
        out.flush();
    }

    private static void close() {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            // already closed
        }
        socket = null;
        out = null;
    }
}
