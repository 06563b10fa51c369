package com.ky.gamesdk.util

import java.io.File
import java.io.IOException

object FileIOUtils {

    /**
     * Writes bytes to file, replacing what it held. Returns false when the write fails.
     */
    fun writeFileFromBytesByStream(file: File, bytes: ByteArray): Boolean = try {
        // The stream is closed by use, whether or not the write succeeds. A missing parent
        // directory throws FileNotFoundException, which is an IOException, so the method returns
        // false.
        file.outputStream().use { it.write(bytes) }
        true
    } catch (e: IOException) {
        e.printStackTrace()
        false
    }
}
