/*
 * Writes server data into the local SQLite cache and tells content observers which rows changed.
 * Each public method opens a transaction on one shared database handle. It builds lists of
 * ContentValues from model objects and passes them to mDBOperation for insert or delete. The
 * transaction is marked successful only if nothing threw; otherwise the catch logs, returns false
 * and endTransaction rolls back. cacheDataDump runs a fixed sequence of private per-table helpers
 * inside a single transaction, and some helpers also notify ContentResolver URIs.
 */
package me.welretor.cache;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.WorkerThread;

import java.util.ArrayList;
import java.util.List;

import me.welretor.db.dao.DDProvider;
import me.welretor.db.dao.DataBaseHelper;
import me.welretor.db.tables.ItemTable;
import me.welretor.db.tables.PollTable;
import me.welretor.db.tables.SurveyTable;
import me.welretor.model.Badge;
import me.welretor.model.BeaconMessage;
import me.welretor.model.DataDump;
import me.welretor.model.ExhibitorPortalMapping;
import me.welretor.model.File;
import me.welretor.model.Filter;
import me.welretor.model.FilterGroup;
import me.welretor.model.Item;
import me.welretor.model.ItemFile;
import me.welretor.model.ItemRelationship;
import me.welretor.model.ListConfig;
import me.welretor.model.Poll;
import me.welretor.model.Survey;
import me.welretor.model.SurveyItemMapping;
import me.welretor.model.SurveyListMapping;
import me.welretor.model.SurveyQuestion;
import me.welretor.model.User;
import me.welretor.model.UserExhibitorMapping;
import me.welretor.model.UserGroup;
import me.welretor.util.DDLog;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;
import org.apache.commons.lang3.StringUtils;

/**
 * Holds one writable database handle, the DBOperation built on it, and a Context used to reach the
 * ContentResolver. Each public method returns true after a commit and false after any caught
 * Exception, which it logs instead of rethrowing.
 */
public class DBLoader {

         /**
          * Obtained once in the constructor, and every transaction below begins and ends on this
          * handle. mDBOperation is given this same handle, and the helpers depend on being called
          * between a beginTransaction and an endTransaction on it.
          */
         private SQLiteDatabase mDb;

         /**
          * Performs the batched writes. Every call in this class passes a table name and a list of
          * ContentValues, and that list may be empty.
          */
         private final DBOperation mDBOperation;

         /**
          * Used only to get the ContentResolver for change notifications in cachePolls,
          * cacheSurveys and cacheItems.
          */
         private Context mContext;

         @WorkerThread
         public DBLoader(Context context) {
                   // getWritableDatabase may open or upgrade the database file, which is disk
                   // work, hence the worker-thread annotation on the constructor.
                   mDb = DataBaseHelper.getInstance(context).getWritableDatabase();
                   mDBOperation = new DBOperation(mDb);
                   this.mContext = context;
         }

         /**
          * Stores one connection row per follower, built from the given userId first and the
          * follower's id second; cacheFollowing passes the same two ids in the opposite order. A
          * null list throws inside the try, so the method returns false. An empty list still
          * reaches insert with no rows and returns true.
          */
         @WorkerThread
         public boolean cacheFollowers(List<User> followers, String userId) {
                   try {
                             // The transaction begins before the rows are built. Any exception,
                             // including one from insert, then skips setTransactionSuccessful, and
                             // the endTransaction in finally discards whatever was written.
                             mDb.beginTransaction();
                             List<ContentValues> contentValuesList = new ArrayList<>();
                             for (User user : followers) {
                                       contentValuesList.add(User.getContentValuesForConnection(userId, user.getUserId()));
                             }
                             mDBOperation.insert("connection", contentValuesList);
                             mDb.setTransactionSuccessful();
                   } catch (Exception e) {
                             DDLog.e("Error while caching followers " + e.getMessage(), e);
                             return false;
                   } finally {
                             // Runs both after a normal finish and after the catch returns false.
                             // When setTransactionSuccessful was not reached, ending the
                             // transaction rolls it back.
                             mDb.endTransaction();
                   }
                   return true;
         }

