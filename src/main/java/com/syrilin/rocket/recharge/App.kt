/*
 * Holds one app-wide mutable string, SELECTEDCARRIER, in the companion object.
 */
package com.syrilin.rocket.recharge

import android.app.Application

class App : Application() {
    companion object {
        var SELECTEDCARRIER:String="attr_name"
    }
}
