package me.welretor.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import me.welretor.R;
import me.welretor.cache.service.EventDataNetworkRequestCallBack;

/**
 * A fragment showing one list. The layout of {@link #getViewIdToInflate()} holds the list as
 * {@code @android:id/list} and may hold its empty view as {@code @android:id/empty}, with the text
 * {@code empty_list_textview} and the progress {@code loading_spinner} inside (see base_list_empty_view).
 */
public class BaseListFragment extends BaseFragment {

    protected View mEmptyView;
    protected View mLoadingView;
    private AbsListView mAbsListView;

    // ServerApi reports the progress of its fetches here: 1 running, 2 error, 3 finished
    private final ResultReceiver mReceiver = new ResultReceiver(new Handler(Looper.getMainLooper())) {
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // Results can arrive after the fragment is detached, so they only change the views
            // while it is added.
            if (isAdded()) {
                // Any code but running (error or finished) swaps the progress for the empty text.
                updateCustomEmptyView(resultCode == EventDataNetworkRequestCallBack.STATUS_RUNNING);
            }
        }
    };

    public int getViewIdToInflate() {
        return R.layout.base_list_fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getViewIdToInflate(), container, false);
        mAbsListView = (AbsListView) view.findViewById(android.R.id.list);
        mEmptyView = view.findViewById(R.id.empty_list_textview);
        mLoadingView = view.findViewById(R.id.loading_spinner);
        View emptyContainer = view.findViewById(android.R.id.empty);
        // Without @android:id/empty in the layout, the list gets no empty view and the text and
        // progress never take its place.
        if (emptyContainer != null) {
            mAbsListView.setEmptyView(emptyContainer);
        }
        mAbsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Subclasses get the list itself rather than the AdapterView parent, so they
                // always receive an AbsListView.
                onListItemClick(mAbsListView, v, position, id);
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Views are dropped with the view hierarchy, so getAbsListView returns null until the next
        // onCreateView.
        mAbsListView = null;
        mEmptyView = null;
        mLoadingView = null;
    }

    public AbsListView getAbsListView() {
        return mAbsListView;
    }

    public ResultReceiver getReceiver() {
        return mReceiver;
    }

    public void onListItemClick(AbsListView listView, View view, int position, long id) {
    }

    /**
     * Shows the list's content once it is loaded, or its loading progress while it is not.
     */
    public void setListShown(boolean shown) {
        updateCustomEmptyView(!shown);
    }

    /**
     * Shows, in the empty list, either the progress (still loading) or the text saying that it is empty.
     */
    public void updateCustomEmptyView(boolean isLoading) {
        // Either view may be missing from the layout or already released, so each one is checked
        // on its own.
        if (mLoadingView != null) {
            mLoadingView.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        }
        if (mEmptyView != null) {
            mEmptyView.setVisibility(isLoading ? View.GONE : View.VISIBLE);
        }
    }
}
