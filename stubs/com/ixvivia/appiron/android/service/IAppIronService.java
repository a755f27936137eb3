package com.ixvivia.appiron.android.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Stand-in for the AppIron SDK's service interface (the SDK's binary part isn't here). The app
 * only turns a binder into it; no method of it is called.
 */
public interface IAppIronService extends IInterface {

    abstract class Stub extends Binder implements IAppIronService {

        public static IAppIronService asInterface(IBinder binder) {
            return binder instanceof IAppIronService ? (IAppIronService) binder : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
