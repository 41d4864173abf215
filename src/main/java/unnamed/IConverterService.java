/*
 * Binder contract exposing four calls, start, isRunning, stopQueue and startQueue, to callers in
 * this or another process. The service side extends Stub: onTransact checks the interface token
 * and maps transaction codes 1 to 4 onto those methods. Callers use asInterface, which returns the
 * local object when the binder lives in the same process and wraps it in a Proxy otherwise. Proxy
 * writes the token, sends the code, then reads any exception and, for isRunning, the boolean from
 * the reply. Proxy falls back to a static default implementation only when transact reports the
 * code unhandled.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IConverterService extends IInterface {
    void start() throws RemoteException;

    boolean isRunning() throws RemoteException;

    void stopQueue() throws RemoteException;

    void startQueue() throws RemoteException;

    abstract class Stub extends Binder implements IConverterService {
        public Stub() {
            // Registering under the descriptor is what lets queryLocalInterface find this object
            // in-process.
            attachInterface(this, "com.dralatro.mp3converter.Iserviceconverter");
        }

        /**
         * A null binder gives null. The same-process object is returned directly so calls skip
         * parceling.
         */
        public static IConverterService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("com.dralatro.mp3converter.Iserviceconverter");
            if (iin != null && iin instanceof IConverterService) {
                return (IConverterService) iin;
            }
            return new Proxy(obj);
        }

        public static IConverterService getDefaultImpl() {
            // Stays null unless something assigns Proxy.DEFAULT_IMPL.
            return Proxy.DEFAULT_IMPL;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Answers with the descriptor without checking an interface token.
            if (code == IBinder.INTERFACE_TRANSACTION) {
                reply.writeString("com.dralatro.mp3converter.Iserviceconverter");
                return true;
            }
            // These codes must match the numbers Proxy sends. enforceInterface throws
            // SecurityException when the caller wrote another descriptor. writeNoException comes
            // before any result so the caller's readException sees success.
            switch (code) {
                case 1:
                    data.enforceInterface("com.dralatro.mp3converter.Iserviceconverter");
                    start();
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface("com.dralatro.mp3converter.Iserviceconverter");
                    boolean _result = isRunning();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                case 3:
                    data.enforceInterface("com.dralatro.mp3converter.Iserviceconverter");
                    stopQueue();
                    reply.writeNoException();
                    return true;
                case 4:
                    data.enforceInterface("com.dralatro.mp3converter.Iserviceconverter");
                    startQueue();
                    reply.writeNoException();
                    return true;
                default:
                    // Unknown codes go to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        static final class Proxy implements IConverterService {
            /**
             * Called in place of the remote when transact returns false, meaning the remote did
             * not handle the code.
             */
            public static IConverterService DEFAULT_IMPL;
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            public final IBinder asBinder() {
                return this.remote;
            }

            public final void start() throws RemoteException {
                // Parcels come from a shared pool and are recycled in finally on every path,
                // including exceptions.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.dralatro.mp3converter.Iserviceconverter");
                    // The reply is read when the remote handled the code or when no default is
                    // set. Only a false return with a default present redirects the call.
                    if (this.remote.transact(1, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().start();
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public final boolean isRunning() throws RemoteException {
                boolean _result = false;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.dralatro.mp3converter.Iserviceconverter");
                    if (this.remote.transact(2, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        // Any nonzero int counts as true, matching the 1 or 0 that onTransact
                        // writes.
                        if (_reply.readInt() != 0) {
                            _result = true;
                        }
                        return _result;
                    }
                    return Stub.getDefaultImpl().isRunning();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public final void stopQueue() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.dralatro.mp3converter.Iserviceconverter");
                    // Same pattern as start, using code 3.
                    if (this.remote.transact(3, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().stopQueue();
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public final void startQueue() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.dralatro.mp3converter.Iserviceconverter");
                    // Same pattern with code 4, which onTransact dispatches to startQueue.
                    if (this.remote.transact(4, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().startQueue();
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
