/*
 * Overwrites the stored commit attempt count for one session in sessions_install_constraints. It
 * uses a single reusable prepared update run inside its own transaction. The statement is borrowed
 * per call and returned in a finally block, so it goes back even when the update throws.
 */
package ru.welsatia.ackpine.impl.database.dao;

import androidx.annotation.NonNull;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;

@SuppressWarnings("deprecation")
public final class InstallConstraintsDao_Impl implements InstallConstraintsDao {
	private final RoomDatabase __db;

	private final SharedSQLiteStatement __preparedStmtOfSetCommitAttemptsCount;

	public InstallConstraintsDao_Impl(@NonNull final RoomDatabase __db) {
		this.__db = __db;
		this.__preparedStmtOfSetCommitAttemptsCount = new SharedSQLiteStatement(__db) {
			@NonNull
			@Override
			public String createQuery() {
				final String _query = "UPDATE OR IGNORE sessions_install_constraints SET commit_attempts_count = ? WHERE session_id = ?";
				return _query;
			}
		};
	}

	@Override
	public void setCommitAttemptsCount(@NonNull final String sessionId, final int commitAttemptsCount) {
		__db.assertNotSuspendingTransaction();
		final SupportSQLiteStatement _stmt = __preparedStmtOfSetCommitAttemptsCount.acquire();
		int _argIndex = 1;
		// Bind order follows the placeholders in the query: the count fills the SET slot at
		// position 1 and the session id fills the WHERE slot at position 2. Swapping them would
		// write the wrong values.
		_stmt.bindLong(_argIndex, commitAttemptsCount);
		_argIndex = 2;
		_stmt.bindString(_argIndex, sessionId);
		try {
			__db.beginTransaction();
			try {
				// Changes nothing when no row has this session id. With OR IGNORE, a row whose
				// update would break a constraint is skipped instead of making the call fail.
				_stmt.executeUpdateDelete();
				__db.setTransactionSuccessful();
			} finally {
				__db.endTransaction();
			}
		} finally {
			__preparedStmtOfSetCommitAttemptsCount.release(_stmt);
		}
	}

	@NonNull
	public static List<Class<?>> getRequiredConverters() {
		return Collections.emptyList();
	}
}
