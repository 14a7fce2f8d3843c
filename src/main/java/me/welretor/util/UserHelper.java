package me.welretor.util;

/**
 * Helpers for user names.
 */
public class UserHelper {

    /** Splits a full name at its last space: {first names, last name}; a single word is a first name. */
    public static String[] firstAndLastFromFullname(String fullName) {
        String name = fullName == null ? "" : fullName.trim();
        int space = name.lastIndexOf(' ');
        if (space < 0) {
            return new String[]{name, ""};
        }
        return new String[]{name.substring(0, space).trim(), name.substring(space + 1)};
    }
}
