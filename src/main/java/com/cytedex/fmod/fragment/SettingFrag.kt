/*
 * Builds the settings page in code, with no layout file: one centered TextView showing the app
 * name above its installed version.
 */
package com.cytedex.fmod.fragment

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.wj.fmod.R

/** The settings page: the app's name and version. */
class SettingFrag : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val context = requireContext()
        // Reads the package info of this app itself. A null versionName would show as the text
        // "null", because the string template prints it that way.
        val version = context.packageManager.getPackageInfo(context.packageName, 0).versionName
        return TextView(context).apply {
            gravity = Gravity.CENTER
            textSize = 18f
            text = "${getString(R.string.app_name)}\n版本 $version"
        }
    }
}
