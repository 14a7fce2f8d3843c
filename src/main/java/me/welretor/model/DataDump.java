/*
 * Groups the event's lists of records so that one answer of the event API can be read into a
 * single object and each list handed to its own table. It holds no logic: each getter returns its
 * field as it was filled. A field may be null when the answer has no such list, so callers must
 * check before iterating. Because it extends BaseModel, the dump itself also has an id, a disabled
 * flag and an update date.
 */
package me.welretor.model;

import java.util.List;

/**
 * All the data of an event in one answer of the event API: its lists, items, filters, user
 * groups, surveys, polls, files and the mappings between them.
 */
public class DataDump extends BaseModel {

    private static final long serialVersionUID = 1L;

    private List<ListConfig> lists;

    private List<FilterGroup> filterGroups;

    private List<Filter> filters;

    private List<Item> items;

    private List<UserGroup> userGroups;

    private List<Survey> surveys;

    private List<SurveyQuestion> surveyQuestions;

    private List<ItemRelationship> itemRelationships;

    private List<ItemFile> itemFiles;

    /**
     * This File is the model class of this package, not java.io.File.
     */
    private List<File> files;

    private List<Poll> polls;

    private List<SurveyItemMapping> surveyItemMappings;

    private List<SurveyListMapping> surveyListMappings;

    private List<UserExhibitorMapping> userExhibitorMappings;

    /**
     * Beacon messages, badges and exhibitor portal mappings each build their own table rows from
     * their fields.
     */
    private List<BeaconMessage> beaconMessages;

    private List<Badge> badges;

    private List<ExhibitorPortalMapping> exhibitorPortalMappings;

    public List<ListConfig> getLists() {
        return lists;
    }

    public List<FilterGroup> getFilterGroups() {
        return filterGroups;
    }

    public List<Filter> getFilters() {
        return filters;
    }

    public List<Item> getItems() {
        return items;
    }

    public List<UserGroup> getUserGroups() {
        return userGroups;
    }

    public List<Survey> getSurveys() {
        return surveys;
    }

    public List<SurveyQuestion> getSurveyQuestions() {
        return surveyQuestions;
    }

    public List<ItemRelationship> getItemRelationships() {
        return itemRelationships;
    }

    public List<ItemFile> getItemFiles() {
        return itemFiles;
    }

    public List<File> getFiles() {
        return files;
    }

    public List<Poll> getPolls() {
        return polls;
    }

    public List<SurveyItemMapping> getSurveyItemMappings() {
        return surveyItemMappings;
    }

    public List<SurveyListMapping> getSurveyListMappings() {
        return surveyListMappings;
    }

    public List<UserExhibitorMapping> getUserExhibitorMappings() {
        return userExhibitorMappings;
    }

    public List<BeaconMessage> getBeaconMessages() {
        return beaconMessages;
    }

    public List<Badge> getBadges() {
        return badges;
    }

    public List<ExhibitorPortalMapping> getExhibitorPortalMappings() {
        return exhibitorPortalMappings;
    }
}
