/*
 * Binds a profile form to a User object: first name, last name, title and company text views, a
 * circular photo view, and an optional menu. It fills the user from the first device sign-in
 * account and keeps the done action in step with whether both names are filled. The host hands
 * over the views and menu through setters, calls initialize or initializeForFragment to build the
 * photo picker, then calls setupUI. Cropped or downloaded photos go through uploadImage, which
 * starts an upload and shows the local image at once. A local broadcast receiver, registered and
 * unregistered by the host, then stores the uploaded image URL on the user and saves it.
 */
package me.welretor.ui.linkedinprofileimporter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;
import java.util.Locale;

import me.welretor.LoginFlowMetricsTracker;
import me.welretor.R;
import me.welretor.SigninAccount;
import me.welretor.SigninAccountHelper;
import me.welretor.StateManager;
import me.welretor.analytics.MetricBuilder;
import me.welretor.api.services.ImageUploadService;
import me.welretor.cloudconfig.CloudConfigSetting;
import me.welretor.image.DownloadImageTask;
import me.welretor.image.IImageDownloadedCallback;
import me.welretor.image.Utils;
import me.welretor.model.Image;
import me.welretor.model.User;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.util.PhotoPicker;
import me.welretor.views.CircularPersonView;

import org.apache.commons.lang3.StringUtils;

public class ProfileDetailsUtils  {

    private User mUser;
    private Fragment mFragment;
    private Activity mActivity;

    private PhotoPicker mPhotoPicker;
    private TextView mFirstName;
    private TextView mLastName;
    private TextView mTitle;
    private TextView mCompany;
    private CircularPersonView mProfilePhotoImageView;
    private Menu mMenu;
    private SigninAccountHelper mSigninAccountHelper;
    private BroadcastReceiver mPhotoUploadedReceiver;

    /**
     * When true, every metric passed through addInitialLoginMetric also carries the InitialLogin
     * metadata from the login flow tracker.
     */
    private boolean mFromLogin;

    /**
     * Substrings looked for in the lower-cased cloud-config list of fields required for
     * registration; see isFieldRequired.
     */
    private static final String TITLE_FIELD_SETTING = "title";
    private static final String COMPANY_FIELD_SETTING = "company";

    /**
     * Null until setupUI has run fetchAccounts, which builds a new helper on each call.
     */
    public SigninAccountHelper getSigninAccountHelper(){ return mSigninAccountHelper;}

    /**
     * Only stores references; the views, menu and photo picker stay null until their setters or an
     * initialize method are called.
     */
    public ProfileDetailsUtils(User user, Activity activity, Fragment fragment, boolean isFromLogin){
        mUser = user;
        mFragment = fragment;
        mActivity = activity;
        mFromLogin = isFromLogin;
    }

    public Menu getMenu() {
        return mMenu;
    }

    public void setMenu(Menu mMenu) {
        this.mMenu = mMenu;
    }

    public User getUser() { return mUser;}

    public void setUser(@NonNull User mUser) {
        this.mUser = mUser;
    }

    public PhotoPicker getPhotoPicker() {
        return mPhotoPicker;
    }

    public void setPhotoPicker(@NonNull PhotoPicker mPhotoPicker) {
        this.mPhotoPicker = mPhotoPicker;
    }

    public TextView getFirstName() {
        return mFirstName;
    }

    public void setFirstName(@NonNull TextView mFirstName) {
        this.mFirstName = mFirstName;
    }

    public TextView getLastName() {
        return mLastName;
    }

    public void setLastName(@NonNull TextView mLastName) {
        this.mLastName = mLastName;
    }

    public TextView getTitle() {
        return mTitle;
    }

    public void setTitle(@NonNull TextView mTitle) {
        this.mTitle = mTitle;
    }

    public TextView getCompany() {
        return mCompany;
    }

    public void setCompany(@NonNull TextView mCompany) {
        this.mCompany = mCompany;
    }

    public CircularPersonView getProfilePhotoImageView() {
        return mProfilePhotoImageView;
    }

    public void setProfilePhotoImageView(@NonNull CircularPersonView profilePhotoImageView) {
        this.mProfilePhotoImageView = profilePhotoImageView;
    }

