// Stand-in for the belnozo scanner SDK's IScannerService (not served): the AIDL interface of the
// device's "scanner" service. asInterface gives the service itself when it lives in this process,
// else a Proxy that sends each call as a binder transaction (call number n = FIRST_CALL_TRANSACTION + n;
// reply: exception header, int result, then any out array).
package com.belnozo.interfaces.scanner.sdk.server;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.belnozo.interfaces.scanner.sdk.decode.IDeinitActionListener;
import com.belnozo.interfaces.scanner.sdk.decode.IInitActionListener;
import com.belnozo.interfaces.scanner.sdk.decode.IReadActionListener;
import com.belnozo.interfaces.scanner.sdk.decode.IStartActionListener;
import com.belnozo.interfaces.scanner.sdk.decode.IStopActionListener;
import com.belnozo.interfaces.scanner.sdk.decode.ITimeoutActionListener;

public interface IScannerService extends IInterface {

    int addReadActionListener(IReadActionListener listener) throws RemoteException;

    int removeReadActionListener(IReadActionListener listener) throws RemoteException;

    int addStartActionListener(IStartActionListener listener) throws RemoteException;

    int removeStartActionListener(IStartActionListener listener) throws RemoteException;

    int addStopActionListener(IStopActionListener listener) throws RemoteException;

    int removeStopActionListener(IStopActionListener listener) throws RemoteException;

    int addTimeoutActionListener(ITimeoutActionListener listener) throws RemoteException;

    int removeTimeoutActionListener(ITimeoutActionListener listener) throws RemoteException;

    int addInitActionListener(IInitActionListener listener) throws RemoteException;

    int removeInitActionListener(IInitActionListener listener) throws RemoteException;

    int addDeinitActionListener(IDeinitActionListener listener) throws RemoteException;

    int removeDeinitActionListener(IDeinitActionListener listener) throws RemoteException;

    int startDecode(int timeout) throws RemoteException;

    int stopDecode() throws RemoteException;

    int pressTrigger() throws RemoteException;

    int releaseTrigger() throws RemoteException;

    int enableIllumination() throws RemoteException;

    int disableIllumination() throws RemoteException;

    boolean isInitialized() throws RemoteException;

    boolean isPropertySupported(int propertyID) throws RemoteException;

    int getPropertyInt(int propertyID) throws RemoteException;

    int setPropertyInt(int propertyID, int value) throws RemoteException;

    int getPropertyInts(int[] propertyIDs, int idSize, int[] values, int valuesSize) throws RemoteException;

    int setPropertyInts(int[] propertyIDs, int idSize, int[] values, int valuesSize) throws RemoteException;

    int getPropertyStrings(int[] propertyIDs, int idSize, String[] values, int valuesSize) throws RemoteException;

    int setPropertyStrings(int[] propertyIDs, int idSize, String[] values, int valuesSize) throws RemoteException;

    int getDefaultPropertyInts(int[] propertyIDs, int idSize, int[] values, int valuesSize) throws RemoteException;

    int getDefaultPropertyStrings(int[] propertyIDs, int idSize, String[] values, int valuesSize) throws RemoteException;

    int getPropertyRange(int propertyID, int[] range) throws RemoteException;

    int commitProperties() throws RemoteException;

    int setDefaults() throws RemoteException;

