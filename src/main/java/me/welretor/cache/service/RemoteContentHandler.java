/*
 * Both methods only build a fresh list of insert operations; the caller applies it as one batch,
 * as ChannelRoomUserManager.saveRooms does for rooms. Booth rows go to the uri of each booth's id,
 * room rows to the room table and member rows to the room_user table. An empty input gives an
 * empty list.
 */
package me.welretor.cache.service;

import android.content.ContentProviderOperation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import me.welretor.api.model.v2.channels.Room;
import me.welretor.db.tables.BoothTable;
import me.welretor.db.tables.channnel.RoomTable;
import me.welretor.db.tables.channnel.RoomUserTable;
import me.welretor.model.Booth;

/**
 * Turns what the API returns into provider operations, to apply in one batch.
 */
public class RemoteContentHandler {

    /** Inserts (or replaces) the booths that are not disabled. */
    public ArrayList<ContentProviderOperation> parseBooths(List<Booth> booths) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        for (Booth booth : booths) {
            // A disabled booth gives no operation at all, so a row already stored for it is left
            // as it is by this list.
            if (!booth.isDisabled()) {
                operations.add(ContentProviderOperation.newInsert(BoothTable.buildBoothById(booth.getId()))
                        .withValues(booth.getContentValues()).build());
            }
        }
        return operations;
    }

    /** Inserts (or replaces) the rooms and their members. */
    public ArrayList<ContentProviderOperation> parseRooms(List<Room> rooms) throws IOException {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        for (Room room : rooms) {
            // Each room's row comes right before its member rows, so a room with two members adds
            // three operations in that order. A null member list adds just the room row.
            operations.add(ContentProviderOperation.newInsert(RoomTable.CONTENT_URI)
                    .withValue(RoomTable.ROOM_ID, room.getId())
                    .withValue(RoomTable.TYPE, room.getType())
                    .withValue(RoomTable.TITLE, room.getTitle())
                    .withValue(RoomTable.DESCRIPTION, room.getDescription())
                    .withValue(RoomTable.COUNT, room.getCount())
                    .withValue(RoomTable.MEMBER_COUNT, room.getMemberCount())
                    .withValue(RoomTable.IS_MEMBER, room.isMember() ? 1 : 0)
                    .withValue(RoomTable.CREATED, room.getCreated() == null ? null : room.getCreated().getTime())
                    .build());
            if (room.getMembers() != null) {
                for (String userId : room.getMembers()) {
                    operations.add(ContentProviderOperation.newInsert(RoomUserTable.CONTENT_URI)
                            .withValue(RoomUserTable.ROOM_ID, room.getId())
                            .withValue(RoomUserTable.USER_ID, userId)
                            .build());
                }
            }
        }
        return operations;
    }
}
