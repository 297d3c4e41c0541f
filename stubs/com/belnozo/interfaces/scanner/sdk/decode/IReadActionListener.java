// Stand-in for the belnozo scanner SDK's IReadActionListener (not served): the AIDL callback the scanner
// service calls with each decoded barcode; a remote call arrives through onTransact.
package com.belnozo.interfaces.scanner.sdk.decode;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IReadActionListener extends IInterface {

    void onBarcodeDataReceived(String barcodeData, int symbology, byte[] rawData) throws RemoteException;

    abstract class Stub extends Binder implements IReadActionListener {
        private static final String DESCRIPTOR = "com.belnozo.interfaces.scanner.sdk.decode.IReadActionListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != FIRST_CALL_TRANSACTION) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            onBarcodeDataReceived(data.readString(), data.readInt(), data.createByteArray());
            return true;
        }
    }
}
