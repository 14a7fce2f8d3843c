/*
 * Shows one day's agenda as a vertical list, loads its models through a loader, and keeps track of
 * which event is current. The arguments bundle built by createInstance is read in onCreate to set
 * the list id, the day, the parent id and the micro-session flag, and the event time zone is
 * resolved at the same point. onActivityCreated and every user-context cache update restart loader
 * 110, whose results reach onLoadFinished. That method fills the adapter, scrolls to the current
 * event on the first non-empty load and records a view metric. When the day is today, scroll
 * callbacks report the current event position and the visible range to a parent
 * AgendaViewFragment.
 */
package me.welretor.ui.agenda;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import me.welretor.R;
import me.welretor.analytics.MetricBuilder;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.cache.UserContextCacheListener;
import me.welretor.model.Admin;
import me.welretor.ui.BaseFragment;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.util.DDLog;
import me.welretor.util.DateUtils;
import me.welretor.util.LogUtils;

import org.apache.commons.lang3.StringUtils;

public class NestedAgendaListFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<List<AgendaViewModel>> {

    public static final int REQUEST_CODE = 100;
    public static final String HAS_MICROSESSIONS = "has_microsessions";
    protected static final String DAY_ARGS = "day_args";

    private static final String TAG = LogUtils.getTag(NestedAgendaListFragment.class);

    protected DividerItemDecorationAgenda mDividerItemDecorationAgenda;
    protected RecyclerView mRecyclerView;
    protected Context mContext;
    protected NestedAgendaAdapter mAdapter;

    protected List<AgendaViewModel> mAgendaViewModels;
    protected String mListId;
    protected boolean mHasMicroSessions;
    private Date mDate;
    private TextView mEmptyView;
    private String mEventTimeZone;
    private boolean mListInitialized;
    private LinearLayoutManager mLayoutManager;
    private boolean isCurrentDay = false;
    private int currentEventPosition = -1;
    private ProgressBar mLoadingView;
    private UserContextCacheListener mUserContextCacheListener;
    private String mParentId;

    /**
     * Copies argsBundle so the caller's bundle is left alone, and lets extra keys such as
     * "parent_id" pass through to onCreate.
     */
    public static NestedAgendaListFragment createInstance(String listId, String day, boolean hasMicroSessions, Bundle argsBundle) {

        NestedAgendaListFragment nestedAgendaListFragment = new NestedAgendaListFragment();
        Bundle args = new Bundle(argsBundle);
        args.putString("ARGS", listId);
        args.putBoolean(HAS_MICROSESSIONS, hasMicroSessions);
        args.putString(DAY_ARGS, day);
        nestedAgendaListFragment.setArguments(args);
        return nestedAgendaListFragment;
    }

    /**
     * Identify current event from passed data
     *
     * @return current event position index or the passed default value (if all events finished)
     */
    protected int getCurrentEventPosition(@NonNull List<AgendaViewModel> agendaViewModels, int defaultValue) {

        int currentEvent = 0;
        long eventTime = 0;

        for (AgendaViewModel agendaViewModel : agendaViewModels) {

            // eventTime is not reset on each pass, so a model with neither item nor meeting is
            // judged by the previous model's end time.
            if (agendaViewModel.item != null) {
                eventTime = agendaViewModel.item.getEndDate().getTime();
            } else if (agendaViewModel.meeting != null) {
                eventTime = agendaViewModel.meeting.getTime().getEndTime().getTime();
            }

            // A zero end time counts as not yet ended and stops the walk.
            if (eventTime > 0 && DateUtils.isInPast(new Date(eventTime))) {
                currentEvent = currentEvent + 1;
            } else {
                break;
            }
        }

        currentEvent = currentEvent != agendaViewModels.size() ? currentEvent : defaultValue;

        return currentEvent;
    }

    public void loadData() {
        if (isAdded() && !getActivity().isFinishing()) {
            // Uses the same id that onCreateLoader checks. restartLoader discards any earlier
            // result so that changed data is queried again.
            getLoaderManager().restartLoader(110, null, this);
        }
    }

    public void goToNow() {
        if (mAgendaViewModels != null) {
            scrollToCurrentEvent(mAgendaViewModels);
        }
    }

