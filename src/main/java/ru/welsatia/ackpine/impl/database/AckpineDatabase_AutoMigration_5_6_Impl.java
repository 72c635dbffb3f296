/*
 * Upgrades schema version 5 to 6 with a per-session install mode table.
 */
package ru.welsatia.ackpine.impl.database;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

final class AckpineDatabase_AutoMigration_5_6_Impl extends Migration {
  public AckpineDatabase_AutoMigration_5_6_Impl() {
    super(5, 6);
  }

  @Override
  public void migrate(final SupportSQLiteDatabase db) {
    // With session_id as the primary key, a session has at most one row here, and the cascades
    // follow the parent session's id changes and deletion.
    db.execSQL("CREATE TABLE IF NOT EXISTS `sessions_install_modes` (`session_id` TEXT NOT NULL, `install_mode` TEXT NOT NULL, PRIMARY KEY(`session_id`), FOREIGN KEY(`session_id`) REFERENCES `sessions`(`id`) ON UPDATE CASCADE ON DELETE CASCADE )");
  }
}
