/*
 * Wraps the item endpoints: reading an item, its ratings and booth staff, posting a rating, a
 * showup or a message. Reads answer through event-data callbacks, while writes take plain network
 * callbacks. Each id goes through enc before it is placed in the "items/..." path handed to the
 * base class.
 */
package me.welretor.api.impl;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import me.welretor.api.impl.base.BaseService;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.cache.service.EventDataNetworkRequestCallBack;
import me.welretor.model.Item;
import me.welretor.model.ItemMessage;
import me.welretor.model.ItemRating;
import me.welretor.model.Showup;
import me.welretor.model.User;

/**
 * The items of the event (sessions, exhibitors...): ratings, showups, message of the day, booth staff.
 */
public class ItemsV2Service extends BaseService {

    /**
     * Gson list types for responses that are JSON arrays; a single item parses directly into
     * Item.class.
     */
    private static final Type USERS = new TypeToken<List<User>>() {}.getType();
    private static final Type RATINGS = new TypeToken<List<ItemRating>>() {}.getType();

    public ItemsV2Service(ServiceProvider provider) {
        super(provider);
    }

    public void getItemById(String itemId, EventDataNetworkRequestCallBack<Item> callBack) {
        get("items/" + enc(itemId), Item.class, callBack);
    }

    public void getRatingsForItem(String itemId, EventDataNetworkRequestCallBack<List<ItemRating>> callBack) {
        get("items/" + enc(itemId) + "/ratings", RATINGS, callBack);
    }

    /**
     * The int state goes into the JSON body under the key "rating", next to "comments" and
     * "activityId".
     */
    public void createRating(String itemId, int state, String comments, String activityId,
                             NetworkRequestCallBack<ItemRating> callBack) {
        send(POST, "items/" + enc(itemId) + "/ratings",
                body("rating", state, "comments", comments, "activityId", activityId), ItemRating.class, callBack);
    }

    public void createShowup(String itemId, NetworkRequestCallBack<Showup> callBack) {
        send(POST, "items/" + enc(itemId) + "/showups", null, Showup.class, callBack);
    }

    /**
     * Passes a null callback, so the answer is not delivered to anyone. The only difference from
     * createShowup is the query parameter soft=true.
     */
    public void createSoftShowup(String itemId) {
        send(POST, "items/" + enc(itemId) + "/showups" + query("soft", true), null, Showup.class, null);
    }

    /**
     * The message text goes into the body under the key "body".
     */
    public void sendMessage(String itemId, String body, NetworkRequestCallBack<ItemMessage> callBack) {
        send(POST, "items/" + enc(itemId) + "/message", body("body", body), ItemMessage.class, callBack);
    }

    public void getBoothStaffByItemId(String itemId, EventDataNetworkRequestCallBack<List<User>> callBack) {
        get("items/" + enc(itemId) + "/staff", USERS, callBack);
    }
}
