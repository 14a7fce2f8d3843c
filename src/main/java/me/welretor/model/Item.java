/*
 * Holds one list entry and moves it between SQLite and the app. The Cursor constructor fills the
 * fields from a query row, getContentValues turns them back into a row for the items table, and
 * the other methods read or adjust single fields. Both directions go by the same ItemTable column
 * names: dates leave through toMillis and come back through getDate. The agenda flag of the
 * constructor only changes where the colours come from. algorithmId stays -1 unless a row or the
 * setter gives it a value.
 */
package me.welretor.model;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.Date;
import java.util.List;

import me.welretor.db.tables.ItemTable;

/**
 * An entry of one of the event's lists: a session, a speaker, an exhibitor, a topic, ...
 */
public class Item extends BaseModel {

    private static final long serialVersionUID = 1L;

    private String listId;

    private String name;

    private String description;

    private String imageUrl;

    private Date startDate;

    private Date endDate;

    private String location;

    private String parentItemId;

    private String boothIdentifier;

    private String colors;

    private String website;

    private String email;

    private String phone;

    private String address;

    private String twitterHandle;

    private String facebookUrl;

    private String linkedinUrl;

    private String keywords;

    private int sortOrder;

    private String firstName;

    private String lastName;

    private String title;

    private String company;

    private List<String> filterIds;

    private String headerId;

    /**
     * -1 stands for no algorithm id, and both the Cursor constructor and setAlgorithmId fall back
     * to it.
     */
    private int algorithmId = -1;

    /**
     * Leaves every field at its default, so algorithmId is -1 and sortOrder 0 until something sets
     * them.
     */
    public Item() {
    }

    /**
     * Reads an item from a row of the item projection, or of the agenda projection
     * ({@code isAgenda}), whose colours are those of the session's filters.
     */
    public Item(Cursor cursor, boolean isAgenda) {
        // Each column is looked up by name through the inherited helpers, so the cursor's
        // projection needs these names but may list them in any order.
        id = getString(cursor, ItemTable.ID);
        listId = getString(cursor, ItemTable.LIST_ID);
        name = getString(cursor, ItemTable.NAME);
        description = getString(cursor, ItemTable.DESCRIPTION);
        imageUrl = getString(cursor, ItemTable.IMAGE_URL);
        startDate = getDate(cursor, ItemTable.START_DATE);
        endDate = getDate(cursor, ItemTable.END_DATE);
        location = getString(cursor, ItemTable.LOCATION);
        parentItemId = getString(cursor, ItemTable.PARENT_ID);
        boothIdentifier = getString(cursor, ItemTable.BOOTH_IDENTIFIER);
        // An agenda row carries the colours of the session's filters under filter_colors, and any
        // other row uses the item's own colours column; only one of the two is ever read.
        colors = getString(cursor, isAgenda ? "filter_colors" : ItemTable.COLORS);
        website = getString(cursor, ItemTable.WEBSITE);
        email = getString(cursor, ItemTable.EMAIL);
        phone = getString(cursor, ItemTable.PHONE);
        address = getString(cursor, ItemTable.ADDRESS);
        twitterHandle = getString(cursor, ItemTable.TWITTER_HANDLE);
        facebookUrl = getString(cursor, ItemTable.FACEBOOK_URL);
        linkedinUrl = getString(cursor, ItemTable.LINKEDIN_URL);
        keywords = getString(cursor, ItemTable.KEYWORDS);
        sortOrder = getInt(cursor, ItemTable.SORT_ORDER);
        firstName = getString(cursor, ItemTable.FIRST_NAME);
        lastName = getString(cursor, ItemTable.LAST_NAME);
        title = getString(cursor, ItemTable.TITLE);
        company = getString(cursor, ItemTable.COMPANY);
        headerId = getString(cursor, ItemTable.HEADER_ID);
        // Cursor.getColumnIndex gives -1 for a projection without this column, so both the
        // presence check and the null check must pass before the field leaves -1. For example, a
        // row with algorithm_id 3 sets 3, while a NULL value or an absent column keeps -1.
        if (cursor.getColumnIndex(ItemTable.ALGORITHM_ID) >= 0 && !cursor.isNull(cursor.getColumnIndex(ItemTable.ALGORITHM_ID))) {
            algorithmId = getInt(cursor, ItemTable.ALGORITHM_ID);
        }
    }