         /**
          * Mirror of cacheFollowers, except that each followed user's id comes first and userId
          * second. Both methods write to the same connection table, and only this argument order
          * distinguishes the two kinds of row.
          */
         @WorkerThread
         public boolean cacheFollowing(List<User> followings, String userId) {
                   try {
                             mDb.beginTransaction();
                             List<ContentValues> contentValuesList = new ArrayList<>();
                             for (User user : followings) {
                                       contentValuesList.add(User.getContentValuesForConnection(user.getUserId(), userId));
                             }
                             mDBOperation.insert("connection", contentValuesList);
                             mDb.setTransactionSuccessful();
                   } catch (Exception e) {
                             DDLog.e("Error while caching followers " + e.getMessage(), e);
                             return false;
                   } finally {
                             mDb.endTransaction();
                   }
                   return true;
         }

         /**
          * Updates cached users from a user list in one transaction. Each enabled user yields a
          * user row plus group mapping rows. Each disabled user yields a delete row keyed on
          * user_id and an immediate room_user update. Example: an enabled user with groups [g1,
          * g2] and default group d produces three user_group rows: (id, d), (id, g1) and (id, g2).
          * If d also appears among the user's own groups, two rows with the same pair are queued.
          */
         @WorkerThread
         public boolean cacheAllUsers(List<User> userList, String defaultGroupId) {
                   try {
                             mDb.beginTransaction();
                             List<ContentValues> contentValuesList = new ArrayList<>();
                             List<ContentValues> contentValuesUserGroupMappingList = new ArrayList<>();
                             List<ContentValues> contentValuesUserDeleteList = new ArrayList<>();
                             for (User user : userList) {
                                       // The default group is added for every enabled user before
                                       // that user's own groups. A null list from getUserGroups
                                       // would throw, so the whole call would return false and
                                       // roll back.
                                       if (!user.isDisabled()) {
                                                 contentValuesList.add(User.getContentValuesForUser(user));
                                                 //Set Default Group ID
                                                 contentValuesUserGroupMappingList.add(UserGroup.getContentValues(user.getUserId(), defaultGroupId));
                                                 //Set User Group IDs
                                                 for (String userGroupId : user.getUserGroups()) {
                                                           contentValuesUserGroupMappingList.add(UserGroup.getContentValues(user.getUserId(), userGroupId));
                                                 }
                                       } else {
                                                 ContentValues contentValues = new ContentValues();
                                                 contentValues.put("user_id", user.getId());
                                                 contentValuesUserDeleteList.add(contentValues);

                                                 // Mark the disabled user as deleted in every room
                                                 ContentValues contentValuesRoomUserDelete = new ContentValues();
                                                 contentValuesRoomUserDelete.put("is_deleted", 1);
                                                 // This update runs immediately inside the loop,
                                                 // unlike the batched writes after the loop. It still
                                                 // falls within the open transaction, so a later
                                                 // failure undoes it as well.
                                                 mDb.update("room_user", contentValuesRoomUserDelete, "room_user.user_id = ? ",
                                                          new String[]{user.getId()});
                                       }
                             }
                             // The batches are written only after the loop, in this order: users,
                             // then group mappings, then deletions of disabled users.
                             mDBOperation.insert("user", contentValuesList);
                             mDBOperation.insert("user_group", contentValuesUserGroupMappingList);
                             mDBOperation.delete("user", contentValuesUserDeleteList);
                             mDb.setTransactionSuccessful();
                   } catch (Exception e) {
                             DDLog.e("Error while caching users  ", e.getMessage(), e);
                             return false;
                   } finally {
                             mDb.endTransaction();
                   }
                   return true;
         }

