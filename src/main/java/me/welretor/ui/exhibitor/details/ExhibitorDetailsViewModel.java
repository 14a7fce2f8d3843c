package me.welretor.ui.exhibitor.details;

import java.util.List;

import me.welretor.model.User;

import org.apache.commons.lang3.StringUtils;

/**
 * What the exhibitor's details show: the exhibitor item, its booth and booth staff, its categories, and whether
 * the user may request, or has requested, information from it.
 */
public class ExhibitorDetailsViewModel {

    public String itemId;
    public String name;
    public String description;
    public String boothIdentifier;
    public List<User> boothStaff;
    public List<Category> categoryList;
    /**
     * Set when the exhibitor has a portal mapping.
     */
    public boolean canRequestInformation;
    /**
     * Set when a lead for this user and item is stored.
     */
    public boolean hasRequestedInformation;

    /**
     * A null or blank booth identifier means the exhibitor has no booth.
     */
    public boolean isLinkedToBooth() {
        return StringUtils.isNotBlank(boothIdentifier);
    }

    /** A category (filter) of the exhibitor. */
    public static class Category {
        public String categoryId;
        public String name;
    }
}
