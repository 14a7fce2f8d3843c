/*
 * Replaces all stored products of one exhibitor item with the given list inside a single
 * transaction on the DataBaseHelper database. The item id is fixed at construction, and each
 * ProductExhib is converted to a Product row.
 */
package me.welretor.db.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import me.welretor.db.spec.Product;
import me.welretor.model.BaseModel;
import me.welretor.model.ProductExhib;

/**
 * Stores the products of an exhibitor item, replacing the stored ones.
 */
public class ProductDao extends BaseDao {

    private final String mItemId;

    public ProductDao(String itemId) {
        mItemId = itemId;
    }

    @Override
    public String type() {
        return "Product";
    }

    @Override
    public void cacheAll(Context context, List<? extends BaseModel> data, Object... params) throws Exception {
        SQLiteDatabase db = DataBaseHelper.getInstance(context).getWritableDatabase();
        db.beginTransaction();
        try {
            // Deleting first makes the given list authoritative, so an empty list clears all of
            // the item's products.
            db.delete(Product.TABLE_NAME, Product.ITEM_ID + " = ?", new String[]{mItemId});
            for (BaseModel model : data) {
                if (!model.isDisabled()) {
                    db.insert(Product.TABLE_NAME, null, new Product((ProductExhib) model).getContentValues());
                }
            }
            // Without this mark, endTransaction rolls back, so an exception in the loop leaves the
            // old products in place.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