         /**
          * Writes every section of a dump in one transaction. A helper leaves its table untouched
          * when its list is null or empty, so a partial dump changes only the sections it carries;
          * cacheFilterGroups also needs a non-null group list. The helpers open no transaction of
          * their own. An exception in any of them skips setTransactionSuccessful, and
          * endTransaction then rolls back every table written so far in this call.
          */
         @WorkerThread
         public boolean cacheDataDump(DataDump dataDump) throws IllegalAccessException {
                   try {
                             mDb.beginTransaction();
                             // Order has cross-table effects. cacheItems deletes item_relationship
                             // rows for disabled items before cacheItemRelationships writes this
                             // dump's relationships. cacheSurveys writes survey_reference rows
                             // before the two mapping helpers issue their own survey_reference
                             // deletes and inserts.
                             cacheLists(dataDump.getLists());
                             cacheFilterGroups(dataDump.getFilters(), dataDump.getFilterGroups());
                             cacheItems(dataDump.getItems());
                             cacheUserGroups(dataDump.getUserGroups());
                             cacheSurveys(dataDump.getSurveys());
                             cacheSurveyQuestions(dataDump.getSurveyQuestions());
                             cacheItemRelationships(dataDump.getItemRelationships());
                             cacheItemFiles(dataDump.getItemFiles());
                             cacheFiles(dataDump.getFiles());
                             cachePolls(dataDump.getPolls());
                             cacheSurveysItemMappings(dataDump.getSurveyItemMappings());
                             cacheSurveyListMappings(dataDump.getSurveyListMappings());
                             cacheeUserExhibitorMappings(dataDump.getUserExhibitorMappings());
                             cacheBeaconMessages(dataDump.getBeaconMessages());
                             cacheBadges(dataDump.getBadges());
                             cacheExhibitorPortalMappings(dataDump.getExhibitorPortalMappings());
                             // Reached only when every helper returned normally. The
                             // ContentResolver notifications sent by cachePolls, cacheSurveys and
                             // cacheItems have already gone out while the transaction was still
                             // open.
                             mDb.setTransactionSuccessful();
                   } catch (Exception e) {
                             DDLog.e("Error while caching data dump ", e.getMessage(), e);
                             return false;
                   } finally {
                             mDb.endTransaction();
                   }
                   return true;
         }

         /**
          * Enabled mappings become insert rows from getContentValuesForExhibitorPortalMapping, and
          * disabled ones become delete rows keyed on mapping_id. Deletes are issued before
          * inserts, the order followed by every helper that cacheDataDump calls.
          */
         private void cacheExhibitorPortalMappings(List<ExhibitorPortalMapping> exhibitorPortalMappings) {
                   if (exhibitorPortalMappings != null && exhibitorPortalMappings.size() > 0) {
                             List<ContentValues> contentValuesList = new ArrayList<>();
                             List<ContentValues> contentValuesDeleteList = new ArrayList<>();
                             for (ExhibitorPortalMapping exhibitorPortalMapping : exhibitorPortalMappings) {
                                       if (!exhibitorPortalMapping.isDisabled()) {
                                                 contentValuesList.add(exhibitorPortalMapping.getContentValuesForExhibitorPortalMapping());
                                       } else {
                                                 ContentValues contentValues = new ContentValues();
                                                 contentValues.put("mapping_id", exhibitorPortalMapping.getId());
                                                 contentValuesDeleteList.add(contentValues);
                                       }
                             }
                             mDBOperation.delete("exhibitor_portal_mapping", contentValuesDeleteList);
                             mDBOperation.insert("exhibitor_portal_mapping", contentValuesList);
                   }
         }

         /**
          * Same split for badges: disabled badges are deleted by badge_id, and enabled ones are
          * inserted from getContentValues. A null or empty list leaves the badges table unchanged.
          */
         private void cacheBadges(List<Badge> badges) {
                   if (badges != null && badges.size() > 0) {
                             List<ContentValues> contentValuesList = new ArrayList<>();
                             List<ContentValues> contentValuesDeleteList = new ArrayList<>();
                             for (Badge badge : badges) {
                                       if (!badge.isDisabled()) {
                                                 contentValuesList.add(badge.getContentValues());
                                       } else {
                                                 ContentValues contentValues = new ContentValues();
                                                 contentValues.put("badge_id", badge.getId());
                                                 contentValuesDeleteList.add(contentValues);
                                       }
                             }
                             mDBOperation.delete("badges", contentValuesDeleteList);
                             mDBOperation.insert("badges", contentValuesList);
                   }
         }

