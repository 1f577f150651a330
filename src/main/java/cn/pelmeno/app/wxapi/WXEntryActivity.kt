/*
 * Receives WeChat's callbacks for the app: every incoming intent, on first creation or on reuse,
 * goes to WeChatApi.handleIntent with this activity as the event handler, and the SDK then calls
 * onReq or onResp, which pass the request or response on to WeChatApi together with this activity.
 */
package cn.pelmeno.app.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

/**
 * WeChat's entry point into the app (the SDK's package convention, <package>.wxapi): WeChat's
 * intents go to WeChatApi, which answers login, share and mini-program returns.
 */
class WXEntryActivity : Activity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WeChatApi.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replacing the stored intent keeps getIntent pointing at the newest WeChat call.
        setIntent(intent)
        WeChatApi.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq?) = WeChatApi.onReq(req, this)

    override fun onResp(resp: BaseResp) = WeChatApi.onResp(resp, this)
}
