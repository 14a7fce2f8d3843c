/*
 * Background loader that caches its last result and loads again when rows under a content URI
 * change. On its first start it registers a ForceLoadContentObserver for the URI and its
 * descendants; onReset unregisters it. A change seen while started forces a load, and one seen
 * while stopped is remembered for the next start. Subclasses supply loadInBackground.
 */
package me.welretor.ui.util;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.AsyncTaskLoader;

/**
 * A loader that keeps its result and loads again when the rows under a provider URI change.
 */
public abstract class ContentObservingLoader<D> extends AsyncTaskLoader<D> {

    private final Uri mObservedUri;
    private D mData;
    private ForceLoadContentObserver mObserver;

    protected ContentObservingLoader(Context context, Uri observedUri) {
        super(context);
        mObservedUri = observedUri;
    }

    @Override
    protected void onStartLoading() {
        // A restart hands back the cached result at once, before any reload.
        if (mData != null) {
            deliverResult(mData);
        }
        if (mObserver == null) {
            mObserver = new ForceLoadContentObserver();
            getContext().getContentResolver().registerContentObserver(mObservedUri, true, mObserver);
        }
        // Reloads when content changed while stopped or when nothing is cached yet.
        if (takeContentChanged() || mData == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public void deliverResult(D data) {
        // A result arriving after reset is dropped and not cached.
        if (isReset()) {
            return;
        }
        // Cached even while stopped, so the next onStartLoading can deliver it.
        mData = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onReset() {
        onStopLoading();
        // Unregistering lets a later start register a fresh observer.
        if (mObserver != null) {
            getContext().getContentResolver().unregisterContentObserver(mObserver);
            mObserver = null;
        }
        mData = null;
    }
}
