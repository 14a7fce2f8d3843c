/*
 * Static view helpers. Every colour helper goes back to getPrimaryColor, which reads the event's
 * configured colour string through getCustomColor and falls back to a colour resource. The other
 * helpers tint and build drawables, render the app icon to a bitmap, make flip animations, set
 * margins in dp, show and hide the keyboard, check that an activity or fragment can still take UI
 * work, and build an email intent. They share no state beyond the rotation duration.
 */
package me.welretor.ui.util;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.util.DDLog;

import org.apache.commons.lang3.StringUtils;

/**
 * Colours of the event, keyboard, drawables and other view helpers.
 */
public class UIUtils {

    /**
     * Duration in milliseconds, shared by both rotation animations so a flip and its reverse take
     * equally long.
     */
    private static final int ROTATION_DURATION = 300;

    /**
     * @param color a colour as the event's configuration gives it ("#RRGGBB", "RRGGBB" or "#AARRGGBB")
     * @param defaultColorId the colour resource used when there is no colour or it cannot be read
     */
    public static int getCustomColor(String color, int defaultColorId, Context context) {
        // A null or blank colour skips parsing and goes straight to the resource.
        if (StringUtils.isNotBlank(color)) {
            String trimmed = color.trim();
            try {
                // A missing "#" is added, so "3366CC" becomes "#3366CC". Text that parseColor
                // rejects throws IllegalArgumentException, which is logged, and the code falls
                // through to the default.
                return Color.parseColor(trimmed.startsWith("#") ? trimmed : "#" + trimmed);
            } catch (IllegalArgumentException e) {
                DDLog.e(DDLog.DEFAULT_TAG, "Not a colour: " + color, e);
            }
        }
        return context.getResources().getColor(defaultColorId);
    }

    /**
     * @return the event's primary colour
     */
    public static int getPrimaryColor(Context context) {
        return getCustomColor(StateManager.getPrimaryColor(context), R.color.action_bar_background, context);
    }

    public static int getAccentColor(Context context) {
        TypedValue value = new TypedValue();
        // The attribute is resolved with references followed. Its value is used only if the result
        // is a colour int; otherwise the primary colour stands in for the accent.
        if (context.getTheme().resolveAttribute(R.attr.colorAccent, value, true)
                && value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            return value.data;
        }
        return getPrimaryColor(context);
    }

    /**
     * @param factor the brightness of the result, relative to the primary colour's (below 1 is darker)
     */
    public static int getDarkerPrimaryColorWithHSB(Context context, float factor) {
        float[] hsv = new float[3];
        Color.colorToHSV(getPrimaryColor(context), hsv);
        // Only the brightness (V) is scaled, capped at 1, and hue and saturation are kept.
        // Example: V 0.8 with factor 0.5 gives 0.4; with factor 1.5 it gives 1.2, capped to 1.0.
        hsv[2] = Math.min(1f, hsv[2] * factor);
        return Color.HSVToColor(hsv);
    }

    public static int getMediumOpacityPrimaryColor(Context context) {
        // Keeps the RGB and replaces the alpha with 0x80 (128 of 255, about half). Example:
        // 0xFF3366CC becomes 0x803366CC.
        return (getPrimaryColor(context) & 0x00FFFFFF) | 0x80000000;
    }

    public static Drawable colorImageDrawablesAndMutate(int drawableId, Context context, int color) {
        // mutate gives this drawable its own state, so the colour filter does not tint other uses
        // of the same resource.
        Drawable drawable = ContextCompat.getDrawable(context, drawableId).mutate();
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        return drawable;
    }

    public static void tintDrawable(Drawable drawable, int color) {
        if (drawable != null) {
            // Null is skipped because getCompoundDrawables returns null for each side that has no
            // drawable.
            drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
    }

    public static void updateTextViewDrawableTint(TextView textView, int color) {
        for (Drawable drawable : textView.getCompoundDrawables()) {
            tintDrawable(drawable, color);
        }
    }

    public static Drawable getStateListDrawable(int pressedColor, int normalColor) {
        StateListDrawable drawable = new StateListDrawable();
        // StateListDrawable uses the first matching state set. Pressed and selected therefore win,
        // and the empty set must stay last as the fallback for every other state.
        drawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(pressedColor));
        drawable.addState(new int[]{android.R.attr.state_selected}, new ColorDrawable(pressedColor));
        drawable.addState(new int[]{}, new ColorDrawable(normalColor));
        return drawable;
    }

