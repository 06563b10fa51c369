/*
 * Logout confirmation dialog in which cancel only dismisses. Exit reports play duration, logs out
 * and finishes the hosting activity.
 */
package com.ky.gamesdk.plugin.center

import android.os.Bundle
import android.support.v4.app.FragmentManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ky.gamesdk.plugin.base.ktx.requireActivity
import com.ky.gamesdk.plugin.base.preformLogout
import com.ky.gamesdk.plugin.base.service.HeartbeatService

class LogoutDialog : BaseMinWidthDialog() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_logout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.abc_cancel).setOnClickListener { dismiss() }
        view.findViewById<View>(R.id.abc_exit).setOnClickListener {
            // Play duration is reported first, then logout runs, and the hosting activity finishes
            // last, which also takes this dialog down with it.
            HeartbeatService.reportPlayDuration()
            preformLogout()
            requireActivity().finish()
        }
    }

    /**
     * Shows the dialog without a fragment tag, so it cannot be looked up later by tag.
     */
    fun show(fm: FragmentManager) {
        super.show(fm, null)
    }

    companion object {
        fun newInstance(): LogoutDialog {
            return LogoutDialog()
        }
    }
}
