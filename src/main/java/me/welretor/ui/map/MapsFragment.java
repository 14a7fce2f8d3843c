/*
 * Shows a venue floor map in which booths for one level are loaded from a content provider,
 * clustered on a Google map, and detailed in a slide-up panel with start and destination pickers
 * for wayfinding. onCreate reads an optional item id. onCreateView wires the panel and adds the
 * map fragment, and onMapCreated then sets up clustering and the level spinner. It then starts
 * either a loader that finds the linked item's level or the booth loader for the first level.
 * onLoadFinished rebuilds the cluster items and may focus the linked booth. focusBooth,
 * clearSelectedInfo and the panel callbacks share the selected booth, route endpoints and
 * highlight polygon.
 */
package me.welretor.ui.map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Polygon;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.analytics.MetricBuilder;
import me.welretor.api.ServerApi;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.cache.UserContextCacheListener;
import me.welretor.db.tables.BoothTable;
import me.welretor.model.MapLevel;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.DDLog;

import org.apache.commons.lang3.StringUtils;

/**
 * Serves as panel slide listener, callbacks for two cursor loaders, action bar list navigation for
 * levels, and bookmark cache listener.
 */
public class MapsFragment extends BaseMapFragment implements SlidingUpPanelLayout.PanelSlideListener,
        LoaderManager.LoaderCallbacks<Cursor>, ActionBar.OnNavigationListener, UserContextCacheListener {

    /**
     * Extra key under which the booth picker returns the chosen ExhibitorBooth, read in
     * onActivityResult.
     */
    public static final String SELECTED_BOOTH_KEY = "selectedBoothKey";
    public static final String SELECTED_LEVEL_KEY = "selectedLevelKey";
    public static final String EXCLUDED_BOOTH_ID_KEY = "excludedBoothIdKey";
    /**
     * Request codes telling onActivityResult which end of the route the picked booth fills.
     */
    public static final int PICK_BOOTH_FROM_REQUEST = 1;
    public static final int PICK_BOOTH_TO_REQUEST = 2;
    /**
     * Fraction of the panel's travel at which it anchors, handed to setAnchorPoint.
     */
    public static final float ANCHOR_POINT = 0.50f;
    public static final int SCALE_FACTOR = 1000;
    /**
     * Offset added to the map's maximum zoom level when a booth is focused.
     */
    private static final int FOCUS_ZOOM_CORRECTION = 3;
    /**
     * Bundle key carrying a level id to onCreateLoader for the booth query.
     */
    private static final String LEVEL_NUMBER = "level_number";

    /**
     * Loader ids: onLoadFinished branches on LEVEL_LOADER_ID, and every other id is treated as a
     * booth load.
     */
    private static int BOOTH_LEVEL_LOADER_ID = 1401;
    private static int LEVEL_LOADER_ID = 1404;

    /**
     * Main-thread handler used by onLoadFinished to post navigation changes and booth focusing as
     * separate tasks rather than running them inside the loader callback.
     */
    Handler mHandler = new Handler(Looper.getMainLooper());
    private TouchableWrapper mTouchableWrapper;
    private ClusterManager<ExhibitorBooth> mClusterManager;
    /**
     * Booths of the currently loaded level keyed by item id; rebuilt on each booth load, used to
     * focus the linked item and passed whole to wayfinding.
     */
    private Map<String, ExhibitorBooth> mExhibitorBoothMap;
    private RelativeLayout mInfoContainer;
    private MapsBoothHeaderView mInfoHeader;
    private Button mViewProfileButton;
    private Button mWayfindFromButton;
    private Button mWayfindToButton;
    private ImageButton mWayfindSwapButton;
    private ImageView mWayfindStart;
    private ImageView mWayfindEnd;
    private DDSupportMapFragment supportMapFragment;
    private TextView mExhibitorName;
    /**
     * Route endpoints; either may be null, and doWayfinding only launches when both are set.
     */
    private ExhibitorBooth mFromExhibitorBooth;
    private ExhibitorBooth mToExhibitorBooth;
    /**
     * Booth shown in the panel; null means nothing is selected, which also makes collapsePanel do
     * nothing.
     */
    private ExhibitorBooth mAnchoredExhibitorBooth;
    private ArrayAdapter<MapLevel> mSpinnerAdapter;
    /**
     * Item id from the "ARGS" argument, focused once its booth appears in a load.
     */
    private String mItemToFocus;
    private SlidingUpPanelLayout mSlidingUpPanelLayout;
    /**
     * Set on the first slide event so the name's line limit is raised once per open, and reset
     * when the panel collapses.
     */
    private boolean mIsExhibitorNameExpanded = false;
    /**
     * True only when "ARGS" holds a non-blank id.
     */
    private boolean isLinked = false;
    private Animation mSlideIn;
    private Animation mSlideOut;
    /**
     * Orientation of the swap button, used to pick which rotation animation runs next.
     */
    private boolean mFlipped = false;
    /**
     * Outline of the focused booth; removed before a new one is drawn, when the panel hides, and
     * when booths reload.
     */
    private Polygon mHighlightedBooth;
    /**
     * Cleared the first time a camera change sees an anchored booth, so that automatic anchoring
     * happens once.
     */
    private boolean mIsFirstLoad = true;

    /**
     * Projection for the level lookup: a single column, read at index LEVEL (0).
     */
    private interface LevelQuery {
        int LEVEL = 0;
        String[] PROJECTION = {
                "booth.level_id",
        };
    }

    /**
     * Stores the item id under "ARGS"; a null or blank id leaves the map unlinked (isLinked stays
     * false).
     */
    public static MapsFragment createInstance(String itemId) {
        MapsFragment fragment = new MapsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("ARGS", itemId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.maps_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // The list action records a metric before opening the exhibitor list; the result still
        // comes from super.
        if( item.getItemId() == R.id.menu_maps_exhibitor_list) {
            trackStartMapsSearchText();
            this.startActivity(MapsExhibitorListFragmentActivity.createMapsExhibitorFragmentIntent(mContext));
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both fields come from the same argument; a blank string sets mItemToFocus but leaves
        // isLinked false, so no level lookup or focus happens.
        if (getArguments() != null && getArguments().containsKey("ARGS")) {
            isLinked = StringUtils.isNotBlank(getArguments().getString("ARGS"));
            mItemToFocus = getArguments().getString("ARGS");
        }

        // Header swap animations, each shortened to 200 ms, used by focusBooth when replacing one
        // booth's info with another's.
        mSlideIn = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_from_right);
        mSlideOut = AnimationUtils.loadAnimation(mContext, R.anim.slide_out_to_left);
        mSlideIn.setDuration(200);
        mSlideOut.setDuration(200);
    }

    @Override
    protected int getLayoutIdToInflate() {
        return R.layout.maps_main;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Requested before super so onCreateOptionsMenu is called for this fragment.
        setHasOptionsMenu(true);
        // The base class inflates the layout returned by getLayoutIdToInflate.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        mInfoContainer = (RelativeLayout) view.findViewById(R.id.booth_info_container);
        UIUtils.setAnimateLayoutTransitionChanges(mInfoContainer);

        mInfoHeader = (MapsBoothHeaderView) view.findViewById(R.id.maps_booth_header);
        mViewProfileButton = (Button) view.findViewById(R.id.maps_booth_header_action_view_profile);
        mWayfindToButton = (Button) view.findViewById(R.id.maps_booth_header_wayfinding_to);
        mWayfindFromButton = (Button) view.findViewById(R.id.maps_booth_header_wayfinding_from);
        mWayfindSwapButton = (ImageButton) view.findViewById(R.id.maps_booth_header_wayfinding_swap);
        mWayfindStart = (ImageView) view.findViewById(R.id.maps_booth_header_wayfinding_start);
        mWayfindEnd = (ImageView) view.findViewById(R.id.maps_booth_header_wayfinding_end);
        mSlidingUpPanelLayout = (SlidingUpPanelLayout) view.findViewById(R.id.sliding_layout);
        // Panel anchors halfway, floats over the map, shows only the header when collapsed, drags
        // by the header, and leaves the map unfaded.
        mSlidingUpPanelLayout.setAnchorPoint(ANCHOR_POINT);
        mSlidingUpPanelLayout.setPanelSlideListener(this);
        mSlidingUpPanelLayout.setOverlayed(true);
        mSlidingUpPanelLayout.setPanelHeight(getResources().getDimensionPixelSize(R.dimen.maps_booth_panel_header_height));
        mSlidingUpPanelLayout.setDragView(mInfoHeader);
        mSlidingUpPanelLayout.setCoveredFadeColor(getResources().getColor(android.R.color.transparent));
        mExhibitorName = (TextView) view.findViewById(R.id.maps_booth_header_name);

        // The map fragment calls back this fragment when its GoogleMap is ready, which leads to
        // onMapCreated.
        supportMapFragment = new DDSupportMapFragment();
        supportMapFragment.setMapCreatedListner(this);

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.map_container, supportMapFragment, "MapFragment");
        ft.commit();

        // Header tap toggles: an open panel (anchored or expanded) collapses, anything else
        // anchors.
        mInfoHeader.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(isPanelAnchored() || isPanelExpanded()) {
                    collapsePanel();
                } else {
                    anchorPanel();
                }
            }
        });

        // Start picker is limited to the shown booth's level and excludes the current destination
        // so both ends differ; an empty id means nothing is excluded.
        mWayfindFromButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String selectedLevelId = mAnchoredExhibitorBooth.getLevelId();
                String excludedBoothId = "";
                if (mToExhibitorBooth != null) {
                    excludedBoothId = mToExhibitorBooth.getBoothId();
                }
                startActivityForResult(MapsExhibitorListFragmentActivity.createMapsExhibitorFragmentIntent(mContext, selectedLevelId, excludedBoothId), PICK_BOOTH_FROM_REQUEST);
            }
        });

        // Destination picker mirrors the start picker, excluding the current start booth.
        mWayfindToButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String selectedLevelId = mAnchoredExhibitorBooth.getLevelId();
                String excludedBoothId = "";
                if (mFromExhibitorBooth != null) {
                    excludedBoothId = mFromExhibitorBooth.getBoothId();
                }
                startActivityForResult(MapsExhibitorListFragmentActivity.createMapsExhibitorFragmentIntent(mContext, selectedLevelId, excludedBoothId), PICK_BOOTH_TO_REQUEST);
            }
        });


        // Swapping exchanges the endpoints and only relabels the buttons; it does not launch
        // wayfinding. The animation direction follows mFlipped, which is toggled afterwards.
        mWayfindSwapButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ExhibitorBooth tempBooth = mFromExhibitorBooth;
                mFromExhibitorBooth = mToExhibitorBooth;
                mToExhibitorBooth = tempBooth;
                if (mFlipped) {
                    mWayfindSwapButton.startAnimation(UIUtils.getNormalToInvertedRotationAnimation());
                } else {
                    mWayfindSwapButton.startAnimation(UIUtils.getInvertedToNormalRotationAnimation());
                }
                mFlipped = !mFlipped;
                refreshWayfindingText();
            }
        });

        int primaryColor = UIUtils.getPrimaryColor(mContext);

        mViewProfileButton.setTextColor(primaryColor);

        // Any touch on the map closes the panel; collapsePanel acts only when a booth is selected.
        mTouchableWrapper = (TouchableWrapper) view.findViewById(R.id.maps_container_touchable_wrapper);
        mTouchableWrapper.setMapTouchCallback(new TouchableWrapper.MapTouchCallback() {
            @Override
            public void onMapTouch() {
                //On any touch event, close slide-up panel.
                collapsePanel();
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Bookmark state may have changed while paused. The cache listener is added here and
        // removed in onPause, so userContextCacheUpdated only runs while resumed.
        if (mInfoHeader != null) {
            mInfoHeader.updateBookmarkIcon();
        }
        UserContextCacheImpl.getInstance().addListener(this);
    }

    @Override
    public void onPause(){
        super.onPause();
        UserContextCacheImpl.getInstance().removeListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Asks for fresh booth data each time the hosting activity is created.
        syncData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK replies carrying SELECTED_BOOTH_KEY are used. If the start is empty, the
        // pick goes straight to doWayfinding without being stored. For example, after focusBooth
        // sets from=null and to=B, picking X launches the X-to-B route and mFromExhibitorBooth
        // stays null.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == PICK_BOOTH_FROM_REQUEST) {
                if (data.hasExtra(SELECTED_BOOTH_KEY)) {
                    ExhibitorBooth fromExhibitorBooth = (ExhibitorBooth) data
                            .getSerializableExtra(SELECTED_BOOTH_KEY);
                    // Do wayfinding if no start location is present
                    if (mFromExhibitorBooth == null) {
                        doWayfinding(fromExhibitorBooth, mToExhibitorBooth);
                    } else {
                        mFromExhibitorBooth = fromExhibitorBooth;
                        refreshWayfindingText();
                    }
                }
            } else if (requestCode == PICK_BOOTH_TO_REQUEST) {
                // Same rule for the destination: an empty destination triggers wayfinding at once,
                // and an existing one is replaced and relabelled.
                if (data.hasExtra(SELECTED_BOOTH_KEY)) {
                    ExhibitorBooth toExhibitorBooth = (ExhibitorBooth) data
                            .getSerializableExtra(SELECTED_BOOTH_KEY);
                    // Do wayfinding if no end location is present
                    if (mToExhibitorBooth == null) {
                        doWayfinding(mFromExhibitorBooth, toExhibitorBooth);
                    } else {
                        mToExhibitorBooth = toExhibitorBooth;
                        refreshWayfindingText();
                    }
                }
            }
        }
    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {
        // The first slide event lets the name wrap to 10 lines; later events skip the call.
        if (mIsExhibitorNameExpanded == false) {
            mExhibitorName.setMaxLines(10);
            mIsExhibitorNameExpanded = true;
        }
    }

    @Override
    public void onPanelCollapsed(View panel) {
        // Collapsing restores the single-line name and drag handle, and re-arms the expand on the
        // next slide.
        mSlidingUpPanelLayout.setDragView(mInfoHeader);
        mExhibitorName.setMaxLines(1);
        mIsExhibitorNameExpanded = false;
    }

    @Override
    public void onPanelExpanded(View panel) {
        mSlidingUpPanelLayout.setDragView(mInfoHeader);
    }

    @Override
    public void onPanelAnchored(View panel) {
        // Anchoring fits the camera to the selected booth's anchor bounds with 10 px padding and
        // lets the whole info container act as the drag handle.
        if (mAnchoredExhibitorBooth != null) {
            LatLngBounds latlngbounds = new LatLngBounds(mAnchoredExhibitorBooth.getSouthWestLatLngAnchor(),
                    mAnchoredExhibitorBooth.getNorthEastLatLngAnchor());
            animateCamera(CameraUpdateFactory.newLatLngBounds(latlngbounds, 10));
        }
        mSlidingUpPanelLayout.setDragView(mInfoContainer);
    }

    @Override
    public void onPanelHidden(View view) {
        // Hiding the panel clears the highlight, so clearSelectedInfo also removes the outline
        // through this callback.
        if (mHighlightedBooth != null) {
            mHighlightedBooth.remove();
        }
    }

    @Override
    public void onMapCreated(GoogleMap googleMap) {
        super.onMapCreated(googleMap);

        // Subclassed so that each camera change also reaches the base map logic. A booth focused
        // before the first camera change, such as a linked item, anchors the panel once here.
        mClusterManager = new ClusterManager<ExhibitorBooth>(mContext, mGoogleMap) {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                super.onCameraChange(cameraPosition);
                baseOnCameraChange(cameraPosition);
                if (mIsFirstLoad) {
                    if (mAnchoredExhibitorBooth != null) {
                        mIsFirstLoad = false;
                        anchorPanel();
                    }
                }
            }
        };

        // The cluster manager receives camera, marker and info-window events and dispatches them
        // to the listeners set below.
        mGoogleMap.setOnCameraChangeListener(mClusterManager);

        mGoogleMap.setOnMarkerClickListener(mClusterManager);

        // The renderer is given the linked item id so it can treat that booth specially until a
        // user tap clears it.
        final BoothRenderer boothRenderer = new BoothRenderer(mContext, mGoogleMap, mClusterManager);
        boothRenderer.setLinkedItemId(mItemToFocus);
        mClusterManager.setRenderer(boothRenderer);

        mClusterManager.setOnClusterItemClickListener(new ClusterManager.OnClusterItemClickListener<ExhibitorBooth>() {

            @Override
            public boolean onClusterItemClick(ExhibitorBooth item) {
                // Tapping a booth marker focuses it; returning true consumes the click, so the map
                // does not show its default info window or move the camera.
                focusBooth(item);

                if (!isPanelAnchored() || !isPanelExpanded()) {
                    boothRenderer.setLinkedItemId(null);
                }
                return true;
            }
        });

        mClusterManager.setOnClusterClickListener(new ClusterManager.OnClusterClickListener<ExhibitorBooth>() {

            @Override
            public boolean onClusterClick(Cluster<ExhibitorBooth> cluster) {

                // At maximum zoom a cluster cannot split further, so its booths open as a list.
                // Below that, the camera zooms one level in on the cluster, for example from zoom
                // 17 to 18, with the fast animation duration.
                if (mGoogleMap.getCameraPosition().zoom == mGoogleMap.getMaxZoomLevel()) {
                    boothRenderer.setLinkedItemId(null);

                    ArrayList<String> exhibitorIds = new ArrayList<>();
                    for (ExhibitorBooth booth : cluster.getItems()) {
                        exhibitorIds.add(booth.getItemId());
                    }

                    startActivity(MapsExhibitorListFragmentActivity.createMapsExhibitorFragmentIntent(mContext, exhibitorIds));
                } else {
                    mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(cluster.getPosition(), mGoogleMap.getCameraPosition().zoom + 1),
                            getResources().getInteger(R.integer.v3_animation_duration_fast), null);
                }

                return true;
            }
        });

        mClusterManager.setOnClusterItemInfoWindowClickListener(new ClusterManager.OnClusterItemInfoWindowClickListener<ExhibitorBooth>() {

            @Override
            public void onClusterItemInfoWindowClick(ExhibitorBooth item) {
                focusBooth(item);

            }
        });

        mGoogleMap.setOnMarkerClickListener(mClusterManager);
        mGoogleMap.setOnInfoWindowClickListener(mClusterManager);

        mGoogleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

            @Override
            public void onMapClick(LatLng latlng) {
                // Map tap: an anchored panel collapses, an expanded one is left open, and a
                // collapsed or hidden one clears the selection and hides.
                if (isPanelAnchored() || isPanelExpanded()) {
                    if (isPanelAnchored()) {
                        collapsePanel();
                    }
                } else {
                    clearSelectedInfo();
                }
            }
        });

        // A null level list skips navigation setup and starts no loader.
        List<MapLevel> levels = StateManager.getMapLevels(mContext);

        if (levels != null) {

            // With more than one level, the action bar shows a level spinner instead of a title.
            if (levels.size() > 1) {
                informActionBarModeChange(ActionBar.NAVIGATION_MODE_LIST);
                setActionBarTitle(null);

                // Resource id 0 is passed because both view methods below inflate their own rows.
                mSpinnerAdapter = new ArrayAdapter<MapLevel>(getActionBarThemedContext(), 0, levels) {

                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {

                        // Recycled rows are reused; only their text and colour are reset.
                        View view = convertView;
                        if (view == null) {
                            view = LayoutInflater.from(mContext).inflate(R.layout.custom_simple_spinner_item, null);
                        }

                        final TextView levelNameTextView = (TextView) view.findViewById(android.R.id.text1);
                        final int actionbarTextColor = mContext.getResources().getColor(R.color.action_bar_title_text_color);
                        levelNameTextView.setTextColor(actionbarTextColor);
                        levelNameTextView.setTextColor(actionbarTextColor);
                        levelNameTextView.setText(getItem(position).getName());

                        return view;
                    }

                    @Override
                    public View getDropDownView(int position, View convertView, ViewGroup parent) {

                        View view = convertView;
                        // New dropdown rows get a primary-coloured background with a pressed
                        // state.
                        if (convertView == null) {
                            view = getDropdownViewForListNavigation();
                        }

                        final TextView levelNameTextView = (TextView) view.findViewById(android.R.id.text1);
                        levelNameTextView.setTextColor(mContext.getResources().getColor(R.color.action_bar_title_text_color));

                        levelNameTextView.setText(getItem(position).getName());
                        return view;
                    }
                };

                // Selecting a spinner entry calls onNavigationItemSelected, which loads that
                // level's booths.
                setActionBarListNavigationCallbacks(mSpinnerAdapter, this);

            } else {
                //With at most one level, all booths are on a shared level, set title accordingly.
                setActionBarTitle(R.string.map);
            }

            // A linked item on a multi-level map first needs its level: the level loader finds it,
            // and the spinner selection then loads the booths. Otherwise the first level's booths
            // load directly, and any linked booth on it is focused by onLoadFinished.
            if(isLinked && levels.size() > 1) {
                getLoaderManager().restartLoader(LEVEL_LOADER_ID, null, this);
            } else if (mGoogleMap != null) {
                Bundle bundle = new Bundle();
                bundle.putString(LEVEL_NUMBER, getFirstLevelId());

                restartBoothLoader(bundle);
            }
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, Bundle bundle) {
        CursorLoader loader;

        // The level query runs only for linked items; any other request queries booths by the
        // bundle's level id, or level "0" when no bundle is passed.
        if(loaderId == LEVEL_LOADER_ID && isLinked) {
            loader =  new CursorLoader(mContext, BoothTable.buildBoothByItemId(mItemToFocus),
                    LevelQuery.PROJECTION, null, null, null);

        } else {
            String levelId = "0";
            if (bundle != null) {
                levelId = bundle.getString(LEVEL_NUMBER);
            }
            loader = new CursorLoader(mContext, BoothTable.buildBoothByLevelId(levelId), ExhibitorBooth.ExhibitorBoothListQuery.PROJECTION, null, null,
                    null);
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Level result: the first row's level id is turned into a spinner position through
        // getDisplayOrder, so display order must match the adapter position. An unknown level
        // shows a toast instead.
        if (data != null) {
            if (loader.getId() == LEVEL_LOADER_ID) {
                if (data.moveToFirst()) {
                    final String level = data.getString(LevelQuery.LEVEL);
                    if (level != null && isAdded()) {
                        try {
                            mHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    MapLevel mapLevel = getMapLevelById(level);
                                    if (mapLevel != null) {
                                        getSupportActionBar().setSelectedNavigationItem(mapLevel.getDisplayOrder());
                                    } else {
                                        Toast.makeText(getActivity(), R.string.level_does_not_exist, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });

                        } catch (NumberFormatException e) {
                            DDLog.e(DDLog.DEFAULT_TAG, e.getMessage(), e);
                            Toast.makeText(mContext, R.string.error_bad_screen_configuration_, Toast.LENGTH_SHORT).show();
                        }
                    }
                }

            } else {
                // Booth result: selection, highlight, items and both marker collections are
                // cleared before rebuilding, so nothing from the previous level remains on the
                // map.
                mExhibitorBoothMap = new HashMap<>();
                clearSelectedInfo();
                if (mHighlightedBooth != null) {
                    mHighlightedBooth.remove();
                }
                mClusterManager.clearItems();
                mClusterManager.getClusterMarkerCollection().clear();
                mClusterManager.getMarkerCollection().clear();

                // Rewinds the cursor so a cursor already read before is walked from its first row.
                data.moveToPosition(-1);
                while (data.moveToNext()) {
                    ExhibitorBooth exhibitorBooth = new ExhibitorBooth(data, mMapPositionProvider);
                    // Every row enters the map, with a later row overwriting an earlier one with
                    // the same item id. Rows with a blank item id are kept out of the clusters.
                    mExhibitorBoothMap.put(exhibitorBooth.getItemId(), exhibitorBooth);

                    if (StringUtils.isNotBlank(exhibitorBooth.getItemId())) {
                        mClusterManager.addItem(exhibitorBooth);
                    }
                }
                // Clustering runs once after all items are added instead of once per item.
                mClusterManager.cluster();

                // The linked booth is focused after each booth load of the level that contains it.
                if (isLinked && mExhibitorBoothMap.get(mItemToFocus) != null && isAdded()) {

                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            focusBooth(mExhibitorBoothMap.get(mItemToFocus));
                        }
                    });

                }

            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
        // Changing level clears the selection, reloads booths with the new level id, swaps the
        // tiles and resets the camera to the start position.
        clearSelectedInfo();
        MapLevel mapLevel = mSpinnerAdapter.getItem(itemPosition);
        Bundle bundle = new Bundle();
        bundle.putString(LEVEL_NUMBER, mapLevel.getId());

        restartBoothLoader(bundle);

        createMapTiles(mapLevel.getId());
        animateCamera(CameraUpdateFactory.newCameraPosition(getStartCameraPosition()));
        return true;
    }

    @Override
    public boolean onBackButtonPressed(int keyCode) {
        // Back closes an open panel and reports the key as handled; otherwise the base class
        // decides.
        boolean success = false;
        if (mSlidingUpPanelLayout != null && (isPanelExpanded() || isPanelAnchored())) {
            collapsePanel();
            success = true;
        } else {
            success = super.onBackButtonPressed(keyCode);
        }

        return success;
    }

    @Override
    public void userContextCacheUpdated() {
        // Called by the bookmark cache while resumed.
        mInfoHeader.updateBookmarkIcon();
    }

    @Override
    public String getViewTrackerConstant() {
        // Screen name used as the "View" metadata in tracked metrics.
        return "map";
    }

    /**
     * An empty endpoint shows the placeholder label in gray with the inactive icon; a set endpoint
     * shows the booth name in dark text with the active icon.
     */
    private void refreshWayfindingText() {

        if (mFromExhibitorBooth == null) {
            mWayfindFromButton.setText(getString(R.string.maps_wayfinding_from));
            mWayfindFromButton.setTextColor(getResources().getColor(R.color.gray_text_color));
            mWayfindStart.setImageDrawable(getResources().getDrawable(R.drawable.start));
        } else {
            mWayfindFromButton.setText(mFromExhibitorBooth.getItemName());
            mWayfindFromButton.setTextColor(getResources().getColor(R.color.dark_text_color));
            mWayfindStart.setImageDrawable(getResources().getDrawable(R.drawable.start_on));
        }

        if (mToExhibitorBooth == null) {
            mWayfindToButton.setText(getString(R.string.maps_wayfinding_to));
            mWayfindToButton.setTextColor(getResources().getColor(R.color.gray_text_color));
            mWayfindEnd.setImageDrawable(getResources().getDrawable(R.drawable.end_off));
        } else {
            mWayfindToButton.setText(mToExhibitorBooth.getItemName());
            mWayfindToButton.setTextColor(getResources().getColor(R.color.dark_text_color));
            mWayfindEnd.setImageDrawable(getResources().getDrawable(R.drawable.end));
        }
    }

    /**
     * Both ends are required; a missing one returns without feedback. The route gets all booths of
     * the loaded level and starts on the start booth's level.
     */
    private void doWayfinding(ExhibitorBooth fromExhibitorBooth, ExhibitorBooth toExhibitorBooth) {

        if (fromExhibitorBooth == null || toExhibitorBooth == null) {
            return;
        }

        Intent wayfinderIntent = WayfindingMapFragmentActivity.createIntent(mContext,
                fromExhibitorBooth, toExhibitorBooth, mExhibitorBoothMap.values(),
                fromExhibitorBooth.getLevelId());

        startActivity(wayfinderIntent);
    }

    private void syncData() {
        // Requests booth data from the server; nothing here waits for the reply.
        ServerApi.getBooths();
    }

    /**
     * Id of the first configured level, or "0" when levels are null or empty.
     */
    private String getFirstLevelId() {

        String firstMapLevel = "0";

        List<MapLevel> mapLevels = StateManager.getMapLevels(mContext);
        if (mapLevels != null && !mapLevels.isEmpty()) {
            firstMapLevel = mapLevels.get(0).getId();
        }

        return firstMapLevel;
    }

    private void restartBoothLoader(Bundle bundle) {
        // restartLoader replaces any running booth loader, so the new level's arguments take
        // effect even though the id stays the same.
        getLoaderManager().restartLoader(BOOTH_LEVEL_LOADER_ID, bundle, this);
    }

    /**
     * Highlights the booth, shows its details, makes it the route destination and anchors the
     * panel, which in turn zooms to it.
     */
    private void focusBooth(final ExhibitorBooth item) {

        // Only one booth is outlined at a time.
        if (mHighlightedBooth != null) {
            mHighlightedBooth.remove();
        }
        mHighlightedBooth = mGoogleMap.addPolygon(item.createPolygonFromExhibitorBooth(
                UIUtils.getPrimaryColor(mContext), mMapPositionProvider));

        // Booth details go into the panel's container, replacing any earlier ones.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        BoothInfoFragment boothInfoFragment = BoothInfoFragment.createInstance(item.getItemId(), item.getItemName());
        ft.replace(R.id.booth_details_containers, boothInfoFragment, "BoothDetailsFragment");
        ft.commit();

        final MapLevel mapLevel = getMapLevelById(item.getLevelId());
        // If the header already shows another booth, the old data slides out and the new data is
        // filled in and slid in when that animation ends. Otherwise the data is set at once. The
        // listener is replaced on each call, so only the latest item is applied.
        if (mInfoContainer.getVisibility() == View.VISIBLE && item != mAnchoredExhibitorBooth) {

            mSlideOut.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mInfoHeader.setData(item.getItemName(),mapLevel.getName(), item.getBoothName(),item.getItemId());
                    mInfoHeader.startAnimation(mSlideIn);
                }
            });

            mInfoHeader.startAnimation(mSlideOut);

        } else {
            mInfoHeader.setData(item.getItemName(), mapLevel.getName(), item.getBoothName(), item.getItemId());
        }

        float zoom = mGoogleMap.getMaxZoomLevel() + FOCUS_ZOOM_CORRECTION;
        mInfoContainer.setVisibility(View.VISIBLE);
        // A newly selected booth becomes the destination with an empty start, so the next start
        // pick launches a route to it.
        mAnchoredExhibitorBooth = item;
        mFromExhibitorBooth = null;
        mToExhibitorBooth = item;
        refreshWayfindingText();

        // The profile button is rebound each time so that it opens the currently focused item.
        mViewProfileButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = ItemDetailsFragmentActivity.createItemDetailsIntent(item.getItemId(), mContext);
                mContext.startActivity(intent);
            }
        });

        anchorPanel();
    }

    private void clearSelectedInfo() {
        // Hiding the panel triggers onPanelHidden, which removes the highlight polygon.
        mAnchoredExhibitorBooth = null;

        hidePanel();
    }

    private View getDropdownViewForListNavigation() {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.main_navigation_list_item, null);

        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.dropdown_linearLayout);
        // Background uses the configured primary colour, or the action bar colour as fallback,
        // with a medium-opacity primary shade when pressed.
        int primaryColor = UIUtils.getCustomColor(StateManager.getPrimaryColor(mContext), R.color.action_bar_background, mContext);
        int pressedColor = UIUtils.getMediumOpacityPrimaryColor(getActivity());
        linearLayout.setBackgroundDrawable(UIUtils.getStateListDrawable(pressedColor, primaryColor));

        return view;
    }

    /**
     * Records that the map search was entered, tagged with this screen's name.
     */
    private void trackStartMapsSearchText() {
        MetricBuilder.create()
                .setMetricType("action")
                .setIdentifier("enterMapSearchTextField")
                .addMetadata("View", getViewTrackerConstant())
                .track();
    }

    private boolean isPanelExpanded() {
        return mSlidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED;
    }

    private boolean isPanelAnchored() {
        return mSlidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED;
    }

    private void anchorPanel(){
        mSlidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
    }

    private void collapsePanel() {

        // With no selected booth the panel is left as it is, so a hidden panel does not reappear
        // collapsed and empty.
        if (mAnchoredExhibitorBooth != null) {
            mSlidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
    }

    private void hidePanel(){
        mSlidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
    }
}
