package me.welretor.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import me.welretor.EventConfigManager;
import me.welretor.cache.DBLoader;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.cloudconfig.CloudConfigSetting;
import me.welretor.db.dao.DDProvider;
import me.welretor.db.dao.UserDAO;
import me.welretor.db.tables.BeaconMessagesTable;
import me.welretor.db.tables.FilterTable;
import me.welretor.db.tables.ItemTable;
import me.welretor.db.tables.PollTable;
import me.welretor.db.tables.SurveyTable;
import me.welretor.db.tables.UserTable;
import me.welretor.model.Admin;
import me.welretor.model.DataDump;
import me.welretor.model.User;
import me.welretor.ui.itemlists.UtilCursor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** DBLoader's bulk caching, and the agenda rules that read what it stores. */
@RunWith(RobolectricTestRunner.class)
public class DBLoaderTest {

    static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(Date.class, (JsonDeserializer<Date>) (json, type, context) -> new Date(json.getAsLong())).create();

    static final long DAY1 = 1465300800000L; // 2016-06-07 12:00 UTC
    static final long DAY2 = DAY1 + 86400000L;
    static final long HOUR = 3600000L;

    private Context mContext;
    private ContentResolver mResolver;

    @Before
    public void setUp() throws Exception {
        mContext = RuntimeEnvironment.getApplication();
        mResolver = mContext.getContentResolver();
        EventConfigManager.getInstance(mContext).setEventConfig(GSON.fromJson("{id: 'E1'}", Admin.class));
        new DBLoader(mContext).cacheDataDump(GSON.fromJson("{lists: [{id: 'L1', name: 'Agenda', type: 'AGENDA'}],"
                + " filterGroups: [{id: 'G1', name: 'Tracks'}],"
                + " filters: [{id: 'F1', listId: 'L1', name: 'Mobile', color: 'red', filterGroupId: 'G1'},"
                + "  {id: 'F2', listId: 'L1', name: 'Web', color: 'blue', filterGroupId: 'G1'}],"
                + " items: [" + session("S1", "Keynote", DAY1, "F1") + "," + session("S2", "Android talk", DAY1 + 2 * HOUR, "F2") + ","
                + session("S3", "Closing", DAY2, "F1") + "],"
                + " surveys: [{id: 'V1', name: 'Event', isGlobal: true}, {id: 'V2', name: 'Session'}],"
                + " surveyItemMappings: [{id: 'SM1', surveyId: 'V2', itemId: 'S1'}],"
                + " surveyListMappings: [{id: 'LM1', surveyId: 'V2', listId: 'L1'}],"
                + " polls: [{id: 'P1', question: 'Global?'}, {id: 'P2', itemId: 'S1', question: 'Keynote?'}]}", DataDump.class));
    }

    static String session(String id, String name, long start, String filterId) {
        return "{id: '" + id + "', listId: 'L1', name: '" + name + "', startDate: " + start + ", endDate: " + (start + HOUR)
                + ", filterIds: ['" + filterId + "']}";
    }

    @Test
    public void cacheDataDumpStoresTheEventAndDeletesDisabledRows() throws Exception {
        assertEquals(Arrays.asList("Android talk", "Closing", "Keynote"), names(ItemTable.buildGetByTopicUri("L1"), 2));
        assertEquals(Arrays.asList("Event"), names(uri("surveys/global"), 2));
        assertEquals(Arrays.asList("Session"), names(SurveyTable.buildSurveysForItemIdUri("S2"), 2));
        assertEquals(1, count(PollTable.GLOBAL_POLL_URI, new String[]{"poll_id"}));

        // a disabled list mapping also drops the survey's references, and the rest of the dump is still stored
        new DBLoader(mContext).cacheDataDump(GSON.fromJson("{items: [{id: 'S3', disabled: true}],"
                + " filterGroups: [], filters: [{id: 'F2', disabled: true}],"
                + " surveyListMappings: [{id: 'LM1', surveyId: 'V2', disabled: true}],"
                + " beaconMessages: [{id: 'B1', beaconId: 'uuid-1', majorId: '1', minorId: '2'}]}", DataDump.class));
        assertEquals(Arrays.asList("Android talk", "Keynote"), names(ItemTable.buildGetByTopicUri("L1"), 2));
        assertEquals(0, count(SurveyTable.buildSurveysForItemIdUri("S1"), UtilCursor.ISurveysQuery.PROJECTION));
        assertEquals(1, count(BeaconMessagesTable.buildBeaconMesssageUniqueUUIDUri(), UtilCursor.IBeaconMessagesUUIDQuery.PROJECTION));
        assertEquals(1, count(FilterTable.buildFiltersByListIdUri("L1"), new String[]{"filter_id"}));
    }

    @Test
    public void itemSearchesFindTextWithAnApostrophe() throws Exception {
        new DBLoader(mContext).cacheDataDump(GSON.fromJson("{items: [{id: 'S4', listId: 'L1', name: \"Ann's talk\", filterIds: ['F1']}]}",
                DataDump.class));
        assertEquals(Arrays.asList("Ann's talk"), names(uri("item/list/L1/search/Ann's"), 2));
        assertEquals(Arrays.asList("Ann's talk"), names(uri("item/filter/F1/search/Ann's"), 2));
        assertEquals(Arrays.asList("Ann's talk"), names(uri("item/ids/S1,S4/search/Ann's"), 2));
    }

