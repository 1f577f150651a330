/*
 * Consent sheet. The base dialog inflates this layout, and the two bracketed document names in the
 * notice become tappable spans. Agree, disagree and back go to the optional callbacks given to the
 * constructor. A tapped name is mapped to a URL in openDocument and passed to AppUtils.openUrl. By
 * default the sheet cannot be hidden, cancelled or closed by an outside tap.
 */
package cn.pelmeno.lib.view

import android.app.Activity
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import cn.pelmeno.app.R
import cn.pelmeno.lib.utils.AppUtils

class PrivacyPolicyBottomSheetDialog(
    context: Activity,
    isHideable: Boolean = false,
    cancelable: Boolean = false,
    canceledOnTouchOutside: Boolean = false,
    private val onAgreeClick: ((PrivacyPolicyBottomSheetDialog) -> Unit)? = null,
    private val onUnAgreeClick: ((PrivacyPolicyBottomSheetDialog) -> Unit)? = null,
    private val onBackClick: ((AbsBottomSheetDialog) -> Unit)? = null
) : AbsBottomSheetDialog(context, isHideable, cancelable, canceledOnTouchOutside) {

    init {
        // Stored in the base class, which calls it on back release just before dismissing.
        setBackPressListener(onBackClick)
    }

    override fun createContentView(): View {
        val view = View.inflate(getActivity(), R.layout.bottom_dialog, null)
        val tvHello = view.findViewById<TextView>(R.id.tvHello)

        setupPrivacyText(tvHello)

        // This method runs from the base constructor, but the lambdas read the callbacks only at
        // click time, after construction has finished.
        view.findViewById<View>(R.id.tvAgree).setOnClickListener { onAgreeClick?.invoke(this) }
        view.findViewById<View>(R.id.tvUnAgree).setOnClickListener { onUnAgreeClick?.invoke(this) }
        return view
    }

    private fun setupPrivacyText(textView: TextView) {
        val userAgreementText = "学员您好，在使用示例APP之前，请仔细阅读并充分理解《用户协议》和《隐私政策》，以便您了解自己的权利。"
        val spannableString = SpannableString(userAgreementText)

        val userAgreementClick = object : ClickableSpan() {
            override fun onClick(widget: View) {
                this@PrivacyPolicyBottomSheetDialog.openDocument("用户协议")
            }

            // Draws the span in the app's agreement colour with no underline.
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = false
                ds.color = getActivity().resources.getColor(R.color.main_login_user_agreement_text_color)
            }
        }

        val privacyPolicyClick = object : ClickableSpan() {
            override fun onClick(widget: View) {
                this@PrivacyPolicyBottomSheetDialog.openDocument("隐私政策")
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = false
                ds.color = getActivity().resources.getColor(R.color.main_login_user_agreement_text_color)
            }
        }

        // The ranges come from indexOf and leave out the brackets: 用户协议 covers 27 to 31 and 隐私政策
        // covers 34 to 38. Both phrases must stay in the sentence, because a missing one gives -1
        // and an invalid range.
        spannableString.setSpan(
            userAgreementClick,
            userAgreementText.indexOf("用户协议"),
            userAgreementText.indexOf("用户协议") + "用户协议".length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        spannableString.setSpan(
            privacyPolicyClick,
            userAgreementText.indexOf("隐私政策"),
            userAgreementText.indexOf("隐私政策") + "隐私政策".length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        textView.text = spannableString
        // Without LinkMovementMethod the spans are drawn but never receive taps; the transparent
        // highlight hides the press tint.
        textView.movementMethod = LinkMovementMethod.getInstance()
        textView.highlightColor = getActivity().resources.getColor(android.R.color.transparent)
    }

    private fun openDocument(type: String) {
        // Any other type maps to an empty URL, which is still passed to openUrl.
        val (url, title) = when (type) {
            "用户协议" -> Triple("https://docs.example/app/appAgreement.html", "用户协议", true)
            "隐私政策" -> Triple("https://docs.example/app/appPrivacy.html", "隐私政策", true)
            "帮助" -> Triple("https://docs.example/app/appAssist.html", "帮助", true)
            else -> Triple("", "", false)
        }
        AppUtils.openUrl(getActivity(), url)
    }
}
