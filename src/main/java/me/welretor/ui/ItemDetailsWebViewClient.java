/*
 * Intercepts every link followed in an item-details WebView and opens it outside the page. App
 * routes go through RouteHelper, mailto links become an email intent, and PDF and tel links go to
 * ACTION_VIEW when some app can handle them. Anything else uses the intent Utils picks for the
 * URL. After dispatch the URL listener hears of the click, and page completion is passed on to the
 * page-finished listener.
 */
package me.welretor.ui;

import android.content.Context;
import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import me.welretor.R;
import me.welretor.api.impl.util.RouteHelper;
import me.welretor.image.Utils;
import me.welretor.ui.util.UIUtils;

public class ItemDetailsWebViewClient extends WebViewClient {

    private Context mContext;
    protected ItemDetailsWebView.PageFinishedListener mPageFinishedListener;
    protected ItemDetailsWebView.UrlListener mUrlListener;


    public ItemDetailsWebViewClient(Context context) {
        mContext = context;
    }

    // Hand every URL to the app's routing or to an external handler instead of loading it here
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        // This test runs first, so a route URL that also contains ".pdf" is still routed inside
        // the app.
        if (url.contains("tt://") || url.contains("dd://")) {

            Intent intent = RouteHelper.getIntentFromRoute(url, mContext, null);
            mContext.startActivity(intent);

        } else if (url.startsWith("mailto:")) {
            // MailTo splits the recipient, subject, body and cc out of the URL for the email
            // intent.
            MailTo mt = MailTo.parse(url);
            Intent i = UIUtils.newEmailIntent(mt.getTo(),mt.getSubject(),mt.getBody(), mt.getCc());
            mContext.startActivity(i);

        } else if (url.contains(".pdf")){

            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // When no installed activity handles the intent, a toast is shown instead of starting
            // it.
            if(Utils.canIntentBeHandled(mContext, browserIntent)) {
                mContext.startActivity(browserIntent);
            } else {
                Toast.makeText(mContext, R.string.action_cannot_be_handled, Toast.LENGTH_LONG).show();
            }

        } else if (url.startsWith("tel:")) {

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if(Utils.canIntentBeHandled(mContext, intent)) {
                mContext.startActivity(intent);
            } else {
                Toast.makeText(mContext, R.string.action_cannot_be_handled, Toast.LENGTH_LONG).show();
            }

        } else if(mContext != null) {
            Intent intent = Utils.getIntentTypeForUrl(mContext, url);
            mContext.startActivity(intent);
        }


        if (mUrlListener != null) {
            mUrlListener.onURLClicked(url);
        }

        // Returning true keeps the WebView from loading the URL itself, whichever branch ran.
        return true;
    }

    public void setPageFinishedListener(ItemDetailsWebView.PageFinishedListener pageFinishedListener) {
        mPageFinishedListener = pageFinishedListener;
    }

    public void setUrlListener(ItemDetailsWebView.UrlListener urlListener) {
        mUrlListener = urlListener;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Both listeners are optional; with none set, nothing is reported.
        if (mPageFinishedListener != null) {
            mPageFinishedListener.onPageFinished(url);
        }
    }

}
