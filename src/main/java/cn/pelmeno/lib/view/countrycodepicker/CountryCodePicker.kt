package cn.pelmeno.lib.view.countrycodepicker

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.RelativeLayout
import cn.pelmeno.app.databinding.CountryCodePickerLayoutCodePickerBinding

/**
 * Shows the selected country's phone code (China, the default country) and builds the full number
 * from the registered phone field.
 */
class CountryCodePicker @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    private val binding = CountryCodePickerLayoutCodePickerBinding.inflate(LayoutInflater.from(context), this, true)
    private var numberEditText: EditText? = null

    var selectedCountry: Country = CountryUtils.getByNameCode("cn")!!
        private set
    var isHideNameCode = false
    var isHidePhoneCode = false
    var typeFace: Typeface? = null
    val defaultContentColor = Color.BLACK
    var dialogTextColor = defaultContentColor

    init {
        binding.selectedCountryTv.text = selectedCountryCodeWithPlus
    }

    val selectedCountryCodeWithPlus: String
        get() = "+" + selectedCountry.phoneCode

    val fullNumberWithPlus: String
        get() = selectedCountryCodeWithPlus + numberEditText?.text?.toString().orEmpty()

    fun registerNumberEditText(editText: EditText) {
        numberEditText = editText
    }
}
