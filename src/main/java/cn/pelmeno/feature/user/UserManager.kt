/*
 * Keeps the current user's profile in a process-wide singleton. Setters update an in-memory field,
 * and for phone, union id, WeChat binding, open id, avatar and nickname they also write through
 * SpUtils. Some readers use memory while isLoggedIn, getOpenId and getUnionIdOrEmpty read storage,
 * so the two views can differ until a setter runs.
 */
package cn.pelmeno.feature.user

import android.text.TextUtils
import androidx.compose.runtime.internal.StabilityInferred
import cn.pelmeno.feature.router.PageManager
import cn.pelmeno.lib.storage.SpUtils
import cn.pelmeno.lib.utils.logError

@StabilityInferred(parameters = 0)
object UserManager {

    private var unionId: String? = null

    private var wechatBindPhone: Boolean = false
    private var phone: String? = null


    private var nickname: String? = null
    private var headImgUrl: String? = null
    private var openId: String? = null

    private var sex: String? = null
    private var userId: Long? = null

    private var abroad = false

    /**
     * TextUtils.equals treats two nulls as equal, so a missing stored id returns false rather than
     * matching the placeholder.
     */
    fun isDefaultUnionId(): Boolean {
        return TextUtils.equals(
            SpUtils.getString("KEY_UNIONID"), "UNION_ID_PLACEHOLDER"
        )
    }

    init {
        SpUtils.getString("KEY_UNIONID")
    }

    fun getUnionId(): String? {
        return unionId
    }

    fun getUnionIdOrEmpty(): String {
        return SpUtils.getString("KEY_UNIONID") ?: ""
    }


    fun getPhone(): String? {
        return phone
    }

    /**
     * Reads storage rather than the in-memory fields and requires all three values. For example, a
     * stored union id and phone with the binding flag false still returns false.
     */
    fun isLoggedIn(): Boolean {
        val phone = SpUtils.getString("KEY_PHONE")
        val unionId = SpUtils.getString("KEY_UNIONID")
        val wechatBind = SpUtils.getBoolean("KEY_WECHAT_BIND_PHONE")
        logError("判断是否登录:phone=$phone,unionId=$unionId,wechatBindPhone=$wechatBind")
        return !TextUtils.isEmpty(unionId) && wechatBind && !TextUtils.isEmpty(phone)
    }

    /**
     * Removes exactly the three keys isLoggedIn checks before opening the login page.
     */
    fun logout() {
        SpUtils.remove("KEY_PHONE")
        SpUtils.remove("KEY_UNIONID")
        SpUtils.remove("KEY_WECHAT_BIND_PHONE")
        PageManager.navigateToLogin()
    }

    fun setPhone(value: String?) {
        logError("设置手机号:$value")
        phone = value
        SpUtils.putString("KEY_PHONE", value)
    }

    fun setSex(value: String?) {
        sex = value
    }

    fun setUnionId(value: String?) {
        unionId = value
        SpUtils.putString("KEY_UNIONID", value)
    }

    fun setUserId(value: Long?) {
        userId = value
    }

    fun isWechatBindPhone(): Boolean {
        return wechatBindPhone
    }

    fun setWechatBindPhone(value: Boolean) {
        wechatBindPhone = value
        SpUtils.putBoolean("KEY_WECHAT_BIND_PHONE", value)
    }

    fun isAbroad(): Boolean {
        return abroad
    }

    fun setAbroad(value: Boolean) {
        abroad = value
    }

    /**
     * Reads storage, so a previously stored open id is returned even before setOpenId runs.
     */
    fun getOpenId(): String? {
        return SpUtils.getString("KEY_OPENID", null)
    }

    fun setOpenId(value: String?) {
        openId = value
        SpUtils.putString("KEY_OPENID",value)
    }

    fun setHeadImgUrl(value: String?) {
        headImgUrl = value
        SpUtils.putString("KEY_HEADIMGURL", value)
    }

    fun setNickname(value: String?) {
        nickname = value
        SpUtils.putString("KEY_NICKNAME", value)
    }

}
