/*
 * Shows the SDK version name and release date, both read from top-level values, and offers a
 * switch-account button that opens LogoutDialog. The view is inflated and filled in onCreateView
 * and onViewCreated, and the centre title is set later in onActivityCreated through hostImpl.
 */
package com.ky.gamesdk.plugin.center

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ky.gamesdk.plugin.base.ktx.requireActivity
import com.ky.gamesdk.sdkReleaseDate
import com.ky.gamesdk.sdkVersionName

/**
 * 关于我们
 */
class AboutUsFragment : BaseCenterFragment() {

    companion object {
        /**
         * Takes no arguments, so nothing is handed over through a Bundle.
         */
        fun newInstance() = AboutUsFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_about_us, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val sdkVersion = view.findViewById<TextView>(R.id.sdk_version)
        val sdkReleaseDateView = view.findViewById<TextView>(R.id.sdk_release_date)

        sdkVersion.text = sdkVersionName
        sdkReleaseDateView.text = sdkReleaseDate

        // The dialog is shown through the host activity's supportFragmentManager rather than
        // through a child manager of this fragment.
        view.findViewById<View>(R.id.switch_account).setOnClickListener {
            LogoutDialog.newInstance().show(requireActivity().supportFragmentManager)
        }
    }

    /**
     * The centre title is set once the host activity exists, because hostImpl needs the
     * attached host.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        hostImpl.setCenterTitle(R.string.features_about_us)
    }
}
