/*
 * Deletes one course-remind row by its full composite key, binding the entry's record ID and
 * unionId into the two placeholders.
 */
package cn.pelmeno.lib.db.dao;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

import cn.pelmeno.lib.db.entry.UserCourseRemindEntry;

class UserCourseRemindDeletionAdapter extends EntityDeletionOrUpdateAdapter<UserCourseRemindEntry> {
  protected UserCourseRemindDeletionAdapter() {
    super(null);
  }

  @Override
  protected String createQuery() {
    return "DELETE FROM `users_course_remind` WHERE `id` = ? AND `unionId` = ?";
  }

  @Override
  protected void bind(SupportSQLiteStatement stmt, UserCourseRemindEntry entity) {
    // getRecordId fills the id column. Both key values are bound with bindString, so a null key
    // fails here.
    stmt.bindString(1, entity.getRecordId());
    stmt.bindString(2, entity.getUnionId());
  }
}
