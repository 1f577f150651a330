/*
 * Receives WeChat Pay's callbacks: each intent, whether at creation or on reuse, goes to
 * WeChatApi.handleIntent with this activity as handler, and the SDK's payment response comes back
 * through onResp to WeChatApi.onPayResp.
 */
package cn.pelmeno.app.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

/**
 * WeChat Pay's entry point into the app (the SDK's convention, <package>.wxapi.WXPayEntryActivity):
 * the payment result goes to WeChatApi.onPayResp.
 */
class WXPayEntryActivity : Activity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WeChatApi.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        WeChatApi.handleIntent(intent, this)
    }

    /**
     * Requests from WeChat are ignored here; only payment responses are passed on.
     */
    override fun onReq(req: BaseReq?) {}

    override fun onResp(resp: BaseResp) = WeChatApi.onPayResp(resp, this)
}
