/*
 * Declares the adapter for the claimed-gift list, which takes all its behaviour from
 * BaseGiftsAdapter.
 */
package com.ky.gamesdk.plugin.center.gift

import com.ky.gamesdk.plugin.center.internal.Gift

internal class GotGiftsAdapter(gifts: List<Gift>) : BaseGiftsAdapter(gifts)
