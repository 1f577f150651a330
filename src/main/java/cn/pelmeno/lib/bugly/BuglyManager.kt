/*
 * Sets up Bugly crash reporting on the application context, tagging reports with channel, device
 * id and model, and offers a test hook that deliberately throws a Java crash.
 */
package cn.pelmeno.lib.bugly

import cn.pelmeno.app.MyApplication
import cn.pelmeno.lib.channel.ChannelInfo
import cn.pelmeno.lib.utils.DeviceUtils
import com.tencent.bugly.crashreport.CrashReport
import ksp.annotation.Test

object BuglyManager {

    fun init() {
        // Initialization comes before the setters that tag the reports.
        CrashReport.initCrashReport(MyApplication.mApp, "YOUR_BUGLY_APP_ID", false)
        CrashReport.setAppChannel(MyApplication.mApp, ChannelInfo.getChannelName(MyApplication.mApp))
        CrashReport.setDeviceId(MyApplication.mApp, DeviceUtils.getOaidOrPushId())
        CrashReport.setDeviceModel(MyApplication.mApp, DeviceUtils.getModel())
    }

    @Test(title = "Bugly测试")
    fun test() {
        CrashReport.testJavaCrash()
    }

}
