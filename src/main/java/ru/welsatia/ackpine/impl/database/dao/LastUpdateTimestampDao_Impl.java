/*
 * Stores the last update timestamp for a session in sessions_last_install_timestamps, replacing
 * any earlier conflicting row. The class extends LastUpdateTimestampDao and passes the database to
 * its constructor. The two-argument write goes through one reusable prepared statement. The
 * three-argument variant runs the inherited implementation inside a transaction.
 */
package ru.welsatia.ackpine.impl.database.dao;

import androidx.annotation.NonNull;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;

import ru.welsatia.ackpine.impl.database.AckpineDatabase;

@SuppressWarnings("deprecation")
public final class LastUpdateTimestampDao_Impl extends LastUpdateTimestampDao {
	private final RoomDatabase __db;

	private final SharedSQLiteStatement __preparedStmtOfSetLastUpdateTimestamp;

	public LastUpdateTimestampDao_Impl(@NonNull final AckpineDatabase __db) {
		super(__db);
		this.__db = __db;
		this.__preparedStmtOfSetLastUpdateTimestamp = new SharedSQLiteStatement(__db) {
			@NonNull
			@Override
			public String createQuery() {
				final String _query = "INSERT OR REPLACE INTO sessions_last_install_timestamps(session_id, last_update_timestamp) VALUES (?, ?)";
				return _query;
			}
		};
	}

	@Override
	public void setLastUpdateTimestamp(@NonNull final String sessionId, @NonNull final String packageName,
			final long lastUpdateTimestamp) {
		// Wrapping the inherited body in one transaction makes whatever it writes commit together
		// only if it returns normally. An exception skips setTransactionSuccessful, so
		// endTransaction rolls everything back.
		__db.beginTransaction();
		try {
			super.setLastUpdateTimestamp(sessionId, packageName, lastUpdateTimestamp);
			__db.setTransactionSuccessful();
		} finally {
			__db.endTransaction();
		}
	}

	@Override
	public void setLastUpdateTimestamp(@NonNull final String sessionId, final long lastUpdateTimestamp) {
		__db.assertNotSuspendingTransaction();
		final SupportSQLiteStatement _stmt = __preparedStmtOfSetLastUpdateTimestamp.acquire();
		int _argIndex = 1;
		_stmt.bindString(_argIndex, sessionId);
		_argIndex = 2;
		_stmt.bindLong(_argIndex, lastUpdateTimestamp);
		try {
			__db.beginTransaction();
			try {
				// INSERT OR REPLACE removes an existing row that conflicts with the new one on a
				// unique key before inserting. A conflicting call therefore leaves only the newer
				// timestamp instead of failing.
				_stmt.executeInsert();
				__db.setTransactionSuccessful();
			} finally {
				__db.endTransaction();
			}
		} finally {
			__preparedStmtOfSetLastUpdateTimestamp.release(_stmt);
		}
	}

	@NonNull
	public static List<Class<?>> getRequiredConverters() {
		return Collections.emptyList();
	}
}
