/*
 * Stores the parts of a user dump that are non-null and skips the rest. Enabled favourites go to
 * the user context cache, with the waitlisted ones as a separate list, and the agenda alarm
 * service is then started. Followed users become connection rows from the signed-in user. Showups
 * and ratings are handed to their own DAOs' cacheAll.
 */
package me.welretor.db.dao;

import android.content.ContentResolver;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import me.welretor.StateManager;
import me.welretor.alarm.AgendaAlarmService;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.db.tables.UserTable;
import me.welretor.model.BaseModel;
import me.welretor.model.ItemFavorite;
import me.welretor.model.User;
import me.welretor.model.UserDump;

/**
 * Stores the user's own data: favourites, the users he follows, his showups and his ratings.
 */
public class UserDumpDAO extends BaseDao {

    @Override
    public String type() {
        return "UserDump";
    }

    @Override
    public void cache(Context context, BaseModel data, Object... params) throws Exception {
        // The data must be a UserDump; any other model throws a ClassCastException.
        UserDump dump = (UserDump) data;
        if (dump.getFavorites() != null) {
            List<String> itemIds = new ArrayList<>();
            List<String> waitlisted = new ArrayList<>();
            for (ItemFavorite favorite : dump.getFavorites()) {
                // Disabled favourites are dropped entirely. An enabled waitlisted one goes into
                // both lists, so itemIds always holds every id in waitlisted.
                if (!favorite.isDisabled()) {
                    itemIds.add(favorite.getItemId());
                    if (favorite.isWaitlisted()) {
                        waitlisted.add(favorite.getItemId());
                    }
                }
            }
            UserContextCacheImpl.getInstance().storeFavorites(itemIds, waitlisted);
            // The alarm service starts only when the dump carried favourites, and only after they
            // are stored.
            context.startService(AgendaAlarmService.createIntent(context, AgendaAlarmService.CREATE));
        }
        if (dump.getFollowing() != null) {
            // The signed-in user from StateManager is the follower in every connection row
            // inserted below.
            String userId = String.valueOf(StateManager.getUserId(context));
            ContentResolver resolver = context.getContentResolver();
            for (String followedId : dump.getFollowing()) {
                resolver.insert(UserTable.buildFollowingUri(userId), User.getContentValuesForConnection(followedId, userId));
            }
        }
        if (dump.getShowups() != null) {
            new ShowUpDAO().cacheAll(context, dump.getShowups());
        }
        if (dump.getRatings() != null) {
            new ItemRatingsDAO().cacheAll(context, dump.getRatings());
        }
    }
}
