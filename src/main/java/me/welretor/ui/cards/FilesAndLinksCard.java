/*
 * Shows a session's files and links in a list card that holds at most AgendaCardView.MAX_ROWS
 * rows. When there are more files, a footer opens the full list in
 * SessionFileLinksListFragmentActivity. setup stores the item and session ids that onRowClicked
 * later sends with its metric, so setup has to run before rows can be tapped. A tap records an
 * action metric and then opens the file's URL with ACTION_VIEW, or shows a toast when no app can
 * handle it.
 */
package me.welretor.ui.cards;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import me.welretor.R;
import me.welretor.analytics.MetricBuilder;
import me.welretor.image.Utils;
import me.welretor.model.ItemFile;
import me.welretor.ui.itemlists.SessionFileLinksListFragmentActivity;
import me.welretor.ui.util.UIUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * The files and links of a session: the first three, and "view all" for the rest; a tap opens one.
 */
public class FilesAndLinksCard extends ListCardView<ItemFile> {

    /**
     * Set in setup and read only by onRowClicked, as metric metadata.
     */
    private String mItemId;
    private String mSessionId;

    public FilesAndLinksCard(Context context) {
        this(context, null);
    }

    public FilesAndLinksCard(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FilesAndLinksCard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setup(List<ItemFile> files, final String itemId, String fromViewLocation, final String sessionId) {
        mItemId = itemId;
        mSessionId = sessionId;
        setTitle(mContext.getString(R.string.files_and_links));
        // The comparison is strict, so a list of exactly MAX_ROWS files shows every row with no
        // footer, while one more file cuts the rows to MAX_ROWS and shows the footer.
        boolean hasMore = files.size() > AgendaCardView.MAX_ROWS;
        // subList is a view backed by files, not a copy.
        setData(hasMore ? files.subList(0, AgendaCardView.MAX_ROWS) : files, fromViewLocation);
        if (hasMore) {
            // The footer counts every file, not just the rows shown, so with MAX_ROWS + 2 files it
            // states MAX_ROWS + 2.
            setFooterText(String.format(mContext.getString(R.string.view_items), files.size(), mContext.getString(R.string.files_and_links)));
            setViewAllIntentOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the final parameters captured when setup ran, not the fields.
                    mContext.startActivity(SessionFileLinksListFragmentActivity.createIntent(mContext, itemId, sessionId));
                }
            });
            showFooter();
        } else {
            // Footer visibility follows hasMore on each setup call, so the footer is hidden
            // explicitly in this branch.
            hideFooter();
        }
    }

    @Override
    public View createRowView(ItemFile file, int position) {
        // attachToRoot is false: the card is used only for layout params, and the returned row is
        // added by the caller.
        View row = LayoutInflater.from(mContext).inflate(R.layout.session_file_list_item, this, false);
        TextView name = (TextView) row.findViewById(R.id.file_name_textView);
        name.setText(file.getName());
        name.setTextColor(UIUtils.getPrimaryColor(mContext));
        return row;
    }

    @Override
    protected void onRowClicked(ItemFile file, int position) {
        // Index is the row's position among the rows shown, which is always below MAX_ROWS.
        MetricBuilder.create()
                .setMetricType("action")
                .setIdentifier("attachmentButton")
                .addMetadata("FileId", file.getId())
                .addMetadata("ItemId", mItemId)
                .addMetadata("AssociatedViewItemId", mSessionId)
                .addMetadata("View", mFromViewLocation)
                .addMetadata("Index", position)
                .addMetadata("Type", "file")
                .track();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // With a null or empty URL the intent has no data, and canIntentBeHandled alone decides
        // between opening and the toast.
        if (StringUtils.isNotEmpty(file.getUrl())) {
            intent.setData(Uri.parse(file.getUrl()));
        }
        // Checking first avoids the ActivityNotFoundException that startActivity throws when no
        // activity matches the intent.
        if (Utils.canIntentBeHandled(mContext, intent)) {
            mContext.startActivity(intent);
        } else {
            Toast.makeText(mContext, R.string.action_cannot_be_handled, Toast.LENGTH_LONG).show();
        }
    }
}
