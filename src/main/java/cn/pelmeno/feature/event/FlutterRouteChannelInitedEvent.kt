/*
 * Marker event with no fields, so only its type carries meaning.
 */
package cn.pelmeno.feature.event

import androidx.annotation.Keep

@Keep
class FlutterRouteChannelInitedEvent