         /**
          * Beacon messages follow the same pattern, with beacon_message_id as the delete key.
          */
         private void cacheBeaconMessages(List<BeaconMessage> beaconMessages) {
                   if (beaconMessages != null && beaconMessages.size() > 0) {
                             List<ContentValues> contentValuesList = new ArrayList<>();
                             List<ContentValues> contentValuesDeleteList = new ArrayList<>();
                             for (BeaconMessage beaconMessage : beaconMessages) {
                                       if (!beaconMessage.isDisabled()) {
                                                 contentValuesList.add(beaconMessage.getContentValues());
                                       } else {
                                                 ContentValues contentValues = new ContentValues();
                                                 contentValues.put("beacon_message_id", beaconMessage.getId());
                                                 contentValuesDeleteList.add(contentValues);
                                       }
                             }
                             mDBOperation.delete("beacon_messages", contentValuesDeleteList);
                             mDBOperation.insert("beacon_messages", contentValuesList);
                   }
         }

         /**
          * Disabled user-exhibitor mappings are deleted by mapping_id. The exhibitor portal helper
          * uses the same column name, but here it applies to the user_exhibitor_mapping table.
          */
         private void cacheeUserExhibitorMappings(List<UserExhibitorMapping> userExhibitorMappings) {
                   if (userExhibitorMappings != null && userExhibitorMappings.size() > 0) {
                             List<ContentValues> contentValuesDeleteList = new ArrayList<>();
                             List<ContentValues> contentValuesList = new ArrayList<>();
                             for (UserExhibitorMapping userExhibitorMapping : userExhibitorMappings) {
                                       if (!userExhibitorMapping.isDisabled()) {
                                                 contentValuesList.add(userExhibitorMapping.getContentValuesForUserExhibitorMapping());
                                       } else {
                                                 ContentValues contentValues = new ContentValues();
                                                 contentValues.put("mapping_id", userExhibitorMapping.getId());
                                                 contentValuesDeleteList.add(contentValues);
                                       }
                             }
                             mDBOperation.delete("user_exhibitor_mapping", contentValuesDeleteList);
                             mDBOperation.insert("user_exhibitor_mapping", contentValuesList);
                   }
         }

         /**
          * A disabled list mapping queues two deletes: one for its own survey_list_mapping row by
          * list_mapping_id, and one for survey_reference keyed on the mapping's survey id.
          * Example: a disabled mapping m1 for survey s1 queues {list_mapping_id: m1} and
          * {survey_id: s1}. An enabled mapping adds only a survey_list_mapping row, and no
          * survey_reference row is inserted here.
          */
         private void cacheSurveyListMappings(List<SurveyListMapping> surveyListMappings) {
                   if (surveyListMappings != null && surveyListMappings.size() > 0) {
                             List<ContentValues> contentValuesList = new ArrayList<>();
                             List<ContentValues> contentValuesDeleteList = new ArrayList<>();
                             List<ContentValues> contentValuesDeleteSurveyReferenceList = new ArrayList<>();
                             for (SurveyListMapping surveyListMapping : surveyListMappings) {
                                       if (!surveyListMapping.isDisabled()) {
                                                 contentValuesList.add(surveyListMapping.getContentValues());
                                       } else {
                                                 ContentValues contentValues = new ContentValues();
                                                 contentValues.put("list_mapping_id", surveyListMapping.getId());
                                                 contentValuesDeleteList.add(contentValues);
                                                 ContentValues contentValuesSurveyReference = new ContentValues();
                                                 contentValuesSurveyReference.put("survey_id", surveyListMapping.getSurveyId());
                                                 contentValuesDeleteSurveyReferenceList.add(contentValuesSurveyReference);
                                       }
                             }
                             mDBOperation.delete("survey_list_mapping", contentValuesDeleteList);
                             // The survey_reference delete runs after the mapping delete and
                             // before the insert, all within the caller's transaction.
                             mDBOperation.delete("survey_reference", contentValuesDeleteSurveyReferenceList);
                             mDBOperation.insert("survey_list_mapping", contentValuesList);
                   }
         }

