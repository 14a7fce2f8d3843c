/*
 * Plain mutable holder for an account's profile fields: first and last name, title, company and
 * picture Uri. It has no validation and no defaults, so every field is null until its setter runs
 * and each getter returns whatever was set last.
 */
package me.welretor;

import android.net.Uri;

/**
 * An account of the device owner, with what it tells about the owner: names, title, company and picture.
 */
public class SigninAccount {

    private String mFirstName;
    private String mLastName;
    private String mTitle;
    private String mCompany;
    /**
     * Null until set, so code that shows the picture must handle a missing Uri.
     */
    private Uri mProfilePictureUri;

    public String getFirstName() {
        return mFirstName;
    }

    public void setFirstName(String firstName) {
        mFirstName = firstName;
    }

    public String getLastName() {
        return mLastName;
    }

    public void setLastName(String lastName) {
        mLastName = lastName;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getCompany() {
        return mCompany;
    }

    public void setCompany(String company) {
        mCompany = company;
    }

    public Uri getProfilePictureUri() {
        return mProfilePictureUri;
    }

    public void setProfilePictureUri(Uri profilePictureUri) {
        mProfilePictureUri = profilePictureUri;
    }
}
