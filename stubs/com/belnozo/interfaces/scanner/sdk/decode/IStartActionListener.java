// Stand-in for the belnozo scanner SDK's IStartActionListener (not served): the AIDL callback the scanner
// service calls when decoding starts; a remote call arrives through onTransact.
package com.belnozo.interfaces.scanner.sdk.decode;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IStartActionListener extends IInterface {

    void onStartEventReceived() throws RemoteException;

    abstract class Stub extends Binder implements IStartActionListener {
        private static final String DESCRIPTOR = "com.belnozo.interfaces.scanner.sdk.decode.IStartActionListener";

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
            onStartEventReceived();
            return true;
        }
    }
}
