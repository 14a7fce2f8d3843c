package me.welretor.util;

/**
 * Log tags.
 */
public class LogUtils {

    private static final int MAX_TAG_LENGTH = 23;

    /** The simple name of the class, cut to the length that android.util.Log accepts. */
    public static String getTag(Class<?> cls) {
        String tag = cls.getSimpleName();
        return tag.length() > MAX_TAG_LENGTH ? tag.substring(0, MAX_TAG_LENGTH) : tag;
    }
}
