/*
 * Parses route strings into Route models and turns those models into Android Intents for the
 * matching screen. getIntentFromRoute first calls getRouteModelFromRoute, then switches on the
 * resulting type and reads the item, survey, room or meeting id that parsing stored. Parsing never
 * returns a model without a type. Null, too-short, unrecognised or failing input becomes ERROR,
 * which opens the error screen with the raw route string.
 */
package me.welretor.api.impl.util;

import android.content.Context;
import android.content.Intent;

import java.util.Locale;

import me.welretor.StateManager;
import me.welretor.ibeacon.ShowupAndShowItemActionActivity;
import me.welretor.image.Utils;
import me.welretor.model.ListConfig;
import me.welretor.model.Route;
import me.welretor.ui.AboutConfirmationFragmentActivity;
import me.welretor.ui.ActivityFeedFragmentActivity;
import me.welretor.ui.AgendaListFragmentActivity;
import me.welretor.ui.BookmarksFragmentActivity;
import me.welretor.ui.LeaderboardActivity;
import me.welretor.ui.MapsActivity;
import me.welretor.ui.QRCodeActivity;
import me.welretor.ui.StartSurveyFragmentActivity;
import me.welretor.ui.UpdateFragmentActivity;
import me.welretor.ui.activityfeed.HashtagFeedFragmentActivity;
import me.welretor.ui.channels.ChannelsRoomListActivity;
import me.welretor.ui.channels.MessagingActivity;
import me.welretor.ui.channels.TopicListActivity;
import me.welretor.ui.meetings.MeetingActivity;
import me.welretor.ui.meetings.MeetingDetailsFragmentActivity;
import me.welretor.ui.phone.CheckinCommentsFragmentActivity;
import me.welretor.ui.phone.ConnectionsFragmentActivity;
import me.welretor.ui.phone.FileLinksListFragmentActivity;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;
import me.welretor.ui.phone.ItemsWithDescriptionFragmentActivity;
import me.welretor.ui.phone.LeadListFragmentActivity;
import me.welretor.ui.phone.MicroAppErrorFragmentActivity;
import me.welretor.ui.phone.PhotoFeedFragmentActivity;
import me.welretor.ui.phone.ProfileDisplayFragmentActivity;
import me.welretor.ui.phone.UsersFragmentActivity;
import me.welretor.ui.poll.PollFragmentActivity;
import me.welretor.util.DDLog;

import org.apache.commons.lang3.StringUtils;

/**
 * Helper for building routes.  Takes the parts from the routes and makes an intent.
 */
public class RouteHelper {

    public static Route getRouteModelFromRoute(final String route) {
        final Route routeModel = new Route();
        if (route != null && route.length() > 0) {
            String[] splitRoute = route.split("/+");
            // A route with a single segment, such as "dd:" or "item", skips parsing and later
            // falls through to ERROR.
            if (splitRoute.length >= 2) {
                try {
                    // Covers both http and https; the whole original route, not a segment, is kept
                    // as the item id so the full URL reaches the WEB case.
                    if (splitRoute[0].toLowerCase(Locale.US).startsWith("http")) {
                        routeModel.setType(Route.RouteType.WEB);
                        routeModel.setItemId(route);
                    } else if (splitRoute[0].toLowerCase(Locale.US).startsWith("tt") || splitRoute[0].toLowerCase(Locale.US).startsWith("dd")) {
                        // The type comes from the second segment's raw text; how that text maps to
                        // a RouteType is left to Route.setType.
                        routeModel.setType(splitRoute[1]);
                        if ("survey".equals(splitRoute[1].toLowerCase(Locale.US))) {
                            if (StringUtils.isBlank(splitRoute[2]) || "0".equalsIgnoreCase(splitRoute[2])) {
                                throw (new MalformedDDUrlException());
                            }
                            // The check covers the whole route, case-insensitively, so "V2"
                            // anywhere (scheme, survey id or item id) rejects the survey.
                            if (StringUtils.containsIgnoreCase(route, "v2")) {
                                throw new MalformedDDUrlException();
                            }
                            routeModel.setSurveyId(splitRoute[2]);
                            if (splitRoute.length == 4 && !"0".equalsIgnoreCase(splitRoute[3])) {
                                routeModel.setItemId(splitRoute[3]);
                            } else {
                                routeModel.setItemId(null);
                            }
                        } else if(splitRoute.length >= 3){
                            if ("channels".equals(splitRoute[1].toLowerCase(Locale.US))) {
                                routeModel.setRoomId(splitRoute[2]);
                            }else if("meetings".contains(splitRoute[1].toLowerCase(Locale.US))){
                                routeModel.setType("meetings");
                                routeModel.setMeetingId(splitRoute[2]);
                            }else{
                                routeModel.setItemId(splitRoute[2]);
                            }
                        }
                    }
                } catch (Exception e) {
                    DDLog.e(DDLog.DEFAULT_TAG, e.getMessage(), e);
                    routeModel.setType(Route.RouteType.ERROR);
                }
            }
        }

        // Reached when the route is null or empty, has fewer than two segments, or starts with a
        // scheme other than http, tt or dd.
        if (routeModel.getType() == null) {
            routeModel.setType(Route.RouteType.ERROR);
        }

        return routeModel;
    }

