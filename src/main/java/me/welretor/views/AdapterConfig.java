package me.welretor.views;

/**
 * Settings that a list screen gives to its adapter.
 */
public interface AdapterConfig {

    /**
     * @param isUser true when the rows are users (users without a last name are then filed under their first name)
     */
    void setIsUser(boolean isUser);
}
