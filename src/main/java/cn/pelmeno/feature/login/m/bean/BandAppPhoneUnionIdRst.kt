/*
 * Empty class with no fields or methods, so instances carry no data.
 */
package cn.pelmeno.feature.login.m.bean

import androidx.annotation.Keep

@Keep
class BandAppPhoneUnionIdRst
