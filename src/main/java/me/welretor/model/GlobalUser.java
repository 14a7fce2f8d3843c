package me.welretor.model;

/**
 * A user account across events: its id, e-mail and the token that the event API hands back at log-in.
 */
public class GlobalUser extends BaseModel {

    private static final long serialVersionUID = 1L;

    private String emailAddress;

    private String firstName;

    private String lastName;

    private String token;

    public String getToken() {
        return token;
    }
}
