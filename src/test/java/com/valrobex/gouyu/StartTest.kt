/*
 * Drives the splash screen's agreement dialog on a first start. Accepting reaches the home page
 * and leaves the fetched ad settings stored, while declining finishes the splash screen without
 * opening another page.
 */
package com.valrobex.gouyu

import com.renlalio.baselibrary.utils.SPUtil
import com.valrobex.adlibrary.SplashActivity
import com.valrobex.gouyu.ui.activity.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class StartTest : AppTest() {

    @Test
    fun firstStartAcceptedGoesHomeAndFetchesTheAdConfig() {
        // This is set before the splash is built, because the test expects the agreement dialog to
        // be showing as soon as setup() returns.
        SPUtil.getInstance().putBoolean("AGREEMENT_KEY", false)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.yes).performClick()
        Host.waitFor("the home page") { splash.isFinishing }
        val home = Host.next(splash, HomeActivity::class.java)
        assertTrue(Host.texts(home.window.decorView).contains("猫语库"))
        // These two values come from the ad configuration fetched during the start. 5 is the
        // period the test expects to have been stored.
        assertTrue(SPUtil.getInstance().getBoolean("ad_splash_status"))
        assertEquals(5, SPUtil.getInstance().getInt("ad_spread_period"))
    }

    @Test
    fun declineClosesTheApp() {
        SPUtil.getInstance().putBoolean("AGREEMENT_KEY", false)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.no).performClick()
        // Declining finishes the splash screen itself, and the next line checks that no page was
        // started in its place.
        assertTrue(splash.isFinishing)
        assertNull(shadowOf(splash).nextStartedActivity)
    }
}
