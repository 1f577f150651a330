/*
 * Inserts a user-info entry, replacing any stored row with the same unionId, by binding all six
 * fields in column order.
 */
package cn.pelmeno.lib.db.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

import cn.pelmeno.lib.db.entry.UserInfoEntry;

class UserInfoInsertionAdapter extends EntityInsertionAdapter<UserInfoEntry> {
  protected UserInfoInsertionAdapter() {
    super(null);
  }

  @Override
  protected String createQuery() {
    return "INSERT OR REPLACE INTO `users_info` (`unionId`,`userId`,`phone`,`nickname`,`sex`,`headimgurl`) VALUES (?,?,?,?,?,?)";
  }

  @Override
  protected void bind(SupportSQLiteStatement stmt, UserInfoEntry entity) {
    stmt.bindString(1, entity.getUnionId());
    // userId is the table's INTEGER column, so it is bound with bindLong. The other five columns
    // are TEXT and use bindString.
    stmt.bindLong(2, entity.getUserId());
    stmt.bindString(3, entity.getPhone());
    stmt.bindString(4, entity.getNickname());
    stmt.bindString(5, entity.getSex());
    stmt.bindString(6, entity.getHeadimgurl());
  }
}
