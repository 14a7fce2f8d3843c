package me.welretor.ui.targetedoffers;

import me.welretor.db.spec.TargetedOffer;
import me.welretor.model.Item;

/* SKELETON: to be filled by its owner */
public class TargetedOfferViewModel {
    public TargetedOfferViewModel(TargetedOffer targetedOffer) {
    }

    public void setExhibitorDetails(Item item) {
    }

    public interface TargetedOfferItemColumn {
        String[] PROJECTION = {};
    }
}
