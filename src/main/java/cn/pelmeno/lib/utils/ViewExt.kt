/*
 * View helpers: converting dp to whole pixels with the app's display metrics, and enlarging a
 * view's tap area by installing a TouchDelegate on its parent.
 */
package cn.pelmeno.lib.utils

import android.graphics.Rect
import android.util.TypedValue
import android.view.TouchDelegate
import android.view.View
import cn.pelmeno.app.MyApplication

fun Int.dpToPx(): Int {
    // toInt truncates, so 1.5 px becomes 1.
    return TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        this.toFloat(),
        MyApplication.mApp.resources.displayMetrics
    ).toInt()
}

fun View.expandTouchArea(expandSize: Int) {
    val parentView = parent as? View ?: return
    // Posting to the parent runs after pending layout, so getHitRect reads real bounds.
    parentView.post {
        applyTouchDelegate(this, expandSize, parentView)
    }
}

private fun applyTouchDelegate(view: View, expandSize: Int, parentView: View) {
    val rect = Rect()
    view.getHitRect(rect)
    "rect = $rect".logError()
    rect.apply {
        left -= (expandSize)
        top -= (expandSize)
        right += (expandSize)
        bottom += (expandSize)
    }
    "expandRect = $rect".logError()
    // A parent holds only one TouchDelegate, so expanding a second child replaces the first.
    parentView.touchDelegate = TouchDelegate(rect, view)

}
