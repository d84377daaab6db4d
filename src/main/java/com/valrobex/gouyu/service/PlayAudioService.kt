/*
 * Plays one animal sound at a time through a single MediaPlayer and passes player events on to
 * registered IPlayAudioCallback listeners. play gets a local file path from AnimalAudioManager,
 * prepares the player asynchronously and starts it on the prepared event. pause and resume act on
 * the same player, and currentPlayAudio keeps the last requested animal so late path results can
 * be dropped.
 */
package com.valrobex.gouyu.service

import android.app.Service
import android.content.Intent
import android.media.MediaPlayer
import android.os.IBinder
import com.valrobex.gouyu.AnimalResources
import com.valrobex.gouyu.bean.AnimalBean
import com.valrobex.gouyu.network.AnimalAudioManager

class PlayAudioService : Service() {
    /**
     * Last requested animal; it is null until the first play, and resume uses that to pick a
     * default.
     */
    internal var currentPlayAudio: AnimalBean? = null
    internal val mediaPlayer by lazy { MediaPlayer() }
    internal val callbacks = ArrayList<IPlayAudioCallback>()

    override fun onBind(intent: Intent?): IBinder? {
        return PlayAudioBinder(this)
    }

    override fun onCreate() {
        super.onCreate()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onDestroy() {
        super.onDestroy()
        release()
    }

    /**
     * @param animal 要播放的音频
     * @param isLooping 是否循环播放
     * @param onError 当播放出错时回调该函数
     */
    fun play(animal: AnimalBean, isLooping: Boolean = false, onError: ((String) -> Unit)? = null) {
        // Calling play for the animal that is already playing pauses it instead of restarting it.
        if (animal == currentPlayAudio && isPlay()) {
            mediaPlayer.pause()
            currentPlayAudio = animal
            return
        }
        // Listeners hear a pause and then the new animal before its audio is ready.
        callbacks.forEach {
            it.onAudioPause()
            it.onAudioPlay(animal)
        }
        currentPlayAudio = animal
        AnimalAudioManager.getOrDownloadAnimal(animal, this) { path ->
            try {
                // Drops a path that arrives after another animal was requested, so a slow earlier
                // fetch cannot replace the newer sound.
                if (animal != currentPlayAudio) return@getOrDownloadAnimal
                mediaPlayer.stop()
                mediaPlayer.reset()
                mediaPlayer.setDataSource(path)
                mediaPlayer.isLooping = isLooping
                mediaPlayer.setOnErrorListener { mp, _, _ ->
                    mp?.reset()
                    onError?.invoke("出错了")
                    // Returning false makes MediaPlayer also call the completion listener, so
                    // callbacks get onAudioCompletion after an error.
                    return@setOnErrorListener false
                }
                mediaPlayer.setOnPreparedListener { mp ->
                    mp.start()
                    callbacks.forEach { it.onAudioResume() }
                }
                mediaPlayer.setOnCompletionListener {
                    callbacks.forEach { it.onAudioCompletion() }
                }
                // Listeners are set first: the download calls this on an OkHttp thread, and the
                // prepared event (main thread) could otherwise come before onPrepared is set.
                mediaPlayer.prepareAsync()
            } catch (e: Exception) {
                e.printStackTrace()
                onError?.invoke("出错了")
            }
        }
    }

    fun resume() {
        callbacks.forEach { it.onAudioResume() }
        // When nothing has been played yet, resume starts the first dog sound instead of doing
        // nothing.
        if (currentPlayAudio == null) {
            play(AnimalResources.dogResources.first())
        } else {
            if (!isPlay()) {
                mediaPlayer.start()
            }
        }
    }

    fun pause() {
        callbacks.forEach { it.onAudioPause() }
        if (isPlay()) {
            mediaPlayer.pause()
        }
    }

    private fun release() {
        // Called from onDestroy; the lazy player is created here if it was never used.
        mediaPlayer.stop()
        mediaPlayer.reset()
        mediaPlayer.release()
    }


    fun isPlay(): Boolean {
        return mediaPlayer.isPlaying
    }

    fun addCallback(callback: IPlayAudioCallback) {
        callbacks.add(callback)
    }

    fun removeCallback(callback: IPlayAudioCallback) {
        callbacks.remove(callback)
    }
}
