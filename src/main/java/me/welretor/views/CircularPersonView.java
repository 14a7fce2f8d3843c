package me.welretor.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.Locale;

import me.welretor.model.User;
import me.welretor.ui.util.UIUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * A person's picture in a circle, or the person's initials on the event's colour while there is no picture.
 * Type 0 is the small picture of lists, type 1 the large one of profiles and meetings.
 */
public class CircularPersonView extends FrameLayout {

    private final ImageView mImageView;
    private final TextView mInitialsView;

    public CircularPersonView(Context context) {
        this(context, null);
    }

    public CircularPersonView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularPersonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(UIUtils.getPrimaryColor(context));
        mInitialsView = new TextView(context);
        mInitialsView.setGravity(Gravity.CENTER);
        mInitialsView.setTextColor(Color.WHITE);
        mInitialsView.setTypeface(Typeface.DEFAULT_BOLD);
        mInitialsView.setBackgroundDrawable(circle);
        addView(mInitialsView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mImageView = new ImageView(context);
        mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(mImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setUserData(User user, int type, String viewTrackerConstant) {
        mInitialsView.setTextSize(TypedValue.COMPLEX_UNIT_SP, type == 1 ? 28 : 16);
        show(user != null ? user.getImageUrl() : null, user != null ? user.getInitials() : "");
    }

    public void setGenericData(String imageUrl, String name) {
        StringBuilder initials = new StringBuilder();
        if (name != null) {
            for (String part : name.trim().split("\\s+")) {
                if (!part.isEmpty() && initials.length() < 2) {
                    initials.append(part.charAt(0));
                }
            }
        }
        show(imageUrl, initials.toString().toUpperCase(Locale.getDefault()));
    }

    /**
     * @param handleClicks false to leave the clicks on the picture to the view around it
     */
    public void shouldHandleClicks(boolean handleClicks) {
        setClickable(handleClicks);
    }

    private void show(String imageUrl, String initials) {
        mInitialsView.setText(initials);
        mInitialsView.setVisibility(VISIBLE);
        Picasso picasso = Picasso.with(getContext());
        picasso.cancelRequest(mImageView);
        mImageView.setImageDrawable(null);
        if (StringUtils.isNotBlank(imageUrl)) {
            picasso.load(imageUrl).transform(new CircleTransformation()).into(mImageView, new Callback() {
                @Override
                public void onSuccess() {
                    mInitialsView.setVisibility(INVISIBLE);
                }

                @Override
                public void onError() {
                    mInitialsView.setVisibility(VISIBLE);
                }
            });
        }
    }

    private static class CircleTransformation implements Transformation {

        @Override
        public Bitmap transform(Bitmap source) {
            int size = Math.min(source.getWidth(), source.getHeight());
            Bitmap squared = Bitmap.createBitmap(source, (source.getWidth() - size) / 2,
                    (source.getHeight() - size) / 2, size, size);
            Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setShader(new BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            new Canvas(result).drawCircle(size / 2f, size / 2f, size / 2f, paint);
            if (squared != source) {
                squared.recycle();
            }
            source.recycle();
            return result;
        }

        @Override
        public String key() {
            return "circle";
        }
    }
}
