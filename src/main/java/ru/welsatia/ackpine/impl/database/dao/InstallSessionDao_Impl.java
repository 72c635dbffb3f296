/*
 * Stores and loads installation sessions whose data is spread over a main sessions table and many
 * side tables keyed by session_id. Writes go through four entity insertion adapters and five
 * shared two-parameter statements, and every write uses INSERT OR IGNORE. Reads select the
 * matching sessions rows and collect their ids into one map per side table. One batched IN query
 * per table then fills each map, and a second walk over the same rows assembles the InstallSession
 * objects. Each whole-session read runs in one transaction, and enum columns hold constant names
 * that strict switch converters decode.
 */
package ru.welsatia.ackpine.impl.database.dao;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.RelationUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import kotlin.Unit;

import ru.welsatia.ackpine.impl.database.AckpineDatabase;
import ru.welsatia.ackpine.impl.database.converters.DrawableIdConverters;
import ru.welsatia.ackpine.impl.database.converters.InstallFailureConverters;
import ru.welsatia.ackpine.impl.database.converters.PackageSourceConverters;
import ru.welsatia.ackpine.impl.database.converters.ResolvableStringConverters;
import ru.welsatia.ackpine.impl.database.converters.TimeoutStrategyConverters;
import ru.welsatia.ackpine.impl.database.model.InstallConstraintsEntity;
import ru.welsatia.ackpine.impl.database.model.InstallModeEntity;
import ru.welsatia.ackpine.impl.database.model.InstallModeEntity.InstallMode;
import ru.welsatia.ackpine.impl.database.model.InstallPreapprovalEntity;
import ru.welsatia.ackpine.impl.database.model.InstallUriEntity;
import ru.welsatia.ackpine.impl.database.model.SessionEntity;
import ru.welsatia.ackpine.impl.database.model.SessionEntity.InstallSession;
import ru.welsatia.ackpine.impl.database.model.SessionEntity.State;
import ru.welsatia.ackpine.impl.database.model.SessionEntity.Type;
import ru.welsatia.ackpine.installer.InstallFailure;
import ru.welsatia.ackpine.installer.parameters.InstallConstraints;
import ru.welsatia.ackpine.installer.parameters.InstallerType;
import ru.welsatia.ackpine.installer.parameters.PackageSource;
import ru.welsatia.ackpine.resources.ResolvableString;
import ru.welsatia.ackpine.session.parameters.Confirmation;
import ru.welsatia.ackpine.session.parameters.DrawableId;

