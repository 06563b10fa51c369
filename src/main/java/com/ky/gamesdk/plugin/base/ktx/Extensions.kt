@file:JvmName("Extensions")

package com.ky.gamesdk.plugin.base.ktx

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.net.Uri
import android.support.annotation.StringRes
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.widget.ImageView
import android.widget.Toast
import com.bumptech.glide.Glide
import java.io.IOException

fun FragmentActivity.replaceFragment(containerId: Int, fragment: Fragment, addToBackStack: Boolean) {
    val transaction = supportFragmentManager.beginTransaction().replace(containerId, fragment)
    // A null back-stack name: pressing Back returns to the fragment that was replaced.
    if (addToBackStack) transaction.addToBackStack(null)
    // commit() throws IllegalStateException if it is called after the activity has saved its
    // state.
    transaction.commit()
}

/**
 * Loads the picture at url into this view; while it loads, or when it fails, the view keeps what
 * it shows. An empty url loads nothing.
 */
fun ImageView.loadFormUrl(url: String?) {
    if (url.isNullOrEmpty()) return
    Glide.with(context).load(url).placeholder(drawable).error(drawable).into(this)
}

fun Fragment.requireActivity(): FragmentActivity =
    activity ?: throw IllegalStateException("Fragment $this not attached to an activity.")

fun Fragment.requireContext(): Context =
    context ?: throw IllegalStateException("Fragment $this not attached to a context.")

fun Context.toast(message: String) {
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
}

/**
 * Both top-level overloads share the JVM name toastOn. Java callers tell them apart by the
 * parameter type.
 */
@JvmName("toastOn")
fun toast(context: Context, message: String) = context.toast(message)

fun Fragment.toast(message: String) = requireContext().toast(message)

fun Fragment.toast(@StringRes res: Int) = toast(getString(res))

@JvmName("toastOn")
fun toast(fragment: Fragment, message: String) = fragment.toast(message)

/**
 * The whole content at this Uri, or null when it cannot be read.
 */
fun Uri.toBytes(context: Context): ByteArray? = try {
    // openInputStream may return null, which also yields null here. use closes the stream even
    // when reading throws.
    context.contentResolver.openInputStream(this)?.use { it.readBytes() }
} catch (e: IOException) {
    e.printStackTrace()
    null
}

fun Context.copyText(text: String?) {
    val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    clipboard.setPrimaryClip(ClipData.newPlainText(null, text))
}

/**
 * True while the activity is neither finishing nor destroyed.
 */
fun assertActivityNotDestroy(activity: Activity): Boolean = !activity.isFinishing && !activity.isDestroyed
