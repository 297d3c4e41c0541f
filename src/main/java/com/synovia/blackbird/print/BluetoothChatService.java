/*
 * Keeps one outgoing RFCOMM link to a printer. connect replaces any earlier link with a Link
 * thread that connects, reports success and then reads until the socket closes. write sends bytes
 * only while the state is connected. Every Link callback compares itself with mLink under the
 * lock, so a replaced link's late success or failure changes nothing.
 */
package com.synovia.blackbird.print;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The link to a chosen printer: a client RFCOMM socket kept open between print runs. Reports to
 * the handler: what 1 = new state in arg1, what 4 = connected ("device_name"), what 5 = a
 * message to show ("toast").
 */
public class BluetoothChatService {
    private static final int STATE_NONE = 0;
    private static final int STATE_LISTEN = 1;
    private static final int STATE_CONNECTING = 2;
    private static final int STATE_CONNECTED = 3;

    private final Handler mHandler;
    private Link mLink;
    /**
     * Changed only through setState under this object's lock, and each change is reported to the
     * handler.
     */
    private int mState = STATE_NONE;

    public BluetoothChatService(Handler handler) {
        mHandler = handler;
    }

    public synchronized int getState() {
        return mState;
    }

    private synchronized void setState(int state) {
        mState = state;
        // what 1 with the new state in arg1; arg2 is -1.
        mHandler.obtainMessage(1, state, -1).sendToTarget();
    }

    /** Drops any link and waits for the next connect; a printer never dials in, so nothing listens. */
    public synchronized void start() {
        cancel();
        setState(STATE_LISTEN);
    }

    public synchronized void stop() {
        cancel();
        setState(STATE_NONE);
    }

    /**
     * The earlier link is dropped before the new socket is made, even if making it throws.
     * connected() needs this lock, so the thread cannot report connected until the state is
     * already CONNECTING; a fast connect is never overwritten.
     */
    public synchronized void connect(BluetoothDevice device) throws IOException {
        cancel();
        mLink = new Link(device, device.createRfcommSocketToServiceRecord(BluetoothConst.MY_UUID));
        mLink.start();
        setState(STATE_CONNECTING);
    }

    /**
     * The lock covers only the check and the link read. The blocking write runs outside it, so a
     * slow printer does not hold up state changes. A link closed in the meantime makes the write
     * throw IOException to the caller.
     */
    public void write(byte[] out) throws IOException {
        Link link;
        synchronized (this) {
            if (mState != STATE_CONNECTED) {
                throw new IOException("打印机未连接");
            }
            link = mLink;
        }
        link.out.write(out);
        link.out.flush();
    }

    /**
     * Closing the socket makes the thread's blocking connect or read throw. The thread then calls
     * failed, which ignores it because mLink no longer points to it.
     */
    private void cancel() {
        if (mLink != null) {
            mLink.close();
            mLink = null;
        }
    }

    /**
     * Returns false for a link replaced while connecting, so that thread closes itself without
     * touching the state.
     */
    private synchronized boolean connected(Link link) {
        if (link != mLink) {
            return false;
        }
        setState(STATE_CONNECTED);
        send(4, "device_name", link.device.getName());
        return true;
    }

    /**
     * Only the current link reports. start then drops it and sets the listen state, so write fails
     * until the next connect.
     */
    private synchronized void failed(Link link, String text) {
        if (link == mLink) {
            send(5, "toast", text);
            start();
        }
    }

    private void send(int what, String key, String value) {
        Message msg = mHandler.obtainMessage(what);
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    private class Link extends Thread {
        final BluetoothDevice device;
        final BluetoothSocket socket;
        /**
         * volatile because the link thread sets it and the caller's thread reads it in write.
         */
        volatile OutputStream out;

        Link(BluetoothDevice device, BluetoothSocket socket) {
            this.device = device;
            this.socket = socket;
        }

        @Override
        public void run() {
            String text = "无法连接打印机";
            try {
                socket.connect();
                InputStream in = socket.getInputStream();
                out = socket.getOutputStream();
                if (!connected(this)) {
                    throw new IOException("replaced");
                }
                text = "打印机连接已断开";
                byte[] buffer = new byte[256];
                // read blocks until the printer closes the link (-1) or the socket fails; either
                // way the loop ends and the link is gone.
                while (in.read(buffer) >= 0) {
                    // the printer's status bytes are not used
                }
            } catch (IOException e) {
                // reported below
            }
            // The socket is closed on every path before the failure is reported.
            close();
            failed(this, text);
        }

        void close() {
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }
}
