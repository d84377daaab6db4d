/*
 * Robolectric tests that drive sign-in, registration, password retrieval, write-off and
 * third-party login through the app's activities, then check the outcome against server and
 * LoginBean. The helpers type into and tick views, tap a view and return the toast it causes,
 * confirm the latest AlertDialog, and fake WeChat's reply to WXEntryActivity. Tests needing an
 * existing account call login, then clear the app's copy with updateUserInfo(""), so the account
 * stays on the server while the app is logged out.
 */
package com.valrobex.gouyu

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.gardalix.maoyu.wxapi.WXEntryActivity
import com.renlalio.baselibrary.bean.LoginBean
import com.renlalio.baselibrary.ui.OpenMemberActivity
import com.renlalio.baselibrary.ui.RegisterActivity
import com.renlalio.baselibrary.ui.SignActivity
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.valrobex.gouyu.ui.activity.HomeActivity
import java.security.MessageDigest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class AccountTest : AppTest() {
    private val phone = "13800138000"
    /**
     * A getter, so each read sees the current LoginBean value rather than one captured earlier.
     */
    private val user get() = LoginBean.liveData.value

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    private fun Activity.tick(id: Int) { findViewById<CheckBox>(id).isChecked = true }
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Taps the view and returns the toast it leads to. */
    private fun Activity.tap(id: Int): String {
        // Counting toasts before the click makes the wait end only on a new toast, even one that
        // repeats an earlier text.
        val shown = ShadowToast.shownToastCount()
        findViewById<View>(id).performClick()
        Host.waitFor("a toast") { ShadowToast.shownToastCount() > shown }
        return ShadowToast.getTextOfLatestToast()
    }

    /**
     * Presses the positive button of the most recent AlertDialog, such as the write-off
     * confirmation, and returns the next toast.
     */
    private fun confirm(): String {
        val shown = ShadowToast.shownToastCount()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Host.waitFor("a toast") { ShadowToast.shownToastCount() > shown }
        return ShadowToast.getTextOfLatestToast()
    }

    private fun sign() = Robolectric.buildActivity(SignActivity::class.java).setup().get()
    /**
     * nextStartedActivity removes the intent it returns, so each started activity is seen once;
     * null means nothing was started.
     */
    private fun started(from: Activity) = shadowOf(from).nextStartedActivity?.component?.className

    /**
     * Opens the drawer and waits until the settings page is shown, returning the same activity for
     * chaining.
     */
    private fun settings(home: HomeActivity) = home.apply {
        findViewById<View>(R.id.openDraw).performClick()
        Host.waitFor("the settings page") { findViewById<View>(R.id.viewSwitcher)?.isShown == true }
    }

    /** Starts WXEntryActivity as WeChat does after an auth request. */
    private fun weChatAnswers(errCode: Int, code: String = "abc"): WXEntryActivity {
        // The extras carry a SendAuth.Resp with the given errCode and code, as an auth reply
        // would.
        val extras = Bundle().also { SendAuth.Resp().apply { this.errCode = errCode; this.code = code }.toBundle(it) }
        val content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID"
        val version = 638058496
        // The checksum is the lowercase hex MD5 of characters 1 to 8 of the joined content,
        // version and fixed suffix, passed as bytes.
        val sum = MessageDigest.getInstance("MD5")
            .digest("$content${version}com.tencent.mmmMcShCsTr".substring(1, 9).toByteArray())
            .joinToString("") { "%02x".format(it) }.toByteArray()
        // The token key and the _mmessage_ extras travel with the response so the SDK code in
        // WXEntryActivity can treat the intent as a WeChat reply.
        val intent = Intent(Host.app, WXEntryActivity::class.java).putExtras(extras)
            .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
            .putExtra("_mmessage_content", content).putExtra("_mmessage_sdkVersion", version)
            .putExtra("_mmessage_appPackage", "com.tencent.mm").putExtra("_mmessage_checksum", sum)
        return Robolectric.buildActivity(WXEntryActivity::class.java, intent).setup().get()
    }

    /**
     * Logs in from settings twice with the same account, first as a normal user (vip 0), then as a
     * member (vip 1). Only the normal user is sent on to OpenMemberActivity, and each round ends
     * with a logout so the next one starts from the login button.
     */
    @Test
    fun phoneLoginFromSettingsOpensMembershipForANormalUserOnly() {
        val id = login(phone, "pw123456").also { LoginBean.updateUserInfo("") }
        val home = settings(home())
        for (vip in 0..1) {
            server.setVip(id, vip)
            home.findViewById<View>(R.id.logIn).performClick()
            val sign = Host.next(home, SignActivity::class.java)
            sign.type(R.id.userNameEdit, phone)
            sign.type(R.id.userPasswordEdit, "pw123456")
            sign.tick(R.id.check_agreement)
            assertEquals("登录成功", sign.tap(R.id.sign))
            assertTrue(sign.isFinishing)
            assertEquals(if (vip == 0) OpenMemberActivity::class.java.name else null, started(sign))
            // The label prefix follows the vip flag set on the server just before this login.
            assertEquals((if (vip == 0) "普通用户:" else "会员用户:") + id, home.text(R.id.loginUser))
            home.findViewById<View>(R.id.signOut).performClick()
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            // The logout completes after the dialog click, so the test waits for the user to
            // clear.
            Host.waitFor("the logout") { user == null }
            assertTrue(home.findViewById<View>(R.id.logIn).isShown)
        }
    }

    /**
     * Without the agreement tick all three buttons refuse before any other check. After the tick,
     * a 10-digit number gets the length message and the right number with a wrong password gets
     * 密码错误, leaving no user and the screen open.
     */
    @Test
    fun signScreenRefusesWithoutAgreementShortNumberOrWrongPassword() {
        login(phone, "pw123456").also { LoginBean.updateUserInfo("") }
        val sign = sign()
        sign.type(R.id.userNameEdit, phone)
        sign.type(R.id.userPasswordEdit, "wrong")
        for (button in listOf(R.id.sign, R.id.qqIcon, R.id.weIcon))
            assertEquals("请阅读并授权《用户协议》和《隐私政策》", sign.tap(button))
        sign.tick(R.id.check_agreement)
        sign.type(R.id.userNameEdit, "1380013800")
        assertEquals("请输入11位的手机号", sign.tap(R.id.sign))
        sign.type(R.id.userNameEdit, phone)
        assertEquals("密码错误", sign.tap(R.id.sign))
        assertNull(user)
        assertFalse(sign.isFinishing)
    }

    /**
     * A fresh number registers: sending a code disables the button and starts a countdown, and a
     * second tap is refused. The countdown is then cut short, and registering logs in, closes both
     * screens and opens OpenMemberActivity.
     */
    @Test
    fun registerSendsCodeCountsDownRegistersAndLogsIn() {
        val sign = sign()
        sign.findViewById<View>(R.id.signIn).performClick()
        val reg = Host.next(sign, RegisterActivity::class.java)
        reg.type(R.id.userNameEdit, phone)
        assertEquals("发送成功", reg.tap(R.id.verification))
        val button = reg.findViewById<TextView>(R.id.verification)
        assertFalse(button.isEnabled)
        Host.waitFor("the count-down") { button.text == "59s" }
        assertEquals("请等满60s后再试", reg.tap(R.id.verification))
        // Reflection sets the task's private field t to 1, so the countdown ends without waiting
        // out the remaining seconds.
        reg.timerTask!!.javaClass.getDeclaredField("t").apply { isAccessible = true }.setInt(reg.timerTask, 1)
        Host.waitFor("the count-down's end") { button.text == "获取验证码" && button.isEnabled }
        reg.type(R.id.verificationEdit, server.codeFor(phone)!!)
        reg.type(R.id.passwordEdit, "pw123456")
        reg.tick(R.id.smooth_check_box)
        reg.findViewById<View>(R.id.sign).performClick()
        Host.waitFor("the login") { reg.isFinishing }
        // showedToast finds the registration toast even though the later login toast is the latest
        // one.
        assertTrue(ShadowToast.showedToast("注册成功"))
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast())
        assertEquals(server.userId(phone), user?.id)
        assertTrue(sign.isFinishing)
        assertEquals(OpenMemberActivity::class.java.name, started(sign))
    }

    /**
     * Walks the register screen's refusals in the order they fire. It ends with the correct code
     * for a number that login already created, so the server refuses it as taken and no user is
     * stored.
     */
    @Test
    fun registerScreenRefusesBadInputWrongCodeAndATakenNumber() {
        login(phone, "pw123456").also { LoginBean.updateUserInfo("") }
        val reg = Robolectric.buildActivity(RegisterActivity::class.java,
            RegisterActivity.getIntent(Host.app, RegisterActivity.FLAG_REGISTER)).setup().get()
        assertEquals("请先输入手机号，再获取验证码", reg.tap(R.id.verification))
        reg.type(R.id.userNameEdit, "1380013800")
        assertEquals("请输入正确的手机号", reg.tap(R.id.verification))
        assertEquals("请先勾选下方按钮", reg.tap(R.id.sign))
        reg.tick(R.id.smooth_check_box)
        assertEquals("手机号格式错误", reg.tap(R.id.sign))
        reg.type(R.id.userNameEdit, phone)
        assertEquals("验证码不能为空", reg.tap(R.id.sign))
        assertEquals("发送成功", reg.tap(R.id.verification))
        val code = server.codeFor(phone)!!
        // Chooses a code that cannot equal the issued one.
        reg.type(R.id.verificationEdit, if (code == "000000") "000001" else "000000")
        assertEquals("密码不能为空", reg.tap(R.id.sign))
        reg.type(R.id.passwordEdit, "other")
        // The code sent a moment ago keeps the resend locked.
        assertEquals("请等满60s后再试", reg.tap(R.id.verification))
        assertEquals("验证码错误", reg.tap(R.id.sign))
        reg.type(R.id.verificationEdit, code)
        assertEquals("号码已被注册", reg.tap(R.id.sign))
        assertNull(user)
        assertFalse(reg.isFinishing)
    }

    /**
     * Retrieve password sets a new password for an existing account: a wrong code is refused, and
     * the right one updates the account, logs it in and closes both screens.
     */
    @Test
    fun retrievePasswordSetsTheNewOneAndLogsIn() {
        val id = login(phone, "old").also { LoginBean.updateUserInfo("") }
        val sign = sign()
        sign.findViewById<View>(R.id.retrievePassword).performClick()
        val reg = Host.next(sign, RegisterActivity::class.java)
        assertEquals("找回密码", reg.text(R.id.titleText))
        reg.type(R.id.userNameEdit, phone)
        assertEquals("发送成功", reg.tap(R.id.verification))
        val code = server.codeFor(phone)!!
        reg.type(R.id.verificationEdit, if (code == "000000") "000001" else "000000")
        reg.type(R.id.passwordEdit, "new")
        assertEquals("验证码错误", reg.tap(R.id.sign))
        reg.type(R.id.verificationEdit, code)
        reg.findViewById<View>(R.id.sign).performClick()
        Host.waitFor("the login") { reg.isFinishing }
        assertTrue(ShadowToast.showedToast("修改密码成功"))
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast())
        // The same id shows that the existing account was updated rather than a new one created.
        assertEquals(id, user?.id)
        assertTrue(sign.isFinishing)
    }

    /**
     * Confirming write-off deletes the account on the server, clears the user and switches
     * settings back to the logged-out layout.
     */
    @Test
    fun writeOffDeletesTheAccountAndLogsOut() {
        val id = login()
        val home = settings(home())
        home.findViewById<View>(R.id.writeOff).performClick()
        assertEquals("注销成功", confirm())
        assertFalse(server.userExists(id))
        assertNull(user)
        assertTrue(home.findViewById<View>(R.id.logIn).isShown)
        assertFalse(home.findViewById<View>(R.id.writeOff).isShown)
    }

    @Test
    fun writeOffRefusedOrWithoutStoredUserKeepsEverything() {
        val id = login()
        val home = settings(home())
        // Stores a user with id 1, which the server refuses as unknown, so that user stays logged
        // in.
        LoginBean.updateUserInfo("{\"id\":1}")
        home.findViewById<View>(R.id.writeOff).performClick()
        assertEquals("账号不存在", confirm())
        assertEquals(1L, user?.id)
        home.findViewById<View>(R.id.writeOff).performClick()
        // The user is cleared after the dialog opens but before confirming, so the confirmation
        // finds no stored user; the failure toast follows and the real account survives.
        LoginBean.updateUserInfo("")
        assertEquals("注销失败，请重试", confirm())
        assertTrue(server.userExists(id))
    }

    /**
     * With no WeChat app installed, the button refuses. Two faked replies with errCode 0 each log
     * in through openid with type 0, the second reusing the first account. errCode -2 only closes
     * the entry screen, and an empty code ends in 登录失败 with no user.
     */
    @Test
    fun weChatButtonNeedsTheAppAndItsAnswerRegistersOnceAndLogsIn() {
        val sign = sign()
        sign.tick(R.id.check_agreement)
        assertEquals("您的设备未安装微信客户端", sign.tap(R.id.weIcon))
        var id: Long? = null
        repeat(2) {
            val entry = weChatAnswers(0)
            Host.waitFor("the WeChat login") { user != null }
            assertEquals("登录成功", ShadowToast.getTextOfLatestToast())
            assertTrue(entry.isFinishing)
            assertNotNull(user!!.openid)
            assertEquals(0, user!!.type)
            assertEquals(id ?: user!!.id, user!!.id)
            id = user!!.id
            LoginBean.updateUserInfo("")
        }
        assertTrue(sign.isFinishing)
        assertTrue(weChatAnswers(-2).isFinishing)
        val refused = weChatAnswers(0, code = "")
        Host.waitFor("the refusal") { refused.isFinishing }
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast())
        assertNull(user)
    }

    /**
     * QQ login completes from the tap alone: the first round registers the account and the second
     * reuses it. Both rounds open OpenMemberActivity with user type 1.
     */
    @Test
    fun qqLoginRegistersOnceAndLogsIn() {
        var id: Long? = null
        repeat(2) {
            val sign = sign()
            sign.tick(R.id.check_agreement)
            assertEquals("登录成功", sign.tap(R.id.qqIcon))
            assertTrue(sign.isFinishing)
            assertEquals(OpenMemberActivity::class.java.name, started(sign))
            assertEquals(1, user!!.type)
            assertEquals(id ?: user!!.id, user!!.id)
            id = user!!.id
            LoginBean.updateUserInfo("")
        }
    }
}
