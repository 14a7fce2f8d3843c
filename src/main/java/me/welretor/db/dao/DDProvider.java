/*
 * Exposes the app's SQLite tables through one ContentProvider. Each public entry point first runs
 * initialize() to build the shared UriMatcher from the provider_authority string, matches the
 * incoming URI to an int code, and switches on that code. Reads go to a DAO class or to raw SQL
 * assembled here from the projection and the Joins FROM clauses. Writes go straight to
 * SQLiteDatabase and usually notify the request URI through the ContentResolver. The database
 * comes from the DataBaseHelper singleton stored in onCreate. applyBatch wraps operations that
 * re-enter insert, update or delete in one transaction, and EventUpdater publishes the URIs that
 * trigger a full or user-only wipe.
 */
package me.welretor.db.dao;

import android.annotation.SuppressLint;
import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import java.util.ArrayList;

import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.db.tables.ActivityGroupTable;
import me.welretor.db.tables.ActivityTable;
import me.welretor.db.tables.BadgesTable;
import me.welretor.db.tables.BeaconMessagesTable;
import me.welretor.db.tables.BoothTable;
import me.welretor.db.tables.ExhibitorPortalMappingTable;
import me.welretor.db.tables.FileTable;
import me.welretor.db.tables.FilterReferencesTable;
import me.welretor.db.tables.FilterTable;
import me.welretor.db.tables.GlobalSearchFTSTable;
import me.welretor.db.tables.GroupTable;
import me.welretor.db.tables.HashtagTable;
import me.welretor.db.tables.ItemFileTable;
import me.welretor.db.tables.ItemRatingsTable;
import me.welretor.db.tables.ItemRelationshipTable;
import me.welretor.db.tables.ItemTable;
import me.welretor.db.tables.LeadsTable;
import me.welretor.db.tables.ListTable;
import me.welretor.db.tables.NotificationsTable;
import me.welretor.db.tables.PhotoFeedTable;
import me.welretor.db.tables.PollTable;
import me.welretor.db.tables.ShowupTable;
import me.welretor.db.tables.SurveyQuestionsTable;
import me.welretor.db.tables.SurveyTable;
import me.welretor.db.tables.UserExhibitorMappingTable;
import me.welretor.db.tables.UserGroupsTable;
import me.welretor.db.tables.UserSyncTable;
import me.welretor.db.tables.UserTable;
import me.welretor.db.tables.channnel.ChannelBlockUserTable;
import me.welretor.db.tables.channnel.MessageTable;
import me.welretor.db.tables.channnel.RoomTable;
import me.welretor.db.tables.channnel.RoomUserTable;
import me.welretor.db.tables.channnel.SessionRoomMappingTable;
import me.welretor.model.Lead;
import me.welretor.model.ListSortOrder;
import me.welretor.model.activityfeed.ActivityType;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.util.DDLog;

import org.apache.commons.lang3.StringUtils;

/**
 * Silences Android lint's "Registered" check, which flags components that it cannot find declared
 * in a manifest.
 */
@SuppressLint("Registered")
public class DDProvider extends ContentProvider {
    /**
     * Log tag used only by the error logging in applyBatch. The other log calls in this class
     * either use DDLog's own default or pass "DD".
     */
    private static final String TAG = "BusinessProvider";

    private static final boolean DEBUG = false;

    /**
     * Match codes returned by sUriMatcher and switched on in getType, query, insert, delete and
     * update. Because they appear as case labels in the same switch statements, two constants
     * sharing a value would stop the class from compiling. A new route therefore needs an unused
     * number, an addURI line in buildUriMatcher, and a case in every method that should accept it.
     */
    public static final int ITEM = 101;
    public static final int ITEM_LIST = 100;
    public static final int USER_IDS = 211;
    public static final int LIST = 102;
    public static final int ITEM_FILE = 1200;
    public static final int ITEM_FILE_ITEM_ID = 1202;
    public static final int FILE = 1300;
    public static final int FILE_LIST_ID = 1302;
    public static final int BOOTH_ID = 1400;
    public static final int BOOTH_LEVEL_ID = 1401;
    public static final int BOOTH_ALL = 1402;
    public static final int BOOTH_BY_IDS = 1403;
    public static final int BOOTH_BY_ITEM_ID = 1404;
    public static final int BOOTH_SEARCH = 1405;
    public static final int EVENT_CHANGED = 801;
    public static final int GLOBAL_SEARCH = 803;
    public static final int SEARCH_SUGGEST = 800;
    public static final int ITEM_RATINGS = 107;
    public static final int ITEM_RATINGS_FOR_ITEM = 113;
    private static final int ITEM_RATINGS_ID = 139;
    public static final int ACTIVITY_GROUP = 502;
    public static final int ACTIVITY_GROUP_ID = 503;
    public static final int ACTIVITY_GROUP_FOR_GROUPING_ID = 506;
    public static final int ACTIVITY_FEED_ITEMS = 500;
    public static final int ACTIVITY_FEED_ITEMS_FOR_GROUPS = 504;
    public static final int ACTIVITY_FEED_ITEM_ID = 501;
    public static final int USER = 200;
    public static final int USER_SEARCH = 201;
    public static final int USER_FOR_ROOM = 1903;
    public static final int USER_ID = 202;
    public static final int USER_GROUPS = 204;
    public static final int GROUPS = 203;
    public static final int GROUPS_NO_YOUR_MATCHES = 213;
    public static final int USER_IN_GROUPS = 205;
    public static final int SEARCH_BY_ITEM_IDS = 206;
    public static final int USER_FOLLOWED_BY = 208;
    public static final int USER_FOLLOWING = 209;
    public static final int DELETE_USER_DATA = 802;
    public static final int ITEM_LIST_TYPE = 130;
    public static final int FILTER_BY_FILTER_ID = 119;
    public static final int FILTER_REFERENCE = 121;
    public static final int FILTER = 120;
    public static final int ITEM_COUNT_FILTER_GROUP_ID = 134;
    public static final int ITEM_COUNT_FILTER_GROUP_ID_SEARCH = 137;
    public static final int LIST_BY_LIST_ID = 118;
    public static final int LIST_TYPE = 138;
    public static final int FILTER_REFERENCE_BY_LIST_ID = 125;
    public static final int FILTER_BY_ITEM_ID = 140;
    public static final int EXHBITOR_PORTAL_MAPPING = 141;
    public static final int FILTER_GROUP_LIST_ID = 133;
    public static final int NOTIFICATION = 127;
    public static final int NOTIFICATION_COUNT = 128;
    public static final int NOTIFICATION_BY_ID = 129;
    public static final int ITEM_BY_FILTER_ID = 135;
    public static final int ITEM_BY_FILTER_ID_SEARCH = 136;
    public static final int ITEM_RELATIONSHIP = 1100;
    public static final int ITEM_RELATIONSHIP_ID = 1101;
    public static final int ITEM_RELATIONSHIP_SOURCE_ID = 1102;
    public static final int ITEM_RELATIONSHIP_TARGET_ID = 1103;
    public static final int ITEM_EXHIBITOR = 142;
    public static final int AGENDA_LIST_ITEMS = 110;
    public static final int AGENDA_DAYS = 123;
    public static final int SHOWUPS = 600;
    public static final int SHOWUPS_FOR_USER = 601;
    public static final int SHOWUPS_FOR_ITEM = 602;
    public static final int LEADS = 1000;
    public static final int LEADS_FOR_ID = 1001;
    public static final int LEADS_FOR_TEMP_ID = 1002;
    public static final int LEADS_EXCEPT_EX_USER_UNSYNCED = 1003;
    public static final int AGENDA_FILTER_STATUS = 124;
    public static final int SURVEYS = 400;
    public static final int SURVEYS_GLOBAL = 401;
    public static final int SURVEY_QUESTIONS = 402;
    public static final int SURVEY_QUESTIONS_FOR_SURVEY_ID = 403;
    public static final int SURVEYS_FOR_ITEM_ID = 404;
    public static final int SURVEY_QUESTION_ID = 405;
    public static final int SURVEY_FOR_ID = 406;
    public static final int SURVEY_LIST = 407;
    public static final int SURVEY_REFERENCE = 408;
    public static final int SURVEY_LIST_MAPPING = 411;
    public static final int USER_BASIC_SEARCH = 217;
    public static final int USER_MENTION = 218;
    public static final int ITEM_IDS = 131;
    public static final int AGENDA_ITEM_IDS = 132;
    public static final int MICRO_SESSIONS_BY_LIST_ID = 143;
    public static final int HAS_MICROSESSIONS = 144;
    public static final int MICRO_SESSIONS_BY_ITEM_IDS = 145;
    public static final int AGENDA_ITEM_PARENT = 146;
    public static final int FAVORITE_AGENDA_DAYS = 147;
    public static final int HAS_MICROSESSIONS_ALL_AGENDAS = 149;
    public static final int BUSINESS_SEARCH = 103;
    public static final int BUSINESS_COMPLETE = 115;
    public static final int BUSINESS_FAVORITES_WITH_TIMING = 116;
    public static final int TOPIC_BY_SUBJECT = 105;
    public static final int TOPIC_SEARCH = 106;
    public static final int SURVEY_LIST_MAPPING_FOR_ID = 413;
    public static final int SURVEY_REFERENCE_FOR_SURVEY = 409;
    public static final int SURVEY_REFERENCE_FOR_MAPPING = 412;
    public static final int USER_EXHIBITOR_MAPPING = 220;
    public static final int BOOTH_STAFF_BY_ITEM_ID = 221;
    public static final int BOOTH_STAFF_IDS_BY_ITEM_ID = 222;
    public static final int FILTER_GROUP_BY_ID = 148;
    public static final int ITEM_FILE_ID = 1201;
    public static final int FILE_ID = 1301;
    public static final int USER_SYNC = 215;
    public static final int USER_SYNC_BY_TYPE_AND_MAPPING = 216;
    public static final int USER_INTEREST = 219;
    public static final int GROUPS_BY_ID = 214;
    public static final int GROUPS_NOT_HARDCODED = 210;
    public static final int GLOBAL_LEADERBOARD = 298;
    public static final int LEADERBOARD_FOR_GROUP = 299;
    public static final int SURVEY_QUESTIONS_UPDATE_COMPLETED_SURVEYS = 410;

    public static final int POLL_GLOBAL = 1502;
    public static final int POLL_ITEM_ID = 1501;
    public static final int POLL = 1503;
    public static final int HASHTAG_SEARCH = 1600;
    public static final int HASHTAG = 1601;
    public static final int BEACON_MESSAGES = 1700;
    public static final int BEACON_MESSAGES_FOR_BEACON_ID = 1702;
    public static final int BEACON_MESSAGES_FOR_ID = 1701;
    public static final int BEACON_MESSAGES_DISTINCT_UUID = 1703;
    public static final int BEACON_MESSAGES_UPDATE_HAS_SEEN = 1704;

    public static final int BADGES_ID = 1800;
    public static final int BADGES = 1801;

    public static final int POLL_ID = 1500;

    public static final int ROOM = 1900;
    public static final int ROOM_ID = 1901;
    public static final int SESSION_ROOM_MAPPING = 1959;
    public static final int SESSION_ROOM_MAPPING_FOR_ITEMID = 1958;
    public static final int ROOM_FOR_TYPE = 1905;
    public static final int ROOM_USER = 1902;
    public static final int ROOM_USER_USERID = 1904;
    public static final int TOPIC_UNREAD_MESSAGE_COUNT_FOR_ROOMID = 1906;
    public static final int UPDATE_ROOM_COUNT = 1907;
    public static final int TOPIC_UNREAD_MESSAGE_COUNT = 1908;
    public static final int MESSAGE = 1950;
    public static final int MESSAGE_FOR_ROOMID_INDEX = 1951;
    public static final int MESSAGE_SEARCH = 1952;
    public static final int MESSAGE_FOR_ROOM_ID = 1953;
    public static final int LATEST_MESSAGE_FOR_ROOM = 1954;
    public static final int MESSAGES_FOR_CHANNEL = 1955;
    public static final int CHANNEL_BLOCKED_USER = 1956;
    public static final int SEARCH_CHANNEL_USER = 1957;

    public static final int PHOTO_FEED = 2002;
    public static final int PHOTO_FEED_ACTIVITY_ID = 2001;

    public static final int COLLATERAL_ID = 2100;
    public static final int COLLATERAL_EXHIBITOR_UID = 2101;

    /**
     * Static, so it is shared by every instance of the provider. It stays null until the first
     * initialize() call, and every query, insert, delete, update and getType reads it only after
     * initialize() has run.
     */
    private static UriMatcher sUriMatcher;

    /**
     * Handled only by query, which hands every argument unchanged to ReactDAO. No other method has
     * a case for this code.
     */
    public static final int REACT_QUERY_LOCAL = 9999;

    /**
     * Per-instance copy of the authority string. Its null check in initialize() lets a fresh
     * instance rebuild the matcher even when the static sUriMatcher already exists.
     */
    private String contentAuthority;

