/*
 * Base for the app's activities: every creation first gives PreferencesUtil the application
 * Context, so its later reads and writes have a file to use.
 */
package com.cytedex.fmod.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.cytedex.fmod.utils.PreferencesUtil

open class BaseActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        PreferencesUtil.init(applicationContext)
    }
}
