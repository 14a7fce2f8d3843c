/*
 * Robolectric tests of the onboarding activity against a test server that is started once for the
 * class: a successful log-in, the messages for empty or wrong credentials, and a returning user
 * who skips the form and then logs out. logIn fills the email and password fields and taps the
 * button. waitFor then runs the main looper until the server's answer has been handled. The
 * assertions read what the log-in leaves in StateManager, EventConfigManager, the content provider
 * and UserContextCacheImpl.
 */
package me.welretor.ui.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.os.ResultReceiver;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.concurrent.Callable;

import me.welretor.EventConfigManager;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.TestSupport;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.db.tables.ItemTable;
import me.welretor.image.Utils;
import me.welretor.ui.BaseNavigationDrawerFragmentActivity;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.util.CloudConfigFileManager;

@RunWith(RobolectricTestRunner.class)
public class OnboardingFlowActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs before any test, so every test talks to the same server.
        TestSupport.startServer();
    }

    /** Runs the main looper until the condition holds (the server answers on Volley's threads). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Gives the condition 20 seconds. It is checked before each idle, so a condition that
        // already holds returns at once, and a timeout fails the assertion instead of looping
        // forever.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Runs the tasks that were posted to the main looper, where the answers from the
            // server's threads are handled.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    static Activity logIn(String email, String password) {
        // setup() takes the activity through create, start and resume, so its views exist before
        // they are looked up.
        Activity activity = Robolectric.buildActivity(OnboardingFlowActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.login_email)).setText(email);
        ((EditText) activity.findViewById(R.id.login_password)).setText(password);
        // With an empty field the message shows during this click. Otherwise the result comes
        // later, so callers wait for it.
        activity.findViewById(R.id.login_button).performClick();
        return activity;
    }

    @Test
    public void logInLoadsTheEventAndItsDataThenOpensTheMainScreen() throws Exception {
        final Activity activity = logIn("demo@welretor.me", "demo");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The activity finishes only after the log-in flow has started the next screen, so
                // this marks the whole load as done.
                return activity.isFinishing();
            }
        });

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BaseNavigationDrawerFragmentActivity.class.getName(), next.getComponent().getClassName());
        // These values are the server's demo data: user u1, its event, three items on topic l1 and
        // favourite 101.
        assertEquals("u1", StateManager.getUserId(activity));
        assertEquals("Spark Summit", EventConfigManager.getInstance(activity).getEventConfig().getName());
        try (Cursor sessions = activity.getContentResolver().query(ItemTable.buildGetByTopicUri("l1"),
                UtilCursor.IItemsQuery.PROJECTION, null, null, null)) {
            assertEquals(3, sessions.getCount());
        }
        assertEquals(Collections.singletonList("101"), UserContextCacheImpl.getInstance().getFavoriteItemIds());

        // Robolectric only records started services, so the asset download is run here by hand.
        Intent assets = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(CloudConfigFileManager.class.getName(), assets.getComponent().getClassName());
        // handleIntent runs the service's work on the test thread, so the image file exists once
        // it returns.
        Robolectric.buildIntentService(CloudConfigFileManager.class, assets).create().handleIntent();
        assertTrue(CloudConfigFileManager.imageFileExists("agenda", activity, CloudConfigFileManager.ImageType.GRID));

        // A one-element array lets the anonymous receiver write the result code.
        final int[] status = new int[1];
        // With a null handler, ResultReceiver calls onReceiveResult directly on the sending
        // thread, so status is set before handleIntent returns.
        ResultReceiver receiver = new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                status[0] = resultCode;
            }
        };
        // This is the same request with ".gone" added to the ZIP URL, a download the test expects
        // to fail and report STATUS_ERROR.
        Robolectric.buildIntentService(CloudConfigFileManager.class, new Intent(assets).putExtra(CloudConfigFileManager.CLOUD_CONFIG_RECEIVER, receiver)
                .putExtra(CloudConfigFileManager.ZIPURL, assets.getStringExtra(CloudConfigFileManager.ZIPURL) + ".gone")).create().handleIntent();
        assertEquals(CloudConfigFileManager.STATUS_ERROR, status[0]);
    }

    @Test
    public void emptyFieldOrWrongPasswordShowsTheMessage() throws Exception {
        Activity activity = logIn("demo@welretor.me", "");
        // This is asserted with no wait, because an empty password is rejected before any request
        // is sent.
        assertEquals(activity.getString(R.string.login_empty_fields), ShadowToast.getTextOfLatestToast());

        activity = logIn("demo@welretor.me", "wrong");
        final String expected = activity.getString(R.string.login_wrong_credentials);
        // A wrong password needs the server's answer, so the test waits until its message is the
        // latest toast.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return expected.equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // After the failure nobody is logged in, no screen was started and the button can be
        // pressed again.
        assertFalse(StateManager.isLoggedIn(activity));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.findViewById(R.id.login_button).isEnabled());
    }

    @Test
    public void loggedInUserGoesStraightToTheMainScreenAndLogOutClearsTheUser() throws Exception {
        final Activity login = logIn("demo@welretor.me", "demo");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login.isFinishing();
            }
        });

        // This activity is built after a successful log-in, so it sees the stored user and
        // finishes during setup(), sending the user straight to the main screen.
        Activity again = Robolectric.buildActivity(OnboardingFlowActivity.class).setup().get();
        assertTrue(again.isFinishing());
        assertEquals(BaseNavigationDrawerFragmentActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());

        // The favourite loaded at log-in is still cached. Logging out must clear it along with the
        // stored user, and must start onboarding again.
        assertTrue(UserContextCacheImpl.getInstance().isFavorite("101"));
        Utils.logout((FragmentActivity) again);
        assertFalse(StateManager.isLoggedIn(again));
        assertFalse(UserContextCacheImpl.getInstance().isFavorite("101"));
        assertEquals(OnboardingFlowActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
