package me.welretor.api;

import android.os.ResultReceiver;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import me.welretor.WelreTorApplication;
import me.welretor.StateManager;
import me.welretor.api.impl.ServiceProvider;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.impl.base.SupplementalApiResponse;
import me.welretor.api.model.v2.recommendations.Recommendation;
import me.welretor.api.model.v2.requests.CheckinPost;
import me.welretor.api.model.v2.requests.OAuthTokenRequest;
import me.welretor.api.model.v2.requests.SurveyQuestionRequest;
import me.welretor.api.model.v2.requests.UserMessage;
import me.welretor.api.model.v2.responses.ShowupSupplementResponse;
import me.welretor.api.model.v2.services.ApiTimer;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.network.auth.IdentityRequestCallback;
import me.welretor.api.network.auth.ResetPasswordISResponse;
import me.welretor.cache.UserListCacheCallable;
import me.welretor.cache.service.CacheCallable;
import me.welretor.cache.service.CacheManager;
import me.welretor.cache.service.EventDataNetworkRequestCallBack;
import me.welretor.cache.service.ListCacheCallable;
import me.welretor.db.dao.ActivityFeedDAO;
import me.welretor.db.dao.AttendeeScanDAO;
import me.welretor.db.dao.BoothDAO;
import me.welretor.db.dao.CollateralDao;
import me.welretor.db.dao.DataDumpDAO;
import me.welretor.db.dao.ExhibitorDataDumpDAO;
import me.welretor.db.dao.ItemDAO;
import me.welretor.db.dao.ItemRatingsDAO;
import me.welretor.db.dao.LeadDAO;
import me.welretor.db.dao.PhotoFeedDao;
import me.welretor.db.dao.PollDAO;
import me.welretor.db.dao.ProductDao;
import me.welretor.db.dao.ShowUpDAO;
import me.welretor.db.dao.TargetedOfferDAO;
import me.welretor.db.dao.UserDAO;
import me.welretor.db.dao.UserDumpDAO;
import me.welretor.model.Admin;
import me.welretor.model.AttendeeScan;
import me.welretor.model.Badge;
import me.welretor.model.BaseModel;
import me.welretor.model.Booth;
import me.welretor.model.CheckinComment;
import me.welretor.model.Collateral;
import me.welretor.model.CreateMeetingResponse;
import me.welretor.model.CurrentUserSettings;
import me.welretor.model.DataDump;
import me.welretor.model.ExhibitorDataDump;
import me.welretor.model.GlobalUser;
import me.welretor.model.Hashtag;
import me.welretor.model.Image;
import me.welretor.model.Item;
import me.welretor.model.ItemFavorite;
import me.welretor.model.ItemMessage;
import me.welretor.model.ItemRating;
import me.welretor.model.Lead;
import me.welretor.model.LikeCheckIn;
import me.welretor.model.Meeting;
import me.welretor.model.MeetingModel;
import me.welretor.model.MeetingRequestResponse;
import me.welretor.model.Mention;
import me.welretor.model.OAuthPartner;
import me.welretor.model.PasswordResponse;
import me.welretor.model.PhotoFeed;
import me.welretor.model.Poll;
import me.welretor.model.ProductExhib;
import me.welretor.model.Showup;
import me.welretor.model.SinglePollResponse;
import me.welretor.model.TargetedOffer;
import me.welretor.model.User;
import me.welretor.model.UserDump;
import me.welretor.model.activityfeed.ActivityFeedGroup;
import me.welretor.model.activityfeed.ActivityFeedItem;

/**
 * 
 * Contains all static methods to invoke jobs on the API Server. You are able to
 * initialize the ServerApi using a properties file or affliated ServiceProvider
 * object. If you would like the ServerApi object to communicate with a specific
 * environment or server, pass it via the properties file or provider object.
 * 
 */
public class ServerApi {
      public static final String MEETING_REQUEST_RESPONSE = "MeetingRequestResponse";

      public static final int API_ERROR_CODE_MEETING_ALREADY_CANCELED = 10005;


      /**
       * Static state shared by every method in this class. provider must be set by one of the
       * initialize overloads before any other call, since each method dereferences it.
       * mCacheManager must be set before any EventDataNetworkRequestCallBack caches a result.
       */
      private static ServiceProvider provider;
      /**
       * Only the Properties overload of initialize assigns this field. The ServiceProvider
       * overload leaves whatever value it already had.
       */
      private static ServiceFactory factory;
      private static CacheManager mCacheManager;

      /**
       * Null until one of the initialize overloads has run.
       */
      public static ServiceProvider getProvider() { return provider; }

      /**
       * Construct your service factory with a properties file. This is the most common
       * way to set a service factory to point to a specific environment
       * @param properties that points to a specific enviroment
       * @param cacheManager which allows caching api response directly
       * @return a pointer to the internal service provider
       */
      @SuppressWarnings("unused")
      public static ServiceProvider initialize(Properties properties, CacheManager cacheManager) {
            // The factory has to exist before create() can build the provider. Calling initialize
            // again replaces both static fields, so every later call goes to the new environment.
            factory = new ServiceFactory(properties);
            provider = factory.create();
            // Assigned last, so a failure in the factory or in create() leaves the previous cache
            // manager in place.
            mCacheManager = cacheManager;
            return provider;
      }

      /**
       * Construct your service factory with a ServiceProvider object. This allows you
       * to configure your ServiceProvider directly
       * @param theProvider that points to a specific enviroment
       * @param cacheManager which allows caching api response directly
       */
      @SuppressWarnings("unused")
      public static void initialize(ServiceProvider theProvider, CacheManager cacheManager) {
            // Replaces provider and mCacheManager but not factory.
            provider = theProvider;
            mCacheManager = cacheManager;
      }

      /**
       * Sets userId and password token, most commonly used on authentication callback
       * @param theUserId user id of current user
       * @param passwordToken password token of current user
       */
      @SuppressWarnings("unused")
      public static void setUserCredentials(String theUserId, String passwordToken) {
            // Credentials go onto the current provider object only. A provider installed later by
            // initialize is a different object.
            provider.setCredentials(theUserId, passwordToken);
      }

      public static void resetUserCredentials() {
            // Clears credentials on the current provider. Requests made afterwards run without the
            // ones set by setUserCredentials.
            provider.clearCredentials();
      }

      /**
       * Endpoint for updating a user
       *
       * @param user A user object with all of the values you want to set filled out. It will override existing properties
       * @param networkRequestCallBack Returns the updated user
       */
      public static void updateUser(User user, NetworkRequestCallBack<User> networkRequestCallBack) {
              // Defaults shouldSendPrivateMessaging to false.
              updateUser(user, false, networkRequestCallBack);
      }

      /**
       * Endpoint for updating a user
       *
       * @param user A user object with all of the values you want to set filled out. It will override existing properties
       * @param shouldSendPrivateMessaging boolean determining whether or not should be sending private messages on checkin invites
       * @param networkRequestCallBack Returns the updated user
       */
      public static void updateUser(User user, boolean shouldSendPrivateMessaging, NetworkRequestCallBack<User> networkRequestCallBack) {
            // Both updateUser overloads above end up here.
            provider.getUserV2Service().updateUser(user, shouldSendPrivateMessaging, networkRequestCallBack);
      }

      /**
       * Allows you to update a subset of User properties. Only the values in the hashmap will be changed, the remaining will remain the same.
       * @param userDelta A hash map containing property names with values to be set.
       * @param networkRequestCallBack Returns the updated user
       */
      @SuppressWarnings("unused")
      public static void updateUser(HashMap userDelta, NetworkRequestCallBack<User> networkRequestCallBack) {
            // Raw HashMap, so keys and values are not type-checked here. Only the entries present
            // are passed on.
            provider.getUserV2Service().updateUser(userDelta, networkRequestCallBack);
      }

      @SuppressWarnings("unused")
      public static String createSignedJavaScriptSDKUrl(String apiFragment){
            // Builds the URL from the current provider, so initialize must have run first.
            return provider.createSignedJavaScriptSDKUrl(apiFragment);
      }

