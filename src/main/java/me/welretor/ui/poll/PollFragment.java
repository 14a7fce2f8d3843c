/*
 * Shows one poll, whose id comes from the ARGS argument. A cursor loader reads the poll row, and
 * onLoadFinished parses its JSON choices into two parallel lists: the adapter's labels and
 * mChoiceIds. Both keep the same order, so a tapped position maps to its choice id. Answering goes
 * through ServerApi.answerPoll and fetches the poll again on response; creation also starts one
 * fetch.
 */
package me.welretor.ui.poll;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.db.tables.PollTable;
import me.welretor.model.SinglePollResponse;
import me.welretor.ui.BaseListFragment;

/**
 * A poll (its id in ARGS): the question as title, the choices with their answer counts, the user's answer checked.
 * A tap on a choice answers the poll.
 */
public class PollFragment extends BaseListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private String mPollId;
    /**
     * Indexed the same as the adapter's rows; both lists are cleared and refilled together on
     * every load.
     */
    private final List<String> mChoiceIds = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // mPollId must be set before initLoader, because onCreateLoader builds the URI from it.
        mPollId = getArguments().getString(ARGS);
        mAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_single_choice);
        getAbsListView().setAdapter(mAdapter);
        getAbsListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        getLoaderManager().initLoader(0, null, this);
        ServerApi.getPollById(mPollId, null);
    }

    @Override
    public void onListItemClick(AbsListView listView, View view, int position, long id) {
        ServerApi.answerPoll(mChoiceIds.get(position), mPollId, new NetworkRequestCallBack<SinglePollResponse>() {
            @Override
            protected void handleResponse(ApiResponse<SinglePollResponse> response) {
                ServerApi.getPollById(mPollId, null);
            }
        });
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(getActivity(), PollTable.buildPollForId(mPollId), PollViewModelList.PollQuery.PROJECTION,
                null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Returns without touching the list when there is no poll row or the fragment is no longer
        // attached.
        if (data == null || !data.moveToFirst() || !isAdded()) {
            return;
        }
        setActionBarTitle(data.getString(PollViewModelList.PollQuery.QUESTION_INDEX));
        String answer = data.getString(PollViewModelList.PollQuery.ANSWER_INDEX);
        mAdapter.clear();
        mChoiceIds.clear();
        // Choices are a JSON array of objects with id, text and count; for example,
        // {"id":"c1","text":"Yes","count":3} becomes the label "Yes (3)".
        JsonArray choices = new JsonParser().parse(data.getString(PollViewModelList.PollQuery.CHOICES_INDEX)).getAsJsonArray();
        for (int i = 0; i < choices.size(); i++) {
            JsonObject choice = choices.get(i).getAsJsonObject();
            mChoiceIds.add(choice.get("id").getAsString());
            mAdapter.add(choice.get("text").getAsString() + " (" + choice.get("count").getAsInt() + ")");
            // Only the choice whose id equals the stored answer is checked; a null answer checks
            // none.
            getAbsListView().setItemChecked(i, mChoiceIds.get(i).equals(answer));
        }
        updateCustomEmptyView(false);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }
}
