/*
 * Tab strip for a ViewPager's page titles, extending PagerSlidingTabStrip with setters for the
 * footer style, colours and current page. drawIndicator hands the underline style to the
 * superclass and draws its own triangle for TRIANGLE; mIndicatorPaint fills both.
 */
package me.welretor.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import me.welretor.ui.PagerSlidingTabStrip;

/**
 * The titles of a ViewPager's pages, the current one marked by a footer (a triangle or a line).
 */
public class TitlePageIndicator extends PagerSlidingTabStrip {

    public enum IndicatorStyle {
        TRIANGLE, UNDERLINE
    }

    private IndicatorStyle mFooterIndicatorStyle = IndicatorStyle.UNDERLINE;

    public TitlePageIndicator(Context context) {
        super(context);
    }

    public TitlePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFooterIndicatorStyle(IndicatorStyle style) {
        mFooterIndicatorStyle = style;
        // Style changes reach the screen only through a redraw.
        invalidate();
    }

    public void setFooterColor(int color) {
        mIndicatorPaint.setColor(color);
        invalidate();
    }

    public void setTextColor(int color) {
        mTextColor = color;
        updateTabStyles();
    }

    public void setSelectedColor(int color) {
        mSelectedTextColor = color;
        updateTabStyles();
    }

    public void setCurrentItem(int item) {
        // Does nothing until a pager is attached.
        if (mPager != null) {
            mPager.setCurrentItem(item);
        }
    }

    @Override
    protected void drawIndicator(Canvas canvas, float left, float right, int height) {
        if (mFooterIndicatorStyle != IndicatorStyle.TRIANGLE) {
            super.drawIndicator(canvas, left, right, height);
            return;
        }
        // The triangle is centred on the tab, with its base on the bottom edge. With
        // mIndicatorHeight 2 and the tab from 100 to 200, the center is 150 and size is 6, so the
        // base runs from 144 to 156 and the apex is 6 above it.
        float center = (left + right) / 2;
        float size = mIndicatorHeight * 3;
        Path triangle = new Path();
        triangle.moveTo(center - size, height);
        triangle.lineTo(center + size, height);
        triangle.lineTo(center, height - size);
        triangle.close();
        canvas.drawPath(triangle, mIndicatorPaint);
    }
}
