/*
 * Shows one activity-feed post with its author, notes and comments, and lets the user add a
 * comment. onActivityCreated reads the post id from the arguments, starts a cursor loader on that
 * row of the activity table, and asks the server for the post. When CResultReceiver reports
 * STATUS_FINISHED, the loader restarts and shows the fresh row. Posting a comment sends it, clears
 * the box and fetches the post again, which ends in the same reload. The row holds the post as
 * JSON, parsed with the Gson parser from image Utils.
 */
package me.welretor.ui;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;

import me.welretor.R;
import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.cache.service.CResultReceiver;
import me.welretor.cache.service.EventDataNetworkRequestCallBack;
import me.welretor.db.tables.ActivityTable;
import me.welretor.image.Utils;
import me.welretor.model.CheckinComment;
import me.welretor.model.activityfeed.ActivityFeedItem;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.ui.phone.CheckinCommentsFragmentActivity;

/**
 * The comments of a check-in (a post of the activity feed): the post, its comments and a box to add one. The post
 * is read from the activity table and fetched again from the server.
 */
public class CheckinCommentsFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>, CResultReceiver.Receiver {

    /**
     * Argument keys read in onActivityCreated: the post id, whether the screen was opened from a
     * notification, and that notification's id.
     */
    public static final String CHECKIN_ID = "checkinId";
    public static final String NOTIFY = "notify";
    public static final String NOTIFICATION_ID = "notificationId";

    private String mActivityId;
    private ArrayAdapter<String> mAdapter;
    private TextView mAuthor;
    private TextView mNotes;
    private EditText mComment;
    private CResultReceiver mReceiver;

    public static Intent createIntent(Context context, String checkinId, String commentId, boolean notify, int notificationId) {
        // The notification id goes into the intent extras beside the post and comment ids that
        // CheckinCommentsFragmentActivity adds.
        return CheckinCommentsFragmentActivity.createIntent(context, null, checkinId, commentId, notify)
                .putExtra(NOTIFICATION_ID, notificationId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.checkin_comments, container, false);
        mAuthor = (TextView) view.findViewById(R.id.checkin_author);
        mNotes = (TextView) view.findViewById(R.id.checkin_notes);
        mComment = (EditText) view.findViewById(R.id.comment_text);
        mAdapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1);
        ((ListView) view.findViewById(android.R.id.list)).setAdapter(mAdapter);
        view.findViewById(R.id.comment_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postComment();
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must be set before initLoader, because onCreateLoader builds the row's URI from it.
        mActivityId = getArguments().getString(CHECKIN_ID);
        // When opened from a notification, that notification is cancelled by its id.
        if (getArguments().getBoolean(NOTIFY)) {
            ((NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE))
                    .cancel(getArguments().getInt(NOTIFICATION_ID));
        }
        // The Handler is created on the main thread, where onActivityCreated runs, so results
        // arrive on the main thread.
        mReceiver = new CResultReceiver(new Handler());
        mReceiver.setReceiver(this);
        // The loader shows the stored row right away, and the server fetch below replaces it with
        // fresh data.
        getLoaderManager().initLoader(0, null, this);
        ServerApi.getActivityFeedItem(mActivityId, mReceiver);
    }

    @Override
    public void onDestroy() {
        if (mReceiver != null) {
            // Detaches this fragment from the receiver, so results that arrive after destruction
            // are not delivered to it.
            mReceiver.clearReceiver();
        }
        super.onDestroy();
    }

    private void postComment() {
        String text = mComment.getText().toString();
        // Blank text, whitespace only included, sends nothing.
        if (StringUtils.isBlank(text)) {
            return;
        }
        ServerApi.createComment(mActivityId, new CheckinComment(text), new NetworkRequestCallBack<CheckinComment>() {
            @Override
            protected void handleResponse(ApiResponse<CheckinComment> response) {
                // The box is cleared only on success, so a failed post keeps the typed text.
                mComment.setText(null);
                ServerApi.getActivityFeedItem(mActivityId, mReceiver);
            }
        });
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        // Only STATUS_FINISHED reloads; running and error results are ignored. isAdded guards
        // getLoaderManager, which needs an attached fragment.
        if (resultCode == EventDataNetworkRequestCallBack.STATUS_FINISHED && isAdded()) {
            getLoaderManager().restartLoader(0, null, this);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The URI is CONTENT_URI with the post id appended as one more path segment.
        return new CursorLoader(getActivity(), ActivityTable.CONTENT_URI.buildUpon().appendPath(mActivityId).build(),
                UtilCursor.IActivityQuery.PROJECTION, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // With no row yet, the views keep what they show.
        if (cursor == null || !cursor.moveToFirst()) {
            return;
        }
        ActivityFeedItem item = Utils.createGsonParser().fromJson(cursor.getString(5), ActivityFeedItem.class);
        // Joins columns 7 and 8 with a space, so "x" and "y" give "x y". The author is cleared
        // when column 7 is null.
        mAuthor.setText(cursor.isNull(7) ? null : cursor.getString(7) + " " + cursor.getString(8));
        mNotes.setText(item.getNotes());
        // Cleared before refilling, so each reload does not append the comments a second time.
        mAdapter.clear();
        if (item.getComments() != null) {
            for (CheckinComment comment : item.getComments()) {
                mAdapter.add(comment.getComment());
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }
}
