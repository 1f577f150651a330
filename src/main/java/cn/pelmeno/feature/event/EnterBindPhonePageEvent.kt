/*
 * Event holding a phone number that may be null.
 */
package cn.pelmeno.feature.event

import androidx.annotation.Keep

@Keep
class EnterBindPhonePageEvent(val phone: String?)
