/*
 * Searches mentions and hashtags for the check-in composer, sending the typed text as the "filter"
 * query parameter and parsing the answer as a list.
 */
package me.welretor.api.impl;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import me.welretor.api.impl.base.BaseService;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.model.Hashtag;
import me.welretor.model.Mention;

/**
 * Mentions and hashtags for the check-in composer.
 */
public class MetadataTagsV2Service extends BaseService {

    /**
     * Gson list types for the two search answers.
     */
    private static final Type MENTIONS = new TypeToken<List<Mention>>() {}.getType();
    private static final Type HASHTAGS = new TypeToken<List<Hashtag>>() {}.getType();

    public MetadataTagsV2Service(ServiceProvider provider) {
        super(provider);
    }

    public void searchMentions(String filter, NetworkRequestCallBack<List<Mention>> callBack) {
        get("mentions" + query("filter", filter), MENTIONS, callBack);
    }

    public void searchHashtags(String filter, NetworkRequestCallBack<List<Hashtag>> callBack) {
        get("hashtags" + query("filter", filter), HASHTAGS, callBack);
    }
}
