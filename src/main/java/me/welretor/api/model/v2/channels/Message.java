/*
 * Chat message holder whose fields are set once by the constructor and afterwards only read
 * through getters. It is Serializable, so instances can go through Java serialization.
 */
package me.welretor.api.model.v2.channels;

import java.io.Serializable;
import java.util.Date;

/**
 * A chat message of a room: its index in the room, the sender, its type ("TEXT") and content.
 */
public class Message implements Serializable {

    /**
     * A fixed id keeps the serialized form's version stable across recompiles, instead of an id
     * the JVM would compute from the class shape.
     */
    private static final long serialVersionUID = 1L;

    private int index;

    private int roomId;

    private String userId;

    private String type;

    private Data data;

    private Date created;

    /**
     * A raw int with no named values in this class; it is stored and returned unchanged.
     */
    private int status;

    public Message(int index, int roomId, String userId, String type, Data data, Date created, int status) {
        this.index = index;
        this.roomId = roomId;
        this.userId = userId;
        this.type = type;
        this.data = data;
        this.created = created;
        this.status = status;
    }

    public int getIndex() {
        return index;
    }

    public int getRoomId() {
        return roomId;
    }

    public String getUserId() {
        return userId;
    }

    public String getType() {
        return type;
    }

    public Data getData() {
        return data;
    }

    public Date getCreated() {
        return created;
    }

    public int getStatus() {
        return status;
    }
}
