/*
 * Caches an exhibitor data dump by passing its leads to LeadDAO.cacheAll, which deletes disabled
 * leads and inserts the rest marked as synced.
 */
package me.welretor.db.dao;

import android.content.Context;

import me.welretor.model.BaseModel;
import me.welretor.model.ExhibitorDataDump;

/**
 * Stores the data dump of an exhibitor: its leads.
 */
public class ExhibitorDataDumpDAO extends BaseDao {

    @Override
    public String type() {
        return "ExhibitorDataDump";
    }

    @Override
    public void cache(Context context, BaseModel data, Object... params) throws Exception {
        ExhibitorDataDump dump = (ExhibitorDataDump) data;
        // A dump whose leads list is null stores nothing and raises no error.
        if (dump.getLeads() != null) {
            new LeadDAO().cacheAll(context, dump.getLeads());
        }
    }
}
