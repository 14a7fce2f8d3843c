/*
 * Holds one row of an agenda list, and the constructor used decides its kind. An Item or a
 * MeetingModel gives TYPE_ROW with that one field set, while a day string gives TYPE_DATE_HEADER;
 * fields that do not apply stay null.
 */
package me.welretor.ui.agenda;

import me.welretor.model.Item;
import me.welretor.model.MeetingModel;

/**
 * One row of an agenda list: a date header (type 1), a session or a meeting.
 */
public class AgendaViewModel {

    public static final int TYPE_ROW = 0;
    public static final int TYPE_DATE_HEADER = 1;

    public int type = TYPE_ROW;
    public CharSequence dayString;
    public Item item;
    public MeetingModel meeting;
    public int microSessionsCount;

    public AgendaViewModel(Item item) {
        this.item = item;
    }

    public AgendaViewModel(MeetingModel meeting) {
        this.meeting = meeting;
    }

    public AgendaViewModel(CharSequence dayString) {
        this.type = TYPE_DATE_HEADER;
        this.dayString = dayString;
    }

    public Item getItem() {
        return item;
    }

    public MeetingModel getMeeting() {
        return meeting;
    }
}
