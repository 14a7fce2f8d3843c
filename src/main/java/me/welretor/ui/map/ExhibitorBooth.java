/*
 * A booth of one level, together with its exhibitor, read from one row of the booth-items query
 * whose column order is ExhibitorBoothListQuery. It is a ClusterItem for the marker clusters.
 * getPosition and the corner getters turn plan units into LatLng through the MapPositionProvider.
 * The booth is Serializable so it can travel in an Intent, but the provider is transient: a booth
 * read back that way needs setMapPositionProvider before getPosition or any corner getter is
 * called.
 */
package me.welretor.ui.map;

import android.database.Cursor;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.maps.android.clustering.ClusterItem;

import java.io.Serializable;

import me.welretor.db.tables.BoothTable;
import me.welretor.db.tables.ItemTable;

/**
 * A booth of the venue map with the exhibitor (item) that stands in it. The booth's rectangle is
 * in map pixels of a floor plan {@link MapsFragment#SCALE_FACTOR} pixels a side, y growing
 * southwards; x, y is its north-west corner.
 */
public class ExhibitorBooth implements ClusterItem, Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * An ARGB alpha of 0x80, so the fill is about half as opaque as the stroke.
     */
    private static final int POLYGON_FILL_ALPHA = 0x80000000;

    /**
     * The column indexes below match the order of PROJECTION, so the two must change together. The
     * projection qualifies its columns with the booth and items table names because both tables
     * have ID and NAME columns.
     */
    public interface ExhibitorBoothListQuery {
        int BOOTH_ID = 0;
        int BOOTH_NAME = 1;
        int LEVEL_ID = 2;
        int LEFT = 3;
        int TOP = 4;
        int RIGHT = 5;
        int BOTTOM = 6;
        int ITEM_ID = 7;
        int ITEM_NAME = 8;
        String[] PROJECTION = {
                "booth." + BoothTable.ID,
                "booth." + BoothTable.NAME,
                "booth." + BoothTable.LEVEL_ID,
                "booth." + BoothTable.LEFT,
                "booth." + BoothTable.TOP,
                "booth." + BoothTable.RIGHT,
                "booth." + BoothTable.BOTTOM,
                "items." + ItemTable.ID,
                "items." + ItemTable.NAME,
        };
    }

    private String mBoothId;
    private String mBoothName;
    private String mLevelId;
    private String mItemId;
    private String mItemName;
    private double mX;
    private double mY;
    private double mWidth;
    private double mHeight;
    /**
     * Transient, so serialization skips it. After deserialization it is null until it is set
     * again.
     */
    private transient MapPositionProvider mMapPositionProvider;

    public ExhibitorBooth(Cursor cursor, MapPositionProvider mapPositionProvider) {
        mBoothId = cursor.getString(ExhibitorBoothListQuery.BOOTH_ID);
        mBoothName = cursor.getString(ExhibitorBoothListQuery.BOOTH_NAME);
        mLevelId = cursor.getString(ExhibitorBoothListQuery.LEVEL_ID);
        mX = cursor.getDouble(ExhibitorBoothListQuery.LEFT);
        mY = cursor.getDouble(ExhibitorBoothListQuery.TOP);
        // Width and height are derived from the opposite edges. For example, LEFT 10 and RIGHT 40
        // give a width of 30.
        mWidth = cursor.getDouble(ExhibitorBoothListQuery.RIGHT) - mX;
        mHeight = cursor.getDouble(ExhibitorBoothListQuery.BOTTOM) - mY;
        mItemId = cursor.getString(ExhibitorBoothListQuery.ITEM_ID);
        mItemName = cursor.getString(ExhibitorBoothListQuery.ITEM_NAME);
        mMapPositionProvider = mapPositionProvider;
    }

    public void setMapPositionProvider(MapPositionProvider mapPositionProvider) {
        mMapPositionProvider = mapPositionProvider;
    }

    @Override
    public LatLng getPosition() {
        return mMapPositionProvider.fromBoothToLatLng(this);
    }

    public PolygonOptions createPolygonFromExhibitorBooth(int color, MapPositionProvider mapPositionProvider) {
        // The corners go north-west, north-east, south-east, south-west, in the order the
        // polygon's outline is drawn.
        return new PolygonOptions()
                .add(mapPositionProvider.fromBoothXYToLatLang(mX, mY),
                        mapPositionProvider.fromBoothXYToLatLang(mX + mWidth, mY),
                        mapPositionProvider.fromBoothXYToLatLang(mX + mWidth, mY + mHeight),
                        mapPositionProvider.fromBoothXYToLatLang(mX, mY + mHeight))
                .strokeColor(color)
                .fillColor((color & 0x00FFFFFF) | POLYGON_FILL_ALPHA);
    }

    public LatLng getSouthWestLatLng() {
        // y grows southwards, so the south edge is at y + height.
        return mMapPositionProvider.fromBoothXYToLatLang(mX, mY + mHeight);
    }

    public LatLng getNorthEastLatLng() {
        return mMapPositionProvider.fromBoothXYToLatLang(mX + mWidth, mY);
    }

    /**
     * With the panel anchored over the lower half of the map, the booth is framed in the upper half.
     */
    public LatLng getSouthWestLatLngAnchor() {
        // For example, with y 100 and height 20, the south edge of the bounds moves from 120 to
        // 140, so the booth fills only the northern half of the framed area.
        return mMapPositionProvider.fromBoothXYToLatLang(mX, mY + 2 * mHeight);
    }

    public LatLng getNorthEastLatLngAnchor() {
        return getNorthEastLatLng();
    }

    public String getBoothId() {
        return mBoothId;
    }

    public String getBoothName() {
        return mBoothName;
    }

    public String getLevelId() {
        return mLevelId;
    }

    public String getItemId() {
        return mItemId;
    }

    public String getItemName() {
        return mItemName;
    }

    public double getX() {
        return mX;
    }

    public double getY() {
        return mY;
    }

    public double getWidth() {
        return mWidth;
    }

    public double getHeight() {
        return mHeight;
    }

    public double getCenterX() {
        return mX + mWidth / 2;
    }

    public double getCenterY() {
        return mY + mHeight / 2;
    }
}
