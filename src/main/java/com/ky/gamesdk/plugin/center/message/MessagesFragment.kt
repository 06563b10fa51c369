/*
 * Hands BaseMessageFragment load type 0, and once its activity is created, sets the user center
 * title to the messages string.
 */
package com.ky.gamesdk.plugin.center.message

import android.os.Bundle
import com.ky.gamesdk.plugin.center.R

/**
 * All of the user's messages, read and unread.
 */
class MessagesFragment : BaseMessageFragment() {

    override fun loadType(): Int = 0

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        hostImpl.setCenterTitle(R.string.features_message)
    }

    companion object {
        fun newInstance() = MessagesFragment()
    }
}
