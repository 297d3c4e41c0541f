// Stand-in for the BLE scanner maker's HPRTHelper (not served): a GATT link to the scanner that turns on
// its notifications, writes the setting bytes to it and hands each notification on; the listeners are
// called on the main thread.
package com.evbelor.m300lib;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class HPRTHelper {

    public interface onConnect {
        void succeed();

        void failure();
    }

    public interface onGattdata {
        void getdata(byte[] data);
    }

    public interface onDisconnect {
        void succeed();
    }

    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static HPRTHelper helper;

    private BluetoothDevice device;
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic writer;
    private onConnect connectListener;
    private onGattdata dataListener;
    private onDisconnect disconnectListener;

    public static synchronized HPRTHelper getHPRTHelper(Context context) {
        if (helper == null) {
            helper = new HPRTHelper();
        }
        return helper;
    }

    public void setDevice(BluetoothDevice device) {
        this.device = device;
    }

    public void buleconnect(Context context, onConnect listener) {
        connectListener = listener;
        gatt = device.connectGatt(context, false, callback);
    }

    public void setSetting(byte[] setting) {
        writer.setValue(setting);
        gatt.writeCharacteristic(writer);
    }

    public void getGattData(onGattdata listener) {
        dataListener = listener;
    }

    public void disconnect(onDisconnect listener) {
        if (gatt == null) {
            listener.succeed();
            return;
        }
        disconnectListener = listener;
        gatt.disconnect();
    }

    private static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    // Ends the pending connect with succeed() or failure(); a later drop of the link tells no one.
    private void connected(final boolean ok) {
        final onConnect listener = connectListener;
        connectListener = null;
        if (listener != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (ok) {
                        listener.succeed();
                    } else {
                        listener.failure();
                    }
                }
            });
        }
    }

    private final BluetoothGattCallback callback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                g.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                g.close();
                gatt = null;
                connected(false);
                final onDisconnect listener = disconnectListener;
                disconnectListener = null;
                if (listener != null) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            listener.succeed();
                        }
                    });
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            // The scanner's own service: the first characteristic that can be written takes the
            // settings, the first that notifies brings the reads (standard 0x180x services skipped).
            BluetoothGattCharacteristic notifier = null;
            writer = null;
            for (BluetoothGattService service : g.getServices()) {
                if (service.getUuid().toString().startsWith("0000180")) {
                    continue;
                }
                for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
                    int props = c.getProperties();
                    if (notifier == null && (props & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                        notifier = c;
                    }
                    if (writer == null && (props & (BluetoothGattCharacteristic.PROPERTY_WRITE
                            | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0) {
                        writer = c;
                    }
                }
            }
            if (status != BluetoothGatt.GATT_SUCCESS || notifier == null || writer == null) {
                g.disconnect();
                return;
            }
            g.setCharacteristicNotification(notifier, true);
            BluetoothGattDescriptor config = notifier.getDescriptor(CLIENT_CONFIG);
            if (config == null) {
                connected(true);
                return;
            }
            config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            g.writeDescriptor(config);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                connected(true);
            } else {
                g.disconnect();
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            final byte[] data = c.getValue();
            post(new Runnable() {
                @Override
                public void run() {
                    if (dataListener != null) {
                        dataListener.getdata(data);
                    }
                }
            });
        }
    };
}
