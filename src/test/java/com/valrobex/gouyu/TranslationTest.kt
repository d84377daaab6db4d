package com.valrobex.gouyu

import android.Manifest.permission.RECORD_AUDIO
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.os.Looper
import android.view.MotionEvent
import android.view.MotionEvent.ACTION_DOWN
import android.view.MotionEvent.ACTION_UP
import android.view.View
import android.widget.TextView
import com.baidu.speech.EventManagerFactory
import com.renlalio.baselibrary.bean.LoginBean
import com.renlalio.baselibrary.ui.OpenMemberActivity
import com.renlalio.baselibrary.utils.RegisterLogin
import com.valrobex.gouyu.bean.AnimalBean
import com.valrobex.gouyu.network.AnimalAudioManager
import com.valrobex.gouyu.service.IPlayAudioCallback
import com.valrobex.gouyu.ui.activity.HomeActivity
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast

class TranslationTest : AppTest() {
    /**
     * This is reassigned by open() and, in the free-use test, directly, so every helper acts on
     * the latest page.
     */
    private lateinit var home: HomeActivity

    private fun open(granted: Boolean = true) {
        // Granting before the page exists means a press finds the permission held. With granted =
        // false, a press goes through the explanation dialog instead.
        if (granted) shadowOf(Host.app).grantPermissions(RECORD_AUDIO)
        home = home()
    }

    private fun touch(id: Int, action: Int) {
        // dispatchTouchEvent, unlike performClick, lets ACTION_DOWN and ACTION_UP arrive
        // separately, so one starts a session and the other ends it.
        home.findViewById<View>(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0f, 0f, 0))
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun hold(id: Int) {
        // This sends down then up with no wait between them, so any recording made is close to
        // zero length.
        touch(id, ACTION_DOWN)
        touch(id, ACTION_UP)
    }

    private fun text(id: Int) = home.findViewById<TextView>(id).text.toString()
    /**
     * This is null when nothing was started since the last read or clear, because
     * nextStartedActivity also removes the activity it returns.
     */
    private fun started() = shadowOf(home).nextStartedActivity?.component?.className

