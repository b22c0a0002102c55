package com.cyvirex.supply.utils

import android.app.Activity

class DownloadUtil(activity: Activity, url: String, fileName: String)
