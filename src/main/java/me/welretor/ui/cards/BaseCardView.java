/*
 * Base card: a vertical LinearLayout that gets the card background unless one is already set, for
 * example by XML attributes.
 */
package me.welretor.ui.cards;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import me.welretor.R;

/**
 * A card: a vertical group on the card background.
 */
public class BaseCardView extends LinearLayout {

    protected Context mContext;

    public BaseCardView(Context context) {
        this(context, null);
    }

    public BaseCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        setOrientation(VERTICAL);
        // Keeps any background given in the layout attributes instead of overwriting it.
        if (getBackground() == null) {
            setBackgroundResource(R.drawable.card_background);
        }
    }

    public void setCardElevation(float elevation) {
        // Goes through ViewCompat so the call can be made on every API level.
        ViewCompat.setElevation(this, elevation);
    }
}
