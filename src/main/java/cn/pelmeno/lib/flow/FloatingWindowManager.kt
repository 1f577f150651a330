/*
 * Shows a system-overlay floating window whose circular button expands a list of test case titles;
 * tapping a title runs that case and collapses the list. showFloatingWindowIfPermitted is the
 * entry point: without overlay permission it opens the settings screen under OVERLAY_REQUEST_CODE,
 * and the host activity must forward the result to onActivityResult, which shows the window once
 * permission is granted. The window manager, view and layout params are created lazily, once, from
 * the application context and reused across show and dismiss, while expanded tracks whether the
 * list is visible.
 */
package cn.pelmeno.lib.flow

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.PixelFormat
import android.os.Build
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ArrayAdapter

import cn.pelmeno.app.MyApplication
import cn.pelmeno.app.R
import cn.pelmeno.lib.utils.PackageUtils
import cn.pelmeno.lib.utils.showToast

import ksp.TestCase
import ksp.Tests
import ksp.annotation.Test
import ksp.load.TestCaseExecutor

object FloatingWindowManager {
    private const val OVERLAY_REQUEST_CODE = 1001
    private val windowManager: WindowManager by lazy { createWindowManager() }
    /**
     * Inflated at most once, so every show and dismiss adds and removes this same view instance.
     */
    private val floatingView: View by lazy { inflateFloatingView() }
    private val fabView: View by lazy { floatingView.findViewById(R.id.fabCircle) }
    private val listView: android.widget.ListView by lazy { floatingView.findViewById(R.id.listView) }
    private val layoutParams: WindowManager.LayoutParams by lazy { createLayoutParams() }
    /**
     * Mirrors the visibility of listView; setupTestList resets it to false and
     * toggleListVisibility flips it.
     */
    private var expanded = false

    fun hasOverlayPermission(context: Context): Boolean =
        android.provider.Settings.canDrawOverlays(context)

    fun requestOverlayPermission(activity: Activity, requestCode: Int) {
        @Suppress("DEPRECATION")
        val intent = Intent(
            android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
            android.net.Uri.parse("package:" + activity.packageName)
        )
        activity.startActivityForResult(intent, requestCode)
    }

    /**
     * The result code is not consulted; whether permission was granted is read again from the
     * system, and any other request code is ignored.
     */
    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == OVERLAY_REQUEST_CODE) {
            if (hasOverlayPermission(activity)) {
                showFloatingWindow()
            } else {
                "请开启悬浮窗权限以使用该功能".showToast()
            }
        }
    }

    private fun inflateFloatingView(): View {
        // With a null parent the root's XML layout params are dropped, so the window size comes
        // from layoutParams instead.
        val view = LayoutInflater.from(MyApplication.mApp).inflate(R.layout.layout_floating_window, null)
        view.findViewById<View>(R.id.fabCircle).setOnClickListener { onFabClick(it) }
        return view
    }

    private fun createLayoutParams(): WindowManager.LayoutParams {
        val type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        } else {
            @Suppress("DEPRECATION")
            WindowManager.LayoutParams.TYPE_PHONE
        }
        val params = WindowManager.LayoutParams(
            WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.WRAP_CONTENT,
            type,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
            PixelFormat.TRANSLUCENT
        )
        params.gravity = Gravity.TOP or Gravity.START
        params.x = 0
        params.y = 0
        return params
    }

    private fun createWindowManager(): WindowManager {
        return MyApplication.mApp.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    }

    private fun onFabClick(fab: View) {
        toggleListVisibility()
    }

    private fun onTestItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        // 点击事件处理
        TestCaseExecutor.exe(Tests.getCases()[position])
        toggleListVisibility()
    }

    @Test(title = "隐藏悬浮框")
    fun dismiss() {
        // Removing only while attached makes a dismiss on a hidden window do nothing.
        if (floatingView.parent != null) {
            windowManager.removeView(floatingView)
        }
    }

    private fun setupTestList() {
        val dataList = Tests.getCases().map { e->e.title }
        val adapter = ArrayAdapter(
            MyApplication.mApp,
            android.R.layout.simple_list_item_1,
            dataList
        )
        listView.adapter = adapter
        listView.setOnItemClickListener { parent, view, position, id ->
            onTestItemClick(parent, view, position, id)
        }
        // Every show starts collapsed, whatever state the list was in when it was dismissed.
        listView.visibility = View.GONE
        expanded = false
    }

    private fun toggleListVisibility() {
        expanded = !expanded
        listView.visibility = if (expanded) View.VISIBLE else View.GONE
        // Reapplying WRAP_CONTENT and updating the layout lets the window shrink or grow to fit
        // the list being hidden or shown.
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        windowManager.updateViewLayout(floatingView, layoutParams)
    }

    // 显示悬浮窗
    private fun showFloatingWindow() {
        setupTestList() // 设置测试数据列表
        // When the view is already attached, only the list is rebuilt.
        if (floatingView.parent == null) {
            windowManager.addView(floatingView, layoutParams)
        }
    }

    @Test(title = "设备信息")
    fun showAppInfo() {
        PackageUtils.appInfo.showToast()
    }

    fun showFloatingWindowIfPermitted(activity: Activity) {
        if (!hasOverlayPermission(activity)) {
            requestOverlayPermission(activity, OVERLAY_REQUEST_CODE)
            return
        }
        showFloatingWindow()
    }
}
