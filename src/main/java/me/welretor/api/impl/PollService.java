/*
 * Reads polls, whether event-wide, one by id, or those of an item, and posts an answer to a poll.
 * Reads use event-data callbacks, and the answer uses a plain network callback.
 */
package me.welretor.api.impl;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import me.welretor.api.impl.base.BaseService;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.cache.service.EventDataNetworkRequestCallBack;
import me.welretor.model.Poll;
import me.welretor.model.SinglePollResponse;

/**
 * The polls of the event and of its items, and their answers.
 */
public class PollService extends BaseService {

    private static final Type POLLS = new TypeToken<List<Poll>>() {}.getType();

    public PollService(ServiceProvider provider) {
        super(provider);
    }

    /**
     * The poll id goes into the path and the chosen option into the body under "optionId". The
     * server answers with a single poll response.
     */
    public void answerPoll(String optionId, String pollId, NetworkRequestCallBack<SinglePollResponse> callBack) {
        send(POST, "polls/" + enc(pollId) + "/answers", body("optionId", optionId), SinglePollResponse.class, callBack);
    }

    public void getGlobalPolls(EventDataNetworkRequestCallBack<List<Poll>> callBack) {
        get("polls", POLLS, callBack);
    }

    public void getPollByPollId(String pollId, EventDataNetworkRequestCallBack<Poll> callBack) {
        get("polls/" + enc(pollId), Poll.class, callBack);
    }

    public void getPollsByItemId(String itemId, EventDataNetworkRequestCallBack<List<Poll>> callBack) {
        get("items/" + enc(itemId) + "/polls", POLLS, callBack);
    }
}
