package com.renlalio.baselibrary.bean

/**
 * The server's answer: ret 200 is success, msg "OK" or the reason, data the payload as text;
 * openid is read from the WeChat token answer.
 */
class DataBean {
    var ret: Int = 0
    var msg: String? = null
    var data: String? = null
    var openid: String? = null
}
