/*
 * Applies the title-less Dialog style in onCreate, before the dialog is built, and gives each
 * subclass's root view a minimum width.
 */
package com.ky.gamesdk.plugin.center

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.View
import com.ky.gamesdk.util.getDp

/**
 * A dialog without a title bar, never narrower than 280dp.
 */
abstract class BaseMinWidthDialog : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.Dialog)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The 280dp is turned into pixels; shorter content is widened to it, wider content is not
        // limited.
        view.minimumWidth = getDp(280)
    }
}
