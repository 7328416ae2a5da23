/*
 * Stateless helpers for screen size, dp/px conversion, view centers and turning a USSD code into a
 * dialable tel: Uri.
 */
package com.syrilin.rocket.recharge

import android.app.Dialog
import android.content.Context
import android.content.res.Resources
import android.net.Uri
import android.view.View

object Tools {
    private val subscribeDialog: Dialog? = null

    @JvmStatic
    fun getScreenWidth(): Int = Resources.getSystem().displayMetrics.widthPixels

    @JvmStatic
    fun getScreenHeight(): Int = Resources.getSystem().displayMetrics.heightPixels

    fun dpFromPx(context: Context, px: Float): Int {
        // Divides by density and rounds, so 30px at density 2.0 gives 15.
        return Math.round(px / context.resources.displayMetrics.density)
    }

    fun pxFromDp(context: Context, dp: Float): Int {
        return Math.round(dp * context.resources.displayMetrics.density)
    }

    fun getCenterX(view: View): Float {
        // width / 2 is integer division: x 10, width 5 gives 12.0.
        return view.x + view.width / 2
    }

    fun getCenterY(view: View): Float {
        return view.y + view.height / 2
    }

    fun ussdToCallableUri(ussd: String): Uri {
        var uriString = ""

        if (!ussd.startsWith("tel:"))
            uriString += "tel:"

        for (c in ussd.toCharArray()) {
            // Encoding '#' as %23 keeps Uri.parse from reading it as a fragment; *123# becomes
            // tel:*123%23.
            if (c == '#')
                uriString += Uri.encode("#")
            else
                uriString += c
        }

        return Uri.parse(uriString)
    }
}
