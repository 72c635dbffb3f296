/*
 * Keeps per-session progress in sessions_progress. initProgress creates a row holding only the
 * session id, updateProgress overwrites progress and max while the session is unfinished, and
 * getProgress reads them back, or null when no row exists. The update changes only an existing
 * row, so initProgress has to run first.
 */
package ru.welsatia.ackpine.impl.database.dao;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;

import ru.welsatia.ackpine.session.Progress;

@SuppressWarnings("deprecation")
public final class SessionProgressDao_Impl implements SessionProgressDao {
	private final RoomDatabase __db;

	private final SharedSQLiteStatement __preparedStmtOfInitProgress;

	private final SharedSQLiteStatement __preparedStmtOfUpdateProgress;

	public SessionProgressDao_Impl(@NonNull final RoomDatabase __db) {
		this.__db = __db;
		this.__preparedStmtOfInitProgress = new SharedSQLiteStatement(__db) {
			@NonNull
			@Override
			public String createQuery() {
				// Only session_id is given, so progress and max take their column defaults. OR
				// IGNORE turns a conflicting repeat call into a no-op.
				final String _query = "INSERT OR IGNORE INTO sessions_progress(session_id) VALUES (?)";
				return _query;
			}
		};
		this.__preparedStmtOfUpdateProgress = new SharedSQLiteStatement(__db) {
			@NonNull
			@Override
			public String createQuery() {
				// The EXISTS clause limits the update to sessions whose state is not CANCELLED,
				// SUCCEEDED or FAILED; for a finished or unknown session, zero rows change. For
				// example, while the session is ACTIVE, progress 40 and max 100 are stored. After
				// the session becomes FAILED, the same call leaves the row unchanged.
				final String _query = "UPDATE sessions_progress SET progress = ?, max = ? WHERE session_id = ? AND EXISTS(SELECT state FROM sessions WHERE id = ? AND state NOT IN ('CANCELLED', 'SUCCEEDED', 'FAILED'))";
				return _query;
			}
		};
	}

	@Override
	public void initProgress(@NonNull final String id) {
		__db.assertNotSuspendingTransaction();
		final SupportSQLiteStatement _stmt = __preparedStmtOfInitProgress.acquire();
		int _argIndex = 1;
		_stmt.bindString(_argIndex, id);
		try {
			__db.beginTransaction();
			try {
				_stmt.executeInsert();
				__db.setTransactionSuccessful();
			} finally {
				__db.endTransaction();
			}
		} finally {
			__preparedStmtOfInitProgress.release(_stmt);
		}
	}

	@Override
	public void updateProgress(@NonNull final String id, final int progress, final int max) {
		__db.assertNotSuspendingTransaction();
		final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateProgress.acquire();
		int _argIndex = 1;
		_stmt.bindLong(_argIndex, progress);
		_argIndex = 2;
		_stmt.bindLong(_argIndex, max);
		_argIndex = 3;
		// The query has four placeholders and uses the id twice. It is bound at 3 for the progress
		// row and at 4 for the sessions lookup.
		_stmt.bindString(_argIndex, id);
		_argIndex = 4;
		_stmt.bindString(_argIndex, id);
		try {
			__db.beginTransaction();
			try {
				_stmt.executeUpdateDelete();
				__db.setTransactionSuccessful();
			} finally {
				__db.endTransaction();
			}
		} finally {
			__preparedStmtOfUpdateProgress.release(_stmt);
		}
	}

	@Override
	@Nullable
	public Progress getProgress(@NonNull final String id) {
		final String _sql = "SELECT progress, max FROM sessions_progress WHERE session_id = ?";
		// Acquires a pooled query with one argument slot. It must be released after use, which the
		// finally block below does along with closing the cursor.
		final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
		int _argIndex = 1;
		_statement.bindString(_argIndex, id);
		__db.assertNotSuspendingTransaction();
		final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
		try {
			final Progress _result;
			// Only the first matching row is read. Columns are read by position, progress at 0 and
			// max at 1, following the SELECT order.
			if (_cursor.moveToFirst()) {
				final int _tmpProgress;
				_tmpProgress = _cursor.getInt(0);
				final int _tmpMax;
				_tmpMax = _cursor.getInt(1);
				_result = new Progress(_tmpProgress, _tmpMax);
			} else {
				_result = null;
			}
			return _result;
		} finally {
			_cursor.close();
			_statement.release();
		}
	}

	@NonNull
	public static List<Class<?>> getRequiredConverters() {
		return Collections.emptyList();
	}
}
