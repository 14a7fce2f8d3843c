/*
 * Shows a pull-to-refresh list of activity groups: either the global feed, or a feed filtered to
 * one user, item or hashtag chosen from the launching URI. Network fetches go through ServerApi
 * with a result receiver, and its status codes drive the loading, error and load-more UI. Two
 * chained cursor loaders then read the stored groups and their activity rows into the adapter. The
 * "updated" time of the last loaded group is kept as the paging bound, where null means fetch the
 * newest page. While resumed, a handler re-runs a background global fetch every 45 seconds.
 */
package me.welretor.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.melnykov.fab.FloatingActionButton;
import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;

import de.greenrobot.event.EventBus;

import java.util.Date;

import me.welretor.R;
import me.welretor.action.ApiErrorHandler;
import me.welretor.activity.BaseFragmentActivity;
import me.welretor.analytics.MetricBuilder;
import me.welretor.api.ServerApi;
import me.welretor.api.services.ResponseException;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.cache.UserContextCacheListener;
import me.welretor.cache.cursoradaptors.ActivityCursorAdapter;
import me.welretor.cache.service.CResultReceiver;
import me.welretor.cache.service.EventDataNetworkRequestCallBack;
import me.welretor.cloudconfig.CloudConfigSetting;
import me.welretor.db.tables.ActivityGroupTable;
import me.welretor.db.tables.ActivityTable;
import me.welretor.db.tables.HashtagTable;
import me.welretor.db.tables.ItemTable;
import me.welretor.db.tables.UserTable;
import me.welretor.events.Event;
import me.welretor.events.PhotoUploadedEvent;
import me.welretor.image.Utils;
import me.welretor.model.activityfeed.ActivityFeedGroup;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.ui.user.profilev2.ProfileV2ActivityFeedFragment;
import me.welretor.ui.util.FabInfiniteScrollListener;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.util.LogUtils;
import me.welretor.views.activityfeed.ActivityInfoClickListener;
import me.welretor.views.activityfeed.ActivityItemCursorDataChangedEvent;

import org.apache.commons.lang3.StringUtils;

public class ActivityFeedFragment extends BaseListFragment implements LoaderManager.LoaderCallbacks<Cursor>, CResultReceiver.Receiver, UserContextCacheListener {

    public static final String TAG = LogUtils.getTag(ActivityFeedFragment.class);
    /**
     * Extra read from the new-post screen's result in onActivityResult; when true, the list jumps
     * to the top and refreshes.
     */
    public static final String SHOULD_REFRESH_KEY = "shouldRefresh";
    /**
     * Request code used by handleNewPostClick's startActivityForResult and checked again in
     * onActivityResult.
     */
    public static final int REFRESH_RESULT_CODE = 1;

    /**
     * Delay in milliseconds between background fetches: 45000 ms is 45 seconds, and the first
     * fetch is posted 45 s after onResume.
     */
    private static final int ACTIVITY_FEED_REFRESH_INTERVAL = 45000;
    /**
     * Loader for the activity rows; it is restarted only after the group loader (id 0) has
     * delivered its cursor.
     */
    private static final int FEED_ITEMS_LOADER = 1;

    public static final int GLOBAL_LOADER_ID = 0;
    /**
     * Paging bound sent with every fetch; null asks for the newest page, otherwise it holds the
     * updated time of the last group row seen.
     */
    private Date mModifiedBefore;
    private CResultReceiver mReceiver;
    private ActivityCursorAdapter mAdapter;
    /**
     * Last cursor from the group loader, kept so the item-loader callback can swap it back into
     * the adapter together with the item cursor.
     */
    private Cursor mGroupFeedCursor;

    private Handler mDataFetchHandler;

    protected Context mContext;

    protected Uri mLoaderUri;
    protected FeedType mFeedType = FeedType.DEFAULT;

    private SwipeRefreshLayout mPullToRefreshLayout;
    private FloatingActionButton mFloatingActionButton;

    private View mFooterView;
    private TextView mLoadMoreTextView;

    /**
     * Set true when infinite scroll asks for more, and set false when the item loader finishes.
     */
    private boolean mIsSyncing = false;
    /**
     * Cleared when a finished result reports a page end or an empty list; set true again only by
     * doRefresh.
     */
    private boolean mHasMore = true;
    /**
     * Sticky flag: set on error code 1000 and cleared only by a STATUS_RUNNING result, so the
     * error frame stays up across other result codes.
     */
    private boolean isNetworkSyncError = false;

