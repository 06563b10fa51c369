@file:JvmName("Utils")

package com.ky.gamesdk.util

import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Resources
import android.net.Uri
import android.support.v4.content.ContextCompat
import android.support.v4.content.FileProvider
import java.io.File

/**
 * A content Uri for file, served by the FileProvider that the manifest declares under
 * "<package>.fileprovider".
 */
fun getUriForFile(context: Context, file: File): Uri =
    FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)

/**
 * With no permissions given this returns true. Otherwise it returns true only if every permission
 * is granted.
 */
fun hasPermissions(context: Context, vararg permissions: String): Boolean = permissions.all {
    ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
}

/**
 * dp to pixels, rounded.
 */
fun getDp(dp: Int): Int = Math.round(dp * Resources.getSystem().displayMetrics.density)
