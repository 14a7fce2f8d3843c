/*
 * Command-line entry that starts StubServer on a free port with the data file given as the first
 * argument, or the default one, and points the app's two API addresses at it through system
 * properties. It then runs the nested Show test through JUnit, prints each failure's trace and
 * exits with 0 on success or 1 otherwise. Show starts the onboarding activity, submits the demo
 * credentials and waits up to 30 seconds for it to finish. It then starts the activity it opened
 * and prints the visible texts of both screens and the drawer's tile titles.
 */
package me.welretor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import me.welretor.model.Grid;
import me.welretor.stubserver.StubServer;
import me.welretor.ui.onboarding.OnboardingFlowActivity;

/**
 * The start command: the event server stand-in on a free local port with the shipped event data, then the app
 * under Robolectric: the launcher's log-in form, the log-in of the demo user and the main screen, printed.
 */
public class Start {

    public static final String DEMO_EMAIL = "demo@welretor.me";
    public static final String DEMO_PASSWORD = "demo";

    public static void main(String[] args) throws Exception {
        // Port 0 asks for any free port; the returned port is the one actually bound and is used
        // for every address below.
        int port = StubServer.start(0, args.length > 0 ? args[0] : StubServer.DEFAULT_DATA_FILE);
        System.out.println("Event server stand-in on http://127.0.0.1:" + port + "/");
        // The properties must be set before runClasses, because the application created for the
        // test reads them then.
        System.setProperty("welretor.api_v2_url", "http://127.0.0.1:" + port + "/api/v2/");
        System.setProperty("welretor.identity_url", "http://127.0.0.1:" + port + "/identity/");
        Result result = JUnitCore.runClasses(Show.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // The exit code lets a script tell a failed run from a good one.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Starts the launcher, logs the demo user in and prints what each screen shows. */
    @RunWith(RobolectricTestRunner.class)
    public static class Show {

        @Test
        public void show() throws Exception {
            Activity launcher = Robolectric.buildActivity(OnboardingFlowActivity.class).setup().get();
            print("Launcher", launcher);
            ((EditText) launcher.findViewById(R.id.login_email)).setText(DEMO_EMAIL);
            ((EditText) launcher.findViewById(R.id.login_password)).setText(DEMO_PASSWORD);
            launcher.findViewById(R.id.login_button).performClick();
            // Deadline 30000 ms ahead; each turn runs the main looper and sleeps 20 ms so answers
            // arriving on other threads can be delivered.
            long end = System.currentTimeMillis() + 30000;
            while (!launcher.isFinishing() && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            Intent next = shadowOf(launcher).getNextStartedActivity();
            // Without a started intent the launcher's current state is printed under a failure
            // title and the test ends without failing.
            if (next == null) {
                print("Log-in did not finish", launcher);
                return;
            }
            Activity main = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            print("Main screen (" + main.getClass().getSimpleName() + ") for " + StateManager.getUsername(main), main);
            ListView drawer = (ListView) main.findViewById(R.id.navigation_drawer_list);
            if (drawer != null) {
                System.out.println("== Navigation drawer: the event's micro-apps");
                for (int i = 0; i < drawer.getCount(); i++) {
                    // Each drawer item is cast to Grid, so the drawer's adapter must hold Grid
                    // tiles.
                    System.out.println("  " + ((Grid) drawer.getItemAtPosition(i)).getTitle());
                }
            }
        }

        private static void print(String title, Activity activity) {
            System.out.println("== " + title + ": " + activity.getTitle());
            print(activity.getWindow().getDecorView());
        }

        private static void print(View view) {
            // isShown is false when the view or any ancestor is not visible, so whole hidden
            // subtrees are skipped.
            if (!view.isShown()) {
                return;
            }
            if (view instanceof TextView) {
                TextView text = (TextView) view;
                // Shows the text if there is one, else the hint in parentheses, else nothing; e.g.
                // an empty field with hint X prints "(X)".
                String shown = text.getText().length() > 0 ? text.getText().toString()
                        : text.getHint() == null ? "" : "(" + text.getHint() + ")";
                if (!shown.isEmpty()) {
                    System.out.println("  " + view.getClass().getSimpleName() + ": " + shown);
                }
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    // Children are visited depth-first in layout order, so the output follows the
                    // screen from top to bottom.
                    print(group.getChildAt(i));
                }
            }
        }
    }
}