    /**
     * Orientation in force before this fragment locked it to portrait; restored in onDestroy.
     */
    private int mPreviousOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;

    /**
     * Chosen once in onCreate from the loader URI; it selects the loader URI, the server call, the
     * metrics type and the new-post intent.
     */
    protected enum FeedType {
        DEFAULT, USER, ITEM, HASHTAG
    }

    /**
     * Shows the loading view and hides the empty view while loading, and the reverse otherwise; a
     * failure here is ignored.
     */
    public void updateCustomEmptyView(boolean isLoading) {
        try { // mLoadingView and mEmptyView may not be set yet
            if (isLoading) {
                mLoadingView.setVisibility(View.VISIBLE);
                mEmptyView.setVisibility(View.GONE);
            } else {
                mLoadingView.setVisibility(View.GONE);
                mEmptyView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Filtered feeds query groups by the URI's last path segment (the user id, item id or
     * hashtag), while the default feed reads every group. Rows are sorted newest updated first,
     * which updateModifiedBefore relies on.
     */
    public Loader<Cursor> createActivitiesLoader() {

        Uri uri;
        if (mFeedType == FeedType.ITEM || mFeedType == FeedType.USER || mFeedType == FeedType.HASHTAG) {
            uri = ActivityGroupTable.buildActivitiesByActivityGroupingIdUri(mLoaderUri.getLastPathSegment());
        } else {
            uri = ActivityGroupTable.CONTENT_URI;
        }

        return new CursorLoader(getActivity(), uri, UtilCursor.IActivityGroupsQuery.PROJECTION, null, null, "updated DESC");
    }

    public boolean isSyncing() {
        return mIsSyncing;
    }

    public void setIsSyncing(boolean isSyncing) {
        mIsSyncing = isSyncing;
    }

    public boolean hasMore() {
        return mHasMore;
    }

    public void setHasMore(boolean hasMore) {
        mHasMore = hasMore;
    }

    /**
     * Refreshes the feed after a photo was uploaded
     * 
     * @param event
     */
    public void onEvent(PhotoUploadedEvent event) {
        doRefresh();
    }

    /**
     * Only events whose type equals "shouldRefresh", ignoring case, trigger a refresh; every other
     * event is ignored.
     */
    public void onEvent(Event event) {
        if ("shouldRefresh".equalsIgnoreCase(event.getEventType())) {
            doRefresh();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The current orientation is saved before locking to portrait, so that onDestroy can
        // restore it.
        mPreviousOrientation = getActivity().getRequestedOrientation();
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

        // create a reciever that will receive events from the server api
        // callbacks
        mReceiver = new CResultReceiver(new Handler());
        // ServerApi results are delivered to onReceiveResult through this handler, which is bound
        // to the looper of the thread running onCreate.
        mReceiver.setReceiver(this);

        mContext = getActivity();

        setHasOptionsMenu(true);

        informActionBarModeChange(ActionBar.NAVIGATION_MODE_STANDARD);

        // Sources are tried in order: the intent's data URI, then a non-blank "ARGS" argument
        // string, then the all-groups content URI.
        mLoaderUri = getActivity().getIntent().getData();

//        This is where the state is determined
        if (mLoaderUri == null && getArguments() != null && StringUtils.isNotBlank(getArguments().getString("ARGS"))) {
            mLoaderUri = Uri.parse(getArguments().getString("ARGS"));
        } else if (mLoaderUri == null) {
            mLoaderUri = ActivityGroupTable.CONTENT_URI;
        }

        // Check if url contains user id, item slug, or DEFAULT
        if (UserTable.isUserUri(mLoaderUri)) {
            mFeedType = FeedType.USER;
        } else if (ItemTable.isItemUri(mLoaderUri)) {
            mFeedType = FeedType.ITEM;
        } else if (HashtagTable.isHashtagUri(mLoaderUri)) {
            mFeedType = FeedType.HASHTAG;
        }

        mDataFetchHandler = new Handler();

        // Registers the onEvent methods; the registration is undone in onDestroy.
        EventBus.getDefault().register(this);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        final Context context = getActivity();

        String title = getActionBarTitle();
        setActionBarTitle(title);

        mPullToRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.pull_to_refresh_layout);
        mPullToRefreshLayout.setColorSchemeColors(UIUtils.getPrimaryColor(mContext));
        mPullToRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                doRefresh();
            }
        });

