/*
 * Drives the home page through its views the way a user would. It covers the agreement dialog and
 * its links, the cat and dog tabs with a spoken answer, the three sound libraries, the settings
 * drawer with login, about and feedback, logout and the back key. tap clicks and then drains the
 * main looper, so every check after it sees the click's effects. Library checks go through the
 * PlayAudioService that AppTest binds. play() counts a clip as playing only once the service's
 * player reads the app's local copy, which is how the cache test tells a download from a reuse.
 */
package com.valrobex.gouyu

import android.app.Activity
import android.content.DialogInterface
import android.os.Looper
import android.os.SystemClock
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.baidu.speech.EventManagerFactory
import com.renlalio.baselibrary.bean.LoginBean
import com.renlalio.baselibrary.ui.AboutActivity
import com.renlalio.baselibrary.ui.AgreementContentActivity
import com.renlalio.baselibrary.utils.RegisterLogin
import com.renlalio.baselibrary.utils.SPUtil
import com.valrobex.adlibrary.ExitDialog
import com.valrobex.adlibrary.SplashActivity
import com.valrobex.gouyu.bean.AnimalBean
import com.valrobex.gouyu.network.AnimalAudioManager
import com.valrobex.gouyu.ui.activity.FeedBackActivity
import com.valrobex.gouyu.ui.activity.HomeActivity
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource

class HomeTest : AppTest() {

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun tap(a: Activity, id: Int) { a.findViewById<View>(id).performClick(); idle() }
    private fun texts(a: Activity) = Host.texts(a.window.decorView)

    /**
     * Opens the drawer and returns the settings container once it is shown. The back-key test uses
     * the returned view to see the page hidden.
     */
    private fun settings(home: HomeActivity): View {
        tap(home, R.id.openDraw)
        return home.findViewById<View>(R.id.viewSwitcher).also { v -> Host.waitFor("the settings page") { v.isShown } }
    }

