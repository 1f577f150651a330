package cn.pelmeno.lib.db.dao;

import androidx.room.SharedSQLiteStatement;

/**
 * Supplies the reusable statement that deletes all course-remind rows of one unionId, given
 * through the single placeholder.
 */
class UserCourseRemindDeleteByUnionIdStatement extends SharedSQLiteStatement {
  protected UserCourseRemindDeleteByUnionIdStatement() {
    super(null);
  }

  @Override
  public String createQuery() {
    final String _query = "DELETE FROM users_course_remind WHERE unionId = ?";
    return _query;
  }
}
