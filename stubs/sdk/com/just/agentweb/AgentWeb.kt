// Stand-in for the AgentWeb library (com.just.agentweb): a WebView added to the given parent
// that loads the page.
package com.just.agentweb

import android.annotation.SuppressLint
import android.app.Activity
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient

class AgentWeb private constructor(val webView: WebView) {
    private var destroyed = false

    val webLifeCycle: WebLifeCycle = WebLifeCycle { destroy() }

    fun destroy() {
        if (destroyed) return
        destroyed = true
        (webView.parent as? ViewGroup)?.removeView(webView)
        webView.destroy()
    }

    /**
     * Only onDestroy exists here. The real AgentWeb's lifecycle also has onPause and onResume,
     * which pause and resume the WebView.
     */
    fun interface WebLifeCycle {
        fun onDestroy()
    }

    /** with(activity).setAgentWebParent(..).useDefaultIndicator().createAgentWeb().ready().go(url) */
    class Builder internal constructor(private val activity: Activity) {
        private var parent: ViewGroup? = null
        private var params: ViewGroup.LayoutParams? = null

        fun setAgentWebParent(parent: ViewGroup, params: ViewGroup.LayoutParams): Builder {
            this.parent = parent
            this.params = params
            return this
        }

        /** The stand-in draws no loading indicator. */
        fun useDefaultIndicator(): Builder = this

        fun createAgentWeb(): Builder = this

        fun ready(): Builder = this

        @SuppressLint("SetJavaScriptEnabled")
        fun go(url: String?): AgentWeb {
            val webView = WebView(activity)
            webView.settings.javaScriptEnabled = true
            webView.webViewClient = WebViewClient()
            parent?.addView(webView, params ?: ViewGroup.LayoutParams(-1, -1))
            if (url != null) webView.loadUrl(url)
            return AgentWeb(webView)
        }
    }

    companion object {
        @JvmStatic
        fun with(activity: Activity): Builder = Builder(activity)
    }
}