      /**
       *
       * @param apiFragment API endpoint in v1 api. Example: getmystuff.ashx
       * For backwards compatibility only! Should not be added to for new development.
       */
      @SuppressWarnings("unused")
      public static String createJavaScriptUrl(String apiFragment){
            // Builds the URL from the current provider, in the same way as the signed variant
            // above.
            return provider.createJavaScriptUrl(apiFragment);
      }

      /**
       * Uploads an image and sets the current user profile image
       * @param image the raw image that will set the user profile image
       * @param networkRequestCallBack information on the image that was just uploaded
       */
      public static void uploadProfileImage(byte[] image, NetworkRequestCallBack<Image> networkRequestCallBack )
      {
            // The raw bytes go to the user service unchanged.
            provider.getUserV2Service().updateProfileImage(image, networkRequestCallBack);
      }

      @SuppressWarnings("unused")
      public static String appendAppId(String url){
            // The provider adds the app id; this method only delegates.
            return provider.appendAppId(url);
      }

      /**
       * Signs the passed in URL with the application's oauth parameters.
       * @param url the url to sign
       * @return the signed url
       */
      @SuppressWarnings("unused")
      public static String signWithOauth(String url) {
            // Signing uses the current provider's OAuth parameters.
            return provider.signWithOauth(url);
      }

      /**
       * Gets password response from email address
       * @param email email address of user
       * @param networkRequestCallBack returns a PasswordResponse
       */
      public static void authenticateEmail(String email, NetworkRequestCallBack<PasswordResponse> networkRequestCallBack) {
            provider.getAdminV2Service().authenticateEmail(email, networkRequestCallBack);
      }

      /**
       * Register the Device for Push Notifications
       * @param registrationId GCM Registration Id for the given user
       * @param networkRequestCallBack returns true if successful
       */
      public static void pushRegistration(String registrationId, NetworkRequestCallBack<Boolean> networkRequestCallBack) {
            provider.getUserV2Service().pushRegistration(registrationId, networkRequestCallBack);
      }

      /**
       * Mark all notifications of the current user as read
       */
      @SuppressWarnings("unused")
      public static void markAllNotificationsRead() { provider.getNotificationService().markAllNotificationsRead(); }

      /**
       * Mark a specific notification as read
       * @param notificationId id of a notification
       */
      public static void markNotificationRead(String notificationId) {
            // No callback is passed, so failures are not reported to the caller.
            provider.getNotificationService().markNotificationRead(notificationId);
      }

      /**
       * Returns object with boolean values for show/hide of different activity feed items
       * @param networkRequestCallBack returns wrapper model with list of boolean showSettings
       */
      public static void getCurrentUserSettings(NetworkRequestCallBack<CurrentUserSettings> networkRequestCallBack) {
            provider.getUserV2Service().getCurrentUserSettings(networkRequestCallBack);
      }

      /**
       * updates user settings
       * @param currentUserSettings object with users current settings
       * @param networkRequestCallBack returns true if success or false if fail
       */
      public static void updateCurrentUserSettings(CurrentUserSettings currentUserSettings,
                                                   NetworkRequestCallBack<Boolean> networkRequestCallBack) {
            provider.getUserV2Service().updateCurrentUserSettings(currentUserSettings, networkRequestCallBack);
      }

      /**
       * Updates an OAuth token for the authenticated user
       * @param oauthPartner id of partner in WelreTor
       * @param oAuthTokenRequest body request of new oauth token to be updated
       * @param networkRequestCallBack returns true if successful and false if failed
       */
      public static void updateUserOAuthToken(final OAuthPartner oauthPartner, OAuthTokenRequest oAuthTokenRequest
              , NetworkRequestCallBack<Boolean> networkRequestCallBack) {
            // Updating goes through the service's create call; this class has no separate update
            // path for OAuth tokens.
            provider.getUserV2Service().createOauthToken(oauthPartner, oAuthTokenRequest, networkRequestCallBack);
      }

      /**
       * Deletes an OAuth token for the authenticiated user
       * @param oauthPartner id of partner in WelreTor
       * @param networkRequestCallBack returns true if successful or false if fail
       */
      public static void deleteUserOAuthToken(final OAuthPartner oauthPartner, NetworkRequestCallBack<Boolean> networkRequestCallBack) {
            provider.getUserV2Service().deleteOauthToken(oauthPartner, networkRequestCallBack);
      }

      public static void getMentions(String filter, NetworkRequestCallBack<List<Mention>> networkRequestCallBack) {
            provider.getMetadataTagsV2Service().searchMentions(filter, networkRequestCallBack);
      }

      public static void getHashtags(String filter, NetworkRequestCallBack<List<Hashtag>> networkRequestCallBack) {
            provider.getMetadataTagsV2Service().searchHashtags(filter, networkRequestCallBack);
      }

      /**
       * Creates a showup of the current user for the given item id.
       * @param itemId id of the item
       * @param networkRequestCallBack returns the created Showup on success.
       */
      @SuppressWarnings("unused")
      public static void createShowup(String itemId, NetworkRequestCallBack<Showup> networkRequestCallBack) {
            provider.getItemsV2Service().createShowup(itemId, networkRequestCallBack);
      }

      public static void createSoftShowup(String itemId) {
            // Fire-and-forget: no callback is passed, so the caller sees neither the created
            // showup nor an error.
            provider.getItemsV2Service().createSoftShowup(itemId);
      }

      /**
       * Marks general user messaging preferences. Can be used with either username/email/password or oauth credentials
       * @param networkRequestCallBack returns true if successful, false if else
       */
      public static void declareInterest(NetworkRequestCallBack<Boolean> networkRequestCallBack) {
            provider.getUtilitiesService().declareInterest(networkRequestCallBack);
      }

      /**
       * Authenticates a user
       * @param emailAddress e-mail address of user attempting to login
       * @param password password of user attempting to login
       * @param theInstallationId id of user current device
       * @param networkRequestCallBack returns List of GlobalUser responses
       */
      public static void authenticateV2(String emailAddress, String password, String theInstallationId, NetworkRequestCallBack<List<GlobalUser>> networkRequestCallBack) {
            // theInstallationId is passed along with the credentials, and the callback receives a
            // list of GlobalUser.
            provider.getAdminV2Service().authenticate(emailAddress, password, theInstallationId, networkRequestCallBack);
      }

      @SuppressWarnings("unused")
      public static void authenticateIdentity(String emailAddress, String password, IdentityRequestCallback identityResponse) {
            provider.getAdminV2Service().authenticateIdentityLogin(emailAddress, password, identityResponse);
      }

      public static void authenticateIdentityCode(String code, String redirectUrl, IdentityRequestCallback identityResponse) {
            // The code and redirectUrl are passed to the identity login call without change.
            provider.getAdminV2Service().authenticateIdentityCode(code, redirectUrl, identityResponse);
      }

      public static void authenticateMagicLinkCode(String code, String clientIdentifier,
                                                   IdentityRequestCallback identityResponse) {
            // clientIdentifier goes along with the code.
            provider.getAdminV2Service().authenticateMagicLinkCode(code, clientIdentifier, identityResponse);
      }

      public static void requestMagicLinkEmail(String emailAddress, String clientIdentifier, String platform,
                                               IdentityRequestCallback<String> identityResponse) {
            // platform is passed along with the email and client identifier.
            provider.getAdminV2Service().requestMagicLinkEmail(emailAddress, clientIdentifier, platform, identityResponse);
      }

      /**
       * Gets a new user based on the authenticated one
       * @param networkRequestCallBack returns new content of GlobalUser string
       */
      public static void getGlobalUser(NetworkRequestCallBack<GlobalUser> networkRequestCallBack) {
            provider.getUserV2Service().getGlobalUser(networkRequestCallBack);
      }

