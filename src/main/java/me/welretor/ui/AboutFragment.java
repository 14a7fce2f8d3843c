/*
 * Fills the about layout from the event config; without a config, every view keeps what the layout
 * holds.
 */
package me.welretor.ui;

import android.os.Bundle;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Formatter;

import me.welretor.R;
import me.welretor.model.Admin;
import me.welretor.util.CloudConfigFileManager;

import org.apache.commons.lang3.StringUtils;

/**
 * What the event is about: its name, its dates (in its time zone) and its description.
 */
public class AboutFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.about_fragment, container, false);
        Admin event = CloudConfigFileManager.getEventConfig(getActivity());
        if (event != null) {
            ((TextView) view.findViewById(R.id.about_event_name)).setText(event.getName());
            // Dates show only when both ends exist. The range shows date and year but no time, in
            // the event's time zone, so a date near midnight falls on the event's day rather than
            // the device's.
            if (event.getStartDate() != null && event.getEndDate() != null) {
                ((TextView) view.findViewById(R.id.about_event_dates)).setText(DateUtils.formatDateRange(getActivity(),
                        new Formatter(), event.getStartDate().getTime(), event.getEndDate().getTime(),
                        DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR, event.getTimeZone()).toString());
            }
            // A blank description leaves the view unchanged; otherwise its HTML markup is shown as
            // styled text.
            if (StringUtils.isNotBlank(event.getDescription())) {
                ((TextView) view.findViewById(R.id.about_event_description)).setText(Html.fromHtml(event.getDescription()));
            }
        }
        return view;
    }

    @Override
    public String getViewTrackerConstant() {
        // The name this screen is tracked under.
        return "about";
    }
}
