/*
 * Supplies the reusable SQL that deletes every user-info row at once.
 */
package cn.pelmeno.lib.db.dao;

import androidx.room.SharedSQLiteStatement;

class UserInfoDeleteAllStatement extends SharedSQLiteStatement {
  protected UserInfoDeleteAllStatement() {
    super(null);
  }

  @Override
  public String createQuery() {
    final String _query = "DELETE FROM users_info";
    return _query;
  }
}