    public static Bitmap getAppIconAsBitmap(Context context) {
        Drawable icon = context.getPackageManager().getApplicationIcon(context.getApplicationInfo());
        // A BitmapDrawable is returned as is; any other icon is drawn into a new bitmap.
        if (icon instanceof BitmapDrawable) {
            return ((BitmapDrawable) icon).getBitmap();
        }
        // Intrinsic sizes are -1 for drawables without one, and createBitmap needs at least 1, so
        // each side is raised to 1.
        int width = Math.max(1, icon.getIntrinsicWidth());
        int height = Math.max(1, icon.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        icon.setBounds(0, 0, width, height);
        icon.draw(canvas);
        return bitmap;
    }

    public static Animation getNormalToInvertedRotationAnimation() {
        // Flips from upright to upside down; setFillAfter keeps the view at 180 degrees
        // afterwards.
        return createRotation(0, 180);
    }

    public static Animation getInvertedToNormalRotationAnimation() {
        // Continues from 180 to 360 rather than back to 0, so the view keeps turning the same way
        // and ends upright.
        return createRotation(180, 360);
    }

    private static Animation createRotation(float from, float to) {
        // The pivot is the view's own centre (0.5 of its width and height).
        RotateAnimation rotation = new RotateAnimation(from, to, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotation.setDuration(ROTATION_DURATION);
        rotation.setFillAfter(true);
        return rotation;
    }

    public static void setAnimateLayoutTransitionChanges(ViewGroup viewGroup) {
        LayoutTransition transition = new LayoutTransition();
        // The CHANGING type is off in a new LayoutTransition; turning it on animates children
        // whose size or position changes, not just appearing and disappearing ones.
        transition.enableTransitionType(LayoutTransition.CHANGING);
        viewGroup.setLayoutTransition(transition);
    }

    /**
     * Sets the margins of a view, in dp.
     */
    public static void setMargins(View view, int left, int top, int right, int bottom) {
        if (view != null && view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            // Converts dp to pixels. Example: density 2.0 and left 8 give 16 px. Views without
            // margin layout params are left unchanged.
            float density = view.getResources().getDisplayMetrics().density;
            ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).setMargins(Math.round(left * density),
                    Math.round(top * density), Math.round(right * density), Math.round(bottom * density));
            // The new margins take effect only after the next layout pass.
            view.requestLayout();
        }
    }

    public static void showKeyboard(Activity activity, EditText editText) {
        // Focus comes first so the keyboard opens for this field; SHOW_IMPLICIT is a request, not
        // a forced show.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        // With no focused view there is no window token to hide the keyboard from, so nothing is
        // done.
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public static void showSnackBar(String message, Activity activity) {
        if (isActivityInValidState(activity)) {
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
        }
    }

    public static boolean isActivityInValidState(Activity activity) {
        // isDestroyed exists only from API 17 (JELLY_BEAN_MR1); below that only isFinishing is
        // checked.
        return activity != null && !activity.isFinishing()
                && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !activity.isDestroyed());
    }

    public static boolean isFragmentInValidState(Fragment fragment) {
        // A fragment also needs to be attached and not being removed, and its activity must pass
        // the same check.
        return fragment != null && fragment.isAdded() && !fragment.isRemoving()
                && isActivityInValidState(fragment.getActivity());
    }

    /**
     * Twitter's API only accepts TLS 1.2, which Android turns on by default from API 20 on.
     */
    public static boolean isTwitterOffForSecurity(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH;
    }

    public static Intent newEmailIntent(String to, String subject, String body, String cc) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type narrows the chooser to email apps. The recipient and cc extras
        // are String arrays and are left out when blank.
        intent.setType("message/rfc822");
        if (StringUtils.isNotBlank(to)) {
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
        }
        if (StringUtils.isNotBlank(cc)) {
            intent.putExtra(Intent.EXTRA_CC, new String[]{cc});
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        return intent;
    }
}
