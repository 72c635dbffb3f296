/*
 * Keeps install and uninstall sessions in a SQLite file through Room. It defines seventeen tables:
 * the parent `sessions` table and sixteen child tables that reference it through `session_id` with
 * cascading foreign keys. createOpenHelper wires a RoomOpenHelper delegate at schema version 10.
 * Its hooks create, drop, open and validate that layout, so every open either builds the file,
 * migrates it, or checks it against the expected tables before any query runs. The same table list
 * appears in the creation SQL, the drop SQL, the validator, the invalidation tracker and
 * clearAllTables, so a table added in one place has to be added to all of them. DAO getters build
 * one implementation each on first use, locking on this instance.
 */
package ru.welsatia.ackpine.impl.database;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.welsatia.ackpine.impl.database.dao.ConfirmationLaunchDao;
import ru.welsatia.ackpine.impl.database.dao.ConfirmationLaunchDao_Impl;
import ru.welsatia.ackpine.impl.database.dao.InstallConstraintsDao;
import ru.welsatia.ackpine.impl.database.dao.InstallConstraintsDao_Impl;
import ru.welsatia.ackpine.impl.database.dao.InstallPreapprovalDao;
import ru.welsatia.ackpine.impl.database.dao.InstallPreapprovalDao_Impl;
import ru.welsatia.ackpine.impl.database.dao.InstallSessionDao;
import ru.welsatia.ackpine.impl.database.dao.InstallSessionDao_Impl;
import ru.welsatia.ackpine.impl.database.dao.LastUpdateTimestampDao;
import ru.welsatia.ackpine.impl.database.dao.LastUpdateTimestampDao_Impl;
import ru.welsatia.ackpine.impl.database.dao.NativeSessionIdDao;
import ru.welsatia.ackpine.impl.database.dao.NativeSessionIdDao_Impl;
import ru.welsatia.ackpine.impl.database.dao.NotificationIdDao;
import ru.welsatia.ackpine.impl.database.dao.NotificationIdDao_Impl;
import ru.welsatia.ackpine.impl.database.dao.SessionDao;
import ru.welsatia.ackpine.impl.database.dao.SessionDao_Impl;
import ru.welsatia.ackpine.impl.database.dao.SessionNameDao;
import ru.welsatia.ackpine.impl.database.dao.SessionNameDao_Impl;
import ru.welsatia.ackpine.impl.database.dao.SessionProgressDao;
import ru.welsatia.ackpine.impl.database.dao.SessionProgressDao_Impl;
import ru.welsatia.ackpine.impl.database.dao.UninstallSessionDao;
import ru.welsatia.ackpine.impl.database.dao.UninstallSessionDao_Impl;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AckpineDatabase_Impl extends AckpineDatabase {
  // Each DAO field starts null and is written at most once, by its getter below. The volatile
  // modifier lets the getters' unlocked first read see a fully constructed object that another
  // thread published, which their double-checked locking depends on.
  private volatile SessionDao _sessionDao;

  private volatile SessionProgressDao _sessionProgressDao;

  private volatile InstallSessionDao _installSessionDao;

  private volatile UninstallSessionDao _uninstallSessionDao;

  private volatile NativeSessionIdDao _nativeSessionIdDao;

  private volatile NotificationIdDao _notificationIdDao;

  private volatile SessionNameDao _sessionNameDao;

  private volatile LastUpdateTimestampDao _lastUpdateTimestampDao;

  private volatile InstallPreapprovalDao _installPreapprovalDao;

  private volatile InstallConstraintsDao _installConstraintsDao;

  private volatile ConfirmationLaunchDao _confirmationLaunchDao;

  // RoomDatabase calls this with the builder's configuration. The returned helper's callback is a
  // RoomOpenHelper, so each open of the file passes through the delegate hooks defined here before
  // any DAO statement reaches the database.
  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // The number given to the delegate is the schema version. RoomOpenHelper compares it with the
    // version stored in the file to choose between creating the tables, running migrations, or
    // opening the file as it is.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(10) {
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // `sessions` is the parent of every other table here; its text `id` is the value all child
        // tables hold in `session_id`. Three columns carry DEFAULT clauses, and the validator
        // expects exactly the texts "true", "0" and "0" for them, so a default changed only here
        // makes every later open fail validation.
        db.execSQL("CREATE TABLE IF NOT EXISTS `sessions` (`id` TEXT NOT NULL, `type` TEXT NOT NULL, `state` TEXT NOT NULL, `confirmation` TEXT NOT NULL, `notification_title` BLOB NOT NULL, `notification_text` BLOB NOT NULL, `notification_icon` BLOB NOT NULL, `require_user_action` INTEGER NOT NULL DEFAULT true, `last_launch_timestamp` INTEGER NOT NULL DEFAULT 0, `last_commit_timestamp` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`id`))");
        // The four single-column indexes on type, state and the two timestamps are listed again in
        // the validator's index set for `sessions`. An index that exists in only one of the two
        // places makes that comparison fail.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_sessions_type` ON `sessions` (`type`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_sessions_state` ON `sessions` (`state`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_sessions_last_launch_timestamp` ON `sessions` (`last_launch_timestamp`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_sessions_last_commit_timestamp` ON `sessions` (`last_commit_timestamp`)");
        // Each one-to-one child table uses `session_id` as its whole primary key, so a session has
        // at most one row in it. The CASCADE actions delete that row, or rewrite its key, together
        // with the parent `sessions` row, but only while foreign keys are enabled, which onOpen
        // does.
        db.execSQL("CREATE TABLE IF NOT EXISTS `sessions_installer_types` (`session_id` TEXT NOT NULL, `installer_type` TEXT NOT NULL, PRIMARY KEY(`session_id`), FOREIGN KEY(`session_id`) REFERENCES `sessions`(`id`) ON UPDATE CASCADE ON DELETE CASCADE )");
        // Install and uninstall failures are kept in two tables with the same shape, one non-null
        // BLOB per session. A session therefore holds at most one failure of each kind.
        db.execSQL("CREATE TABLE IF NOT EXISTS `sessions_install_failures` (`session_id` TEXT NOT NULL, `failure` BLOB NOT NULL, PRIMARY KEY(`session_id`), FOREIGN KEY(`session_id`) REFERENCES `sessions`(`id`) ON UPDATE CASCADE ON DELETE CASCADE )");
        db.execSQL("CREATE TABLE IF NOT EXISTS `sessions_uninstall_failures` (`session_id` TEXT NOT NULL, `failure` BLOB NOT NULL, PRIMARY KEY(`session_id`), FOREIGN KEY(`session_id`) REFERENCES `sessions`(`id`) ON UPDATE CASCADE ON DELETE CASCADE )");
        // URI rows get their own AUTOINCREMENT integer key instead of using `session_id`, so one
        // session can own any number of URIs. AUTOINCREMENT also stops SQLite from handing out
        // again the ids of rows that were deleted.
        db.execSQL("CREATE TABLE IF NOT EXISTS `sessions_install_uris` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `session_id` TEXT NOT NULL, `uri` TEXT NOT NULL, FOREIGN KEY(`session_id`) REFERENCES `sessions`(`id`) ON UPDATE CASCADE ON DELETE CASCADE )");
        // Without this index on `session_id`, fetching a session's URIs, and the cascade deletes
        // started from `sessions`, would have to scan the whole table.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_sessions_install_uris_session_id` ON `sessions_install_uris` (`session_id`)");
        // Package names use the same many-per-session layout as URIs: a surrogate AUTOINCREMENT
        // id, a non-unique `session_id`, and the index created on the next line.
        db.execSQL("CREATE TABLE IF NOT EXISTS `sessions_package_names` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `session_id` TEXT NOT NULL, `package_name` TEXT NOT NULL, FOREIGN KEY(`session_id`) REFERENCES `sessions`(`id`) ON UPDATE CASCADE ON DELETE CASCADE )");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_sessions_package_names_session_id` ON `sessions_package_names` (`session_id`)");
        // A progress row inserted without values reads as 0 out of a maximum of 100. The validator
        // expects the default texts "0" and "100" for these two columns.
        db.execSQL("CREATE TABLE IF NOT EXISTS `sessions_progress` (`session_id` TEXT NOT NULL, `progress` INTEGER NOT NULL DEFAULT 0, `max` INTEGER NOT NULL DEFAULT 100, PRIMARY KEY(`session_id`), FOREIGN KEY(`session_id`) REFERENCES `sessions`(`id`) ON UPDATE CASCADE ON DELETE CASCADE )");
        // Native session ids and notification ids are plain non-null integers, one per session. No
        // index is needed because lookups go by the primary key `session_id`.
        db.execSQL("CREATE TABLE IF NOT EXISTS `sessions_native_session_ids` (`session_id` TEXT NOT NULL, `native_session_id` INTEGER NOT NULL, PRIMARY KEY(`session_id`), FOREIGN KEY(`session_id`) REFERENCES `sessions`(`id`) ON UPDATE CASCADE ON DELETE CASCADE )");
        db.execSQL("CREATE TABLE IF NOT EXISTS `sessions_notification_ids` (`session_id` TEXT NOT NULL, `notification_id` INTEGER NOT NULL, PRIMARY KEY(`session_id`), FOREIGN KEY(`session_id`) REFERENCES `sessions`(`id`) ON UPDATE CASCADE ON DELETE CASCADE )");
        db.execSQL("CREATE TABLE IF NOT EXISTS `sessions_names` (`session_id` TEXT NOT NULL, `name` TEXT NOT NULL, PRIMARY KEY(`session_id`), FOREIGN KEY(`session_id`) REFERENCES `sessions`(`id`) ON UPDATE CASCADE ON DELETE CASCADE )");
        // `dont_kill_app` defaults to false, while `install_mode` has no default, so every insert
        // must supply a mode.
        db.execSQL("CREATE TABLE IF NOT EXISTS `sessions_install_modes` (`session_id` TEXT NOT NULL, `install_mode` TEXT NOT NULL, `dont_kill_app` INTEGER NOT NULL DEFAULT false, PRIMARY KEY(`session_id`), FOREIGN KEY(`session_id`) REFERENCES `sessions`(`id`) ON UPDATE CASCADE ON DELETE CASCADE )");
        db.execSQL("CREATE TABLE IF NOT EXISTS `sessions_last_install_timestamps` (`session_id` TEXT NOT NULL, `last_update_timestamp` INTEGER NOT NULL, PRIMARY KEY(`session_id`), FOREIGN KEY(`session_id`) REFERENCES `sessions`(`id`) ON UPDATE CASCADE ON DELETE CASCADE )");
        db.execSQL("CREATE TABLE IF NOT EXISTS `sessions_install_preapproval` (`session_id` TEXT NOT NULL, `package_name` TEXT NOT NULL, `label` TEXT NOT NULL, `locale` TEXT NOT NULL, `icon` TEXT NOT NULL, `is_preapproved` INTEGER NOT NULL, PRIMARY KEY(`session_id`), FOREIGN KEY(`session_id`) REFERENCES `sessions`(`id`) ON UPDATE CASCADE ON DELETE CASCADE )");
        // Five boolean requirement flags are stored as INTEGER, next to a timeout in milliseconds,
        // a BLOB timeout strategy and an attempt counter. None of the nine columns has a default,
        // so every insert must supply all of them.
        db.execSQL("CREATE TABLE IF NOT EXISTS `sessions_install_constraints` (`session_id` TEXT NOT NULL, `is_app_not_foreground_required` INTEGER NOT NULL, `is_app_not_interacting_required` INTEGER NOT NULL, `is_app_not_top_visible_required` INTEGER NOT NULL, `is_device_idle_required` INTEGER NOT NULL, `is_not_in_call_required` INTEGER NOT NULL, `timeout_millis` INTEGER NOT NULL, `timeout_strategy` BLOB NOT NULL, `commit_attempts_count` INTEGER NOT NULL, PRIMARY KEY(`session_id`), FOREIGN KEY(`session_id`) REFERENCES `sessions`(`id`) ON UPDATE CASCADE ON DELETE CASCADE )");
        db.execSQL("CREATE TABLE IF NOT EXISTS `sessions_update_ownership` (`session_id` TEXT NOT NULL, `request_update_ownership` INTEGER NOT NULL, PRIMARY KEY(`session_id`), FOREIGN KEY(`session_id`) REFERENCES `sessions`(`id`) ON UPDATE CASCADE ON DELETE CASCADE )");
        db.execSQL("CREATE TABLE IF NOT EXISTS `sessions_package_sources` (`session_id` TEXT NOT NULL, `package_source` INTEGER NOT NULL, PRIMARY KEY(`session_id`), FOREIGN KEY(`session_id`) REFERENCES `sessions`(`id`) ON UPDATE CASCADE ON DELETE CASCADE )");
        db.execSQL("CREATE TABLE IF NOT EXISTS `sessions_confirmation_launches` (`session_id` TEXT NOT NULL, `was_confirmation_launched` INTEGER NOT NULL, PRIMARY KEY(`session_id`), FOREIGN KEY(`session_id`) REFERENCES `sessions`(`id`) ON UPDATE CASCADE ON DELETE CASCADE )");
        // Room's bookkeeping table holds one row with the schema identity hash. It is created last
        // and is not an entity table, so dropAllTables, the tracker and clearAllTables all leave
        // it out.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on the fixed key overwrites the single row instead of adding another.
        // The hash must be the same string passed to RoomOpenHelper at the end of this constructor
        // call, because on open the helper compares the stored hash with the ones it was given and
        // rejects a file whose hash matches neither.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'e35db7097e53e3e399d0597678bbf110')");
      }

      // Drops every entity table; Room uses this when it discards the old contents instead of
      // migrating them. After the drops, each registered callback's onDestructiveMigration
      // receives the same database, so an app can react to the lost data.
      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `sessions`");
        db.execSQL("DROP TABLE IF EXISTS `sessions_installer_types`");
        db.execSQL("DROP TABLE IF EXISTS `sessions_install_failures`");
        db.execSQL("DROP TABLE IF EXISTS `sessions_uninstall_failures`");
        db.execSQL("DROP TABLE IF EXISTS `sessions_install_uris`");
        db.execSQL("DROP TABLE IF EXISTS `sessions_package_names`");
        db.execSQL("DROP TABLE IF EXISTS `sessions_progress`");
        db.execSQL("DROP TABLE IF EXISTS `sessions_native_session_ids`");
        db.execSQL("DROP TABLE IF EXISTS `sessions_notification_ids`");
        db.execSQL("DROP TABLE IF EXISTS `sessions_names`");
        db.execSQL("DROP TABLE IF EXISTS `sessions_install_modes`");
        db.execSQL("DROP TABLE IF EXISTS `sessions_last_install_timestamps`");
        db.execSQL("DROP TABLE IF EXISTS `sessions_install_preapproval`");
        db.execSQL("DROP TABLE IF EXISTS `sessions_install_constraints`");
        db.execSQL("DROP TABLE IF EXISTS `sessions_update_ownership`");
        db.execSQL("DROP TABLE IF EXISTS `sessions_package_sources`");
        db.execSQL("DROP TABLE IF EXISTS `sessions_confirmation_launches`");
        // mCallbacks is read once into a local variable, so the null check and the loop see the
        // same list. A null list means no callbacks were registered, and the loop is skipped.
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onDestructiveMigration(db);
          }
        }
      }

      // Only forwards to the registered callbacks. The tables already exist when this runs,
      // because RoomOpenHelper calls createAllTables before this hook on a newly created file.
      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onCreate(db);
          }
        }
      }

      // Runs on every open, after any creation or migration has finished, and before the database
      // is handed to callers.
      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        // The handle is stored in mDatabase before anything else, so the base class and the
        // invalidation tracker can reach this connection by the time the callbacks run.
        mDatabase = db;
        db.execSQL("PRAGMA foreign_keys = ON");
        // Prepares the invalidation tracker on this connection, so that changes made through the
        // DAOs to the tracked tables can be reported to observers.
        internalInitInvalidationTracker(db);
        // Callbacks run last, so their onOpen already sees foreign keys enabled and the tracker
        // ready.
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onOpen(db);
          }
        }
      }

      // Before migration steps run, this removes any FTS sync triggers Room created, so they do
      // not fire while tables are being altered. This schema declares no FTS tables, which is also
      // why the shadow-table map in createInvalidationTracker is empty.
      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
        DBUtil.dropFtsSyncTriggers(db);
      }

      // Nothing is needed here: after migrating, RoomOpenHelper checks the resulting layout
      // through onValidateSchema.
      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      // Checks the tables one at a time, in creation order. For each table it builds the expected
      // columns, foreign keys and indexes, reads the live layout, and at the first mismatch
      // returns a failed result naming that table and its entity class; later tables are not
      // examined. It returns success only when all seventeen tables match.
      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(
          @NonNull final SupportSQLiteDatabase db) {
        // Each TableInfo.Column takes the name, declared type, NOT NULL flag, position in the
        // primary key (1 for the single key column, 0 for the rest), default-value text and
        // origin. The map's capacity equals the table's column count, ten here.
        final HashMap<String, TableInfo.Column> _columnsSessions = new HashMap<String, TableInfo.Column>(10);
        _columnsSessions.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSessions.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSessions.put("state", new TableInfo.Column("state", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSessions.put("confirmation", new TableInfo.Column("confirmation", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSessions.put("notification_title", new TableInfo.Column("notification_title", "BLOB", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSessions.put("notification_text", new TableInfo.Column("notification_text", "BLOB", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSessions.put("notification_icon", new TableInfo.Column("notification_icon", "BLOB", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The expected default text must agree with the DEFAULT clause in the creation SQL, which
        // reads `DEFAULT true` for this column. Changing either side alone makes the comparison
        // fail.
        _columnsSessions.put("require_user_action", new TableInfo.Column("require_user_action", "INTEGER", true, 0, "true", TableInfo.CREATED_FROM_ENTITY));
        _columnsSessions.put("last_launch_timestamp", new TableInfo.Column("last_launch_timestamp", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsSessions.put("last_commit_timestamp", new TableInfo.Column("last_commit_timestamp", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        // `sessions` references no other table, so its expected set of foreign keys stays empty.
        final HashSet<TableInfo.ForeignKey> _foreignKeysSessions = new HashSet<TableInfo.ForeignKey>(0);
        // Index arguments are name, unique flag, column list and sort orders. All four indexes are
        // non-unique, ascending and on a single column, matching the CREATE INDEX statements.
        final HashSet<TableInfo.Index> _indicesSessions = new HashSet<TableInfo.Index>(4);
        _indicesSessions.add(new TableInfo.Index("index_sessions_type", false, Arrays.asList("type"), Arrays.asList("ASC")));
        _indicesSessions.add(new TableInfo.Index("index_sessions_state", false, Arrays.asList("state"), Arrays.asList("ASC")));
        _indicesSessions.add(new TableInfo.Index("index_sessions_last_launch_timestamp", false, Arrays.asList("last_launch_timestamp"), Arrays.asList("ASC")));
        _indicesSessions.add(new TableInfo.Index("index_sessions_last_commit_timestamp", false, Arrays.asList("last_commit_timestamp"), Arrays.asList("ASC")));
        final TableInfo _infoSessions = new TableInfo("sessions", _columnsSessions, _foreignKeysSessions, _indicesSessions);
        // TableInfo.read queries the live table's columns, foreign keys and indexes from the open
        // database. A table that does not exist reads back with no columns, so it fails the
        // equality check on the next line.
        final TableInfo _existingSessions = TableInfo.read(db, "sessions");
        if (!_infoSessions.equals(_existingSessions)) {
          // The message lists the table name, then its entity class, then both layouts in full, so
          // a failed open shows exactly which column, key or index differs.
          return new RoomOpenHelper.ValidationResult(false, "sessions(ru.welsatia.ackpine.impl.database.model.SessionEntity).\n"
                  + " Expected:\n" + _infoSessions + "\n"
                  + " Found:\n" + _existingSessions);
        }
        // The same check for a one-to-one child table: two columns with `session_id` as the only
        // key column at position 1, one foreign key to `sessions`, and no created indexes.
        final HashMap<String, TableInfo.Column> _columnsSessionsInstallerTypes = new HashMap<String, TableInfo.Column>(2);
        _columnsSessionsInstallerTypes.put("session_id", new TableInfo.Column("session_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSessionsInstallerTypes.put("installer_type", new TableInfo.Column("installer_type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSessionsInstallerTypes = new HashSet<TableInfo.ForeignKey>(1);
        // ForeignKey arguments are the referenced table, the on-delete action, the on-update
        // action, the local columns and the referenced columns. Together they match `REFERENCES
        // sessions(id) ON UPDATE CASCADE ON DELETE CASCADE`, and every child table below repeats
        // this same key.
        _foreignKeysSessionsInstallerTypes.add(new TableInfo.ForeignKey("sessions", "CASCADE", "CASCADE", Arrays.asList("session_id"), Arrays.asList("id")));
        // The index set is empty because the only index on `session_id` is SQLite's own
        // primary-key index. TableInfo.read does not include such indexes, so listing one here
        // would cause a mismatch.
        final HashSet<TableInfo.Index> _indicesSessionsInstallerTypes = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSessionsInstallerTypes = new TableInfo("sessions_installer_types", _columnsSessionsInstallerTypes, _foreignKeysSessionsInstallerTypes, _indicesSessionsInstallerTypes);
        final TableInfo _existingSessionsInstallerTypes = TableInfo.read(db, "sessions_installer_types");
        if (!_infoSessionsInstallerTypes.equals(_existingSessionsInstallerTypes)) {
          return new RoomOpenHelper.ValidationResult(false, "sessions_installer_types(ru.welsatia.ackpine.impl.database.model.SessionInstallerTypeEntity).\n"
                  + " Expected:\n" + _infoSessionsInstallerTypes + "\n"
                  + " Found:\n" + _existingSessionsInstallerTypes);
        }
        // Install-failure check: the BLOB `failure` column has no default, and `session_id` is the
        // key column.
        final HashMap<String, TableInfo.Column> _columnsSessionsInstallFailures = new HashMap<String, TableInfo.Column>(2);
        _columnsSessionsInstallFailures.put("session_id", new TableInfo.Column("session_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSessionsInstallFailures.put("failure", new TableInfo.Column("failure", "BLOB", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSessionsInstallFailures = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysSessionsInstallFailures.add(new TableInfo.ForeignKey("sessions", "CASCADE", "CASCADE", Arrays.asList("session_id"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesSessionsInstallFailures = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSessionsInstallFailures = new TableInfo("sessions_install_failures", _columnsSessionsInstallFailures, _foreignKeysSessionsInstallFailures, _indicesSessionsInstallFailures);
        final TableInfo _existingSessionsInstallFailures = TableInfo.read(db, "sessions_install_failures");
        if (!_infoSessionsInstallFailures.equals(_existingSessionsInstallFailures)) {
          return new RoomOpenHelper.ValidationResult(false, "sessions_install_failures(ru.welsatia.ackpine.impl.database.model.InstallFailureEntity).\n"
                  + " Expected:\n" + _infoSessionsInstallFailures + "\n"
                  + " Found:\n" + _existingSessionsInstallFailures);
        }
        final HashMap<String, TableInfo.Column> _columnsSessionsUninstallFailures = new HashMap<String, TableInfo.Column>(2);
        _columnsSessionsUninstallFailures.put("session_id", new TableInfo.Column("session_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSessionsUninstallFailures.put("failure", new TableInfo.Column("failure", "BLOB", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSessionsUninstallFailures = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysSessionsUninstallFailures.add(new TableInfo.ForeignKey("sessions", "CASCADE", "CASCADE", Arrays.asList("session_id"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesSessionsUninstallFailures = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSessionsUninstallFailures = new TableInfo("sessions_uninstall_failures", _columnsSessionsUninstallFailures, _foreignKeysSessionsUninstallFailures, _indicesSessionsUninstallFailures);
        final TableInfo _existingSessionsUninstallFailures = TableInfo.read(db, "sessions_uninstall_failures");
        if (!_infoSessionsUninstallFailures.equals(_existingSessionsUninstallFailures)) {
          return new RoomOpenHelper.ValidationResult(false, "sessions_uninstall_failures(ru.welsatia.ackpine.impl.database.model.UninstallFailureEntity).\n"
                  + " Expected:\n" + _infoSessionsUninstallFailures + "\n"
                  + " Found:\n" + _existingSessionsUninstallFailures);
        }
        final HashMap<String, TableInfo.Column> _columnsSessionsInstallUris = new HashMap<String, TableInfo.Column>(3);
        // In the URI table the key column is the integer `id`, so `session_id` has key position 0
        // here and is covered by the explicit index expected below.
        _columnsSessionsInstallUris.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSessionsInstallUris.put("session_id", new TableInfo.Column("session_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSessionsInstallUris.put("uri", new TableInfo.Column("uri", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSessionsInstallUris = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysSessionsInstallUris.add(new TableInfo.ForeignKey("sessions", "CASCADE", "CASCADE", Arrays.asList("session_id"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesSessionsInstallUris = new HashSet<TableInfo.Index>(1);
        // This expected entry corresponds to the CREATE INDEX on
        // `sessions_install_uris(session_id)`. Dropping that statement without dropping this line
        // would fail validation on every open.
        _indicesSessionsInstallUris.add(new TableInfo.Index("index_sessions_install_uris_session_id", false, Arrays.asList("session_id"), Arrays.asList("ASC")));
        final TableInfo _infoSessionsInstallUris = new TableInfo("sessions_install_uris", _columnsSessionsInstallUris, _foreignKeysSessionsInstallUris, _indicesSessionsInstallUris);
        final TableInfo _existingSessionsInstallUris = TableInfo.read(db, "sessions_install_uris");
        if (!_infoSessionsInstallUris.equals(_existingSessionsInstallUris)) {
          return new RoomOpenHelper.ValidationResult(false, "sessions_install_uris(ru.welsatia.ackpine.impl.database.model.InstallUriEntity).\n"
                  + " Expected:\n" + _infoSessionsInstallUris + "\n"
                  + " Found:\n" + _existingSessionsInstallUris);
        }
        // Package-name check, laid out like the URI check: an integer key `id`, a non-key
        // `session_id`, and one non-unique index on `session_id`.
        final HashMap<String, TableInfo.Column> _columnsSessionsPackageNames = new HashMap<String, TableInfo.Column>(3);
        _columnsSessionsPackageNames.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSessionsPackageNames.put("session_id", new TableInfo.Column("session_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSessionsPackageNames.put("package_name", new TableInfo.Column("package_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSessionsPackageNames = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysSessionsPackageNames.add(new TableInfo.ForeignKey("sessions", "CASCADE", "CASCADE", Arrays.asList("session_id"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesSessionsPackageNames = new HashSet<TableInfo.Index>(1);
        _indicesSessionsPackageNames.add(new TableInfo.Index("index_sessions_package_names_session_id", false, Arrays.asList("session_id"), Arrays.asList("ASC")));
        final TableInfo _infoSessionsPackageNames = new TableInfo("sessions_package_names", _columnsSessionsPackageNames, _foreignKeysSessionsPackageNames, _indicesSessionsPackageNames);
        final TableInfo _existingSessionsPackageNames = TableInfo.read(db, "sessions_package_names");
        if (!_infoSessionsPackageNames.equals(_existingSessionsPackageNames)) {
          return new RoomOpenHelper.ValidationResult(false, "sessions_package_names(ru.welsatia.ackpine.impl.database.model.PackageNameEntity).\n"
                  + " Expected:\n" + _infoSessionsPackageNames + "\n"
                  + " Found:\n" + _existingSessionsPackageNames);
        }
        final HashMap<String, TableInfo.Column> _columnsSessionsProgress = new HashMap<String, TableInfo.Column>(3);
        _columnsSessionsProgress.put("session_id", new TableInfo.Column("session_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        // The default texts "0" and "100" here mirror `DEFAULT 0` and `DEFAULT 100` in the
        // progress table's creation SQL.
        _columnsSessionsProgress.put("progress", new TableInfo.Column("progress", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsSessionsProgress.put("max", new TableInfo.Column("max", "INTEGER", true, 0, "100", TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSessionsProgress = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysSessionsProgress.add(new TableInfo.ForeignKey("sessions", "CASCADE", "CASCADE", Arrays.asList("session_id"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesSessionsProgress = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSessionsProgress = new TableInfo("sessions_progress", _columnsSessionsProgress, _foreignKeysSessionsProgress, _indicesSessionsProgress);
        final TableInfo _existingSessionsProgress = TableInfo.read(db, "sessions_progress");
        if (!_infoSessionsProgress.equals(_existingSessionsProgress)) {
          return new RoomOpenHelper.ValidationResult(false, "sessions_progress(ru.welsatia.ackpine.impl.database.model.SessionProgressEntity).\n"
                  + " Expected:\n" + _infoSessionsProgress + "\n"
                  + " Found:\n" + _existingSessionsProgress);
        }
        // Native session id check: an INTEGER column with no default alongside the key
        // `session_id`.
        final HashMap<String, TableInfo.Column> _columnsSessionsNativeSessionIds = new HashMap<String, TableInfo.Column>(2);
        _columnsSessionsNativeSessionIds.put("session_id", new TableInfo.Column("session_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSessionsNativeSessionIds.put("native_session_id", new TableInfo.Column("native_session_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSessionsNativeSessionIds = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysSessionsNativeSessionIds.add(new TableInfo.ForeignKey("sessions", "CASCADE", "CASCADE", Arrays.asList("session_id"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesSessionsNativeSessionIds = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSessionsNativeSessionIds = new TableInfo("sessions_native_session_ids", _columnsSessionsNativeSessionIds, _foreignKeysSessionsNativeSessionIds, _indicesSessionsNativeSessionIds);
        final TableInfo _existingSessionsNativeSessionIds = TableInfo.read(db, "sessions_native_session_ids");
        if (!_infoSessionsNativeSessionIds.equals(_existingSessionsNativeSessionIds)) {
          return new RoomOpenHelper.ValidationResult(false, "sessions_native_session_ids(ru.welsatia.ackpine.impl.database.model.NativeSessionIdEntity).\n"
                  + " Expected:\n" + _infoSessionsNativeSessionIds + "\n"
                  + " Found:\n" + _existingSessionsNativeSessionIds);
        }
        // Notification id check, with the same two-column shape as the native session id table.
        final HashMap<String, TableInfo.Column> _columnsSessionsNotificationIds = new HashMap<String, TableInfo.Column>(2);
        _columnsSessionsNotificationIds.put("session_id", new TableInfo.Column("session_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSessionsNotificationIds.put("notification_id", new TableInfo.Column("notification_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSessionsNotificationIds = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysSessionsNotificationIds.add(new TableInfo.ForeignKey("sessions", "CASCADE", "CASCADE", Arrays.asList("session_id"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesSessionsNotificationIds = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSessionsNotificationIds = new TableInfo("sessions_notification_ids", _columnsSessionsNotificationIds, _foreignKeysSessionsNotificationIds, _indicesSessionsNotificationIds);
        final TableInfo _existingSessionsNotificationIds = TableInfo.read(db, "sessions_notification_ids");
        if (!_infoSessionsNotificationIds.equals(_existingSessionsNotificationIds)) {
          return new RoomOpenHelper.ValidationResult(false, "sessions_notification_ids(ru.welsatia.ackpine.impl.database.model.NotificationIdEntity).\n"
                  + " Expected:\n" + _infoSessionsNotificationIds + "\n"
                  + " Found:\n" + _existingSessionsNotificationIds);
        }
        // Session name check: one non-null TEXT name per session.
        final HashMap<String, TableInfo.Column> _columnsSessionsNames = new HashMap<String, TableInfo.Column>(2);
        _columnsSessionsNames.put("session_id", new TableInfo.Column("session_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSessionsNames.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSessionsNames = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysSessionsNames.add(new TableInfo.ForeignKey("sessions", "CASCADE", "CASCADE", Arrays.asList("session_id"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesSessionsNames = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSessionsNames = new TableInfo("sessions_names", _columnsSessionsNames, _foreignKeysSessionsNames, _indicesSessionsNames);
        final TableInfo _existingSessionsNames = TableInfo.read(db, "sessions_names");
        if (!_infoSessionsNames.equals(_existingSessionsNames)) {
          return new RoomOpenHelper.ValidationResult(false, "sessions_names(ru.welsatia.ackpine.impl.database.model.SessionNameEntity).\n"
                  + " Expected:\n" + _infoSessionsNames + "\n"
                  + " Found:\n" + _existingSessionsNames);
        }
        final HashMap<String, TableInfo.Column> _columnsSessionsInstallModes = new HashMap<String, TableInfo.Column>(3);
        _columnsSessionsInstallModes.put("session_id", new TableInfo.Column("session_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSessionsInstallModes.put("install_mode", new TableInfo.Column("install_mode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The expected default "false" matches `DEFAULT false` on `dont_kill_app`; `install_mode`
        // expects no default.
        _columnsSessionsInstallModes.put("dont_kill_app", new TableInfo.Column("dont_kill_app", "INTEGER", true, 0, "false", TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSessionsInstallModes = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysSessionsInstallModes.add(new TableInfo.ForeignKey("sessions", "CASCADE", "CASCADE", Arrays.asList("session_id"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesSessionsInstallModes = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSessionsInstallModes = new TableInfo("sessions_install_modes", _columnsSessionsInstallModes, _foreignKeysSessionsInstallModes, _indicesSessionsInstallModes);
        final TableInfo _existingSessionsInstallModes = TableInfo.read(db, "sessions_install_modes");
        if (!_infoSessionsInstallModes.equals(_existingSessionsInstallModes)) {
          return new RoomOpenHelper.ValidationResult(false, "sessions_install_modes(ru.welsatia.ackpine.impl.database.model.InstallModeEntity).\n"
                  + " Expected:\n" + _infoSessionsInstallModes + "\n"
                  + " Found:\n" + _existingSessionsInstallModes);
        }
        // The table name and its `last_update_timestamp` column are compared exactly as written in
        // the creation SQL, so renaming either one must be done in both places.
        final HashMap<String, TableInfo.Column> _columnsSessionsLastInstallTimestamps = new HashMap<String, TableInfo.Column>(2);
        _columnsSessionsLastInstallTimestamps.put("session_id", new TableInfo.Column("session_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSessionsLastInstallTimestamps.put("last_update_timestamp", new TableInfo.Column("last_update_timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSessionsLastInstallTimestamps = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysSessionsLastInstallTimestamps.add(new TableInfo.ForeignKey("sessions", "CASCADE", "CASCADE", Arrays.asList("session_id"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesSessionsLastInstallTimestamps = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSessionsLastInstallTimestamps = new TableInfo("sessions_last_install_timestamps", _columnsSessionsLastInstallTimestamps, _foreignKeysSessionsLastInstallTimestamps, _indicesSessionsLastInstallTimestamps);
        final TableInfo _existingSessionsLastInstallTimestamps = TableInfo.read(db, "sessions_last_install_timestamps");
        if (!_infoSessionsLastInstallTimestamps.equals(_existingSessionsLastInstallTimestamps)) {
          return new RoomOpenHelper.ValidationResult(false, "sessions_last_install_timestamps(ru.welsatia.ackpine.impl.database.model.LastUpdateTimestampEntity).\n"
                  + " Expected:\n" + _infoSessionsLastInstallTimestamps + "\n"
                  + " Found:\n" + _existingSessionsLastInstallTimestamps);
        }
        // The preapproval table expects six columns, all NOT NULL and none with a default, and
        // stores the icon as TEXT.
        final HashMap<String, TableInfo.Column> _columnsSessionsInstallPreapproval = new HashMap<String, TableInfo.Column>(6);
        _columnsSessionsInstallPreapproval.put("session_id", new TableInfo.Column("session_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSessionsInstallPreapproval.put("package_name", new TableInfo.Column("package_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSessionsInstallPreapproval.put("label", new TableInfo.Column("label", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSessionsInstallPreapproval.put("locale", new TableInfo.Column("locale", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSessionsInstallPreapproval.put("icon", new TableInfo.Column("icon", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSessionsInstallPreapproval.put("is_preapproved", new TableInfo.Column("is_preapproved", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSessionsInstallPreapproval = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysSessionsInstallPreapproval.add(new TableInfo.ForeignKey("sessions", "CASCADE", "CASCADE", Arrays.asList("session_id"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesSessionsInstallPreapproval = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSessionsInstallPreapproval = new TableInfo("sessions_install_preapproval", _columnsSessionsInstallPreapproval, _foreignKeysSessionsInstallPreapproval, _indicesSessionsInstallPreapproval);
        final TableInfo _existingSessionsInstallPreapproval = TableInfo.read(db, "sessions_install_preapproval");
        if (!_infoSessionsInstallPreapproval.equals(_existingSessionsInstallPreapproval)) {
          return new RoomOpenHelper.ValidationResult(false, "sessions_install_preapproval(ru.welsatia.ackpine.impl.database.model.InstallPreapprovalEntity).\n"
                  + " Expected:\n" + _infoSessionsInstallPreapproval + "\n"
                  + " Found:\n" + _existingSessionsInstallPreapproval);
        }
        // Nine expected columns for the constraints table. `timeout_strategy` is the only BLOB
        // among them, and the others are INTEGER apart from the key.
        final HashMap<String, TableInfo.Column> _columnsSessionsInstallConstraints = new HashMap<String, TableInfo.Column>(9);
        _columnsSessionsInstallConstraints.put("session_id", new TableInfo.Column("session_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSessionsInstallConstraints.put("is_app_not_foreground_required", new TableInfo.Column("is_app_not_foreground_required", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSessionsInstallConstraints.put("is_app_not_interacting_required", new TableInfo.Column("is_app_not_interacting_required", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSessionsInstallConstraints.put("is_app_not_top_visible_required", new TableInfo.Column("is_app_not_top_visible_required", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSessionsInstallConstraints.put("is_device_idle_required", new TableInfo.Column("is_device_idle_required", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSessionsInstallConstraints.put("is_not_in_call_required", new TableInfo.Column("is_not_in_call_required", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSessionsInstallConstraints.put("timeout_millis", new TableInfo.Column("timeout_millis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSessionsInstallConstraints.put("timeout_strategy", new TableInfo.Column("timeout_strategy", "BLOB", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSessionsInstallConstraints.put("commit_attempts_count", new TableInfo.Column("commit_attempts_count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSessionsInstallConstraints = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysSessionsInstallConstraints.add(new TableInfo.ForeignKey("sessions", "CASCADE", "CASCADE", Arrays.asList("session_id"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesSessionsInstallConstraints = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSessionsInstallConstraints = new TableInfo("sessions_install_constraints", _columnsSessionsInstallConstraints, _foreignKeysSessionsInstallConstraints, _indicesSessionsInstallConstraints);
        final TableInfo _existingSessionsInstallConstraints = TableInfo.read(db, "sessions_install_constraints");
        if (!_infoSessionsInstallConstraints.equals(_existingSessionsInstallConstraints)) {
          return new RoomOpenHelper.ValidationResult(false, "sessions_install_constraints(ru.welsatia.ackpine.impl.database.model.InstallConstraintsEntity).\n"
                  + " Expected:\n" + _infoSessionsInstallConstraints + "\n"
                  + " Found:\n" + _existingSessionsInstallConstraints);
        }
        // Update-ownership check: one INTEGER flag per session.
        final HashMap<String, TableInfo.Column> _columnsSessionsUpdateOwnership = new HashMap<String, TableInfo.Column>(2);
        _columnsSessionsUpdateOwnership.put("session_id", new TableInfo.Column("session_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSessionsUpdateOwnership.put("request_update_ownership", new TableInfo.Column("request_update_ownership", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSessionsUpdateOwnership = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysSessionsUpdateOwnership.add(new TableInfo.ForeignKey("sessions", "CASCADE", "CASCADE", Arrays.asList("session_id"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesSessionsUpdateOwnership = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSessionsUpdateOwnership = new TableInfo("sessions_update_ownership", _columnsSessionsUpdateOwnership, _foreignKeysSessionsUpdateOwnership, _indicesSessionsUpdateOwnership);
        final TableInfo _existingSessionsUpdateOwnership = TableInfo.read(db, "sessions_update_ownership");
        if (!_infoSessionsUpdateOwnership.equals(_existingSessionsUpdateOwnership)) {
          return new RoomOpenHelper.ValidationResult(false, "sessions_update_ownership(ru.welsatia.ackpine.impl.database.model.UpdateOwnershipEntity).\n"
                  + " Expected:\n" + _infoSessionsUpdateOwnership + "\n"
                  + " Found:\n" + _existingSessionsUpdateOwnership);
        }
        // Package-source check: one INTEGER value per session.
        final HashMap<String, TableInfo.Column> _columnsSessionsPackageSources = new HashMap<String, TableInfo.Column>(2);
        _columnsSessionsPackageSources.put("session_id", new TableInfo.Column("session_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSessionsPackageSources.put("package_source", new TableInfo.Column("package_source", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSessionsPackageSources = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysSessionsPackageSources.add(new TableInfo.ForeignKey("sessions", "CASCADE", "CASCADE", Arrays.asList("session_id"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesSessionsPackageSources = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSessionsPackageSources = new TableInfo("sessions_package_sources", _columnsSessionsPackageSources, _foreignKeysSessionsPackageSources, _indicesSessionsPackageSources);
        final TableInfo _existingSessionsPackageSources = TableInfo.read(db, "sessions_package_sources");
        if (!_infoSessionsPackageSources.equals(_existingSessionsPackageSources)) {
          return new RoomOpenHelper.ValidationResult(false, "sessions_package_sources(ru.welsatia.ackpine.impl.database.model.PackageSourceEntity).\n"
                  + " Expected:\n" + _infoSessionsPackageSources + "\n"
                  + " Found:\n" + _existingSessionsPackageSources);
        }
        // Last table in the sequence: one INTEGER flag per session recording whether a
        // confirmation was launched.
        final HashMap<String, TableInfo.Column> _columnsSessionsConfirmationLaunches = new HashMap<String, TableInfo.Column>(2);
        _columnsSessionsConfirmationLaunches.put("session_id", new TableInfo.Column("session_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSessionsConfirmationLaunches.put("was_confirmation_launched", new TableInfo.Column("was_confirmation_launched", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSessionsConfirmationLaunches = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysSessionsConfirmationLaunches.add(new TableInfo.ForeignKey("sessions", "CASCADE", "CASCADE", Arrays.asList("session_id"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesSessionsConfirmationLaunches = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSessionsConfirmationLaunches = new TableInfo("sessions_confirmation_launches", _columnsSessionsConfirmationLaunches, _foreignKeysSessionsConfirmationLaunches, _indicesSessionsConfirmationLaunches);
        final TableInfo _existingSessionsConfirmationLaunches = TableInfo.read(db, "sessions_confirmation_launches");
        if (!_infoSessionsConfirmationLaunches.equals(_existingSessionsConfirmationLaunches)) {
          return new RoomOpenHelper.ValidationResult(false, "sessions_confirmation_launches(ru.welsatia.ackpine.impl.database.model.ConfirmationLaunchEntity).\n"
                  + " Expected:\n" + _infoSessionsConfirmationLaunches + "\n"
                  + " Found:\n" + _existingSessionsConfirmationLaunches);
        }
        // Reached only when every table matched; a successful result carries no message.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "e35db7097e53e3e399d0597678bbf110", "466548c93f38ebb66b74a14faea5f260");
    // The SQLite configuration carries the context, the file name from the builder and the
    // RoomOpenHelper callback built above. That callback is what routes creation, upgrade and open
    // events to the delegate.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    // The concrete helper comes from the factory in the builder's configuration, so whichever
    // SQLite implementation was configured receives the callback. RoomDatabase keeps the returned
    // helper and serves it from getOpenHelper, which clearAllTables uses.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // Registers all seventeen entity tables with the invalidation tracker, so observers of any of
  // them are told about changes. Both maps are empty because the schema has no FTS shadow tables
  // and no views.
  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "sessions","sessions_installer_types","sessions_install_failures","sessions_uninstall_failures","sessions_install_uris","sessions_package_names","sessions_progress","sessions_native_session_ids","sessions_notification_ids","sessions_names","sessions_install_modes","sessions_last_install_timestamps","sessions_install_preapproval","sessions_install_constraints","sessions_update_ownership","sessions_package_sources","sessions_confirmation_launches");
  }

  // Empties every entity table in one transaction, keeping the schema and room_master_table.
  // assertNotMainThread throws when this is called on the main thread, unless the builder allowed
  // main-thread queries.
  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    // The writable handle is fetched before the transaction starts, so the same connection can run
    // the checkpoint and VACUUM in the finally block after the transaction ends.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The transaction is started through RoomDatabase rather than on _db directly. That lets the
      // base class sync the invalidation tracker first and notify observers once the transaction
      // ends.
      super.beginTransaction();
      _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      _db.execSQL("DELETE FROM `sessions`");
      _db.execSQL("DELETE FROM `sessions_installer_types`");
      _db.execSQL("DELETE FROM `sessions_install_failures`");
      _db.execSQL("DELETE FROM `sessions_uninstall_failures`");
      _db.execSQL("DELETE FROM `sessions_install_uris`");
      _db.execSQL("DELETE FROM `sessions_package_names`");
      _db.execSQL("DELETE FROM `sessions_progress`");
      _db.execSQL("DELETE FROM `sessions_native_session_ids`");
      _db.execSQL("DELETE FROM `sessions_notification_ids`");
      _db.execSQL("DELETE FROM `sessions_names`");
      _db.execSQL("DELETE FROM `sessions_install_modes`");
      _db.execSQL("DELETE FROM `sessions_last_install_timestamps`");
      _db.execSQL("DELETE FROM `sessions_install_preapproval`");
      _db.execSQL("DELETE FROM `sessions_install_constraints`");
      _db.execSQL("DELETE FROM `sessions_update_ownership`");
      _db.execSQL("DELETE FROM `sessions_package_sources`");
      _db.execSQL("DELETE FROM `sessions_confirmation_launches`");
      // Without this call, endTransaction rolls back all seventeen deletes. That is also what
      // happens when any DELETE throws, because this line is then never reached.
      super.setTransactionSuccessful();
    } finally {
      // Ends the transaction, committing or rolling back, whether or not the deletes succeeded.
      // This has to happen before the file maintenance below.
      super.endTransaction();
      // A FULL checkpoint copies committed pages from the write-ahead log into the main database
      // file. The cursor is closed at once because only the side effect is wanted.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses to run VACUUM inside a transaction. If clearAllTables was called from
      // within an outer transaction, the connection is still in one here and the step that shrinks
      // the file is skipped.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // Maps each of the eleven DAO interfaces to the converter classes its implementation reports
  // needing. Room uses this map to check that converters which must be supplied through the
  // builder are actually present.
  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(SessionDao.class, SessionDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(SessionProgressDao.class, SessionProgressDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(InstallSessionDao.class, InstallSessionDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(UninstallSessionDao.class, UninstallSessionDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(NativeSessionIdDao.class, NativeSessionIdDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(NotificationIdDao.class, NotificationIdDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(SessionNameDao.class, SessionNameDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(LastUpdateTimestampDao.class, LastUpdateTimestampDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(InstallPreapprovalDao.class, InstallPreapprovalDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(InstallConstraintsDao.class, InstallConstraintsDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ConfirmationLaunchDao.class, ConfirmationLaunchDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  // No auto-migration step needs a spec class, so the set is empty and getAutoMigrations ignores
  // the map of specs it receives.
  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  // Each entry moves the schema one version forward: 1→2, 2→3, 3→4, 5→6, 6→7, 8→9 and 9→10. Room
  // merges these with the builder's migrations and chains single steps to bring an older file up
  // to version 10.
  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    _autoMigrations.add(new AckpineDatabase_AutoMigration_1_2_Impl());
    _autoMigrations.add(new AckpineDatabase_AutoMigration_2_3_Impl());
    _autoMigrations.add(new AckpineDatabase_AutoMigration_3_4_Impl());
    _autoMigrations.add(new AckpineDatabase_AutoMigration_5_6_Impl());
    _autoMigrations.add(new AckpineDatabase_AutoMigration_6_7_Impl());
    _autoMigrations.add(new AckpineDatabase_AutoMigration_8_9_Impl());
    _autoMigrations.add(new AckpineDatabase_AutoMigration_9_10_Impl());
    return _autoMigrations;
  }

  // Double-checked lazy creation. The unlocked read returns the cached DAO on the fast path. On a
  // miss, the field is checked again under this instance's monitor, so two threads racing here
  // build only one SessionDao_Impl, and the volatile field publishes it fully built.
  @Override
  public SessionDao sessionDao() {
    if (_sessionDao != null) {
      return _sessionDao;
    } else {
      synchronized(this) {
        // The second check inside the lock is needed because another thread may have created the
        // DAO between the outer check and this thread acquiring the monitor.
        if(_sessionDao == null) {
          _sessionDao = new SessionDao_Impl(this);
        }
        // The value is returned from inside the block, so the caller gets the object seen under
        // the lock instead of reading the field again afterwards.
        return _sessionDao;
      }
    }
  }

  // Progress DAO getter, using the same double-checked pattern as sessionDao. The constructor
  // receives this database, so the DAO runs its statements through it.
  @Override
  public SessionProgressDao sessionProgressDao() {
    if (_sessionProgressDao != null) {
      return _sessionProgressDao;
    } else {
      synchronized(this) {
        if(_sessionProgressDao == null) {
          _sessionProgressDao = new SessionProgressDao_Impl(this);
        }
        return _sessionProgressDao;
      }
    }
  }

  // Install-session DAO getter. After the first call, every later call returns the same object
  // without taking the lock.
  @Override
  public InstallSessionDao installSessionDao() {
    if (_installSessionDao != null) {
      return _installSessionDao;
    } else {
      synchronized(this) {
        if(_installSessionDao == null) {
          _installSessionDao = new InstallSessionDao_Impl(this);
        }
        return _installSessionDao;
      }
    }
  }

  // Uninstall-session DAO getter. All getters lock on the same instance, so first calls to
  // different getters on different threads briefly wait for one another.
  @Override
  public UninstallSessionDao uninstallSessionDao() {
    if (_uninstallSessionDao != null) {
      return _uninstallSessionDao;
    } else {
      synchronized(this) {
        if(_uninstallSessionDao == null) {
          _uninstallSessionDao = new UninstallSessionDao_Impl(this);
        }
        return _uninstallSessionDao;
      }
    }
  }

  // Native session id DAO getter, created once per database instance on first request.
  @Override
  public NativeSessionIdDao nativeSessionIdDao() {
    if (_nativeSessionIdDao != null) {
      return _nativeSessionIdDao;
    } else {
      synchronized(this) {
        if(_nativeSessionIdDao == null) {
          _nativeSessionIdDao = new NativeSessionIdDao_Impl(this);
        }
        return _nativeSessionIdDao;
      }
    }
  }

  // Notification id DAO getter. The field stays null until this method is first called.
  @Override
  public NotificationIdDao notificationIdDao() {
    if (_notificationIdDao != null) {
      return _notificationIdDao;
    } else {
      synchronized(this) {
        if(_notificationIdDao == null) {
          _notificationIdDao = new NotificationIdDao_Impl(this);
        }
        return _notificationIdDao;
      }
    }
  }

  // Session name DAO getter, following the same lock-then-recheck sequence as the getters above.
  @Override
  public SessionNameDao sessionNameDao() {
    if (_sessionNameDao != null) {
      return _sessionNameDao;
    } else {
      synchronized(this) {
        if(_sessionNameDao == null) {
          _sessionNameDao = new SessionNameDao_Impl(this);
        }
        return _sessionNameDao;
      }
    }
  }

  // Getter for the DAO whose interface is named for last-update timestamps, built once and cached
  // in its volatile field.
  @Override
  public LastUpdateTimestampDao lastUpdateTimestampDao() {
    if (_lastUpdateTimestampDao != null) {
      return _lastUpdateTimestampDao;
    } else {
      synchronized(this) {
        if(_lastUpdateTimestampDao == null) {
          _lastUpdateTimestampDao = new LastUpdateTimestampDao_Impl(this);
        }
        return _lastUpdateTimestampDao;
      }
    }
  }

  // Preapproval DAO getter. A concurrent first call that loses the race returns the instance the
  // winning thread created.
  @Override
  public InstallPreapprovalDao installPreapprovalDao() {
    if (_installPreapprovalDao != null) {
      return _installPreapprovalDao;
    } else {
      synchronized(this) {
        if(_installPreapprovalDao == null) {
          _installPreapprovalDao = new InstallPreapprovalDao_Impl(this);
        }
        return _installPreapprovalDao;
      }
    }
  }

  // Install constraints DAO getter, lazily created under this instance's monitor.
  @Override
  public InstallConstraintsDao installConstraintsDao() {
    if (_installConstraintsDao != null) {
      return _installConstraintsDao;
    } else {
      synchronized(this) {
        if(_installConstraintsDao == null) {
          _installConstraintsDao = new InstallConstraintsDao_Impl(this);
        }
        return _installConstraintsDao;
      }
    }
  }

  // Confirmation launch DAO getter. It is the last of the eleven getters, and each getter has a
  // matching entry in getRequiredTypeConverters.
  @Override
  public ConfirmationLaunchDao confirmationLaunchDao() {
    if (_confirmationLaunchDao != null) {
      return _confirmationLaunchDao;
    } else {
      synchronized(this) {
        if(_confirmationLaunchDao == null) {
          _confirmationLaunchDao = new ConfirmationLaunchDao_Impl(this);
        }
        return _confirmationLaunchDao;
      }
    }
  }
}
