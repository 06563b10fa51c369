/*
 * Notifies every registered observer, with a null argument, after mobile binding or real-name
 * authentication.
 */
package com.ky.gamesdk.plugin.center

import java.util.Observable

object BindMobileOrRealnameAuthObservable : Observable() {

    fun onBindMobile() {
        setChanged()
        notifyObservers()
    }

    fun onRealnameAuth() {
        setChanged()
        notifyObservers()
    }

}
