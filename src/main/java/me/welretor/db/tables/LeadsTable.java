/*
 * Declares the column names, content URI and MIME types that other code uses to reach lead rows
 * through the app's content provider. Every URI here extends the provider's shared base URI with
 * the path segment "lead", and a single lead is addressed by adding its id as one more segment.
 */
package me.welretor.db.tables;

import android.net.Uri;

import me.welretor.db.dao.DDProvider;

/** The "lead" table: the leads (scanned attendees) of an exhibitor; a lead scanned offline has a temp id and is_synced 0 until the server has it. */
public class LeadsTable {

    public static final String LEAD_ID = "lead_id";
    public static final String TEMP_ID = "lead_temp_id";
    public static final String ITEM_ID = "lead_item_id";
    public static final String SCANNER_USER_ID = "lead_scanner_user_id";
    public static final String USER_ID = "lead_user_id";
    public static final String FIRST_NAME = "lead_first_name";
    public static final String LAST_NAME = "lead_last_name";
    public static final String COMPANY = "lead_company";
    public static final String TITLE = "lead_title";
    public static final String EMAIL = "lead_email";
    public static final String PHONE = "lead_phone";
    public static final String NOTES = "lead_notes";
    public static final String RATING = "lead_rating";
    public static final String SCANNED_AT = "lead_scanned_at";
    public static final String IS_SYNCED = "lead_is_synced";

    /**
     * Built once when the class loads, from the provider's base URI plus "lead"; the other URIs in
     * this class start from it.
     */
    public static final Uri CONTENT_URI = DDProvider.EventUpdater.BASE_CONTENT_URI.buildUpon().appendPath("lead").build();

    /**
     * Follows the Android cursor MIME convention: the "dir" type is for a set of lead rows, the
     * "item" type below for one row.
     */
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.welretor.lead";

    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.welretor.lead";

    /**
     * Adds the id as a single encoded path segment, so id "42" gives base/lead/42, and an id
     * containing "/" still stays one segment.
     */
    public static Uri buildLeadForId(String leadId) {
        return CONTENT_URI.buildUpon().appendPath(leadId).build();
    }
}
