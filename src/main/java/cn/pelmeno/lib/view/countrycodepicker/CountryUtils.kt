package cn.pelmeno.lib.view.countrycodepicker

/**
 * The countries the picker knows.
 */
object CountryUtils {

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

    fun getByNameCode(nameCode: String?): Country? =
        countries.firstOrNull { it.iso.equals(nameCode, ignoreCase = true) }

    /** No flag art ships with the app, so every country answers 0 (no image). */
    @JvmStatic
    fun getFlagDrawableResId(country: Country): Int = 0
}
