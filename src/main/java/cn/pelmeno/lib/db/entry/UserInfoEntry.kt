package cn.pelmeno.lib.db.entry

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * [unionId] UnionId
 * [userId] 接口用户id
 * [phone] 用户手机号
 * [nickname] 昵称
 * [sex] 性别
 * [headimgurl] 头像Url
 */
@Entity(tableName = "users_info")
data class UserInfoEntry(
    @PrimaryKey var unionId: String,
    var userId: Long,
    var phone: String,
    var nickname: String,
    var sex: String,
    var headimgurl: String
)
