package me.welretor.ui;

import android.content.Context;
import android.os.AsyncTask;

import me.welretor.db.tables.UserTable;
import me.welretor.model.User;

/**
 * Writes users (such as the profile that the server just saved) into the local user table, off the main thread.
 */
public class UserUpdateContentProviderTask extends AsyncTask<User, Void, Void> {

    private final Context mContext;

    public UserUpdateContentProviderTask(Context context) {
        mContext = context;
    }

    @Override
    protected Void doInBackground(User... users) {
        for (User user : users) {
            mContext.getContentResolver().insert(UserTable.buildGetByUserId(user.getId()), User.getContentValuesForUser(user, true));
        }
        return null;
    }
}
