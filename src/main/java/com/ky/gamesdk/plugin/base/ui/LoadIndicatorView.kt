package com.ky.gamesdk.plugin.base.ui

/**
 * A screen that can cover itself with a load indicator while a request runs.
 */
interface LoadIndicatorView {

    fun showLoadIndicator()

    fun dismissLoadIndicator()
}
