/*
 * Holds the fixed column lists used by provider queries, one interface per query. Each interface
 * has a single PROJECTION array, and its positions are the indexes that readers pass to Cursor
 * getters. IAgendaQuery is built from IItemsQuery with concat, so it keeps the item columns at the
 * same positions and adds its own after them. Some projections place the same column at different
 * positions, such as the user's first name at 7 in one and 4 in another. An index is therefore
 * only valid against the projection its cursor was queried with.
 */
package me.welretor.ui.itemlists;

/**
 * The projections that the screens and models query the provider with. Callers read the columns by
 * index, so the order of each projection is fixed: add columns only at the end.
 */
public class UtilCursor {

    /** Items: 26 title, 27 company, 28 last name (the section of the speaker list). */
    public interface IItemsQuery {
        /**
         * Holds 30 columns, 0 to 29. Each is qualified with the items table so the names stay
         * unambiguous when a query joins other tables.
         */
        String[] PROJECTION = {
                "items._id",                // 0
                "items.id",                 // 1
                "items.name",               // 2
                "items.description",        // 3
                "items.image_url",          // 4
                "items.list_id",            // 5
                "items.start_date",         // 6
                "items.end_date",           // 7
                "items.location",           // 8
                "items.parent_id",          // 9
                "items.booth_identifier",   // 10
                "items.header_id",          // 11
                "items.colors",             // 12
                "items.complete",           // 13
                "items.user_fav",           // 14
                "items.website",            // 15
                "items.email",              // 16
                "items.phone",              // 17
                "items.address",            // 18
                "items.twitter_handle",     // 19
                "items.facebook_url",       // 20
                "items.linkedin_url",       // 21
                "items.keywords",           // 22
                "items.sort_order",         // 23
                "items.algorithm_id",       // 24
                "items.item_first_name",    // 25
                "items.title",              // 26
                "items.company",            // 27
                "items.item_last_name",     // 28
                "items.updated"             // 29
        };
    }

    /** Agenda sessions: the item columns, then (30) the colours of the session's filters, comma separated. */
    public interface IAgendaQuery {
        /**
         * GROUP_CONCAT is an SQL aggregate, so the query must group by item to return one row per
         * session. DISTINCT lists a colour once even when several filters share it. Built with
         * concat, the array has 31 entries and the new column lands at 30.
         */
        String[] PROJECTION = concat(IItemsQuery.PROJECTION,
                "GROUP_CONCAT(DISTINCT filter.filter_color) AS filter_colors");   // 30
    }

    /** The items an item links to, with the type of the link. */
    public interface IItemRelationshipQuery {
        /**
         * Holds 10 columns in its own order. Title is at 4 and company at 5 here, not at 26 and 27
         * as in IItemsQuery, so binders that expect item rows cannot read these rows with those
         * indexes.
         */
        String[] PROJECTION = {
                "items._id",                                    // 0
                "items.id",                                     // 1
                "items.name",                                   // 2
                "items.image_url",                              // 3
                "items.title",                                  // 4
                "items.company",                                // 5
                "items.item_first_name",                        // 6
                "items.item_last_name",                         // 7
                "items.list_id",                                // 8
                "item_relationship.item_relationship_type"      // 9
        };
    }

    /** 1 id, 2 name, 3 url. */
    public interface IItemFileQuery {
        /**
         * Uses the same six-column layout as IFileQuery: in both, 1 is the id, 2 the name, 3 the
         * url and 5 the display order.
         */
        String[] PROJECTION = {
                "_id",                      // 0
                "item_file_id",             // 1
                "item_file_name",           // 2
                "item_file_url",            // 3
                "item_file_item_id",        // 4
                "item_file_display_order"   // 5
        };
    }

    /** 1 id, 2 name, 3 url. */
    public interface IFileQuery {
        /**
         * The names are unqualified, so they stay unambiguous only while no joined table has
         * columns with the same names.
         */
        String[] PROJECTION = {
                "_id",                  // 0
                "file_id",              // 1
                "file_name",            // 2
                "file_url",             // 3
                "file_list_id",         // 4
                "file_display_order"    // 5
        };
    }

    /** 1 group id, 2 group name. */
    public interface IGroupsQuery {
        /**
         * Holds three columns. Column 0 is the _id that a CursorAdapter over groups needs.
         */
        String[] PROJECTION = {
                "group_app._id",        // 0
                "group_app.group_id",   // 1
                "group_app.group_name"  // 2
        };
    }

    /** The columns that {@link me.welretor.model.User#createUserFromCursor} reads. */
    public interface IUserDetailsQuery {
        /**
         * Holds 27 columns, 0 to 26. first_name at 7 is the index that AbstractListView reads for
         * its user section fallback, and last_name is at 13.
         */
        String[] PROJECTION = {
                "user._id",                             // 0
                "user.user_id",                         // 1
                "user.city",                            // 2
                "user.bio",                             // 3
                "user.company",                         // 4
                "user.email_address",                   // 5
                "user.facebook_user_id",                // 6
                "user.first_name",                      // 7
                "user.image_url",                       // 8
                "user.is_oauth_connected_to_facebook",  // 9
                "user.is_oauth_connected_to_twitter",   // 10
                "user.is_oauth_connected_to_linkedin",  // 11
                "user.is_disabled",                     // 12
                "user.last_name",                       // 13
                "user.phone",                           // 14
                "user.registration_id",                 // 15
                "user.title",                           // 16
                "user.twitter_user_name",               // 17
                "user.user_name",                       // 18
                "user.wants_message",                   // 19
                "user.is_complete",                     // 20
                "user.updated",                         // 21
                "user.linked_in_id",                    // 22
                "user.score",                           // 23
                "user.is_guest",                        // 24
                "user.is_exhibitor",                    // 25
                "user.is_scanner"                       // 26
        };
    }

