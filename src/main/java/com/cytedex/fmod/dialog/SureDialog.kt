/*
 * A confirm dialog that subclasses give a fixed message, as AlertDialog does. Each show() builds a
 * new dialog, and Cancel or dismissal never reaches the callback.
 */
package com.cytedex.fmod.dialog

import android.content.Context

/** Asks to confirm message; OK calls onClick.sure(). */
open class SureDialog(private val context: Context, private val message: String, private val onClick: OnClick) {
    interface OnClick {
        fun sure()
    }

    fun show() {
        androidx.appcompat.app.AlertDialog.Builder(context)
            .setMessage(message)
            .setPositiveButton("确定") { _, _ -> onClick.sure() }
            .setNegativeButton("取消", null)
            .show()
    }
}
