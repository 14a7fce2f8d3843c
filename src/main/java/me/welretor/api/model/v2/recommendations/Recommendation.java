package me.welretor.api.model.v2.recommendations;

/**
 * A session or a user recommended by the event API, with the algorithm that picked it.
 */
public class Recommendation {

    private String id;

    private Integer algorithmId;

    public String getId() {
        return id;
    }

    public Integer getAlgorithmId() {
        return algorithmId;
    }
}
