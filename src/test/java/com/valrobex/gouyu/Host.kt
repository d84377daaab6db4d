package com.valrobex.gouyu

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.baidu.speech.EventManagerFactory
import com.renlalio.baselibrary.bean.LoginBean
import com.renlalio.baselibrary.utils.RegisterLogin
import com.renlalio.baselibrary.utils.SPUtil
import com.valrobex.adlibrary.SplashActivity
import com.valrobex.gouyu.adapter.AnimalAdapter
import com.valrobex.gouyu.service.PlayAudioService
import com.valrobex.gouyu.ui.activity.HomeActivity
import java.time.Duration
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import stubserver.AppServer

/**
 * What Android does for the app under Robolectric: binds PlayAudioService, decodes clips,
 * starts the activities that the app asks for, and reads the screen.
 */
object Host {
    val app: AppApplication get() = RuntimeEnvironment.getApplication() as AppApplication

    fun bindPlayAudioService(): PlayAudioService {
        val service = Robolectric.setupService(PlayAudioService::class.java)
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, PlayAudioService::class.java), service.onBind(null)
        )
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(500, 0) }
        return service
    }

    /** Runs the main looper, 50 ms of its clock a step, until [done] holds. */
    fun waitFor(what: String, done: () -> Boolean) {
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return
            Thread.sleep(20)
        }
        fail("timed out waiting for $what")
    }

    /** Starts the activity that [from] asked for last. */
    fun <T : Activity> next(from: Activity, cls: Class<T>): T {
        val intent: Intent = shadowOf(from).nextStartedActivity
            ?: shadowOf(app).nextStartedActivity ?: throw AssertionError("nothing started")
        if (intent.component?.className != cls.name) throw AssertionError("started ${intent.component}")
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /** The visible texts of a view tree, in order. */
    fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }
}

/**
 * A test of the app: the server stand-in runs, the agreement is accepted, nobody is logged in.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var server: AppServer
    lateinit var service: PlayAudioService

    @Before
    fun startHost() {
        server = AppServer().start()
        service = Host.bindPlayAudioService()
        // Activities of earlier tests are never destroyed: drop their observers of the static login.
        val observers = LiveData::class.java.getDeclaredField("mObservers").apply { isAccessible = true }
        (observers.get(LoginBean.liveData) as Iterable<Map.Entry<Observer<in LoginBean?>, *>>).map { it.key }
            .forEach { LoginBean.liveData.removeObserver(it) }
        LoginBean.updateUserInfo("")
        AnimalAdapter.selectorTag.clear()
        LifecycleCallbacks.isShowAd = true
        EventManagerFactory.heard = null
        SPUtil.getInstance().putBoolean("AGREEMENT_KEY", true)
    }

    @After
    fun stopHost() = server.stop()

    /** Starts the app from its launcher and returns the home page once the splash is over. */
    fun home(): HomeActivity {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        Host.waitFor("the home page") { splash.isFinishing }
        return Host.next(splash, HomeActivity::class.java)
    }

    /** Registers [phone] through the app's own client and logs it in; returns its id. */
    fun login(phone: String = "13800138000", password: String = "pw123456"): Long {
        val client = RegisterLogin(Host.app)
        var sent = false
        client.requestVerificationCode(phone, { sent = true }, { fail(it) })
        Host.waitFor("the code") { sent }
        var registered = false
        client.registerPhone(phone, password, server.codeFor(phone)!!, { registered = true }, { fail(it) })
        Host.waitFor("the account") { registered }
        client.loginPhone(phone, password, {}, { fail(it) })
        Host.waitFor("the login") { LoginBean.liveData.value != null }
        return server.userId(phone)!!
    }
}
