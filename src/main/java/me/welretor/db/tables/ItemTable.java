/*
 * Column names, content URIs and sort orders for the items table. Most URI builders put a fixed
 * path word after "item" (list, ids, agenda, listtype, exhibitor, complete, micro_sessions), and
 * the value follows it. Agenda URIs nest a second word (ids, parent_id, days, filter) or carry
 * time limits as query parameters. getSortOrder maps a list's stored sort type to the ORDER BY
 * clause used for its items.
 */
package me.welretor.db.tables;

import android.net.Uri;

import java.util.List;

import me.welretor.db.dao.DDProvider;
import me.welretor.model.ListSortOrder;

import android.text.TextUtils;

/**
 * The "items" table: sessions, speakers, exhibitors and the other entries of the event's lists.
 * Dates are stored as milliseconds.
 */
public class ItemTable {

    public static final String ID = "id";
    public static final String LIST_ID = "list_id";
    public static final String NAME = "name";
    public static final String DESCRIPTION = "description";
    public static final String IMAGE_URL = "image_url";
    public static final String START_DATE = "start_date";
    public static final String END_DATE = "end_date";
    public static final String LOCATION = "location";
    public static final String PARENT_ID = "parent_id";
    public static final String BOOTH_IDENTIFIER = "booth_identifier";
    public static final String HEADER_ID = "header_id";
    public static final String COLORS = "colors";
    public static final String COMPLETE = "complete";
    public static final String WEBSITE = "website";
    public static final String EMAIL = "email";
    public static final String PHONE = "phone";
    public static final String ADDRESS = "address";
    public static final String TWITTER_HANDLE = "twitter_handle";
    public static final String FACEBOOK_URL = "facebook_url";
    public static final String LINKEDIN_URL = "linkedin_url";
    public static final String KEYWORDS = "keywords";
    public static final String SORT_ORDER = "sort_order";
    public static final String ALGORITHM_ID = "algorithm_id";
    public static final String FIRST_NAME = "item_first_name";
    public static final String TITLE = "title";
    public static final String COMPANY = "company";
    public static final String LAST_NAME = "item_last_name";
    public static final String UPDATED = "updated";

    public static final String PATH = "item";

    public static final Uri CONTENT_URI = DDProvider.EventUpdater.BASE_CONTENT_URI.buildUpon().appendPath(PATH).build();

    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.welretor.item";
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.welretor.item";

    /**
     * Query-parameter keys on agenda URIs, not column names; PARENT_ID_PARAM has the same text as
     * the PARENT_ID column.
     */
    public static final String START_TIME = "StartTime";
    public static final String END_TIME = "EndTime";
    public static final String PARENT_ID_PARAM = "parent_id";

    public static Uri buildItemUri(String itemId) {
        // Gives item/<id>, the only two-segment form, which is what isItemUri tests for.
        return CONTENT_URI.buildUpon().appendPath(itemId).build();
    }

    /** The type ({@link me.welretor.model.ListType} ordinal) of the list that holds the item. */
    public static Uri buildItemListTypeUri(String itemId) {
        return CONTENT_URI.buildUpon().appendPath("listtype").appendPath(itemId).build();
    }

    /** The exhibitor item with its exhibitor portal mapping, if any. */
    public static Uri buildExhibitorItemUri(String itemId) {
        return CONTENT_URI.buildUpon().appendPath("exhibitor").appendPath(itemId).build();
    }

    public static Uri buildItemCompleteUri(String itemId) {
        return CONTENT_URI.buildUpon().appendPath("complete").appendPath(itemId).build();
    }

    /** The items of a list, in the sort order stored for the list. */
    public static Uri buildGetByTopicUri(Object listId) {
        // The id is an Object so both numbers and strings pass: 12 becomes "12", and null becomes
        // the text "null".
        return CONTENT_URI.buildUpon().appendPath("list").appendPath(String.valueOf(listId)).build();
    }

    public static Uri buildItemListUri(List<String> itemIds) {
        // Ids are joined by commas into one segment: ["1","2"] gives item/ids/1,2.
        return CONTENT_URI.buildUpon().appendPath("ids").appendPath(TextUtils.join(",", itemIds)).build();
    }

    public static Uri buildSearchUriForItemIdList(List<String> itemIds, String searchTerm) {
        // Appends search/<term> after the id list: ["1","2"] and "foo" give
        // item/ids/1,2/search/foo.
        return buildItemListUri(itemIds).buildUpon().appendPath("search").appendPath(searchTerm).build();
    }

    /**
     * The sessions of an agenda list; a start and end time (milliseconds, 0 or null for none) limit them to
     * the sessions that start in between.
     */
    public static Uri buildAgendaUri(String listId, Long startTime, Long endTime) {
        // Both parameters are always present; a null time is sent as 0, so
        // item/agenda/5?StartTime=0&EndTime=0 means no limit.
        return CONTENT_URI.buildUpon().appendPath("agenda").appendPath(listId)
                .appendQueryParameter(START_TIME, String.valueOf(startTime == null ? 0 : startTime))
                .appendQueryParameter(END_TIME, String.valueOf(endTime == null ? 0 : endTime)).build();
    }

    public static Uri buildAgendaItemListUri(List<String> itemIds) {
        // The word "ids" after "agenda" sets this URI apart from item/agenda/<listId>.
        return CONTENT_URI.buildUpon().appendPath("agenda").appendPath("ids").appendPath(TextUtils.join(",", itemIds)).build();
    }

    public static Uri buildAgendaByParentId(String parentId) {
        return CONTENT_URI.buildUpon().appendPath("agenda").appendPath("parent_id").appendPath(parentId).build();
    }

    public static Uri buildDaysInAgendaUri(String listId, String parentId) {
        // A null or empty parent id adds no parameter, giving item/agenda/days/<listId>.
        Uri.Builder builder = CONTENT_URI.buildUpon().appendPath("agenda").appendPath("days").appendPath(listId);
        if (!TextUtils.isEmpty(parentId)) {
            builder.appendQueryParameter(PARENT_ID_PARAM, parentId);
        }
        return builder.build();
    }

    public static Uri buildAgendaFilterStatusUri(String listId) {
        return CONTENT_URI.buildUpon().appendPath("agenda").appendPath("filter").appendPath(listId).build();
    }

    public static Uri buildHasMicroSessionUri(String listId) {
        // Gives item/has_micro_sessions/<listId>.
        return CONTENT_URI.buildUpon().appendPath("has_micro_sessions").appendPath(listId).build();
    }

    public static Uri buildMicroSessionCountByItemIdsUri(List<String> itemIds) {
        // Ids are comma-joined as in buildItemListUri, under micro_sessions/ids.
        return CONTENT_URI.buildUpon().appendPath("micro_sessions").appendPath("ids").appendPath(TextUtils.join(",", itemIds)).build();
    }

    public static boolean isItemUri(Uri uri) {
        // True only for a path of exactly two segments that starts with "item", that is, an
        // item/<id> URI.
        return uri != null && uri.getPathSegments().size() == 2 && PATH.equals(uri.getPathSegments().get(0));
    }

    /** The ORDER BY of a list's items for a {@link ListSortOrder} ordinal. */
    public static String getSortOrder(int sortType) {
        // The comparison uses the enum ordinal, so reordering ListSortOrder changes what a stored
        // number means. Any value other than ALPHABETICAL, including an unknown one, sorts by
        // sort_order and then by name.
        if (sortType == ListSortOrder.ALPHABETICAL.ordinal()) {
            return "items.name COLLATE LOCALIZED";
        }
        return "items.sort_order, items.name COLLATE LOCALIZED";
    }
}
