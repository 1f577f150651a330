/*
 * Bridges the OpenInstall SDK to the app. initSdk sets up the SDK from the clipboard and cached
 * device ids. Install results (fetchInstallData) and wake-ups (handleWakeUp) turn the JSON bind
 * data into a uri through parseUri and send it with ChannelManager.sendIntent. Channel code, bind
 * data and a pending intent are kept in this object, and each result also launches
 * NoticeRepository().setAlias() on the network executor.
 */
package cn.pelmeno.lib.openinstall

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import cn.pelmeno.app.MyApplication
import cn.pelmeno.feature.api.NoticeRepository
import cn.pelmeno.flutter.channels.ChannelManager
import cn.pelmeno.lib.storage.SpUtils
import cn.pelmeno.lib.utils.AppExecutors
import cn.pelmeno.lib.utils.DeviceUtils
import cn.pelmeno.lib.utils.loge
import cn.pelmeno.lib.utils.toCoroutineScope
import com.fm.openinstall.Configuration
import com.fm.openinstall.OpenInstall
import com.fm.openinstall.listener.AppInstallListener
import com.fm.openinstall.listener.AppWakeUpAdapter
import com.fm.openinstall.model.AppData
import com.fm.openinstall.model.Error
import kotlinx.coroutines.launch
import org.json.JSONObject

object OpenInstallHelper {
    private var channelCode: String? = null   // 渠道编号
    private var bindData: String? = null   // 自定义数据
    private var pendingIntent: Intent? = null

    /**
     * Each wake-up overwrites channelCode and bindData. The uri is forwarded only when parseUri
     * succeeds.
     */
    private val wakeUpAdapter: AppWakeUpAdapter = object : AppWakeUpAdapter() {
        override fun onWakeUp(appData: AppData) {
            //获取渠道数据
            loge("flutter:android:intent" + "  " + ">>>> " + "[OpenInstall]AppWakeUp : wakeupData = $appData")

            channelCode = appData.getChannel()

            //获取绑定数据
            bindData = appData.getData()
            loge("[OpenInstall]AppWakeUp,channelCode=" + getChannelCode() + ",bindData=" + getBindData())

            val link = parseUri(getBindData())
            if (null != link) {
                ChannelManager.sendIntent(link)
            }

            // This runs whether or not a uri was found.
            AppExecutors.getInstance().networkExecutor.toCoroutineScope()
                .launch {
                    NoticeRepository().setAlias()
                }
        }
    }

    /**
     * The flag defaults to true until markNotFirstInstall writes false.
     */
    fun isFirstInstall(): Boolean {
        return SpUtils.getBoolean("FIRST_INSTALL", true)
    }

    fun markNotFirstInstall() {
        SpUtils.putBoolean("FIRST_INSTALL", false)
    }

    fun isOpenInstallIntent(intent: Intent?): Boolean {
        val scheme = intent?.data?.scheme
        return TextUtils.equals("buj8jf", scheme)
    }

    /**
     * channelCode is left as it is, so getChannelCode still returns the last channel after a
     * reset.
     */
    fun reset() {
        pendingIntent = null
        bindData = null
    }

    fun getChannelCode(): String? {
        return channelCode
    }

    fun fetchInstall(listener: AppInstallListener) {
        OpenInstall.getInstall(listener)
    }

    fun getPendingIntent(): Intent? {
        return pendingIntent
    }

    fun handleWakeUp(intent: Intent?) {
        loge("flutter:android:intent" + " " + "^^^^^^ " + "getWakeUp intent=" + intent);
        // The data arrives in wakeUpAdapter.onWakeUp, so ret is only logged.
        val ret = OpenInstall.getWakeUp(intent, wakeUpAdapter)
        loge("flutter:android:intent" + " " + "^^^^^^ " + "getWakeUp result:" + ret);
    }

    fun getBindData(): String? {
        return bindData
    }

    fun initSdk(context: MyApplication) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
        val clipData = clipboard?.primaryClip
        // The clipboard is passed to the SDK only when the SDK accepts it as track data. Otherwise
        // the track data is cleared with null.
        if (com.fm.openinstall.OpenInstallHelper.isTrackData(clipData)) {
            OpenInstall.setTrackData(clipData)
        } else {
            OpenInstall.setTrackData(null)
        }

        // Missing cached ids become empty strings, and imei, gaid and mac address are always
        // empty.
        val configuration = Configuration.Builder()
            .androidId(DeviceUtils.getCachedDeviceId() ?: "")
            .serialNumber(DeviceUtils.getCachedAppId() ?: "")
            .imei("")
            .oaid(DeviceUtils.getOaid())
            .gaid("")
            .macAddress("").build()
        OpenInstall.init(context, configuration)
        loge("flutter:android:intent" + " " + "********* " + "openinstall init");
    }

    private fun onInstallResult(intent: Intent?, data: AppData?, e: Error?) {
        loge("[OpenInstall]getInstall : installAppData = $data,Error=$e")
        // On an error the data is ignored and channelCode keeps its old value.
        if (e != null) {
            loge("[OpenInstall]installAppData:分享上报失败：$e")
            if (null != intent) {
                handleLaunchIntent(intent)
            }
            return  // 当e==null时，拉起data可能为null
        }

        // data can be null without an error, which sets channelCode to null.
        channelCode = data?.getChannel()

        //获取渠道绑定数据
        val bindData: String? = data?.getData()
        loge("[OpenInstall]installAppData:channelCode=" + channelCode + ",bindData=" + bindData)

        // This local bindData shadows the field, so install results never change getBindData.
        val link = parseUri(bindData)
        if (TextUtils.isEmpty(link)) {
            if (null != intent) {
                handleLaunchIntent(intent)
            }
        } else {
            ChannelManager.sendIntent(link!!)
        }

        AppExecutors.getInstance().networkExecutor.toCoroutineScope()
            .launch {
                NoticeRepository().setAlias()
            }
    }

    /**
     * Null, malformed JSON or a missing "uri" key throws inside the try and returns null.
     */
    fun parseUri(jsonStr: String?): String? {
        try {
            val jsonObj = JSONObject(jsonStr)
            return jsonObj.getString("uri")
        } catch (e: Exception) {
            loge("解析失败：" + e.message)
        }
        return null
    }


    /**
     * The intent is used only as the fallback when the lookup fails or yields no uri.
     */
    fun fetchInstallData(intent: Intent?) {
        OpenInstallHelper.fetchInstall { data, e ->
            onInstallResult(intent, data, e)
        }
    }

    /**
     * For this scheme a stored pendingIntent takes precedence over the given intent, and it stays
     * stored until reset.
     */
    fun handleLaunchIntent(intent: Intent) {
        if (TextUtils.equals("buj8jf", intent.data?.scheme)) { //激活后解析拉起参数
            if (null != pendingIntent) {
                handleWakeUp(pendingIntent)
            } else {
                handleWakeUp(intent)
            }
        } else {
            // An intent without a data Uri sends a blank uri, which sendIntent skips.
            ChannelManager.sendIntent(intent.data?.toString().orEmpty())
        }
    }

    fun setPendingIntent(intent: Intent?) {
        pendingIntent = intent
    }
}
