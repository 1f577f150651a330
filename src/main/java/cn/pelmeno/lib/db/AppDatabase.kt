/*
 * Declares the Room database over the course-reminder and user-info entity tables at schema
 * version 1, with schema export enabled.
 */
package cn.pelmeno.lib.db

import androidx.room.Database
import androidx.room.RoomDatabase

import cn.pelmeno.lib.db.entry.UserCourseRemindEntry
import cn.pelmeno.lib.db.entry.UserInfoEntry

@Database(
    entities = [UserCourseRemindEntry::class, UserInfoEntry::class],
    version = 1,
    exportSchema = true
)
abstract class AppDatabase : RoomDatabase() {

    companion object {
        private const val DATABASE_NAME = "my_database"
    }
}
