package me.welretor.api.network.auth;

/**
 * The Identity Service's answer to a password reset.
 */
public class ResetPasswordISResponse {

    private String code;
    private boolean success;

    public String getCode() {
        return code;
    }

    public boolean isSuccess() {
        return success;
    }
}
