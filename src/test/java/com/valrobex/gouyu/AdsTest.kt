/*
 * Checks where the app shows ads and where it does not, running real activities under Robolectric
 * against the server that AppTest starts before each test. The app stores the ad config it
 * fetches, so a test usually launches once to store the config and then judges the next launch.
 * splashConfig rewrites that config on the server before the app asks for it. ad() finds an ad by
 * its placeholder tag, so each assertion asks whether that tag sits under a given container.
 */
package com.valrobex.gouyu

import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import com.google.gson.JsonParser
import com.renlalio.baselibrary.ForegroundObserver
import com.renlalio.baselibrary.utils.SPUtil
import com.valrobex.adlibrary.SplashActivity
import com.valrobex.adlibrary.SplashActivityAD
import com.valrobex.adlibrary.util.AdUtil
import com.valrobex.gouyu.ui.activity.HomeActivity
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class AdsTest : AppTest() {

    /**
     * Searches the whole subtree. A null container also gives null, so assertNull holds when the
     * page lacks the container as well as the ad.
     */
    private fun ad(container: View?): View? = container?.findViewWithTag("ad_placeholder")

    private fun idle(millis: Long) = shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /**
     * Builds on whatever config the server holds now, so calls stack. The result goes to a fresh
     * temp file and the previous file is left unchanged. Only launches or askADConfig calls made
     * afterwards see it.
     */
    private fun splashConfig(status: Boolean, seconds: Int) {
        val config = JsonParser.parseString(server.adConfigFile.readText()).asJsonObject
        config.getAsJsonObject("start_page").getAsJsonObject("spread_screen").apply {
            addProperty("status", status)
            addProperty("times", seconds)
        }
        server.adConfigFile = File.createTempFile("ad_config", ".json").apply {
            deleteOnExit()
            writeText(config.toString())
        }
    }

    @Test
    fun splashAdShowsBeforeHomeWhenTheConfigTurnsItOn() {
        // This first launch fetches and stores the ad config. The splash built next is the one
        // expected to show the ad.
        home()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        idle(1000)
        assertNotNull(ad(splash.findViewById(R.id.splashAd)))
        assertFalse(splash.isFinishing)
        Host.waitFor("the splash ad to close") { splash.isFinishing }
        Host.next(splash, HomeActivity::class.java)
    }

    @Test
    fun noSplashAdWhenTheConfigTurnsItOff() {
        splashConfig(false, 5)
        home()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // With the splash turned off, it finishes without any looper time passing and never adds a
        // placeholder.
        idle(0)
        assertTrue(splash.isFinishing)
        assertNull(ad(splash.findViewById(R.id.splashAd)))
    }

    @Test
    fun aConfigWithoutADataObjectLeavesTheStartAlone() {
        server.adConfigFile = File.createTempFile("ad_config", ".json").apply { deleteOnExit(); writeText("[]") }
        AdUtil.askADConfig()
        // Each of the 20 rounds gives the network thread 50 ms of real time and then runs 50 ms of
        // looper tasks. The fetch and its callback finish before home() checks that a top-level
        // array still lets the app reach the home page.
        repeat(20) { Thread.sleep(50); idle(50) } // the local server answers well within this
        home()
    }

    @Test
    fun bannersFollowEachPagesConfigAndMembersSeeNone() {
        home()
        val home = home()
        assertNotNull(ad(home.findViewById(R.id.bannerAd)))
        home.findViewById<View>(R.id.dog_language).performClick()
        idle(500)
        // The dog library page is the last fragment added. Its config has no banner, unlike the
        // home page.
        val dogPage = home.supportFragmentManager.fragments.last().requireView()
        assertNull(ad(dogPage.findViewById(R.id.bannerAd)))

        server.setVip(login(), 1)
        login()
        val memberHome = home()
        assertNull(ad(memberHome.findViewById(R.id.bannerAd)))
    }

    @Test
    fun splashAdAfterALongerStopThanThePeriodOnly() {
        splashConfig(true, 1)
        AdUtil.askADConfig()
        Host.waitFor("the ad config") { SPUtil.getInstance().getBoolean("ad_splash_status") }
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup()
        // opened without the splash, home's own start already counts as a return
        shadowOf(home.get()).nextStartedActivity
        // the period is measured on the wall clock
        fun backAndForth(millis: Long): Boolean {
            // Each round stops home, lets the given real time pass and brings it back, then
            // reports whether the ad splash was started. When it was, the splash runs to its close
            // and is destroyed so the next round starts clean.
            home.pause().stop()
            Thread.sleep(millis)
            home.restart().resume()
            val intent = shadowOf(home.get()).nextStartedActivity ?: return false
            assertEquals(SplashActivityAD::class.java.name, intent.component?.className)
            val splashAd = Robolectric.buildActivity(SplashActivityAD::class.java, intent).setup()
            assertNotNull(ad(splashAd.get().findViewById(R.id.splashAd)))
            Host.waitFor("the splash ad to close") { splashAd.get().isFinishing }
            splashAd.pause().stop().destroy()
            return true
        }
        assertFalse(backAndForth(0))
        assertTrue(backAndForth(1100))

        // The test expects hideAd to skip only the next return, even after 1100 ms. The return
        // after it shows the splash again.
        ForegroundObserver.hideAd = true
        assertFalse(backAndForth(1100))
        assertTrue(backAndForth(1100))
    }

    @Test
    fun exitDialogCancelStaysConfirmLeaves() {
        home()
        val home = home()
        val back = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back)
        var dialog = ShadowDialog.getLatestDialog()
        assertNotNull(ad(dialog.findViewById<FrameLayout>(R.id.exitAd)))
        dialog.findViewById<View>(R.id.exitCancel).performClick()
        assertFalse(dialog.isShowing)
        assertFalse(home.isFinishing)

        home.onKeyDown(KeyEvent.KEYCODE_BACK, back)
        dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.exitConfirm).performClick()
        assertTrue(home.isFinishing)
    }
}
