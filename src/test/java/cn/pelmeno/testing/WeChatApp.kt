/*
 * Lets tests act as WeChat. install adds a package whose signature matches the one the SDK
 * compares against, and answer builds an entry activity and calls its onResp directly.
 */
package cn.pelmeno.testing

import android.app.Activity
import android.content.pm.PackageInfo
import android.content.pm.Signature
import cn.pelmeno.app.MyApplication
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The WeChat app's part in the tests: being installed, and answering the app. */
object WeChatApp {
    /** The device has WeChat: its package with the signature the SDK checks. */
    fun install() {
        // Read by reflection from the SDK's private field, so the installed signature always
        // equals the one the SDK expects.
        val signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm")
            .getDeclaredField("WX_APP_SIGNATURE").apply { isAccessible = true }.get(null) as String
        shadowOf(MyApplication.mApp.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.tencent.mm"
            signatures = arrayOf(Signature(signature))
        })
    }

    /** WeChat's answer reaching one of the app's entry activities, as the SDK hands it on. */
    fun <T> answer(entry: Class<T>, resp: BaseResp) where T : Activity, T : IWXAPIEventHandler {
        Robolectric.buildActivity(entry).setup().get().onResp(resp)
    }
}
