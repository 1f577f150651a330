package cn.pelmeno.lib.db.entry

import androidx.room.Entity

/**
 * [id] 上课记录id
 * [unionId] 登录UnionId
 * [liveId] 上课Id
 * [title] 课程名称
 * [subtitle] 课程说明
 * [showTime] 提醒时间
 * [contentTime] 上课时间
 */
@Entity(tableName = "users_course_remind", primaryKeys = ["id", "unionId"])
data class UserCourseRemindEntry(
    var id: String,
    var unionId: String,
    var liveId: String,
    var title: String,
    var subtitle: String,
    var showTime: String,
    var contentTime: String,
)
