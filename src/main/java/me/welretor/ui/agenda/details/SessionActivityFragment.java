/*
 * Shows the people who checked in at one session and passes the same list to an optional listener.
 * onCreate starts a server refresh of the session's activity feed into a CResultReceiver.
 * Meanwhile ShowupLoader reads the check-ins from the local showup and user tables. The loader is
 * built on the showup table's URI, so it can deliver again when that table changes. Each delivery
 * rebuilds the rows and calls the listener.
 */
package me.welretor.ui.agenda.details;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import me.welretor.R;
import me.welretor.api.ServerApi;
import me.welretor.cache.service.CResultReceiver;
import me.welretor.db.tables.ShowupTable;
import me.welretor.db.tables.UserTable;
import me.welretor.model.Showup;
import me.welretor.model.User;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.ui.util.ContentObservingLoader;
import me.welretor.views.CircularPersonView;

/**
 * The Activity tab of a session: who checked in at it. It refreshes the session's activity (and with it the
 * check-ins) from the server, and hands the check-ins to the About tab.
 */
public class SessionActivityFragment extends Fragment implements LoaderManager.LoaderCallbacks<List<Showup>> {

    public interface OnActivityDataLoadedListener {
        void onShowupsLoaded(List<Showup> data);
    }

    private static final int SHOWUPS_LOADER_ID = 0;

    /**
     * Comes from the "ARGS" argument that createInstance sets, so build the fragment through
     * createInstance.
     */
    private String mItemId;
    /**
     * Optional. When it is null the rows are still built, but no one else receives the list.
     */
    private OnActivityDataLoadedListener mListener;
    private LinearLayout mAttendees;
    private TextView mEmptyView;
    /**
     * Created in onCreate and cleared in onDestroy, so it lives exactly as long as the fragment.
     */
    private CResultReceiver mReceiver;

    public static SessionActivityFragment createInstance(String itemId) {
        SessionActivityFragment fragment = new SessionActivityFragment();
        Bundle arguments = new Bundle();
        arguments.putString("ARGS", itemId);
        fragment.setArguments(arguments);
        return fragment;
    }

    public void setOnActivityDataLoadedListener(OnActivityDataLoadedListener listener) {
        mListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mItemId = getArguments().getString("ARGS");
        mReceiver = new CResultReceiver(new Handler());
        // The refresh is sent once per onCreate and runs alongside the local load started in
        // onActivityCreated.
        ServerApi.getActivityFeedForItem(null, mItemId, mReceiver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.session_activity, container, false);
        mAttendees = (LinearLayout) view.findViewById(R.id.session_activity_attendees);
        mEmptyView = (TextView) view.findViewById(R.id.session_activity_empty);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The loader starts here rather than in onCreate because onLoadFinished writes into
        // mAttendees, which onCreateView has set by now.
        getLoaderManager().initLoader(SHOWUPS_LOADER_ID, null, this);
    }

    @Override
    public Loader<List<Showup>> onCreateLoader(int id, Bundle args) {
        return new ShowupLoader(getActivity(), mItemId);
    }

    @Override
    public void onLoadFinished(Loader<List<Showup>> loader, List<Showup> showups) {
        // Each load replaces all rows, so repeated deliveries never duplicate people.
        mAttendees.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        for (Showup showup : showups) {
            View row = inflater.inflate(R.layout.card_person_row, mAttendees, false);
            ((CircularPersonView) row.findViewById(R.id.card_person_image)).setGenericData(showup.getImageUrl(), showup.getName());
            ((TextView) row.findViewById(R.id.card_person_name)).setText(showup.getName());
            // The shared person row has a details line that this list keeps hidden.
            row.findViewById(R.id.card_person_details).setVisibility(View.GONE);
            mAttendees.addView(row);
        }
        // An empty list shows the empty text in place of rows.
        mEmptyView.setVisibility(showups.isEmpty() ? View.VISIBLE : View.GONE);
        if (mListener != null) {
            // Called on every delivery, after the rows are built, with the same list.
            mListener.onShowupsLoaded(showups);
        }
    }

    @Override
    public void onLoaderReset(Loader<List<Showup>> loader) {
    }

    @Override
    public void onDestroy() {
        mReceiver.clearReceiver();
        super.onDestroy();
    }

    /**
     * The check-ins at a session, each with the user who checked in.
     */
    static class ShowupLoader extends ContentObservingLoader<List<Showup>> {

        private final String mItemId;

        ShowupLoader(Context context, String itemId) {
            // Passing the showup table's content URI ties reloads of this loader to changes in
            // that table.
            super(context, ShowupTable.CONTENT_URI);
            mItemId = itemId;
        }

        @Override
        public List<Showup> loadInBackground() {
            ContentResolver contentResolver = getContext().getContentResolver();
            List<Showup> showups = new ArrayList<>();
            // Rows are ordered by the CREATED column, newest check-in first.
            Cursor cursor = contentResolver.query(ShowupTable.buildShowupsForItemUri(mItemId),
                    new String[]{ShowupTable.SHOWUP_ID, ShowupTable.USER_ID, ShowupTable.SESSION_ID, ShowupTable.CREATED},
                    null, null, ShowupTable.CREATED + " DESC");
            // A null cursor yields an empty list rather than null, so onLoadFinished always has a
            // list to iterate.
            if (cursor == null) {
                return showups;
            }
            try {
                while (cursor.moveToNext()) {
                    Showup showup = new Showup(cursor);
                    // One extra query runs per check-in: 20 check-ins cost 21 queries in all.
                    Cursor userCursor = contentResolver.query(UserTable.buildGetByUserId(showup.getId()),
                            UtilCursor.IUserDetailsQuery.PROJECTION, null, null, null);
                    if (userCursor != null) {
                        try {
                            // A check-in is kept only when a user row is found, so the result can
                            // be shorter than the cursor: 5 rows with 2 users missing give 3
                            // entries.
                            if (userCursor.moveToFirst()) {
                                showup.setUser(User.createUserFromCursor(userCursor));
                                showups.add(showup);
                            }
                        } finally {
                            // Each inner cursor is closed before the next row, and the outer one
                            // in the finally below, even when a constructor throws.
                            userCursor.close();
                        }
                    }
                }
            } finally {
                cursor.close();
            }
            return showups;
        }
    }
}
