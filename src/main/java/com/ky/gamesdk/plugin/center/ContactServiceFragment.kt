/*
 * Center-screen fragment that shows the customer-service contact from the loaded game config.
 * Tapping the contact copies the number to the clipboard and shows a toast. The host's center
 * title is set once the activity has been created.
 */
package com.ky.gamesdk.plugin.center

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ky.gamesdk.plugin.base.config.GameConfigLoader
import com.ky.gamesdk.plugin.base.ktx.copyText
import com.ky.gamesdk.plugin.base.ktx.requireContext
import com.ky.gamesdk.plugin.base.ktx.toast

class ContactServiceFragment : BaseCenterFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_contact_service, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // If the config or its service section is null, the title view keeps its layout text and
        // gets no click listener.
        GameConfigLoader.gameConfig?.serviceConfig?.let { serviceConfig ->
            view.findViewById<TextView>(R.id.service_title).apply {
                // The label is the title and the number joined by a full-width colon, while only
                // the number is copied.
                text = serviceConfig.serviceTitle + "：" + serviceConfig.serviceNumber
                setOnClickListener {
                    requireContext().copyText(serviceConfig.serviceNumber)
                    toast("已复制到剪贴板")
                }
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // hostImpl comes from BaseCenterFragment, so the title is set only after the hosting
        // activity exists.
        hostImpl.setCenterTitle(R.string.features_contact_service)
    }

    companion object {
        fun newInstance(): ContactServiceFragment {
            return ContactServiceFragment()
        }
    }
}
