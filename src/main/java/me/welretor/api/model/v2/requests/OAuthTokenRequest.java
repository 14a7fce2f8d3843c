package me.welretor.api.model.v2.requests;

/**
 * Body that hands a social network's OAuth token to the event API.
 */
public class OAuthTokenRequest {

    private String token;

    private String secret;

    public OAuthTokenRequest(String token, String secret) {
        this.token = token;
        this.secret = secret;
    }
}
