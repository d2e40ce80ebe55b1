/*
 * Shared client half of the binder proxies: it holds the remote IBinder and descriptor and runs
 * transactions. A caller takes a parcel from newRequestParcel, writes its arguments, then hands it
 * to transactOneWay or transactForReply, and each of the two recycles that parcel.
 */
package app.maps.delegate;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

public class ProxyBase implements IInterface {

    public final IBinder remote;

    public final String descriptor;

    public ProxyBase(IBinder remote, String descriptor) {
        this.remote = remote;
        this.descriptor = descriptor;
    }

    public final Parcel newRequestParcel() {
        Parcel parcel;
        parcel = Parcel.obtain();
        // The token has to be written first, since the remote side checks it before reading any
        // arguments.
        parcel.writeInterfaceToken(descriptor);
        return parcel;
    }

    public final void transactOneWay(
            int methodCode, Parcel data) {
        try {
            Parcel reply = Parcel.obtain();
            try {
                remote.transact(methodCode, data, reply, 0);
                // readException rethrows an exception the remote side wrote into the reply, so
                // remote failures surface here.
                reply.readException();
            } finally {
                data.recycle();
                reply.recycle();
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * On success the caller owns the returned reply and must recycle it; on failure it is recycled
     * here before rethrowing.
     */
    public final Parcel transactForReply(int methodCode, Parcel data) {
        try {
            Parcel reply = Parcel.obtain();
            try {
                remote.transact(methodCode, data, reply, 0);
                reply.readException();
            } catch (Throwable e) {
                reply.recycle();
                throw e;
            } finally {
                data.recycle();
            }
            return reply;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    public final IBinder asBinder() {
        return remote;
    }

    // Rethrows checked exceptions such as RemoteException without wrapping them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