      public static void logout(String theDeviceUUID, NetworkRequestCallBack<Boolean> callback ) {
            // theDeviceUUID identifies the device being logged out.
            provider.getAdminV2Service().logout(theDeviceUUID, callback);
      }

      /**
       * Logout current user from Identity Services Service
       * @param identityRequestCallback logout response from IS
       */
      public static void logoutIS(IdentityRequestCallback<String> identityRequestCallback) {
            // Separate from logout above: this goes through the identity service and reports back
            // through an IdentityRequestCallback.
            provider.getAdminV2Service().logoutIdentityService(identityRequestCallback);
      }

      public static void resetPasswordV2(String emailAddress, NetworkRequestCallBack<Boolean> networkRequestCallBack) {
            // The password reset path with a NetworkRequestCallBack; resetPasswordIdentity below
            // uses the identity service.
            provider.getAdminV2Service().resetPassword(emailAddress, networkRequestCallBack);
      }

      /**
       * Resets password from identity service for current user
       * @param userName user name of the account whose password is reset
       * @param identityRequestCallback a ResetPasswordISResponse object containing code and success info for password reset
       */
      public static void resetPasswordIdentity(String userName, IdentityRequestCallback<ResetPasswordISResponse> identityRequestCallback) {
            // The identity service variant, which reports back through a ResetPasswordISResponse.
            provider.getAdminV2Service().resetPasswordIdentityService(userName, identityRequestCallback);
      }

      /**
       * Returns a list of applications(events) for the authenticated user.
       * @param networkRequestCallBack returns a list of Admin objects
       */
      public static void listApplicationsV2(NetworkRequestCallBack<List<Admin>> networkRequestCallBack) {
            provider.getAdminV2Service().listApplications(networkRequestCallBack);
      }

      /**
       * Link repeating users using access tokens
       * @param appId id of the application
       * @param networkRequestCallBack returns a list of link users associated with this app.
       */
      public static void linkUser(String appId, NetworkRequestCallBack<List<User>> networkRequestCallBack) {
            provider.getAdminV2Service().linkUser(appId, networkRequestCallBack);
      }

      /**
       * Gets configuration of an application
       * @param appId id of the application
       * @param networkRequestCallBack returns a full list of Admin objects
       */
      public static void getAppConfigV2(String appId, NetworkRequestCallBack<List<Admin>> networkRequestCallBack) {
            provider.getAdminV2Service().getConfig(appId, networkRequestCallBack);
      }

      /**
       * Endpoint for performing a checkin.
       *
       * @param checkinPost the post model of the checkin to be performed.
       * @param networkRequestCallBack the blocking callback that will occur after the checkin is completed.
       */
      public static void checkin(CheckinPost checkinPost, NetworkRequestCallBack<ActivityFeedItem> networkRequestCallBack) {
            provider.getActivityFeedV2Service().createCheckin(checkinPost, networkRequestCallBack);
      }

      public static void uploadImage(String checkinId, byte[] image, NetworkRequestCallBack<Image> networkRequestCallBack) {
            // The image is uploaded against checkinId.
            provider.getActivityFeedV2Service().uploadImage(checkinId, image, networkRequestCallBack);
      }

      /**
       * Marks an Activity or Comment as deleted. Returns the activity regardless of type.
       * @param theActivityId Activity Id or Comment Id
       * @param networkRequestCallBack the deleted activity returned
       */
      public static void deleteCheckin(String theActivityId, NetworkRequestCallBack<ActivityFeedItem> networkRequestCallBack) {
            provider.getActivityFeedV2Service().deleteCheckin(theActivityId, networkRequestCallBack);
      }

      /**
       * Flags an activity feed checkin
       * @param theActivityId activity id of checkin
       * @param networkRequestCallBack callback that will return true upon flag success
       */
      public static void flagCheckin(String theActivityId, NetworkRequestCallBack<Boolean> networkRequestCallBack) {
            provider.getActivityFeedV2Service().flagCheckin(theActivityId, networkRequestCallBack);
      }

      /**
       * Sets and updates user groups but overwideting existing shared groups with a passed in list of groupSlugs
       * Current user must be a memeber of groups passed in to be added
       * @param groupSlugs a string list of group slugs received from WelreTor side
       * @param networkRequestCallBack User object for current user
       */
      public static void createUserGroup(List<String> groupSlugs, NetworkRequestCallBack<User> networkRequestCallBack) {
            // Despite the create name, this calls updateUserGroups with the full slug list.
            provider.getUserV2Service().updateUserGroups(groupSlugs, networkRequestCallBack);
      }

      /**
       * Delete like from an activity feed event
       * @param activityId activity id of activity feed item
       * @param networkRequestCallBack returns null voided object
       */
      public static void deleteLike(String activityId, NetworkRequestCallBack<Void> networkRequestCallBack) {
            provider.getActivityFeedV2Service().deleteLike(activityId, networkRequestCallBack);
      }

      /**
       * Pass an activity comment object to the comment endpoint to create a comment
       * @param activityId activity id of activity feed item
       * @param checkinComment pass a comment object to post as the comment
       * @param networkRequestCallBack callback that returns a posted CheckinComment object
       */
      public static void createComment(String activityId, CheckinComment checkinComment, NetworkRequestCallBack<CheckinComment> networkRequestCallBack) {
            provider.getActivityFeedV2Service().createComment(activityId, checkinComment, networkRequestCallBack);
      }

      /**
       * Deletes comment attached to an activity id
       * @param activityId activity id of activity feed item
       * @param theCommentId comment id attached to activityId
       * @param networkRequestCallBack callback that will return null void object
       */
      public static void deleteComment(String activityId, String theCommentId, NetworkRequestCallBack<Void> networkRequestCallBack) {
            provider.getActivityFeedV2Service().deleteComment(activityId, theCommentId, networkRequestCallBack);
      }

      /**
       * Answers a multiple choice quiz question
       * @param surveyId id of a survey a question lives under
       * @param questionId id of a question to be answered
       * @param optionIds string list of options selected for answer
       * @param activityId id of activity a question belongs to
       * @param networkRequestCallBack returns a survey question with updated answer options
       */
      public static void answerMultipleChoiceQuestion(String surveyId, String questionId, List<String> optionIds,
                                                      String activityId, NetworkRequestCallBack<SurveyQuestionRequest> networkRequestCallBack){
            // Overload without an item id.
            provider.getSurveyService().answerMultipleChoiceQuestion(surveyId, questionId, optionIds, activityId,
                    networkRequestCallBack);
      }

      /**
       * Answers a multiple choice quiz question for a specific itemId
       * @param surveyId id of a survey a question lives under
       * @param questionId id of a question to be answered
       * @param optionIds string list of options selected for answer
       * @param itemId id of an item for which to get a survey
       * @param activityId id of activity a question belongs to
       * @param networkRequestCallBack returns a survey question with updated answer options
       */
      public static void answerMultipleChoiceQuestion(String surveyId, String questionId, List<String> optionIds,
                                               String itemId, String activityId, NetworkRequestCallBack<SurveyQuestionRequest> networkRequestCallBack){
            // Overload with itemId, passed before activityId.
            provider.getSurveyService().answerMultipleChoiceQuestion(surveyId, questionId, optionIds, itemId, activityId,
                    networkRequestCallBack);
      }

      /**
       * Answers a free form quiz question for the current logged in user. Not attached to a specific item ID
       * @param surveyId id of a survey a question lives under
       * @param questionId id of a specific question to be answered
       * @param freeFormAnswer string answer to be inserted into database
       * @param activityId id of activity a question belongs to
       * @param networkRequestCallBack returns the SurveyQuestionRequest object with updated answer
       */
      public static void answerFreeFormQuestion(String surveyId, String questionId, String freeFormAnswer,
                                                String activityId, NetworkRequestCallBack<SurveyQuestionRequest> networkRequestCallBack){
            // Overload without an item id.
            provider.getSurveyService().answerFreeFormQuestion(surveyId, questionId, freeFormAnswer,
                     activityId, networkRequestCallBack);
      }

