package me.welretor.feed;

import static me.welretor.feed.FeedTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nhaarman.listviewanimations.BaseAdapterDecorator;

import de.greenrobot.event.EventBus;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import me.welretor.R;
import me.welretor.db.tables.ActivityGroupTable;
import me.welretor.db.tables.HashtagTable;
import me.welretor.db.tables.ItemTable;
import me.welretor.db.tables.UserTable;
import me.welretor.stubserver.EventStore;
import me.welretor.ui.ActivityFeedFragmentActivity;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;
import me.welretor.ui.util.FabInfiniteScrollListener;

@RunWith(RobolectricTestRunner.class)
public class ActivityFeedFragmentTest {

    @BeforeClass
    public static void startServer() throws Exception {
        FeedTestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        FeedTestSupport.stopServer();
    }

    @Before
    public void setUp() throws Exception {
        FeedTestSupport.resetPosts();
        FeedTestSupport.logIn();
    }

    private static ListView openFeed(Intent intent, int cards) throws Exception {
        return openFeed(FeedTestSupport.start(ActivityFeedFragmentActivity.class, intent), cards);
    }

    private static ListView openFeed(Activity activity, final int cards) throws Exception {
        final ListView list = (ListView) activity.findViewById(android.R.id.list);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // the cards and the "loading more" footer, the cards filled with their posts
                return list.getAdapter() != null && list.getAdapter().getCount() == cards + 1
                        && !notes(list).get(0).isEmpty();
            }
        });
        return list;
    }

    private static List<String> notes(ListView list) {
        List<String> notes = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount() - 1; i++) {
            View card = list.getAdapter().getView(i, null, list);
            notes.add(((TextView) card.findViewById(R.id.activity_info_notes)).getText().toString());
        }
        return notes;
    }

    @Test
    public void browseTheFeedAndOpenTheTaggedItem() throws Exception {
        ListView list = openFeed(ActivityFeedFragmentActivity.createIntent(RuntimeEnvironment.getApplication()), 2);
        View newest = list.getAdapter().getView(0, null, list);
        assertEquals("Great talk #streaming", ((TextView) newest.findViewById(R.id.activity_info_notes)).getText().toString());
        assertEquals("Cleo Booth", ((TextView) newest.findViewById(R.id.activity_info_author)).getText().toString());

        list.performItemClick(newest, 0, list.getAdapter().getItemId(0));
        Intent next = shadowOf((Activity) list.getContext()).getNextStartedActivity();
        assertEquals(ItemDetailsFragmentActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void theFeedUriPicksTheFeed() throws Exception {
        openFeed(ActivityFeedFragmentActivity.createIntent(RuntimeEnvironment.getApplication()), 2);
        assertEquals("[Welcome to #sparksummit!]", notes(openFeed(ActivityFeedFragmentActivity.createIntent(
                RuntimeEnvironment.getApplication(), UserTable.buildGetByUserId("u2")), 1)).toString());
        assertEquals("[Great talk #streaming]", notes(openFeed(ActivityFeedFragmentActivity.createIntent(
                RuntimeEnvironment.getApplication(), ItemTable.buildItemUri("102")), 1)).toString());
        assertEquals("[Welcome to #sparksummit!]", notes(openFeed(ActivityFeedFragmentActivity.createIntent(
                RuntimeEnvironment.getApplication(), HashtagTable.buildHashtagUri("sparksummit")), 1)).toString());
        // or the data of the screen's intent
        assertEquals("[Welcome to #sparksummit!]", notes(openFeed(new Intent(RuntimeEnvironment.getApplication(),
                ActivityFeedFragmentActivity.class).setData(UserTable.buildGetByUserId("u2")), 1)).toString());
        // those feeds leave the main feed's posts in place
        try (Cursor main = RuntimeEnvironment.getApplication().getContentResolver().query(ActivityGroupTable
                .buildActivitiesByActivityGroupingIdUri(ActivityGroupTable.GLOBAL_GROUPING_ID), new String[]{"activity_group_id"},
                null, null, "updated")) {
            assertEquals(2, main.getCount());
        }
    }

    @Test
    public void aNewViewOfTheFeedLeavesTheEventBusWithItsOldAdapter() throws Exception {
        ListView list = openFeed(ActivityFeedFragmentActivity.createIntent(RuntimeEnvironment.getApplication()), 2);
        Object adapter = adapter(list);
        FragmentActivity activity = (FragmentActivity) list.getContext();
        Fragment feed = activity.getSupportFragmentManager().getFragments().get(0);
        activity.getSupportFragmentManager().beginTransaction().detach(feed).commit();
        activity.getSupportFragmentManager().executePendingTransactions();
        activity.getSupportFragmentManager().beginTransaction().attach(feed).commit();
        activity.getSupportFragmentManager().executePendingTransactions();
        list = openFeed(activity, 2);
        assertNotSame(adapter, adapter(list));
        assertFalse(EventBus.getDefault().isRegistered(adapter));
    }

    private static Object adapter(ListView list) {
        return ((BaseAdapterDecorator) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).getDecoratedBaseAdapter();
    }

    @Test
    public void theNextPageLoadsTheOlderPosts() throws Exception {
        for (int i = 10; i < 30; i++) {
            FeedTestSupport.addPost("p" + i, "Post " + i, "2026-06-01T10:" + i + ":00Z");
        }
        Activity activity = FeedTestSupport.start(ActivityFeedFragmentActivity.class,
                ActivityFeedFragmentActivity.createIntent(RuntimeEnvironment.getApplication()));
        final ListView list = (ListView) activity.findViewById(android.R.id.list);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() > 20 && !notes(list).get(0).isEmpty();
            }
        });
        assertEquals("Post 29", notes(list).get(0));

        // the list's scroll listener is the floating button's, which hands the scrolling on to the feed's paging;
        // a list that already shows its end (as Robolectric lays it out) has asked for the page itself
        if (list.getAdapter().getCount() == 21) {
            AbsListView.OnScrollListener fabListener = shadowOf(list).getOnScrollListener();
            Field paging = fabListener.getClass().getDeclaredField("mOnScrollListener");
            paging.setAccessible(true);
            ((FabInfiniteScrollListener) paging.get(fabListener)).onLoadMore(2, 21);
        }
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == 23;
            }
        });
        assertEquals("Great talk #streaming", notes(list).get(20));
    }

    @Test
    public void theBackgroundPollShowsTheNewPostsBanner() throws Exception {
        final ListView list = openFeed(ActivityFeedFragmentActivity.createIntent(RuntimeEnvironment.getApplication()), 2);
        final View banner = ((Activity) list.getContext()).findViewById(R.id.load_more);
        assertEquals(View.GONE, banner.getVisibility());

        FeedTestSupport.addPost("p1", "Fresh news", EventStore.now());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(45));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return banner.getVisibility() == View.VISIBLE;
            }
        });
        banner.performClick();
        assertEquals(View.GONE, banner.getVisibility());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == 4;
            }
        });
        assertEquals("Fresh news", notes(list).get(0));
    }
}