    /**
     * This Stub does not override onTransact, unlike an AIDL-generated Stub, whose onTransact
     * unpacks each call number and runs the matching method. So a service built on this one
     * answers only the transactions Binder itself handles.
     */
    abstract class Stub extends Binder implements IScannerService {
        private static final String DESCRIPTOR = "com.belnozo.interfaces.scanner.sdk.server.IScannerService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IScannerService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IScannerService) {
                return (IScannerService) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IScannerService {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            private Parcel args(int... values) {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                for (int value : values) {
                    data.writeInt(value);
                }
                return data;
            }

            private Parcel listener(IInterface listener) {
                Parcel data = args();
                data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                return data;
            }

            private Parcel ids(int[] propertyIDs, int idSize) {
                Parcel data = args();
                data.writeIntArray(propertyIDs);
                data.writeInt(idSize);
                return data;
            }

            private int send(int n, Parcel data, Object out) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    mRemote.transact(FIRST_CALL_TRANSACTION + n, data, reply, 0);
                    reply.readException();
                    int result = reply.readInt();
                    if (out instanceof int[]) {
                        reply.readIntArray((int[]) out);
                    } else if (out instanceof String[]) {
                        reply.readStringArray((String[]) out);
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public int addReadActionListener(IReadActionListener l) throws RemoteException {
                return send(0, listener(l), null);
            }

            public int removeReadActionListener(IReadActionListener l) throws RemoteException {
                return send(1, listener(l), null);
            }

            public int addStartActionListener(IStartActionListener l) throws RemoteException {
                return send(2, listener(l), null);
            }

            public int removeStartActionListener(IStartActionListener l) throws RemoteException {
                return send(3, listener(l), null);
            }

            public int addStopActionListener(IStopActionListener l) throws RemoteException {
                return send(4, listener(l), null);
            }

            public int removeStopActionListener(IStopActionListener l) throws RemoteException {
                return send(5, listener(l), null);
            }

            public int addTimeoutActionListener(ITimeoutActionListener l) throws RemoteException {
                return send(6, listener(l), null);
            }

            public int removeTimeoutActionListener(ITimeoutActionListener l) throws RemoteException {
                return send(7, listener(l), null);
            }

            public int addInitActionListener(IInitActionListener l) throws RemoteException {
                return send(8, listener(l), null);
            }

            public int removeInitActionListener(IInitActionListener l) throws RemoteException {
                return send(9, listener(l), null);
            }

            public int addDeinitActionListener(IDeinitActionListener l) throws RemoteException {
                return send(10, listener(l), null);
            }

            public int removeDeinitActionListener(IDeinitActionListener l) throws RemoteException {
                return send(11, listener(l), null);
            }

            public int startDecode(int timeout) throws RemoteException {
                return send(12, args(timeout), null);
            }

            public int stopDecode() throws RemoteException {
                return send(13, args(), null);
            }

            public int pressTrigger() throws RemoteException {
                return send(14, args(), null);
            }

            public int releaseTrigger() throws RemoteException {
                return send(15, args(), null);
            }

            public int enableIllumination() throws RemoteException {
                return send(16, args(), null);
            }

            public int disableIllumination() throws RemoteException {
                return send(17, args(), null);
            }

            public boolean isInitialized() throws RemoteException {
                return send(18, args(), null) != 0;
            }

            public boolean isPropertySupported(int propertyID) throws RemoteException {
                return send(19, args(propertyID), null) != 0;
            }

            public int getPropertyInt(int propertyID) throws RemoteException {
                return send(20, args(propertyID), null);
            }

            public int setPropertyInt(int propertyID, int value) throws RemoteException {
                return send(21, args(propertyID, value), null);
            }

            public int getPropertyInts(int[] propertyIDs, int idSize, int[] values, int valuesSize) throws RemoteException {
                Parcel data = ids(propertyIDs, idSize);
                data.writeInt(valuesSize);
                return send(22, data, values);
            }

            public int setPropertyInts(int[] propertyIDs, int idSize, int[] values, int valuesSize) throws RemoteException {
                Parcel data = ids(propertyIDs, idSize);
                data.writeIntArray(values);
                data.writeInt(valuesSize);
                return send(23, data, null);
            }

            public int getPropertyStrings(int[] propertyIDs, int idSize, String[] values, int valuesSize) throws RemoteException {
                Parcel data = ids(propertyIDs, idSize);
                data.writeInt(valuesSize);
                return send(24, data, values);
            }

            public int setPropertyStrings(int[] propertyIDs, int idSize, String[] values, int valuesSize) throws RemoteException {
                Parcel data = ids(propertyIDs, idSize);
                data.writeStringArray(values);
                data.writeInt(valuesSize);
                return send(25, data, null);
            }

            public int getDefaultPropertyInts(int[] propertyIDs, int idSize, int[] values, int valuesSize) throws RemoteException {
                Parcel data = ids(propertyIDs, idSize);
                data.writeInt(valuesSize);
                return send(26, data, values);
            }

            public int getDefaultPropertyStrings(int[] propertyIDs, int idSize, String[] values, int valuesSize) throws RemoteException {
                Parcel data = ids(propertyIDs, idSize);
                data.writeInt(valuesSize);
                return send(27, data, values);
            }

            public int getPropertyRange(int propertyID, int[] range) throws RemoteException {
                return send(28, args(propertyID), range);
            }

            public int commitProperties() throws RemoteException {
                return send(29, args(), null);
            }

            public int setDefaults() throws RemoteException {
                return send(30, args(), null);
            }
        }
    }
}
