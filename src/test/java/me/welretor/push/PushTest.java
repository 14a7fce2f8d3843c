/*
 * Simulates GCM pushes by broadcasting the RECEIVE intent with a JSON payload, then running the
 * GcmIntentService that the receiver started. Each test inspects posted notifications by id, 2601,
 * 2602 or a room id, along with the activities their content intents open and side effects such as
 * synced favorites, room counts and reloaded items. Pushes of several types are covered: waitlist,
 * check-in comment, direct message, channel message, app refresh and an empty payload. The last
 * test turns on Bluetooth LE and binds the beacon library's service in process. It then logs in as
 * the exhibitor Dora, starts the main screen and its BeaconService, and checks advertising, region
 * monitoring, a beacon message shown only once, and what stopping or updating the service does.
 */
package me.welretor.push;

import static me.welretor.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.Region;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import me.welretor.ChannelStateManager;
import me.welretor.R;
import me.welretor.TestSupport;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.db.tables.BeaconMessagesTable;
import me.welretor.db.tables.ItemTable;
import me.welretor.db.tables.channnel.RoomTable;
import me.welretor.ibeacon.BeaconService;
import me.welretor.mhljq.sparksummit.GcmIntentService;
import me.welretor.stubserver.EventStore;
import me.welretor.ui.BaseNavigationDrawerFragmentActivity;
import me.welretor.ui.meetings.MeetingDetailsFragmentActivity;
import me.welretor.ui.phone.CheckinCommentsFragmentActivity;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;

