/*
 * Saves a display name for a session in sessions_names through one prepared INSERT OR REPLACE. The
 * insert runs in its own transaction, and the statement is released in a finally block.
 */
package ru.welsatia.ackpine.impl.database.dao;

import androidx.annotation.NonNull;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;

@SuppressWarnings("deprecation")
public final class SessionNameDao_Impl implements SessionNameDao {
	private final RoomDatabase __db;

	private final SharedSQLiteStatement __preparedStmtOfSetSessionName;

	public SessionNameDao_Impl(@NonNull final RoomDatabase __db) {
		this.__db = __db;
		this.__preparedStmtOfSetSessionName = new SharedSQLiteStatement(__db) {
			@NonNull
			@Override
			public String createQuery() {
				// OR REPLACE deletes any row the new pair conflicts with and then inserts the
				// pair. Setting a name on a conflicting key therefore keeps only the latest name
				// rather than failing.
				final String _query = "INSERT OR REPLACE INTO sessions_names(session_id, name) VALUES (?, ?)";
				return _query;
			}
		};
	}

	@Override
	public void setSessionName(@NonNull final String sessionId, @NonNull final String name) {
		__db.assertNotSuspendingTransaction();
		final SupportSQLiteStatement _stmt = __preparedStmtOfSetSessionName.acquire();
		int _argIndex = 1;
		// sessionId fills the first placeholder and name the second, matching the column order in
		// the query.
		_stmt.bindString(_argIndex, sessionId);
		_argIndex = 2;
		_stmt.bindString(_argIndex, name);
		try {
			__db.beginTransaction();
			try {
				_stmt.executeInsert();
				__db.setTransactionSuccessful();
			} finally {
				__db.endTransaction();
			}
		} finally {
			__preparedStmtOfSetSessionName.release(_stmt);
		}
	}

	@NonNull
	public static List<Class<?>> getRequiredConverters() {
		return Collections.emptyList();
	}
}
