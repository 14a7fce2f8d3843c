package me.welretor.db.dao;

import android.content.Context;

import java.util.List;

import me.welretor.model.BaseModel;

/**
 * Stores what the API returns into the local database. The cache callables of the API call
 * {@link #cache} for one model and {@link #cacheAll} for a list, on a worker thread.
 */
public class BaseDao {

    public void cache(Context context, BaseModel data, Object... params) throws Exception {
        throw new UnsupportedOperationException(type() + " caches lists only");
    }

    public void cacheAll(Context context, List<? extends BaseModel> data, Object... params) throws Exception {
        for (BaseModel model : data) {
            cache(context, model, params);
        }
    }

    public String type() {
        return getClass().getSimpleName();
    }
}
