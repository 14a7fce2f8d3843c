package me.welretor.ui.targetedoffers;

import me.welretor.db.spec.TargetedOffer;
import me.welretor.model.Item;

/**
 * A targeted offer with the exhibitor that makes it (null until the exhibitor's item is known).
 */
public class TargetedOfferViewModel {

    private final TargetedOffer mTargetedOffer;
    private Item mExhibitor;

    public TargetedOfferViewModel(TargetedOffer targetedOffer) {
        mTargetedOffer = targetedOffer;
    }

    public void setExhibitorDetails(Item item) {
        mExhibitor = item;
    }

    public TargetedOffer getTargetedOffer() {
        return mTargetedOffer;
    }

    public Item getExhibitor() {
        return mExhibitor;
    }

    /** The exhibitor's item read by TargetedOfferLoader: id, company, avatar, booth. */
    public interface TargetedOfferItemColumn {
        String[] PROJECTION = {
                "items.id",                 // 0
                "items.name",               // 1
                "items.image_url",          // 2
                "items.booth_identifier"    // 3
        };
    }
}
