// Stand-in for the Baidu speech recognition SDK (com.baidu.speech): the recognizer, i.e. the
// device microphone plus the cloud recognition service. It hears only what a run puts in
// EventManagerFactory.heard and makes up no text of its own.
package com.baidu.speech

import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.CopyOnWriteArrayList

interface EventManager {
    fun registerListener(listener: EventListener)
    fun unregisterListener(listener: EventListener)
    fun send(name: String, params: String?, data: ByteArray?, offset: Int, length: Int)
}

/**
 * "asr.start" opens a session and answers "asr.ready". "asr.stop" closes it and answers in the
 * same call: "asr.partial" with the heard text then "asr.finish" {"error":0}, or, when nothing was
 * heard, only "asr.finish" {"error":7}. "asr.cancel" closes it with "asr.cancel" and "asr.exit".
 * Outside a session, stop and cancel answer nothing.
 */
internal class StandInEventManager : EventManager {
    private val listeners = CopyOnWriteArrayList<EventListener>()
    private var running = false

    override fun registerListener(listener: EventListener) {
        if (!listeners.contains(listener)) listeners.add(listener)
    }

    override fun unregisterListener(listener: EventListener) {
        listeners.remove(listener)
    }

    override fun send(name: String, params: String?, data: ByteArray?, offset: Int, length: Int) {
        when (name) {
            "asr.start" -> {
                running = true
                emit("asr.ready", "{}")
            }
            "asr.stop" -> if (running) {
                running = false
                val text = EventManagerFactory.heard
                if (text.isNullOrEmpty()) {
                    emit("asr.finish", JSONObject().put("error", 7).put("desc", "No speech").toString())
                } else {
                    val result = JSONObject()
                        .put("results_recognition", JSONArray().put(text))
                        .put("result_type", "final_result")
                    emit("asr.partial", result.toString())
                    emit("asr.finish", JSONObject().put("error", 0).toString())
                }
            }
            "asr.cancel" -> if (running) {
                running = false
                emit("asr.cancel", "{}")
                emit("asr.exit", "{}")
            }
        }
    }

    private fun emit(name: String, params: String) {
        listeners.forEach { it.onEvent(name, params, null, 0, 0) }
    }
}
