/*
 * Checks the day-by-day agenda of list l1 against the local event server, with an extra session
 * added that starts late on June 2 in UTC. Before each test the default time zone is set to UTC,
 * the user logs in and AgendaListFragmentActivity is started for l1; tearDown restores the zone.
 * The helpers read a day page by instantiating its pager fragment and laying out its RecyclerView
 * so rows are bound, and every wait polls while driving the main looper. The tests cover the days
 * and their sessions, opening a session and answering its poll, the track filter surviving a
 * back-stack return and a reload, and notes kept when their list is recreated.
 */
package me.welretor.agenda;

import static me.welretor.agenda.AgendaTestSupport.list;
import static me.welretor.agenda.AgendaTestSupport.logIn;
import static me.welretor.agenda.AgendaTestSupport.rowTexts;
import static me.welretor.agenda.AgendaTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import me.welretor.R;
import me.welretor.TestSupport;
import me.welretor.db.tables.ItemTable;
import me.welretor.stubserver.EventStore;
import me.welretor.ui.AgendaListFragmentActivity;
import me.welretor.ui.agenda.AgendaViewFragment;
import me.welretor.ui.agenda.details.SessionPollListFragment;
import me.welretor.ui.notes.NewNoteActivity;
import me.welretor.ui.notes.NoteCardListFragmentActivity;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;
import me.welretor.ui.poll.PollFragmentActivity;

/**
 * Browse the agenda of a list by day (AgendaListFragmentActivity), and the rules it rests on: one page per day of
 * the event's time zone, and the track filter; the notes taken on sessions.
 */
@RunWith(RobolectricTestRunner.class)
public class AgendaBrowseTest {

    /**
     * Saved so tearDown can restore it; otherwise later tests would run in UTC.
     */
    private TimeZone mDefaultTimeZone;
    private AgendaListFragmentActivity mActivity;

    /**
     * Kept to read the poll answers the server stored.
     */
    private static EventStore sStore;

    @BeforeClass
    public static void startServer() throws Exception {
        EventStore store = sStore = AgendaTestSupport.startServer();
        // 01:30 on June 3rd in Berlin, still June 2nd in UTC
        JsonArray filterIds = new JsonArray();
        // The session is tagged with track f2 only.
        filterIds.add(new JsonPrimitive("f2"));
        // Its start is June 2 on the device's UTC clock, yet it must appear on the second page,
        // "Thu, Jun 03", because days follow the event's zone.
        store.event("e1").getAsJsonArray("items").add(EventStore.obj("id", "106", "listId", "l1", "name", "Late night hack",
                "location", "Lab", "startDate", "2027-06-02T23:30:00Z", "endDate", "2027-06-03T00:30:00Z", "filterIds", filterIds));
    }

    @AfterClass
    public static void stopServer() {
        AgendaTestSupport.stopServer();
    }

    @Before
    public void setUp() throws Exception {
        // Taken before the change below, which has to come before log-in and the activity so every
        // date is formatted in UTC.
        mDefaultTimeZone = TimeZone.getDefault();
        // the device is in UTC, the event in Europe/Berlin
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        logIn(4);
        // Opens the agenda of list l1, the list the added session belongs to.
        mActivity = Robolectric.buildActivity(AgendaListFragmentActivity.class,
                AgendaListFragmentActivity.createIntent(RuntimeEnvironment.getApplication(), "l1")).setup().get();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(mDefaultTimeZone);
    }

    private ViewPager pager() {
        return (ViewPager) mActivity.findViewById(R.id.pager);
    }

    private RecyclerView dayList(int position) {
        // instantiateItem returns the page's existing fragment or creates it; its view exists only
        // once the page has been made current or is adjacent.
        Fragment page = (Fragment) pager().getAdapter().instantiateItem(pager(), position);
        return (RecyclerView) page.getView().findViewById(R.id.agenda_list_recycler_view);
    }

    private List<String> titles(int position) {
        RecyclerView list = dayList(position);
        // A RecyclerView binds no rows until it is measured and laid out; 1000 by 2000 pixels is
        // room for every row of a day.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return rowTexts(list, R.id.agenda_list_item_title_text);
    }

