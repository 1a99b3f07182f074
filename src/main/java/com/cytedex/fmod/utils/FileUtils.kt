package com.cytedex.fmod.utils

import android.content.Context
import android.os.Environment
import java.io.File

object FileUtils {
    /** The records folder on external storage, ending in "/"; made when missing. */
    fun getCacheFileDirectory(): String {
        val dir = File(Environment.getExternalStorageDirectory(), "fmod")
        dir.mkdirs()
        return dir.absolutePath + "/"
    }

    /** Bare names of the files in dir, oldest first; null when dir can't be listed. */
    fun getFilesAllByPath(dir: String): ArrayList<String>? {
        val files = File(dir).listFiles() ?: return null
        return files.filter { it.isFile }.sortedBy { it.lastModified() }.mapTo(ArrayList()) { it.name }
    }

    fun deleteFile(path: String): Boolean = File(path).delete()

    /** Renames the file within its folder; false when it fails or newName is taken. */
    fun reNameFile(path: String, newName: String, context: Context): Boolean {
        val file = File(path)
        val target = File(file.parentFile, newName)
        return !target.exists() && file.renameTo(target)
    }
}
