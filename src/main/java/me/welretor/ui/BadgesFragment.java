/*
 * Fetches a user's badges from the server each time the fragment's activity is created, and lists
 * them by name and description. Nothing is read from or written to the local database here; the
 * BadgesTable keys only name the fields of each badge's values. The list stays hidden behind its
 * progress state until the server answers, and an error or a missing network ends in the empty
 * text instead.
 */
package me.welretor.ui;

import android.content.ContentValues;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import me.welretor.R;
import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.services.ResponseException;
import me.welretor.db.tables.BadgesTable;
import me.welretor.model.Badge;

/**
 * The badges that a user (ARGS: his id) has earned, as the server lists them.
 */
public class BadgesFragment extends BaseListFragment {

    /**
     * The user id is kept under ARGS, where onActivityCreated reads it back to request the badges.
     */
    public static Fragment createFragment(String userId, boolean isListNavigation) {
        Fragment fragment = new BadgesFragment();
        Bundle args = new Bundle();
        args.putString(ARGS, userId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((TextView) mEmptyView).setText(R.string.no_badges);
        // Hides the list so that the progress shows until one of the callbacks below calls
        // setListShown(true).
        setListShown(false);
        ServerApi.getStickers(getArguments().getString(ARGS), new NetworkRequestCallBack<List<Badge>>() {
            @Override
            protected void handleResponse(ApiResponse<List<Badge>> response) {
                // The answer can arrive after the fragment was removed from its activity; then the
                // adapter and list calls are skipped.
                if (isAdded()) {
                    getAbsListView().setAdapter(new BadgeAdapter(response.getValue()));
                    setListShown(true);
                }
            }

            @Override
            protected void handleServerError(ResponseException exception) {
                super.handleServerError(exception);
                // The list is shown with no adapter, so the no_badges empty text set above appears
                // rather than an endless progress.
                if (isAdded()) {
                    setListShown(true);
                }
            }

            @Override
            protected void handleNoNetwork(ResponseException exception) {
                // A missing network is handled like a server error and ends in the same empty
                // list.
                handleServerError(exception);
            }
        });
    }

    @Override
    public String getViewTrackerConstant() {
        return "badges";
    }

    private class BadgeAdapter extends ArrayAdapter<Badge> {

        BadgeAdapter(List<Badge> badges) {
            super(getActivity(), R.layout.item_list_row, R.id.item_list_row_name, badges);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The base adapter inflates or reuses the row and puts the badge's toString into the
            // name field; both text fields are overwritten just after from the badge's values.
            View view = super.getView(position, convertView, parent);
            ContentValues badge = getItem(position).getContentValues();
            ((TextView) view.findViewById(R.id.item_list_row_name)).setText(badge.getAsString(BadgesTable.NAME));
            ((TextView) view.findViewById(R.id.item_list_row_details)).setText(badge.getAsString(BadgesTable.DESCRIPTION));
            return view;
        }
    }
}
