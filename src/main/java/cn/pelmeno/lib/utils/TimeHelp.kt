/*
 * Declares an empty singleton object with no members.
 */
package cn.pelmeno.lib.utils

object TimeHelp
