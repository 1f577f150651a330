/*
 * Shows a toast centred on screen, built from the layout_custom_toast layout with the given text
 * placed in its tv_toast_content view.
 */
package cn.pelmeno.lib.utils

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.TextView
import android.widget.Toast
import cn.pelmeno.app.R

/**
 * 自定义Toast实现
 */
object CustomToast {

    /**
     * 显示Toast
     * content 要显示的内容
     * duration 显示的时间长度，从以下Toast的静态变量中选取
     *          @see Toast.LENGTH_LONG
     *          @see Toast.LENGTH_SHORT
     */
    fun show(context: Context, content: String, duration: Int) {
        // 先获取到要显示的view
        val view =
            LayoutInflater.from(context).inflate(R.layout.layout_custom_toast, null)
        // 设置view的内容
        view.findViewById<TextView>(R.id.tv_toast_content).text = content
        // Toasts must be created and shown on a thread with a Looper, normally the main thread.
        val toast = Toast(context)
        // 将自定义的view赋予toast
        toast.view = view
        // 设置toast的显示时长
        toast.duration = duration
        // 设置toast显示的位置，居中显示
        toast.setGravity(Gravity.CENTER, 0, 0)
        toast.show()
    }
}
