// Shared part of the ad network stand-ins (GDTAds, TTAdSdk): placeholder views, no network.
package adstandin

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Gravity
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

/**
 * A network's ads as plain placeholder views: a "广告" TextView tagged [TAG], no network.
 */
open class PlaceholderAds(private val network: String) {
    companion object {
        const val TAG = "ad_placeholder"  // 占位广告的 view tag
        const val SPLASH_MILLIS = 3000L   // 开屏停留时间
    }

    var appId: String? = null
        private set

    /**
     * init only stores and logs the app id. The real ad SDKs set themselves up when initialised,
     * which this does not.
     */
    fun init(context: Context, appId: String) {
        this.appId = appId
        Log.i(network, "init $appId")
    }

    // 开屏：占位后 SPLASH_MILLIS 在主线程关闭，再回调
    fun showSplash(container: FrameLayout, id: String, onClose: () -> Unit) {
        val view = placeholder(container.context, "splash $id", 240)
        container.removeAllViews()
        container.addView(view, MATCH_PARENT, MATCH_PARENT)
        Handler(Looper.getMainLooper()).postDelayed({
            container.removeView(view)
            onClose()
        }, SPLASH_MILLIS)
    }

    fun showBanner(container: FrameLayout, id: String) =
        show(container, placeholder(container.context, "banner $id", 60))

    fun showNative(container: FrameLayout, id: String) =
        show(container, placeholder(container.context, "native $id", 120))

    // 插屏：小对话框，占位 + 关闭
    fun showInterstitial(activity: Activity, id: String): Dialog {
        val dialog = Dialog(activity)
        val box = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(Color.WHITE)
            addView(placeholder(activity, "interstitial $id", 200))
            addView(TextView(activity).apply {
                text = "关闭"
                tag = "ad_close"
                gravity = Gravity.CENTER
                setPadding(0, 24, 0, 24)
                setOnClickListener { dialog.dismiss() }
            })
        }
        dialog.setContentView(box)
        dialog.show()
        return dialog
    }

    private fun show(container: FrameLayout, view: TextView) {
        container.removeAllViews()
        container.addView(view, MATCH_PARENT, view.minHeight)
    }

    private fun placeholder(context: Context, what: String, heightDp: Int) = TextView(context).apply {
        text = "广告"
        tag = TAG
        contentDescription = "$network $what"
        gravity = Gravity.CENTER
        textSize = 18f
        setTextColor(Color.parseColor("#4E342E"))
        setBackgroundColor(Color.parseColor("#FFE082"))
        minHeight = (heightDp * resources.displayMetrics.density).toInt()
    }
}
