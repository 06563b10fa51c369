package com.ky.gamesdk.plugin.base.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.Button

/**
 * A button that shows it is busy: while loading it is disabled and reads "请稍候…".
 */
class LoadingButton(context: Context, attrs: AttributeSet?) : Button(context, attrs) {

    private var mIdleText: CharSequence? = null

    fun showLoading() {
        // Only the first call saves the text, so calling showLoading twice still restores the idle
        // text and not "请稍候…".
        if (mIdleText == null) mIdleText = text
        text = "请稍候…"
        isEnabled = false
    }

    fun hideLoading() {
        // Without a prior showLoading the text stays as it is, and the button is only enabled.
        mIdleText?.let { text = it }
        mIdleText = null
        isEnabled = true
    }
}
