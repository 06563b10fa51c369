/*
 * Callback for an item tap, given the item and its list position.
 */
package com.ky.gamesdk.plugin.center

interface ItemActionHandler<T> {

    fun onItemClick(item: T, position: Int)

}
