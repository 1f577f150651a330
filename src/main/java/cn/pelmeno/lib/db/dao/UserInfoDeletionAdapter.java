/*
 * Deletes one user-info row by its primary key, unionId.
 */
package cn.pelmeno.lib.db.dao;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

import cn.pelmeno.lib.db.entry.UserInfoEntry;

class UserInfoDeletionAdapter extends EntityDeletionOrUpdateAdapter<UserInfoEntry> {
  protected UserInfoDeletionAdapter() {
    super(null);
  }

  @Override
  protected String createQuery() {
    return "DELETE FROM `users_info` WHERE `unionId` = ?";
  }

  @Override
  protected void bind(SupportSQLiteStatement stmt, UserInfoEntry entity) {
    // The single placeholder is unionId, the table's only key column; a null value fails in
    // bindString.
    stmt.bindString(1, entity.getUnionId());
  }
}
