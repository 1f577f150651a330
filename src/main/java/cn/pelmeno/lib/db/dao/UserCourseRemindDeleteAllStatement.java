/*
 * Supplies the reusable SQL that deletes every course-remind row, whichever unionId it belongs to.
 */
package cn.pelmeno.lib.db.dao;

import androidx.room.SharedSQLiteStatement;

class UserCourseRemindDeleteAllStatement extends SharedSQLiteStatement {
  protected UserCourseRemindDeleteAllStatement() {
    super(null);
  }

  @Override
  public String createQuery() {
    final String _query = "DELETE FROM users_course_remind";
    return _query;
  }
}
