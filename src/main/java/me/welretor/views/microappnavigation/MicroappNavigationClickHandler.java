/*
 * Turns a configured grid item into a map that describes what to open: a fragment instance or
 * activity class, arguments, title, icon, and whether login applies. A menu click builds that map
 * for the clicked position, hides the host's view pager or clears lead UI, and then passes the map
 * to a callback. The grid list is read from the event config once, at construction. Clicks index
 * into that list either by adapter position or by the fixed position given for plain view clicks.
 * Each construction also refreshes a static people-matching flag, which the static
 * getMicroAppConfig reads for USERS items.
 */
package me.welretor.views.microappnavigation;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.api.MicroApps;
import me.welretor.cloudconfig.CloudConfigSetting;
import me.welretor.db.tables.ActivityGroupTable;
import me.welretor.db.tables.UserTable;
import me.welretor.model.Admin;
import me.welretor.model.Grid;
import me.welretor.model.MicroAppsProperty;
import me.welretor.reactsdk.ReactDownloadActivity;
import me.welretor.ui.AboutFragment;
import me.welretor.ui.ActivityFeedFragment;
import me.welretor.ui.BadgesFragment;
import me.welretor.ui.ConnectionsTabFragment;
import me.welretor.ui.DDPreferencesFragmentActivity;
import me.welretor.ui.LeadScannerActivity;
import me.welretor.ui.LeaderBoardFragment;
import me.welretor.ui.ListRouterFragment;
import me.welretor.ui.MapsActivity;
import me.welretor.ui.MicroAppErrorFragment;
import me.welretor.ui.PeopleMatchingFragment;
import me.welretor.ui.QRCodeActivity;
import me.welretor.ui.SurveyListFragment;
import me.welretor.ui.UpdateFragmentActivity;
import me.welretor.ui.VenueMapFragment;
import me.welretor.ui.ViewPagerCallbacks;
import me.welretor.ui.WebSiteFragment;
import me.welretor.ui.agenda.MainAgendaFragment;
import me.welretor.ui.attendeebadge.AttendeeBadgeFragment;
import me.welretor.ui.bookmarks.BookmarksListFragment;
import me.welretor.ui.channels.ChannelsRoomListActivity;
import me.welretor.ui.channels.TopicListActivity;
import me.welretor.ui.itemlists.CUsersListFragment;
import me.welretor.ui.itemlists.FileLinksListFragment;
import me.welretor.ui.itemlists.SubjectListFragment;
import me.welretor.ui.meetings.MeetingActivity;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;
import me.welretor.ui.phone.LeadListFragmentActivity;
import me.welretor.ui.photofeed.PhotoFeedFragment;
import me.welretor.ui.poll.PollListFragment;
import me.welretor.ui.targetedoffers.TargetedOfferListFragmentActivity;
import me.welretor.ui.user.profilev2.ProfileV2Fragment;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.util.DDLog;

import org.apache.commons.lang3.StringUtils;

