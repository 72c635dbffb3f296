/*
 * Writes session records to the sessions table: it inserts a whole SessionEntity and updates a
 * session's state or its launch and commit timestamps by id. Each write borrows the insertion
 * adapter or a prepared statement created in the constructor and runs it in its own transaction.
 * Enum fields are stored as their constant names through private switch helpers. Notification text
 * and icon go in as blobs from the converters, and the boolean as 0 or 1.
 */
package ru.welsatia.ackpine.impl.database.dao;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;

import ru.welsatia.ackpine.impl.database.converters.DrawableIdConverters;
import ru.welsatia.ackpine.impl.database.converters.ResolvableStringConverters;
import ru.welsatia.ackpine.impl.database.model.SessionEntity;
import ru.welsatia.ackpine.session.parameters.Confirmation;

@SuppressWarnings("deprecation")
public final class SessionDao_Impl implements SessionDao {
	private final RoomDatabase __db;

	/**
	 * Binds all ten columns of a SessionEntity into one INSERT OR IGNORE. Inserting a session that
	 * conflicts with an existing row leaves the stored row untouched and raises no error.
	 */
	private final EntityInsertionAdapter<SessionEntity> __insertionAdapterOfSessionEntity;

	private final SharedSQLiteStatement __preparedStmtOfUpdateSessionState;

	private final SharedSQLiteStatement __preparedStmtOfUpdateLastLaunchTimestamp;

	private final SharedSQLiteStatement __preparedStmtOfUpdateLastCommitTimestamp;

	public SessionDao_Impl(@NonNull final RoomDatabase __db) {
		this.__db = __db;
		this.__insertionAdapterOfSessionEntity = new EntityInsertionAdapter<SessionEntity>(__db) {
			@NonNull
			@Override
			protected String createQuery() {
				final String _query = "INSERT OR IGNORE INTO `sessions` (`id`,`type`,`state`,`confirmation`,`notification_title`,`notification_text`,`notification_icon`,`require_user_action`,`last_launch_timestamp`,`last_commit_timestamp`) VALUES (?,?,?,?,?,?,?,?,?,?)";
				return _query;
			}

			@Override
			protected void bind(@NonNull final SupportSQLiteStatement statement,
								@NonNull final SessionEntity entity) {
				// Positions 1 to 10 must follow the column list in the query above. Adding a
				// column means changing both the query and this bind sequence.
				statement.bindString(1, entity.id);
				statement.bindString(2, __Type_enumToString(entity.type));
				statement.bindString(3, __State_enumToString(entity.state));
				statement.bindString(4, __Confirmation_enumToString(entity.confirmation));
				final byte[] _tmp = ResolvableStringConverters.INSTANCE.toByteArray$ackpine_core_release(entity.notificationTitle);
				statement.bindBlob(5, _tmp);
				final byte[] _tmp_1 = ResolvableStringConverters.INSTANCE.toByteArray$ackpine_core_release(entity.notificationText);
				statement.bindBlob(6, _tmp_1);
				final byte[] _tmp_2 = DrawableIdConverters.toByteArray$ackpine_core_release(entity.notificationIcon);
				statement.bindBlob(7, _tmp_2);
				// SQLite has no boolean type, so true is stored as 1 and false as 0.
				final int _tmp_3 = entity.requireUserAction ? 1 : 0;
				statement.bindLong(8, _tmp_3);
				statement.bindLong(9, entity.lastLaunchTimestamp);
				statement.bindLong(10, entity.lastCommitTimestamp);
			}
		};
		this.__preparedStmtOfUpdateSessionState = new SharedSQLiteStatement(__db) {
			@NonNull
			@Override
			public String createQuery() {
				final String _query = "UPDATE sessions SET state = ? WHERE id = ?";
				return _query;
			}
		};
		this.__preparedStmtOfUpdateLastLaunchTimestamp = new SharedSQLiteStatement(__db) {
			@NonNull
			@Override
			public String createQuery() {
				final String _query = "UPDATE sessions SET last_launch_timestamp = ? WHERE id = ?";
				return _query;
			}
		};
		this.__preparedStmtOfUpdateLastCommitTimestamp = new SharedSQLiteStatement(__db) {
			@NonNull
			@Override
			public String createQuery() {
				final String _query = "UPDATE sessions SET last_commit_timestamp = ? WHERE id = ?";
				return _query;
			}
		};
	}

