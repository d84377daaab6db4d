/*
 * Inflates the settings layout and leaves all binding to its host: when the host is a
 * HomeActivity, onViewCreated passes it the head icon view and has it set up the listeners; under
 * any other activity the views stay unbound.
 */
package com.valrobex.gouyu.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.valrobex.gouyu.R
import com.valrobex.gouyu.ui.activity.HomeActivity

/**
 * 设置页：登录状态、会员、协议、关于、反馈；视图由 HomeActivity 绑定
 */
class SettingFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_setting, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as? HomeActivity)?.run {
            initLoginInfo(view.findViewById(R.id.headIc))
            initListener()
        }
    }
}
