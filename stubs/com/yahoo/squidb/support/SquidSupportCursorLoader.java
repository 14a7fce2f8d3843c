// Stand-in for squidb's SquidSupportCursorLoader (not served by any registry): loads a SQL query in the background
// and loads it again when its notification URI changes.
package com.yahoo.squidb.support;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.support.v4.content.AsyncTaskLoader;

import com.yahoo.squidb.data.SquidCursor;

public class SquidSupportCursorLoader<T> extends AsyncTaskLoader<SquidCursor<T>> {

    private final SQLiteOpenHelper mDatabase;
    private final String mSql;
    private final String[] mSqlArgs;
    private final ForceLoadContentObserver mObserver = new ForceLoadContentObserver();
    private Uri mNotificationUri;
    private boolean mObserving;
    private SquidCursor<T> mCursor;

    /**
     * Unlike squidb's loader, which is built from a SquidDatabase, a model class and a Query and
     * runs that query, this stub takes an SQLiteOpenHelper and runs raw SQL with string arguments.
     */
    public SquidSupportCursorLoader(Context context, SQLiteOpenHelper database, String sql, String... sqlArgs) {
        super(context);
        mDatabase = database;
        mSql = sql;
        mSqlArgs = sqlArgs;
    }

    /** Loads again whenever this URI is notified of a change. */
    public void setNotificationUri(Uri uri) {
        mNotificationUri = uri;
    }

    @Override
    public SquidCursor<T> loadInBackground() {
        Cursor cursor = mDatabase.getReadableDatabase().rawQuery(mSql, mSqlArgs);
        cursor.getCount();
        return new SquidCursor<T>(cursor);
    }

    @Override
    public void deliverResult(SquidCursor<T> cursor) {
        if (isReset()) {
            if (cursor != null) {
                cursor.close();
            }
            return;
        }
        SquidCursor<T> oldCursor = mCursor;
        mCursor = cursor;
        if (isStarted()) {
            super.deliverResult(cursor);
        }
        if (oldCursor != null && oldCursor != cursor && !oldCursor.isClosed()) {
            oldCursor.close();
        }
    }

    @Override
    protected void onStartLoading() {
        if (mNotificationUri != null && !mObserving) {
            getContext().getContentResolver().registerContentObserver(mNotificationUri, true, mObserver);
            mObserving = true;
        }
        if (mCursor != null) {
            deliverResult(mCursor);
        }
        if (takeContentChanged() || mCursor == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public void onCanceled(SquidCursor<T> cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        if (mObserving) {
            getContext().getContentResolver().unregisterContentObserver(mObserver);
            mObserving = false;
        }
        if (mCursor != null && !mCursor.isClosed()) {
            mCursor.close();
        }
        mCursor = null;
    }
}
