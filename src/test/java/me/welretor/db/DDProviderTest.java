package me.welretor.db;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.welretor.R;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.db.dao.BoothDAO;
import me.welretor.db.dao.DDProvider;
import me.welretor.db.dao.ItemDAO;
import me.welretor.db.tables.BeaconMessagesTable;
import me.welretor.db.tables.BoothTable;
import me.welretor.db.tables.HashtagTable;
import me.welretor.db.tables.ItemTable;
import me.welretor.db.tables.LeadsTable;
import me.welretor.db.tables.NotificationsTable;
import me.welretor.db.tables.UserTable;
import me.welretor.db.tables.channnel.ChannelBlockUserTable;
import me.welretor.db.tables.channnel.MessageTable;
import me.welretor.db.tables.channnel.RoomTable;
import me.welretor.model.Booth;
import me.welretor.model.Item;
import me.welretor.ui.itemlists.UtilCursor;

import static me.welretor.db.DBLoaderTest.GSON;
import static me.welretor.db.DBLoaderTest.uri;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The content provider as the app reaches it through the ContentResolver. */
@RunWith(RobolectricTestRunner.class)
public class DDProviderTest {

    private Context mContext;
    private ContentResolver mResolver;

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        mResolver = mContext.getContentResolver();
    }

    @Test
    public void itemDaoAndBoothDaoCacheWhatTheApiReturns() throws Exception {
        new ItemDAO().cache(mContext, GSON.fromJson("{id: 'X1', listId: 'L9', name: 'Acme', boothIdentifier: '101'}", Item.class));
        List<Booth> booths = GSON.fromJson("[{id: 'B1', name: '101', levelId: 'ground'}, {id: 'B2', name: '102', levelId: 'ground'}]",
                new com.google.gson.reflect.TypeToken<List<Booth>>() {}.getType());
        new BoothDAO().cacheAll(mContext, booths);

        assertEquals(Arrays.asList("Acme"), strings(ItemTable.buildItemCompleteUri("X1"), UtilCursor.IItemsQuery.PROJECTION, 2));
        String[] booth = {"booth.id", "booth.booth_name", "items.name"};
        assertEquals(Arrays.asList("Acme", null), strings(BoothTable.buildBoothByLevelId("ground"), booth, 2, "booth.booth_name"));
        assertEquals(Arrays.asList("101"), strings(BoothTable.buildBoothByItemId("X1"), booth, 1));
        assertEquals(Arrays.asList("B1"), strings(BoothTable.buildBoothSearchUri("acm", "ground", "B9"), booth, 0));
    }

    @Test
    public void applyBatchInsertsInOneTransactionAndNotifications() throws Exception {
        ArrayList<ContentProviderOperation> batch = new ArrayList<>();
        for (String id : new String[]{"N1", "N2", "N3"}) {
            batch.add(ContentProviderOperation.newInsert(NotificationsTable.CONTENT_URI).withValue("notification_id", id)
                    .withValue("notification_is_hidden", "N3".equals(id) ? 1 : 0).build());
        }
        assertEquals(3, mResolver.applyBatch(mContext.getString(R.string.provider_authority), batch).length);
        assertEquals(Arrays.asList("2"), strings(NotificationsTable.COUNT_CONTENT_URI, new String[]{"unread"}, 0));
    }

    @Test
    public void lookupsOfRoomsMessagesHashtagsAndBeacons() {
        insert(RoomTable.CONTENT_URI, RoomTable.ROOM_ID, "7", RoomTable.TYPE, RoomTable.TYPE_TOPIC);
        ContentValues count = new ContentValues();
        count.put(RoomTable.COUNT, 4);
        assertEquals(1, mResolver.update(uri("room/update_count/room_id/7/count/4"), count, "room_id = ?", new String[]{"7"}));
        assertEquals(Arrays.asList("4"), strings(uri("room/topic_channel_unread_message"), new String[]{"unread"}, 0));

        insert(MessageTable.CONTENT_URI, "room_id", "7", "user_id", "U1", "message_index", "1");
        insert(MessageTable.CONTENT_URI, "room_id", "7", "user_id", "U2", "message_index", "2");
        insert(ChannelBlockUserTable.CONTENT_URI, "user_id", "U2");
        Uri messages = MessageTable.buildMessagingUri("7", 0, 10, 1);
        assertEquals(Arrays.asList("1"), strings(messages, UtilCursor.IChannelMessageBlockedUserQuery.PROJECTION, 2));
        mResolver.delete(uri("channel_blocked_user/user_id/U2"), null, null);
        assertEquals(Arrays.asList("1", "2"), strings(messages, UtilCursor.IChannelMessageBlockedUserQuery.PROJECTION, 2));

        insert(HashtagTable.CONTENT_URI, "name", "android");
        insert(HashtagTable.CONTENT_URI, "name", "ios");
        assertEquals(Arrays.asList("android"), strings(uri("hashtag/search/an"), new String[]{"name"}, 0));
        mResolver.delete(HashtagTable.buildHashtagUri("ios"), null, null);
        assertEquals(Arrays.asList("android"), strings(HashtagTable.buildHashtagUri("android"), new String[]{"name"}, 0));
        assertEquals(0, count(HashtagTable.buildHashtagUri("ios"), new String[]{"name"}));

        insert(BeaconMessagesTable.CONTENT_URI, BeaconMessagesTable.BEACON_MESSAGE_ID, "M1", BeaconMessagesTable.BEACON_ID, "uuid");
        ContentValues seen = new ContentValues();
        seen.put("has_seen", 1);
        assertEquals(1, mResolver.update(uri("beacon_messages/update_beacons"), seen, "beacon_message_id = ?", new String[]{"M1"}));
        assertEquals(Arrays.asList("uuid"), strings(BeaconMessagesTable.buildBeaconMesssageUniqueUUIDUri(),
                UtilCursor.IBeaconMessagesUUIDQuery.PROJECTION, 0));
    }

    @Test
    public void beaconMessagesKeepTheirSeenState() {
        insert(BeaconMessagesTable.CONTENT_URI, BeaconMessagesTable.BEACON_MESSAGE_ID, "M1", BeaconMessagesTable.TITLE, "old");
        insert(BeaconMessagesTable.CONTENT_URI, BeaconMessagesTable.BEACON_MESSAGE_ID, "M1", BeaconMessagesTable.TITLE, "new");
        ContentValues seen = new ContentValues();
        seen.put("has_seen", 1);
        mResolver.update(uri("beacon_messages/update_beacons"), seen, null, null);
        insert(BeaconMessagesTable.CONTENT_URI, BeaconMessagesTable.BEACON_MESSAGE_ID, "M1", BeaconMessagesTable.TITLE, "newer");

        String[] projection = {"beacon_message_title", "has_seen"};
        Uri message = BeaconMessagesTable.buildBeaconMesssageForIdUri("M1");
        assertEquals(Arrays.asList("new"), strings(message, projection, 0, "has_seen"));
        assertEquals(Arrays.asList("1"), strings(message, projection, 1, "has_seen"));
    }

    @Test
    public void aLocalLeadIsOnlyOverwrittenOnceSynced() {
        insert(LeadsTable.CONTENT_URI, LeadsTable.LEAD_ID, "L1", LeadsTable.NOTES, "local", LeadsTable.IS_SYNCED, "0");
        insert(LeadsTable.CONTENT_URI, LeadsTable.LEAD_ID, "L1", LeadsTable.NOTES, "server", LeadsTable.IS_SYNCED, "1");
        assertEquals(Arrays.asList("local"), strings(LeadsTable.buildLeadForId("L1"), UtilCursor.ILeadsQuery.PROJECTION, 12));

        ContentValues synced = new ContentValues();
        synced.put(LeadsTable.IS_SYNCED, 1);
        mResolver.update(LeadsTable.buildLeadForId("L1"), synced, "lead_id = 'L1'", null);
        insert(LeadsTable.CONTENT_URI, LeadsTable.LEAD_ID, "L1", LeadsTable.NOTES, "server", LeadsTable.IS_SYNCED, "1");
        assertEquals(Arrays.asList("server"), strings(LeadsTable.buildLeadForId("L1"), UtilCursor.ILeadsQuery.PROJECTION, 12));
    }

    @Test
    public void aSurveyReferenceWithTheKeyOfAStoredOneReplacesIt() {
        for (String itemId : new String[]{"S1", "S2"}) {
            mResolver.insert(uri("survey_reference"), DDProvider.getContentValuesForSurveyReference("SM1", "V1", itemId, false, false));
            mResolver.insert(uri("survey_reference"), DDProvider.getContentValuesForSurveyReference(null, "V2", null, false, false));
        }
        assertEquals(2, count(uri("survey_reference"), new String[]{"_id"}));
        assertTrue(strings(uri("survey_reference"), new String[]{"item_id"}, 0).contains("S2"));
    }

    @Test
    public void globalSearchMatchesItemsAndUsersByWordPrefix() {
        insert(ItemTable.buildItemUri("S1"), ItemTable.ID, "S1", ItemTable.NAME, "Kotlin coroutines", ItemTable.COMPLETE, "1");
        insert(ItemTable.buildItemUri("S2"), ItemTable.ID, "S2", ItemTable.NAME, "Swift", ItemTable.COMPLETE, "1");
        insert(UserTable.buildGetByUserId("U1"), "user_id", "U1", UserTable.FIRST_NAME, "Kotlina", UserTable.LAST_NAME, "Smith");
        String[] projection = {"global_search_item_id", "global_search_user_id", "items.name", "user.last_name"};
        assertEquals(Arrays.asList("Kotlin coroutines", "Smith"), found(uri("global_search/kotl"), projection));

        mResolver.delete(ItemTable.buildItemUri("S1"), null, null);
        assertEquals(Arrays.asList("Smith"), found(uri("global_search/kotl"),
                projection));
    }

    @Test
    public void logoutWipesTheUsersDataAndAnEventSwitchWipesAll() {
        insert(ItemTable.buildItemUri("S1"), ItemTable.ID, "S1", ItemTable.START_DATE, "1", ItemTable.COMPLETE, "1");
        UserContextCacheImpl.getInstance().storeFavorite("S1", false);
        insert(LeadsTable.CONTENT_URI, LeadsTable.LEAD_ID, "L1");
        insert(NotificationsTable.CONTENT_URI, "notification_id", "N1");

        mResolver.delete(DDProvider.EventUpdater.buildDeleteUserSettingsUri(), null, null);
        assertEquals(1, count(ItemTable.buildItemUri("S1"), UtilCursor.IItemsQuery.PROJECTION));
        assertFalse(UserContextCacheImpl.getInstance().isFavorite("S1"));
        assertEquals(0, count(uri("item/favorites/item_timing"), UtilCursor.IItemsQuery.PROJECTION));
        assertEquals(0, count(LeadsTable.CONTENT_URI, UtilCursor.ILeadsQuery.PROJECTION));
        assertEquals(0, count(NotificationsTable.CONTENT_URI, new String[]{"notification_id"}));

        mResolver.delete(DDProvider.EventUpdater.CONTENT_URI, null, null);
        assertEquals(0, count(ItemTable.buildItemUri("S1"), UtilCursor.IItemsQuery.PROJECTION));
        assertTrue(mResolver.query(DDProvider.EventUpdater.CONTENT_URI, null, null, null, null) == null);
        insert(ItemTable.buildItemUri("S2"), ItemTable.ID, "S2", ItemTable.COMPLETE, "1");
        assertEquals(1, count(ItemTable.buildItemUri("S2"), UtilCursor.IItemsQuery.PROJECTION));
    }

    private void insert(Uri uri, String... keysAndValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            values.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        mResolver.insert(uri, values);
    }

    private List<String> found(Uri uri, String[] projection) {
        List<String> found = new ArrayList<>();
        Cursor cursor = mResolver.query(uri, projection, null, null, "global_search_item_id DESC");
        while (cursor.moveToNext()) {
            found.add(cursor.getString(cursor.isNull(0) ? 3 : 2));
        }
        cursor.close();
        return found;
    }

    private List<String> strings(Uri uri, String[] projection, int column) {
        return strings(uri, projection, column, null);
    }

    private List<String> strings(Uri uri, String[] projection, int column, String sortOrder) {
        List<String> strings = new ArrayList<>();
        Cursor cursor = mResolver.query(uri, projection, null, null, sortOrder);
        while (cursor.moveToNext()) {
            strings.add(cursor.getString(column));
        }
        cursor.close();
        return strings;
    }

    private int count(Uri uri, String[] projection) {
        Cursor cursor = mResolver.query(uri, projection, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }
}
