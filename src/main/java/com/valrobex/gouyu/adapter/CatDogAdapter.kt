/*
 * Concrete adapter that inflates item_cat_dog_voice for animal rows and wraps getAdView for the ad
 * slot. Binding skips the ad position, runs the base selection and click logic, then sets
 * cat_dog_title to the animal's name.
 */
package com.valrobex.gouyu.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import com.valrobex.gouyu.R
import com.valrobex.gouyu.bean.AnimalBean
import com.renlalio.baselibrary.adapter.BaseViewHolder

class CatDogAdapter(list: List<AnimalBean>) : AnimalAdapter(list) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        if (viewType == AD_TYPE) {
            return BaseViewHolder(getAdView(parent))
        }
        return BaseViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_cat_dog_voice,parent,false))
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        // The ad position has no entry in listData, so indexing it would throw.
        if(position >= listData.size){
            //广告位不绑定数据
            return
        }
        super.onBindViewHolder(holder, position)
        holder.setText(R.id.cat_dog_title, listData[position].name)
    }
}
