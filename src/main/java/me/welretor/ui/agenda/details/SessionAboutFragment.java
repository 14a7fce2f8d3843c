/*
 * Shows the detail screen for one agenda item, built from an AgendaDTO that createInstance puts
 * into the fragment arguments. onCreateView reads that DTO and fills, in a fixed order, the notes
 * area, the sub-session card, the speaker card, the files card, the description card and the
 * contextual button. Attendees arrive later through onShowupsLoaded, and the saved note arrives
 * through a SquidB cursor loader that onResume restarts on every resume. Once the note load
 * finishes, impression and view metrics are sent. Those metrics read the card contents and
 * visibilities that the earlier steps set, and a user-context cache listener is registered in
 * onResume and removed in onPause.
 */
package me.welretor.ui.agenda.details;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.yahoo.squidb.data.SquidCursor;
import com.yahoo.squidb.support.SquidSupportCursorLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import me.welretor.R;
import me.welretor.analytics.MetricBuilder;
import me.welretor.api.model.v2.dto.AgendaDTO;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.cache.UserContextCacheListener;
import me.welretor.cloudconfig.CloudConfigSetting;
import me.welretor.db.dao.SessionNoteDAO;
import me.welretor.db.spec.SessionNote;
import me.welretor.model.Admin;
import me.welretor.model.Item;
import me.welretor.model.ItemFile;
import me.welretor.model.Showup;
import me.welretor.model.User;
import me.welretor.ui.ItemDetailsWebView;
import me.welretor.ui.ItemDetailsWebViewClient;
import me.welretor.ui.agenda.AgendaFragmentActivity;
import me.welretor.ui.agenda.details.view.HorizontalPersonListView;
import me.welretor.ui.cards.AgendaCardView;
import me.welretor.ui.cards.BaseCardView;
import me.welretor.ui.cards.CollapsableAgendaCardView;
import me.welretor.ui.cards.FilesAndLinksCard;
import me.welretor.ui.cards.SessionSpeakerCard;
import me.welretor.ui.notes.NewNoteActivity;
import me.welretor.ui.notes.NoteCard;
import me.welretor.ui.notes.NoteCardListFragmentActivity;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.util.DateUtils;
import me.welretor.views.ColoredButton;

import org.apache.commons.lang3.StringUtils;

