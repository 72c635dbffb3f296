/*
 * Rebuilds the sessions table for schema version 4: it copies rows into a new table, drops the old
 * one, renames the copy and restores two indexes, and these steps must run in this order.
 */
package ru.welsatia.ackpine.impl.database;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

final class AckpineDatabase_AutoMigration_3_4_Impl extends Migration {
  public AckpineDatabase_AutoMigration_3_4_Impl() {
    super(3, 4);
  }

  @Override
  public void migrate(final SupportSQLiteDatabase db) {
    // The old sessions table must hold every column named in the copy below or the INSERT fails,
    // and any other old column is lost.
    db.execSQL("CREATE TABLE IF NOT EXISTS `_new_sessions` (`id` TEXT NOT NULL, `state` TEXT NOT NULL, `confirmation` TEXT NOT NULL, `notification_title` BLOB NOT NULL, `notification_text` BLOB NOT NULL, `notification_icon` INTEGER NOT NULL, `require_user_action` INTEGER NOT NULL DEFAULT true, `last_launch_timestamp` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`id`))");
    db.execSQL("INSERT INTO `_new_sessions` (`id`,`state`,`confirmation`,`notification_title`,`notification_text`,`notification_icon`,`require_user_action`,`last_launch_timestamp`) SELECT `id`,`state`,`confirmation`,`notification_title`,`notification_text`,`notification_icon`,`require_user_action`,`last_launch_timestamp` FROM `sessions`");
    db.execSQL("DROP TABLE `sessions`");
    db.execSQL("ALTER TABLE `_new_sessions` RENAME TO `sessions`");
    // Dropping the old table also dropped its indexes, so both are created again on the renamed
    // table.
    db.execSQL("CREATE INDEX IF NOT EXISTS `index_sessions_state` ON `sessions` (`state`)");
    db.execSQL("CREATE INDEX IF NOT EXISTS `index_sessions_last_launch_timestamp` ON `sessions` (`last_launch_timestamp`)");
  }
}