    /**
     * Binds the picker to the activity and hands cropped results to uploadImage; call this or
     * initializeForFragment before setupUI, because the photo click handler and
     * handleOnActivityResult use mPhotoPicker directly.
     */
    public void initialize(){
        mPhotoPicker = new PhotoPicker(mActivity, new PhotoPicker.CroppedPhotoHandler() {
            @Override
            public void handleCroppedPhoto(Uri imageUri) {
                uploadImage(imageUri);
            }
        });
    }

    /**
     * Same as initialize, but the picker is bound to the fragment, so its results come back
     * through the fragment's onActivityResult.
     */
    public void initializeForFragment(){
        mPhotoPicker = new PhotoPicker(mFragment, new PhotoPicker.CroppedPhotoHandler() {
            @Override
            public void handleCroppedPhoto(Uri imageUri) {
                uploadImage(imageUri);
            }
        });
    }

    /**
     * Saves each view's current text before fetchAccounts and writes it back afterwards. If the
     * account callback fires during fetchAccounts, typed text wins over account values; for
     * example, a first name view holding "Ana" stays "Ana" when the account says "Anna".
     */
    public void setupUI() {
        String firstName = null;
        String lastName = null;
        String title = null;
        String company = null;

        if(mFirstName != null) {
            firstName = mFirstName.getText().toString();
        }

        if(mLastName != null) {
            lastName = mLastName.getText().toString();
        }

        if(mTitle != null) {
            title = mTitle.getText().toString();
        }

        if(mCompany != null) {
            company = mCompany.getText().toString();
        }

        // Watchers are attached only when a menu exists, because afterTextChanged looks up the
        // done item on mMenu.
        if (mMenu != null) {
            mFirstName.addTextChangedListener(new ProfileTextWatcher("enterFirstNameTextField"));
            mLastName.addTextChangedListener(new ProfileTextWatcher("enterLastNameTextField"));
            mTitle.addTextChangedListener(new ProfileTextWatcher("enterTitleTextField"));
            mCompany.addTextChangedListener(new ProfileTextWatcher("enterCompanyTextField"));
        }

        // The click handler is set only if the view is clickable at this moment; initUI later
        // calls shouldHandleClicks(false) on it.
        if (mProfilePhotoImageView.isClickable()) {
            mProfilePhotoImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MetricBuilder metricBuilder = MetricBuilder.create().setMetricType("action").setIdentifier("changeProfilePhotoButton").addMetadata("View","profileFiller");
                    addInitialLoginMetric(metricBuilder);
                    metricBuilder.track();
                    // Cancelling the dialog is tracked under the given identifier with the same
                    // view metadata.
                    mPhotoPicker.showSelectPhotoDialog("cancelProfilePhotoAction", MetricBuilder.create().addMetadata("View","profileFiller"));
                }
            });
        }

        // Starts the account lookup; its callback fills mUser and then the views through initUI.
        fetchAccounts();

        if (firstName != null) {
            mFirstName.setText(firstName);
        }

        if (lastName != null) {
            mLastName.setText(lastName);
        }

        if (title != null) {
            mTitle.setText(title);
        }

        if (company != null) {
            mCompany.setText(company);
        }

        // Shows and enables the done item only when both names have non-blank text.
        setUpMenu(areRequiredFieldsFilled());
    }

    /**
     * The host must forward its activity result here so the picker can finish picking or cropping
     * and call uploadImage.
     */
    public void handleOnActivityResult(int requestCode, int resultCode, Intent data) {
        mPhotoPicker.handleOnActivityResult(requestCode, resultCode, data);
    }

    /**
     * Uses LocalBroadcastManager, so only in-process broadcasts with the photo_uploaded action
     * arrive; the host pairs this with unRegisterPhotoReceiver.
     */
    public void registerPhotoReceiver(){
        // event for profile photo being updated
        mPhotoUploadedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The photo view is refreshed even when the broadcast carries no result,
                // re-rendering from the current mUser.
                if (intent.hasExtra("photoUploadResult")) {
                    Image profilePhoto = (Image) intent.getSerializableExtra("photoUploadResult");
                    if (profilePhoto != null) {
                        // Update the user's profile photo
                        mUser.setImageUrl(profilePhoto.getUrl());
                        // Saves the updated user through StateManager, passing the stored password
                        // token.
                        StateManager.updateUser(mActivity, mUser, StateManager.getPasswordToken(mActivity));
                    }
                }
                // Redraws the photo view from mUser, whether or not a new image URL was stored
                // above.
                mProfilePhotoImageView.setUserData(mUser, 1, "profileFiller");
            }
        };
        IntentFilter filter = new IntentFilter("me.welretor.photo_uploaded");
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(mPhotoUploadedReceiver, filter);
    }

    /**
     * Does nothing when registerPhotoReceiver was never called.
     */
    public void unRegisterPhotoReceiver(){
        if (mPhotoUploadedReceiver != null) {
            LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mPhotoUploadedReceiver);
        }
    }

    /**
     * Overwrites all four views from mUser even with empty values, unlike initUI, which skips
     * blank ones.
     */
    public void updateProfileDetails(){
        mFirstName.setText(mUser.getFirstName());
        mLastName.setText(mUser.getLastName());
        mTitle.setText(mUser.getTitle());
        mCompany.setText(mUser.getCompany());
    }

    public boolean isTitleFieldRequired() {
        return isFieldRequired(TITLE_FIELD_SETTING);
    }

    public boolean isCompanyFieldRequired() {
        return isFieldRequired(COMPANY_FIELD_SETTING);
    }

    /**
     * Plain substring test on the lower-cased setting, so fieldName must be lower case. For
     * example, a setting of "Title,Company" becomes "title,company" and matches both "title" and
     * "company"; a setting holding "jobtitle" would also match "title".
     */
    public boolean isFieldRequired(String fieldName){
       String requiredFields = CloudConfigFileManager.getSetting(mActivity, CloudConfigSetting.REQUIRED_FIELDS_FOR_REGISTRATION).toLowerCase(Locale.US);
       return requiredFields.contains(fieldName);
    }

    /**
     * Title and company never count here, whatever isFieldRequired says; names holding only
     * whitespace count as empty.
     */
    public boolean areRequiredFieldsFilled() {
        return mFirstName.getText().toString().trim().length() > 0 && mLastName.getText().toString().trim().length() > 0;
    }

    /**
     * Visibility and enabled state always change together; without a menu nothing happens.
     */
    private void setUpMenu(boolean isEnabled) {
        if (mMenu != null) {
            MenuItem menuitem = mMenu.findItem(R.id.action_done);
            menuitem.setVisible(isEnabled);
            menuitem.setEnabled(isEnabled);
        }
    }

    /**
     * A content-scheme URI is resolved to a path URI before upload; a null result shows an error
     * toast and skips the upload.
     */
    private void uploadImage(Uri imageUri) {
        Uri uploadUri = imageUri;

        if (uploadUri != null && uploadUri.getScheme() != null && "content".equalsIgnoreCase(uploadUri.getScheme())) {
            uploadUri = Utils.getRealPathFromURI(mActivity, uploadUri);
        }

        if (uploadUri == null) {
            Toast.makeText(mActivity, R.string.error_uploading_photo, Toast.LENGTH_SHORT).show();
        } else {
            // Nothing here waits for the upload; the receiver from registerPhotoReceiver handles
            // the photo_uploaded broadcast that updates the user.
            ImageUploadService.uploadProfilePhotos(mActivity, "" + mUser.getId(), uploadUri);
        }
        // set the image view.
        mUser.setImageUrl(imageUri.toString());
        // The view shows the original, unresolved URI right away, before any upload result
        // arrives.
        mProfilePhotoImageView.setUserData(mUser, 1, "profileFiller");
    }

    private void fetchAccounts() {
        // Only the first account in the list is used; a null or empty list leaves mUser and the
        // views untouched.
        mSigninAccountHelper = new SigninAccountHelper(mActivity, mActivity, new SigninAccountHelper.SigninAccountsListListener() {
            @Override
            public void onAccountsRetrieved(List<SigninAccount> signinAccounts) {

                if (signinAccounts != null && !signinAccounts.isEmpty()) {
                    // we found at least one matching account
                    SigninAccount account = signinAccounts.get(0);
                    String firstName = account.getFirstName();
                    String lastName = account.getLastName();
                    String title = account.getTitle();
                    String company = account.getCompany();
                    Uri profilePictureUri = account.getProfilePictureUri();

                    // only overwrite if there's a value
                    if (StringUtils.isNotBlank(firstName)) {
                        // Focus moves past each field the account fills. For example, with only a
                        // first name and a title given, focus goes to last name and then to
                        // company.
                        mUser.setFirstName(firstName);
                        if (mLastName != null) {
                            mLastName.requestFocus();
                        } else {
                            mTitle.requestFocus();
                        }
                    }
                    // The last name is taken from the account only when a last-name view exists.
                    if (mLastName != null && StringUtils.isNotBlank(lastName)) {
                        mUser.setLastName(lastName);
                        mTitle.requestFocus();
                    }
                    if (StringUtils.isNotBlank(title)) {
                        mUser.setTitle(title);
                        mCompany.requestFocus();
                    }
                    if (StringUtils.isNotBlank(company)) {
                        mUser.setCompany(company);
                    }

                    // only set the image url if it's currently empty or the no-face placeholder
                    if (profilePictureUri != null &&
                            (StringUtils.isBlank(mUser.getImageUrl()) || Utils.isUrlNoFaceImage(mUser.getImageUrl()))) {
                        // An existing real photo is kept; the account picture replaces only a
                        // blank URL or the no-face placeholder.
                        mUser.setImageUrl(profilePictureUri.toString());
                    }
                    // Runs only when an account was found, so without one the photo view keeps its
                    // click handling.
                    initUI();
                }
            }
        });
        mSigninAccountHelper.getUserAccounts();
    }

    /**
     * Writes only non-blank user values into the views, so missing account data does not clear
     * what is shown.
     */
    private void initUI() {

        if (StringUtils.isNotBlank(mUser.getFirstName())) {
            mFirstName.setText(mUser.getFirstName());
        }
        if (StringUtils.isNotBlank(mUser.getLastName())) {
            mLastName.setText(mUser.getLastName());
        }
        if (StringUtils.isNotBlank(mUser.getTitle())) {
            mTitle.setText(mUser.getTitle());
        }
        if (StringUtils.isNotBlank(mUser.getCompany())) {
            mCompany.setText(mUser.getCompany());
        }
        mProfilePhotoImageView.setUserData(mUser, 1, "profileFiller");
        mProfilePhotoImageView.shouldHandleClicks(false);

        // Rechecks the done item, since account names may have just filled the required fields.
        setUpMenu(areRequiredFieldsFilled());
    }

    /**
     * Downloads the image at the user's current URL and sends the local copy through uploadImage;
     * a null download result does nothing.
     */
    public void updateProfilePic() {
        final DownloadImageTask downloadImageTask = new DownloadImageTask(mActivity, mActivity.getString(R.string.downloading_image_), false);
        downloadImageTask.setImageDownloadedCallback(new IImageDownloadedCallback() {
            @Override
            public void imageDownloaded(Uri downloadedImageFileUri) {
                if (downloadedImageFileUri != null) {
                    uploadImage(downloadedImageFileUri);
                }
            }
        });
        downloadImageTask.execute(mUser.getImageUrl());
    }

    /**
     * One instance per field, attached by setupUI; it sends one metric on the field's first change
     * and keeps the done item in step with areRequiredFieldsFilled.
     */
    private class ProfileTextWatcher implements TextWatcher{

        private String mAction;
        /**
         * Kept per watcher, so each field's metric is sent at most once for the life of its
         * watcher.
         */
        private boolean isTracked = false;

        public ProfileTextWatcher(String action){
            mAction = action;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // A blank action name turns tracking off entirely.
            if(!isTracked && StringUtils.isNotBlank(mAction)){
                trackProfileFillAction();
                isTracked = true;
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Changes the menu only on a transition: typing the last missing name enables it, and
            // clearing either name disables it.
            MenuItem menuItem = mMenu.findItem(R.id.action_done);
            if (menuItem != null) {
                if (areRequiredFieldsFilled() && !menuItem.isEnabled()) {
                    setUpMenu(true);
                } else if (!areRequiredFieldsFilled() && menuItem.isEnabled()) {
                    setUpMenu(false);
                }
            }
        }

        private void trackProfileFillAction() {
            MetricBuilder metricBuilder = MetricBuilder.create().setMetricType("action").setIdentifier(mAction).addMetadata("View", "profileFiller");
            addInitialLoginMetric(metricBuilder);
            metricBuilder.track();
        }
    }

    /**
     * Adds the InitialLogin value from the login flow tracker only when this helper was created
     * from login.
     */
    private void addInitialLoginMetric(MetricBuilder metricBuilder){
        if (mFromLogin) {
            metricBuilder.addMetadata("InitialLogin",LoginFlowMetricsTracker.getLoginFlowMetricsTracker(mActivity).getInitialLogin());
        }
    }
}
