/*
 * Wraps the activity-feed endpoints on BaseService helpers. Reads call get with a relative path
 * and a Gson type, answering to event-data callbacks. Writes call send with a verb, path, body and
 * result class, answering to plain network callbacks. Ids placed in a path go through enc, and
 * optional filters are appended with query from name/value pairs.
 */
package me.welretor.api.impl;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.List;

import me.welretor.api.impl.base.BaseService;
import me.welretor.api.model.v2.requests.CheckinPost;
import me.welretor.api.model.v2.responses.ShowupSupplementResponse;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.cache.service.EventDataNetworkRequestCallBack;
import me.welretor.model.CheckinComment;
import me.welretor.model.Image;
import me.welretor.model.LikeCheckIn;
import me.welretor.model.PhotoFeed;
import me.welretor.model.activityfeed.ActivityFeedGroup;
import me.welretor.model.activityfeed.ActivityFeedItem;

/**
 * The activity feed: reading it (all, by hashtag, user or item), posting check-ins, likes and comments.
 */
public class ActivityFeedV2Service extends BaseService {

    /**
     * The TypeTokens keep the list element type for Gson and are built once for all calls.
     */
    private static final Type GROUPS = new TypeToken<List<ActivityFeedGroup>>() {}.getType();
    private static final Type PHOTOS = new TypeToken<List<PhotoFeed>>() {}.getType();

    public ActivityFeedV2Service(ServiceProvider provider) {
        super(provider);
    }

    /**
     * The since date is passed to query as a filter.
     */
    public void getActivityGroups(Date since, EventDataNetworkRequestCallBack<List<ActivityFeedGroup>> callBack) {
        get("activities" + query("since", since), GROUPS, callBack);
    }

    public void getActivitiesForHashtag(String hashtag, Date since,
                                        EventDataNetworkRequestCallBack<List<ActivityFeedGroup>> callBack) {
        get("activities" + query("hashtag", hashtag, "since", since), GROUPS, callBack);
    }

    public void getActivitiesForUser(String userId, Date since,
                                     EventDataNetworkRequestCallBack<List<ActivityFeedGroup>> callBack) {
        get("activities" + query("userId", userId, "since", since), GROUPS, callBack);
    }

    /**
     * Unlike the other reads, this calls the provider directly with the full API v2 URL and passes
     * ShowupSupplementResponse as an extra response type.
     */
    public void getActivitiesForItem(String itemId, Date since,
                                     EventDataNetworkRequestCallBack<List<ActivityFeedGroup>> callBack) {
        mProvider.send(GET, mProvider.getServiceInfo().getApiV2Url() + "activities" + query("itemId", itemId, "since", since),
                null, GROUPS, ShowupSupplementResponse.class, callBack);
    }

    public void getActivity(String activityId, EventDataNetworkRequestCallBack<ActivityFeedGroup> callBack) {
        get("activities/" + enc(activityId), ActivityFeedGroup.class, callBack);
    }

    /**
     * Pages by number rather than filtering by date as the activity reads do.
     */
    public void getPhotoFeedImages(int pageNumber, EventDataNetworkRequestCallBack<List<PhotoFeed>> callBack) {
        get("photofeed" + query("page", pageNumber), PHOTOS, callBack);
    }

    public void createCheckin(CheckinPost checkinPost, NetworkRequestCallBack<ActivityFeedItem> callBack) {
        send(POST, "activities", checkinPost, ActivityFeedItem.class, callBack);
    }

    /**
     * The raw image bytes are the request body, posted under the check-in's encoded id.
     */
    public void uploadImage(String checkinId, byte[] image, NetworkRequestCallBack<Image> callBack) {
        send(POST, "activities/" + enc(checkinId) + "/images", image, Image.class, callBack);
    }

    public void deleteCheckin(String activityId, NetworkRequestCallBack<ActivityFeedItem> callBack) {
        send(DELETE, "activities/" + enc(activityId), null, ActivityFeedItem.class, callBack);
    }

    public void flagCheckin(String activityId, NetworkRequestCallBack<Boolean> callBack) {
        send(POST, "activities/" + enc(activityId) + "/flag", null, Boolean.class, callBack);
    }

    public void createLike(String activityId, NetworkRequestCallBack<LikeCheckIn> callBack) {
        send(POST, "activities/" + enc(activityId) + "/likes", null, LikeCheckIn.class, callBack);
    }

    /**
     * Void result: the callback only learns success or failure.
     */
    public void deleteLike(String activityId, NetworkRequestCallBack<Void> callBack) {
        send(DELETE, "activities/" + enc(activityId) + "/likes", null, Void.class, callBack);
    }

    public void createComment(String activityId, CheckinComment comment, NetworkRequestCallBack<CheckinComment> callBack) {
        send(POST, "activities/" + enc(activityId) + "/comments", comment, CheckinComment.class, callBack);
    }

    /**
     * The activity id and comment id are each encoded separately.
     */
    public void deleteComment(String activityId, String commentId, NetworkRequestCallBack<Void> callBack) {
        send(DELETE, "activities/" + enc(activityId) + "/comments/" + enc(commentId), null, Void.class, callBack);
    }
}
