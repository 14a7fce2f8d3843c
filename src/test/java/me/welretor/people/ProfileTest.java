/*
 * Drives the profile screen against the stub server, mostly as Ada (u1) after logging in as demo.
 * Saving is triggered by calling the fragment's onOptionsItemSelected with a fake done item. The
 * results are then read from three places: the server's user record, the account kept by
 * StateManager, and the local user table row read through localUser. Other tests cover the
 * first-log-in metric, the redirect to onboarding when nobody is logged in, a refused user name, a
 * photo upload through onActivityResult, and turning the LinkedIn switch off.
 */
package me.welretor.people;

import static me.welretor.people.PeopleTestSupport.logIn;
import static me.welretor.people.PeopleTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.db.tables.UserTable;
import me.welretor.model.User;
import me.welretor.stubserver.EventStore;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.ui.linkedinprofileimporter.CreateProfileFragmentActivity;
import me.welretor.ui.onboarding.OnboardingFlowActivity;
import me.welretor.util.PhotoPicker;

/**
 * Create or edit my profile (CreateProfileFragmentActivity with CreateProfileFragment).
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * Shared by all tests of the class and never reset between them. Changes to u1 made by one
     * test, such as title, company or LinkedIn fields, stay in the store for tests that run after
     * it.
     */
    private static EventStore sStore;

    @BeforeClass
    public static void startServer() throws Exception {
        sStore = PeopleTestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        PeopleTestSupport.stopServer();
    }

    private static Activity openProfile() {
        // The false flag is the value the metric test passes as true for a first log-in.
        return Robolectric.buildActivity(CreateProfileFragmentActivity.class,
                CreateProfileFragmentActivity.createIntent(RuntimeEnvironment.getApplication(), false)).setup().get();
    }

    private static Fragment profileOf(Activity activity) {
        // The profile form is the fragment placed in root_container, and the tests call its
        // handlers directly.
        return ((CreateProfileFragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.root_container);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static User localUser(String userId) {
        // Reads the local row with the full detail projection. It returns null when the local
        // database has no row for that user id.
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(UserTable.buildGetByUserId(userId),
                UtilCursor.IUserDetailsQuery.PROJECTION, null, null, null)) {
            return cursor.moveToFirst() ? User.createUserFromCursor(cursor) : null;
        }
    }

    @Test
    public void savingTheProfileUpdatesTheServerTheAccountAndTheLocalAttendee() throws Exception {
        logIn("demo@welretor.me", "demo", 3);
        final Activity activity = openProfile();
        // The form starts filled from the logged-in account.
        assertEquals("Ada", text(activity, R.id.first_name_editText));
        assertEquals("WelreTor", text(activity, R.id.company_editText));
        ((TextView) activity.findViewById(R.id.title_editText)).setText("Chief Data Officer ");
        ((TextView) activity.findViewById(R.id.company_editText)).setText("Spark Labs");

        // The title was typed with a trailing space, and it is expected back trimmed on the
        // server, in the account and in the local row. Calling the handler directly with a
        // RoboMenuItem takes the same path as tapping done in the action bar.
        profileOf(activity).onOptionsItemSelected(new RoboMenuItem(R.id.action_done));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                User local = localUser("u1");
                // The local row may be updated after the activity starts finishing, so the wait
                // covers both conditions together.
                return activity.isFinishing() && local != null && "Spark Labs".equals(local.getCompany());
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("Chief Data Officer", EventStore.string(sStore.user("u1"), "title"));
        assertEquals("Chief Data Officer", StateManager.getUser(activity).getTitle());
        User local = localUser("u1");
        assertEquals("Chief Data Officer", local.getTitle());
        // Fields the form did not change, first name and user name, must survive the save in the
        // local row.
        assertEquals("Ada", local.getFirstName());
        assertEquals("ada", local.getUserName());
    }

    @Test
    public void theProfileFillerOfAFirstLogInSaysSoInItsMetric() throws Exception {
        logIn("demo@welretor.me", "demo", 3);
        Activity activity = Robolectric.buildActivity(CreateProfileFragmentActivity.class,
                CreateProfileFragmentActivity.createIntent(RuntimeEnvironment.getApplication(), true)).setup().get();

        profileOf(activity).onOptionsItemSelected(new RoboMenuItem(R.id.action_done));
        // A one-element array lets the anonymous Callable hand back the found metadata, since
        // captured locals cannot be reassigned.
        final JsonObject[] metric = new JsonObject[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Scans every metric the stub has recorded on each poll, so the last
                // submitProfileButton entry wins.
                for (JsonElement each : sStore.metrics()) {
                    if ("submitProfileButton".equals(each.getAsJsonObject().get("identifier").getAsString())) {
                        metric[0] = each.getAsJsonObject().getAsJsonObject("metadata");
                    }
                }
                return metric[0] != null;
            }
        });
        // The true flag given to createIntent shows up as InitialLogin in the metric's metadata.
        assertTrue(metric[0].get("InitialLogin").getAsBoolean());
    }

    @Test
    public void withNobodyLoggedInTheProfileLeadsToTheLogIn() throws Exception {
        // With no stored user, the profile screen finishes at once and starts onboarding instead.
        StateManager.clearUser(RuntimeEnvironment.getApplication());
        Activity activity = openProfile();
        assertTrue(activity.isFinishing());
        assertEquals(OnboardingFlowActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aUserNameOfAnotherAccountIsRefusedWithItsMessage() throws Exception {
        logIn("demo@welretor.me", "demo", 3);
        User user = StateManager.getUser(RuntimeEnvironment.getApplication());
        user.setUserName("BEN");
        // Stores the changed user name in the account with the same password token, so the profile
        // form opens with "BEN".
        StateManager.updateUser(RuntimeEnvironment.getApplication(), user, StateManager.getPasswordToken(RuntimeEnvironment.getApplication()));
        final Activity activity = openProfile();

        profileOf(activity).onOptionsItemSelected(new RoboMenuItem(R.id.action_done));
        // The refusal is shown with the email-address message string, and the test waits for
        // exactly that toast text.
        final String message = activity.getString(R.string.this_email_address_is_registered_to_another_account);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return message.equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // After a refusal the screen stays open and the server keeps Ada's user name "ada".
        assertFalse(activity.isFinishing());
        assertEquals("ada", EventStore.string(sStore.user("u1"), "userName"));
    }

    @Test
    public void aPickedPhotoIsUploadedAndBecomesTheProfilePicture() throws Exception {
        logIn("demo@welretor.me", "demo", 3);
        final Activity activity = openProfile();
        // A small file in the activity's cache directory plays the picked photo. Its file Uri is
        // handed back as a gallery result.
        File photo = new File(activity.getCacheDir(), "me.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        }

        // Delivers the result as the photo picker would, with REQUEST_GALLERY and RESULT_OK.
        profileOf(activity).onActivityResult(PhotoPicker.REQUEST_GALLERY, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                String url = StateManager.getUser(activity).getImageUrl();
                // The account's image URL switches to a path under /api/v2/images/ once the upload
                // is done.
                return url != null && url.contains("/api/v2/images/");
            }
        });
        // The server's record of u1 must hold the same URL as the account.
        assertEquals(StateManager.getUser(activity).getImageUrl(), EventStore.string(sStore.user("u1"), "imageUrl"));
    }

    @Test
    public void disconnectingLinkedInDeletesItsTokenOnTheServer() throws Exception {
        // Both LinkedIn fields are set before the log-in, so the account loaded by it is already
        // connected and the switch starts checked.
        sStore.user("u1").addProperty("linkedInId", "li-ada");
        sStore.user("u1").addProperty("isOAuthConnectedToLinkedIn", true);
        logIn("demo@welretor.me", "demo", 3);
        Activity activity = openProfile();
        Switch linkedIn = (Switch) activity.findViewById(R.id.linkedin_switch);
        assertEquals(true, linkedIn.isChecked());

        // Unchecking the switch opens a confirmation dialog, and its positive button confirms the
        // disconnect.
        linkedIn.setChecked(false);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The account's LinkedIn id is cleared once the disconnect has gone through.
                return StateManager.getUser(RuntimeEnvironment.getApplication()).getLinkedInId() == null;
            }
        });
        // The server's record of u1 must show it as no longer connected.
        assertFalse(sStore.user("u1").get("isOAuthConnectedToLinkedIn").getAsBoolean());
    }
}
