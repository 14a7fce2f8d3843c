/*
 * Shows a map whose only content is level tiles drawn as Google Maps tile overlays, with no base
 * map beneath. Once the map is ready, onMapCreated derives the tile grid and the map's lat/lng
 * bounds from ResolutionTileManager through a MapPositionProvider, moves the camera to the tile
 * centre and shows the first map level; if there is no level id, the activity is closed. Each
 * camera change runs baseOnCameraChange, which pulls zoom and position back inside those bounds.
 * createMapTiles keeps one overlay per level id in mTiledOverlayHashMap and hides the others, so
 * switching levels reuses overlays already built.
 */
package me.welretor.ui.map;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.model.MapLevel;
import me.welretor.ui.BaseFragment;

import org.apache.commons.lang3.StringUtils;

public class BaseMapFragment extends BaseFragment implements
    DDSupportMapFragment.OnMapCreatedListener {
  /**
   * Divides the tile size when originXY is derived in onMapCreated.
   */
  protected static final int SCALE_FACTOR = 1000;

  /**
   * Zoom below which baseOnCameraChange snaps the camera back in.
   */
  protected static final float MAPS_MINIMUM_ZOOM_LEVEL = 17.5f;
  protected static final int FOCUS_ZOOM_CORRECTION = 3;

  protected LatLng mMapSWBound;
  protected LatLng mMapNEBound;
  /**
   * Built from mMapSWBound and mMapNEBound in onMapCreated before the camera listener is
   * registered; baseOnCameraChange keeps the view within it.
   */
  protected LatLngBounds mMapLatLngBounds;
  protected MapPositionProvider mMapPositionProvider;
  protected GoogleMap mGoogleMap;
  /**
   * Overlays keyed by level id; each is built once and afterwards only shown or hidden.
   */
  protected Map<String, TileOverlay> mTiledOverlayHashMap;
  protected Context mContext;
  /**
   * Created in onCreateView and used by onMapCreated, so the view must exist before the map
   * callback arrives.
   */
  private ResolutionTileManager mResolutionTileManager;


  public BaseMapFragment() {
    mTiledOverlayHashMap = new HashMap<String, TileOverlay>();
  }

  @Override public void onAttach(Activity activity) {
    super.onAttach(activity);
    // Kept for toasts, StateManager lookups and the tile manager, all used after attach.
    mContext = activity;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    mResolutionTileManager = new ResolutionTileManager(mContext);
    return inflater.inflate(getLayoutIdToInflate(), container, false);
  }

  @Override
  public void onMapCreated(GoogleMap googleMap) {
    mGoogleMap = googleMap;

    // No base map underneath; only the booth tiles are shown
    mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NONE);

    // Worked example: with a map max zoom of 21 and 4 tile zoom levels, numOfTiles is 2^17 =
    // 131072 and tiles start at zoom 17, the same start zoom used by getStartCameraPosition and
    // createMapTiles.
    double numOfTiles =
        Math.pow(2, mGoogleMap.getMaxZoomLevel() - mResolutionTileManager.getNumberOfZoomLevels());
    // Tile size divided by twice SCALE_FACTOR times numOfTiles; it is passed with numOfTiles to
    // MapPositionProvider to turn tile pixel coordinates into LatLng.
    double originXY =
        mResolutionTileManager.getTileSize() / (double) (SCALE_FACTOR * 2 * numOfTiles);
    mMapPositionProvider = new MapPositionProvider(numOfTiles, originXY, mResolutionTileManager);
    // Pixel x grows east and y grows south: (tileSize, 0) is the north-east corner and (0,
    // tileSize) the south-west, so the bounds span exactly one tile.
    mMapNEBound = mMapPositionProvider.fromXYToLatLang(mResolutionTileManager.getTileSize(), 0);
    mMapSWBound = mMapPositionProvider.fromXYToLatLang(0, mResolutionTileManager.getTileSize());
    mMapLatLngBounds = new LatLngBounds(mMapSWBound, mMapNEBound);
    // The bounds above are already set, so the clamping listener registered next can use them.
    CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(getStartCameraPosition());
    mGoogleMap.animateCamera(cameraUpdate);
    mGoogleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
      @Override public void onCameraChange(CameraPosition cameraPosition) {
        baseOnCameraChange(cameraPosition);
      }
    });
    mGoogleMap.getUiSettings().setCompassEnabled(false);
    mGoogleMap.getUiSettings().setZoomControlsEnabled(false);

    // A null or blank first level id means there is nothing to draw, so the user is told and the
    // host activity is closed.
    if (mGoogleMap != null && StringUtils.isNotBlank(getMapTilesLevelId())) {
      createMapTiles(getMapTilesLevelId());
    } else {
      Toast.makeText(mContext, R.string.no_map_levels, Toast.LENGTH_LONG).show();
      getActivity().finish();
    }

  }

  /**
   * The default is the Play services error page; the method is protected so a subclass can inflate
   * another layout.
   */
  protected int getLayoutIdToInflate() {
    return R.layout.google_play_services_error_page;
  }

  protected String getMapTilesLevelId() {
    List<MapLevel> mapLevelList = StateManager.getMapLevels(mContext);
    // Uses the first stored level; returns null for a missing or empty list, which onMapCreated
    // treats as no levels.
    return mapLevelList == null || mapLevelList.isEmpty() ? null : mapLevelList.get(0).getId();
  }

  /**
   * Reads the map's current camera rather than the passed position, and builds one corrected
   * position only when zoom or a pan axis needs it, so a view already in range starts no
   * animation.
   */
  protected void baseOnCameraChange(CameraPosition newCameraPosition) {

    CameraPosition.Builder reCenter = new CameraPosition.Builder();
    reCenter.zoom(mGoogleMap.getCameraPosition().zoom);
    double recentLat = mGoogleMap.getCameraPosition().target.latitude;
    double recentLong = mGoogleMap.getCameraPosition().target.longitude;
    boolean moveCamera = false;
    boolean changeCameraLat = false;
    boolean changeCameraLong = false;

    /* Here we set a minimum zoom level for users so they
     * can't zoom out too far and lose sight of the map. */
    if (mGoogleMap.getCameraPosition().zoom < MAPS_MINIMUM_ZOOM_LEVEL) {
      moveCamera = true;
      reCenter.zoom(MAPS_MINIMUM_ZOOM_LEVEL);
    }

    /* Figure out the extent of the room we have to pan/zoom in. */
    double mapWidthLat = Math.abs(mMapLatLngBounds.northeast.latitude
        - mMapLatLngBounds.southwest.latitude);
    double mapWidthLong = Math.abs(mMapLatLngBounds.northeast.longitude
        - mMapLatLngBounds.southwest.longitude);

    /* Get the visible region of the screen */
    LatLngBounds visibleRegion = mGoogleMap.getProjection().getVisibleRegion().latLngBounds;

    double visiblePaneLat = Math.abs(visibleRegion.northeast.latitude
        - visibleRegion.southwest.latitude);
    double visiblePaneLong = Math.abs(visibleRegion.northeast.longitude
        - visibleRegion.southwest.longitude);

    /* Detect when we've gone off the map in a certain direction. */
    if (visibleRegion.northeast.latitude < mMapLatLngBounds.southwest.latitude
        + visiblePaneLat / 2) {
      changeCameraLat = true;
      recentLat = mMapLatLngBounds.southwest.latitude + visiblePaneLat / 2;
    } else if (visibleRegion.southwest.latitude > mMapLatLngBounds.northeast.latitude
        - visiblePaneLat / 2) {
      changeCameraLat = true;
      recentLat = mMapLatLngBounds.northeast.latitude - visiblePaneLat / 2;
    }
    // When the pane is taller than the whole map, no edge can be matched, so the view is centred
    // on the map instead.
    if (changeCameraLat && visiblePaneLat > mapWidthLat) {
      recentLat = mMapLatLngBounds.getCenter().latitude;
    }

    // Longitude follows the same rules as latitude above.
    if (visibleRegion.northeast.longitude < mMapLatLngBounds.southwest.longitude
        + visiblePaneLong / 2) {
      changeCameraLong = true;
      recentLong = mMapLatLngBounds.southwest.longitude + visiblePaneLong / 2;
    } else if (visibleRegion.southwest.longitude > mMapLatLngBounds.northeast.longitude
        - visiblePaneLong / 2) {
      changeCameraLong = true;
      recentLong = mMapLatLngBounds.northeast.longitude - visiblePaneLong / 2;
    }

    if (changeCameraLong && visiblePaneLong > mapWidthLong) {
      recentLong = mMapLatLngBounds.getCenter().longitude;
    }

    /* Handle the repositioning. */
    if (moveCamera || changeCameraLat || changeCameraLong) {
      reCenter.target(new LatLng(recentLat, recentLong));
      CameraPosition newPos = reCenter.build();
      CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(newPos);
      // Goes through the overridable animateCamera hook, unlike the first move in onMapCreated.
      animateCamera(cameraUpdate);
    }


  }

  /**
   * Centre pixel of the tile at the start zoom, the same zoom onMapCreated uses to size the tile
   * grid.
   */
  protected CameraPosition getStartCameraPosition() {

    CameraPosition startCameraPosition =
        CameraPosition.fromLatLngZoom(mMapPositionProvider.fromXYToLatLang(
            mResolutionTileManager.getTileSize() / 2, mResolutionTileManager.getTileSize() / 2),
            mGoogleMap.getMaxZoomLevel() - mResolutionTileManager.getNumberOfZoomLevels());
    return startCameraPosition;
  }

  /**
   * Linear search by exact id; returns null when no level matches.
   */
  protected MapLevel getMapLevelById(String mapLevelId) {
    List<MapLevel> mapLevelList = StateManager.getMapLevels(getActivity());
    for (MapLevel ml : mapLevelList) {
      if (ml.getId().equals(mapLevelId)) return ml;
    }
    return null;
  }

  /**
   * Shows only the overlay for levelId: other overlays are hidden first, then this level's overlay
   * is either made visible or built and cached.
   */
  protected void createMapTiles(String levelId) {
    if (mGoogleMap == null || !StringUtils.isNotBlank(levelId)) return;

    for (String key : mTiledOverlayHashMap.keySet()) {
      
      // Hide all other tile layers
      if (!key.equalsIgnoreCase(levelId)) {
        mTiledOverlayHashMap.get(key).setVisible(false);
      }
    }

    if (mTiledOverlayHashMap.get(levelId) == null) {
      // If this layer doesn't exist, we create it.

      TileOverlayOptions options = new TileOverlayOptions();

      // Start zoom is the same max zoom minus levels value used for the camera, truncated to int.
      BoothTileProvider tp =
          new BoothTileProvider(
              (int) (mGoogleMap.getMaxZoomLevel() - mResolutionTileManager.getNumberOfZoomLevels()),
              levelId, mResolutionTileManager);

      // The resource URL is applied first and a level's own non-empty base URL replaces it, so a
      // level-specific URL wins.
      String urlProp = getString(R.string.tile_location_url);
      if (StringUtils.isNotBlank(urlProp)) {
          tp.setBaseTileUrl(urlProp);
      }

      MapLevel inputMapLevel = getMapLevelById(levelId);

      if (inputMapLevel != null && StringUtils.isNotEmpty(inputMapLevel.getBaseUrl())) {
          tp.setBaseTileUrl(inputMapLevel.getBaseUrl());
      }

      options.tileProvider(tp);

      TileOverlay tiledOverlay = mGoogleMap.addTileOverlay(options);

      // After map levels change, cached tiles for the new overlay are dropped once and the flag is
      // cleared so later overlays keep their cache.
      if (StateManager.getHasMapLevelsUpdated(getActivity())) {
          tiledOverlay.clearTileCache();
          StateManager.keepHasMapLevelsUpdated(getActivity(), false);
      }

      mTiledOverlayHashMap.put(levelId, tiledOverlay);
    } else {
      mTiledOverlayHashMap.get(levelId).setVisible(true);
    }
  }

  /**
   * Protected so a subclass can change how corrected camera positions are applied.
   */
  protected void animateCamera(CameraUpdate cameraUpdate) {
    mGoogleMap.animateCamera(cameraUpdate);
  }
}
