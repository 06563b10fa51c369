/*
 * Gift list adapter; every row behaviour comes from BaseGiftsAdapter.
 */
package com.ky.gamesdk.plugin.center.gift

import com.ky.gamesdk.plugin.center.internal.Gift

internal class GiftsAdapter(gifts: List<Gift>) : BaseGiftsAdapter(gifts) {
}
