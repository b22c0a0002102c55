package com.cyvirex.supply.wxapi

import android.app.Activity

class WXPayEntryActivity : Activity()
