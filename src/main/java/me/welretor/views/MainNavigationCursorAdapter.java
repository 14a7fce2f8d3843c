package me.welretor.views;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The rows of a cursor as the action bar's drop-down list (ActionBar.NAVIGATION_MODE_LIST); the subclass picks
 * the title column and what a choice does.
 */
@SuppressWarnings("deprecation")
public abstract class MainNavigationCursorAdapter extends CursorAdapter implements ActionBar.OnNavigationListener {

    private final boolean mDarkText;

    /**
     * @param darkText true to write the chosen row in dark text, false in white (on the coloured toolbar)
     */
    public MainNavigationCursorAdapter(Context context, Cursor cursor, int flags, boolean darkText) {
        super(context, cursor, flags);
        mDarkText = darkText;
    }

    /**
     * @return the column shown as each row's title
     */
    public abstract int getCursorColumnToDisplayAsTitle();

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        TextView view = (TextView) LayoutInflater.from(context)
                .inflate(android.R.layout.simple_spinner_item, parent, false);
        view.setTextColor(mDarkText ? Color.BLACK : Color.WHITE);
        return view;
    }

    @Override
    public View newDropDownView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ((TextView) view).setText(cursor.getString(getCursorColumnToDisplayAsTitle()));
    }
}
