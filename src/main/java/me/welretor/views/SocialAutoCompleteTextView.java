/*
 * Multi-token text field that suggests mentions after "@" and hashtags after "#". After every
 * edit, it takes the token ending at the cursor. If that token is new and at least two characters
 * long, it asks the server for mentions or hashtags. showSuggestions fills the drop-down adapter
 * and records each suggestion's object under its text. replaceText notes the object the user
 * picks, and getMetadataTags keeps those picks whose text still appears in the field.
 */
package me.welretor.views;

import android.content.Context;
import android.support.v7.widget.AppCompatMultiAutoCompleteTextView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.MultiAutoCompleteTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.model.Hashtag;
import me.welretor.model.Mention;

/**
 * The text of a post: typing "@" or "#" and two letters suggests the event's people and items
 * (ServerApi.getMentions) or hashtags (ServerApi.getHashtags). The suggestions picked that are still in the text
 * are the post's metadata tags.
 */
public class SocialAutoCompleteTextView extends AppCompatMultiAutoCompleteTextView {

    private static final int THRESHOLD = 2;

    private final ArrayAdapter<String> mAdapter;
    /**
     * Entries from earlier queries are never removed; a text maps to whichever object last
     * produced it.
     */
    private final Map<String, Object> mSuggestions = new HashMap<>();
    /**
     * The same tag can be added more than once; getMetadataTags drops the repeats.
     */
    private final List<Object> mPickedTags = new ArrayList<>();
    private final SocialTokenizer mTokenizer = new SocialTokenizer();
    /**
     * Stops a second request when an edit leaves the token under the cursor unchanged.
     */
    private String mLastQuery;

    public SocialAutoCompleteTextView(Context context) {
        this(context, null);
    }

    public SocialAutoCompleteTextView(Context context, AttributeSet attrs) {
        // Passes the appcompat autocomplete style attribute as the default, so the field takes the
        // theme's autocomplete look.
        this(context, attrs, android.support.v7.appcompat.R.attr.autoCompleteTextViewStyle);
    }

    public SocialAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The list starts empty and is filled only by showSuggestions.
        mAdapter = new ArrayAdapter<>(context, android.R.layout.simple_dropdown_item_1line, new ArrayList<String>());
        setAdapter(mAdapter);
        setTokenizer(mTokenizer);
        setThreshold(THRESHOLD);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, including the one replaceText makes when a suggestion is
                // chosen.
                fetchSuggestions(s);
            }
        });
    }

    /**
     * @return the mentions and hashtags picked among the suggestions that are still in the text
     */
    public List<Object> getMetadataTags() {
        String text = getText().toString();
        List<Object> tags = new ArrayList<>();
        for (Object tag : mPickedTags) {
            // contains is a substring test, so a kept "@ann" also counts as present when the text
            // holds "@anna".
            if (text.contains(toText(tag)) && !tags.contains(tag)) {
                tags.add(tag);
            }
        }
        return tags;
    }

    @Override
    protected void replaceText(CharSequence text) {
        // A chosen text that no response produced finds no object and is not recorded.
        Object tag = mSuggestions.get(text.toString());
        if (tag != null) {
            mPickedTags.add(tag);
        }
        super.replaceText(text);
    }

    private void fetchSuggestions(CharSequence text) {
        // getSelectionEnd is negative when the field has no selection; there is no token to read
        // then.
        int end = getSelectionEnd();
        if (end < 0) {
            return;
        }
        // findTokenStart returns the cursor itself when the word is not a tag, which leaves an
        // empty token that the length check rejects.
        int start = mTokenizer.findTokenStart(text, end);
        final String token = text.subSequence(start, end).toString();
        // Example: for "hi @jo" with the cursor at the end, the token is "@jo", so getMentions is
        // asked for "jo".
        if (token.length() < THRESHOLD || token.equals(mLastQuery)) {
            return;
        }
        mLastQuery = token;
        // A non-empty token always starts with "@" or "#", because findTokenStart gives any other
        // start back as the cursor.
        if (token.charAt(0) == '@') {
            ServerApi.getMentions(token.substring(1), new NetworkRequestCallBack<List<Mention>>() {
                @Override
                protected void handleResponse(ApiResponse<List<Mention>> response) {
                    showSuggestions(response.getValue());
                }
            });
        } else if (token.charAt(0) == '#') {
            ServerApi.getHashtags(token.substring(1), new NetworkRequestCallBack<List<Hashtag>>() {
                @Override
                protected void handleResponse(ApiResponse<List<Hashtag>> response) {
                    showSuggestions(response.getValue());
                }
            });
        }
    }

    private void showSuggestions(List<?> tags) {
        if (tags == null) {
            return;
        }
        // Each response replaces the earlier list.
        mAdapter.clear();
        for (Object tag : tags) {
            mSuggestions.put(toText(tag), tag);
            mAdapter.add(toText(tag));
        }
        mAdapter.notifyDataSetChanged();
        // The answer arrives later, so filtering is redone only if the field still has focus and
        // still has enough text to filter.
        if (hasFocus() && enoughToFilter()) {
            performFiltering(getText(), 0);
        }
    }

    private static String toText(Object tag) {
        // Anything that is not a Mention is treated as a Hashtag.
        return tag instanceof Mention ? "@" + ((Mention) tag).getName() : "#" + ((Hashtag) tag).getName();
    }

    /**
     * A token is a word that starts with "@" or "#", up to the cursor.
     */
    private static class SocialTokenizer implements MultiAutoCompleteTextView.Tokenizer {

        @Override
        public int findTokenStart(CharSequence text, int cursor) {
            int start = cursor;
            // Walks back to the character after the nearest whitespace, or to the start of the
            // text.
            while (start > 0 && !Character.isWhitespace(text.charAt(start - 1))) {
                start--;
            }
            // For "a #tag" with the cursor at 6, the start is 2 ("#"); for "a tag" it returns 6,
            // so no token.
            return start < cursor && (text.charAt(start) == '@' || text.charAt(start) == '#') ? start : cursor;
        }

        @Override
        public int findTokenEnd(CharSequence text, int cursor) {
            int end = cursor;
            // Walks forward to the next whitespace or to the end of the text.
            while (end < text.length() && !Character.isWhitespace(text.charAt(end))) {
                end++;
            }
            return end;
        }

        @Override
        public CharSequence terminateToken(CharSequence text) {
            // The trailing space ends the inserted tag, so the next typed word starts a new token.
            return text + " ";
        }
    }
}
