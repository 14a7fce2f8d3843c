package me.welretor.model;

import java.io.Serializable;

/**
 * The event API's answer to an e-mail check: whether the account exists and has a password.
 */
public class PasswordResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean exists;

    private boolean hasPassword;
}
