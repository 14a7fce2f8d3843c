package me.welretor.db.dao;

/**
 * SQL helpers of the DAOs.
 */
public class DAOUtils {

    /** The projection as a SELECT column list. */
    public static String getColumsfromProj(String[] projection) {
        StringBuilder columns = new StringBuilder();
        for (String column : projection) {
            if (columns.length() > 0) {
                columns.append(",");
            }
            columns.append(column);
        }
        return columns.toString();
    }

    /** "?,?,?" for an IN clause of len arguments. */
    public static String makePlaceholders(int len) {
        StringBuilder placeholders = new StringBuilder();
        for (int i = 0; i < len; i++) {
            placeholders.append(i == 0 ? "?" : ",?");
        }
        return placeholders.toString();
    }
}
