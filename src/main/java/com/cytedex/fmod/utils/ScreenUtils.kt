/*
 * Converts dp to px, rounding to nearest. A null context uses density 1.
 */
package com.cytedex.fmod.utils

import android.content.Context

object ScreenUtils {
    fun dip2px(context: Context?, dp: Float): Int =
        (dp * (context?.resources?.displayMetrics?.density ?: 1f) + 0.5f).toInt()
}
