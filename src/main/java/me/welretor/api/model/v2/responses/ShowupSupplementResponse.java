package me.welretor.api.model.v2.responses;

import java.util.List;

import me.welretor.model.Showup;

/**
 * Supplement of the activity feed of an item: the show-ups at that item.
 */
public class ShowupSupplementResponse {

    private List<Showup> showUps;

    public List<Showup> getShowUps() {
        return showUps;
    }
}
