/*
 * Declares the binder interface whose one call turns a Bitmap into a WrappedObject.
 */
package app.maps.delegate;

import android.graphics.Bitmap;
import android.os.IInterface;
import wrapping.WrappedObject;

public interface BitmapDescriptorFactoryDelegate extends IInterface {

    WrappedObject fromBitmap(Bitmap bitmap);

}
