/*
 * Base fragment that binds PlayAudioService when it is created, registers itself as a playback
 * listener once connected, and unregisters and unbinds when destroyed. Subclasses implement the
 * IPlayAudioCallback methods and call play, pause and resume, which pass through to the service.
 */
package com.valrobex.gouyu.ui.fragment

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import androidx.fragment.app.Fragment
import com.valrobex.gouyu.bean.AnimalBean
import com.valrobex.gouyu.service.IPlayAudioCallback
import com.valrobex.gouyu.service.PlayAudioBinder
import com.valrobex.gouyu.service.PlayAudioService

/**
 * 管理播放音频的Fragment基类
 */
abstract class AbsPlayAudioFragment : Fragment(), IPlayAudioCallback {
    private val connection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            if (service is PlayAudioBinder) {
                playAudioService = service.service
                playAudioService?.addCallback(this@AbsPlayAudioFragment)
            }
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            playAudioService?.removeCallback(this@AbsPlayAudioFragment)
        }
    }
    /**
     * Stays null until onServiceConnected runs, so play, pause and resume do nothing before the
     * binding completes.
     */
    private var playAudioService: PlayAudioService? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // BIND_AUTO_CREATE creates the service if it is not already running.
        context?.bindService(Intent(context,PlayAudioService::class.java),connection,Context.BIND_AUTO_CREATE)
    }

    protected fun play(animal: AnimalBean){
        playAudioService?.play(animal)
    }

    protected fun pause(){
        playAudioService?.pause()
    }

    protected fun resume(){
        playAudioService?.resume()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The listener is removed before unbinding so the service stops calling back into this
        // destroyed fragment.
        playAudioService?.removeCallback(this)
        context?.unbindService(connection)
    }
}
