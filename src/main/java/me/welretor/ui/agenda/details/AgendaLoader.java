/*
 * Builds one agenda item's detail record off the main thread from the content provider URI it is
 * given. loadInBackground reads the item's row and then attaches its sessions, speaker and
 * exhibitor links, files, a poll-existence flag, its surveys and, when it has one, its parent
 * item. The other overrides form the standard loader cycle: the result is cached between starts, a
 * content observer forces a reload when the URI's data changes, and a reset drops both the
 * observer and the cache. A null or empty main cursor yields an AgendaDTO built with code 3, and
 * an exception on the main cursor yields one built with code 2, each together with the URI.
 */
package me.welretor.ui.agenda.details;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;

import java.util.ArrayList;
import java.util.List;

import me.welretor.api.model.v2.dto.AgendaDTO;
import me.welretor.db.tables.ItemFileTable;
import me.welretor.db.tables.ItemRelationshipTable;
import me.welretor.db.tables.ItemTable;
import me.welretor.db.tables.PollTable;
import me.welretor.db.tables.SurveyTable;
import me.welretor.model.Item;
import me.welretor.model.ItemFile;
import me.welretor.model.Survey;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.ui.poll.PollViewModelList;
import me.welretor.util.DDLog;
import me.welretor.util.LogUtils;

import org.apache.commons.lang3.StringUtils;

public class AgendaLoader extends AsyncTaskLoader<AgendaDTO> {

    /**
     * This is where the loader stores the result of the load. Note that
     * then whenever the Loader is deactivated, the data is still cached so we
     * don't have to reload the data.
     */
    private AgendaDTO mAgendaDTO;
    /**
     * Created lazily on the first start and cleared in onReset, so a later start builds a fresh
     * one.
     */
    private Loader<AgendaDTO>.ForceLoadContentObserver mObserver;
    private final Uri mRequestedUri;

    public AgendaLoader(Context context, Uri agendaUri) {
        super(context);
        mRequestedUri = agendaUri;
    }

