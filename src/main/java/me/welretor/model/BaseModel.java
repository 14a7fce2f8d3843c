package me.welretor.model;

import android.content.Context;
import android.database.Cursor;
import android.preference.PreferenceManager;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import me.welretor.WelreTorApplication;

/**
 * Base of the models served by the event API: an id, a disabled flag (a disabled record is
 * deleted from the local database) and the date of its last update.
 */
public class BaseModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final String MAX_DATE_PREFIX = "max_updated_";

    protected String id;

    private boolean disabled;

    private Date updated;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public Date getUpdated() {
        return updated;
    }

    public void setUpdated(Date updated) {
        this.updated = updated;
    }

    /**
     * The latest update date of the given models, or null when none has one.
     */
    public static Date getLastUpdated(List<? extends BaseModel> models) {
        Date last = null;
        if (models != null) {
            for (BaseModel model : models) {
                Date updated = model.getUpdated();
                if (updated != null && (last == null || updated.after(last))) {
                    last = updated;
                }
            }
        }
        return last;
    }

    /**
     * Stores the latest update date of the models under the key of the API path they came from.
     */
    public static void getAndStoreMaxDate(List<? extends BaseModel> models, String key) {
        Date last = getLastUpdated(models);
        if (last != null) {
            Context context = WelreTorApplication.getInstance();
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putLong(MAX_DATE_PREFIX + key, last.getTime()).apply();
        }
    }

    /** Orders models by their update date, the oldest first. */
    public static class TimingsComparator implements Comparator<BaseModel> {
        @Override
        public int compare(BaseModel lhs, BaseModel rhs) {
            long l = lhs.getUpdated() == null ? 0 : lhs.getUpdated().getTime();
            long r = rhs.getUpdated() == null ? 0 : rhs.getUpdated().getTime();
            return l < r ? -1 : (l == r ? 0 : 1);
        }
    }

    protected static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? null : cursor.getString(index);
    }

    protected static int getInt(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? 0 : cursor.getInt(index);
    }

    protected static boolean getBoolean(Cursor cursor, String column) {
        return getInt(cursor, column) != 0;
    }

    protected static Date getDate(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        if (index < 0 || cursor.isNull(index) || cursor.getLong(index) == 0) {
            return null;
        }
        return new Date(cursor.getLong(index));
    }

    protected static Long toMillis(Date date) {
        return date == null ? null : date.getTime();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        BaseModel that = (BaseModel) o;
        return id != null ? id.equals(that.id) : that.id == null;
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }
}
