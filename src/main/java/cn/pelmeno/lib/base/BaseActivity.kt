/*
 * Gives every activity a lazily built loading dialog that shows only while the activity is not
 * finishing and is dismissed on destroy.
 */
package cn.pelmeno.lib.base

import androidx.appcompat.app.AppCompatActivity
import cn.pelmeno.lib.view.LoadingDialog

/**
 * Base of the app's activities: one loading dialog per screen.
 */
open class BaseActivity : AppCompatActivity() {

    private val loadingDialog by lazy { LoadingDialog(this) }

    fun showLoading() {
        if (!isFinishing && !loadingDialog.isShowing) loadingDialog.show()
    }

    fun hideLoading() {
        if (loadingDialog.isShowing) loadingDialog.dismiss()
    }

    override fun onDestroy() {
        // Dismissing here keeps the dialog's window from outliving the activity.
        hideLoading()
        super.onDestroy()
    }
}
