package com.ky.gamesdk.plugin.base.ui

import android.content.DialogInterface
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar

/**
 * A spinner over the screen. When the user cancels it, an activity that implements
 * OnCancelListener is told.
 */
class LoadIndicatorDialog : DialogFragment() {

    interface OnCancelListener {
        fun onCancel(dialog: DialogInterface)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Theme 0 keeps the default dialog theme.
        setStyle(STYLE_NO_TITLE, 0)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ProgressBar(inflater.context)

    /**
     * Only the hosting activity is told, and only when it implements OnCancelListener. A parent
     * fragment is never told.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        (activity as? OnCancelListener)?.onCancel(dialog)
    }

    /**
     * Shown under the tag "LoadIndicatorDialog", which dismissLoadIndicator looks up.
     */
    fun show(fm: FragmentManager) {
        // The fixed tag lets the dialog be found again through the fragment manager.
        show(fm, TAG)
    }

    companion object {
        private const val TAG = "LoadIndicatorDialog"

        fun newInstance() = LoadIndicatorDialog()
    }
}
