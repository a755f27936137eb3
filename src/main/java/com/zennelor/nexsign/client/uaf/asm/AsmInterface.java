/*
 * Declares the ASM binder contract and its server-side stub. For each transaction the stub checks
 * the interface token, calls the matching method, and writes an empty exception header followed by
 * the result. Booleans travel as int 1 or 0. Callback arguments are read as binders and wrapped by
 * AsmAsyncCallback's asInterface.
 */
package com.zennelor.nexsign.client.uaf.asm;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface AsmInterface extends IInterface {
    boolean provision();
    boolean registerCallback(AsmAsyncCallback cb);
    boolean unregisterCallback(AsmAsyncCallback cb);
    int getTeeStatus();

    abstract class AsmInterfaceStub extends Binder implements AsmInterface {
        public AsmInterfaceStub() {
            // Lets queryLocalInterface return this stub to callers in the same process, so they
            // call it directly instead of through transactions.
            this.attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws
                RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_provision: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = this.provision();
                    // writeNoException has to come before the result because a proxy reads the
                    // exception header first.
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_registerCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    // A null binder in the parcel becomes a null cb, which AsmExternalService
                    // rejects by returning false.
                    AsmAsyncCallback cb = AsmAsyncCallback.AsmAsyncCallbackStub.asInterface(data
                            .readStrongBinder());
                    boolean result = this.registerCallback(cb);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_unregisterCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    AsmAsyncCallback cb = AsmAsyncCallback.AsmAsyncCallbackStub.asInterface(data
                            .readStrongBinder());
                    boolean result = this.unregisterCallback(cb);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getTeeStatus: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = this.getTeeStatus();
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
            }

            // Unknown codes go to Binder, which handles the system transactions and returns false
            // for the rest.
            return super.onTransact(code, data, reply, flags);
        }
    }

    /**
     * The offsets do not follow declaration order: provision 0, getTeeStatus 1, unregisterCallback
     * 2, registerCallback 3. A client proxy must use exactly these values.
     */
    static final int TRANSACTION_provision = (IBinder.FIRST_CALL_TRANSACTION);
    static final int TRANSACTION_registerCallback = (IBinder.FIRST_CALL_TRANSACTION + 3);
    static final int TRANSACTION_unregisterCallback = (IBinder.FIRST_CALL_TRANSACTION + 2);
    static final int TRANSACTION_getTeeStatus = (IBinder.FIRST_CALL_TRANSACTION + 1);

    static final String DESCRIPTOR = "com.zennelor.nexsign.client.uaf.asm.ASMInterface";
}
