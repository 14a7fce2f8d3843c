/*
 * Declares the column names, content URI and MIME type for list rows, plus two URI builders that
 * add a fixed keyword segment before an id. The keyword segment keeps a list-type lookup and a
 * lookup by subject under distinct paths.
 */
package me.welretor.db.tables;

import android.net.Uri;

import me.welretor.db.dao.DDProvider;

/** The "list" table: the lists (micro-app topics) that hold items; type is a ListType ordinal, sort a ListSortOrder ordinal. */
public class ListTable {

    public static final String LIST_ID = "list_id";
    /**
     * Unlike the other columns here, NAME, TYPE and SORT carry no "list_" prefix; SORT and
     * SORT_ORDER are separate columns.
     */
    public static final String NAME = "name";
    public static final String TYPE = "type";
    public static final String SORT = "sort";
    public static final String SUBJECT_ID = "subject_id";
    public static final String DESCRIPTION = "list_description";
    public static final String IMAGE_URL = "list_image_url";
    public static final String SORT_ORDER = "list_sort_order";

    public static final Uri CONTENT_URI = DDProvider.EventUpdater.BASE_CONTENT_URI.buildUpon().appendPath("list").build();

    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.welretor.list";

    /**
     * For list id 7 this gives base/list/listtype/7.
     */
    public static Uri buildGetListTypeByListIdUri(String listId) {
        return CONTENT_URI.buildUpon().appendPath("listtype").appendPath(listId).build();
    }

    /**
     * For subject id 3 this gives base/list/subject/3.
     */
    public static Uri buildListsBySubjectUri(String subjectId) {
        return CONTENT_URI.buildUpon().appendPath("subject").appendPath(subjectId).build();
    }
}
