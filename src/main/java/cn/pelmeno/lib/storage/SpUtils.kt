/*
 * Wraps a single SharedPreferences file named "common" with typed getters and setters plus
 * privacy-consent helpers. init must run before any other call, because mSP is lateinit.
 */
package cn.pelmeno.lib.storage

import android.app.Application
import android.content.Context
import android.content.SharedPreferences

object SpUtils {
    private lateinit var mSP: SharedPreferences

    fun init(app: Application) {
        mSP = app.getSharedPreferences("common", Context.MODE_PRIVATE)
    }

    fun remove(key: String) {
        // commit writes synchronously, blocking the calling thread until the data is stored; its
        // success result is ignored.
        mSP.edit().remove(key).commit()
    }

    // ---- Int ----
    fun getInt(key: String, def: Int? = 0): Int {
        // A null default falls back to 0.
        return mSP.getInt(key, def ?: 0)
    }

    fun putInt(key: String, v: Int) {
        mSP.edit().putInt(key, v).commit()
    }

    // ---- String ----
    fun getString(key: String, def: String? = ""): String? {
        // Unlike getInt, a null def passes straight through, so the result can be null.
        return mSP.getString(key, def)
    }

    fun putString(key: String, value: String?) {
        mSP.edit().putString(key, value).commit()
    }

    // ---- Boolean ----
    fun getBoolean(key: String, def: Boolean = false): Boolean {
        return mSP.getBoolean(key, def)
    }

    fun putBoolean(key: String, v: Boolean) {
        mSP.edit().putBoolean(key, v).commit()
    }

    // -------------------------- 底层方法结束 --------------------------


    // -------------------------- 业务封装（直接调用，不用传Key） --------------------------
    /**
     * 同意隐私协议
     */
    fun agreeToPrivacy() {
        putBoolean("KEY_AGREE_AGREEMENT", true)
    }

    /**
     * 是否同意隐私协议
     */
    fun isPrivacyAgreed(): Boolean {
        // An absent key counts as not agreed, so SlsReporter skips uploads until agreeToPrivacy
        // has run.
        return getBoolean("KEY_AGREE_AGREEMENT", false)
    }
}
