/*
 * Defines a Binder interface with a single call, getUsernamePassword, and the abstract Stub that a
 * service extends to answer it. A caller writes the interface token, then the host and then the
 * realm. The Stub checks the token, reads the two strings in that order, calls the subclass's
 * implementation, and replies with a no-exception header followed by the string array.
 */
package com.android.httpauth;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface through which a bound client asks the browser for the user name and password
 * stored for an HTTP auth host. Written by hand in the form the aidl tool gives
 * IHttpAuthService.aidl (the build has no aidl step): the interface and the Stub that the service
 * implements.
 */
public interface IHttpAuthService extends IInterface {

    /**
     * @return {user name, password} stored for the host, or null
     */
    String[] getUsernamePassword(String host, String realm) throws RemoteException;

    /**
     * Service side: unmarshals the calls that reach the Binder.
     */
    abstract class Stub extends Binder implements IHttpAuthService {
        private static final String DESCRIPTOR = "com.android.httpauth.IHttpAuthService";
        /**
         * Both sides must use the same code; this first call takes the lowest user transaction
         * code.
         */
        static final int TRANSACTION_getUsernamePassword = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            if (code == TRANSACTION_getUsernamePassword) {
                // Throws SecurityException when the parcel's interface token is not DESCRIPTOR, so
                // a call meant for another interface is rejected before any argument is read.
                data.enforceInterface(DESCRIPTOR);
                String host = data.readString();
                String realm = data.readString();
                String[] result = getUsernamePassword(host, realm);
                reply.writeNoException();
                // A null result is written as a null array, so the caller can tell "nothing
                // stored" apart from an empty array.
                reply.writeStringArray(result);
                return true;
            }
            // Any other code, such as the standard interface or ping transactions, falls through
            // to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }
    }
}
