/*
 * Holds one instance of each API service, the logged-in user's id and token, and a single Volley
 * queue. Each service hands its requests to send, which adds the current credential and event
 * headers, encodes the body and queues an ApiRequest. The credentials are set and cleared under
 * this object's lock, and the same lock guards the header and signing methods that read them. URL
 * helpers add the event id and, for signed URLs, the user id and token as query parameters.
 */
package me.welretor.api.impl;

import android.util.Base64;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.NoCache;

import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import me.welretor.EventConfigManager;
import me.welretor.WelreTorApplication;
import me.welretor.api.impl.base.ServiceInfo;
import me.welretor.api.network.ApiRequest;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.network.UrlConnectionNetwork;

/**
 * Holds the services of the event server API, the credentials of the logged in user and the Volley queue
 * that runs their requests.
 */
public class ServiceProvider {

    /**
     * Body JSON and the Basic credentials are turned into bytes with this charset.
     */
    private static final Charset UTF8 = Charset.forName("UTF-8");
    public static final String JSON_CONTENT_TYPE = "application/json; charset=utf-8";
    public static final String IMAGE_CONTENT_TYPE = "image/jpeg";
    public static final String APPLICATION_ID_HEADER = "X-Application-Id";

    private final ServiceInfo mServiceInfo;
    private RequestQueue mRequestQueue;
    private String mUserId;
    private String mPasswordToken;

    /**
     * Field initializers run before the constructor body, so mServiceInfo is still null while
     * these services are built; a service constructor that read getServiceInfo would get null.
     */
    private final AdminV2Service mAdminV2Service = new AdminV2Service(this);
    private final UserV2Service mUserV2Service = new UserV2Service(this);
    private final ItemsV2Service mItemsV2Service = new ItemsV2Service(this);
    private final ActivityFeedV2Service mActivityFeedV2Service = new ActivityFeedV2Service(this);
    private final NotificationService mNotificationService = new NotificationService(this);
    private final MetadataTagsV2Service mMetadataTagsV2Service = new MetadataTagsV2Service(this);
    private final UtilitiesService mUtilitiesService = new UtilitiesService(this);
    private final SurveyService mSurveyService = new SurveyService(this);
    private final PollService mPollService = new PollService(this);
    private final LeadBaseService mLeadBaseService = new LeadBaseService(this);
    private final CollateralService mCollateralService = new CollateralService(this);
    private final ProductService mProductService = new ProductService(this);
    private final RecommendationService mRecommendationService = new RecommendationService(this);
    private final RequestMeetingService mRequestMeetingService = new RequestMeetingService(this);
    private final TargetedOfferService mTargetedOfferService = new TargetedOfferService(this);
    private final BoothV2Service mBoothV2Service = new BoothV2Service(this);
    private final ChannelService mChannelService = new ChannelService(this);

    public ServiceProvider(ServiceInfo serviceInfo) {
        mServiceInfo = serviceInfo;
    }

    public ServiceInfo getServiceInfo() {
        return mServiceInfo;
    }

    /**
     * Synchronized with getHeaders and signWithOauth, so a reader never pairs one user's id with
     * another's token.
     */
    public synchronized void setCredentials(String userId, String passwordToken) {
        mUserId = userId;
        mPasswordToken = passwordToken;
    }

    public synchronized void clearCredentials() {
        mUserId = null;
        mPasswordToken = null;
    }

    private static String getEventId() {
        return EventConfigManager.getInstance(WelreTorApplication.getInstance()).getEventId();
    }

    private static String appendQuery(String url, String name, String value) {
        // Uses "&" when the URL already has a query, otherwise "?"; for example "a" then userId=5
        // then token=t gives "a?userId=5&token=t".
        return url + (url.contains("?") ? "&" : "?") + name + "=" + value;
    }

    /**
     * Appends the id of the current event to a web page url.
     */
    public String appendAppId(String url) {
        String eventId = getEventId();
        // With no current event id, the URL is returned unchanged.
        return eventId == null ? url : appendQuery(url, "applicationId", eventId);
    }

    /**
     * Signs an api url with the credentials of the user, for web pages that call the api.
     */
    public synchronized String signWithOauth(String url) {
        // Without a user id the URL stays unsigned; the token is added only after userId.
        if (mUserId == null) {
            return url;
        }
        return appendQuery(appendQuery(url, "userId", mUserId), "token", mPasswordToken);
    }

