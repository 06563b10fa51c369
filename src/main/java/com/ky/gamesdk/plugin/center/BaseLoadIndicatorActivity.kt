/*
 * Shows and hides a load indicator dialog for activities: each show creates a new dialog whose
 * cancelability comes from loadingCanCancelable, and dismiss looks the dialog up by its tag.
 */
package com.ky.gamesdk.plugin.center

import android.content.DialogInterface
import com.ky.gamesdk.plugin.base.ui.BaseActivity
import com.ky.gamesdk.plugin.base.ui.LoadIndicatorDialog
import com.ky.gamesdk.plugin.base.ui.LoadIndicatorView

open class BaseLoadIndicatorActivity : BaseActivity(),
    LoadIndicatorView, LoadIndicatorDialog.OnCancelListener {
    open fun loadingCanCancelable(): Boolean = true

    override fun showLoadIndicator() {
        val loadIndicator = LoadIndicatorDialog.newInstance()
        loadIndicator.isCancelable = loadingCanCancelable()
        loadIndicator.show(supportFragmentManager)
    }

    override fun dismissLoadIndicator() {
        val dialog = supportFragmentManager.findFragmentByTag(
            "LoadIndicatorDialog"
        )
        // Does nothing when no fragment has that tag or when the tagged fragment is of another
        // type.
        if (dialog is LoadIndicatorDialog) dialog.dismiss()
    }

    override fun onCancel(dialog: DialogInterface) {}
}
