/*
 * Holds the rating prompt: a dialog whose OK sends a view intent for this app's page in an app
 * market.
 */
package com.cytedex.fmod.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.appcompat.app.AlertDialog

object DialogUtils {
    /** Asks to rate the app; OK opens its page in the app market. */
    fun showAppMarketDialog(activity: Activity) {
        AlertDialog.Builder(activity)
            .setMessage("喜欢这个变声器吗？去应用市场给个好评吧！")
            .setPositiveButton("去评价") { _, _ ->
                try {
                    activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.packageName)))
                } catch (e: ActivityNotFoundException) {
                    // With no store installed, the user sees a short note instead of a crash.
                    Toast.makeText(activity, "没有找到应用市场", Toast.LENGTH_SHORT).show()
                }
            }
            .setNegativeButton("取消", null)
            .show()
    }
}
