/*
 * Holds a nullable play callback that a subclass assigns and its grid invokes.
 */
package com.valrobex.gouyu.ui.fragment

import androidx.fragment.app.Fragment

import com.valrobex.gouyu.bean.AnimalBean

open class ChooseAudioFragment : Fragment() {
    var chooseAudioAction: ((AnimalBean, Int) -> Unit)? = null
}
