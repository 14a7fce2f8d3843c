/*
 * Extends the support toolbar with two things: its height, which is known even before layout, and
 * an animation that brings it back to a zero vertical offset and tells a listener once it is back.
 */
package me.welretor.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * The app's toolbar; screens may slide it up out of view and {@link #show} it again.
 */
public class DDToolbar extends Toolbar {

    public interface DDToolBarAnimationListener {
        void onAnimationEnd();
    }

    public DDToolbar(Context context) {
        super(context);
    }

    public DDToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DDToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getToolbarHeight() {
        // Before the first layout the height is 0, so the theme's action bar size is used instead;
        // 0 is returned when the theme defines none.
        if (getHeight() > 0) {
            return getHeight();
        }
        TypedValue value = new TypedValue();
        if (getContext().getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
            return TypedValue.complexToDimensionPixelSize(value.data, getResources().getDisplayMetrics());
        }
        return 0;
    }

    /**
     * Slides the toolbar back into view, then tells the listener.
     */
    public void show(final DDToolBarAnimationListener listener) {
        // When the toolbar is already in place, the listener is told at once, in the caller's
        // thread, with no animation.
        if (getTranslationY() == 0) {
            if (listener != null) {
                listener.onAnimationEnd();
            }
            return;
        }
        animate().translationY(0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The view's animator keeps its listener for later animations; clearing it stops
                // this callback from firing again at the end of another animation.
                animate().setListener(null);
                if (listener != null) {
                    listener.onAnimationEnd();
                }
            }
        }).start();
    }
}
