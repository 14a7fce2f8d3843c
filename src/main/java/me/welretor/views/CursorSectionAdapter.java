package me.welretor.views;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * A CursorAdapter that inserts a section header (the header layout, a TextView) before each run of rows whose
 * group column starts with the same letter. Without a header layout or a group column it is a plain CursorAdapter.
 */
public abstract class CursorSectionAdapter extends CursorAdapter {

    private static final int TYPE_ROW = 0;
    private static final int TYPE_SECTION = 1;

    private final LayoutInflater mInflater;
    private final int mHeaderLayout;
    private final int mGroupColumn;

    /** List positions of the section headers, ascending, and their titles. */
    private int[] mSectionPositions = new int[0];
    private String[] mSectionTitles = new String[0];

    public CursorSectionAdapter(Context context, Cursor cursor, int headerLayout, int groupColumn, boolean autoRequery) {
        super(context, cursor, autoRequery);
        mInflater = LayoutInflater.from(context);
        mHeaderLayout = headerLayout;
        mGroupColumn = groupColumn;
        buildSections(cursor);
    }

    protected boolean isSectionEnabled() {
        return mHeaderLayout != 0 && mGroupColumn >= 0;
    }

    /**
     * @return the section of the cursor's row: the initial of its group column ("#" when it is no letter)
     */
    protected String getSectionTitle(Cursor cursor) {
        return getInitial(cursor.getString(mGroupColumn));
    }

    protected static String getInitial(String value) {
        String trimmed = value == null ? "" : value.trim();
        if (trimmed.isEmpty() || !Character.isLetter(trimmed.charAt(0))) {
            return "#";
        }
        return trimmed.substring(0, 1).toUpperCase(Locale.getDefault());
    }

    /**
     * Recomputes the sections of the current cursor, after a change in how they are made.
     */
    protected void refreshSections() {
        buildSections(getCursor());
        notifyDataSetChanged();
    }

    @Override
    public Cursor swapCursor(Cursor newCursor) {
        buildSections(newCursor);
        return super.swapCursor(newCursor);
    }

    /** An auto-requeried cursor has new rows: their sections too. */
    @Override
    protected void onContentChanged() {
        super.onContentChanged();
        buildSections(getCursor());
    }

    private void buildSections(Cursor cursor) {
        List<Integer> positions = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        if (cursor != null && !cursor.isClosed() && isSectionEnabled()) {
            int previousPosition = cursor.getPosition();
            String lastTitle = null;
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                String title = getSectionTitle(cursor);
                if (!title.equals(lastTitle)) {
                    positions.add(cursor.getPosition() + positions.size());
                    titles.add(title);
                    lastTitle = title;
                }
            }
            cursor.moveToPosition(previousPosition);
        }
        mSectionPositions = new int[positions.size()];
        for (int i = 0; i < mSectionPositions.length; i++) {
            mSectionPositions[i] = positions.get(i);
        }
        mSectionTitles = titles.toArray(new String[titles.size()]);
    }

    public boolean isSection(int position) {
        return Arrays.binarySearch(mSectionPositions, position) >= 0;
    }

    /**
     * @return the cursor row shown at this list position, or -1 for a section header
     */
    public int getCursorPosition(int position) {
        int index = Arrays.binarySearch(mSectionPositions, position);
        return index >= 0 ? -1 : position - (-index - 1);
    }

    @Override
    public int getCount() {
        int count = super.getCount();
        return count == 0 ? 0 : count + mSectionPositions.length;
    }

    @Override
    public Object getItem(int position) {
        int cursorPosition = getCursorPosition(position);
        return cursorPosition < 0 ? null : super.getItem(cursorPosition);
    }

    @Override
    public long getItemId(int position) {
        int cursorPosition = getCursorPosition(position);
        return cursorPosition < 0 ? -1 - Arrays.binarySearch(mSectionPositions, position) : super.getItemId(cursorPosition);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return isSection(position) ? TYPE_SECTION : TYPE_ROW;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return mSectionPositions.length == 0;
    }

    @Override
    public boolean isEnabled(int position) {
        return !isSection(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int index = Arrays.binarySearch(mSectionPositions, position);
        if (index < 0) {
            return super.getView(getCursorPosition(position), convertView, parent);
        }
        View view = convertView != null ? convertView : mInflater.inflate(mHeaderLayout, parent, false);
        TextView title = (TextView) (view instanceof TextView ? view : view.findViewById(android.R.id.text1));
        if (title != null) {
            title.setText(mSectionTitles[index]);
        }
        return view;
    }
}
