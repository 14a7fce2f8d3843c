package me.welretor.api.network.auth;

/**
 * Keeps the Identity Service token of the user.
 */
public abstract class IdentityCredentialStore {

    /**
     * @return the kept credentials; empty ones (no token) when there are none
     */
    public abstract IdentityCredentials get();

    public abstract void save(IdentityCredentials credentials);

    public abstract void clear();
}
