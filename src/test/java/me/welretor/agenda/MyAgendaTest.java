/*
 * Logs in, opens the agenda for list l1 and switches to My Agenda, where the single bookmarked
 * session shows under its day header. It then installs FakeCalendarProvider under the calendar
 * authority, grants WRITE_CALENDAR and presses sync, checking the title, calendar, start and time
 * zone of the one inserted event, and that a second press inserts no duplicate. myAgendaList
 * returns null until My Agenda is the shown fragment and has a view, so the wait can poll it.
 */
package me.welretor.agenda;

import static me.welretor.TestSupport.idleFor;
import static me.welretor.agenda.AgendaTestSupport.list;
import static me.welretor.agenda.AgendaTestSupport.logIn;
import static me.welretor.agenda.AgendaTestSupport.rowTexts;
import static me.welretor.agenda.AgendaTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.provider.CalendarContract;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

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
import me.welretor.ui.AgendaListFragmentActivity;
import me.welretor.ui.agenda.MyAgendaListFragment;

/**
 * My Agenda: the bookmarked sessions under a header per day, and their sync to the device calendar.
 */
@RunWith(RobolectricTestRunner.class)
public class MyAgendaTest {

    private AgendaListFragmentActivity mActivity;

    @BeforeClass
    public static void startServer() throws Exception {
        AgendaTestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        AgendaTestSupport.stopServer();
    }

    @Before
    public void setUp() throws Exception {
        logIn(3);
        mActivity = Robolectric.buildActivity(AgendaListFragmentActivity.class,
                AgendaListFragmentActivity.createIntent(RuntimeEnvironment.getApplication(), "l1")).setup().get();
    }

    private RecyclerView myAgendaList() {
        Fragment fragment = mActivity.getSupportFragmentManager().findFragmentById(R.id.agenda_main_container);
        // Null means the screen has not switched yet or its view is not created, which the
        // caller's wait treats as not ready.
        if (!(fragment instanceof MyAgendaListFragment) || fragment.getView() == null) {
            return null;
        }
        RecyclerView list = (RecyclerView) fragment.getView().findViewById(R.id.agenda_list_recycler_view);
        // A manual measure and layout give the recycler view row children for rowTexts to read.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    @Test
    public void myAgendaShowsTheBookmarkedSessionsAndSyncsThemToTheCalendar() throws Exception {
        mActivity.findViewById(R.id.my_agenda_button).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                RecyclerView list = myAgendaList();
                // rowTexts only reads visible text views, so the header rows give the date and the
                // session rows give the title.
                return list != null && list("Opening keynote").equals(rowTexts(list, R.id.agenda_list_item_title_text))
                        && list("Wednesday, June 2").equals(rowTexts(list, R.id.date_text));
            }
        });

        // The provider and the permission are set up only after the list check and before the sync
        // click, which writes through the calendar authority.
        Robolectric.setupContentProvider(FakeCalendarProvider.class, CalendarContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_CALENDAR);
        final ViewGroup syncButton = (ViewGroup) mActivity.findViewById(R.id.task_button);
        // The sync action is the first child of the task button group.
        syncButton.getChildAt(0).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return FakeCalendarProvider.EVENTS.size() == 1;
            }
        });
        ContentValues event = FakeCalendarProvider.EVENTS.get(0);
        assertEquals("Opening keynote", event.getAsString(CalendarContract.Events.TITLE));
        assertEquals(FakeCalendarProvider.CALENDAR_ID, (long) event.getAsLong(CalendarContract.Events.CALENDAR_ID));
        // The start is stored in epoch milliseconds, next to the event's time zone.
        assertEquals(1811921400000L, (long) event.getAsLong(CalendarContract.Events.DTSTART));
        assertEquals("Europe/Berlin", event.getAsString(CalendarContract.Events.EVENT_TIMEZONE));

        // a second sync adds nothing that is already there
        syncButton.getChildAt(0).performClick();
        // A fixed idle instead of a wait, because the expected outcome is that nothing changes;
        // FakeCalendarProvider.query lets the sync find the existing event by calendar, title and
        // start.
        idleFor(500);
        assertEquals(1, FakeCalendarProvider.EVENTS.size());
    }
}
