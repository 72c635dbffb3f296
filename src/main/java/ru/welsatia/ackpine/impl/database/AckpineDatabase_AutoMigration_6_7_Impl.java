/*
 * Upgrades schema version 6 to 7. It creates a per-session table for an update timestamp, then
 * rebuilds sessions to add last_commit_timestamp by copying rows, swapping the tables and
 * recreating four indexes.
 */
package ru.welsatia.ackpine.impl.database;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

final class AckpineDatabase_AutoMigration_6_7_Impl extends Migration {
  public AckpineDatabase_AutoMigration_6_7_Impl() {
    super(6, 7);
  }

  @Override
  public void migrate(final SupportSQLiteDatabase db) {
    // There is one row per session, keyed and cascaded on the session id.
    db.execSQL("CREATE TABLE IF NOT EXISTS `sessions_last_install_timestamps` (`session_id` TEXT NOT NULL, `last_update_timestamp` INTEGER NOT NULL, PRIMARY KEY(`session_id`), FOREIGN KEY(`session_id`) REFERENCES `sessions`(`id`) ON UPDATE CASCADE ON DELETE CASCADE )");
    // This table must exist before the copy below, and that copy leaves out last_commit_timestamp,
    // so each migrated row gets the default 0.
    db.execSQL("CREATE TABLE IF NOT EXISTS `_new_sessions` (`id` TEXT NOT NULL, `type` TEXT NOT NULL, `state` TEXT NOT NULL, `confirmation` TEXT NOT NULL, `notification_title` BLOB NOT NULL, `notification_text` BLOB NOT NULL, `notification_icon` INTEGER NOT NULL, `require_user_action` INTEGER NOT NULL DEFAULT true, `last_launch_timestamp` INTEGER NOT NULL DEFAULT 0, `last_commit_timestamp` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`id`))");
    // The old table must already have every listed column, type included, and any old column not
    // listed is dropped with it.
    db.execSQL("INSERT INTO `_new_sessions` (`id`,`type`,`state`,`confirmation`,`notification_title`,`notification_text`,`notification_icon`,`require_user_action`,`last_launch_timestamp`) SELECT `id`,`type`,`state`,`confirmation`,`notification_title`,`notification_text`,`notification_icon`,`require_user_action`,`last_launch_timestamp` FROM `sessions`");
    db.execSQL("DROP TABLE `sessions`");
    db.execSQL("ALTER TABLE `_new_sessions` RENAME TO `sessions`");
    // Dropping the old table removed its indexes, so all four are rebuilt on the renamed one.
    db.execSQL("CREATE INDEX IF NOT EXISTS `index_sessions_type` ON `sessions` (`type`)");
    db.execSQL("CREATE INDEX IF NOT EXISTS `index_sessions_state` ON `sessions` (`state`)");
    db.execSQL("CREATE INDEX IF NOT EXISTS `index_sessions_last_launch_timestamp` ON `sessions` (`last_launch_timestamp`)");
    db.execSQL("CREATE INDEX IF NOT EXISTS `index_sessions_last_commit_timestamp` ON `sessions` (`last_commit_timestamp`)");
  }
}
