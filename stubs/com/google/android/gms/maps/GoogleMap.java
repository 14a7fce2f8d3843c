// Stand-in for the Google Maps SDK's GoogleMap (Play services maps draws only inside Google Play services): it draws
// nothing but keeps what the app adds (markers, polylines, polygons, tile overlays), the camera, the map type, the UI
// settings and the listeners. A camera animation ends on the main looper after its duration; then the camera change
// listener hears of it.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;

    static final int DEFAULT_ANIMATION_DURATION_MS = 300;
    private static final float MIN_ZOOM_LEVEL = 2f;
    private static final float MAX_ZOOM_LEVEL = 21f;

    private final View mMapView;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final UiSettings mUiSettings = new UiSettings();
    private final List<Marker> mMarkers = new ArrayList<>();
    private final List<Polyline> mPolylines = new ArrayList<>();
    private final List<Polygon> mPolygons = new ArrayList<>();
    private final List<TileOverlay> mTileOverlays = new ArrayList<>();
    private CameraPosition mCameraPosition = new CameraPosition(new LatLng(0, 0), MIN_ZOOM_LEVEL);
    private int mMapType = MAP_TYPE_NORMAL;
    private Runnable mAnimation;
    private CancelableCallback mAnimationCallback;
    private OnCameraChangeListener mOnCameraChangeListener;
    private OnMapClickListener mOnMapClickListener;
    private OnMarkerClickListener mOnMarkerClickListener;
    private OnInfoWindowClickListener mOnInfoWindowClickListener;

    /** A map shown in mapView, whose size it takes (the screen's until the view is laid out). */
    public GoogleMap(View mapView) {
        mMapView = mapView;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(mMarkers, options);
        mMarkers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(mPolylines, options);
        mPolylines.add(polyline);
        return polyline;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(mPolygons, options);
        mPolygons.add(polygon);
        return polygon;
    }

    public TileOverlay addTileOverlay(TileOverlayOptions options) {
        TileOverlay tileOverlay = new TileOverlay(mTileOverlays, options);
        mTileOverlays.add(tileOverlay);
        return tileOverlay;
    }

    /** What is on the map now (the stand-in's view of what would be drawn). */
    public List<Marker> getMarkers() {
        return new ArrayList<>(mMarkers);
    }

    public List<Polyline> getPolylines() {
        return new ArrayList<>(mPolylines);
    }

    public List<Polygon> getPolygons() {
        return new ArrayList<>(mPolygons);
    }

    public List<TileOverlay> getTileOverlays() {
        return new ArrayList<>(mTileOverlays);
    }

    public int getMapType() {
        return mMapType;
    }

    public void setMapType(int mapType) {
        mMapType = mapType;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public float getMaxZoomLevel() {
        return MAX_ZOOM_LEVEL;
    }

    public CameraPosition getCameraPosition() {
        return mCameraPosition;
    }

    public Projection getProjection() {
        return new Projection(mCameraPosition, getWidth(), getHeight(), getDisplayMetrics().density);
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, DEFAULT_ANIMATION_DURATION_MS, null);
    }

    /** Moves the camera when durationMs has passed on the main looper; a newer animation cancels this one. */
    public void animateCamera(CameraUpdate update, int durationMs, final CancelableCallback callback) {
        CameraPosition position = update.apply(mCameraPosition, getWidth(), getHeight(), getDisplayMetrics().density);
        final CameraPosition target = new CameraPosition(position.target,
                Math.max(MIN_ZOOM_LEVEL, Math.min(MAX_ZOOM_LEVEL, position.zoom)));
        if (mAnimation != null) {
            mHandler.removeCallbacks(mAnimation);
            CancelableCallback cancelled = mAnimationCallback;
            mAnimation = null;
            mAnimationCallback = null;
            if (cancelled != null) {
                cancelled.onCancel();
            }
        }
        mAnimationCallback = callback;
        mAnimation = new Runnable() {
            @Override
            public void run() {
                mAnimation = null;
                mAnimationCallback = null;
                mCameraPosition = target;
                if (mOnCameraChangeListener != null) {
                    mOnCameraChangeListener.onCameraChange(target);
                }
                if (callback != null) {
                    callback.onFinish();
                }
            }
        };
        mHandler.postDelayed(mAnimation, durationMs);
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        mOnCameraChangeListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mOnMapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mOnMarkerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        mOnInfoWindowClickListener = listener;
    }

    /** What a tap on the map at point does; returns false when no listener is set. */
    public boolean performMapClick(LatLng point) {
        if (mOnMapClickListener == null) {
            return false;
        }
        mOnMapClickListener.onMapClick(point);
        return true;
    }

    /** What a tap on a marker does; returns whether the listener consumed it. */
    public boolean performMarkerClick(Marker marker) {
        return mOnMarkerClickListener != null && mOnMarkerClickListener.onMarkerClick(marker);
    }

    /** What a tap on a marker's info window does; returns false when no listener is set. */
    public boolean performInfoWindowClick(Marker marker) {
        if (mOnInfoWindowClickListener == null) {
            return false;
        }
        mOnInfoWindowClickListener.onInfoWindowClick(marker);
        return true;
    }

    private DisplayMetrics getDisplayMetrics() {
        return mMapView.getResources().getDisplayMetrics();
    }

    private int getWidth() {
        return mMapView.getWidth() > 0 ? mMapView.getWidth() : getDisplayMetrics().widthPixels;
    }

    private int getHeight() {
        return mMapView.getHeight() > 0 ? mMapView.getHeight() : getDisplayMetrics().heightPixels;
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }
}
