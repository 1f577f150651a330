/*
 * On animation end, clears targetView's animation and sets it GONE when visibleFlag is 0,
 * otherwise VISIBLE.
 */
package cn.pelmeno.lib.utils

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

class WidthAnimEndListener:AnimatorListenerAdapter(){

    lateinit var targetView:View
    var visibleFlag = 0
    override fun onAnimationEnd(animation: Animator) {
        targetView.clearAnimation()
        targetView.visibility = if (visibleFlag == 0) View.GONE else View.VISIBLE
    }
}
