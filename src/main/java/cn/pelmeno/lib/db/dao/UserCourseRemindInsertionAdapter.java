/*
 * Inserts a course-remind entry, replacing any stored row with the same id and unionId pair, by
 * binding all seven fields.
 */
package cn.pelmeno.lib.db.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

import cn.pelmeno.lib.db.entry.UserCourseRemindEntry;

class UserCourseRemindInsertionAdapter extends EntityInsertionAdapter<UserCourseRemindEntry> {
  protected UserCourseRemindInsertionAdapter() {
    super(null);
  }

  @Override
  protected String createQuery() {
    return "INSERT OR REPLACE INTO `users_course_remind` (`id`,`unionId`,`liveId`,`title`,`subtitle`,`showTime`,`contentTime`) VALUES (?,?,?,?,?,?,?)";
  }

  @Override
  protected void bind(SupportSQLiteStatement stmt, UserCourseRemindEntry entity) {
    // The bind positions follow the column list in the query: 1 is id (from getRecordId) and 7 is
    // contentTime. Reordering either the query or these binds would put values into the wrong
    // columns.
    stmt.bindString(1, entity.getRecordId());
    stmt.bindString(2, entity.getUnionId());
    stmt.bindString(3, entity.getLiveId());
    stmt.bindString(4, entity.getTitle());
    stmt.bindString(5, entity.getSubtitle());
    stmt.bindString(6, entity.getShowTime());
    stmt.bindString(7, entity.getContentTime());
  }
}