    @Test
    fun humanToAnimalShowsTheHeardTextAndPlaysTheTabsClipForTheRecordingsLength() {
        open()
        // clips outlast the wait, so Robolectric's looping player never wraps round
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60_000, 0) }
        // Only pause and resume are recorded. A pause after the last resume shows that the clip
        // sounded and was then stopped.
        val events = mutableListOf<String>()
        service.addCallback(object : IPlayAudioCallback {
            override fun onAudioPlay(animal: AnimalBean) {}
            override fun onAudioCompletion() {}
            override fun onAudioPause() { events += "pause" }
            override fun onAudioResume() { events += "resume" }
        })
        val tabs = listOf(
            Triple(R.id.catButton, "你好", AnimalResources.catResources),
            Triple(R.id.dogButton, "过来吃饭", AnimalResources.dogResources)
        )
        for ((tab, said, clips) in tabs) {
            home.findViewById<View>(tab).performClick()
            // This is set before the press, and the recognizer reads it when the session stops on
            // release.
            EventManagerFactory.heard = said
            events.clear()
            touch(R.id.peopleVoice, ACTION_DOWN)
            assertEquals("正在检测...", text(R.id.recognitionResult))
            Thread.sleep(2000) // the recording's length, on the wall clock
            touch(R.id.peopleVoice, ACTION_UP)
            assertEquals(said, text(R.id.recognitionResult))
            // the clip sounds, then is paused again once the recording's length has passed
            Host.waitFor("the clip to sound and pause") {
                "resume" in events && events.lastIndexOf("pause") > events.indexOf("resume")
            }
            // The pause that follows the resume has already happened, so the service must report
            // that it is not playing.
            assertFalse(service.isPlay())
            val clip = service.currentPlayAudio!!
            assertTrue(clip in clips)
            // The clip must also be saved with content under filesDir/animal_audio/<id>.
            assertTrue(File(Host.app.filesDir, "animal_audio/${clip.id}").length() > 0)
        }
    }

    @Test
    fun anAudioErrorStatusIsNeitherStoredNorHandedOn() {
        val missing = AnimalBean("none", "http://img02.tuke88.com/none", 0, 999)
        AnimalAudioManager.putAnimalAudio(missing, Host.app)
        var handed: String? = null
        AnimalAudioManager.getOrDownloadAnimal(missing, Host.app) { handed = it }
        // A fixed sleep is used instead of waitFor, because success here is the absence of a
        // callback.
        Thread.sleep(1000) // the local server answers both well within this
        assertNull(handed)
        assertNull(AnimalAudioManager.getAnimalAudio(missing, Host.app))
    }

    @Test
    fun animalToHumanShowsASayingOfTheTabsAnimal() {
        open()
        touch(R.id.animalVoice, ACTION_DOWN)
        assertEquals("正在识别.....", text(R.id.animalSpeak))
        touch(R.id.animalVoice, ACTION_UP)
        // No tab was clicked yet and the saying is checked against catSaying, so the cat tab is
        // the one in effect on opening.
        assertTrue(text(R.id.animalSpeak) in AnimalResources.catSaying)
        home.findViewById<View>(R.id.dogButton).performClick()
        hold(R.id.animalVoice)
        assertTrue(text(R.id.animalSpeak) in AnimalResources.dogSaying)
    }

    @Test
    fun withoutTheMicrophoneTheExplanationAsksAndADenialToasts() {
        open(granted = false)
        // This is kept so the end can check that presses without the permission leave the label
        // unchanged.
        val before = text(R.id.animalSpeak)
        hold(R.id.animalVoice)
        val explain = ShadowDialog.getLatestDialog()
        assertEquals("语音翻译需要录音权限以获取音频信息", explain.findViewById<TextView>(R.id.tv_msg).text.toString())
        explain.findViewById<View>(R.id.confirmBtn).performClick()
        val pop = ShadowDialog.getLatestDialog()
        // Confirming closes the explanation and shows another dialog while the system request is
        // pending.
        assertTrue(pop.isShowing && !explain.isShowing)
        val req = shadowOf(home).lastRequestedPermission
        assertArrayEquals(arrayOf(RECORD_AUDIO), req.requestedPermissions)
        // The denial is delivered by hand, because Robolectric does not answer permission requests
        // itself.
        home.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, intArrayOf(PERMISSION_DENIED))
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(pop.isShowing)
        assertEquals("缺少权限,请手动开启该权限", ShadowToast.getTextOfLatestToast())
        hold(R.id.animalVoice)
        // A further press without the microphone shows a new dialog again instead of starting
        // recognition.
        assertTrue(ShadowDialog.getLatestDialog().let { it !== pop && it.isShowing })
        assertEquals(before, text(R.id.animalSpeak))
    }

    @Test
    fun silentUsesShowError7AndTheThreeStoredFreeUsesRunOutIntoTheMembershipPage() {
        open()
        // The recognizer hears nothing in these presses, so each people press ends in the
        // no-speech message and plays no clip, yet the fourth use is still refused.
        repeat(3) {
            hold(R.id.peopleVoice)
            assertEquals("没有检测到你说话，请避开嘈杂的环境等", text(R.id.recognitionResult))
            hold(R.id.animalVoice)
        }
        assertNull(service.currentPlayAudio)
        assertNull(started())
        home = home() // a new page reads the stored count
        touch(R.id.peopleVoice, ACTION_DOWN)
        // The fourth use opens the membership page at press time and never shows the detecting
        // label.
        assertEquals(OpenMemberActivity::class.java.name, started())
        assertNotEquals("正在检测...", text(R.id.recognitionResult))
        touch(R.id.peopleVoice, ACTION_UP)
        // This clears the list so the next check sees only what the animal press started.
        shadowOf(home).clearNextStartedActivities()
        touch(R.id.animalVoice, ACTION_DOWN)
        assertEquals(OpenMemberActivity::class.java.name, started())
        assertNotEquals("正在识别.....", text(R.id.animalSpeak))
    }

    @Test
    fun aMembersSayingsDoNotRepeatWithinACycle() {
        // The account becomes a member on the server before the phone login. The test then waits
        // until the login result carries vip 1.
        server.setVip(login(), 1)
        RegisterLogin(Host.app).loginPhone("13800138000", "pw123456", {}, { fail(it) })
        Host.waitFor("the member") { LoginBean.liveData.value?.vip == 1 }
        open()
        // Presses in one cycle must all differ and come from catSaying. For example, with 10
        // sayings, cycle is 7, and 7 presses must show 7 distinct texts.
        val cycle = AnimalResources.catSaying.size - 3
        val shown = (1..cycle).map { hold(R.id.animalVoice); text(R.id.animalSpeak) }
        assertEquals(cycle, shown.toSet().size)
        assertTrue(AnimalResources.catSaying.toList().containsAll(shown))
        // A member's presses open no other page.
        assertNull(started())
    }
}
