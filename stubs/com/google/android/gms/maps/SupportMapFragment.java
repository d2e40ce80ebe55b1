/* Stand-in for the Google Maps SDK class SupportMapFragment (the real renderer needs Google Play services, which Robolectric lacks): keeps its one GoogleMap and the waiting OnMapReadyCallbacks in memory; its view is a plain FrameLayout that draws nothing. */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * getMapAsync hands out the fragment's GoogleMap on the main looper as soon as the fragment has its
 * view (right away if it has one); then the map reports its camera idle once, as a loaded map does.
 */
public class SupportMapFragment extends Fragment {

    private GoogleMapOptions options = new GoogleMapOptions();
    private GoogleMap map;
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();

    public static SupportMapFragment newInstance(GoogleMapOptions options) {
        SupportMapFragment fragment = new SupportMapFragment();
        fragment.options = options;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(inflater.getContext());
        if (map == null) map = new GoogleMap(options);
        map.view = view;
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        deliver();
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        waiting.add(callback);
        if (getView() != null) deliver();
    }

    private void deliver() {
        if (waiting.isEmpty()) return;
        List<OnMapReadyCallback> callbacks = new ArrayList<>(waiting);
        waiting.clear();
        new Handler(Looper.getMainLooper()).post(() -> {
            for (OnMapReadyCallback callback : callbacks) callback.onMapReady(map);
            map.notifyCameraIdle();
        });
    }
}
