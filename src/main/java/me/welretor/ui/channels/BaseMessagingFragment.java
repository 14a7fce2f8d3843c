/*
 * Base chat room fragment: shows messages in a reversed RecyclerView, takes live updates over a
 * web socket and falls back to periodic polling once the socket has closed too often. The
 * lifecycle order matters: onAttach stores the context that onCreate uses to register the network
 * receiver; onCreate injects dependencies, registers with EventBus and reads arguments;
 * onCreateView decides whether the room is already open or opens a direct room. onResume
 * subscribes the socket for an open room, onPause closes it and saves the composer, and onDestroy
 * unregisters and stops polling. Subclasses supply the room id and cursor refresh. Connectivity
 * broadcasts show or hide a no-network child fragment.
 */
package me.welretor.ui.channels;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import me.welretor.ChannelStateManager;
import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.analytics.MetricBuilder;
import me.welretor.api.model.v2.channels.Room;
import me.welretor.api.websocket.WebSocketManager;
import me.welretor.api.websocket.WebSocketRequest;
import me.welretor.cache.channels.MessagingManager;
import me.welretor.events.ChannelEvents;
import me.welretor.events.WebSocketEvent;
import me.welretor.model.User;
import me.welretor.ui.BaseFragment;
import me.welretor.ui.NoNetworkConnectionFragment;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.DDLog;
import me.welretor.util.offline.NetworkConnectivityManager;

import org.apache.commons.lang3.StringUtils;

