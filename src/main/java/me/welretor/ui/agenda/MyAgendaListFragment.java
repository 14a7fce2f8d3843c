/*
 * Shows the user's saved agenda list with a calendar-sync button, and above it a card of
 * recommended sessions. On activity creation and on each resume, triggerDataSync may ask the
 * server for recommendations. The callback fills mAlgorithmIdMap with the ids that are not already
 * favorites, then restarts the recommendation loader. onLoadFinished branches on the loader id: it
 * either fills the card or hands the agenda to the superclass and rebuilds the lists used for
 * syncing and tracking. The sync button asks for WRITE_CALENDAR and, once that is granted, runs
 * MyAgendaCalendarSync on mActualAgendaItems.
 */
package me.welretor.ui.agenda;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.welretor.R;
import me.welretor.analytics.MetricBuilder;
import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.model.v2.recommendations.Recommendation;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.services.ResponseException;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.cloudconfig.CloudConfigSetting;
import me.welretor.image.Utils;
import me.welretor.ui.cards.SessionRecommendationCard;
import me.welretor.ui.util.PermissionsManager;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.util.DDLog;
import me.welretor.util.LogUtils;
import me.welretor.views.ColoredButton;

import org.apache.commons.lang3.StringUtils;

/**
 * Acts as the click listener for its own sync button and as the PermissionsManager callback for
 * the calendar permission request.
 */
public class MyAgendaListFragment extends NestedAgendaListFragment implements View.OnClickListener, PermissionsManager.PermissionGrantedCallback {

    public static final String TAG = LogUtils.getTag(MyAgendaListFragment.class);

    /**
     * One request code ties together requestCalendarPermission, takeAction, takeCancelAction and
     * onRequestPermissionsResult, so each can recognise the calendar flow.
     */
    private static final int REQUEST_CODE_ASK_PERMISSIONS = 123;
    /**
     * onCreateLoader and onLoadFinished branch on this id, and onLoadFinished treats every other
     * loader id as the main agenda list.
     */
    private static final int RECOMMENDED_SESSIONS_LOADERS = 1;

    /**
     * Maps each recommended session id to its algorithm id. The keys are exactly the ids the
     * recommendation loader loads. The map is cleared and refilled on every recommendation
     * response.
     */
    private Map<String, Integer> mAlgorithmIdMap = new HashMap<>();
    private SessionRecommendationCard mSessionRecommendationView;
    private TextView mSuggestedSessionHeader;

    private AgendaCursorAdapter mRecommendationCursorAdapter;
    private ColoredButton mListTaskButton;
    /**
     * Holds only the rows that carry a non-blank item id, and these are the only rows sent to the
     * calendar sync. It is null after an empty load.
     */
    private List<AgendaViewModel> mActualAgendaItems;
    /**
     * Holds both item ids and meeting ids and is used only as tracking metadata.
     */
    private List<Object> mFavoriteAgendaIds;

    @Override
    public void takeAction(int requestCode) {

        if (requestCode == REQUEST_CODE_ASK_PERMISSIONS) {

            if (mListTaskButton != null && mListTaskButton.isShown()) {
                mListTaskButton.showProgress();
            }

            if (mActualAgendaItems != null && mActualAgendaItems.size() > 0) {
                new MyAgendaCalendarSync().execute(mActualAgendaItems);
            } else {
                Toast.makeText(getActivity(), R.string.nothing_to_sync, Toast.LENGTH_SHORT).show();
            }

            mListTaskButton.hideProgress();

        }
    }

