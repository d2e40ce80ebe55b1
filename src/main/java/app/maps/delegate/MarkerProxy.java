/*
 * Client-side proxy for a map marker: each method opens a request parcel headed by the marker
 * descriptor, writes any argument, and sends a fixed transaction code through ProxyBase.
 */
package app.maps.delegate;

import android.os.IBinder;
import android.os.Parcel;
import wrapping.WrappedObject;

public final class MarkerProxy extends ProxyBase implements MarkerDelegate {

    public MarkerProxy(IBinder remote) {
        super(remote, "com.google.android.gms.maps.model.internal.IMarkerDelegate");
    }

    @Override
    public final void remove() {
        Parcel data = newRequestParcel();
        // transactOneWay still waits for the reply (flags 0) and rethrows any remote exception; it
        // only discards the reply and recycles both parcels.
        transactOneWay(1, data);
    }

    @Override
    public final int hashCodeRemote() {
        Parcel data = newRequestParcel();
        Parcel reply = transactForReply(17, data);
        int result = reply.readInt();
        reply.recycle();
        return result;
    }

    @Override
    public final boolean equalsRemote(MarkerDelegate other) {
        Parcel data = newRequestParcel();
        ParcelWriter.writeStrongInterface(data, other);
        Parcel reply = transactForReply(16, data);
        // The remote side answers with an int, and any non-zero value counts as equal.
        boolean result = reply.readInt() != 0;
        reply.recycle();
        return result;
    }

    @Override
    public final void setWrappedIcon(WrappedObject icon) {
        Parcel data = newRequestParcel();
        ParcelWriter.writeStrongInterface(data, icon);
        transactOneWay(18, data);
    }

    @Override
    public final WrappedObject getWrappedTag() {
        Parcel data = newRequestParcel();
        Parcel reply = transactForReply(30, data);
        // The binder must be read before the reply is recycled, because it becomes the returned
        // WrappedObject.
        WrappedObject result = WrappedObject.Converter.fromBinder(reply.readStrongBinder());
        reply.recycle();
        return result;
    }

    @Override
    public final void setWrappedInfoWindow(WrappedObject infoWindow) {
        Parcel data = newRequestParcel();
        ParcelWriter.writeStrongInterface(data, infoWindow);
        transactOneWay(29, data);
    }
}
