package me.welretor.model;

/**
 * A social network whose OAuth token the event API keeps for the user.
 */
public enum OAuthPartner {
    LINKEDIN
}