         /**
          * Item mappings are stored in survey_reference rather than in a table of their own. Each
          * enabled mapping becomes a reference row built from its id, survey id and item id, with
          * both boolean arguments false. A disabled mapping is deleted by item_mapping_id.
          */
         private void cacheSurveysItemMappings(List<SurveyItemMapping> surveyItemMappings) {
                   if (surveyItemMappings != null && surveyItemMappings.size() > 0) {
                             List<ContentValues> contentValuesDeleteList = new ArrayList<>();
                             List<ContentValues> contentValuesList = new ArrayList<>();
                             for (SurveyItemMapping surveyItemMapping : surveyItemMappings) {
                                       if (!surveyItemMapping.isDisabled()) {
                                                 contentValuesList.add(DDProvider.getContentValuesForSurveyReference(surveyItemMapping.getId(),
                                                          surveyItemMapping.getSurveyId(),
                                                          surveyItemMapping.getItemId(),
                                                          false, false));
                                       } else {
                                                 ContentValues contentValues = new ContentValues();
                                                 contentValues.put("item_mapping_id", surveyItemMapping.getId());
                                                 contentValuesDeleteList.add(contentValues);
                                       }
                             }
                             mDBOperation.delete("survey_reference", contentValuesDeleteList);
                             mDBOperation.insert("survey_reference", contentValuesList);
                   }
         }

         /**
          * Besides the usual delete and insert, notifies observers once on the global poll URI and
          * then once per poll, disabled polls included.
          */
         private void cachePolls(List<Poll> polls) {
                   if (polls != null && polls.size() > 0) {
                             ContentResolver contentResolver = mContext.getContentResolver();
                             List<ContentValues> contentValuesList = new ArrayList<>();
                             List<ContentValues> contentValuesDeleteList = new ArrayList<>();
                             for (Poll poll : polls) {
                                       if (!poll.isDisabled()) {
                                                 contentValuesList.add(poll.getContentValues());
                                       } else {
                                                 ContentValues contentValues = new ContentValues();
                                                 contentValues.put("poll_id", poll.getId());
                                                 contentValuesDeleteList.add(contentValues);
                                       }
                             }
                             mDBOperation.delete("poll", contentValuesDeleteList);
                             mDBOperation.insert("poll", contentValuesList);
                             contentResolver.notifyChange(PollTable.GLOBAL_POLL_URI, null);
                             for (Poll poll : polls) {
                                       // A poll with a non-empty item id is announced on its
                                       // item's poll URI, and any other poll on its own id URI.
                                       // StringUtils.isNotEmpty treats null and the empty string
                                       // alike, so both go to the id URI.
                                       if (StringUtils.isNotEmpty(poll.getItemId())) {
                                                 contentResolver.notifyChange(PollTable.buildPollForItemIdUri(poll.getItemId()), null);
                                       } else {
                                                 contentResolver.notifyChange(PollTable.buildPollForId(poll.getId()), null);
                                       }
                             }
                   }
         }

         /**
          * Enabled files are inserted from makeContentValues, and disabled ones are deleted by
          * file_id.
          */
         private void cacheFiles(List<File> files) {
                   if (files != null && files.size() > 0) {
                             List<ContentValues> contentValuesList = new ArrayList<>();
                             List<ContentValues> contentValuesDeleteList = new ArrayList<>();
                             for (File file : files) {
                                       if (!file.isDisabled()) {
                                                 contentValuesList.add(file.makeContentValues());
                                       } else {
                                                 ContentValues contentValues = new ContentValues();
                                                 contentValues.put("file_id", file.getId());
                                                 contentValuesDeleteList.add(contentValues);
                                       }
                             }
                             mDBOperation.delete("file", contentValuesDeleteList);
                             mDBOperation.insert("file", contentValuesList);
                   }
         }