    /**
     * Without a real window the RecyclerView may not be laid out yet, so a missing holder triggers
     * an explicit 1080 by 1920 measure and layout. A position that still has no holder after that
     * fails on the !!.
     */
    private fun item(rv: RecyclerView, i: Int): View {
        idle()
        rv.findViewHolderForAdapterPosition(i)?.let { return it.itemView }
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 1920)
        return rv.findViewHolderForAdapterPosition(i)!!.itemView
    }

    /**
     * This is where play() expects the downloaded copy of a clip: under files/animal_audio, named
     * by the clip's id.
     */
    private fun clipFile(clip: AnimalBean) = File(Host.app.filesDir, "animal_audio/${clip.id}")

    /** Taps clip [i] and waits until it is downloaded and playing, highlighted. */
    private fun play(rv: RecyclerView, clips: Array<AnimalBean>, i: Int) {
        item(rv, i).performClick()
        val source = DataSource.toDataSource(clipFile(clips[i]).absolutePath)
        // Matching the data source proves the player was given the local file path. Host gives
        // every clip a 500 ms length, so playback also ends soon after.
        Host.waitFor("${clips[i].name} playing") { service.isPlay() && shadowOf(service.mediaPlayer).dataSource == source }
        assertTrue(clipFile(clips[i]).length() > 44)
        assertTrue(item(rv, i).isSelected)
    }

    /** Opens a library page from the translation page; checks its title and grid. */
    private fun library(home: HomeActivity, tab: Int, list: Int, title: String, clips: Array<AnimalBean>): RecyclerView {
        tap(home, tab)
        val rv = home.findViewById<RecyclerView>(list)
        Host.waitFor("the library page") { rv.isShown }
        assertTrue(texts(home).contains(title))
        // The grid must list the clips in the same order as the given array, read item by item
        // through item().
        assertEquals(clips.map { it.name }, clips.indices.map { item(rv, it).findViewById<TextView>(R.id.cat_dog_title).text.toString() })
        return rv
    }

    /**
     * Back on a library page hides it and stops playback, and the translation page shows again,
     * recognised by its tab label.
     */
    private fun backHidesAndPauses(home: HomeActivity, rv: RecyclerView) {
        tap(home, R.id.back)
        Host.waitFor("the page hidden") { !rv.isShown }
        assertFalse(service.isPlay())
        assertTrue(texts(home).contains("猫语"))
    }

    @Test
    fun agreementLinksShowTheirTexts() {
        // With the agreement not yet accepted, the splash shows its dialog instead of moving on.
        SPUtil.getInstance().putBoolean("AGREEMENT_KEY", false)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val dialog = ShadowDialog.getLatestDialog()
        val text = dialog.findViewById<TextView>(R.id.agreementContent)
        val spanned = text.text as Spanned
        // single() fails unless exactly one clickable span covers exactly that title, so a missing
        // link fails the test and so does a duplicate.
        val privacy = spanned.getSpans(0, spanned.length, ClickableSpan::class.java)
            .single { spanned.subSequence(spanned.getSpanStart(it), spanned.getSpanEnd(it)).toString() == "《隐私政策》" }
        privacy.onClick(text)
        assertAgreement(Host.next(splash, AgreementContentActivity::class.java), "隐私政策", R.string.agreement_yinsi)
        // Accepting lets the splash finish and start the home page. The same two texts must then
        // be reachable from the settings drawer.
        dialog.findViewById<View>(R.id.yes).performClick()
        Host.waitFor("the home page") { splash.isFinishing }
        val home = Host.next(splash, HomeActivity::class.java)
        settings(home)
        tap(home, R.id.userProtocol)
        assertAgreement(Host.next(home, AgreementContentActivity::class.java), "用户协议", R.string.agreement_fuwu)
        tap(home, R.id.privacyStatement)
        assertAgreement(Host.next(home, AgreementContentActivity::class.java), "隐私政策", R.string.agreement_yinsi)
    }

    /**
     * Each agreement page must show its title and the full string resource as content, and that
     * content must begin with the title.
     */
    private fun assertAgreement(page: AgreementContentActivity, title: String, text: Int) {
        assertEquals(title, page.findViewById<TextView>(R.id.titleText).text.toString())
        val content = page.findViewById<TextView>(R.id.content).text.toString()
        assertEquals(page.getString(text), content)
        assertTrue(content.startsWith(title))
    }

    @Test
    fun catDogTabsChooseTheAnimalThatAnswers() {
        shadowOf(Host.app).grantPermissions(android.Manifest.permission.RECORD_AUDIO)
        // Set before the home page starts. AppTest resets heard to null before every test.
        EventManagerFactory.heard = "你好"
        val home = home()
        // speak holds the talk button and takes the clip the service chose as the answer, then
        // waits until AnimalAudioManager has that clip's audio. The assertions then check which
        // animal's set the answer came from.
        val speak = { press(home.findViewById(R.id.peopleVoice)); service.currentPlayAudio!!.also { c ->
            Host.waitFor("the answer") { AnimalAudioManager.getAnimalAudio(c, Host.app) != null } } }
        tap(home, R.id.dogButton)
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.dog_Underline).visibility)
        assertEquals(View.INVISIBLE, home.findViewById<View>(R.id.cat_Underline).visibility)
        assertEquals(R.mipmap.ic_dog, shadowOf(home.findViewById<ImageView>(R.id.animalVoice).drawable).createdFromResId)
        assertTrue(speak() in AnimalResources.dogResources)
        tap(home, R.id.catButton)
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.cat_Underline).visibility)
        assertEquals(View.INVISIBLE, home.findViewById<View>(R.id.dog_Underline).visibility)
        assertEquals(R.mipmap.ic_cat, shadowOf(home.findViewById<ImageView>(R.id.animalVoice).drawable).createdFromResId)
        assertTrue(speak() in AnimalResources.catResources)
    }

    private fun press(v: View) {
        // The ACTION_UP carries an event time 500 ms after the ACTION_DOWN, so the view sees a
        // half-second hold without the test waiting. The looper then runs whatever the release
        // posted.
        val t = SystemClock.uptimeMillis()
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 10f, 10f, 0))
        idle()
    }

    @Test
    fun catLibraryDownloadsOnceThenPlaysFromCache() {
        val home = home()
        val cats = AnimalResources.catResources
        val rv = library(home, R.id.cat_language, R.id.animalRecycler, "猫语库", cats)
        play(rv, cats, 0)
        // The clip lasts 500 ms, so the service stops on its own and the grid drops the highlight.
        Host.waitFor("the clip's end") { !service.isPlay() }
        assertFalse(item(rv, 0).isSelected)
        // The cached file is dated 1000 and still has that date after clip 0 plays again. That
        // shows the replay reused the file instead of downloading it again.
        clipFile(cats[0]).setLastModified(1000)
        play(rv, cats, 1)
        play(rv, cats, 0)
        assertEquals(1000, clipFile(cats[0]).lastModified())
        backHidesAndPauses(home, rv)
        // Reopening the page must not bring back the highlight of the clip that back stopped.
        tap(home, R.id.cat_language)
        Host.waitFor("the page shown again") { rv.isShown }
        assertFalse(item(rv, 0).isSelected)
    }

    @Test
    fun dogLibraryPlaysAClip() {
        val home = home()
        val rv = library(home, R.id.dog_language, R.id.animalRecycler, "狗语库", AnimalResources.dogResources)
        play(rv, AnimalResources.dogResources, 2)
        backHidesAndPauses(home, rv)
    }

    @Test
    fun zooLibraryPlaysAClip() {
        val home = home()
        val rv = library(home, R.id.zoo_language, R.id.zoomRecycler, "其他动物语言库", AnimalResources.zooResources)
        play(rv, AnimalResources.zooResources, 1)
        backHidesAndPauses(home, rv)
    }

    @Test
    fun settingsShowLoginState() {
        val home = home()
        settings(home)
        // Logged out, the drawer shows both logged-out labels and hides sign-out. After login, the
        // label carries the account id and sign-out appears.
        assertTrue(texts(home).containsAll(listOf("登录/注册", "未登录")))
        assertFalse(home.findViewById<View>(R.id.signOut).isShown)
        val id = login()
        Host.waitFor("a normal user") { texts(home).contains("普通用户:$id") }
        assertFalse(texts(home).contains("登录/注册"))
        assertTrue(home.findViewById<View>(R.id.signOut).isShown)
        // The member label appears only after a fresh login fetches the user that the server now
        // marks as vip.
        server.setVip(id, 1)
        RegisterLogin(Host.app).loginPhone("13800138000", "pw123456", {}, { throw AssertionError(it) })
        Host.waitFor("a member") { texts(home).contains("会员用户:$id") }
    }

    @Test
    fun aboutShowsNameAndVersion() {
        val home = home()
        settings(home)
        tap(home, R.id.aboutUs)
        val about = texts(Host.next(home, AboutActivity::class.java))
        // The texts are passed as the failure message, so a miss shows what the page did display.
        assertTrue(about.toString(), about.containsAll(listOf("猫狗翻译器", "版本号：1.0.0")))
    }

    @Test
    fun feedbackRefusesEmptyTextAndSendsTheRest() {
        val home = home()
        settings(home)
        tap(home, R.id.feedback)
        val page = Host.next(home, FeedBackActivity::class.java)
        // An empty submit is refused with a toast and the page stays open. The server must then
        // hold exactly the one text that was sent.
        tap(page, R.id.submit)
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast())
        assertFalse(page.isFinishing)
        page.findViewById<EditText>(R.id.feedbackEdit).setText("翻译很有趣")
        tap(page, R.id.submit)
        Host.waitFor("the page to close") { page.isFinishing }
        assertEquals("提交成功，感谢您的反馈", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("翻译很有趣"), server.feedbacks)
    }

    /**
     * Opens the logout question from the given view, checks its text and answers with the given
     * button. The test reaches the same question from sign-out and from the user label.
     */
    private fun answerLogout(home: HomeActivity, from: Int, button: Int) {
        tap(home, from)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(Host.texts(dialog.window!!.decorView).contains("是否要退出登录？"))
        dialog.getButton(button).performClick()
        idle()
    }

    @Test
    fun logoutClearsTheStoredUser() {
        val id = login()
        val home = home()
        settings(home)
        // The negative answer keeps the user. The positive one clears both the live user and the
        // stored login info, and the drawer shows the login prompt again.
        answerLogout(home, R.id.signOut, DialogInterface.BUTTON_NEGATIVE)
        assertEquals(id, LoginBean.liveData.value?.id)
        answerLogout(home, R.id.signOut, DialogInterface.BUTTON_POSITIVE)
        assertNull(LoginBean.liveData.value)
        assertEquals("", SPUtil.getInstance().getString(LoginBean.LOGIN_INFO))
        assertTrue(texts(home).contains("登录/注册"))
        // Logging in again brings the user label back, and tapping it offers the same logout.
        RegisterLogin(Host.app).loginPhone("13800138000", "pw123456", {}, { throw AssertionError(it) })
        Host.waitFor("the login") { texts(home).contains("普通用户:$id") }
        answerLogout(home, R.id.loginUser, DialogInterface.BUTTON_POSITIVE)
        assertNull(LoginBean.liveData.value)
        assertEquals("", SPUtil.getInstance().getString(LoginBean.LOGIN_INFO))
    }

    @Test
    fun backKeyHidesTheOpenPageThenOffersExit() {
        val home = home()
        // Sends one back-key press and drains the looper.
        val back = { home.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)); idle() }
        back()
        val exit = ShadowDialog.getLatestDialog()
        assertTrue(exit is ExitDialog && exit.isShowing)
        exit.dismiss()
        val page = settings(home)
        // With settings open, back only hides them and the exit dialog stays closed. The next
        // press shows that same dialog object again.
        back()
        Host.waitFor("the settings page hidden") { !page.isShown }
        assertFalse(exit.isShowing)
        back()
        assertTrue(exit.isShowing)
        exit.dismiss()
        // Settings must still open after the exit dialog has been dismissed.
        settings(home)
    }
}
