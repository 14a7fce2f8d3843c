/*
 * Reads session recommendations for the current user and people-to-follow recommendations for a
 * given user. Both parse into the same List<Recommendation> type.
 */
package me.welretor.api.impl;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import me.welretor.api.impl.base.BaseService;
import me.welretor.api.model.v2.recommendations.Recommendation;
import me.welretor.api.network.NetworkRequestCallBack;

/**
 * Session and people recommendations for the current user.
 */
public class RecommendationService extends BaseService {

    private static final Type RECOMMENDATIONS = new TypeToken<List<Recommendation>>() {}.getType();

    public RecommendationService(ServiceProvider provider) {
        super(provider);
    }

    public void getSessionRecommendations(NetworkRequestCallBack<List<Recommendation>> callBack) {
        get("recommendations/sessions", RECOMMENDATIONS, callBack);
    }

    /**
     * The user id is passed through enc and becomes the last path segment.
     */
    public void getFollowRecommendations(String userId, NetworkRequestCallBack<List<Recommendation>> callBack) {
        get("recommendations/users/" + enc(userId), RECOMMENDATIONS, callBack);
    }
}
