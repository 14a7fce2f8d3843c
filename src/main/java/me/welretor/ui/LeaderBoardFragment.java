/*
 * Lists the users who scored, in the order the local provider's leaderboard URI returns them, and
 * refreshes them by asking the server for the leaderboard. Each row gets a rank from its place in
 * the cursor and a score from a fixed column of the user projection.
 */
package me.welretor.ui;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.view.View;
import android.widget.TextView;

import me.welretor.R;
import me.welretor.api.ServerApi;
import me.welretor.db.dao.DDProvider;
import me.welretor.db.tables.UserTable;
import me.welretor.ui.itemlists.UtilCursor;

/**
 * The leaderboard: the users who scored, the best first, with their rank and score. The scores come from the
 * server and are kept with the users in the local database.
 */
public class LeaderBoardFragment extends BaseUserListFragment {

    private static final Uri LEADERBOARD_URI = DDProvider.EventUpdater.BASE_CONTENT_URI.buildUpon()
            .appendPath("leaderboard").build();
    /**
     * The index into UtilCursor.IUserDetailsQuery.PROJECTION that is read as the score; it must
     * follow that projection if its columns change.
     */
    private static final int SCORE_COLUMN = 23;

    @Override
    protected CursorLoader createCursorLoader(int id, Bundle args) {
        return new CursorLoader(getActivity(), LEADERBOARD_URI, UtilCursor.IUserDetailsQuery.PROJECTION, null, null, null) {
            @Override
            public Cursor loadInBackground() {
                Cursor cursor = super.loadInBackground();
                // the fetched scores are stored as users
                cursor.setNotificationUri(getContext().getContentResolver(), UserTable.CONTENT_URI);
                return cursor;
            }
        };
    }

    @Override
    protected void triggerDataSync() {
        // The request takes no receiver; the list updates through the loader.
        ServerApi.getLeaderboard();
    }

    @Override
    protected void getViewImpl(View view, Context context, Cursor cursor) {
        super.getViewImpl(view, context, cursor);
        TextView details = (TextView) view.findViewById(R.id.user_list_item_details);
        // The rank is the cursor position plus one, so the first row is rank 1; it follows the
        // order the provider returns, because the loader gives no sort.
        details.setText(getString(R.string.leaderboard_score, cursor.getPosition() + 1, cursor.getInt(SCORE_COLUMN)));
        details.setVisibility(View.VISIBLE);
    }

    @Override
    protected String getEmptyViewText() {
        return getString(R.string.no_scores);
    }

    @Override
    public int getCircularPersonViewType() {
        return 0;
    }

    @Override
    public void triggerServerSearch(Uri searchUri) {
    }

    @Override
    public boolean isSectionEnabled() {
        return false;
    }

    @Override
    protected boolean isSearch() {
        return false;
    }

    @Override
    protected void goSearch() {
    }

    @Override
    public String getViewTrackerConstant() {
        return "leaderboard";
    }
}
