/*
 * Marks the user's notifications read, all at once or one by id, as POSTs whose Boolean answer is
 * not delivered to anyone since the callback is null.
 */
package me.welretor.api.impl;

import me.welretor.api.impl.base.BaseService;

/**
 * The notifications of the current user.
 */
public class NotificationService extends BaseService {

    public NotificationService(ServiceProvider provider) {
        super(provider);
    }

    public void markAllNotificationsRead() {
        send(POST, "notifications/read", null, Boolean.class, null);
    }

    public void markNotificationRead(String notificationId) {
        send(POST, "notifications/" + enc(notificationId) + "/read", null, Boolean.class, null);
    }
}
