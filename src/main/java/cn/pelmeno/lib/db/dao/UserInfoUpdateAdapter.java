/*
 * Rewrites all six columns of the user-info row whose unionId matches the entry, aborting on a
 * constraint conflict.
 */
package cn.pelmeno.lib.db.dao;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

import cn.pelmeno.lib.db.entry.UserInfoEntry;

class UserInfoUpdateAdapter extends EntityDeletionOrUpdateAdapter<UserInfoEntry> {
  protected UserInfoUpdateAdapter() {
    super(null);
  }

  @Override
  protected String createQuery() {
    return "UPDATE OR ABORT `users_info` SET `unionId` = ?,`userId` = ?,`phone` = ?,`nickname` = ?,`sex` = ?,`headimgurl` = ? WHERE `unionId` = ?";
  }

  @Override
  protected void bind(SupportSQLiteStatement stmt, UserInfoEntry entity) {
    stmt.bindString(1, entity.getUnionId());
    stmt.bindLong(2, entity.getUserId());
    stmt.bindString(3, entity.getPhone());
    stmt.bindString(4, entity.getNickname());
    stmt.bindString(5, entity.getSex());
    stmt.bindString(6, entity.getHeadimgurl());
    // Placeholder 7 repeats the unionId bound at 1. The row is found by the entry's own key, and
    // that key is written back unchanged. An entry whose unionId is not stored updates nothing.
    stmt.bindString(7, entity.getUnionId());
  }
}
