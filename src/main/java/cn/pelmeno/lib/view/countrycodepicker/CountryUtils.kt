/*
 * Holds the fixed list the picker offers, in display order, with a lookup by ISO code and a flag
 * resource per entry. The flag lookup compares the lowercase codes exactly, unlike getByNameCode.
 */
package cn.pelmeno.lib.view.countrycodepicker

import cn.pelmeno.app.R

/**
 * The countries the picker knows.
 */
object CountryUtils {

    /**
     * Phone codes need not be unique: United States and Canada both use "1".
     */
    val countries = listOf(
        Country("cn", "86", "China"),
        Country("hk", "852", "Hong Kong"),
        Country("mo", "853", "Macao"),
        Country("tw", "886", "Taiwan"),
        Country("us", "1", "United States"),
        Country("ca", "1", "Canada"),
        Country("gb", "44", "United Kingdom"),
        Country("au", "61", "Australia"),
        Country("jp", "81", "Japan"),
        Country("kr", "82", "South Korea"),
        Country("sg", "65", "Singapore"),
        Country("my", "60", "Malaysia"),
        Country("de", "49", "Germany"),
        Country("fr", "33", "France"),
    )

    /**
     * Case-insensitive and first match wins, so "CN" finds China; null or an unlisted code gives
     * null.
     */
    fun getByNameCode(nameCode: String?): Country? =
        countries.firstOrNull { it.iso.equals(nameCode, ignoreCase = true) }

    /** The country's flag, or 0 (no image) for one the picker does not list. */
    @JvmStatic
    fun getFlagDrawableResId(country: Country): Int = when (country.iso) {
        "cn" -> R.drawable.flag_china
        "hk" -> R.drawable.flag_hong_kong
        "mo" -> R.drawable.flag_macao
        "tw" -> R.drawable.flag_taiwan
        "us" -> R.drawable.flag_united_states_of_america
        "ca" -> R.drawable.flag_canada
        "gb" -> R.drawable.flag_united_kingdom
        "au" -> R.drawable.flag_australia
        "jp" -> R.drawable.flag_japan
        "kr" -> R.drawable.flag_south_korea
        "sg" -> R.drawable.flag_singapore
        "my" -> R.drawable.flag_malaysia
        "de" -> R.drawable.flag_germany
        "fr" -> R.drawable.flag_france
        else -> 0
    }
}
