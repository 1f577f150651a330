/*
 * Room DAO interface that declares no query methods.
 */
package cn.pelmeno.lib.db.dao

import androidx.room.Dao

@Dao
interface UserInfoDao
