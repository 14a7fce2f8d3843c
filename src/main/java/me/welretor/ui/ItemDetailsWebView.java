/*
 * A WebView that installs an ItemDetailsWebViewClient when built and keeps a reference to it. It
 * also offers a transparent background and loads an HTML fragment into a body with no margin or
 * padding.
 */
package me.welretor.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * Shows an item's HTML description; links in it go through {@link ItemDetailsWebViewClient}.
 */
public class ItemDetailsWebView extends WebView {

    public interface UrlListener {
        void onURLClicked(String url);
    }

    public interface PageFinishedListener {
        void onPageFinished(String url);
    }

    private ItemDetailsWebViewClient mWebViewClient;

    public ItemDetailsWebView(Context context) {
        // Passes null attributes, so both constructors install the client.
        this(context, null);
    }

    public ItemDetailsWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mWebViewClient = new ItemDetailsWebViewClient(context);
        setWebViewClient(mWebViewClient);
    }

    public ItemDetailsWebViewClient getItemDetailsWebViewClient() {
        return mWebViewClient;
    }

    public void setItemDetailsWebViewClient(ItemDetailsWebViewClient webViewClient) {
        // The field and the view's client change together, so the getter returns the client in
        // use.
        mWebViewClient = webViewClient;
        setWebViewClient(webViewClient);
    }

    public void loadCardBackgroundColor() {
        setBackgroundColor(Color.TRANSPARENT);
    }

    public void loadDataWithoutDefaultPadding(String html) {
        // Null HTML loads an empty body. The base URL and history URL are null.
        loadDataWithBaseURL(null, "<html><body style=\"margin:0;padding:0\">" + (html == null ? "" : html) + "</body></html>",
                "text/html", "utf-8", null);
    }
}
