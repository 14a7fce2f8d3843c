package me.welretor.agenda;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import me.welretor.R;
import me.welretor.db.tables.ItemTable;
import me.welretor.stubserver.EventStore;
import me.welretor.stubserver.StubServer;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.ui.onboarding.OnboardingFlowActivity;

/**
 * The stub server of the agenda tests, the log-in that fills the local database, the waits and view look-ups.
 */
final class AgendaTestSupport {

    private static final String API_URL = "welretor.api_v2_url";
    private static final String IDENTITY_URL = "welretor.identity_url";

    private static StubServer sServer;

    private AgendaTestSupport() {
    }

    static EventStore startServer() throws Exception {
        EventStore store = new EventStore(StubServer.DEFAULT_DATA_FILE);
        sServer = new StubServer(0, store);
        String root = "http://127.0.0.1:" + sServer.getPort() + "/";
        System.setProperty(API_URL, root + "api/v2/");
        System.setProperty(IDENTITY_URL, root + "identity/");
        return store;
    }

    static void stopServer() {
        sServer.stop();
        System.clearProperty(API_URL);
        System.clearProperty(IDENTITY_URL);
    }

    /** Logs in as Ada (demo@welretor.me), then waits until the agenda's sessions are in the local database. */
    static void logIn(final int sessions) throws Exception {
        final Activity activity = Robolectric.buildActivity(OnboardingFlowActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.login_email)).setText("demo@welretor.me");
        ((EditText) activity.findViewById(R.id.login_password)).setText("demo");
        activity.findViewById(R.id.login_button).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                int count = activity.isFinishing() ? countAgendaItems() : -1;
                return count == sessions;
            }
        });
    }

    private static int countAgendaItems() {
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                ItemTable.buildAgendaUri("l1", null, null), UtilCursor.IAgendaQuery.PROJECTION, null, null, null);
        try {
            return cursor == null ? 0 : cursor.getCount();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /** Runs the main looper until the condition holds. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 90000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The views of the given class under a view, in layout order. */
    static <T extends View> List<T> findAll(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(findAll(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }

    /** The texts of the given text view in the rows that a recycler view shows. */
    static List<String> rowTexts(RecyclerView list, int textId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View text = list.getChildAt(i).findViewById(textId);
            if (text instanceof TextView && text.getVisibility() == View.VISIBLE) {
                texts.add(((TextView) text).getText().toString());
            }
        }
        return texts;
    }

    static List<String> list(String... values) {
        return Arrays.asList(values);
    }
}
