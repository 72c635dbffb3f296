/*
 * Upgrades schema version 2 to 3 by adding a require_user_action flag to sessions.
 */
package ru.welsatia.ackpine.impl.database;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

final class AckpineDatabase_AutoMigration_2_3_Impl extends Migration {
  public AckpineDatabase_AutoMigration_2_3_Impl() {
    super(2, 3);
  }

  @Override
  public void migrate(final SupportSQLiteDatabase db) {
    // Rows already present take the true default, so older sessions read as requiring user action.
    db.execSQL("ALTER TABLE `sessions` ADD COLUMN `require_user_action` INTEGER NOT NULL DEFAULT true");
  }
}
