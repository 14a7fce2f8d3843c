/*
 * Drives the description view's web client directly with five link URLs and checks, through
 * Robolectric's records of started activities and toasts, which screen or app each link opens. A
 * listener registered on the client collects each URL it is handed, so the final count shows that
 * every click reached it, including the one no app could take. The test needs no server and no
 * log-in.
 */
package me.welretor.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import me.welretor.R;
import me.welretor.ui.ItemDetailsWebView;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;

@RunWith(RobolectricTestRunner.class)
public class ItemDetailsWebViewClientTest {

    private Activity mActivity;
    private ItemDetailsWebView mDescription;
    private final List<String> mClicked = new ArrayList<>();

    /**
     * Asserts that the client claims the URL, so the view never loads it itself, then returns the
     * next intent the activity started, or null when none was started.
     */
    private Intent click(String url) {
        WebViewClient client = mDescription.getItemDetailsWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(mDescription, url));
        return shadowOf(mActivity).getNextStartedActivity();
    }

    @Test
    public void linksInADescriptionOpenTheirScreenOrApp() {
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        mDescription = new ItemDetailsWebView(mActivity);
        mDescription.getItemDetailsWebViewClient().setUrlListener(new ItemDetailsWebView.UrlListener() {
            @Override
            public void onURLClicked(String url) {
                mClicked.add(url);
            }
        });

        Intent item = click("dd://item/102");
        assertEquals(ItemDetailsFragmentActivity.class.getName(), item.getComponent().getClassName());

        Intent mail = click("mailto:info@sparksummit.example?subject=Hello");
        assertEquals("Hello", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        ResolveInfo dialer = new ResolveInfo();
        dialer.activityInfo = new ActivityInfo();
        dialer.activityInfo.packageName = "org.dialer";
        dialer.activityInfo.name = "org.dialer.Dialer";
        // Robolectric's package manager resolves no intents unless told to; registering a dialer
        // for exactly this VIEW intent gives the tel: link an app to open.
        shadowOf(mActivity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("tel:+15550100")), dialer);
        Intent call = click("tel:+15550100");
        assertEquals(Intent.ACTION_VIEW, call.getAction());
        assertEquals("tel:+15550100", call.getDataString());

        Intent page = click("https://www.youtube.com/watch?v=abc123XYZ");
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://www.youtube.com/watch?v=abc123XYZ", page.getDataString());

        // No app is registered for this https URL, so nothing is started and the client shows the
        // cannot-be-handled toast instead.
        assertEquals(null, click("https://sparksummit.example/guide.pdf"));
        assertEquals(mActivity.getString(R.string.action_cannot_be_handled), ShadowToast.getTextOfLatestToast());

        // One URL for each of the five clicks above, the unhandled one included, so the listener
        // hears a URL whether or not an app takes it.
        assertEquals(5, mClicked.size());
    }
}
