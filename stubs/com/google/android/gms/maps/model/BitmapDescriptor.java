/* Stand-in for the Google Maps SDK class BitmapDescriptor (the real renderer needs Google Play services, which Robolectric lacks): keeps the icon's Bitmap in memory and draws nothing. */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** The icon's bitmap (stand-in only: the real descriptor is opaque). */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
