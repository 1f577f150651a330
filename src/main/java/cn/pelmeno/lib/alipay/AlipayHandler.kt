/*
 * Turns a payment-result Message into a PayResult callback on the looper thread that owns this
 * handler. Only messages whose what equals SDK_PAY_FLAG are read. Their obj must be a map whose
 * resultStatus is mapped the same way as in AlipayAPI.pay.
 */
package cn.pelmeno.lib.alipay

import android.os.Handler
import android.os.Message

import cn.pelmeno.lib.pay.PayResult

class AlipayHandler : Handler() {

    private var callback: ((PayResult) -> Unit)? = null

    override fun handleMessage(msg: Message) {
        super.handleMessage(msg)
        if (msg.what == SDK_PAY_FLAG) {
            val obj = msg.obj as Map<String?, String?>
            val resultStatus = obj["resultStatus"]
            if ("9000" == resultStatus) {
                callback?.invoke(PayResult.Success())
            } else if ("6001" == resultStatus) {
                callback?.invoke(PayResult.Cancel())
            } else {
                callback?.invoke(PayResult.Failure())
            }
        }
    }

    companion object {
        private const val SDK_PAY_FLAG = 1
    }
}
