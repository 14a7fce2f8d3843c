/*
 * Inserts each check-in through the content resolver. It notifies the check-ins URI of that
 * check-in's session, and then, once at the end, the whole table.
 */
package me.welretor.db.dao;

import android.content.Context;

import java.util.List;

import me.welretor.db.tables.ShowupTable;
import me.welretor.model.BaseModel;
import me.welretor.model.Showup;

/**
 * Stores the check-ins of users at sessions.
 */
public class ShowUpDAO extends BaseDao {

    @Override
    public String type() {
        return "Showup";
    }

    @Override
    public void cacheAll(Context context, List<? extends BaseModel> data, Object... params) throws Exception {
        for (BaseModel model : data) {
            Showup showup = (Showup) model;
            context.getContentResolver().insert(ShowupTable.CONTENT_URI, showup.getContentValues());
            // Notified once per check-in, so a session with several check-ins in the list is
            // notified several times.
            context.getContentResolver().notifyChange(ShowupTable.buildShowupsForItemUri(showup.getSessionId()), null);
        }
        context.getContentResolver().notifyChange(ShowupTable.CONTENT_URI, null);
    }
}
