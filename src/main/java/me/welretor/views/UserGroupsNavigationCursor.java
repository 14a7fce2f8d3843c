package me.welretor.views;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;

import me.welretor.WelreTorApplication;
import me.welretor.image.Utils;

/**
 * The user groups (UtilCursor.IGroupsQuery rows) for the attendee list's drop-down, after the choices "All" and
 * "Your Matches" when they apply. Their group id (column 1) and name (column 2) are that English key and its
 * translation.
 */
public class UserGroupsNavigationCursor extends MergeCursor {

    private static final String ALL = "All";
    private static final String YOUR_MATCHES = "Your Matches";

    public UserGroupsNavigationCursor(Cursor groups, boolean showAll, boolean showYourMatches) {
        super(new Cursor[]{createChoices(groups.getColumnNames(), showAll, showYourMatches), groups});
    }

    private static Cursor createChoices(String[] columns, boolean showAll, boolean showYourMatches) {
        MatrixCursor choices = new MatrixCursor(columns);
        if (showAll) {
            choices.addRow(createRow(columns.length, -1, ALL));
        }
        if (showYourMatches) {
            choices.addRow(createRow(columns.length, -2, YOUR_MATCHES));
        }
        return choices;
    }

    private static Object[] createRow(int columnCount, long id, String key) {
        Object[] row = new Object[columnCount];
        row[0] = id;
        row[1] = key;
        row[2] = Utils.getLocalizeString(WelreTorApplication.getInstance(), key);
        return row;
    }
}
