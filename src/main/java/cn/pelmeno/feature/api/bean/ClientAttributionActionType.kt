/*
 * Holds no constants, and reportClientAttribution takes actionType as a plain Int.
 */
package cn.pelmeno.feature.api.bean

object ClientAttributionActionType {

}
