/*
 * Exercises the survey screens against both the stub server and the app's local SQLite database,
 * reached through DataBaseHelper. The first test starts survey "s1" for item "102" and answers one
 * page by choice and one by text. It checks the local rows after each answer and the server's
 * stored answer at the end. While q2 is removed from the server, its answer must be refused, so
 * the page stays and nothing is saved. The second test inserts a global survey through the content
 * resolver, then checks that the list shows exactly one entry and that tapping it passes that
 * survey's id on.
 */
package me.welretor.offers;

import static me.welretor.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import me.welretor.R;
import me.welretor.TestSupport;
import me.welretor.activity.BaseFragmentActivity;
import me.welretor.db.dao.DataBaseHelper;
import me.welretor.db.tables.SurveyTable;
import me.welretor.stubserver.EventStore;
import me.welretor.ui.StartSurveyFragmentActivity;
import me.welretor.ui.SurveyListFragment;
import me.welretor.ui.SurveyPagerFragmentActivity;

/**
 * A survey started for an item and answered page by page (stored only once the server took the answer), and the
 * list of global surveys.
 */
@RunWith(RobolectricTestRunner.class)
public class SurveyTest {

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
     * Returns column 0 of the first row of the query. A NULL column gives null, which the refusal
     * check relies on. The cursor is closed before the value is returned.
     */
    private static String query(String sql) {
        Cursor cursor = DataBaseHelper.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery(sql, null);
        cursor.moveToFirst();
        String value = cursor.getString(0);
        cursor.close();
        return value;
    }

    /**
     * Asks the pager's adapter for the item at the current position, to reach the views of the
     * page now on screen.
     */
    private static Fragment page(ViewPager pager) {
        return (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
    }

    @Test
    public void startsAndAnswersASurveyPageByPage() throws Exception {
        TestSupport.logIn("demo@welretor.me", "demo");
        StartSurveyFragmentActivity start = TestSupport.start(StartSurveyFragmentActivity.class,
                StartSurveyFragmentActivity.createIntent(RuntimeEnvironment.getApplication(), "s1", "102", null));
        assertEquals("Session feedback", ((TextView) start.findViewById(R.id.survey_name)).getText().toString());
        start.findViewById(R.id.start_survey_button).performClick();
        Intent next = shadowOf(start).getNextStartedActivity();
        final SurveyPagerFragmentActivity survey = TestSupport.start(SurveyPagerFragmentActivity.class, next);
        final ViewPager pager = (ViewPager) survey.findViewById(R.id.survey_pager);

        ListView choices = (ListView) page(pager).getView().findViewById(R.id.survey_question_choices);
        // Taps the choice at position 1 (id 1). The stored answer "Somewhat" below is that
        // choice's text.
        choices.performItemClick(null, 1, 1);
        page(pager).getView().findViewById(R.id.survey_question_submit).performClick();
        // Reaching page 1 is the sign that the server took the first answer.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pager.getCurrentItem() == 1;
            }
        });
        assertEquals("Somewhat", query("SELECT question_answer FROM survey_questions WHERE question_id = 'q1'"));
        // Joins the two flags as "started,complete". "1,0" means the survey is started but not yet
        // complete after one page.
        assertEquals("1,0", query("SELECT started || ',' || complete FROM survey_reference WHERE survey_id = 's1'"));

        // An answer the server refuses is not stored and the page stays
        JsonArray questions = EventStore.array(sStore.event("e1"), "surveyQuestions");
        // Keeps the q2 object so the very same entry can be put back later.
        JsonObject q2 = EventStore.find(questions, "id", "q2");
        synchronized (sStore) {
            questions.remove(q2);
        }
        ((EditText) page(pager).getView().findViewById(R.id.survey_question_answer)).setText("More demos");
        page(pager).getView().findViewById(R.id.survey_question_submit).performClick();
        // The refusal shows up as exactly one toast on the shadow application.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().size() == 1;
            }
        });
        assertEquals(1, pager.getCurrentItem());
        assertNull(query("SELECT question_answer FROM survey_questions WHERE question_id = 'q2'"));

        synchronized (sStore) {
            // With q2 back on the server, the same typed text, still in the EditText, is submitted
            // again.
            questions.add(q2);
        }
        page(pager).getView().findViewById(R.id.survey_question_submit).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The activity finishing after the last page marks the end of the survey.
                return survey.isFinishing();
            }
        });
        // "1,1": the survey is now both started and complete.
        assertEquals("1,1", query("SELECT started || ',' || complete FROM survey_reference WHERE survey_id = 's1'"));
        synchronized (sStore) {
            JsonObject answer = EventStore.find(EventStore.array(sStore.event("e1"), "surveyAnswers"), "questionId", "q2");
            assertEquals("More demos", EventStore.string(answer, "answer"));
            // itemId is the "102" given to StartSurveyFragmentActivity.createIntent.
            assertEquals("102", EventStore.string(answer, "itemId"));
        }
    }

    @Test
    public void listsGlobalSurveysOnly() throws Exception {
        TestSupport.logIn("demo@welretor.me", "demo");
        // A local survey row "s9" with IS_GLOBAL set to 1, inserted through the provider so that
        // observers of CONTENT_URI hear of it.
        ContentValues global = new ContentValues();
        global.put(SurveyTable.SURVEY_ID, "s9");
        global.put(SurveyTable.NAME, "Event feedback");
        global.put(SurveyTable.IS_GLOBAL, 1);
        RuntimeEnvironment.getApplication().getContentResolver().insert(SurveyTable.CONTENT_URI, global);
        BaseFragmentActivity host = Robolectric.buildActivity(BaseFragmentActivity.class).setup().get();
        final SurveyListFragment fragment = new SurveyListFragment();
        // executePendingTransactions attaches the fragment at once, so getAbsListView can be
        // polled in the wait.
        host.getSupportFragmentManager().beginTransaction().add(R.id.root_container, fragment).commit();
        host.getSupportFragmentManager().executePendingTransactions();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return fragment.getAbsListView().getAdapter().getCount() > 0;
            }
        });
        ListView list = (ListView) fragment.getAbsListView();
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        // The intent started by the tap carries "s9" under the SURVEY_ID key.
        assertEquals("s9", shadowOf(host).getNextStartedActivity().getStringExtra(StartSurveyFragmentActivity.SURVEY_ID));
    }
}
