package me.welretor.cache.service;

import java.util.List;
import java.util.concurrent.Callable;

import me.welretor.WelreTorApplication;
import me.welretor.db.dao.BaseDao;
import me.welretor.model.BaseModel;

/**
 * Caches a list of api models through their DAO; the params (e.g. the last updated date and the id of the
 * owner of the list) are handed on to the DAO.
 */
public class ListCacheCallable<T> implements Callable<T> {

    private final BaseDao mDao;
    private final List<? extends BaseModel> mData;
    private final Object[] mParams;

    public ListCacheCallable(BaseDao dao, List<? extends BaseModel> data, Object... params) {
        mDao = dao;
        mData = data;
        mParams = params;
    }

    @Override
    public T call() throws Exception {
        if (mData != null) {
            mDao.cacheAll(WelreTorApplication.getInstance(), mData, mParams);
        }
        return null;
    }
}
