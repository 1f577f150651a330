/*
 * Base for bottom sheets whose subclasses only supply the content view. The constructor wraps that
 * view in a padded, backgrounded frame, opens the sheet expanded, applies the hide and cancel
 * flags and takes over the back key. If the activity is a LifecycleOwner, the dialog dismisses
 * itself when that activity is destroyed. Initializers run in declaration order, so the observer
 * and the frame exist before the init blocks that use them.
 */
package cn.pelmeno.lib.view

import android.app.Activity
import android.content.DialogInterface
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import cn.pelmeno.app.R
import cn.pelmeno.lib.utils.dpToPx
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

abstract class AbsBottomSheetDialog(
    private val activity: Activity,
    private val isHideable: Boolean,
    private val cancelable: Boolean,
    private val canceledOnTouchOutside: Boolean
) : BottomSheetDialog(activity, R.style.bottom_sheet_dialog) {
    private var backPressListener: ((AbsBottomSheetDialog) -> Unit)? = null

    private val lifecycleOwner = activity as? LifecycleOwner

    private val lifecycleObserver = object : DefaultLifecycleObserver {
        override fun onCreate(owner: LifecycleOwner) {
            super.onCreate(owner)
        }

        override fun onStart(owner: LifecycleOwner) {
            super.onStart(owner)
        }

        override fun onResume(owner: LifecycleOwner) {
            super.onResume(owner)
        }

        override fun onPause(owner: LifecycleOwner) {
            super.onPause(owner)
        }

        override fun onStop(owner: LifecycleOwner) {
            super.onStop(owner)
        }

        override fun onDestroy(owner: LifecycleOwner) {
            // Dismissing here keeps the dialog from outliving its destroyed activity. The observer
            // then unregisters itself, so this runs once.
            this@AbsBottomSheetDialog.dismiss()
            owner.lifecycle.removeObserver(this)
        }
    }

    init {
        lifecycleOwner?.lifecycle?.addObserver(lifecycleObserver)
    }

    private val contentLayout: FrameLayout = FrameLayout(activity)

    init {
        super.setContentView(contentLayout, ViewGroup.LayoutParams(-1, -2))
        contentLayout.setBackgroundResource(R.drawable.dialog_bottom_gb)
        contentLayout.setPadding(0, 20.dpToPx(), 0, 0)
        // createContentView runs inside this constructor, before a subclass's own fields are
        // assigned. Implementations should read those fields only later, for example inside click
        // handlers.
        contentLayout.addView(createContentView(), FrameLayout.LayoutParams(-1, -2))
        (contentLayout.parent as View).let { view ->
            with(BottomSheetBehavior.from<View>(view)) {
                this.isHideable = isHideable
                this.state = BottomSheetBehavior.STATE_EXPANDED
            }
        }

        setCanceledOnTouchOutside(canceledOnTouchOutside)
        setCancelable(cancelable)
        setOnKeyListener { dialog, keyCode, event ->
            when (keyCode) {
                KeyEvent.KEYCODE_BACK -> {
                    when (event.action) {
                        // Only the key release is handled. The listener runs first, then the
                        // dialog is dismissed whatever cancelable says, and true consumes the
                        // event; the key press and all other keys return false.
                        KeyEvent.ACTION_UP -> {
                            backPressListener?.invoke(this@AbsBottomSheetDialog)
                            dialog.dismiss()
                            true
                        }

                        else -> {
                            false
                        }
                    }
                }

                else -> {
                    false
                }
            }
        }
    }

    abstract fun createContentView(): View

    protected fun getActivity(): Activity {
        return activity
    }

    fun setBackPressListener(l: ((AbsBottomSheetDialog) -> Unit)?) {
        this.backPressListener = l
    }
}
