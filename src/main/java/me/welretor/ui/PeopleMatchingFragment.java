/*
 * Shows user groups from the group table as a checklist under a header and lets the user tick up
 * to MAX_CHECKED_ITEMS of them, then saves the choice to the server. Ticked groups live in
 * mCheckedGroups keyed by row position; checkboxes are set from it on each bind and click, and the
 * continue button shows only once the map holds MAX_CHECKED_ITEMS or more. Groups saved earlier in
 * StateManager are ticked as their rows first bind, and the map is kept in the saved instance
 * state. On a server result the groups are stored and the screen finishes onboarding or hands over
 * to the continue fragment.
 */
package me.welretor.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.CursorLoader;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.analytics.MetricBuilder;
import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.network.NetworkRequestProgressDialogCallback;
import me.welretor.api.services.ResponseException;
import me.welretor.db.tables.GroupTable;
import me.welretor.model.User;
import me.welretor.model.UserGroup;
import me.welretor.ui.itemlists.AbstractListView;
import me.welretor.ui.itemlists.CUsersListFragment;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.ui.util.UIUtils;
import me.welretor.views.ColoredButton;

public class PeopleMatchingFragment extends AbstractListView implements UtilCursor.IGroupsQuery {

	private static final int USER_GROUPS_LOADER_ID = 204;
	private static final String CHECKED_GROUPS_KEY = "checkedGroups";
	private static final String IS_ONBOARDING = "isOnboarding";
	/**
	 * Read from resources when the class loads, through the application instance, so that instance
	 * must already exist; it caps ticks, decides when the continue button appears and fills the
	 * header text.
	 */
	private static final int MAX_CHECKED_ITEMS = WelreTorApplication.getInstance()
			.getResources().getInteger(R.integer.number_of_tags_for_people_matching);
	private Context mContext;
	/**
	 * Screen shown after a save outside onboarding; setContinueToFragment replaces it, and
	 * onResult makes a new CUsersListFragment if it is null.
	 */
	private Fragment mContinueToFragment = new CUsersListFragment();
	/**
	 * Keys are cursor positions of group rows, not group ids, so entries match rows only for the
	 * current query order.
	 */
	@SuppressLint("UseSparseArrays")
	private HashMap<Integer, UserGroup> mCheckedGroups = new HashMap<Integer, UserGroup>();

	/**
	 * Ids, as strings, of groups saved before this screen opened; getViewImpl removes each one as
	 * its row is ticked.
	 */
	private List<String> persistedUserGroupIds = new ArrayList<String>();
	private ColoredButton mContinueButton;
	/**
	 * doOnceFlag and count stop the pre-ticking in getViewImpl once MAX_CHECKED_ITEMS persisted
	 * groups have been ticked.
	 */
	private boolean doOnceFlag = true;
    private int count = 0;
	
	public static PeopleMatchingFragment createFragment(boolean isOnboarding) {
		Bundle args = new Bundle();
		args.putBoolean(PeopleMatchingFragment.IS_ONBOARDING, isOnboarding);
		PeopleMatchingFragment fragment = new PeopleMatchingFragment();
		fragment.setArguments(args);
		return fragment;
	}
	
	public void setContinueToFragment(Fragment continueToFragment) {
		this.mContinueToFragment = continueToFragment;
	}
	
	@Override
	public int getViewIdToInflate() {
		return R.layout.people_matching_fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		// If we have checked items from before, populate the hashmap with them
		if (savedInstanceState != null && savedInstanceState.containsKey(CHECKED_GROUPS_KEY)) {
			@SuppressWarnings("unchecked")
			HashMap<Integer, UserGroup> groups = (HashMap<Integer, UserGroup>)savedInstanceState.get(CHECKED_GROUPS_KEY);
			mCheckedGroups = groups;
		}

        // Add any previously checked UserGroups to the persistedUserGroupIds List
        // will need it if the checkboxes are visible once on this screen
        if (savedInstanceState == null && StateManager.hasUserSelectedGroup(getActivity())) {
            persistedUserGroupIds.addAll(StateManager.getUserSelectedGroups(mContext));
        }
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setActionBarTitle(R.string.Networking);
		
		ListView listView = (ListView) getAbsListView();
		listView.setCacheColorHint(0);
		// Multiple choice mode lets several rows stay checked at once.
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		
	}