      /**
       * Answers a free form quiz question for the current logged in user for a specific item ID
       * @param surveyId id of a survey a question lives under
       * @param questionId id of a specific question to be answered
       * @param freeFormAnswer string answer to be inserted into database
       * @param itemId id of an item for which to get a survey
       * @param activityId id of activity a question belongs to
       * @param networkRequestCallBack returns the SurveyQuestionRequest object with updated answer
       */
      public static void answerFreeFormQuestion(String surveyId, String questionId, String freeFormAnswer,
                                                String itemId, String activityId, NetworkRequestCallBack<SurveyQuestionRequest> networkRequestCallBack){
            // Overload with itemId, passed before activityId.
            provider.getSurveyService().answerFreeFormQuestion(surveyId, questionId, freeFormAnswer, itemId,
                                                                activityId, networkRequestCallBack);
      }

      /**
       * Retrieves a list of all leads created by the current event
       * @param resultReceiver Use this to send a progress update through the networkcallback
       */
      public static void getLeads(final ResultReceiver resultReceiver) {
            // Leads are not returned directly. They are cached through LeadDAO, and progress goes
            // to resultReceiver.
            provider.getLeadBaseService().getAllLeads(new EventDataNetworkRequestCallBack<List<Lead>>(resultReceiver) {

                  @Override
                  protected void cacheResult(ApiResponse<List<Lead>> response) {
                        // The callback itself is passed to addTask along with the cache task, as
                        // in every cached request in this class.
                        mCacheManager.addTask(new ListCacheCallable<>(new LeadDAO(), response.getValue()),this);
                  }
            });
      }

      /**
       * Creates a new lead
       * @param postLead the Lead collection that you want to post
       * @param networkRequestCallBack will return an updated LeadCollection
       */
      public static void createLead(Lead postLead, NetworkRequestCallBack<List<Lead>> networkRequestCallBack) {
            provider.getLeadBaseService().createLead(postLead, networkRequestCallBack);
      }

      /**
       * Updates existing leads
       * @param lead Lead collection you want to update
       * @param networkRequestCallBack will return an updated LeadCollection
       */
      @SuppressWarnings("unused")
      public static void updateLead(Lead lead, NetworkRequestCallBack<List<Lead>> networkRequestCallBack){
            provider.getLeadBaseService().updateLead(lead, networkRequestCallBack);
      }

      /**
       * This endpoint is used to send an item information request.
       * @param id Id of the item that you are sending the information request.
       * @param notes optional note attached to the request
       * @param networkRequestCallBack returns an updated Lead collection
       */
      public static void sendInformationRequest(String id, @Nullable String notes, NetworkRequestCallBack<List<Lead>> networkRequestCallBack) {
            // notes may be null, per its @Nullable annotation.
            provider.getLeadBaseService().sendInformationRequest(id, notes, networkRequestCallBack);
      }

      /**
       * This endpoint is used to cancel all existing information requests for the current attendee and given item
       * @param theItemId id of the item that you are canceling information for
       * @param networkRequestCallBack returns an updated LeadCollection
       */
      public static void cancelInformationRequest(String theItemId, NetworkRequestCallBack<List<Lead>> networkRequestCallBack) {
            provider.getLeadBaseService().cancelInformationRequest(theItemId, networkRequestCallBack);
      }

      /**
       * Marks a athenda item as a favorite
       * @param userId User id you are marking a favorite on behalf of
       * @param itemId item id of the session that you are favoriting
       * @param networkRequestCallBack returns an ItemFavorite collection
       */
      public static void createFavorite(String userId, String itemId,
                                        NetworkRequestCallBack<ItemFavorite> networkRequestCallBack) {
            provider.getUserV2Service().createFavorite(userId, itemId, networkRequestCallBack);
      }

      /**
       * Marks a agenda item as not a favorite
       * @param userId User id you are marking a unfavorite on behalf of
       * @param itemId item id of the session that you are unfavoriting
       * @param networkRequestCallBack returns Item favorite collection
       */
      public static void deleteFavorite(String userId, String itemId,
                                        NetworkRequestCallBack<ItemFavorite> networkRequestCallBack) {
            provider.getUserV2Service().deleteFavorite(userId, itemId, networkRequestCallBack);
      }

      /**
       * Creates a like
       * @param activityId activity id of activity feed item
       * @param networkRequestCallBack callback that returns a likeCheckIn object
       */
      public static void createLike(String activityId, NetworkRequestCallBack<LikeCheckIn> networkRequestCallBack){
            provider.getActivityFeedV2Service().createLike(activityId, networkRequestCallBack);
      }

      /**
       * Current user will follow a user by the user id of the user they would like to follow
       * @param userId user id of the user you want to follow
       * @param networkRequestCallBack returns the User collection of the persont they are following
       */
      public static void followUser(String userId, NetworkRequestCallBack<User> networkRequestCallBack){
            provider.getUserV2Service().followUser(userId, networkRequestCallBack);
      }

      /**
       * Current user will unfollow a user by the user id of the user they would like to unfollow
       * @param userId user id of the user you want to unfollow
       * @param networkRequestCallBack returns the User collection of the person they now have unfollowed
       */
      public static void unFollowUser(String userId, NetworkRequestCallBack<User> networkRequestCallBack){
            provider.getUserV2Service().unFollowUser(userId, networkRequestCallBack);
      }

      /**
       * Sets or Changes the message of the day for given agenda item
       * @param theItemId item id of the session/agenda item
       * @param theBody message of day to be set
       * @param networkRequestCallBack returns ItemMessage
       */
      public static void sendMessage(String theItemId, String theBody, NetworkRequestCallBack<ItemMessage> networkRequestCallBack) {
            provider.getItemsV2Service().sendMessage(theItemId, theBody, networkRequestCallBack);
      }

      /**
       * Rates the item for the given user
       * @param theItemId item id of the session/agenda item
       * @param theState the rating value
       * @param theComments comments along with theState
       * @param activityId id of the related activity
       * @param networkRequestCallBack returns Platform.ItemRating object
       */
      public static void createItemRating(String theItemId, int theState, String theComments, String activityId,
                                          NetworkRequestCallBack<ItemRating> networkRequestCallBack) {
            provider.getItemsV2Service().createRating(theItemId, theState, theComments, activityId, networkRequestCallBack);
      }

      public static void createSatisfactionResponse(long campaignResponseId, final int theState, NetworkRequestCallBack<Boolean> networkRequestCallBack) {
            // theState is final but not captured; it is passed straight through.
            provider.getUserV2Service().createSatisfactionResponse(campaignResponseId, theState, networkRequestCallBack);
      }

      /**
       * Answers Polls.
       * @param theOptionId option id of the answer given by the current user
       * @param thePollId id of the poll being answered
       * @param networkRequestCallBack returns a SinglePollResponse object
       */
      public static void answerPoll(String theOptionId, String thePollId, NetworkRequestCallBack<SinglePollResponse> networkRequestCallBack) {
            provider.getPollService().answerPoll(theOptionId, thePollId, networkRequestCallBack);
      }

      @SuppressWarnings("unused")
      public static void syncMetric(String metricName) {
            // No callback is passed, so the caller gets no result.
            provider.getUtilitiesService().syncMetric(metricName);
      }

      /**
       * Sends a email from the logged in user
       * @param theToUserId Id of the user that a message will be sent to
       * @param theBody message you want to send
       * @param networkRequestCallBack returns UserMessage
       */
      public static void mailUser(String theToUserId, String theBody,
                                  NetworkRequestCallBack<UserMessage> networkRequestCallBack) {
            provider.getUserV2Service().sendUserMessage(theToUserId, theBody, networkRequestCallBack);
      }

      /**
       * This will cause a note about a session to be emailed to the given user
       * @param toUserId user id of user you are emailing
       * @param theBody message you want to send
       * @param networkRequestCallBack returns boolean of success or failure of email note
       */
      public static void emailSessionNote(String toUserId, String theBody,
                                          NetworkRequestCallBack<Boolean> networkRequestCallBack) {
            provider.getUserV2Service().sendSessionNoteEmail(toUserId, theBody, networkRequestCallBack);
      }

