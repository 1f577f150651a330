/*
 * Declares StatusCode as an empty singleton object with no members.
 */
package cn.pelmeno.lib.net

object StatusCode
