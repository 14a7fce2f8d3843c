/*
 * Maps the fragment shown by a navigation-drawer activity to a short screen name, and defines
 * small Serializable holders that capture analytics values for recommendations, channels,
 * products, collateral, beacons, surveys, badges and users. The helper keeps the Context given to
 * its constructor and reads it again on each getViewFromContext call. The holder classes use
 * neither that Context nor each other; each copies its values when it is built.
 */
package me.welretor.analytics;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import java.io.Serializable;

import me.welretor.db.spec.Product;
import me.welretor.ui.ActivityFeedFragment;
import me.welretor.ui.BaseNavigationDrawerFragmentActivity;
import me.welretor.ui.ItemsDetailsTabFragment;
import me.welretor.ui.user.profilev2.ProfileV2Fragment;

import org.apache.commons.lang3.StringUtils;

public class TrackerHelper {

    /**
     * Stored once and never replaced, so the screen lookup always inspects the same Context,
     * normally the hosting activity.
     */
    private Context mContext;

    public TrackerHelper(@NonNull Context context){
        mContext = context;
    }


    /**
     * Gets the screen name for the fragment currently shown in the navigation drawer activity.
     * @return the screen name, or null if it is not known
     */
    @Nullable
    public String getViewFromContext(){

        String viewTag = null;

        // Any other Context, such as an application context, skips the lookup and yields null.
        if(mContext instanceof BaseNavigationDrawerFragmentActivity) {
            BaseNavigationDrawerFragmentActivity act = (BaseNavigationDrawerFragmentActivity) mContext;
            Fragment fragment = act.getMainFragment();

            // The checks run in this order and the first match wins; any other fragment, or a null
            // main fragment, leaves the tag null.
            if(fragment instanceof ItemsDetailsTabFragment){
                viewTag = "item";
            }else if(fragment instanceof ProfileV2Fragment){
                viewTag = "profile";
            }else if(fragment instanceof ActivityFeedFragment){
                viewTag = "activities";
            }

        }

        return viewTag;
    }

    /**
     * Same pair as TrackedSessionRecommendation, but the item id is held as an int instead of a
     * String.
     */
    public static class TrackedSessionRecommendationWithIntegerIds implements Serializable {

        private int itemId;
        private int algorithmId;

        public TrackedSessionRecommendationWithIntegerIds(int itemId, int algorithmId) {
            this.itemId = itemId;
            this.algorithmId = algorithmId;
        }

    }

    /**
     * Fields are protected rather than private, so subclasses can read the item and algorithm ids.
     */
    public static class TrackedSessionRecommendation implements Serializable {

        protected String itemId;
        protected int algorithmId;

        public TrackedSessionRecommendation(String itemId, int algorithmId) {
            this.itemId = itemId;
            this.algorithmId = algorithmId;
        }

    }
    /**
     * Snapshot of a channel's state when it is tracked: id, whether the user has joined, unread
     * count and member count.
     */
    public static class TrackedChannel implements Serializable{

        private int channelId;
        private boolean joined;
        private int countUnread;
        private int countUsers;

        public TrackedChannel(int channelId, boolean joined, int countUnread, int countUsers) {
            this.channelId = channelId;
            this.joined = joined;
            this.countUnread = countUnread;
            this.countUsers = countUsers;
        }
    }

    public static class TrackedProduct implements Serializable{

        private String displayName;
        private String productId;

        /**
         * Copies the product's name and ID when it is constructed, so later changes to the Product
         * are not seen here.
         */
        public TrackedProduct(Product product){
            this.displayName = product.getName();
            this.productId = product.getProductID();
        }

        public TrackedProduct(String displayName, String productId) {
            this.displayName = displayName;
            this.productId = productId;
        }
    }

    public static class TrackedCollateral implements Serializable{
        private String displayName;
        private String fileName;
        private boolean image;
        private String collateralId;

        public TrackedCollateral(String name, String fileName, String imageurl, String collateralId){
            this.displayName = name;
            this.fileName = fileName;
            // Only the presence of an image URL is kept, not the URL: null, "" or "  " give false,
            // and any non-blank text gives true.
            this.image = StringUtils.isNotBlank(imageurl);
            this.collateralId = collateralId;
        }
    }

    public static class TrackedBeacon implements Serializable{
        private String UUID;
        private int major;
        private int minor;

        public TrackedBeacon(String UUID, int major, int minor){
            this.UUID = UUID;
            this.major = major;
            this.minor = minor;
        }

        /**
         * Renders, for example, TrackedBeacon{UUID='abc', major=1, minor=2}; the other holders
         * keep Object's default toString.
         */
        @Override
        public String toString() {
            return "TrackedBeacon{" +
                    "UUID='" + UUID + '\'' +
                    ", major=" + major +
                    ", minor=" + minor +
                    '}';
        }
    }

    public static class TrackedSurvey implements Serializable{

        private String surveyId;
        private String itemId;

        public TrackedSurvey(String surveyId){
            this.surveyId = surveyId;
        }

        public void setItemId(String itemId){
            // Blank input is ignored rather than clearing the field, so a previously set item id
            // survives; it starts as null.
            if(StringUtils.isNotBlank(itemId)){
                this.itemId = itemId;
            }
        }
    }

    public static class TrackedBadge implements Serializable{

        private String badgeId;
        private int index;

        /**
         * index is stored as given, with no range check.
         */
        public TrackedBadge(String badgeId, int index){
            this.badgeId = badgeId;
            this.index = index;
        }
    }

    public static class TrackedUser implements Serializable{

        private String userId;
        private int index;
        private boolean isFollowing;
        private boolean image;

        /**
         * hasimage is stored in the field named image, matching the image flag in
         * TrackedCollateral.
         */
        public TrackedUser(String userid, int index, boolean isfollowing, boolean hasimage){
            this.userId = userid;
            this.index = index;
            this.isFollowing = isfollowing;
            this.image = hasimage;
        }
    }
}
