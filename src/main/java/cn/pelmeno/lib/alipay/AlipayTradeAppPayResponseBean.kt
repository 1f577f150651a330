/*
 * Gson model of the trade response nested in AlipayResultBean. Each snake_case JSON key maps to a
 * nullable String, so a missing field stays null. Amounts and timestamps are kept as text,
 * unparsed. @Keep keeps the class from being stripped or renamed by code shrinking, so Gson still
 * finds its fields.
 */
package cn.pelmeno.lib.alipay

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
class AlipayTradeAppPayResponseBean(
    @SerializedName("charset")
    val charset: String? = null,
    @SerializedName("out_trade_no")
    val outTradeNo: String? = null,
    @SerializedName("total_amount")
    val totalAmount: String? = null,
    @SerializedName("trade_no")
    val tradeNo: String? = null,
    @SerializedName("app_id")
    val appId: String? = null,
    @SerializedName("seller_id")
    val sellerId: String? = null,
    @SerializedName("timestamp")
    val timestamp: String? = null,
    @SerializedName("code")
    val code: String? = null,
    @SerializedName("msg")
    val msg: String? = null,
    @SerializedName("subcode")
    val subcode: String? = null,
    @SerializedName("submsg")
    val submsg: String? = null
)
