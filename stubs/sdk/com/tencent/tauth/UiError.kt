// Stand-in for the QQ login SDK (com.tencent.tauth): the error handed to IUiListener.onError.
package com.tencent.tauth

class UiError(
    @JvmField val errorCode: Int,
    @JvmField val errorMessage: String?,
    @JvmField val errorDetail: String?
)
