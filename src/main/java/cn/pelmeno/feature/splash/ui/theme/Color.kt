/*
 * Holds six fixed theme colours as file-private ARGB values. Each one is exposed only through its
 * own getter, so callers can read the colours but cannot replace them.
 */
package cn.pelmeno.feature.splash.ui.theme

import androidx.compose.ui.graphics.Color

private val lightPurple: Color = Color(0xFFD0BCFF)
private val lightPurpleGrey: Color = Color(0xFFCCC2DC)
private val lightPink: Color = Color(0xFFEFB8C8)
private val purple: Color = Color(0xFF6650A4)
private val purpleGrey: Color = Color(0xFF625B71)
private val pink: Color = Color(0xFF7D5260)

fun getPink(): Color {
    return pink
}

fun getLightPink(): Color {
    return lightPink
}

fun getPurple(): Color {
    return purple
}

fun getLightPurple(): Color {
    return lightPurple
}

fun getPurpleGrey(): Color {
    return purpleGrey
}

fun getLightPurpleGrey(): Color {
    return lightPurpleGrey
}
