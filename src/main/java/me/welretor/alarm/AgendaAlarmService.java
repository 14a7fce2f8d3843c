/*
 * Schedules and cancels agenda reminder alarms on the IntentService worker thread. Callers build
 * intents with createIntent: the item overload carries one Item for the *_SINGLE actions, and the
 * other carries the cached favorite ids for the bulk actions. onHandleIntent dispatches on the
 * action. Creating alarms requires the session-notifications cloud setting, while cancelling
 * always runs. Bulk actions load the items through the content provider. Each alarm is a broadcast
 * PendingIntent to AgendaAlarmReceiver keyed by the item id, so create and cancel build matching
 * intents.
 */
package me.welretor.alarm;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import me.welretor.StateManager;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.cloudconfig.CloudConfigSetting;
import me.welretor.db.tables.ItemTable;
import me.welretor.events.AgendaAlarmEvents;
import me.welretor.model.Item;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.util.DDLog;
import me.welretor.util.DateUtils;

/**
 * An {@link IntentService} subclass that creates and cancels agenda reminder
 * alarms on a separate handler thread.
 */
public class AgendaAlarmService extends IntentService {
    /**
     * CREATE and CANCEL go with createIntent(Context, String); the *_SINGLE actions go with the
     * Item overload.
     */
    public static final String CREATE = "CREATE";
    public static final String CREATE_SINGLE = "CREATESINGLE";
    public static final String CANCEL = "CANCEL";
    public static final String CANCEL_SINGLE = "CANCELSINGLE";

    public static final String ITEM_EXTRA = "BUSINESS";
    public static final String FAVORITE_ID_EXTRA = "favorite_id";
    /**
     * Time before the event that we should notify about in ms.
     */
    private static final long TIME_BEFORE_NOTIFICATION = 600000L;

    /**
     * Set at the start of every onHandleIntent, which the alarm helpers rely on.
     */
    private AlarmManager mAlarmManager;

    public AgendaAlarmService() {
        super("AgendaAlarmService");
    }

    /**
     * putExtra with an Item compiles only because Item is Parcelable or Serializable;
     * onHandleIntent casts it back.
     */
    public static Intent createIntent (Context context, Item item, String action){
        Intent intent = new Intent(context, AgendaAlarmService.class);
        intent.setAction(action);
        intent.putExtra(ITEM_EXTRA, item);
        return intent;
    }

    /**
     * Captures the favorite ids at intent creation, not when handled. Without a cache instance no
     * extra is added, and the bulk actions then find nothing to do.
     */
    public static Intent createIntent (Context context, String action){
        Intent intent = new Intent(context, AgendaAlarmService.class);
        intent.setAction(action);
        if (UserContextCacheImpl.getInstance() != null){
            ArrayList<String> favoriteids = (ArrayList<String>) UserContextCacheImpl.getInstance().getFavoriteItemIds();
            intent.putStringArrayListExtra(FAVORITE_ID_EXTRA, favoriteids);
        }
        return intent;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        mAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        String action = intent.getAction();
        Item intentItem = null;
        // Defaults to an empty list so a missing extra makes the bulk query return null rather
        // than fail.
        ArrayList<String> favids = new ArrayList<String>();

        if (intent.getExtras() != null){
            if (intent.getExtras().get(ITEM_EXTRA) != null){
                intentItem = (Item) intent.getExtras().get(ITEM_EXTRA);
            }
            if (intent.getExtras().get(FAVORITE_ID_EXTRA) != null){
                favids = intent.getExtras().getStringArrayList(FAVORITE_ID_EXTRA);
            }
        }
        // Unboxed inside the && checks; it gates only the two create actions.
        Boolean notificationsEnabled = CloudConfigFileManager.isSettingEnabled(getApplicationContext(), CloudConfigSetting.SESSION_NOTIFICATIONS_ENABLED);
        if (CREATE.equals(action) && notificationsEnabled) {
            executeCreate(favids);
        } else if (CREATE_SINGLE.equals(action) && notificationsEnabled) {
            executeCreateSingle(intentItem);
        } else if (CANCEL.equals(action)) {
            executeCancel(favids);
        } else if (CANCEL_SINGLE.equals(action)) {
            executeCancelSingle(intentItem);
        }
    }

