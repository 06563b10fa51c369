package com.ky.gamesdk.util

import java.io.File

/**
 * listFiles returns null when dir is not a directory or cannot be read, and then the result is
 * false. An empty dir gives true. all stops at the first entry that fails, so the entries after it
 * are left untouched.
 */
object FileUtils {

    /**
     * Deletes everything inside dir and keeps dir itself. Returns false if anything is left.
     */
    fun deleteAllInDir(dir: File): Boolean =
        dir.listFiles()?.all { it.deleteRecursively() } ?: false
}
