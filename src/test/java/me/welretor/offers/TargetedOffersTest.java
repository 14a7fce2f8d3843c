/*
 * Logs in, opens TargetedOfferListFragmentActivity and checks its one offer row. The row shows the
 * offer title joined to the exhibitor's name, plus the offer details. A tap then redeems the
 * offer: the row's details turn to "Redeemed" and the server records the redemption of "to1" with
 * exhibitor "105".
 */
package me.welretor.offers;

import static me.welretor.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import me.welretor.R;
import me.welretor.TestSupport;
import me.welretor.db.dao.DataBaseHelper;
import me.welretor.stubserver.EventStore;
import me.welretor.ui.targetedoffers.TargetedOfferListFragmentActivity;

/**
 * The offers screen: the offers fetched and read with their exhibitor (fetched when it is not stored), one redeemed.
 */
@RunWith(RobolectricTestRunner.class)
public class TargetedOffersTest {

    private static EventStore sStore;

    @BeforeClass
    public static void startServer() throws Exception {
        sStore = TestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        TestSupport.stopServer();
    }

    /**
     * Builds a fresh view for row 0 from the adapter instead of reading a laid-out child, so it
     * works without a layout pass.
     */
    private static String row(ListView list, int id) {
        return ((TextView) list.getAdapter().getView(0, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void listsOffersWithTheirExhibitorAndRedeemsOne() throws Exception {
        TestSupport.logIn("demo@welretor.me", "demo");
        // Removes the local row of item "105", the exhibitor, so the screen starts without it.
        DataBaseHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase()
                .delete("items", "id = '105'", null);
        TargetedOfferListFragmentActivity activity = TestSupport.start(TargetedOfferListFragmentActivity.class, null);
        final ListView list = (ListView) activity.findViewById(android.R.id.list);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for both the single row and the name that includes the exhibitor after " ·
                // ".
                return list.getAdapter().getCount() == 1 && row(list, R.id.item_list_row_name).equals("20% off · Sparkly");
            }
        });
        assertEquals("For summit attendees", row(list, R.id.item_list_row_details));

        list.performItemClick(null, 0, 0);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The details text switching to "Redeemed" marks a completed tap.
                return row(list, R.id.item_list_row_details).equals("Redeemed");
            }
        });
        synchronized (sStore) {
            assertEquals("105", EventStore.string(EventStore.find(EventStore.array(sStore.event("e1"), "redemptions"),
                    "offerId", "to1"), "exhibitorId"));
        }
    }
}
