/*
 * Launches one of two chat apps by its fixed package name. A null activity returns silently, and a
 * missing app gets a toast instead.
 */
package com.cytedex.fmod.utils

import android.app.Activity
import android.widget.Toast

object IntentUtils {
    fun startWeiXinApp(activity: Activity?) = startApp(activity, "com.tencent.mm", "微信")

    fun startQQApp(activity: Activity?) = startApp(activity, "com.tencent.mobileqq", "QQ")

    /** Launches the app of packageName, or says that it is not installed. */
    private fun startApp(activity: Activity?, packageName: String, appName: String) {
        activity ?: return
        // This is null when the package has no launch entry that the system exposes to this app.
        val intent = activity.packageManager.getLaunchIntentForPackage(packageName)
        if (intent != null) {
            activity.startActivity(intent)
        } else {
            Toast.makeText(activity, "未安装$appName", Toast.LENGTH_SHORT).show()
        }
    }
}
