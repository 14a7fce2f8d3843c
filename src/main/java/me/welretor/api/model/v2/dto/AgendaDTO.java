/*
 * Bundles what the session detail screen shows into one Serializable object that is either filled
 * through setters or made with the error constructor. Every list field starts as an empty
 * ArrayList, so a getter returns null only after a setter was given null. ItemLink entries are
 * read from a cursor carrying columns of both the item relationship table and the item table, and
 * can be ordered with COMPARE_BY_LAST_NAME.
 */
package me.welretor.api.model.v2.dto;

import android.database.Cursor;
import android.net.Uri;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import me.welretor.db.tables.ItemRelationshipTable;
import me.welretor.db.tables.ItemTable;
import me.welretor.model.Item;
import me.welretor.model.ItemFile;
import me.welretor.model.Survey;

/**
 * What the details screen of a session shows: the item, its parent, its sessions, speakers,
 * exhibitors, files and surveys, and whether it has polls. A DTO made with an error code
 * (2 = load failed, 3 = not found) holds only that code and the URI it was loaded from.
 */
public class AgendaDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Stays 0 on the normal path, because the no-argument constructor never sets it.
     */
    private int errorCode;

    /**
     * Kept as the Uri's string form because android.net.Uri is not Serializable, which lets the
     * whole DTO stay serializable.
     */
    private String uri;

    private Item item;

    private Item parentItem;

    private List<Item> sessions = new ArrayList<>();

    private List<ItemLink> speakers = new ArrayList<>();

    private List<ItemLink> exhibitors = new ArrayList<>();

    private List<ItemFile> itemFiles = new ArrayList<>();

    private List<Survey> surveys = new ArrayList<>();

    private boolean hasPolls;

    public AgendaDTO() {
    }

    public AgendaDTO(int errorCode, Uri uri) {
        this.errorCode = errorCode;
        // A null uri stays null instead of failing on toString. All other fields keep their
        // defaults, so item is null and the lists are empty.
        this.uri = uri == null ? null : uri.toString();
    }

    public int getErrorCode() {
        return errorCode;
    }

    public Item getItem() {
        return item;
    }

    public void setItem(Item item) {
        this.item = item;
    }

    public Item getParentItem() {
        return parentItem;
    }

    public void setParentItem(Item parentItem) {
        this.parentItem = parentItem;
    }

    public List<Item> getSessions() {
        return sessions;
    }

    public void setSessions(List<Item> sessions) {
        this.sessions = sessions;
    }

    public List<ItemLink> getSpeakers() {
        return speakers;
    }

    public void setSpeakers(List<ItemLink> speakers) {
        this.speakers = speakers;
    }

    public List<ItemLink> getExhibitors() {
        return exhibitors;
    }

    public void setExhibitors(List<ItemLink> exhibitors) {
        this.exhibitors = exhibitors;
    }

    public List<ItemFile> getItemFiles() {
        return itemFiles;
    }

    public void setItemFiles(List<ItemFile> itemFiles) {
        this.itemFiles = itemFiles;
    }

    public List<Survey> getSurveys() {
        return surveys;
    }

    public void setSurveys(List<Survey> surveys) {
        this.surveys = surveys;
    }

    public boolean hasPolls() {
        return hasPolls;
    }

    public void setHasPolls(boolean hasPolls) {
        this.hasPolls = hasPolls;
    }

    /**
     * An item linked to the session (a speaker or an exhibitor), read from an item relationship row.
     */
    public static class ItemLink implements Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * Compares last names ignoring case and treats a missing last name as the empty string, so
         * such links sort first. For example, null, "Baker", "adams" are ordered as null, "adams",
         * "Baker".
         */
        public static final Comparator<ItemLink> COMPARE_BY_LAST_NAME = new Comparator<ItemLink>() {
            @Override
            public int compare(ItemLink lhs, ItemLink rhs) {
                String l = lhs.lastName == null ? "" : lhs.lastName;
                String r = rhs.lastName == null ? "" : rhs.lastName;
                return l.compareToIgnoreCase(r);
            }
        };

        /**
         * Unlike the other fields it is public and has no getter, so callers read it directly. It
         * comes from the relationship table, not the item table.
         */
        public String itemRelationshipType;

        private String id;

        private String name;

        /**
         * lastName has no getter; it is read only by COMPARE_BY_LAST_NAME, which as a nested
         * member can reach the private field.
         */
        private String lastName;

        private String title;

        private String company;

        private String imageUrl;

        /**
         * Reads the cursor's current row, which must hold the relationship type column and the
         * item columns. A missing column makes getColumnIndex return -1, and the read fails.
         */
        public ItemLink(Cursor cursor) {
            itemRelationshipType = cursor.getString(cursor.getColumnIndex(ItemRelationshipTable.TYPE));
            id = cursor.getString(cursor.getColumnIndex(ItemTable.ID));
            name = cursor.getString(cursor.getColumnIndex(ItemTable.NAME));
            lastName = cursor.getString(cursor.getColumnIndex(ItemTable.LAST_NAME));
            title = cursor.getString(cursor.getColumnIndex(ItemTable.TITLE));
            company = cursor.getString(cursor.getColumnIndex(ItemTable.COMPANY));
            imageUrl = cursor.getString(cursor.getColumnIndex(ItemTable.IMAGE_URL));
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getTitle() {
            return title;
        }

        public String getCompany() {
            return company;
        }

        public String getImageUrl() {
            return imageUrl;
        }
    }
}
