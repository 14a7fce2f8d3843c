package me.welretor.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A button in a given colour that can show a progress spinner in place of its text while its action runs.
 */
public class ColoredButton extends FrameLayout {

    private final Button mButton;
    private final ProgressBar mProgressBar;

    public ColoredButton(Context context) {
        this(context, null);
    }

    public ColoredButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColoredButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mButton = new Button(context);
        mButton.setTextColor(Color.WHITE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // no raised button, so that the spinner stays drawn over it
            mButton.setStateListAnimator(null);
        }
        addView(mButton, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mProgressBar = new ProgressBar(context);
        mProgressBar.setIndeterminate(true);
        mProgressBar.setVisibility(GONE);
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, getResources().getDisplayMetrics());
        addView(mProgressBar, new LayoutParams(size, size, Gravity.CENTER));
    }

    public void setData(String text, int color, View.OnClickListener listener) {
        mButton.setText(text);
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        background.setCornerRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
                getResources().getDisplayMetrics()));
        mButton.setBackgroundDrawable(background);
        mButton.setOnClickListener(listener);
    }

    /**
     * Shows the spinner in place of the text; the button does nothing until {@link #hideProgress()}.
     */
    public void showProgress() {
        mButton.setEnabled(false);
        mButton.setTextColor(Color.TRANSPARENT);
        mProgressBar.setVisibility(VISIBLE);
    }

    public void hideProgress() {
        mProgressBar.setVisibility(GONE);
        mButton.setTextColor(Color.WHITE);
        mButton.setEnabled(true);
    }
}
