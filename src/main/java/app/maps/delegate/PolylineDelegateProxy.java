/*
 * Client-side proxy for a polyline, sending each call as a fixed transaction code through
 * ProxyBase's request and reply helpers.
 */
package app.maps.delegate;

import android.os.IBinder;
import android.os.Parcel;

public final class PolylineDelegateProxy extends ProxyBase implements PolylineDelegate {

    public PolylineDelegateProxy(IBinder remote) {
        super(remote, "com.google.android.gms.maps.model.internal.IPolylineDelegate");
    }

    @Override
    public final void remove() {
        Parcel data = newRequestParcel();
        transactOneWay(1, data);
    }

    @Override
    public final int hashCodeRemote() {
        Parcel data = newRequestParcel();
        Parcel reply = transactForReply(16, data);
        int result = reply.readInt();
        reply.recycle();
        return result;
    }

    @Override
    public final boolean equalsRemote(PolylineDelegate other) {
        Parcel data = newRequestParcel();
        // Parcel.writeStrongInterface writes a null binder when other is null, so a null
        // comparison still reaches the remote side.
        data.writeStrongInterface(other);
        Parcel reply = transactForReply(15, data);
        // Any non-zero reply int means equal.
        boolean result = reply.readInt() != 0;
        reply.recycle();
        return result;
    }
}
