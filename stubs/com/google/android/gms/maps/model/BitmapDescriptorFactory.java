/* Stand-in for the Google Maps SDK class BitmapDescriptorFactory (the real renderer needs Google Play services, which Robolectric lacks): keeps the given Bitmap in memory in a BitmapDescriptor and draws nothing. */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(image);
    }
}
