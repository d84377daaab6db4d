// Stand-in for the QQ login SDK (com.tencent.tauth): the listener of a login.
package com.tencent.tauth

interface IUiListener {
    fun onComplete(response: Any?)
    fun onError(error: UiError?)
    fun onCancel()
    fun onWarning(code: Int)
}
