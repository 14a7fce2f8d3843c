/*
 * Shows a dialog of up to a fixed number of suggested people to follow, right after the user
 * follows someone, from a fragment added by tag with no view of its own. The static entry point
 * adds the fragment. onCreate builds the dialog, its list, a handler and an impression id, and
 * onResume asks the server for recommendations for the followed user id. The callback drops users
 * already followed and the current user, and restarts a cursor loader over the remaining ids if
 * the reply came in time. When the loader yields exactly the minimum count, the adapter is set, an
 * impression metric is tracked and the handler shows the dialog; any dismissal removes the
 * fragment. The dialog and impression id live in static fields, so each new instance overwrites
 * them.
 */
package me.welretor.ui.channels;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.analytics.MetricBuilder;
import me.welretor.analytics.TrackerHelper;
import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.model.v2.recommendations.Recommendation;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.services.ResponseException;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.cloudconfig.CloudConfigSetting;
import me.welretor.db.tables.UserTable;
import me.welretor.image.Utils;
import me.welretor.model.User;
import me.welretor.ui.BaseFragment;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.util.DDLog;

import org.apache.commons.lang3.StringUtils;

public class FollowRecommendationFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    public static final String TAG_FOLLOW_RECOMMENDATION_FRAGMENT = "followRecoFrag";
    public static final String ARGS_NEWLY_FOLLOWING_USER_ID = "newlyFollowingUserId";

    /**
     * Impression id shared by the show metric, the close metric and the list adapter; a new one is
     * generated in every initSetup.
     */
    private static String mUUID;

    /**
     * Both the minimum number of ids needed before loading and the exact number of users the
     * dialog must show.
     */
    private static int MIN_COUNT_FOLLOW_RECOMMENDATION = 3;
    /**
     * Replies arriving later than this many milliseconds after triggerDataSync are ignored and no
     * dialog appears; for example, a reply after 2000 ms is dropped, one after 1500 ms goes on.
     */
    private static int MAX_WAIT_TIME_FOR_RECOMMENDATION = 1800; //in Milliseconds

    private static final int FOLLOW_REC_LOADER = 0;
    /**
     * The message code the handler maps to showing the dialog.
     */
    private static final int SHOW_DIALOG = 0;

    private ListView mList;
    private Context mContext;

    private long mStartTime;
    private String mNewlyFollowingUserId;

    /**
     * Replaced on each server reply; its contents define the loader query.
     */
    private List<String> mRecommendedUserIdList = new ArrayList<>();
    /**
     * Rebuilt from each loader cursor; holds at most MIN_COUNT_FOLLOW_RECOMMENDATION users.
     */
    private List<User> mMinRecommendedUserList = new ArrayList<>();
    /**
     * User id to algorithm id, filled by the callback, read by the impression metric and handed to
     * the adapter; entries are not cleared between replies.
     */
    private Map<String, Integer> mMetricsTrackerMap = new HashMap<>();

    private Handler mDialogHandler;

    /**
     * Static so that the static handler, showCustomADialog and clearFollowRecommendationFragment
     * can reach it without an instance.
     */
    private static AlertDialog mDialog = null;


    /**
     * Does nothing when the feature is off or the user id is blank; otherwise commits a new
     * fragment under the shared tag with the id as its argument.
     */
    public static void setupFollowRecommendationFragment(String userId, FragmentActivity fragActivity) {
        if (isFollowRecommendationEnabled(fragActivity)) {
            Bundle mBundle = new Bundle();
            mBundle.putString(ARGS_NEWLY_FOLLOWING_USER_ID, userId);

            if (!StringUtils.isBlank(userId)) {
                FollowRecommendationFragment followRecommendationFragment = new FollowRecommendationFragment();
                followRecommendationFragment.setArguments(mBundle);
                FragmentTransaction ft = fragActivity.getSupportFragmentManager().beginTransaction();
                if (!followRecommendationFragment.isAdded()) {
                    ft.add(followRecommendationFragment, TAG_FOLLOW_RECOMMENDATION_FRAGMENT);
                    ft.commit();
                }
            }
        }
    }

    /**
     * Both the identity service check and the people-recommendations cloud setting must pass.
     */
    public static boolean isFollowRecommendationEnabled(Context context) {
        return Utils.isIdentityServiceEnabled(context) && CloudConfigFileManager.isSettingEnabled(WelreTorApplication.getInstance().getApplicationContext(), CloudConfigSetting.ENABLE_PEOPLE_RECOMMENDATIONS, true);
    }

    /**
     * Records a close with type "profile" and dismisses the dialog, which also fires the dismiss
     * listener that removes the fragment; with no dialog built it does nothing.
     */
    public static void clearFollowRecommendationFragment() {
        if (mDialog != null) {
            trackCancelDialogImpressionMetric("profile");
            mDialog.dismiss();
        }
    }


    @Override
    public void onCreate(Bundle args) {
        super.onCreate(args);
        if (getArguments() != null && getArguments().containsKey(ARGS_NEWLY_FOLLOWING_USER_ID)) {
            mNewlyFollowingUserId = getArguments().getString(ARGS_NEWLY_FOLLOWING_USER_ID);
        }
        // Runs here, after attach, because initSetup needs getActivity for the builder and the
        // layout inflater.
        initSetup();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onPause clears the id, so the request is sent on the first resume only and later resumes
        // do not fetch again.
        if (StringUtils.isNotBlank(mNewlyFollowingUserId)) {
            triggerDataSync();
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // Returns null unless at least MIN_COUNT_FOLLOW_RECOMMENDATION ids are held; the query is
        // built from the id list with the channel user projection.
        return !mRecommendedUserIdList.isEmpty() && mRecommendedUserIdList.size() >= MIN_COUNT_FOLLOW_RECOMMENDATION ? new CursorLoader(mContext, UserTable.buildUserListApi(mRecommendedUserIdList),
                UtilCursor.IChannelUserDetailsQuery.PROJECTION, null, null, null) : null;
    }


    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        updateMinRecommendedUserList(cursor);

        // The dialog appears only for exactly the minimum count, so if only 2 of 3 recommended ids
        // have local rows, nothing is shown.
        if ((mMinRecommendedUserList.size() == MIN_COUNT_FOLLOW_RECOMMENDATION) && getActivity() != null && !getActivity().isFinishing() && isAdded()) {
            FollowRecommendationListAdapter recommendedListAdapter = new FollowRecommendationListAdapter(mContext, mMinRecommendedUserList, mMetricsTrackerMap, mUUID);

            mList.setAdapter(recommendedListAdapter);
            trackShowDialogImpressionMetric();
            // Showing goes through the handler, so a show still queued when onPause clears the
            // handler is dropped.
            mDialogHandler.sendEmptyMessage(SHOW_DIALOG);
        }

        if (loader != null) {
            // The loader is destroyed after one delivery, so later data changes do not call back
            // and the next restartLoader starts fresh.
            getActivity().getSupportLoaderManager().destroyLoader(loader.getId());
        }

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (mList != null) {
            mList.setAdapter(null);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both onAttach overloads keep the host as mContext, which the loader, adapter and
        // callback use.
        mContext = context;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public void onPause() {
        if (mDialogHandler != null) {
            // Drops a pending show so the dialog does not pop up over a paused screen.
            mDialogHandler.removeCallbacksAndMessages(null);
        }
        mNewlyFollowingUserId = null;
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the static dialog only when it belongs to this fragment's activity, so a dialog
        // owned by another activity stays reachable.
        if (mDialog != null && mDialog.getOwnerActivity() == getActivity()) {
            mDialog = null;
        }
    }

    /**
     * Listeners and the button are set before show; the negative button can only be fetched and
     * tinted after show, because AlertDialog creates its buttons on show.
     */
    private static void showCustomADialog() {
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setCancelable(true);
        String cancelLabel = mDialog.getContext().getString(R.string.cancel);

        // Cancel button records a close with type "in".
        mDialog.setButton(DialogInterface.BUTTON_NEGATIVE, cancelLabel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                trackCancelDialogImpressionMetric("in");
                dialog.dismiss();
            }
        });

        // Cancelling by back press or an outside touch records a close with type "out".
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                trackCancelDialogImpressionMetric("out");
                dialog.dismiss();
            }
        });

        // Every way of closing ends here and removes the fragment found by tag from the owner
        // activity, if it is still added.
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                FragmentActivity fragActivity = (FragmentActivity)(mDialog.getOwnerActivity());
                FollowRecommendationFragment followRecommendationFragment = (FollowRecommendationFragment) fragActivity.getSupportFragmentManager()
                        .findFragmentByTag(FollowRecommendationFragment.TAG_FOLLOW_RECOMMENDATION_FRAGMENT);
                if (followRecommendationFragment != null && followRecommendationFragment.isAdded()) {
                    fragActivity.getSupportFragmentManager().beginTransaction().remove(followRecommendationFragment).commit();
                }
            }
        });

        if (mDialog != null) {
            mDialog.show();
            int buttonColor = UIUtils.getPrimaryColor(mDialog.getContext());

            mDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(buttonColor);
            mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            // White window background with the dim behind the dialog turned off.
            mDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }

    private static void setMinCountFollowRecommendation(int count) {
        MIN_COUNT_FOLLOW_RECOMMENDATION = count;
    }

    private static void setMaxWaitTimeForRecommendation(int timeout) {
        MAX_WAIT_TIME_FOR_RECOMMENDATION = timeout;
    }

    /**
     * Close metric tagged with the shared impression id and the given close type.
     */
    private static void trackCancelDialogImpressionMetric(String type) {
        MetricBuilder.create().setMetricType("action")
                .setIdentifier("closeFollowRecommendations")
                .addMetadata("ImpressionId", mUUID)
                .addMetadata("Type", type).track();
    }

    /**
     * The dialog's owner activity is recorded so the dismiss listener and onDestroy can find it
     * later.
     */
    private void initSetup() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        /** Pass null as the parent view because its going in the dialog layout */
        View dialogLayout = getActivity().getLayoutInflater().inflate(R.layout.follow_recommendation_list, null, false);
        mList = (ListView) dialogLayout.findViewById(R.id.reco_listview);


        String titleString = getActivity().getString(R.string.suggested_people);
        SpannableString titleSpanString = new SpannableString(titleString);

        // The title is set to 16 dip over its whole length.
        titleSpanString.setSpan(new AbsoluteSizeSpan(16, true), 0, titleSpanString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        // Bold is added only below Lollipop.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            titleSpanString.setSpan(new StyleSpan(Typeface.BOLD), 0, titleSpanString.length(), 0);
        }

        builder.setTitle(titleSpanString);
        builder.setView(dialogLayout);

        mDialog = builder.create();
        mDialog.setOwnerActivity(getActivity());
        mDialogHandler = new DialogHandler();
        mUUID = Utils.generateUUID();
    }

    private void triggerDataSync() {
        // Start time in nanoseconds for the wait check in the callback.
        mStartTime = System.nanoTime();
        ServerApi.getFollowRecommendationList(mNewlyFollowingUserId, new FollowRecommendationCallback());
    }

    /**
     * Starts from the first row and stops at the minimum count; for example, 5 rows with a minimum
     * of 3 give the first 3 users, while a null or empty cursor gives an empty list.
     */
    private void updateMinRecommendedUserList(Cursor cursor) {
        mMinRecommendedUserList = new ArrayList<>();
        if (cursor != null && cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                User rUser = User.createChannelProfileCardCursor(cursor);
                mMinRecommendedUserList.add(rUser);
                if (mMinRecommendedUserList.size() == MIN_COUNT_FOLLOW_RECOMMENDATION)
                    break;
                cursor.moveToNext();
            }
        }
    }

    private void trackShowDialogImpressionMetric() {
        // Each shown user is paired with the algorithm id recorded for it in the reply.
        List<TrackerHelper.TrackedSessionRecommendation> trackedFollowRecommendations = new ArrayList<>();
        for (User user : mMinRecommendedUserList) {
            trackedFollowRecommendations.add(new TrackerHelper.TrackedSessionRecommendation(user.getUserId(), mMetricsTrackerMap.get(user.getUserId())));
        }
        MetricBuilder.create().setMetricType("impression")
                .setIdentifier("followRecommendationCard")
                .addMetadata("ImpressionId", mUUID)
                .addMetadata("RecommendationObjects", trackedFollowRecommendations).track();
    }

    /**
     * Created in initSetup on the main thread, so messages are handled on that thread's looper.
     */
    private static class DialogHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_DIALOG:
                    showCustomADialog();
                    break;
                default:
                    break;
            }
        }
    }

    private class FollowRecommendationCallback extends NetworkRequestCallBack<List<Recommendation>> {
        @Override
        protected void handleResponse(ApiResponse<List<Recommendation>> response) {
            String currentUserId = StateManager.getUserId(mContext);
            List<Recommendation> recommendations = response.getValue();
            // Only the id list is reset; the algorithm map keeps earlier entries.
            mRecommendedUserIdList = new ArrayList<>();

            for (Recommendation recommendedUser : recommendations) {
                String userId = recommendedUser.getId();
                int algorithmId = recommendedUser.getAlgorithmId();
                // Don't show if you are already following or it's you
                if (!UserContextCacheImpl.getInstance().isFollowing(userId) && !currentUserId.equals(userId)) {
                    mRecommendedUserIdList.add(userId);
                    mMetricsTrackerMap.put(userId, algorithmId);
                }
            }

            // Elapsed time in milliseconds; for example, 1,200,000,000 ns becomes 1200 ms.
            final long timeElapsedForResponse = TimeUnit.MILLISECONDS.convert(System.nanoTime() - mStartTime, TimeUnit.NANOSECONDS);
            // The threshold is already in milliseconds, so the conversion keeps it at 1800.
            final long thresholdWaitTime = TimeUnit.MILLISECONDS.convert(MAX_WAIT_TIME_FOR_RECOMMENDATION, TimeUnit.MILLISECONDS);

            // The loader restarts only for a timely reply, a live activity, an attached fragment
            // and enough remaining ids; for example, 2 ids with a minimum of 3 show nothing.
            if ((timeElapsedForResponse <= thresholdWaitTime)
                    && (getActivity() != null && !getActivity().isFinishing() && isAdded()
                    && mRecommendedUserIdList.size() >= MIN_COUNT_FOLLOW_RECOMMENDATION)) {
                getActivity().getSupportLoaderManager().restartLoader(FOLLOW_REC_LOADER, null, FollowRecommendationFragment.this);
            }
        }

        @Override
        protected void handleServerError(ResponseException e) {
            super.handleServerError(e);
            DDLog.e("DD", "FollowRecommendation callback failed", e);
        }
    }

}
