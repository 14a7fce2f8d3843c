package me.welretor.ui.map;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.projection.Point;
import com.google.maps.android.projection.SphericalMercatorProjection;

/**
 * Places the floor plan on the (Mercator) world of the map: at the start zoom the world is
 * numOfTiles tiles a side and the plan fills the tile just south-east of the world's centre,
 * 2 * originXY world units a side.
 */
public class MapPositionProvider {

    private final double mNumOfTiles;
    private final double mOriginXY;
    private final ResolutionTileManager mResolutionTileManager;
    private final SphericalMercatorProjection mProjection;

    public MapPositionProvider(double numOfTiles, double originXY, ResolutionTileManager resolutionTileManager) {
        mNumOfTiles = numOfTiles;
        mOriginXY = originXY;
        mResolutionTileManager = resolutionTileManager;
        mProjection = new SphericalMercatorProjection(2 * originXY * numOfTiles);
    }

    /**
     * @param x, y pixels of the plan's image, 0 to the tile size
     */
    public LatLng fromXYToLatLang(int x, int y) {
        return fromPlanPixels(x, y);
    }

    /**
     * @param x, y plan units of the booths, 0 to {@link MapsFragment#SCALE_FACTOR}
     */
    public LatLng fromBoothXYToLatLang(double x, double y) {
        double pixelsPerUnit = mResolutionTileManager.getTileSize() / (double) MapsFragment.SCALE_FACTOR;
        return fromPlanPixels(x * pixelsPerUnit, y * pixelsPerUnit);
    }

    public LatLng fromBoothToLatLng(ExhibitorBooth booth) {
        return fromBoothXYToLatLang(booth.getCenterX(), booth.getCenterY());
    }

    private LatLng fromPlanPixels(double x, double y) {
        double worldCentre = mOriginXY * mNumOfTiles;
        double unitsPerPixel = 2 * mOriginXY / mResolutionTileManager.getTileSize();
        return mProjection.toLatLng(new Point(worldCentre + x * unitsPerPixel, worldCentre + y * unitsPerPixel));
    }
}
