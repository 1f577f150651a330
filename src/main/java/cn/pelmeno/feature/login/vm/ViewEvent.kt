/*
 * One-off outcomes of sending a verification code, for screens to react to.
 */
package cn.pelmeno.feature.login.vm

sealed class ViewEvent {
    object VERIFICATION_CODE_SEND_FAILURE : ViewEvent()
    object VERIFICATION_CODE_SEND_SUCCESS : ViewEvent()
}
