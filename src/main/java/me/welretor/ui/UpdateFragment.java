/*
 * Runs the compose screen for a checkin: note text, an optional photo, an optional tagged item,
 * and toggles for sharing to Facebook, Twitter and LinkedIn. onCreate loads the user, the photo
 * picker, tinted drawables and animations, and in a bundled app the update objects from the event
 * config. onCreateView wires the action buttons and reads the launching intent, which can carry an
 * item, an item id, or shared text or a stream. The tag button swaps the content for a picker of
 * update-object buttons; each one starts a list activity, and the chosen Item comes back through
 * onActivityResult. Posting builds a CheckinPost for ServerApi; on success the photo upload and
 * Facebook publish services start and the confirmation card finishes the activity. mTagItem,
 * mPhotoUri, mConfirmation and each action's active flag are the state these steps share.
 */
package me.welretor.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.List;

import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.WebOAuthActivity;
import me.welretor.analytics.MetricBuilder;
import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.model.v2.requests.CheckinPost;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.services.ImageUploadService;
import me.welretor.api.services.PublishToFacebookService;
import me.welretor.api.services.ResponseException;
import me.welretor.cloudconfig.CloudConfigSetting;
import me.welretor.db.tables.ItemTable;
import me.welretor.image.Utils;
import me.welretor.model.Admin;
import me.welretor.model.Confirmation;
import me.welretor.model.Item;
import me.welretor.model.UpdateObjects;
import me.welretor.model.User;
import me.welretor.model.activityfeed.ActivityFeedItem;
import me.welretor.social.FacebookSessionManager;
import me.welretor.social.LinkedIn;
import me.welretor.social.Twitter;
import me.welretor.ui.confirmationcard.ConfirmationCardFragmentActivity;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.ui.phone.HyveItemsWithTimingsFragmentActivity;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.util.DDLog;
import me.welretor.util.LogUtils;
import me.welretor.util.PhotoPicker;
import me.welretor.views.SocialAutoCompleteTextView;

import org.apache.commons.lang3.StringUtils;

/**
 * Fragment that allows a user to checkin, which means they can post photos with a text update
 * and optionally have it posted to the social networks enabled in the cloud config.
 * </p>
 * An item to be checked into can be passed in the launching intent.
 */
public class UpdateFragment extends BaseFragment {

    /**
     * Request codes for picking the item the checkin is tagged with.
     */
    public static final int SELECT_PLACE = 0;
    /**
     * Only SELECT_ITEM is passed to launchActivity in this class; onActivityResult accepts either
     * code and reads the chosen Item from ITEM_KEY in both cases.
     */
    public static final int SELECT_ITEM = 1;
    /**
     * Set in onCreateOptionsMenu and so null until the menu exists, which is why the picker show
     * and hide methods check it. It is disabled while a post is pending and enabled again on a
     * network or server error.
     */
    private MenuItem mPostButton;
    private EditText mUpdateTextView;
    private Button mTagButton;
    /**
     * The item the checkin targets; null means untagged. The tag button's click picks between
     * opening the picker and asking to remove the tag based on this field.
     */
    private Item mTagItem = null;
    private static final String TAG = LogUtils.getTag(UpdateFragment.class);

    /**
     * Extra key under which launchActivity passes the update object's topic id to the list
     * activity.
     */
    public static final String INTENT_ARGS = "ARGS";

    /**
     * Extra set to true on every list activity launched from this fragment.
     */
    private static final String IS_INTENT_UPDATE = "isUpdate";

    /**
     * Used both when this fragment is launched with an Item and in the result intent a list
     * activity returns to onActivityResult.
     */
    public static final String ITEM_KEY = "item";
    /**
     * When present instead of ITEM_KEY, the item is looked up by id in the database by
     * GetItemTask.
     */
    public static final String ITEM_ID_KEY = "itemid";

    private User mUser;

    /**
     * Created in onCreate; its cropped-photo callback stores mPhotoUri and starts GetImagePath.
     * onActivityResult and onRequestPermissionsResult forward picker results to it.
     */
    private PhotoPicker mPhotoPicker;

    private View mPictureContainer;
    private ImageView mPictureView;

    /**
     * When true the tag is locked: the tag button only shows the tagged-item toast, and it stays
     * enabled even when there are no update objects.
     */
    private boolean mCameFromItem;

    /**
     * Active-state drawables tinted with the primary color in onCreate, before onCreateView passes
     * them to the action wrappers.
     */
    private Drawable mActivePhoto;

    private Drawable mActiveFacebook;
    private Drawable mActiveTwitter;
    private Drawable mActiveLinkedin;

    /**
     * URI of the cropped photo. A non-null value makes checkin() expect one image and upload it
     * once the server returns the new feed item; removePhoto sets it back to null.
     */
    private Uri mPhotoUri;

    /**
     * Request codes compared in onActivityResult; launchOAuthLinkedIn starts WebOAuthActivity with
     * LINKEDIN_AUTHORIZATION.
     */
    private static final int FACEBOOK_AUTHORIZATION = 200;
    private static final int TWITTER_AUTHORIZATION = 201;
    private static final int LINKEDIN_AUTHORIZATION = 202;

    /**
     * Action wrappers built in onCreateView. Their active flags decide what checkin() shares and
     * whether a photo is shown.
     */
    private AbstractAction mAddPhoto;
    private AbstractAction mFacebook;
    private AbstractAction mTwitter;
    private AbstractAction mLinkedin;

    /**
     * Created inside FacebookAction's constructor, so it exists only after onCreateView has run.
     */
    private FacebookSessionManager mFacebookSM;
    private Twitter twitter;

    /**
     * The picker container and the content container are swapped by showUpdateObjectView and the
     * two hide methods.
     */
    private ViewGroup mUpdateObjectsContainer;
    private ViewGroup mContentContainer;
    /**
     * Refers to the same view as mUpdateTextView, under the subclass type, so checkin() can read
     * its metadata tags.
     */
    private SocialAutoCompleteTextView mMultiAutoCompleteTextView;
    private BroadcastReceiver mPhotoUploadedReceiver;