	@Override
	protected boolean isSearch() {
		return false;
	}

	@Override
	protected void goSearch() {

	}
	
	class ViewHolder {
		protected TextView tag;
		protected CheckBox checkBox;
	}
	
	@Override
	public void addHeader(ListView listView) {
		LayoutInflater mInflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewGroup headerLayout = (ViewGroup) mInflater.inflate(R.layout.people_matching_listview_header, null);
		TextView headerTextView = (TextView) headerLayout.findViewById(R.id.people_matching_header_text);

		// The format string is filled with MAX_CHECKED_ITEMS and then rendered as HTML.
		String header = String.format(getString(R.string.choose_2_tags),MAX_CHECKED_ITEMS);
		
		headerTextView.setText(Html.fromHtml(header));
		// The header is not selectable but still takes list position 0, which onItemSelection
		// subtracts from each click position.
		listView.addHeaderView(headerLayout, null, false);
	}
	
	@Override
	protected void triggerDataSync() {
	}


	@Override
	protected void getIntentArgs() {
	}

	@Override
	protected int getHeaderLayout() {
		return 0;
	}

	@Override
	protected int getLoaderIdentifier() {
		return USER_GROUPS_LOADER_ID;
	}

	@Override
	protected int getGroupColumn() {
		return 0;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		mContinueButton = (ColoredButton) view.findViewById(R.id.people_matching_continue_button);
		mContinueButton.setData(getResources().getString(R.string.continue_text), UIUtils.getPrimaryColor(mContext), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ids are collected from the map values, so their order follows HashMap iteration,
				// not list order.
				List<UserGroup> checkedGroups = new ArrayList<UserGroup>(mCheckedGroups.values());
				List<String> groupIds = new ArrayList<String>();
				for (UserGroup group: checkedGroups) {
					groupIds.add(group.getId());
				}
				createUserGroup(groupIds);
			}
		});
		return view;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saving the whole map lets onCreate restore the ticks from the same key after recreation.
		outState.putSerializable(CHECKED_GROUPS_KEY, mCheckedGroups);
	}

	@Override
	protected void onItemSelection(AbsListView l, View v, int position, long id) {
		// -1 to account for added header to listview
		int adjustedPosition = position - 1;
		Cursor cursor = (Cursor)getAbstractAdapter().getItem(adjustedPosition);
		UserGroup userGroup = new UserGroup(cursor);
		// ToggledTo starts as on; the unticking branch adds off afterwards.
		MetricBuilder metricBuidler = MetricBuilder.create()
			.setMetricType( "action" )
			.setIdentifier( "selectGroup" )
			.addMetadata( "View", "userGroups" )
			.addMetadata( "Index", adjustedPosition )
			.addMetadata( "Count", ( getAbstractAdapter().getCount()-1 ))
		    .addMetadata( "GroupId", userGroup.getId() )
			.addMetadata( "ToggledTo", "on" );
		// Clicking a ticked row unticks it; an unticked row is ticked only while fewer than
		// MAX_CHECKED_ITEMS are ticked, so with a limit of 2 and two ticked, a third click leaves
		// the map unchanged.
		if (mCheckedGroups.containsKey(adjustedPosition)) {
			mCheckedGroups.remove(adjustedPosition);
			metricBuidler.addMetadata( "ToggledTo", "off" );
		} else {
			// Makes sure no more than MAX_CHECKED_ITEMS tags are checked
			if (mCheckedGroups.size() < MAX_CHECKED_ITEMS) {
				userGroup.setChecked(true);
				mCheckedGroups.put(adjustedPosition, userGroup);
			}
		}	
		metricBuidler.track();
		// The checkbox is then set from the map, so a refused tick shows as unchecked, and the
		// continue button is updated.
		setItemSelectedState(v, adjustedPosition);
	}

	@Override
	protected CursorLoader createCursorLoader(int id, Bundle args) {
		// The ordering key is 0 for group_id 0, 1 for group_id 1 and 2 for all others, so group 0
		// comes before group 1 and the rest follow by name.
		return new CursorLoader(getActivity(), GroupTable.NOT_HARDCODED_URI,
				PROJECTION, null, null, 
				// Groups 0 and 1 first, then the rest by name
				"case when group_id = 1  then 1  when group_id = 0 then 0  else 2 end , group_name");
	}
	
	@Override
	protected View newViewImpl(Context context, Cursor cursor, ViewGroup parent) {
	    final LayoutInflater inflater = getActivity().getLayoutInflater();
	    final View view = inflater.inflate(R.layout.people_matching_list_item, parent, false);
		return view;
	}

	@Override
	protected void getViewImpl(View view, Context context, Cursor cursor) {

        // The group id comes from column 1 of the projection and the tag text from column 2.
        int userGroupId = cursor.getInt(1);

        // remove returns true only for an id still in the list, so each persisted group is ticked
        // once at its row's position; with saved ids 5 and 9, binding the row for 5 ticks it and
        // leaves only 9 to match.
        if (doOnceFlag && persistedUserGroupIds.remove(String.valueOf(userGroupId))) {
            UserGroup userGroup = new UserGroup(cursor);
            userGroup.setChecked(true);
            mCheckedGroups.put(cursor.getPosition(), userGroup);
            count++;
            if (count == MAX_CHECKED_ITEMS) {
                doOnceFlag = false;
            }
        }

		// Checkbox checked state follows selection state
		setItemSelectedState(view, cursor.getPosition());
		// Tag
		String tag = cursor.getString(2);
		TextView tagView = (TextView)view.findViewById(R.id.tag_people_matching_textView);
		tagView.setText(tag);
	}

	private void createUserGroup( List<String> userGroups) {
		ServerApi.createUserGroup(userGroups, new NetworkRequestProgressDialogCallback<User>(mContext, R.string.people_matching,R.string.saving_your_interests) {

			@Override
			public void onError(ResponseException exception) {

			}

			@Override
			public void onResult(ApiResponse<User> result) {

                User user = result.getValue();
                if (user != null) {
                    // The application instance is used rather than the activity, so the choice is
                    // stored even when the fragment is no longer attached.
                    StateManager.setHasUserSelectedGroup(WelreTorApplication.getInstance(), true);
                    StateManager.keepUserSelectedGroups(WelreTorApplication.getInstance(), user.getUserGroups());
                }

				// The response can arrive after the fragment has left its activity, so activity
				// work waits for this check.
				if (isAdded()) {
					boolean isOnboarding = getArguments().getBoolean(IS_ONBOARDING);
					if (isOnboarding) {
						// Finish the activity so onboarding is finished
						getActivity().setResult(Activity.RESULT_OK);
						getActivity().finish();
					} else {
						// Revert to another Fragment to continue
						if (mContinueToFragment == null) {
							mContinueToFragment = new CUsersListFragment();
						}
						// Replace this screen with the continue fragment
						getActivity().getSupportFragmentManager().beginTransaction()
								.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out)
								.replace(R.id.root_container, mContinueToFragment, "Main")
								.commit();
					}
				}
			}
		});
	}
	
	private void toggleDoneButtonState() {
		// Visibility changes only when the count crosses the limit, so the slide animation plays
		// once per change, not on every row bind.
		if (mCheckedGroups.size() >= MAX_CHECKED_ITEMS) {
			if (mContinueButton.getVisibility() != View.VISIBLE) {
				mContinueButton.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.slide_in_from_bottom_fast));
				mContinueButton.setVisibility(View.VISIBLE);
			}
		} else {
			if (mContinueButton.getVisibility() == View.VISIBLE) {
				mContinueButton.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.slide_out_to_bottom_fast));
				mContinueButton.setVisibility(View.GONE);
			}
		}
	}
	

	private void setItemSelectedState(View view, int position) {
		// Runs on each row bind and each click, so each of them also updates the continue button.
		CheckBox checkBox = (CheckBox)view.findViewById(R.id.people_matching_checkBox);
		if (mCheckedGroups.containsKey(position)) {
			checkBox.setChecked(true);
		} else {
			checkBox.setChecked(false);
		}
		toggleDoneButtonState();
	}
	
	@Override
	public boolean isSectionEnabled() {
		return false;
	}

	@Override
	public String getViewTrackerConstant() {
		return "userGroups";
	}
	
}
