/*
 * Marks a session as preapproved by setting is_preapproved to 1 in its existing
 * sessions_install_preapproval row. It only updates, so a session without a row still has none
 * afterwards. The single prepared statement is borrowed per call, run in a transaction and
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
public final class InstallPreapprovalDao_Impl implements InstallPreapprovalDao {
	private final RoomDatabase __db;

	private final SharedSQLiteStatement __preparedStmtOfSetPreapproved;

	public InstallPreapprovalDao_Impl(@NonNull final RoomDatabase __db) {
		this.__db = __db;
		this.__preparedStmtOfSetPreapproved = new SharedSQLiteStatement(__db) {
			@NonNull
			@Override
			public String createQuery() {
				final String _query = "UPDATE OR IGNORE sessions_install_preapproval SET is_preapproved = 1 WHERE session_id = ?";
				return _query;
			}
		};
	}

	@Override
	public void setPreapproved(@NonNull final String sessionId) {
		__db.assertNotSuspendingTransaction();
		final SupportSQLiteStatement _stmt = __preparedStmtOfSetPreapproved.acquire();
		int _argIndex = 1;
		_stmt.bindString(_argIndex, sessionId);
		try {
			__db.beginTransaction();
			try {
				// Affects zero rows when the session id is absent. With OR IGNORE, a constraint
				// conflict skips the row rather than throwing.
				_stmt.executeUpdateDelete();
				__db.setTransactionSuccessful();
			} finally {
				__db.endTransaction();
			}
		} finally {
			__preparedStmtOfSetPreapproved.release(_stmt);
		}
	}

	@NonNull
	public static List<Class<?>> getRequiredConverters() {
		return Collections.emptyList();
	}
}
