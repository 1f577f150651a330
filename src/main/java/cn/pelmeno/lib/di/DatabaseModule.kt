/*
 * Hilt module object scoped to the singleton component; it declares no bindings.
 */
package cn.pelmeno.lib.di

import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

@InstallIn(SingletonComponent::class)
@Module
// @Module 表示这是一个hilt模块，@InstallIn指定模块的作用范围用于依赖注入
// （不加@InstallIn是不允许编译的）
object DatabaseModule
