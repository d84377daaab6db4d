/*
 * Fills a static about screen from the package manager: the app's label and the versionName of the
 * installed package, fetched with flags 0 so no extra package data is loaded. The back icon
 * finishes the activity.
 */
package com.renlalio.baselibrary.ui

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.renlalio.baselibrary.R

/**
 * 关于我们：应用名称与版本
 */
class AboutActivity : AppCompatActivity(R.layout.activity_about) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<TextView>(R.id.titleText).text = "关于我们"
        findViewById<TextView>(R.id.appName).text = applicationInfo.loadLabel(packageManager)
        findViewById<TextView>(R.id.version).text =
            "版本号：${packageManager.getPackageInfo(packageName, 0).versionName}"
        findViewById<ImageView>(R.id.goBack).setOnClickListener { finish() }
    }
}
