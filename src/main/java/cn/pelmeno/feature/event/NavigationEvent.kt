/*
 * Closed set of two navigation targets, each a singleton with no data.
 */
package cn.pelmeno.feature.event

sealed class NavigationEvent {
    object ToMainActivity : NavigationEvent()
    object ToBindWechat : NavigationEvent()
}