    @Override
    protected void onStartLoading() {

        // Start the loader to deliver results. If we already have data just
        // deliver it.
        if (mAgendaDTO != null) {
            deliverResult(mAgendaDTO);
        }

        // If our content changes on this URI we want to know
        // about it, so register an observer. Our observer can then call
        // forceLoad(), which can then reload the data (and deliver results).
        if (mObserver == null) {
            mObserver = new ForceLoadContentObserver();
        }
        // Registers for descendant URIs as well, so changes under the item's URI also trigger a
        // reload. This runs on every start, not only the first.
        getContext().getContentResolver().registerContentObserver(mRequestedUri, true, mObserver);
        // Reloads when a change arrived while stopped or when nothing is cached yet. Otherwise the
        // cached result delivered above is enough.
        if (takeContentChanged() || mAgendaDTO == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        super.onStopLoading();
        cancelLoad();
    }

    @Override
    public void deliverResult(AgendaDTO data) {
        // Drops results that finish after a reset, so cleared state is not refilled.
        if (isReset()) {
            // An async query came in while the loader is reset.
            return;
        }

        // Cached even while stopped, so that onStartLoading can deliver it later without querying
        // again.
        mAgendaDTO = data;
        if (isStarted()) {
            super.deliverResult(mAgendaDTO);
        }

    }

    @Override
    protected void onReset() {
        unRegisterObserver();
        mAgendaDTO = null;
    }

    private void unRegisterObserver() {
        if (mObserver != null) {
            getContext().getContentResolver().unregisterContentObserver(mObserver);
            mObserver = null;
        }
    }

    @Override
    public AgendaDTO loadInBackground() {
        ContentResolver contentResolver = getContext().getContentResolver();
        return loadAgendaEntity(contentResolver);
    }

    private AgendaDTO loadAgendaEntity(ContentResolver contentResolver) {

        AgendaDTO agendaDto = null;

        Cursor cursor = contentResolver.query(mRequestedUri, UtilCursor.IItemsQuery.PROJECTION, null, null, null);

        if (cursor == null) {
            DDLog.e("DD", "cursor is null");
            agendaDto = new AgendaDTO(3, mRequestedUri);
        } else {

            try {
                if (cursor.moveToFirst()) {

                    agendaDto = new AgendaDTO();

                    // The item must be set before the helpers run, because each of them reads
                    // agendaDto.getItem().getId(). If building it throws, the catch below returns
                    // the code 2 result instead.
                    Item item = new Item(cursor, false);
                    agendaDto.setItem(item);

                    // Each helper catches and logs its own exceptions, so a failing sub-query
                    // leaves that part unset and the rest of the DTO is still returned.
                    loadAgendaSessions(agendaDto, contentResolver);
                    loadAgendaRelationships(agendaDto, contentResolver);
                    loadAgendaFiles(agendaDto, contentResolver);

                    loadPollExists(agendaDto, contentResolver);
                    loadSurveys(agendaDto, contentResolver);

                    if (!StringUtils.isEmpty(agendaDto.getItem().getParentItemId())) {

                        Cursor parentCursor = null;
                        // A failed or empty parent lookup only leaves parentItem unset; the
                        // child's result is kept.
                        try {
                            Uri parentItemUri = ItemTable.buildItemUri(agendaDto.getItem().getParentItemId());
                            parentCursor = contentResolver.query(parentItemUri, UtilCursor.IItemsQuery.PROJECTION, null, null, null);
                            if (parentCursor != null && parentCursor.moveToFirst()) {
                                Item parentItem = new Item(parentCursor, false);
                                agendaDto.setParentItem(parentItem);
                            }
                        } catch (Exception ex) {
                            DDLog.e(DDLog.DEFAULT_TAG, ex.getMessage(), ex);
                        } finally {
                            if (parentCursor != null) {
                                parentCursor.close();
                            }
                        }
                    }

                } else {
                    DDLog.e("DD", "cursor is empty");
                    agendaDto = new AgendaDTO(3, mRequestedUri);
                }
            } catch (Exception exception) {
                DDLog.e(DDLog.DEFAULT_TAG, exception.getMessage(), exception);
                agendaDto = new AgendaDTO(2, mRequestedUri);
            } finally {

                // Runs on every path through the main cursor, including empty cursors and
                // exceptions.
                cursor.close();
            }
        }
        return agendaDto;
    }

    private void loadAgendaRelationships(AgendaDTO agendaDto, ContentResolver contentResolver) {
        Cursor cursor = contentResolver.query(ItemRelationshipTable.createByItemRelationshipSource(agendaDto.getItem().getId()), UtilCursor.IItemRelationshipQuery.PROJECTION, null, null, null);

        if (cursor != null) {

            try {

                List<AgendaDTO.ItemLink> speakers = new ArrayList<AgendaDTO.ItemLink>();
                List<AgendaDTO.ItemLink> exhibitors = new ArrayList<AgendaDTO.ItemLink>();

                // Relationship types are matched ignoring case. Rows of any other type are read
                // and then discarded.
                while (cursor.moveToNext()) {
                    AgendaDTO.ItemLink itemLink = new AgendaDTO.ItemLink(cursor);
                    if (itemLink.itemRelationshipType.equalsIgnoreCase("SessionToExhibitor")) {
                        exhibitors.add(itemLink);
                    } else if (itemLink.itemRelationshipType.equalsIgnoreCase("SessionToSpeaker")) {
                        speakers.add(itemLink);
                    }

                }
                // Both lists are set only after the loop finishes, so an exception partway through
                // leaves both unset rather than half filled.
                agendaDto.setExhibitors(exhibitors);
                agendaDto.setSpeakers(speakers);

            } catch (Exception exception) {
                DDLog.e(DDLog.DEFAULT_TAG, exception.getMessage(), exception);
            } finally {
                cursor.close();
            }
        }
    }

    private void loadAgendaFiles(AgendaDTO agendaDto, ContentResolver contentResolver) {
        Cursor cursor = contentResolver.query(ItemFileTable.buildByItemId(agendaDto.getItem().getId()), UtilCursor.IItemFileQuery.PROJECTION, null, null, null);

        if (cursor != null) {
            try {
                List<ItemFile> itemFiles = new ArrayList<ItemFile>();

                while (cursor.moveToNext()) {
                    ItemFile itemFile = new ItemFile(cursor);
                    itemFiles.add(itemFile);
                }

                agendaDto.setItemFiles(itemFiles);
            } catch (Exception exception) {
                DDLog.e(DDLog.DEFAULT_TAG, exception.getMessage(), exception);
            } finally {
                cursor.close();
            }
        }
    }

    private void loadAgendaSessions(AgendaDTO agendaDto, ContentResolver contentResolver) {

        // The sort order puts sessions without a start date last, then orders the rest by start,
        // by end and by name under the localized collation.
        Cursor cursor = contentResolver.query(ItemTable.buildAgendaByParentId(agendaDto.getItem().getId()), UtilCursor.IAgendaQuery.PROJECTION, null, null, "case when start_date is  null then 1 else 0 end , start_date , end_date , items.name COLLATE LOCALIZED");

        if (cursor != null) {

            try {
                List<Item> sessions = new ArrayList<Item>();
                while (cursor.moveToNext()) {
                    Item session = new Item(cursor, true);
                    sessions.add(session);
                }
                agendaDto.setSessions(sessions);
            } catch (Exception exception) {
                DDLog.e(DDLog.DEFAULT_TAG, exception.getMessage(), exception);
            } finally {
                cursor.close();
            }
        }
    }

    private void loadPollExists(AgendaDTO agendaDTO, ContentResolver contentResolver) {

        Cursor cursor = contentResolver.query(PollTable.buildPollForItemIdUri(agendaDTO.getItem().getId()), PollViewModelList.PollQuery.PROJECTION,
                null, null, null);

        try {
            if (cursor == null) {
                agendaDTO.setHasPolls(false);
            } else {
                // Only the row count is used. A null cursor and a cursor with zero rows both mean
                // no polls.
                agendaDTO.setHasPolls(cursor.getCount() > 0);
            }
        } catch (Exception exception) {
            DDLog.e(DDLog.DEFAULT_TAG, exception.getMessage(), exception);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }


    private void loadSurveys(AgendaDTO agendaDTO, ContentResolver contentResolver) {
        Cursor cursor = contentResolver.query(SurveyTable.buildSurveysForItemIdUri(agendaDTO.getItem().getId()),
                UtilCursor.ISurveysQuery.PROJECTION, null, null, null);

        // A null cursor is logged and the DTO's surveys are left unset, not set to an empty list.
        if (cursor == null) {
            DDLog.e(LogUtils.getTag(AgendaLoader.class), "surveys cursor is null");
        } else {
            try {
                List<Survey> surveys = new ArrayList<>();

                while (cursor.moveToNext()) {
                    Survey survey = new Survey(cursor);
                    surveys.add(survey);
                }
                agendaDTO.setSurveys(surveys);

            } catch (Exception exception) {
                DDLog.e(DDLog.DEFAULT_TAG, exception.getMessage(), exception);
            } finally {
                cursor.close();
            }
        }
    }
}
