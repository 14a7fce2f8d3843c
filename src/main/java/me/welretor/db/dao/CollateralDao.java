/*
 * The DAO is bound to one item when it is built. cacheAll deletes all of that item's files and
 * inserts the list's collateral in one transaction, then notifies the item's files uri. Params are
 * not read, and a single model goes to BaseDao.cache, which throws.
 */
package me.welretor.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import me.welretor.db.tables.ItemFileTable;
import me.welretor.model.BaseModel;
import me.welretor.model.Collateral;

/**
 * Stores the collateral (documents) of an exhibitor item as the item's files, replacing the stored ones.
 */
public class CollateralDao extends BaseDao {

    private final String mItemId;

    public CollateralDao(String itemId) {
        mItemId = itemId;
    }

    @Override
    public String type() {
        return "Collateral";
    }

    @Override
    public void cacheAll(Context context, List<? extends BaseModel> data, Object... params) throws Exception {
        SQLiteDatabase db = DataBaseHelper.getInstance(context).getWritableDatabase();
        db.beginTransaction();
        try {
            // An empty list therefore leaves the item with no files.
            db.delete(ItemFileTable.TABLE_NAME, ItemFileTable.ITEM_ID + " = ?", new String[]{mItemId});
            int order = 0;
            for (BaseModel model : data) {
                Collateral collateral = (Collateral) model;
                if (collateral.isDisabled()) {
                    continue;
                }
                ContentValues values = new ContentValues();
                values.put(ItemFileTable.ITEM_FILE_ID, collateral.getId());
                values.put(ItemFileTable.ITEM_ID, mItemId);
                values.put(ItemFileTable.NAME, collateral.getName());
                values.put(ItemFileTable.URL, collateral.getUrl());
                // The order counts only kept entries: with the second of three disabled, the other
                // two get 0 and 1.
                values.put(ItemFileTable.DISPLAY_ORDER, order++);
                db.insert(ItemFileTable.TABLE_NAME, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        context.getContentResolver().notifyChange(ItemFileTable.buildByItemId(mItemId), null);
    }
}
