/*
 * Keeps the selected Country and shows "+" plus its phone code. A tap builds a fresh dialog each
 * time, with an adapter over a copy of the country list that is filtered as the user types;
 * choosing a row replaces the selection, updates the label and closes the dialog.
 * fullNumberWithPlus joins the code with whatever the registered EditText holds.
 */
package cn.pelmeno.lib.view.countrycodepicker

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import androidx.core.widget.doAfterTextChanged
import cn.pelmeno.app.databinding.CountryCodePickerLayoutCodePickerBinding
import cn.pelmeno.app.databinding.CountryCodePickerLayoutPickerDialogBinding

/**
 * Shows the selected country's phone code (China, the default country) and builds the full number
 * from the registered phone field. A tap opens the country dialog, searchable by name or code.
 */
class CountryCodePicker @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    /**
     * Inflated with attachToParent set, so the layout becomes this view's child.
     */
    private val binding = CountryCodePickerLayoutCodePickerBinding.inflate(LayoutInflater.from(context), this, true)
    private var numberEditText: EditText? = null

    /**
     * Starts on China, the "cn" entry of CountryUtils.
     */
    var selectedCountry: Country = CountryUtils.getByNameCode("cn")!!
        private set
    var isHideNameCode = false
    var isHidePhoneCode = false
    var typeFace: Typeface? = null
    val defaultContentColor = Color.BLACK
    var dialogTextColor = defaultContentColor

    init {
        binding.selectedCountryTv.text = selectedCountryCodeWithPlus
        binding.clickConsumerRly.setOnClickListener { showCountryDialog() }
    }

    private fun showCountryDialog() {
        val dialog = Dialog(context)
        val dialogBinding = CountryCodePickerLayoutPickerDialogBinding.inflate(LayoutInflater.from(context))
        // A mutable copy, because clear and addAll below rewrite the adapter's list and must leave
        // CountryUtils.countries intact.
        val adapter = CountryCodeArrayAdapter(context, CountryUtils.countries.toMutableList(), this)
        dialogBinding.countryDialogLv.adapter = adapter
        dialogBinding.countryDialogLv.setOnItemClickListener { _, _, position, _ ->
            selectedCountry = adapter.getItem(position) ?: return@setOnItemClickListener
            binding.selectedCountryTv.text = selectedCountryCodeWithPlus
            dialog.dismiss()
        }
        dialogBinding.searchEdt.doAfterTextChanged { text ->
            val query = text.toString().trim().removePrefix("+")
            adapter.clear()
            adapter.addAll(CountryUtils.countries.filter {
                it.name.contains(query, ignoreCase = true) || it.iso.equals(query, ignoreCase = true) || it.phoneCode.startsWith(query)
            })
            // e.g. "nowhere" matches nothing and brings up the no-result text.
            dialogBinding.noResultTv.visibility = if (adapter.isEmpty) View.VISIBLE else View.GONE
        }
        dialog.setContentView(dialogBinding.root)
        dialog.show()
    }

    val selectedCountryCodeWithPlus: String
        get() = "+" + selectedCountry.phoneCode

    val fullNumberWithPlus: String
        get() = selectedCountryCodeWithPlus + numberEditText?.text?.toString().orEmpty()

    fun registerNumberEditText(editText: EditText) {
        numberEditText = editText
    }
}