    /**
     * Filled only in a bundled app; otherwise mUpdateObjectsCount stays 0, so no picker buttons
     * are built and the tag button is disabled unless the screen came from an item.
     */
    private List<UpdateObjects> mUpdateObjects;

    private boolean isBundledApp = false;

    private int mUpdateObjectsCount;

    private Animation fadeOutAnim;
    private Animation fadeInAnim;

    /**
     * True while the picker is shown; onBackButtonPressed then closes the picker instead of
     * leaving the screen.
     */
    private boolean isUpdateObjectPickerShowing = false;

    /**
     * Ensures the text-entry metric is tracked only once per fragment instance, on the first text
     * change.
     */
    private boolean isPostTextViewEnterTextTracked = false;



    // ==================================================================================================================//
    // Internal Classes
    private abstract class AbstractAction {
        /**
         * Each action wraps one ImageButton. active is the selected state shown by the drawable;
         * enabled controls whether the button is visible at all.
         */
        private boolean active = false;
        private boolean enabled = true;

        private ImageButton actionButton;
        private Drawable normalDrawable;
        private Drawable activeDrawable;

        public AbstractAction(ImageButton button, Drawable normalDrawable, Drawable activeDrawable) {
            this.actionButton = button;
            this.normalDrawable = normalDrawable;
            this.activeDrawable = activeDrawable;

            // A click on an active button turns it off through toggleActive, which subclasses
            // override to store the preference or, for the photo, to ask for removal. A click on
            // an inactive button calls doAction, which starts the photo dialog or the network's
            // authorization instead of switching on directly.
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isActive()) {
                        toggleActive();
                    } else {
                        doAction();
                    }
                }
            });
        }

        public boolean isActive() {
            return active;
        }

        /**
         * Sets the state of the Action
         * @param active
         */
        public void setActive(boolean active) {
            // Only the flag and the drawable change here; storing the share preference happens
            // only in the subclasses' toggleActive. So onActivityResult's setActive calls change
            // the button without writing StateManager.
            this.active = active;

            if (this.actionButton != null) {
                if (active) {
                    actionButton.setImageDrawable(activeDrawable);
                } else {
                    actionButton.setImageDrawable(normalDrawable);
                }
            }
        }

        public void toggleActive() {
            setActive(!isActive());
        }

        public abstract void doAction();

        public boolean isEnabled() {
            return enabled;
        }

        /**
         * GONE removes the button from the layout entirely, so a disabled network leaves no empty
         * space and cannot be clicked.
         */
        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
            if (enabled) {
                actionButton.setVisibility(View.VISIBLE);
            } else {
                actionButton.setVisibility(View.GONE);
            }
        }
    }

    private class TwitterAction extends AbstractAction {

        public TwitterAction(ImageButton button, Drawable normalDrawable, Drawable activeDrawable) {
            super(button, normalDrawable, activeDrawable);
        }

        @Override
        public void toggleActive() {
            // The toggled state is stored as the push-to-Twitter preference, so
            // initiliazeSocialConnections can restore it next time.
            super.toggleActive();
            StateManager.setPushToTwitter(getActivity(), isActive());
        }

        @Override
        public void doAction() {
            // Authorization starts only when Utils.checkAndHandleGuestMode returns false.
            if (!Utils.checkAndHandleGuestMode(getActivity())) {
                launchOAuthTwitter();
            }
        }
    }

    private class LinkedinAction extends AbstractAction {
        public LinkedinAction(ImageButton button, Drawable normalDrawable, Drawable activeDrawable) {
            super(button, normalDrawable, activeDrawable);
        }

        @Override
        public void toggleActive() {
            super.toggleActive();
            // Stores the new state as the push-to-LinkedIn preference.
            StateManager.setPushToLinkedIn(getActivity(), isActive());
        }

        @Override
        public void doAction() {
            // Runs only when the guest-mode check returns false and the button is enabled.
            if (!Utils.checkAndHandleGuestMode(getActivity()) && isEnabled()) {
                launchOAuthLinkedIn();
            }
        }
    }

    private class FacebookAction extends AbstractAction {
        public FacebookAction(ImageButton button, Drawable normalDrawable, Drawable activeDrawable) {
            super(button, normalDrawable, activeDrawable);

            // Handle authorizing of Facebook.
            mFacebookSM = new FacebookSessionManager(getActivity(), facebookSMCalback);
        }

        @Override
        public void toggleActive() {
            super.toggleActive();
            // Stores the new state as the push-to-Facebook preference.
            StateManager.setPushToFacebook(getActivity(), isActive());
        }

        @Override
        public void doAction() {
            if (!Utils.checkAndHandleGuestMode(getActivity()) && isEnabled()) {
                launchOAuthFacebook();
            }
        }
    }

    private class AddPhotoAction extends AbstractAction {

        public AddPhotoAction(ImageButton button, Drawable normalDrawable, Drawable activeDrawable) {
            super(button, normalDrawable, activeDrawable);
        }

        /**
         * Toggling an active photo action asks the user to remove the photo.
         */
        @Override
        public void toggleActive() {
            // Instead of flipping the state, asks the user to remove the photo; the action becomes
            // inactive only if the dialog is confirmed.
            removePhoto();
        }

        @Override
        public void doAction() {

            MetricBuilder.create().setMetricType("action")
                    .setIdentifier("uploadPhotoButton")
                    .addMetadata("View", getViewTrackerConstant())
                    .track();

            // The chosen photo returns through onActivityResult to the picker, then to the
            // CroppedPhotoHandler set up in onCreate, which stores the URI and resolves its path.
            mPhotoPicker.showSelectPhotoDialog("cancelUploadPhotoButton",
                    MetricBuilder.create().addMetadata("View", getViewTrackerConstant()));
        }
    }

    /**
     * Resolves the picked image URI to a displayable path off the main thread, then hands it to
     * updatePhoto on the main thread.
     */
    private class GetImagePath extends AsyncTask<Uri, Void, String> {
        private Uri mUploadedImageUri;

        @Override
        protected String doInBackground(Uri... uploadedUri) {
            mUploadedImageUri= uploadedUri[0];
            Uri realUri;
            realUri = Utils.getRealPathFromURI(
                    WelreTorApplication.getInstance().getApplicationContext(),
                    mUploadedImageUri);

            // If Utils.getRealPathFromURI gives null, the path part of the original URI is used,
            // so the preview still gets a path for most file URIs.
            return realUri != null ? realUri.toString() : mUploadedImageUri.getPath();
        }

        protected void onPostExecute(String realPath) {
            updatePhoto(realPath);
        }
    }

    //================================================================================================================//


    FacebookSessionManager.FacebookCallback facebookSMCalback = new FacebookSessionManager.FacebookCallback() {
        @Override
        public void updateUIState(FacebookSessionManager.FacebookState newState) {
            // PUBLISH_PERM_GRANTED stores the preference and activates the button. A post success
            // or a post error both show the confirmation card, which finishes the activity; the
            // error also turns the preference off and shows a toast.
            if (newState == FacebookSessionManager.FacebookState.PUBLISH_PERM_GRANTED) {
                StateManager.setPushToFacebook(getActivity(), true);
                mFacebook.setActive(true);
            } else if (newState == FacebookSessionManager.FacebookState.POST_TO_FACEBOOK_SUCCESS) {
                showConformationCard();
            } else if (newState == FacebookSessionManager.FacebookState.ERROR_CLEAR_TOKEN) {
                // On a token error the session is closed with true passed to closeSession.
                mFacebookSM.closeSession(true);
            } else if (newState == FacebookSessionManager.FacebookState.POST_TO_FACEBOOK_ERROR) {
                showConformationCard();
                StateManager.setPushToFacebook(getActivity(), false);
                Toast.makeText(getActivity(), R.string.post_failed_facebook, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void updateFacebookUserId(String userId) {
        }
    };

    /**
     * Hides the update object picker and shows the content again, animated.
     */
    public void hideUpdateObjectView() {
        // The content is made visible before it fades in, and the picker is hidden after its
        // slide-down starts. The post button hidden by showUpdateObjectView is shown again.
        isUpdateObjectPickerShowing = false;

        mContentContainer.setVisibility(View.VISIBLE);
        mContentContainer.setAnimation(fadeInAnim);
        fadeInAnim.start();

        mUpdateObjectsContainer.setAnimation(slideDownAnim);
        slideDownAnim.start();
        mUpdateObjectsContainer.setVisibility(View.INVISIBLE);
        if(mPostButton != null) {
        	mPostButton.setVisible(true);
        }
    }

    /**
     * Hides the update object picker and shows the content again, without animation.
     */
    public void hideUpdateObjectViewNoAnimation() {
        // onActivityResult uses this variant, so returning from any launched activity always
        // leaves the content shown and the picker hidden.
        isUpdateObjectPickerShowing = false;

        mContentContainer.setVisibility(View.VISIBLE);
        mUpdateObjectsContainer.setVisibility(View.INVISIBLE);
        if(mPostButton != null) {
        	mPostButton.setVisible(true);
        }
    }

    public void updateSession(int requestCode, int resultCode, Intent data) {
        // Every activity result is forwarded, whatever its request code, so the Facebook session
        // manager can pick out its own.
        mFacebookSM.updateSessionData(requestCode, resultCode, data);
    }

    //================================================================================================================//
    // Update Activity
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // These steps run before super.onCreate; the drawables and animations must exist before
        // onCreateView and the picker methods use them.
        setHasOptionsMenu(true);
        mUser = StateManager.getUser(getActivity());

        mPhotoPicker = new PhotoPicker(this, new PhotoPicker.CroppedPhotoHandler() {

            @Override
            public void handleCroppedPhoto(Uri imageUri) {
                // Keep the URI for the upload and resolve its file path for the preview.
                if (imageUri != null) {
                    // The URI is kept for the upload in checkin(); the resolved file path is used
                    // only for the preview.
                    mPhotoUri = imageUri;

                    new GetImagePath().execute(imageUri);
                } else {
                    Toast.makeText(getActivity(),
                            R.string.error_loading_image, Toast.LENGTH_SHORT)
                            .show();
                }
            }

        });

        // In a bundled app the picker's entries come from the event config, and the count sizes
        // the loop in initializeUpdateObjects.
        if (StateManager.isBundledApp(getActivity())) {
            // Update objects come from the event config.
            Admin appAdmin = CloudConfigFileManager.getEventConfig(getActivity());

            mUpdateObjects = appAdmin.getConfiguration().getUpdateObjects();
            mUpdateObjectsCount = mUpdateObjects.size();
            isBundledApp = true;
        }

        // One primary color tints all four active drawables, so the selected actions match the app
        // theme.
        int primaryColor = UIUtils.getPrimaryColor(getActivity());

        mActivePhoto = UIUtils.colorImageDrawablesAndMutate(R.drawable.add_photo_selected,
                getActivity(), primaryColor);
        mActiveFacebook = UIUtils.colorImageDrawablesAndMutate(R.drawable.facebook_selected,
                getActivity(), primaryColor);
        mActiveTwitter = UIUtils.colorImageDrawablesAndMutate(R.drawable.twitter_selected,
                getActivity(), primaryColor);
        mActiveLinkedin = UIUtils.colorImageDrawablesAndMutate(R.drawable.linkedin_selected,
                getActivity(), primaryColor);

        // Loaded once here and reused on every show and hide of the picker.
        slideUpAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_from_bottom);
        slideDownAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_to_bottom);
        fadeOutAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
        fadeInAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);

        super.onCreate(savedInstanceState);

        // Its auth client's request code is what onActivityResult matches to find Twitter login
        // results.
        twitter = new Twitter(getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Posting needs a shown photo or non-blank text; a tagged item alone is not enough. For
        // example, the text "   " with no photo gives the nothing-to-post toast. Otherwise the
        // post button is disabled so another tap cannot send a second checkin while this one is
        // pending.
        if (item.getItemId() == R.id.menu_update_post) {
            if (!isDataEntered()) {
                Toast.makeText(getActivity(), R.string.nothing_to_post, Toast.LENGTH_SHORT).show();
            } else {
                mPostButton.setEnabled(false);
                UIUtils.hideKeyboard(getActivity());

                trackUserCheckin();

                checkin();
            }
        } else if (item.getItemId() == android.R.id.home) {
            // The action bar's home button goes through the same back logic, with key code 0.
            onBackButtonPressed(0);
        }

        // Both branches fall through to the superclass result.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.update_menu, menu);
        // Captured so the picpicker methods and the post flow can hide, show or disable the post
        // menu item.
        mPostButton = menu.findItem(R.id.menu_update_post);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds the layout, the four action wrappers and the tag button, then applies the
        // launching intent's item, share text or shared photo.
        View root = inflater.inflate(R.layout.update, container, false);
        Resources res = getActivity().getResources();

        //Add listeners to the objects and set default values.
        mContentContainer = (ViewGroup) root.findViewById(R.id.update_content_container);
        mUpdateObjectsContainer = (ViewGroup) root.findViewById(R.id.update_objects_container);

        // Each wrapper gets a selector drawable for the normal state and the tinted drawable from
        // onCreate for the active state.
        mAddPhoto = new AddPhotoAction(
                (ImageButton) root.findViewById(R.id.update_add_photo),
                res.getDrawable(R.drawable.add_photo_selector),
                mActivePhoto);

        mTagButton = (Button) root.findViewById(R.id.update_locate);

        mFacebook = new FacebookAction(
                (ImageButton) root.findViewById(R.id.update_facebook),
                res.getDrawable(R.drawable.facebook_selector),
                mActiveFacebook);

        mTwitter = new TwitterAction(
                (ImageButton) root.findViewById(R.id.update_twitter),
                res.getDrawable(R.drawable.twitter_selector),
                mActiveTwitter);

        mLinkedin = new LinkedinAction(
                (ImageButton) root.findViewById(R.id.update_linkedin),
                res.getDrawable(R.drawable.linkedin_selector),
                mActiveLinkedin);

        // Three cases: a locked tag only repeats the toast; no tag opens the picker; an existing
        // tag asks for removal.
        mTagButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCameFromItem) {
                    showTaggedItemToast();
                } else if (mTagItem == null) {
                    showUpdateObjectView();
                    trackAddItemAction();
                } else {
                    trackRemoveItemAction(mTagItem);
                    removeItem();
                }
            }
        });

        mPictureContainer = root.findViewById(R.id.update_picture_container);
        mPictureView = (ImageView) root.findViewById(R.id.update_picture);
        mUpdateTextView = (EditText) root.findViewById(R.id.update_text);
        // Only onTextChanged does work, and only the first time, because of the tracked flag.
        mUpdateTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(!isPostTextViewEnterTextTracked){
                    MetricBuilder.create()
                            .setMetricType("action")
                            .setIdentifier("enterStatusUpdateTextField")
                            .addMetadata("View", getViewTrackerConstant())
                            .track();
                    isPostTextViewEnterTextTracked = true;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        root.findViewById(R.id.update_picture_remove).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removePhoto();
            }
        });

        // A serialized Item takes precedence over an id. For an id, mCameFromItem is set at once,
        // so the tag is locked while GetItemTask looks the item up.
        if (getActivity().getIntent().hasExtra(ITEM_KEY)) {
            Item item = (Item) getActivity().getIntent().getSerializableExtra(ITEM_KEY);
            if (item != null) {
                setInitialItem(item);
            }
        } else if (getActivity().getIntent().hasExtra(ITEM_ID_KEY)) {
            String itemId = getActivity().getIntent().getStringExtra(ITEM_ID_KEY);
            if (StringUtils.isNotBlank(itemId)) {
                mCameFromItem = true;
                new GetItemTask().execute(itemId);
            }
        }

        // Must run after the action wrappers above exist, since it enables them and restores their
        // active state.
        initiliazeSocialConnections();
        // With update objects, their buttons fill the picker; with none, the tag button is
        // disabled unless an item came with the intent.
        if (mUpdateObjectsCount > 0) {
            initializeUpdateObjects();
        } else if (!mCameFromItem) {
            mTagButton.setEnabled(false);
        }

        try{
            // For a share intent, shared text takes precedence over a shared stream. The text is
            // parsed as HTML into the note; a stream is passed to the photo picker as if a
            // REQUEST_SHARED request had returned RESULT_OK.
            if(getActivity().getIntent().getAction()!=null && getActivity().getIntent().getAction().equals(Intent.ACTION_SEND)){
                Bundle extras = getActivity().getIntent().getExtras();
                
                if(extras!= null && extras.get(Intent.EXTRA_TEXT) !=null){
                    String text = getActivity().getIntent().getExtras().get("android.intent.extra.TEXT").toString();
                    mUpdateTextView.setText(Html.fromHtml(text));
                } else if(extras!= null && extras.get(Intent.EXTRA_STREAM) !=null){
                    mPhotoPicker.handleOnActivityResult(PhotoPicker.REQUEST_SHARED, Activity.RESULT_OK, getActivity().getIntent());
                }
               
            }
        } catch(Exception e){
        }
        
        // Same view id as mUpdateTextView, read again here under the autocomplete type.
        mMultiAutoCompleteTextView = (SocialAutoCompleteTextView) root.findViewById(R.id.update_text);
        
        return root;
    }

    @Override
    public String getViewTrackerConstant() {
        // View name attached as metadata to every metric this fragment tracks.
        return "statusUpdateCompose";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning from any launched activity closes the picker and lets the Facebook session see
        // the result before the other checks.
        hideUpdateObjectViewNoAnimation();
        updateSession(requestCode, resultCode, data);

        boolean showKeyboard = true;

        // Both branches pass a Twitter login result to its auth client; only RESULT_OK activates
        // the button, and any other result turns it off. Neither branch stores the preference.
        if (resultCode == Activity.RESULT_OK && requestCode == twitter.getTwitterAuthClient().getRequestCode()) {
            twitter.getTwitterAuthClient().onActivityResult(requestCode, resultCode, data);
            mTwitter.setActive(true);
        } else if (requestCode == twitter.getTwitterAuthClient().getRequestCode()) {
            twitter.getTwitterAuthClient().onActivityResult(requestCode, resultCode, data);
            mTwitter.setActive(false);
        }

        // Photo picker request codes
        if (requestCode == PhotoPicker.REQUEST_CAMERA ||
                requestCode == PhotoPicker.REQUEST_GALLERY ||
                requestCode == PhotoPicker.REQUEST_CROP) {
            // Photo results go to the picker, and the keyboard stays hidden so it does not cover
            // the preview.
            mPhotoPicker.handleOnActivityResult(requestCode, resultCode, data);
            showKeyboard = false;
        } else if (requestCode == FACEBOOK_AUTHORIZATION) {

            // Facebook and LinkedIn results only set the visual state: RESULT_OK activates the
            // button, anything else deactivates it and logs a warning.
            if (resultCode != Activity.RESULT_OK) {
                mFacebook.setActive(false);
                DDLog.w(TAG, "facebook not ok");
            } else {
                mFacebook.setActive(true);
            }

        } else if (requestCode == LINKEDIN_AUTHORIZATION) {

            if (resultCode != Activity.RESULT_OK) {
                mLinkedin.setActive(false);
                DDLog.w(TAG, "LinkedIn not ok");
            } else {
                mLinkedin.setActive(true);
            }

        } else if (resultCode == Activity.RESULT_OK &&
                (requestCode == SELECT_ITEM || requestCode == SELECT_PLACE)) {

            // Expects a non-null data intent carrying a non-null Item under ITEM_KEY; addItem tags
            // the checkin with it and shows the toast.
            Item item = (Item) data.getSerializableExtra(ITEM_KEY);
            addItem(item);
        }

        // For every result except a photo result, the keyboard comes back on the note field.
        if (showKeyboard) {
            UIUtils.showKeyboard(getActivity(), mUpdateTextView);
        }
    }

    @Override
    public boolean onBackButtonPressed(int keyCode) {
        // Back first closes the picker. Otherwise, if there is any text, photo or tag, it asks
        // before discarding; with nothing entered it finishes at once. It always returns true, so
        // the press counts as handled.
        if (isUpdateObjectPickerShowing) {
            hideUpdateObjectView();
        } else {
            if (hasUserTakenAction()) {
                AlertDialog.Builder alertbox = new AlertDialog.Builder(getActivity());
                alertbox.setTitle(R.string.update);
                alertbox.setMessage(R.string.discard_update_confirmation);

                alertbox.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        MetricBuilder.create().setMetricType("action")
                                .setIdentifier("cancelStatusUpdateButton")
                            .addMetadata("View", getViewTrackerConstant()).track();
                        // Confirming finishes the activity without posting or keeping anything
                        // entered.
                        getActivity().finish();
                    }
                });

                alertbox.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Do nothing
                    }
                });
                alertbox.show();
            } else {
                getActivity().finish();
            }
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Restores the action bar title, clears the Facebook session manager and drops the photo
        // picker reference.
        setActionBarDisplayShowTitleEnabled(true);

        mFacebookSM.clearFacebookSM();
        if (mPhotoPicker != null) {
            mPhotoPicker = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The note field gets the keyboard once the activity exists, so the user can type at once.
        UIUtils.showKeyboard(getActivity(), mUpdateTextView);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Both of these permission request codes are handed to the photo picker; any other code
        // goes to the superclass.
        switch (requestCode) {
            case 123:
            case 124: {
                mPhotoPicker.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    // ==================================================================================================================//

    /**
     * Shows the list of the update objects that a user can attach or tag the checkin with.
     */
    private void showUpdateObjectView() {
        // Fades out the content, slides the picker in, hides the keyboard and the post button, and
        // records a view metric. The content becomes INVISIBLE, not GONE, so its layout keeps its
        // space.
        isUpdateObjectPickerShowing = true;
        mContentContainer.setAnimation(fadeOutAnim);
        fadeOutAnim.start();

        mUpdateObjectsContainer.setVisibility(View.VISIBLE);
        mUpdateObjectsContainer.setAnimation(slideUpAnim);
        slideUpAnim.start();

        UIUtils.hideKeyboard(getActivity());

        mContentContainer.setVisibility(View.INVISIBLE);
        if (mPostButton != null) {
            mPostButton.setVisible(false);
        }

        MetricBuilder.create()
                .setMetricType("view")
                .setIdentifier("checkIntoList")
                .track();
    }

    /**
     * Sets the item that the checkin is tagged with.
     * @param item
     */
    private void setInitialItem(Item item) {
        // This is called from onCreateView and from GetItemTask.onPostExecute. The isAdded check
        // matters on the async path, where the fragment may already be detached when the lookup
        // returns.
        if (isAdded()) {
            if (item != null) {
                mCameFromItem = true;
                addItem(item);
            } else {
                mCameFromItem = false;
            }
        }
    }

    /**
     * Asks the user to confirm removing the attached photo.
     */
    private void removePhoto() {

        // Confirming hides the preview, deactivates the photo action, clears mPhotoUri and lets
        // the note fill the space again. The removePhotoButton metric at the end is tracked when
        // the dialog opens, whatever the answer.
        AlertDialog.Builder alertbox = new AlertDialog.Builder(
                getActivity());
        alertbox.setTitle(R.string.remove_picture);
        alertbox.setMessage(R.string.remove_picture_message);

        alertbox.setPositiveButton(R.string.yes,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        mPictureContainer.setVisibility(View.GONE);
                        mAddPhoto.setActive(false);
                        mPhotoUri = null;

                        // MATCH_PARENT undoes the WRAP_CONTENT height that updatePhoto sets when a
                        // photo is shown.
                        mUpdateTextView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

                        MetricBuilder.create().setMetricType("action")
                                .addMetadata("View", getViewTrackerConstant())
                                .setIdentifier("confirmRemovePhoto")
                                .track();
                    }
                });

        alertbox.setNeutralButton(R.string.no,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing
                        MetricBuilder.create().setMetricType("action")
                                .addMetadata("View", getViewTrackerConstant())
                                .setIdentifier("cancelRemovePhoto")
                                .track();
                    }
                });
        alertbox.show();

        MetricBuilder.create().setMetricType("action")
                .addMetadata("View", getViewTrackerConstant())
                .setIdentifier("removePhotoButton")
                .track();
    }

    /**
     * Asks the user to confirm removing the tagged item from the checkin.
     */
    private void removeItem() {
        // Needs a non-null mTagItem. One builder carries the item id and is tracked with either
        // the confirm or the cancel identifier, depending on the answer.
        final MetricBuilder metrics = MetricBuilder.create().setMetricType("action")
                .addMetadata("View", getViewTrackerConstant())
                .addMetadata("ItemId", mTagItem.getId());

        AlertDialog.Builder alertbox = new AlertDialog.Builder(getActivity());
        alertbox.setTitle(R.string.remove_tag);
        alertbox.setMessage(getResources().getString(R.string.remove_tag_message) + "\n" + mTagItem.getName());
        alertbox.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                metrics.setIdentifier("confirmRemoveItem").track();
                // Confirming restores the default label and clears the tag, so the next tap on the
                // tag button opens the picker again.
                mTagButton.setText(R.string.im_at);
                mTagItem = null;
            }
        });

        alertbox.setNeutralButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                metrics.setIdentifier("cancelRemoveItem").track();
            }
        });
        alertbox.show();
    }

    /**
     * Tags the checkin with an {@link Item}.
     * @param item
     */
    private void addItem(Item item) {

        // Needs a non-null item, since its id is read for the metric. The button then shows the
        // item name, and the toast confirms the tag.
        MetricBuilder.create()
                .setMetricType("action")
                .addMetadata("View", getViewTrackerConstant())
                .addMetadata("ItemId", item.getId())
                .setIdentifier("itemButton").track();

        mTagItem = item;
        mTagButton.setText(item.getName());

        showTaggedItemToast();
    }

    /**
     * Displays a toast notification that the item has been tagged successfully.
     */
    private void showTaggedItemToast() {
        // Nothing is shown when there is no tag or it has no name, for example while GetItemTask
        // is still loading.
        if (mTagItem != null && mTagItem.getName() != null) {
            Toast.makeText(getActivity(),
                    getResources().getString(R.string.you_tagged, mTagItem.getName()),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Adds a photo image to the the checkin.
     *  @param selectedImageFilePath the path of the image.
     *
     */
    private void updatePhoto(final String selectedImageFilePath) {
        // A null path only shows the error toast. Otherwise the note shrinks to its content, the
        // preview appears and the photo action turns active before the load, so the catch below
        // can undo the active state.
        if (selectedImageFilePath != null) {

            mUpdateTextView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            mPictureContainer.setVisibility(View.VISIBLE);
            mAddPhoto.setActive(true);

            try {
                // Display the photo
                Picasso picasso = new Picasso.Builder(getActivity()).
                        listener(new Picasso.Listener() {
                            @Override
                            public void onImageLoadFailed(Picasso picasso, Uri uri, Exception e) {
                                if(e.getClass().getName().equals(IOException.class.getName())){
                                    picasso.load(new File(selectedImageFilePath)).into(mPictureView);
                                }
                            }
                        })
                        .build();

                // fit() resizes the image to the ImageView's size. Failures reported later go to
                // the listener above, not to this catch.
                picasso.load(new File(selectedImageFilePath)).fit().
                        into(mPictureView);

            } catch (Exception e) {
                // The preview container stays visible here; only the photo action turns inactive,
                // and the error toast is shown.
                DDLog.e(TAG, e.getLocalizedMessage(), e);
                displayErrorToast();
                mAddPhoto.setActive(false);
            }
        } else {
            displayErrorToast();
        }
    }

    /**
     * Adds toast message to notify the user  that the photo was not retrieved
     */
    private void displayErrorToast() {
        Toast.makeText(getActivity(), R.string.could_not_retrieve_photo_, Toast.LENGTH_SHORT).show();
    }

    //================================================================================================================//
    // Social network connections.

    /**
     * Initializes the social sharing buttons
     */
    private void initiliazeSocialConnections() {
        // Visibility comes from the cloud config first; only enabled networks then take their
        // saved active state from the application.
        parseSocialConfig();

        if (mFacebook.isEnabled()) {
            mFacebook.setActive(WelreTorApplication.getInstance().isToPushToFacebook());
        }
        if (mTwitter.isEnabled()) {
            mTwitter.setActive(WelreTorApplication.getInstance().isToPushToTwitter());
        }

        if (mLinkedin.isEnabled()) {
            mLinkedin.setActive(WelreTorApplication.getInstance().isPushToLinkedIn());
        }
    }

    /**
     * Enables the buttons of the social networks turned on in the config.
     */
    private void parseSocialConfig() {
        // Expects a non-null setting. A plain substring test is used, so a setting containing
        // FacebookPlugin and TwitterPlugin but not LinkedInPlugin shows only those two buttons,
        // and Twitter also needs UIUtils.isTwitterOffForSecurity to be false.
        String enabledSocialNetworks = CloudConfigFileManager.getSetting(getActivity(), CloudConfigSetting.SOCIAL_NETWORKS);

        mFacebook.setEnabled(enabledSocialNetworks.contains("FacebookPlugin"));
        mTwitter.setEnabled(enabledSocialNetworks.contains("TwitterPlugin") && !UIUtils.isTwitterOffForSecurity(getActivity()));
        mLinkedin.setEnabled(enabledSocialNetworks.contains("LinkedInPlugin"));
    }

    /**
     * Prompts a user to authorize the app for publishing to Facebook,
     * or turns Facebook sharing off if it is already on.
     */
    protected void launchOAuthFacebook() {
        // If the application is not yet pushing to Facebook, a publish session is opened, and the
        // answer arrives in facebookSMCalback as PUBLISH_PERM_GRANTED. Otherwise no session is
        // opened and the stored preference ends as false.
        if(!WelreTorApplication.getInstance().isToPushToFacebook()) {
            mFacebookSM.openSessionForPublish();
        } else {
            mFacebook.toggleActive();
            StateManager.setPushToFacebook(getActivity(), false);
        }
    }

    protected void launchOAuthTwitter() {
        // An unconnected account starts the Twitter login, whose result comes back through
        // onActivityResult under the auth client's request code; a connected one only toggles the
        // button.
        if(!Twitter.isConnected()) {
            twitter.connectAccount(getActivity());
        } else {
            mTwitter.toggleActive();
        }
    }

    protected void launchOAuthLinkedIn() {
        // With no LinkedIn id on the user, WebOAuthActivity is started in LinkedIn mode with the
        // save-user flag; its result comes back as LINKEDIN_AUTHORIZATION.
        if(StringUtils.isEmpty(mUser.getLinkedInId())) {
            Intent intent = new Intent(getActivity(), WebOAuthActivity.class);
            intent.putExtra("MODE", WebOAuthActivity.MODE_LINKEDIN);
            intent.putExtra("LINKEDIN_SAVE_USER", true);
            startActivityForResult(intent, LINKEDIN_AUTHORIZATION);
        } else {
            mLinkedin.toggleActive();
        }
    }

    /**
     * Creates a button for each update object
     * @param updateObject
     * @param count
     * @return Button
     */
    protected Button createUpdateObjectButton(final UpdateObjects updateObject, int count) {

            // Inflating with attachToRoot true returns the container, so findViewById gets the
            // first button with this id. In a bundled app each button's id is then changed to
            // count + 2 (2, 3, 4 ...), so the next lookup finds only the newly added button.
            Button textView = (Button) getActivity().getLayoutInflater().inflate(R.layout.update_button, mUpdateObjectsContainer, true)
                    .findViewById(R.id.update_button);
            if (isBundledApp) {
                // Any question marks are removed before localizing, and exactly one is appended,
                // so "Where are you?" becomes "Where are you" and then "Where are you?" if the
                // localized text is the same.
                String title = updateObject.getDescription().replace("?", "");
                title = Utils.getLocalizeString(getActivity(), title);
                title += "?";
                textView.setText(title);

                String[] words = title.split(" ");
                String firstWord = null;

                if (words.length > 1) {
                    firstWord = words[1];
                }

                if (firstWord == null) {
                    firstWord = title;
                }

                firstWord = firstWord.replace("?", "");

                if (isBundledApp) {
                    textView.setId(count + 2);
                }
            }

            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every picker button starts its list with SELECT_ITEM, so the returned item
                    // goes through the same branch of onActivityResult.
                    launchActivity(updateObject, SELECT_ITEM);
                }
            });

        return textView;
    }

    private void initializeUpdateObjects() {
        // One button per update object, in config order; the index becomes the id offset used in
        // createUpdateObjectButton.
        for (int x = 0; x < mUpdateObjectsCount; x++) {
            createUpdateObjectButton(mUpdateObjects.get(x), x);
        }
    }

    /**
     * Launches an activity to attach an {@link UpdateObjects}
     * @param updateObject
     * @param requestCode
     */
    private void launchActivity(UpdateObjects updateObject, int requestCode) {

        // In a bundled app, a controller containing "Topics" opens the item list and one
        // containing "Subjects" opens the subject list. If neither matches, or the app is not
        // bundled, activityName stays null and Class.forName throws, so the catch falls back to
        // HyveItemsWithTimingsFragmentActivity.
        String activityName = null;
        String textTitle = null;
        String id = null;
        int iconId = 0;

        if (isBundledApp) {
            final MetricBuilder metrics = MetricBuilder.create().setMetricType("action")
                                        .setIdentifier("itemButton")
                                        .addMetadata("View", getViewTrackerConstant());

            id = updateObject.getTopicId();
            textTitle = updateObject.getDescription();
            if (updateObject.getController().contains("Topics")) {
                metrics.addMetadata("ListId", id);
                activityName = "me.welretor.ui.phone.HyveItemsWithTimingsFragmentActivity";
            } else if (updateObject.getController().contains("Subjects")) {

                metrics.addMetadata("ListGroupId", id);

                activityName = "me.welretor.ui.phone.SubjectListFragmentActivity";
            }
            metrics.track();

            iconId = R.drawable.icon;
        }

        Intent intent;

        try {
            Class<?> cls = Class.forName(activityName);
            intent = new Intent(getActivity(), cls);
        } catch (Exception e) {
            DDLog.e(TAG, e.getLocalizedMessage(), e);
            intent = new Intent(getActivity(), HyveItemsWithTimingsFragmentActivity.class);
        }

        // The list activity receives the topic id, the app icon resource (0 outside a bundled
        // app), the update object's own icon, and the description as its title when there is one.
        intent.putExtra(INTENT_ARGS, id);
        intent.putExtra("ICON", iconId);
        intent.putExtra("icon", updateObject.getIcon());

        if (textTitle != null) {
            intent.putExtra("TITLE", textTitle);
        }

        intent.putExtra(IS_INTENT_UPDATE, true);
        startActivityForResult(intent, requestCode);
        // The slide transition must come right after startActivityForResult to apply to this
        // launch.
        getActivity().overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }

    /**
     *  Checks to see if the user has taken any actions like addding an update text or photo
     */
    private boolean hasUserTakenAction() {
        // Any text counts here, even spaces, unlike isDataEntered: "  " with nothing else still
        // makes back ask before discarding, though posting it is refused.
        return getCheckinNotes().length() > 0 ||
                mPictureContainer.isShown() ||
                mTagItem != null;

    }

    /**
     *  returns true if a photo is shown or if the user has entered any text.
     */
    private boolean isDataEntered() {
        // isShown is true only when the preview container and all its ancestors are visible, so a
        // photo counts only while its preview is on screen.
        return mPictureContainer.isShown() || getCheckinNotes().trim().length() > 0;
    }

    //===========================================================================================//
    private Animation slideUpAnim;
    private Animation slideDownAnim;
    private Confirmation mConfirmation;

    //===========================================================================================//

    /*
        Posts the checkin and handles errors.
     */
    private void checkin() {
        // The note is sent untrimmed, and a null mTagItem sends an untagged checkin.
        CheckinPost checkin = new CheckinPost();
        checkin.setNotes(getCheckinNotes());
        checkin.setTarget(mTagItem);
        checkin.setPostToFacebook(mFacebook.isActive());

        // The server is never asked to share to Twitter or LinkedIn; those posts are made from
        // this client below when their buttons are active.
        checkin.setPostToTwitter(false);
        checkin.setPostToLinkedIn(false);

        // Whether followers are notified comes from the user's settings, not from this screen.
        checkin.setNotify(StateManager.getUserSettings(getActivity()).isSendToFollowers());

        // Add the tagged places or users to be posted.
        checkin.setMetadataTags(mMultiAutoCompleteTextView.getMetadataTags());

        // The photo is uploaded after the checkin is created.
        if (mPhotoUri != null) {
            // One image is announced now; the upload itself needs the id of the feed item the
            // server returns.
            checkin.setExpectedImageCount(1);
        }

        // These posts happen before the server call and whether or not it succeeds.
        if (mLinkedin.isActive()) {
            LinkedIn.postToLinkedIn(getCheckinNotes());
        }

        if (mTwitter.isActive()) {
            Twitter.postCheckin(getActivity(), getCheckinNotes());
        }

        ServerApi.checkin(checkin, new NetworkRequestCallBack<ActivityFeedItem>() {

            @Override
            protected void handleResponse(ApiResponse<ActivityFeedItem> response) {

                // The confirmation is kept for showConformationCard. The photo is uploaded under
                // the new feed item's id, and Facebook publishing is done by a service with the
                // notes and photo URI. The card then finishes the activity.
                mConfirmation = response.getConfirmation();

                if (mPhotoUri != null) {
                    ImageUploadService.uploadCheckinPhoto(WelreTorApplication.getInstance().getApplicationContext(), response.getValue().getId(), mPhotoUri);
                }

                if (publishToSocialNW()) {
                    Intent intent = PublishToFacebookService.createIntent(getActivity(), getCheckinNotes(), mPhotoUri);
                    getActivity().startService(intent);
                }

                showConformationCard();
            }

            @Override
            protected void handleNoNetwork(ResponseException ex) {
                super.handleNoNetwork(ex);
                // After a network failure, handled first by the superclass, the post button is
                // enabled again so the user can retry.
                mPostButton.setEnabled(true);

            }

            @Override
            protected void handleServerError(ResponseException ex) {
                super.handleServerError(ex);
                // The toast and re-enable happen only while the fragment is attached, since
                // getActivity() may be null after it has left.
                if (isAdded()) {
                    Toast.makeText(getActivity(), R.string.couldnt_post_update_please_try_again,
                            Toast.LENGTH_SHORT).show();
                    mPostButton.setEnabled(true);
                }
            }
        });
    }

    /**
     * Returns true if should publish to facebook.
     * @return publishToSocialNetwork
     */
    private boolean publishToSocialNW() {
        // Publishing to a social network here means only Facebook, and it follows the Facebook
        // button's active state.
        boolean publish;
        if (mFacebook.isActive()) {
            publish = true;
        } else {
            publish = false;
        }
        return publish;
    }

    /**
     * Shows confirmation card
     */
    private void showConformationCard() {
        // The activity is captured before the cards are shown. A result with shouldRefresh true is
        // set and the activity finished only while attached, and mConfirmation is cleared
        // afterwards. Both checkin success and the Facebook callback reach this method.
        Activity activity = getActivity();
        ConfirmationCardFragmentActivity.showConfirmationCards(mConfirmation, activity);
        Intent returnIntent = new Intent();
        returnIntent.putExtra("shouldRefresh", true);
        if(isAdded()) {
            getActivity().setResult(Activity.RESULT_OK, returnIntent);
            activity.finish();
        }
        mConfirmation = null;
    }

    private String getCheckinNotes() {
        // Raw, untrimmed text; callers trim when they need to.
        return mUpdateTextView.getText().toString();
    }

    private void trackUserCheckin() {
        // ItemId is null for an untagged checkin, and Image records whether a photo URI is set.
        MetricBuilder.create()
                .setMetricType("action")
                .setIdentifier("submitStatusUpdateButton")
                .addMetadata("ItemId", mTagItem == null ? null : mTagItem.getId())
                .addMetadata("Image", mPhotoUri != null)
                .addMetadata("View", getViewTrackerConstant())
                .track();
    }

    private void trackAddItemAction() {
        MetricBuilder.create().setMetricType("action")
                .setIdentifier("addItemButton")
                .addMetadata("View", getViewTrackerConstant())
                .track();
    }

    private void trackRemoveItemAction(@Nullable Item item) {
        // A null item gives a null ItemId in the metric.
        MetricBuilder.create().setMetricType("action")
                .setIdentifier("removeItemButton")
                .addMetadata("View", getViewTrackerConstant())
                .addMetadata("ItemId", item!=null?item.getId():null).track();
    }

    private class GetItemTask extends AsyncTask<String, Void, Item> {
        private String itemId;

        @Override
        protected Item doInBackground(String... strings) {
            // Queries the content provider for the item by id with the list projection, off the
            // main thread. The first row becomes the Item; with no row the result is null, and
            // onPostExecute then sets no tag. The cursor is closed in both cases.
            itemId = strings[0];
            Cursor cursor = getActivity().getContentResolver().query(ItemTable.buildItemUri(itemId), UtilCursor.IItemsQuery.PROJECTION, null, null, null);
            Item item = null;
            if(cursor.moveToFirst()){
                item = new Item(cursor, false);
            }
            cursor.close();
            return item;
        }

        @Override
        protected void onPostExecute(Item item) {
            super.onPostExecute(item);
            if(item != null){
                setInitialItem(item);
            }
        }
    }

}
