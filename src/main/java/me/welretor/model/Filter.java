package me.welretor.model;

import android.content.ContentValues;

import me.welretor.db.tables.FilterTable;

/**
 * A filter of the sessions of an agenda list (a track, with its colour), in a filter group.
 */
public class Filter extends BaseModel {

    private static final long serialVersionUID = 1L;

    private String listId;

    private String name;

    private String color;

    private int sortOrder;

    private String filterGroupId;

    public String getFilterGroupId() {
        return filterGroupId;
    }

    /** The row of the filter table, with the name and order of its group (null when not found). */
    public ContentValues getContentValuesForFilters(FilterGroup filterGroup) {
        ContentValues cv = new ContentValues();
        cv.put(FilterTable.FILTER_ID, id);
        cv.put(FilterTable.LIST_ID, listId);
        cv.put(FilterTable.NAME, name);
        cv.put(FilterTable.COLOR, color);
        cv.put(FilterTable.SORT_ORDER, sortOrder);
        cv.put(FilterTable.GROUP_ID, filterGroupId);
        if (filterGroup != null) {
            cv.put(FilterTable.GROUP_NAME, filterGroup.getName());
            cv.put(FilterTable.GROUP_SORT_ORDER, filterGroup.getSortOrder());
        }
        return cv;
    }
}
