// Stand-in for the Baidu map SDK (a map renderer): keeps the map state - centre (Baidu's default,
// Beijing), zoom, "my location" layer - without drawing tiles. Every status change is reported to the
// OnMapStatusChangeListener (start, change, finish) on the main thread, as the SDK does.
package com.baidu.mapapi.map;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

public class BaiduMap {
    private final MapView mapView;
    private LatLng target = new LatLng(39.914935, 116.403119);
    private float zoom = 12.0f;
    private boolean myLocationEnabled;
    private MyLocationConfiguration myLocationConfiguration;
    private MyLocationData myLocationData;
    private OnMapStatusChangeListener onMapStatusChangeListener;
    private OnMyLocationClickListener onMyLocationClickListener;

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public interface OnMyLocationClickListener {
        boolean onMyLocationClick();
    }

    BaiduMap(MapView mapView) {
        this.mapView = mapView;
    }

    public MapStatus getMapStatus() {
        return new MapStatus(target, zoom, new Point(mapView.getWidth() / 2, mapView.getHeight() / 2));
    }

    public Projection getProjection() {
        return new Projection(this);
    }

    public void setMapStatus(MapStatusUpdate update) {
        apply(update);
    }

    /**
     * The map jumps straight to the new status with no animation frames, so the listener gets a
     * single change between start and finish, whereas the SDK moves the map over time.
     */
    public void animateMapStatus(MapStatusUpdate update) {
        apply(update);
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
        myLocationConfiguration = configuration;
    }

    public void setMyLocationData(MyLocationData data) {
        myLocationData = data;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        onMapStatusChangeListener = listener;
    }

    /**
     * The listener is only stored, since nothing here draws or taps a my-location icon, so it is
     * never called; the SDK calls it when that icon is tapped.
     */
    public void setOnMyLocationClickListener(OnMyLocationClickListener listener) {
        onMyLocationClickListener = listener;
    }

    private void apply(MapStatusUpdate update) {
        final MapStatus before = getMapStatus();
        if (update.target != null) {
            target = update.target;
        }
        if (update.zoom != null) {
            zoom = Math.max(3f, Math.min(21f, update.zoom));
        }
        final MapStatus after = getMapStatus();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                OnMapStatusChangeListener l = onMapStatusChangeListener;
                if (l == null || mapView.isDestroyed()) {
                    return;
                }
                l.onMapStatusChangeStart(before);
                l.onMapStatusChange(after);
                l.onMapStatusChangeFinish(after);
            }
        });
    }
}
