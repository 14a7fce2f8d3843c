package me.welretor.agenda;

import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import me.welretor.TestSupport;
import me.welretor.db.tables.ItemTable;
import me.welretor.stubserver.EventStore;
import me.welretor.ui.itemlists.UtilCursor;

/**
 * The stub server of the agenda tests, the log-in that fills the local database, the waits and view look-ups.
 */
final class AgendaTestSupport {

    private AgendaTestSupport() {
    }

    static EventStore startServer() throws Exception {
        return TestSupport.startServer();
    }

    static void stopServer() {
        TestSupport.stopServer();
    }

    /** Logs in as Ada (demo@welretor.me), then waits until the agenda's sessions are in the local database. */
    static void logIn(final int sessions) throws Exception {
        TestSupport.logIn("demo@welretor.me", "demo");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // An exact match, not "at least": while the sync is still writing rows the count
                // is short, and the wait keeps polling.
                int count = countAgendaItems();
                return count == sessions;
            }
        });
    }

    private static int countAgendaItems() {
        // Each poll runs a fresh query for the agenda of list "l1". A null cursor counts as no
        // rows, so the wait goes on rather than throwing.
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
        TestSupport.waitFor(condition);
    }

    /** The views of the given class under a view, in layout order. */
    static <T extends View> List<T> findAll(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        // The view itself is added before its descendants, so results come depth-first in
        // pre-order.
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
            // Only rows that are laid-out children are read, not every adapter item. Rows whose
            // view with this id is missing, hidden or not a TextView add nothing.
            if (text instanceof TextView && text.getVisibility() == View.VISIBLE) {
                texts.add(((TextView) text).getText().toString());
            }
        }
        return texts;
    }

    static List<String> list(String... values) {
        // Fixed-size and backed by the arguments. Copy it into an ArrayList where a mutable list
        // or a real ArrayList is needed.
        return Arrays.asList(values);
    }
}