    public String createJavaScriptUrl(String apiFragment) {
        return appendAppId(mServiceInfo.getApiV2Url() + apiFragment);
    }

    public String createSignedJavaScriptSDKUrl(String apiFragment) {
        return signWithOauth(createJavaScriptUrl(apiFragment));
    }

    /**
     * The headers of a v2 request: the user's credentials and the current event.
     */
    public synchronized Map<String, String> getHeaders() {
        // A new map on each call, so callers may add to it without affecting other requests.
        Map<String, String> headers = new HashMap<>();
        if (mUserId != null) {
            // For user "u1" and token "t" this encodes "u1:t" as "dTE6dA==". NO_WRAP keeps the
            // value on one line, since a line break inside a header value would corrupt it.
            String credentials = mUserId + ":" + mPasswordToken;
            headers.put("Authorization", "Basic " + Base64.encodeToString(credentials.getBytes(UTF8), Base64.NO_WRAP));
        }
        String eventId = getEventId();
        // The event header is added only when an event id is known, and the credentials only when
        // a user id is set.
        if (eventId != null) {
            headers.put(APPLICATION_ID_HEADER, eventId);
        }
        return headers;
    }

    public synchronized RequestQueue getRequestQueue() {
        // Created lazily on first request and under the lock, so only one queue exists. NoCache
        // keeps no cached responses, and start() launches the dispatcher threads.
        if (mRequestQueue == null) {
            mRequestQueue = new RequestQueue(new NoCache(), new UrlConnectionNetwork());
            mRequestQueue.start();
        }
        return mRequestQueue;
    }

    /**
     * Queues a v2 request; a byte[] body is sent as an image, any other body as JSON.
     */
    public <T> void send(int method, String url, Object body, Type valueType, Type supplementType,
                         NetworkRequestCallBack<T> callback) {
        // Headers are built when the request is queued, so it uses the credentials set at that
        // moment.
        send(method, url, getHeaders(), body, valueType, supplementType, callback);
    }

    public <T> void send(int method, String url, Map<String, String> headers, Object body, Type valueType,
                         Type supplementType, NetworkRequestCallBack<T> callback) {
        byte[] bytes = null;
        String contentType = JSON_CONTENT_TYPE;
        // A byte[] body is sent as is, as a JPEG. Any other non-null body becomes UTF-8 JSON via
        // ApiRequest's Gson. A null body sends no bytes but keeps the JSON content type.
        if (body instanceof byte[]) {
            bytes = (byte[]) body;
            contentType = IMAGE_CONTENT_TYPE;
        } else if (body != null) {
            bytes = ApiRequest.GSON.toJson(body).getBytes(UTF8);
        }
        getRequestQueue().add(new ApiRequest<>(method, url, headers, bytes, contentType, valueType, supplementType,
                callback));
    }

    public AdminV2Service getAdminV2Service() {
        return mAdminV2Service;
    }

    public UserV2Service getUserV2Service() {
        return mUserV2Service;
    }

    public ItemsV2Service getItemsV2Service() {
        return mItemsV2Service;
    }

    public ActivityFeedV2Service getActivityFeedV2Service() {
        return mActivityFeedV2Service;
    }

    public NotificationService getNotificationService() {
        return mNotificationService;
    }

    public MetadataTagsV2Service getMetadataTagsV2Service() {
        return mMetadataTagsV2Service;
    }

    public UtilitiesService getUtilitiesService() {
        return mUtilitiesService;
    }

    public SurveyService getSurveyService() {
        return mSurveyService;
    }

    public PollService getPollService() {
        return mPollService;
    }

    public LeadBaseService getLeadBaseService() {
        return mLeadBaseService;
    }

    public CollateralService getCollateralService() {
        return mCollateralService;
    }

    public ProductService getProductService() {
        return mProductService;
    }

    public RecommendationService getRecommendationService() {
        return mRecommendationService;
    }

    public RequestMeetingService getRequestMeetingService() {
        return mRequestMeetingService;
    }

    public TargetedOfferService getTargetedOfferService() {
        return mTargetedOfferService;
    }

    public BoothV2Service getBoothV2Service() {
        return mBoothV2Service;
    }

    public ChannelService getChannelService() {
        return mChannelService;
    }
}