    private void waitForDays(final int count) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The adapter is null until the agenda has loaded, and the count is the number of
                // days.
                return pager().getAdapter() != null && pager().getAdapter().getCount() == count;
            }
        });
    }

    private void waitForTitles(final int position, final List<String> expected) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Selecting the page on every poll makes sure its fragment and view are created
                // before the titles are read.
                pager().setCurrentItem(position);
                return expected.equals(titles(position));
            }
        });
    }

    @Test
    public void browseTheDaysOpenASessionAndAnswerThePollOfItsPollsTab() throws Exception {
        // Two days: June 2 and June 3 in the event's zone.
        waitForDays(2);
        assertEquals("Wed, Jun 02", pager().getAdapter().getPageTitle(0));
        assertEquals("Thu, Jun 03", pager().getAdapter().getPageTitle(1));
        // Sessions are listed in start order within a day.
        waitForTitles(0, list("Opening keynote", "Streaming at scale"));
        // a session is on the day it starts in the event's time zone
        waitForTitles(1, list("Late night hack", "Closing panel"));

        // The second row of the first day, "Streaming at scale", opens its details with the item
        // id 102 in the "ARGS" extra.
        dayList(0).getChildAt(1).performClick();
        Intent started = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(ItemDetailsFragmentActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("102", started.getStringExtra("ARGS"));

        final ItemDetailsFragmentActivity details = TestSupport.start(ItemDetailsFragmentActivity.class, started);
        final ViewPager tabs = (ViewPager) details.findViewById(R.id.pager);
        // The details have three tabs once loaded; the polls tab is the third, at index 2.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return tabs.getAdapter() != null && tabs.getAdapter().getCount() == 3;
            }
        });
        tabs.setCurrentItem(2);
        // Returns the existing polls tab fragment for index 2.
        final SessionPollListFragment polls = (SessionPollListFragment) tabs.getAdapter().instantiateItem(tabs, 2);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return polls.getView() != null && polls.getListAdapter().getCount() == 1;
            }
        });
        polls.getListView().performItemClick(null, 0, 0);
        // The list click started the poll screen; it is started here with that intent.
        final PollFragmentActivity poll = TestSupport.start(PollFragmentActivity.class, shadowOf(details).getNextStartedActivity());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListView choices = (ListView) poll.findViewById(android.R.id.list);
                // The poll is ready when its two choices are listed.
                return choices != null && choices.getCount() == 2;
            }
        });
        assertEquals("Do you use Kafka?", poll.getSupportActionBar().getTitle());
        ((ListView) poll.findViewById(android.R.id.list)).performItemClick(null, 0, 0);
        // The first choice is sent to the server; the wait ends when the store holds exactly one
        // answer for poll p2.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The server answers on another thread, so the store is read while holding its
                // monitor.
                synchronized (sStore) {
                    return EventStore.filter(EventStore.array(sStore.event("e1"), "pollAnswers"), "pollId", "p2").size() == 1;
                }
            }
        });
    }

    @Test
    public void aTrackFilterKeepsItsSessionsAndTheirDays() throws Exception {
        waitForDays(2);
        AgendaViewFragment agenda = (AgendaViewFragment) mActivity.getSupportFragmentManager()
                .findFragmentById(R.id.agenda_main_container);
        // The filter menu item opens the track dialog; idling lets it show.
        agenda.onOptionsItemSelected(new RoboMenuItem(R.id.menu_filter));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // tracks in name order: Business, Engineering
        dialog.getListView().performItemClick(null, 1, 1);
        // Choosing the second track and confirming reloads the agenda with that track only.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // Only June 2 keeps a session of that track, so one day remains.
        waitForDays(1);
        waitForTitles(0, list("Streaming at scale"));

        // back from the back stack, the agenda's new pager shows the days again
        FragmentManager fragments = mActivity.getSupportFragmentManager();
        // Replacing the agenda and popping the back stack rebuilds its view with a new pager,
        // which must keep the filter.
        fragments.beginTransaction().replace(R.id.agenda_main_container, new Fragment()).addToBackStack(null).commit();
        fragments.executePendingTransactions();
        fragments.popBackStackImmediate();
        // then a sync reloads the days (of two quick reloads, as on the return, the loader manager may drop one)
        TestSupport.idleFor(1500);
        // A change notice on l1's agenda URI stands for a sync; the idle before it keeps it apart
        // from the reload on return.
        mActivity.getContentResolver().notifyChange(ItemTable.buildAgendaUri("l1", null, null), null);
        waitForDays(1);
        waitForTitles(0, list("Streaming at scale"));
    }

    @Test
    public void aSavedNoteIsListedAndListedAgainWhenTheListIsRecreated() throws Exception {
        // A note on session 101, saved through the activity's menu item.
        Activity newNote = TestSupport.start(NewNoteActivity.class,
                NewNoteActivity.createIntent(mActivity, "101", "Opening keynote"));
        ((EditText) newNote.findViewById(R.id.note_text)).setText("Ask about the roadmap");
        newNote.onOptionsItemSelected(new RoboMenuItem(R.id.menu_save_note));

        // The notes list is built after the save, so its card comes from what was stored.
        final ActivityController<NoteCardListFragmentActivity> notes =
                Robolectric.buildActivity(NoteCardListFragmentActivity.class).setup();
        Callable<Boolean> oneCard = new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ViewGroup) notes.get().findViewById(R.id.notes_container)).getChildCount() == 1;
            }
        };
        waitFor(oneCard);
        // recreate destroys and rebuilds the activity; the card must be listed again by the new
        // instance, not kept from the old one.
        notes.recreate();
        waitFor(oneCard);
    }
}
