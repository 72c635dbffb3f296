/*
 * Maps a session id to its native session id in sessions_native_session_ids. Each write goes
 * through one reusable prepared statement inside a per-call transaction, and the statement is
 * released in a finally block.
 */
package ru.welsatia.ackpine.impl.database.dao;

import androidx.annotation.NonNull;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;

@SuppressWarnings("deprecation")
public final class NativeSessionIdDao_Impl implements NativeSessionIdDao {
	private final RoomDatabase __db;

	private final SharedSQLiteStatement __preparedStmtOfSetNativeSessionId;

	public NativeSessionIdDao_Impl(@NonNull final RoomDatabase __db) {
		this.__db = __db;
		this.__preparedStmtOfSetNativeSessionId = new SharedSQLiteStatement(__db) {
			@NonNull
			@Override
			public String createQuery() {
				final String _query = "INSERT OR REPLACE INTO sessions_native_session_ids(session_id, native_session_id) VALUES (?, ?)";
				return _query;
			}
		};
	}

	@Override
	public void setNativeSessionId(@NonNull final String sessionId, final int nativeSessionId) {
		__db.assertNotSuspendingTransaction();
		final SupportSQLiteStatement _stmt = __preparedStmtOfSetNativeSessionId.acquire();
		int _argIndex = 1;
		_stmt.bindString(_argIndex, sessionId);
		_argIndex = 2;
		// The int is bound as a long because SQLite integer binding takes longs; every int value
		// fits without loss.
		_stmt.bindLong(_argIndex, nativeSessionId);
		try {
			__db.beginTransaction();
			try {
				// INSERT OR REPLACE deletes a row the new pair conflicts with and then inserts the
				// pair. Setting a mapping on a conflicting key therefore overwrites the old native
				// id instead of failing.
				_stmt.executeInsert();
				__db.setTransactionSuccessful();
			} finally {
				__db.endTransaction();
			}
		} finally {
			__preparedStmtOfSetNativeSessionId.release(_stmt);
		}
	}

	@NonNull
	public static List<Class<?>> getRequiredConverters() {
		return Collections.emptyList();
	}
}
