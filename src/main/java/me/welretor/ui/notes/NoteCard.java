package me.welretor.ui.notes;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import me.welretor.R;
import me.welretor.db.spec.SessionNote;
import me.welretor.ui.cards.BaseCardView;

/**
 * A card showing the user's note on a session; a tap opens it for editing.
 */
public class NoteCard extends BaseCardView {

    private final TextView mNoteText;
    private final TextView mUpdatedText;
    private SessionNote mSessionNote;

    public NoteCard(Context context) {
        this(context, null);
    }

    public NoteCard(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NoteCard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(context, R.layout.card_note, this);
        mNoteText = (TextView) findViewById(R.id.note_text);
        mUpdatedText = (TextView) findViewById(R.id.note_updated);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSessionNote != null) {
                    mContext.startActivity(NewNoteActivity.createIntent(mContext, mSessionNote.getSessionId(), null));
                }
            }
        });
    }

    public void setup(SessionNote sessionNote) {
        mSessionNote = sessionNote;
        mNoteText.setText(sessionNote.getNote());
        if (sessionNote.getUpdated() > 0) {
            mUpdatedText.setText(DateUtils.getRelativeTimeSpanString(sessionNote.getUpdated()));
            mUpdatedText.setVisibility(VISIBLE);
        } else {
            mUpdatedText.setVisibility(GONE);
        }
    }
}
