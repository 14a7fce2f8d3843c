/*
 * Looks up a list's type by its id and then replaces itself in root_container with the screen for
 * that type: agenda, exhibitor tabs, speaker list or a general item list. The id and an optional
 * title arrive in the arguments. onResume restarts a CursorLoader on the list table, and
 * onLoadFinished reads the type ordinal, plus the name when no title was passed. It posts the
 * ordinal to a main-thread Handler, which maps it to a ListType and commits the replacement.
 */
package me.welretor.ui;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.widget.Toast;

import me.welretor.R;
import me.welretor.db.tables.ListTable;
import me.welretor.model.ListType;
import me.welretor.ui.agenda.MainAgendaFragment;
import me.welretor.ui.exhibitor.ExhibitorTabPagerFragment;
import me.welretor.ui.itemlists.BaseItemsListFragment;
import me.welretor.ui.speaker.SpeakerListFragment;
import me.welretor.util.DDLog;

import org.apache.commons.lang3.StringUtils;

public class ListRouterFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Serves both as the loader id and as the what code of the message carrying the type.
	 */
	private static final int LIST_TYPE_LOADER_ID = 138;
	
	private String mListId;
	private String mTitle;
	private Context mContext;


	/**
	 * Stores the id under "ARGS" and the title under "TITLE"; the speaker and default fragments
	 * later receive this same Bundle.
	 */
	public static ListRouterFragment createInstance(String listId, String title) {
		ListRouterFragment f = new ListRouterFragment();

		Bundle args = new Bundle();
		args.putString("ARGS", listId);
		args.putString("TITLE", title);


		f.setArguments(args);

		return f;
	}
	
	@Override
	public void onAttach(Activity activity) {
	    super.onAttach(activity);
	    mContext = activity;
	}

	
	public ListRouterFragment() {
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

	    mListId = getArguments().getString("ARGS");
	    if (StringUtils.isEmpty(mListId)) {
	    	// With no list id there is nothing to route, so a toast is shown and the hosting
	    	// activity is finished.
	    	Toast.makeText(mContext, getString(R.string.error_bad_screen_configuration_), Toast.LENGTH_SHORT).show();
	    	getActivity().finish();
	    }
	    	
	    mTitle = getArguments().getString("TITLE");
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// restartLoader drops any earlier result and queries again on every resume, which also
		// retries a routing that was skipped while the fragment was not resumed.
		getLoaderManager().restartLoader(LIST_TYPE_LOADER_ID, null, this);
	}


    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case LIST_TYPE_LOADER_ID:

                    int typeInt = message.arg1;

                    ListType listType;
                    try {
                        // An ordinal outside the enum's range throws here and the list falls back
                        // to REGULAR; for example, a stored type of 99 with fewer constants gives
                        // the default item list.
                        listType = ListType.values()[typeInt];
                    } catch (Exception e ){

                        DDLog.e(DDLog.DEFAULT_TAG, e.getMessage(), e);
                        listType = ListType.REGULAR;
                    }

                    Fragment f = null;

                    switch (listType) {
                        case AGENDA:
                            f = MainAgendaFragment.createInstance(mListId, mTitle);
                            break;
                        case EXHIBITORS:
                            f = ExhibitorTabPagerFragment.createInstance(mListId, mTitle);
                            break;
                        case SPEAKERS:
                            f = new SpeakerListFragment();
                            f.setArguments(getArguments());
                            break;
                        default:
                            f = new BaseItemsListFragment();
                            f.setArguments(getArguments());
                            break;
                    }

                    // left before the list's type came: onResume loads it again
                    if (f != null && isResumed()) {
                        getFragmentManager().beginTransaction()
                                .setCustomAnimations(
                                        android.R.anim.fade_in, android.R.anim.fade_out,
                                        android.R.anim.fade_in, android.R.anim.fade_out)
                                .replace(R.id.root_container, f).commit();
                    }

                    break;
            }
        }
    };

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return new CursorLoader(mContext, ListTable.buildGetListTypeByListIdUri(mListId), new String[] {"type", "name"}, null, null, null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

		// If there is no row, or reading the columns throws, the type stays REGULAR.
		int typeInt = ListType.REGULAR.ordinal();

		if (cursor != null && cursor.moveToFirst()) {

            try {
                typeInt = cursor.getInt(cursor.getColumnIndex("type"));

                // Fill in title if not passed in
                if (StringUtils.isEmpty(mTitle)) {
                    mTitle = cursor.getString(cursor.getColumnIndex("name"));
                }


            } catch (Exception e ){

				DDLog.e(DDLog.DEFAULT_TAG, e.getMessage(), e);
                typeInt = ListType.REGULAR.ordinal();
			}

		}
		
		Message message = new Message();
		message.what = LIST_TYPE_LOADER_ID;
		message.arg1 = typeInt;
		
		// Posting to the Handler moves the fragment transaction out of onLoadFinished, where the
		// support FragmentManager refuses to commit.
		handler.sendMessage(message);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}
	
}
