// Stand-in for the belnozo scanner SDK's IInitActionListener (not served): the AIDL callback the scanner
// service calls when the scanner module has started; a remote call arrives through onTransact.
package com.belnozo.interfaces.scanner.sdk.decode;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IInitActionListener extends IInterface {

    void onInitEventReceived() throws RemoteException;

    abstract class Stub extends Binder implements IInitActionListener {
        private static final String DESCRIPTOR = "com.belnozo.interfaces.scanner.sdk.decode.IInitActionListener";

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
            onInitEventReceived();
            return true;
        }
    }
}
