package me.welretor.model;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.Date;

import me.welretor.db.tables.ShowupTable;
import me.welretor.db.tables.UserTable;
import me.welretor.ui.agenda.details.view.HorizontalPersonListView;

/**
 * A user's show-up (check-in) at a session. As a person of a list, a show-up is its user.
 */
public class Showup extends BaseModel implements HorizontalPersonListView.Person {

    private static final long serialVersionUID = 1L;

    private String userId;

    private String sessionId;

    private Date created;

    private String firstName;

    private String lastName;

    private String imageUrl;

    /** Reads a show-up from a row of the showups table, with its user's name and image when joined. */
    public Showup(Cursor cursor) {
        id = getString(cursor, ShowupTable.SHOWUP_ID);
        userId = getString(cursor, ShowupTable.USER_ID);
        sessionId = getString(cursor, ShowupTable.SESSION_ID);
        created = getDate(cursor, ShowupTable.CREATED);
        firstName = getString(cursor, UserTable.FIRST_NAME);
        lastName = getString(cursor, UserTable.LAST_NAME);
        imageUrl = getString(cursor, UserTable.IMAGE_URL);
    }

    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        cv.put(ShowupTable.SHOWUP_ID, id);
        cv.put(ShowupTable.USER_ID, userId);
        cv.put(ShowupTable.SESSION_ID, sessionId);
        cv.put(ShowupTable.CREATED, toMillis(created));
        return cv;
    }

    /** The id of the user who showed up. */
    @Override
    public String getId() {
        return userId;
    }

    public String getSessionId() {
        return sessionId;
    }

    /** Takes the name and image of the user who showed up. */
    public void setUser(User user) {
        firstName = user.getFirstName();
        lastName = user.getLastName();
        imageUrl = user.getImageUrl();
    }

    @Override
    public String getName() {
        if (firstName == null || lastName == null) {
            return firstName == null ? lastName : firstName;
        }
        return firstName + " " + lastName;
    }

    @Override
    public String getImageUrl() {
        return imageUrl;
    }

    @Override
    public PersonType getPersonType() {
        return PersonType.USER;
    }
}
