// Stand-in for the AgentWeb library (com.just.agentweb): a WebView added to the given parent
// that loads the page; non-web links (e.g. a payment app's scheme) are handed to the system.
package com.just.agentweb

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ProgressBar

class AgentWeb private constructor(private val root: View, val webView: WebView) {
    private var destroyed = false

    val webLifeCycle: WebLifeCycle = WebLifeCycle { destroy() }

    fun destroy() {
        if (destroyed) return
        destroyed = true
        (root.parent as? ViewGroup)?.removeView(root)
        webView.stopLoading()
        webView.destroy()
    }

    fun interface WebLifeCycle {
        fun onDestroy()
    }

    /** with(activity).setAgentWebParent(..).useDefaultIndicator().createAgentWeb().ready().go(url) */
    class Builder internal constructor(private val activity: Activity) {
        private var parent: ViewGroup? = null
        private var params: ViewGroup.LayoutParams? = null
        private var indicator = false

        fun setAgentWebParent(parent: ViewGroup, params: ViewGroup.LayoutParams): Builder {
            this.parent = parent
            this.params = params
            return this
        }

        /** Shows a thin progress bar over the page while it loads. */
        fun useDefaultIndicator(): Builder {
            indicator = true
            return this
        }

        fun createAgentWeb(): Builder = this

        fun ready(): Builder = this

        @SuppressLint("SetJavaScriptEnabled")
        fun go(url: String?): AgentWeb {
            val webView = WebView(activity)
            webView.settings.javaScriptEnabled = true
            webView.settings.domStorageEnabled = true
            val frame = FrameLayout(activity)
            frame.addView(webView, FrameLayout.LayoutParams(-1, -1))
            val progress = ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal)
            if (indicator) {
                val height = (3 * activity.resources.displayMetrics.density).toInt()
                frame.addView(progress, FrameLayout.LayoutParams(-1, height))
            }
            webView.webViewClient = object : WebViewClient() {
                @Deprecated("Deprecated in Java")
                override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                    if (url.startsWith("http://") || url.startsWith("https://")) return false
                    try {
                        activity.startActivity(Intent.parseUri(url, Intent.URI_INTENT_SCHEME))
                    } catch (e: Exception) {
                        // no app handles this link
                    }
                    return true
                }

                override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
                    progress.visibility = View.VISIBLE
                }

                override fun onPageFinished(view: WebView, url: String?) {
                    progress.visibility = View.GONE
                }
            }
            webView.webChromeClient = object : WebChromeClient() {
                override fun onProgressChanged(view: WebView, newProgress: Int) {
                    progress.progress = newProgress
                }
            }
            parent?.addView(frame, params ?: ViewGroup.LayoutParams(-1, -1))
            if (url != null) webView.loadUrl(url)
            return AgentWeb(frame, webView)
        }
    }

    companion object {
        @JvmStatic
        fun with(activity: Activity): Builder = Builder(activity)
    }
}
