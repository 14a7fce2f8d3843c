/*
 * AsyncQueryHandler runs the operations on its worker thread. It delivers the results to the
 * thread whose looper created the handler, where the two overrides pass them unchanged to the
 * callback.
 */
package me.welretor.db.dao;

import android.content.AsyncQueryHandler;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Queries and inserts the provider off the main thread and hands the results to a callback.
 */
public class DDAsyncQueryHandler extends AsyncQueryHandler {

    public interface AsyncQueryCallBack {
        void onQueryComplete(int token, Object cookie, Cursor cursor);

        void onInsertComplete(int token, Object cookie, Uri uri);
    }

    private final AsyncQueryCallBack mCallBack;

    /**
     * The callback must not be null, since each result is passed to it without a check.
     */
    public DDAsyncQueryHandler(Context context, AsyncQueryCallBack callBack) {
        super(context.getContentResolver());
        mCallBack = callBack;
    }

    @Override
    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
        mCallBack.onQueryComplete(token, cookie, cursor);
    }

    @Override
    protected void onInsertComplete(int token, Object cookie, Uri uri) {
        mCallBack.onInsertComplete(token, cookie, uri);
    }
}
