package com.valrobex.gouyu

import android.app.Activity
import com.valrobex.gouyu.ui.activity.HomeActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import stubserver.AppServer

/**
 * Starts the app as Android does, with Robolectric as the host and the server stand-in of
 * stubs/server, and prints what the screen shows. Run: mvn -q test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner::class)
class StartExample {
    @Test
    fun start() {
        val server = AppServer().start()
        try {
            Host.bindPlayAudioService()
            val launch = Host.app.packageManager.getLaunchIntentForPackage(Host.app.packageName)!!
            @Suppress("UNCHECKED_CAST")
            val cls = Class.forName(launch.component!!.className) as Class<Activity>
            val splash = Robolectric.buildActivity(cls, launch).setup().get()
            val dialog = ShadowDialog.getLatestDialog()
            println("== ${cls.simpleName}, dialog:\n" + Host.texts(dialog.window!!.decorView).joinToString("\n"))
            dialog.findViewById<android.view.View>(R.id.yes).performClick()
            Host.waitFor("the home page") { splash.isFinishing }
            val home = Host.next(splash, HomeActivity::class.java)
            println("== HomeActivity:\n" + Host.texts(home.window.decorView).joinToString("\n"))
        } finally {
            server.stop()
        }
    }
}