    /** The columns that {@link me.welretor.model.User#createChannelProfileCardCursor} reads. */
    public interface IChannelUserDetailsQuery {
        /**
         * Holds a 10-column subset in its own order, with first_name at 4 and last_name at 7, so
         * indexes from IUserDetailsQuery do not carry over.
         */
        String[] PROJECTION = {
                "user._id",             // 0
                "user.user_id",         // 1
                "user.company",         // 2
                "user.email_address",   // 3
                "user.first_name",      // 4
                "user.image_url",       // 5
                "user.is_disabled",     // 6
                "user.last_name",       // 7
                "user.title",           // 8
                "user.user_name"        // 9
        };
    }

    /** Surveys with the state of their reference: 6 started, 7 complete. */
    public interface ISurveysQuery {
        /**
         * Columns 6 to 8 come from the joined survey_reference table and the rest from surveys.
         */
        String[] PROJECTION = {
                "surveys._id",                  // 0
                "surveys.survey_id",            // 1
                "surveys.survey_name",          // 2
                "surveys.survey_description",   // 3
                "surveys.survey_is_global",     // 4
                "surveys.survey_sort_order",    // 5
                "survey_reference.started",     // 6
                "survey_reference.complete",    // 7
                "survey_reference.item_id"      // 8
        };
    }

    public interface ILeadsQuery {
        /**
         * Holds 16 unqualified columns. Columns 6 and 7 hold the first and last name, 8 the
         * company and 13 the rating.
         */
        String[] PROJECTION = {
                "_id",                      // 0
                "lead_id",                  // 1
                "lead_temp_id",             // 2
                "lead_item_id",             // 3
                "lead_scanner_user_id",     // 4
                "lead_user_id",             // 5
                "lead_first_name",          // 6
                "lead_last_name",           // 7
                "lead_company",             // 8
                "lead_title",               // 9
                "lead_email",               // 10
                "lead_phone",               // 11
                "lead_notes",               // 12
                "lead_rating",              // 13
                "lead_scanned_at",          // 14
                "lead_is_synced"            // 15
        };
    }

    /** 1 has_seen. */
    public interface IBeaconMessagesHasSeenQuery {
        /**
         * There is no _id column, so these rows cannot back a CursorAdapter, which requires one;
         * column 0 is the message id.
         */
        String[] PROJECTION = {"beacon_message_id", "has_seen"};
    }

    /** 0 the beacon uuid. */
    public interface IBeaconMessagesUUIDQuery {
        /**
         * A single column, read at index 0.
         */
        String[] PROJECTION = {"beacon_id"};
    }

    public interface IRoomQuery {
        /**
         * Holds 9 columns; the title is at 3 and the member count at 6.
         */
        String[] PROJECTION = {
                "room._id",                 // 0
                "room.room_id",             // 1
                "room.room_type",           // 2
                "room.room_title",          // 3
                "room.room_description",    // 4
                "room.room_count",          // 5
                "room.room_member_count",   // 6
                "room.room_is_member",      // 7
                "room.room_created"         // 8
        };
    }

    /** 2 the room id. */
    public interface ISessionRoomQuery {
        /**
         * Links an item to its channel room, with the item id at 1 and the room id at 2.
         */
        String[] PROJECTION = {
                "session_channel._id",      // 0
                "session_channel.item_id",  // 1
                "session_channel.room_id"   // 2
        };
    }

    /** Messages with their sender: 2 the message index; 11 the sender when he is blocked. */
    public interface IChannelMessageBlockedUserQuery {
        /**
         * Holds 12 columns. The alias blocked_user_id lets the joined user_id be read separately
         * from message.user_id at 3. The sender's name and image come from the user table at 8 to
         * 10.
         */
        String[] PROJECTION = {
                "message._id",                                      // 0
                "message.room_id",                                  // 1
                "message.message_index",                            // 2
                "message.user_id",                                  // 3
                "message.message_type",                             // 4
                "message.message_data",                             // 5
                "message.message_created",                          // 6
                "message.message_status",                           // 7
                "user.first_name",                                  // 8
                "user.last_name",                                   // 9
                "user.image_url",                                   // 10
                "channel_blocked_user.user_id AS blocked_user_id"   // 11
        };
    }

    public interface IActivityGroupsQuery {
        /**
         * Holds 5 unqualified columns; the group data is at 4.
         */
        String[] PROJECTION = {
                "_id",                  // 0
                "activity_group_id",    // 1
                "grouping_id",          // 2
                "updated",              // 3
                "activity_group_data"   // 4
        };
    }

    /** Feed posts with their author. */
    public interface IActivityQuery {
        /**
         * Holds 10 columns: the post at 0 to 6, then its author's first name, last name and image
         * at 7 to 9 from the joined user table.
         */
        String[] PROJECTION = {
                "activity._id",                 // 0
                "activity.activity_id",         // 1
                "activity.activity_group_id",   // 2
                "activity.source_user_id",      // 3
                "activity.type",                // 4
                "activity.activity_data",       // 5
                "activity.created",             // 6
                "user.first_name",              // 7
                "user.last_name",               // 8
                "user.image_url"                // 9
        };
    }

    /**
     * Returns a new array with first's entries followed by rest's and leaves both inputs
     * unchanged; for example, 30 item columns plus one extra give 31, with the extra at index 30.
     * It is package-private so the interface initialisers in this class can call it.
     */
    static String[] concat(String[] first, String... rest) {
        String[] all = new String[first.length + rest.length];
        System.arraycopy(first, 0, all, 0, first.length);
        System.arraycopy(rest, 0, all, first.length, rest.length);
        return all;
    }
}
