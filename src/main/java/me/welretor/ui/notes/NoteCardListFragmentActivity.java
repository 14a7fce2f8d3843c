package me.welretor.ui.notes;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yahoo.squidb.data.SquidCursor;

import me.welretor.R;
import me.welretor.activity.BaseFragmentActivity;
import me.welretor.db.dao.SessionNoteDAO;
import me.welretor.db.spec.SessionNote;

/**
 * All the user's session notes, newest first, one card each.
 */
public class NoteCardListFragmentActivity extends BaseFragmentActivity implements LoaderManager.LoaderCallbacks<SquidCursor<SessionNote>> {

    private static final int NOTES_LOADER_ID = 0;

    private LinearLayout mNotes;
    private TextView mEmptyView;

    public static Intent createIntent(Context context) {
        return new Intent(context, NoteCardListFragmentActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.note_card_list);
        setTitle(R.string.notes);
        mNotes = (LinearLayout) findViewById(R.id.notes_container);
        mEmptyView = (TextView) findViewById(R.id.notes_empty);
        getSupportLoaderManager().initLoader(NOTES_LOADER_ID, null, this);
    }

    @Override
    public Loader<SquidCursor<SessionNote>> onCreateLoader(int id, Bundle args) {
        return new SessionNoteDAO().getAllNotesLoader(this);
    }

    @Override
    public void onLoadFinished(Loader<SquidCursor<SessionNote>> loader, SquidCursor<SessionNote> data) {
        mNotes.removeAllViews();
        // a cursor delivered again (the activity recreated) is past its last row
        data.moveToPosition(-1);
        while (data.moveToNext()) {
            SessionNote sessionNote = new SessionNote();
            sessionNote.readPropertiesFromCursor(data);
            NoteCard noteCard = new NoteCard(this);
            noteCard.setup(sessionNote);
            mNotes.addView(noteCard);
        }
        mEmptyView.setVisibility(mNotes.getChildCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onLoaderReset(Loader<SquidCursor<SessionNote>> loader) {
        mNotes.removeAllViews();
    }
}