      /**
       * This will cause a scan to be recorded with the API.
       * @param itemId id of the current item of a scan
       * @param scan identifier of the scan
       * @param scanData data of the barcode scan
       * @param timestamp timestamp of the attendee scan
       * @param networkRequestCallBack returns the recorded AttendeeScan
       */
      public static void createSessionAttendance(String itemId, String scan, String scanData, long timestamp,
                                                 NetworkRequestCallBack<AttendeeScan> networkRequestCallBack) {
            // timestamp is a long and is passed unchanged.
            provider.getUserV2Service().createSessionAttendeeScan(itemId, scan, scanData, timestamp, networkRequestCallBack);
      }

      /**
       * Retrieves the attendee scans recorded for a session and caches them
       * @param theItemId Id of the current item/session
       */
      @SuppressWarnings("unchecked")
      public static void getSessionAttendance(final String theItemId) {
            // A null receiver means no progress is reported; the scans only reach the cache.
            provider.getUserV2Service().getSessionAttendeeScan(theItemId, new EventDataNetworkRequestCallBack<List<AttendeeScan>>(null) {
                  @Override
                  protected void cacheResult(ApiResponse<List<AttendeeScan>> response) {
                        // The task is typed Void, as in every other ListCacheCallable here.
                        ListCacheCallable<Void> cacheCallable = new ListCacheCallable<>(new AttendeeScanDAO(), response.getValue());
                        mCacheManager.addTask(cacheCallable, this);
                  }
            });
      }

      /**
       * Gets details of the given user by ID
       * @param theUserId Unique ID of the user you are requesting
       */
      @SuppressWarnings("unchecked")
      public static void getUserById(String theUserId, ResultReceiver resultReceiver) {
            // This overload caches the user through UserDAO and reports progress to
            // resultReceiver. The NetworkRequestCallBack overload below returns the user without
            // caching it.
            provider.getUserV2Service().getUserById(theUserId, new EventDataNetworkRequestCallBack< User>(resultReceiver) {
                  @Override
                  protected void cacheResult(ApiResponse< User> response) {
                        // A single object goes through CacheCallable; lists elsewhere use
                        // ListCacheCallable or UserListCacheCallable.
                        mCacheManager.addTask(new CacheCallable<>(new UserDAO(), response.getValue()), this);
                  }
            });
      }

      public static void getDataDump(final ResultReceiver resultReceiver) {
            // The dump is cached as one object through DataDumpDAO.
            provider.getAdminV2Service().getDataDump(new EventDataNetworkRequestCallBack<DataDump>(resultReceiver) {
                  @Override
                  protected void cacheResult(ApiResponse<DataDump> response) {
                        CacheCallable<DataDump> cacheCallable = new CacheCallable<>(new DataDumpDAO(), response.getValue());
                        mCacheManager.addTask(cacheCallable, this);
                  }
            });
      }

      public static void getExhibitorDataDump() {
            // A null receiver: the exhibitor dump is only cached, and no progress is reported.
            provider.getAdminV2Service().getExhibitorDataDump(new EventDataNetworkRequestCallBack<ExhibitorDataDump>(null) {
                  @Override
                  protected void cacheResult(ApiResponse<ExhibitorDataDump> response) {
                        CacheCallable<ExhibitorDataDump> cacheCallable = new CacheCallable<>(new ExhibitorDataDumpDAO(), response.getValue());
                        mCacheManager.addTask(cacheCallable, this);
                  }
            });
      }

      public static void getUserDump(String slug, final ResultReceiver resultReceiver) {
            // The slug is passed to the service only; the cache task gets just the dump.
            provider.getAdminV2Service().getUserDump(slug,
                  new EventDataNetworkRequestCallBack<UserDump>(resultReceiver) {
                  @Override
                  protected void cacheResult(ApiResponse<UserDump> response) {
                        CacheCallable<UserDump> cacheCallable = new CacheCallable<>(new UserDumpDAO(), response.getValue());
                        mCacheManager.addTask(cacheCallable, this);
                        // USER_DUMP is marked as soon as addTask returns, after the dump has been
                        // handed to the cache manager.
                        ApiTimer.mark(ApiTimer.TimedApi.USER_DUMP);
                  }
            });
      }

      public static void getUsersInApplication() {
            //this retrieves all attendees
            provider.getAdminV2Service().getUsersInApplication(new EventDataNetworkRequestCallBack<List< User>>(null) {
                  @Override
                  protected void cacheResult(ApiResponse<List< User>> response) {
                        List< User> users = response.getValue();
                        UserListCacheCallable<User> cacheCallable =
                                new UserListCacheCallable<>(new UserDAO(), users, UserListCacheCallable.Type.List);
                        mCacheManager.addTask(cacheCallable, this);
                        // A List<User> is not a List<BaseModel> in Java generics, so the users are
                        // copied into a new ArrayList<BaseModel> first. The ArrayList constructor
                        // throws on a null list, so the response value must be non-null here. The
                        // max date is stored under the "admin/userlist" key after the cache task
                        // is handed over.
                        BaseModel.getAndStoreMaxDate(new ArrayList<BaseModel>(users), "admin/userlist");
                        // USER_LIST is marked only after addTask and the max-date store have both
                        // returned. An exception in either one skips the mark.
                        ApiTimer.mark(ApiTimer.TimedApi.USER_LIST);
                  }
            });
      }

      public static void getUserFollowedBy(final String theUserId, final ResultReceiver resultReceiver) {
            provider.getUserV2Service().getFollowers(theUserId, new EventDataNetworkRequestCallBack<List< User>>(resultReceiver) {
                  @Override
                  protected void cacheResult(ApiResponse<List< User>> response) {
                        UserListCacheCallable<User> cacheCallable = new UserListCacheCallable<>(new UserDAO(),
                                response.getValue(), UserListCacheCallable.Type.Follower, null, theUserId);
                        mCacheManager.addTask(cacheCallable, this);
                  }
            });
      }

      public static void getUserFollowing(final String theUserId, final ResultReceiver resultReceiver){
            provider.getUserV2Service().getFollowing(theUserId, new EventDataNetworkRequestCallBack<List< User>>(resultReceiver) {
                  @Override
                  protected void cacheResult(ApiResponse<List< User>> response) {
                        // Type.Following with the same argument shape as the follower list above,
                        // so both lists carry theUserId.
                        UserListCacheCallable<User> cacheCallable = new UserListCacheCallable<>(new UserDAO(), response.getValue(),
                                UserListCacheCallable.Type.Following, null, theUserId);
                        mCacheManager.addTask(cacheCallable, this);
                  }
            });
      }

      public static void getUsersInUserGroup(final String theUserGroupId) {
            // A null receiver, so the group's users are only cached.
            provider.getUserV2Service().getUsersInUserGroup(theUserGroupId, new EventDataNetworkRequestCallBack<List< User>>(null) {
                  @Override
                  protected void cacheResult(ApiResponse<List< User>> response) {
                        // The group id is the fourth argument. theUserGroupId is final because the
                        // anonymous callback reads it after the method returns.
                        UserListCacheCallable<User> cacheCallable = new UserListCacheCallable<>(new UserDAO(), response.getValue(),
                                UserListCacheCallable.Type.List, theUserGroupId);
                        mCacheManager.addTask(cacheCallable, this);
                  }
            });
      }

      /**
       * Returns the list of matches this user has
       */
      public static void getUserMatches() {
            // A null receiver; matches are read back from the cache.
            provider.getUserV2Service().getYourMatches(new EventDataNetworkRequestCallBack<List< User>>(null) {
                  @Override
                  protected void cacheResult(ApiResponse<List< User>> response) {
                        // matches are cached under user group id 0
                        String theUserGroupId = String.valueOf(0);
                        // Same four-argument form as getUsersInUserGroup, with the string "0" in
                        // place of a real group id.
                        UserListCacheCallable<User> cacheCallable = new UserListCacheCallable<>(new UserDAO(), response.getValue()
                                , UserListCacheCallable.Type.List, theUserGroupId);
                        mCacheManager.addTask(cacheCallable, this);
                  }
            });
      }