        // Must run before onActivityCreated, which attaches the infinite scroll listener to
        // mFloatingActionButton.
        setupFloatingActionButton(v, context);

        mLoadMoreTextView = (TextView) v.findViewById(R.id.load_more);
        // The load-more label hides itself, scrolls the list back to the top and clears the paging
        // bound, so the sync fetches the newest page.
        mLoadMoreTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mLoadMoreTextView.setVisibility(View.GONE);
                if (getAbsListView() != null) {
                    // Posting defers the selection to the list's message queue instead of running
                    // it inside the click.
                    getAbsListView().post(new Runnable() {

                        @Override
                        public void run() {
                            getAbsListView().setSelection(0);

                        }
                    });

                }
                mModifiedBefore = null;
                triggerDataSync();
            }
        });

        return v;
    }

    @Override
    public int getViewIdToInflate() {
        return R.layout.pull_to_refresh_list_view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        LayoutInflater mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Footer row with a loading indicator; triggerDataSync shows it and hideLoadingView hides
        // it.
        mFooterView = mInflater.inflate(R.layout.loading_more, null, false);

        ListView listView = (ListView) getAbsListView();
        ColorDrawable transparentDrawable = new ColorDrawable(getResources().getColor(android.R.color.transparent));
        listView.addFooterView(mFooterView);
        listView.setDivider(transparentDrawable);
        if (mAdapter != null) {
            // the adapter of the view before this one
            EventBus.getDefault().unregister(mAdapter);
        }
        mAdapter = createAdapter();

        // The animation wrapper is what the list displays, but cursors are still given to mAdapter
        // directly.
        SwingBottomInAnimationAdapter swingBottomInAnimationAdapter = new SwingBottomInAnimationAdapter(mAdapter);
        swingBottomInAnimationAdapter.setAbsListView(listView);
        listView.setAdapter(swingBottomInAnimationAdapter);

        listView.setScrollBarStyle(ListView.SCROLLBARS_OUTSIDE_OVERLAY);

        listView.setBackgroundColor(getResources().getColor(R.color.card_holder_background_color));

//        These settings allow for padding around the list view so the cards fit nicely
        listView.setClipToPadding(false);
        int padding = getResources().getDimensionPixelSize(R.dimen.feed_list_padding);
        listView.setPadding(padding, padding, padding, padding);
        listView.setDividerHeight(padding);

        // Filtered feeds show the list at once, while the global feed stays in its loading state
        // until the item loader finishes and calls setListShown(true).
        if (mFeedType == FeedType.USER || mFeedType == FeedType.ITEM || mFeedType == FeedType.HASHTAG) {
            setListShown(true);
        } else {
            setListShown(false);
        }

        // Initial fetch, using whatever paging bound is current (null on first creation).
        triggerDataSync();


//        Transparent selector so no highlight shows when an item is clicked.
        listView.setSelector(android.R.color.transparent);

        FabInfiniteScrollListener scrollListener = new FabInfiniteScrollListener(10) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // mIsSyncing is set on every call, but the next page is only requested once a
                // completed item load has set mModifiedBefore.
                setIsSyncing(true);
                if (mModifiedBefore != null) {
                    triggerDataSync();
                }
            }
        };
        mFloatingActionButton.attachToListView(getAbsListView(), scrollListener, scrollListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts polling: fetchDataRunnable first runs 45 s from now and then reposts itself.
        mDataFetchHandler.postDelayed(fetchDataRunnable, ACTIVITY_FEED_REFRESH_INTERVAL);

        // Restarting reloads the group cursor on every resume, and its completion chains the item
        // loader.
        getLoaderManager().restartLoader(GLOBAL_LOADER_ID, null, this);

        // Adapter rows are redrawn when the user context cache changes; the listener is removed in
        // onPause and again in onDestroy.
        UserContextCacheImpl.getInstance().addListener(this);
    }

    @Override
    public String getViewTrackerConstant() {
        return "activities";
    }

    @Override
    protected void trackFragmentView() {
        // Type defaults to "global". Filtered feeds add the URI's last segment under a key for
        // their type; for example, a hashtag URI ending in "abc" records Type hashtag and Hashtag
        // abc.
        MetricBuilder metricBuilder = MetricBuilder.create().setMetricType("view").setIdentifier(getViewTrackerConstant());
        String type = "global";

        if (mFeedType == FeedType.ITEM) {
            type = "item";
            String targetId = mLoaderUri.getLastPathSegment();
            metricBuilder.addMetadata("ItemId", targetId);
        } else if (mFeedType == FeedType.HASHTAG) {
            type = "hashtag";
            metricBuilder.addMetadata("Hashtag", mLoaderUri.getLastPathSegment());
        } else if (mFeedType == FeedType.USER) {
            type = "user";
            metricBuilder.addMetadata("UserId", mLoaderUri.getLastPathSegment());
        }

        metricBuilder.addMetadata("Type", type);
        metricBuilder.track();
    }


    @Override
    public void onPause() {
        super.onPause();
        if (mDataFetchHandler != null) {
            // Dropping every pending message stops the 45-second polling until onResume posts it
            // again.
            mDataFetchHandler.removeCallbacksAndMessages(null);
        }
        UserContextCacheImpl.getInstance().removeListener(this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Any id other than the two loader ids yields null.
        if (id == GLOBAL_LOADER_ID) {
            return createActivitiesLoader();
        } else if (id == FEED_ITEMS_LOADER) {
            // The item loader reads every activity row, newest created first, whatever the feed
            // type.
            return new CursorLoader(getActivity(), ActivityTable.CONTENT_URI, UtilCursor.IActivityQuery.PROJECTION, null, null,
                                    "created DESC");
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        if (loader.getId() == GLOBAL_LOADER_ID) {
            // The groups are swapped in at once so they show without waiting; the item loader then
            // attaches the activity rows and swaps the same cursor in again.
            mGroupFeedCursor = data;

            // Start loading the items
            getLoaderManager().restartLoader(FEED_ITEMS_LOADER, null,
                                             ActivityFeedFragment.this);
            mAdapter.swapCursor(mGroupFeedCursor);

        } else if (loader.getId() == FEED_ITEMS_LOADER) {
            // Item rows that arrive when the stored group cursor is already closed are dropped.
            if (mGroupFeedCursor.isClosed()) {
                return;
            }

            mAdapter.setItemCursor(data);
            // The event carries the paging bound as it was before this load advances it.
            EventBus.getDefault().post(new ActivityItemCursorDataChangedEvent(mModifiedBefore));

            // Advances the paging bound to the last group's updated time, so the next scroll
            // fetches older groups.
            updateModifiedBefore(mGroupFeedCursor);

            mAdapter.swapCursor(mGroupFeedCursor);
            mAdapter.notifyDataSetChanged();
            setIsSyncing(false);
            setListShown(true);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

        // Only a reset of the group loader clears the adapter; a reset of the item loader leaves
        // it unchanged.
        if (loader.getId() == GLOBAL_LOADER_ID) {
            mAdapter.setItemCursor(null);
            mGroupFeedCursor = null;
            mAdapter.swapCursor(null);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

    }

    @Override
    public void onListItemClick(AbsListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        final Cursor cursor = mAdapter.getCursor();

        // Retrieve the activity for a certain row.
        if (position < cursor.getCount()) {
            ActivityInfoClickListener activityInfo = (ActivityInfoClickListener) v.findViewById(R.id.activity_list_item_info);
            if (activityInfo != null) {
                cursor.moveToPosition(position);
                // The group is built from the row at the clicked position, its items are filled
                // from the adapter's item cursor, and the result is handed to the row's info view.
                ActivityFeedGroup activityGroup = new ActivityFeedGroup(cursor, Utils.createGsonParser());
                activityGroup.initFeedItemList(mAdapter.getItemCursor(), Utils.createGsonParser());

                activityInfo.onActivityItemClicked(activityGroup);
            }
        }
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        // Runs on the receiver's handler for each status the server request reports; the switch
        // sets isLoading and the error flag, then the shared code below updates the UI.
        BaseFragmentActivity activity = (BaseFragmentActivity) getActivity();

        // can be null if the fragment is no longer attached
        if (activity == null) {
            return;
        }

        boolean isLoading = false;
        switch (resultCode) {
            case EventDataNetworkRequestCallBack.STATUS_RUNNING:
                isLoading = true;
                isNetworkSyncError = false;
                activity.hideNetworkErrorFrame();
                break;
            case EventDataNetworkRequestCallBack.STATUS_ERROR:
                // A missing ERROR_CODE reads as 0, and only code 1000 sets the sticky network
                // error flag; every error still goes to ApiErrorHandler.
                int errorCode = resultData.getInt("ERROR_CODE", 0);
                if (errorCode == 1000) {
                    isNetworkSyncError = true;
                }
                ApiErrorHandler apiErrorHandler = new ApiErrorHandler(activity);
                apiErrorHandler.onError(new ResponseException(resultData.getString(Intent.EXTRA_TEXT), errorCode));

                break;
            case EventDataNetworkRequestCallBack.STATUS_FINISHED:
                // Paging ends when PAGE_END is true or when the EMPTY_LIST key is merely present,
                // whatever its value; the footer is then hidden.
                boolean pageEnd = resultData.getBoolean("PAGE_END");
                boolean emptyList = resultData.containsKey("EMPTY_LIST");
                if (emptyList || pageEnd) {
                    setHasMore(false);
                    hideLoadingView();
                }

                break;
            case EventDataNetworkRequestCallBack.ACTIVITY_FEED_HAS_MORE_ITEMS:
                showLoadMoreView();
                break;
            default:
                break;
        }

        // Runs for every result code, so the error frame always follows the sticky flag.
        if (isNetworkSyncError) {
            activity.showNetworkErrorFrame();
        } else {
            activity.hideNetworkErrorFrame();
        }
        activity.updateRefreshStatus(isLoading);
        updateCustomEmptyView(isLoading);

        // Every code except STATUS_RUNNING, including ACTIVITY_FEED_HAS_MORE_ITEMS and unknown
        // codes, stops the refresh spinner and hides the footer.
        if (!isLoading) {
            endRefresh();
        }
    }

    @Override
    public void userContextCacheUpdated() {
        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Restores the orientation saved in onCreate.
        getActivity().setRequestedOrientation(mPreviousOrientation);
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().unregister(mAdapter);
        UserContextCacheImpl.getInstance().removeListener(this);

        // clearReceiver is required to prevent memory leak from receiver
        mReceiver.clearReceiver();
    }

    /**
     * Always fetches the global feed groups, whatever the feed type, with the loading state off;
     * it reposts itself every 45 s until onPause clears the handler.
     */
    private Runnable fetchDataRunnable = new Runnable() {
        @Override
        public void run() {
            if (mReceiver != null) {
                // refresh in the background without showing the loading state
                ServerApi.getActivityFeedGroups(null, mReceiver, false);
            }
            if (mDataFetchHandler != null) {
                mDataFetchHandler.postDelayed(this, ACTIVITY_FEED_REFRESH_INTERVAL);
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result from the new-post screen that carries SHOULD_REFRESH_KEY set to
        // true scrolls to the top and refreshes.
        if (requestCode == REFRESH_RESULT_CODE && resultCode == Activity.RESULT_OK) {
            if (data.getBooleanExtra(SHOULD_REFRESH_KEY, false)) {
                getAbsListView().setSelection(0);
                doRefresh();
            }
        }
    }

    /**
     * Subclasses can override this title; onCreateView applies it.
     */
    protected String getActionBarTitle() {
        return getString(R.string.activity_feed);
    }

    //    The profile feed doesn't show the new post button
    private boolean isNotProfileFragment() {
        return !(this instanceof ProfileV2ActivityFeedFragment);
    }

    private void setupFloatingActionButton(View v, final Context context) {
        mFloatingActionButton = (FloatingActionButton) v.findViewById(R.id.button_floating_action);
        // The new-post button is shown only when this is not the profile feed and the cloud
        // setting does not disable status updates; otherwise it is gone.
        boolean isStatusUpdateDisabled = CloudConfigFileManager.isSettingEnabled(context, CloudConfigSetting.DISABLE_STATUS_UPDATE);
        if (isNotProfileFragment() && !isStatusUpdateDisabled) {
            mFloatingActionButton.setColorNormal(UIUtils.getPrimaryColor(context));
            mFloatingActionButton.setColorPressed(UIUtils.getDarkerPrimaryColorWithHSB(context, 0.9f));
            mFloatingActionButton.setColorRipple(UIUtils.getAccentColor(context));
            mFloatingActionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handleNewPostClick();
                }
            });
        } else {
            mFloatingActionButton.setVisibility(View.GONE);
        }
    }

    private void handleNewPostClick() {
        MetricBuilder.create().setMetricType("action").setIdentifier("newStatusUpdateButton").addMetadata("View", "activities").track();
        Intent intent;

        // From an item feed, the post screen opens for that item's id; otherwise it opens plain.
        // Its result comes back to onActivityResult.
        if (mFeedType == FeedType.ITEM) {
            String itemId = mLoaderUri.getLastPathSegment();
            intent = UpdateFragmentActivity.createIntent(getActivity(), itemId);
        } else {
            intent = new Intent(getActivity(), UpdateFragmentActivity.class);
        }
        startActivityForResult(intent, REFRESH_RESULT_CODE);
    }

    /**
     * Clears the paging bound so the newest page is fetched and re-enables paging. The spinner set
     * here is cleared by endRefresh once a non-running result arrives.
     */
    protected void doRefresh() {
        mModifiedBefore = null;
        triggerDataSync();
        setHasMore(true);

        mPullToRefreshLayout.setRefreshing(true);
        MetricBuilder.create().setMetricType("action").setIdentifier("refreshButton").addMetadata("View", "activities").track();
    }

    protected void endRefresh() {
        mPullToRefreshLayout.setRefreshing(false);
        hideLoadingView();
    }

    protected ActivityCursorAdapter createAdapter() {
        return new ActivityCursorAdapter(mContext);
    }

    /**
     * Shows the footer, then calls the ServerApi method for the feed type with the paging bound
     * and the URI's last segment as the id. The global call passes true, while background polling
     * passes false.
     */
    protected void triggerDataSync() {
        mFooterView.setVisibility(View.VISIBLE);
        if (mFeedType == FeedType.USER) {
            String userId = mLoaderUri.getLastPathSegment();
            ServerApi.getActivityFeedForUser(mModifiedBefore, userId, mReceiver);
        } else if (mFeedType == FeedType.ITEM) {
            String itemId = mLoaderUri.getLastPathSegment();
            ServerApi.getActivityFeedForItem(mModifiedBefore, itemId, mReceiver);
        } else if (mFeedType == FeedType.HASHTAG) {
            String hashTag = mLoaderUri.getLastPathSegment();
            ServerApi.getActivityFeedForHashTag(mModifiedBefore, hashTag, mReceiver);

        } else {
            ServerApi.getActivityFeedGroups(mModifiedBefore, mReceiver, true);
        }
    }

    /**
     * Rows are sorted updated DESC, so the last row is the oldest group, and its millisecond
     * "updated" value becomes the bound. For example, rows updated at 1000, 800 and 500 give 500;
     * an empty cursor leaves the bound unchanged.
     */
    private void updateModifiedBefore(Cursor activityGroupCursor) {
        // Make sure we are at the last entry in the
        // list
        if (activityGroupCursor.moveToLast()) {
            // calculate modifiedBefore by looking at
            // the last date of the items
            int colDate = activityGroupCursor.getColumnIndex("updated");
            Date lastDate = new Date(activityGroupCursor.getLong(colDate));

            // If modifiedBefore is null or we got an older
            // date then save it
            if (mModifiedBefore == null || mModifiedBefore.compareTo(lastDate) > 0) {
                mModifiedBefore = lastDate;
            }
            // set modifiedBefore for next fetch
            mModifiedBefore = lastDate;
        }
    }

    private void hideLoadingView() {
        mFooterView.setVisibility(View.GONE);
    }

    private void showLoadMoreView() {
        // The label is shown only when the host activity is valid and the view has been created.
        if  (UIUtils.isActivityInValidState(getActivity()) && mLoadMoreTextView != null) {
            mLoadMoreTextView.setVisibility(View.VISIBLE);
        }
    }
}
