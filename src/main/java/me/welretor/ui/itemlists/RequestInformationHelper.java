package me.welretor.ui.itemlists;

import android.content.Context;

import me.welretor.db.tables.ItemTable;

/**
 * Information requests that the user sends to exhibitors.
 */
public class RequestInformationHelper {

    /**
     * Tells what shows the exhibitor item (its lists and screens) that the user's information request for it changed.
     */
    public static void updateItem(Context context, String itemId, boolean notifyChange) {
        if (notifyChange) {
            context.getContentResolver().notifyChange(ItemTable.buildItemUri(itemId), null);
        }
    }
}