    /**
     * Assigned once in onCreate. applyBatch uses it directly without calling initialize(), relying
     * on onCreate having run first.
     */
    private DataBaseHelper mOpenHelper;

    /**
     * These path constants are used both when registering routes in buildUriMatcher and when
     * EventUpdater builds its URIs. Because both sides read the same constants, the URIs
     * EventUpdater hands out always match EVENT_CHANGED and DELETE_USER_DATA.
     */
    private static final String PATH_EVENT_UPDATION = "event_changed";

    private static final String PATH_GLOBAL = "global";

    private static final String PATH_DELETE_USER_DATA = "delete_user_data";

    /**
     * Content values for filter reference table
     */
    public static ContentValues getContentValuesForFilterReference(String itemId, String filterId, String listId)
    {
        // The keys are column names of the filter_reference table. A null argument is kept as a
        // null value, which SQLite stores as NULL when the row is inserted.
        ContentValues cv = new ContentValues();
        cv.put("item_id", itemId);
        cv.put("filter_id", filterId);
        cv.put("filter_list_id", listId);

        return cv;
    }

    /**
     * Content values for survey reference table
     */
    public static ContentValues getContentValuesForSurveyReference(String itemMappingId, String surveyId, String itemId, boolean started, boolean complete)
    {
        ContentValues cv = new ContentValues();

        cv.put("item_mapping_id", itemMappingId);
        cv.put("survey_id", surveyId);
        cv.put("item_id", itemId);
        // ContentValues keeps these as Boolean objects. SQLiteDatabase binds a Boolean as 1 or 0,
        // so the started and complete columns hold integers.
        cv.put("started", started);
        cv.put("complete", complete);

        return cv;
    }


    /**
     * Ready-made FROM clauses that are concatenated after "FROM" in raw queries or passed to
     * SQLiteQueryBuilder.setTables. With LEFT OUTER joins, left-side rows with no partner are
     * still returned with the joined columns as NULL. The two ITEM_RELATIONSHIP joins and
     * SURVEYS_JOIN use INNER joins, so rows without a partner disappear from the result.
     */
    public interface Joins {

        String ITEMS_JOIN_LIST = "items LEFT OUTER JOIN list ON items.list_id = list.list_id";

        String ITEMS_JOIN_FILTER_REFERENCES = "items LEFT OUTER JOIN filter_reference ON items.id = filter_reference.item_id";

        String ITEMS_JOIN_FILTER_REFERENCES_JOINS_FILTER = "items LEFT OUTER JOIN filter_reference ON items.id = filter_reference.item_id LEFT OUTER JOIN filter ON filter_reference.filter_id = filter.filter_id";

        String ITEMS_JOIN_LIST_FILTER_REFERENCES_JOINS_FILTER = "items LEFT OUTER JOIN list ON items.list_id = list.list_id LEFT OUTER JOIN filter_reference ON items.id = filter_reference.item_id LEFT OUTER JOIN filter ON filter_reference.filter_id = filter.filter_id";

        /**
         * Pairs each message with its sender's user row and with any channel_blocked_user row for
         * that sender. A non-NULL blocked-user column therefore marks a message from a blocked
         * sender.
         */
        String MESSAGE_JOINS_USER_JOINS_BLOCKED_USER = "message LEFT OUTER JOIN user ON message.user_id = user.user_id LEFT OUTER JOIN channel_blocked_user ON message.user_id = channel_blocked_user.user_id";

        String ROOM_JOINS_MESSAGE = "room LEFT JOIN message ON room.room_id = message.room_id";

        /**
         * Used for room listings: joins every message, every room_user membership and that
         * member's user row, plus the block state of each message's sender. A room with N messages
         * and M members can yield N×M rows before any DISTINCT or grouping in the consuming DAO.
         */
        String ROOM_JOINS_MESSAGE_JOINS_MESSAGE_STATE = "room LEFT OUTER JOIN message ON room.room_id = message.room_id LEFT JOIN room_user ON room.room_id = room_user.room_id LEFT OUTER JOIN user ON room_user.user_id = user.user_id LEFT OUTER JOIN channel_blocked_user ON message.user_id = channel_blocked_user.user_id";

        String ROOM_JOINS_ROOM_USER = "room LEFT JOIN room_user ON room.room_id = room_user.room_id";

        /**
         * The join key is the item's booth_identifier text compared with booth.booth_name, not a
         * numeric id. Renaming a booth therefore breaks the link to its items.
         */
        String ITEM_JOINS_BOOTHS = "items LEFT OUTER JOIN booth ON  items.booth_identifier = booth.booth_name";

        String BOOTHS_JOINS_ITEM = "booth LEFT OUTER JOIN items ON  items.booth_identifier = booth.booth_name";

        String ITEM_JOINS_EXHIBITOR_PORTAL_MAPPING = "items LEFT OUTER JOIN exhibitor_portal_mapping ON  items.id = exhibitor_portal_mapping.item_id";

        String FILTER_JOIN_FILTER_REFERENCES = "filter LEFT OUTER JOIN filter_reference ON  filter.filter_id = filter_reference.filter_id";

        String ACTIVITY_JOIN_USER = "activity LEFT OUTER JOIN user ON activity.source_user_id = user.user_id";

        /**
         * Joining on following_user_id returns, for each user, the connection rows in which that
         * user is the one being followed. USER_JOINS_CONNECIONS_FOLLOWING below joins on
         * connection_user_id for the opposite direction.
         */
        String USER_JOINS_CONNECIONS_FOLLOWED_BY = "user LEFT OUTER JOIN connection ON user.user_id = connection.following_user_id";

        String USER_JOINS_CONNECIONS_FOLLOWING = "user LEFT OUTER JOIN connection ON user.user_id = connection.connection_user_id";

        String USER_JOINS_CHANNEL_BLOCKED_USER = "user LEFT OUTER JOIN channel_blocked_user ON user.user_id = channel_blocked_user.user_id";

        String GROUP_JOIN_USER_GROUPS = "group_app LEFT OUTER JOIN user_group ON group_app.group_id = user_group.group_id";

        String USER_JOIN_USER_GROUPS = "user LEFT OUTER JOIN user_group ON user.user_id = user_group.group_user_id";

        String USER_EXHIBITOR_MAPPING_JOINS_USER = "user LEFT OUTER JOIN user_exhibitor_mapping ON user.user_id = user_exhibitor_mapping.user_id";

        String ITEM_RATINGS_JOIN_USER_JOIN_BUSINESS = "item_ratings LEFT OUTER JOIN user ON item_ratings.user_id = user.user_id LEFT OUTER JOIN items ON item_ratings.item_id = items.id";

        String NOTIFICATION_JOINS_USER = "notifications LEFT OUTER JOIN user ON notifications.notification_source_id = user.user_id";

        /**
         * Used for the target route in query: for a given target_item_id, it returns the source
         * items pointing at it. The INNER join drops relationships whose source item is absent
         * from items.
         */
        String ITEM_RELATIONSHIP_JOINS_ITEMS_SOURCE_ID = "item_relationship INNER JOIN items ON item_relationship.source_item_id = items.id";

        /**
         * Used for the source route in query: for a given source_item_id, it returns the target
         * items it points to. Relationships whose target item row is missing are dropped.
         */
        String ITEM_RELATIONSHIP_JOINS_ITEMS_TARGET_ID = "item_relationship INNER JOIN items ON item_relationship.target_item_id = items.id";

        /**
         * INNER join, so a survey with no questions produces no rows at all through this clause.
         */
        String SURVEYS_JOIN = "surveys INNER JOIN survey_questions ON surveys.survey_id = survey_questions.survey_id";

        String SURVEYS_REFERENCES_JOIN = "surveys LEFT OUTER JOIN survey_reference ON survey_reference.survey_id = surveys.survey_id";

        /**
         * Each search hit carries either a user id or an item id. Both sides are LEFT joined, so
         * hits whose user or item row is missing still appear, with NULL columns from that side.
         */
        String GLOBAL_SEARCH_JOIN_ITEMS_JOINS_USER = "global_search_table LEFT  JOIN user ON global_search_table.global_search_user_id = user.user_id LEFT  JOIN items ON items.id = global_search_item_id";

        String MESSAGE_JOINS_BLOCKED_USER = "message LEFT OUTER JOIN channel_blocked_user ON message.user_id = channel_blocked_user.user_id";
    }

    /**
     * Runs before any other entry point and only stores the shared DataBaseHelper. The UriMatcher
     * is built later, lazily, by initialize(). Returning true tells the framework that the
     * provider loaded.
     */
    @Override
    public boolean onCreate() {
        Context context = getContext();
        mOpenHelper = DataBaseHelper.getInstance(context);
        return true;
    }


