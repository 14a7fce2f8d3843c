/*
 * Resolves the launcher intent inside the app's own package, requires exactly one matching
 * activity, starts it with that intent and checks that it shows the email and password fields and
 * a button labelled "Log in".
 */
package me.welretor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void launcherFromManifestShowsLogInForm() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0);
        // None or several launcher activities fail here, before anything is started.
        assertEquals(1, found.size());
        // The class is loaded by the resolved name, so the test follows whatever activity the
        // manifest declares.
        Class<? extends Activity> launcher = Class.forName(found.get(0).activityInfo.name)
                .asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, main).setup().get();
        assertNotNull(activity.findViewById(R.id.login_email));
        assertNotNull(activity.findViewById(R.id.login_password));
        assertEquals("Log in", ((Button) activity.findViewById(R.id.login_button)).getText().toString());
    }
}
