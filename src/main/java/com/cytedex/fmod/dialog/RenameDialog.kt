/*
 * Builds a title-and-edit-box dialog on demand. Each show() makes a new box holding the starting
 * name, and the text is read only when OK is pressed. Cancel or dismissal calls nothing, and the
 * text is passed on as typed, even when empty.
 */
package com.cytedex.fmod.dialog

import android.app.Activity
import android.widget.EditText

/** An edit box holding name; OK hands its text to onClick.sure(). */
class RenameDialog(private val activity: Activity, private val title: String, private val name: String, private val onClick: OnClick) {
    interface OnClick {
        fun sure(value: String)
    }

    fun show() {
        val edit = EditText(activity)
        edit.id = android.R.id.edit
        edit.setText(name)
        androidx.appcompat.app.AlertDialog.Builder(activity)
            .setTitle(title)
            .setView(edit)
            .setPositiveButton("确定") { _, _ -> onClick.sure(edit.text.toString()) }
            .setNegativeButton("取消", null)
            .show()
    }
}
