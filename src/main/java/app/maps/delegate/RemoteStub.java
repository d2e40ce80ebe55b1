/*
 * Receiving-side binder base: it registers itself under a descriptor, checks the interface token
 * on app calls and hands them to handleTransaction.
 */
package app.maps.delegate;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class RemoteStub extends Binder implements IInterface {

    public RemoteStub(String descriptor) {
        this.attachInterface(this, descriptor);
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        // Codes above 0xffffff lie past the app call range, so Binder's own onTransact sees them
        // first; if it declines, they reach handleTransaction without a token check.
        if (code > 0xffffff) {
            // possibly defined by super class
            boolean superValue = super.onTransact(code, data, reply, flags);
            if (superValue) {
                return true;
            }
        } else {
            data.enforceInterface(this.getInterfaceDescriptor());
        }
        return handleTransaction(code, data, reply);
    }

    // Subclasses that serve transactions override this.
    public boolean handleTransaction(int code, Parcel data, Parcel reply) {
        // This base version throws NullPointerException, so a subclass that does not override it
        // fails on every call.
        throw null;
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }
}