    /**
     * Called by ContentResolver.getType and the framework. It builds the matcher if needed, then
     * returns the MIME type constant that a table class declares for the matched code. Any code
     * without a case here falls to the default and throws UnsupportedOperationException, even when
     * query, insert or delete accept that code.
     */
    @Override
    public String getType(Uri uri) {
        initialize();
        int match = sUriMatcher.match(uri);
        switch (match) {
            case ITEM_LIST:
                return ItemTable.CONTENT_TYPE;
            case ITEM:
            case BUSINESS_COMPLETE:
            case ITEM_BY_FILTER_ID:
            case ITEM_BY_FILTER_ID_SEARCH:
            case ITEM_EXHIBITOR:
            case MICRO_SESSIONS_BY_LIST_ID:
            case HAS_MICROSESSIONS:
            case MICRO_SESSIONS_BY_ITEM_IDS:
                return ItemTable.CONTENT_ITEM_TYPE;
            case BUSINESS_SEARCH:
                return ItemTable.CONTENT_TYPE;
            case TOPIC_BY_SUBJECT:
            case TOPIC_SEARCH:
                return ListTable.CONTENT_TYPE;
            case ITEM_RATINGS:
            case ITEM_RATINGS_ID:
                return ItemRatingsTable.CONTENT_TYPE;
            case AGENDA_LIST_ITEMS:
                return ItemTable.CONTENT_TYPE;
            case BUSINESS_FAVORITES_WITH_TIMING:
            case ITEM_IDS:
                return ItemTable.CONTENT_TYPE;
            case FILTER:
            case FILTER_GROUP_LIST_ID:
            case ITEM_COUNT_FILTER_GROUP_ID:
            case ITEM_COUNT_FILTER_GROUP_ID_SEARCH:
            case FILTER_GROUP_BY_ID:
                return FilterTable.CONTENT_TYPE;
            case FILTER_REFERENCE:
            case FILTER_REFERENCE_BY_LIST_ID:
            case FILTER_BY_ITEM_ID:
                return FilterReferencesTable.CONTENT_TYPE;
            case NOTIFICATION:
            case NOTIFICATION_COUNT:
                return NotificationsTable.CONTENT_TYPE;
            case EXHBITOR_PORTAL_MAPPING:
                return ExhibitorPortalMappingTable.CONTENT_TYPE;
            case USER:
            case USER_MENTION:
                return UserTable.CONTENT_TYPE;
            case USER_SEARCH:
            case USER_BASIC_SEARCH:
                return UserTable.CONTENT_TYPE;
            case USER_ID:
            case USER_IDS:
                return UserTable.CONTENT_ITEM_TYPE;
            case GROUPS:
            case USER_INTEREST:
                return GroupTable.CONTENT_TYPE;
            case USER_GROUPS:
                return UserGroupsTable.CONTENT_TYPE;
            case USER_IN_GROUPS:
                return UserTable.CONTENT_TYPE;
            case SEARCH_BY_ITEM_IDS:
                return ItemTable.CONTENT_TYPE;
            case USER_FOLLOWED_BY:
                return UserTable.CONTENT_TYPE;
            case USER_FOLLOWING:
                return UserTable.CONTENT_TYPE;
            case USER_SYNC:
            case USER_SYNC_BY_TYPE_AND_MAPPING:
                return UserSyncTable.CONTENT_ITEM_TYPE;
            case USER_EXHIBITOR_MAPPING:
                return UserExhibitorMappingTable.CONTENT_TYPE;
            case GLOBAL_LEADERBOARD:
            case LEADERBOARD_FOR_GROUP:
                return UserTable.CONTENT_TYPE;
            case SURVEYS:
            case SURVEY_LIST:
                return SurveyTable.CONTENT_TYPE;
            case SURVEY_QUESTIONS:
            case SURVEY_QUESTION_ID:
                return SurveyQuestionsTable.CONTENT_TYPE;
            case ACTIVITY_FEED_ITEMS:
            case ACTIVITY_FEED_ITEM_ID:
            case ACTIVITY_FEED_ITEMS_FOR_GROUPS:
                return ActivityTable.CONTENT_TYPE;
            case ACTIVITY_GROUP:
            case ACTIVITY_GROUP_FOR_GROUPING_ID:
                return ActivityGroupTable.CONTENT_TYPE;
            case ACTIVITY_GROUP_ID:
                return ActivityGroupTable.CONTENT_ITEM_TYPE;
            case SHOWUPS:
            case SHOWUPS_FOR_USER:
            case SHOWUPS_FOR_ITEM:
                return ShowupTable.CONTENT_TYPE;
            case GLOBAL_SEARCH:
                return GlobalSearchFTSTable.CONTENT_TYPE;
            case LEADS:
                return LeadsTable.CONTENT_TYPE;
            case LEADS_FOR_ID:
            case LEADS_FOR_TEMP_ID:
                return LeadsTable.CONTENT_ITEM_TYPE;
            case ITEM_RELATIONSHIP:
            case ITEM_RELATIONSHIP_ID:
            case ITEM_RELATIONSHIP_SOURCE_ID:
            case ITEM_RELATIONSHIP_TARGET_ID:
                return ItemRelationshipTable.CONTENT_TYPE;
            case ITEM_FILE:
            case ITEM_FILE_ID:
            case ITEM_FILE_ITEM_ID:
                return ItemFileTable.CONTENT_TYPE;
            case FILE:
            case FILE_ID:
            case FILE_LIST_ID:
                return ItemFileTable.CONTENT_TYPE;
            case BOOTH_ID:
            case BOOTH_BY_ITEM_ID:
                return BoothTable.CONTENT_ITEM_TYPE;
            case BOOTH_LEVEL_ID:
            case BOOTH_ALL:
            case BOOTH_BY_IDS:
            case BOOTH_SEARCH:
                return BoothTable.CONTENT_TYPE;
            case POLL_ID:
                return PollTable.CONTENT_ITEM_TYPE;
            case POLL_ITEM_ID:
            case POLL_GLOBAL:
            case POLL:
                return PollTable.CONTENT_TYPE;
            case HASHTAG_SEARCH:
                return HashtagTable.CONTENT_TYPE;
            case HASHTAG:
                return HashtagTable.CONTENT_ITEM_TYPE;
            case BEACON_MESSAGES:
            case BEACON_MESSAGES_FOR_BEACON_ID:
                return BeaconMessagesTable.CONTENT_TYPE;
            case BEACON_MESSAGES_FOR_ID:
                return BeaconMessagesTable.CONTENT_ITEM_TYPE;
            case BADGES_ID:
            case BADGES:
                return BadgesTable.CONTENT_TYPE;
            case ROOM:
            case ROOM_ID:
            case ROOM_FOR_TYPE:
            case TOPIC_UNREAD_MESSAGE_COUNT_FOR_ROOMID:
            case UPDATE_ROOM_COUNT:
            case TOPIC_UNREAD_MESSAGE_COUNT:
                return RoomTable.CONTENT_TYPE;
            case ROOM_USER:
            case USER_FOR_ROOM:
            case ROOM_USER_USERID:
                return RoomUserTable.CONTENT_TYPE;
            case MESSAGE:
            case MESSAGE_FOR_ROOMID_INDEX:
            case MESSAGE_SEARCH:
            case MESSAGE_FOR_ROOM_ID:
            case LATEST_MESSAGE_FOR_ROOM:
            case MESSAGES_FOR_CHANNEL:
                return MessageTable.CONTENT_TYPE;
            case CHANNEL_BLOCKED_USER:
            case SEARCH_CHANNEL_USER:
                return ChannelBlockUserTable.CONTENT_TYPE;
            case SESSION_ROOM_MAPPING_FOR_ITEMID:
            case SESSION_ROOM_MAPPING:
                return SessionRoomMappingTable.CONTENT_TYPE;
            case PHOTO_FEED_ACTIVITY_ID:
            case PHOTO_FEED:
                return PhotoFeedTable.CONTENT_TYPE;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }


    /**
     * Each case yields a Cursor over the readable database. DAO-backed cases receive the URI so
     * the DAO can read its own path segments, while the inline cases build SQL here. Arguments a
     * branch does not forward are ignored: most branches drop selection and selectionArgs, and
     * several drop sortOrder or projection. An unmatched URI is logged and raises
     * IllegalArgumentException.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        initialize();
        final SQLiteDatabase db = mOpenHelper.getReadableDatabase();

        Cursor queryCursor;
        final int match = sUriMatcher.match(uri);
        switch (match) {
            case ITEM_LIST:
                queryCursor = new ItemDAO().getItemByListId(uri, projection, sortOrder, db);
                break;
            case ITEM:
                queryCursor = new ItemDAO().getItemById(uri, projection, db);
                break;
            case BUSINESS_SEARCH:
                queryCursor = new ItemDAO().searchBusiness(uri, projection, sortOrder, db);
                break;
            case TOPIC_BY_SUBJECT:
                queryCursor = new ListDAO(db).getListBySubjectId(uri, projection, sortOrder);
                break;
            case TOPIC_SEARCH:
                queryCursor = new ListDAO(db).searchListBySubjectId(uri, projection, sortOrder);
                break;
            case ITEM_RATINGS:
                queryCursor = new ItemRatingsDAO().getItemRatings(projection, sortOrder, db);
                break;
            case AGENDA_LIST_ITEMS:
                queryCursor = new ItemDAO().getAgendaByTopicId(uri, projection, db);
                break;
            case ITEM_RATINGS_FOR_ITEM:
                queryCursor = new ItemRatingsDAO().getItemRatingsForItem(uri, projection, sortOrder, db);
                break;
            case BUSINESS_COMPLETE:
                queryCursor = new ItemDAO().getCompleteItem(uri, projection, db);
                break;
            case BUSINESS_FAVORITES_WITH_TIMING:
                queryCursor = new ItemDAO().getAllAgendaFavorites(projection, sortOrder, db);
                break;
            case FILTER:
                queryCursor = new FilterDAO().getFilterByListId(uri, projection, sortOrder, db);
                // The FILTER cursor is pointed at FilterTable.CONTENT_URI here, but the call at
                // the end of query sets the notification URI again, to the request URI. The last
                // call replaces this one.
                queryCursor.setNotificationUri(getContext().getContentResolver(), FilterTable.CONTENT_URI);
                break;
            case AGENDA_DAYS:
                queryCursor = new ItemDAO().getAgendaDays(uri, db);
                break;
            case AGENDA_FILTER_STATUS:
                queryCursor = new ItemDAO().getAgendaFilterStatus(uri, projection, db);
                break;
            case NOTIFICATION: {
                // The caller's sortOrder is overwritten, so notifications always come back newest
                // first by notification_updated, whatever the caller asked for. DISTINCT removes
                // duplicate rows that the LEFT join to user could produce.
                String columns = getColumsfromProj(projection);
                sortOrder = "notification_updated DESC";
                String query = "Select distinct " + columns + " from " + Joins.NOTIFICATION_JOINS_USER + " order by " + sortOrder;
                queryCursor = db.rawQuery(query, null);

                queryCursor.setNotificationUri(getContext().getContentResolver(), NotificationsTable.CONTENT_URI);
                break;
            }
            case NOTIFICATION_COUNT: {
                // projection must hold at least one name. Its first entry becomes the alias of the
                // single COUNT(*) column, and any further entries are unused. Only rows with
                // notification_is_hidden = 0 are counted.
                String columName = projection[0];
                String select = "notification_is_hidden = 0 ";
                String query = "Select COUNT(*) as " + columName + "  from notifications where " + select;
                queryCursor = db.rawQuery(query, null);
                queryCursor.setNotificationUri(getContext().getContentResolver(), NotificationsTable.COUNT_CONTENT_URI);

                break;
            }
            case ITEM_LIST_TYPE:
                queryCursor = new ItemDAO().getItemListType(uri, db);
                break;
            case ITEM_IDS:
                queryCursor = new ItemDAO().getMultipleItemByIds(uri, projection, sortOrder, db);
                break;
            case AGENDA_ITEM_IDS:
                queryCursor = new ItemDAO().getMultipleAgendaByIds(uri, projection, sortOrder, db);
                break;
            case ITEM_COUNT_FILTER_GROUP_ID:
                queryCursor = new FilterDAO().getItemCountByFilterGroupId(uri, projection, db, sortOrder);
                break;
            case ITEM_BY_FILTER_ID:
                queryCursor = new ItemDAO().getItemsByFilterId(uri, projection, sortOrder, db);
                break;
            case ITEM_BY_FILTER_ID_SEARCH:
                queryCursor = new ItemDAO().searchItemByFilterId(uri, projection, sortOrder, db);
                break;
            case ITEM_COUNT_FILTER_GROUP_ID_SEARCH:
                queryCursor = new FilterDAO().getItemCountByGroupIdSearch(uri, projection, sortOrder, db);
                break;
            case LIST_TYPE:
                queryCursor = new ListDAO(db).getListType(uri);
                break;
            case FILTER_BY_ITEM_ID:
                queryCursor = new FilterDAO().getExhibitorCategoryByItemId(uri, projection, sortOrder, db);
                break;
            case ITEM_EXHIBITOR:
                queryCursor = new ItemDAO().getExhibitorItemById(uri, projection, db);
                break;
            case MICRO_SESSIONS_BY_LIST_ID:
                queryCursor = new ItemDAO().getMicroSessionCount(uri, projection, db);
                break;
            case HAS_MICROSESSIONS:
                queryCursor = new ItemDAO().hasMicroSessions(uri, db);
                break;
            case MICRO_SESSIONS_BY_ITEM_IDS:
                queryCursor = new ItemDAO().getMicroSessionCountByItemIds(uri, projection, db);
                break;
            case AGENDA_ITEM_PARENT:
                queryCursor = new ItemDAO().getAgendaChildSessions(uri, projection, sortOrder, db);
                break;
            case FAVORITE_AGENDA_DAYS:
                queryCursor = new ItemDAO().getAgendaDaysByItemId(uri, db);
                break;
            case FILTER_GROUP_BY_ID:
                queryCursor = new FilterDAO().getFilterGroupByGroupId(uri, projection, db);
                break;
            case HAS_MICROSESSIONS_ALL_AGENDAS:
                queryCursor = new ItemDAO().hasMicroSessionsInAllLists(db);
                break;
            case USER:
                queryCursor = new UserDAO().getAllUsers(projection, sortOrder, db);
                break;
            case USER_SEARCH:
                queryCursor = new UserDAO().searchUser(uri, projection, selection, selectionArgs, sortOrder, db);
                break;
            case USER_ID:
                queryCursor = new UserDAO().getUserByID(uri, projection, db);
                break;
            case GROUPS:
                queryCursor = new GroupDAO().getGroups(projection, sortOrder, db);
                break;
            case USER_IN_GROUPS:
                queryCursor = new UserDAO().getUserForGroup(uri, projection, sortOrder, db);
                break;
            case SEARCH_BY_ITEM_IDS:
                queryCursor = new ItemDAO().searchFromItemIdList(uri, projection, sortOrder, db);
                break;
            case USER_FOLLOWED_BY:
                queryCursor = new ConnectionDAO(db).getUserFollowedBy(uri, projection, sortOrder);
                break;
            case USER_FOLLOWING:
                queryCursor = new ConnectionDAO(db).getUserFollowing(uri, projection, sortOrder);
                break;
            case GROUPS_NOT_HARDCODED:
                queryCursor = new GroupDAO().getGroupsNotHardCoded(projection, sortOrder, db);
                break;
            case USER_IDS:
                queryCursor = new UserDAO().getMultipleUserByIDS(uri, projection, db);
                break;
            case GROUPS_NO_YOUR_MATCHES:
                queryCursor = new GroupDAO().getGroupsNOYourMatches(projection, sortOrder, db);
                break;
            case USER_SYNC:
                // Reads every user_sync row with DISTINCT applied to the projected columns. Any
                // selection from the caller is ignored.
                queryCursor = db.query(true, "user_sync",
                        projection,
                        null,
                        null,
                        null,
                        null,
                        sortOrder,
                        null);
                break;
            case USER_MENTION:
                queryCursor = new UserDAO().getUserMention(uri, projection, sortOrder, db);
                break;
            case USER_INTEREST:
                queryCursor = new GroupDAO().getUserInterests(uri, projection, sortOrder, db);
                break;
            case BOOTH_STAFF_BY_ITEM_ID:
                queryCursor = new UserDAO().getBoothStaff(uri, projection, sortOrder, db);
                break;
            case BOOTH_STAFF_IDS_BY_ITEM_ID:
                queryCursor = new UserDAO().getBoothStaffIds(uri, projection, db);
                break;
            case GLOBAL_LEADERBOARD:
                queryCursor = new UserDAO().getGlobalLeaderBoard(projection, sortOrder, db);
                break;
            case LEADERBOARD_FOR_GROUP:
                queryCursor = new UserDAO().getLeaderBoardForGroup(uri, projection, sortOrder, db);
                break;
            case SURVEYS:
            case SURVEYS_GLOBAL:
                // The two codes share one DAO call, so reading /surveys and reading
                // /surveys/global return the same cursor.
                queryCursor = new SurveyDAO(db).getGlobalSurveys(projection, sortOrder);
                break;
            case SURVEY_QUESTIONS: {
                String columns = getColumsfromProj(projection);
                // sortOrder is pasted in as text. Java string concatenation turns a null sortOrder
                // into the word null in the SQL, so callers of these raw-SQL branches are expected
                // to pass one.
                String query = "SELECT distinct " + columns + " FROM survey_questions ORDER BY " + sortOrder;
                queryCursor = db.rawQuery(query, null);
                break;
            }
            case SURVEY_QUESTIONS_FOR_SURVEY_ID: {
                String columns = getColumsfromProj(projection);
                // For survey_questions/survey/<id> the segments are [survey_questions, survey,
                // <id>], so index 2 is the survey id. It is bound as an argument rather than
                // concatenated into the SQL.
                String surveyId = uri.getPathSegments().get(2);
                String queryString = "survey_questions.survey_id = ?";
                String query = "SELECT distinct " + columns + " FROM survey_questions WHERE " + queryString + " ORDER BY " + sortOrder;
                queryCursor = db.rawQuery(query, new String[] {surveyId});
                break;
            }
            case SURVEYS_FOR_ITEM_ID:
                queryCursor = new SurveyDAO(db).getSurveysForItemId(uri, projection, sortOrder);
                break;
            case SURVEY_FOR_ID:
                queryCursor = new SurveyDAO(db).getSurveyById(uri, projection);
                break;
            case SURVEY_LIST:
                queryCursor = new SurveyDAO(db).getSurveyBySurveyAndItemId(uri, projection, sortOrder);
                break;
            case SURVEY_REFERENCE:
                queryCursor = new SurveyDAO(db).getSurveyReference(projection);
                break;
            case ACTIVITY_FEED_ITEMS: {
                String columns = getColumsfromProj(projection);
                // A row is kept when its source user has is_complete = 0, or when its type is one
                // of the listed kinds. Because of the LEFT join, an activity with no matching user
                // has a NULL is_complete and survives only through the type list. Types are
                // compared by ActivityType.ordinal(), so reordering that enum changes which stored
                // rows match.
                String query = "SELECT distinct " + columns + " FROM " + Joins.ACTIVITY_JOIN_USER
                        + " WHERE user.is_complete = 0"
                        + " OR activity.type = " + ActivityType.PROMOTED_POST.ordinal()
                        + " OR activity.type = " + ActivityType.POLL.ordinal()
                        + " OR activity.type = " + ActivityType.UPCOMING_SESSIONS.ordinal()
                        + " OR activity.type = " + ActivityType.SURVEYS_TO_COMPLETE.ordinal()
                        + " OR activity.type = " + ActivityType.RATINGS_TO_COMPLETE.ordinal()
                        + " OR activity.type = " + ActivityType.SATISFACTION.ordinal()
                        + " OR activity.type = " + ActivityType.TARGETED_OFFER.ordinal()
                        + " order by " + sortOrder;
                queryCursor = db.rawQuery(query, null);
                break;
            }
            case ACTIVITY_FEED_ITEM_ID: {
                String columns = getColumsfromProj(projection);
                String queryString = "activity_id =?";
                String query = "SELECT distinct " + columns + " FROM " + Joins.ACTIVITY_JOIN_USER + " "
                        + "where " + queryString;
                // For activity/<id>, the last segment is the activity_id and is bound as the
                // single argument. DISTINCT collapses duplicate rows from the user join.
                queryCursor = db.rawQuery(query, new String[]{uri.getLastPathSegment()});
                break;
            }
            case ACTIVITY_GROUP: {
                String queryString = "grouping_id = ?";
                // This branch always filters on ActivityGroupTable.GLOBAL_GROUPING_ID rather than
                // anything in the URI. Per-user groupings are served by
                // ACTIVITY_GROUP_FOR_GROUPING_ID below.
                queryCursor = db.query(true, "activity_group",
                        projection,
                        queryString,
                        new String[] {ActivityGroupTable.GLOBAL_GROUPING_ID},
                        null,
                        null,
                        sortOrder,
                        null);
                break;
            }
            case ACTIVITY_FEED_ITEMS_FOR_GROUPS: {
                String columns = getColumsfromProj(projection);
                String queryString = "activity_group_id = ?";
                String query = "SELECT distinct " + columns + " FROM " + Joins.ACTIVITY_JOIN_USER + " "
                        + "where " + queryString + " order by " + sortOrder;
                queryCursor = db.rawQuery(query, new String[]{uri.getLastPathSegment()});
                break;
            }
            case ACTIVITY_GROUP_FOR_GROUPING_ID: {
                // For activity_group/user/<id>, the last segment is taken as the grouping_id
                // value.
                String groupingId = uri.getLastPathSegment();
                String columns = getColumsfromProj(projection);
                String whereClause = "grouping_id = ?";
                String query = "SELECT distinct " + columns + " FROM activity_group WHERE " + whereClause + " ORDER BY " + sortOrder;
                queryCursor = db.rawQuery(query, new String[]{groupingId});
                break;
            }
            case SHOWUPS: {
                String columns = getColumsfromProj(projection);
                String queryString = "SELECT distinct " + columns + " FROM showups order by " + sortOrder;
                queryCursor = db.rawQuery(queryString, null);
                break;
            }
            case SHOWUPS_FOR_USER: {
                String userId = uri.getLastPathSegment();
                String columns = getColumsfromProj(projection);
                String queryString = "SELECT distinct " + columns + " FROM showups WHERE user_id = ? order by " + sortOrder;
                queryCursor = db.rawQuery(queryString, new String[]{userId});
                break;
            }
            case SHOWUPS_FOR_ITEM: {
                String sessionId = uri.getLastPathSegment();
                String columns = getColumsfromProj(projection);
                String queryString = "SELECT distinct " + columns + " FROM showups WHERE session_id = ? order by " + sortOrder;
                queryCursor = db.rawQuery(queryString, new String[]{sessionId});
                break;
            }
            // Search suggestions are not served from this provider: the caller gets a null cursor,
            // and the notification step at the end is skipped.
            case SEARCH_SUGGEST:
                return null;
            case EVENT_CHANGED:
                // Reading event_changed closes the database and the helper instead of querying. It
                // returns before the final notification step, so the caller receives null. Wiping
                // the data is done by delete on the same URI.
                db.close();
                mOpenHelper.close();
                return null;
            case GLOBAL_SEARCH: {
                String keyword = uri.getLastPathSegment();
                // Single quotes are doubled, and then the keyword is still passed as a bound
                // argument. With the appended "*", for example, abc becomes the prefix term abc*,
                // which matches any indexed word starting with abc.
                keyword = keyword.replaceAll("'", "''");
                // MATCH is SQLite's full-text operator against the global search FTS table.
                // setDistinct removes repeated hits caused by the user and items joins.
                String query = "gloab_search_body MATCH ? ";
                SQLiteQueryBuilder sQB = new SQLiteQueryBuilder();
                sQB.setTables(Joins.GLOBAL_SEARCH_JOIN_ITEMS_JOINS_USER);
                sQB.setDistinct(true);
                queryCursor = sQB.query(db, projection, query, new String[]{keyword + "*"}, null, null, sortOrder);
                break;
            }
            case LEADS:
                // Unlike most branches, the caller's selection is forwarded, but selectionArgs is
                // not. The selection text must therefore carry its own values rather than ?
                // placeholders.
                queryCursor = new LeadDAO().getLeads(projection, sortOrder, selection, db);
                break;
            case LEADS_FOR_ID:
                queryCursor = new LeadDAO().getLeadForId(uri, projection, sortOrder, db);
                break;
            case LEADS_FOR_TEMP_ID:
                queryCursor = new LeadDAO().getLeadForTempId(uri, projection, sortOrder, db);
                break;
            case LEADS_EXCEPT_EX_USER_UNSYNCED:
                queryCursor = new LeadDAO().getLeadsExceptExUserUnsynced(getContext(), projection, sortOrder, db);
                break;
            case ITEM_RELATIONSHIP_SOURCE_ID: {
                // A source id selects relationships where that item is the source, and the TARGET
                // join attaches the items it points to. The cursor therefore lists related target
                // items, not the source item itself.
                String columns = getColumsfromProj(projection);
                String trackId = uri.getLastPathSegment();
                String queryString = "source_item_id = ?";
                String query = "Select distinct " + columns + " from " + Joins.ITEM_RELATIONSHIP_JOINS_ITEMS_TARGET_ID
                        + " where " + queryString;
                queryCursor = db.rawQuery(query, new String[]{trackId});
                break;
            }
            case ITEM_RELATIONSHIP_TARGET_ID: {
                String columns = getColumsfromProj(projection);
                String trackId = uri.getLastPathSegment();
                // TYPE is an optional query parameter. For example,
                // item_relationship/target/42?TYPE=x binds {"42","x"} and also filters on
                // item_relationship_type. Without TYPE, only "42" is bound and relationships of
                // every type are returned.
                String trackType = uri.getQueryParameter("TYPE");
                String queryString = "target_item_id = ?";
                String[] args = new String[]{trackId};
                if (StringUtils.isNotBlank(trackType)) {
                    queryString = queryString + "  and  item_relationship_type = ?";
                    args = new String[]{trackId, trackType};
                }
                String query = "Select distinct " + columns + " from " + Joins.ITEM_RELATIONSHIP_JOINS_ITEMS_SOURCE_ID
                        + " where " + queryString;
                queryCursor = db.rawQuery(query, args);
                break;
            }
            case ITEM_FILE_ITEM_ID: {
                String itemId = uri.getLastPathSegment();
                String columns = getColumsfromProj(projection);
                String rQuery = "Select distinct " + columns + " from item_file where item_file_item_id = ? order by item_file_display_order ASC ";
                queryCursor = db.rawQuery(rQuery, new String[] {itemId});
                break;
            }
            case FILE_LIST_ID: {
                String fileLstId = uri.getLastPathSegment();
                String columns = getColumsfromProj(projection);
                // The file list's ordering is stored on its list row. The sort column is read
                // first, and its integer is then turned into an ORDER BY fragment by
                // FileTable.getSortOrder.
                Cursor cursorListType = db.query("list", new String[]{"sort"}, "list_id = ?", new String[]{fileLstId}, null, null, null);
                // If no list row matches the id, the cursor is empty and
                // ListSortOrder.ALPHABETICAL's ordinal is used as the default sort type.
                int sortType = ListSortOrder.ALPHABETICAL.ordinal();
                if (cursorListType != null) {
                    if (cursorListType.moveToFirst())
                        sortType = cursorListType.getInt(0);
                }
                // The lookup cursor is closed before the main query runs. The cursor returned to
                // the caller is the separate file query that follows.
                if (cursorListType != null) {
                    cursorListType.close();
                }
                String sortString = FileTable.getSortOrder(sortType);
                String rQuery = "Select distinct " + columns + " from file where file_list_id = ? order by " + sortString;
                queryCursor = db.rawQuery(rQuery, new String[] {fileLstId});
                break;
            }
            case BOOTH_LEVEL_ID:
                queryCursor = new BoothDAO().getBoothsByLevelId(uri, projection, sortOrder, db);
                break;
            case BOOTH_ALL:
                queryCursor = new BoothDAO().getAllBooths(projection, sortOrder, db);
                break;
            case BOOTH_BY_IDS:
                queryCursor = new BoothDAO().getMultipleBoothByIds(uri, projection, sortOrder, db);
                break;
            case BOOTH_BY_ITEM_ID:
                queryCursor = new BoothDAO().getBoothByItemId(uri, projection, db);
                break;
            case BOOTH_SEARCH:
                queryCursor = new BoothDAO().searchBooths(uri, projection, sortOrder, db);
                break;
            case POLL_ID: {
                String pollId = uri.getLastPathSegment();
                String columns = getColumsfromProj(projection);
                // PollTable builds the SQL around the joined column list, and the poll id from the
                // last path segment is supplied as its single bind argument.
                String queryString = PollTable.createPollByIdQuery(columns);
                queryCursor = db.rawQuery(queryString, new String[]{pollId});
                break;
            }
            case POLL_ITEM_ID: {
                String itemId = uri.getLastPathSegment();
                String columns = getColumsfromProj(projection);
                String queryString = PollTable.createPollByItemIdQuery(columns);
                queryCursor = db.rawQuery(queryString, new String[]{itemId});
                break;
            }
            case POLL_GLOBAL: {
                String columns = getColumsfromProj(projection);
                String queryString = PollTable.createGlobalPollQuery(columns);
                queryCursor = db.rawQuery(queryString, null);
                break;
            }
            case HASHTAG_SEARCH: {
                String searchText = uri.getLastPathSegment();
                String columns = getColumsfromProj(projection);
                String queryString = HashtagTable.createHashtagFilterQuery(columns, searchText);
                queryCursor = db.rawQuery(queryString, null);
                break;
            }
            case HASHTAG: {
                String name = uri.getLastPathSegment();
                String columns = getColumsfromProj(projection);
                String queryString = HashtagTable.createHashtagQuery(columns);
                queryCursor = db.rawQuery(queryString, new String[]{name});
                break;
            }
            case BEACON_MESSAGES:
            {
                // Filters come from URI query parameters, not from the caller's selection, which
                // this branch never reads. beaconMessageUUId feeds the beacon_id column.
                String beaconMessageMajorId = uri.getQueryParameter("beaconMessageMajorId");
                String beaconMessageMinorId = uri.getQueryParameter("beaconMessageMinorId");
                String beaconMessageBeaconId = uri.getQueryParameter("beaconMessageUUId");
                String beaconMessageStartTime = uri.getQueryParameter("beaconMessageStartTime");
                String beaconMessageEndTime = uri.getQueryParameter("beaconMessageEndTime");

                String beaconMessageQuery;

                StringBuilder majorMinorIdQueryBuilder = new StringBuilder();

                // The id filter is added only when all three ids are non-blank. has_seen is pinned
                // to "0", so only unseen messages for that beacon, major and minor match.
                if (StringUtils.isNotBlank(beaconMessageBeaconId) && StringUtils.isNotBlank(beaconMessageMajorId) && StringUtils.isNotBlank(beaconMessageMinorId)) {

                    majorMinorIdQueryBuilder.append("beacon_messages.major_id = ?  AND beacon_messages.minor_id = ? AND beacon_messages.beacon_id = ? AND beacon_messages.has_seen = ? ");

                    selectionArgs = new String[] {beaconMessageMajorId, beaconMessageMinorId, beaconMessageBeaconId, "0"};

                    // The time window is an exact match on start_time and end_time, and it is
                    // added only when both times are present. The argument array is rebuilt to
                    // keep the six values in the same order as the placeholders.
                    if (StringUtils.isNotBlank(beaconMessageStartTime) && StringUtils.isNotBlank(beaconMessageEndTime)) {
                        majorMinorIdQueryBuilder.append(" AND beacon_messages.start_time = ?  AND beacon_messages.end_time = ? ");

                        selectionArgs = new String[] {beaconMessageMajorId, beaconMessageMinorId, beaconMessageBeaconId, "0", beaconMessageStartTime, beaconMessageEndTime};
                    }
                }

                // If any of the three ids is blank, the where text stays empty.
                // SQLiteDatabase.query treats an empty selection as no filter, so every beacon
                // message is returned.
                beaconMessageQuery = majorMinorIdQueryBuilder.toString();

                queryCursor = db.query(true, "beacon_messages",
                        projection,
                        beaconMessageQuery,
                        selectionArgs,
                        null,
                        null,
                        sortOrder,
                        null);
                break;
            }
            case BEACON_MESSAGES_FOR_ID:
            {
                String beaconMessageId = uri.getLastPathSegment();
                String columns = getColumsfromProj(projection);
                String query = "beacon_messages.beacon_message_id = ?";
                queryCursor = db.rawQuery("SELECT distinct " + columns + " FROM beacon_messages WHERE " + query + " ORDER BY " + sortOrder,
                        new String[] {beaconMessageId});
                break;
            }
            case BEACON_MESSAGES_FOR_BEACON_ID:
            {
                String beaconId = uri.getLastPathSegment();
                String columns = getColumsfromProj(projection);
                String query = "beacon_messages.beacon_id = ?";
                queryCursor = db.rawQuery("SELECT distinct " + columns + " FROM beacon_messages WHERE " + query + " ORDER BY " + sortOrder,
                        new String[] {beaconId});
                break;
            }
            case BEACON_MESSAGES_DISTINCT_UUID:
            {
                String columns = getColumsfromProj(projection);
                // DISTINCT applies to whatever columns the caller projects. Projecting only the
                // beacon id column yields one row per beacon.
                String query = "SELECT distinct " + columns + " FROM beacon_messages";
                queryCursor = db.rawQuery(query, null);
                break;
            }
            case BADGES_ID:
                queryCursor = new BadgesDAO().getBadgeById(uri, projection, selection, selectionArgs, sortOrder, db);
                break;
            case BADGES:
                queryCursor = new BadgesDAO().getAllBadges(uri, projection, selection, selectionArgs, sortOrder, db);
                break;
            case ROOM_ID:
                queryCursor = new RoomDAO().getRoomForId(uri, projection, sortOrder, db);
                break;
            case ROOM_USER:
                queryCursor = new RoomDAO().getAllRoomRoomUser(projection, sortOrder, db);
                break;
            case USER_FOR_ROOM:
                queryCursor = new RoomDAO().getUsersForRoomId(uri, projection, sortOrder, db);
                break;
            case ROOM_FOR_TYPE:
                queryCursor = new RoomDAO().getAllRoomsAndUserAndLatestMessage(uri, projection, sortOrder, db);
                break;
            case TOPIC_UNREAD_MESSAGE_COUNT_FOR_ROOMID:
                queryCursor = new RoomDAO().getTopicUnreadMessageCountByRoomId(uri, db, projection);
                break;
            case TOPIC_UNREAD_MESSAGE_COUNT:
                queryCursor = new RoomDAO().getTopicChannelUnreadMessageCount(db, projection);
                break;
            case MESSAGE_FOR_ROOMID_INDEX:
                queryCursor = new MessageDAO().getMessagesForRoomIdAndIndex(uri, projection, sortOrder, db);
                break;
            case MESSAGE_SEARCH:
                // Same DAO method as MESSAGES_FOR_CHANNEL. The final argument, 0 here and 1 there,
                // is the only difference between the two codes.
                queryCursor = new MessageDAO().searchMessages(uri, projection, sortOrder, db, 0);
                break;
            case LATEST_MESSAGE_FOR_ROOM:
                queryCursor = new MessageDAO().getLatestUnblockedMessageInRoom(uri, projection, db);
                break;
            case MESSAGES_FOR_CHANNEL:
                queryCursor = new MessageDAO().searchMessages(uri, projection, sortOrder, db, 1);
                break;
            case CHANNEL_BLOCKED_USER:
                queryCursor = new ChannelBlockedUserDAO().getAllBlockedUsers(projection, db);
                break;
            case SESSION_ROOM_MAPPING_FOR_ITEMID:
                queryCursor = new RoomDAO().getRoomForItemId(uri, projection, db);
                break;
            case SESSION_ROOM_MAPPING:
                // Returns every session_channel row. The selection, arguments and sort order from
                // the caller are not used.
                queryCursor = db.query("session_channel", projection, null, null, null, null, null, null);
                break;
            case PHOTO_FEED:
                queryCursor = new PhotoFeedDao().getPhotoFeed(projection, sortOrder, db);
                break;
            case REACT_QUERY_LOCAL:
                queryCursor = new ReactDAO().runReactQuery(db, uri, projection, selection, selectionArgs, sortOrder);
                break;
            default:
                // Codes registered in the matcher but without a query case, for example
                // insert-only or delete-only routes, also land here and throw.
                DDLog.e("Unsupported uri: " + uri);
                throw new IllegalArgumentException("unsupported uri: " + uri);
        }

        // Cursors register for descendants, so a notifyChange on this URI or on one of its
        // ancestors wakes them. This call replaces any notification URI a branch set earlier on
        // the same cursor.
        if (queryCursor != null)
            queryCursor.setNotificationUri(getContext().getContentResolver(), uri);
        return queryCursor;

    }

    /**
     * Each branch writes one row into the table behind the code and usually notifies the request
     * URI. It then returns a URI naming the new row: the table's CONTENT_URI with the SQLite row
     * id appended, or, for ITEM and USER_ID, a URI built from the id held in values.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        initialize();
        // insertOrThrow raises an SQLException, such as an SQLiteConstraintException on a
        // duplicate key, instead of returning -1. In applyBatch that exception ends the loop.
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();

        Uri _result = uri;
        final int match = sUriMatcher.match(uri);
        switch (match) {
            case ITEM_LIST: {
                long row = db.insertOrThrow("items", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                _result = ContentUris.withAppendedId(ItemTable.CONTENT_URI, row);
                break;
            }
            case ITEM: {
                db.insertOrThrow("items", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                // The returned URI is built from the "id" value in values, not from the SQLite row
                // id, so values must contain "id".
                _result = ItemTable.buildItemUri(values.getAsString("id"));
                break;
            }
            case LIST:
            case LIST_BY_LIST_ID: {
                long listRow = db.insertOrThrow("list", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                _result = ContentUris.withAppendedId(ListTable.CONTENT_URI, listRow);
                break;
            }
            case TOPIC_BY_SUBJECT: {
                long topicRow = db.insertOrThrow("list", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                _result = ContentUris.withAppendedId(ListTable.CONTENT_URI, topicRow);
                break;
            }
            case ITEM_RATINGS:
            case ITEM_RATINGS_FOR_ITEM: {
                long ratingRow = db.insertOrThrow("item_ratings", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                _result = ContentUris.withAppendedId(ItemRatingsTable.CONTENT_URI, ratingRow);
                break;
            }
            case FILTER_BY_FILTER_ID:
            case FILTER: {
                long filterRow = db.insertOrThrow("filter", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                _result = ContentUris.withAppendedId(FilterTable.CONTENT_URI, filterRow);
                break;
            }
            case FILTER_REFERENCE: {
                db.insertOrThrow("filter_reference", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            }
            case NOTIFICATION: {
                db.insertOrThrow("notifications", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                // Also notifies the count URI, so cursors from NOTIFICATION_COUNT, which watch
                // their own request URI, are refreshed with the new total.
                getContext().getContentResolver().notifyChange(NotificationsTable.COUNT_CONTENT_URI, null);
                break;
            }
            case EXHBITOR_PORTAL_MAPPING: {
                long mapperRow = db.insertOrThrow("exhibitor_portal_mapping", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                _result = ContentUris.withAppendedId(ExhibitorPortalMappingTable.CONTENT_URI, mapperRow);
                break;
            }
            case USER: {
                long id = db.insertOrThrow("user", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                _result = ContentUris.withAppendedId(UserTable.CONTENT_URI, id);
                break;
            }
            case USER_ID: {
                db.insertOrThrow("user", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                // As with ITEM, the result URI comes from the "user_id" value, which must be
                // present in values.
                _result = UserTable.buildGetByUserId(values.getAsString("user_id"));
                break;
            }
            case GROUPS:
            case GROUPS_BY_ID: {
                long groupRow = db.insertOrThrow("group_app", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                _result = ContentUris.withAppendedId(GroupTable.CONTENT_URI, groupRow);
                break;
            }
            case USER_GROUPS: {
                long userGroupRow = db.insertOrThrow("user_group", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                _result = ContentUris.withAppendedId(UserGroupsTable.CONTENT_URI, userGroupRow);
                break;
            }
            case USER_FOLLOWED_BY: {
                long followedRow = db.insertOrThrow("connection", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                _result = ContentUris.withAppendedId(UserTable.CONTENT_URI, followedRow);
                break;
            }
            case USER_FOLLOWING: {
                long followingRow = db.insertOrThrow("connection", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                _result = ContentUris.withAppendedId(UserTable.CONTENT_URI, followingRow);
                break;
            }
            case USER_SYNC: {
                long syncRow = db.insertOrThrow("user_sync", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                _result = ContentUris.withAppendedId(UserSyncTable.CONTENT_URI, syncRow);
                break;
            }
            case USER_MENTION: {
                // With CONFLICT_IGNORE, an existing user row is left untouched and
                // insertWithOnConflict returns -1. In that case the returned URI ends in /-1
                // instead of a row id.
                long userRow = db.insertWithOnConflict("user", null, values, SQLiteDatabase.CONFLICT_IGNORE);
                getContext().getContentResolver().notifyChange(uri, null);
                _result = ContentUris.withAppendedId(UserTable.CONTENT_URI, userRow);
                break;
            }
            case USER_EXHIBITOR_MAPPING: {
                long mappingRow = db.insertOrThrow("user_exhibitor_mapping", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                _result = ContentUris.withAppendedId(UserExhibitorMappingTable.CONTENT_URI, mappingRow);
                break;
            }
            case SURVEYS: {
                long surveyRow = db.insertOrThrow("surveys", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                _result = ContentUris.withAppendedId(SurveyTable.CONTENT_URI, surveyRow);
                break;
            }
            case SURVEY_QUESTIONS:
            case SURVEY_QUESTION_ID: {
                long surveyQuestionRow = db.insertOrThrow("survey_questions", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                _result = ContentUris.withAppendedId(SurveyQuestionsTable.CONTENT_URI, surveyQuestionRow);
                break;
            }
            case SURVEY_REFERENCE: {
                db.insertOrThrow("survey_reference", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            }
            case SURVEY_LIST_MAPPING: {
                db.insertOrThrow("survey_list_mapping", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            }
            case ACTIVITY_FEED_ITEMS: {
                // No notifyChange is issued here, so cursors on activity URIs are not refreshed by
                // this insert alone. The same holds for the ACTIVITY_GROUP_ID and SHOWUPS branches
                // below.
                long activityRow = db.insertOrThrow("activity", null, values);
                _result = ContentUris.withAppendedId(ActivityTable.CONTENT_URI, activityRow);
                break;
            }
            case ACTIVITY_FEED_ITEM_ID: {
                long activityRow = db.insertOrThrow("activity", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                _result = ContentUris.withAppendedId(ActivityTable.CONTENT_URI, activityRow);
                break;
            }
            case ACTIVITY_GROUP_ID: {
                long activityRow = db.insertOrThrow("activity_group", null, values);
                _result = ContentUris.withAppendedId(ActivityGroupTable.CONTENT_URI, activityRow);
                break;
            }
            case SHOWUPS: {
                long showUpRow = db.insertOrThrow("showups", null, values);
                _result = ContentUris.withAppendedId(ShowupTable.CONTENT_URI, showUpRow);
                break;
            }
            case LEADS:
            case LEADS_FOR_ID:
            case LEADS_FOR_TEMP_ID:
                {
                    long rowID = -1;
                    try {
                        // CONFLICT_ABORT makes a clash with an existing lead throw, which sends
                        // control into the catch block. Any exception is caught there, not only
                        // constraint errors.
                        rowID = db.insertWithOnConflict("lead", null, values, SQLiteDatabase.CONFLICT_ABORT);
                    } catch (Exception exception) {
                        // An existing lead is only overwritten once it has been synced
                        Cursor res = new LeadDAO().getLeadForId(LeadsTable.buildLeadForId(values.getAsString("lead_id")), UtilCursor.ILeadsQuery.PROJECTION, "lead_scanned_at DESC ", db);
                        if (res != null && res.moveToFirst()) {
                            Lead lead = new Lead(res);
                            if (lead.isSynced()) {
                                // db.insert reports failure by returning -1 instead of throwing.
                                // When the existing lead is unsynced or not found, rowID stays -1
                                // and the returned URI ends in /-1.
                                rowID = db.insert("lead", null, values);
                            }
                        }
                        if (res != null)
                            res.close();
                    }
                    getContext().getContentResolver().notifyChange(uri, null);
                    _result = ContentUris.withAppendedId(LeadsTable.CONTENT_URI, rowID);
                    break;
                }
            case ITEM_RELATIONSHIP: {
                long row = db.insertOrThrow("item_relationship", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                _result = ContentUris.withAppendedId(ItemRelationshipTable.CONTENT_URI, row);
                break;
            }
            case ITEM_FILE_ID:
            case ITEM_FILE: {
                long itemFileRow = db.insertOrThrow("item_file", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                _result = ContentUris.withAppendedId(ItemFileTable.CONTENT_URI, itemFileRow);
                break;
            }
            case FILE_ID:
            case FILE: {
                long fileRow = db.insertOrThrow("file", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                _result = ContentUris.withAppendedId(FileTable.CONTENT_URI, fileRow);
                break;
            }
            case BOOTH_ID: {
                long boothRow = db.insertOrThrow("booth", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                // The new row id is appended to the booth URI named by the request's last segment.
                // For example, booth/A12 with row 7 gives buildBoothById("A12") followed by /7.
                _result = ContentUris.withAppendedId(
                        BoothTable.buildBoothById(
                                uri.getLastPathSegment()),
                                boothRow);

                break;
            }
            // All four poll routes write to the same poll table. Their path segments are not read,
            // so the poll and item ids must be in values.
            case POLL_ITEM_ID:
            case POLL_GLOBAL:
            case POLL_ID:
            case POLL: {
                long rowPoll = db.insertOrThrow("poll", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                _result = ContentUris.withAppendedId(PollTable.CONTENT_URI, rowPoll);
                break;
            }
            case HASHTAG: {
                long rowKeyword = db.insertOrThrow("hashtag", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                _result = ContentUris.withAppendedId(HashtagTable.CONTENT_URI, rowKeyword);
                break;
            }
            case BEACON_MESSAGES_FOR_BEACON_ID:
            case BEACON_MESSAGES_FOR_ID:
            case BEACON_MESSAGES: {
                long beaconMsgRow = -1;
                try {
                     // A duplicate beacon_message_id raises SQLiteConstraintException. The
                     // existing row's seen state then decides whether the insert is tried again.
                     beaconMsgRow = db.insertWithOnConflict("beacon_messages", null, values, SQLiteDatabase.CONFLICT_ABORT);
                } catch (SQLiteConstraintException scex) {
                    // The message already exists; it is only re-inserted while it has not been seen
                    Uri beaconMessageUri = BeaconMessagesTable.buildBeaconMesssageForIdUri(values.getAsString("beacon_message_id"));
                    // The lookup goes through the ContentResolver, not db, so it re-enters a
                    // provider's query. Column 1 of IBeaconMessagesHasSeenQuery.PROJECTION is read
                    // as the has-seen flag, and 0 means not yet seen.
                    Cursor beaconMessages = getContext().getContentResolver().query(beaconMessageUri, UtilCursor.IBeaconMessagesHasSeenQuery.PROJECTION,
                            null, null, null);
                    try {
                        if (beaconMessages != null && beaconMessages.moveToFirst()) {
                            int hasSeen = beaconMessages.getInt(1);
                            if (hasSeen == 0) {
                                // db.insert returns -1 instead of throwing if the row cannot be
                                // written. When nothing is inserted, beaconMsgRow stays -1 and the
                                // result URI ends in /-1.
                                beaconMsgRow = db.insert("beacon_messages", null, values);
                            }
                        }
                    } catch (Exception e) {
                        DDLog.e(DDLog.DEFAULT_TAG, e.toString(), e);
                    } finally {
                        if (beaconMessages != null) {
                            beaconMessages.close();
                        }
                    }
                }
                getContext().getContentResolver().notifyChange(uri, null);
                _result = ContentUris.withAppendedId(BeaconMessagesTable.CONTENT_URI, beaconMsgRow);
                break;
            }
            case BADGES_ID: {
                long badgeRow = db.insertOrThrow("badges", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                _result = ContentUris.withAppendedId(BadgesTable.CONTENT_URI, badgeRow);
                break;
            }
            case ROOM:
            case ROOM_ID: {
                long roomRow = db.insertOrThrow("room", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                _result = ContentUris.withAppendedId(RoomTable.CONTENT_URI, roomRow);
                break;
            }
            case ROOM_USER: {
                long roomUserRow = db.insertOrThrow("room_user", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                _result = ContentUris.withAppendedId(RoomUserTable.CONTENT_URI, roomUserRow);
                break;
            }
            case MESSAGE: {
                long messageRow = db.insertOrThrow("message", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                _result = ContentUris.withAppendedId(MessageTable.CONTENT_URI, messageRow);
                break;
            }
            case CHANNEL_BLOCKED_USER: {
                long blockedRow = db.insertOrThrow("channel_blocked_user", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                _result = ContentUris.withAppendedId(ChannelBlockUserTable.CONTENT_URI, blockedRow);
                break;
            }
            case SESSION_ROOM_MAPPING:
            case SESSION_ROOM_MAPPING_FOR_ITEMID: {
                long roomRow = db.insertOrThrow("session_channel", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                _result = ContentUris.withAppendedId(SessionRoomMappingTable.CONTENT_URI, roomRow);
                break;
            }
            case PHOTO_FEED_ACTIVITY_ID: {
                long photoRow = db.insertOrThrow("photo_feed", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                _result = ContentUris.withAppendedId(PhotoFeedTable.CONTENT_URI, photoRow);
                break;
            }
            default: {
                DDLog.e("Unknown uri: " + uri);
                throw new UnsupportedOperationException("Unknown uri: " + uri);
            }
        }
        // Branches that never assign _result, such as FILTER_REFERENCE, NOTIFICATION,
        // SURVEY_REFERENCE and SURVEY_LIST_MAPPING, return the request URI unchanged.
        return _result;
    }

    /**
     * Most branches take the row key from the URI's last segment and bind it, ignoring the
     * caller's selection. A few forward the caller's arguments instead. Every branch that does not
     * throw ends with a notifyChange on the request URI.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        initialize();
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        // Stays 0 for EVENT_CHANGED and DELETE_USER_DATA, because the helper's clear methods
        // supply no count.
        int rowsDeleted = 0;
        final int match = sUriMatcher.match(uri);
        switch (match) {
            case ITEM_LIST: {
                String listId = uri.getLastPathSegment();
                // For item/list/<id>, the last segment is a list id, so every item in that list is
                // removed, not one item.
                rowsDeleted = db.delete("items", "list_id = ?", new String[] {listId});
                break;
            }
            case ITEM: {
                String itemId = uri.getLastPathSegment();
                rowsDeleted = db.delete("items", "id= ?", new String[] {itemId});
                break;
            }
            case ITEM_RATINGS_FOR_ITEM: {
                String itemId = uri.getLastPathSegment();
                rowsDeleted = db.delete("item_ratings", "item_id = ?", new String[] {itemId});
                break;
            }
            case LIST_BY_LIST_ID: {
                final String listId = uri.getLastPathSegment();
                rowsDeleted = db.delete("list", "list_id= ?", new String[]{ listId });
                break;
            }
            case FILTER_BY_FILTER_ID: {
                String filterId = uri.getLastPathSegment();
                rowsDeleted = db.delete("filter", "filter_id= ?", new String[] {filterId});
                break;
            }
            case FILTER:
                rowsDeleted = db.delete("filter", "list_id = ?", new String[] {uri.getLastPathSegment()});
                break;
            case FILTER_REFERENCE_BY_LIST_ID:
                rowsDeleted = db.delete("filter_reference", "filter_list_id = ?", new String[] {uri.getLastPathSegment()});
                break;
            case ITEM_RATINGS_ID: {
                String ratingId = uri.getLastPathSegment();
                rowsDeleted = db.delete("item_ratings", "rating_id = ?", new String[] {ratingId});
                break;
            }
            case EXHBITOR_PORTAL_MAPPING:
                rowsDeleted = db.delete("exhibitor_portal_mapping", "mapping_id = ?", new String[] {uri.getLastPathSegment()});
                break;
            case USER_ID: {
                String userId = uri.getLastPathSegment();
                rowsDeleted = db.delete("user", "user_id= ?", new String[] {userId});
                break;
            }
            case USER_FOLLOWED_BY:
                // selectionArgs must hold exactly two values in placeholder order:
                // connection_user_id first, then following_user_id. USER_FOLLOWING below expects
                // them the other way round. The URI's own segment is not used.
                rowsDeleted = db.delete("connection", "connection_user_id=? and following_user_id=?", selectionArgs);
                break;
            case USER_FOLLOWING:
                rowsDeleted = db.delete("connection", "following_user_id=? and connection_user_id=?", selectionArgs);
                break;
            case GROUPS_BY_ID: {
                String groupId = uri.getLastPathSegment();
                rowsDeleted = db.delete("group_app", "group_id= ?", new String[] {groupId});
                break;
            }
            case USER_SYNC_BY_TYPE_AND_MAPPING: {
                // For user_sync/type/<type>/mappingId/<id> the segments are [user_sync, type,
                // <type>, mappingId, <id>], so index 2 is the type and the last segment is the
                // mapping id.
                final String type = uri.getPathSegments().get(2);
                final String mappingId = uri.getLastPathSegment();
                final String whereClause = "type = ? AND mapping_id = ? ";
                rowsDeleted = db.delete("user_sync", whereClause, new String[]{ type, mappingId });
                // Notifies the base user_sync URI as well, so cursors from the USER_SYNC query see
                // the removal, not only observers of this specific path.
                getContext().getContentResolver().notifyChange(UserSyncTable.CONTENT_URI, null);
                break;
            }
            case USER_EXHIBITOR_MAPPING:
                rowsDeleted = db.delete("user_exhibitor_mapping", "mapping_id = ?", new String[] {uri.getLastPathSegment()});
                break;
            case SURVEYS:
                // No where clause is passed, so this branch targets every row of surveys. The
                // SURVEY_QUESTIONS, ACTIVITY_FEED_ITEMS, ACTIVITY_GROUP and SHOWUPS branches below
                // work the same way on their tables.
                rowsDeleted = db.delete("surveys", null, selectionArgs);
                break;
            case SURVEY_QUESTIONS:
                rowsDeleted = db.delete("survey_questions", null, selectionArgs);
                break;
            case SURVEY_QUESTION_ID: {
                String questionId = uri.getLastPathSegment();
                rowsDeleted = db.delete("survey_questions", "question_id= ?", new String[] {questionId});
                break;
            }
            case SURVEY_FOR_ID: {
                String surveyId = uri.getLastPathSegment();
                rowsDeleted = db.delete("surveys", "survey_id= ?", new String[] {surveyId});
                break;
            }
            case SURVEY_REFERENCE_FOR_SURVEY: {
                String whereClause = "survey_id = ?";
                rowsDeleted = db.delete("survey_reference", whereClause, new String[] {uri.getLastPathSegment()});
                break;
            }
            case SURVEY_REFERENCE_FOR_MAPPING:
                rowsDeleted = db.delete("survey_reference", "item_mapping_id = ?", new String[] {uri.getLastPathSegment()});
                break;
            case SURVEY_LIST_MAPPING_FOR_ID:
                rowsDeleted = db.delete("survey_list_mapping", "list_mapping_id = ?", new String[] {uri.getLastPathSegment()});
                break;
            case ACTIVITY_FEED_ITEMS:
                rowsDeleted = db.delete("activity", null, selectionArgs);
                break;
            case ACTIVITY_FEED_ITEM_ID: {
                String activityId = uri.getLastPathSegment();
                rowsDeleted = db.delete("activity", "activity_id = ? ", new String[]{activityId});
                break;
            }
            case ACTIVITY_GROUP:
                rowsDeleted = db.delete("activity_group", null, selectionArgs);
                break;
            case ACTIVITY_GROUP_ID: {
                String activityGroupId = uri.getLastPathSegment();
                rowsDeleted = db.delete("activity_group", "activity_group_id = ? ", new String[]{activityGroupId});
                break;
            }
            case SHOWUPS:
                rowsDeleted = db.delete("showups", null, selectionArgs);
                break;
            case EVENT_CHANGED:
                // Deleting event_changed hands the open database to the helper to clear its
                // contents. DELETE_USER_DATA below clears only the user tables.
                mOpenHelper.clearDatabase(db);
                break;
            case DELETE_USER_DATA:
                mOpenHelper.clearUserTables(db);
                break;
            case LEADS:
                // The caller's selection and arguments are passed through unchanged. With a null
                // selection, SQLiteDatabase.delete removes every lead.
                rowsDeleted = db.delete("lead", selection, selectionArgs);
                break;
            case ITEM_RELATIONSHIP_ID: {
                String id = uri.getLastPathSegment();
                rowsDeleted = db.delete("item_relationship", "item_relationship_id= ? ", new String[] {id});
                break;
            }
            case ITEM_RELATIONSHIP_TARGET_ID:
                rowsDeleted = db.delete("item_relationship", "target_item_id= ?", new String[] {uri.getLastPathSegment()});
                break;
            case ITEM_FILE_ID: {
                String itemFileId = uri.getLastPathSegment();
                rowsDeleted = db.delete("item_file", "item_file_id= ?", new String[] {itemFileId});
                break;
            }
            case FILE_ID: {
                String fileId = uri.getLastPathSegment();
                rowsDeleted = db.delete("file", "file_id= ? ", new String[]{fileId});
                break;
            }
            case POLL_ID: {
                String pollItemId = uri.getLastPathSegment();
                rowsDeleted = db.delete("poll", "poll_id = ?", new String[] {pollItemId});
                break;
            }
            case HASHTAG: {
                String tagName = uri.getLastPathSegment();
                rowsDeleted = db.delete("hashtag", "name = ? ", new String[] {tagName});
                break;
            }
            case BEACON_MESSAGES_FOR_ID: {
                String beaconMessageId = uri.getLastPathSegment();
                rowsDeleted = db.delete("beacon_messages", "beacon_message_id = ? ", new String[] {beaconMessageId});
                break;
            }
            case BADGES_ID: {
                String badgeId = uri.getLastPathSegment();
                rowsDeleted = db.delete("badges", "badge_id = ?", new String[] {badgeId});
                break;
            }
            case ROOM_ID:
                rowsDeleted = db.delete("room", "room_id = ?", new String[] {uri.getLastPathSegment()});
                break;
            case USER_FOR_ROOM:
                rowsDeleted = db.delete("room_user", "room_id = ?", new String[] {uri.getLastPathSegment()});
                break;
            case MESSAGE_FOR_ROOM_ID:
                rowsDeleted = db.delete("message", "room_id = ?", new String[] {uri.getLastPathSegment()});
                break;
            case SEARCH_CHANNEL_USER: {
                String userId = uri.getLastPathSegment();
                rowsDeleted = db.delete("channel_blocked_user", "user_id = ? ", new String[]{userId});

                // Besides the request URI, this also notifies the message channel URI and
                // message/search. Message lists that filter on the block table are then re-queried
                // once a user is unblocked.
                Uri.Builder uriBuilder = MessageTable.CONTENT_URI.buildUpon().appendPath("search");
                getContext().getContentResolver().notifyChange(MessageTable.CONTENT_URI_CHANNEL, null);
                getContext().getContentResolver().notifyChange(uriBuilder.build(), null);

                break;
            }
            case SESSION_ROOM_MAPPING_FOR_ITEMID:
                rowsDeleted = db.delete("session_channel", "item_id = ?", new String[]{uri.getLastPathSegment()});
                break;
            case PHOTO_FEED_ACTIVITY_ID: {
                String activityID = uri.getLastPathSegment();
                rowsDeleted = db.delete("photo_feed", "activity_id = ?", new String[] {activityID});
                break;
            }
            default: {
                DDLog.e("Delete: Unsupported uri: " + uri);
                throw new IllegalArgumentException("Delete Unknown URI " + uri);
            }
        }
        // Because the request URI is notified, cursors registered on it or on its descendants
        // re-query. Cursors on sibling paths are not woken unless a branch notifies them
        // separately.
        getContext().getContentResolver().notifyChange(uri, null);
        return rowsDeleted;
    }


    /**
     * Unlike delete, update only notifies the URIs named inside each branch. Several branches
     * notify nothing. Most branches apply the caller's selection directly to the table, so the URI
     * picks the table and the caller picks the rows.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        initialize();
        int rowsUpdated;
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();


        final int match = sUriMatcher.match(uri);
        switch (match) {
            case ITEM_RATINGS: {
                // selectionArgs is not forwarded here, so the selection must contain literal
                // values. The SURVEY_FOR_ID and LEADS branches below follow the same rule.
                rowsUpdated = db.update("item_ratings", values, selection, null);
                getContext().getContentResolver().notifyChange(ItemRatingsTable.CONTENT_URI, null);
                break;
            }
            case FILTER_BY_FILTER_ID: {
                rowsUpdated = db.update("filter", values, selection, selectionArgs);
                break;
            }
            case NOTIFICATION_BY_ID:
            case NOTIFICATION: {
                rowsUpdated = db.update("notifications", values, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(NotificationsTable.CONTENT_URI, null);
                break;
            }
            case SURVEY_FOR_ID: {
                rowsUpdated = db.update("surveys", values, selection, null);
                getContext().getContentResolver().notifyChange(SurveyTable.CONTENT_URI, null);
                break;
            }
            case SURVEY_REFERENCE: {
                rowsUpdated = db.update("survey_reference", values, selection, selectionArgs);
                break;
            }
            case SURVEY_QUESTIONS_UPDATE_COMPLETED_SURVEYS: {
                SurveyDAO dataAccess = new SurveyDAO(db);
                dataAccess.updateStartedAndCompletedSurveys(uri);
                getContext().getContentResolver().notifyChange(SurveyTable.CONTENT_URI, null);
                // The DAO call supplies no row count, so -1 is returned to signal that the number
                // of changed rows is unknown.
                rowsUpdated = -1;
                break;
            }
            case LEADS:
            case LEADS_FOR_ID:
            case LEADS_FOR_TEMP_ID: {
                rowsUpdated = db.update("lead", values, selection, null);
                getContext().getContentResolver().notifyChange(LeadsTable.CONTENT_URI, null);
                break;
            }
            case BEACON_MESSAGES_UPDATE_HAS_SEEN: {
                rowsUpdated = db.update("beacon_messages", values, selection, selectionArgs);
                break;
            }
            case ROOM_ID:
            // The room id and count in the path are not read here. The caller's values and
            // selection alone decide which rows change and to what.
            case UPDATE_ROOM_COUNT: {
                rowsUpdated = db.update("room", values, selection, selectionArgs);
                break;
            }
            case USER_FOR_ROOM:
            case ROOM_USER_USERID: {
                rowsUpdated = db.update("room_user", values, selection, selectionArgs);
                break;
            }
            case MESSAGE_FOR_ROOMID_INDEX: {
                rowsUpdated = db.update("message", values, selection, selectionArgs);
                break;
            }
            default:
                DDLog.e("Unknown uri: " + uri);
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        return rowsUpdated;
    }


    /**
     * Runs all operations inside one database transaction. Each op's apply re-enters this
     * provider's insert, update or delete, which fetch their database from the same mOpenHelper.
     * The returned array has one slot per operation.
     */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            final int numOperations = operations.size();
            final ContentProviderResult[] results = new ContentProviderResult[numOperations];
            for (int i = 0; i < numOperations; i++) {
                try {
                    // Passing the results array lets an operation use back-references to the ids
                    // produced by earlier operations in the same batch.
                    results[i] = operations.get(i).apply(this, results, i);
                } catch (Exception e) {
                    DDLog.e(TAG, e.getMessage(), e);
                    // SQLiteException, including the constraint errors raised by insertOrThrow,
                    // stops the loop. Any other exception is only logged, and its slot in results
                    // stays null while later operations continue.
                    if (e instanceof SQLiteException)
                        break;
                }
            }
            // Reached whenever the loop ends, including after a break. The operations applied
            // before the failing one are therefore committed, not rolled back.
            db.setTransactionSuccessful();
            return results;
        }
        catch (Exception e) {
            DDLog.e("DD", e.getMessage(), e);
        }
        finally {
            db.endTransaction();
        }

