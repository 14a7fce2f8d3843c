/*
 * Replaces cached item ratings in one content provider batch and reads ratings joined to their
 * user and business. cacheAll queues a delete per item and an insert per rating, applies them
 * together and then notifies observers of the ratings URI. Both read methods sort newest first
 * unless the caller passes a sort order.
 */
package me.welretor.db.dao;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import me.welretor.R;
import me.welretor.db.tables.ItemRatingsTable;
import me.welretor.model.BaseModel;
import me.welretor.model.ItemRating;

/**
 * Ratings and reviews of items, with their author and item.
 */
public class ItemRatingsDAO extends BaseDao {

    /**
     * Newest rating first when the caller passes no sort order.
     */
    private static final String DEFAULT_SORT = "item_ratings.rating_created DESC";

    @Override
    public String type() {
        return "ItemRating";
    }

    /** Replaces the stored ratings of the items of the given ratings with them. */
    @Override
    public void cacheAll(Context context, List<? extends BaseModel> data, Object... params) throws Exception {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // Holds the ids of items whose old ratings are already queued for deletion, so each item
        // gets exactly one delete, placed before its first insert.
        List<String> itemIds = new ArrayList<>();
        for (BaseModel model : data) {
            ItemRating rating = (ItemRating) model;
            ContentValues values = rating.getContentValues();
            String itemId = values.getAsString(ItemRatingsTable.ITEM_ID);
            // Example: ratings for items A, A, B yield delete A, insert, insert, delete B, insert.
            // A second delete of A placed after an insert would remove the new rating.
            if (!itemIds.contains(itemId)) {
                itemIds.add(itemId);
                operations.add(ContentProviderOperation.newDelete(ItemRatingsTable.buildRatingsForItemUri(itemId)).build());
            }
            // A disabled rating still queues its item's delete, so it clears the stored ratings
            // without adding one.
            if (!rating.isDisabled()) {
                operations.add(ContentProviderOperation.newInsert(ItemRatingsTable.CONTENT_URI).withValues(values).build());
            }
        }
        context.getContentResolver().applyBatch(context.getString(R.string.provider_authority), operations);
        // One notification on the table URI is sent after the whole batch, not one per operation.
        context.getContentResolver().notifyChange(ItemRatingsTable.CONTENT_URI, null);
    }

    public Cursor getItemRatings(String[] projection, String sortOrder, SQLiteDatabase db) {
        return UserDAO.query(db, DDProvider.Joins.ITEM_RATINGS_JOIN_USER_JOIN_BUSINESS, projection, null, null,
                sortOrder == null ? DEFAULT_SORT : sortOrder);
    }

    /** The ratings of the item of item_ratings/item/&lt;id&gt;. */
    public Cursor getItemRatingsForItem(Uri uri, String[] projection, String sortOrder, SQLiteDatabase db) {
        return UserDAO.query(db, DDProvider.Joins.ITEM_RATINGS_JOIN_USER_JOIN_BUSINESS, projection, "item_ratings.item_id = ?",
                new String[]{uri.getLastPathSegment()}, sortOrder == null ? DEFAULT_SORT : sortOrder);
    }
}
