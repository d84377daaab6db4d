/*
 * Holds one animal's name, audio url, img value and numeric id.
 */
package com.valrobex.gouyu.bean

data class AnimalBean(val name: String, val url:String, val img:Int,val id:Int)
