/*
 * Defines a binder callback that carries one boolean to a client. Its stub decodes incoming
 * transactions and its proxy encodes outgoing ones. The proxy writes the interface token and then
 * the flag as an int. The stub checks that same token before calling onFinished, so both sides
 * must share DESCRIPTOR and TRANSACTION_onFinished.
 */
package com.zennelor.nexsign.client.uaf.asm;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface AsmAsyncCallback extends IInterface {
    void onFinished(boolean success) throws RemoteException;

    abstract class AsmAsyncCallbackStub extends Binder implements AsmAsyncCallback {
        public static AsmAsyncCallback asInterface(IBinder obj) {
            if (obj == null)
                return null;
            // queryLocalInterface returns the object itself when the binder lives in this process
            // and was attached under DESCRIPTOR; otherwise calls go through a proxy that marshals
            // them.
            IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            if (iface != null && iface instanceof AsmAsyncCallback) {
                return (AsmAsyncCallback) iface;
            }
            return new AsmAsyncCallbackProxy(obj);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onFinished:
                    data.enforceInterface(DESCRIPTOR);
                    // Any non-zero int counts as true, which matches the proxy's 1/0 encoding.
                    boolean success = data.readInt() != 0;
                    onFinished(success);
                    // Nothing is written to reply because the proxy sends this call one-way.
                    return true;
            }

            return super.onTransact(code, data, reply, flags);
        }

        private static final class AsmAsyncCallbackProxy implements AsmAsyncCallback {
            private IBinder remote;

            AsmAsyncCallbackProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public final IBinder asBinder() {
                return remote;
            }

            @Override
            public final void onFinished(boolean success) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(success ? 1 : 0);
                    // FLAG_ONEWAY makes transact return without waiting for the receiver, so no
                    // reply parcel is passed and the sender learns nothing of what onFinished
                    // does.
                    remote.transact(TRANSACTION_onFinished, data, null, FLAG_ONEWAY);
                } finally {
                    // Runs even if transact throws, returning the parcel to the pool.
                    data.recycle();
                }
            }
        }
    }

    static final int TRANSACTION_onFinished = (IBinder.FIRST_CALL_TRANSACTION);

    static final String DESCRIPTOR = "com.zennelor.nexsign.client.uaf.asm.ASMAsyncCallback";
}
