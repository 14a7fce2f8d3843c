/*
 * Multi-choice dialog of the filters of one agenda list. onCreateDialog reads each filter's id,
 * name and applied flag, sorted by name, keeping ids in mFilterIds and flags in mChecked at the
 * same indexes, and the dialog toggles mChecked in place. Apply writes mChecked back one row at a
 * time, Clear writes all false, and both then record a metric and notify the agenda URIs so that
 * their observers reload.
 */
package me.welretor.ui.agenda;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

import me.welretor.R;
import me.welretor.analytics.MetricBuilder;
import me.welretor.db.tables.FilterTable;
import me.welretor.db.tables.ItemTable;

/**
 * Lets the user pick the tracks (filters) of an agenda list; the agenda then shows only their sessions.
 */
public class AgendaFilterDialogFragment extends DialogFragment {

    /**
     * Column order matters: index 0 is the id, 1 the display name and 2 the applied flag, as read
     * in the loop below.
     */
    private static final String[] PROJECTION = {"filter_id", "filter_name", "filer_is_applied"};

    private String mListId;
    private final List<String> mFilterIds = new ArrayList<>();
    private boolean[] mChecked;

    public static AgendaFilterDialogFragment createInstance(String listId) {
        AgendaFilterDialogFragment fragment = new AgendaFilterDialogFragment();
        Bundle arguments = new Bundle();
        // The list id travels in the arguments, so it is still there when the fragment is
        // recreated.
        arguments.putString("ARGS", listId);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mListId = getArguments().getString("ARGS");
        List<String> names = new ArrayList<>();
        List<Boolean> applied = new ArrayList<>();
        Cursor cursor = getActivity().getContentResolver().query(FilterTable.buildFiltersByListIdUri(mListId), PROJECTION,
                null, null, "filter_name COLLATE LOCALIZED");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    mFilterIds.add(cursor.getString(0));
                    names.add(cursor.getString(1));
                    // Any positive stored value counts as applied.
                    applied.add(cursor.getInt(2) > 0);
                }
            } finally {
                cursor.close();
            }
        }
        // A primitive array because the dialog builder takes a boolean[] and its listener indexes
        // it by row position.
        mChecked = new boolean[applied.size()];
        for (int i = 0; i < mChecked.length; i++) {
            mChecked[i] = applied.get(i);
        }

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.filter_agenda)
                .setMultiChoiceItems(names.toArray(new CharSequence[names.size()]), mChecked,
                        new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                // which is the row index, the same index as in mFilterIds.
                                mChecked[which] = isChecked;
                            }
                        })
                .setPositiveButton(R.string.apply, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        applyFilters(mChecked);
                    }
                })
                .setNeutralButton(R.string.clear, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A new boolean array is all false, so Clear unapplies every filter;
                        // mChecked itself is left as it was.
                        applyFilters(new boolean[mFilterIds.size()]);
                    }
                })
                .create();
    }

    private void applyFilters(boolean[] checked) {
        ContentResolver contentResolver = getActivity().getContentResolver();
        List<String> appliedIds = new ArrayList<>();
        // Every filter is written, checked or not, so unticking one also clears its stored flag.
        // Example: filters A and B with checked {true, false} store 1 for A and 0 for B, and
        // report FilterIds [A].
        for (int i = 0; i < mFilterIds.size(); i++) {
            ContentValues values = new ContentValues();
            values.put("filer_is_applied", checked[i] ? 1 : 0);
            contentResolver.update(FilterTable.buildFilterUri(mFilterIds.get(i)), values, "filter_id = ?",
                    new String[]{mFilterIds.get(i)});
            if (checked[i]) {
                appliedIds.add(mFilterIds.get(i));
            }
        }
        MetricBuilder.create()
                .setMetricType("action")
                .setIdentifier("filterButton")
                .addMetadata("ListId", mListId)
                .addMetadata("FilterIds", appliedIds)
                .track();
        // Notifies both the filter status URI and the agenda URI of this list so that their
        // observers query again.
        contentResolver.notifyChange(ItemTable.buildAgendaFilterStatusUri(mListId), null);
        contentResolver.notifyChange(ItemTable.buildAgendaUri(mListId, null, null), null);
    }
}