	@Override
	public void insertSession(@NonNull final SessionEntity session) {
		__db.assertNotSuspendingTransaction();
		__db.beginTransaction();
		try {
			// The adapter acquires its statement, binds the entity through bind above and executes
			// it. Because of OR IGNORE, a conflicting session is skipped silently.
			__insertionAdapterOfSessionEntity.insert(session);
			__db.setTransactionSuccessful();
		} finally {
			__db.endTransaction();
		}
	}

	@Override
	public void updateSessionState(@NonNull final String id, @NonNull final SessionEntity.State state) {
		__db.assertNotSuspendingTransaction();
		final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateSessionState.acquire();
		int _argIndex = 1;
		// The state is stored as its constant name; for example, ACTIVE becomes the string
		// "ACTIVE". This is the form the progress update in SessionProgressDao_Impl compares
		// against.
		final String _tmp = __State_enumToString(state);
		_stmt.bindString(_argIndex, _tmp);
		_argIndex = 2;
		_stmt.bindString(_argIndex, id);
		try {
			__db.beginTransaction();
			try {
				// Updates zero rows if no session has this id. The method returns nothing, so the
				// caller cannot tell that the session was missing.
				_stmt.executeUpdateDelete();
				__db.setTransactionSuccessful();
			} finally {
				__db.endTransaction();
			}
		} finally {
			__preparedStmtOfUpdateSessionState.release(_stmt);
		}
	}

	@Override
	public void updateLastLaunchTimestamp(@NonNull final String id, final long lastLaunchTimestamp) {
		__db.assertNotSuspendingTransaction();
		final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateLastLaunchTimestamp.acquire();
		int _argIndex = 1;
		// The timestamp fills the SET placeholder first and the id fills the WHERE placeholder
		// second, matching the order in the query.
		_stmt.bindLong(_argIndex, lastLaunchTimestamp);
		_argIndex = 2;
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
			__preparedStmtOfUpdateLastLaunchTimestamp.release(_stmt);
		}
	}

	@Override
	public void updateLastCommitTimestamp(@NonNull final String id, final long lastCommitTimestamp) {
		__db.assertNotSuspendingTransaction();
		final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateLastCommitTimestamp.acquire();
		int _argIndex = 1;
		// Uses the same bind order as the launch timestamp update: the value at 1 and the id at 2.
		_stmt.bindLong(_argIndex, lastCommitTimestamp);
		_argIndex = 2;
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
			__preparedStmtOfUpdateLastCommitTimestamp.release(_stmt);
		}
	}

	/**
	 * Always returns an empty list; the converters used in bind are called directly rather than
	 * listed here.
	 */
	@NonNull
	public static List<Class<?>> getRequiredConverters() {
		return Collections.emptyList();
	}

	/**
	 * Maps each Type constant to its own name. An unlisted constant throws
	 * IllegalArgumentException, and a null value throws NullPointerException at the switch.
	 */
	private String __Type_enumToString(@NonNull final SessionEntity.Type _value) {
		switch (_value) {
			case INSTALL:
				return "INSTALL";
			case UNINSTALL:
				return "UNINSTALL";
			default:
				throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + _value);
		}
	}

	/**
	 * Covers all seven State constants. CANCELLED, SUCCEEDED and FAILED are the exact names that
	 * the progress update refuses to write past.
	 */
	private String __State_enumToString(@NonNull final SessionEntity.State _value) {
		switch (_value) {
			case PENDING:
				return "PENDING";
			case ACTIVE:
				return "ACTIVE";
			case AWAITING:
				return "AWAITING";
			case COMMITTED:
				return "COMMITTED";
			case CANCELLED:
				return "CANCELLED";
			case SUCCEEDED:
				return "SUCCEEDED";
			case FAILED:
				return "FAILED";
			default:
				throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + _value);
		}
	}

	/**
	 * Converts IMMEDIATE and DEFERRED to their names; any other value throws
	 * IllegalArgumentException.
	 */
	private String __Confirmation_enumToString(@NonNull final Confirmation _value) {
		switch (_value) {
			case IMMEDIATE:
				return "IMMEDIATE";
			case DEFERRED:
				return "DEFERRED";
			default:
				throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + _value);
		}
	}
}
