/*
 * Keeps the targeted offer table as a full copy of the last synced list and reads it back as spec
 * models. cacheAll wipes and refills the table in one transaction and then notifies CONTENT_URI.
 * getAllTargetedOffersAsList reads every row through the application-wide database instance, not
 * through a passed context.
 */
package me.welretor.db.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import me.welretor.WelreTorApplication;
import me.welretor.db.spec.TargetedOffer;
import me.welretor.model.BaseModel;

/**
 * The targeted offers of exhibitors.
 */
public class TargetedOfferDAO extends BaseDao {

    @Override
    public String type() {
        return "TargetedOffer";
    }

    /** Replaces the stored offers with the given ones. */
    @Override
    public void cacheAll(Context context, List<? extends BaseModel> data, Object... params) throws Exception {
        SQLiteDatabase db = DataBaseHelper.getInstance(context).getWritableDatabase();
        db.beginTransaction();
        try {
            // Deleting every row makes this a full replacement, so an empty list empties the
            // table.
            db.delete(TargetedOffer.TABLE_NAME, null, null);
            for (BaseModel model : data) {
                if (!model.isDisabled()) {
                    db.insert(TargetedOffer.TABLE_NAME, null,
                            new TargetedOffer((me.welretor.model.TargetedOffer) model).getContentValues());
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // This line is reached only when no exception escaped the transaction, so a failed sync
        // sends no notification.
        context.getContentResolver().notifyChange(TargetedOffer.CONTENT_URI, null);
    }

    public List<TargetedOffer> getAllTargetedOffersAsList() {
        List<TargetedOffer> offers = new ArrayList<>();
        Cursor cursor = DataBaseHelper.getInstance(WelreTorApplication.getInstance()).getReadableDatabase()
                .rawQuery("SELECT * FROM " + TargetedOffer.TABLE_NAME + " ORDER BY _id", null);
        try {
            while (cursor.moveToNext()) {
                // Each row becomes a TargetedOffer built from the cursor's current position, and
                // the cursor is closed even if a conversion throws.
                offers.add(new TargetedOffer(cursor));
            }
        } finally {
            cursor.close();
        }
        return offers;
    }
}
