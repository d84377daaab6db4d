/*
 * Base adapter for a grid of animal entries, followed by an optional ad slot at the end. Positions
 * below listData.size are animal rows. When adView is set, one extra last position reports
 * AD_TYPE, gets no binding, and spans a full row on a GridLayoutManager. Clicking a row calls
 * itemClickListener, sets currentIndex and adds the animal id to selectorTag, which keeps the row
 * selected on later binds. Subclasses supply onCreateViewHolder and use getAdView for the ad type.
 */
package com.valrobex.gouyu.adapter

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.widget.FrameLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valrobex.gouyu.bean.AnimalBean
import com.renlalio.baselibrary.adapter.BaseViewHolder

abstract class AnimalAdapter(list: List<AnimalBean>) :
    RecyclerView.Adapter<BaseViewHolder>() {

    /**
     * This is a copy of the constructor list, so later changes to the caller's list do not show
     * here.
     */
    var listData: ArrayList<AnimalBean> = ArrayList(list)

    companion object {
        // The default type from super.getItemViewType is 0, so -1 tells the ad slot apart from
        // animal rows.
        const val AD_TYPE = -1

        // It lives in the companion, so the selected ids are shared by every AnimalAdapter
        // instance and outlive any single adapter.
        var selectorTag:ArrayList<Int> = ArrayList()
    }

    var currentIndex = 0 //当前选中条目

    var itemClickListener: ((View, AnimalBean) -> Unit)? = null

    var adView: ViewGroup? = null

    override fun getItemViewType(position: Int): Int {
        // For example, with 5 animals and an ad view, position 5 is the ad.
        if (position >= listData.size) {
            return AD_TYPE
        }
        return super.getItemViewType(position)
    }


    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        if (position >= listData.size) {
            return
        }
        val animalId = listData[position].id

        //点击过的条目保持选中状态
        holder.itemView.isSelected = selectorTag.contains(animalId)


        // The listener is set again on each bind, replacing the one left on a recycled view.
        holder.itemView.setOnClickListener {

            this.itemClickListener?.invoke(it, listData[position])
            currentIndex = position

            // This check keeps each id in the list at most once.
            if (!selectorTag.contains(animalId)) {
                selectorTag.add(animalId)
                holder.itemView.isSelected = true
            }

        }
    }

    override fun getItemCount(): Int {
        // For example, 5 animals plus an ad view gives 6 items, and 5 without one.
        return listData.size + (if (adView == null) 0 else 1)
    }

    /**
     * When no ad view is set, this returns an empty View. Otherwise the ad is wrapped in a
     * full-width FrameLayout and centred.
     */
    protected fun getAdView(parent: ViewGroup): View {
        val adView = this.adView
        return if (adView == null) {
            View(parent.context)
        } else {
            FrameLayout(parent.context).apply {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )

                // A View may have only one parent, and addView throws if the ad is still attached
                // elsewhere. Detaching it lets a new ad holder reuse the same view.
                val adParent: ViewParent? = adView.parent
                if (adParent is ViewGroup) {
                    adParent.removeAllViews()
                }

                this.addView(adView)

                adView.layoutParams =
                    FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT
                    ).apply {
                        gravity = Gravity.CENTER
                    }
            }
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        val layoutManager = recyclerView.layoutManager
        if (layoutManager is GridLayoutManager) {
            // This replaces any span lookup already set, and only for GridLayoutManager. Other
            // layout managers get no span handling.
            layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {

                override fun getSpanSize(position: Int): Int {
                    return if (getItemViewType(position) == AD_TYPE) {
                        // 广告View占满一整行
                        layoutManager.spanCount
                    } else {
                        // Else is 1 lane
                        1
                    }
                }
            }
        }
    }
}
