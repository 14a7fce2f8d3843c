package me.welretor.model;

/**
 * What kind of person a HorizontalPersonListView.Person is.
 */
public enum PersonType {
    USER
}