/** Pushes arrive as the system's GCM intent to the receiver; the main screen starts the beacons. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Started once for the class and changed in memory by the setup and by several tests.
     */
    private static EventStore sStore;
    /**
     * The application context used for broadcasts, system services and content queries.
     */
    private final Context mApp = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        sStore = TestSupport.startServer();
        // an exhibitor whose id has a negative hash code; exhibitors may advertise
        sStore.users().add(EventStore.obj("id", "5f1c2a9e", "userId", "5f1c2a9e", "firstName", "Dora", "isExhibitor", true,
                "emailAddress", "dora@welretor.me", "password", "dora", "applicationIds", sStore.user("u1").get("applicationIds")));
        // Turns on exhibitor advertising for e1. Dora copies u1's applicationIds, so she belongs
        // to the same events and can advertise in the beacon test.
        sStore.event("e1").getAsJsonObject("configuration").getAsJsonArray("settings")
                .add(EventStore.obj("name", "EXHIBITOR_ADVERTISING_ENABLED", "value", "true"));
    }

    @AfterClass
    public static void stopServer() {
        TestSupport.stopServer();
    }

    /** The GCM intent (from the holder of the SEND permission) to the receiver, then the service it started. */
    private void push(String payload) {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Clears services started before this push, so the search below only sees what this
        // broadcast caused.
        app.clearStartedServices();
        // Makes the broadcast come from a holder of the SEND permission, as the javadoc above
        // describes.
        app.grantPermissions("com.google.android.c2dm.permission.SEND");
        // The argument is a JSON body without braces, so "aps:'x'" is sent as "{aps:'x'}". An
        // empty argument is sent as an empty payload rather than "{}".
        mApp.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("payload", payload.isEmpty() ? "" : "{" + payload + "}"));
        // Idling the main looper delivers the broadcast to the receiver, which starts the service.
        shadowOf(Looper.getMainLooper()).idle();
        Intent service = app.getNextStartedService();
        while (service != null && !GcmIntentService.class.getName().equals(service.getComponent().getClassName())) {
            service = app.getNextStartedService(); // what an earlier push's sync started (the reminders)
        }
        // Fails the test if the receiver started no GcmIntentService at all.
        assertNotNull(service);
        // Handles the intent on the test thread, so whatever the service posts directly exists by
        // the time push returns.
        Robolectric.buildIntentService(GcmIntentService.class, service).create().handleIntent();
    }

    private Notification shown(int id) {
        // Returns null when no notification with that id is posted.
        return shadowOf(mApp.getSystemService(NotificationManager.class)).getNotification(id);
    }

    private static String opens(Notification notification) {
        // The class name of the activity that the notification's PendingIntent would start.
        return shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName();
    }

    private String query(Uri uri, String column) {
        try (Cursor cursor = mApp.getContentResolver().query(uri, new String[]{column}, null, null, null)) {
            // The first row's single column, or null when the query finds no row.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /**
     * Inserts a local room row starting at a message count of 0, so a pushed count can be read
     * back exactly.
     */
    private void addRoom(String id, String type, String title) {
        ContentValues room = new ContentValues();
        room.put(RoomTable.ROOM_ID, id);
        room.put(RoomTable.TYPE, type);
        room.put(RoomTable.TITLE, title);
        room.put(RoomTable.COUNT, 0);
        mApp.getContentResolver().insert(RoomTable.CONTENT_URI, room);
    }

    @Test
    public void aWaitlistPushOpensItsRouteAndSyncsTheFavorites() throws Exception {
        TestSupport.logIn("demo@welretor.me", "demo");
        // Added after the log-in, so the waitlisted favorite can only reach the app through the
        // sync this push starts.
        sStore.event("e1").getAsJsonArray("favorites").add(EventStore.obj("id", "fav9", "userId", "u1",
                "itemId", "102", "waitlisted", true));
        push("pushNotificationType:4,aps:'You got a seat',route:'dd://item/102'");
        // A type 4 push with an item route is posted as 2602 and opens item details.
        assertEquals(ItemDetailsFragmentActivity.class.getName(), opens(shown(2602)));
        // The sync after the push marks item 102 as waitlisted in the user context cache.
        waitFor(() -> UserContextCacheImpl.getInstance().isWaitlisted("102"));
        NotificationManager notifications = mApp.getSystemService(NotificationManager.class);
        notifications.cancelAll();
        push("pushNotificationType:0,aps:'Meeting accepted',route:'tt://meetings/m1'");
        // A meeting push does not use id 2602. Its notification is the only one posted after
        // cancelAll, and it opens meeting details.
        assertNull(shown(2602));
        assertEquals(MeetingDetailsFragmentActivity.class.getName(), opens(shadowOf(notifications).getAllNotifications().get(0)));
    }

    @Test
    public void aCheckinPushOpensItsCommentsWhereOneIsAdded() throws Exception {
        TestSupport.logIn("demo@welretor.me", "demo");
        // The server holds check-in "checkin-7" with one comment, and the payload refers to it by
        // checkinId 7.
        sStore.event("e1").getAsJsonArray("activities").add(EventStore.obj("id", "checkin-7", "type", "CHECKIN",
                "sourceUserId", "u2", "notes", "At the keynote", "created", EventStore.now(), "updated", EventStore.now()));
        EventStore.array(sStore.event("e1"), "comments").add(EventStore.obj("id", "c1", "checkinId", "checkin-7",
                "userId", "u3", "comment", "Me too"));
        push("pushNotificationType:1,title:'Comment Alert',aps:'Cleo commented',checkinId:7");
        // Notification 2601 carries a first action titled Comment.
        assertEquals("Comment", shown(2601).actions[0].title);
        assertEquals(CheckinCommentsFragmentActivity.class.getName(), opens(shown(2601)));

        // Starts the comments screen with the exact intent that notification 2601 would launch.
        CheckinCommentsFragmentActivity comments = TestSupport.start(CheckinCommentsFragmentActivity.class,
                shadowOf(shown(2601).contentIntent).getSavedIntent());
        ListView list = (ListView) comments.findViewById(android.R.id.list);
        // The one server comment is loaded first.
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("At the keynote", ((TextView) comments.findViewById(R.id.checkin_notes)).getText().toString());
        // Opening the comments removed notification 2601.
        assertNull(shown(2601));
        ((EditText) comments.findViewById(R.id.comment_text)).setText("See you there");
        comments.findViewById(R.id.comment_send).performClick();
        // Sending adds a second list item, which is the sent text itself.
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("See you there", list.getAdapter().getItem(1));
    }

    @Test
    public void aDirectMessageCountsItsRoomUnlessTheRoomIsOpen() throws Exception {
        TestSupport.logIn("demo@welretor.me", "demo");
        addRoom("71", RoomTable.TYPE_GROUP, "Ben");
        // While room 71 is marked active, a message for it must not be notified.
        ChannelStateManager.setActiveRoomId(mApp, "71");
        String message = "pushNotificationType:5,roomId:'71',messageIndex:3,fromUserId:'u2',fromUserName:'Ben'";
        push(message);
        // An extra idle lets anything the service posted to the main thread run before the absence
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shown(71));

        ChannelStateManager.removeActiveRoomId(mApp);
        push(message);
        // Once the room is no longer active, the notification is posted under the room id 71.
        waitFor(() -> shown(71) != null);
        assertEquals("Ben sent you a message", shown(71).extras.getString(Notification.EXTRA_TITLE));
        // The room's count goes from 0 to the pushed messageIndex 3.
        assertEquals("3", query(RoomTable.buildRoomForIdUri("71"), RoomTable.COUNT));
    }

    @Test
    public void channelMessagesAreSummedUpForTheRoomsWithNotificationsOn() throws Exception {
        TestSupport.logIn("demo@welretor.me", "demo");
        addRoom("81", RoomTable.TYPE_TOPIC, "Hallway");
        addRoom("82", RoomTable.TYPE_TOPIC, "Muted");
        // Room 82 has notifications turned off, so its 4 messages are left out of the summary.
        ChannelStateManager.setNotificationSettingForRoomId(mApp, "82", false);
        push("pushNotificationType:6,roomId:'82',messageIndex:4");
        push("pushNotificationType:6,roomId:'81',messageIndex:2");
        waitFor(() -> shown(2601) != null);
        // Only room 81 counts, giving 2 new messages in one channel.
        assertEquals("2 new in one channel", shown(2601).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("[Hallway: 2 new messages]", Arrays.toString(shown(2601).extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)));
    }

    @Test
    public void anAppRefreshReloadsTheCurrentEventOnly() throws Exception {
        TestSupport.logIn("demo@welretor.me", "demo");
        // Only the server copy changes; the local item keeps its old name until a refresh reloads
        // e1.
        EventStore.find(sStore.event("e1").getAsJsonArray("items"), "id", "101").addProperty("name", "Keynote moved");
        push("pushNotificationType:7,applicationId:'e2'");
        // No event marks a refresh that should not happen, so the main looper is run about one
        // second in total, 50 rounds of 20 ms.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // A refresh for e2 leaves e1's item untouched.
        assertEquals("Opening keynote", query(ItemTable.buildItemUri("101"), ItemTable.NAME));
        push("pushNotificationType:7,applicationId:'e1'");
        // A refresh for e1 loads the renamed item.
        waitFor(() -> "Keynote moved".equals(query(ItemTable.buildItemUri("101"), ItemTable.NAME)));
        // A refresh posts no notification 2602.
        assertNull(shown(2602));
        push("");
        // An empty payload posts nothing, and no other notification is left over either.
        assertEquals(0, shadowOf(mApp.getSystemService(NotificationManager.class)).size());
    }

    @Test
    public void theBeaconOfAMessageIsMonitoredItsMessageShownOnceAndAnExhibitorAdvertises() throws Exception {
        // Bluetooth LE on; the beacon library's own service bound in process
        shadowOf(mApp.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // Enables the Bluetooth adapter so the beacon code sees Bluetooth LE as available and on.
        BluetoothAdapter bluetooth = mApp.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(bluetooth).setEnabled(true);
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Binding to the beacon library's service returns this in-process service's binder, so no
        // real service process is needed.
        app.setComponentNameAndServiceForBindService(new ComponentName(mApp, org.altbeacon.beacon.service.BeaconService.class),
                Robolectric.setupService(org.altbeacon.beacon.service.BeaconService.class).onBind(new Intent()));
        // Logs in as Dora, the exhibitor added in startServer, and keeps the main intent that the
        // log-in returns.
        Intent main = TestSupport.logIn("dora@welretor.me", "dora");
        // Cleared here so the next started service is the one the main screen starts.
        app.clearStartedServices();
        TestSupport.start(BaseNavigationDrawerFragmentActivity.class, main);
        // Runs the BeaconService that the main screen started, with flags 0 and start id 1.
        ServiceController<BeaconService> service = Robolectric.buildService(BeaconService.class, app.getNextStartedService()).create().startCommand(0, 1);
        // An exhibitor with advertising enabled gives exactly one advertisement request.
        assertEquals(1, shadowOf(bluetooth.getBluetoothLeAdvertiser()).getAdvertisementRequestCount());

        BeaconManager beacons = BeaconManager.getInstanceForApplication(mApp);
        // Monitoring is set up asynchronously. It ends with one region whose first identifier is
        // BeaconService.UUID.
        waitFor(() -> beacons.getMonitoredRegions().size() == 1);
        Region region = beacons.getMonitoredRegions().iterator().next();
        assertEquals(Identifier.parse(BeaconService.UUID), region.getId1());
        // A beacon with the service UUID and the ids "1" and "12" is fed straight to the ranging
        // notifier.
        Beacon booth = new Beacon.Builder().setId1(BeaconService.UUID).setId2("1").setId3("12").build();
        beacons.getRangingNotifier().didRangeBeaconsInRegion(Collections.singletonList(booth), region);
        NotificationManager notifications = mApp.getSystemService(NotificationManager.class);
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        // The matching beacon message is posted with its title and text.
        assertEquals("Welcome to Sparkly", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Visit booth B12", shown.extras.getString(Notification.EXTRA_TEXT));

        notifications.cancelAll();
        // Ranging the same beacon again shows nothing.
        beacons.getRangingNotifier().didRangeBeaconsInRegion(Collections.singletonList(booth), region);
        assertEquals(0, shadowOf(notifications).size());
        // The local beacon message bm1 is marked as seen, with has_seen "1".
        assertEquals("1", query(BeaconMessagesTable.buildBeaconMesssageForIdUri("bm1"), "has_seen"));

        // its end stops the advertising and the bootstrap; a region update, even before a start, keeps one bootstrap bound
        service.destroy();
        // Destroying the service stops the advertising and unbinds its bootstrap, leaving no bound
        // connection.
        assertEquals(0, shadowOf(bluetooth.getBluetoothLeAdvertiser()).getAdvertisementRequestCount());
        assertEquals(0, app.getBoundServiceConnections().size());
        // A region update sent to a fresh service that was never started before binds exactly one
        // bootstrap again.
        Robolectric.buildService(BeaconService.class, BeaconService.createIntent(mApp,
                new ArrayList<>(Collections.singletonList(BeaconService.UUID)), BeaconService.UPDATE_BEACON_REGION)).create().startCommand(0, 1);
        assertEquals(1, app.getBoundServiceConnections().size());
        // The region is monitored again after the update.
        waitFor(() -> beacons.getMonitoredRegions().size() == 1);
    }
}
