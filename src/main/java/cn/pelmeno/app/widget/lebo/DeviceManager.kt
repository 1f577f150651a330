/*
 * Process-wide singleton that holds a device TSN string and supplies an authentication listener
 * for the casting SDK. Both callbacks log the stored TSN. Only the first successful authentication
 * passes that TSN to the SDK's setPermissionMode.
 */
package cn.pelmeno.app.widget.lebo

import android.content.Context
import android.util.Log
import com.hpplay.sdk.source.api.LelinkSourceSDK
import com.hpplay.sdk.source.browse.api.AuthListener

/**
 * 全局 TSN 管理器
 */
class DeviceManager {

    private var tsn: String? = null

    private var firstAuthSuccess = true

    /**
     * Each call builds a new value from the current time, and neither context nor the stored tsn
     * is read.
     */
    fun getDeviceTSN(context: Context): String {
        // 生成默认 TSN
        return "default_tsn_${System.currentTimeMillis()}"
    }

    fun setDeviceTSN(tsn: String) {
        this.tsn = tsn
    }


    private val mAuthListener = object : AuthListener {
        override fun onAuthFailed(code: Int, msg: String) {
            Log.d("DeviceManager", "hpplay-: onAuthFailed, tsn=$tsn, code = $code, msg = $msg")
        }

        override fun onAuthSuccess(first: String, second: String) {
            Log.d("DeviceManager", "hpplay-: onAuthSuccess, tsn=$tsn")
            // firstAuthSuccess is never set back to true, so with a single instance the permission
            // mode is set at most once per process.
            if (firstAuthSuccess) {
                firstAuthSuccess = false
                LelinkSourceSDK.getInstance().setPermissionMode(1, tsn)
            }
        }
    }

    fun getAuthListener(): AuthListener {
        return mAuthListener
    }
    companion object {
        @Volatile
        private var instance: DeviceManager? = null
        /**
         * The volatile read skips locking once the instance exists, and the second check inside
         * synchronized stops two threads from each creating an instance.
         */
        fun getInstance() = instance ?: synchronized(this) {
            instance ?: DeviceManager().also { instance = it }
        }
    }
}
