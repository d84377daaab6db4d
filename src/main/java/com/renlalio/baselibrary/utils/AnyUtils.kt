/*
 * Extension helpers that let any object write Android log lines under a shared tag prefix and show
 * short toasts.
 */
package com.renlalio.baselibrary.utils

import android.content.Context
import android.util.Log
import android.widget.Toast

/**
 * The tag defaults to the receiver's simple class name, so dLog("x") inside MainActivity logs
 * under "myLog,MainActivity".
 */
fun Any.dLog(text:String,tag: String = this.javaClass.simpleName){
    Log.d("myLog,$tag",text)
}
fun Any.iLog(text:String,tag: String = this.javaClass.simpleName){
    Log.i("myLog,$tag",text)
}
fun Any.eLog(text:String,tag: String = this.javaClass.simpleName){
    Log.e("myLog,$tag",text)
}
fun Any.toast(context: Context,text: String){
    Toast.makeText(context,text,Toast.LENGTH_SHORT).show()
}
fun Context.toast(text: String){
    Toast.makeText(this,text,Toast.LENGTH_SHORT).show()
}
