/*
 * Shows the create/edit profile screen. It loads the stored user in onCreate, or logs out when
 * that user has no id. A ProfileDetailsUtils instance owns the name, title, company and photo
 * fields and the menu. Cloud config decides which of the Facebook, Twitter and LinkedIn switches
 * appear. Each switch starts an OAuth flow when turned on, or a confirmation dialog when turned
 * off, and synchronizeUI then resets every switch from the current user. updateProfile sends the
 * form to the server and, on success, stores the returned user and finishes the activity with
 * RESULT_OK.
 */
package me.welretor.ui.linkedinprofileimporter;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import me.welretor.WelreTorApplication;
import me.welretor.LoginFlowMetricsTracker;
import me.welretor.R;
import me.welretor.SigninAccountHelper;
import me.welretor.StateManager;
import me.welretor.WebOAuthActivity;
import me.welretor.analytics.MetricBuilder;
import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.network.NetworkRequestProgressDialogCallback;
import me.welretor.api.services.ResponseException;
import me.welretor.cloudconfig.CloudConfigSetting;
import me.welretor.events.Event;
import me.welretor.image.Utils;
import me.welretor.model.OAuthPartner;
import me.welretor.model.User;
import me.welretor.social.BaseSocialProvider;
import me.welretor.social.FacebookSessionManager;
import me.welretor.social.Twitter;
import me.welretor.social.UpdateUserCallback;
import me.welretor.ui.BaseFragment;
import me.welretor.ui.UserUpdateContentProviderTask;
import me.welretor.ui.util.PermissionsManager;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.util.DDLog;
import me.welretor.views.CircularPersonView;

import org.apache.commons.lang3.StringUtils;

/**
 * Implements PermissionGrantedCallback so that PermissionsManager can call takeAction once the
 * storage permission flow started by askMemoryCardPermission ends.
 */
public class CreateProfileFragment extends BaseFragment implements PermissionsManager.PermissionGrantedCallback {
    /**
     * Request code used for askMemoryCardPermission, handled both in takeAction and in
     * onRequestPermissionsResult; both of those paths end in startLinkedIn.
     */
    public static final int REQUEST_CODE_ASK_PHOTO_PERMISSIONS = 223;
    @InjectView(R.id.connected_to_linkedin_view)
    TextView connectedToLinkedInview;
    @InjectView(R.id.company_editText)
    TextView mCompany;
    @InjectView(R.id.facebook_switch)
    Switch mFacebook;
    @InjectView(R.id.first_name_editText)
    TextView mFirstName;
    @InjectView(R.id.linkedin_button)
    Button mImportLinkedinButton;
    @InjectView(R.id.last_name_editText)
    TextView mLastName;
    @InjectView(R.id.linkedin_switch)
    Switch mLinkedin;

    @InjectView(R.id.profile_pic_view)
    CircularPersonView mProfilePhotoImageView;

    @InjectView(R.id.title_editText)
    TextView mTitle;
    @InjectView(R.id.twitter_switch)
    Switch mTwitter;
    @InjectView(R.id.social_layout)
    RelativeLayout socialLayout;
    /**
     * Set in onAttach. updateProfile and the metric helpers read the stored user id, username and
     * login tracker through it.
     */
    private Context mContext;
    /**
     * The three enabled flags are written only by readConfig, so they stay false unless the app is
     * a bundled app.
     */
    private boolean mFacebookEnabled;
    private CompoundButton.OnCheckedChangeListener mFacebookListener;
    private FacebookSessionManager mFacebookSM;
    /**
     * Read from the "fromLogin" argument; when true, every metric built here gets InitialLogin
     * metadata.
     */
    private boolean mFromLogin = false;
    /**
     * Becomes true when synchronizeUI consumes a launch-time LinkedIn provisioning. It is written
     * to StateManager only after a successful profile update and is cleared again when LinkedIn is
     * disconnected.
     */
    private boolean mHasImportFromLinkedInCurrentContext;
    private boolean mLinkedInEnabled;
    private CompoundButton.OnCheckedChangeListener mLinkedInkListener;
    private ProfileDetailsUtils mProfileDetailsUtils;
    /**
     * Read from the "ProvisionLinkedIn" argument and used once: synchronizeUI clears it after use,
     * and any non-OK activity result that is not Twitter's also clears it.
     */
    private boolean mProvisionLinkedInOnLaunch;
    private boolean mTwitterEnabled;
    private CompoundButton.OnCheckedChangeListener mTwitterListener;
    /**
     * Replaced by the LinkedIn activity result, the Facebook callback and the LinkedIn disconnect
     * callback. updateProfile takes the image URL and LinkedIn id from whatever user is held here
     * at that moment.
     */
    private User mUser;
    private Twitter twitter;
    /**
     * Shared by all three disconnect dialogs. When the user declines, the switch was already
     * toggled off, so synchronizeUI sets it back to match the real connection state.
     */
    private DialogInterface.OnClickListener mNegativeButtonListener;