      /**
       * Retrieves leaderboard data for achievements
       */
      @SuppressWarnings("unchecked")
      public static void getLeaderboard() {
        // A null receiver; the leaderboard users are only cached.
        provider.getUserV2Service().getLeaderboard(new EventDataNetworkRequestCallBack<List<User>>(null) {
            @Override
            protected void cacheResult(ApiResponse<List<User>> response) {
                 // Type.List with no group id, the same form used by search and booth staff.
                 mCacheManager.addTask(new UserListCacheCallable<>(new UserDAO(), response.getValue(), UserListCacheCallable.Type.List), this);
            }
        });
      }

    /**
     * Retrieve a user by their ID.
     */
    public static void getUserById(String id, NetworkRequestCallBack<User> networkRequestCallBack) {
        // The user is handed to the callback and not cached. Use the ResultReceiver overload to
        // store it.
        provider.getUserV2Service().getUserById(id, networkRequestCallBack);
    }

      /**
       * Search for An User by the search query passed in
       * @param theQuery the search query of the user
       * @param resultReceiver
       */
      @SuppressWarnings("unchecked")
      public static void searchUsersByName(String theQuery, ResultReceiver resultReceiver) {
            // theQuery must be non-null, because trim() throws NullPointerException otherwise.
            // Surrounding whitespace is removed before the search is sent, so " ann " is searched
            // as "ann".
            theQuery = theQuery.trim();
            provider.getUserV2Service().searchUsers(theQuery, new EventDataNetworkRequestCallBack<List< User>>(resultReceiver) {
                  @Override
                  protected void cacheResult(ApiResponse<List< User>> response) {
                        // Type.List with no group id, so search results are written like any other
                        // plain user list.
                        mCacheManager.addTask(new UserListCacheCallable<>(new UserDAO(), response.getValue(),
                                                                          UserListCacheCallable.Type.List), this);
                  }
            });
      }

      public static void getItemRatings(String theItemId, ResultReceiver resultReceiver) {
            provider.getItemsV2Service().getRatingsForItem(theItemId, new EventDataNetworkRequestCallBack<List<ItemRating>>(resultReceiver) {
                  @Override
                  protected void cacheResult(ApiResponse<List<ItemRating>> response) {
                        // Ratings go through ItemRatingsDAO with no item id, so the rows carry
                        // whatever the response holds.
                        ListCacheCallable<Void> cacheCallable = new ListCacheCallable<>(new ItemRatingsDAO(), response.getValue());
                        mCacheManager.addTask(cacheCallable, this);
                  }
            });
      }

      @SuppressWarnings("unchecked")
      public static void getItemById(String theItemId, ResultReceiver resultReceiver) {
            provider.getItemsV2Service().getItemById(theItemId, new EventDataNetworkRequestCallBack<Item>(resultReceiver) {
                  @Override
                  protected void cacheResult(ApiResponse<Item> response) {
                        // A single item goes through CacheCallable and ItemDAO.
                        CacheCallable<Item> cacheCallable = new CacheCallable<>(new ItemDAO(), response.getValue());
                        mCacheManager.addTask(cacheCallable, this);
                  }
            });
      }

      public static void getBoothStaffByItemId(final String theItemId, ResultReceiver resultReceiver ){
            provider.getItemsV2Service().getBoothStaffByItemId(theItemId, new EventDataNetworkRequestCallBack<List< User>>(resultReceiver) {
                  @Override
                  protected void cacheResult(ApiResponse<List< User>> response) {
                        // Type.List with no group id. theItemId is not given to the cache task.
                        mCacheManager.addTask(new UserListCacheCallable<>(new UserDAO(), response.getValue(),
                                                                          UserListCacheCallable.Type.List), this);
                  }
            });
      }

      /**
       * Returns a collection of all booths for an event
       */
      public static void getBooths() {
            // A null receiver; booths are only cached.
            provider.getBoothV2Service().getBooths(new EventDataNetworkRequestCallBack<List<Booth>>(null) {
                  @Override
                  protected void cacheResult(ApiResponse<List<Booth>> response) {
                        ListCacheCallable<Void> cacheCallable =
                                new ListCacheCallable<>(new BoothDAO(), response.getValue());
                        mCacheManager.addTask(cacheCallable, this);
                  }
            });
      }

      /**
       * Returns all Global Polls to the Cache Manager
       */
      @SuppressWarnings("unchecked")
      public static void getGlobalPolls(ResultReceiver receiver) {
            provider.getPollService().getGlobalPolls(new EventDataNetworkRequestCallBack<List<Poll>>(receiver) {
                  @Override
                  protected void cacheResult(ApiResponse<List<Poll>> response) {
                        // Global polls and item polls below both go through PollDAO as lists.
                        ListCacheCallable<Void> pollListCacheCallable =
                                new ListCacheCallable<>(new PollDAO(), response.getValue());
                        mCacheManager.addTask(pollListCacheCallable, this);
                  }
            });
      }

      /**
       * Retrieves a poll by its ID
       */
      @SuppressWarnings("unchecked")
      public static void getPollById(final String thePollByPollId, ResultReceiver resultReceiver ) {
            provider.getPollService().getPollByPollId(thePollByPollId, new EventDataNetworkRequestCallBack<Poll>(resultReceiver) {
                  @Override
                  protected void cacheResult(ApiResponse<Poll> response) {
                        // A single poll goes through CacheCallable, while the list calls use
                        // ListCacheCallable with the same DAO.
                        mCacheManager.addTask(new CacheCallable<>(new PollDAO(), response.getValue()), this);
                  }
            });
      }

      /**
       * Retrieves a poll for an item ID (e.g. session, booth).
       */
      @SuppressWarnings("unchecked")
      public static void getPollsByItemId(final String theItemId, ResultReceiver receiver) {
            provider.getPollService().getPollsByItemId(theItemId, new EventDataNetworkRequestCallBack<List<Poll>>(receiver) {
                  @Override
                  protected void cacheResult(ApiResponse<List<Poll>> response) {
                        // Polls for an item are cached without the item id.
                        mCacheManager.addTask(new ListCacheCallable<>(new PollDAO(), response.getValue()), this);
                  }
            });
      }

      /**
       * This gets all the stickers (badges) for the specified user.
       * @param theUserId The user's id
       * @param stickersListsNetworkRequestCallBack Returns a list of all stickers of the given user
       */
      public static void getStickers(String theUserId, NetworkRequestCallBack<List<Badge>> stickersListsNetworkRequestCallBack){
        provider.getUserV2Service().getBadges(theUserId, stickersListsNetworkRequestCallBack);
      }

