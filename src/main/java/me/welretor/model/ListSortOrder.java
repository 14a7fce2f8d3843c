package me.welretor.model;

/**
 * How the items of a list are sorted; stored by its ordinal in the list table.
 */
public enum ListSortOrder {
    ALPHABETICAL
}
