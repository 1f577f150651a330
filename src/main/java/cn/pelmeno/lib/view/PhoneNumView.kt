/*
 * Joins a country code picker and a number field, both inflated from a layout, into one centred
 * horizontal row. The getters read the field's text and the picker's values, and each falls back
 * to an empty string on null.
 */
package cn.pelmeno.lib.view

import android.content.Context
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.Gravity
import android.widget.EditText
import android.widget.LinearLayout
import cn.pelmeno.app.R
import cn.pelmeno.lib.utils.trimWhitespace
import cn.pelmeno.lib.view.countrycodepicker.CountryCodePicker

/**
 * Phone field paired with a country picker; the code chosen in the picker's dialog goes with the
 * number.
 */
class PhoneNumView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val countryCodePicker: CountryCodePicker
    private val phoneEditText: EditText

    init {
        inflate(context, R.layout.view_phone_num, this)
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
        setBackgroundResource(R.drawable.view_phone_num_bg)

        countryCodePicker = findViewById(R.id.ccp)
        phoneEditText = findViewById(R.id.etPhone)

        // The field is registered here, before any getter runs; getFullNumberWithPlus reads its
        // value from the picker, not from the field.
        countryCodePicker.registerNumberEditText(phoneEditText)
        countryCodePicker.isClickable = false
    }

    fun addTextWatcher(w: TextWatcher) {
        phoneEditText.addTextChangedListener(w)
    }

    fun getPhoneNumber(): String {
        // Whitespace is trimmed before returning, and a null text gives an empty string.
        return phoneEditText.text?.toString()?.trimWhitespace() ?: ""
    }

    fun getCountryNameCode(): String {
        // Returns the picker's code with the plus sign, or an empty string when it is null.
        return countryCodePicker.selectedCountryCodeWithPlus ?: ""
    }

    fun getFullNumberWithPlus(): String {
        return (countryCodePicker.fullNumberWithPlus ?: "").trimWhitespace() ?: ""
    }
}
