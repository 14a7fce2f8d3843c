/*
 * Checks, against the stub server after a log-in, that a list id is routed to the fragment for its
 * type, that a session's speaker list shows name and details, and that the file-links screens open
 * a file through a view intent and e-mail the ticked links. Rows are read by calling the list
 * adapter's getView directly rather than through laid-out children. Before a link is clicked,
 * canOpen registers a viewer activity for that exact view intent, so the package manager can
 * resolve it.
 */
package me.welretor.agenda;

import static me.welretor.agenda.AgendaTestSupport.list;
import static me.welretor.agenda.AgendaTestSupport.logIn;
import static me.welretor.agenda.AgendaTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import me.welretor.R;
import me.welretor.ui.BaseNavigationDrawerFragmentActivity;
import me.welretor.ui.ListRouterFragment;
import me.welretor.ui.agenda.MainAgendaFragment;
import me.welretor.ui.exhibitor.ExhibitorTabPagerFragment;
import me.welretor.ui.itemlists.FileLinksListFragment;
import me.welretor.ui.itemlists.SessionFileLinksListFragmentActivity;
import me.welretor.ui.phone.FileLinksListFragmentActivity;
import me.welretor.ui.speaker.SpeakerListFragment;
import me.welretor.ui.speaker.SpeakerListFragmentActivity;

/**
 * A list routed to its screen by its type, the speakers of a session, a topic's files and links (open one, e-mail
 * the ticked ones) and a session's files.
 */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {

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
    }

    /**
     * Builds a new drawer activity on each call and adds a ListRouterFragment for the list; the
     * wait runs until the main fragment is something other than the router, and that fragment is
     * returned.
     */
    private static Fragment routed(String listId) throws Exception {
        final BaseNavigationDrawerFragmentActivity activity = Robolectric.buildActivity(BaseNavigationDrawerFragmentActivity.class)
                .setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(R.id.root_container, ListRouterFragment.createInstance(listId, null)).commit();
        // Runs the commit now instead of on a later looper turn, so the router is added before the
        // wait starts.
        activity.getSupportFragmentManager().executePendingTransactions();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !(activity.getMainFragment() instanceof ListRouterFragment);
            }
        });
        return activity.getMainFragment();
    }

    /** The texts of a text view in each row of the list of a screen, once it has the given number of rows. */
    private static List<String> rows(final FragmentActivity activity, final int count, int textId) throws Exception {
        final ListView[] listView = new ListView[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Searches every ListView under the root container, because the list can sit in
                // nested layouts; the first one with at least count rows is used.
                for (ListView list : AgendaTestSupport.findAll(activity.findViewById(R.id.root_container), ListView.class)) {
                    if (list.getAdapter() != null && list.getAdapter().getCount() >= count) {
                        listView[0] = list;
                        return true;
                    }
                }
                return false;
            }
        });
        List<String> texts = new ArrayList<>();
        ListAdapter adapter = listView[0].getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // section headers hold no such text
            View text = adapter.getView(i, null, listView[0]).findViewById(textId);
            if (text != null) {
                texts.add(((TextView) text).getText().toString());
            }
        }
        return texts;
    }

    /**
     * Registers a dummy activity as a handler of ACTION_VIEW for this exact URL in the shadow
     * package manager, so resolving that intent finds a match.
     */
    private static void canOpen(String url) {
        ResolveInfo viewer = new ResolveInfo();
        viewer.activityInfo = new ActivityInfo();
        viewer.activityInfo.packageName = "viewer";
        viewer.activityInfo.name = "Viewer";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), viewer);
    }

    @Test
    public void aListOpensTheScreenOfItsType() throws Exception {
        // l1, l2 and l3 are the stub event's list ids whose types lead to the agenda, the speakers
        // and the exhibitors screens.
        assertTrue(routed("l1") instanceof MainAgendaFragment);
        assertTrue(routed("l2") instanceof SpeakerListFragment);
        assertTrue(routed("l3") instanceof ExhibitorTabPagerFragment);
    }

    @Test
    public void theSpeakersOfASession() throws Exception {
        // The intent takes an ArrayList of speaker ids, here the one speaker 104 of session 102.
        ArrayList<String> speakers = new ArrayList<>(list("104"));
        FragmentActivity activity = Robolectric.buildActivity(SpeakerListFragmentActivity.class, SpeakerListFragmentActivity
                .createIntent(RuntimeEnvironment.getApplication(), speakers, "102", "Speakers")).setup().get();
        assertEquals(list("Ben Speaker"), rows(activity, 1, R.id.item_list_row_name));
        assertEquals(list("CTO, Data Corp"), rows(activity, 1, R.id.item_list_row_details));
    }

    @Test
    public void openATopicsFileAndEmailTheTickedOnes() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FileLinksListFragmentActivity.class,
                FileLinksListFragmentActivity.createIntent(RuntimeEnvironment.getApplication(), "l1")).setup().get();
        assertEquals(list("Venue guide"), rows(activity, 1, R.id.file_name_textView));
        FileLinksListFragment fragment = (FileLinksListFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.root_container);
        ListView listView = AgendaTestSupport.findAll(fragment.getView(), ListView.class).get(0);
        // The row comes straight from the adapter, and its child views are clicked directly.
        View row = listView.getAdapter().getView(0, null, listView);

        canOpen("https://files.example/venue.pdf");
        // Clicking the touch interceptor opens the file, so the next started activity is the view
        // intent for its URL.
        row.findViewById(R.id.touch_interceptor).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://files.example/venue.pdf", opened.getDataString());

        // Ticking the checkbox selects the row; the e-mail menu item is then fired through
        // onActionItemClicked with a null action mode.
        row.findViewById(R.id.file_multi_mode_checkBox).performClick();
        fragment.onActionItemClicked(null, new RoboMenuItem(R.id.menu_file_email));
        // The e-mail intent comes wrapped in a chooser, so the SENDTO intent is read from its
        // EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("Links from Spark Summit", email.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body numbers each ticked link and follows it with a blank line; with one link ticked
        // it is exactly this string.
        assertEquals("1. https://files.example/venue.pdf\n\n", email.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void openASessionsFile() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(SessionFileLinksListFragmentActivity.class,
                SessionFileLinksListFragmentActivity.createIntent(RuntimeEnvironment.getApplication(), "102", "102")).setup().get();
        assertEquals(list("Slides"), rows(activity, 1, R.id.file_name_textView));
        canOpen("https://files.example/streaming.pdf");
        ListView listView = AgendaTestSupport.findAll(activity.findViewById(R.id.root_container), ListView.class).get(0);
        // A click at position 0 with a null view opens the first file, the Slides link registered
        // by canOpen above.
        listView.performItemClick(null, 0, 0);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://files.example/streaming.pdf", opened.getDataString());
    }
}
