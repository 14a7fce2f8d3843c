package me.welretor.api.network.auth;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

/**
 * The OAuth token that the Identity Service hands out.
 */
public class IdentityCredentials {

    @SerializedName("access_token")
    private String accessToken;
    @SerializedName("refresh_token")
    private String refreshToken;
    @SerializedName("token_type")
    private String tokenType;
    @SerializedName("expires_in")
    private int expiresIn;

    public String getAccessToken() {
        return accessToken;
    }

    /**
     * @return the value of the Authorization header, or null without a token
     */
    public String getAuthHeaderValue() {
        return accessToken == null ? null : "Bearer " + accessToken;
    }

    public Map<String, String> getBearerTokenHeader() {
        Map<String, String> headers = new HashMap<>();
        if (accessToken != null) {
            headers.put("Authorization", getAuthHeaderValue());
        }
        return headers;
    }
}
