package me.welretor.events;

/**
 * EventBus events of the agenda reminders.
 */
public class AgendaAlarmEvents {

    /** Posted once the reminders of the agenda have been cancelled. */
    public static class AgendaAlarmCanceledEvent {
    }
}
