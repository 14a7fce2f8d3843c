package me.welretor.ui.agenda;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.List;

import me.welretor.util.DateUtils;

/**
 * The agenda's "Now" button: shown while neither today's page nor, on today's page, the current session is in view.
 */
public class AgendaNowButton extends TextView {

    public AgendaNowButton(Context context) {
        super(context);
    }

    public AgendaNowButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AgendaNowButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * @param days the agenda's days, "yyyy-MM-dd"
     * @param selectedPosition the page shown
     */
    public void setDifferentDayData(List<String> days, int selectedPosition) {
        boolean onCurrentDay = days == null || days.isEmpty()
                || DateUtils.getClosestToTodayPos(days) == selectedPosition;
        setVisibility(onCurrentDay ? GONE : VISIBLE);
    }

    /**
     * @param currentEventPosition the row of the current session, -1 when all are over
     * @param firstVisiblePosition the first row in view
     * @param visibleCount how many more rows are in view
     */
    public void setSameDayData(int currentEventPosition, int firstVisiblePosition, int visibleCount) {
        boolean currentInView = currentEventPosition < 0
                || (currentEventPosition >= firstVisiblePosition
                && currentEventPosition <= firstVisiblePosition + visibleCount);
        setVisibility(currentInView ? GONE : VISIBLE);
    }
}
