/*
 * A FrameLayout placed around the map that reports the start of each touch to a callback and then
 * passes the event on unchanged, so the map still handles every gesture itself.
 */
package me.welretor.ui.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Wraps the map to tell when the user touches it.
 */
public class TouchableWrapper extends FrameLayout {

    public interface MapTouchCallback {
        void onMapTouch();
    }

    private MapTouchCallback mMapTouchCallback;

    public TouchableWrapper(Context context) {
        super(context);
    }

    public TouchableWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMapTouchCallback(MapTouchCallback mapTouchCallback) {
        mMapTouchCallback = mapTouchCallback;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is reported, so one gesture gives one callback. With no callback set,
        // touches just pass through.
        if (event.getAction() == MotionEvent.ACTION_DOWN && mMapTouchCallback != null) {
            mMapTouchCallback.onMapTouch();
        }
        return super.dispatchTouchEvent(event);
    }
}
