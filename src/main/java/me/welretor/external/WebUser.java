package me.welretor.external;

import me.welretor.model.User;

/**
 * The logged-in user as web pages and React plugins see it (serialized to JSON).
 */
public class WebUser {

    private String id;

    private String firstName;

    private String lastName;

    private String emailAddress;

    private String imageUrl;

    private String title;

    private String company;

    public WebUser(User user) {
        id = user.getId();
        firstName = user.getFirstName();
        lastName = user.getLastName();
        emailAddress = user.getEmailAddress();
        imageUrl = user.getImageUrl();
        title = user.getTitle();
        company = user.getCompany();
    }
}