         /**
          * Item-file links use the same pattern, with item_file_id as the delete key for disabled
          * entries.
          */
         private void cacheItemFiles(List<ItemFile> itemFiles) {
                   if (itemFiles != null && itemFiles.size() > 0) {
                             List<ContentValues> contentValuesList = new ArrayList<>();
                             List<ContentValues> contentValuesDeleteList = new ArrayList<>();
                             for (ItemFile itemFile : itemFiles) {
                                       if (!itemFile.isDisabled()) {
                                                 contentValuesList.add(itemFile.makeContentValues());
                                       } else {
                                                 ContentValues contentValues = new ContentValues();
                                                 contentValues.put("item_file_id", itemFile.getId());
                                                 contentValuesDeleteList.add(contentValues);
                                       }
                             }
                             mDBOperation.delete("item_file", contentValuesDeleteList);
                             mDBOperation.insert("item_file", contentValuesList);
                   }
         }

         /**
          * Disabled item relationships are deleted by item_relationship_id. In a dump this helper
          * runs after cacheItems, so its inserts land after that helper's target_item_id cleanup.
          */
         private void cacheItemRelationships(List<ItemRelationship> itemRelationships) {
                   if (itemRelationships != null && itemRelationships.size() > 0) {
                             List<ContentValues> contentValuesList = new ArrayList<>();
                             List<ContentValues> contentValuesDeleteList = new ArrayList<>();
                             for (ItemRelationship itemRelationship : itemRelationships) {
                                       if (!itemRelationship.isDisabled()) {
                                                 contentValuesList.add(itemRelationship.makeContentValues());
                                       } else {
                                                 ContentValues contentValues = new ContentValues();
                                                 contentValues.put("item_relationship_id", itemRelationship.getId());
                                                 contentValuesDeleteList.add(contentValues);
                                       }
                             }
                             mDBOperation.delete("item_relationship", contentValuesDeleteList);
                             mDBOperation.insert("item_relationship", contentValuesList);
                   }
         }

         /**
          * Disabled survey questions are deleted by question_id; enabled ones are inserted from
          * getContentValues.
          */
         private void cacheSurveyQuestions(List<SurveyQuestion> surveyQuestions) {
                   if (surveyQuestions != null && surveyQuestions.size() > 0) {
                             List<ContentValues> contentValuesList = new ArrayList<>();
                             List<ContentValues> contentValuesDeleteList = new ArrayList<>();
                             for (SurveyQuestion surveyQuestion : surveyQuestions) {
                                       if (!surveyQuestion.isDisabled()) {
                                                 contentValuesList.add(surveyQuestion.getContentValues());
                                       } else {
                                                 ContentValues contentValues = new ContentValues();
                                                 contentValues.put("question_id", surveyQuestion.getId());
                                                 contentValuesDeleteList.add(contentValues);
                                       }
                             }
                             mDBOperation.delete("survey_questions", contentValuesDeleteList);
                             mDBOperation.insert("survey_questions", contentValuesList);
                   }
         }

