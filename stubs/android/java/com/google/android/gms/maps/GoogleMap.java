// Stand-in for Google Maps' GoogleMap (play-services-maps is served only built on androidx, and draws
// through the Play services app): it keeps the markers, polylines and camera the app gives it.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public final List<MarkerOptions> markers = new ArrayList<>();
    public final List<PolylineOptions> polylines = new ArrayList<>();
    private CameraUpdate camera;

    public void addMarker(MarkerOptions options) {
        markers.add(options);
    }

    public void addPolyline(PolylineOptions options) {
        polylines.add(options);
    }

    public void moveCamera(CameraUpdate update) {
        camera = update;
    }

    // The last camera move (the real map answers a CameraPosition).
    public CameraUpdate getCameraPosition() {
        return camera;
    }
}
