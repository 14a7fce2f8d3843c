package me.welretor.model;

/**
 * The kind of a list of items; stored by its ordinal in the list and items tables.
 */
public enum ListType {
    REGULAR, AGENDA, EXHIBITORS, SPEAKERS
}
