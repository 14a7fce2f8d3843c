/*
 * Adapts a fixed list of recommended users to a list view, each row with a photo, a name, a title
 * and company line and a follow button. getView reuses recycled views, so it resets the button on
 * every bind. A tap disables the button, records a metric with the impression and algorithm ids,
 * and calls ServerApi.followUser. Success saves the follow connection locally and leaves the
 * button disabled as "following"; a server or network error enables it again and shows a toast.
 */
package me.welretor.ui.channels;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;
import java.util.Map;

import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.analytics.MetricBuilder;
import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.services.ResponseException;
import me.welretor.db.tables.UserTable;
import me.welretor.model.User;
import me.welretor.views.CircularPersonView;

import org.apache.commons.lang3.StringUtils;

/**
 * The people recommended to follow, each with a button that follows the person.
 */
public class FollowRecommendationListAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<User> mUsers;
    /**
     * Keyed by getUserId; a missing key gives null, which is sent as the AlgorithmId metadata.
     */
    private final Map<String, Integer> mAlgorithmIds;
    private final String mImpressionId;

    /**
     * @param algorithmIds the recommendation algorithm of each user id, for the metrics
     * @param impressionId the id of the dialog's impression, for the metrics
     */
    public FollowRecommendationListAdapter(Context context, List<User> users, Map<String, Integer> algorithmIds, String impressionId) {
        mContext = context;
        mUsers = users;
        mAlgorithmIds = algorithmIds;
        mImpressionId = impressionId;
    }

    @Override
    public int getCount() {
        return mUsers.size();
    }

    @Override
    public User getItem(int position) {
        return mUsers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id, since users carry no numeric id here.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled view when given one, so every field below is set on each call.
        View view = convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(R.layout.follow_recommendation_list_item, parent, false);
        final User user = getItem(position);
        ((CircularPersonView) view.findViewById(R.id.follow_reco_image)).setUserData(user, 0, "followRecommendation");
        ((TextView) view.findViewById(R.id.follow_reco_name)).setText(user.createFullUserNameString());
        // Title and company are joined by ", " only when both are non-blank: "Engineer" alone
        // stays "Engineer", and with a company it becomes "Engineer, company".
        String details = StringUtils.isNotBlank(user.getTitle()) ? user.getTitle() : "";
        if (StringUtils.isNotBlank(user.getCompany())) {
            details = details.isEmpty() ? user.getCompany() : details + ", " + user.getCompany();
        }
        ((TextView) view.findViewById(R.id.follow_reco_details)).setText(details);
        final Button followButton = (Button) view.findViewById(R.id.follow_reco_button);
        // A recycled view can carry a disabled "following" button from another user, so it is
        // reset here.
        followButton.setEnabled(true);
        followButton.setText(R.string.follow);
        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling before the request keeps repeated taps from sending a second follow.
                followButton.setEnabled(false);
                follow(user, followButton);
            }
        });
        return view;
    }

    private void follow(final User user, final Button followButton) {
        MetricBuilder.create().setMetricType("action").setIdentifier("followRecommendationButton")
                .addMetadata("ImpressionId", mImpressionId)
                .addMetadata("UserId", user.getUserId())
                .addMetadata("AlgorithmId", mAlgorithmIds.get(user.getUserId())).track();
        ServerApi.followUser(user.getUserId(), new NetworkRequestCallBack<User>() {
            @Override
            protected void handleResponse(ApiResponse<User> response) {
                String currentUserId = StateManager.getUserId(mContext);
                // Records the connection under the current user's following list so the local data
                // reflects the follow without a refetch.
                mContext.getContentResolver().insert(UserTable.buildFollowingUri(currentUserId),
                        User.getContentValuesForConnection(user.getUserId(), currentUserId));
                // The button stays disabled after a successful follow.
                followButton.setText(R.string.following);
            }

            @Override
            protected void handleServerError(ResponseException exception) {
                super.handleServerError(exception);
                // Enabling the button again lets the user retry after a failure.
                followButton.setEnabled(true);
                Toast.makeText(mContext, R.string.generic_error_message, Toast.LENGTH_SHORT).show();
            }

            @Override
            protected void handleNoNetwork(ResponseException exception) {
                // A missing network is handled exactly like a server error.
                handleServerError(exception);
            }
        });
    }
}
