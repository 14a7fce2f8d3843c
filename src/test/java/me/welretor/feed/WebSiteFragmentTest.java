package me.welretor.feed;

import static me.welretor.feed.FeedTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import me.welretor.R;
import me.welretor.api.network.auth.SharedPrefIdentityCrendentialStore;
import me.welretor.ui.BaseNavigationDrawerFragmentActivity;
import me.welretor.ui.WebSiteFragment;

@RunWith(RobolectricTestRunner.class)
public class WebSiteFragmentTest {

    private BaseNavigationDrawerFragmentActivity mActivity;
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
        // the main screen shows a web micro-app as the navigation drawer does
        mActivity = FeedTestSupport.start(BaseNavigationDrawerFragmentActivity.class, null);
        mActivity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.root_container, WebSiteFragment.createFragment("https://www.eventapp.example/schedule", true))
                .commit();
        mActivity.getSupportFragmentManager().executePendingTransactions();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mActivity.findViewById(R.id.website_webView) != null
                        && shadowOf((WebView) mActivity.findViewById(R.id.website_webView)).getLastLoadedUrl() != null;
            }
        });
        mWebView = (WebView) mActivity.findViewById(R.id.website_webView);
    }

    private static String token() {
        return new SharedPrefIdentityCrendentialStore(RuntimeEnvironment.getApplication()).get().getAccessToken();
    }

    /** Calls the page's bridge as the page's JavaScript does, and returns the script the bridge answers with. */
    private String callBridge(String name, String method, Object... args) throws Exception {
        Object bridge = shadowOf(mWebView).getJavascriptInterface(name);
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(method)) {
                m.setAccessible(true);
                m.invoke(bridge, args);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(mWebView).getLastLoadedUrl();
    }

    @Test
    public void anEventPageGetsTheAppIdTheSignInHeaderAndTheBridge() throws Exception {
        ShadowWebView web = shadowOf(mWebView);
        assertEquals("https://www.eventapp.example/schedule?applicationId=e1", web.getLastLoadedUrl());
        assertEquals("Bearer " + token(), web.getLastAdditionalHttpHeaders().get("Authorization"));

        String user = callBridge("AndroidCurrentUser", "getCurrentUser");
        assertTrue(user, user.startsWith("javascript:DD.Events.getCurrentUserCallback({") && user.contains("\"firstName\":\"Ada\""));

        String signed = callBridge("AndroidSignApi", "sign", "/users/me", null);
        assertEquals("javascript:DD.Events.getSignedAPICallback('" + System.getProperty("welretor.api_v2_url")
                + "users/me?applicationId=e1','Bearer " + token() + "')", signed);

        callBridge("AndroidSetTitle", "setTitle", "Schedule");
        assertEquals("Schedule", mActivity.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void aYouTubeEmbedOpensTheVideo() throws Exception {
        shadowOf(mWebView).getWebViewClient().shouldOverrideUrlLoading(mWebView, "https://www.youtube.com/embed/abc123");
        Intent video = shadowOf(mActivity).getNextStartedActivity();
        assertEquals("http://www.youtube.com/v/abc123", video.getDataString());
    }
}
