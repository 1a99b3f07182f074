/*
 * Reads a whole asset file as UTF-8 text and closes the stream afterwards, even on error.
 */
package com.cytedex.fmod.utils

import android.content.Context

object JsonUtils {
    fun readJsonFromAssets(context: Context, name: String): String =
        context.assets.open(name).bufferedReader().use { it.readText() }
}
