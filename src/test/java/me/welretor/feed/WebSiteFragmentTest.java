/*
 * Tests the web micro-app screen: a WebSiteFragment inside the navigation-drawer activity, loading
 * pages of the event app's domain. Each test logs in, shows the schedule page and then calls the
 * client's onPageStarted by hand, because the shadow WebView only records what it is asked to
 * load. The checks read the shadow's last loaded URL and headers, call the page's JavaScript
 * bridges by reflection, and drive the view's client and key listener directly. A bridge answers
 * by loading a javascript: URL into the same view, which is how the tests read its reply.
 */
package me.welretor.feed;

import static me.welretor.feed.FeedTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import me.welretor.R;
import me.welretor.api.network.auth.SharedPrefIdentityCrendentialStore;
import me.welretor.ui.BaseNavigationDrawerFragmentActivity;
import me.welretor.ui.WebSiteFragment;

@RunWith(RobolectricTestRunner.class)
public class WebSiteFragmentTest {

    private BaseNavigationDrawerFragmentActivity mActivity;
    /**
     * Replaced by each call of show, so it is always the view of the fragment shown last.
     */
    private WebView mWebView;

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
        FeedTestSupport.resetPosts();
        // the log-in signs in to the Identity Service too
        FeedTestSupport.logIn();
        mActivity = FeedTestSupport.start(BaseNavigationDrawerFragmentActivity.class, null);
        show("https://www.eventapp.example/schedule");
    }

    /** Shows a web micro-app as the navigation drawer does; the view starts to load its page. */
    private void show(String url) throws Exception {
        // replace swaps out whatever fragment the container held, and executePendingTransactions
        // commits it now so the fragment's view can be found below.
        mActivity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.root_container, WebSiteFragment.createFragment(url, true))
                .commit();
        mActivity.getSupportFragmentManager().executePendingTransactions();
        // Waits until the fragment's WebView exists and has been asked to load a URL.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mActivity.findViewById(R.id.website_webView) != null
                        && shadowOf((WebView) mActivity.findViewById(R.id.website_webView)).getLastLoadedUrl() != null;
            }
        });
        mWebView = (WebView) mActivity.findViewById(R.id.website_webView);
        // With this call the client and the bridges take the recorded URL as the current page; the
        // second test shows that signing depends on it.
        shadowOf(mWebView).getWebViewClient().onPageStarted(mWebView, shadowOf(mWebView).getLastLoadedUrl(), null);
    }

    /**
     * The access token stored by the log-in; the sign-in header and the signed URLs must carry it.
     */
    private static String token() {
        return new SharedPrefIdentityCrendentialStore(RuntimeEnvironment.getApplication()).get().getAccessToken();
    }

    /** Calls the page's bridge as the page's JavaScript does, and returns the script the bridge answers with. */
    private String callBridge(String name, String method, Object... args) throws Exception {
        // Takes the object registered under this name with addJavascriptInterface and invokes each
        // public method of the given name with the arguments, as a page's script call would.
        Object bridge = shadowOf(mWebView).getJavascriptInterface(name);
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(method)) {
                m.setAccessible(true);
                m.invoke(bridge, args);
            }
        }
        // Idling the main looper runs any work the bridge posted there, so its javascript: answer
        // is loaded before the URL is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(mWebView).getLastLoadedUrl();
    }

    @Test
    public void anEventPageGetsTheAppIdTheSignInHeaderAndTheBridge() throws Exception {
        ShadowWebView web = shadowOf(mWebView);
        // An app page gets the event id appended as applicationId and the bearer token as its
        // Authorization header.
        assertEquals("https://www.eventapp.example/schedule?applicationId=e1", web.getLastLoadedUrl());
        assertEquals("Bearer " + token(), web.getLastAdditionalHttpHeaders().get("Authorization"));

        String user = callBridge("AndroidCurrentUser", "getCurrentUser");
        assertTrue(user, user.startsWith("javascript:DD.Events.getCurrentUserCallback({") && user.contains("\"firstName\":\"Ada\""));

        // The signed answer joins the v2 API base URL with the path minus its leading slash and
        // adds applicationId: "/users/me" becomes base + "users/me?applicationId=e1", passed to
        // the page's callback with the Bearer value.
        String signed = callBridge("AndroidSignApi", "sign", "/users/me", null);
        assertEquals("javascript:DD.Events.getSignedAPICallback('" + System.getProperty("welretor.api_v2_url")
                + "users/me?applicationId=e1','Bearer " + token() + "')", signed);

        callBridge("AndroidSetTitle", "setTitle", "Schedule");
        assertEquals("Schedule", mActivity.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void otherSitesGetNeitherTheSignInHeaderNorSignedUrls() throws Exception {
        // a link to another site, loaded in the same view
        shadowOf(mWebView).getWebViewClient().shouldOverrideUrlLoading(mWebView, "https://other.example/page");
        // The link to other.example is now the current page.
        shadowOf(mWebView).getWebViewClient().onPageStarted(mWebView, "https://other.example/page", null);
        // On another site the sign bridge loads no answer, so the last loaded URL is still the
        // page itself.
        assertEquals("https://other.example/page", callBridge("AndroidSignApi", "sign", "/users/me", null));

        // the app's domain in the path and the query of another site
        show("https://other.example/eventapp.example?next=www.eventapp.example");
        // The URL is loaded exactly as given, with no applicationId appended.
        assertEquals("https://other.example/eventapp.example?next=www.eventapp.example", shadowOf(mWebView).getLastLoadedUrl());
        assertNull(shadowOf(mWebView).getLastAdditionalHttpHeaders());
    }

    @Test
    public void theBackKeyGoesBackOnePage() throws Exception {
        // Three history entries with the current page last, so the view can go back and the
        // activity must not finish.
        shadowOf(mWebView).pushEntryToHistory(shadowOf(mWebView).getLastLoadedUrl());
        shadowOf(mWebView).pushEntryToHistory("https://www.eventapp.example/schedule/day2");
        shadowOf(mWebView).pushEntryToHistory("https://www.eventapp.example/schedule/day2/s1");
        // one press brings the view's key listener a down and an up event
        Field info = View.class.getDeclaredField("mListenerInfo");
        // View keeps its listeners in a private ListenerInfo object with no getter for the key
        // listener, so reflection reads the one the fragment set.
        info.setAccessible(true);
        Field keys = info.getType().getDeclaredField("mOnKeyListener");
        keys.setAccessible(true);
        View.OnKeyListener listener = (View.OnKeyListener) keys.get(info.get(mWebView));
        listener.onKey(mWebView, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        listener.onKey(mWebView, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Both events of one press together lead to exactly one goBack.
        assertEquals(1, shadowOf(mWebView).getGoBackInvocations());
        assertFalse(mActivity.isFinishing());
    }

    @Test
    public void aYouTubeEmbedOpensTheVideo() throws Exception {
        shadowOf(mWebView).getWebViewClient().shouldOverrideUrlLoading(mWebView, "https://www.youtube.com/embed/abc123");
        Intent video = shadowOf(mActivity).getNextStartedActivity();
        assertEquals("http://www.youtube.com/v/abc123", video.getDataString());
    }
}
