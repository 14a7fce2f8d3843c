/*
 * Renders people as a horizontally scrolling strip of picture-and-name views and can report taps.
 * The constructor builds one horizontal LinearLayout as the scroll view's only child, and bindData
 * fills it from the list in order.
 */
package me.welretor.ui.agenda.details.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import me.welretor.R;
import me.welretor.model.PersonType;
import me.welretor.views.CircularPersonView;

/**
 * A horizontal, scrollable row of people (picture and name).
 */
public class HorizontalPersonListView extends HorizontalScrollView {

    public interface Person {
        String getId();

        String getName();

        String getImageUrl();

        PersonType getPersonType();
    }

    public interface OnPersonClickListener {
        void onPersonClicked(Person person);
    }

    /**
     * A HorizontalScrollView takes a single direct child, so every person view goes into this
     * layout rather than into the scroll view.
     */
    private final LinearLayout mPeople;

    public HorizontalPersonListView(Context context) {
        this(context, null);
    }

    public HorizontalPersonListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPeople = new LinearLayout(context);
        mPeople.setOrientation(LinearLayout.HORIZONTAL);
        addView(mPeople);
    }

    public void bindData(List<? extends Person> people, OnPersonClickListener listener) {
        // The strip is cleared first, so each call replaces it rather than appending to it.
        mPeople.removeAllViews();
        final OnPersonClickListener clickListener = listener;
        for (final Person person : people) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.horizontal_person_item, mPeople, false);
            ((CircularPersonView) view.findViewById(R.id.person_image)).setGenericData(person.getImageUrl(), person.getName());
            ((TextView) view.findViewById(R.id.person_name)).setText(person.getName());
            // With a null listener the views get no click handler, and taps do nothing.
            if (clickListener != null) {
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickListener.onPersonClicked(person);
                    }
                });
            }
            mPeople.addView(view);
        }
    }
}