public class MicroappNavigationClickHandler implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Map built by the most recent click; it is replaced on every click.
     */
    Map<String, Object> config;
    MicroAppSelectedCallback callback;
    private Context mContext;
    /**
     * -1 means no fixed position, in which case onClick does nothing.
     */
    int mPosition = -1;
    /**
     * Starts empty so that, without an event config, onItemClick's bounds check rejects every
     * position.
     */
    List<Grid> mGridList = new ArrayList<>();
    /**
     * Static and shared by all handlers; it holds the value from the most recent construction, and
     * getMicroAppConfig reads it without building a handler.
     */
    private static boolean isPeopleMatchingEnabled = false;

    /**
     * Uses position -1, so this handler only reacts through onItemClick.
     */
    public MicroappNavigationClickHandler(Context context, MicroAppSelectedCallback callback) {
        this(context, -1, callback);
    }

    public MicroappNavigationClickHandler(Context context, int position, MicroAppSelectedCallback callback) {
        // The event config is checked first because isSettingEnabled derives the preference file
        // name from its id.
        isPeopleMatchingEnabled = CloudConfigFileManager.getEventConfig(context) != null
                && CloudConfigFileManager.isSettingEnabled(context, CloudConfigSetting.ENABLE_PEOPLE_MATCHING);
        mPosition = position;
        this.callback = callback;
        mContext = context;
        Admin config = CloudConfigFileManager.getEventConfig(mContext);
        // If the config or its configuration is missing, mGridList stays empty.
        if (config != null && config.getConfiguration() != null) {
            mGridList = config.getConfiguration().getGrid();
        }
    }

    public interface MicroAppSelectedCallback {
        /**
         * @param microAppConfig - MicroApp configuration
         * @param selectedView   - View, which is clicked and passed in
         */
        void onItemSelected(Map<String, Object> microAppConfig, View selectedView);
    }

    /**
     * Keys: activityName, ARGS, loginRequired, TITLE, fragment, isListNavigation, icon and grid.
     * The result is null only when a WEB item opens an external browser. A WEB item with a blank
     * URL leaves both fragment and activityName null. New fragment instances are created on every
     * call.
     */
    public static Map<String, Object> getMicroAppConfig(Grid gridItem, Context context) {
        Map<String, Object> config = new LinkedHashMap<>();
        Fragment fragment = null;
        Class activityName = null;
        // Only ABOUT and PHOTOFEED set this to false; cases that never touch it, such as LEADS,
        // keep true.
        boolean isAffectedByLogin = true;
        List<Map<String, Fragment>> fragmentConfig = null;

        String icon = gridItem.getIcon();
        String title = gridItem.getTitle();
        MicroAppsProperty microAppsProperty = gridItem.getMicroAppsProperty();
        String args = null;
        boolean isListNavigation = false;

        // Any value without its own case falls to MicroAppErrorFragment.
        switch (microAppsProperty.getMicroApps()) {
            case AGENDA:
                isAffectedByLogin = true;
                args = microAppsProperty.getId();
                fragment = new MainAgendaFragment();
                break;
            case TOPIC:
                isAffectedByLogin = true;
                args = microAppsProperty.getId();
                // A TOPIC titled "agenda" or "schedule", ignoring case, opens the agenda screen;
                // other topics open a list router with the topic id and title.
                if (StringUtils.equalsIgnoreCase(title, "agenda") || StringUtils.equalsIgnoreCase(title, "schedule")) {
                    fragment = new MainAgendaFragment();
                } else {
                    fragment = ListRouterFragment.createInstance(args, title);
                }
                break;
            case FAVORITES:
                isAffectedByLogin = true;
                fragment = new BookmarksListFragment();
                break;
            case PROFILE:
                isAffectedByLogin = true;
                fragment = new ProfileV2Fragment();
                // ARGS is the content URI for the current user's row in the user table.
                args = UserTable.buildGetByUserId(StateManager.getUserId(context).toString()).toString();
                break;
            // Both feed types share one fragment and the activity-group content URI.
            case UNIVERSALFEED:
            case ACTIVITYFEED:
                args = ActivityGroupTable.CONTENT_URI.toString();
                fragment = new ActivityFeedFragment();
                isAffectedByLogin = true;
                break;
            case BADGES:
                fragment = BadgesFragment.createFragment(StateManager.getUserId(context), false);
                isListNavigation = false;
                isAffectedByLogin = true;
                break;
            case LEADS:
                activityName = LeadScannerActivity.class;
                break;
            case LEADERBOARD:
                fragment = new LeaderBoardFragment();
                isAffectedByLogin = true;
                break;
            case TOPICINFO:
                args = microAppsProperty.getId();
                fragment = new FileLinksListFragment();
                isAffectedByLogin = true;
                break;
            case ABOUT:
                fragment = new AboutFragment();
                isAffectedByLogin = false;
                break;
            case WEB:
                // URL markers are checked in order: "ddusebrowser=true" opens an external browser,
                // the event badge template opens the badge fragment, "#plugin" opens
                // ReactDownloadActivity, and anything else opens the in-app web view. For example,
                // "page?a=1#plugin" passes "page?a=1" as ARGS.
                String websiteUrl = gridItem.getUrl().getAndroid();

                // The lowercased copy is used only for matching; the original URL is what gets
                // launched or passed on.
                String websiteUrlLower = StringUtils.isNotBlank(websiteUrl) ? websiteUrl.toLowerCase() : "";
                if (StringUtils.isNotBlank(websiteUrl) && (websiteUrlLower.contains("ddusebrowser=true"))
                        ) {

                    //Launch a new browser intent
                    try {
                        Intent customBrowserIntent = new Intent(Intent.ACTION_VIEW);
                        customBrowserIntent.setData(Uri.parse(websiteUrl));

                        // resolveActivity returns null when no installed app handles the URL, so
                        // the page falls back to the in-app WebSiteFragment.
                        ComponentName resolved = customBrowserIntent.resolveActivity(context.getPackageManager());
                        if (resolved == null) {
                            // Could not find browser on the device
                            DDLog.e("Could not find browser on this device");
                            //We resort to displaying in our own webview
                            fragment = WebSiteFragment.createFragment(websiteUrl, true);
                        } else {
                            // start browser
                            context.startActivity(customBrowserIntent);
                            // A null result tells onItemClick to skip click handling and the
                            // callback, although the menu position is still stored.
                            return null;
                        }
                    } catch (ActivityNotFoundException anfe) {
                        // Could not find browser on the device
                        DDLog.e("Could not find browser on this device");
                        //We resort to displaying in our own webview
                        fragment = WebSiteFragment.createFragment(websiteUrl, true);
                    }

                } else if (StringUtils.isNotBlank(websiteUrl) && (websiteUrlLower.contains("templates/eventbadge.aspx"))) {
                    fragment = AttendeeBadgeFragment.createInstance(websiteUrl);
                } else if (StringUtils.isNotBlank(websiteUrl) && (websiteUrlLower.contains("#plugin"))) {
                    activityName = ReactDownloadActivity.class;
                    args = StringUtils.substringBeforeLast(websiteUrl, "#");
                } else if (StringUtils.isNotBlank(websiteUrl)) {
                    //Regular URL
                    fragment = WebSiteFragment.createFragment(websiteUrl, true);
                }
                break;
            case AGENDAGROUP:
            case SUBJECTS:
                fragment = new SubjectListFragment();
                args = microAppsProperty.getId();
                isAffectedByLogin = true;
                break;
            case USERS:
                // When people matching is enabled and the user has not picked a group, matching is
                // shown first and then continues to the user list.
                if(isPeopleMatchingEnabled && !StateManager.hasUserSelectedGroup(context)) {
                    fragment = PeopleMatchingFragment.createFragment(false);
                    ((PeopleMatchingFragment)fragment).setContinueToFragment(CUsersListFragment.createFragment());
                } else {
                    fragment = CUsersListFragment.createFragment();
                }
                isAffectedByLogin = true;
                break;
            case SURVEY:
                fragment = new SurveyListFragment();
                break;
            case SETTINGS:
                activityName = DDPreferencesFragmentActivity.class;
                isAffectedByLogin = true;
                break;
            case MAP:
                // USE_OLD_MAP defaults to false, so MapsActivity opens unless the setting is
                // "true".
                if (CloudConfigFileManager.isSettingEnabled(context, CloudConfigSetting.USE_OLD_MAP, false)) {
                    fragment = new VenueMapFragment();
                } else {
                    activityName = MapsActivity.class;
                }
                isAffectedByLogin = true;
                break;
            case UPDATE:
                activityName = UpdateFragmentActivity.class;
                isAffectedByLogin = true;
                break;
            case PHOTOFEED:
                fragment = new PhotoFeedFragment();
                isAffectedByLogin = false;
                break;
            case QRCODESCANNER:
                activityName = QRCodeActivity.class;
                break;
            case POLL:
                fragment = new PollListFragment();
                break;
            case FRIENDS:
                // String concatenation turns the user id into the string that
                // ConnectionsTabFragment expects.
                fragment = ConnectionsTabFragment.createInstance("" + StateManager.getUserId(context), 0);
                isAffectedByLogin = true;
                break;
            case ITEM:
                activityName = ItemDetailsFragmentActivity.class;
                args = microAppsProperty.getId();
                isAffectedByLogin = true;
                break;
            case CHANNELS:
                activityName = TopicListActivity.class;
                break;
            case MESSAGES:
                activityName = ChannelsRoomListActivity.class;
                break;
            case MEETINGS:
                activityName = MeetingActivity.class;
                break;
            case TARGETEDOFFERS:
                activityName = TargetedOfferListFragmentActivity.class;
                break;
            default:
                fragment = new MicroAppErrorFragment();
                break;
        }

        config.put("activityName", activityName);
        config.put("ARGS", args);
        // loginRequired is stored as the string "true" or "false", while isListNavigation is
        // stored as a Boolean.
        config.put("loginRequired", String.valueOf(isAffectedByLogin));
        config.put("TITLE", title);
        config.put("fragment", fragment);
        config.put("isListNavigation", isListNavigation);
        config.put("icon", icon);
        config.put("grid", gridItem);

        // fragmentListConfig is added only for list navigation, so readers must allow the key to
        // be absent.
        if(isListNavigation) {
            config.put("fragmentListConfig", fragmentConfig);
        }

        return config;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rejects negative and out-of-range positions, for example position 5 with only 3 grid
        // items.
        if (position >= 0 && mGridList.size() > position) {
            config = getMicroAppConfig(mGridList.get(position), mContext);
            // Null when a WEB item already launched an external browser.
            if (config != null) {
                // Runs before the callback, so the view pager is hidden and lead UI cleared before
                // the selection is handled.
                handleMicroAppClick(config);

                if (callback != null)
                    callback.onItemSelected(config, view);
            }
            // Stores the position even when no map was built.
            StateManager.setMenuSelectedItem(mContext, position);
        } else {
            DDLog.e(DDLog.DEFAULT_TAG, "Menu position " + position + " does not exist");
            Toast.makeText(mContext, mContext.getString(R.string.generic_error_message), Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onClick(View view) {
        if (mPosition != -1) {
            onItemClick(null, view, mPosition, 0);
        }
    }

    /**
     * The context may implement both types, in which case both actions run.
     */
    private void handleMicroAppClick(Map<String, Object> selectedItemConfig){
        if(mContext instanceof ViewPagerCallbacks){
            ViewPagerCallbacks activity = (ViewPagerCallbacks) mContext;
            activity.hideViewPager();
        }

        if(mContext instanceof LeadListFragmentActivity){
            LeadListFragmentActivity leadListFragmentActivity = (LeadListFragmentActivity)mContext;
            leadListFragmentActivity.clearLeadActivityUI();
        }
    }
}
