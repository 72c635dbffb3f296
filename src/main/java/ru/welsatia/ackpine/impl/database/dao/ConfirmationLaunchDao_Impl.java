/*
 * Records, per session id, that a confirmation was launched by inserting a row with the flag set
 * to 1 into sessions_confirmation_launches. One reusable prepared statement is built in the
 * constructor. Each call borrows it, runs the insert in its own transaction and hands it back in a
 * finally block.
 */
package ru.welsatia.ackpine.impl.database.dao;

import androidx.annotation.NonNull;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;

@SuppressWarnings("deprecation")
public final class ConfirmationLaunchDao_Impl implements ConfirmationLaunchDao {
	private final RoomDatabase __db;

	private final SharedSQLiteStatement __preparedStmtOfSetConfirmationLaunched;

	public ConfirmationLaunchDao_Impl(@NonNull final RoomDatabase __db) {
		this.__db = __db;
		// The statement is compiled from this query and reused across calls. INSERT OR IGNORE
		// skips a row that conflicts with a constraint instead of raising an error, so a repeated
		// call cannot fail on a conflict.
		this.__preparedStmtOfSetConfirmationLaunched = new SharedSQLiteStatement(__db) {
			@NonNull
			@Override
			public String createQuery() {
				final String _query = "INSERT OR IGNORE INTO sessions_confirmation_launches(session_id, was_confirmation_launched) VALUES (?, 1)";
				return _query;
			}
		};
	}

	@Override
	public void setConfirmationLaunched(@NonNull final String sessionId) {
		__db.assertNotSuspendingTransaction();
		final SupportSQLiteStatement _stmt = __preparedStmtOfSetConfirmationLaunched.acquire();
		int _argIndex = 1;
		_stmt.bindString(_argIndex, sessionId);
		try {
			__db.beginTransaction();
			try {
				_stmt.executeInsert();
				__db.setTransactionSuccessful();
			} finally {
				__db.endTransaction();
			}
		} finally {
			__preparedStmtOfSetConfirmationLaunched.release(_stmt);
		}
	}

	@NonNull
	public static List<Class<?>> getRequiredConverters() {
		return Collections.emptyList();
	}
}
