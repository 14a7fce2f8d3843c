/*
 * Runs one caching job when called. The type picks which DBLoader method writes the users, and
 * afterwards observers of the user table are told.
 */
package me.welretor.cache;

import java.util.List;
import java.util.concurrent.Callable;

import me.welretor.WelreTorApplication;
import me.welretor.db.dao.UserDAO;
import me.welretor.db.tables.UserTable;
import me.welretor.model.User;

/**
 * Caches a list of users through DBLoader: all users (of a user group), or the followers or followings of a
 * user.
 */
public class UserListCacheCallable<T> implements Callable<T> {

    public enum Type {List, Follower, Following}

    private final List<User> mUsers;
    private final Type mType;
    private final String mGroupId;
    private final String mUserId;

    public UserListCacheCallable(UserDAO dao, List<User> users, Type type) {
        this(dao, users, type, null, null);
    }

    public UserListCacheCallable(UserDAO dao, List<User> users, Type type, String groupId) {
        this(dao, users, type, groupId, null);
    }

    public UserListCacheCallable(UserDAO dao, List<User> users, Type type, String groupId, String userId) {
        mUsers = users;
        mType = type;
        mGroupId = groupId;
        mUserId = userId;
    }

    @Override
    public T call() throws Exception {
        // A null list does nothing: nothing is written and no observer is notified.
        if (mUsers == null) {
            return null;
        }
        DBLoader loader = new DBLoader(WelreTorApplication.getInstance());
        // Follower and Following save the users for mUserId, which only the five-argument
        // constructor sets. List caches them under mGroupId, which is null when the three-argument
        // constructor was used.
        switch (mType) {
            case Follower:
                loader.cacheFollowers(mUsers, mUserId);
                break;
            case Following:
                loader.cacheFollowing(mUsers, mUserId);
                break;
            default:
                loader.cacheAllUsers(mUsers, mGroupId);
                break;
        }
        WelreTorApplication.getInstance().getContentResolver().notifyChange(UserTable.CONTENT_URI, null);
        // The result is always null, whatever T is.
        return null;
    }
}
