package cn.pelmeno.lib.db.entry

import androidx.room.ColumnInfo
import androidx.room.Entity

/**
 * [recordId] 上课记录id (column id)
 * [unionId] 登录UnionId
 * [liveId] 上课Id
 * [title] 课程名称
 * [subtitle] 课程说明
 * [showTime] 提醒时间
 * [contentTime] 上课时间
 */
@Entity(tableName = "users_course_remind", primaryKeys = ["id", "unionId"])
data class UserCourseRemindEntry(
    @ColumnInfo(name = "id") var recordId: String,
    var unionId: String,
    var liveId: String,
    var title: String,
    var subtitle: String,
    var showTime: String,
    var contentTime: String,
)
