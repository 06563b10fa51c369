/*
 * Opens the user center's gift list from any activity.
 */
@file:JvmName("Gifts")

package com.ky.gamesdk.plugin.base.util

import android.app.Activity
import com.ky.gamesdk.plugin.center.gift.GiftsActivity

fun startGiftsActivity(activity: Activity) = GiftsActivity.starter(activity)
