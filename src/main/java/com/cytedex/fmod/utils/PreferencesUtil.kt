/*
 * Wraps one private preferences file named fmod that holds int values. init must run first: any
 * get or save before it throws, because the lateinit field is still unset.
 */
package com.cytedex.fmod.utils

import android.content.Context
import android.content.SharedPreferences

/** The app's SharedPreferences; BaseActivity hands it the Context on start. */
object PreferencesUtil {
    private lateinit var preferences: SharedPreferences

    fun init(context: Context) {
        preferences = context.getSharedPreferences("fmod", Context.MODE_PRIVATE)
    }

    fun getInt(key: String, defValue: Int): Int = preferences.getInt(key, defValue)

    fun saveValue(key: String, value: Int) {
        preferences.edit().putInt(key, value).apply()
    }
}
