/*
 * The serializable content of a chat message, which is only its text body and may be null.
 */
package me.welretor.api.model.v2.channels;

import java.io.Serializable;

/**
 * The content of a chat message.
 */
public class Data implements Serializable {

    private static final long serialVersionUID = 1L;

    private String body;

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
