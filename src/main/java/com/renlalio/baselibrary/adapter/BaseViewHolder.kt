/*
 * A RecyclerView holder whose setText finds the TextView by id on every call; an id missing from
 * itemView throws there.
 */
package com.renlalio.baselibrary.adapter

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

open class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun setText(id: Int, text: CharSequence?) {
        itemView.findViewById<TextView>(id).text = text
    }
}
