/*
 * Drives the agenda screen against the stub server and checks what a bookmark click does: the
 * session's favorite and waitlist flags in the user-context cache, the waitlist notification, and
 * the reminder service intents. The store is seeded once per class with another user's favorite of
 * session 102, so that session is full and bookmarking it is waitlisted, while 103 stays open.
 * Each test logs in, opens the agenda for list l1 and drains the services started during setup, so
 * nextService sees only the intents that the test's own clicks cause.
 */
package me.welretor.agenda;

import static me.welretor.agenda.AgendaTestSupport.logIn;
import static me.welretor.agenda.AgendaTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import me.welretor.R;
import me.welretor.action.Bookmarker;
import me.welretor.alarm.AgendaAlarmService;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.model.Item;
import me.welretor.stubserver.EventStore;
import me.welretor.ui.AgendaListFragmentActivity;

/**
 * Bookmark and un-bookmark sessions from the agenda's rows: the server's answer, the waitlist of a full session
 * and its notification, and the reminder set or cancelled with the bookmark.
 */
@RunWith(RobolectricTestRunner.class)
public class BookmarkTest {

    private AgendaListFragmentActivity mActivity;
    /**
     * The cache singleton that the tests poll for the favorite and waitlisted state once a
     * bookmark request has been answered.
     */
    private final UserContextCacheImpl mCache = UserContextCacheImpl.getInstance();

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs once per class, so the seeded favorite stays in place for both tests; it belongs to
        // user u2, not to the user who logs in.
        EventStore store = AgendaTestSupport.startServer();
        // "Streaming at scale", a session for one, already taken by Ben (its numeric id is the waitlist notification's)
        store.event("e1").getAsJsonArray("favorites").add(EventStore.obj("id", "fav2", "userId", "u2", "itemId", "102",
                "waitlisted", false));
    }

    @AfterClass
    public static void stopServer() {
        AgendaTestSupport.stopServer();
    }

    @Before
    public void setUp() throws Exception {
        // Waits for the three agenda sessions in the local database, so the pager has days and
        // rows once the activity is built.
        logIn(3);
        mActivity = Robolectric.buildActivity(AgendaListFragmentActivity.class,
                AgendaListFragmentActivity.createIntent(RuntimeEnvironment.getApplication(), "l1")).setup().get();
        // getNextStartedService pops one intent per call, so the empty loop drains the queue and
        // later nextService calls see only intents caused by the test itself.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) {
            // the reminders of the synced bookmarks
        }
    }

    /** The bookmark button of a row of a day of the agenda, once the row is shown. */
    private View bookmarkButton(final int day, final int row) throws Exception {
        // A one-element array lets the anonymous Callable hand the found button back, because it
        // can only capture effectively final locals.
        final View[] button = new View[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ViewPager pager = (ViewPager) mActivity.findViewById(R.id.pager);
                // Returns false until the adapter has a page for the day, so waitFor keeps running
                // the looper while the agenda loads.
                if (pager.getAdapter() == null || pager.getAdapter().getCount() <= day) {
                    return false;
                }
                pager.setCurrentItem(day);
                Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, day);
                RecyclerView list = (RecyclerView) page.getView().findViewById(R.id.agenda_list_recycler_view);
                // A manual measure and a layout into a 1000 by 2000 frame make the recycler view
                // create its row children, so getChildAt can find the row.
                list.measure(0, 0);
                list.layout(0, 0, 1000, 2000);
                // A row that is not there yet leaves the button null, and the wait goes on.
                View rowView = list.getChildAt(row);
                button[0] = rowView == null ? null : rowView.findViewById(R.id.agenda_list_bookmark_button);
                return button[0] != null;
            }
        });
        return button[0];
    }

    private Intent nextService() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    }

    @Test
    public void bookmarkAFullSessionJoinsItsWaitlistAndUnbookmarkingLeavesIt() throws Exception {
        // Day 0, row 1 is the full session 102 that startServer seeds.
        bookmarkButton(0, 1).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mCache.isFavorite("102");
            }
        });
        assertTrue(mCache.isWaitlisted("102"));
        NotificationManager notificationManager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The waitlist notification is posted under 102, the session's numeric id.
        Notification notification = shadowOf(notificationManager).getNotification(102);
        assertEquals("You are on the waitlist", shadowOf(notification).getContentTitle().toString());
        // The first service started after the click is the reminder for the bookmarked session,
        // with the Item as a serializable extra.
        Intent reminder = nextService();
        assertEquals(AgendaAlarmService.CREATE_SINGLE, reminder.getAction());
        assertEquals("102", ((Item) reminder.getSerializableExtra(AgendaAlarmService.ITEM_EXTRA)).getId());

        // The same button now removes the bookmark, which starts the cancel intent for that
        // reminder.
        bookmarkButton(0, 1).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !mCache.isFavorite("102");
            }
        });
        assertEquals(AgendaAlarmService.CANCEL_SINGLE, nextService().getAction());

        // the map's booth header bookmarks by id alone, and joins the waitlist all the same
        new Bookmarker(null, "102").executeNetworkRequest();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mCache.isFavorite("102");
            }
        });
        assertTrue(mCache.isWaitlisted("102"));
    }

    @Test
    public void bookmarkASessionWithRoomIsNotWaitlisted() throws Exception {
        // Day 1, row 0 is session 103, which no one else has bookmarked, so it has room.
        bookmarkButton(1, 0).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mCache.isFavorite("103");
            }
        });
        assertFalse(mCache.isWaitlisted("103"));
        NotificationManager notificationManager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(notificationManager).size());
    }
}
