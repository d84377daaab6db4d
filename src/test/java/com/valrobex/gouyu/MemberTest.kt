/*
 * Checks membership: choosing a plan and payment method, the payment page this opens, the later
 * question whether payment finished, and how a member account changes the drawer, banners and talk
 * button. Member status comes from the server. becomeMember marks the account and logs in again so
 * LoginBean.liveData carries vip 1, and every view check follows that value. started() reads and
 * consumes the next activity a page launched, so each call sees only launches made since the
 * previous one. Looper time is pushed eight seconds ahead wherever the payment question is
 * expected or must stay away.
 */
package com.valrobex.gouyu

import android.Manifest.permission.RECORD_AUDIO
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface.BUTTON_POSITIVE
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.TextView
import com.renlalio.baselibrary.bean.LoginBean
import com.renlalio.baselibrary.ui.OpenMemberActivity
import com.renlalio.baselibrary.ui.PlayActivity
import com.renlalio.baselibrary.ui.SignActivity
import com.renlalio.baselibrary.utils.RegisterLogin
import com.renlalio.baselibrary.utils.SPUtil
import com.valrobex.adlibrary.util.AdUtil
import com.valrobex.gouyu.ui.activity.HomeActivity
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class MemberTest : AppTest() {

    /**
     * Logs in with the phone and password that login() uses by default, so it must follow such a
     * login. The wait ends only when the refreshed user carries vip 1.
     */
    private fun becomeMember(id: Long) {
        server.setVip(id, 1)
        RegisterLogin(Host.app).loginPhone("13800138000", "pw123456", {}, { fail(it) })
        Host.waitFor("the member") { LoginBean.liveData.value?.vip == 1 }
    }

    /**
     * Unlike the HomeTest helper, this does not wait for the drawer to be shown.
     */
    private fun settings(home: HomeActivity) {
        home.findViewById<View>(R.id.openDraw).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The app as on a later start: the ad config is stored, so the home page shows its banner. */
    private fun homeWithAdConfig(): HomeActivity {
        AdUtil.askADConfig()
        Host.waitFor("the ad config") { SPUtil.getInstance().getString("home_page") != null }
        return home()
    }

    private fun memberPage() = Robolectric.buildActivity(OpenMemberActivity::class.java).setup().get()
    /**
     * nextStartedActivity removes the intent it returns, so a later call sees only later launches.
     * Null means nothing was started.
     */
    private fun started(from: Activity) = shadowOf(from).nextStartedActivity?.component?.className
    private fun click(from: android.app.Activity, vararg ids: Int) = ids.forEach { from.findViewById<View>(it).performClick() }
    private fun selected(from: android.app.Activity, vararg ids: Int) = ids.map { from.findViewById<View>(it).isSelected }

    /**
     * Depth-first search in child order. Returns the view itself when it already matches, or null
     * when no view in the tree is of cls.
     */
    private fun <T : View> find(v: View, cls: Class<T>): T? = if (cls.isInstance(v)) cls.cast(v)
        else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it), cls) } }

    @Test
    fun buyingOpensThePaymentPageAndIsAnsweredUnpaid() {
        val id = login()
        val home = home()
        settings(home)
        home.findViewById<View>(R.id.openMembers).performClick()
        val page = Host.next(home, OpenMemberActivity::class.java)
        // By default the first plan and the first payment method are selected. Clicking year, then
        // month, then wechat leaves one choice per group, the last one clicked.
        assertEquals(listOf(true, false, false, false, true, false),
            selected(page, R.id.perpetual, R.id.year, R.id.quarter, R.id.month, R.id.alipay, R.id.wechat))
        click(page, R.id.year, R.id.month, R.id.wechat)
        assertEquals(listOf(false, false, false, true, false, true),
            selected(page, R.id.perpetual, R.id.year, R.id.quarter, R.id.month, R.id.alipay, R.id.wechat))

        // With the agreement box unchecked, open starts nothing and shows a confirmation.
        // Confirming ticks the box and goes on to pay.
        click(page, R.id.open)
        assertNull(started(page))
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.confirm_payment_ok).performClick()
        assertTrue(page.findViewById<CheckBox>(R.id.smooth_check_box).isChecked)
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast())
        val pay = Host.next(page, PlayActivity::class.java)
        val url = shadowOf(find(pay.window.decorView, WebView::class.java)!!).lastLoadedUrl
        // The web view's URL must carry the account id inside the trade parameter and the chosen
        // plan's price.
        assertTrue(url, url.startsWith("https://www.pay-service.example/pay/wxh5/dafa.php?trade=VIP1_${id}_"))
        assertTrue(url, url.contains("price=46.66"))

        val before = LoginBean.liveData.value
        // Eight seconds of looper time bring up the question whether payment finished. Answering
        // yes re-fetches the user, which shows up as a new LiveData value.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8))
        val ask = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals("是否完成支付？", shadowOf(ask).message.toString())
        ask.getButton(BUTTON_POSITIVE).performClick()
        Host.waitFor("the check") { LoginBean.liveData.value !== before }
        // The server still records the account as unpaid, so vip stays 0 and no success toast
        // appears.
        assertEquals(id, LoginBean.liveData.value!!.id)
        assertEquals(0, LoginBean.liveData.value!!.vip)
        assertFalse(ShadowToast.showedToast("支付成功"))
    }

    @Test
    fun settingsMembershipButtonFollowsTheAccount() {
        val home = homeWithAdConfig()
        settings(home)
        // The banner container is read once here and checked again as the account changes.
        val banner = home.findViewById<ViewGroup>(R.id.bannerAd)
        click(home, R.id.openMembers)
        assertEquals(SignActivity::class.java.name, started(home))

        val id = login()
        // login() runs after the home page exists, so the label must update through the live user.
        assertEquals("普通用户:$id", home.findViewById<TextView>(R.id.loginUser).text.toString())
        click(home, R.id.openMembers)
        assertEquals(OpenMemberActivity::class.java.name, started(home))
        // A normal user keeps the banner that the stored config gave the page. After becomeMember,
        // the same container is empty.
        assertTrue(banner.childCount > 0)

        becomeMember(id)
        assertEquals("会员用户:$id", home.findViewById<TextView>(R.id.loginUser).text.toString())
        assertEquals(0, banner.childCount)
        click(home, R.id.openMembers)
        // A member gets a toast and no page.
        assertEquals("您当前已是VIP", ShadowToast.getTextOfLatestToast())
        assertNull(started(home))
    }

    @Test
    fun withoutAnAccountBuyingSendsToTheLoginFirstAndAClosedPageAsksNothing() {
        val controller = Robolectric.buildActivity(OpenMemberActivity::class.java).setup()
        val page = controller.get()
        // The box is ticked first, so the missing account is what stops the purchase, not the
        // agreement confirmation.
        click(page, R.id.smooth_check_box, R.id.open)
        assertEquals("请先注册账户", ShadowToast.getTextOfLatestToast())
        assertEquals(SignActivity::class.java.name, started(page))
        login()
        // Logging in alone must not count as a payment.
        assertFalse(ShadowToast.showedToast("支付成功"))
        click(page, R.id.open)
        assertEquals(PlayActivity::class.java.name, started(page))
        // Once the page is destroyed it asks nothing, even after eight seconds of looper time.
        controller.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8))
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
    }

    @Test
    fun aMemberBuysNothingAndHasNoAdsOrFreeUseLimit() {
        // The account is a member and the microphone is granted before the home page starts.
        becomeMember(login())
        shadowOf(Host.app).grantPermissions(RECORD_AUDIO)
        val home = homeWithAdConfig()
        assertEquals(0, home.findViewById<ViewGroup>(R.id.bannerAd).childCount)
        val voice = home.findViewById<View>(R.id.peopleVoice)
        // Each of four presses of the talk button shows the detecting text while held. None of
        // them starts another page, so repeated use sends the member nowhere.
        repeat(4) {
            voice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
            assertEquals("正在检测...", home.findViewById<TextView>(R.id.recognitionResult).text.toString())
            voice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, 0f, 0))
        }
        assertNull(started(home))

        val page = memberPage()
        // Even with the box ticked, a member's purchase stops at a toast. No page and no payment
        // question follow, even after eight seconds.
        click(page, R.id.smooth_check_box, R.id.open)
        assertEquals("您已是VIP用户", ShadowToast.getTextOfLatestToast())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8))
        assertNull(started(page))
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
    }
}
