package me.welretor.model;

import java.io.Serializable;

/**
 * The event API's answer to a poll answer.
 */
public class SinglePollResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    private String pollId;

    private String answerId;
}
