/*
 * Gson model of a signed payment result: the trade response object plus its signature and
 * signature type, each null when absent.
 */
package cn.pelmeno.lib.alipay

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class AlipayResultBean(
    @SerializedName("alipay_trade_app_pay_response")
    val alipayTradeAppPayResponse: AlipayTradeAppPayResponseBean? = null,
    @SerializedName("sign")
    val sign: String? = null,
    @SerializedName("sign_type")
    val signType: String? = null
)