public abstract class BaseMessagingFragment extends BaseFragment
        implements NetworkStateReceiver.NetworkChangeEventListener,
        ChannelRoomNetworkAdapter.MessageFetcherListener {

    protected static final int VERTICAL_ITEM_SPACE = 20;
    /**
     * Delay between polling fetches, in milliseconds: 1000 times 15, that is 15 seconds.
     */
    private static final long POLLING_INTERVAL = 1000 * 15;
    /**
     * Number of socket closes met with a resubscribe before closes switch to polling; an open
     * event resets the counter.
     */
    private static final long WEB_SOCKET_MAX_RETRY_COUNT = 10;
    private static String BASE_MESSAGING_FRAGMENT = "BaseMessagingFragment";
    /**
     * Created without a looper argument, so it posts to the looper of the thread that constructs
     * the fragment.
     */
    private final Handler mPollFallbackHandler = new Handler();
    protected int mPrimaryColor;
    @Inject
    MessagingManager mChannelCache;
    @Inject
    WebSocketManager mWebSocketManager;
    protected LinearLayoutManager mLayoutManager;
    protected RecyclerView mRecyclerView;
    protected Cursor mCursor;
    protected Context mContext;
    protected String mRoomId, mRoomTitle;
    protected User mSender;
    protected WebSocketRequest mRequest;
    /**
     * Only mEndIndex starts at -1. mBeginIndex is always overwritten from the arguments, and
     * mEndIndex only when the endIndex key is present.
     */
    protected int mBeginIndex, mEndIndex = -1;
    protected int memberCount;
    protected boolean isMember = false;
    protected boolean isRoomOpen = false;
    protected boolean isFetchingMessages = false;
    protected boolean mShouldJoinChannel;
    protected MenuItem mSyncMenuItem;
    protected MessageComposeLayout mMessageComposeLayout;
    protected NetworkConnectivityManager connectivityManager;
    private NoNetworkConnectionFragment mNetworkErrorFragment;
    private BroadcastReceiver mNetworkStateReceiver;
    private ChannelRoomNetworkAdapter mChannelRoomNetworkAdapter;
    private int mWebSocketRetryCount = 0;
    /**
     * Each run builds a new network adapter, fetches messages for this single room and reposts
     * itself. Once started, it repeats every 15 seconds until onDestroy removes the callbacks.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            //Fetch Messages
            mChannelRoomNetworkAdapter = new ChannelRoomNetworkAdapter(null, null, BaseMessagingFragment.this);
            List roomIds = new ArrayList<Integer>();
            // getRoomId must parse as an integer, or this run throws NumberFormatException.
            roomIds.add(Integer.parseInt(getRoomId()));
            mChannelRoomNetworkAdapter.fetchMessages(roomIds);
            isFetchingMessages = true;
            mPollFallbackHandler.postDelayed(runnable, POLLING_INTERVAL);
        }
    };

    /**
     * EventBus delivers socket state here. On a close with retries left it resubscribes with the
     * saved mRequest. Example: after ten counted resubscribes, the eleventh and any later close
     * each post the polling runnable instead.
     */
    public void onEvent(WebSocketEvent sockEvent) {
        if (sockEvent.getState() == WebSocketManager.WebSocketEvents.WEB_SOCKET_CLOSED) {
            if (mWebSocketRetryCount >= WEB_SOCKET_MAX_RETRY_COUNT) {
                if (mPollFallbackHandler != null) {
                    mPollFallbackHandler.postDelayed(runnable, POLLING_INTERVAL);
                }
            } else {
                try {
                    mWebSocketManager.subscribe(mRequest);
                    // The counter is raised only after subscribe returns normally, so a subscribe
                    // that throws does not use up a retry.
                    mWebSocketRetryCount++;
                } catch (Exception e) {
                    DDLog.e(BASE_MESSAGING_FRAGMENT, e.toString(), e);
                }
            }
        } else if (sockEvent.getState() == WebSocketManager.WebSocketEvents.WEB_SOCKET_OPENED) {
            mWebSocketRetryCount = 0;
        }
    }

    /**
     * Both the OK button and any other dismissal of the dialog finish the hosting activity.
     */
    public void onEvent(ChannelEvents.DisabledRoomEvent disabledRoomEvent) {
        new AlertDialog.Builder(mContext).setTitle(getString(R.string.channels))
                .setMessage(getString(R.string.disabled_channel_post_error))
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        getActivity().finish();
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        getActivity().finish();
                    }
                }).show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.direct_messaging_view, container, false);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.chat_view_messages);
        mLayoutManager = new LinearLayoutManager(getActivity());
        // With a reversed layout, adapter position 0 is drawn at the bottom of the list.
        mLayoutManager.setReverseLayout(true);
        mRecyclerView.addItemDecoration(new VerticalSpaceItemDecoration(VERTICAL_ITEM_SPACE));
        mRecyclerView.setLayoutManager(mLayoutManager);

        // With no room id but a known sender, a direct room is opened through the cache and
        // isRoomOpen stays false, so onResume does not subscribe. With neither, nothing is opened.
        if (StringUtils.isEmpty(getRoomId()) && mSender != null) {
            mChannelCache.openDMRoom(mSender);
        } else if (StringUtils.isNotEmpty(getRoomId())) {
            isRoomOpen = true;
        }

        mMessageComposeLayout = (MessageComposeLayout) view.findViewById(R.id.message_compose_layout);

        // A new error fragment replaces whatever occupies the frame each time the view is created.
        mNetworkErrorFragment = new NoNetworkConnectionFragment();

        getChildFragmentManager().beginTransaction()
                .replace(R.id.no_network_error_frame, mNetworkErrorFragment).commit();
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Injection has to come before anything uses mChannelCache or mWebSocketManager.
        WelreTorApplication.getInstance().inject(this);

        EventBus.getDefault().register(this);

        setHasOptionsMenu(true);


        Bundle bundle = getArguments();
        // Arguments must be set before onCreate, because getIntentArguments reads the bundle
        // without a null check.
        getIntentArguments(bundle);

        mNetworkStateReceiver = new NetworkStateReceiver(this);
        // mContext was set in onAttach, which runs before onCreate; the receiver is unregistered
        // in onDestroy.
        mContext.registerReceiver(mNetworkStateReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
        mPrimaryColor = UIUtils.getPrimaryColor(activity);
        connectivityManager = WelreTorApplication.getInstance().getConnectivityManager();
    }

    @Override
    public void onReceive(boolean isConnected) {
        if (isConnected) {
            hideNetworkErrorFrame();
        } else {
            showNetworkErrorFrame();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mChannelRoomNetworkAdapter != null) {
            mChannelRoomNetworkAdapter.clean();
        }

        // Clearing the active room while paused ties the active room id to the visible period;
        // setupWebSocket sets it again on resume.
        ChannelStateManager.removeActiveRoomId(mContext);

        mWebSocketManager.closeSocket();

        mMessageComposeLayout.saveState();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Stops the self-reposting polling chain so it does not outlive the fragment.
        mPollFallbackHandler.removeCallbacks(runnable);

        ChannelStateManager.removeActiveRoomId(mContext);

        if (mNetworkStateReceiver != null) {
            mContext.unregisterReceiver(mNetworkStateReceiver);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        trackRoomViewing();

        // Only a room with an id is subscribed; a direct room opened in onCreateView is not
        // subscribed here.
        if (isRoomOpen) {
            setupWebSocket();
            mMessageComposeLayout.setIsRoomOpen(isRoomOpen);
        }
    }

    @Override
    public boolean onBackButtonPressed(int keyCode) {
        boolean bubbleEvent;

        // Integer.parseInt throws NumberFormatException for a null or non-numeric room id. In that
        // case the metric is skipped, but the back press is still passed to the superclass.
        try {
            MetricBuilder.create()
                    .setMetricType("action")
                    .setIdentifier("chatButton")
                    .addMetadata("ChannelId", Integer.parseInt(getRoomId()))
                    .addMetadata("Type", "back")
                    .track();

            bubbleEvent = super.onBackButtonPressed(keyCode);
        } catch (NumberFormatException nfe) {
            DDLog.e(nfe.getMessage(), nfe);

            bubbleEvent = super.onBackButtonPressed(keyCode);
        }

        return bubbleEvent;
    }

    /**
     * Uses the mRoomId field directly rather than getRoomId, and sends nothing when it is null or
     * empty.
     */
    protected void trackRoomViewing() {
        try {
            if (StringUtils.isNotEmpty(mRoomId)) {
                MetricBuilder.create()
                        .setMetricType("view")
                        .setIdentifier("chat")
                        .addMetadata("ChannelId", mRoomId)
                        .track();
            }
        } catch (NumberFormatException nfe) {
            DDLog.e(nfe.getMessage(), nfe);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.chat_room_menu, menu);
        mSyncMenuItem = menu.findItem(R.id.menu_syncing);
        // The menu item shows an indeterminate spinner. It is hidden at once only for an open room
        // with no fetch running; otherwise it stays visible until messageFetchEvent.
        mSyncMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);

        if (isRoomOpen) {
            if (!isFetchingMessages) {
                mSyncMenuItem.setVisible(false);
            }
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void messageFetchEvent() {
        isFetchingMessages = false;
        if (mSyncMenuItem != null && mSyncMenuItem.isVisible()) {
            mSyncMenuItem.setVisible(false);
        }
    }

    abstract protected void refreshCursorLoader();

    abstract protected String getRoomId();

    private void getIntentArguments(Bundle bundle) {
        // getInt returns 0 when the key is absent, so mBeginIndex defaults to 0.
        mBeginIndex = bundle.getInt("beginIndex");

        if (bundle.containsKey("endIndex")) {
            mEndIndex = bundle.getInt("endIndex");
        }

        if (bundle.containsKey("sender")) {
            mSender = (User) bundle.getSerializable("sender");
        }

        if (bundle.containsKey("hasJoined")) {
            isMember = bundle.getBoolean("hasJoined");
        }

        if (bundle.containsKey("memberCount")) {
            memberCount = bundle.getInt("memberCount");
        }

        if (bundle.containsKey("shouldJoin")) {
            mShouldJoinChannel = bundle.getBoolean("shouldJoin");
        }
    }

    /**
     * Marks a fetch as running so onCreateOptionsMenu keeps the spinner visible, then asks a new
     * adapter for new messages in the room.
     */
    protected void triggerDataSync(Room room) {
        isFetchingMessages = true;
        mChannelRoomNetworkAdapter = new ChannelRoomNetworkAdapter(null, null, this);
        mChannelRoomNetworkAdapter.getNewMessages(room);
    }

    protected void setupWebSocket() {
        // The active room is recorded before subscribing. mRequest is kept so onEvent can
        // resubscribe with the same request after a close.
        ChannelStateManager.setActiveRoomId(mContext, getRoomId());

        mRequest = new WebSocketRequest();
        mRequest.mType = WebSocketManager.WebSocketSubscriptionType.CHAT;
        // The parse sits outside the try block, so a non-numeric room id throws from this method
        // instead of being logged.
        mRequest.args = Integer.parseInt(getRoomId());
        try {
            mWebSocketManager.subscribe(mRequest);
        } catch (Exception e) {
            DDLog.e(BASE_MESSAGING_FRAGMENT, e.toString(), e);
        }
    }

    private void showNetworkErrorFrame() {
        if (mNetworkErrorFragment != null) {
            mNetworkErrorFragment.showNoNetworkErrorFrame();
        }
    }

    private void hideNetworkErrorFrame() {
        if (mNetworkErrorFragment != null) {
            mNetworkErrorFragment.hideNoNetworkErrorFrame();
        }
    }

    /**
     * Adds a fixed gap below each message row.
     */
    public class VerticalSpaceItemDecoration extends RecyclerView.ItemDecoration {

        private final int mVerticalSpaceHeight;

        public VerticalSpaceItemDecoration(int mVerticalSpaceHeight) {
            this.mVerticalSpaceHeight = mVerticalSpaceHeight;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            // Only the bottom offset is set; the other sides keep whatever values the RecyclerView
            // passed in.
            outRect.bottom = mVerticalSpaceHeight;
        }
    }
}
