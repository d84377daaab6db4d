/*
 * Loads the URL passed in through getIntent into an AgentWeb view that fills play_web_container,
 * and ties the web view's teardown to the activity's onDestroy.
 */
package com.renlalio.baselibrary.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.just.agentweb.AgentWeb
import com.renlalio.baselibrary.R

/** Payment page: shows the payment URL in a web view. Back (button or key) finishes it. */
class PlayActivity : AppCompatActivity(R.layout.activity_play) {

    companion object {
        private const val URL_KEY = "url"

        fun getIntent(context: Context, url: String): Intent {
            return Intent(context, PlayActivity::class.java).putExtra(URL_KEY, url)
        }
    }

    private var agentWeb: AgentWeb? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<ImageView>(R.id.goBack)?.setOnClickListener { finish() }
        // The -1 sizes are MATCH_PARENT for both width and height; go() starts loading the URL
        // read from the intent extra.
        agentWeb = AgentWeb.with(this)
            .setAgentWebParent(
                findViewById<FrameLayout>(R.id.play_web_container)!!,
                FrameLayout.LayoutParams(-1, -1)
            )
            .useDefaultIndicator()
            .createAgentWeb()
            .ready()
            .go(intent.getStringExtra(URL_KEY))
    }

    /**
     * Destroys the web view through AgentWeb's lifecycle before the activity's own teardown; the
     * safe call covers agentWeb never having been assigned.
     */
    override fun onDestroy() {
        agentWeb?.webLifeCycle?.onDestroy()
        super.onDestroy()
    }
}
