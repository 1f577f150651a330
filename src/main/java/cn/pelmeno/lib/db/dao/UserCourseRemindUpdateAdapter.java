/*
 * Rewrites every column of one course-remind row, found by the entry's id and unionId. The update
 * aborts on a constraint conflict.
 */
package cn.pelmeno.lib.db.dao;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

import cn.pelmeno.lib.db.entry.UserCourseRemindEntry;

class UserCourseRemindUpdateAdapter extends EntityDeletionOrUpdateAdapter<UserCourseRemindEntry> {
  protected UserCourseRemindUpdateAdapter() {
    super(null);
  }

  @Override
  protected String createQuery() {
    return "UPDATE OR ABORT `users_course_remind` SET `id` = ?,`unionId` = ?,`liveId` = ?,`title` = ?,`subtitle` = ?,`showTime` = ?,`contentTime` = ? WHERE `id` = ? AND `unionId` = ?";
  }

  @Override
  protected void bind(SupportSQLiteStatement stmt, UserCourseRemindEntry entity) {
    stmt.bindString(1, entity.getRecordId());
    stmt.bindString(2, entity.getUnionId());
    stmt.bindString(3, entity.getLiveId());
    stmt.bindString(4, entity.getTitle());
    stmt.bindString(5, entity.getSubtitle());
    stmt.bindString(6, entity.getShowTime());
    stmt.bindString(7, entity.getContentTime());
    // Placeholders 8 and 9 repeat the key bound at 1 and 2. The WHERE clause therefore finds the
    // row by the entry's own key, and the key columns are rewritten to the same values. An entry
    // whose key is not stored updates nothing.
    stmt.bindString(8, entity.getRecordId());
    stmt.bindString(9, entity.getUnionId());
  }
}