      /**
       * Retrieves all the checkins performed within the user's feed
       * @param theLastUpdated The date of the last checkins updated to be fetched in incremental fetches
       * @param resultReceiver
       */
      @SuppressWarnings("unchecked")
      public static void getActivityFeedGroups(final Date theLastUpdated, ResultReceiver resultReceiver, final boolean shouldCacheAll){
        // theLastUpdated is the start of the incremental fetch and is also handed to the cache
        // task. It and shouldCacheAll are final because the anonymous callback reads them.
        provider.getActivityFeedV2Service().getActivityGroups(theLastUpdated, new EventDataNetworkRequestCallBack<List<ActivityFeedGroup>>(resultReceiver) {
            @Override
            protected void cacheResult(ApiResponse<List<ActivityFeedGroup>> response) {
                // A null response or an empty group list returns here. An empty page then neither
                // moves the stored last-updated date nor triggers the more-items notice. When the
                // response is non-null, getValue() must be non-null too, because size() is called
                // on it.
                if(response == null || response.getValue().size() == 0){
                    return;
                }

                List<ActivityFeedGroup> theGroups = response.getValue();
                // With shouldCacheAll, the groups are written to the cache and the stored
                // last-updated date advances. Without it, nothing is cached, and the response is
                // only compared against the date stored by an earlier caching run.
                if(shouldCacheAll){
                    Date newUpdatedDate = BaseModel.getLastUpdated(theGroups);
                    // The stored date is set before the cache task is queued. It comes from
                    // BaseModel.getLastUpdated over this response. The cache task itself is still
                    // given theLastUpdated, the date this request was made with, not the new one.
                    StateManager.setActivityFeedCacheLastUpdated(WelreTorApplication.getInstance(), newUpdatedDate);
                    // The fourth argument is null here, where the hashtag, user and item feeds
                    // pass their filter value in that position.
                    mCacheManager.addTask(new ListCacheCallable<>(new ActivityFeedDAO(), theGroups, theLastUpdated, null), this);
                }
                else if(theGroups.size() > 0){
                    // Sorts theGroups in place using BaseModel.TimingsComparator. The next line
                    // reads the updated time of the last element, so this comparator's order
                    // decides which group counts as the latest one in the response.
                    Collections.sort(theGroups, new BaseModel.TimingsComparator());
                    // This is epoch milliseconds from Date.getTime(), and the last group's
                    // getUpdated() must not be null. For example, a stored value of 1000 and a
                    // response value of 1500 send the notice, while equal values send nothing.
                    Long responseLastUpdated = theGroups.get(theGroups.size() - 1).getUpdated().getTime();
                    // Both sides are Long, and the comparison below unboxes them. The stored value
                    // must therefore be non-null when this branch runs.
                    Long cacheLastUpdated = StateManager.getActivityFeedCacheLastUpdated(WelreTorApplication.getInstance());

                    // notify that newer checkins than the cached ones are available
                    if(responseLastUpdated > cacheLastUpdated){
                        // Only a result code is sent, with no Bundle. The anonymous class captures
                        // the method's resultReceiver parameter, so that parameter must stay
                        // effectively final; assigning to it in the method would stop this from
                        // compiling.
                        resultReceiver.send(EventDataNetworkRequestCallBack.ACTIVITY_FEED_HAS_MORE_ITEMS, null);
                    }
                }

            }
        });
      }

      public static void getPhotoFeedImages(final int pageNumber, ResultReceiver resultReceiver) {
            // Each page is cached as it arrives. pageNumber only goes to the service.
            provider.getActivityFeedV2Service().getPhotoFeedImages(pageNumber, new EventDataNetworkRequestCallBack<List<PhotoFeed>>(resultReceiver) {
                  @Override
                  protected void cacheResult(ApiResponse<List<PhotoFeed>> response) {
                        mCacheManager.addTask(new ListCacheCallable<>(new PhotoFeedDao(), response.getValue()), this);
                  }
            });
      }

      /**
       * Gets the activity feed for a hashtag.
       * @param lastUpdated The date of the last checkins updated to be fetched in incremental fetches
       * @param theHashTag
       * @param resultReceiver
       */
      @SuppressWarnings("unchecked")
      public static void getActivityFeedForHashTag(final Date lastUpdated, final String theHashTag, ResultReceiver resultReceiver){
        // The service takes the hashtag before the date, while the cache task below takes the date
        // before the hashtag. Keep that order if either call changes.
        provider.getActivityFeedV2Service().getActivitiesForHashtag(theHashTag,
                lastUpdated, new EventDataNetworkRequestCallBack<List<ActivityFeedGroup>>(resultReceiver) {
            @Override
            protected void cacheResult(ApiResponse<List<ActivityFeedGroup>> response) {
                // lastUpdated and theHashTag are final because the callback reads them after the
                // request returns.
                mCacheManager.addTask(new ListCacheCallable<>(new ActivityFeedDAO(), response.getValue(),
                        lastUpdated, theHashTag), this);
            }
        });
      }

      @SuppressWarnings("unchecked")
      public static void getActivityFeedForUser(final Date lastUpdated, final String theUserId, ResultReceiver resultReceiver){
            // The service takes the user id before the date, and the cache task takes them in the
            // reverse order.
            provider.getActivityFeedV2Service().getActivitiesForUser(theUserId, lastUpdated, new EventDataNetworkRequestCallBack<List<ActivityFeedGroup>>(resultReceiver) {
                  @Override
                  protected void cacheResult(ApiResponse<List<ActivityFeedGroup>> response) {
                        mCacheManager.addTask(new ListCacheCallable<>(new ActivityFeedDAO(), response.getValue(),
                                lastUpdated, theUserId), this);
                  }
            });
      }

      @SuppressWarnings("unchecked")
      public static void getActivityFeedForItem(final Date lastUpdated, final String itemId, ResultReceiver resultReceiver){
            // The service takes the item id before the date, as the user feed does.
            provider.getActivityFeedV2Service().getActivitiesForItem(itemId, lastUpdated, new EventDataNetworkRequestCallBack<List<ActivityFeedGroup>>(resultReceiver) {
                  @Override
                  protected void cacheResult(ApiResponse<List<ActivityFeedGroup>> response) {
                        // The cache task gets lastUpdated and itemId, the same shape used by the
                        // hashtag and user feeds with their own filter value.
                        mCacheManager.addTask(new ListCacheCallable<>(new ActivityFeedDAO(), response.getValue(),
                                lastUpdated, itemId), this);
                        // Only a SupplementalApiResponse carries showups. A plain ApiResponse
                        // caches just the feed groups.
                        if (response instanceof SupplementalApiResponse) {
                            SupplementalApiResponse castResponse = (SupplementalApiResponse) response;
                            // The supplement is cast unchecked to ShowupSupplementResponse. Any
                            // other supplement type throws ClassCastException here, after the feed
                            // cache task has already been queued.
                            ShowupSupplementResponse showupSupplement = (ShowupSupplementResponse) castResponse.getSupplement();
                            // A null supplement skips the showup cache task and leaves the feed
                            // task in place.
                            if (showupSupplement != null) {
                                // Showups go through ShowUpDAO as a separate cache task, queued
                                // after the feed groups.
                                mCacheManager.addTask(new ListCacheCallable<>(new ShowUpDAO(), showupSupplement.getShowUps()), this);
                            }
                        }
                  }
            });
      }

      @SuppressWarnings("unchecked")
      public static void getActivityFeedItem(final String theActivityId, ResultReceiver resultReceiver){
            provider.getActivityFeedV2Service().getActivity(theActivityId, new EventDataNetworkRequestCallBack<ActivityFeedGroup>(resultReceiver) {
                  @Override
                  protected void cacheResult(ApiResponse<ActivityFeedGroup> response) {
                        // A single group goes through CacheCallable with ActivityFeedDAO, without
                        // a date or filter.
                        mCacheManager.addTask(new CacheCallable<>(new ActivityFeedDAO(), response.getValue()), this);
                  }
            });
      }

      /**
       * This will download the "oh shit" file
       */
      @SuppressWarnings("unused")
      public static void getOhShitFile() {
            // No callback is passed, so nothing is returned to the caller.
            provider.getUtilitiesService().getOhShitFile();
      }

      /**
       * Asks the server to simulate an error, ignoring the response
       * @param theErrorCode the error code you wish to return
       */
      public static void getSimulateError(int theErrorCode) {
            // handleResponse is empty, so both success and error responses are discarded, and the
            // caller gets no result.
            provider.getUtilitiesService().simulateError(theErrorCode, new NetworkRequestCallBack<Boolean>() {
                  @Override
                  protected void handleResponse(ApiResponse<Boolean> response) {}
            });
      }

      /**
       * Sends a collateral email by the ID of the collateral
       * @param theExhibitorUID exhibitor uid of exhibitor item
       * @param theCollateralID id of the collateral
       * @param networkRequestCallBack blocking callback that will indicate success or failure
       */
      public static void sendCollateralEmailById(String theExhibitorUID, String theCollateralID,
                                                 NetworkRequestCallBack<Void> networkRequestCallBack) {
            provider.getCollateralService().sendCollateralEmailById(theExhibitorUID, theCollateralID, networkRequestCallBack);
      }

