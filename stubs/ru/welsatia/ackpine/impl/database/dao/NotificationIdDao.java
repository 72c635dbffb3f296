/*
 * Part of the small working replacement for the installer library ru.welsatia.ackpine, which no
 * registry serves; see stubs/README.md.
 */
package ru.welsatia.ackpine.impl.database.dao;

/** Implemented by NotificationIdDao_Impl, which holds its SQL. */
public interface NotificationIdDao {
    void initNotificationId(String sessionId, int notificationId);
}
