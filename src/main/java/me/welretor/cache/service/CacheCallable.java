/*
 * Caches the data through the DAO, with the application as context and the params handed on, then
 * returns the data unchanged; null data skips the DAO. T must be a BaseModel, as call casts it.
 */
package me.welretor.cache.service;

import java.util.concurrent.Callable;

import me.welretor.WelreTorApplication;
import me.welretor.db.dao.BaseDao;
import me.welretor.model.BaseModel;

/**
 * Caches one api model through its DAO.
 */
public class CacheCallable<T> implements Callable<T> {

    private final BaseDao mDao;
    private final T mData;
    private final Object[] mParams;

    public CacheCallable(BaseDao dao, T data, Object... params) {
        mDao = dao;
        mData = data;
        mParams = params;
    }

    @Override
    public T call() throws Exception {
        if (mData != null) {
            mDao.cache(WelreTorApplication.getInstance(), (BaseModel) mData, mParams);
        }
        return mData;
    }
}
