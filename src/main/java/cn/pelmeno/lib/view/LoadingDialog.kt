/*
 * A progress dialog that the back key cannot cancel, drawn on a transparent window so only its
 * layout shows.
 */
package cn.pelmeno.lib.view

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import cn.pelmeno.app.databinding.DialogLoadingBinding

/**
 * A modal progress dialog (layout dialog_loading).
 */
class LoadingDialog(context: Context) : Dialog(context) {
    init {
        setContentView(DialogLoadingBinding.inflate(layoutInflater).root)
        setCancelable(false)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }
}