         /**
          * Writes surveys and, for each global survey, a survey_reference row with no mapping id
          * and no item id. A disabled survey queues deletes keyed on survey_id for both surveys
          * and survey_reference. Example: an enabled global survey s1 yields one surveys row and
          * the reference (null, s1, null, false, false). A disabled survey s2 puts {survey_id: s2}
          * into both delete lists.
          */
         private void cacheSurveys(List<Survey> surveys) {
                   if (surveys != null && surveys.size() > 0) {
                             ContentResolver contentResolver = mContext.getContentResolver();
                             List<ContentValues> contentValuesList = new ArrayList<>();
                             List<ContentValues> contentValuesSurveyReferencesList = new ArrayList<>();
                             List<ContentValues> contentValuesDeleteList = new ArrayList<>();
                             List<ContentValues> contentValuesDeleteSurveyReferenceList = new ArrayList<>();
                             for (Survey survey : surveys) {
                                       if (!survey.isDisabled()) {
                                                 contentValuesList.add(survey.getContentValues());
                                                 // Enabled non-global surveys get no reference row
                                                 // here. In this class, the only other helper that
                                                 // inserts survey_reference rows is
                                                 // cacheSurveysItemMappings.
                                                 if (survey.isGlobal()) {
                                                           contentValuesSurveyReferencesList.add(DDProvider.getContentValuesForSurveyReference(null, survey.getId(),
                                                                    null, false, false));
                                                 }
                                       } else {
                                                 ContentValues contentValueSurvey = new ContentValues();
                                                 contentValueSurvey.put("survey_id", survey.getId());
                                                 contentValuesDeleteList.add(contentValueSurvey);

                                                 ContentValues contentValuesSurveyReference = new ContentValues();
                                                 contentValuesSurveyReference.put("survey_id", survey.getId());
                                                 contentValuesDeleteSurveyReferenceList.add(contentValuesSurveyReference);
                                       }
                             }
                             mDBOperation.delete("surveys", contentValuesDeleteList);
                             mDBOperation.delete("survey_reference", contentValuesDeleteSurveyReferenceList);
                             mDBOperation.insert("surveys", contentValuesList);
                             mDBOperation.insert("survey_reference", contentValuesSurveyReferencesList);
                             // The collection URI is notified once, then each survey's own URI,
                             // disabled surveys included.
                             contentResolver.notifyChange(SurveyTable.CONTENT_URI, null);
                             for (Survey survey : surveys) {
                                       contentResolver.notifyChange(SurveyTable.buildSurveyForId(survey.getId()), null);
                             }
                   }
         }

         /**
          * User groups are stored in the group_app table and deleted by group_id when disabled.
          */
         private void cacheUserGroups(List<UserGroup> userGroups) {
                   if (userGroups != null && userGroups.size() > 0) {
                             List<ContentValues> contentValuesList = new ArrayList<>();
                             List<ContentValues> contentValuesDeleteList = new ArrayList<>();
                             for (UserGroup userGroup : userGroups) {
                                       if (!userGroup.isDisabled()) {
                                                 contentValuesList.add(userGroup.getContentValues());
                                       } else {
                                                 ContentValues contentValues = new ContentValues();
                                                 contentValues.put("group_id", userGroup.getId());
                                                 contentValuesDeleteList.add(contentValues);
                                       }
                             }
                             mDBOperation.delete("group_app", contentValuesDeleteList);
                             mDBOperation.insert("group_app", contentValuesList);
                   }
         }

         /**
          * Stores filters, giving each enabled filter the group whose id matches its filter group
          * id, ignoring case. Requires a non-empty filter list and a non-null group list. An empty
          * group list is allowed and leaves every filter without a group. Example: a filter with
          * group id "abc" and groups ["ABC", "xyz"] selects "ABC". The group list is scanned once
          * per enabled filter, so the cost grows with filters times groups.
          */
         private void cacheFilterGroups(final List<Filter> filters, List<FilterGroup> filterGroups) {
                   // A null group list skips the filters entirely, even when filters are present.
                   if (filters != null && filters.size() > 0 && filterGroups != null) {
                             List<ContentValues> contentValuesList = new ArrayList<>();
                             List<ContentValues> contentValuesDeleteList = new ArrayList<>();
                             for (Filter filter : filters) {
                                       if (!filter.isDisabled()) {
                                                 // Stays null when no group matches, and
                                                 // getContentValuesForFilters then receives null.
                                                 FilterGroup filterGroup = null;
                                                 // Find the filter group this filter belongs to
                                                 List<FilterGroup> filterGroupList = (List<FilterGroup>) CollectionUtils.select(filterGroups, new Predicate() {
                                                           @Override
                                                           public boolean evaluate(Object object) {
                                                                     // equalsIgnoreCase is called on the group's id, so a
                                                                     // group with a null id throws and fails the whole
                                                                     // dump. A null filter group id just matches nothing,
                                                                     // because equalsIgnoreCase(null) returns false.
                                                                     return ((FilterGroup) object).getId().equalsIgnoreCase(filter.getFilterGroupId());
                                                           }
                                                 });
                                                 // When several groups match, only the first in list
                                                 // order is used.
                                                 if (filterGroupList.size() > 0) {
                                                           filterGroup = filterGroupList.get(0);
                                                 }
                                                 contentValuesList.add(filter.getContentValuesForFilters(filterGroup));
                                       } else {
                                                 ContentValues contentValues = new ContentValues();
                                                 contentValues.put("filter_id", filter.getId());
                                                 contentValuesDeleteList.add(contentValues);
                                       }
                             }
                             mDBOperation.delete("filter", contentValuesDeleteList);
                             mDBOperation.insert("filter", contentValuesList);
                   }
         }

