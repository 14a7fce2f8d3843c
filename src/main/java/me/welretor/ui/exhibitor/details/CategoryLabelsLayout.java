/*
 * Shows a horizontal row of text labels, one for each category name.
 */
package me.welretor.ui.exhibitor.details;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * The exhibitor's categories, one label each.
 */
public class CategoryLabelsLayout extends LinearLayout {

    public CategoryLabelsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setData(List<ExhibitorDetailsViewModel.Category> categories, String itemId) {
        // Clearing first makes each setData call replace the labels rather than add to them.
        removeAllViews();
        // Converts four density-independent pixels to pixels, truncated: density 1.5 gives 6 and
        // density 2 gives 8.
        int padding = (int) (4 * getResources().getDisplayMetrics().density);
        for (ExhibitorDetailsViewModel.Category category : categories) {
            TextView label = new TextView(getContext());
            label.setText(category.name);
            label.setPadding(padding, padding, padding, padding);
            addView(label);
        }
        // The row is made visible even when the list is empty, which leaves it blank.
        setVisibility(VISIBLE);
    }
}
