/*
 * Measures the video view to a fixed 9:16 shape that fits inside the given sizes, ignoring the
 * spec modes.
 */
package cn.pelmeno.lib.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.VideoView

class AspectFillVideoView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : VideoView(context, attrs, defStyleAttr) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var width = View.MeasureSpec.getSize(widthMeasureSpec)
        var height = View.MeasureSpec.getSize(heightMeasureSpec)

        val videoRatio = 1080f / 1920f
        val viewRatio = width.toFloat() / height.toFloat()

        // Example: 720x1600 gives viewRatio 0.45, so height becomes 720 / 0.5625 = 1280; 1080x1080
        // gives 1.0, so width becomes 607. A zero height leaves the width at 0.
        if (videoRatio > viewRatio) {
            // 根据宽度计算高度
            height = (width / videoRatio).toInt()
        } else {
            // 根据高度计算宽度
            width = (height * videoRatio).toInt()
        }

        setMeasuredDimension(width, height)
    }
}