    @Test
    public void cacheUsersFollowersAndFollowing() {
        List<User> users = GSON.fromJson("[{id: 'U1', firstName: 'Ann', lastName: 'Lee', userGroups: []}, {id: 'U2', firstName: 'Bob', lastName: 'Ray', userGroups: []},"
                + " {id: 'U3', firstName: 'Cid', lastName: 'Zed', userGroups: []}]", new com.google.gson.reflect.TypeToken<List<User>>() {}.getType());
        DBLoader loader = new DBLoader(mContext);
        loader.cacheAllUsers(users, "0");
        loader.cacheFollowers(users.subList(1, 2), "U1");
        loader.cacheFollowing(users.subList(2, 3), "U1");
        users.get(1).setDisabled(true);
        loader.cacheAllUsers(users.subList(1, 2), "0");

        assertEquals(Arrays.asList("Lee", "Zed"), names(UserTable.buildGetUserInGroup("0"), 13));
        assertEquals(Arrays.asList("Zed"), names(UserTable.buildFollowingUri("U1"), 13));
        assertEquals(0, count(uri("user/followed_by/U1"), UtilCursor.IUserDetailsQuery.PROJECTION));
    }

    @Test
    public void aStoredUserReadsBackItsFlagsAndSortsWithoutAUserName() throws Exception {
        new UserDAO().cache(mContext, GSON.fromJson("{id: 'U9', lastName: 'Kay', disabled: true, isScanner: true}", User.class));
        Cursor cursor = mResolver.query(UserTable.buildGetByUserId("U9"), UtilCursor.IUserDetailsQuery.PROJECTION, null, null, null);
        cursor.moveToFirst();
        User user = User.createUserFromCursor(cursor);
        cursor.close();
        cursor = mResolver.query(UserTable.buildGetByUserId("U9"), UtilCursor.IChannelUserDetailsQuery.PROJECTION, null, null, null);
        cursor.moveToFirst();
        assertTrue(user.isDisabled() && user.isScanner() && User.createChannelProfileCardCursor(cursor).isDisabled());
        cursor.close();

        List<User> users = new ArrayList<>(Arrays.asList(GSON.fromJson("{id: 'U8', userName: 'al'}", User.class), user));
        User.orderList(users);
        assertEquals("al", users.get(1).getUserName());
    }

    @Test
    public void agendaKeepsTheTimeWindowAndTheAppliedFilters() {
        Uri dayOne = ItemTable.buildAgendaUri("L1", DAY1 - HOUR, DAY1 + 12 * HOUR);
        assertEquals(Arrays.asList("Keynote", "Android talk"), names(dayOne, 2));
        assertEquals(Arrays.asList("Keynote", "Android talk", "Closing"), names(ItemTable.buildAgendaUri("L1", null, null), 2));

        ContentValues applied = new ContentValues();
        applied.put("filer_is_applied", 1);
        mResolver.update(FilterTable.buildFilterUri("F2"), applied, "filter_id = ?", new String[]{"F2"});
        assertEquals(Arrays.asList("Android talk"), names(dayOne, 2));
        assertEquals(1, count(ItemTable.buildDaysInAgendaUri("L1", null), new String[]{"Days"}));
    }

    @Test
    public void favoritesSurviveARefreshAndLimitTheAgendaWhenItIsTheUsersAgenda() throws Exception {
        UserContextCacheImpl.getInstance().storeFavorite("S3", false);
        new DBLoader(mContext).cacheDataDump(GSON.fromJson("{items: [" + session("S3", "Closing", DAY2, "F1") + "]}", DataDump.class));
        assertEquals(Arrays.asList("Closing"), names(uri("item/favorites/item_timing"), 2));

        mContext.getSharedPreferences("config_prefs_E1", Context.MODE_PRIVATE).edit()
                .putString(CloudConfigSetting.USE_AGENDA_FOR_MYAGENDA.getConfigKey().toLowerCase(), "true").commit();
        assertEquals(Arrays.asList("Closing"), names(ItemTable.buildAgendaUri("L1", null, null), 2));

        UserContextCacheImpl.getInstance().deleteFavorite("S3");
        assertEquals(0, count(ItemTable.buildAgendaUri("L1", null, null), UtilCursor.IAgendaQuery.PROJECTION));
    }

    static Uri uri(String path) {
        return Uri.withAppendedPath(DDProvider.EventUpdater.BASE_CONTENT_URI, path);
    }

    private List<String> names(Uri uri, int column) {
        String[] projection = uri.getPathSegments().contains("agenda") ? UtilCursor.IAgendaQuery.PROJECTION
                : uri.getPathSegments().get(0).equals("user") ? UtilCursor.IUserDetailsQuery.PROJECTION
                : uri.getPathSegments().get(0).equals("surveys") ? UtilCursor.ISurveysQuery.PROJECTION : UtilCursor.IItemsQuery.PROJECTION;
        List<String> names = new ArrayList<>();
        Cursor cursor = mResolver.query(uri, projection, null, null,
                uri.getPathSegments().get(0).equals("user") ? "last_name" : null);
        while (cursor.moveToNext()) {
            names.add(cursor.getString(column));
        }
        cursor.close();
        return names;
    }

    private int count(Uri uri, String[] projection) {
        Cursor cursor = mResolver.query(uri, projection, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }
}
