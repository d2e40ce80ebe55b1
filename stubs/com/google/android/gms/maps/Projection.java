/* Stand-in for the Google Maps SDK class Projection (the real renderer needs Google Play services, which Robolectric lacks): keeps the camera and map size it was taken at in memory, converts with plain Web Mercator arithmetic (tilt and bearing ignored) and draws nothing. */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/** Screen pixels <-> LatLng for one camera: the target is at the view's center; the world is 256 dp wide at zoom 0, twice that per zoom level. */
public final class Projection {

    private final CameraPosition camera;
    private final int width;
    private final int height;
    private final double worldSize;

    Projection(CameraPosition camera, int width, int height, float density) {
        this.camera = camera;
        this.width = width;
        this.height = height;
        this.worldSize = 256.0 * density * Math.pow(2.0, camera.zoom);
    }

    /** Longitude -> [0, 1) across the world, west to east. */
    static double mercatorX(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    /** Latitude -> [0, 1] down the world, north to south. */
    static double mercatorY(double latitude) {
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double latitudeOf(double mercatorY) {
        return Math.toDegrees(2 * Math.atan(Math.exp((0.5 - mercatorY) * 2 * Math.PI)) - Math.PI / 2);
    }

    public Point toScreenLocation(LatLng location) {
        double dx = mercatorX(location.longitude) - mercatorX(camera.target.longitude);
        // the nearer copy of the world
        if (dx > 0.5) dx -= 1;
        else if (dx < -0.5) dx += 1;
        double dy = mercatorY(location.latitude) - mercatorY(camera.target.latitude);
        return new Point((int) Math.round(width / 2.0 + dx * worldSize), (int) Math.round(height / 2.0 + dy * worldSize));
    }

    public LatLng fromScreenLocation(Point point) {
        double x = mercatorX(camera.target.longitude) + (point.x - width / 2.0) / worldSize;
        double y = mercatorY(camera.target.latitude) + (point.y - height / 2.0) / worldSize;
        return new LatLng(latitudeOf(y), x * 360.0 - 180.0);
    }

    public VisibleRegion getVisibleRegion() {
        LatLng northwest = fromScreenLocation(new Point(0, 0));
        LatLng southeast = fromScreenLocation(new Point(width, height));
        boolean wholeWorld = width >= worldSize;
        return new VisibleRegion(new LatLngBounds(
                new LatLng(southeast.latitude, wholeWorld ? -180.0 : northwest.longitude),
                new LatLng(northwest.latitude, wholeWorld ? Math.nextDown(180.0) : southeast.longitude)));
    }
}
