/*
 * Stores the notification id assigned to a session in sessions_notification_ids. It uses one
 * reusable prepared insert, executed in its own transaction and released in a finally block.
 */
package ru.welsatia.ackpine.impl.database.dao;

import androidx.annotation.NonNull;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;

@SuppressWarnings("deprecation")
public final class NotificationIdDao_Impl implements NotificationIdDao {
	private final RoomDatabase __db;

	private final SharedSQLiteStatement __preparedStmtOfInitNotificationId;

	public NotificationIdDao_Impl(@NonNull final RoomDatabase __db) {
		this.__db = __db;
		this.__preparedStmtOfInitNotificationId = new SharedSQLiteStatement(__db) {
			@NonNull
			@Override
			public String createQuery() {
				// This is a plain INSERT with no conflict clause. A row that violates a constraint
				// makes executeInsert throw, rather than being skipped or replaced as in the OR
				// IGNORE and OR REPLACE writes of the other DAOs here.
				final String _query = "INSERT INTO sessions_notification_ids(session_id, notification_id) VALUES (?, ?)";
				return _query;
			}
		};
	}

	@Override
	public void initNotificationId(@NonNull final String sessionId, final int notificationId) {
		__db.assertNotSuspendingTransaction();
		final SupportSQLiteStatement _stmt = __preparedStmtOfInitNotificationId.acquire();
		int _argIndex = 1;
		_stmt.bindString(_argIndex, sessionId);
		_argIndex = 2;
		_stmt.bindLong(_argIndex, notificationId);
		try {
			__db.beginTransaction();
			try {
				_stmt.executeInsert();
				__db.setTransactionSuccessful();
			} finally {
				// When the insert throws, setTransactionSuccessful is skipped, so ending the
				// transaction rolls it back. The outer finally still returns the statement for
				// reuse.
				__db.endTransaction();
			}
		} finally {
			__preparedStmtOfInitNotificationId.release(_stmt);
		}
	}

	@NonNull
	public static List<Class<?>> getRequiredConverters() {
		return Collections.emptyList();
	}
}
