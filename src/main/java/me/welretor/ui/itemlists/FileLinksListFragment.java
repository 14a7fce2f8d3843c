/*
 * Lists the file links of one list, whose id comes from the hosting activity's "ARGS" intent
 * extra, using a CursorLoader sorted by file name. The user can open a link or tick several links
 * and email them. Each row's checkbox adds or removes its cursor position in a shared set. The
 * first tick starts a support action mode with this fragment as the callback, and later ticks
 * refresh that mode. The mode's title and menu are rebuilt from the size of the set, and ending
 * the mode clears the set and redraws the rows. Tapping a row's touch layer ends any action mode
 * and sends an ACTION_VIEW intent for that row's link.
 */
package me.welretor.ui.itemlists;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashSet;
import java.util.Set;

import me.welretor.EventConfigManager;
import me.welretor.R;
import me.welretor.analytics.MetricBuilder;
import me.welretor.db.tables.FileTable;
import me.welretor.image.Utils;
import me.welretor.ui.BaseNavigationDrawerFragmentActivity;
import me.welretor.util.DDLog;
import me.welretor.util.LogUtils;

import org.apache.commons.lang3.StringUtils;

public class FileLinksListFragment extends AbstractListView implements ActionMode.Callback{

    private Context mContext;

    private static final String TAG = LogUtils.getTag(FileLinksListFragment.class);
    /**
     * Returned by getLoaderIdentifier so the base class can start the loader; it differs from the
     * 1201 used by SessionFileLinksListFragment.
     */
    private static final int FILE_LINK_LOADER_ID = 1302;
    private String listId;
    private ListView mListView;
    private ActionMode mActionMode;
    /**
     * Holds the cursor positions of ticked rows, not file ids. getViewImpl reads it to restore
     * checkboxes, onPrepareActionMode counts it, emailIntent turns it into the mail body, and
     * clearAllCheckMark empties it.
     */
    private Set<Integer> mCheckedPosition= new HashSet<>();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mListView = (ListView)getAbsListView();
        mListView.setCacheColorHint(Color.TRANSPARENT);
        // Multi-choice mode is set here, but the ticks the rest of the class uses are kept in
        // mCheckedPosition by the checkbox listeners.
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Currently no toolbar options to be handled
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    protected boolean isSearch() {
        return false;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        super.onLoadFinished(cursorLoader, cursor);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    protected CursorLoader createCursorLoader(int id, Bundle args) {
        // listId must already be set by getIntentArgs. The LOCALIZED collation sorts names by the
        // device locale rather than by raw byte order.
        return new CursorLoader(mContext, FileTable.buildByListId(listId), UtilCursor.IFileQuery.PROJECTION, null, null,
        		"file_name COLLATE LOCALIZED");
    }

    @Override
    protected void getViewImpl(final View v, Context context, Cursor c) {
        // Columns are read by index from the query projection: 1 is the file id, 2 the name and 3
        // the link.
        final String fileName = c.getString(2);
        FrameLayout flTouchInterceptor = (FrameLayout) v.findViewById(R.id.touch_interceptor);
    	TextView tvFileName = (TextView)v.findViewById(R.id.file_name_textView);
        final String fileLink = c.getString(3);
        final String fileId = c.getString(1);
        final int position = c.getPosition();
    	tvFileName.setText(fileName);
        final CheckBox cbCheckBoxLayout = (CheckBox)v.findViewById(R.id.file_multi_mode_checkBox);
        // Row views are recycled, so the checkbox is set in both directions on every bind;
        // otherwise a reused view would keep the tick of a different row.
        if(mCheckedPosition.contains(position)){
            cbCheckBoxLayout.setChecked(true);
        }else{
            cbCheckBoxLayout.setChecked(false);
        }
        cbCheckBoxLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is reattached on each bind and captures this row's position; by the
                // time onClick runs, isChecked already shows the new state.
                if(cbCheckBoxLayout.isChecked()){
                    mCheckedPosition.add(position);
                }else{
                    mCheckedPosition.remove(position);
                }
                // The first tick starts the mode, and onCreateActionMode stores it. Later ticks
                // call invalidate so onPrepareActionMode recounts; when the count drops to 0, the
                // mode finishes itself.
                if(mActionMode == null){
                    ((BaseNavigationDrawerFragmentActivity) getActivity()).startSupportActionMode(FileLinksListFragment.this);
                }else{
                    mActionMode.invalidate();
                }
            }
        });
        flTouchInterceptor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing the mode also clears every tick through onDestroyActionMode before the
                // link opens.
                if (mActionMode != null) {
                    mActionMode.finish();
                }
                onClicked(fileLink,fileId);
            }
        });

    }

    @Override
    protected View newViewImpl(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.file_list_item, parent, false);
    }

    @Override
    protected void getIntentArgs() {
        String args = getIntent().getStringExtra("ARGS");
        // When the extra is missing, a toast is shown and the activity is finished, and listId is
        // left null.
        if (args == null) {
            Toast.makeText(mContext, R.string.error_bad_screen_configuration_, Toast.LENGTH_SHORT).show();
            getActivity().finish();
        }
        listId = args;
    }

    @Override
    protected int getLoaderIdentifier() {
        return FILE_LINK_LOADER_ID;
    }

    @Override
    protected void triggerDataSync() {
    }

    @Override
    protected void goSearch() {
    }

    @Override
    protected int getGroupColumn() {
        return 0;
    }

    @Override
    protected int getHeaderLayout() {
        return 0;
    }

    @Override
    public boolean isSectionEnabled() {
        return false;
    }

    @Override
    protected void onItemSelection(AbsListView parent, View view, int position, long id) {
        // Nothing to do
    }

    @Override
    public void onPause(){
        super.onPause();
        // Closing the mode on pause also clears all ticks, because onDestroyActionMode runs as a
        // result.
        if(mActionMode != null){
            mActionMode.finish();
        }
    }

    @Override
    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        mActionMode= actionMode;
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        // The menu is rebuilt on every invalidate. The title uses a plural string with the count,
        // so 3 ticks selects the "links" form for 3.
        menu.clear();
        actionMode.setTitle(getResources().getQuantityString(R.plurals.links,
                mCheckedPosition.size(), mCheckedPosition.size()));
        // A count of 0 finishes the mode and returns true. Any other count inflates the email menu
        // and returns false.
        switch (mCheckedPosition.size()) {
            case 0:
                actionMode.finish();
                break;
            default:
                getActivity().getMenuInflater().inflate(R.menu.file_email_menu, menu);
                return false;
        }
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
        if(menuItem.getItemId() == R.id.menu_file_email){
            emailIntent();
            return true;
        }
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode actionMode) {
        // Dropping the reference makes the next tick start a new mode, and clearing the marks
        // redraws every row unticked.
        mActionMode = null;
        clearAllCheckMark();
    }

    @Override
    public String getViewTrackerConstant() {
        return "file";
    }

    @Override
    protected void trackFragmentView() {
        MetricBuilder.create()
                .setMetricType("view")
                .setIdentifier(getViewTrackerConstant())
                .addMetadata("ListId", listId)
                .track();
    }
    /**
     * Records an "action" metric for a link tap, tagged with the row's file id.
     */
    private void trackFileAttachmentMetric(String id) {
        MetricBuilder.create()
                .setMetricType("action")
                .setIdentifier("attachmentButton")
                .addMetadata("LinkId", id)
                .addMetadata("Type", "file")
                .track();
    }
    protected void onClicked(String fileLink, String id) {
        trackFileAttachmentMetric(id);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // An empty or null link leaves the intent without data; canIntentBeHandled then decides
        // between starting it and showing a toast.
        if(!StringUtils.isEmpty(fileLink)){
            intent.setData(Uri.parse(fileLink));
        }
        if (Utils.canIntentBeHandled(getActivity(),intent)) {
        	startActivity(intent);
        } else {
            Toast.makeText(getActivity(), R.string.action_cannot_be_handled, Toast.LENGTH_LONG).show();
        }
    }

    private void clearAllCheckMark(){
        mCheckedPosition.clear();
        // notifyDataSetChanged rebinds the visible rows so that getViewImpl unticks their
        // checkboxes from the now-empty set.
        getAbstractAdapter().notifyDataSetChanged();
    }

    private void emailIntent(){
        try {
            String emailBody="";
            if(getAbstractAdapter() != null){
                Cursor cursor= getAbstractAdapter().getCursor();
                if(cursor != null){
                    StringBuilder fileString=new StringBuilder();
                    int position= 1;
                    // The loop follows the HashSet's iteration order, not list order. The
                    // numbering counts only positions the cursor can reach, so ticks at 0 and 4
                    // give "1. linkA", a blank line, then "2. linkB".
                    for(Integer selectedPosition : mCheckedPosition){
                        if(cursor.moveToPosition(selectedPosition)){
                            fileString.append(position).append(". ").append(cursor.getString(3));
                            fileString.append("\n\n");
                            position++;
                        }
                    }
                    emailBody=fileString.toString();
                }
            }
            Intent intent =new Intent(Intent.ACTION_SENDTO);

            // A mailto URI with an empty recipient lets the user choose the address. The subject
            // fills the string resource with the current event's name.
            intent.setData(Uri.fromParts("mailto", "", null));
            intent.putExtra(Intent.EXTRA_SUBJECT, String.format(getResources().getString(R.string.link_email_subject), EventConfigManager.getInstance(mContext).getEventConfig().getName()));
            intent.putExtra(Intent.EXTRA_TEXT, emailBody);

            startActivity(Intent.createChooser(intent, "Send Email"));
        }catch (Exception e){
            DDLog.e(TAG,e.getMessage(),e);
            Toast.makeText(mContext, R.string.generic_error_message, Toast.LENGTH_SHORT).show();
        }
    }
}
