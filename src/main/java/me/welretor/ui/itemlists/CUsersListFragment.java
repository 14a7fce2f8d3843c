/*
 * Lists users in one of three modes chosen from the hosting intent's data URI. A user-list URI
 * loads that URI directly. A search URI loads the search results. Otherwise the action bar shows a
 * group drop-down fed by a separate groups loader. Both loaders go through createCursorLoader and
 * onLoadFinished, which are told apart by loader id. Choosing a group stores its id in
 * mFilterDataBundle and restarts the user loader with it, and onResume restarts with that same
 * bundle so the selection is reapplied. Cloud config flags read in onCreate decide whether "All"
 * loads the whole user table and which entries the navigation cursor adds.
 */
package me.welretor.ui.itemlists;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import me.welretor.R;
import me.welretor.analytics.MetricBuilder;
import me.welretor.api.ServerApi;
import me.welretor.cloudconfig.CloudConfigSetting;
import me.welretor.db.tables.GroupTable;
import me.welretor.db.tables.UserTable;
import me.welretor.image.Utils;
import me.welretor.ui.BaseUserListFragment;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.views.AdapterConfig;
import me.welretor.views.MainNavigationCursorAdapter;
import me.welretor.views.UserGroupsNavigationCursor;

import org.apache.commons.lang3.StringUtils;

public class CUsersListFragment extends BaseUserListFragment implements UtilCursor.IGroupsQuery, ActionBar.OnNavigationListener {
    /**
     * Loader ids that route createCursorLoader and onLoadFinished; the two must stay distinct.
     */
    private static final int USER_GROUPS_LOADER = 204;
    private static final int USER_LIST_LOADER_ID = 205;
    /**
     * The last group filter chosen, holding an "id" key. It starts empty, which createCursorLoader
     * treats like no filter.
     */
    private Bundle mFilterDataBundle = new Bundle();
    private boolean isEnableSearchAllUsers = true;
    private boolean isYourMatches = false;
    private Context mContext;
    /**
     * Created only in group-navigation mode (neither user list nor search) and nulled in
     * onDestroy.
     */
    private MainNavigationCursorAdapter mMainNavigationCursorAdapter;
    /**
     * Ensures the search-text metric is sent only on the first goSearch call in this fragment
     * instance.
     */
    private boolean isTextViewEnterTextTracked = false;
    
    public static CUsersListFragment createFragment() {
        return new CUsersListFragment();
    }
    
    public static boolean isEnableSearchAllUsers(Context context) {
        // Both settings default to false when absent.
        return CloudConfigFileManager.isSettingEnabled(context,CloudConfigSetting.ENABLE_SEARCH_ALL_USERS,false);
    }
    
    public static boolean isEnableUserMatches(Context context) {
        return CloudConfigFileManager.isSettingEnabled(context,CloudConfigSetting.ENABLE_PEOPLE_MATCHING,false);
    }
    
    @Override
    public int getCircularPersonViewType() {
        return 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mContext = getActivity();
        // Both flags are read before super.onCreate runs, so they are already set during the base
        // class's own creation work.
        isEnableSearchAllUsers = isEnableSearchAllUsers(mContext);
        isYourMatches = isEnableUserMatches(mContext);
        super.onCreate(savedInstanceState);
        if(getAbstractAdapter() instanceof AdapterConfig) {
            ((AdapterConfig)getAbstractAdapter()).setIsUser(true);
        }
        // User-list mode loads the intent URI immediately with no filter bundle and uses a fixed
        // "users" title.
        if(isUserList()) {
            restartListLoader(null);
            setActionBarTitle(getString(R.string.users));
        }
        else if(!isSearch()) {
            informActionBarModeChange(ActionBar.NAVIGATION_MODE_LIST);
            startUserGroupLoader();
            // Navigation cursor rows are read with column 1 as the group id and column 2 as the
            // group name; getCursorColumnToDisplayAsTitle returns 2 so names are shown. Selection
            // here follows the same steps as the fragment's own onNavigationItemSelected.
            mMainNavigationCursorAdapter = new MainNavigationCursorAdapter(mContext, null, 0, false){

                @Override
                public boolean onNavigationItemSelected(int itemPosition, long itemId) {
                    Bundle bundle = new Bundle();
                    Cursor cursor = (Cursor) getItem(itemPosition);
                    String groupId = cursor.getString(1);
                    String groupName = cursor.getString(2);
                    // Names are compared case-insensitively against the localized "All" and "Your
                    // Matches" strings, so those entries are matched by display name, not by id.
                    if(groupName.equalsIgnoreCase(Utils.getLocalizeString(CUsersListFragment.this.mContext, "All"))) {
                        triggerDataSync();
                        bundle.putString("id","All");
                    }else if(groupName.equalsIgnoreCase(Utils.getLocalizeString(CUsersListFragment.this.mContext, "Your Matches"))) {
                        triggerGetYourMatches();
                        bundle.putString("id","Your Matches");
                    }
                    else {
                        triggerGroupDataSync(groupId);
                        bundle.putString("id",cursor.getString(1));
                    }
                    mFilterDataBundle = bundle;
                    restartListLoader(bundle);
                    return true;
                }
                
                @Override
                public int getCursorColumnToDisplayAsTitle() {
                    return 2;
                }

                @Override
                public int getViewTypeCount() {
                    return 1;
                }
                
            };
        }
    }
    
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // In user-list and search modes the adapter is still null when passed here.
        setActionBarListNavigationCallbacks(mMainNavigationCursorAdapter,this);
        
