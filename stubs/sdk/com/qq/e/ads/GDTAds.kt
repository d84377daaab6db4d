// Stand-in for the GDT (Tencent) ad SDK: shows placeholder views, no network.
package com.qq.e.ads

import adstandin.PlaceholderAds

object GDTAds : PlaceholderAds("gdt")
