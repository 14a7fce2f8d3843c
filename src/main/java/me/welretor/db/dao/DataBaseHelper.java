/*
 * Creates the app's single SQLite schema from the SCHEMA statements through one shared helper, and
 * offers two wipes. clearDatabase empties every table, while clearUserTables empties only the
 * user's tables and resets the user's flags left in the event's tables. Uniqueness with ON
 * CONFLICT REPLACE makes a plain insert act as an upsert, and triggers keep items.user_fav and the
 * fts3 search index in step with inserts and deletes. A version change drops every table and
 * recreates the schema, so nothing stored survives it.
 */
package me.welretor.db.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's SQLite database: one schema for the event's data (cleared on an event switch) and the
 * user's data (cleared on logout). Rows with the key of a stored row replace it.
 */
public class DataBaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "welretor.db";

    /**
     * Raising this number makes onUpgrade run on the next open, which drops and rebuilds every
     * table.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Appended to a key column: a second row with the same value makes SQLite delete the stored
     * row and insert the new one, so caching an id again overwrites it instead of failing. The
     * replacing row gets a new _id. Tables with a composite UNIQUE, such as message on (room_id,
     * message_index), replace a row only when all listed columns match.
     */
    private static final String KEY = " TEXT UNIQUE ON CONFLICT REPLACE";

    /**
     * Each table starts with the integer _id that Android's cursor adapters require; AUTOINCREMENT
     * keeps the ids in SQLite's sqlite_sequence table, which getTables skips.
     */
    private static final String ID = "_id INTEGER PRIMARY KEY AUTOINCREMENT, ";

    /**
     * NULLs never count as equal in a UNIQUE constraint, so survey_reference turns a null
     * item_mapping_id into '' on insert: two rows for survey s without a mapping then share ('',
     * s), and the second replaces the first. items_favorite sets user_fav again when a favourite
     * item is re-inserted, since the replacing row would otherwise carry the cached value or the
     * default 0. The search triggers first delete any search row of the same id, so a re-inserted
     * item or user keeps exactly one search entry.
     */
    private static final String[] SCHEMA = {
            "CREATE TABLE items (" + ID + "id" + KEY + ", list_id TEXT, name TEXT, description TEXT, image_url TEXT,"
                    + " start_date INTEGER, end_date INTEGER, location TEXT, parent_id TEXT, booth_identifier TEXT, header_id TEXT,"
                    + " colors TEXT, complete INTEGER DEFAULT 0, user_fav INTEGER DEFAULT 0, website TEXT, email TEXT, phone TEXT,"
                    + " address TEXT, twitter_handle TEXT, facebook_url TEXT, linkedin_url TEXT, keywords TEXT, sort_order INTEGER,"
                    + " algorithm_id INTEGER, item_first_name TEXT, title TEXT, company TEXT, item_last_name TEXT, updated INTEGER)",
            "CREATE TABLE list (" + ID + "list_id" + KEY + ", name TEXT, type INTEGER, sort INTEGER, subject_id TEXT,"
                    + " list_description TEXT, list_image_url TEXT, list_sort_order INTEGER)",
            "CREATE TABLE filter (" + ID + "filter_id" + KEY + ", list_id TEXT, filter_name TEXT, filter_color TEXT,"
                    + " filter_sort_order INTEGER, filter_group_id TEXT, filter_group_name TEXT, filter_group_sort_order INTEGER,"
                    + " filer_is_applied INTEGER DEFAULT 0)",
            "CREATE TABLE filter_reference (" + ID + "item_id TEXT, filter_id TEXT, filter_list_id TEXT,"
                    + " UNIQUE (item_id, filter_id) ON CONFLICT REPLACE)",
            "CREATE TABLE user (" + ID + "user_id" + KEY + ", user_name TEXT, first_name TEXT, last_name TEXT,"
                    + " is_disabled INTEGER, image_url TEXT, email_address TEXT, wants_message INTEGER, title TEXT, company TEXT,"
                    + " phone TEXT, city TEXT, facebook_user_id TEXT, twitter_user_name TEXT, linked_in_id TEXT,"
                    + " is_oauth_connected_to_facebook INTEGER, is_oauth_connected_to_twitter INTEGER,"
                    + " is_oauth_connected_to_linkedin INTEGER, bio TEXT, registration_id TEXT, score INTEGER DEFAULT 0,"
                    + " is_guest INTEGER DEFAULT 0, is_exhibitor INTEGER DEFAULT 0, is_scanner INTEGER DEFAULT 0,"
                    + " is_complete INTEGER DEFAULT 0, updated INTEGER)",
            "CREATE TABLE connection (" + ID + "connection_user_id TEXT, following_user_id TEXT,"
                    + " UNIQUE (connection_user_id, following_user_id) ON CONFLICT REPLACE)",
            "CREATE TABLE group_app (" + ID + "group_id" + KEY + ", group_name TEXT, group_is_hardcoded INTEGER DEFAULT 0,"
                    + " group_sort_order INTEGER)",
            "CREATE TABLE user_group (" + ID + "group_user_id TEXT, group_id TEXT, UNIQUE (group_user_id, group_id) ON CONFLICT REPLACE)",
            "CREATE TABLE user_sync (" + ID + "type TEXT, mapping_id TEXT, value TEXT, UNIQUE (type, mapping_id) ON CONFLICT REPLACE)",
            "CREATE TABLE user_exhibitor_mapping (" + ID + "mapping_id" + KEY + ", user_id TEXT, item_id TEXT)",
            "CREATE TABLE exhibitor_portal_mapping (" + ID + "mapping_id" + KEY + ", item_id TEXT, portal_user_id TEXT)",
            "CREATE TABLE item_ratings (" + ID + "rating_id" + KEY + ", item_id TEXT, user_id TEXT, rating INTEGER,"
                    + " rating_comment TEXT, rating_created INTEGER)",
            "CREATE TABLE notifications (" + ID + "notification_id" + KEY + ", notification_source_id TEXT,"
                    + " notification_message TEXT, notification_type TEXT, notification_route TEXT,"
                    + " notification_is_read INTEGER DEFAULT 0, notification_is_hidden INTEGER DEFAULT 0, notification_updated INTEGER)",
            "CREATE TABLE item_relationship (" + ID + "item_relationship_id" + KEY + ", source_item_id TEXT,"
                    + " target_item_id TEXT, item_relationship_type TEXT)",
            "CREATE TABLE item_file (" + ID + "item_file_id" + KEY + ", item_file_item_id TEXT, item_file_name TEXT,"
                    + " item_file_url TEXT, item_file_display_order INTEGER)",
            "CREATE TABLE file (" + ID + "file_id" + KEY + ", file_list_id TEXT, file_name TEXT, file_url TEXT,"
                    + " file_display_order INTEGER, file_updated INTEGER)",
            "CREATE TABLE booth (" + ID + "id" + KEY + ", booth_name TEXT, level_id TEXT, booth_left REAL, booth_top REAL,"
                    + " booth_right REAL, booth_bottom REAL, booth_updated INTEGER)",
            "CREATE TABLE poll (" + ID + "poll_id" + KEY + ", poll_item_id TEXT, poll_question TEXT, poll_choices TEXT,"
                    + " poll_answer TEXT, poll_sort_order INTEGER, poll_updated INTEGER)",
            "CREATE TABLE hashtag (" + ID + "name" + KEY + ", hashtag_count INTEGER DEFAULT 0)",
            "CREATE TABLE beacon_messages (" + ID + "beacon_message_id" + KEY + ", beacon_id TEXT, major_id TEXT,"
                    + " minor_id TEXT, start_time TEXT, end_time TEXT, beacon_message_title TEXT, beacon_message_text TEXT,"
                    + " beacon_message_route TEXT, has_seen INTEGER DEFAULT 0)",
            "CREATE TABLE badges (" + ID + "badge_id" + KEY + ", badge_name TEXT, badge_description TEXT,"
                    + " badge_image_url TEXT, badge_sort_order INTEGER)",
            "CREATE TABLE surveys (" + ID + "survey_id" + KEY + ", survey_name TEXT, survey_description TEXT,"
                    + " survey_is_global INTEGER DEFAULT 0, survey_sort_order INTEGER, survey_updated INTEGER)",
            "CREATE TABLE survey_reference (" + ID + "item_mapping_id TEXT NOT NULL ON CONFLICT REPLACE DEFAULT '', survey_id TEXT, item_id TEXT,"
                    + " started INTEGER DEFAULT 0, complete INTEGER DEFAULT 0, UNIQUE (item_mapping_id, survey_id) ON CONFLICT REPLACE)",
            "CREATE TABLE survey_list_mapping (" + ID + "list_mapping_id" + KEY + ", survey_id TEXT, survey_list_id TEXT)",
            "CREATE TABLE survey_questions (" + ID + "question_id" + KEY + ", survey_id TEXT, question_text TEXT,"
                    + " question_type TEXT, question_choices TEXT, question_answer TEXT, question_is_required INTEGER DEFAULT 0,"
                    + " question_sort_order INTEGER)",
            "CREATE TABLE showups (" + ID + "showup_id" + KEY + ", user_id TEXT, session_id TEXT, showup_created INTEGER)",
            "CREATE TABLE lead (" + ID + "lead_id" + KEY + ", lead_temp_id TEXT, lead_item_id TEXT, lead_scanner_user_id TEXT,"
                    + " lead_user_id TEXT, lead_first_name TEXT, lead_last_name TEXT, lead_company TEXT, lead_title TEXT,"
                    + " lead_email TEXT, lead_phone TEXT, lead_notes TEXT, lead_rating INTEGER, lead_scanned_at INTEGER,"
                    + " lead_is_synced INTEGER DEFAULT 0)",
            "CREATE TABLE activity (" + ID + "activity_id" + KEY + ", activity_group_id TEXT, source_user_id TEXT,"
                    + " type INTEGER, activity_data TEXT, created INTEGER)",
            "CREATE TABLE activity_group (" + ID + "activity_group_id TEXT, grouping_id TEXT, updated INTEGER,"
                    + " activity_group_data TEXT, UNIQUE (activity_group_id, grouping_id) ON CONFLICT REPLACE)",
            "CREATE TABLE photo_feed (" + ID + "activity_id" + KEY + ", photo_user_id TEXT, photo_image_url TEXT,"
                    + " photo_caption TEXT, photo_created INTEGER)",
            "CREATE TABLE room (" + ID + "room_id" + KEY + ", room_type TEXT, room_title TEXT, room_description TEXT,"
                    + " room_count INTEGER DEFAULT 0, room_member_count INTEGER DEFAULT 0, room_is_member INTEGER DEFAULT 0,"
                    + " room_created INTEGER)",
            "CREATE TABLE room_user (" + ID + "room_id TEXT, user_id TEXT, is_deleted INTEGER DEFAULT 0,"
                    + " UNIQUE (room_id, user_id) ON CONFLICT REPLACE)",
            "CREATE TABLE message (" + ID + "room_id TEXT, user_id TEXT, message_index INTEGER, message_type TEXT,"
                    + " message_data TEXT, message_created INTEGER, message_status INTEGER DEFAULT 0,"
                    + " UNIQUE (room_id, message_index) ON CONFLICT REPLACE)",
            "CREATE TABLE channel_blocked_user (" + ID + "user_id" + KEY + ")",
            "CREATE TABLE session_channel (" + ID + "item_id" + KEY + ", room_id TEXT)",
            "CREATE TABLE product (" + ID + "product_id" + KEY + ", item_id TEXT, name TEXT, description TEXT, image_url TEXT)",
            "CREATE TABLE targeted_offer (" + ID + "offer_id" + KEY + ", exhibitor_item_id TEXT, title TEXT, description TEXT,"
                    + " image_url TEXT, redeemed INTEGER DEFAULT 0)",
            "CREATE TABLE session_note (" + ID + "session_id" + KEY + ", note TEXT, updated INTEGER)",
            "CREATE TABLE meeting (" + ID + "meeting_id" + KEY + ", meeting_start INTEGER, meeting_end INTEGER, meeting_data TEXT)",
            "CREATE TABLE favorite (" + ID + "item_id" + KEY + ", waitlisted INTEGER DEFAULT 0)",
            "CREATE TRIGGER favorite_insert AFTER INSERT ON favorite BEGIN UPDATE items SET user_fav = 1 WHERE id = new.item_id; END",
            "CREATE TRIGGER favorite_delete AFTER DELETE ON favorite BEGIN UPDATE items SET user_fav = 0 WHERE id = old.item_id; END",
            "CREATE TRIGGER items_favorite AFTER INSERT ON items WHEN new.id IN (SELECT item_id FROM favorite) BEGIN"
                    + " UPDATE items SET user_fav = 1 WHERE id = new.id; END",
            "CREATE VIRTUAL TABLE global_search_table USING fts3 (global_search_item_id, global_search_user_id, gloab_search_body)",
            "CREATE TRIGGER items_search AFTER INSERT ON items BEGIN"
                    + " DELETE FROM global_search_table WHERE global_search_item_id = new.id;"
                    + " INSERT INTO global_search_table (global_search_item_id, gloab_search_body) VALUES (new.id,"
                    + " ifnull(new.name, '') || ' ' || ifnull(new.description, '') || ' ' || ifnull(new.location, '') || ' '"
                    + " || ifnull(new.company, '') || ' ' || ifnull(new.keywords, '')); END",
            "CREATE TRIGGER items_search_delete AFTER DELETE ON items BEGIN"
                    + " DELETE FROM global_search_table WHERE global_search_item_id = old.id; END",
            "CREATE TRIGGER user_search AFTER INSERT ON user BEGIN"
                    + " DELETE FROM global_search_table WHERE global_search_user_id = new.user_id;"
                    + " INSERT INTO global_search_table (global_search_user_id, gloab_search_body) VALUES (new.user_id,"
                    + " ifnull(new.first_name, '') || ' ' || ifnull(new.last_name, '') || ' ' || ifnull(new.company, '') || ' '"
                    + " || ifnull(new.title, '')); END",
            "CREATE TRIGGER user_search_delete AFTER DELETE ON user BEGIN"
                    + " DELETE FROM global_search_table WHERE global_search_user_id = old.user_id; END"
    };

    /** The tables of the user's own data, emptied on logout. */
    private static final String[] USER_TABLES = {
            "connection", "user_sync", "notifications", "lead", "showups", "item_ratings", "activity", "activity_group",
            "photo_feed", "room", "room_user", "message", "channel_blocked_user", "session_channel", "targeted_offer",
            "session_note", "meeting", "favorite"
    };

    /** The user's state kept in the event's tables, reset on logout. */
    private static final String[] USER_STATE_RESETS = {
            "UPDATE items SET user_fav = 0",
            "UPDATE filter SET filer_is_applied = 0",
            "UPDATE survey_reference SET started = 0, complete = 0",
            "UPDATE survey_questions SET question_answer = NULL",
            "UPDATE poll SET poll_answer = NULL",
            "UPDATE beacon_messages SET has_seen = 0"
    };

    /**
     * Kept across calls so all callers share one helper and the database it keeps open; replaced
     * only when asked with a different application context.
     */
    private static DataBaseHelper sInstance;

    private final Context mContext;

    private DataBaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    /** The helper of the running application. */
    public static synchronized DataBaseHelper getInstance(Context context) {
        // Comparing application contexts rather than the caller's keeps no Activity referenced and
        // stops each Activity from creating its own helper.
        Context appContext = context.getApplicationContext();
        if (sInstance == null || sInstance.mContext != appContext) {
            sInstance = new DataBaseHelper(appContext);
        }
        return sInstance;
    }

    /**
     * Runs only when the database file has no schema yet, inside the transaction SQLiteOpenHelper
     * opens, so a failing statement leaves no half-built schema. The statements run in order, so
     * each trigger is created after the tables it reads and writes.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String statement : SCHEMA) {
            db.execSQL(statement);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The tables must go first because no CREATE in SCHEMA has IF NOT EXISTS and would fail on
        // an existing table.
        dropAll(db);
        onCreate(db);
    }

    /** Empties every table: the local data of another event must not show. */
    public void clearDatabase(SQLiteDatabase db) {
        // One transaction makes the wipe all or nothing: if a delete throws, endTransaction runs
        // without setTransactionSuccessful and every table is rolled back. Deletes fire the delete
        // triggers, so emptying favorite also updates items, which may not be emptied yet.
        db.beginTransaction();
        try {
            // The list is read from sqlite_master at run time, so a table added to SCHEMA is
            // emptied here without a change. The list includes the global_search_table index.
            for (String table : getTables(db)) {
                db.delete(table, null, null);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Empties the tables of the user's data and resets the user's state in the event's tables. */
    public void clearUserTables(SQLiteDatabase db) {
        // Same all-or-nothing transaction. The favorite delete trigger's updates run first, then
        // the blanket user_fav reset also clears any flag that no favourite row accounted for.
        db.beginTransaction();
        try {
            for (String table : USER_TABLES) {
                db.delete(table, null, null);
            }
            // Event rows such as items, filter and poll stay for the next user. Only the columns
            // holding the last user's answers, applied filters, progress and seen marks go back to
            // 0 or NULL.
            for (String statement : USER_STATE_RESETS) {
                db.execSQL(statement);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private static java.util.List<String> getTables(SQLiteDatabase db) {
        java.util.List<String> tables = new java.util.ArrayList<>();
        // sqlite_% skips SQLite's own tables such as sqlite_sequence, and android_% skips the
        // android_metadata table Android keeps for the locale. In LIKE, _ matches any one
        // character, so 'global_search_table_%' needs at least one character after the index's
        // name. The fts3 index table therefore stays in the list, while the tables fts3 keeps for
        // it are left out; emptying or dropping the index takes care of those.
        android.database.Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'"
                + " AND name NOT LIKE 'sqlite_%' AND name NOT LIKE 'android_%' AND name NOT LIKE 'global_search_table_%'", null);
        try {
            while (cursor.moveToNext()) {
                tables.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return tables;
    }

    /**
     * Dropping a table also removes its triggers, and for the fts3 index its storage tables. The
     * order read from sqlite_master does not matter, since the schema declares no foreign keys.
     */
    private static void dropAll(SQLiteDatabase db) {
        for (String table : getTables(db)) {
            db.execSQL("DROP TABLE IF EXISTS " + table);
        }
    }
}