    /**
     * The row of the items table; {@code isComplete} marks an item that holds all its data
     * (and not just what a list needs).
     */
    public ContentValues getContentValues(boolean isComplete) {
        // Writes the columns the Cursor constructor reads, except HEADER_ID and the algorithm id,
        // and adds UPDATED and COMPLETE; filterIds is not part of this row.
        ContentValues cv = new ContentValues();
        cv.put(ItemTable.ID, id);
        cv.put(ItemTable.LIST_ID, listId);
        cv.put(ItemTable.NAME, name);
        cv.put(ItemTable.DESCRIPTION, description);
        cv.put(ItemTable.IMAGE_URL, imageUrl);
        // Dates are stored as milliseconds through toMillis, the counterpart of getDate in the
        // Cursor constructor.
        cv.put(ItemTable.START_DATE, toMillis(startDate));
        cv.put(ItemTable.END_DATE, toMillis(endDate));
        cv.put(ItemTable.LOCATION, location);
        cv.put(ItemTable.PARENT_ID, parentItemId);
        cv.put(ItemTable.BOOTH_IDENTIFIER, boothIdentifier);
        cv.put(ItemTable.COLORS, colors);
        cv.put(ItemTable.WEBSITE, website);
        cv.put(ItemTable.EMAIL, email);
        cv.put(ItemTable.PHONE, phone);
        cv.put(ItemTable.ADDRESS, address);
        cv.put(ItemTable.TWITTER_HANDLE, twitterHandle);
        cv.put(ItemTable.FACEBOOK_URL, facebookUrl);
        cv.put(ItemTable.LINKEDIN_URL, linkedinUrl);
        cv.put(ItemTable.KEYWORDS, keywords);
        cv.put(ItemTable.SORT_ORDER, sortOrder);
        cv.put(ItemTable.FIRST_NAME, firstName);
        cv.put(ItemTable.LAST_NAME, lastName);
        cv.put(ItemTable.TITLE, title);
        cv.put(ItemTable.COMPANY, company);
        // The update time comes from the inherited getUpdated, not from a field of this class.
        cv.put(ItemTable.UPDATED, toMillis(getUpdated()));
        // SQLite has no boolean column type, so the flag is stored as 1 or 0.
        cv.put(ItemTable.COMPLETE, isComplete ? 1 : 0);
        return cv;
    }

    /** Whether the item takes place at a time (a session), so that it belongs in an agenda. */
    public boolean hasItemTimings() {
        // Both ends must be set, so an item with only a start date is not treated as timed.
        return startDate != null && endDate != null;
    }

    public String getListId() {
        return listId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public String getLocation() {
        return location;
    }

    public String getParentItemId() {
        return parentItemId;
    }

    public void setBoothIdentifier(String boothIdentifier) {
        this.boothIdentifier = boothIdentifier;
    }

    public String getColors() {
        return colors;
    }

    /**
     * Returns the list itself and not a copy, so changes made by a caller show in this item; the
     * Cursor constructor never fills it.
     */
    public List<String> getFilterIds() {
        return filterIds;
    }

    public String getHeaderId() {
        return headerId;
    }

    public void setHeaderId(String headerId) {
        this.headerId = headerId;
    }

    public int getAlgorithmId() {
        return algorithmId;
    }

    /**
     * Takes a boxed value so that a missing id can be passed as null, which maps to -1; for
     * example, setAlgorithmId(null) makes getAlgorithmId return -1.
     */
    public void setAlgorithmId(Integer algorithmId) {
        this.algorithmId = algorithmId == null ? -1 : algorithmId;
    }
}
