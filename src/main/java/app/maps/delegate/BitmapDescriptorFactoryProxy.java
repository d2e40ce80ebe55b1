/*
 * Client-side proxy that sends a Bitmap over binder and turns the returned binder into a
 * WrappedObject, using ProxyBase for the request token and the transaction.
 */
package app.maps.delegate;

import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.Parcel;
import wrapping.WrappedObject;

public final class BitmapDescriptorFactoryProxy extends ProxyBase implements BitmapDescriptorFactoryDelegate {

    public BitmapDescriptorFactoryProxy(IBinder remote) {
        super(remote, "com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate");
    }

    @Override
    public final WrappedObject fromBitmap(Bitmap bitmap) {
        Parcel data = newRequestParcel();
        ParcelWriter.writeBitmap(data, bitmap);
        // Transaction code 6 must match what the remote side dispatches; the reply belongs to this
        // method and is recycled once its binder has been read.
        Parcel reply = transactForReply(6, data);
        WrappedObject result = WrappedObject.Converter.fromBinder(reply.readStrongBinder());
        reply.recycle();
        return result;
    }
}
