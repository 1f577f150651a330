package cn.pelmeno.lib.view.countrycodepicker

/**
 * One country of the picker: ISO name code, phone code (without plus) and English name.
 */
data class Country(val iso: String, val phoneCode: String, val name: String)
