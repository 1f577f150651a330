/*
 * Bridges a Flutter method call to native payment flows. startPay reads payType and extra, then
 * dispatches to Alipay, WeChat Pay or a mini program launch. Each branch answers the Flutter
 * Result with an integer code, either directly or from the payment callback. The reply helpers map
 * Success to 0, Cancel to -1 and Failure to -2, and an unknown payType gets -3.
 */
package cn.pelmeno.lib.pay

import android.text.TextUtils
import cn.pelmeno.app.wxapi.WeChatApi
import cn.pelmeno.lib.alipay.AlipayAPI
import cn.pelmeno.lib.utils.logError
import io.flutter.plugin.common.MethodChannel

object PayChannelHelper {

    /**
     * Maps the outcome to the Flutter code: Success 0, Failure -2, Cancel -1. The when is
     * exhaustive because PayResult is sealed.
     */
    private fun replyAlipayPayResult(result: MethodChannel.Result, rst: PayResult) {
        when (rst) {
            is PayResult.Success -> {
                result.success(0)
            }
            is PayResult.Failure -> {
                result.success(-2)
            }
            is PayResult.Cancel -> {
                result.success(-1)
            }
        }
    }

    /**
     * Uses the same code mapping as replyAlipayPayResult.
     */
    private fun replyWeChatPayResult(result: MethodChannel.Result, rst: PayResult) {
        when (rst) {
            is PayResult.Success -> {
                result.success(0)
            }
            is PayResult.Failure -> {
                result.success(-2)
            }
            is PayResult.Cancel -> {
                result.success(-1)
            }
        }
    }

    /**
     * Uses the same code mapping as replyAlipayPayResult.
     */
    private fun replyAlipayMiniProgramResult(result: MethodChannel.Result, rst: PayResult) {
        when (rst) {
            is PayResult.Success -> {
                result.success(0)
            }
            is PayResult.Failure -> {
                result.success(-2)
            }
            is PayResult.Cancel -> {
                result.success(-1)
            }
        }
    }

    /**
     * Uses the same code mapping as replyAlipayPayResult.
     */
    private fun replyWeChatMiniProgramResult(result: MethodChannel.Result, rst: PayResult) {
        when (rst) {
            is PayResult.Success -> {
                result.success(0)
            }
            is PayResult.Failure -> {
                result.success(-2)
            }
            is PayResult.Cancel -> {
                result.success(-1)
            }
        }
    }

    fun startPay(arguments: Map<String, Any?>, result: MethodChannel.Result) {
        // The safe casts turn a missing or wrongly typed payType into null, which falls to the
        // else branch and replies -3. The Map cast checks only that extra is a Map, not its key or
        // value types.
        val type = arguments["payType"] as? Int?
        val extra = arguments["extra"] as? Map<String, Any?>?
        logError("支付桥接:type=$type,extra=$extra")

        when (type) {
            // Types 2 and 3 both pass the raw extra map to Alipay, even when it is null.
            2, 3 -> {
                AlipayAPI.payWithExtra(extra){
                    replyAlipayPayResult(result,it)
                }
            }
            4 -> {
                // A missing or non-string field becomes an empty string rather than failing here.
                // For example, a timestamp sent as the Int 1700 yields "".
                val packageValue: String = extra?.get("package") as? String ?: ""
                val appId: String = extra?.get("appid") as? String ?: ""
                val sign: String = extra?.get("sign") as? String ?: ""
                val partnerId: String = extra?.get("partnerid") as? String ?: ""
                val prePayId: String = extra?.get("prepayid") as? String ?: ""
                val noncestr: String = extra?.get("noncestr") as? String ?: ""
                val timeStamp: String = extra?.get("timestamp") as? String ?: ""

                WeChatApi.sendPayReq(partnerId, prePayId, noncestr, timeStamp, sign, callback = {
                    replyWeChatPayResult(result, it)
                })
            }
            // Without extra there is no path to launch, so this branch replies -2 at once.
            5 -> {
                //支付宝支付小程序
                if (extra != null) {
                    launchAlipayMiniProgram(extra) { rst ->
                        replyAlipayMiniProgramResult(result, rst)
                    }
                } else {
                    result.success(-2)
                }
            }
            6 -> {
                //微信小程序
                if (extra != null) {
                    launchWeChatMiniProgram(extra) { rst ->
                        replyWeChatMiniProgramResult(result, rst)
                    }
                } else {
                    result.success(-2)
                }
            }
            else -> {
                // -3 marks a payType that is missing or not one of 2 to 6.
                result.success(-3)
            }
        }
    }

    /**
     * 入参示例: arguments = mapOf(
     *      "path" to ...
     * )
     */
    fun launchAlipayMiniProgram(arguments: Map<String, Any?>, callback : ((PayResult)->Unit)? = null){
        val path = arguments["path"] as? String?
        logError("支付宝小程序:uri=$path")

        // TextUtils.isEmpty is true for both null and "", so the !! below only ever sees a
        // non-empty path.
        if (TextUtils.isEmpty(path)) {
            callback?.invoke(PayResult.Failure())
        } else {
            AlipayAPI.payWithUri(path!!, callback)
        }
    }

    /**
     * 入参示例: arguments = mapOf(
     *      "orderId" to ...,
     *      "userName" to ...,
     *      "path" to ...
     * )
     */
    fun launchWeChatMiniProgram(arguments: Map<String, Any?>, callback : ((PayResult)->Unit)? = null){
        // orderId is optional and is sent as "" when missing. userName carries the mini program id
        // and, together with path, is required.
        val orderId = arguments["orderId"] as? String
        val miniProgramId = arguments["userName"] as? String
        val path = arguments["path"] as? String?

        logError("支付,微信小程序:orderId=$orderId,miniProgramId(userName)=$miniProgramId,path=$path")
        //调用微信启动小程序的库，启动小程序
        if (TextUtils.isEmpty(miniProgramId) || TextUtils.isEmpty(path)) {
            logError("支付,微信小程序:空:miniProgramId=$miniProgramId,path=$path")
            // With a null callback, an empty id or path is only logged and nobody is notified.
            callback?.invoke(PayResult.Failure())
        } else {
            // The !! calls cannot throw, because the isEmpty check above already rejected null
            // values.
            WeChatApi.launchMiniProgram(orderId?:"", miniProgramId!!, path!!, callback)
        }
    }

}
