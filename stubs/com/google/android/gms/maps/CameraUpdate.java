/* Stand-in for the Google Maps SDK class CameraUpdate (the real renderer needs Google Play services, which Robolectric lacks): keeps the requested camera, or the bounds to fit, in memory and draws nothing. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

    private final CameraPosition camera;
    private final LatLngBounds bounds;
    private final int width;
    private final int height;
    private final int padding;

    CameraUpdate(CameraPosition camera, LatLngBounds bounds, int width, int height, int padding) {
        this.camera = camera;
        this.bounds = bounds;
        this.width = width;
        this.height = height;
        this.padding = padding;
    }

    /** The camera this update moves to: the given one, or the largest zoom (north up, flat) at which the bounds fit a width x height view inside the padding. */
    CameraPosition resolve(float density) {
        if (camera != null) return camera;
        double west = bounds.southwest.longitude;
        double east = bounds.northeast.longitude;
        double spanX = (west <= east ? east - west : east - west + 360.0) / 360.0;
        double southY = Projection.mercatorY(bounds.southwest.latitude);
        double northY = Projection.mercatorY(bounds.northeast.latitude);
        double tile = 256.0 * density;
        double zoomX = spanX > 0 ? log2(Math.max(1, width - 2 * padding) / (tile * spanX)) : GoogleMap.MAX_ZOOM;
        double zoomY = southY > northY ? log2(Math.max(1, height - 2 * padding) / (tile * (southY - northY))) : GoogleMap.MAX_ZOOM;
        LatLng target = new LatLng(Projection.latitudeOf((southY + northY) / 2), bounds.getCenter().longitude);
        return new CameraPosition(target, (float) Math.min(zoomX, zoomY), 0f, 0f);
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}
