/*
 * Registers a receiver for the close-system-dialogs broadcast in onCreate and unregisters it in
 * onDestroy, so it is live for the activity's whole life. A broadcast whose reason extra is
 * homekey finishes the activity; any other reason is ignored.
 */
package com.ky.gamesdk.plugin.base.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle

/**
 * Closes itself when the user presses the Home key, so it is not left over the game.
 */
open class HomePressListeningActivity : BaseActivity() {

    private val homePressReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.getStringExtra("reason") == "homekey") finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val filter = IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)
        // From API 33 the overload with an export flag is used; older levels take the two-argument
        // form.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(homePressReceiver, filter, Context.RECEIVER_EXPORTED)
        } else {
            registerReceiver(homePressReceiver, filter)
        }
    }

    override fun onDestroy() {
        // Pairs with onCreate; skipping it would leak the receiver with the activity.
        unregisterReceiver(homePressReceiver)
        super.onDestroy()
    }
}
