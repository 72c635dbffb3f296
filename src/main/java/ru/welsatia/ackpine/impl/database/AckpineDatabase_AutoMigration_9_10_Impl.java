/*
 * Upgrades schema version 9 to 10 by adding a table that records, for each session, whether
 * confirmation was launched.
 */
package ru.welsatia.ackpine.impl.database;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

final class AckpineDatabase_AutoMigration_9_10_Impl extends Migration {
  public AckpineDatabase_AutoMigration_9_10_Impl() {
    super(9, 10);
  }

  @Override
  public void migrate(final SupportSQLiteDatabase db) {
    // The table is keyed on session_id with cascading updates and deletes, so its rows follow
    // their session.
    db.execSQL("CREATE TABLE IF NOT EXISTS `sessions_confirmation_launches` (`session_id` TEXT NOT NULL, `was_confirmation_launched` INTEGER NOT NULL, PRIMARY KEY(`session_id`), FOREIGN KEY(`session_id`) REFERENCES `sessions`(`id`) ON UPDATE CASCADE ON DELETE CASCADE )");
  }
}