         /**
          * List configurations are deleted by list_id when disabled and inserted from
          * getContentValues otherwise.
          */
         private void cacheLists(List<ListConfig> lists) {
                   if (lists != null && lists.size() > 0) {
                             List<ContentValues> contentValuesList = new ArrayList<>();
                             List<ContentValues> contentValuesDeleteList = new ArrayList<>();
                             for (ListConfig list : lists) {
                                       if (!list.isDisabled()) {
                                                 contentValuesList.add(list.getContentValues());
                                       } else {
                                                 ContentValues contentValues = new ContentValues();
                                                 contentValues.put("list_id", list.getId());
                                                 contentValuesDeleteList.add(contentValues);
                                       }
                             }
                             mDBOperation.delete("list", contentValuesDeleteList);
                             mDBOperation.insert("list", contentValuesList);
                   }
         }

         /**
          * Writes items, plus one filter_reference row for each filter id of each enabled item,
          * built from the item id, the filter id and the item's list id. Example: an enabled item
          * with filter ids [f1, f2] gives one items row and two filter_reference rows. A disabled
          * item gives a delete keyed on id in items and one keyed on target_item_id in
          * item_relationship.
          */
         private void cacheItems(List<Item> items) {
                   if (items != null && items.size() > 0) {
                             List<ContentValues> contentValuesList = new ArrayList<>();
                             List<ContentValues> contentValuesListSecondary = new ArrayList<>();
                             List<ContentValues> contentValuesDeleteList = new ArrayList<>();
                             List<ContentValues> contentValuesDeleteSecondary = new ArrayList<>();
                             ContentResolver contentResolver = mContext.getContentResolver();
                             for (Item item : items) {
                                       if (!item.isDisabled()) {
                                                 contentValuesList.add(item.getContentValues(true));
                                                 // An item whose filter id list is null still gets
                                                 // its items row, just no filter references.
                                                 if (item.getFilterIds() != null) {
                                                           for (String filterId : item.getFilterIds()) {
                                                                     contentValuesListSecondary.add(DDProvider.getContentValuesForFilterReference(item.getId(), filterId,
                                                                              item.getListId()));
                                                            }
                                                 }
                                       } else {
                                                 ContentValues contentValues = new ContentValues();
                                                 contentValues.put("id", item.getId());
                                                 contentValuesDeleteList.add(contentValues);

                                                 ContentValues contentValuesSecondary = new ContentValues();
                                                 contentValuesSecondary.put("target_item_id", item.getId());
                                                 contentValuesDeleteSecondary.add(contentValuesSecondary);
                                       }
                             }
                             // Both deletes run before the two inserts, within the caller's
                             // transaction.
                             mDBOperation.delete("items", contentValuesDeleteList);
                             mDBOperation.delete("item_relationship", contentValuesDeleteSecondary);
                             mDBOperation.insert("items", contentValuesList);
                             mDBOperation.insert("filter_reference", contentValuesListSecondary);
                             contentResolver.notifyChange(ItemTable.CONTENT_URI, null);
                             // After the single collection notification, each item, disabled ones
                             // included, is announced on both its item URI and its complete URI.
                             for (Item item : items) {
                                       contentResolver.notifyChange(ItemTable.buildItemUri(item.getId()), null);
                                       contentResolver.notifyChange(ItemTable.buildItemCompleteUri(item.getId()), null);
                             }
                   }
         }
}