    /**
     * activityId is forwarded only to the SURVEY and ITEM screens; the other cases ignore it.
     */
    public static Intent getIntentFromRoute(final String route, final Context context, String activityId) {
        Intent intent;
        Route routeModel = getRouteModelFromRoute(route);
        switch (routeModel.getType()) {
            case AGENDA:
                intent = AgendaListFragmentActivity.createIntent(context, routeModel.getItemId());
                break;
            case SURVEY:
                intent = StartSurveyFragmentActivity.createIntent(context, routeModel.getSurveyId(), routeModel.getItemId(), activityId);
                break;
            case POLL:
                intent = PollFragmentActivity.createIntent(context, routeModel.getItemId());
                break;
            case ITEM:
                intent = ItemDetailsFragmentActivity.createItemDetailsIntent(routeModel.getItemId(), context, activityId);
                break;
            case PROFILE:
                intent = ProfileDisplayFragmentActivity.createProfileActivityIntent(routeModel.getItemId(), context);
                break;
            // CHECKIN and ACTIVITY both open the check-in comments screen with the parsed item id
            // as its only id.
            case CHECKIN:
                intent = CheckinCommentsFragmentActivity.createIntent(context, null, routeModel.getItemId(), null, false);
                break;
            case ACTIVITY_FEED:
                intent = ActivityFeedFragmentActivity.createIntent(context);
                break;
            case ACTIVITY:
                intent = CheckinCommentsFragmentActivity.createIntent(context, null, routeModel.getItemId(), null, false);
                break;
            case TOPICINFO:
                intent = FileLinksListFragmentActivity.createIntent(context, routeModel.getItemId());
                break;
            case UPDATE:
                intent =  UpdateFragmentActivity.createIntent(context, routeModel.getItemId());
                break;
            case SHOWUP:
                intent = ShowupAndShowItemActionActivity.createIntent(context, routeModel.getItemId());
                break;
            case HASHTAG:
                intent = HashtagFeedFragmentActivity.createIntent(context, routeModel.getItemId());
                break;
            // Receives the unparsed route string, not the model, so the error screen can show what
            // failed to parse.
            case ERROR:
                intent = MicroAppErrorFragmentActivity.createIntent(context, route);
                break;
            case ABOUT:
                intent = AboutConfirmationFragmentActivity.createIntent(context);
                break;
            case MAP:
                intent = MapsActivity.createIntent(context, routeModel.getItemId());
                break;
            case LEADERBOARD:
                intent = LeaderboardActivity.createIntent(context);
                break;
            case FRIENDS:
                // Uses the signed-in user's id from StateManager; any id in the route is ignored.
                intent = ConnectionsFragmentActivity.createConnectionsActivityIntent(StateManager.getUserId(context), context);
                break;
            case LEADS:
                intent = new Intent(context, LeadListFragmentActivity.class);
                break;
            case QRCODESCANNER:
                intent = new Intent(context, QRCodeActivity.class);
                break;
            case USERS:
                intent = UsersFragmentActivity.createUserListIntent(context);
                break;
            // The route's item id is wrapped in a fresh ListConfig, with no other settings, before
            // opening the list screen.
            case TOPIC:
                final ListConfig listConfig = new ListConfig();
                listConfig.setId(routeModel.getItemId());
                intent = ItemsWithDescriptionFragmentActivity.createIntent(context, listConfig, null);
                break;
            case PHOTOFEED:
                intent = new Intent(context, PhotoFeedFragmentActivity.class);
                break;
            case FAVORITES:
                intent = BookmarksFragmentActivity.createIntent(context);
                break;
            case MESSAGES:
                intent = ChannelsRoomListActivity.createIntent(context);
                break;
            case WEB:
                // setFlags replaces any flags that getIntentTypeForUrl already set, so CLEAR_TOP
                // is the only flag left on the web intent.
                intent = Utils.getIntentTypeForUrl(context, routeModel.getItemId());
                intent.putExtra("embedGoogleDocUrl", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                break;
            case CHANNELS:
                if(StringUtils.isNotBlank(routeModel.getRoomId())){
                    intent = MessagingActivity.createIntentChannelRoom(context, routeModel.getRoomId());
                }else {
                    intent = TopicListActivity.createIntent(context);
                }
                break;
            case MEETINGS:
                if(StringUtils.isNotEmpty(routeModel.getMeetingId())) {
                    intent = MeetingDetailsFragmentActivity.createIntent(context, routeModel.getMeetingId(), true);
                }
                 else{
                    intent = new Intent(context, MeetingActivity.class);
                }
                // A timestamp action makes each meetings intent differ from earlier ones under
                // Intent.filterEquals, which compares actions.
                intent.setAction(Long.toString(System.currentTimeMillis()));
                break;
            // Types without a case here, as well as any new RouteType values, open the activity
            // feed.
            default:
                intent = ActivityFeedFragmentActivity.createIntent(context);
                break;
        }

        return intent;
    }
}
