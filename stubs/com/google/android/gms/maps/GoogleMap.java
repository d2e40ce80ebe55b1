/* Stand-in for the Google Maps SDK class GoogleMap (the real renderer needs Google Play services, which Robolectric lacks): keeps markers, polylines, the camera, the listeners and the my-location flag in memory and draws nothing. */
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Camera moves take effect at once; as on a device, the listeners hear of them afterwards on the
 * main looper (move started with REASON_DEVELOPER_ANIMATION, the animation's onFinish, then idle).
 * Clicks come from no user here: a run calls the listener the app set, through the getter beside
 * each setter.
 */
public class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;

    static final float MIN_ZOOM = 2f;
    static final float MAX_ZOOM = 21f;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings;
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    /** The map's view (SupportMapFragment's), for its size and density. */
    View view;
    private CameraPosition camera;
    private boolean myLocationEnabled;
    private MapStyleOptions style;

    private OnCameraIdleListener onCameraIdleListener;
    private OnCameraMoveStartedListener onCameraMoveStartedListener;
    private OnMapClickListener onMapClickListener;
    private OnMapLongClickListener onMapLongClickListener;
    private OnMarkerClickListener onMarkerClickListener;

    GoogleMap(GoogleMapOptions options) {
        uiSettings = new UiSettings(options);
        camera = clamp(options.camera != null ? options.camera : new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0f, 0f));
    }

    public final CameraPosition getCameraPosition() {
        return camera;
    }

    public final UiSettings getUiSettings() {
        return uiSettings;
    }

    public final Projection getProjection() {
        DisplayMetrics metrics = view.getResources().getDisplayMetrics();
        // not laid out yet: the screen's size
        boolean laidOut = view.getWidth() > 0 && view.getHeight() > 0;
        return new Projection(camera, laidOut ? view.getWidth() : metrics.widthPixels,
                laidOut ? view.getHeight() : metrics.heightPixels, metrics.density);
    }

    public final Marker addMarker(MarkerOptions options) {
        return new Marker(options, markers);
    }

    public final Polyline addPolyline(PolylineOptions options) {
        return new Polyline(options, polylines);
    }

    /** Removes every marker and polyline. */
    public final void clear() {
        markers.clear();
        polylines.clear();
    }

    /** The markers on the map, in the order added (stand-in only). */
    public final List<Marker> getMarkers() {
        return Collections.unmodifiableList(markers);
    }

    /** The polylines on the map, in the order added (stand-in only). */
    public final List<Polyline> getPolylines() {
        return Collections.unmodifiableList(polylines);
    }

    public final void moveCamera(CameraUpdate update) {
        changeCamera(update, null);
    }

    public final void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        changeCamera(update, callback);
    }

    private void changeCamera(CameraUpdate update, CancelableCallback callback) {
        camera = clamp(update.resolve(view.getResources().getDisplayMetrics().density));
        mainHandler.post(() -> {
            if (onCameraMoveStartedListener != null) {
                onCameraMoveStartedListener.onCameraMoveStarted(OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
            }
            if (callback != null) callback.onFinish();
            notifyCameraIdle();
        });
    }

    /** Tells the idle listener the camera has settled (after a move, and once when the map is first ready). */
    void notifyCameraIdle() {
        if (onCameraIdleListener != null) onCameraIdleListener.onCameraIdle();
    }

    private static CameraPosition clamp(CameraPosition camera) {
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, camera.zoom));
        return zoom == camera.zoom ? camera : new CameraPosition(camera.target, zoom, camera.tilt, camera.bearing);
    }

    /** Nothing is drawn; the style is kept for getMapStyle and always accepted. */
    public boolean setMapStyle(MapStyleOptions style) {
        this.style = style;
        return true;
    }

    /** The style last set (stand-in only). */
    public final MapStyleOptions getMapStyle() {
        return style;
    }

    public final boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public final void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public final void setOnCameraIdleListener(OnCameraIdleListener listener) {
        onCameraIdleListener = listener;
    }

    public final OnCameraIdleListener getOnCameraIdleListener() {
        return onCameraIdleListener;
    }

    public final void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        onCameraMoveStartedListener = listener;
    }

    public final OnCameraMoveStartedListener getOnCameraMoveStartedListener() {
        return onCameraMoveStartedListener;
    }

    public final void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public final OnMapClickListener getOnMapClickListener() {
        return onMapClickListener;
    }

    public final void setOnMapLongClickListener(OnMapLongClickListener listener) {
        onMapLongClickListener = listener;
    }

    public final OnMapLongClickListener getOnMapLongClickListener() {
        return onMapLongClickListener;
    }

    public final void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public final OnMarkerClickListener getOnMarkerClickListener() {
        return onMarkerClickListener;
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnCameraMoveStartedListener {
        int REASON_GESTURE = 1;
        int REASON_API_ANIMATION = 2;
        int REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }
}
