// Stand-in for the belnozo scanner SDK's IStopActionListener (not served): the AIDL callback the scanner
// service calls when decoding stops; a remote call arrives through onTransact.
package com.belnozo.interfaces.scanner.sdk.decode;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IStopActionListener extends IInterface {

    void onStopEventReceived() throws RemoteException;

    abstract class Stub extends Binder implements IStopActionListener {
        private static final String DESCRIPTOR = "com.belnozo.interfaces.scanner.sdk.decode.IStopActionListener";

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
            onStopEventReceived();
            return true;
        }
    }
}
