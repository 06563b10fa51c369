@file:JvmName("Sdk")

package com.ky.gamesdk

/**
 * Version of the game SDK, shown in the user center and on the about page.
 */
const val sdkVersionName = "1.0.4"

/**
 * Release date of this SDK version.
 */
const val sdkReleaseDate = "2021-06-18"