public class SessionAboutFragment extends Fragment
        implements UserContextCacheListener,
        SessionActivityFragment.OnActivityDataLoadedListener,
        LoaderManager.LoaderCallbacks<SquidCursor<SessionNote>> {

    public static final String ARGS_SESSION_ID = "sessionID";
    public static final String ARGS_SESSION_TITLE = "sessionTitle";
    public static final String ARGS_SESSION_EXISTING_NOTE = "sessionExistingNote";
    /**
     * When an item has more than this many sub-sessions, the session card gets a footer and a
     * subtitle that show the total count.
     */
    public static final int MAX_SESSION_COUNT = 3;
    /**
     * The loader id passed to restartLoader in onResume.
     */
    private static final int SESSION_NOTE_LOADER_ID = 0;
    private AgendaDTO mAgendaDTO;
    private AgendaCardView mAgendaCardView;
    private SessionSpeakerCard mSpeakersCardView;
    private FilesAndLinksCard mFilesAndLinksCard;
    private CollapsableAgendaCardView mCollapsableAgendaCardView;
    private LinearLayout mInfoContainer;
    private HorizontalPersonListView mHorizontalPersonListView;
    private BaseCardView mSessionAttendeeCard;
    private TextView mAttendingText;
    private LinearLayout mNotesButtonContainer;
    private ColoredButton mContextualButton;
    private ContextualButtonManager mContextualButtonManager;
    private Context mContext;
    private SessionNoteDAO mSessionNoteDao;
    /**
     * The first note row loaded for this item. It is null until a load returns a row, and
     * onLoaderReset sets it back to null.
     */
    private SessionNote mSessionNote;
    /**
     * Event time zone read in onCreate. It stays null when no event config is found, and that null
     * is still passed to DateUtils.getPeriod.
     */
    private String mTimeZone;
    private ColoredButton mAddNotes;
    private Button mViewAllNotes;
    private NoteCard mNoteCard;
    /**
     * The primary color is read in onCreateView before initNotesCard, which needs it to color the
     * add-note button.
     */
    private int mButtonColor;

    /**
     * Stores the DTO as a Serializable under the key "ARGS". onCreateView reads it back with that
     * same key, so the two must stay in step.
     */
    public static SessionAboutFragment createInstance(AgendaDTO agendaDTO) {
        SessionAboutFragment fragment = new SessionAboutFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("ARGS", agendaDTO);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Ignores the data if the fragment is detached or its view is not built yet. The attendee
     * strip shows only for a non-empty list on an item with no parent item. Otherwise the card,
     * the list and the label are all hidden, and a null list would throw on isEmpty.
     */
    @Override
    public void onShowupsLoaded(List<Showup> data) {
        if(isAdded() && mHorizontalPersonListView != null){
            if (!data.isEmpty() && mAgendaDTO.getParentItem() == null) {
                mSessionAttendeeCard.setVisibility(View.VISIBLE);
                mHorizontalPersonListView.setVisibility(View.VISIBLE);
                mAttendingText.setVisibility(View.VISIBLE);
                mHorizontalPersonListView.bindData(data, null);
            } else {
                mSessionAttendeeCard.setVisibility(View.GONE);
                mHorizontalPersonListView.setVisibility(View.GONE);
                mAttendingText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The context kept here is used by the settings checks, toasts and activity launches during
     * onCreateView and later, and the lifecycle attaches the fragment before creating its view.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    /**
     * The DAO is created here so it exists before onCreateLoader runs from onResume.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSessionNoteDao = new SessionNoteDAO();
        Admin admin = CloudConfigFileManager.getEventConfig(getActivity());
        if (admin != null) {
            mTimeZone = admin.getTimeZone();
        }
    }

    /**
     * The DTO has to be read first because every init method uses it. mContextualButton is bound
     * before initDetailsCard, which hides it for child items. initContextualButton then skips
     * those items, because it checks the parent again.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.session_about, container, false);
        mButtonColor = UIUtils.getPrimaryColor(getContext());
        mAgendaDTO = (AgendaDTO) getArguments().getSerializable("ARGS");

        mContextualButton = (ColoredButton) view.findViewById(R.id.contextual_button);
        mCollapsableAgendaCardView = (CollapsableAgendaCardView) view.findViewById(R.id.session_about_collapsable_web_card);
        mInfoContainer = (LinearLayout) view.findViewById(R.id.session_about_info_container);

        UIUtils.setAnimateLayoutTransitionChanges(mInfoContainer);

        mHorizontalPersonListView = (HorizontalPersonListView) view.findViewById(R.id.session_detail_showup_horizontalPersonView);
        mAttendingText = (TextView) view.findViewById(R.id.session_attending);
        mSessionAttendeeCard = (BaseCardView) view.findViewById(R.id.session_attendees_card);
        // The attendee views start hidden and stay that way until onShowupsLoaded gets a non-empty
        // list.
        mHorizontalPersonListView.setVisibility(View.GONE);
        mSessionAttendeeCard.setVisibility(View.GONE);
        mAttendingText.setVisibility(View.GONE);

        initNotesCard(view);

        initSessionCard(view);

        initSpeakersCard(view);

        initItemFilesCard(view);

        initDetailsCard();

        initContextualButton();

        return view;
    }

    /**
     * Queries notes by the item id. Setting SessionNote.CONTENT_URI as the notification URI lets
     * changes published to that URI reload the cursor and call onLoadFinished again.
     */
    @Override
    public Loader<SquidCursor<SessionNote>> onCreateLoader(int id, Bundle args) {
        SquidSupportCursorLoader<SessionNote> loader = mSessionNoteDao.getLoaderBySessionID(mAgendaDTO.getItem().getId(), getActivity());
        loader.setNotificationUri(SessionNote.CONTENT_URI);
        return loader;
    }

    /**
     * Only the first row of the cursor is used. When notes are disabled, the note views are left
     * untouched, but the session view metric is still sent.
     */
    @Override
    public void onLoadFinished(Loader<SquidCursor<SessionNote>> loader, SquidCursor<SessionNote> data) {
        if (CloudConfigFileManager.isSettingEnabled(mContext, CloudConfigSetting.ENABLE_SESSION_NOTES)) {
            SessionNote sessionNote = new SessionNote();

            // An empty cursor makes moveToFirst return false, so the add and view-all buttons show
            // instead of the note card.
            if (data.moveToFirst()) {
                sessionNote.readPropertiesFromCursor(data);
                mSessionNote = sessionNote;
                mNoteCard.setup(mSessionNote);
                mNoteCard.setVisibility(View.VISIBLE);
                mNotesButtonContainer.setVisibility(View.GONE);
            } else {
                mNoteCard.setVisibility(View.GONE);
                mNotesButtonContainer.setVisibility(View.VISIBLE);
            }

            // A child item, meaning one with a non-empty parent id, hides both note views no
            // matter what the cursor held.
            if (!StringUtils.isEmpty(mAgendaDTO.getItem().getParentItemId())) {
                mNoteCard.setVisibility(View.GONE);
                mNotesButtonContainer.setVisibility(View.GONE);
            }

            // Sent after the visibilities are final, because the Exists flag reads whether the
            // note card is visible.
            trackNoteCardImpression(mSessionNote);
        }

        if (mAgendaDTO != null && mAgendaDTO.getItem() != null) {
            trackSession(mAgendaDTO.getItem());
        }
    }

    @Override
    public void onLoaderReset(Loader<SquidCursor<SessionNote>> loader) {
        mSessionNote = null;
    }

    /**
     * restartLoader, rather than initLoader, queries the notes again on every resume. The button
     * is refreshed only if initContextualButton has already built a manager, and it has not for
     * child items. The listener added here is paired with the removal in onPause.
     */
    @Override
    public void onResume() {
        super.onResume();
        getLoaderManager().restartLoader(SESSION_NOTE_LOADER_ID, null, this);

        if(mContextualButtonManager != null && mContextualButton != null){
            updateContextualButton();
        }
        UserContextCacheImpl.getInstance().addListener(this);
    }

    /**
     * Builds a new button manager, so the button reflects the changed user context.
     */
    @Override
    public void userContextCacheUpdated() {
        initContextualButton();
    }

    @Override
    public void onPause() {
        super.onPause();
        UserContextCacheImpl.getInstance().removeListener(this);
    }

    /**
     * Each card count falls back to 0 when that card's data is null. The card fields must already
     * be bound, so this only runs after onCreateView.
     */
    private void trackSession(Item item) {
        String itemId = item.getId();

        MetricBuilder.create()
                .setMetricType("view")
                .setIdentifier("item")
                .addMetadata("ItemId", itemId)
                .addMetadata("IsBookmarked", UserContextCacheImpl.getInstance().isFavorite(itemId))
                .addMetadata("SessionCardCount", mAgendaCardView.getData() != null ? mAgendaCardView.getData().size() : 0)
                .addMetadata("SpeakerCardCount", mSpeakersCardView.getData() != null ? mSpeakersCardView.getData().size() : 0)
                .addMetadata("FileAndLinkCardCount", mFilesAndLinksCard.getData() != null ? mFilesAndLinksCard.getData().size() : 0)
                .addMetadata("SessionNoteExists", mSessionNote != null && mNoteCard.getVisibility() == View.VISIBLE )
                .track();
    }

    /**
     * When the notes setting is off, both note views are hidden and mAddNotes and mViewAllNotes
     * stay null.
     */
    private void initNotesCard(View view) {
        mNotesButtonContainer = (LinearLayout) view.findViewById(R.id.notes_button_container);
        mNoteCard = (NoteCard) view.findViewById(R.id.session_note_card);
        if (!CloudConfigFileManager.isSettingEnabled(mContext, CloudConfigSetting.ENABLE_SESSION_NOTES)) {
            mNotesButtonContainer.setVisibility(View.GONE);
            mNoteCard.setVisibility(View.GONE);
        } else {
            mAddNotes = (ColoredButton) view.findViewById(R.id.add_note);
            mAddNotes.setData(
                    getString(R.string.add_notes),
                    mButtonColor,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Without item data there is no id or name to pass to the note editor,
                            // so a toast is shown instead.
                            if (mAgendaDTO != null && mAgendaDTO.getItem() != null) {
                                final String sessionID = mAgendaDTO.getItem().getId();
                                trackEditNoteMetrics(sessionID);

                                startActivity(NewNoteActivity.createIntent(mContext, sessionID, mAgendaDTO.getItem().getName()));
                            } else {
                                Toast.makeText(mContext, getString(R.string.error_session_info), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

            mViewAllNotes = (Button) view.findViewById(R.id.view_all);
            mViewAllNotes.setText(getResources().getString(R.string.view_all_notes));
            mViewAllNotes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MetricBuilder.create()
                                 .setMetricType("action")
                                 .setIdentifier("viewAllNotesButton")
                                 .track();

                    mContext.startActivity(NoteCardListFragmentActivity.createIntent(mContext));
                }
            });
        }
    }

    /**
     * Reorders the DTO's own session list in place so that ended sessions move to the end, with
     * each group keeping its order. For example, [A ended, B, C ended, D] becomes [B, D, A, C]. An
     * empty list hides the card.
     */
    private void initSessionCard(View view) {
        mAgendaCardView = (AgendaCardView) view.findViewById(R.id.session_about_session_card);

        List<Item> data = mAgendaDTO.getSessions();

        if(!data.isEmpty()){
            boolean addFooter = false;
            List<Item> pastList = new ArrayList<>();
            int totalSessionCount = data.size();
            for (Item session : data){
                Date endDate = session.getEndDate();
                boolean isInPast = DateUtils.isInPast(endDate);
                if (isInPast) {
                    pastList.add(session);
                }
            }
            // removeAll followed by addAll moves the ended sessions to the tail. The list size
            // does not change, so totalSessionCount still matches.
            if(pastList.size() > 0) {
                data.removeAll(pastList);
                data.addAll(pastList);
            }

            // Called after the reorder, so the metric lists the first three sessions as the card
            // shows them.
            trackSessionMetrics(mAgendaDTO.getItem().getId(), data);

            // For example, 5 sessions is more than 3, so the footer is turned on, the subtitle
            // shows 5, and the footer text is formatted with 5 and the sessions label.
            if(totalSessionCount > MAX_SESSION_COUNT){
                addFooter =  true;
            }

            // View all opens the full agenda, scoped by the item's list id, id and name.
            mAgendaCardView.setViewAllIntentOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    trackSessionViewAll();

                    Intent intent = AgendaFragmentActivity.createIntent(mContext,
                            mAgendaDTO.getItem().getListId(),
                            mAgendaDTO.getItem().getId(),
                            mAgendaDTO.getItem().getName());
                    mContext.startActivity(intent);
                }
            });

            mAgendaCardView.setSessions(data,mAgendaDTO.getItem().getId(),"item", addFooter);

            if(totalSessionCount > MAX_SESSION_COUNT){
                mAgendaCardView.setSubTitleMessage(getString(R.string.num_sessions, totalSessionCount));
                String footerText = String.format(getString(R.string.view_items), totalSessionCount, getString(R.string.sessions));
                mAgendaCardView.setFooterText(footerText);
                mAgendaCardView.showFooter();
            }
            mAgendaCardView.setVisibility(View.VISIBLE);
        }
        else{
            mAgendaCardView.setVisibility(View.GONE);
        }
    }

    /**
     * Sorts the DTO's speaker list in place by last name. Each link is then turned into a User
     * that carries only the id, image URL, name, title and company. An empty list hides the card.
     */
    private void initSpeakersCard(View view) {
        mSpeakersCardView = (SessionSpeakerCard) view.findViewById(R.id.session_about_speakers_card);

        List<User> users = new ArrayList<>();

        // Read before the empty check, so getItem() must be non-null even when there are no
        // speakers.
        String agendaListId = mAgendaDTO.getItem().getListId();
        List<AgendaDTO.ItemLink> data = mAgendaDTO.getSpeakers();

        if(!data.isEmpty()) {

            Collections.sort(data, AgendaDTO.ItemLink.COMPARE_BY_LAST_NAME);
            for(AgendaDTO.ItemLink tmpLink: data){
                User user = new User();
                user.setId(tmpLink.getId());
                user.setImageUrl(tmpLink.getImageUrl());
                user.setUserName(tmpLink.getName());
                user.setTitle(tmpLink.getTitle());
                user.setCompany(tmpLink.getCompany());
                users.add(user);
            }
            trackSpeakersMetrics(mAgendaDTO.getItem().getId(), users);

            mSpeakersCardView.setup(users, "item", agendaListId, mAgendaDTO.getItem().getId());
            mSpeakersCardView.setVisibility(View.VISIBLE);
        } else {
            mSpeakersCardView.setVisibility(View.GONE);
        }

    }

    /**
     * Each file is copied into a new ItemFile with only the item id, id, name and URL. The item id
     * is passed to setup twice, in the second and fourth positions.
     */
    private void initItemFilesCard(View view) {
        mFilesAndLinksCard = (FilesAndLinksCard) view.findViewById(R.id.session_about_links_card);
        List<ItemFile> fileAndLinksList = new ArrayList<>();
        if(!mAgendaDTO.getItemFiles().isEmpty()) {

            for (ItemFile tmpItemFile : mAgendaDTO.getItemFiles()) {
                ItemFile tmp = new ItemFile();
                tmp.setItemId(tmpItemFile.getItemId());
                tmp.setId(tmpItemFile.getId());
                tmp.setName(tmpItemFile.getName());
                tmp.setUrl(tmpItemFile.getUrl());
                fileAndLinksList.add(tmp);
            }

            trackFilesMetrics(mAgendaDTO.getItem().getId(), fileAndLinksList);

            mFilesAndLinksCard.setup(fileAndLinksList, mAgendaDTO.getItem().getId(), "item",mAgendaDTO.getItem().getId());

            mFilesAndLinksCard.setVisibility(View.VISIBLE);
        } else {
            mFilesAndLinksCard.setVisibility(View.GONE);
        }
    }

    /**
     * The time period uses the item's start and end dates in the event time zone. Child items get
     * a parent link, lose the collapse button and have the contextual button hidden.
     */
    private void initDetailsCard() {

        if(mAgendaDTO != null) {
            String timePeriod = DateUtils.getPeriod(mAgendaDTO.getItem().getStartDate(), mAgendaDTO.getItem().getEndDate(), mTimeZone);
            String location = mAgendaDTO.getItem().getLocation();

            // The client is taken from the card's own web view, given a URL listener for metrics,
            // and then handed back through setWebviewClient further down.
            ItemDetailsWebViewClient webViewClient = mCollapsableAgendaCardView.getWebView().getItemDetailsWebViewClient();
            webViewClient.setUrlListener(new ItemDetailsWebView.UrlListener() {
                @Override
                public void onURLClicked(String url) {
                    String itemId = mAgendaDTO.getItem().getId();
                    trackURLClicked(itemId, url);
                }
            });

            mCollapsableAgendaCardView.setItem(mAgendaDTO.getItem());
            mCollapsableAgendaCardView.setWaitlistStateForItem(mAgendaDTO.getItem());
            mCollapsableAgendaCardView.setTitle(mAgendaDTO.getItem().getName());
            String subTitle = getString(R.string.time_range, timePeriod);
            mCollapsableAgendaCardView.setSubTitle(subTitle);
            if (StringUtils.isNotBlank(location)) {
                mCollapsableAgendaCardView.setLocation(getString(R.string.location_title, location));
            } else {
                mCollapsableAgendaCardView.setLocationVisibility(false);
            }
            if (mAgendaDTO.getParentItem() != null) {
                mCollapsableAgendaCardView.setParent(mAgendaDTO.getParentItem().getName());
                mCollapsableAgendaCardView.setParentClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        trackParentClicked( mAgendaDTO.getItem().getId());

                        Intent intent = ItemDetailsFragmentActivity.createItemDetailsIntent(mAgendaDTO.getParentItem().getId(), mContext);
                        mContext.startActivity(intent);
                    }
                });
                mCollapsableAgendaCardView.setUseCollapseButton(false);
                mContextualButton.setVisibility(View.GONE);

                // With a blank description, the location block gets margins of 16, 12, 16 and 12.
                if(StringUtils.isBlank(mAgendaDTO.getItem().getDescription())) {
                    UIUtils.setMargins(mCollapsableAgendaCardView.mLocationParent, 16, 12, 16, 12);
                }
            }
            mCollapsableAgendaCardView.setVisibility(View.VISIBLE);

            // The description is loaded after the card is made visible.
            mCollapsableAgendaCardView.setWebViewData(mAgendaDTO.getItem().getDescription());
            mCollapsableAgendaCardView.setWebviewClient(webViewClient);
            mCollapsableAgendaCardView.setBookMarkButtonData(mAgendaDTO.getItem(), R.drawable.add_to_agenda, R.drawable.added_to_agenda);
        }
    }

    /**
     * Runs only while attached, with a DTO, for an item that has no parent. Each call builds a new
     * manager in place of the old one. It is called from onCreateView, on cache updates and after
     * each button click.
     */
    private void initContextualButton() {

        if(isAdded() && mAgendaDTO != null && mAgendaDTO.getParentItem() == null) {
            mContextualButtonManager = new ContextualButtonManager(mContextualButton, getActivity(),
                    new ContextualButtonManager.ContextualButtonClickCallback() {
                        @Override
                        public void showContextualButtonLoading() {
                            showLoadingContextualButton();
                        }

                        @Override
                        public void afterContextualButtonClicked() {
                            // Rebuilding after a click runs updateContextualButton, which clears
                            // the progress shown by the loading callback.
                            initContextualButton();
                        }
                    });

            mContextualButtonManager.setViewTracking("item");
            updateContextualButton();
        }
    }

    /**
     * Hiding progress first removes any spinner left over from an earlier click before the button
     * is set up again from the DTO.
     */
    private void updateContextualButton() {
        mContextualButton.hideProgress();
        mContextualButtonManager.setupContextualButton(mAgendaDTO);
    }

    private void showLoadingContextualButton() {
        mContextualButton.showProgress();
    }

    /**
     * itemId stays null when the DTO has no item. Exists is true only when a note is loaded and
     * its card is visible, so a child item that has a note reports false.
     */
    private void trackNoteCardImpression(SessionNote sessionNote) {
        String itemId = null;
        if (mAgendaDTO.getItem() != null) {
            itemId = mAgendaDTO.getItem().getId();
        }
        final MetricBuilder metricBuilder = MetricBuilder.create()
                .setMetricType("impression")
                .setIdentifier("sessionNoteOptions")
                .addMetadata("ItemId", itemId);

        if (sessionNote != null && mNoteCard.getVisibility() == View.VISIBLE) {
            metricBuilder.addMetadata("Exists", true).track();
        } else {
            metricBuilder.addMetadata("Exists", false).track();
        }
    }

    /**
     * Sends two events per tap: the button action, then a view of the note editor with the same
     * Exists rule as the impression.
     */
    private void trackEditNoteMetrics(final String sessionId) {
        MetricBuilder.create()
                .setMetricType("action")
                .setIdentifier("addSessionNoteButton")
                .addMetadata("ItemId", sessionId)
                .track();

        MetricBuilder.create()
                .setMetricType("view")
                .setIdentifier("editSessionNote")
                .addMetadata("ItemId", sessionId)
                .addMetadata("Exists", mSessionNote != null && mNoteCard.getVisibility() == View.VISIBLE)
                .track();
    }

    /**
     * Fired by the description web view's URL listener, with the clicked URL and the item id.
     */
    private void trackURLClicked(String sessionId, String url) {
        MetricBuilder.create()
                .setMetricType("action")
                .setIdentifier("sessionDetailButton")
                .addMetadata("Type", "descriptionCardWeb")
                .addMetadata("Url", url)
                .addMetadata("ItemId", sessionId)
                .track();
    }

    private void trackParentClicked(String itemId) {

        MetricBuilder.create()
                .setMetricType("action")
                .setIdentifier("sessionDetailButton")
                .addMetadata("Type", "descriptionCardBelongsToButton")
                .addMetadata("ItemId", itemId)
                .track();
    }

    /**
     * Collects at most the first three ids. The count rises after each add, and the loop breaks
     * once it passes 2, so 5 files give ids 1 to 3. An empty list sends nothing. The speaker and
     * session metrics follow the same pattern.
     */
    private void trackFilesMetrics(String id, List<ItemFile> fileAndLinksList) {
        MetricBuilder metricBuilder = MetricBuilder.create()
                .setMetricType("impression")
                .setIdentifier("sessionLinkAndFileCard").addMetadata("ItemId", id);
        List<String> ids = new ArrayList<>();
        int count = 0;
        for (ItemFile file : fileAndLinksList) {
            ids.add(file.getId());
            if (++count > 2) {
                break;
            }
        }
        if(ids.size() > 0) {
            metricBuilder.addMetadata("DisplayLinksAndFiles", ids).track();
        }
    }

    private void trackSpeakersMetrics(String id, List<User> speakerList) {
        MetricBuilder metricBuilder = MetricBuilder.create()
                .setMetricType("impression")
                .setIdentifier("sessionSpeakerCard").addMetadata("ItemId", id);
        List<String> ids = new ArrayList<>();
        int count = 0;
        for (User user : speakerList) {
            ids.add(user.getId());
            if (++count > 2) {
                break;
            }
        }
        if(ids.size() > 0) {
            metricBuilder.addMetadata("DisplaySpeakers", ids);
            metricBuilder.track();
        }
    }

    private void trackSessionMetrics(String id, List<Item> sessionList) {
        MetricBuilder metricBuilder = MetricBuilder.create()
                .setMetricType("impression")
                .setIdentifier("sessionMicroSessionCard").addMetadata("ItemId", id);
        List<String> ids = new ArrayList<>();
        int count = 0;
        for (Item item : sessionList) {
            ids.add(item.getId());
            if (++count > 2) {
                break;
            }
        }
        if(ids.size() > 0) {
            metricBuilder.addMetadata("DisplaySessions", ids);
            metricBuilder.track();
        }
    }

    /**
     * Sent when the session card's view-all link is tapped, just before the agenda screen opens.
     */
    private void trackSessionViewAll() {
        MetricBuilder.create()
                .setMetricType("action")
                .setIdentifier("sessionDetailButton")
                .addMetadata("Type", "microSessionCardViewAll")
                .addMetadata("ItemId",mAgendaDTO.getItem().getId())
                .track();
    }

}
