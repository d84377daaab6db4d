// Stand-in for the Baidu speech recognition SDK (com.baidu.speech): the factory of recognizers,
// plus the test-settable "heard" value that plays the part of the user's speech.
package com.baidu.speech

import android.content.Context

object EventManagerFactory {
    /**
     * What the microphone hears in each recognition session (reported on "asr.stop"); null or
     * empty means silence. Set by a run; never cleared by the stand-in.
     */
    @JvmStatic
    @Volatile
    var heard: String? = null

    @JvmStatic
    fun create(context: Context?, name: String): EventManager {
        require(name == "asr") { "only the \"asr\" event manager is available" }
        return StandInEventManager()
    }
}
