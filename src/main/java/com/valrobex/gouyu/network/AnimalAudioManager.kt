/*
 * Downloads animal audio with OkHttp into files/animal_audio/<id> and records its absolute path in
 * the animal_manager preferences, keyed by the animal id. putAnimalAudio is a prefetch with no
 * result, and getAnimalAudio only reads the recorded path. getOrDownloadAnimal returns a cached
 * path when its file still exists, and otherwise downloads. It cancels the previous call and uses
 * runRequest to mark downloads in flight. Downloaded results arrive on OkHttp threads, while
 * cached results are returned on the caller's thread.
 */
package com.valrobex.gouyu.network

import android.content.Context
import android.content.SharedPreferences
import com.valrobex.gouyu.bean.AnimalBean
import java.io.File
import java.io.IOException
import java.util.Collections
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

object AnimalAudioManager {

    private val okHttpClient = OkHttpClient()

    private const val SHARED_PREFERENCES_NAME = "animal_manager"

    /**
     * Holds only the latest getOrDownloadAnimal call. Prefetches from putAnimalAudio are never
     * stored here, so they are never cancelled.
     */
    private var call:Call? = null

    private fun getSharedPreference(context: Context): SharedPreferences {

        return context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
    }

    /**
     * Prefetch with no result callback. Failures and error statuses are ignored, and the file is
     * written on an OkHttp thread.
     */
    fun putAnimalAudio(animal: AnimalBean, context: Context) {

        val request = Request.Builder().url(animal.url).get().build()

        okHttpClient.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
            }

            override fun onResponse(call: Call, response: Response) {
                // close() returns Unit, so this both releases the body and ends the callback.
                if (!response.isSuccessful) return response.close()
                val audioDir = File(context.filesDir, "animal_audio")

                if (!audioDir.exists()) {

                    audioDir.mkdirs()
                }

                val audioFile = File(audioDir, animal.id.toString())

                // Any earlier file for this id is replaced, not appended to.
                if (audioFile.exists()) {

                    audioFile.delete()
                }

                audioFile.createNewFile()

                response.body?.byteStream()?.use { inputStream ->
                    audioFile.outputStream().use { out ->

                        val buffer = ByteArray(2048)

                        var len = inputStream.read(buffer)

                        while (len != -1) {

                            out.write(buffer, 0, len)

                            len = inputStream.read(buffer)
                        }
                    }

                }

                // The path is recorded only after the copy finishes. apply() writes the
                // preferences asynchronously.
                getSharedPreference(context).edit().putString(
                    animal.id.toString(),
                    audioFile.absolutePath
                ).apply()
            }
        })
    }

    fun getAnimalAudio(animal: AnimalBean, context: Context): String? {

        // Returns null if nothing was recorded. A recorded path may name a file that no longer
        // exists.
        return getSharedPreference(context).getString(animal.id.toString(), null)
    }

    /**
     * Synchronized because both the caller's thread and OkHttp threads change it. Matching uses
     * data class equality, so beans with equal fields count as the same animal.
     */
    private val runRequest = Collections.synchronizedList(ArrayList<AnimalBean>())

    /**
     * The animal of the most recently started download, removed from runRequest by the next call.
     */
    private var preAnimal:AnimalBean? = null



    fun getOrDownloadAnimal(animal: AnimalBean, context: Context, result: (String) -> Unit) {

        val cachedPath = getSharedPreference(context).getString(animal.id.toString(), null)

        // A cancelled call ends in onFailure, which also removes its animal from runRequest.
        call?.cancel()
        runRequest.remove(preAnimal)

        fun download(){

            val request = Request.Builder().url(animal.url).get().build()

            call = okHttpClient.newCall(request)

            call?.enqueue(object : Callback {

                override fun onResponse(call: Call, response: Response) {
                    // On a non-2xx status the animal is unmarked and result is never called.
                    if (!response.isSuccessful) {
                        runRequest.remove(animal)
                        return response.close()
                    }
                    val audioDir = File(context.filesDir, "animal_audio")

                    if (!audioDir.exists()) {

                        audioDir.mkdirs()
                    }

                    val audioFile = File(audioDir, animal.id.toString())

                    if (audioFile.exists()) {

                        audioFile.delete()
                    }

                    audioFile.createNewFile()

                    response.body?.byteStream()?.use { inputStream ->
                        audioFile.outputStream().use { out ->

                            val buffer = ByteArray(2048)

                            var len = inputStream.read(buffer)

                            while (len != -1) {

                                out.write(buffer, 0, len)

                                len = inputStream.read(buffer)
                            }
                        }

                    }

                    // Called on the OkHttp thread, before the path is saved to preferences.
                    result.invoke(audioFile.absolutePath)

                    getSharedPreference(context).edit().putString(
                        animal.id.toString(),
                        audioFile.absolutePath
                    ).apply()

                    runRequest.remove(animal)
                }

                // Failures, including cancellation, only unmark the animal. result is not called.
                override fun onFailure(call: Call, e: IOException) {
                    runRequest.remove(animal)
                    e.printStackTrace()
                }
            })

            runRequest.add(animal)

            preAnimal = animal
        }

        // No path recorded, for example on first use, so download.
        if (cachedPath == null) {

            download()

        } else {

            // Returns without calling result while this animal is still marked as downloading.
            if (runRequest.contains(animal)) {
                return
            } else {

                // If the recorded file was deleted, the audio is downloaded again and the path
                // overwritten.
                if (File(cachedPath).exists()) {

                    result.invoke(cachedPath)

                }else{

                    download()
                }
            }
        }
    }
}