    /**
     * Builds an Item from each cursor row. Any exception is logged and ends the loop, and the
     * cursor is closed in finally either way.
     */
    private void executeCreate(ArrayList<String> itemIds) {
        Cursor c = getAllAgendaItemsCursor(itemIds);
        try {
            if (c != null && c.moveToFirst()){
                do{
                    Item item = new Item(c, false);
                    setAlarmFromBusiness(item);
                } while (c.moveToNext());
            }
        } catch (Exception e){
            DDLog.e(DDLog.DEFAULT_TAG, e.toString(), e);
        }
        finally {
            if (c != null ) {
                c.close();
            }
        }

    }

    private void executeCreateSingle(Item item){
        setAlarmFromBusiness(item);
    }

    private void executeCancel(ArrayList<String> itemIds) {
        Cursor c = getAllAgendaItemsCursor(itemIds);
        try {
            if (c != null && c.moveToFirst()){
                do{
                    Item item = new Item(c, false);

                    cancelAlarmFromBusiness(item);
                } while (c.moveToNext());
            }
        } catch (Exception e){
            DDLog.e(DDLog.DEFAULT_TAG, e.toString(), e);
        }
        finally {
            if (c != null ) {
                c.close();
            }
        }

        // Posted after the loop whatever happened, including no ids or a failed query.
        EventBus.getDefault().post(new AgendaAlarmEvents.AgendaAlarmCanceledEvent());
    }

    private void executeCancelSingle(Item item){
        cancelAlarmFromBusiness(item);
    }

    private void setAlarmFromBusiness(Item item) {
        // All three must hold: the user's agenda setting is on, the item has a start date, and
        // that date is not past. A start 5 minutes away still sets an alarm whose time is already
        // behind.
        if (StateManager.isAgendaNotificationEnabled(getApplicationContext())
                && businessIsValid(item)
                && !DateUtils.isInPast(item.getStartDate())){
            long startTime = item.getStartDate().getTime();
            // From Android M, setAndAllowWhileIdle lets the alarm fire during Doze; older versions
            // use plain set.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mAlarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,
                        startTime - TIME_BEFORE_NOTIFICATION,
                        createPendingIntentFromBusiness(item));
            } else {
                mAlarmManager.set(AlarmManager.RTC_WAKEUP,
                        startTime - TIME_BEFORE_NOTIFICATION,
                        createPendingIntentFromBusiness(item));
            }
        }
    }

    private void cancelAlarmFromBusiness(Item item) {
        if (businessIsValid(item)) {
            // The cancel matches by rebuilding the same PendingIntent, with the same action and
            // request code; Intent matching ignores extras. Any notification posted under the id's
            // hash code is removed too.
            mAlarmManager.cancel(createPendingIntentFromBusiness(item));
            removeNotification(item.getId().hashCode());
        }
    }

    private void removeNotification(int id) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(id);
    }

    @Nullable
    private Cursor getAllAgendaItemsCursor(@NonNull List<String> itemIds){
        Cursor cursor = null;
        // Items without a start date sort last
        String sortOrder = "case when start_date is  null then 1 else 0 end , start_date , end_date , items.name COLLATE LOCALIZED";
        try {
            if(!itemIds.isEmpty()) {
                cursor = getContentResolver().query(ItemTable.buildAgendaItemListUri(itemIds),
                        UtilCursor.IItemsQuery.PROJECTION,
                        null,
                        null,
                        sortOrder);
            }
        }
        catch(Exception e) {
            DDLog.e(DDLog.DEFAULT_TAG, e.getMessage(), e);
        }

        return cursor;
    }

    private PendingIntent createPendingIntentFromBusiness(Item item) {
        Intent i = new Intent(this, AgendaAlarmReceiver.class);
        long startTime = item.getStartDate().getTime();
        // Using the item id as the action makes each item's broadcast intent distinct, and
        // FLAG_UPDATE_CURRENT refreshes name and time extras when an alarm is rescheduled. It
        // needs a non-null start date, which callers check through businessIsValid.
        i.setAction(item.getId());
        i.putExtra("itemName", item.getName());
        i.putExtra("itemId", item.getId());
        i.putExtra("time", startTime);
        return PendingIntent.getBroadcast(this, item.getId().hashCode(), i, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Check to see if the business is null or if it has a start date
     * @param item the item to check, may be null
     * @return true if the business is NOT null and has a start date
     */
    private boolean businessIsValid(Item item) {
        return item != null && item.getStartDate() != null;
    }

}