      /**
       * Sends all collateral emails to the current logged in user
       * @param theExhibitorUID exhibitor uid of exhibitor item
       * @param networkRequestCallBack blocking call back indicating success or fail
       */
      public static void sendAllCollateralEmail(String theExhibitorUID,
                                                NetworkRequestCallBack<Void> networkRequestCallBack) {
            provider.getCollateralService().sendAllCollateralEmail(theExhibitorUID, networkRequestCallBack);
      }

      /**
       * Retrieves all collateral by the item id of session
       * @param theItemId itemId of session
       * @param resultReceiver reciever that can recieve progress update and execute a resend if necessary
       */
      @SuppressWarnings("unchecked")
      public static void getCollateralByItemId(final String theItemId, ResultReceiver resultReceiver) {
            provider.getCollateralService().getCollateralByItemId(theItemId, new EventDataNetworkRequestCallBack<List<Collateral>>(resultReceiver) {
                  @Override
                  protected void cacheResult(ApiResponse<List<Collateral>> response) {
                        // CollateralDao is built with theItemId, so the cached collateral is
                        // written through a DAO bound to that item. theItemId is final because the
                        // callback captures it.
                        ListCacheCallable<Void> listCacheCallable =
                                new ListCacheCallable<>(new CollateralDao(theItemId), response.getValue());
                        mCacheManager.addTask(listCacheCallable, this);
                  }
            });
      }

    /**
     * Retrieves all products for a booth by the booth's item id.
     *
     * @param itemId     itemId of booth
     * @param resultReceiver reciever that can recieve progress update and execute a resend if necessary
     */
    @SuppressWarnings("unchecked")
      public static void getProductsByItemId(final String itemId, ResultReceiver resultReceiver) {
            provider.getProductService().getProductsByItemId(itemId, new EventDataNetworkRequestCallBack<List<ProductExhib>>(resultReceiver) {
                  @Override
                  protected void cacheResult(ApiResponse<List<ProductExhib>> response) {
                        // ProductDao is built with itemId, in the same way collateral is bound to
                        // its item.
                        ListCacheCallable<Void> listCacheCallable =
                                new ListCacheCallable<>(new ProductDao(itemId), response.getValue());
                        mCacheManager.addTask(listCacheCallable, this);
                  }
            });
      }

    /**
     * Get session recommendations for the current user
     * **/
    public static void getSessionRecommendations(NetworkRequestCallBack<List<Recommendation>> networkRequestCallBack){
        provider.getRecommendationService().getSessionRecommendations(networkRequestCallBack);
    }

      /**
       * This is used to get a list of users recommended to follow
       * @param user the user that you would like to see recommendations for
       * @param networkRequestCallBack returns a list of recommendation users
       */
      public static void getFollowRecommendationList(String user, NetworkRequestCallBack<List<Recommendation>> networkRequestCallBack){
            provider.getRecommendationService().getFollowRecommendations(user, networkRequestCallBack);
      }

      /**
       * Gets the meeting availability of a user
       * @param theToUserID the userId of the requested user
       * @param theDuration of the request
       * @param networkRequestCallBack returns the meeting request response object
       */
      public static void getMeetingAvailability(String theToUserID, String theDuration,
                                                NetworkRequestCallBack<MeetingRequestResponse> networkRequestCallBack) {
            provider.getRequestMeetingService().getMeetingAvailability(theToUserID, theDuration, networkRequestCallBack);
      }

      /**
       * Method to send request to Platform to schedule a new meeting for the specified user
       * @param meeting the meeting model for the meeting to be created
       * @param networkRequestCallBack returns the create meeting response
       */
      public static void createMeeting(Meeting meeting, NetworkRequestCallBack<CreateMeetingResponse> networkRequestCallBack){
            provider.getRequestMeetingService().createMeeting(meeting, networkRequestCallBack);
      }

      /**
       * Method to send request to Platform to accept the meeting request
       * @param theMeetingId the meeting id of the meeting to be accepted or declined
       * @param isAccept boolean representing whether or not we accept meeting true == accept
       * @param networkRequestCallBack returns true if meeting was either accepted or declined
       */
      public static void acceptOrDeclineMeeting(String theMeetingId, boolean isAccept,
                                                NetworkRequestCallBack<Boolean> networkRequestCallBack) {
            // Delegates with a null reason.
            acceptOrDeclineMeeting(theMeetingId, isAccept, null, networkRequestCallBack);
      }

      /**
       * Method to send request to Platform to accept or decline the meeting request, with the reason of a decline
       * @param theReason of why you declined the meeting, or null
       */
      public static void acceptOrDeclineMeeting(String theMeetingId, boolean isAccept, String theReason,
                                                NetworkRequestCallBack<Boolean> networkRequestCallBack) {
            // theReason may be null, as the two-argument overload above passes.
            provider.getRequestMeetingService().acceptOrDeclineMeetingRequest(theMeetingId, isAccept, theReason,
                                                                              networkRequestCallBack);
      }

      /**
       * Method to send request to PF to cancel the existing meeting request record
       * @param theMeetingId the meeting id of the meeting to be canceled
       * @param theReason of why you canceled the meeting
       * @param isEventOrganizer whether the meeting is canceled by the event organizer
       * @param networkRequestCallBack returns true if cancel was successful
       */
      public static void cancelMeeting(String theMeetingId, String theReason, boolean isEventOrganizer,
                                       NetworkRequestCallBack<Boolean> networkRequestCallBack) {
            // isEventOrganizer is passed straight through to the meeting service.
            provider.getRequestMeetingService().cancelMeetingRequest(theMeetingId, theReason, isEventOrganizer,
                                                                     networkRequestCallBack);
      }

      /**
       * Returns all scheduled meetings for the currently user
       * @param networkRequestCallBack returns Meeting Model with scheduled meetings
       */
      public static void getAllMeetings(NetworkRequestCallBack<MeetingModel> networkRequestCallBack) {
            provider.getRequestMeetingService().getAllMeetings(networkRequestCallBack);
      }

      /**
       * Returns specific meeting information given a meeting ID
       * @param theMeetingId meeting id of the meeting your requesting information of
       * @param networkRequestCallBack returns MeetingModel object with information of meeting
       */
      public static void getMeeting(String theMeetingId, NetworkRequestCallBack<MeetingModel> networkRequestCallBack) {
            provider.getRequestMeetingService().getMeeting(theMeetingId, networkRequestCallBack);
      }

      /**
       * Retrieves the list of targeted offers.
       * @param resultReceiver
       */
      public static void getAllTargetedOffers(ResultReceiver resultReceiver) {
            // Offers reach callers only through the cache and the receiver's progress updates.
            provider.getTargetedOfferService().getAllTargetedOffers(new EventDataNetworkRequestCallBack<List<TargetedOffer>>(resultReceiver) {
                  @Override
                  protected void cacheResult(ApiResponse<List<TargetedOffer>> response) {
                        ListCacheCallable<Void> listCacheCallable =
                                new ListCacheCallable<>(new TargetedOfferDAO(), response.getValue());
                        mCacheManager.addTask(listCacheCallable, this);
                  }
            });
      }

      /**
       * Marks the offer as redeemed for the current user
       * @param offerId id of the targeted offer
       * @param exhibitorId id of the exhibitor making the offer
       * @param collateralId id of the collateral you are redeeming
       * @param networkRequestCallBack will return true if successfully redeemed offer
       */
      public static void redeemTargetedOffer(String offerId, String exhibitorId, String collateralId,
                                             NetworkRequestCallBack<Boolean> networkRequestCallBack) {
            provider.getTargetedOfferService().redeemTargetedOffer(offerId, exhibitorId, collateralId, networkRequestCallBack);
      }

}
