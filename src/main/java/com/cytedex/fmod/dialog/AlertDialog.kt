package com.cytedex.fmod.dialog

import android.content.Context

/** Tells how a shared voice reaches the chat; OK calls onClick.sure(). */
class AlertDialog(context: Context, onClick: OnClick) :
    SureDialog(context, "点击确定后将打开聊天软件，在聊天界面按住说话，变声语音会自动播放并发送出去", onClick) {
    interface OnClick : SureDialog.OnClick
}
