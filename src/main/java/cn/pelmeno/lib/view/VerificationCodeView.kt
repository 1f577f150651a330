/*
 * Row with a code field and a get-code text button, inflated from a layout. Callers attach the
 * button's click listener and start the countdown, which locks the button through the timer held
 * in countDownTimer. Detaching from the window cancels that timer.
 */
package cn.pelmeno.lib.view

import android.content.Context
import android.os.CountDownTimer
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import cn.pelmeno.app.R

class VerificationCodeView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    private val codeEditText: EditText
    private val getCodeView: TextView
    private var countDownTimer: CountDownTimer? = null

    init {
        inflate(context, R.layout.view_verification_code, this)
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
        setBackgroundResource(R.drawable.view_phone_num_bg)

        codeEditText = findViewById(R.id.etVerficationCode)
        getCodeView = findViewById(R.id.tvGetCode)
    }

    fun addTextWatcher(w: TextWatcher) {
        codeEditText.addTextChangedListener(w)
    }

    fun getVerificationCode(): String {
        // Returns the raw text, untrimmed and possibly empty.
        return codeEditText.text.toString()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Cancelling on detach stops ticks from updating a view that has left the window. onFinish
        // does not run after cancel, so the reference is cleared here.
        countDownTimer?.cancel()
        countDownTimer = null
    }

    fun focusCodeInput() {
        codeEditText.requestFocus()
    }

    fun setOnGetCodeClickListener(l: View.OnClickListener) {
        getCodeView.setOnClickListener(l)
    }

    fun startCountdown() {
        // 60 s countdown with 1 s ticks. The button stays disabled until onFinish restores it. A
        // countdown still running is replaced.
        countDownTimer?.cancel()
        countDownTimer = object : CountDownTimer(60000, 1000) {

            override fun onTick(millisUntilFinished: Long) {
                // Integer division drops the remainder: 59990 ms shows "59s".
                val seconds = millisUntilFinished / 1000
                getCodeView.isEnabled = false
                getCodeView.text = "${seconds}s"
            }

            override fun onFinish() {
                getCodeView.isEnabled = true
                getCodeView.text = "获取验证码"
                // Clearing the reference means the next startCountdown finds no running timer.
                countDownTimer = null
            }
        }.start()
    }
}
