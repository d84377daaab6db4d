// Stand-in for the Baidu speech recognition SDK (com.baidu.speech): the listener that receives
// the recognizer's events.
package com.baidu.speech

interface EventListener {
    fun onEvent(name: String?, params: String?, data: ByteArray?, offset: Int, length: Int)
}
