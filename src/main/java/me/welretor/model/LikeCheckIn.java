package me.welretor.model;

/**
 * A like given to a check-in.
 */
public class LikeCheckIn extends BaseModel {

    private static final long serialVersionUID = 1L;

    private String checkinId;

    private String userId;
}
