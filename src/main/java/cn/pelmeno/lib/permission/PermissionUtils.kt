/*
 * Declares a singleton object that has no members.
 */
package cn.pelmeno.lib.permission

object PermissionUtils
