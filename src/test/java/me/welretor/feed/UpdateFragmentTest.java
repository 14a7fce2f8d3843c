/*
 * Tests the update screen against the stub server: posting text tagged with an item, uploading a
 * shared photo after its post, and refusing an empty post. Each test starts from the server's
 * original posts and a fresh log-in of the demo user, then reads the server's post list to see
 * what arrived. Server answers come on other threads, so each step that waits on the network runs
 * the main looper through waitFor until a visible result appears.
 */
package me.welretor.feed;

import static me.welretor.feed.FeedTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;

import de.greenrobot.event.EventBus;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import me.welretor.R;
import me.welretor.events.PhotoUploadedEvent;
import me.welretor.model.Confirmation;
import me.welretor.ui.UpdateFragmentActivity;
import me.welretor.ui.confirmationcard.ConfirmationCardFragmentActivity;

@RunWith(RobolectricTestRunner.class)
public class UpdateFragmentTest {

    /**
     * Set by onEvent when EventBus delivers the upload event; the photo test polls it to know the
     * upload has ended.
     */
    private boolean mPhotoUploaded;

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
        // Posts added by an earlier test would otherwise change the last post and the post count
        // that the tests check.
        FeedTestSupport.resetPosts();
        FeedTestSupport.logIn();
    }

    /**
     * EventBus finds this handler by its name and its parameter type once the test registers this
     * object.
     */
    public void onEvent(PhotoUploadedEvent event) {
        mPhotoUploaded = true;
    }

    /**
     * Fills the text box and taps the post menu item, in the order a user would; the text must be
     * set before the tap.
     */
    private static void post(final Activity activity, String text) throws Exception {
        ((EditText) activity.findViewById(R.id.update_text)).setText(text);
        shadowOf(activity).clickMenuItem(R.id.menu_update_post);
    }

    /**
     * New posts are appended to the server's list, so the newest one is its last element.
     */
    private static JsonObject lastPost() {
        return FeedTestSupport.posts().get(FeedTestSupport.posts().size() - 1).getAsJsonObject();
    }

    @Test
    public void postAnUpdateTaggedWithAnItem() throws Exception {
        final Activity activity = FeedTestSupport.start(UpdateFragmentActivity.class,
                UpdateFragmentActivity.createIntent(RuntimeEnvironment.getApplication(), "102"));
        // The toast naming the title of item 102 shows that the item was loaded and tagged before
        // the post is sent.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.getString(R.string.you_tagged, "Streaming at scale").equals(ShadowToast.getTextOfLatestToast());
            }
        });
        post(activity, "Loving this #streaming talk");
        // The activity finishes once the post is done, so isFinishing marks the end of the round
        // trip.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("shouldRefresh", false));
        Intent card = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConfirmationCardFragmentActivity.class.getName(), card.getComponent().getClassName());
        assertEquals("You checked in to Streaming at scale",
                ((Confirmation) card.getSerializableExtra("confirmation")).getMessage());
        assertEquals("Loving this #streaming talk", lastPost().get("notes").getAsString());
        assertEquals("u1", lastPost().get("sourceUserId").getAsString());
        assertTrue("the user's settings send posts to followers", lastPost().get("notify").getAsBoolean());
    }

    @Test
    public void aSharedPhotoIsUploadedAfterThePost() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shared.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        }
        // The share intent carries the file's URI as EXTRA_STREAM, as an app sharing a JPEG image
        // does.
        Intent share = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(photo));
        final Activity activity = FeedTestSupport.start(UpdateFragmentActivity.class, share);
        final View picture = activity.findViewById(R.id.update_picture_container);
        // Posting waits until the screen shows the shared picture.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return picture.getVisibility() == View.VISIBLE;
            }
        });

        // Registered only around the post and unregistered in finally, even when waitFor times
        // out, so this instance stays off the default bus for later tests.
        EventBus.getDefault().register(this);
        try {
            // Empty text is accepted here because a photo is attached; compare
            // nothingIsPostedWithoutTextOrPhoto.
            post(activity, "");
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return mPhotoUploaded;
                }
            });
        } finally {
            EventBus.getDefault().unregister(this);
        }
        // The upload event has arrived, and the newest post on the server now carries an imageUrl.
        assertTrue(lastPost().has("imageUrl"));
    }

    @Test
    public void nothingIsPostedWithoutTextOrPhoto() throws Exception {
        // A null intent opens the screen with neither an item nor a shared photo.
        Activity activity = FeedTestSupport.start(UpdateFragmentActivity.class, null);
        int posts = FeedTestSupport.posts().size();
        // Text of only spaces counts as empty, so the screen shows the nothing-to-post toast and
        // stays open.
        post(activity, "   ");
        assertEquals(activity.getString(R.string.nothing_to_post), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // The server's post count is unchanged and no confirmation card was started.
        assertEquals(posts, FeedTestSupport.posts().size());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
