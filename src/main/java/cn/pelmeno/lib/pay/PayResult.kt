/*
 * Payment outcome: success, cancel, or failure carrying an error code and text.
 */
package cn.pelmeno.lib.pay

sealed class PayResult {

    class Success : PayResult()

    class Failure(val errorCode:Int = -1, val errorInfo:String="") : PayResult()

    class Cancel : PayResult()
}
