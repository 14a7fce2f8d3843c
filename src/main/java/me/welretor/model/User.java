/*
 * Models an app user as a plain data holder and converts it to and from local database rows.
 * Static helpers build users from cursors or from partial display data, find a user in a list by
 * email or id, filter a list by a name fragment, and sort a list by user name. Instance methods
 * derive display strings (a short capped name, a full name, initials) from first, last and user
 * names, falling back in that order when parts are blank. The id and userId fields back each other
 * up, so either one alone is enough to identify a user.
 */
package me.welretor.model;

import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;
import android.support.annotation.Nullable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import me.welretor.ui.agenda.details.view.HorizontalPersonListView;
import me.welretor.util.UserHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * Also acts as a HorizontalPersonListView.Person, supplying id, name, image URL and a USER person
 * type to that view.
 */
public class User extends BaseModel implements
		Cloneable, HorizontalPersonListView.Person {

	private static final long	serialVersionUID	= 1L;

	private String				userId;

	private String				userName;

	private String				firstName;

	private String				lastName;

	private String				imageUrl;

	private String				city;

	private String				emailAddress;

	private String				title;

	private String				company;

	private String				phone;

	private String				facebookUserId;

	private String				twitterUserName;

	private String				linkedInId;

	private boolean				allowMessaging;

	private String				bio;

	private String 				registrationId;
	
	/**
	 * Starts true, so a user built here counts as set up until something clears it.
	 */
	private boolean				isProfileSetup		= true;
	
	private String				points;
	
	private String				rank;
	
	private String				userIdentifierId;
	
	private boolean				isOAuthConnectedToTwitter;
	
	private boolean				isOAuthConnectedToLinkedIn;

    private List<String> userGroups;

    private String passwordToken;
    
    private int score;

    private boolean isGuest;
    
    private boolean isExhibitor;
    
    private boolean isScanner;

	/**
	 * Marked transient, so Java serialization skips it.
	 */
	transient private boolean 	isOAuthConnectedToFacebook;

    /**
     * Builds a lightweight user for person views from whatever parts the caller has; all arguments
     * may be null.
     */
    public static User createUserForCircularPersonView(@Nullable String userId,
                                                       @Nullable String firstName,
                                                       @Nullable String lastName,
                                                       @Nullable String imageUrl,
                                                       @Nullable String fullName) {
        User u = new User();
        u.userId = userId;
        u.firstName = firstName;
        u.lastName = lastName;
        u.imageUrl = imageUrl;

        // The full name is split only when both first and last name are blank, so a caller's
        // explicit parts always take priority over fullName.
        if (StringUtils.isBlank(u.firstName) && StringUtils.isBlank(u.lastName)) {
            if (StringUtils.isNotBlank(fullName)) {
                String[] names = UserHelper.firstAndLastFromFullname(fullName);
                u.firstName = names[0];
                u.lastName = names[1];
            }
        }
        return u;
    }

	/**
	 * Returns the first user whose email matches the search user's email ignoring case, or null. A
	 * null email on either side never matches, so a search user without an email always yields
	 * null.
	 */
	public static User getByEmail (final List<User> listUsers, final User userByEmail) {
		for (User anUser : listUsers) {
			String email1 = userByEmail.getEmailAddress();
			String email2 = anUser.getEmailAddress();
			if (email1 != null && email2 != null) {
				if (email1.compareToIgnoreCase(email2) == 0) {
					return anUser;
				}
			}
		}
		return null;
	}

	/**
	 * Matches on getId(), which falls back to userId when id is blank, so users loaded with only a
	 * userId can still be found.
	 */
	public static User getByUserId (final List<User> listUsers, final String userToSearch) {
		for (User anUser : listUsers) {
			if (anUser.getId()
					.equals(userToSearch)) {
				return anUser;
			}
		}
		return null;
	}

	/**
	 * Returns a new list of users whose user name, first name, last name or company contains the
	 * filter, ignoring case. A null or empty filter, or a null or empty list, returns the input
	 * list itself rather than a copy.
	 */
	public static List<User> filterListByName (List<User> userList, final String nameToFilter) {

		if (nameToFilter != null && "".compareTo(nameToFilter) != 0) {

			if (userList != null && !userList.isEmpty()) {
				// Trimming happens after the empty check, so a filter of only spaces becomes "",
				// which every non-null field contains; such a filter keeps every user with at
				// least one non-null searched field.
				final String cleanFilterName = nameToFilter.trim().toLowerCase(Locale.getDefault());
				final List<User> tmpList = new ArrayList<User>(userList.size());
				// The else-if chain adds each user at most once, even when several fields match.
				for (User aUser : userList) {

					if (aUser.getUserName() != null && aUser.getUserName().toLowerCase(Locale.getDefault()).contains(cleanFilterName)) {
						tmpList.add(aUser);
					} else if (aUser.getFirstName() != null && aUser.getFirstName().toLowerCase(Locale.getDefault()).contains(cleanFilterName)) {
						tmpList.add(aUser);
					} else if (aUser.getLastName() != null && aUser.getLastName().toLowerCase(Locale.getDefault()).contains(cleanFilterName)) {
						tmpList.add(aUser);
					} else if (aUser.getCompany() != null && aUser.getCompany().toLowerCase(Locale.getDefault()).contains(cleanFilterName)) {
						tmpList.add(aUser);
					}
				}
				userList = tmpList;
			}
		}
		return userList;
	}

	/**
	 * Sorts the caller's list in place by user name, ignoring case.
	 */
	public static void orderList (final List<User> userList) {

		Collections.sort(userList, new Comparator<User>() {

			@Override
			public int compare (final User lhs, final User rhs) {
				// A null user name compares as "", so users without one sort to the front.
				return Objects.toString(lhs.getUserName(), "")
						.compareToIgnoreCase(Objects.toString(rhs.getUserName(), ""));
			}
		});
	}

	/**
	 * Reads a user from a cursor by fixed column positions, so the query's column order must match
	 * these indices exactly. Flag columns count as true when greater than zero, except guest,
	 * exhibitor and scanner, which need exactly 1.
	 */
	@SuppressWarnings("boxing")
	public static User createUserFromCursor (final Cursor cursor) {

		final User tmpUser = new User();
		tmpUser.setBio(cursor.getString(3));
		tmpUser.setCity(cursor.getString(2));
		tmpUser.setCompany(cursor.getString(4));
		tmpUser.setDisabled(cursor.getInt(12) > 0);
		tmpUser.setEmailAddress(cursor.getString(5));
		tmpUser.setFacebookUserId(cursor.getString(6));
		tmpUser.setLinkedInId(cursor.getString(22));
		tmpUser.setFirstName(cursor.getString(7));
		tmpUser.setImageUrl(cursor.getString(8));
		tmpUser.setLastName(cursor.getString(13));
		tmpUser.setOAuthConnectedToTwitter((cursor.getInt(10) > 0));
		tmpUser.setOAuthConnectedToLinkedIn((cursor.getInt(11) > 0));
		tmpUser.setPhone(cursor.getString(14));
		tmpUser.setRegistrationId(cursor.getString(15));
		tmpUser.setTitle(cursor.getString(16));
		tmpUser.setTwitterUserName(cursor.getString(17));
		// Column 1 fills both id and userId so that getId() and getUserId() agree for users loaded
		// here.
		tmpUser.setId(cursor.getString(1));
		tmpUser.setUserId(cursor.getString(1));
		tmpUser.setUserName(cursor.getString(18));
		tmpUser.setAllowMessaging((cursor.getInt(19) > 0));
		tmpUser.setScore(cursor.getInt(23));
		tmpUser.setGuest(cursor.getInt(24) == 1);
		tmpUser.setExhibitor(cursor.getInt(25) == 1);
		tmpUser.setScanner(cursor.getInt(26) == 1);
		return tmpUser;
	}

    /**
     * Reads the reduced profile-card column layout, which uses its own column positions, not those
     * of createUserFromCursor; userId stays unset, so getUserId() falls back to id.
     */
    public static User createChannelProfileCardCursor (final Cursor cursor) {
        final User u = new User();
        u.setCompany(cursor.getString(2));
        u.setDisabled(cursor.getInt(6) > 0);
        u.setEmailAddress(cursor.getString(3));
        u.setFirstName(cursor.getString(4));
        u.setImageUrl(cursor.getString(5));
        u.setLastName(cursor.getString(7));
        u.setTitle(cursor.getString(8));
        u.setId(cursor.getString(1));
        u.setUserName(cursor.getString(9));
        return u;
    }

    /**
     * Same row as the single-argument overload plus the is_complete flag.
     */
    public static ContentValues getContentValuesForUser(final User u, final boolean isComplete) {
        final ContentValues cv = getContentValuesForUser(u);
        cv.put("is_complete", isComplete);
        return cv;
    }

    /**
     * Builds a row for the user table; names, title and company are stripped of surrounding
     * whitespace before storage. The Facebook flag is derived from facebookUserId, not from a
     * stored field. Guest, exhibitor and scanner are written as 1 or 0 to match the == 1 checks in
     * createUserFromCursor.
     */
    public static ContentValues getContentValuesForUser (final User u) {

        final ContentValues cv = new ContentValues();
        // getId() is used, so a user with only userId set is still written with an id.
        cv.put("user_id", u.getId());
        cv.put("user_name", u.getUserName());
        cv.put("first_name", StringUtils.strip(u.getFirstName()));
        cv.put("last_name", StringUtils.strip(u.getLastName()));
        cv.put("is_disabled", u.isDisabled());
        cv.put("image_url", u.getImageUrl());
        cv.put("email_address", u.getEmailAddress());
        cv.put("wants_message", u.isAllowMessaging());
        cv.put("title", StringUtils.strip(u.getTitle()));
        cv.put("company", StringUtils.strip(u.getCompany()));
        cv.put("phone", u.getPhone());
        cv.put("city", u.getCity());
        cv.put("facebook_user_id", u.getFacebookUserId());
        cv.put("twitter_user_name", u.getTwitterUserName());
        cv.put("linked_in_id", u.getLinkedInId());
        cv.put("is_oauth_connected_to_facebook", u.isOAuthConnectedToFacebook());
        cv.put("is_oauth_connected_to_twitter", u.isOAuthConnectedToTwitter());
        cv.put("is_oauth_connected_to_linkedin", u.isOAuthConnectedToLinkedIn());
        cv.put("bio", u.getBio());
        cv.put("registration_id", u.getRegistrationId());
        cv.put("score", u.getScore());
        cv.put("is_guest", u.isGuest() ? 1 : 0);
        cv.put("is_exhibitor", u.isExhibitor() ? 1 : 0);
        cv.put("is_scanner", u.isScanner() ? 1 : 0);
        return cv;
    }

    /**
     * Row linking a user to the user who follows them.
     */
    public static ContentValues getContentValuesForConnection(final String userId, final String userFollowedById) {

        final ContentValues cv = new ContentValues();
        cv.put("connection_user_id", userId);
        cv.put("following_user_id", userFollowedById);
        return cv;
    }

    public static void saveUserList (Context context, List<User> users, final String groupId, final boolean isFollowedBy, final boolean isFollowing, final String callingUserId) throws IOException, RemoteException, OperationApplicationException {
    }

	/**
	 * Prefers userId and falls back to the base id; getId() uses the opposite order. Example:
	 * userId blank and id "42" gives "42" from both.
	 */
	public String getUserId () {
		return (StringUtils.isNotBlank(this.userId) ? this.userId : this.id);
	}

	public void setUserId (final String userId) {
		this.userId = userId;
	}

	public String getUserName () {
		return this.userName;
	}

	public void setUserName (final String userName) {
		this.userName = userName;
	}

	/**
	 * Trims only non-blank values, so null stays null and a blank string is returned unchanged.
	 */
	public String getFirstName () {
		String firstName = this.firstName;
		if (StringUtils.isNotBlank(firstName)) {
			firstName = this.firstName.trim();
		}
		return firstName;
	}

	public void setFirstName (final String firstName) {
		this.firstName = firstName;
	}

	public String getLastName () {
		String lastName = this.lastName;
		if (StringUtils.isNotBlank(lastName)) {
			lastName = this.lastName.trim();
		}
		return lastName;
	}

	public void setLastName (final String lastName) {
		this.lastName = lastName;
	}

	public String getCity () {
		return (this.city);
	}

	public void setCity (final String city) {
		this.city = city;
	}

	public String getEmailAddress () {
		return this.emailAddress;
	}

	public void setEmailAddress (final String emailAddress) {
		this.emailAddress = emailAddress;
	}

	public String getTitle () {
		return this.title;
	}

	public void setTitle (final String title) {
		this.title = title;
	}

	public String getCompany () {
		return this.company;
	}

	public void setCompany (final String company) {
		this.company = company;
	}

	public String getPhone () {
		return this.phone;
	}

	public void setPhone (final String phone) {
		this.phone = phone;
	}

	public String getFacebookUserId () {
		return this.facebookUserId;
	}

	public void setFacebookUserId (final String facebookUserId) {
		this.facebookUserId = facebookUserId;
	}

	public String getTwitterUserName () {
		return this.twitterUserName;
	}

	public void setTwitterUserName (final String twitterUserName) {
		this.twitterUserName = twitterUserName;
	}

	public String getLinkedInId () {
		return this.linkedInId;
	}

	public void setLinkedInId (final String linkedInId) {
		this.linkedInId = linkedInId;
	}

	/**
	 * Derived from facebookUserId, not from the isOAuthConnectedToFacebook field.
	 */
	public boolean isOAuthConnectedToFacebook () {
        // "0" is stored when no Facebook account is linked
        return this.facebookUserId != null && !this.facebookUserId.equals("0");
	}

	public boolean isOAuthConnectedToTwitter () {
		return this.isOAuthConnectedToTwitter;
	}

	public void setOAuthConnectedToTwitter (final boolean isOAuthConnectedToTwitter) {
		this.isOAuthConnectedToTwitter = isOAuthConnectedToTwitter;
	}

	public boolean isOAuthConnectedToLinkedIn () {
		return this.isOAuthConnectedToLinkedIn;
	}

	public void setOAuthConnectedToLinkedIn (final boolean isOAuthConnectedToLinkedIn) {
		this.isOAuthConnectedToLinkedIn = isOAuthConnectedToLinkedIn;
	}

	public boolean isAllowMessaging () {
		return this.allowMessaging;
	}

	public void setAllowMessaging (final boolean allowMessaging) {
		this.allowMessaging = allowMessaging;
	}

	public String getRegistrationId() {
		return this.registrationId;
	}

	public void setRegistrationId(final String registrationId) {
		this.registrationId = registrationId;
	}

	public String getBio () {
		return this.bio;
	}

	public void setBio (final String bio) {
		this.bio = bio;
	}
	
	public boolean isProfileSetup () {
		return this.isProfileSetup;
	}

	public void setProfileSetup (final boolean profileSetup) {
		this.isProfileSetup = profileSetup;
	}
	
	public String getPoints() {
		return points;
	}

	public void setPoints(final String points) {
		this.points = points;
	}

	public String getRank() {
		return rank;
	}

	public void setRank(final String rank) {
		this.rank = rank;
	}

	public String getUserIdentifierId () {
		return userIdentifierId;
	}

	public void setUserIdentifierId (final String userIdentifierId) {
		this.userIdentifierId = userIdentifierId;
	}

    public String createUserViewName() {
        return createUserViewName(true);
    }

	/**
	 * Builds a short display name: "First L." (dot only when allowDot), else whichever of first or
	 * last name is present, else the user name. Any result longer than 12 characters is cut to 12
	 * and given "..". Example: "Christopher" and "Smith" give "Christopher S.", which has 14
	 * characters and becomes "Christopher ..". A missing result becomes "".
	 */
	public String createUserViewName (boolean allowDot) {

		final String firstName = this.getFirstName();
		final String lastName = this.getLastName();
		final String userName = this.getUserName();
		String userViewName = null;
		if (StringUtils.isBlank(firstName)) {
			if (StringUtils.isBlank(lastName)) {
				userViewName = userName;
			} else {
				userViewName = lastName;
			}
		} else {
			if (StringUtils.isNotBlank(lastName)) {
                if (allowDot) {
                    // lastName is non-blank and already trimmed here, so substring(0, 1) always
                    // has a character to take.
                    userViewName = firstName + " " + lastName.substring(0, 1) + ".";
                } else {
                    userViewName = firstName + " " + lastName.substring(0, 1);
                }
			} else {
				userViewName = firstName;
			}
		}
		if (userViewName != null && userViewName.length() > 12) {
			userViewName = userViewName.substring(0, 12) + "..";
		}
		if (userViewName == null) {
			userViewName = "";
		}
		return userViewName;
	}

	/**
	 * Same fallback order as createUserViewName, but keeps the full last name, applies no length
	 * cap and adds no dot; returns "" rather than null.
	 */
	public String createFullUserNameString () {
		final String firstName = this.getFirstName();
		final String lastName = this.getLastName();
		final String userName = this.getUserName();
		String userViewName = null;
		if (StringUtils.isBlank(firstName)) {
			if (StringUtils.isBlank(lastName)) {
				userViewName = userName;
			} else {
				userViewName = lastName;
			}
		} else {
			if (StringUtils.isNotBlank(lastName)) {
				userViewName = firstName + " " + lastName;
			} else {
				userViewName = firstName;
			}
		}
		if (userViewName == null) {
			userViewName = "";
		}
		return userViewName;
	}

	public String getPasswordToken () {
		return this.passwordToken;
	}

	public void setPasswordToken (final String passwordToken) {
		this.passwordToken = passwordToken;
	}

	public boolean isExhibitor() {
		return isExhibitor;
	}

	public void setExhibitor(final boolean exhibitor) {
		isExhibitor = exhibitor;
	}

	public boolean isGuest() {
		return isGuest;
	}

	public void setGuest(final boolean guest) {
		isGuest = guest;
	}

	public boolean isScanner() {
		return isScanner;
	}

	public void setScanner(final boolean scanner) {
		isScanner = scanner;
	}

	/**
	 * Reads the stored fields directly, not the trimming getters. Example: "ann" and "lee" give
	 * "AL", and only user name "bob" gives "BO". The user name is used only when both name
	 * initials are missing, and only if it has at least two characters, so "b" alone gives "".
	 */
	public String getInitials() {
		String initials = "";
		if (StringUtils.isNotBlank(firstName)) {
			initials = initials.concat(firstName.charAt(0) + "");
		}
		if (StringUtils.isNotBlank(lastName)) {
			initials = initials.concat(lastName.charAt(0) + "");
		}
		if (StringUtils.isBlank(initials) && StringUtils.isNotBlank(userName) && userName.length() >= 2) {
			initials = initials.concat(userName.substring(0,2) + "");
		}
		return initials.toUpperCase(Locale.getDefault());
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public List<String> getUserGroups() {
		return userGroups;
	}

	public void setUserGroups(final List<String> userGroups) {
		this.userGroups = userGroups;
	}

	/**
	 * Falls back to userId when the base id is blank, the reverse order of getUserId().
	 */
	@Override
	public String getId() {
		return StringUtils.isNotBlank(this.id) ? this.id : this.userId;
	}

	@Override
	public String getName() {
		// Supplies the person view with the uncapped full name rather than the shortened view
		// name.
		return  this.createFullUserNameString();
	}

	@Override
	public Object clone() throws CloneNotSupportedException {

		return super.clone();
	}

	@Override
	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	@Override
	public PersonType getPersonType() {
		return PersonType.USER;
	}

	/**
	 * Combines the superclass hash with every field using the usual multiply-by-31 scheme, with 0
	 * for null and 1 or 0 for flags. It covers the same fields as equals, so a field added to one
	 * must be added to the other to keep equal users hashing alike.
	 */
	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + (userId != null ? userId.hashCode() : 0);
		result = 31 * result + (userName != null ? userName.hashCode() : 0);
		result = 31 * result + (firstName != null ? firstName.hashCode() : 0);
		result = 31 * result + (lastName != null ? lastName.hashCode() : 0);
		result = 31 * result + (imageUrl != null ? imageUrl.hashCode() : 0);
		result = 31 * result + (emailAddress != null ? emailAddress.hashCode() : 0);
		result = 31 * result + (allowMessaging ? 1 : 0);
		result = 31 * result + (title != null ? title.hashCode() : 0);
		result = 31 * result + (company != null ? company.hashCode() : 0);
		result = 31 * result + (phone != null ? phone.hashCode() : 0);
		result = 31 * result + (city != null ? city.hashCode() : 0);
		result = 31 * result + (facebookUserId != null ? facebookUserId.hashCode() : 0);
		result = 31 * result + (twitterUserName != null ? twitterUserName.hashCode() : 0);
		result = 31 * result + (linkedInId != null ? linkedInId.hashCode() : 0);
		result = 31 * result + (isOAuthConnectedToFacebook ? 1 : 0);
		result = 31 * result + (isOAuthConnectedToTwitter ? 1 : 0);
		result = 31 * result + (isOAuthConnectedToLinkedIn ? 1 : 0);
		result = 31 * result + (bio != null ? bio.hashCode() : 0);
		result = 31 * result + (registrationId != null ? registrationId.hashCode() : 0);
		result = 31 * result + (points != null ? points.hashCode() : 0);
		result = 31 * result + (rank != null ? rank.hashCode() : 0);
		result = 31 * result + (isProfileSetup ? 1 : 0);
		result = 31 * result + (passwordToken != null ? passwordToken.hashCode() : 0);
		result = 31 * result + (isExhibitor ? 1 : 0);
		result = 31 * result + (isGuest ? 1 : 0);
		result = 31 * result + (isScanner ? 1 : 0);
		result = 31 * result + score;
		result = 31 * result + (userGroups != null ? userGroups.hashCode() : 0);
		return result;
	}

	/**
	 * Equal only when the superclass parts are equal and every field matches. Fields are compared
	 * as stored, not through the trimming getters, so first names "Ann" and " Ann " differ here
	 * even though getFirstName() returns "Ann" for both.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof User)) return false;
		if (!super.equals(o)) return false;

		User user = (User) o;

		if (allowMessaging != user.allowMessaging) return false;
		if (isExhibitor != user.isExhibitor) return false;
		if (isScanner != user.isScanner) return false;
		if (isGuest != user.isGuest) return false;
		if (isOAuthConnectedToFacebook != user.isOAuthConnectedToFacebook) return false;
		if (isOAuthConnectedToLinkedIn != user.isOAuthConnectedToLinkedIn) return false;
		if (isOAuthConnectedToTwitter != user.isOAuthConnectedToTwitter) return false;
		if (isProfileSetup != user.isProfileSetup) return false;
		if (score != user.score) return false;
		if (bio != null ? !bio.equals(user.bio) : user.bio != null) return false;
		if (city != null ? !city.equals(user.city) : user.city != null) return false;
		if (company != null ? !company.equals(user.company) : user.company != null) return false;
		if (emailAddress != null ? !emailAddress.equals(user.emailAddress) : user.emailAddress != null)
			return false;
		if (facebookUserId != null ? !facebookUserId.equals(user.facebookUserId) : user.facebookUserId != null)
			return false;
		if (firstName != null ? !firstName.equals(user.firstName) : user.firstName != null)
			return false;
		if (imageUrl != null ? !imageUrl.equals(user.imageUrl) : user.imageUrl != null)
			return false;
		if (lastName != null ? !lastName.equals(user.lastName) : user.lastName != null)
			return false;
		if (linkedInId != null ? !linkedInId.equals(user.linkedInId) : user.linkedInId != null)
			return false;
		if (passwordToken != null ? !passwordToken.equals(user.passwordToken) : user.passwordToken != null)
			return false;
		if (phone != null ? !phone.equals(user.phone) : user.phone != null)
			return false;
		if (points != null ? !points.equals(user.points) : user.points != null)
			return false;
		if (rank != null ? !rank.equals(user.rank) : user.rank != null)
			return false;
		if (registrationId != null ? !registrationId.equals(user.registrationId) : user.registrationId != null)
			return false;
		if (title != null ? !title.equals(user.title) : user.title != null)
			return false;
		if (twitterUserName != null ? !twitterUserName.equals(user.twitterUserName) : user.twitterUserName != null)
			return false;
		if (userGroups != null ? !userGroups.equals(user.userGroups) : user.userGroups != null)
			return false;
		if (userId != null ? !userId.equals(user.userId) : user.userId != null)
			return false;
		if (userName != null ? !userName.equals(user.userName) : user.userName != null)
			return false;

		return true;
	}

	@Override
	public String toString() {
		final StringBuilder builder = new StringBuilder();
		// The " userId" label shows the base id field, not the userId field.
		builder.append("User [");
		builder.append(" userId='")
				.append(this.id)
				.append("'");
		builder.append(" userName='")
				.append(this.userName)
				.append("'");
		builder.append(" firstName='")
				.append(this.firstName)
				.append("'");
		builder.append(" lastName='")
				.append(this.lastName)
				.append("'");
		builder.append(" isDisabled='")
				.append(this.isDisabled())
				.append("'");
		builder.append(" imageUrl='")
				.append(this.imageUrl)
				.append("'");
		builder.append(" emailAddress='")
				.append(this.emailAddress)
				.append("'");
		builder.append(" title='")
				.append(this.title)
				.append("'");
		builder.append(" company='")
				.append(this.company)
				.append("'");
		builder.append(" phone='")
				.append(this.phone)
				.append("'");
		builder.append(" city='")
				.append(this.city)
				.append("'");
		builder.append(" facebookUserId='")
				.append(this.facebookUserId)
				.append("'");
		builder.append(" twitterUserName='")
				.append(this.twitterUserName)
				.append("'");
		builder.append(" linkedInId='")
				.append(this.linkedInId)
				.append("'");
		builder.append(" wantsMessage='")
				.append(this.allowMessaging)
				.append("'");
		builder.append(" isOAuthConnectedToFacebook='")
				.append(this.isOAuthConnectedToFacebook)
				.append("'");
		builder.append(" isOAuthConnectedToTwitter='")
				.append(this.isOAuthConnectedToTwitter)
				.append("'");
		builder.append(" isOAuthConnectedToLinkedIn='")
				.append(this.isOAuthConnectedToLinkedIn)
				.append("'");
		builder.append(" bio='")
				.append(this.bio)
				.append("'");
		builder.append(" passwordToken='")
				.append(this.passwordToken)
				.append("'");
		builder.append(" isExhibitor='")
				.append(this.isExhibitor)
				.append("'");
		builder.append(" isScanner='")
				.append(this.isScanner)
				.append("'");
		builder.append(" ]");
		return builder.toString();
	}
}
