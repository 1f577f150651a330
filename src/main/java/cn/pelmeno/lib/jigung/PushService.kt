/*
 * Subclasses JCommonService with no overrides, so all of its behavior comes from the SDK base
 * class.
 */
package cn.pelmeno.lib.jigung

import cn.jpush.android.service.JCommonService

class PushService : JCommonService() {

}
