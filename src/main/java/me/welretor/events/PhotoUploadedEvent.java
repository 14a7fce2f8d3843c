package me.welretor.events;

/**
 * Posted on the EventBus once a photo of a check-in has been uploaded.
 */
public class PhotoUploadedEvent {
}
