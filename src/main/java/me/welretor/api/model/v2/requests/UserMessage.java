package me.welretor.api.model.v2.requests;

/**
 * A message sent to a user through the event API.
 */
public class UserMessage {

    private String userId;

    private String message;
}
