/*
 * Part of the small working replacement for the installer library ru.welsatia.ackpine, which no
 * registry serves; see stubs/README.md.
 */
package ru.welsatia.ackpine.impl.database.dao;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;

import ru.welsatia.ackpine.impl.database.AckpineDatabase;
import ru.welsatia.ackpine.impl.database.converters.UninstallFailureConverters;
import ru.welsatia.ackpine.impl.database.model.SessionEntity;
import ru.welsatia.ackpine.uninstaller.UninstallFailure;

@SuppressWarnings("deprecation")
public final class UninstallSessionDao_Impl extends UninstallSessionDao {
  private final RoomDatabase __db;

  private final SharedSQLiteStatement __preparedStmtOfInsertUninstallFailure;

  public UninstallSessionDao_Impl(@NonNull final AckpineDatabase __db) {
    super(__db);
    this.__db = __db;
    this.__preparedStmtOfInsertUninstallFailure = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // As for install failures, a second failure for the same session keeps the first.
        final String _query = "INSERT OR IGNORE INTO sessions_uninstall_failures(session_id, failure) VALUES (?, ?)";
        return _query;
      }
    };
  }

  @Override
  public void insertUninstallSession(@NonNull final SessionEntity session,
      @NonNull final String packageName) {
    // The session row and its package name commit together.
    __db.beginTransaction();
    try {
      super.insertUninstallSession(session, packageName);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void setFailure(@NonNull final String sessionId,
      @Nullable final UninstallFailure failure) {
    __db.beginTransaction();
    try {
      super.setFailure(sessionId, failure);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  protected void insertUninstallFailure(@NonNull final String sessionId,
      @Nullable final UninstallFailure failure) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfInsertUninstallFailure.acquire();
    int _argIndex = 1;
    _stmt.bindString(_argIndex, sessionId);
    _argIndex = 2;
    final byte[] _tmp = UninstallFailureConverters.INSTANCE.toByteArray$ackpine_core_release(failure);
    _stmt.bindBlob(_argIndex, _tmp);
    try {
      __db.beginTransaction();
      try {
        _stmt.executeInsert();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfInsertUninstallFailure.release(_stmt);
    }
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