        // Reached only when an exception escapes the loop's own handling. The transaction is then
        // ended without being marked successful, and the caller gets an empty array.
        return new ContentProviderResult[0];
    }


    /**
     * UriMatcher checks the children of each path node in the order they were added, and the first
     * match wins. It also reuses an existing child with the same literal text. Literal segments
     * therefore have to be registered before a "*" sibling, or the wildcard would capture them.
     */
    private static UriMatcher buildUriMatcher(String authority) {
        UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

        matcher.addURI(authority, "item/agenda/days/*", AGENDA_DAYS);
        matcher.addURI(authority, "item/agenda/filter/*", AGENDA_FILTER_STATUS);
        matcher.addURI(authority, "item/agenda/ids/days", FAVORITE_AGENDA_DAYS);
        matcher.addURI(authority, "item/agenda/parent_id/*", AGENDA_ITEM_PARENT);
        matcher.addURI(authority, "item/agenda/*", AGENDA_LIST_ITEMS);

        matcher.addURI(authority, "item/favorites/item_timing", BUSINESS_FAVORITES_WITH_TIMING);
        matcher.addURI(authority, "item/list/*", ITEM_LIST);
        matcher.addURI(authority, "item/complete/*", BUSINESS_COMPLETE);
        matcher.addURI(authority, "item/listtype/*", ITEM_LIST_TYPE);
        matcher.addURI(authority, "item/ids/*", ITEM_IDS);
        matcher.addURI(authority, "item/agenda/ids/*", AGENDA_ITEM_IDS);
        matcher.addURI(authority, "item/agenda/*", AGENDA_LIST_ITEMS);

        matcher.addURI(authority, "item/list/*/search/*", BUSINESS_SEARCH);
        matcher.addURI(authority, "item/exhibitor/*", ITEM_EXHIBITOR);
        matcher.addURI(authority, "item", ITEM);
        matcher.addURI(authority, "item/filter/*", ITEM_BY_FILTER_ID);
        matcher.addURI(authority, "item/micro_sessions/list/*", MICRO_SESSIONS_BY_LIST_ID);
        matcher.addURI(authority, "item/micro_sessions/ids/*", MICRO_SESSIONS_BY_ITEM_IDS);
        matcher.addURI(authority, "item/has_micro_sessions/*", HAS_MICROSESSIONS);
        matcher.addURI(authority, "item/has_micro_sessions", HAS_MICROSESSIONS_ALL_AGENDAS);
        matcher.addURI(authority, "item/filter/*/search/*", ITEM_BY_FILTER_ID_SEARCH);
        matcher.addURI(authority, "item/*", ITEM);

        matcher.addURI(authority, "list/subject/*/search/*", TOPIC_SEARCH);
        matcher.addURI(authority, "list/subject/*", TOPIC_BY_SUBJECT);
        matcher.addURI(authority, "list/listtype/*", LIST_TYPE);

        matcher.addURI(authority, "list/*", LIST_BY_LIST_ID);
        matcher.addURI(authority, "list", LIST);

        matcher.addURI(authority, "user/mention", USER_MENTION);
        matcher.addURI(authority, "user/ids/*", USER_IDS);
        matcher.addURI(authority, "user/search/*", USER_SEARCH);
        matcher.addURI(authority, "user/group/*", USER_IN_GROUPS);
        // Although it sits among the user paths, this reuses the existing item→ids node, so
        // item/ids/<ids>/search/<term> resolves to SEARCH_BY_ITEM_IDS.
        matcher.addURI(authority, "item/ids/*/search/*", SEARCH_BY_ITEM_IDS);
        matcher.addURI(authority, "user/followed_by/*", USER_FOLLOWED_BY);
        matcher.addURI(authority, "user/following/*", USER_FOLLOWING);
        matcher.addURI(authority, "user/*", USER_ID);
        matcher.addURI(authority, "user", USER);

        matcher.addURI(authority, "user_sync", USER_SYNC);
        matcher.addURI(authority, "user_sync/type/*/mappingId/*", USER_SYNC_BY_TYPE_AND_MAPPING);

        matcher.addURI(authority, "leaderboard/group/*", LEADERBOARD_FOR_GROUP);
        matcher.addURI(authority, "leaderboard", GLOBAL_LEADERBOARD);

        matcher.addURI(authority, "activity_group/user/*", ACTIVITY_GROUP_FOR_GROUPING_ID);
        matcher.addURI(authority, "activity_group/*", ACTIVITY_GROUP_ID);
        matcher.addURI(authority, "activity_group", ACTIVITY_GROUP);

        matcher.addURI(authority, "activity/activity_group/*", ACTIVITY_FEED_ITEMS_FOR_GROUPS);
        matcher.addURI(authority, "activity/*", ACTIVITY_FEED_ITEM_ID);
        matcher.addURI(authority, "activity", ACTIVITY_FEED_ITEMS);

        matcher.addURI(authority, "group", GROUPS);
        matcher.addURI(authority, "group/not_hardcoded", GROUPS_NOT_HARDCODED);
        matcher.addURI(authority, "group/no_your_matches", GROUPS_NO_YOUR_MATCHES);
        matcher.addURI(authority, "group/user/*", USER_INTEREST);
        matcher.addURI(authority, "user_exhibitor_mapping", USER_EXHIBITOR_MAPPING);
        matcher.addURI(authority, "user_exhibitor_mapping/item/*/users", BOOTH_STAFF_BY_ITEM_ID);
        matcher.addURI(authority, "user_exhibitor_mapping/item/*/user_ids", BOOTH_STAFF_IDS_BY_ITEM_ID);
        matcher.addURI(authority, "group/*", GROUPS_BY_ID);
        matcher.addURI(authority, "user_group", USER_GROUPS);
        matcher.addURI(authority, "search_suggest_query", SEARCH_SUGGEST);
        matcher.addURI(authority, "item_ratings/item/*", ITEM_RATINGS_FOR_ITEM);
        matcher.addURI(authority, "item_ratings/*", ITEM_RATINGS_ID);
        matcher.addURI(authority, "item_ratings", ITEM_RATINGS);

        matcher.addURI(authority, "survey_reference/survey_id/*", SURVEY_REFERENCE_FOR_SURVEY);
        matcher.addURI(authority, "survey_reference/mapping_id/*", SURVEY_REFERENCE_FOR_MAPPING);
        matcher.addURI(authority, "survey_reference", SURVEY_REFERENCE);

        matcher.addURI(authority, "surveys/global", SURVEYS_GLOBAL);
        matcher.addURI(authority, "surveys/item/*/ids/*", SURVEY_LIST);
        // At this point the surveys node already has "global" and "item" before "*".
        // surveys/item/<id> on the next line reuses the existing "item" node and resolves to
        // SURVEYS_FOR_ITEM_ID, not SURVEY_FOR_ID.
        matcher.addURI(authority, "surveys/*", SURVEY_FOR_ID);
        matcher.addURI(authority, "surveys/item/*", SURVEYS_FOR_ITEM_ID);
        matcher.addURI(authority, "surveys", SURVEYS);

        matcher.addURI(authority, "survey_questions/survey/*", SURVEY_QUESTIONS_FOR_SURVEY_ID);
        matcher.addURI(authority, "survey_questions", SURVEY_QUESTIONS);
        matcher.addURI(authority, "survey_questions/update_completed_surveys", SURVEY_QUESTIONS_UPDATE_COMPLETED_SURVEYS);
        matcher.addURI(authority, "survey_questions/*", SURVEY_QUESTION_ID);

        matcher.addURI(authority, "survey_list_mapping", SURVEY_LIST_MAPPING);
        matcher.addURI(authority, "survey_list_mapping/mapping_id/*", SURVEY_LIST_MAPPING_FOR_ID);

        matcher.addURI(authority, PATH_EVENT_UPDATION, EVENT_CHANGED);

        matcher.addURI(authority, PATH_DELETE_USER_DATA, DELETE_USER_DATA);
        matcher.addURI(authority, "lead/temp/*", LEADS_FOR_TEMP_ID);
        matcher.addURI(authority, "lead/all_expect_unsynced", LEADS_EXCEPT_EX_USER_UNSYNCED);

        matcher.addURI(authority, "lead/*", LEADS_FOR_ID);


        matcher.addURI(authority, "filter/list/*", FILTER);
        matcher.addURI(authority, "filter/item/*", FILTER_BY_ITEM_ID);
        matcher.addURI(authority, "filter/filter_group/*", FILTER_GROUP_BY_ID);
        matcher.addURI(authority, "exhibitor_portal_mapping", EXHBITOR_PORTAL_MAPPING);
        matcher.addURI(authority, "filter_reference/list/*", FILTER_REFERENCE_BY_LIST_ID);
        matcher.addURI(authority, "filter_reference", FILTER_REFERENCE);
        matcher.addURI(authority, "filter/filter_item_count/*", ITEM_COUNT_FILTER_GROUP_ID);
        matcher.addURI(authority, "filter/filter_item_count/*/search/*", ITEM_COUNT_FILTER_GROUP_ID_SEARCH);
        matcher.addURI(authority, "filter/*", FILTER_BY_FILTER_ID);
        matcher.addURI(authority, "lead", LEADS);
        matcher.addURI(authority, "notification/count", NOTIFICATION_COUNT);
        matcher.addURI(authority, "notification/*", NOTIFICATION_BY_ID);
        matcher.addURI(authority, "notification", NOTIFICATION);
        matcher.addURI(authority, "item_relationship/source/*", ITEM_RELATIONSHIP_SOURCE_ID);
        matcher.addURI(authority, "item_relationship/target/*", ITEM_RELATIONSHIP_TARGET_ID);
        matcher.addURI(authority, "item_relationship", ITEM_RELATIONSHIP);
        matcher.addURI(authority, "item_relationship/*", ITEM_RELATIONSHIP_ID);
        matcher.addURI(authority, "showup/item/*", SHOWUPS_FOR_ITEM);
        matcher.addURI(authority, "showup/user/*", SHOWUPS_FOR_USER);
        matcher.addURI(authority, "showup", SHOWUPS);
        matcher.addURI(authority, "item_file/item/*", ITEM_FILE_ITEM_ID);
        matcher.addURI(authority, "item_file/*", ITEM_FILE_ID);
        matcher.addURI(authority, "item_file", ITEM_FILE);
        matcher.addURI(authority, "file/list/*", FILE_LIST_ID);
        matcher.addURI(authority, "file/*", FILE_ID);
        matcher.addURI(authority, "file", FILE);
        matcher.addURI(authority, "booth/all", BOOTH_ALL);
        matcher.addURI(authority, "booth/level/*", BOOTH_LEVEL_ID);
        matcher.addURI(authority, "booth/search/*", BOOTH_SEARCH);
        matcher.addURI(authority, "booth/item/*", BOOTH_BY_ITEM_ID);
        matcher.addURI(authority, "booth/ids/*", BOOTH_BY_IDS);
        matcher.addURI(authority, "booth/*", BOOTH_ID);

        // poll
        matcher.addURI(authority, "poll/item/*", POLL_ITEM_ID);
        matcher.addURI(authority, "poll/" + PATH_GLOBAL, POLL_GLOBAL);
        matcher.addURI(authority, "poll/*", POLL_ID);
        matcher.addURI(authority, "poll", POLL);

        // hashtag
        matcher.addURI(authority, "hashtag/search/*", HASHTAG_SEARCH);
        matcher.addURI(authority, "hashtag/*", HASHTAG);
        // Both the bare hashtag path and hashtag/<name> map to the same code. Query reads the last
        // segment as the name, which for the bare path is "hashtag" itself.
        matcher.addURI(authority, "hashtag", HASHTAG);

        matcher.addURI(authority, "beacon_messages/beacon_id/*", BEACON_MESSAGES_FOR_BEACON_ID);
        // The same path without a trailing id resolves to a different code. It lists beacons with
        // DISTINCT, while beacon_messages/beacon_id/<id> filters by one beacon.
        matcher.addURI(authority, "beacon_messages/beacon_id", BEACON_MESSAGES_DISTINCT_UUID);
        matcher.addURI(authority, "beacon_messages/update_beacons", BEACON_MESSAGES_UPDATE_HAS_SEEN);
        matcher.addURI(authority, "beacon_messages/*", BEACON_MESSAGES_FOR_ID);
        matcher.addURI(authority, "beacon_messages", BEACON_MESSAGES);

        matcher.addURI(authority, "room", ROOM);
        matcher.addURI(authority, "room/type/*", ROOM_FOR_TYPE);
        matcher.addURI(authority, "room_user", ROOM_USER);
        matcher.addURI(authority, "room/topic_channel_unread_message", TOPIC_UNREAD_MESSAGE_COUNT);
        matcher.addURI(authority, "room/topic_channel_unread_message/room_id/*", TOPIC_UNREAD_MESSAGE_COUNT_FOR_ROOMID);
        matcher.addURI(authority, "room/update_count/room_id/*/count/*", UPDATE_ROOM_COUNT);
        matcher.addURI(authority, "room/*", ROOM_ID);
        matcher.addURI(authority, "room_user/room_id/*", USER_FOR_ROOM);
        matcher.addURI(authority, "room_user/user_id/*", ROOM_USER_USERID);
        matcher.addURI(authority, "message", MESSAGE);
        // Four segments are needed for the index route, and the two-segment message/room_id/<id>
        // resolves to MESSAGE_FOR_ROOM_ID. The latest, search and channel literals differ from
        // room_id at the second segment.
        matcher.addURI(authority, "message/room_id/*/message_index/*", MESSAGE_FOR_ROOMID_INDEX);
        matcher.addURI(authority, "message/room_id/*", MESSAGE_FOR_ROOM_ID);
        matcher.addURI(authority, "message/latest/room_id/*", LATEST_MESSAGE_FOR_ROOM);
        matcher.addURI(authority, "message/search", MESSAGE_SEARCH);
        matcher.addURI(authority, "message/channel", MESSAGES_FOR_CHANNEL);
        matcher.addURI(authority, "channel_blocked_user", CHANNEL_BLOCKED_USER);
        matcher.addURI(authority, "channel_blocked_user/user_id/*", SEARCH_CHANNEL_USER);
        matcher.addURI(authority, "session_channel_room/item/*", SESSION_ROOM_MAPPING_FOR_ITEMID);
        matcher.addURI(authority, "session_channel_room", SESSION_ROOM_MAPPING);

        // Global Search
        matcher.addURI(authority, "global_search/*", GLOBAL_SEARCH);

        // Badges
        matcher.addURI(authority, "badge", BADGES);
        matcher.addURI(authority, "badge/*", BADGES_ID);

        // Photo feed
        matcher.addURI(authority, "photo_feed", PHOTO_FEED);
        matcher.addURI(authority, "photo_feed/*", PHOTO_FEED_ACTIVITY_ID);

        matcher.addURI(authority, "collateral/exhibitor/*", COLLATERAL_EXHIBITOR_UID);
        matcher.addURI(authority, "collateral/*", COLLATERAL_ID);
        matcher.addURI(authority, "react_query_local", REACT_QUERY_LOCAL);
        return matcher;
    }

    /**
     * Builds the matcher on first use. Either field being null triggers a rebuild, which replaces
     * the shared static matcher. The authority comes from the application instance's resources
     * rather than from getContext().
     */
    protected void initialize() {
        if (contentAuthority == null || sUriMatcher == null) {
            contentAuthority = WelreTorApplication.getInstance().getResources().getString(R.string.provider_authority);
            sUriMatcher = buildUriMatcher(contentAuthority);
        }
    }

    /**
     * Joins projection names with commas for inline SELECT text. For {"a","b","c"}, size counts
     * down 3, 2, 1, and the comma is skipped only when it reaches 1, giving "a,b,c". A null
     * projection fails at projection.length, and an empty array yields an empty string.
     */
    protected String getColumsfromProj(String[] projection) {
        StringBuilder sBuilder = new StringBuilder();
        int size = projection.length;
        for (String proj : projection) {
            sBuilder.append(proj);
            if (size != 1) {
                sBuilder.append(",");
            }
            size--;
        }
        return sBuilder.toString();
    }

    /**
     * Static holder for URIs that target this provider's maintenance routes. Its fields are set
     * when the class is first loaded, so WelreTorApplication.getInstance() must already return the
     * application by then.
     */
    public static class EventUpdater {
        public static final Resources resources = WelreTorApplication.getInstance().getResources();
        public static final String CONTENT_AUTHORITY = resources.getString(R.string.provider_authority);

        public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

        /**
         * Resolves to EVENT_CHANGED. Deleting this URI clears the database through the helper, and
         * querying it closes the database and returns null.
         */
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_EVENT_UPDATION).build();

        /**
         * Resolves to DELETE_USER_DATA, whose delete branch clears only the user tables.
         */
        public static final Uri buildDeleteUserSettingsUri() {
            return BASE_CONTENT_URI.buildUpon().appendPath(PATH_DELETE_USER_DATA).build();
        }

    }

}
