/*
 * Checks the session reminders against the local event server, with one extra bookmarked session
 * that is already over. Each test logs in, which syncs the bookmarks, builds a CREATE request for
 * AgendaAlarmService and runs it synchronously through handle. It then reads the scheduled alarms
 * from the shadow AlarmManager. The first test follows a single alarm to its time, type and
 * receiver, fires the receiver by hand and checks the notification, then checks that CANCEL
 * removes both. The second shows that a session that has started gets no alarm and that the
 * event's notification setting turns all reminders off.
 */
package me.welretor.agenda;

import static me.welretor.agenda.AgendaTestSupport.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;
import java.util.Locale;

import me.welretor.alarm.AgendaAlarmReceiver;
import me.welretor.alarm.AgendaAlarmService;
import me.welretor.stubserver.EventStore;
import me.welretor.cloudconfig.CloudConfigSetting;

/**
 * Session reminders: the alarms that AgendaAlarmService sets 10 minutes before each bookmarked session to come,
 * the notification that AgendaAlarmReceiver shows, and their cancelling.
 */
@RunWith(RobolectricTestRunner.class)
public class AgendaAlarmTest {

    /**
     * The system services are fetched again in setUp for each test's application.
     */
    private Context mContext;
    private AlarmManager mAlarmManager;
    private NotificationManager mNotificationManager;

    @BeforeClass
    public static void startServer() throws Exception {
        EventStore store = AgendaTestSupport.startServer();
        // a bookmarked session that is over
        store.event("e1").getAsJsonArray("items").add(EventStore.obj("id", "107", "listId", "l1", "name", "Warm-up",
                "startDate", "2020-06-02T07:30:00Z", "endDate", "2020-06-02T08:00:00Z"));
        // Bookmark fav7 of user u1 on session 107, not waitlisted, so it is among the bookmarks
        // synced at log-in.
        store.event("e1").getAsJsonArray("favorites").add(EventStore.obj("id", "fav7", "userId", "u1", "itemId", "107",
                "waitlisted", false));
    }

    @AfterClass
    public static void stopServer() {
        AgendaTestSupport.stopServer();
    }

    @Before
    public void setUp() throws Exception {
        mContext = RuntimeEnvironment.getApplication();
        mAlarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Logs in (the bookmarks are synced), and makes the request for the reminders of all bookmarks. */
    private Intent logInAndTakeReminderRequest(int sessions) throws Exception {
        logIn(sessions);
        // Built after log-in, so the request carries the ids of the bookmarks just synced (the
        // second test counts them).
        return AgendaAlarmService.createIntent(mContext, AgendaAlarmService.CREATE);
    }

    private void handle(Intent intent) {
        // handleIntent runs onHandleIntent on the test thread, so alarms are set by the time it
        // returns.
        Robolectric.buildIntentService(AgendaAlarmService.class, intent).create().handleIntent();
    }

    private List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        // The shadow lists the alarms still scheduled; cancelled ones are gone from it.
        return shadowOf(mAlarmManager).getScheduledAlarms();
    }

    @Test
    public void aReminderGoesOffTenMinutesBeforeEachBookmarkedSessionAndIsCancelled() throws Exception {
        handle(logInAndTakeReminderRequest(4));

        List<ShadowAlarmManager.ScheduledAlarm> alarms = alarms();
        // One alarm only, for the upcoming session: 1811921400000 − 10 × 60 × 1000 = 1811920800000
        // ms.
        assertEquals(1, alarms.size());
        // "Opening keynote" starts at 2027-06-02T07:30:00Z
        assertEquals(1811921400000L - 10 * 60 * 1000, alarms.get(0).getTriggerAtMs());
        // RTC_WAKEUP fires at wall-clock time and wakes the device.
        assertEquals(AlarmManager.RTC_WAKEUP, alarms.get(0).getType());
        // The PendingIntent's saved intent is what the alarm would deliver.
        Intent fired = shadowOf(alarms.get(0).operation).getSavedIntent();
        assertEquals(AgendaAlarmReceiver.class.getName(), fired.getComponent().getClassName());

        // Calling the receiver directly with that intent stands for the alarm going off.
        new AgendaAlarmReceiver().onReceive(mContext, fired);
        // The notification id is the hash of the item id "101", one notification per session.
        Notification notification = shadowOf(mNotificationManager).getNotification("101".hashCode());
        assertEquals("Opening keynote", shadowOf(notification).getContentTitle().toString());
        // The text shows 9:30 for the start at 07:30Z, two hours later than UTC.
        assertEquals("Starts at 9:30 AM", shadowOf(notification).getContentText().toString());

        // CANCEL must clear the scheduled alarms and the shown notifications alike.
        handle(AgendaAlarmService.createIntent(mContext, AgendaAlarmService.CANCEL));
        assertTrue(alarms().isEmpty());
        assertEquals(0, shadowOf(mNotificationManager).size());
    }

    @Test
    public void noReminderForASessionThatStartedOrWhenTheEventTurnsThemOff() throws Exception {
        Intent request = logInAndTakeReminderRequest(4);
        // Two bookmark ids go into the request, yet only one of them gets an alarm below.
        assertEquals(2, request.getStringArrayListExtra(AgendaAlarmService.FAVORITE_ID_EXTRA).size());
        handle(request);
        assertEquals(1, alarms().size());

        // Cancelling first leaves no earlier alarm, so the empty check below depends on the
        // setting alone.
        handle(AgendaAlarmService.createIntent(mContext, AgendaAlarmService.CANCEL));
        // The setting lives in the event's config preferences; the key is lower-cased with
        // Locale.US so it matches under any default locale, and commit writes it before the
        // service reads it.
        mContext.getSharedPreferences("config_prefs_e1", Context.MODE_PRIVATE).edit()
                .putString(CloudConfigSetting.SESSION_NOTIFICATIONS_ENABLED.getConfigKey().toLowerCase(Locale.US), "false").commit();
        // The same request with the same ids now sets no alarm.
        handle(request);
        assertTrue(alarms().isEmpty());
    }
}
