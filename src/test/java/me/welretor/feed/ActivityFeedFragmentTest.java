package me.welretor.feed;

import static me.welretor.feed.FeedTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import me.welretor.R;
import me.welretor.ui.ActivityFeedFragmentActivity;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;

@RunWith(RobolectricTestRunner.class)
public class ActivityFeedFragmentTest {

    @Before
    public void setUp() throws Exception {
        FeedTestSupport.startServer();
        FeedTestSupport.logIn();
    }

    @Test
    public void browseTheFeedAndOpenTheTaggedItem() throws Exception {
        ActivityFeedFragmentActivity activity = Robolectric.buildActivity(ActivityFeedFragmentActivity.class,
                ActivityFeedFragmentActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        final ListView list = (ListView) activity.findViewById(android.R.id.list);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == 3;
            }
        });
        ListAdapter adapter = list.getAdapter();
        View newest = adapter.getView(0, null, list);
        assertEquals("Great talk #streaming", ((TextView) newest.findViewById(R.id.activity_info_notes)).getText().toString());
        list.performItemClick(newest, 0, adapter.getItemId(0));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ItemDetailsFragmentActivity.class.getName(), next.getComponent().getClassName());
    }
}