/**
 * Concrete DAO over a RoomDatabase. The parent class supplies the inherited setFailure and
 * insertInstallSession bodies, which this class wraps in transactions. This class supplies the SQL
 * for each single-table write and for every read. Unchecked and deprecation warnings are
 * suppressed for the whole class.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class InstallSessionDao_Impl extends InstallSessionDao {
  // Database that every adapter, shared statement, transaction and cursor query in this class runs
  // against. It is the same instance handed to the parent constructor.
  private final RoomDatabase __db;

  // Writes one install-mode row per call. Because the adapter is a shared statement, its compiled
  // INSERT is reused across calls rather than prepared again for each row.
  private final EntityInsertionAdapter<InstallModeEntity> __insertionAdapterOfInstallModeEntity;

  // Inserts the preapproval row for a session: package name, label, locale, icon and the
  // preapproved flag, all bound as non-null values.
  private final EntityInsertionAdapter<InstallPreapprovalEntity> __insertionAdapterOfInstallPreapprovalEntity;

  // Inserts a session's install constraints: five boolean requirement flags, the timeout, the
  // serialized timeout strategy and the commit attempt count.
  private final EntityInsertionAdapter<InstallConstraintsEntity> __insertionAdapterOfInstallConstraintsEntity;

  // Inserts install URI rows. Unlike the other tables written here, this one has its own id column
  // next to session_id, so one session can own several rows.
  private final EntityInsertionAdapter<InstallUriEntity> __insertionAdapterOfInstallUriEntity;

  // Each of the five shared statements below holds a two-parameter INSERT OR IGNORE whose first
  // parameter is the session id. Acquire and release around every use let one compiled statement
  // serve successive calls, while a concurrent caller gets a fresh statement instead of waiting.
  private final SharedSQLiteStatement __preparedStmtOfInsertInstallFailure;

  private final SharedSQLiteStatement __preparedStmtOfInsertInstallerType;

  // Backs insertPackageName, the only public method among the five statement-backed writers. The
  // other four are protected and are reached through the parent class.
  private final SharedSQLiteStatement __preparedStmtOfInsertPackageName;

  private final SharedSQLiteStatement __preparedStmtOfInsertRequestUpdateOwnership;

  private final SharedSQLiteStatement __preparedStmtOfInsertPackageSource;

  // Builds every write helper up front. None of them compiles SQL here, because a shared statement
  // creates its SupportSQLiteStatement from createQuery only when it is first acquired.
  public InstallSessionDao_Impl(@NonNull final AckpineDatabase __db) {
    super(__db);
    this.__db = __db;
    // Install-mode rows hold the session id, the mode stored as its constant name, and the
    // don't-kill flag.
    this.__insertionAdapterOfInstallModeEntity = new EntityInsertionAdapter<InstallModeEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // If the row collides with a unique or primary key, OR IGNORE skips it without an error.
        // An earlier stored row is then kept rather than replaced, and the caller is not told.
        return "INSERT OR IGNORE INTO `sessions_install_modes` (`session_id`,`install_mode`,`dont_kill_app`) VALUES (?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final InstallModeEntity entity) {
        // Positions follow the column list of the query: 1 is session_id, 2 install_mode and 3
        // dont_kill_app. Reordering one side without the other silently stores values in the wrong
        // columns.
        statement.bindString(1, entity.sessionId);
        // The enum is written as its name, for example INHERIT_EXISTING. The reader parses the
        // same names back, so renaming a constant makes rows already stored unreadable and throws
        // at read time.
        statement.bindString(2, __InstallModeEntity_InstallMode_enumToString(entity.installMode));
        // SQLite has no boolean type, so true is stored as 1 and false as 0. Every reader in this
        // class treats any non-zero integer as true.
        final int _tmp = entity.dontKillApp ? 1 : 0;
        statement.bindLong(3, _tmp);
      }
    };
    this.__insertionAdapterOfInstallPreapprovalEntity = new EntityInsertionAdapter<InstallPreapprovalEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Six columns, bound in the same order as listed: placeholder n takes the nth column, so
        // session_id is 1 and is_preapproved is 6.
        return "INSERT OR IGNORE INTO `sessions_install_preapproval` (`session_id`,`package_name`,`label`,`locale`,`icon`,`is_preapproved`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final InstallPreapprovalEntity entity) {
        // All five text fields go through bindString. On Android that rejects a null value with an
        // exception, so each field must be set before insertion or nothing is written.
        statement.bindString(1, entity.sessionId);
        statement.bindString(2, entity.packageName);
        statement.bindString(3, entity.label);
        statement.bindString(4, entity.locale);
        statement.bindString(5, entity.icon);
        final int _tmp = entity.isPreapproved ? 1 : 0;
        statement.bindLong(6, _tmp);
      }
    };
    this.__insertionAdapterOfInstallConstraintsEntity = new EntityInsertionAdapter<InstallConstraintsEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Nine columns in bind order: session id at 1, five requirement flags at 2 to 6, timeout
        // milliseconds at 7, strategy blob at 8 and commit attempt count at 9.
        return "INSERT OR IGNORE INTO `sessions_install_constraints` (`session_id`,`is_app_not_foreground_required`,`is_app_not_interacting_required`,`is_app_not_top_visible_required`,`is_device_idle_required`,`is_not_in_call_required`,`timeout_millis`,`timeout_strategy`,`commit_attempts_count`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final InstallConstraintsEntity entity) {
        statement.bindString(1, entity.sessionId);
        // Each requirement flag becomes 1 or 0. For example, isDeviceIdleRequired set to true
        // binds 1 at position 5, and every false flag binds 0.
        final int _tmp = entity.isAppNotForegroundRequired ? 1 : 0;
        statement.bindLong(2, _tmp);
        final int _tmp_1 = entity.isAppNotInteractingRequired ? 1 : 0;
        statement.bindLong(3, _tmp_1);
        final int _tmp_2 = entity.isAppNotTopVisibleRequired ? 1 : 0;
        statement.bindLong(4, _tmp_2);
        final int _tmp_3 = entity.isDeviceIdleRequired ? 1 : 0;
        statement.bindLong(5, _tmp_3);
        final int _tmp_4 = entity.isNotInCallRequired ? 1 : 0;
        statement.bindLong(6, _tmp_4);
        // Stored as a plain integer of milliseconds. The constraints fetch reads it back with
        // getLong, so the full long range round-trips.
        statement.bindLong(7, entity.timeoutMillis);
        // The timeout strategy is not a plain column value. Its converter serializes it to bytes,
        // and the constraints fetch decodes those bytes with the matching fromByteArray, so the
        // two converter methods must agree on the format.
        final byte[] _tmp_5 = TimeoutStrategyConverters.INSTANCE.toByteArray$ackpine_core_release(entity.timeoutStrategy);
        statement.bindBlob(8, _tmp_5);
        statement.bindLong(9, entity.commitAttemptsCount);
      }
    };
    this.__insertionAdapterOfInstallUriEntity = new EntityInsertionAdapter<InstallUriEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // nullif turns a bound id of 0 into NULL. A new entity with id 0 therefore lets SQLite
        // assign the id when the column is an integer primary key, while a non-zero id is inserted
        // exactly as given.
        return "INSERT OR IGNORE INTO `sessions_install_uris` (`id`,`session_id`,`uri`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final InstallUriEntity entity) {
        // The id is bound even when it is 0, and the query maps that value. For example, id 0
        // inserts NULL and id 7 inserts 7.
        statement.bindLong(1, entity.id);
        statement.bindString(2, entity.sessionId);
        statement.bindString(3, entity.uri);
      }
    };
    // Failure rows pair a session id with the failure in serialized form. The conversion to bytes
    // happens in insertInstallFailure, not in the query.
    this.__preparedStmtOfInsertInstallFailure = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "INSERT OR IGNORE INTO sessions_install_failures(session_id, failure) VALUES (?, ?)";
        return _query;
      }
    };
    // Installer-type rows store the enum name, INTENT_BASED or SESSION_BASED, as text.
    this.__preparedStmtOfInsertInstallerType = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "INSERT OR IGNORE INTO sessions_installer_types(session_id, installer_type) VALUES (?, ?)";
        return _query;
      }
    };
    this.__preparedStmtOfInsertPackageName = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "INSERT OR IGNORE INTO sessions_package_names(session_id, package_name) VALUES (?, ?)";
        return _query;
      }
    };
    // The ownership request column receives 1 or 0 from insertRequestUpdateOwnership.
    this.__preparedStmtOfInsertRequestUpdateOwnership = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "INSERT OR IGNORE INTO sessions_update_ownership(session_id, request_update_ownership) VALUES (?, ?)";
        return _query;
      }
    };
    // Package-source rows store an integer ordinal rather than text, unlike the other enum columns
    // in this class.
    this.__preparedStmtOfInsertPackageSource = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "INSERT OR IGNORE INTO sessions_package_sources(session_id, package_source) VALUES (?, ?)";
        return _query;
      }
    };
  }

  // Writes one install-mode row inside its own transaction. When an outer transaction is already
  // open on the thread, begin and end nest, and the row becomes permanent only when the outer one
  // commits.
  @Override
  protected void insertInstallMode(@NonNull final InstallModeEntity installMode) {
    // Fails fast when the thread holds a transaction that belongs to a suspending block on another
    // coroutine context. This blocking write must not join such a transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The adapter acquires its compiled statement, binds the entity, executes the insert and
      // releases the statement, all inside the open transaction.
      __insertionAdapterOfInstallModeEntity.insert(installMode);
      // Without this mark, endTransaction rolls the insert back. An exception from insert skips
      // the mark, so a failed bind or execute leaves nothing written.
      __db.setTransactionSuccessful();
    } finally {
      // Runs on every path so the transaction is always closed. It commits or rolls back depending
      // on whether the mark above was reached.
      __db.endTransaction();
    }
  }

  // Same single-insert pattern as insertInstallMode, applied to the preapproval row. A duplicate
  // key is ignored rather than overwriting the stored preapproval.
  @Override
  protected void insertInstallPreapproval(@NonNull final InstallPreapprovalEntity installPreapproval) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfInstallPreapprovalEntity.insert(installPreapproval);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Same pattern for the constraints row. If the timeout strategy converter throws during binding,
  // the transaction ends unmarked and no constraints row is stored.
  @Override
  protected void insertInstallConstraints(@NonNull final InstallConstraintsEntity installConstraints) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfInstallConstraintsEntity.insert(installConstraints);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Inserts every URI of the list in one transaction, so either all rows are written or, if any
  // insert throws, none are. An empty list opens and commits a transaction that changes nothing.
  @Override
  protected void insertUris(@NonNull final List<InstallUriEntity> uris) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The iterable overload binds and executes the shared statement once per element, in list
      // order. It acquires and releases the statement only once for the whole list.
      __insertionAdapterOfInstallUriEntity.insert(uris);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Runs the inherited setFailure inside one transaction, so whatever it writes commits together
  // or, if it throws, is rolled back as a whole. Unlike the single inserts, it does not check for
  // suspending transactions itself.
  @Override
  public void setFailure(@NonNull final String sessionId,
      @Nullable final InstallFailure failure) {
    __db.beginTransaction();
    try {
      // Any insert of this class that the inherited method reaches opens a nested transaction.
      // That nested transaction joins this one instead of committing on its own.
      super.setFailure(sessionId, failure);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Wraps the inherited insertInstallSession the same way, so everything it writes for the session
  // is stored as one unit or not at all. A failure in any part leaves no partial session behind.
  @Override
  public void insertInstallSession(
      @NonNull final SessionEntity.InstallSession installSession) {
    __db.beginTransaction();
    try {
      super.insertInstallSession(installSession);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Writes the failure row for a session. A null failure is still handed to the converter, and
  // whatever bytes it returns are bound as the blob.
  @Override
  protected void insertInstallFailure(@NonNull final String sessionId,
      @Nullable final InstallFailure failure) {
    __db.assertNotSuspendingTransaction();
    // acquire hands out the shared compiled statement, or a new one when the shared statement is
    // already in use. Every acquire must therefore be matched by the release in the outer finally.
    final SupportSQLiteStatement _stmt = __preparedStmtOfInsertInstallFailure.acquire();
    int _argIndex = 1;
    // Position 1 takes the session id and position 2 the failure bytes, matching the column list
    // of the shared query.
    _stmt.bindString(_argIndex, sessionId);
    _argIndex = 2;
    // The converter receives the nullable failure. On the read side, getFailure turns a NULL
    // column into null before any decoding takes place.
    final byte[] _tmp = InstallFailureConverters.INSTANCE.toByteArray$ackpine_core_release(failure);
    _stmt.bindBlob(_argIndex, _tmp);
    try {
      __db.beginTransaction();
      try {
        // executeInsert returns the new row id, or -1 when nothing was inserted, as with a row
        // skipped by OR IGNORE. The value is discarded, so callers cannot tell whether the row was
        // stored.
        _stmt.executeInsert();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      // Frees the shared statement for the next caller even when the insert or the transaction
      // throws.
      __preparedStmtOfInsertInstallFailure.release(_stmt);
    }
  }

  // Writes the session's installer type as text. A constant without a case in
  // installerTypeToString throws before the statement is executed, so no row is written.
  @Override
  protected void insertInstallerType(@NonNull final String sessionId,
      @NonNull final InstallerType installerType) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfInsertInstallerType.acquire();
    int _argIndex = 1;
    _stmt.bindString(_argIndex, sessionId);
    _argIndex = 2;
    final String _tmp = installerTypeToString(installerType);
    _stmt.bindString(_argIndex, _tmp);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeInsert();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfInsertInstallerType.release(_stmt);
    }
  }

  // Writes a package-name row and can be called from outside the DAO. Like the other single
  // inserts, it opens its own transaction, which nests inside any transaction the caller already
  // holds.
  @Override
  public void insertPackageName(@NonNull final String sessionId,
      @NonNull final String packageName) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfInsertPackageName.acquire();
    int _argIndex = 1;
    _stmt.bindString(_argIndex, sessionId);
    _argIndex = 2;
    _stmt.bindString(_argIndex, packageName);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeInsert();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfInsertPackageName.release(_stmt);
    }
  }

  // Stores the ownership request flag for a session. A repeated call for the same session is
  // ignored if it collides with the stored row's key.
  @Override
  protected void insertRequestUpdateOwnership(@NonNull final String sessionId,
      final boolean requestUpdateOwnership) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfInsertRequestUpdateOwnership.acquire();
    int _argIndex = 1;
    _stmt.bindString(_argIndex, sessionId);
    _argIndex = 2;
    // true binds 1 and false binds 0. The fetch for this table maps any non-zero integer back to
    // true and a NULL to null.
    final int _tmp = requestUpdateOwnership ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeInsert();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfInsertRequestUpdateOwnership.release(_stmt);
    }
  }

  // Follows the same acquire, bind, transaction and release order as the other single-value
  // writers.
  @Override
  protected void insertPackageSource(@NonNull final String sessionId,
      @NonNull final PackageSource packageSource) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfInsertPackageSource.acquire();
    int _argIndex = 1;
    _stmt.bindString(_argIndex, sessionId);
    _argIndex = 2;
    // The package source is stored as its ordinal, bound as an integer. The read path below turns
    // the stored integer back through fromOrdinal.
    final long _tmp = PackageSourceConverters.INSTANCE.toOrdinal$ackpine_core_release(packageSource);
    // Bound as a long here. The package-source fetch reads the column back with getInt before
    // calling fromOrdinal.
    _stmt.bindLong(_argIndex, _tmp);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeInsert();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfInsertPackageSource.release(_stmt);
    }
  }

  // Returns the stored failure for a session. It returns null when no row exists or when the
  // failure column is NULL. It reads one column without opening a transaction.
  @Override
  @Nullable
  public InstallFailure getFailure(@NonNull final String sessionId) {
    final String _sql = "SELECT failure FROM sessions_install_failures WHERE session_id = ?";
    // The pooled query expects exactly one argument and must be released in the finally so it can
    // be reused.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, sessionId);
    __db.assertNotSuspendingTransaction();
    // false: the cursor is read in a single pass, so it is not copied into memory.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final InstallFailure _result;
      // Only the first matching row is read. Any further rows for the same session are ignored.
      if (_cursor.moveToFirst()) {
        final byte[] _tmp;
        if (_cursor.isNull(0)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getBlob(0);
        }
        if (_tmp != null) {
          // Decoding happens only for a non-null blob. For example, no row gives null, a row whose
          // column is NULL gives null, and a row with bytes gives the decoded failure.
          _result = InstallFailureConverters.INSTANCE.fromByteArray$ackpine_core_release(_tmp);
        } else {
          _result = null;
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Both cleanups run even when decoding throws, so neither the cursor nor the pooled query
      // leaks.
      _cursor.close();
      _statement.release();
    }
  }

  // Loads one install session by id. It returns null if there is no sessions row with that id
  // whose type is INSTALL. It uses the same two-pass scheme as the list readers, applied to at
  // most one row.
  @Override
  @Nullable
  public InstallSession getInstallSession(@NonNull final String sessionId) {
    // The type filter makes a session of another type with the same id return null rather than an
    // InstallSession.
    final String _sql = "SELECT * FROM sessions WHERE id = ? AND type = 'INSTALL'";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, sessionId);
    __db.assertNotSuspendingTransaction();
    // The transaction makes the main row and the thirteen relation queries below see one
    // consistent state. Nothing is written, so committing or rolling back changes no data.
    __db.beginTransaction();
    try {
      // true allows the cursor to be copied into memory. This keeps its rows available for the
      // second pass after the relation queries have run on the same connection.
      final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
      try {
        // The OrThrow lookups fail immediately with an exception when a column is missing, instead
        // of returning -1. A mismatch between the schema and this code therefore surfaces here,
        // before any row is read.
        final int _columnIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
        final int _columnIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
        final int _columnIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
        final int _columnIndexOfConfirmation = CursorUtil.getColumnIndexOrThrow(_cursor, "confirmation");
        final int _columnIndexOfNotificationTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "notification_title");
        final int _columnIndexOfNotificationText = CursorUtil.getColumnIndexOrThrow(_cursor, "notification_text");
        final int _columnIndexOfNotificationIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "notification_icon");
        final int _columnIndexOfRequireUserAction = CursorUtil.getColumnIndexOrThrow(_cursor, "require_user_action");
        final int _columnIndexOfLastLaunchTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "last_launch_timestamp");
        final int _columnIndexOfLastCommitTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "last_commit_timestamp");
        // One map per related table, keyed by session id. Each map gets placeholders in the first
        // pass and values from the matching fetch method.
        final ArrayMap<String, InstallerType> _collectionInstallerType = new ArrayMap<String, InstallerType>();
        final ArrayMap<String, ArrayList<String>> _collectionInstallUri = new ArrayMap<String, ArrayList<String>>();
        final ArrayMap<String, String> _collectionName = new ArrayMap<String, String>();
        final ArrayMap<String, Integer> _collectionNotificationId = new ArrayMap<String, Integer>();
        final ArrayMap<String, InstallModeEntity> _collectionInstallMode = new ArrayMap<String, InstallModeEntity>();
        final ArrayMap<String, String> _collectionPackageName = new ArrayMap<String, String>();
        final ArrayMap<String, Long> _collectionLastInstallTimestamp = new ArrayMap<String, Long>();
        final ArrayMap<String, InstallPreapprovalEntity> _collectionInstallPreapproval = new ArrayMap<String, InstallPreapprovalEntity>();
        final ArrayMap<String, InstallConstraintsEntity> _collectionInstallConstraints = new ArrayMap<String, InstallConstraintsEntity>();
        final ArrayMap<String, Boolean> _collectionUpdateOwnership = new ArrayMap<String, Boolean>();
        final ArrayMap<String, PackageSource> _collectionPackageSource = new ArrayMap<String, PackageSource>();
        final ArrayMap<String, Integer> _collectionNativeSessionId = new ArrayMap<String, Integer>();
        final ArrayMap<String, Boolean> _collectionConfirmationLaunch = new ArrayMap<String, Boolean>();
        // First pass: every selected id is registered in all thirteen maps before any relation
        // query runs, so each fetch knows every key it must look up.
        while (_cursor.moveToNext()) {
          final String _tmpKey = _cursor.getString(_columnIndexOfId);
          // The null placeholder marks the id as wanted. It stays null if the side table has no
          // row for that session.
          _collectionInstallerType.put(_tmpKey, null);
          final String _tmpKey_1 = _cursor.getString(_columnIndexOfId);
          // URIs are a one-to-many relation, so the placeholder is an empty list that the fetch
          // appends to. The containsKey check keeps a list that is already registered.
          if (!_collectionInstallUri.containsKey(_tmpKey_1)) {
            _collectionInstallUri.put(_tmpKey_1, new ArrayList<String>());
          }
          final String _tmpKey_2 = _cursor.getString(_columnIndexOfId);
          _collectionName.put(_tmpKey_2, null);
          final String _tmpKey_3 = _cursor.getString(_columnIndexOfId);
          _collectionNotificationId.put(_tmpKey_3, null);
          final String _tmpKey_4 = _cursor.getString(_columnIndexOfId);
          _collectionInstallMode.put(_tmpKey_4, null);
          final String _tmpKey_5 = _cursor.getString(_columnIndexOfId);
          _collectionPackageName.put(_tmpKey_5, null);
          final String _tmpKey_6 = _cursor.getString(_columnIndexOfId);
          _collectionLastInstallTimestamp.put(_tmpKey_6, null);
          final String _tmpKey_7 = _cursor.getString(_columnIndexOfId);
          _collectionInstallPreapproval.put(_tmpKey_7, null);
          final String _tmpKey_8 = _cursor.getString(_columnIndexOfId);
          _collectionInstallConstraints.put(_tmpKey_8, null);
          final String _tmpKey_9 = _cursor.getString(_columnIndexOfId);
          _collectionUpdateOwnership.put(_tmpKey_9, null);
          final String _tmpKey_10 = _cursor.getString(_columnIndexOfId);
          _collectionPackageSource.put(_tmpKey_10, null);
          final String _tmpKey_11 = _cursor.getString(_columnIndexOfId);
          _collectionNativeSessionId.put(_tmpKey_11, null);
          final String _tmpKey_12 = _cursor.getString(_columnIndexOfId);
          _collectionConfirmationLaunch.put(_tmpKey_12, null);
        }
        // Rewinds to before the first row so the second pass can step through the rows again. The
        // relation queries below do not move this cursor.
        _cursor.moveToPosition(-1);
        // Each fetch runs one IN query, or one query per chunk for large key sets, and overwrites
        // the placeholders in its own map. The order of these calls does not matter because the
        // maps are independent.
        __fetchRelationshipsessionsInstallerTypesAsInstallerType(_collectionInstallerType);
        __fetchRelationshipsessionsInstallUrisAscomAckpineRoomModelInstallUriEntity(_collectionInstallUri);
        __fetchRelationshipsessionsNamesAscomAckpineRoomModelNameEntity(_collectionName);
        __fetchRelationshipsessionsNotificationIdsAscomAckpineRoomModelNotificationIdEntity(_collectionNotificationId);
        __fetchRelationshipsessionsInstallModesAscomAckpineRoomModelInstallModeEntity(_collectionInstallMode);
        __fetchRelationshipsessionsPackageNamesAscomAckpineRoomModelPackageNameEntity(_collectionPackageName);
        __fetchRelationshipsessionsLastInstallTimestampsAscomAckpineRoomModelLastUpdateTimestampEntity(_collectionLastInstallTimestamp);
        __fetchRelationshipsessionsInstallPreapprovalAscomAckpineRoomModelInstallPreapprovalEntity(_collectionInstallPreapproval);
        __fetchRelationshipsessionsInstallConstraintsAscomAckpineRoomModelInstallConstraintsEntity(_collectionInstallConstraints);
        __fetchRelationshipsessionsUpdateOwnershipAscomAckpineRoomModelRequestUpdateOwnershipEntity(_collectionUpdateOwnership);
        __fetchRelationshipsessionsPackageSourcesAscomAckpineRoomModelPackageSourceEntity(_collectionPackageSource);
        __fetchRelationshipsessionsNativeSessionIdsAscomAckpineRoomModelNativeSessionIdEntity(_collectionNativeSessionId);
        __fetchRelationshipsessionsConfirmationLaunchesAscomAckpineRoomModelWasConfirmationLaunchedEntity(_collectionConfirmationLaunch);
        final InstallSession _result;
        // moveToFirst reads the single row. An empty cursor falls through to a null result.
        if (_cursor.moveToFirst()) {
          final SessionEntity _tmpSession;
          final String _tmpId;
          _tmpId = _cursor.getString(_columnIndexOfId);
          final Type _tmpType;
          // Enum columns are decoded by name. An unknown name throws IllegalArgumentException,
          // which aborts the read and ends the transaction without the success mark.
          _tmpType = __Type_stringToEnum(_cursor.getString(_columnIndexOfType));
          final State _tmpState;
          _tmpState = __State_stringToEnum(_cursor.getString(_columnIndexOfState));
          final Confirmation _tmpConfirmation;
          _tmpConfirmation = __Confirmation_stringToEnum(_cursor.getString(_columnIndexOfConfirmation));
          final ResolvableString _tmpNotificationTitle;
          final byte[] _tmp;
          // Title, text and icon are stored as serialized blobs and rebuilt through their
          // converters, the same converters that produced the bytes on write.
          _tmp = _cursor.getBlob(_columnIndexOfNotificationTitle);
          _tmpNotificationTitle = ResolvableStringConverters.INSTANCE.fromByteArray$ackpine_core_release(_tmp);
          final ResolvableString _tmpNotificationText;
          final byte[] _tmp_1;
          _tmp_1 = _cursor.getBlob(_columnIndexOfNotificationText);
          _tmpNotificationText = ResolvableStringConverters.INSTANCE.fromByteArray$ackpine_core_release(_tmp_1);
          final DrawableId _tmpNotificationIcon;
          final byte[] _tmp_2;
          _tmp_2 = _cursor.getBlob(_columnIndexOfNotificationIcon);
          _tmpNotificationIcon = DrawableIdConverters.INSTANCE.fromByteArray$ackpine_core_release(_tmp_2);
          final boolean _tmpRequireUserAction;
          final int _tmp_3;
          _tmp_3 = _cursor.getInt(_columnIndexOfRequireUserAction);
          // Any non-zero integer counts as true, so 1 gives true and 0 gives false.
          _tmpRequireUserAction = _tmp_3 != 0;
          final long _tmpLastLaunchTimestamp;
          _tmpLastLaunchTimestamp = _cursor.getLong(_columnIndexOfLastLaunchTimestamp);
          final long _tmpLastCommitTimestamp;
          _tmpLastCommitTimestamp = _cursor.getLong(_columnIndexOfLastCommitTimestamp);
          // The main-table columns form the SessionEntity, and the side-table values are attached
          // next in the InstallSession constructor.
          _tmpSession = new SessionEntity(_tmpId,_tmpType,_tmpState,_tmpConfirmation,_tmpNotificationTitle,_tmpNotificationText,_tmpNotificationIcon,_tmpRequireUserAction,_tmpLastLaunchTimestamp,_tmpLastCommitTimestamp);
          final InstallerType _tmpInstallerType_1;
          final String _tmpKey_13 = _cursor.getString(_columnIndexOfId);
          final InstallerType _tmpInstallerType;
          // Every id was registered in the first pass, so this check succeeds. The lookup yields
          // the fetched value, or null when the side table had no row for this session.
          if (_collectionInstallerType.containsKey(_tmpKey_13)) {
            _tmpInstallerType = _collectionInstallerType.get(_cursor.getString(_columnIndexOfId));
          } else {
            _tmpInstallerType = null;
          }
          _tmpInstallerType_1 = _tmpInstallerType;
          final List<String> _tmpInstallUri_1;
          final String _tmpKey_14 = _cursor.getString(_columnIndexOfId);
          final List<String> _tmpInstallUri;
          // Yields the list filled by the URI fetch, which is empty when the session has no URI
          // rows. The fallback new list is reached only for an id that was never registered.
          if (_collectionInstallUri.containsKey(_tmpKey_14)) {
            _tmpInstallUri = _collectionInstallUri.get(_cursor.getString(_columnIndexOfId));
          } else {
            _tmpInstallUri = new ArrayList<String>();
          }
          _tmpInstallUri_1 = _tmpInstallUri;
          final String _tmpName_1;
          final String _tmpKey_15 = _cursor.getString(_columnIndexOfId);
          final String _tmpName;
          if (_collectionName.containsKey(_tmpKey_15)) {
            _tmpName = _collectionName.get(_cursor.getString(_columnIndexOfId));
          } else {
            _tmpName = null;
          }
          _tmpName_1 = _tmpName;
          final Integer _tmpNotificationId_1;
          final String _tmpKey_16 = _cursor.getString(_columnIndexOfId);
          final Integer _tmpNotificationId;
          if (_collectionNotificationId.containsKey(_tmpKey_16)) {
            _tmpNotificationId = _collectionNotificationId.get(_cursor.getString(_columnIndexOfId));
          } else {
            _tmpNotificationId = null;
          }
          _tmpNotificationId_1 = _tmpNotificationId;
          final InstallModeEntity _tmpInstallMode_1;
          final String _tmpKey_17 = _cursor.getString(_columnIndexOfId);
          final InstallModeEntity _tmpInstallMode;
          if (_collectionInstallMode.containsKey(_tmpKey_17)) {
            _tmpInstallMode = _collectionInstallMode.get(_cursor.getString(_columnIndexOfId));
          } else {
            _tmpInstallMode = null;
          }
          _tmpInstallMode_1 = _tmpInstallMode;
          final String _tmpPackageName_1;
          final String _tmpKey_18 = _cursor.getString(_columnIndexOfId);
          final String _tmpPackageName;
          if (_collectionPackageName.containsKey(_tmpKey_18)) {
            _tmpPackageName = _collectionPackageName.get(_cursor.getString(_columnIndexOfId));
          } else {
            _tmpPackageName = null;
          }
          _tmpPackageName_1 = _tmpPackageName;
          final Long _tmpLastInstallTimestamp_1;
          final String _tmpKey_19 = _cursor.getString(_columnIndexOfId);
          final Long _tmpLastInstallTimestamp;
          if (_collectionLastInstallTimestamp.containsKey(_tmpKey_19)) {
            _tmpLastInstallTimestamp = _collectionLastInstallTimestamp.get(_cursor.getString(_columnIndexOfId));
          } else {
            _tmpLastInstallTimestamp = null;
          }
          _tmpLastInstallTimestamp_1 = _tmpLastInstallTimestamp;
          final InstallPreapprovalEntity _tmpInstallPreapproval_1;
          final String _tmpKey_20 = _cursor.getString(_columnIndexOfId);
          final InstallPreapprovalEntity _tmpInstallPreapproval;
          if (_collectionInstallPreapproval.containsKey(_tmpKey_20)) {
            _tmpInstallPreapproval = _collectionInstallPreapproval.get(_cursor.getString(_columnIndexOfId));
          } else {
            _tmpInstallPreapproval = null;
          }
          _tmpInstallPreapproval_1 = _tmpInstallPreapproval;
          final InstallConstraintsEntity _tmpInstallConstraints_1;
          final String _tmpKey_21 = _cursor.getString(_columnIndexOfId);
          final InstallConstraintsEntity _tmpInstallConstraints;
          if (_collectionInstallConstraints.containsKey(_tmpKey_21)) {
            _tmpInstallConstraints = _collectionInstallConstraints.get(_cursor.getString(_columnIndexOfId));
          } else {
            _tmpInstallConstraints = null;
          }
          _tmpInstallConstraints_1 = _tmpInstallConstraints;
          final Boolean _tmpUpdateOwnership_1;
          final String _tmpKey_22 = _cursor.getString(_columnIndexOfId);
          final Boolean _tmpUpdateOwnership;
          if (_collectionUpdateOwnership.containsKey(_tmpKey_22)) {
            _tmpUpdateOwnership = _collectionUpdateOwnership.get(_cursor.getString(_columnIndexOfId));
          } else {
            _tmpUpdateOwnership = null;
          }
          _tmpUpdateOwnership_1 = _tmpUpdateOwnership;
          final PackageSource _tmpPackageSource_1;
          final String _tmpKey_23 = _cursor.getString(_columnIndexOfId);
          final PackageSource _tmpPackageSource;
          if (_collectionPackageSource.containsKey(_tmpKey_23)) {
            _tmpPackageSource = _collectionPackageSource.get(_cursor.getString(_columnIndexOfId));
          } else {
            _tmpPackageSource = null;
          }
          _tmpPackageSource_1 = _tmpPackageSource;
          final Integer _tmpNativeSessionId_1;
          final String _tmpKey_24 = _cursor.getString(_columnIndexOfId);
          final Integer _tmpNativeSessionId;
          if (_collectionNativeSessionId.containsKey(_tmpKey_24)) {
            _tmpNativeSessionId = _collectionNativeSessionId.get(_cursor.getString(_columnIndexOfId));
          } else {
            _tmpNativeSessionId = null;
          }
          _tmpNativeSessionId_1 = _tmpNativeSessionId;
          final Boolean _tmpConfirmationLaunch_1;
          final String _tmpKey_25 = _cursor.getString(_columnIndexOfId);
          final Boolean _tmpConfirmationLaunch;
          if (_collectionConfirmationLaunch.containsKey(_tmpKey_25)) {
            _tmpConfirmationLaunch = _collectionConfirmationLaunch.get(_cursor.getString(_columnIndexOfId));
          } else {
            _tmpConfirmationLaunch = null;
          }
          _tmpConfirmationLaunch_1 = _tmpConfirmationLaunch;
          // Assembles the session from the main entity plus thirteen related values, in the
          // constructor's order. Every related value except the URI list may be null.
          _result = new InstallSession(_tmpSession,_tmpInstallerType_1,_tmpInstallUri_1,_tmpName_1,_tmpNotificationId_1,_tmpInstallMode_1,_tmpPackageName_1,_tmpLastInstallTimestamp_1,_tmpInstallPreapproval_1,_tmpInstallConstraints_1,_tmpUpdateOwnership_1,_tmpPackageSource_1,_tmpNativeSessionId_1,_tmpConfirmationLaunch_1);
        } else {
          // No INSTALL row matched the id, so the caller receives null.
          _result = null;
        }
        // Marked successful so endTransaction finishes normally. An exception before this line
        // skips the mark, but since nothing was written, no data is lost.
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
        _statement.release();
      }
    } finally {
      // Ends the transaction on every path, after the cursor is closed and the query released.
      __db.endTransaction();
    }
  }

  // Loads all install sessions, each with its relations gathered in batched queries. The query has
  // no ORDER BY, so the list follows whatever row order SQLite returns.
  @Override
  @NonNull
  public List<InstallSession> getInstallSessions() {
    // The type is compared with the literal text INSTALL, which is the same text the Type
    // converter accepts.
    final String _sql = "SELECT * FROM sessions WHERE type = 'INSTALL'";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
      try {
        final int _columnIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
        final int _columnIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
        final int _columnIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
        final int _columnIndexOfConfirmation = CursorUtil.getColumnIndexOrThrow(_cursor, "confirmation");
        final int _columnIndexOfNotificationTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "notification_title");
        final int _columnIndexOfNotificationText = CursorUtil.getColumnIndexOrThrow(_cursor, "notification_text");
        final int _columnIndexOfNotificationIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "notification_icon");
        final int _columnIndexOfRequireUserAction = CursorUtil.getColumnIndexOrThrow(_cursor, "require_user_action");
        final int _columnIndexOfLastLaunchTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "last_launch_timestamp");
        final int _columnIndexOfLastCommitTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "last_commit_timestamp");
        final ArrayMap<String, InstallerType> _collectionInstallerType = new ArrayMap<String, InstallerType>();
        final ArrayMap<String, ArrayList<String>> _collectionInstallUri = new ArrayMap<String, ArrayList<String>>();
        final ArrayMap<String, String> _collectionName = new ArrayMap<String, String>();
        final ArrayMap<String, Integer> _collectionNotificationId = new ArrayMap<String, Integer>();
        final ArrayMap<String, InstallModeEntity> _collectionInstallMode = new ArrayMap<String, InstallModeEntity>();
        final ArrayMap<String, String> _collectionPackageName = new ArrayMap<String, String>();
        final ArrayMap<String, Long> _collectionLastInstallTimestamp = new ArrayMap<String, Long>();
        final ArrayMap<String, InstallPreapprovalEntity> _collectionInstallPreapproval = new ArrayMap<String, InstallPreapprovalEntity>();
        final ArrayMap<String, InstallConstraintsEntity> _collectionInstallConstraints = new ArrayMap<String, InstallConstraintsEntity>();
        final ArrayMap<String, Boolean> _collectionUpdateOwnership = new ArrayMap<String, Boolean>();
        final ArrayMap<String, PackageSource> _collectionPackageSource = new ArrayMap<String, PackageSource>();
        final ArrayMap<String, Integer> _collectionNativeSessionId = new ArrayMap<String, Integer>();
        final ArrayMap<String, Boolean> _collectionConfirmationLaunch = new ArrayMap<String, Boolean>();
        while (_cursor.moveToNext()) {
          final String _tmpKey = _cursor.getString(_columnIndexOfId);
          _collectionInstallerType.put(_tmpKey, null);
          final String _tmpKey_1 = _cursor.getString(_columnIndexOfId);
          if (!_collectionInstallUri.containsKey(_tmpKey_1)) {
            _collectionInstallUri.put(_tmpKey_1, new ArrayList<String>());
          }
          final String _tmpKey_2 = _cursor.getString(_columnIndexOfId);
          _collectionName.put(_tmpKey_2, null);
          final String _tmpKey_3 = _cursor.getString(_columnIndexOfId);
          _collectionNotificationId.put(_tmpKey_3, null);
          final String _tmpKey_4 = _cursor.getString(_columnIndexOfId);
          _collectionInstallMode.put(_tmpKey_4, null);
          final String _tmpKey_5 = _cursor.getString(_columnIndexOfId);
          _collectionPackageName.put(_tmpKey_5, null);
          final String _tmpKey_6 = _cursor.getString(_columnIndexOfId);
          _collectionLastInstallTimestamp.put(_tmpKey_6, null);
          final String _tmpKey_7 = _cursor.getString(_columnIndexOfId);
          _collectionInstallPreapproval.put(_tmpKey_7, null);
          final String _tmpKey_8 = _cursor.getString(_columnIndexOfId);
          _collectionInstallConstraints.put(_tmpKey_8, null);
          final String _tmpKey_9 = _cursor.getString(_columnIndexOfId);
          _collectionUpdateOwnership.put(_tmpKey_9, null);
          final String _tmpKey_10 = _cursor.getString(_columnIndexOfId);
          _collectionPackageSource.put(_tmpKey_10, null);
          final String _tmpKey_11 = _cursor.getString(_columnIndexOfId);
          _collectionNativeSessionId.put(_tmpKey_11, null);
          final String _tmpKey_12 = _cursor.getString(_columnIndexOfId);
          _collectionConfirmationLaunch.put(_tmpKey_12, null);
        }
        _cursor.moveToPosition(-1);
        __fetchRelationshipsessionsInstallerTypesAsInstallerType(_collectionInstallerType);
        __fetchRelationshipsessionsInstallUrisAscomAckpineRoomModelInstallUriEntity(_collectionInstallUri);
        __fetchRelationshipsessionsNamesAscomAckpineRoomModelNameEntity(_collectionName);
        __fetchRelationshipsessionsNotificationIdsAscomAckpineRoomModelNotificationIdEntity(_collectionNotificationId);
        __fetchRelationshipsessionsInstallModesAscomAckpineRoomModelInstallModeEntity(_collectionInstallMode);
        __fetchRelationshipsessionsPackageNamesAscomAckpineRoomModelPackageNameEntity(_collectionPackageName);
        __fetchRelationshipsessionsLastInstallTimestampsAscomAckpineRoomModelLastUpdateTimestampEntity(_collectionLastInstallTimestamp);
        __fetchRelationshipsessionsInstallPreapprovalAscomAckpineRoomModelInstallPreapprovalEntity(_collectionInstallPreapproval);
        __fetchRelationshipsessionsInstallConstraintsAscomAckpineRoomModelInstallConstraintsEntity(_collectionInstallConstraints);
        __fetchRelationshipsessionsUpdateOwnershipAscomAckpineRoomModelRequestUpdateOwnershipEntity(_collectionUpdateOwnership);
        __fetchRelationshipsessionsPackageSourcesAscomAckpineRoomModelPackageSourceEntity(_collectionPackageSource);
        __fetchRelationshipsessionsNativeSessionIdsAscomAckpineRoomModelNativeSessionIdEntity(_collectionNativeSessionId);
        __fetchRelationshipsessionsConfirmationLaunchesAscomAckpineRoomModelWasConfirmationLaunchedEntity(_collectionConfirmationLaunch);
        // The list is pre-sized from the cursor row count, which equals the number of sessions
        // returned.
        final List<InstallSession> _result = new ArrayList<InstallSession>(_cursor.getCount());
        // Second pass: each row becomes one InstallSession that reads its relation values from the
        // filled maps. For example, sessions a and b with URI rows (a, u1) and (a, u2) give a the
        // list [u1, u2] and give b an empty list.
        while (_cursor.moveToNext()) {
          final InstallSession _item;
          final SessionEntity _tmpSession;
          final String _tmpId;
          _tmpId = _cursor.getString(_columnIndexOfId);
          final Type _tmpType;
          _tmpType = __Type_stringToEnum(_cursor.getString(_columnIndexOfType));
          final State _tmpState;
          _tmpState = __State_stringToEnum(_cursor.getString(_columnIndexOfState));
          final Confirmation _tmpConfirmation;
          _tmpConfirmation = __Confirmation_stringToEnum(_cursor.getString(_columnIndexOfConfirmation));
          final ResolvableString _tmpNotificationTitle;
          final byte[] _tmp;
          _tmp = _cursor.getBlob(_columnIndexOfNotificationTitle);
          _tmpNotificationTitle = ResolvableStringConverters.INSTANCE.fromByteArray$ackpine_core_release(_tmp);
          final ResolvableString _tmpNotificationText;
          final byte[] _tmp_1;
          _tmp_1 = _cursor.getBlob(_columnIndexOfNotificationText);
          _tmpNotificationText = ResolvableStringConverters.INSTANCE.fromByteArray$ackpine_core_release(_tmp_1);
          final DrawableId _tmpNotificationIcon;
          final byte[] _tmp_2;
          _tmp_2 = _cursor.getBlob(_columnIndexOfNotificationIcon);
          _tmpNotificationIcon = DrawableIdConverters.INSTANCE.fromByteArray$ackpine_core_release(_tmp_2);
          final boolean _tmpRequireUserAction;
          final int _tmp_3;
          _tmp_3 = _cursor.getInt(_columnIndexOfRequireUserAction);
          _tmpRequireUserAction = _tmp_3 != 0;
          final long _tmpLastLaunchTimestamp;
          _tmpLastLaunchTimestamp = _cursor.getLong(_columnIndexOfLastLaunchTimestamp);
          final long _tmpLastCommitTimestamp;
          _tmpLastCommitTimestamp = _cursor.getLong(_columnIndexOfLastCommitTimestamp);
          _tmpSession = new SessionEntity(_tmpId,_tmpType,_tmpState,_tmpConfirmation,_tmpNotificationTitle,_tmpNotificationText,_tmpNotificationIcon,_tmpRequireUserAction,_tmpLastLaunchTimestamp,_tmpLastCommitTimestamp);
          final InstallerType _tmpInstallerType_1;
          final String _tmpKey_13 = _cursor.getString(_columnIndexOfId);
          final InstallerType _tmpInstallerType;
          if (_collectionInstallerType.containsKey(_tmpKey_13)) {
            _tmpInstallerType = _collectionInstallerType.get(_cursor.getString(_columnIndexOfId));
          } else {
            _tmpInstallerType = null;
          }
          _tmpInstallerType_1 = _tmpInstallerType;
          final List<String> _tmpInstallUri_1;
          final String _tmpKey_14 = _cursor.getString(_columnIndexOfId);
          final List<String> _tmpInstallUri;
          if (_collectionInstallUri.containsKey(_tmpKey_14)) {
            _tmpInstallUri = _collectionInstallUri.get(_cursor.getString(_columnIndexOfId));
          } else {
            _tmpInstallUri = new ArrayList<String>();
          }
          _tmpInstallUri_1 = _tmpInstallUri;
          final String _tmpName_1;
          final String _tmpKey_15 = _cursor.getString(_columnIndexOfId);
          final String _tmpName;
          if (_collectionName.containsKey(_tmpKey_15)) {
            _tmpName = _collectionName.get(_cursor.getString(_columnIndexOfId));
          } else {
            _tmpName = null;
          }
          _tmpName_1 = _tmpName;
          final Integer _tmpNotificationId_1;
          final String _tmpKey_16 = _cursor.getString(_columnIndexOfId);
          final Integer _tmpNotificationId;
          if (_collectionNotificationId.containsKey(_tmpKey_16)) {
            _tmpNotificationId = _collectionNotificationId.get(_cursor.getString(_columnIndexOfId));
          } else {
            _tmpNotificationId = null;
          }
          _tmpNotificationId_1 = _tmpNotificationId;
          final InstallModeEntity _tmpInstallMode_1;
          final String _tmpKey_17 = _cursor.getString(_columnIndexOfId);
          final InstallModeEntity _tmpInstallMode;
          if (_collectionInstallMode.containsKey(_tmpKey_17)) {
            _tmpInstallMode = _collectionInstallMode.get(_cursor.getString(_columnIndexOfId));
          } else {
            _tmpInstallMode = null;
          }
          _tmpInstallMode_1 = _tmpInstallMode;
          final String _tmpPackageName_1;
          final String _tmpKey_18 = _cursor.getString(_columnIndexOfId);
          final String _tmpPackageName;
          if (_collectionPackageName.containsKey(_tmpKey_18)) {
            _tmpPackageName = _collectionPackageName.get(_cursor.getString(_columnIndexOfId));
          } else {
            _tmpPackageName = null;
          }
          _tmpPackageName_1 = _tmpPackageName;
          final Long _tmpLastInstallTimestamp_1;
          final String _tmpKey_19 = _cursor.getString(_columnIndexOfId);
          final Long _tmpLastInstallTimestamp;
          if (_collectionLastInstallTimestamp.containsKey(_tmpKey_19)) {
            _tmpLastInstallTimestamp = _collectionLastInstallTimestamp.get(_cursor.getString(_columnIndexOfId));
          } else {
            _tmpLastInstallTimestamp = null;
          }
          _tmpLastInstallTimestamp_1 = _tmpLastInstallTimestamp;
          final InstallPreapprovalEntity _tmpInstallPreapproval_1;
          final String _tmpKey_20 = _cursor.getString(_columnIndexOfId);
          final InstallPreapprovalEntity _tmpInstallPreapproval;
          if (_collectionInstallPreapproval.containsKey(_tmpKey_20)) {
            _tmpInstallPreapproval = _collectionInstallPreapproval.get(_cursor.getString(_columnIndexOfId));
          } else {
            _tmpInstallPreapproval = null;
          }
          _tmpInstallPreapproval_1 = _tmpInstallPreapproval;
          final InstallConstraintsEntity _tmpInstallConstraints_1;
          final String _tmpKey_21 = _cursor.getString(_columnIndexOfId);
          final InstallConstraintsEntity _tmpInstallConstraints;
          if (_collectionInstallConstraints.containsKey(_tmpKey_21)) {
            _tmpInstallConstraints = _collectionInstallConstraints.get(_cursor.getString(_columnIndexOfId));
          } else {
            _tmpInstallConstraints = null;
          }
          _tmpInstallConstraints_1 = _tmpInstallConstraints;
          final Boolean _tmpUpdateOwnership_1;
          final String _tmpKey_22 = _cursor.getString(_columnIndexOfId);
          final Boolean _tmpUpdateOwnership;
          if (_collectionUpdateOwnership.containsKey(_tmpKey_22)) {
            _tmpUpdateOwnership = _collectionUpdateOwnership.get(_cursor.getString(_columnIndexOfId));
          } else {
            _tmpUpdateOwnership = null;
          }
          _tmpUpdateOwnership_1 = _tmpUpdateOwnership;
          final PackageSource _tmpPackageSource_1;
          final String _tmpKey_23 = _cursor.getString(_columnIndexOfId);
          final PackageSource _tmpPackageSource;
          if (_collectionPackageSource.containsKey(_tmpKey_23)) {
            _tmpPackageSource = _collectionPackageSource.get(_cursor.getString(_columnIndexOfId));
          } else {
            _tmpPackageSource = null;
          }
          _tmpPackageSource_1 = _tmpPackageSource;
          final Integer _tmpNativeSessionId_1;
          final String _tmpKey_24 = _cursor.getString(_columnIndexOfId);
          final Integer _tmpNativeSessionId;
          if (_collectionNativeSessionId.containsKey(_tmpKey_24)) {
            _tmpNativeSessionId = _collectionNativeSessionId.get(_cursor.getString(_columnIndexOfId));
          } else {
            _tmpNativeSessionId = null;
          }
          _tmpNativeSessionId_1 = _tmpNativeSessionId;
          final Boolean _tmpConfirmationLaunch_1;
          final String _tmpKey_25 = _cursor.getString(_columnIndexOfId);
          final Boolean _tmpConfirmationLaunch;
          if (_collectionConfirmationLaunch.containsKey(_tmpKey_25)) {
            _tmpConfirmationLaunch = _collectionConfirmationLaunch.get(_cursor.getString(_columnIndexOfId));
          } else {
            _tmpConfirmationLaunch = null;
          }
          _tmpConfirmationLaunch_1 = _tmpConfirmationLaunch;
          _item = new InstallSession(_tmpSession,_tmpInstallerType_1,_tmpInstallUri_1,_tmpName_1,_tmpNotificationId_1,_tmpInstallMode_1,_tmpPackageName_1,_tmpLastInstallTimestamp_1,_tmpInstallPreapproval_1,_tmpInstallConstraints_1,_tmpUpdateOwnership_1,_tmpPackageSource_1,_tmpNativeSessionId_1,_tmpConfirmationLaunch_1);
          // Items are appended in cursor order, so the list keeps the row order of the query.
          _result.add(_item);
        }
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
        _statement.release();
      }
    } finally {
      __db.endTransaction();
    }
  }

  // Loads only sessions in the COMMITTED state, with the most recent commit first.
  @Override
  @NonNull
  public List<InstallSession> getCommittedInstallSessions() {
    // Sorts by last_commit_timestamp in descending order. Timestamps 300, 100 and 200 come back as
    // 300, 200, 100. Rows with equal timestamps have no defined relative order.
    final String _sql = "SELECT * FROM sessions WHERE state = 'COMMITTED' AND type = 'INSTALL' ORDER BY last_commit_timestamp DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
      try {
        final int _columnIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
        final int _columnIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
        final int _columnIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
        final int _columnIndexOfConfirmation = CursorUtil.getColumnIndexOrThrow(_cursor, "confirmation");
        final int _columnIndexOfNotificationTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "notification_title");
        final int _columnIndexOfNotificationText = CursorUtil.getColumnIndexOrThrow(_cursor, "notification_text");
        final int _columnIndexOfNotificationIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "notification_icon");
        final int _columnIndexOfRequireUserAction = CursorUtil.getColumnIndexOrThrow(_cursor, "require_user_action");
        final int _columnIndexOfLastLaunchTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "last_launch_timestamp");
        final int _columnIndexOfLastCommitTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "last_commit_timestamp");
        final ArrayMap<String, InstallerType> _collectionInstallerType = new ArrayMap<String, InstallerType>();
        final ArrayMap<String, ArrayList<String>> _collectionInstallUri = new ArrayMap<String, ArrayList<String>>();
        final ArrayMap<String, String> _collectionName = new ArrayMap<String, String>();
        final ArrayMap<String, Integer> _collectionNotificationId = new ArrayMap<String, Integer>();
        final ArrayMap<String, InstallModeEntity> _collectionInstallMode = new ArrayMap<String, InstallModeEntity>();
        final ArrayMap<String, String> _collectionPackageName = new ArrayMap<String, String>();
        final ArrayMap<String, Long> _collectionLastInstallTimestamp = new ArrayMap<String, Long>();
        final ArrayMap<String, InstallPreapprovalEntity> _collectionInstallPreapproval = new ArrayMap<String, InstallPreapprovalEntity>();
        final ArrayMap<String, InstallConstraintsEntity> _collectionInstallConstraints = new ArrayMap<String, InstallConstraintsEntity>();
        final ArrayMap<String, Boolean> _collectionUpdateOwnership = new ArrayMap<String, Boolean>();
        final ArrayMap<String, PackageSource> _collectionPackageSource = new ArrayMap<String, PackageSource>();
        final ArrayMap<String, Integer> _collectionNativeSessionId = new ArrayMap<String, Integer>();
        final ArrayMap<String, Boolean> _collectionConfirmationLaunch = new ArrayMap<String, Boolean>();
        while (_cursor.moveToNext()) {
          final String _tmpKey = _cursor.getString(_columnIndexOfId);
          _collectionInstallerType.put(_tmpKey, null);
          final String _tmpKey_1 = _cursor.getString(_columnIndexOfId);
          if (!_collectionInstallUri.containsKey(_tmpKey_1)) {
            _collectionInstallUri.put(_tmpKey_1, new ArrayList<String>());
          }
          final String _tmpKey_2 = _cursor.getString(_columnIndexOfId);
          _collectionName.put(_tmpKey_2, null);
          final String _tmpKey_3 = _cursor.getString(_columnIndexOfId);
          _collectionNotificationId.put(_tmpKey_3, null);
          final String _tmpKey_4 = _cursor.getString(_columnIndexOfId);
          _collectionInstallMode.put(_tmpKey_4, null);
          final String _tmpKey_5 = _cursor.getString(_columnIndexOfId);
          _collectionPackageName.put(_tmpKey_5, null);
          final String _tmpKey_6 = _cursor.getString(_columnIndexOfId);
          _collectionLastInstallTimestamp.put(_tmpKey_6, null);
          final String _tmpKey_7 = _cursor.getString(_columnIndexOfId);
          _collectionInstallPreapproval.put(_tmpKey_7, null);
          final String _tmpKey_8 = _cursor.getString(_columnIndexOfId);
          _collectionInstallConstraints.put(_tmpKey_8, null);
          final String _tmpKey_9 = _cursor.getString(_columnIndexOfId);
          _collectionUpdateOwnership.put(_tmpKey_9, null);
          final String _tmpKey_10 = _cursor.getString(_columnIndexOfId);
          _collectionPackageSource.put(_tmpKey_10, null);
          final String _tmpKey_11 = _cursor.getString(_columnIndexOfId);
          _collectionNativeSessionId.put(_tmpKey_11, null);
          final String _tmpKey_12 = _cursor.getString(_columnIndexOfId);
          _collectionConfirmationLaunch.put(_tmpKey_12, null);
        }
        _cursor.moveToPosition(-1);
        __fetchRelationshipsessionsInstallerTypesAsInstallerType(_collectionInstallerType);
        __fetchRelationshipsessionsInstallUrisAscomAckpineRoomModelInstallUriEntity(_collectionInstallUri);
        __fetchRelationshipsessionsNamesAscomAckpineRoomModelNameEntity(_collectionName);
        __fetchRelationshipsessionsNotificationIdsAscomAckpineRoomModelNotificationIdEntity(_collectionNotificationId);
        __fetchRelationshipsessionsInstallModesAscomAckpineRoomModelInstallModeEntity(_collectionInstallMode);
        __fetchRelationshipsessionsPackageNamesAscomAckpineRoomModelPackageNameEntity(_collectionPackageName);
        __fetchRelationshipsessionsLastInstallTimestampsAscomAckpineRoomModelLastUpdateTimestampEntity(_collectionLastInstallTimestamp);
        __fetchRelationshipsessionsInstallPreapprovalAscomAckpineRoomModelInstallPreapprovalEntity(_collectionInstallPreapproval);
        __fetchRelationshipsessionsInstallConstraintsAscomAckpineRoomModelInstallConstraintsEntity(_collectionInstallConstraints);
        __fetchRelationshipsessionsUpdateOwnershipAscomAckpineRoomModelRequestUpdateOwnershipEntity(_collectionUpdateOwnership);
        __fetchRelationshipsessionsPackageSourcesAscomAckpineRoomModelPackageSourceEntity(_collectionPackageSource);
        __fetchRelationshipsessionsNativeSessionIdsAscomAckpineRoomModelNativeSessionIdEntity(_collectionNativeSessionId);
        __fetchRelationshipsessionsConfirmationLaunchesAscomAckpineRoomModelWasConfirmationLaunchedEntity(_collectionConfirmationLaunch);
        // An empty result still goes through every step: each map stays empty, each fetch returns
        // at once, and an empty list is returned.
        final List<InstallSession> _result = new ArrayList<InstallSession>(_cursor.getCount());
        while (_cursor.moveToNext()) {
          final InstallSession _item;
          final SessionEntity _tmpSession;
          final String _tmpId;
          _tmpId = _cursor.getString(_columnIndexOfId);
          final Type _tmpType;
          _tmpType = __Type_stringToEnum(_cursor.getString(_columnIndexOfType));
          final State _tmpState;
          _tmpState = __State_stringToEnum(_cursor.getString(_columnIndexOfState));
          final Confirmation _tmpConfirmation;
          _tmpConfirmation = __Confirmation_stringToEnum(_cursor.getString(_columnIndexOfConfirmation));
          final ResolvableString _tmpNotificationTitle;
          final byte[] _tmp;
          _tmp = _cursor.getBlob(_columnIndexOfNotificationTitle);
          _tmpNotificationTitle = ResolvableStringConverters.INSTANCE.fromByteArray$ackpine_core_release(_tmp);
          final ResolvableString _tmpNotificationText;
          final byte[] _tmp_1;
          _tmp_1 = _cursor.getBlob(_columnIndexOfNotificationText);
          _tmpNotificationText = ResolvableStringConverters.INSTANCE.fromByteArray$ackpine_core_release(_tmp_1);
          final DrawableId _tmpNotificationIcon;
          final byte[] _tmp_2;
          _tmp_2 = _cursor.getBlob(_columnIndexOfNotificationIcon);
          _tmpNotificationIcon = DrawableIdConverters.INSTANCE.fromByteArray$ackpine_core_release(_tmp_2);
          final boolean _tmpRequireUserAction;
          final int _tmp_3;
          _tmp_3 = _cursor.getInt(_columnIndexOfRequireUserAction);
          _tmpRequireUserAction = _tmp_3 != 0;
          final long _tmpLastLaunchTimestamp;
          _tmpLastLaunchTimestamp = _cursor.getLong(_columnIndexOfLastLaunchTimestamp);
          final long _tmpLastCommitTimestamp;
          _tmpLastCommitTimestamp = _cursor.getLong(_columnIndexOfLastCommitTimestamp);
          _tmpSession = new SessionEntity(_tmpId,_tmpType,_tmpState,_tmpConfirmation,_tmpNotificationTitle,_tmpNotificationText,_tmpNotificationIcon,_tmpRequireUserAction,_tmpLastLaunchTimestamp,_tmpLastCommitTimestamp);
          final InstallerType _tmpInstallerType_1;
          final String _tmpKey_13 = _cursor.getString(_columnIndexOfId);
          final InstallerType _tmpInstallerType;
          if (_collectionInstallerType.containsKey(_tmpKey_13)) {
            _tmpInstallerType = _collectionInstallerType.get(_cursor.getString(_columnIndexOfId));
          } else {
            _tmpInstallerType = null;
          }
          _tmpInstallerType_1 = _tmpInstallerType;
          final List<String> _tmpInstallUri_1;
          final String _tmpKey_14 = _cursor.getString(_columnIndexOfId);
          final List<String> _tmpInstallUri;
          if (_collectionInstallUri.containsKey(_tmpKey_14)) {
            _tmpInstallUri = _collectionInstallUri.get(_cursor.getString(_columnIndexOfId));
          } else {
            _tmpInstallUri = new ArrayList<String>();
          }
          _tmpInstallUri_1 = _tmpInstallUri;
          final String _tmpName_1;
          final String _tmpKey_15 = _cursor.getString(_columnIndexOfId);
          final String _tmpName;
          if (_collectionName.containsKey(_tmpKey_15)) {
            _tmpName = _collectionName.get(_cursor.getString(_columnIndexOfId));
          } else {
            _tmpName = null;
          }
          _tmpName_1 = _tmpName;
          final Integer _tmpNotificationId_1;
          final String _tmpKey_16 = _cursor.getString(_columnIndexOfId);
          final Integer _tmpNotificationId;
          if (_collectionNotificationId.containsKey(_tmpKey_16)) {
            _tmpNotificationId = _collectionNotificationId.get(_cursor.getString(_columnIndexOfId));
          } else {
            _tmpNotificationId = null;
          }
          _tmpNotificationId_1 = _tmpNotificationId;
          final InstallModeEntity _tmpInstallMode_1;
          final String _tmpKey_17 = _cursor.getString(_columnIndexOfId);
          final InstallModeEntity _tmpInstallMode;
          if (_collectionInstallMode.containsKey(_tmpKey_17)) {
            _tmpInstallMode = _collectionInstallMode.get(_cursor.getString(_columnIndexOfId));
          } else {
            _tmpInstallMode = null;
          }
          _tmpInstallMode_1 = _tmpInstallMode;
          final String _tmpPackageName_1;
          final String _tmpKey_18 = _cursor.getString(_columnIndexOfId);
          final String _tmpPackageName;
          if (_collectionPackageName.containsKey(_tmpKey_18)) {
            _tmpPackageName = _collectionPackageName.get(_cursor.getString(_columnIndexOfId));
          } else {
            _tmpPackageName = null;
          }
          _tmpPackageName_1 = _tmpPackageName;
          final Long _tmpLastInstallTimestamp_1;
          final String _tmpKey_19 = _cursor.getString(_columnIndexOfId);
          final Long _tmpLastInstallTimestamp;
          if (_collectionLastInstallTimestamp.containsKey(_tmpKey_19)) {
            _tmpLastInstallTimestamp = _collectionLastInstallTimestamp.get(_cursor.getString(_columnIndexOfId));
          } else {
            _tmpLastInstallTimestamp = null;
          }
          _tmpLastInstallTimestamp_1 = _tmpLastInstallTimestamp;
          final InstallPreapprovalEntity _tmpInstallPreapproval_1;
          final String _tmpKey_20 = _cursor.getString(_columnIndexOfId);
          final InstallPreapprovalEntity _tmpInstallPreapproval;
          if (_collectionInstallPreapproval.containsKey(_tmpKey_20)) {
            _tmpInstallPreapproval = _collectionInstallPreapproval.get(_cursor.getString(_columnIndexOfId));
          } else {
            _tmpInstallPreapproval = null;
          }
          _tmpInstallPreapproval_1 = _tmpInstallPreapproval;
          final InstallConstraintsEntity _tmpInstallConstraints_1;
          final String _tmpKey_21 = _cursor.getString(_columnIndexOfId);
          final InstallConstraintsEntity _tmpInstallConstraints;
          if (_collectionInstallConstraints.containsKey(_tmpKey_21)) {
            _tmpInstallConstraints = _collectionInstallConstraints.get(_cursor.getString(_columnIndexOfId));
          } else {
            _tmpInstallConstraints = null;
          }
          _tmpInstallConstraints_1 = _tmpInstallConstraints;
          final Boolean _tmpUpdateOwnership_1;
          final String _tmpKey_22 = _cursor.getString(_columnIndexOfId);
          final Boolean _tmpUpdateOwnership;
          if (_collectionUpdateOwnership.containsKey(_tmpKey_22)) {
            _tmpUpdateOwnership = _collectionUpdateOwnership.get(_cursor.getString(_columnIndexOfId));
          } else {
            _tmpUpdateOwnership = null;
          }
          _tmpUpdateOwnership_1 = _tmpUpdateOwnership;
          final PackageSource _tmpPackageSource_1;
          final String _tmpKey_23 = _cursor.getString(_columnIndexOfId);
          final PackageSource _tmpPackageSource;
          if (_collectionPackageSource.containsKey(_tmpKey_23)) {
            _tmpPackageSource = _collectionPackageSource.get(_cursor.getString(_columnIndexOfId));
          } else {
            _tmpPackageSource = null;
          }
          _tmpPackageSource_1 = _tmpPackageSource;
          final Integer _tmpNativeSessionId_1;
          final String _tmpKey_24 = _cursor.getString(_columnIndexOfId);
          final Integer _tmpNativeSessionId;
          if (_collectionNativeSessionId.containsKey(_tmpKey_24)) {
            _tmpNativeSessionId = _collectionNativeSessionId.get(_cursor.getString(_columnIndexOfId));
          } else {
            _tmpNativeSessionId = null;
          }
          _tmpNativeSessionId_1 = _tmpNativeSessionId;
          final Boolean _tmpConfirmationLaunch_1;
          final String _tmpKey_25 = _cursor.getString(_columnIndexOfId);
          final Boolean _tmpConfirmationLaunch;
          if (_collectionConfirmationLaunch.containsKey(_tmpKey_25)) {
            _tmpConfirmationLaunch = _collectionConfirmationLaunch.get(_cursor.getString(_columnIndexOfId));
          } else {
            _tmpConfirmationLaunch = null;
          }
          _tmpConfirmationLaunch_1 = _tmpConfirmationLaunch;
          // This is the same row-to-session mapping as in the other two readers. A change to the
          // InstallSession constructor or its argument order has to be made in all three places.
          _item = new InstallSession(_tmpSession,_tmpInstallerType_1,_tmpInstallUri_1,_tmpName_1,_tmpNotificationId_1,_tmpInstallMode_1,_tmpPackageName_1,_tmpLastInstallTimestamp_1,_tmpInstallPreapproval_1,_tmpInstallConstraints_1,_tmpUpdateOwnership_1,_tmpPackageSource_1,_tmpNativeSessionId_1,_tmpConfirmationLaunch_1);
          _result.add(_item);
        }
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
        _statement.release();
      }
    } finally {
      __db.endTransaction();
    }
  }

  // Lists converter classes that the database must supply. The converters here are reached through
  // their INSTANCE objects, so none has to be supplied.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  // Maps an install mode to the text stored in sessions_install_modes. The names must match
  // __InstallModeEntity_InstallMode_stringToEnum exactly, or stored rows will not read back.
  private String __InstallModeEntity_InstallMode_enumToString(
      @NonNull final InstallMode _value) {
    switch (_value) {
      case FULL: return "FULL";
      case INHERIT_EXISTING: return "INHERIT_EXISTING";
      // Reached only for a constant with no case above. The insert then throws inside its
      // transaction, and the transaction rolls back.
      default: throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + _value);
    }
  }

  // Text form of the installer type for sessions_installer_types. It must stay in step with
  // installerTypeFromString, which parses the same two names.
  private String installerTypeToString(@NonNull final InstallerType _value) {
    switch (_value) {
      case INTENT_BASED: return "INTENT_BASED";
      case SESSION_BASED: return "SESSION_BASED";
      default: throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + _value);
    }
  }

  // Parses stored installer-type text. Any other text, such as a lower-case intent_based, throws
  // IllegalArgumentException and fails the whole session read.
  private InstallerType installerTypeFromString(@NonNull final String _value) {
    switch (_value) {
      case "SESSION_BASED": return InstallerType.SESSION_BASED;
      case "INTENT_BASED": return InstallerType.INTENT_BASED;
      default: throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + _value);
    }
  }

  // Fills the installer-type map for every key present. Keys with no row keep null. If a session
  // had several rows, the last one read wins, because each put overwrites the one before.
  private void __fetchRelationshipsessionsInstallerTypesAsInstallerType(
      @NonNull final ArrayMap<String, InstallerType> _map) {
    final Set<String> __mapKeySet = _map.keySet();
    // No ids were collected, so no query is run and the map stays empty.
    if (__mapKeySet.isEmpty()) {
      return;
    }
    // Each query is kept to at most RoomDatabase.MAX_BIND_PARAMETER_CNT (999) bound parameters.
    // Larger maps are split into chunks of that size, and this method runs once per chunk, so 2500
    // ids run as chunks of 999, 999 and 502.
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      // false: each chunk starts with null values, and the fetched values are copied back into
      // this map after the chunk runs.
      RelationUtil.recursiveFetchArrayMap(_map, false, (map) -> {
        __fetchRelationshipsessionsInstallerTypesAsInstallerType(map);
        return Unit.INSTANCE;
      });
      return;
    }
    // Builds SELECT ... IN (...) with one placeholder per key. For example, three keys give IN
    // (?,?,?).
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT `installer_type`,`session_id` FROM `sessions_installer_types` WHERE `session_id` IN (");
    final int _inputSize = __mapKeySet.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // There is one bound argument per key and no others, so the argument count equals the key
    // count.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Keys are bound in key-set iteration order at positions 1 to n. That order only has to cover
    // every placeholder; it does not affect the order of results.
    for (String _item : __mapKeySet) {
      _stmt.bindString(_argIndex, _item);
      _argIndex ++;
    }
    // false: the cursor is read once, so no in-memory copy is made.
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      // Uses getColumnIndex rather than the throwing variant. If session_id is absent, the method
      // returns and every value stays null.
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "session_id");
      if (_itemKeyIndex == -1) {
        return;
      }
      // installer_type is the first selected column, so its index is fixed at 0 rather than looked
      // up by name.
      final int _cursorIndexOfInstallerType = 0;
      while (_cursor.moveToNext()) {
        final String _tmpKey;
        _tmpKey = _cursor.getString(_itemKeyIndex);
        // Skips rows whose key is not in this map. During chunking, only the current chunk's keys
        // are present.
        if (_map.containsKey(_tmpKey)) {
          final InstallerType _item_1;
          final String _tmp;
          _tmp = _cursor.getString(_cursorIndexOfInstallerType);
          _item_1 = installerTypeFromString(_tmp);
          // Overwrites the null placeholder with the decoded enum. installerTypeFromString throws
          // on unknown text, which ends the surrounding read.
          _map.put(_tmpKey, _item_1);
        }
      }
    } finally {
      // Closed on every path, including the early return when the key column is missing.
      _cursor.close();
    }
  }

  // Appends every URI row to the list already registered for its session. Row order follows
  // SQLite's output, since this query has no ORDER BY.
  private void __fetchRelationshipsessionsInstallUrisAscomAckpineRoomModelInstallUriEntity(
      @NonNull final ArrayMap<String, ArrayList<String>> _map) {
    final Set<String> __mapKeySet = _map.keySet();
    if (__mapKeySet.isEmpty()) {
      return;
    }
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      // true: for this one-to-many relation the chunk maps share the caller's lists. Appends
      // therefore land directly in them, and nothing is copied back.
      RelationUtil.recursiveFetchArrayMap(_map, true, (map) -> {
        __fetchRelationshipsessionsInstallUrisAscomAckpineRoomModelInstallUriEntity(map);
        return Unit.INSTANCE;
      });
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT `uri`,`session_id` FROM `sessions_install_uris` WHERE `session_id` IN (");
    final int _inputSize = __mapKeySet.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : __mapKeySet) {
      _stmt.bindString(_argIndex, _item);
      _argIndex ++;
    }
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "session_id");
      if (_itemKeyIndex == -1) {
        return;
      }
      final int _cursorIndexOfUri = 0;
      while (_cursor.moveToNext()) {
        final String _tmpKey;
        _tmpKey = _cursor.getString(_itemKeyIndex);
        // get returns the caller's list. null means the session id is not in this map, and the row
        // is skipped.
        final ArrayList<String> _tmpRelation = _map.get(_tmpKey);
        if (_tmpRelation != null) {
          final String _item_1;
          _item_1 = _cursor.getString(_cursorIndexOfUri);
          // Each row is appended and none is replaced, so duplicate URI rows for a session appear
          // as duplicates in its list.
          _tmpRelation.add(_item_1);
        }
      }
    } finally {
      _cursor.close();
    }
  }

  // Loads the optional name for each session. A missing row and a NULL name both leave null in the
  // map.
  private void __fetchRelationshipsessionsNamesAscomAckpineRoomModelNameEntity(
      @NonNull final ArrayMap<String, String> _map) {
    final Set<String> __mapKeySet = _map.keySet();
    if (__mapKeySet.isEmpty()) {
      return;
    }
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      RelationUtil.recursiveFetchArrayMap(_map, false, (map) -> {
        __fetchRelationshipsessionsNamesAscomAckpineRoomModelNameEntity(map);
        return Unit.INSTANCE;
      });
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT `name`,`session_id` FROM `sessions_names` WHERE `session_id` IN (");
    final int _inputSize = __mapKeySet.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : __mapKeySet) {
      _stmt.bindString(_argIndex, _item);
      _argIndex ++;
    }
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "session_id");
      if (_itemKeyIndex == -1) {
        return;
      }
      final int _cursorIndexOfName = 0;
      while (_cursor.moveToNext()) {
        final String _tmpKey;
        _tmpKey = _cursor.getString(_itemKeyIndex);
        if (_map.containsKey(_tmpKey)) {
          final String _item_1;
          if (_cursor.isNull(_cursorIndexOfName)) {
            _item_1 = null;
          } else {
            _item_1 = _cursor.getString(_cursorIndexOfName);
          }
          _map.put(_tmpKey, _item_1);
        }
      }
    } finally {
      _cursor.close();
    }
  }

  // Loads the notification id for each session as a nullable Integer.
  private void __fetchRelationshipsessionsNotificationIdsAscomAckpineRoomModelNotificationIdEntity(
      @NonNull final ArrayMap<String, Integer> _map) {
    final Set<String> __mapKeySet = _map.keySet();
    if (__mapKeySet.isEmpty()) {
      return;
    }
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      RelationUtil.recursiveFetchArrayMap(_map, false, (map) -> {
        __fetchRelationshipsessionsNotificationIdsAscomAckpineRoomModelNotificationIdEntity(map);
        return Unit.INSTANCE;
      });
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT `notification_id`,`session_id` FROM `sessions_notification_ids` WHERE `session_id` IN (");
    final int _inputSize = __mapKeySet.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : __mapKeySet) {
      _stmt.bindString(_argIndex, _item);
      _argIndex ++;
    }
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "session_id");
      if (_itemKeyIndex == -1) {
        return;
      }
      final int _cursorIndexOfNotificationId = 0;
      while (_cursor.moveToNext()) {
        final String _tmpKey;
        _tmpKey = _cursor.getString(_itemKeyIndex);
        if (_map.containsKey(_tmpKey)) {
          final Integer _item_1;
          // Checked before getInt, which returns 0 for a NULL column. A stored NULL therefore
          // stays null instead of becoming notification id 0.
          if (_cursor.isNull(_cursorIndexOfNotificationId)) {
            _item_1 = null;
          } else {
            _item_1 = _cursor.getInt(_cursorIndexOfNotificationId);
          }
          _map.put(_tmpKey, _item_1);
        }
      }
    } finally {
      _cursor.close();
    }
  }

  // Inverse of __InstallModeEntity_InstallMode_enumToString. FULL and INHERIT_EXISTING are the
  // only accepted texts: any other text throws IllegalArgumentException, and a null argument makes
  // the switch throw NullPointerException.
  private InstallMode __InstallModeEntity_InstallMode_stringToEnum(
      @NonNull final String _value) {
    switch (_value) {
      case "FULL": return InstallMode.FULL;
      case "INHERIT_EXISTING": return InstallMode.INHERIT_EXISTING;
      default: throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + _value);
    }
  }

  // Rebuilds the full InstallModeEntity for each session. Unlike the single-column fetches, it
  // reads three columns per row.
  private void __fetchRelationshipsessionsInstallModesAscomAckpineRoomModelInstallModeEntity(
      @NonNull final ArrayMap<String, InstallModeEntity> _map) {
    final Set<String> __mapKeySet = _map.keySet();
    if (__mapKeySet.isEmpty()) {
      return;
    }
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      RelationUtil.recursiveFetchArrayMap(_map, false, (map) -> {
        __fetchRelationshipsessionsInstallModesAscomAckpineRoomModelInstallModeEntity(map);
        return Unit.INSTANCE;
      });
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // session_id is both the first selected column and the key column. The entity's session id and
    // the map key therefore come from the same value.
    _stringBuilder.append("SELECT `session_id`,`install_mode`,`dont_kill_app` FROM `sessions_install_modes` WHERE `session_id` IN (");
    final int _inputSize = __mapKeySet.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : __mapKeySet) {
      _stmt.bindString(_argIndex, _item);
      _argIndex ++;
    }
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "session_id");
      if (_itemKeyIndex == -1) {
        return;
      }
      // Indices match the SELECT order: 0 is the session id, 1 the mode text and 2 the don't-kill
      // flag.
      final int _cursorIndexOfSessionId = 0;
      final int _cursorIndexOfInstallMode = 1;
      final int _cursorIndexOfDontKillApp = 2;
      while (_cursor.moveToNext()) {
        final String _tmpKey;
        _tmpKey = _cursor.getString(_itemKeyIndex);
        if (_map.containsKey(_tmpKey)) {
          final InstallModeEntity _item_1;
          final String _tmpSessionId;
          _tmpSessionId = _cursor.getString(_cursorIndexOfSessionId);
          final InstallMode _tmpInstallMode;
          _tmpInstallMode = __InstallModeEntity_InstallMode_stringToEnum(_cursor.getString(_cursorIndexOfInstallMode));
          final boolean _tmpDontKillApp;
          final int _tmp;
          _tmp = _cursor.getInt(_cursorIndexOfDontKillApp);
          _tmpDontKillApp = _tmp != 0;
          // Built from all three columns and stored under the session id. A session without a row
          // keeps null.
          _item_1 = new InstallModeEntity(_tmpSessionId,_tmpInstallMode,_tmpDontKillApp);
          _map.put(_tmpKey, _item_1);
        }
      }
    } finally {
      _cursor.close();
    }
  }

  // Loads the package name for each session. A NULL value and a missing row both leave null.
  private void __fetchRelationshipsessionsPackageNamesAscomAckpineRoomModelPackageNameEntity(
      @NonNull final ArrayMap<String, String> _map) {
    final Set<String> __mapKeySet = _map.keySet();
    if (__mapKeySet.isEmpty()) {
      return;
    }
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      RelationUtil.recursiveFetchArrayMap(_map, false, (map) -> {
        __fetchRelationshipsessionsPackageNamesAscomAckpineRoomModelPackageNameEntity(map);
        return Unit.INSTANCE;
      });
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT `package_name`,`session_id` FROM `sessions_package_names` WHERE `session_id` IN (");
    final int _inputSize = __mapKeySet.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : __mapKeySet) {
      _stmt.bindString(_argIndex, _item);
      _argIndex ++;
    }
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "session_id");
      if (_itemKeyIndex == -1) {
        return;
      }
      final int _cursorIndexOfPackageName = 0;
      while (_cursor.moveToNext()) {
        final String _tmpKey;
        _tmpKey = _cursor.getString(_itemKeyIndex);
        if (_map.containsKey(_tmpKey)) {
          final String _item_1;
          if (_cursor.isNull(_cursorIndexOfPackageName)) {
            _item_1 = null;
          } else {
            _item_1 = _cursor.getString(_cursorIndexOfPackageName);
          }
          _map.put(_tmpKey, _item_1);
        }
      }
    } finally {
      _cursor.close();
    }
  }

  // Loads a timestamp for each session from the last_update_timestamp column of
  // sessions_last_install_timestamps.
  private void __fetchRelationshipsessionsLastInstallTimestampsAscomAckpineRoomModelLastUpdateTimestampEntity(
      @NonNull final ArrayMap<String, Long> _map) {
    final Set<String> __mapKeySet = _map.keySet();
    if (__mapKeySet.isEmpty()) {
      return;
    }
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      RelationUtil.recursiveFetchArrayMap(_map, false, (map) -> {
        __fetchRelationshipsessionsLastInstallTimestampsAscomAckpineRoomModelLastUpdateTimestampEntity(map);
        return Unit.INSTANCE;
      });
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT `last_update_timestamp`,`session_id` FROM `sessions_last_install_timestamps` WHERE `session_id` IN (");
    final int _inputSize = __mapKeySet.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : __mapKeySet) {
      _stmt.bindString(_argIndex, _item);
      _argIndex ++;
    }
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "session_id");
      if (_itemKeyIndex == -1) {
        return;
      }
      final int _cursorIndexOfLastUpdateTimestamp = 0;
      while (_cursor.moveToNext()) {
        final String _tmpKey;
        _tmpKey = _cursor.getString(_itemKeyIndex);
        if (_map.containsKey(_tmpKey)) {
          final Long _item_1;
          // Checked before getLong, which returns 0 for NULL. A stored NULL therefore stays null
          // rather than becoming timestamp 0.
          if (_cursor.isNull(_cursorIndexOfLastUpdateTimestamp)) {
            _item_1 = null;
          } else {
            _item_1 = _cursor.getLong(_cursorIndexOfLastUpdateTimestamp);
          }
          _map.put(_tmpKey, _item_1);
        }
      }
    } finally {
      _cursor.close();
    }
  }

  // Builds the preapproval entity for each session from six columns.
  private void __fetchRelationshipsessionsInstallPreapprovalAscomAckpineRoomModelInstallPreapprovalEntity(
      @NonNull final ArrayMap<String, InstallPreapprovalEntity> _map) {
    final Set<String> __mapKeySet = _map.keySet();
    if (__mapKeySet.isEmpty()) {
      return;
    }
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      RelationUtil.recursiveFetchArrayMap(_map, false, (map) -> {
        __fetchRelationshipsessionsInstallPreapprovalAscomAckpineRoomModelInstallPreapprovalEntity(map);
        return Unit.INSTANCE;
      });
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT `session_id`,`package_name`,`label`,`locale`,`icon`,`is_preapproved` FROM `sessions_install_preapproval` WHERE `session_id` IN (");
    final int _inputSize = __mapKeySet.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : __mapKeySet) {
      _stmt.bindString(_argIndex, _item);
      _argIndex ++;
    }
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "session_id");
      if (_itemKeyIndex == -1) {
        return;
      }
      // Index 0 is session_id, which also serves as the key column found by name above.
      final int _cursorIndexOfSessionId = 0;
      final int _cursorIndexOfPackageName = 1;
      final int _cursorIndexOfLabel = 2;
      final int _cursorIndexOfLocale = 3;
      final int _cursorIndexOfIcon = 4;
      final int _cursorIndexOfIsPreapproved = 5;
      while (_cursor.moveToNext()) {
        final String _tmpKey;
        _tmpKey = _cursor.getString(_itemKeyIndex);
        if (_map.containsKey(_tmpKey)) {
          final InstallPreapprovalEntity _item_1;
          final String _tmpSessionId;
          _tmpSessionId = _cursor.getString(_cursorIndexOfSessionId);
          final String _tmpPackageName;
          _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
          final String _tmpLabel;
          _tmpLabel = _cursor.getString(_cursorIndexOfLabel);
          final String _tmpLocale;
          _tmpLocale = _cursor.getString(_cursorIndexOfLocale);
          final String _tmpIcon;
          _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
          final boolean _tmpIsPreapproved;
          final int _tmp;
          _tmp = _cursor.getInt(_cursorIndexOfIsPreapproved);
          _tmpIsPreapproved = _tmp != 0;
          // The entity is built in SELECT order, with the flag at index 5 mapped so that non-zero
          // means preapproved.
          _item_1 = new InstallPreapprovalEntity(_tmpSessionId,_tmpPackageName,_tmpLabel,_tmpLocale,_tmpIcon,_tmpIsPreapproved);
          _map.put(_tmpKey, _item_1);
        }
      }
    } finally {
      _cursor.close();
    }
  }

  // Rebuilds the constraints entity for each session. The strategy blob is decoded through the
  // same converter that the insertion adapter used to encode it.
  private void __fetchRelationshipsessionsInstallConstraintsAscomAckpineRoomModelInstallConstraintsEntity(
      @NonNull final ArrayMap<String, InstallConstraintsEntity> _map) {
    final Set<String> __mapKeySet = _map.keySet();
    if (__mapKeySet.isEmpty()) {
      return;
    }
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      RelationUtil.recursiveFetchArrayMap(_map, false, (map) -> {
        __fetchRelationshipsessionsInstallConstraintsAscomAckpineRoomModelInstallConstraintsEntity(map);
        return Unit.INSTANCE;
      });
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT `session_id`,`is_app_not_foreground_required`,`is_app_not_interacting_required`,`is_app_not_top_visible_required`,`is_device_idle_required`,`is_not_in_call_required`,`timeout_millis`,`timeout_strategy`,`commit_attempts_count` FROM `sessions_install_constraints` WHERE `session_id` IN (");
    final int _inputSize = __mapKeySet.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : __mapKeySet) {
      _stmt.bindString(_argIndex, _item);
      _argIndex ++;
    }
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "session_id");
      if (_itemKeyIndex == -1) {
        return;
      }
      final int _cursorIndexOfSessionId = 0;
      // Indices 1 to 5 are the five requirement flags, in the same order as the columns written by
      // the insertion adapter.
      final int _cursorIndexOfIsAppNotForegroundRequired = 1;
      final int _cursorIndexOfIsAppNotInteractingRequired = 2;
      final int _cursorIndexOfIsAppNotTopVisibleRequired = 3;
      final int _cursorIndexOfIsDeviceIdleRequired = 4;
      final int _cursorIndexOfIsNotInCallRequired = 5;
      final int _cursorIndexOfTimeoutMillis = 6;
      final int _cursorIndexOfTimeoutStrategy = 7;
      final int _cursorIndexOfCommitAttemptsCount = 8;
      while (_cursor.moveToNext()) {
        final String _tmpKey;
        _tmpKey = _cursor.getString(_itemKeyIndex);
        if (_map.containsKey(_tmpKey)) {
          final InstallConstraintsEntity _item_1;
          final String _tmpSessionId;
          _tmpSessionId = _cursor.getString(_cursorIndexOfSessionId);
          final boolean _tmpIsAppNotForegroundRequired;
          final int _tmp;
          _tmp = _cursor.getInt(_cursorIndexOfIsAppNotForegroundRequired);
          _tmpIsAppNotForegroundRequired = _tmp != 0;
          final boolean _tmpIsAppNotInteractingRequired;
          final int _tmp_1;
          _tmp_1 = _cursor.getInt(_cursorIndexOfIsAppNotInteractingRequired);
          _tmpIsAppNotInteractingRequired = _tmp_1 != 0;
          final boolean _tmpIsAppNotTopVisibleRequired;
          final int _tmp_2;
          _tmp_2 = _cursor.getInt(_cursorIndexOfIsAppNotTopVisibleRequired);
          _tmpIsAppNotTopVisibleRequired = _tmp_2 != 0;
          final boolean _tmpIsDeviceIdleRequired;
          final int _tmp_3;
          _tmp_3 = _cursor.getInt(_cursorIndexOfIsDeviceIdleRequired);
          _tmpIsDeviceIdleRequired = _tmp_3 != 0;
          final boolean _tmpIsNotInCallRequired;
          final int _tmp_4;
          _tmp_4 = _cursor.getInt(_cursorIndexOfIsNotInCallRequired);
          _tmpIsNotInCallRequired = _tmp_4 != 0;
          final long _tmpTimeoutMillis;
          _tmpTimeoutMillis = _cursor.getLong(_cursorIndexOfTimeoutMillis);
          final InstallConstraints.TimeoutStrategy _tmpTimeoutStrategy;
          final byte[] _tmp_5;
          _tmp_5 = _cursor.getBlob(_cursorIndexOfTimeoutStrategy);
          // The blob written by toByteArray is decoded here. Its format is owned entirely by the
          // converter.
          _tmpTimeoutStrategy = TimeoutStrategyConverters.INSTANCE.fromByteArray$ackpine_core_release(_tmp_5);
          final int _tmpCommitAttemptsCount;
          _tmpCommitAttemptsCount = _cursor.getInt(_cursorIndexOfCommitAttemptsCount);
          _item_1 = new InstallConstraintsEntity(_tmpSessionId,_tmpIsAppNotForegroundRequired,_tmpIsAppNotInteractingRequired,_tmpIsAppNotTopVisibleRequired,_tmpIsDeviceIdleRequired,_tmpIsNotInCallRequired,_tmpTimeoutMillis,_tmpTimeoutStrategy,_tmpCommitAttemptsCount);
          _map.put(_tmpKey, _item_1);
        }
      }
    } finally {
      _cursor.close();
    }
  }

  // Loads the update-ownership flag for each session as a three-state Boolean.
  private void __fetchRelationshipsessionsUpdateOwnershipAscomAckpineRoomModelRequestUpdateOwnershipEntity(
      @NonNull final ArrayMap<String, Boolean> _map) {
    final Set<String> __mapKeySet = _map.keySet();
    if (__mapKeySet.isEmpty()) {
      return;
    }
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      RelationUtil.recursiveFetchArrayMap(_map, false, (map) -> {
        __fetchRelationshipsessionsUpdateOwnershipAscomAckpineRoomModelRequestUpdateOwnershipEntity(map);
        return Unit.INSTANCE;
      });
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT `request_update_ownership`,`session_id` FROM `sessions_update_ownership` WHERE `session_id` IN (");
    final int _inputSize = __mapKeySet.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : __mapKeySet) {
      _stmt.bindString(_argIndex, _item);
      _argIndex ++;
    }
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "session_id");
      if (_itemKeyIndex == -1) {
        return;
      }
      final int _cursorIndexOfRequestUpdateOwnership = 0;
      while (_cursor.moveToNext()) {
        final String _tmpKey;
        _tmpKey = _cursor.getString(_itemKeyIndex);
        if (_map.containsKey(_tmpKey)) {
          final Boolean _item_1;
          final Integer _tmp;
          if (_cursor.isNull(_cursorIndexOfRequestUpdateOwnership)) {
            _tmp = null;
          } else {
            _tmp = _cursor.getInt(_cursorIndexOfRequestUpdateOwnership);
          }
          // There are three outcomes: NULL gives null, 0 gives false, and any other integer, such
          // as 1, gives true.
          _item_1 = _tmp == null ? null : _tmp != 0;
          _map.put(_tmpKey, _item_1);
        }
      }
    } finally {
      _cursor.close();
    }
  }

  // Loads package sources stored as integer ordinals.
  private void __fetchRelationshipsessionsPackageSourcesAscomAckpineRoomModelPackageSourceEntity(
      @NonNull final ArrayMap<String, PackageSource> _map) {
    final Set<String> __mapKeySet = _map.keySet();
    if (__mapKeySet.isEmpty()) {
      return;
    }
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      RelationUtil.recursiveFetchArrayMap(_map, false, (map) -> {
        __fetchRelationshipsessionsPackageSourcesAscomAckpineRoomModelPackageSourceEntity(map);
        return Unit.INSTANCE;
      });
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT `package_source`,`session_id` FROM `sessions_package_sources` WHERE `session_id` IN (");
    final int _inputSize = __mapKeySet.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : __mapKeySet) {
      _stmt.bindString(_argIndex, _item);
      _argIndex ++;
    }
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "session_id");
      if (_itemKeyIndex == -1) {
        return;
      }
      final int _cursorIndexOfPackageSource = 0;
      while (_cursor.moveToNext()) {
        final String _tmpKey;
        _tmpKey = _cursor.getString(_itemKeyIndex);
        if (_map.containsKey(_tmpKey)) {
          final PackageSource _item_1;
          final Integer _tmp;
          if (_cursor.isNull(_cursorIndexOfPackageSource)) {
            _tmp = null;
          } else {
            _tmp = _cursor.getInt(_cursorIndexOfPackageSource);
          }
          // The ordinal is decoded only when present, so a NULL column gives null. Any stored
          // integer goes through fromOrdinal, which decides the matching constant.
          _item_1 = _tmp == null ? null : PackageSourceConverters.INSTANCE.fromOrdinal$ackpine_core_release(_tmp);
          _map.put(_tmpKey, _item_1);
        }
      }
    } finally {
      _cursor.close();
    }
  }

  // Loads the native session id for each session as a nullable Integer. A NULL is kept as null
  // rather than read as 0.
  private void __fetchRelationshipsessionsNativeSessionIdsAscomAckpineRoomModelNativeSessionIdEntity(
      @NonNull final ArrayMap<String, Integer> _map) {
    final Set<String> __mapKeySet = _map.keySet();
    if (__mapKeySet.isEmpty()) {
      return;
    }
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      RelationUtil.recursiveFetchArrayMap(_map, false, (map) -> {
        __fetchRelationshipsessionsNativeSessionIdsAscomAckpineRoomModelNativeSessionIdEntity(map);
        return Unit.INSTANCE;
      });
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT `native_session_id`,`session_id` FROM `sessions_native_session_ids` WHERE `session_id` IN (");
    final int _inputSize = __mapKeySet.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : __mapKeySet) {
      _stmt.bindString(_argIndex, _item);
      _argIndex ++;
    }
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "session_id");
      if (_itemKeyIndex == -1) {
        return;
      }
      final int _cursorIndexOfNativeSessionId = 0;
      while (_cursor.moveToNext()) {
        final String _tmpKey;
        _tmpKey = _cursor.getString(_itemKeyIndex);
        if (_map.containsKey(_tmpKey)) {
          final Integer _item_1;
          if (_cursor.isNull(_cursorIndexOfNativeSessionId)) {
            _item_1 = null;
          } else {
            _item_1 = _cursor.getInt(_cursorIndexOfNativeSessionId);
          }
          _map.put(_tmpKey, _item_1);
        }
      }
    } finally {
      _cursor.close();
    }
  }

  // Loads the confirmation-launched flag for each session, using the same null, false and true
  // mapping as the ownership flag.
  private void __fetchRelationshipsessionsConfirmationLaunchesAscomAckpineRoomModelWasConfirmationLaunchedEntity(
      @NonNull final ArrayMap<String, Boolean> _map) {
    final Set<String> __mapKeySet = _map.keySet();
    if (__mapKeySet.isEmpty()) {
      return;
    }
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      RelationUtil.recursiveFetchArrayMap(_map, false, (map) -> {
        __fetchRelationshipsessionsConfirmationLaunchesAscomAckpineRoomModelWasConfirmationLaunchedEntity(map);
        return Unit.INSTANCE;
      });
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT `was_confirmation_launched`,`session_id` FROM `sessions_confirmation_launches` WHERE `session_id` IN (");
    final int _inputSize = __mapKeySet.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : __mapKeySet) {
      _stmt.bindString(_argIndex, _item);
      _argIndex ++;
    }
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "session_id");
      if (_itemKeyIndex == -1) {
        return;
      }
      final int _cursorIndexOfWasConfirmationLaunched = 0;
      while (_cursor.moveToNext()) {
        final String _tmpKey;
        _tmpKey = _cursor.getString(_itemKeyIndex);
        if (_map.containsKey(_tmpKey)) {
          final Boolean _item_1;
          final Integer _tmp;
          if (_cursor.isNull(_cursorIndexOfWasConfirmationLaunched)) {
            _tmp = null;
          } else {
            _tmp = _cursor.getInt(_cursorIndexOfWasConfirmationLaunched);
          }
          _item_1 = _tmp == null ? null : _tmp != 0;
          _map.put(_tmpKey, _item_1);
        }
      }
    } finally {
      _cursor.close();
    }
  }

  // Decodes the type column. Only UNINSTALL and INSTALL are accepted, and any other text throws.
  // Since every reader here filters on INSTALL in its SQL, that is the case these readers reach.
  private Type __Type_stringToEnum(@NonNull final String _value) {
    switch (_value) {
      case "UNINSTALL": return Type.UNINSTALL;
      case "INSTALL": return Type.INSTALL;
      default: throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + _value);
    }
  }

  // Decodes the state column from its seven accepted names. Any other text throws
  // IllegalArgumentException, and the surrounding read fails.
  private State __State_stringToEnum(@NonNull final String _value) {
    switch (_value) {
      case "CANCELLED": return State.CANCELLED;
      case "AWAITING": return State.AWAITING;
      case "SUCCEEDED": return State.SUCCEEDED;
      case "PENDING": return State.PENDING;
      case "COMMITTED": return State.COMMITTED;
      case "ACTIVE": return State.ACTIVE;
      case "FAILED": return State.FAILED;
      default: throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + _value);
    }
  }

  // Decodes the confirmation mode. Only IMMEDIATE and DEFERRED are accepted, and any other stored
  // text fails the read.
  private Confirmation __Confirmation_stringToEnum(@NonNull final String _value) {
    switch (_value) {
      case "IMMEDIATE": return Confirmation.IMMEDIATE;
      case "DEFERRED": return Confirmation.DEFERRED;
      default: throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + _value);
    }
  }
}
