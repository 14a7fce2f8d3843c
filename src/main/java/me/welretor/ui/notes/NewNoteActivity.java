/*
 * Lets the user write the note for one session. onCreate loads the stored note for the session id
 * through SessionNoteDAO. The save menu item writes the text back with the current time, logs the
 * save and closes the screen. Only saveNote writes to the database.
 */
package me.welretor.ui.notes;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import me.welretor.R;
import me.welretor.activity.BaseFragmentActivity;
import me.welretor.analytics.MetricBuilder;
import me.welretor.db.dao.SessionNoteDAO;
import me.welretor.db.spec.SessionNote;

/**
 * Writes or edits the user's note on a session; it is kept in the local database.
 */
public class NewNoteActivity extends BaseFragmentActivity {

    private static final String EXTRA_SESSION_ID = "sessionID";
    private static final String EXTRA_SESSION_TITLE = "sessionTitle";

    private EditText mNoteText;
    private String mSessionId;
    private SessionNote mSessionNote;
    private final SessionNoteDAO mSessionNoteDao = new SessionNoteDAO();

    public static Intent createIntent(Context context, String sessionId, String sessionTitle) {
        Intent intent = new Intent(context, NewNoteActivity.class);
        intent.putExtra(EXTRA_SESSION_ID, sessionId);
        intent.putExtra(EXTRA_SESSION_TITLE, sessionTitle);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_note);
        mNoteText = (EditText) findViewById(R.id.note_text);
        mSessionId = getIntent().getStringExtra(EXTRA_SESSION_ID);
        String title = getIntent().getStringExtra(EXTRA_SESSION_TITLE);
        setTitle(title != null ? title : getString(R.string.edit_note));

        mSessionNote = mSessionNoteDao.getNoteBySessionID(this, mSessionId);
        // The text is filled only on a fresh start. After a configuration change the EditText
        // restores what was being typed, and this line would overwrite it with the stored note.
        if (mSessionNote != null && savedInstanceState == null) {
            mNoteText.setText(mSessionNote.getNote());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Always shown on the action bar; onOptionsItemSelected checks for this item's id.
        menu.add(Menu.NONE, R.id.menu_save_note, Menu.NONE, R.string.save).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_save_note) {
            saveNote();
            // The screen closes straight after the save; any other menu item goes to the base
            // class.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void saveNote() {
        // With no stored note yet, a new one is made for this session id, and later saves from
        // this screen update that same object.
        if (mSessionNote == null) {
            mSessionNote = new SessionNote();
            mSessionNote.setSessionId(mSessionId);
        }
        mSessionNote.setNote(mNoteText.getText().toString());
        // Records the time of the save in milliseconds since the epoch, on every save, whether the
        // note is new or edited.
        mSessionNote.setUpdated(System.currentTimeMillis());
        mSessionNoteDao.saveNote(this, mSessionNote);
        MetricBuilder.create()
                .setMetricType("action")
                .setIdentifier("saveSessionNoteButton")
                .addMetadata("ItemId", mSessionId)
                .track();
    }
}
