/*
 * Converts a targeted offer between the model class that has the same simple name, a cursor row
 * and ContentValues keyed by the column constants. The model type is written fully qualified
 * because this class's own name hides it. The boolean redeemed field is the one value that changes
 * form, stored as an integer and read back by a non-zero test.
 */
package me.welretor.db.spec;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import me.welretor.db.dao.DDProvider;

/**
 * A targeted offer as the local database keeps it (table {@link #TABLE_NAME}).
 */
public class TargetedOffer {

    public static final String TABLE_NAME = "targeted_offer";

    public static final Uri CONTENT_URI = DDProvider.EventUpdater.BASE_CONTENT_URI.buildUpon().appendPath(TABLE_NAME).build();

    public static final String OFFER_ID = "offer_id";
    public static final String EXHIBITOR_ITEM_ID = "exhibitor_item_id";
    public static final String TITLE = "title";
    public static final String DESCRIPTION = "description";
    public static final String IMAGE_URL = "image_url";
    public static final String REDEEMED = "redeemed";

    private String offerID;

    private String exhibitorItemID;

    private String title;

    private String description;

    private String imageUrl;

    private boolean redeemed;

    /**
     * Copies each field of the server model; the text fields keep any nulls.
     */
    public TargetedOffer(me.welretor.model.TargetedOffer offer) {
        offerID = offer.getId();
        exhibitorItemID = offer.getExhibitorItemId();
        title = offer.getTitle();
        description = offer.getDescription();
        imageUrl = offer.getImageUrl();
        redeemed = offer.isRedeemed();
    }

    /**
     * The cursor must sit on a row holding all six columns; getColumnIndex gives -1 for a missing
     * one.
     */
    public TargetedOffer(Cursor cursor) {
        offerID = cursor.getString(cursor.getColumnIndex(OFFER_ID));
        exhibitorItemID = cursor.getString(cursor.getColumnIndex(EXHIBITOR_ITEM_ID));
        title = cursor.getString(cursor.getColumnIndex(TITLE));
        description = cursor.getString(cursor.getColumnIndex(DESCRIPTION));
        imageUrl = cursor.getString(cursor.getColumnIndex(IMAGE_URL));
        // redeemed is an integer column: 1, or any other non-zero value, reads as true, and 0 or
        // NULL reads as false.
        redeemed = cursor.getInt(cursor.getColumnIndex(REDEEMED)) != 0;
    }

    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        cv.put(OFFER_ID, offerID);
        cv.put(EXHIBITOR_ITEM_ID, exhibitorItemID);
        cv.put(TITLE, title);
        cv.put(DESCRIPTION, description);
        cv.put(IMAGE_URL, imageUrl);
        // Written as 1 or 0, which the non-zero test in the cursor constructor reads back
        // unchanged.
        cv.put(REDEEMED, redeemed ? 1 : 0);
        return cv;
    }

    public String getOfferID() {
        return offerID;
    }

    public String getExhibitorItemID() {
        return exhibitorItemID;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public boolean isRedeemed() {
        return redeemed;
    }
}