    /**
     * Request code for WebOAuthActivity; onActivityResult matches it to read the imported user.
     */
    private static final int LINKED_IN_AUTHORIZATION = 1;

    public static CreateProfileFragment createInstance() {
        return new CreateProfileFragment();
    }

    /**
     * The import button and the LinkedIn switch both go through launchOAuthLinkedIn, so they share
     * the same check on whether permission should be asked.
     */
    @OnClick(R.id.linkedin_button)
    public void linkedinButtonOnClick() {
        sendActionMetrics("linkedIn");
        launchOAuthLinkedIn();

    }

    /**
     * Called by PermissionsManager once the photo permission request is granted; request codes
     * other than the photo one are ignored.
     */
    @Override
    public void takeAction(int requestCode) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_PHOTO_PERMISSIONS:
                startLinkedIn();
                break;
        }
    }

    @Override
    public void takeCancelAction(int requestCode) {
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mUser = StateManager.getUser(getActivity());
        if (mUser != null && !StringUtils.isBlank(mUser.getUserId())) {

            final Bundle args = getArguments();
            if (args != null) {
                mFromLogin = args.getBoolean("fromLogin");
                mProvisionLinkedInOnLaunch = args.getBoolean("ProvisionLinkedIn");
            }

            // Built only after the arguments are read, because it receives mFromLogin.
            mProfileDetailsUtils = new ProfileDetailsUtils(mUser, getActivity(), CreateProfileFragment.this, mFromLogin);
            mProfileDetailsUtils.initializeForFragment();
            mFacebookSM = new FacebookSessionManager(getActivity(), facebookSMCalback);
            mFacebookSM.setFromProfile(true);
            setHasOptionsMenu(true);
            twitter = new Twitter(getActivity());
            // Registration lets onEvent receive Twitter auth events; onDestroy unregisters.
            EventBus.getDefault().register(this);
        } else {
            Utils.logout(getActivity());
        }
    }

    /**
     * EventBus delivers events to this method. Only "TwitterAuthorized" and "TwitterAuthFailed",
     * compared without case, cause a resync; Twitter's connected state is read again there.
     */
    public void onEvent(final Event event) {
        if ("TwitterAuthorized".equalsIgnoreCase(event.getEventType())
                || "TwitterAuthFailed".equalsIgnoreCase(event.getEventType())) {
            synchronizeUI();
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (mProfileDetailsUtils == null) {
            return null;
        }
        final View view = inflater.inflate(R.layout.create_profile, container, false);
        ButterKnife.inject(this, view);

        mProfileDetailsUtils.setFirstName(mFirstName);
        mProfileDetailsUtils.setLastName(mLastName);
        mProfileDetailsUtils.setTitle(mTitle);
        mProfileDetailsUtils.setCompany(mCompany);
        mProfileDetailsUtils.setProfilePhotoImageView(mProfilePhotoImageView);
        mProfileDetailsUtils.setUser(mUser);
        mProfileDetailsUtils.updateProfileDetails();

        // Order matters: readConfig sets the enabled flags that initUI's enableLinkedInButton
        // reads, and setToggleListeners must create mLinkedInkListener before onViewCreated may
        // call it.
        readConfig();
        initUI();
        setToggleListeners();

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        if (mProvisionLinkedInOnLaunch) {
            mLinkedInkListener.onCheckedChanged(null, true);
        } else {
            synchronizeUI();
        }

    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mUser == null || !mUser.isProfileSetup()) {
            setActionBarTitle(R.string.create_profile);
        } else {
            setActionBarTitle(R.string.edit_profile);
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        if (mFacebookSM != null) {
            mFacebookSM.clearFacebookSM();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mProfileDetailsUtils != null) {
            mProfileDetailsUtils.registerPhotoReceiver();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mProfileDetailsUtils != null) {
            mProfileDetailsUtils.unRegisterPhotoReceiver();
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        updateSession(requestCode, resultCode, data);
        mProfileDetailsUtils.handleOnActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == twitter.getTwitterAuthClient().getRequestCode()) {
                twitter.getTwitterAuthClient().onActivityResult(requestCode, resultCode, data);
            } else if (requestCode == LINKED_IN_AUTHORIZATION) {
                // Expects the returned intent to carry the updated User as a serializable extra
                // under "USER".
                mUser = (User) data.getSerializableExtra("USER");
                mProfileDetailsUtils.setUser(mUser);
                // The photo is reloaded only when the imported user has a non-empty image URL.
                if (!StringUtils.isEmpty(mUser.getImageUrl())) {
                    mProfileDetailsUtils.updateProfilePic();
                }
            }
        } else {
            if (requestCode == twitter.getTwitterAuthClient().getRequestCode()) {
                twitter.getTwitterAuthClient().onActivityResult(requestCode, resultCode, data);
            } else {
                DDLog.w("OAuth", "Unknown result");
                mProvisionLinkedInOnLaunch = false;
            }
        }
        synchronizeUI();
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        inflater.inflate(R.menu.menu_create_profile, menu);
        mProfileDetailsUtils.setMenu(menu);
        mProfileDetailsUtils.setupUI();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().setResult(Activity.RESULT_CANCELED);
                getActivity().finish();
                break;
            case R.id.action_done:
                trackDoneAction();
                updateProfile();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        switch (requestCode) {
            case 123:
            case 124:
                mProfileDetailsUtils.getPhotoPicker().onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            case SigninAccountHelper.REQUEST_CODE_READ_CONTACTS:
                // Contacts access counts as granted only when the first result is
                // PERMISSION_GRANTED; an empty result array is handled as a cancel.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mProfileDetailsUtils.getSigninAccountHelper().takeAction(SigninAccountHelper.REQUEST_CODE_READ_CONTACTS);
                } else {
                    mProfileDetailsUtils.getSigninAccountHelper().takeCancelAction(SigninAccountHelper.REQUEST_CODE_READ_CONTACTS);
                }
                break;
            case REQUEST_CODE_ASK_PHOTO_PERMISSIONS:
                startLinkedIn();
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * The profileFiller checkpoint is sent only while the login flow progress flag is set. The
     * flag is then cleared and saved, so a second Done in the same flow records only the submit
     * metric.
     */
    private void trackDoneAction() {
        final MetricBuilder metricBuilder = MetricBuilder.create().setMetricType("action")
                .setIdentifier("submitProfileButton").addMetadata("View", "profileFiller");
        addInitialLoginMetric(metricBuilder);
        metricBuilder.track();

        final LoginFlowMetricsTracker loginFlowMetricsTracker = LoginFlowMetricsTracker.getLoginFlowMetricsTracker(getActivity());
        if (loginFlowMetricsTracker.getLoginFlowProgess()) {
            trackProfileFillerMetric();
            loginFlowMetricsTracker.setLoginFlowProgress(false);
            LoginFlowMetricsTracker.saveLoginFlowMetricsTracker(getActivity(), loginFlowMetricsTracker);
        }
    }

    /**
     * Matches substrings of the lowercased setting, using Locale.US. For example, a value of
     * "FacebookPlugin,LinkedInPlugin" enables Facebook and LinkedIn and leaves Twitter false.
     */
    private void readConfig() {
        if (isBundledApp()) {

            final String enabledSocialNetworks = CloudConfigFileManager.getSetting(getActivity(), CloudConfigSetting.SOCIAL_NETWORKS);
            mFacebookEnabled = enabledSocialNetworks.toLowerCase(Locale.US).contains("facebookplugin");
            mTwitterEnabled = enabledSocialNetworks.toLowerCase(Locale.US).contains("twitterplugin");
            mLinkedInEnabled = enabledSocialNetworks.toLowerCase(Locale.US).contains("linkedinplugin");

        }
    }

    private void initUI() {

        mLastName.setNextFocusDownId(R.id.profile_title_editText);
        mCompany.setNextFocusDownId(R.id.profile_company_editText);

        setDoneAction(mCompany);

        // An optional field gets the optional suffix after a space, so a non-required title shows
        // the title string, then a space, then the optional string.
        String titleHint = getString(R.string.title);
        if (!mProfileDetailsUtils.isTitleFieldRequired()) {
            titleHint += " " + getString(R.string._optional_);
        }
        mTitle.setHint(titleHint);

        String companyHint = getString(R.string.company);
        if (!mProfileDetailsUtils.isCompanyFieldRequired()) {
            companyHint += " " + getString(R.string._optional_);
        }
        mCompany.setHint(companyHint);

        enableLinkedInButton();

        // The initial checked states are set before setToggleListeners attaches any listener, so
        // this cannot start an OAuth flow or a disconnect dialog.
        if (!StringUtils.isEmpty(mUser.getLinkedInId())) {
            mLinkedin.setChecked(true);
        }
        if (mUser.isOAuthConnectedToFacebook()) {
            mFacebook.setChecked(true);
        }

        if (Twitter.isConnected()) {
            mTwitter.setChecked(true);
        }
        mProfilePhotoImageView.setUserData(mUser, 1, getViewTrackerConstant());
    }

    private boolean isBundledApp() {
        return StateManager.isBundledApp(getActivity());
    }

    /**
     * Each listener is removed before setChecked and attached again afterwards, so changing the
     * switch from code never starts an OAuth flow or a disconnect dialog. A disabled network's
     * switch is set to GONE. Only the Facebook branch refreshes the profile fields from mUser.
     */
    private void synchronizeUI() {
        if (mFacebookEnabled) {
            mFacebook.setOnCheckedChangeListener(null);
            mFacebook.setChecked(mUser.isOAuthConnectedToFacebook());
            mFacebook.setOnCheckedChangeListener(mFacebookListener);
            mProfileDetailsUtils.setUser(mUser);
            mProfileDetailsUtils.updateProfileDetails();

        } else {
            mFacebook.setVisibility(View.GONE);
        }

        if (mTwitterEnabled) {
            mTwitter.setOnCheckedChangeListener(null);
            mTwitter.setChecked(Twitter.isConnected());
            mTwitter.setOnCheckedChangeListener(mTwitterListener);

        } else {
            mTwitter.setVisibility(View.GONE);
        }

        if (mLinkedInEnabled) {
            mLinkedin.setOnCheckedChangeListener(null);
            mLinkedin.setChecked(!StringUtils.isEmpty(mUser.getLinkedInId()));
            mLinkedin.setOnCheckedChangeListener(mLinkedInkListener);
        } else {
            mLinkedin.setVisibility(View.GONE);
        }

        // With no network enabled, for example in a non-bundled app, the whole social section is
        // hidden.
        if (!mFacebookEnabled && !mTwitterEnabled && !mLinkedInEnabled) {
            socialLayout.setVisibility(View.GONE);
        }

        // Uses up the launch-time provisioning: it marks the import so updateProfile will save it,
        // refreshes the fields from mUser, and clears the flag so later syncs skip this step.
        if (mProvisionLinkedInOnLaunch) {
            mHasImportFromLinkedInCurrentContext = true;
            mProfileDetailsUtils.setUser(mUser);
            mProfileDetailsUtils.updateProfileDetails();
            mProvisionLinkedInOnLaunch = false;
        }

        enableLinkedInButton();

    }

    /**
     * A disabled LinkedIn hides both views with INVISIBLE, which keeps their space. A linked
     * account hides the import button and shows the connected label. An unlinked account sets the
     * button text to the import string and hides the label.
     */
    private void enableLinkedInButton() {
        if (!mLinkedInEnabled) {
            connectedToLinkedInview.setVisibility(View.INVISIBLE);
            mImportLinkedinButton.setVisibility(View.INVISIBLE);
        } else {
            connectedToLinkedInview.setVisibility(View.VISIBLE);
            mImportLinkedinButton.setVisibility(View.VISIBLE);
            final boolean showConnectedToLinkedin = StringUtils.isNotEmpty(mUser.getLinkedInId());
            if (showConnectedToLinkedin) {
                if (mImportLinkedinButton != null) {
                    mImportLinkedinButton.setVisibility(View.INVISIBLE);
                }
                if (connectedToLinkedInview != null) {
                    connectedToLinkedInview.setVisibility(View.VISIBLE);
                }
            } else {
                if (mImportLinkedinButton != null) {
                    mImportLinkedinButton.setText(R.string.import_linkedin_profile);
                }
                if (connectedToLinkedInview != null) {
                    connectedToLinkedInview.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Listeners are kept in fields so that synchronizeUI can detach and reattach them, and so that
     * onViewCreated can call the LinkedIn one directly.
     */
    private void setToggleListeners() {

        mFacebookListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                trackSocialNetworkToggleAction("facebook", isChecked);
                if (isChecked) {
                    launchOAuthFacebook();
                } else {
                    disconnectFacebook();
                }
            }
        };

        mFacebook.setOnCheckedChangeListener(mFacebookListener);

        mTwitterListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                trackSocialNetworkToggleAction("twitter", isChecked);
                if (isChecked) {
                    launchOAuthTwitter();
                } else {
                    disconnectTwitter();
                }
            }
        };

        mTwitter.setOnCheckedChangeListener(mTwitterListener);

        mLinkedInkListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                trackSocialNetworkToggleAction("linkedIn", isChecked);
                if (isChecked) {
                    launchOAuthLinkedIn();
                } else {
                    disconnectLinkedIn();
                }
            }
        };

        mLinkedin.setOnCheckedChangeListener(mLinkedInkListener);

        // Built here together with the switch listeners so it exists before any disconnect dialog
        // can be shown.
        mNegativeButtonListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                synchronizeUI();
            }
        };

    }

    /**
     * Hands every activity result to the Facebook session manager so it can finish a pending
     * login.
     */
    private void updateSession(final int requestCode, final int resultCode, final Intent data) {
        mFacebookSM.updateSessionData(requestCode, resultCode, data);
    }

    /**
     * Does nothing if the user is already connected to Facebook, so turning the switch on again
     * does not reopen a session.
     */
    protected void launchOAuthFacebook() {
        if (!mUser.isOAuthConnectedToFacebook()) {
            mFacebookSM.openSessionForRead();
        }
    }

    /**
     * Starts the Twitter connect flow only when Twitter reports no connection; the outcome comes
     * back through onActivityResult and the EventBus events.
     */
    protected void launchOAuthTwitter() {
        if (!Twitter.isConnected()) {
            twitter.connectAccount(getActivity());
        }
    }


    protected void launchOAuthLinkedIn() {
        // When provisioning on launch, only import once; otherwise only when no LinkedIn account is linked yet
        final boolean shouldAskForPermission = mProvisionLinkedInOnLaunch ? !StateManager.isImportFromLinkedin(getActivity()) : StringUtils.isEmpty(mUser.getLinkedInId());

        // Asking for storage permission is the only way in: LinkedIn is started later from
        // takeAction or onRequestPermissionsResult, never directly here.
        if (shouldAskForPermission) {
            askMemoryCardPermission();
        }
    }

    /**
     * The result comes back to onActivityResult under LINKED_IN_AUTHORIZATION, carrying the user
     * in the "USER" extra.
     */
    private void startLinkedIn() {
        final Intent intent = new Intent(getActivity(), WebOAuthActivity.class);
        intent.putExtra("MODE", WebOAuthActivity.MODE_LINKEDIN);
        intent.putExtra("LINKEDIN_SAVE_USER", true);
        startActivityForResult(intent, LINKED_IN_AUTHORIZATION);
    }

    @Override
    protected void trackFragmentView() {
        final MetricBuilder metricBuilder = MetricBuilder.create().setMetricType("view")
                .setIdentifier("profileFiller");
        addInitialLoginMetric(metricBuilder);
        metricBuilder.track();
    }

    /**
     * Facebook session changes reach the fragment only through updateFacebookUserId; updateUIState
     * is left empty.
     */
    FacebookSessionManager.FacebookCallback facebookSMCalback = new FacebookSessionManager.FacebookCallback() {

        @Override
        public void updateUIState(final FacebookSessionManager.FacebookState state) {
        }

        @Override
        public void updateFacebookUserId(final String facebookId) {
            // Reloads the stored user through the application context, and sets the Facebook id to
            // null when the callback passes an empty id, before resyncing.
            mUser = StateManager.getUser(WelreTorApplication.getInstance());
            if (StringUtils.isEmpty(facebookId)) {
                mUser.setFacebookUserId(null);
            }
            synchronizeUI();
        }
    };

    /**
     * The confirm button only closes the Facebook session and does not call synchronizeUI itself;
     * declining resyncs the switch back on.
     */
    private void disconnectFacebook() {
        new AlertDialog.Builder(getActivity()).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.disconnect_facebook)
                .setMessage(R.string.settings_logout_confirm_message).setPositiveButton(R.string.settings_logout_confirm_yes, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, final int id) {
                mFacebookSM.closeSession(true);
            }
        }).setNegativeButton(R.string.settings_logout_confirm_no, mNegativeButtonListener).show();
    }

    private void disconnectTwitter() {
        new AlertDialog.Builder(getActivity()).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.disconnect_twitter)
                .setMessage(R.string.settings_logout_confirm_message).setPositiveButton(R.string.settings_logout_confirm_yes, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, final int id) {
                // Twitter's state is read globally in synchronizeUI, so the resync right after
                // disconnecting shows the switch off.
                twitter.disconnnectAccount(getActivity());
                synchronizeUI();
            }
        }).setNegativeButton(R.string.settings_logout_confirm_no, mNegativeButtonListener).show();
    }

    private void disconnectLinkedIn() {
        new AlertDialog.Builder(getActivity()).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.disconnect_linkedin)
                .setMessage(R.string.settings_logout_confirm_message).setPositiveButton(R.string.settings_logout_confirm_yes, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, final int id) {
                // After the LinkedIn token is deleted, the returned user replaces mUser. The
                // import mark is cleared both in memory and in StateManager, so a later LinkedIn
                // import is allowed again.
                BaseSocialProvider.deleteToken(getActivity(), OAuthPartner.LINKEDIN, new UpdateUserCallback() {

                    @Override
                    public void userUpdated(final User user) {
                        mUser = user;
                        mHasImportFromLinkedInCurrentContext = false;
                        StateManager.setImportFromLinkedin(getActivity(), false);
                        synchronizeUI();
                    }
                });
            }
        }).setNegativeButton(R.string.settings_logout_confirm_no, mNegativeButtonListener).show();
    }

    /**
     * Returning false lets the keyboard's default Done handling go on. The update starts only when
     * the required fields are filled and the action is Done.
     */
    private void setDoneAction(final TextView textView) {
        textView.setImeOptions(EditorInfo.IME_ACTION_DONE);
        textView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
                if (mProfileDetailsUtils.areRequiredFieldsFilled()) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        updateProfile();
                    }
                }
                return false;
            }
        });

    }

    /**
     * Builds a new User from the trimmed text of the four fields. The id and username come from
     * StateManager, and the image URL and LinkedIn id come from mUser. Messaging is always set to
     * false.
     */
    private void updateProfile() {

        final String userId = StateManager.getUserId(mContext);
        final String userName = StateManager.getUsername(mContext);
        final String firstName = mFirstName.getText().toString().trim();
        final String lastName = mLastName.getText().toString().trim();
        final String title = mTitle.getText().toString().trim();
        final String company = mCompany.getText().toString().trim();

        final User user = new User();
        user.setId(userId);
        user.setFirstName(firstName);
        user.setLastName(lastName);
        user.setUserName(userName);
        user.setTitle(title);
        user.setCompany(company);
        user.setImageUrl(mUser.getImageUrl());
        user.setAllowMessaging(false);

        // Linkedin
        user.setLinkedInId(mUser.getLinkedInId());

        // The callback shows a progress dialog with the "profile updating" text while the request
        // runs.
        ServerApi.updateUser(user, new NetworkRequestProgressDialogCallback<User>(mContext, R.string.profile_updating) {

            @Override
            public void onResult(final ApiResponse<User> response) {
                // A null value leaves the screen open and changes nothing.
                final User resultUser = response.getValue();
                if (resultUser != null) {
                    // The LinkedIn import mark is saved only when it is true, and only after the
                    // server has accepted the update.
                    if (mHasImportFromLinkedInCurrentContext) {
                        StateManager.setImportFromLinkedin(getActivity(), mHasImportFromLinkedInCurrentContext);
                    }
                    ((WelreTorApplication) getActivity().getApplication()).updateUser(resultUser);
                    // The returned user also goes to UserUpdateContentProviderTask, using the
                    // application context, before the activity finishes with RESULT_OK.
                    new UserUpdateContentProviderTask(getActivity().getApplicationContext()).execute(resultUser);
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                }
            }

            @Override
            public void onError(final ResponseException e) {
                // Only error code 316 shows a toast here; other errors show nothing.
                if (e.getErrorCode() == 316) {
                    Toast.makeText(getActivity(), getErrorMessage(), Toast.LENGTH_SHORT).show();
                }

            }

        });

    }

    /**
     * Picks the username or email wording from the use_username boolean resource.
     */
    private String getErrorMessage() {
        return isUsingUserName() ? getString(R.string.this_username_is_registered_to_another_account)
                : getString(R.string.this_email_address_is_registered_to_another_account);
    }

    private boolean isUsingUserName() {
        return getResources().getBoolean(R.bool.use_username);
    }

    /**
     * Records a createProfileButton action whose Type is the given source, for example "linkedIn"
     * from the import button.
     */
    private void sendActionMetrics(String action) {
        final MetricBuilder metricBuilder = MetricBuilder.create().setMetricType("action")
                .setIdentifier("createProfileButton").addMetadata("Type", action)
                .addMetadata("View", "profileFiller");
        addInitialLoginMetric(metricBuilder);
        metricBuilder.track();
    }

    /**
     * Records each switch change, for example Type "twitter" with ToggledTo "off" when the Twitter
     * switch is turned off.
     */
    private void trackSocialNetworkToggleAction(String network, boolean isChecked) {
        final String toggledTo = isChecked ? "on" : "off";
        final MetricBuilder metricBuilder = MetricBuilder.create().setMetricType("action")
                .setIdentifier("addSocialNetworkToProfileButton").addMetadata("ToggledTo", toggledTo)
                .addMetadata("Type", network).addMetadata("View", "profileFiller");
        addInitialLoginMetric(metricBuilder);
        metricBuilder.track();
    }

    /**
     * Sends the profileFiller view and the login success checkpoint, both always with InitialLogin
     * from the saved tracker.
     */
    private void trackProfileFillerMetric() {
        final boolean isInitialLogin = LoginFlowMetricsTracker.getLoginFlowMetricsTracker(mContext).getInitialLogin();
        MetricBuilder.create().setMetricType("view").setIdentifier("profileFiller").track();
        MetricBuilder.create().setMetricType("checkpoint").setIdentifier("profileFillerLoginSuccess")
                .addMetadata("InitialLogin", isInitialLogin).track();
    }

    /**
     * Adds InitialLogin only when the screen was opened from login, so the other metrics leave it
     * out.
     */
    private void addInitialLoginMetric(MetricBuilder metricBuilder) {
        if (mFromLogin) {
            metricBuilder.addMetadata("InitialLogin", LoginFlowMetricsTracker.getLoginFlowMetricsTracker(mContext).getInitialLogin());
        }
    }

    /**
     * Asks only for READ_EXTERNAL_STORAGE, labelled with the memory card string. This fragment
     * acts both as the requester and as the callback that PermissionsManager later calls.
     */
    public void askMemoryCardPermission() {
        Map<String, String> permissionMessageMap = new HashMap<>();
        permissionMessageMap.put(Manifest.permission.READ_EXTERNAL_STORAGE, getResources().getString(R.string.memory_card));
        PermissionsManager.askMultiplePermissions(permissionMessageMap,
                CreateProfileFragment.this, REQUEST_CODE_ASK_PHOTO_PERMISSIONS, this,
                getActivity(), getString(R.string.request_select_picture_permission));
    }
}
