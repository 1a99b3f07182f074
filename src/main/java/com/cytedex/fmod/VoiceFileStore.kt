package com.cytedex.fmod

import com.wj.fmod.R

/**
 * State shared by the pages: the broadcast action that refreshes my records, the effects of the
 * effect panel (names and icons by index) and the file names my records lists.
 */
object VoiceFileStore {
    const val updateFilesAction = "com.cytedex.fmod.UPDATE_FILES"

    val voiceNames = arrayListOf("原声", "萝莉", "大叔", "惊悚", "搞怪", "空灵", "山谷", "大堂", "男生",
        "女生", "教室", "强电流", "小黄人", "慢吞吞", "现场", "扭曲", "外星人")

    val voiceIcons = arrayListOf(R.drawable.voice_0, R.drawable.voice_1, R.drawable.voice_2, R.drawable.voice_3,
        R.drawable.voice_4, R.drawable.voice_5, R.drawable.voice_6, R.drawable.voice_7, R.drawable.voice_8,
        R.drawable.voice_9, R.drawable.voice_10, R.drawable.voice_11, R.drawable.voice_12, R.drawable.voice_13,
        R.drawable.voice_14, R.drawable.voice_15, R.drawable.voice_16)

    val fileHolder = FileHolder()

    class FileHolder {
        var files: ArrayList<String> = arrayListOf()
    }
}