        return view;
        
    }
    
    @Override
    protected void getIntentArgs() {
    }
    
    @Override
    protected boolean isSearch() {
        Uri uri = getIntent().getData();
        // Returns false when the intent has no data URI, and so does isUserList, which sends that
        // case to group-navigation mode.
        return (uri == null) ? false: UserTable.isUserSearch(uri);
    }
    
    private boolean isUserList() {
        Uri uri = getIntent().getData();
        return (uri == null) ? false: UserTable.isUserListUri(uri);
    }
    
    @Override
    protected int getLoaderIdentifier() {
        return USER_LIST_LOADER_ID;
    }
    
    @Override
    protected CursorLoader createCursorLoader(int id, Bundle bundle) {
        CursorLoader cursorLoader = null;
        if(id == USER_LIST_LOADER_ID) {
            // Non-search URI choice, traced: user-list mode uses the intent URI. A bundle id of
            // "All" uses UserTable.CONTENT_URI, or Uri.EMPTY when search-all is enabled. Any other
            // id, such as "42", uses buildGetUserInGroup("42"). A null or empty bundle takes the
            // same path as "All".
            if(!isSearch()) {
                Uri userUri;
                if(isUserList()) {
                    userUri = getIntent().getData();
                }
                else if (bundle != null && !bundle.isEmpty()){
                    String groupid = bundle.getString("id");
                    if("All".equalsIgnoreCase(groupid)) {
                        if(!isEnableSearchAllUsers) {
                            userUri = UserTable.CONTENT_URI;
                        }
                        else {
                            userUri = Uri.EMPTY;
                        }
                    }
                    else {
                        userUri = UserTable.buildGetUserInGroup(groupid);
                    }
                }
                else {
                    if(!isEnableSearchAllUsers) {
                        userUri = UserTable.CONTENT_URI;
                    }
                    else {
                        userUri = Uri.EMPTY;
                    }
                }
                // Sorted by last name with localized collation, then by user id, so equal last
                // names keep a stable order.
                cursorLoader =  new CursorLoader(getActivity(), userUri, UtilCursor.IUserDetailsQuery.PROJECTION, null, null, "last_name COLLATE LOCALIZED, user.user_id");

            }
            else { // USER Search
                    // Search mode passes the intent's search URI straight to the loader with the
                    // same projection and order.
                    Uri userUri = getIntent().getData();
                    cursorLoader =  new CursorLoader(getActivity(), userUri, UtilCursor.IUserDetailsQuery.PROJECTION, null, null, "last_name COLLATE LOCALIZED, user.user_id");
            }
        }
        else if (id == USER_GROUPS_LOADER){
            // Orders group 0 first, then group 1, then the other groups by name
            cursorLoader = new CursorLoader(getActivity(), GroupTable.CONTENT_URI, UtilCursor.IGroupsQuery.PROJECTION, null, null, "case when group_id = 1  then 1  when group_id = 0 then 0  else 2 end , group_name");
        }
        return  cursorLoader;
    }
    
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        
        // Skips results that arrive after the fragment is detached, when its adapter and action
        // bar should not be touched.
        if (isAdded()) {
            if(loader.getId() == USER_LIST_LOADER_ID) {
                getAbstractAdapter().swapCursor(data);
                setListShown(true);
                // An empty non-null cursor switches to the custom empty view. A null cursor only
                // clears the adapter.
                if(data != null && data.getCount() == 0) {
                    updateCustomEmptyView(false);
                }
            }
            else if (loader.getId() == USER_GROUPS_LOADER) {
                // With at least one group, the drop-down replaces the title. With none, the bar
                // reverts to standard mode with the title shown.
                if(data.getCount() > 0) {
                    informActionBarModeChange(ActionBar.NAVIGATION_MODE_LIST);
                    setActionBarDisplayShowTitleEnabled(false);
                    // The raw groups cursor is wrapped with the two config flags before reaching
                    // the adapter.
                    Cursor userNavCursor = createNavigationCursor(data);
                    mMainNavigationCursorAdapter.swapCursor(userNavCursor);
                }
                else {
                    informActionBarModeChange(ActionBar.NAVIGATION_MODE_STANDARD);
                    setActionBarDisplayShowTitleEnabled(true);
                }
            }
        }
        
    }
    
    @Override
    protected void triggerDataSync() {
    }
    
    @Override
    protected void goSearch() {
        // The metric is sent before the search is launched, and only once per instance.
        if(!isTextViewEnterTextTracked) {
            trackSearchTextChange();
            isTextViewEnterTextTracked = true;
        }
        Bundle appData = new Bundle();
        // The search is started with the URI from buildSearchUri(null), passed as a string under
        // "URI" in the app data bundle.
        appData.putString("URI", UserTable.buildSearchUri(null).toString());
        getActivity().startSearch(null, false, appData, false);
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.user_search_menu_items,  menu);
    }

    
    @Override
    public void onResume() {
        super.onResume();
        // Restarting, rather than initializing, reruns the query with the saved filter each time
        // the fragment resumes.
        restartListLoader(mFilterDataBundle);
    }
    
    @Override
    public String getViewTrackerConstant() {
        return "attendees";
    }
    
    @Override
    public void triggerServerSearch(Uri uri) {
        // The query is taken from the third path segment. isEmpty lets a whitespace-only query
        // through, while a null or empty one skips the server call.
        String searchQuery = uri.getPathSegments().get(2);
        if (!StringUtils.isEmpty(searchQuery)) {
            ServerApi.searchUsersByName(searchQuery, getReceiver());
        }
    }
    
    @Override
    public boolean isSectionEnabled() {
        return false;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // If we enable search all users, we should show the search text in the list to make it explanatory to user.
        if(isEnableSearchAllUsers) {
            updateCustomEmptyView(false);
            TextView textEmpty = ((TextView)getAbsListView().getEmptyView().findViewById(R.id.empty_list_textview));
            textEmpty.setText(R.string.enable_search_all_users_empty_view_prompt);
        }
    }
    
    
    @Override
    protected String getEmptyViewText() {
        return isEnableSearchAllUsers ? getResources().getString(R.string.search_users) : super.getEmptyViewText();
    }
    
    @Override
    public Drawable getErrorIcon() {
        // Search-all mode uses the search icon in place of the base class's error icon.
        return !isEnableSearchAllUsers  ? super.getErrorIcon() : getResources().getDrawable(R.drawable.ic_action_search);
    }
    
    @Override
    protected CursorAdapter createCursorAdapter() {
        // User-list mode uses CustomCursorAdapter built from the base class's cursor, header
        // layout and group column. The other modes use the base class's adapter.
        return isUserList() ? new AbstractListView.CustomCursorAdapter(getActivity(), getCursor(), getHeaderLayout(), getGroupColumn(), false): super.createCursorAdapter();
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Resets the shared action bar so screens shown after this one don't keep the group
        // drop-down.
        informActionBarModeChange(ActionBar.NAVIGATION_MODE_STANDARD);
    }
    
    @Override
    public void onDestroy() {
        mMainNavigationCursorAdapter = null;
        super.onDestroy();
    }
    
    protected void startUserGroupLoader() {
       // initLoader reuses an existing groups loader with its last result, whereas
       // restartListLoader always discards the previous query and reruns it with the given bundle.
       getLoaderManager().initLoader((USER_GROUPS_LOADER),  null, this);
    }

    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
        Bundle bundle = new Bundle();
        Cursor cursor = (Cursor) mMainNavigationCursorAdapter.getItem(itemPosition);
        String groupId = cursor.getString(1);
        String groupName = cursor.getString(2);
        // Selecting "Your Matches" also requests matches from the server. Its bundle id "Your
        // Matches" is not "All", so createCursorLoader builds a group URI from that string.
        if(groupName.equalsIgnoreCase(Utils.getLocalizeString(mContext, "All"))) {
            triggerDataSync();
            bundle.putString("id","All");
        }else if(groupName.equalsIgnoreCase(Utils.getLocalizeString(mContext, "Your Matches"))) {
            triggerGetYourMatches();
            bundle.putString("id","Your Matches");
        }
        else {
            triggerGroupDataSync(groupId);
            bundle.putString("id",cursor.getString(1));
        }
        // Saved before the restart so onResume can reapply the same filter.
        mFilterDataBundle = bundle;
        restartListLoader(bundle);
        return true;
    }

    protected void restartListLoader(Bundle bundle) {
        getLoaderManager().restartLoader(USER_LIST_LOADER_ID, bundle, this);
    }
    
    protected Cursor createNavigationCursor(Cursor cursor) {
        // The first flag is the inverse of search-all, and the second is the people-matching
        // setting read in onCreate.
        return new UserGroupsNavigationCursor(cursor, !isEnableSearchAllUsers, isYourMatches);
    }
    
    
    private void triggerGetYourMatches() {
        ServerApi.getUserMatches();
    }
    
    
    private void triggerGroupDataSync(String id) {
        // Requests the members of the selected group from the server. The list itself is refreshed
        // by the loader restart in onNavigationItemSelected.
        ServerApi.getUsersInUserGroup(id);
    }
    
    private void trackSearchTextChange() {
        // ListId is sent as null, and View is the fragment's tracker constant, "attendees".
        MetricBuilder.create().setMetricType("action")
        .setIdentifier("enterListSearchTextField")
        .addMetadata("ListId", null)
        .addMetadata("View", getViewTrackerConstant()).track();
    
    }
}
