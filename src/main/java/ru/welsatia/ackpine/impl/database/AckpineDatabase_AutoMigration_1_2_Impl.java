/*
 * Upgrades schema version 1 to 2 by adding one column to sessions.
 */
package ru.welsatia.ackpine.impl.database;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

final class AckpineDatabase_AutoMigration_1_2_Impl extends Migration {
  public AckpineDatabase_AutoMigration_1_2_Impl() {
    super(1, 2);
  }

  @Override
  public void migrate(final SupportSQLiteDatabase db) {
    // SQLite needs the non-null default to add a NOT NULL column, so existing rows read 0.
    db.execSQL("ALTER TABLE `sessions` ADD COLUMN `last_launch_timestamp` INTEGER NOT NULL DEFAULT 0");
  }
}