    public void onHorizontalScroll() {

        if (mLayoutManager != null) {

            // The first position is the first completely visible item, while the last may be only
            // partly visible, so the difference passed below is an approximate count of visible
            // rows.
            int firstVisibleItemPosition = mLayoutManager.findFirstCompletelyVisibleItemPosition();
            int lastVisibleItemPosition = mLayoutManager.findLastVisibleItemPosition();

            if (mAgendaViewModels != null && isCurrentDay) {

                if (getParentFragment() != null && getParentFragment() instanceof AgendaViewFragment) {
                    ((AgendaViewFragment) this.getParentFragment()).mNowButton.setSameDayData(currentEventPosition, firstVisibleItemPosition, lastVisibleItemPosition - firstVisibleItemPosition);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Reloads whenever the user-context cache changes. The listener is registered at the end
        // of onCreate and removed in onDestroy, so it lives exactly as long as the fragment.
        mUserContextCacheListener = new UserContextCacheListener() {
            @Override
            public void userContextCacheUpdated() {
                loadData();
            }
        };

        final Bundle args = getArguments();
        String date = null;
        if (args != null) {
            mListId = args.getString("ARGS");
            mHasMicroSessions = args.getBoolean(HAS_MICROSESSIONS);
            date = args.getString(DAY_ARGS);
            mParentId = args.getString("parent_id");
        }
        Admin admin = CloudConfigFileManager.getEventConfig(getActivity());
        if (admin != null) {
            mEventTimeZone = admin.getTimeZone();
        } else {
            // Without an event config, the device's default zone is used.
            mEventTimeZone = TimeZone.getDefault().getID();
        }

        // If the day is missing or fails to parse, mDate stays null, so isCurrentDay stays false
        // and the loader gets a null date.
        if (StringUtils.isNotBlank(date)) {
            try {
                mDate = DateUtils.DATE_FORMAT.YEAR_MONTH_DAY.getDate(date);
            } catch (Exception e) {
                DDLog.e(TAG, e.getMessage(), e);
            }
        }


        UserContextCacheImpl.getInstance().addListener(mUserContextCacheListener);

        Date today = new Date();
        if (mDate != null) {
            isCurrentDay = org.apache.commons.lang3.time.DateUtils.isSameDay(today, mDate);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadData();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mEmptyView.setVisibility(View.GONE);
    }

    @Override
    public Loader<List<AgendaViewModel>> onCreateLoader(int qid, Bundle args) {

        Loader<List<AgendaViewModel>> agendaViewModelsLoader = null;
        // Any other id yields null.
        if (qid == 110) {
            agendaViewModelsLoader = new AgendaLoader(mContext, mDate, mListId, mParentId, mEventTimeZone, qid);
        }

        return agendaViewModelsLoader;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
    }

    @Override
    public void onDestroy() {
        UserContextCacheImpl.getInstance().removeListener(mUserContextCacheListener);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.agenda_day_list_view, container, false);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.agenda_list_recycler_view);
        mEmptyView = (TextView) rootView.findViewById(R.id.empty_view);
        mLayoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new NestedAgendaAdapter(mContext, getItemIsOnMyAgendaDrawable(), mHasMicroSessions, showAddToMyAgendaButton());
        mAdapter.setViewTrackerConstant("list");
        mRecyclerView.setAdapter(mAdapter);
        if (!mHasMicroSessions) {
            mDividerItemDecorationAgenda = new DividerItemDecorationAgenda(getActivity(), LinearLayoutManager.VERTICAL);
            mRecyclerView.addItemDecoration(mDividerItemDecorationAgenda);
        }

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                onHorizontalScroll();
            }
        });
        mLoadingView = (ProgressBar) rootView.findViewById(R.id.base_list_progress);
        mLoadingView.setVisibility(View.VISIBLE);
        // Replaces the empty view found above with the base list's empty text, and that second
        // view is the one that onViewCreated and onLoadFinished toggle.
        mEmptyView = (TextView) rootView.findViewById(R.id.base_list_empty_text);

        return rootView;
    }

    @Override
    public void onLoadFinished(Loader<List<AgendaViewModel>> loader, List<AgendaViewModel> data) {

        mLoadingView.setVisibility(View.GONE);
        // An empty or null result leaves mAgendaViewModels holding any earlier list, so goToNow
        // can still scroll by it.
        if (data != null && data.size() > 0) {

            mEmptyView.setVisibility(View.GONE);
            mAgendaViewModels = data;
            mRecyclerView.setVisibility(View.VISIBLE);
            mAdapter.setData(data);
            // The automatic scroll runs only on the first non-empty load, so reloads triggered by
            // the cache listener do not move the user's position.
            if (!mListInitialized) {
                scrollToCurrentEvent(data);
                mListInitialized = true;
            }

            // Recomputed on every load so that "now" reporting follows events as they end.
            currentEventPosition = getCurrentEventPosition(data, -1);

            trackFragmentView();

        } else {
            mRecyclerView.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onLoaderReset(Loader<List<AgendaViewModel>> loader) {
    }

    protected Drawable getItemIsOnMyAgendaDrawable() {
        return UIUtils.colorImageDrawablesAndMutate(R.drawable.added_to_agenda, getActivity(), UIUtils.getPrimaryColor(getActivity()));
    }

    protected boolean showAddToMyAgendaButton() {
        return true;
    }

    /**
     * A result of -1, meaning every event has ended or the list is empty, leaves the scroll
     * position unchanged. The isAdded check avoids touching the layout manager after the fragment
     * has been detached.
     */
    protected void scrollToCurrentEvent(@NonNull List<AgendaViewModel> agendaViewModels) {
        currentEventPosition = getCurrentEventPosition(agendaViewModels, -1);
        if (currentEventPosition != -1 && isAdded()) {
            mLayoutManager.scrollToPositionWithOffset(currentEventPosition, 0);
        }
    }

    @Override
    protected void trackFragmentView() {
        // Nothing is tracked without a list id or loaded data, which also guarantees that get(0)
        // below has an element.
        if (StringUtils.isEmpty((mListId)) || mAgendaViewModels == null || mAgendaViewModels.size() <= 0) {
            return;
        }

        // With a parent id, all session ids are sent. Otherwise only the first model's id is sent,
        // falling back to its meeting id when it has no item.
        if (StringUtils.isNotEmpty(mParentId))
            trackSessionView();
        else
            MetricBuilder.create()
                    .setMetricType("view").setIdentifier("list")
                    .addMetadata("ListId", mListId)
                    .addMetadata("FirstItemId", mAgendaViewModels.get(0).item != null
                            ? mAgendaViewModels.get(0).item.getId() : mAgendaViewModels.get(0).meeting.getMeetingID())
                    .track();
    }

    /**
     * Only models that carry an item contribute ids; meeting models are skipped.
     */
    private void trackSessionView() {
        List<Object> ids = new ArrayList<>();
        for (AgendaViewModel viewModel : mAgendaViewModels) {
            if (viewModel.item != null) {
                ids.add(viewModel.item.getId());
            }
        }

        MetricBuilder.create()
                .setMetricType("view").setIdentifier("list")
                .addMetadata("Items", ids)
                .addMetadata("Type", "Sessions")
                .addMetadata("AssociatedViewItemId", mParentId)
                .track();
    }
}
