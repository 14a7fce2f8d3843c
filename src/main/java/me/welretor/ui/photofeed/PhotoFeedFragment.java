/*
 * Shows the photo feed as a list of rows with image, caption and author. A cursor loader reads the
 * photo feed table into a SimpleCursorAdapter whose image binding goes through Picasso, while
 * ServerApi.getPhotoFeedImages fetches photos from the server. A tap reads the tapped row's
 * activity id and opens CheckinCommentsFragmentActivity for it.
 */
package me.welretor.ui.photofeed;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import me.welretor.R;
import me.welretor.api.ServerApi;
import me.welretor.db.tables.PhotoFeedTable;
import me.welretor.ui.BaseListFragment;
import me.welretor.ui.phone.CheckinCommentsFragmentActivity;

/**
 * The photos posted to the activity feed, newest first, with their captions and authors; a tap opens the post.
 */
public class PhotoFeedFragment extends BaseListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Column order matters: onListItemClick reads index 1, the activity id. The qualified names
     * show that the query joins the user table, and the aliases are the names the adapter binds.
     */
    private static final String[] PROJECTION = {"photo_feed._id AS _id", PhotoFeedTable.ACTIVITY_ID, PhotoFeedTable.IMAGE_URL,
            PhotoFeedTable.CAPTION, "user.first_name || ' ' || user.last_name AS photo_user_name"};

    private SimpleCursorAdapter mAdapter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mAdapter = new SimpleCursorAdapter(getActivity(), R.layout.photo_feed_item, null,
                new String[]{PhotoFeedTable.IMAGE_URL, PhotoFeedTable.CAPTION, "photo_user_name"},
                new int[]{R.id.photo_feed_image, R.id.photo_feed_caption, R.id.photo_feed_user}, 0) {
            @Override
            public void setViewImage(ImageView view, String url) {
                // The default binding would treat the string as a resource id or URI; here Picasso
                // loads the URL into the view asynchronously.
                Picasso.with(view.getContext()).load(url).into(view);
            }
        };
        getAbsListView().setAdapter(mAdapter);
        ((TextView) mEmptyView).setText(R.string.nothing_here_);
        getLoaderManager().initLoader(0, null, this);
        ServerApi.getPhotoFeedImages(0, getReceiver());
    }

    @Override
    public void onListItemClick(AbsListView listView, View view, int position, long id) {
        Cursor cursor = mAdapter.getCursor();
        // moveToPosition returns false for a position outside the cursor, and then nothing opens.
        if (cursor.moveToPosition(position)) {
            startActivity(CheckinCommentsFragmentActivity.createIntent(getActivity(), null, cursor.getString(1), null, false));
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(getActivity(), PhotoFeedTable.CONTENT_URI, PROJECTION, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        mAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        mAdapter.swapCursor(null);
    }
}
