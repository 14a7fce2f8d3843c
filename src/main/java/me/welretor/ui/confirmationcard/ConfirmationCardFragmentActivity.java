/*
 * Opens a screen that shows a Confirmation's title and message on a card, with a done button that
 * closes it. showConfirmationCards puts the Serializable confirmation into the intent under
 * CONFIRMATION_KEY, and onCreate reads it back under that same key. Both sides must keep using
 * that one key.
 */
package me.welretor.ui.confirmationcard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import me.welretor.R;
import me.welretor.activity.BaseFragmentActivity;
import me.welretor.model.Confirmation;

/**
 * Shows the confirmation that the event API answered for something the user did (for example a post).
 */
public class ConfirmationCardFragmentActivity extends BaseFragmentActivity {

    private static final String CONFIRMATION_KEY = "confirmation";

    /**
     * Shows the confirmation, if the server answered one.
     */
    public static void showConfirmationCards(Confirmation confirmation, Activity activity) {
        // A null confirmation or a null activity makes the call do nothing, so callers can pass a
        // server answer straight through without checking it first.
        if (confirmation != null && activity != null) {
            Intent intent = new Intent(activity, ConfirmationCardFragmentActivity.class);
            intent.putExtra(CONFIRMATION_KEY, confirmation);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Confirmation confirmation = (Confirmation) getIntent().getSerializableExtra(CONFIRMATION_KEY);
        ViewGroup container = (ViewGroup) findViewById(R.id.root_container);
        // Inflating with attachToRoot set to true returns the container rather than the card's
        // root view. The id lookups below therefore search inside the container.
        View card = getLayoutInflater().inflate(R.layout.confirmation_card, container, true);
        ((TextView) card.findViewById(R.id.confirmation_title)).setText(confirmation.getTitle());
        ((TextView) card.findViewById(R.id.confirmation_message)).setText(confirmation.getMessage());
        // Done only finishes the screen; no result is returned to the caller.
        card.findViewById(R.id.confirmation_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
