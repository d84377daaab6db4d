// Stand-in for the toutiao (ByteDance/Pangle) ad SDK: shows placeholder views, no network.
package com.bytedance.sdk.openadsdk

import adstandin.PlaceholderAds

object TTAdSdk : PlaceholderAds("toutiao")
