/*
 * Shows the start-page ad in the same layout as SplashActivity but skips the agreement check and
 * SDK setup, calling showAd straight from onCreate. The start flag is set in onCreate and cleared
 * in onDestroy.
 */
package com.valrobex.adlibrary

import android.os.Bundle
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.valrobex.adlibrary.manager.AdController
import com.renlalio.baselibrary.BaseApplication

class SplashActivityAD : AppCompatActivity() {

    private lateinit var adController: AdController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        BaseApplication.setFromStart(true)

        adController = AdController(this, "start_page")
            .setContainer(findViewById<FrameLayout>(R.id.splashAd))

        adController.showAd()
    }

    override fun onDestroy() {
        super.onDestroy()
        BaseApplication.setFromStart(false)
    }
}
