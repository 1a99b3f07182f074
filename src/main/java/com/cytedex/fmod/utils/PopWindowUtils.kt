/*
 * Shows a small share popup and reports the chosen target to a callback as a ShareEnum value. The
 * window is built from its layout on every call and is closed as soon as a choice is made.
 */
package com.cytedex.fmod.utils

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import com.wj.fmod.R

object PopWindowUtils {
    enum class ShareEnum { WEIXIN, QQ }

    interface OnShareClick {
        fun onClick(share: ShareEnum)
    }

    /** A popup below anchor offering WeChat and QQ; a choice closes it and goes to onShareClick. */
    fun showShareWindow(activity: Activity, anchor: View, onShareClick: OnShareClick) {
        val view = activity.layoutInflater.inflate(R.layout.pop_share_layout, null)
        // Passing focusable=true lets a touch outside the popup or Back close it, and then no
        // callback runs.
        val window = PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        // Sets a background drawable, which gives the panel an opaque white backing and lets
        // outside touches dismiss it.
        window.setBackgroundDrawable(ColorDrawable(0xFFFFFFFF.toInt()))
        view.findViewById<View>(R.id.share_weixin).setOnClickListener {
            // The popup is closed before the callback runs, so anything the callback opens never
            // appears under a still-open popup.
            window.dismiss()
            onShareClick.onClick(ShareEnum.WEIXIN)
        }
        view.findViewById<View>(R.id.share_qq).setOnClickListener {
            window.dismiss()
            onShareClick.onClick(ShareEnum.QQ)
        }
        window.showAsDropDown(anchor)
    }
}
