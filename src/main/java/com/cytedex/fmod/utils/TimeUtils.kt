/*
 * Formats seconds as zero-padded clock text: for example, 3725 gives 01:02:05 or 62:05.
 */
package com.cytedex.fmod.utils

object TimeUtils {
    fun getHHmmssStrs(seconds: Long): String =
        String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60)

    fun getmmssStrs(seconds: Long): String = String.format("%02d:%02d", seconds / 60, seconds % 60)
}