    @Override
    public void takeCancelAction(int requestCode) {

        // Hide the button progress if the button is shown
        if (requestCode == REQUEST_CODE_ASK_PERMISSIONS) {
            if (mListTaskButton != null && mListTaskButton.isShown()) {
                mListTaskButton.hideProgress();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.my_agenda_view, container, false);
        mSessionRecommendationView = (SessionRecommendationCard) root.findViewById(R.id.session_rec_view);
        mSuggestedSessionHeader = (TextView) root.findViewById(R.id.suggested_session_header);
        mSessionRecommendationView.setCardElevation(0);
        View agendalist = super.onCreateView(inflater, container, savedInstanceState);
        mListTaskButton = (ColoredButton) agendalist.findViewById(R.id.task_button);
        mListTaskButton.setVisibility(View.VISIBLE);
        mListTaskButton.setData(getActivity().getString(R.string.sync_with_calendar), UIUtils.getPrimaryColor(getActivity()), this);

        LinearLayout rootLayout = (LinearLayout) root.findViewById(R.id.my_agenda_root_layout);

        rootLayout.addView(agendalist);

        // Set again further down whenever a microsession load replaces mAdapter.
        mAdapter.setViewTrackerConstant("bookmarks");

        return root;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialize the recommendation adapter
        mRecommendationCursorAdapter = createCursorAdapter();
    }

    @Override
    public void loadData() {

        // Skips the reload when the fragment is detached or its activity is finishing, because
        // getLoaderManager and the loader context need a live host.
        if (isAdded() && !getActivity().isFinishing()) {

            // Start loading the main agenda list
            getLoaderManager().restartLoader(AgendaLoader.MY_AGENDA_LOADER_ID, null, this);

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        triggerDataSync();
    }

    @Override
    public Loader<List<AgendaViewModel>> onCreateLoader(int loaderId, Bundle args) {

        AgendaLoader agendaLoader = null;

        if (loaderId == AgendaLoader.MY_AGENDA_LOADER_ID) {
            agendaLoader = new AgendaLoader(mContext, UserContextCacheImpl.getInstance().getFavoriteItemIds(), loaderId);
        } else if (loaderId == RECOMMENDED_SESSIONS_LOADERS) {
            List<String> recommendedSessionIds = new ArrayList<>();
            recommendedSessionIds.addAll(mAlgorithmIdMap.keySet());
            agendaLoader = new AgendaLoader(mContext, recommendedSessionIds, loaderId);
        }
        return agendaLoader;
    }


    @Override
    protected boolean showAddToMyAgendaButton() {
        return false;
    }

    @Override
    public void onLoadFinished(Loader<List<AgendaViewModel>> loader, List<AgendaViewModel> data) {

        // Drops results that arrive after the fragment has stopped being in a valid state.
        if (UIUtils.isFragmentInValidState(this)) {
            if (loader.getId() == RECOMMENDED_SESSIONS_LOADERS && isAdded()) {
                // This is the recommended sessions data
                mSessionRecommendationView.setItemAlgorithmMap(mAlgorithmIdMap);
                mSessionRecommendationView.setup(data, null);
                // The header and card show only when the card holds at least three sessions after
                // setup. For example, two recommendations hide both the header and the card.
                if (data != null && data.size() > 0 && mSessionRecommendationView.getSessions().size() >= 3) {
                    mSuggestedSessionHeader.setVisibility(View.VISIBLE);
                    mSessionRecommendationView.setVisibility(View.VISIBLE);
                    // Notify change
                    mRecommendationCursorAdapter.notifyDataSetChanged();

                } else {
                    mSuggestedSessionHeader.setVisibility(View.GONE);
                    mSessionRecommendationView.setVisibility(View.GONE);
                }

            } else {

                if (loader instanceof AgendaLoader) {

                    AgendaLoader agendaLoader = (AgendaLoader) loader;
                    mHasMicroSessions = agendaLoader.isHasMicrosessions();

                    // Microsessions need their own adapter
                    if (mHasMicroSessions) {
                        // When the load contains microsessions, the adapter is rebuilt with that
                        // flag, attached to the list and stripped of the divider decoration. This
                        // happens before super.onLoadFinished runs on the same data.
                        mAdapter = null;
                        mAdapter = new MyAgendaAdapter(mContext, getItemIsOnMyAgendaDrawable(), mHasMicroSessions, showAddToMyAgendaButton());
                        mAdapter.setViewTrackerConstant("bookmarks");
                        mRecyclerView.setAdapter(mAdapter);
                        mRecyclerView.removeItemDecoration(mDividerItemDecorationAgenda);
                    }
                }

                {
                    super.onLoadFinished(loader, data);
                }

                // getActualAgendaItems reads mAgendaViewModels rather than data, so it must run
                // after super.onLoadFinished. trackFragmentView in turn needs the id list it
                // builds.
                if (data != null && data.size() > 0) {
                    getActualAgendaItems();
                    trackFragmentView();
                } else {
                    // Setting both lists to null makes the sync paths show the nothing-to-sync
                    // toast and makes tracking skip.
                    mActualAgendaItems = null;
                    mFavoriteAgendaIds = null;
                }

            }
        }
    }

    @Override
    public void onLoaderReset(Loader<List<AgendaViewModel>> loader) {
        super.onLoaderReset(loader);
        // Clears the recommendation adapter's cursor together with the superclass's reset.
        mRecommendationCursorAdapter.swapCursor(null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        triggerDataSync();
    }


    @Override
    public void onStop() {
        super.onStop();
        // tearDown runs on every stop, while the adapter itself is created only once in onCreate.
        if (mRecommendationCursorAdapter != null) {
            mRecommendationCursorAdapter.tearDown();

        }
    }

    @Override
    public void onClick(View v) {
        // Checks the list before asking for permission, so the user is not prompted when there is
        // nothing to sync.
        if (mActualAgendaItems != null && mActualAgendaItems.size() > 0) {
            requestCalendarPermission();
        } else {
            Toast.makeText(getActivity(), R.string.nothing_to_sync, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS: {
                // Android delivers empty result arrays when a request is interrupted, so that case
                // is handled as a denial and shows the snackbar.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mListTaskButton.showProgress();
                    if (mActualAgendaItems != null && mActualAgendaItems.size() > 0) {
                        new MyAgendaCalendarSync().execute(mActualAgendaItems);
                    } else {
                        Toast.makeText(getActivity(), R.string.nothing_to_sync, Toast.LENGTH_SHORT).show();
                    }

                    mListTaskButton.hideProgress();

                } else {
                    UIUtils.showSnackBar(this.getResources().getString(R.string.calendar_permssion_denied), getActivity());
                }

                break;

            }

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    private void requestCalendarPermission() {
        // A single-entry map links WRITE_CALENDAR to its readable label. The fragment is passed
        // both as the requesting fragment and as the grant/cancel callback.
        Map<String, String> permissionMessageMap = new HashMap<>();
        permissionMessageMap.put(Manifest.permission.WRITE_CALENDAR, getResources().getString(R.string.calendar));
        PermissionsManager.askMultiplePermissions(permissionMessageMap, this, REQUEST_CODE_ASK_PERMISSIONS, this, getActivity(), getActivity().getString(R.string.request_sync_calendar_permission));
    }

    @Override
    protected void trackFragmentView() {
        // Sends no view metric when the last load produced no item or meeting ids.
        if (mFavoriteAgendaIds != null && mFavoriteAgendaIds.size() > 0) {
            MetricBuilder.create()
                    .setMetricType("view")
                    .setIdentifier("bookmarks")
                    .addMetadata("Type", "agenda")
                    .addMetadata("Items", mFavoriteAgendaIds)
                    .track();
        }
    }

    private void getActualAgendaItems() {
        // Rows with a non-blank item id go into both lists, while rows with only a non-empty
        // meeting id go into the id list alone. For example, two sessions plus one meeting give
        // two sync items and three ids.
        mActualAgendaItems = new ArrayList<>();
        mFavoriteAgendaIds = new ArrayList<>();
        for (AgendaViewModel agendaViewModel : mAgendaViewModels) {
            if (agendaViewModel.getItem() != null && StringUtils.isNotBlank(agendaViewModel.getItem().getId())) {
                mActualAgendaItems.add(agendaViewModel);
                mFavoriteAgendaIds.add(agendaViewModel.getItem().getId());
            } else if (agendaViewModel.getMeeting() != null && StringUtils.isNotEmpty(agendaViewModel.getMeeting().getMeetingID())) {
                mFavoriteAgendaIds.add(agendaViewModel.getMeeting().getMeetingID());
            }

        }
    }

    private void triggerDataSync() {

        // Requests recommendations only when the identity service is enabled and the
        // ENABLE_SESSION_RECOMMENDATION cloud setting is on. Because it is called from both
        // onActivityCreated and onResume, a first start can issue two requests.
        if (Utils.isIdentityServiceEnabled(getActivity())) {
            boolean enabledSetting = CloudConfigFileManager.isSettingEnabled(getActivity(), CloudConfigSetting.ENABLE_SESSION_RECOMMENDATION, true);
            if (enabledSetting) {
                ServerApi.getSessionRecommendations(new SessionRecommendationCallback());
            }
        }
    }


    /**
     * Protected so subclasses can supply their own adapter. It uses getActivity, so it must be
     * called while the fragment is attached.
     */
    protected AgendaCursorAdapter createCursorAdapter() {
        return new AgendaCursorAdapter(getActivity(), null, 0, showAddToMyAgendaButton(), getItemIsOnMyAgendaDrawable());
    }

    /**
     * Inner class, so each response writes straight into the enclosing fragment's mAlgorithmIdMap
     * and restarts that fragment's loader.
     */
    class SessionRecommendationCallback extends NetworkRequestCallBack<List<Recommendation>> {
        @Override
        protected void handleResponse(ApiResponse<List<Recommendation>> response) {

            if (UIUtils.isFragmentInValidState(MyAgendaListFragment.this)) {

                List<Recommendation> recommendations = response.getValue();
                List<String> itemIds = UserContextCacheImpl.getInstance().getFavoriteItemIds();
                // The map is cleared first so recommendations from earlier responses do not
                // linger. Ids already in favorites are skipped: for recommendations A, B and C
                // with B favorited, the map holds only A and C before the loader restarts.
                mAlgorithmIdMap.clear();
                for (Recommendation recommendation : recommendations) {
                    String id = recommendation.getId();
                    if (!itemIds.contains(id)) mAlgorithmIdMap.put(id, recommendation.getAlgorithmId());
                }
                // Reload the recommended sessions
                getLoaderManager().restartLoader(RECOMMENDED_SESSIONS_LOADERS, null, MyAgendaListFragment.this);
            } else {
                DDLog.e("MyAgendaListFragment is in an invalid state");
            }

        }

        @Override
        protected void handleServerError(ResponseException e) {
            // A server error only logs the exception, and the card keeps whatever it showed
            // before.
            super.handleServerError(e);
            DDLog.e("MyAgendaListFragment", "Execute recommendation", e);
        }

        @Override
        protected void handleNoNetwork(ResponseException e) {
            // Only delegates to the base handling and leaves the recommendation card unchanged.
            super.handleNoNetwork(e);
        }
    }
}
